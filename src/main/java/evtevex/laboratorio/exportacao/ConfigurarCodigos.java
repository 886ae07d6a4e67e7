/*
 * Small modal dialog stacking three labelled integer inputs for the doctor, examiner and provider
 * codes in a single column. Callers may prefill them with setValores, must show the dialog
 * themselves, and afterwards read the typed text through the three getters.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

class ConfigurarCodigos extends AbstractDialogoOKCancelar {
    private JLabel labelMedico = new JLabel("Cód. Médico");
    private JLabel labelExaminador = new JLabel("Cód. Examinador");
    private JLabel labelPrestador = new JLabel("Cód. Prestador");
    private TTextField textMedico = new TTextField(5, TTextField.INTEIRO);
    private TTextField textExaminador = new TTextField(5, TTextField.INTEIRO);
    /**
     * The provider field is created with 4 columns, the other two with 5.
     */
    private TTextField textPrestador = new TTextField(4, TTextField.INTEIRO);

    public ConfigurarCodigos(Dialog pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }
    public ConfigurarCodigos(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    /**
     * Prefills the three inputs in the order of the parameters; it is meant to be called before
     * the dialog is shown.
     */
    public void setValores(String medico, String examinador, String prestador) {
        textMedico.setText(medico);
        textExaminador.setText(examinador);
        textPrestador.setText(prestador);
    }

    /**
     * Each label and input takes its own row in column 0 with weighty 0, so they keep their
     * preferred heights. setLocationRelativeTo runs after setSize so placement uses the final
     * 170x190 size, and focus goes to the doctor field so typing starts there once the dialog is
     * shown.
     */
    private void montaTela() {
        setSize(new Dimension(170,190));
        setResizable(false);
        // Being modal, showing the dialog blocks the caller until it closes, so the getters then
        // return the values as left on close.
        setModal(true);
        setTitle("Configurar");
        setLocationRelativeTo(getParent());
        getPanelCentral().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0;
        getPanelCentral().add(labelMedico, c);
        c.gridy++;
        getPanelCentral().add(textMedico, c);
        c.gridy++;
        getPanelCentral().add(labelExaminador, c);
        c.gridy++;
        getPanelCentral().add(textExaminador, c);
        c.gridy++;
        getPanelCentral().add(labelPrestador, c);
        c.gridy++;
        getPanelCentral().add(textPrestador, c);
		ScreenUtil.requisitarFoco(textMedico);
    }

    public String getCodigoMedico() {
        return textMedico.getText();
    }

    public String getCodigoExaminador() {
        return textExaminador.getText();
    }

    public String getCodigoPrestador() {
        return textPrestador.getText();
    }
}
