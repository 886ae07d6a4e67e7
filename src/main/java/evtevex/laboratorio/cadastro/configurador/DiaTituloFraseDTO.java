package evtevex.laboratorio.cadastro.configurador;

/**
 * Frase de aviso de agendamento enviada a tantos dias da data agendada, com o seu título (push) ou
 * o modelo em JSON (WhatsApp).
 */
public class DiaTituloFraseDTO {
	private int dia;
	private String titulo;
	private String frase;

	public int getDia() {
		return dia;
	}

	public void setDia(int dia) {
		this.dia = dia;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getFrase() {
		return frase;
	}

	public void setFrase(String frase) {
		this.frase = frase;
	}
}
