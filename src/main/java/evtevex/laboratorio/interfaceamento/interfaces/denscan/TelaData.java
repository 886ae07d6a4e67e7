/*
 * Modal dialog that asks for a start and an end date. Because it is modal, showing it blocks the
 * caller until Ok or Cancelar hides it. The caller then reads both getters, where null means the
 * dialog was cancelled or a date could not be parsed.
 */
package evtevex.laboratorio.interfaceamento.interfaces.denscan;

import evtevex.util.Funcoes;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

class TelaData extends JDialog implements ActionListener {

    private JLabel labelDataInicio = new JLabel("Data Início:");
    private JLabel labelDataTermino = new JLabel("Data Termino:");
    private TTextField textDataInicio = new TTextField(10, TTextField.DATA);
    private TTextField textDataTermino = new TTextField(10, TTextField.DATA);
    private JButton buttonOk = new JButton("Ok");
    private JButton buttonCancelar = new JButton("Cancelar");
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel panelCenter = new JPanel(new GridBagLayout());
    /**
     * Both stay null until Ok is pressed and both texts convert to dates.
     */
    private Date dataInicio = null;
    private Date dataTermino = null;

    public TelaData(JFrame dono) {
        super(dono);
        setTitle("Intervalo de Datas de Laudos");
        // Fixed size of 285 by 115 pixels, centred on the owner frame.
        setSize(new Dimension(285, 115));
        setLocationRelativeTo(dono);
        setModal(true);
        setLayout(new BorderLayout());

        // The dialog itself handles both buttons and tells them apart in actionPerformed.
        buttonOk.addActionListener(this);
        buttonCancelar.addActionListener(this);
        panelBotoes.add(buttonOk);
        panelBotoes.add(buttonCancelar);
        add(panelBotoes, BorderLayout.SOUTH);

        // Two rows of label and field in columns 0 and 1 of the grid.
        GridBagConstraints c = new GridBagConstraints();
        Dimension d = new Dimension(100, 20);
        c.gridx = 0;
        c.gridy = 0;
        panelCenter.add(labelDataInicio, c);
        c.gridx++;
        // Each field is fixed at 100 by 20 pixels so the layout does not resize it.
        textDataInicio.setSize(d);
        textDataInicio.setPreferredSize(d);
        textDataInicio.setMaximumSize(d);
        textDataInicio.setMinimumSize(d);
        panelCenter.add(textDataInicio, c);
        c.gridy++;
        c.gridx = 0;
        panelCenter.add(labelDataTermino, c);
        c.gridx++;
        textDataTermino.setSize(d);
        textDataTermino.setPreferredSize(d);
        textDataTermino.setMaximumSize(d);
        textDataTermino.setMinimumSize(d);
        panelCenter.add(textDataTermino, c);
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;

        add(panelCenter, BorderLayout.CENTER);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source is compared by reference against each button.
        if(e.getSource() == buttonCancelar) {
            cancelar();
        } else if(e.getSource() == buttonOk) {
            ok();
        }
    }

    public void cancelar() {
        // Clearing both dates makes the caller treat the dialog as cancelled even after an earlier
        // Ok.
        dataInicio = null;
        dataTermino = null;
        setVisible(false);
    }

    public void ok() {
        try {
            // If either conversion throws, both dates are reset, so a valid start date is also
            // discarded when the end date is invalid.
            dataInicio = Funcoes.stringToDate(textDataInicio.getText());
            dataTermino = Funcoes.stringToDate(textDataTermino.getText());
        } catch (Exception e) {
            dataInicio = null;
            dataTermino = null;
        }
        // Hiding the dialog returns control to the code that showed it.
        setVisible(false);
    }

    public Date getDataInicio() {
        return dataInicio;
    }

    public Date getDataTermino() {
        return dataTermino;
    }
}
