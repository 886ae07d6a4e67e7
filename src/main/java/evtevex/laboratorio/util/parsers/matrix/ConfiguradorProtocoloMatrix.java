/*
 * Dialog that edits a Matrix protocol made of a code, a company and a batch number, and converts
 * it to and from a matrix XML fragment. The constructors delegate to
 * AbstractConfiguradorProtocolo, from which textCodigo and textLote are inherited, and montarTela
 * then lays out the three labels and fields. setXML fills the fields from stored XML, the user
 * edits them, acaoOk checks that company and batch are filled, and getXML rebuilds the fragment
 * from the current field text.
 */
package evtevex.laboratorio.util.parsers.matrix;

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
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * <p>Descrição: Configurador de protocolo Matrix.</p>
 * TAGS do XML:
 * <matrix>
 *  <codigoProtocolo></codigoProtocolo>
 *  <empresa></empresa>
 *  <lote></lote>
 * </matrix>
 */
public class ConfiguradorProtocoloMatrix extends AbstractConfiguradorProtocolo {

    /**
     * Three columns wide and of text type; unlike the code and batch fields, it is declared here.
     */
    protected JTextField textEmpresa = new TTextField(3, TTextField.TEXTO);

    /**
     * setXML reads the same tag through the literal "codigoProtocolo"; the two must stay equal for
     * getXML output to load back.
     */
    public final static String TAG_CODIGO_PROTOCOLO = "codigoProtocolo";

    /**
     * The base factory uses the bare title "Configurador "; parents other than a Frame or a Dialog
     * give null.
     */
    public static ConfiguradorProtocoloMatrix novaInstancia(Object pai, String codigoLabExterno, String filial) {
        if (pai instanceof Frame) {
            return new ConfiguradorProtocoloMatrix((Frame) pai, "Configurador ", codigoLabExterno, filial);
        } else if (pai instanceof Dialog) {
            return new ConfiguradorProtocoloMatrix((Dialog) pai, "Configurador ", codigoLabExterno, filial);
        }
        return null;
    }

    public ConfiguradorProtocoloMatrix(Dialog pai, String titulo, String codigoLabExterno, String filial) {
        super(pai, titulo, codigoLabExterno, filial);
        montarTela();
    }

    public ConfiguradorProtocoloMatrix(Frame pai, String titulo, String codigoLabExterno, String filial) {
        super(pai, titulo, codigoLabExterno, filial);
        montarTela();
    }

    private void montarTela() {
        getPanelCentral().setLayout(new GridBagLayout());
        getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));
        JLabel labelCodigo = ComponenteFactory.novoJLabel("Código:", new Dimension(85, 20));
        JLabel labelLote = ComponenteFactory.novoJLabel("Lote:", new Dimension(85, 20));
        JLabel labelEmpresa = ComponenteFactory.novoJLabel("Empresa:", new Dimension(85, 20));

        // Column 0 holds the labels in rows 0 to 2 at their natural size; column 1 below takes the
        // fields in the same row order.
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = 0;
        cons.gridy = 0;
        cons.insets = new Insets(1, 1, 1, 1);
        cons.gridwidth = 1;
        cons.gridheight = 1;
        getPanelCentral().add(labelCodigo, cons);

        cons.gridy++;
        getPanelCentral().add(labelEmpresa, cons);

        cons.gridy++;
        getPanelCentral().add(labelLote, cons);

        //Componentes da segunda coluna
        cons.gridx++;
        cons.gridy = 0;
        // Horizontal fill with weightx 1 lets only the field column stretch when the dialog
        // widens.
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.weightx = 1;
        getPanelCentral().add(textCodigo, cons);

        cons.gridy++;
        getPanelCentral().add(textEmpresa, cons);

        cons.gridy++;
        textLote.setHorizontalAlignment(TTextField.RIGHT);
        getPanelCentral().add(textLote, cons);

        setSize(new Dimension(270, 180));
        setLocationRelativeTo(getParent());
        // Focus starts on the company field, the first field that acaoOk requires.
        ScreenUtil.requisitarFoco(textEmpresa);
    }

    public String getXML() {
        // Wraps the three tags, built by StringUtil.getTag from the fields' current text, in a
        // matrix element in the order code, company, batch.
        StringBuilder bui = new StringBuilder("<matrix>");
        bui.append(StringUtil.getTag(TAG_CODIGO_PROTOCOLO, textCodigo.getText()));
        bui.append(StringUtil.getTag("empresa", textEmpresa.getText()));
        bui.append(StringUtil.getTag("lote", textLote.getText()));
        return bui.append("</matrix>").toString();
    }

    public boolean acaoOk() {
        // The protocol code may stay empty; only the company and the batch are required.
        if (!Funcoes.textoVazio(textEmpresa) && !Funcoes.textoVazio(textLote)) {
            return true;
        }
        return false;
    }

    public int getNumeroLote() {
        // An empty batch counts as 0; otherwise the text goes to Integer.parseInt, which throws
        // NumberFormatException for text that is not a valid int.
        if (Funcoes.textoVazio(textLote)) {
            return 0;
        }
        return Integer.parseInt(textLote.getText());
    }

    public void setXML(String xml, boolean verificarMaiorLote) {
        if (xml != null) {
            // First narrows to the content of the matrix element, then reads each tag from it;
            // null XML leaves the fields unchanged.
            xml = StringUtil.getValor(xml, "matrix");
            textCodigo.setText(StringUtil.getValor(xml, "codigoProtocolo"));
            textEmpresa.setText(StringUtil.getValor(xml, "empresa"));
            textLote.setText(StringUtil.getValor(xml, "lote"));
        }
    }
}
