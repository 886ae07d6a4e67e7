/*
 * A JButton whose constructors match the usual text, icon and Action forms, with optional mnemonic
 * combinations. Each constructor ends by calling adicionaListeners, which adds two key listeners,
 * so every instance gets both whichever constructor is used.
 */
package evtevex.util.componentes;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class BotaoNavegavel
    extends JButton
{
    public BotaoNavegavel()
    {
        adicionaListeners();
    }

    public BotaoNavegavel(String texto)
    {
        super(texto);
        adicionaListeners();
    }

    public BotaoNavegavel(Icon icon)
    {
        super(icon);
        adicionaListeners();
    }

    public BotaoNavegavel(Action action)
    {
        super(action);
        adicionaListeners();
    }

    public BotaoNavegavel(String texto, char mnemonico)
    {
        super(texto);
        setMnemonic(mnemonico);
        adicionaListeners();
    }

    public BotaoNavegavel(Icon icon, char mnemonico)
    {
        super(icon);
        setMnemonic(mnemonico);
        adicionaListeners();
    }

    /**
     * setAction runs after the text, icon and mnemonic are set, so the values the Action carries
     * replace them.
     */
    public BotaoNavegavel(String text, char mnemonico, Action action)
    {
        super(text);
        setMnemonic(mnemonico);
        setAction(action);
        adicionaListeners();
    }

    public BotaoNavegavel(Icon icon, char mnemonico, Action action)
    {
        super(icon);
        setMnemonic(mnemonico);
        setAction(action);
        adicionaListeners();
    }

    public BotaoNavegavel(String text, Icon icon, char mnemonico)
    {
        super(text);
        setIcon(icon);
        setMnemonic(mnemonico);
        adicionaListeners();
    }

    public BotaoNavegavel(String text, Icon icon, char mnemonico, Action action)
    {
        super(text);
        setIcon(icon);
        setMnemonic(mnemonico);
        setAction(action);
        adicionaListeners();
    }

    /**
     * A new listener pair is made for each button, in this order, so no listener state is shared
     * between buttons.
     */
    private void adicionaListeners()
    {
        addKeyListener(new ListenerComponenteSetasNavegacao());
        addKeyListener(new ListenerBotaoEnter());
    }

}
