/*
 * Supplies credentials for a password-protected network request. When the parent's executou flag
 * is false and both stored values are non-blank, it returns them through the parent. Otherwise it
 * asks for user and password in a modal OK/Cancel dialog owned by the main Laboratorio window,
 * with the user field filled in from the stored user.
 */
package evtevex.laboratorio.util.parsers.pardini;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.net.PasswordAuthentication;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

class EvtevexAuthenticator extends Autenticador {

    public EvtevexAuthenticator(String usuario, String senha) {
        super(usuario, senha);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        TTextField textUsuario = new TTextField(30, TTextField.TEXTO);
        JPasswordField passSenha = new JPasswordField();
        
        // Both the flag check and the non-blank checks must pass; a blank stored user or password
        // always leads to the dialog.
        if (!super.isExecutou() && !Funcoes.textoVazio(getUsuario()) 
        			&& !Funcoes.textoVazio(getSenha())) {
        	return super.getPasswordAuthentication();
        }    	        
                
        textUsuario.setText(getUsuario());
        
        // Resets the parent's executou flag before prompting.
        setExecutou(false);
        
        if (JOptionPane.showConfirmDialog(
        	Laboratorio.getInstancia(),
            new Object[]{criaPanelTela(textUsuario, passSenha)}, 
            "Autenticação H. Pardini",
            JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
        	
            // The password is read as a char array straight from the field. Cancel or closing the
            // dialog returns null, which java.net.Authenticator treats as no credentials supplied.
            return new PasswordAuthentication(textUsuario.getText(), passSenha.getPassword());
        } else {
            return null;
        }
    }
    
    /**
     * Lays out the caller's own fields in a 180x50 null-layout panel, with labels at x 0, fields
     * at x 55 and rows 25 px apart. The caller reads the typed values back from those same fields
     * after the dialog closes.
     */
    private Object criaPanelTela(TTextField textUsuario, JPasswordField passSenha) {
    	JPanel panel = new JPanel(null);
        JLabel labelUsuario = new JLabel("Usuário: ");
        JLabel labelPass = new JLabel("Senha: ");

        labelUsuario.setBounds(new Rectangle(0,0,150,20));

        textUsuario.setBounds(new Rectangle(55,0,100,20));
        textUsuario.grabFocus();
        labelPass.setBounds(new Rectangle(0,25,150,20));
        passSenha.setBounds(new Rectangle(55,25,100,20));

        panel.setPreferredSize(new Dimension(180,50));
        panel.add(passSenha);
        panel.add(labelUsuario);
        panel.add(textUsuario);
        panel.add(labelPass);
        
        return panel;
    }
}
