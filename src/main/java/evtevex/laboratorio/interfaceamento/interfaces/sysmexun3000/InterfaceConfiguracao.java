/*
 * Extends the generic interface configuration with one extra variable, the folder where the
 * analyzer's graph images are kept. It writes that folder into the XML as a variavel element
 * alongside the inherited variables and reads it back by name.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexun3000;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
    private static final String VARIAVEL = "variavel";
    private static final String CAMINHO_PASTA_IMAGENS = "caminhoImagens";
    private String caminhoDaImagem = "";
    
    /**
     * Appends a variavel element with nome, valor and tipo to the inherited XML. If the builder
     * fails, the error is shown and only the inherited variables are returned, so the folder path
     * is left out of the output.
     */
    public String getXmlVariaveis() {
    	String variaveisBase = super.getXmlVariaveis();
    	try {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir(VARIAVEL);
            xml.escrever("nome", CAMINHO_PASTA_IMAGENS);
            xml.escrever("valor", getCaminhoDaImagens());
            xml.escrever("tipo", TIPO_ARQUIVO);
            xml.fechar(VARIAVEL);
            return variaveisBase + xml.getXML();
    	} catch (XMLStringBuilderException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
    	}
        return variaveisBase;
    }

	public void setXmlVariaveis(String xml) {
    	// Matches the name case-insensitively against each variavel element. The full XML is then
    	// handed to the superclass so the inherited variables load too.
    	String[] variaveis = StringUtil.getValores(xml, VARIAVEL);
        for (String s: variaveis) {
            String nome = StringUtil.getValor(s, "nome");
            String valor = StringUtil.getValor(s, "valor");
            if (nome.equalsIgnoreCase(CAMINHO_PASTA_IMAGENS)) {
            	setCaminhoDaImagem(valor);
            }
        }
        super.setXmlVariaveis(xml);
    }
	
    public String getNomeVariavel(String variavel) {
        if (variavel.equalsIgnoreCase(CAMINHO_PASTA_IMAGENS)) {
        	return "Caminho da pasta de gráficos: ";
        }
        return super.getNomeVariavel(variavel);
    }
    
    public String getCaminhoDaImagens() {
    	return caminhoDaImagem;
    }
    
    public void setCaminhoDaImagem(String caminhoDaImagens) {
    	caminhoDaImagem = caminhoDaImagens;
    }
    
    /**
     * Returns the variable's key name, not the configured folder path.
     */
    public static String getCaminhoPastaImagens() {
    	return CAMINHO_PASTA_IMAGENS;
    }

    
}
