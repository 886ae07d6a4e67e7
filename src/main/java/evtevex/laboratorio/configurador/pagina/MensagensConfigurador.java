package evtevex.laboratorio.configurador.pagina;

/**
 * Mensagem exibida ao usuário no topo da página do configurador. Tipo 1 é informação; os demais,
 * erro.
 */
public class MensagensConfigurador {
	private String mensagem;
	private int tipo;

	public MensagensConfigurador(String mensagem, int tipo) {
		this.mensagem = mensagem;
		this.tipo = tipo;
	}

	public String getMensagem() {
		return mensagem;
	}

	public int getTipo() {
		return tipo;
	}
}
