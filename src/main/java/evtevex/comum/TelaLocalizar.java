/*
 * Dialog where the user picks one of the field names given through adicionaCampo and types a text
 * to find; the caller reads the choice by position and the trimmed text after OK.
 */
package evtevex.comum;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.TTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Diálogo de localização: o usuário escolhe o campo (na ordem passada em adicionaCampo) e digita
 * o texto a localizar.
 */
public class TelaLocalizar extends AbstractDialogoOKCancelar {

    private JComboBox<String> comboCampo = new JComboBox<String>();
    private TTextField textLocalizar = new TTextField(30);

    public TelaLocalizar(Frame owner) {
        super(owner, "Localizar");
        montaTela();
    }

    public TelaLocalizar(Dialog owner) {
        super(owner, "Localizar");
        montaTela();
    }

    private void montaTela() {
        getPanelCentral().setLayout(new FlowLayout(FlowLayout.LEFT));
        getPanelCentral().add(new JLabel("Localizar por:"));
        getPanelCentral().add(comboCampo);
        textLocalizar.setPreferredSize(new Dimension(200, 20));
        getPanelCentral().add(textLocalizar);
        setSize(new Dimension(480, 120));
        setLocationRelativeTo(getOwner());
    }

    /**
     * Fields appear in the combo in the order passed, and that order defines the positions
     * returned by getPosicaoCampo.
     */
    public void adicionaCampo(String... campos) {
        for (String campo : campos) {
            comboCampo.addItem(campo);
        }
    }

    @Override
    protected boolean acaoOk() {
        // Returning false refuses the OK: text that is blank after trimming is rejected and focus
        // goes back to the field.
        if (textLocalizar.getText().trim().isEmpty()) {
            textLocalizar.requestFocus();
            return false;
        }
        return true;
    }

    public boolean isOK() {
        return getOK();
    }

    /**
     * Posição, em adicionaCampo, do campo escolhido.
     */
    public int getPosicaoCampo() {
        // The first field added is selected by default; with no field added the index is -1.
        return comboCampo.getSelectedIndex();
    }

    public String getTexto() {
        // Trimmed, matching the blank check done on OK.
        return textLocalizar.getText().trim();
    }

    public TTextField getCampoTexto() {
        return textLocalizar;
    }
}
