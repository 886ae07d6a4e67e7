/*
 * Builds, as one string, the SOAP envelope that asks the external lab about a sample for a single
 * supported-lab service number. The integration code and password are taken from the lab
 * configuration string by the keys codigo and senha, and the service number is written as given.
 * The envelope, operation and request tags are opened and closed in strictly nested order, so any
 * new field has to be written between the request's open and close calls.
 */
package evtevex.laboratorio.triagem.externo.exportadores.db2;

import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilderException;

public class GeradorXmlEnviaAmostraParaDB {
	
	private GeradorXmlEnviaAmostraParaDB() {
	}
	
	/**
	 * Unlike the batch generator, this method does not catch builder exceptions, so they reach the
	 * caller. The result comes from toString rather than getXML.
	 */
	public static String geraXML(String configuracaoLabExterno, String numeroAtendimentoApoiado) throws XMLStringBuilderException {
        String codigoConfiguracao = StringUtil.getValor(configuracaoLabExterno, "codigo");
        String senhaIntegracao = StringUtil.getValor(configuracaoLabExterno, "senha");
        
        EscreverXmlDB xml = new EscreverXmlDB();

        xml.escrever(	"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
        				+ "xmlns:diag=\"http://diagnosticosdobrasil.com.br\">");
        xml.escrever("<soapenv:Header/>");
        xml.escrever("<soapenv:Body>");
        
        xml.abrir(DBCamposEnvioAmostra.TAG_ENVIA_AMOSTRA.getTag());
        xml.abrir(DBCamposEnvioAmostra.TAG_REQUEST.getTag());
        
        xml.abrir(DBCamposEnvioAmostra.TAG_CODIGO_APOIADO.getTag());
        xml.escrever(codigoConfiguracao);
        xml.fechar(DBCamposEnvioAmostra.TAG_CODIGO_APOIADO.getTag());
        
        xml.abrir(DBCamposEnvioAmostra.TAG_CODIGO_SENHA_INTEGRACAO.getTag());
        xml.escrever(senhaIntegracao);
        xml.fechar(DBCamposEnvioAmostra.TAG_CODIGO_SENHA_INTEGRACAO.getTag());
        
        xml.abrir(DBCamposEnvioAmostra.TAG_NUMERO_ATENDIMENTO_APOIADO.getTag());
        xml.escrever(numeroAtendimentoApoiado);
        xml.fechar(DBCamposEnvioAmostra.TAG_NUMERO_ATENDIMENTO_APOIADO.getTag());
        
        xml.fechar(DBCamposEnvioAmostra.TAG_REQUEST.getTag());
        xml.fechar(DBCamposEnvioAmostra.TAG_ENVIA_AMOSTRA.getTag());
        xml.escrever("</soapenv:Body>");
        xml.escrever("</soapenv:Envelope>");

        return xml.toString();
	}
}
