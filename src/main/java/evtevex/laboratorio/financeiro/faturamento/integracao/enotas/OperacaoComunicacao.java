package evtevex.laboratorio.financeiro.faturamento.integracao.enotas;

/**
 * Operacoes da API eNotas e a rota de cada uma, somada ao endereco configurado.
 */
public enum OperacaoComunicacao {

	EMISSAO("emissao"),
	CONSULTA("consulta"),
	CANCELAMENTO("cancelamento");

	private final String rota;

	private OperacaoComunicacao(String rota) {
		this.rota = rota;
	}

	/**
	 * Endereco da API mais a rota, com uma unica barra entre eles.
	 */
	public String getUrlComRota(String enderecoAPI) {
		String endereco = enderecoAPI == null ? "" : enderecoAPI.trim();
		while (endereco.endsWith("/")) {
			endereco = endereco.substring(0, endereco.length() - 1);
		}
		return endereco + "/" + rota;
	}
}
