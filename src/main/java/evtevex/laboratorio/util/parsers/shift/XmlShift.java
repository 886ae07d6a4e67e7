/*
 * Associates each constant with a fixed XML tag string, which getTag returns, so callers can name
 * shift document elements by constant rather than by literal.
 */
package evtevex.laboratorio.util.parsers.shift;

public enum XmlShift {
	SHIFT("shift"),
	LOTE("lote"),
	ID_LABORATORIO("idLaboratorio"),
	SENHA("senha"),	
	ENVIAR_LOTE_WEBSERVICE("enviarLoteWebservice"),
	CONFIGURADOR_CABECALHO("configuradorCabecalho"),
	ENDERECO_WEBSERVICE("enderecoWebService"),	
	ENVIO_AUTOMATICO("envioAutomatico"),
	IMPORTAR_RESULTADO_PDF("importarResultadoPdf"),
	/**
	 * Tags mix camelCase and underscore forms, as in formato_pdf and desc_material, so each must
	 * match its element name character for character; renaming a constant leaves its tag
	 * unchanged.
	 */
	FORMATO_PDF("formato_pdf"),
	EXAME("exame"),
	CODIGO("codigo"),
	DESCRICAO("descricao"),
	DESCRICAO_MATERIAL("desc_material"),
	RECIPIENTE("recipiente"),
	VERSOES("versoes"),
	VERSAO("versao"),
	CODIGO_VERSAO("codigoVersao"),
	DATA("data"),
	DESCRICAO_DATA("desc_data"),
	RESULTADO("resultado"),
	HORA("hora"),
	DESCRICAO_HORA("desc_hora"),
	RESPONSAVEL("responsavel"),
	DESCRICAO_RESPONSAVEL("desc_responsavel"),
	CAMPOS("campos"),
	CAMPO("campo"),
	APELIDO("apelido"),
	DESCRICAO_APELIDO("desc_apelido");

	private String tag;

	private XmlShift(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
