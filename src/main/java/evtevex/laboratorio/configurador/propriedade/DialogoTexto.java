/*
 * Plain text editor dialog: callers set the initial text, show it, then check ok() and read
 * getTexto. OK sets the flag and disposes, while Cancel only disposes. When the parent frame is a
 * Laboratorio, the dialog also registers itself as that frame's dispose listener.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;

class DialogoTexto extends JDialog implements DisposeListener
{
    JPanel jPBarra = new JPanel();
    JPanel jPBotoes = new JPanel();
    JButton jBCancelar = new JButton();
    JButton jBOk = new JButton();
    JTextPane jTPTexto = new JTextPane();
    /**
     * Becomes true only through the OK button; Cancel and closing the window leave it false.
     */
    private boolean ok = false;

    public DialogoTexto(Frame pai, String titulo, boolean modal)
    {
        super(pai, titulo, modal);
        if (pai instanceof Laboratorio){
            ((Laboratorio)pai).addDisposeListener(this);
        }
        // Layout errors are reported through ErrorLogger instead of propagating, so the dialog is
        // still constructed, possibly incomplete.
        try{
            iniciar();
        } catch (Exception e){
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EditorTexto: 114");
        }
    }

    public DialogoTexto(Dialog pai, String titulo, boolean modal)
    {
        super(pai, titulo, modal);
        try{
            iniciar();
        } catch (Exception e){
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EditorTexto: 132");
        }
    }

    protected void iniciar() throws Exception
    {
        // The dialog is never packed, so this 400x300 size is the one it opens with.
        setSize(new Dimension(400, 300));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jTPTexto, BorderLayout.CENTER);
        getContentPane().add(jPBarra, BorderLayout.SOUTH);
        jTPTexto.setBorder(BorderFactory.createEtchedBorder());
        jTPTexto.setText("");
            jPBarra.setLayout(new BorderLayout());
            // Only the 35-pixel height counts here, since BorderLayout stretches a SOUTH component
            // across the full width.
            jPBarra.setPreferredSize(new Dimension(10, 35));
            jPBarra.setBorder(BorderFactory.createEtchedBorder());
            jPBarra.add(jPBotoes, BorderLayout.EAST);
                jBOk.setMnemonic('O');
                jBOk.setText("Ok");
                jBOk.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e){
                        ok = true;
                        dispose();
                    }
                });
                jBCancelar.setMnemonic('C');
                jBCancelar.setText("Cancelar");
                jBCancelar.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e){
                        dispose();
                    }
                });
            // In EAST only the 170-pixel width counts, and the height follows the bar.
            jPBotoes.setPreferredSize(new Dimension(170, 10));
            jPBotoes.setLayout(new FlowLayout(FlowLayout.RIGHT, 3, 3));
            jPBotoes.add(jBOk, null);
            jPBotoes.add(jBCancelar, null);
    }

    public boolean ok()
    {
        return ok;
    }

    //------------------------------------------------------------------------------
    public String getTexto()
    {
        // Returns the pane's current text whether or not OK was pressed, so callers check ok()
        // first.
        return jTPTexto.getText();
    }

    //------------------------------------------------------------------------------
    public void setTexto(String texto)
    {
        jTPTexto.setText(texto);
    }
}
