/*
 * Modal Swing dialog that asks for a single field-separator character, prefilled with a comma. The
 * constructor lays out two labels and a text field at fixed pixel positions above an OK button.
 * Clicking OK disposes the dialog, which releases the blocked call that showed it; the caller then
 * reads the answer through getSeparador. Any exception during layout is caught in the constructor
 * and reported through ErrorLogger rather than propagated.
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

class SolicitarSeparador extends JDialog {

    JPanel painelTopo;
    JPanel painelBotoes;
    JButton botaoOK = new JButton("Ok");

    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JTextField jTextField1 = new JTextField();

    

       public SolicitarSeparador() {
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "SolicitarSeparado");
        }
    }

    public void jbInit() throws Exception {

        this.painelTopo = new JPanel (new BorderLayout());
        this.painelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        Funcoes.montaEnter(painelTopo);
        Funcoes.montaEnter(painelBotoes);

        this.botaoOK.setMnemonic('S');
        // Replacing the BorderLayout with no layout manager is what makes the setBounds positions
        // below take effect.
        this.painelTopo.setLayout(null);
        this.jLabel1.setText("Informe o separador de campos:");
        this.jLabel1.setBounds(new Rectangle(7, 5, 250, 17));
        this.jLabel2.setText("Exemplo: ,");
        this.jLabel2.setBounds(new Rectangle(7, 21, 200, 17));
        jTextField1.setText(",");
        jTextField1.setBounds(new Rectangle(7, 38, 200, 19));

        this.painelBotoes.add(this.botaoOK);

        this.setSize(new Dimension(250, 148));
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(painelTopo, BorderLayout.CENTER);
        this.painelTopo.add(this.jLabel1, null);
        this.painelTopo.add(this.jLabel2, null);
        this.painelTopo.add(this.jTextField1, null);
        this.getContentPane().add(this.painelBotoes, BorderLayout.SOUTH);
        // Modal, so showing the dialog blocks the caller until dispose runs.
        this.setModal(true);
        
        this.botaoOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jTextField1.getText().trim().length() >= 0) {
                    // Disposing ends the modal wait; the text field keeps its text, so
                    // getSeparador can still be read afterwards.
                    dispose();
                }
            }
        });
        
    }
    
    /**
     * Returns only the first character, so ";;" yields ';'. Text that Funcoes.textoVazio reports
     * as empty falls back to a comma.
     */
    public char getSeparador(){
        if (Funcoes.textoVazio(jTextField1.getText())){
            return ',';
        }
        return jTextField1.getText().charAt(0);
    }
}
