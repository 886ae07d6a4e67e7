/*
 * Edits a Color through a CorComboBox of named colours plus a custom-colour entry, with a button
 * that opens a DialogoCor. The combo's action command doubles as a guard, because the combo
 * listener only reacts when the command is "ok". setValor and editar switch it to "cancelado"
 * while they change the selection in code and restore it afterwards.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.util.CorComboBox;
import evtevex.util.DialogoCor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class EditorColor extends Editor
{
    private CorComboBox combo = new CorComboBox();
    private JButton bot = new JButton("...");
    
    public EditorColor()
    {
    	add(combo, BorderLayout.CENTER);
    	add(bot, BorderLayout.EAST);

    	combo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(e.getActionCommand() == "ok")
				{
					// Picking the custom-colour entry opens the dialog; listeners are notified
					// whether or not it was confirmed.
					if(combo.getSelectedIndex() == combo.getIndiceCorPersonalizada())
					{
						editar();
					}
					fireChangeListener();
				}
			}
		});
    	bot.setPreferredSize(new Dimension(20, 20));
    	bot.addActionListener(new ActionListener()
    	{
			public void actionPerformed(ActionEvent e)
			{
				if(editar())
				{
					fireChangeListener();
				}
			}
		});
    }

	public Object getValor()
	{
        return combo.getCorSelecionada();
	}
	
	@Override
	public Object getValorUsuario()
	{
		return combo.getNomeCorSelecionada();
	}

	public void setValor(Object valor)
	{
		combo.setActionCommand("cancelado");
        if(valor instanceof Color)
        {
            combo.setCorSelecionada((Color)valor);
        }
        else
        {
            // Anything other than a Color, including null, clears the selection.
            combo.setSelectedItem(null);
        }
        combo.setActionCommand("ok");
	}
	
	/**
	 * Returns true only when the dialog exists and was confirmed. The chosen colour becomes both
	 * the custom entry and the selection.
	 */
	private boolean editar()
	{
		DialogoCor dc = DialogoCor.novaInstancia(getTopLevelAncestor(), "Configuração de Cor");
        if(dc != null)
        {
	        dc.setCor(combo.getCorSelecionada());
	        dc.setVisible(true);
	        if(dc.ok())
	        {
	        	combo.setActionCommand("cancelado");
	        	combo.setCorPersonalizada(dc.getCor());
	        	combo.setCorSelecionada(dc.getCor());
		        combo.setActionCommand("ok");
	        	return true;
	        }
        }
        return false;
	}
}
