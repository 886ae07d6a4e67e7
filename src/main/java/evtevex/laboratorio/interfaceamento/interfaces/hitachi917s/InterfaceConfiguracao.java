/*
 * Adds three settings to the base device configuration: two editable identifiers and a checkbox
 * for automatic repetition. They are saved and loaded as variavel entries in the same XML string
 * as the base variables. getXmlVariaveis appends the three entries after the base XML.
 * setXmlVariaveis scans every variavel block, assigns values by name, then passes the whole string
 * to the base class, and getNomeVariavel maps each key to its label and sends any other key to the
 * base class.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hitachi917s;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao
{

    /**
     * Keys are compared ignoring case when loading and labeling, so "Sender" in the saved XML
     * still matches.
     */
    private static final String SENDER = "sender";
    private static final String RECEIVER = "receiver";
    private static final String REPETICAO_AUTOMATICA = "repeticaoAutomatica";
    /**
     * Both identifiers start as "1" and keep that value if the loaded XML has no entry for them.
     */
    private String sender = "1";
    private String receiver = "1";
    /**
     * Stays false when the loaded XML lacks this entry.
     */
    private boolean repeticaoAutomatica = false;

    @Override
    public String getXmlVariaveis()
    {
        String xmlBase = super.getXmlVariaveis();
        try
        {
            XMLStringBuilder xml = new XMLStringBuilder();

            xml.abrir("variavel");
            xml.escrever("nome", SENDER);
            xml.escrever("valor", getSender());
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");

            xml.abrir("variavel");
            xml.escrever("nome", RECEIVER);
            xml.escrever("valor", getReceiver());
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");

            xml.abrir("variavel");
            xml.escrever("nome", REPETICAO_AUTOMATICA);
            // Written as 1 or 0, the form setXmlVariaveis reads back.
            xml.escrever("valor", getRepeticaoAutomatica() ? "1" : "0");
            xml.escrever("tipo", CHECK);
            xml.fechar("variavel");

            // The entries follow the base output in the order sender, receiver, repetition.
            return xmlBase + xml.getXML();
        }
        catch (XMLStringBuilderException e)
        {
            e.printStackTrace();
            // If the builder fails, none of the three settings are saved and only the base
            // variables are returned.
            return xmlBase;
        }
    }

    @Override
    public void setXmlVariaveis(String xml)
    {
        String[] variaveis = StringUtil.getValores(xml, "variavel");
        String nome = "";
        String valor = "";

        for (String bloco : variaveis)
        {
            nome = StringUtil.getValor(bloco, "nome");
            valor = StringUtil.getValor(bloco, "valor");

            // Each block matches at most one key; a block with an unknown name is skipped here and
            // left to the base class.
            if (nome.equalsIgnoreCase(SENDER))
            {
                setSender(StringUtil.getValor(bloco, "valor"));
            }
            else if (nome.equalsIgnoreCase(RECEIVER))
            {
                setReceiver(StringUtil.getValor(bloco, "valor"));
            }
            else if (nome.equalsIgnoreCase(REPETICAO_AUTOMATICA))
            {
                // Only exactly "1" turns it on, so "true" or "0" both give false.
                setRepeticaoAutomatica(StringUtil.getValor(bloco, "valor").equals("1"));
            }
        }
        // Runs after the loop with the full string, so the base settings load from the same XML.
        super.setXmlVariaveis(xml);
    }

    @Override
    public String getNomeVariavel(String variavel)
    {
        if (variavel.equalsIgnoreCase(SENDER))
        {
            return "ID do Host no equipamento";
        }
        else if (variavel.equalsIgnoreCase(RECEIVER))
        {
            return "ID do 917 no equipamento";
        }
        else if (variavel.equalsIgnoreCase(REPETICAO_AUTOMATICA))
        {
            return "Tratar repetição automática do equipamento";
        }
        // Any other key, known or not, gets the label from the base class.
        return super.getNomeVariavel(variavel);
    }

    public String getSender()
    {
        return sender;
    }

    public void setSender(String sender)
    {
        this.sender = sender;
    }

    public String getReceiver()
    {
        return receiver;
    }

    public void setReceiver(String receiver)
    {
        this.receiver = receiver;
    }

    public boolean getRepeticaoAutomatica()
    {
        return repeticaoAutomatica;
    }

    public void setRepeticaoAutomatica(boolean repeticaoAutomatica)
    {
        this.repeticaoAutomatica = repeticaoAutomatica;
    }
}
