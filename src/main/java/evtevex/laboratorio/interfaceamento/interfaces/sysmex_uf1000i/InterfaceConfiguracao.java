/*
 * Extends the shared interfacing configuration with one editable setting, the equipment number,
 * and carries it through the same XML variable list the superclass uses. getXmlVariaveis adds one
 * "variavel" element after the base XML. setXmlVariaveis reads this setting's value from that list
 * and then passes the whole XML to the superclass. getNomeVariavel supplies the setting's display
 * label.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

    /**
     * This key is the XML "nome" and is also matched, ignoring case, in setXmlVariaveis and
     * getNomeVariavel, so all three uses must keep the same text.
     */
    private final String NUMERO_DO_EQUIPAMENTO = "numeroDoEquipamento";

    private String numeroDoEquipamento;

    @Override
    public String[] getConstantes() {

        return new String[0];
    }

    @Override
    public String getXmlVariaveis() {
        String xmlBase = super.getXmlVariaveis();
        try {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("variavel");
            xml.escrever("nome", NUMERO_DO_EQUIPAMENTO);
            xml.escrever("valor", getNumeroDoEquipamento());
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");
            return xmlBase + xml.getXML();
        } catch (XMLStringBuilderException e) {
            e.printStackTrace();
        }
        return xmlBase;
    }

    @Override
    public void setXmlVariaveis(String xml) {
        String[] variaveis = StringUtil.getValores(xml, "variavel");
        // Every "variavel" entry is scanned, so if the name appears more than once, the value of
        // the last matching entry is kept.
        for (String variavel : variaveis) {
            String nome = StringUtil.getValor(variavel, "nome");
            String valor = StringUtil.getValor(variavel, "valor");
            if (nome.equalsIgnoreCase(NUMERO_DO_EQUIPAMENTO))
                setNumeroDoEquipamento(valor);
        }
        super.setXmlVariaveis(xml);
    }

    @Override
    public String getNomeVariavel(String variavel) {
        if (variavel.equalsIgnoreCase(NUMERO_DO_EQUIPAMENTO))
            return "Número do equipamento";
        return super.getNomeVariavel(variavel);
    }

    public String getNumeroDoEquipamento() {
        return numeroDoEquipamento;
    }

    public void setNumeroDoEquipamento(String numeroDoEquipamento) {
        this.numeroDoEquipamento = numeroDoEquipamento;
    }

}
