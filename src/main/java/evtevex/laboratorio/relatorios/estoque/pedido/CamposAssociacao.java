package evtevex.laboratorio.relatorios.estoque.pedido;

/**
 * Associacao campo=valor da pesquisa de fornecedor, com o contador de respostas que a atendem.
 */
public class CamposAssociacao {

	private String campo;
	private String valor;
	private Integer quantidade = 0;

	public String getCampo() {
		return campo;
	}

	public void setCampo(String campo) {
		this.campo = campo;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public Integer getQuantidade() {
		return quantidade;
	}

	public void incrementaContador() {
		quantidade++;
	}

	public void iniciaContador() {
		quantidade = 0;
	}

	/**
	 * Formato "campo=valor" gravado nos parametros do relatorio.
	 */
	@Override
	public String toString() {
		return campo + "=" + valor;
	}
}
