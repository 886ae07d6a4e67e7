/*
 * Extends the interface configuration with one editable setting, the barcode length used on the
 * analyzer, which defaults to "13" and is kept as a string. It is written as an extra variable
 * element after the base configuration XML. It is read back by matching the variable's name
 * without regard to case, and the whole XML is then passed to the parent for its own variables.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasc311;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

    private String tamanhoDoCodigoBarrasAparelho = "13";
    private String TAMANHO_DO_CODIGO_BARRAS_APARELHO = "tamanhoDoCodigoBarrasAparelho";

    public InterfaceConfiguracao() {
    }

    @Override
    public String getXmlVariaveis() {

        // If building the extra element fails, only the base XML is returned, so the setting is
        // left out and the default or current value stays in place.
        String xmlBase = super.getXmlVariaveis();
        try {
            XMLStringBuilder xml = new XMLStringBuilder();

            xml.abrir("variavel");
            xml.escrever("nome", TAMANHO_DO_CODIGO_BARRAS_APARELHO);
            xml.escrever("valor", getTamanhoDoCodigoBarrasAparelho());
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");

            return xmlBase + xml.getXML();

        } catch (XMLStringBuilderException e) {
            e.printStackTrace();
            return xmlBase;
        }
    }

    @Override
    public void setXmlVariaveis(String xml) {

        // Every variable element is scanned and only the one whose name matches updates the
        // barcode length. The full XML is then handed to the parent, which reads the shared
        // settings.
        String[] variaveis = StringUtil.getValores(xml, "variavel");

        for (String s : variaveis) {
            String nome = StringUtil.getValor(s, "nome");
            StringUtil.getValor(s, "valor");

            if (nome.equalsIgnoreCase(TAMANHO_DO_CODIGO_BARRAS_APARELHO)) {
                setTamanhoDoCodigoBarrasAparelho(StringUtil.getValor(s, "valor"));
            }
        }

        super.setXmlVariaveis(xml);
    }

    @Override
    public String getNomeVariavel(String variavel) {
        // Gives the display label for this setting and defers every other name to the parent.
        if (variavel.equalsIgnoreCase(TAMANHO_DO_CODIGO_BARRAS_APARELHO)) {
            return "Tamanho do código de barras no aparelho";
        }

        return super.getNomeVariavel(variavel);
    }

    public String getTamanhoDoCodigoBarrasAparelho() {
        return tamanhoDoCodigoBarrasAparelho;
    }

    public void setTamanhoDoCodigoBarrasAparelho(String tamanhoDoCodigoBarrasAparelho) {
        this.tamanhoDoCodigoBarrasAparelho = tamanhoDoCodigoBarrasAparelho;
    }
}
