/*
 * Lists the API routes as paths relative to the host, each beginning with a slash. The boolean is
 * true exactly for the paths that carry a query string. Most of these end in "=" ready for a
 * value; FROM_MATRIZ instead holds two %s placeholders that callers fill with String.format.
 * getPath and getRota return the same path.
 */
package evtevex.integracao.apijalisintegracao;

public enum RotaIntegracao {

	//@formatter:off
	// Rotas iniciam com uma barra (/)
	
	VERSAO("/versao", false),
	ULTIMO_LOG_PROCESSADO_MATRIZ("/ultimolog?codFilial=", true),
	PENDENCIA_FILIAL("/pendenciafilial", false),
	PENDENCIA_MATRIZ("/pendenciamatriz?codFilial=", true),
	PRIORIDADE_FILIAL("/prioridadefromfilial", false),
	NAO_PROCESSA_FROM_FILIAL("/naoprocessafromfilial", false),
	ERRO_FROM_FILIAL("/errofromfilial", false),
	LIMPA_NOTIFICACAO_ERRO_FILIAL("/limpaerrofromfilial?codFilial=", true),
	/**
	 * Unlike the other query routes, this path must go through String.format with codFilial and
	 * ultimoLog before use.
	 */
	FROM_MATRIZ("/frommatriz?codFilial=%s&ultimoLog=%s", true),
	FROM_FILIAL("/fromfilial", false),
	CONFIRMAR_LOGS_EXPORTADOS("/confirmalogsexportados", false),
	NOTIFICAR_QUANTIDADE_LOGS("/quantidadelogsfromfilial", false),
	NOTIFICA_EVTEVEX_FECHADO("/jalisfechado?codFilial=", true),
	AUTENTICAR("/autenticacaointegracao?codFilial=", true),
	;
	//@formatter:on

	private String path;
	private boolean params;

	private RotaIntegracao(String path, boolean params) {
		this.path = path;
		this.params = params;
	}

	public String getPath() {
		return this.path;
	}

	public boolean isParams() {
		return this.params;
	}

	public String getRota() {
		return path;
	}
}
