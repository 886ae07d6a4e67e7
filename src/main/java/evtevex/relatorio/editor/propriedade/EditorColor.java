/*
 * Edits a Color property with a colour combo box and a "..." button that opens a modal colour
 * dialog. Choosing the combo's custom-colour entry opens the same dialog. setValor and a confirmed
 * dialog change the combo under the "cancelado" action command, so those programmatic selections
 * do not re-enter the listener. getValor and getValorUsuario read the colour and its name straight
 * from the combo.
 */
package evtevex.relatorio.editor.propriedade;

import evtevex.util.CorComboBox;
import evtevex.util.DialogoCor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class EditorColor extends EditorPropriedade
{
	private CorComboBox comboBox = new CorComboBox();
	private JButton button = new JButton("...");
	private Color color;

	public EditorColor()
	{
		add(comboBox,BorderLayout.CENTER);
		add(button,BorderLayout.EAST);

		comboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if ( e.getActionCommand() == "ok" )
				{
					// When the custom-colour entry is picked the dialog opens first.
					// fireStateChanged runs even if the dialog is cancelled.
					if ( comboBox.getSelectedIndex() == comboBox.getIndiceCorPersonalizada() )
						editar();
					fireStateChanged();
				}
			}
		});

		button.setPreferredSize(new Dimension(20,20));
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Here a change is reported only when editar returns true.
				if ( editar() )
					fireStateChanged();
			}
		});
	}

	//MÉTODOS DA SUPERCLASSE
	//--------------------------------------------------------------------------

	public void setValor(Object valor)
	{
		comboBox.setActionCommand("cancelado");

		// A non-Color value clears the combo's selection.
		if ( valor instanceof Color )
			comboBox.setCorSelecionada((Color) valor);
		else
			comboBox.setSelectedItem(null);

		comboBox.setActionCommand("ok");
	}

	public Object getValor()
	{
		return comboBox.getCorSelecionada();
	}

	public Object getValorUsuario()
	{
		return comboBox.getNomeCorSelecionada();
	}

	public void atualizar(){}

	private boolean editar()
	{
		DialogoCor dc = null;
		Container pai = getComponenteTopo();
		// With no Frame or Dialog at the top nothing opens, and editar returns false.
		if ( pai instanceof Frame || pai instanceof Dialog )
		{
			if ( pai instanceof Frame )
				dc = new DialogoCor((Frame)pai,"Configuração de cor",true);
			else
				dc = new DialogoCor((Dialog)pai,"Configuração de cor",true);

			dc.setCor(comboBox.getCorSelecionada());
			dc.setVisible(true);

			if ( dc.ok() )
			{
				// Setting the colour would otherwise raise an "ok" action on the custom entry and
				// reopen the dialog.
				comboBox.setActionCommand("cancelado");
				comboBox.setCorSelecionada(dc.getCor());
				// The chosen colour becomes both the selection and the stored custom colour.
				comboBox.setCorPersonalizada(dc.getCor());
				comboBox.setActionCommand("ok");
			}
		}

		return dc == null ? false : dc.ok();
	}
}
