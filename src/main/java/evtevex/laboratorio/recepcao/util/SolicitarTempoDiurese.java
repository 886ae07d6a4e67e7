/*
 * Modal dialog that asks for a diuresis time as HH:MM text. When the field loses focus, a focus
 * listener pads partial entries toward that form. Salvar accepts only text that matches testarHora
 * and then hides the dialog, after which the caller reads the value with getTempoDiurese.
 * novaInstancia picks the constructor from the owner's type and returns null for any other type.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SolicitarTempoDiurese extends JDialog {

    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel panelTopo = new JPanel(null);
    private JButton buttonSalvar = new JButton("Salvar");
    private TTextField txtTempo = new TTextField(5, TTextField.TEMPO);
    private JLabel label = new JLabel("Tempo de diurese:");

    public static SolicitarTempoDiurese novaInstancia(Object pai) {
        if (pai instanceof Frame) {
            return new SolicitarTempoDiurese((Frame) pai);
        } else if (pai instanceof Dialog) {
            return new SolicitarTempoDiurese((Dialog) pai);
        } else {
            return null;
        }
    }

    public SolicitarTempoDiurese(Frame owner) {
        super(owner, "Tempo de diurese");
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
        }
    }

    public SolicitarTempoDiurese(Dialog owner) {
        super(owner, "Tempo de diurese");
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
        }
    }

    private void jbInit() throws Exception {
        setLayout(new BorderLayout());
        setSize(130, 115);
        setLocationRelativeTo(getParent());
        setModal(true);
        setResizable(false);
        // Closing from the title bar is ignored; only Salvar with a valid time hides the dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        add(panelBotoes, BorderLayout.SOUTH);
        add(panelTopo, BorderLayout.CENTER);

        // adiciona componentes aos paineis
        panelBotoes.add(buttonSalvar);
        panelTopo.add(label);
        panelTopo.add(txtTempo);
        // posiciona componentes no painel
        label.setBounds(5, 5, 130, 14);
        txtTempo.setBounds(5, 20, 100, 20);

        // define atalho
        buttonSalvar.setMnemonic('S');

        Funcoes.montaEnter(panelTopo);
        Funcoes.montaEnter(panelBotoes);

        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                txtTempo.selectAll();
                txtTempo.grabFocus();
            }
        });

        buttonSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // testarHora checks the text as it stands at this moment; padding happens only in
                // focusLost, so it applies only if focus has already left the field.
                if (testarHora(txtTempo.getText())) {
                    setVisible(false);
                } else {
                    Funcoes.mensagem(SolicitarTempoDiurese.this, "Tempo inválido para a diurese", Funcoes.MENSAGEM_ERRO);
                    txtTempo.grabFocus();
                }
            }
        });

        // Normalises partial entries when focus leaves the field. Text accepted by
        // Funcoes.isNumeric becomes an hour: 5 becomes 05:00 and 12 becomes 12:00. Other text
        // accepted by Funcoes.verificaHora gets its minutes completed: a 3-character entry such as
        // 05: gets 00 appended, and a 4-character one such as 05:3 gets 0. All other text is
        // written back unchanged.
        txtTempo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                String temp = txtTempo.getText();
                if (!Funcoes.isNumeric(temp)) {
                    if (Funcoes.verificaHora(temp)) {
                        if (temp.length() == 3) {
                            temp += "00";
                        } else if (temp.length() == 4) {
                            temp += "0";
                        }
                    }
                } else {
                    if (temp.length() == 1) {
                        temp = "0" + temp + ":00";
                    } else if (temp.length() == 2) {
                        temp += ":00";
                    }
                }
                txtTempo.setText(temp);
            }
        });
    }

    private boolean testarHora(String hora) {
        // Requires exactly two hour digits, a colon, and minutes from 00 to 59: 05:30 passes,
        // while 5:30 and 05:60 fail.
        return hora.matches("([0-9]\\d|2[0-9]):[0-5]\\d");
    }

    public String getTempoDiurese() {
        // Returns the raw field text, which is already padded if focus has left the field.
        return txtTempo.getText();
    }

    public void setTempoDiurese(String tempo) {
        // Sets the text as given, with no padding or validation until the field loses focus or
        // Salvar is pressed.
        txtTempo.setText(tempo);
    }
}
