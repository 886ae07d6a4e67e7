/*
 * Modal dialog that asks for the titular's name and refuses an empty one. OK and window closing
 * both reject empty text with a warning, while Cancelar hides the dialog with getOK() false.
 * Callers show the dialog, then read getOK() and getTitular(). setTitular and setAlterarTitular
 * prefill the field and lock or unlock it.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PedirTitular extends JDialog implements DisposeListener {
    private JLabel lblTitular = new JLabel("Titular:");
    private TTextField txtTitular = new TTextField(80);
    private JButton btnOK = new JButton("OK");
    private JButton btnCancelar = new JButton("Cancelar");
    private JPanel panelBotao = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    /**
     * With a null layout, the children are placed by the absolute bounds set in montaTela.
     */
    private JPanel panelCentro = new JPanel(null);
    private boolean ok = false;

    public PedirTitular(Frame owner) {
        super(owner, "Titular do conv\u00eanio");
        montaTela(owner);
    }

    public PedirTitular(Dialog owner) {
        super(owner, "Titular do conv\u00eanio");
        montaTela(owner);
    }

    private void montaTela(Object owner) {
        // Registers for dispose notices only when the owner is a Laboratorio.
        if (owner instanceof Laboratorio) {
            ((Laboratorio)owner).addDisposeListener(this);
        }
        setModal(true);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panelBotao, BorderLayout.SOUTH);
        getContentPane().add(panelCentro, BorderLayout.CENTER);
        // Closing from the title bar does nothing by itself; the windowClosing handler below
        // decides what happens.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE); 
        setResizable(false);
        setSize(310, 110);
        ScreenUtil.centralizar(this);
        
        Funcoes.montaEnter(panelCentro);
        Funcoes.montaEnter(panelBotao);
        
        lblTitular.setBounds(new Rectangle(5, 10, 69, 14));
        txtTitular.setBounds(new Rectangle(55, 8, 230, 20));

        panelBotao.add(btnOK);
        panelBotao.add(btnCancelar);
        panelCentro.add(lblTitular);
        panelCentro.add(txtTitular);

        txtTitular.grabFocus();
        btnOK.setMnemonic('O');
        btnCancelar.setMnemonic('C');
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Empty text keeps the dialog open and returns focus to the field. Only non-empty
                // text sets ok and hides the dialog, which releases the caller blocked on the
                // modal setVisible.
                if (Funcoes.textoVazio(txtTitular.getText())) {
                    Funcoes.mensagem(PedirTitular.this, "Titular obrigat\u00f3rio", JOptionPane.WARNING_MESSAGE);
                    txtTitular.grabFocus();
                } else {
                    ok = true;
                    setVisible(false);
                }
            }
        });
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancelar hides the dialog without checking the text, so getTitular still returns
                // whatever was typed.
                ok = false;
                setVisible(false);
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing with text disposes the dialog without touching ok, which stays false
                // unless OK was pressed before. Closing with empty text shows the same warning and
                // keeps the window open.
                if (Funcoes.textoVazio(txtTitular.getText())) {
                    Funcoes.mensagem(PedirTitular.this, "Titular obrigat\u00f3rio", JOptionPane.WARNING_MESSAGE);
                    txtTitular.grabFocus();
                } else {
                    dispose(); 
                }
            }
        });
    }
    
    public boolean getOK() {
        return ok;
    }
    
    /**
     * Returns the field text however the dialog was closed, so check getOK() first.
     */
    public String getTitular() {
        return txtTitular.getText();
    }

    public void setTitular(String titular) {
        txtTitular.setText(titular);
    }

    /**
     * Disabling only stops editing. A disabled, empty field still blocks OK and closing, which
     * leaves Cancelar as the way out.
     */
    public void setAlterarTitular(boolean alterar) {
        txtTitular.setEnabled(alterar);
    }
}
