/*
 * Builds SOAP request envelopes, as strings, for an external lab's web service, one public method
 * per operation. Each method reads the "codigo" and "senha" entries from the configuration string
 * with StringUtil.getValor and creates its own EscreverXmlDB, so calls share no state. It then
 * writes the envelope opening with comecoArquivoSQL, nests the operation tag, the request tag and
 * the field tags with abrir/escrever/fechar, writes the closing with fecharArquivoSQL, and returns
 * getXML. Four of the five methods pick a V3 or plain operation tag from the "solicitarCNES"
 * entry.
 */
package evtevex.laboratorio.util.parsers.db2;

import evtevex.laboratorio.triagem.externo.exportadores.db2.EscreverXmlDB;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilderException;

public class GeradorXmlImportacaoDB {
	/**
	 * Keys looked up in the configuration string, not tag names.
	 */
	private static final String SENHA = "senha";
	private static final String CODIGO = "codigo";

	private GeradorXmlImportacaoDB(){}
	
	/**
	 * Request for a single attendance: apoiado code, integration password and the given attendance
	 * number inside the request tag.
	 */
	public static String gerarXmlEnviarLaudo(String configuracaoLabExterno,String numeroAtendimentoApoiado) throws XMLStringBuilderException{
		String codigoConfiguracao = StringUtil.getValor(configuracaoLabExterno, CODIGO);
		String senhaIntegracao = StringUtil.getValor(configuracaoLabExterno, SENHA);
		// True only when "solicitarCNES" is non-blank and getBoolean reads it as false. A blank
		// value gives trim().length() 0, so the result is false and the plain tag is used,
		// whatever getBoolean would return.
		boolean isHabilitado = StringUtil.getValor(configuracaoLabExterno, "solicitarCNES").trim().length()>0?
				!StringUtil.getBoolean(configuracaoLabExterno, "solicitarCNES"):false;
		EscreverXmlDB xml = new EscreverXmlDB();
		// The envelope and Body opening must be written before any operation tag, because
		// fecharArquivoSQL closes them after the last one.
		comecoArquivoSQL(xml);
		//TAG INICIAL
		xml.abrir(isHabilitado?DBCamposEnvioLaudoAtendimento.TAG_ENVIA_LAUDO_ATENDIMENTO_V3.getTag():
			DBCamposEnvioLaudoAtendimento.TAG_ENVIA_LAUDO_ATENDIMENTO.getTag());
		xml.abrir(DBCamposEnvioLaudoAtendimento.TAG_REQUEST.getTag());
		xml.escrever(DBCamposEnvioLaudoAtendimento.TAG_CODIGO_APOIADO.getTag(), codigoConfiguracao);
		xml.escrever(DBCamposEnvioLaudoAtendimento.TAG_CODIGO_SENHA_INTEGRACAO.getTag(), senhaIntegracao);
		xml.escrever(DBCamposEnvioLaudoAtendimento.TAG_NUMERO_ATENDIMENTO_APOIADO.getTag(), numeroAtendimentoApoiado);
		xml.fechar(DBCamposEnvioLaudoAtendimento.TAG_REQUEST.getTag());
		// Uses the same isHabilitado test as the opening tag, so the close always matches the tag
		// opened above.
		xml.fechar(isHabilitado?DBCamposEnvioLaudoAtendimento.TAG_ENVIA_LAUDO_ATENDIMENTO_V3.getTag():
			DBCamposEnvioLaudoAtendimento.TAG_ENVIA_LAUDO_ATENDIMENTO.getTag());
		fecharArquivoSQL(xml);
		return xml.getXML();
	}
	
	/**
	 * Batch-of-results request: same credentials, plus a lote element with no content.
	 */
	public static String gerarXmlEnviaLoteResultados(String configuracaoLabExterno) throws XMLStringBuilderException{
		String codigoConfiguracao = StringUtil.getValor(configuracaoLabExterno, CODIGO);
		String senhaIntegracao = StringUtil.getValor(configuracaoLabExterno, SENHA);
		boolean isHabilitado = StringUtil.getValor(configuracaoLabExterno, "solicitarCNES").trim().length()>0?
				!StringUtil.getBoolean(configuracaoLabExterno, "solicitarCNES"):false;
		EscreverXmlDB xml = new EscreverXmlDB();
		comecoArquivoSQL(xml);
		xml.abrir(isHabilitado?DBCamposEnvioLaudoAtendimento.TAG_ENVIA_LOTE_RESULTADO_V3.getTag():
			DBCamposEnvioLaudoAtendimento.TAG_ENVIA_LOTE_RESULTADO.getTag());
		xml.abrir(DBCamposEnvioLaudoAtendimento.TAG_REQUEST.getTag());
		xml.escrever(DBCamposEnvioLaudoAtendimento.TAG_CODIGO_APOIADO.getTag(), codigoConfiguracao);
		xml.escrever(DBCamposEnvioLaudoAtendimento.TAG_CODIGO_SENHA_INTEGRACAO.getTag(), senhaIntegracao);
		// Opened and closed at once, so the lote element is written empty.
		xml.abrir(DBCamposEnvioLaudoAtendimento.TAG_LOTE_RESULTADO.getTag());
		xml.fechar(DBCamposEnvioLaudoAtendimento.TAG_LOTE_RESULTADO.getTag());
		xml.fechar(DBCamposEnvioLaudoAtendimento.TAG_REQUEST.getTag());
		xml.fechar(isHabilitado?DBCamposEnvioLaudoAtendimento.TAG_ENVIA_LOTE_RESULTADO_V3.getTag():
			DBCamposEnvioLaudoAtendimento.TAG_ENVIA_LOTE_RESULTADO.getTag());
		fecharArquivoSQL(xml);
		return xml.getXML();
	}
	
	/**
	 * Attendances in a period, with the start and end dates passed as given strings and no format
	 * check here.
	 */
	public static String gerarXmlEnviaLaudoAtendimentoPorPeriodo(String configuracaoLabExterno,String dataInicial,String dataFinal) throws XMLStringBuilderException{
		String codigoConfiguracao = StringUtil.getValor(configuracaoLabExterno, CODIGO);
		String senhaIntegracao = StringUtil.getValor(configuracaoLabExterno, SENHA);
		EscreverXmlDB xml = new EscreverXmlDB();
		comecoArquivoSQL(xml);
		// Computed after the envelope start; the order does not matter because it only reads the
		// configuration.
		boolean isHabilitado = StringUtil.getValor(configuracaoLabExterno, "solicitarCNES").trim().length()>0?
				!StringUtil.getBoolean(configuracaoLabExterno, "solicitarCNES"):false;
		xml.abrir(isHabilitado?DBCamposEnvioLaudoAtendimento.TAG_ENVIA_LAUDO_ATENDIMENTO_PERIODO_V3.getTag():
			DBCamposEnvioLaudoAtendimento.TAG_ENVIA_LAUDO_ATENDIMENTO_PERIODO.getTag());
		xml.abrir(DBCamposEnvioLaudoAtendimento.TAG_REQUEST.getTag());
		xml.escrever(DBCamposEnvioLaudoAtendimento.TAG_CODIGO_APOIADO.getTag(), codigoConfiguracao);
		xml.escrever(DBCamposEnvioLaudoAtendimento.TAG_CODIGO_SENHA_INTEGRACAO.getTag(), senhaIntegracao);
		xml.escrever(DBCamposEnvioLaudoAtendimento.TAG_DATA_INICIAL.getTag(), dataInicial);
		xml.escrever(DBCamposEnvioLaudoAtendimento.TAG_DATA_FINAL.getTag(), dataFinal);
		xml.fechar(DBCamposEnvioLaudoAtendimento.TAG_REQUEST.getTag());
		xml.fechar(isHabilitado?DBCamposEnvioLaudoAtendimento.TAG_ENVIA_LAUDO_ATENDIMENTO_PERIODO_V3.getTag():
			DBCamposEnvioLaudoAtendimento.TAG_ENVIA_LAUDO_ATENDIMENTO_PERIODO.getTag());
		fecharArquivoSQL(xml);
		return xml.getXML();
	}
	
	/**
	 * Pending procedures in a period; the fields match the period request and only the operation
	 * tag differs.
	 */
	public static String gerarXmlListaProcedimentosPendentes(String configuracaoLabExterno,String dataInicial,String dataFinal) throws XMLStringBuilderException{
		String codigoConfiguracao = StringUtil.getValor(configuracaoLabExterno, CODIGO);
		String senhaIntegracao = StringUtil.getValor(configuracaoLabExterno, SENHA);
		EscreverXmlDB xml = new EscreverXmlDB();
		comecoArquivoSQL(xml);
		boolean isHabilitado = StringUtil.getValor(configuracaoLabExterno, "solicitarCNES").trim().length()>0?
				!StringUtil.getBoolean(configuracaoLabExterno, "solicitarCNES"):false;
		xml.abrir(isHabilitado?DBCamposEnvioLaudoAtendimento.TAG_LISTA_PROCEDIMENTOS_PENDENTES_V3.getTag():
			DBCamposEnvioLaudoAtendimento.TAG_LISTA_PROCEDIMENTOS_PENDENTES.getTag());
		xml.abrir(DBCamposEnvioLaudoAtendimento.TAG_REQUEST.getTag());
		xml.escrever(DBCamposEnvioLaudoAtendimento.TAG_CODIGO_APOIADO.getTag(), codigoConfiguracao);
		xml.escrever(DBCamposEnvioLaudoAtendimento.TAG_CODIGO_SENHA_INTEGRACAO.getTag(), senhaIntegracao);
		xml.escrever(DBCamposEnvioLaudoAtendimento.TAG_DATA_INICIAL.getTag(), dataInicial);
		xml.escrever(DBCamposEnvioLaudoAtendimento.TAG_DATA_FINAL.getTag(), dataFinal);
		xml.fechar(DBCamposEnvioLaudoAtendimento.TAG_REQUEST.getTag());
		xml.fechar(isHabilitado?DBCamposEnvioLaudoAtendimento.TAG_LISTA_PROCEDIMENTOS_PENDENTES_V3.getTag():
			DBCamposEnvioLaudoAtendimento.TAG_LISTA_PROCEDIMENTOS_PENDENTES.getTag());
		fecharArquivoSQL(xml);
		return xml.getXML();
	}
	
	/**
	 * Base64 result request for the given exam codes. A null codigosExames throws
	 * NullPointerException in the loop, and an empty array writes an empty exam container.
	 */
	public static String gerarXmlEnviaResultadoBase64(String configuracaoLabExterno,String tipoCabecalho, String numeroAtendimento, String[] codigosExames) throws XMLStringBuilderException{
		String codigoConfiguracao = StringUtil.getValor(configuracaoLabExterno, CODIGO);
		String senhaIntegracao = StringUtil.getValor(configuracaoLabExterno, SENHA);
		EscreverXmlDB xml = new EscreverXmlDB();
		comecoArquivoSQL(xml);
		//TAG INICIAL
		xml.abrir(DBCamposEnvioLaudoAtendimento.TAG_ENVIA_RESULTADO_BASE_64.getTag());
		xml.abrir(DBCamposEnvioLaudoAtendimento.TAG_REQUEST.getTag());
		xml.escrever(DBCamposEnvioLaudoAtendimento.TAG_CODIGO_APOIADO.getTag(), codigoConfiguracao);
		xml.escrever(DBCamposEnvioLaudoAtendimento.TAG_CODIGO_SENHA_INTEGRACAO.getTag(), senhaIntegracao);
		xml.escrever(DBCamposEnvioLaudoAtendimento.TAG_TIPO_CABECALHO.getTag(), tipoCabecalho);
		xml.escrever(DBCamposEnvioLaudoAtendimento.TAG_NUMERO_ATENDIMENTO_APOIADO.getTag(), numeroAtendimento);
		xml.abrir(DBCamposEnvioLaudoAtendimento.TAG_CODIGO_EXAME_DB.getTag());
		// One string element per code, in array order. Duplicate codes are written again.
		for(String codigoExame : codigosExames){
			xml.escrever(DBCamposEnvioLaudoAtendimento.TAG_STRING.getTag(), codigoExame);
		}
		xml.fechar(DBCamposEnvioLaudoAtendimento.TAG_CODIGO_EXAME_DB.getTag());
		xml.fechar(DBCamposEnvioLaudoAtendimento.TAG_REQUEST.getTag());
		xml.fechar(DBCamposEnvioLaudoAtendimento.TAG_ENVIA_RESULTADO_BASE_64.getTag());
		fecharArquivoSQL(xml);
		return xml.getXML();
	}

	/**
	 * Closes in the reverse order that comecoArquivoSQL opened: Body first, then Envelope.
	 */
	private static void fecharArquivoSQL(EscreverXmlDB xml) {
		xml.escrever("</soapenv:Body>");
		xml.escrever("</soapenv:Envelope>");
	}

	/**
	 * Written as raw text rather than through abrir, and declares both the soapenv and diag
	 * prefixes on the root element.
	 */
	private static void comecoArquivoSQL(EscreverXmlDB xml) {
		xml.escrever("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:diag=\"http://diagnosticosdobrasil.com.br\">");
		xml.escrever("<soapenv:Header/>");
		xml.escrever("<soapenv:Body>");
	}
	
}
