/*
 * Shows a small fixed-size dialog where the user types a numeric G-Hosp convenio code, and turns
 * that code into an XML fragment. Both constructors assign the incoming XML to the field when its
 * protocolo element names the G_HOSP protocol. They then build the screen, which pre-fills the
 * field from the codigo element nested inside xmlconveniohospital. getXmlIntegracaoHospital reads
 * the field back through getCodigoConvenio, so the XML reflects what is in the field when it is
 * called, not the text loaded at start.
 */
package evtevex.integracaohospitais.util.ghosp;

import evtevex.integracaohospitais.util.AbstractConfiguradorConveniosIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConfiguradorConvenioGHosp extends AbstractConfiguradorConveniosIntegracaoHospital {

    private TTextField textConvenio = new TTextField(6, TTextField.INTEIRO);
    private JLabel labelConvenio = new JLabel("Convênio:");

    /**
     * Picks the constructor that matches the owner's window type; any other owner, including null,
     * yields null instead of a dialog, so callers must check the result.
     */
    public static ConfiguradorConvenioGHosp novaInstancia(Object pai, String xmlIntegracaoHospital) {
        if (pai instanceof Frame) {
            return new ConfiguradorConvenioGHosp((Frame) pai, xmlIntegracaoHospital);
        } else if (pai instanceof Dialog) {
            return new ConfiguradorConvenioGHosp((Dialog) pai, xmlIntegracaoHospital);
        }
        return null;
    }

    public ConfiguradorConvenioGHosp(Dialog pai, String xmlIntegracaoHospital) {
        super(pai, "Configuração convênios do G-Hosp", xmlIntegracaoHospital);

        // The protocol match ignores case. Empty XML, or XML whose protocolo is missing or names
        // another protocol, skips this assignment and leaves the field as it was before the check.
        if (Funcoes.textoVazio(xmlIntegracaoHospital) == false) {
            String protocolo = StringUtil.getValor(xmlIntegracaoHospital, "protocolo");
            if (Funcoes.textoVazio(protocolo) == false) {
                if (protocolo.equalsIgnoreCase(ProtocoloIntegracaoHospital.G_HOSP.getNome())) {
                    this.xmlIntegracaoHospital = xmlIntegracaoHospital;
                }
            }
        }
        montaTela();
    }

    public ConfiguradorConvenioGHosp(Frame pai, String xmlIntegracaoHospital) {
        super(pai, "Configuração convênios do G-Hosp", xmlIntegracaoHospital);

        // Same protocol check as the Dialog constructor; it must run before montaTela, which reads
        // the field to pre-fill the code.
        if (Funcoes.textoVazio(xmlIntegracaoHospital) == false) {
            String protocolo = StringUtil.getValor(xmlIntegracaoHospital, "protocolo");
            if (Funcoes.textoVazio(protocolo) == false) {
                if (protocolo.equalsIgnoreCase(ProtocoloIntegracaoHospital.G_HOSP.getNome())) {
                    this.xmlIntegracaoHospital = xmlIntegracaoHospital;
                }
            }
        }

        montaTela();
    }

    private void montaTela() {
        JPanel painelCentral = getPanelCentral();
        painelCentral.setLayout(new GridBagLayout());

        textConvenio.setMinimumSize(new Dimension(100, 20));
        textConvenio.setPreferredSize(new Dimension(100, 20));

        // The code sits two levels deep: the xmlconveniohospital element is extracted first and
        // codigo is read from that fragment, so a codigo found anywhere else in the XML is not
        // used.
        if (xmlIntegracaoHospital != null) {
            String aux = StringUtil.getValor(xmlIntegracaoHospital, "xmlconveniohospital");
            String codigoConvenio = StringUtil.getValor(aux, "codigo");
            textConvenio.setText(codigoConvenio);
        }

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0.0;
        c.insets = new Insets(1, 5, 0, 0);
        // Together with setLabelFor, pressing the mnemonic key moves focus to the code field.
        labelConvenio.setDisplayedMnemonic('o');
        labelConvenio.setLabelFor(textConvenio);
        painelCentral.add(labelConvenio, c);
        c.gridx++;
        painelCentral.add(textConvenio, c);
        c.gridx++;
        // An empty label in the third column takes all spare width (weightx 1), which keeps the
        // caption and the field pinned to the left edge.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        painelCentral.add(new JLabel(), c);

        setResizable(false);
        setSize(new Dimension(305, 110));
        ScreenUtil.centralizar(this);
        ScreenUtil.requisitarFoco(textConvenio);
    }

    /**
     * Returns null for blank text; any other text goes to Integer.parseInt, which throws
     * NumberFormatException for anything that is not a valid int, such as "12a" or a value above
     * 2147483647.
     */
    public Integer getCodigoConvenio() {
        String valor = textConvenio.getText();
        if (Funcoes.textoVazio(valor) == false) {
            return Integer.parseInt(valor);
        } else {
            return null;
        }
    }

    @Override
    public String getXmlIntegracaoHospital() {

        // Returns null when no code is entered. For code 42 the result is
        // <xmlconveniohospital><protocolo>(G_HOSP
        // name)</protocolo><codigo>42</codigo></xmlconveniohospital>, and the field text is parsed
        // again on each call.
        if (getCodigoConvenio() != null) {
            StringBuilder buf = new StringBuilder();

            buf.append("<").append("xmlconveniohospital").append(">");
            buf.append("<").append("protocolo").append(">").append(ProtocoloIntegracaoHospital.G_HOSP.getNome()).append("</").append("protocolo").append(">");
            buf.append("<").append("codigo").append(">").append(getCodigoConvenio()).append("</").append("codigo").append(">");
            buf.append("</").append("xmlconveniohospital").append(">");
            return buf.toString();
        }
        return null;
    }
}
