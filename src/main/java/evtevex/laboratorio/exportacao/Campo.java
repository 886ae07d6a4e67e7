package evtevex.laboratorio.exportacao;

/**
 * Campo de um resultado da exportação SUS: campo de origem, campo de destino e tipo.
 */
public class Campo {

	private String origem;
	private String destino;
	private String tipo;

	public Campo(String origem, String destino, String tipo) {
		this.origem = origem;
		this.destino = destino;
		this.tipo = tipo;
	}

	public String getOrigem() {
		return origem;
	}

	public String getDestino() {
		return destino;
	}

	public String getTipo() {
		return tipo;
	}
}
