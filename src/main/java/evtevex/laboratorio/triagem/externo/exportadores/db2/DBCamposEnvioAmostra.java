/*
 * Lists the diag:-prefixed XML element names for a sample-sending request; getTag returns each
 * name exactly as given to the constructor.
 */
package evtevex.laboratorio.triagem.externo.exportadores.db2;

public enum DBCamposEnvioAmostra {
	
	TAG_ENVIA_AMOSTRA("diag:EnviaAmostras"),
	TAG_REQUEST("diag:request"),
	TAG_CODIGO_APOIADO("diag:CodigoApoiado"),
	TAG_CODIGO_SENHA_INTEGRACAO("diag:CodigoSenhaIntegracao"),
	TAG_NUMERO_ATENDIMENTO_APOIADO("diag:NumeroAtendimentoApoiado");
	
	private String tag;
	
	private DBCamposEnvioAmostra(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
	
	

}
