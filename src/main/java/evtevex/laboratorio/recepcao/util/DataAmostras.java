/*
 * Modal-style dialog titled "Amostras recebidas" whose south area holds a right-aligned button bar
 * with Salvar and Fechar. Both constructors differ only in the owner type and hand off to jbInit
 * for layout.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class DataAmostras extends JDialog {
    private GridBagLayout layout = new GridBagLayout();
    private GridBagConstraints constraint = new GridBagConstraints();
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton buttonSalvar = new JButton("Salvar");
    private JButton buttonFechar = new JButton("Fechar");

    /**
     * Construtor com parametros.
     * @param owner Frame proprietario.
     */
    public DataAmostras(Frame owner) {
        super(owner, "Amostras recebidas");
        try {
            // Any exception from jbInit is shown through ErrorLogger rather than rethrown, so the
            // constructor still returns a dialog, possibly without its buttons.
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Construtor com parametros.
     * @param owner Dialog proprietario.
     */
    public DataAmostras(Dialog owner) {
        super(owner, "Amostras recebidas");
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Inicializa os componentes.
     * jbInit
     * @throws Exception Excecao possivel de ocorrer.
     */
    private void jbInit() throws Exception {

        // BorderLayout is set before the button panel is added, because the SOUTH constraint only
        // has meaning under that layout.
        setLayout(new BorderLayout());

        add(panelBotoes, BorderLayout.SOUTH);

        //Mnemonicos
        buttonSalvar.setMnemonic('S');
        // Alt+S and Alt+F reach the two buttons from the keyboard.
        buttonFechar.setMnemonic('F');

        // FlowLayout.RIGHT places buttons in insertion order, so Salvar appears to the left of
        // Fechar.
        panelBotoes.add(buttonSalvar);
        panelBotoes.add(buttonFechar);


    }

}
