/*
 * Collects when and to whom a result was delivered: a date, a time and the receiving person's
 * name, arranged as three labelled rows. The fields start filled with the current date, the
 * current time and the text "Paciente", and focus goes to the date field. A small button beside
 * the date opens a date picker for that field. acaoOk accepts the input only when the recipient is
 * not blank and the date and time pass the Funcoes checks. Otherwise it shows an error and returns
 * false. getDataEntregue and getEntreguePara then give the combined timestamp and the recipient
 * text.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

class DialogoDataEntrega extends AbstractDialogoOKCancelar {

    private JLabel labelData = new JLabel("Data:");
    private JLabel labelHora = new JLabel("Hora:");
    private JLabel labelEntregue = new JLabel("Entregue para:");
    /**
     * The column count only matters until montaTela fixes this field's size in pixels.
     */
    private TTextField textData = new TTextField(19, TTextField.DATA);
    private TTextField textHora = new TTextField(5, TTextField.HORA);
    private TTextField textEntregue = new TTextField(40);
    /**
     * Clicks on this button reach actionPerformed below, which opens the date picker for textData.
     */
    private JButton buttonData = ComponenteFactory.novoJButton(this, true);

    /**
     * Returns null when no parent frame is given; otherwise builds the dialog with its fixed
     * title.
     */
    public static DialogoDataEntrega novaInstancia(Frame pai) {
        if (pai != null && pai instanceof Frame) {
            return new DialogoDataEntrega(pai, "Data de entrega");
        }
        return null;
    }

    public DialogoDataEntrega(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela();
        setLocationRelativeTo(pai);
    }

    private void montaTela() {
        // The window size is fixed rather than packed, so the field sizes set below must fit
        // inside 300x130.
        setSize(new Dimension(300, 130)); //Fixo

        JPanel panelCentral = getPanelCentral();
        panelCentral.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // The grid has labels in column 0, rows 0 to 2, and the matching inputs in column 1 of the
        // same rows.
        c.gridx = 0; c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        panelCentral.add(labelData, c);
        c.gridy++;
        panelCentral.add(labelHora, c);
        c.gridy++;
        panelCentral.add(labelEntregue, c);
        // Preferred, minimum and maximum are set to the same size so GridBagLayout, which drops to
        // minimum sizes when space is short, keeps each field at its width.
        textData.setPreferredSize(new Dimension(100, 20));
        textData.setMinimumSize(new Dimension(100, 20));
        textData.setMaximumSize(new Dimension(100, 20));
        textHora.setPreferredSize(new Dimension(60, 20));
        textHora.setMinimumSize(new Dimension(60, 20));
        textHora.setMaximumSize(new Dimension(60, 20));
        textEntregue.setPreferredSize(new Dimension(180, 20));
        textEntregue.setMinimumSize(new Dimension(180, 20));
        textEntregue.setMaximumSize(new Dimension(180, 20));
        buttonData.setPreferredSize(new Dimension(20, 20));
        buttonData.setMinimumSize(new Dimension(20, 20));
        buttonData.setMaximumSize(new Dimension(20, 20));
        // A nested grid puts the date field and its picker button side by side inside the single
        // cell of row 0, column 1.
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints cp = new GridBagConstraints();
        cp.gridx = 0; cp.gridy = 0;
        cp.anchor = GridBagConstraints.WEST;
        cp.fill = GridBagConstraints.NONE;
        p.add(textData, cp);
        cp.gridx++;
        p.add(buttonData, cp);

        // Moves back to the top of column 1 so each input lines up with its label row.
        c.gridx = 1; c.gridy = 0;
        panelCentral.add(p, c);
        c.gridy++;
        panelCentral.add(textHora, c);
        c.gridy++;
        panelCentral.add(textEntregue, c);

        //PREENCHIMENTOS PADRÃO
        textData.setText(Funcoes.formataData("dd/MM/yyyy", new Date()));
        textHora.setText(Funcoes.formataHora(new Date(), false));
        textEntregue.setText("Paciente");
        ScreenUtil.requisitarFoco(textData);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the picker button is handled here; every other source, such as the base dialog's
        // own buttons, goes to the superclass handling.
        if (e.getSource() == buttonData) {
            Funcoes.mostraData(textData, buttonData, getPanelCentral(), true);
        } else {
            super.actionPerformed(e);
        }
    }

    public String getEntreguePara() {
        return textEntregue.getText();
    }

    /**
     * Joins the two fields with a space to match the "dd/MM/yyyy HH:mm" pattern, e.g. date text
     * plus " " plus "14:30". The fields are only checked in acaoOk.
     */
    public Date getDataEntregue() {
        return Funcoes.stringToDate("dd/MM/yyyy HH:mm", textData.getText() + " " + textHora.getText());
    }

    @Override
    public boolean acaoOk() {
        // All three must hold: a non-empty recipient, a valid date text and a valid time text; any
        // one failing leads to the error message.
        if (! Funcoes.textoVazio(textEntregue) &&
            Funcoes.verificaData(textData.getText()) &&
            Funcoes.verificaHora(textHora.getText())) {
            return true;
        }
        Funcoes.mensagem(this, "Valores incorretos para entrega", Funcoes.MENSAGEM_ERRO);
        return false;
    }

}
