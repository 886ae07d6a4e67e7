/*
 * Modal dialog that asks for the database address, showing a hint and a text field whose contents
 * getPath returns. jbInit builds the layout once with fixed pixel bounds. The Salvar button closes
 * the dialog. An exception while building is reported through ErrorLogger instead of being thrown
 * to the caller.
 */
package evtevex.comum;

import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SolicitarBanco extends JDialog {
    JPanel painelTopo;
    JPanel painelBotoes;
    JButton botaoOK = new JButton("Salvar");
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JLabel jLabel3 = new JLabel();
    JTextField jTextField1 = new JTextField();

    public SolicitarBanco() {
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "SolicitarBanco");
        }
    }


    public void jbInit() throws Exception {
        painelTopo = new JPanel(new BorderLayout());
        painelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        Funcoes.montaEnter(painelTopo);
        Funcoes.montaEnter(painelBotoes);
        botaoOK.setMnemonic('S');
        // Replaces the BorderLayout given at construction with absolute positioning. The labels
        // and field below rely on their setBounds rectangles, so sizes must be adjusted by hand.
        painelTopo.setLayout(null);
        jLabel1.setText("Informe o caminho (ip) do banco de dados para o sistema:");
        jLabel1.setBounds(new Rectangle(7, 5, 408, 17));
        jLabel2.setText("Exemplo:");
        jLabel2.setBounds(new Rectangle(7, 21, 489, 17));
        jLabel3.setText("127.0.0.1");
        jLabel3.setBounds(new Rectangle(7, 38, 216, 17));
        jTextField1.setBounds(new Rectangle(7, 61, 490, 19));
        painelBotoes.add(botaoOK);
        this.setSize(new Dimension(520, 160));
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(painelTopo, BorderLayout.CENTER);
        painelTopo.add(jLabel1, null);
        painelTopo.add(jLabel2, null);
        painelTopo.add(jLabel3, null);
        painelTopo.add(jTextField1, null);
        this.getContentPane().add(painelBotoes, BorderLayout.SOUTH);
        // Being modal, showing the dialog blocks the caller until dispose runs, after which
        // getPath can read the field.
        this.setModal(true);

        botaoOK.addActionListener(new ActionListener() {   
            public void actionPerformed(ActionEvent e) {
                // The length of a trimmed string is never negative, so any text, including an
                // empty field, lets the button close the dialog.
                if (jTextField1.getText().trim().length() >= 0) {
                    dispose();
                }
            }
        });
    }

    /**
     * Returns the raw text, untrimmed. The field object stays reachable after dispose.
     */
    public String getPath() {
        return jTextField1.getText();
    }
}
