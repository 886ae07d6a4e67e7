/*
 * Maps each constant to a fixed lowercase string read through getTag; most strings are tag names,
 * while two are formatting patterns.
 */
package evtevex.laboratorio.util.parsers.jalisws;

public enum CampoExportacaoEvtevexWs {

	TAG_NORMAL("normal"),
	TAG_OBSERVACAO("observacao"),
	TAG_METODO("metodo"),
	TAG_DATARESULTADO("dataresultado"),
	TAG_LINHA_RESULTADO("linharesultado"),
	TAG_ID_LIS("id_lis"),
	TAG_SEXO("sexo"),
	TAG_NOME("nome"),
	TAG_DATANASC("datanasc"),
	TAG_CODIGO_AOL("codigo_aol"),
	TAG_CODIGO_LIS("codigo_lis"),
	TAG_RESULTADOS("resultados"),
	TAG_RESULTADO_PDF("resultado_pdf"),
	TAG_RESULTADO_LAYOUT("resultado_layout"),
	TAG_RESULTADO("resultado"),
	TAG_CODIGO("codigo"),
	/**
	 * A template joining two values with a pipe: String.format with "A" and "B" gives "A|B".
	 */
	MASCARA_EXAME("%s|%s"),
	/**
	 * Written in java.text.SimpleDateFormat syntax: day/month/year with 24-hour time.
	 */
	MASCARA_DATA("dd/MM/yyyy HH:mm:ss"),
	TAG_MATERIAL_PADRAO("materialpadrao"),
	TAG_UNIDADE("unidade"),
	TAG_DATA_ALTERACAO("dataalteracao"),
	TAG_DESCRICAO("descricao"),
	TAG_PACIENTE("paciente"),
	TAG_AMOSTRA("amostra"),
	TAG_CONTEUDO_LAYOUT("conteudolayout"),
	TAG_CONTEUDO_PDF("conteudopdf")
	;

	private String tag;

	private CampoExportacaoEvtevexWs(String tag) {
		this.tag=tag;
	}

	public String getTag() {
		return tag;
	}

}
