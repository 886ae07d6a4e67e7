/*
 * Adds one editable "delimitador" setting to the base interfacing configuration and carries it in
 * the same XML variable list the base class reads and writes. getXmlVariaveis appends one variavel
 * element after the base XML. setXmlVariaveis picks that element out before handing the whole
 * string to the base class. getNomeVariavel supplies the setting's display label.
 */
package evtevex.laboratorio.interfaceamento.interfaces.erbaxl640;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao{
    
    private static final String TAG_VARIAVEL = "variavel";
    private static final String TAG_NOME = "nome";
    private static final String TAG_VALOR = "valor";
    private static final String TAG_TIPO = "tipo";
    private static final String TAG_DELIMITADOR = "delimitador";

    /**
     * Holds the value read from or written to the delimitador variable; it stays null until set.
     */
    private String delimitador;
    
    @Override
    public String getXmlVariaveis()
    {
        String variaveisSuper = super.getXmlVariaveis();
        
        try
        {
            XMLStringBuilder xml = new XMLStringBuilder();
            
            xml.abrir(TAG_VARIAVEL);
            xml.escrever(TAG_NOME, TAG_DELIMITADOR);
            xml.escrever(TAG_VALOR, getDelimitador());
            xml.escrever(TAG_TIPO, EDIT);
            xml.fechar(TAG_VARIAVEL);
            
            // If the builder throws, only the base XML is returned, so the delimiter is left out
            // of the output instead of losing the whole list.
            return variaveisSuper + xml.getXML();
        }
        catch (XMLStringBuilderException e)
        {
            e.printStackTrace();
        }
        
        return variaveisSuper;
    }
    
    @Override
    public void setXmlVariaveis(String xml)
    {
        String[] variaveis = StringUtil.getValores(xml, TAG_VARIAVEL);
         
        for (String s : variaveis)
        {
            String nome = StringUtil.getValor(s, TAG_NOME);
            String valor = StringUtil.getValor(s, TAG_VALOR);
            
            // Names match ignoring case; if several delimitador entries appear, the last one wins.
            if (nome.equalsIgnoreCase(TAG_DELIMITADOR))
            {
                setDelimitador(valor);
            }
        }
        
        // The full XML, delimitador entry included, still goes to the base class so it can read
        // its own variables from the same string.
        super.setXmlVariaveis(xml);
    }
    
    @Override
    public String getNomeVariavel(String variavel)
    {
        if (variavel.equalsIgnoreCase(TAG_DELIMITADOR))
        {
            return "Delimitador";
        }

        return super.getNomeVariavel(variavel);
    }
    
    public String getDelimitador() {
        return delimitador;
    }

    public void setDelimitador(String delimitador) {
        this.delimitador = delimitador;
    }
  
    
}
