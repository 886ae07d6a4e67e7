/*
 * Dialog that edits the Reação protocol settings: lab, covenant code, batch number, collection
 * post and a flag for ignoring the patient digit count. Either constructor runs iniciar once to
 * lay out the controls. setXML fills them from a reacao element, and getXML serialises them back
 * with the same tag names. acaoOk accepts the dialog only when the four text fields are filled.
 */
package evtevex.laboratorio.util.parsers.reacao;

import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ConfiguradorProtocoloReacao extends AbstractConfiguradorProtocolo {

    /**
     * textCodigo, which holds the convenio value, comes from the superclass; these four controls
     * hold the rest of the saved state.
     */
    protected JTextField textLaboratorio = new TTextField(3, TTextField.TEXTO);
    protected JTextField textLote = new TTextField(5, TTextField.TEXTO);
    protected JTextField textPosto = new TTextField(3, TTextField.TEXTO);
    protected JCheckBox checkBoxIdPac = new JCheckBox();

    @Override
    public int getNumeroLote() {
        // An empty batch field yields 0; any non-numeric text makes Integer.parseInt throw
        // NumberFormatException.
        if (Funcoes.textoVazio(textLote)) {
            return 0;
        }
        return Integer.parseInt(textLote.getText());
    }

    /**
     * Picks the constructor that matches the parent window type; any other parent, including null,
     * gives null.
     */
    public static AbstractConfiguradorProtocolo novaInstancia(Object pai, String codigoLaboratorio, String filial) {
        if (pai instanceof Frame) {
            return new ConfiguradorProtocoloReacao((Frame) pai, "Laboratório Reação", codigoLaboratorio, filial);
        } else if (pai instanceof Dialog) {
            return new ConfiguradorProtocoloReacao((Dialog) pai, "Laboratório Reação", codigoLaboratorio, filial);
        }
        return null;
    }

    public ConfiguradorProtocoloReacao(Frame pai, String titulo, String codigoLaboratorio, String filial) {
        super(pai, titulo, codigoLaboratorio, filial);
        iniciar();
    }

    public ConfiguradorProtocoloReacao(Dialog pai, String titulo, String codigoLaboratorio, String filial) {
        super(pai, titulo, codigoLaboratorio, filial);
        iniciar();
    }

    @Override
    public String getXML() {
        // The tags written here must match those read in setXML, or saved settings will not
        // reload. The flag is stored as the text true or false.
        StringBuilder bui = new StringBuilder("<reacao>");
        bui.append(StringUtil.getTag("laboratorio", textLaboratorio.getText()));
        bui.append(StringUtil.getTag("convenio", textCodigo.getText()));
        bui.append(StringUtil.getTag("lote", textLote.getText()));
        bui.append(StringUtil.getTag("posto", textPosto.getText()));
        bui.append(StringUtil.getTag("ignorarDigitosPaciente", String.valueOf(checkBoxIdPac.isSelected())));
        return bui.append("</reacao>").toString();
    }

    @Override
    public void setXML(String xml, boolean verificarMaiorLote) {
        if (xml != null) {
            // Narrows to the content of the reacao element before reading the children; a null xml
            // leaves every control unchanged.
            xml = StringUtil.getValor(xml, "reacao");
            textLaboratorio.setText(StringUtil.getValor(xml, "laboratorio"));
            textCodigo.setText(StringUtil.getValor(xml, "convenio"));
            textLote.setText(StringUtil.getValor(xml, "lote"));
            textPosto.setText(StringUtil.getValor(xml, "posto"));
            // Boolean.parseBoolean gives false for anything but "true" in any case, so a missing
            // tag clears the checkbox.
            checkBoxIdPac.setSelected(Boolean.parseBoolean(StringUtil.getValor(xml, "ignorarDigitosPaciente")));
        }
    }

    private void iniciar() {
        // Two-column grid: labels fill column 0, rows 0 to 4, then the editors fill column 1 in
        // the same row order. A new setting therefore needs a label and an editor at the same
        // gridy.
        getPanelCentral().setLayout(new GridBagLayout());
        getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));
        Dimension d = new Dimension(120, 20);
        JLabel labelLaboratorio = ComponenteFactory.novoJLabel("Laboratório:", d);
        JLabel labelConvenio = ComponenteFactory.novoJLabel("Convênio:", d);
        JLabel labelLote = ComponenteFactory.novoJLabel("Lote:", d);
        JLabel labelPosto = ComponenteFactory.novoJLabel("Posto Coleta:", d);
        JLabel labelQtdePac = ComponenteFactory.novoJLabel("Ignorar qtde digitos do paciente:", d);
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = 0;
        cons.gridy = 0;
        cons.insets = new Insets(1, 1, 1, 1);
        cons.gridwidth = 1;
        cons.gridheight = 1;
        cons.anchor = GridBagConstraints.WEST;
        getPanelCentral().add(labelLaboratorio, cons);
        cons.gridy++;
        getPanelCentral().add(labelConvenio, cons);
        cons.gridy++;
        getPanelCentral().add(labelLote, cons);
        cons.gridy++;
        getPanelCentral().add(labelPosto, cons);
        cons.gridy++;
        getPanelCentral().add(labelQtdePac, cons);
        cons.gridx++;
        cons.gridy = 0;
        // Only the editor column stretches horizontally, because weightx and fill are set after
        // the labels are placed.
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.weightx = 1.0;
        textLaboratorio.setHorizontalAlignment(SwingConstants.RIGHT);
        getPanelCentral().add(textLaboratorio, cons);
        cons.gridy++;
        textCodigo.setHorizontalAlignment(SwingConstants.RIGHT);
        getPanelCentral().add(textCodigo, cons);
        cons.gridy++;
        textLote.setHorizontalAlignment(SwingConstants.RIGHT);
        getPanelCentral().add(textLote, cons);
        cons.gridy++;
        textPosto.setHorizontalAlignment(SwingConstants.RIGHT);
        getPanelCentral().add(textPosto, cons);
        cons.gridy++;
        getPanelCentral().add(checkBoxIdPac, cons);
        setSize(new Dimension(280, 190));
        setLocationRelativeTo(null);
        ScreenUtil.requisitarFoco(textLaboratorio);
    }

    @Override
    public boolean acaoOk() {
        // The checkbox is not checked here; getNumeroLote still needs the batch text to be
        // numeric.
        if (!Funcoes.textoVazio(textLaboratorio) &&
                !Funcoes.textoVazio(textCodigo) &&
                !Funcoes.textoVazio(textLote) &&
                !Funcoes.textoVazio(textPosto)) {
            return true;
        }
        return false;
    }
}
