/*
 * Runs a supplied action when the user settles on a combo box choice, holding it back while the
 * dropdown list is open. configurar builds one instance and registers it on the combo as both its
 * action listener and its popup listener. The selecionando flag links the two paths: it is set
 * when the popup opens, and it decides whether closing the popup fires the action. Action events
 * raised while the popup is visible are ignored.
 */
package evtevex.util.componentes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class AcaoComboBox
    implements ActionListener, PopupMenuListener
{
    private JComboBox combo;
    private ActionListener acao;
    
    private boolean selecionando;

    /**
     * Private, so instances only come from configurar, which registers each one on both listener
     * lists.
     */
    private AcaoComboBox(JComboBox combo, ActionListener acao)
    {
        this.combo = combo;
        this.acao = acao;
    }

    public static void configurar(JComboBox combo,
                                  ActionListener acao)
    {
        AcaoComboBox acb = new AcaoComboBox(combo, acao);
        combo.addActionListener(acb);
        combo.addPopupMenuListener(acb);
    }
    
    /* Executa a ação quando o item selecionado muda com o popup fechado;
     * com o popup aberto, a ação só é executada quando ele se fecha.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (! combo.isPopupVisible())
        {
            acao.actionPerformed(e);
        }
    }

    public void popupMenuCanceled(PopupMenuEvent e)
    {
        // Cancelling clears the flag that popupMenuWillBecomeInvisible checks.
        selecionando = false;
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
        // The null check guards the toString call below; the new event uses id 0 and carries the
        // item's text as its command.
        if (selecionando && combo.getSelectedItem() != null)
        {
            acao.actionPerformed(
                    new ActionEvent(combo, 0, 
                                    combo.getSelectedItem().toString()));
        }
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        selecionando = true;
    }

}
