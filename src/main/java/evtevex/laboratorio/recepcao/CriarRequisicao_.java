/*
 * Modal dialog that hosts a Requisicao panel for entering a new request, sized 876x710 and
 * centered on its owner. The constructor sets up access rules and close-on-save on the panel, and
 * windowOpened resets the panel with novo() so every opening starts from a blank request. The
 * other window callbacks do nothing.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

class CriarRequisicao_ extends JDialog implements DisposeListener, WindowListener
{
    /**
     * Created with the default filial type when the dialog is built.
     */
    public Requisicao requisicao = new Requisicao(Variaveis.tipoFilialPadrao);

    public CriarRequisicao_(Frame owner)
    {
	super(owner,"Requisição");
	addWindowListener(this);
	// Only a Laboratorio owner gets the dispose registration; other frames skip it.
	if (owner instanceof Laboratorio)
	    ((Laboratorio)owner).addDisposeListener(this);
	setModal(true);
	this.getContentPane().setLayout(new BorderLayout());
	setSize(876,710);
	setLocationRelativeTo(owner);
	requisicao.defineAcessos();
	requisicao.setFecharAoSalvar(true);
	this.getContentPane().add(requisicao,BorderLayout.CENTER);
    }

    @Deprecated
    public void windowClosing(WindowEvent e)
    {
    }

    /**
     * Runs on each first showing, so reusing the dialog still starts with a blank request.
     */
    public void windowOpened(WindowEvent e)
    {
	if (requisicao!=null)
	    requisicao.novo();
    }

    @Deprecated
    public void windowClosed(WindowEvent e)
    {
    }

    @Deprecated
    public void windowIconified(WindowEvent e)
    {
    }

    @Deprecated
    public void windowDeiconified(WindowEvent e)
    {
    }

    @Deprecated
    public void windowActivated(WindowEvent e)
    {
    }

    @Deprecated
    public void windowDeactivated(WindowEvent e)
    {
    }
}
