/*
 * Modal color picker that wraps a JColorChooser, starting on black, with Ok and Cancelar buttons.
 * Both constructors build the layout through iniciar. A caller typically gets an instance from
 * novaInstancia, may preset the color with setCor, and then calls setVisible(true); for a modal
 * dialog that call blocks until a button disposes the window. Afterwards ok() tells whether Ok was
 * pressed, and getCor() returns the chooser's current color either way.
 */
package evtevex.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Diálogo modal para escolha de uma cor
 */
public class DialogoCor extends JDialog implements ActionListener {

    private JColorChooser seletorCor = new JColorChooser(Color.BLACK);
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
    private JButton buttonOk = new JButton("Ok");
    private JButton buttonCancelar = new JButton("Cancelar");

    /**
     * Starts false, so closing the window without pressing a button counts as a cancel.
     */
    private boolean ok = false;

    public DialogoCor(Frame pai, String titulo, boolean modal) {
        super(pai, titulo, modal);
        iniciar();
    }

    public DialogoCor(Dialog pai, String titulo, boolean modal) {
        super(pai, titulo, modal);
        iniciar();
    }

    /**
     * Cria o diálogo modal sobre pai; null quando pai não é Frame nem Dialog
     */
    public static DialogoCor novaInstancia(Object pai, String titulo) {
        // The constructors accept only a Frame or a Dialog as owner, so any other object, null
        // included, yields no dialog, and the caller has to check for that.
        if (pai instanceof Frame) {
            return new DialogoCor((Frame) pai, titulo, true);
        } else if (pai instanceof Dialog) {
            return new DialogoCor((Dialog) pai, titulo, true);
        }
        return null;
    }

    /**
     * Indica se o usuário confirmou a cor
     */
    public boolean ok() {
        return ok;
    }

    public Color getCor() {
        // Reads the chooser directly, so after a cancel this still returns whatever color the user
        // last picked.
        return seletorCor.getColor();
    }

    /**
     * Cor inicial do diálogo; null mantém a atual
     */
    public void setCor(Color cor) {
        if (cor != null) {
            seletorCor.setColor(cor);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == buttonOk || o == buttonCancelar) {
            // The flag is set before dispose, so it is already final when the caller's modal
            // setVisible call returns.
            ok = (o == buttonOk);
            dispose();
        }
    }

    private void iniciar() {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(seletorCor, BorderLayout.CENTER);
        getContentPane().add(panelBotoes, BorderLayout.SOUTH);
        panelBotoes.setBorder(BorderFactory.createEtchedBorder());
        panelBotoes.add(buttonOk);
        panelBotoes.add(buttonCancelar);
        buttonOk.addActionListener(this);
        buttonCancelar.addActionListener(this);
        // Enter confirms, as if Ok had been pressed.
        getRootPane().setDefaultButton(buttonOk);
        pack();
        ScreenUtil.centralizar(this);
    }
}
