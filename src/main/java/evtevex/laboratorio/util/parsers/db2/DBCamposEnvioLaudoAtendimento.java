/*
 * Lists the element names, each with the diag: prefix, used to build requests to the DB lab web
 * service. They cover the operation wrappers in plain and V3 forms, the request and credential
 * fields, the date-range fields of the by-period operation and the fields of the Base64 result
 * operation.
 */
package evtevex.laboratorio.util.parsers.db2;

public enum DBCamposEnvioLaudoAtendimento {

	TAG_ENVIA_LAUDO_ATENDIMENTO("diag:EnviaLaudoAtendimento"),
	TAG_ENVIA_LAUDO_ATENDIMENTO_V3("diag:EnviaLaudoAtendimentoV3"),
	TAG_REQUEST("diag:request"),
	TAG_CODIGO_APOIADO("diag:CodigoApoiado"),
	TAG_CODIGO_SENHA_INTEGRACAO("diag:CodigoSenhaIntegracao"),
	TAG_NUMERO_ATENDIMENTO_APOIADO("diag:NumeroAtendimentoApoiado"),

	// Operacao: EnviaLaudoAtendimentoPorPeriodoV3
	TAG_ENVIA_LAUDO_ATENDIMENTO_PERIODO("diag:EnviaLaudoAtendimentoPorPeriodo"),
	TAG_ENVIA_LAUDO_ATENDIMENTO_PERIODO_V3("diag:EnviaLaudoAtendimentoPorPeriodoV3"),
	TAG_DATA_INICIAL("diag:dtInicial"),
	TAG_DATA_FINAL("diag:dtFinal"),

	TAG_ENVIA_LOTE_RESULTADO("diag:EnviaLoteResultados"),
	TAG_ENVIA_LOTE_RESULTADO_V3("diag:EnviaLoteResultadosV3"),	
	TAG_LOTE_RESULTADO("diag:LoteResultado"),
	TAG_LISTA_PROCEDIMENTOS_PENDENTES("diag:ListaProcedimentosPendentes"),
	TAG_LISTA_PROCEDIMENTOS_PENDENTES_V3("diag:ListaProcedimentosPendentesV3"),

	// Operacao: EnviaResultadoBase64
	TAG_ENVIA_RESULTADO_BASE_64("diag:EnviaResultadoBase64"),
	TAG_TIPO_CABECALHO("diag:TipoCabecalho"),
	TAG_CODIGO_EXAME_DB("diag:CodigoExameDB"),

	TAG_STRING("diag:string");

	private String tag;

	DBCamposEnvioLaudoAtendimento(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return this.tag;
	}

	/**
	 * Returning the tag lets a constant be concatenated straight into request text and yield the
	 * element name, not the constant's name.
	 */
	public String toString() {
		return getTag();
	}
}
