/*
 * Modal Swing dialog that asks the user for the value of a named variable. setVariavelNome puts
 * the name into the prompt and clears the field, so one instance can be reused for several
 * variables. The Salvar button disposes the dialog, which releases the blocked show call, and
 * getValor then returns the raw typed text. Any exception during layout is caught in the
 * constructor and reported through ErrorLogger.
 */
package evtevex.util.sql;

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

class SolicitarVariavel extends JDialog {

    JPanel painelTopo;
    JPanel painelBotoes;
    JButton botaoOK = new JButton("Salvar");

    JLabel jLabel1 = new JLabel();
    JTextField jTextField1 = new JTextField();

    

       public SolicitarVariavel() {
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "SolicitarVariavel");
        }
    }

    public void jbInit() throws Exception {

        this.painelTopo = new JPanel (new BorderLayout());
        this.painelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        Funcoes.montaEnter(painelTopo);
        Funcoes.montaEnter(painelBotoes);

        this.botaoOK.setMnemonic('S');
        // No layout manager, so the fixed setBounds rectangles decide where the label and field
        // appear.
        this.painelTopo.setLayout(null);
        this.jLabel1.setText("Informe o valor da variável: ");
        this.jLabel1.setBounds(new Rectangle(7, 5, 408, 17));
        jTextField1.setText("");
        jTextField1.setBounds(new Rectangle(7, 25, 440, 19));

        this.painelBotoes.add(this.botaoOK);

        this.setSize(new Dimension(450, 120));
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(painelTopo, BorderLayout.CENTER);
        this.painelTopo.add(this.jLabel1, null);
        this.painelTopo.add(this.jTextField1, null);
        this.getContentPane().add(this.painelBotoes, BorderLayout.SOUTH);
        // Modal, so the caller waits here until the button disposes the dialog.
        this.setModal(true);
        
        this.botaoOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jTextField1.getText().trim().length() >= 0) {
                    dispose();
                }
            }
        });
        
    }
    
    /**
     * Returns the text exactly as typed, including an empty or whitespace-only entry; any trimming
     * is left to the caller.
     */
    public String getValor(){
        return jTextField1.getText();
    }
    
    /**
     * Clearing the field keeps the previous variable's answer from carrying over when the same
     * dialog is reused.
     */
    public void setVariavelNome(String variavel){
        jLabel1.setText("Informe o valor da variável: " + variavel);
        jTextField1.setText("");
    }
}
