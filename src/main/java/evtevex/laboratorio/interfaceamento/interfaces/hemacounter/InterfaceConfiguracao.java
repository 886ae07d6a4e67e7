/*
 * Adds one checkbox setting, whether a line break ends a block, to the base device configuration.
 * The setting is saved and loaded through the same XML variable list the base class uses. Saving
 * appends a variavel element after the base XML. Loading scans every variavel block, picks this
 * setting out by name, then passes the whole string to the base class so it can read its own
 * entries.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hemacounter;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

    private boolean considerarQuebraLinha = false;
    /**
     * This key is matched ignoring case, both when parsing and when resolving the display label.
     */
    private String CONSIDERAR_QUEBRA_LINHA = "considerarQuebraLinha";

    @Override
    public String getXmlVariaveis() {
        String xmlBase = super.getXmlVariaveis();
        try {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("variavel");
            xml.escrever("nome", CONSIDERAR_QUEBRA_LINHA);
            xml.escrever("valor", isConsiderarQuebraLinha() ? "1" : "0");
            xml.escrever("tipo", CHECK);
            xml.fechar("variavel");
            // The extra element goes after the base output, so the base entries always come first
            // in the saved string.
            return xmlBase + xml.getXML();

        } catch (XMLStringBuilderException e) {
            e.printStackTrace();
            // If the builder fails, this setting is dropped and only the base variables are
            // returned, so saving still yields a string.
            return xmlBase;
        }
    }

    @Override
    public void setXmlVariaveis(String xml) {

        String[] variaveis = StringUtil.getValores(xml, "variavel");
        String nome = "";
        String valor = "";

        for (String bloco : variaveis) {

            nome = StringUtil.getValor(bloco, "nome");
            valor = StringUtil.getValor(bloco, "valor");

            if (nome.equalsIgnoreCase(CONSIDERAR_QUEBRA_LINHA)) {
                // Only the value 1 turns the setting on; any other value, such as 0, turns it off.
                setConsiderarQuebraLinha((StringUtil.getValor(bloco, "valor").equalsIgnoreCase("1")));
                continue;
            }

        }
        // Called after the loop with the same full XML, so the base class reads its own variables
        // from it.
        super.setXmlVariaveis(xml);
    }

    @Override
    public String getNomeVariavel(String variavel) {

        if (variavel.equalsIgnoreCase(CONSIDERAR_QUEBRA_LINHA)) {
            return "Considerar quebra de linha ao final do bloco";
        }

        return super.getNomeVariavel(variavel);
    }

    /**
     * @return the considerarQuebraLinha
     */
    public boolean isConsiderarQuebraLinha() {
        return considerarQuebraLinha;
    }

    /**
     * @param considerarQuebraLinha the considerarQuebraLinha to set
     */
    public void setConsiderarQuebraLinha(boolean considerarQuebraLinha) {
        this.considerarQuebraLinha = considerarQuebraLinha;
    }
}
