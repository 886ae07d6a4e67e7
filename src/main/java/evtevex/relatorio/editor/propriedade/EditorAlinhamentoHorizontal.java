/*
 * Edits a horizontal alignment property with a three-entry combo box, translating between the
 * combo index and the integer alignment code the property stores. setValor switches the action
 * command to "cancelado" while it selects an entry, so the listener does not report that change.
 * It then restores "ok", so later picks by the user call fireStateChanged.
 */
package evtevex.relatorio.editor.propriedade;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class EditorAlinhamentoHorizontal extends EditorPropriedade
{
	//valores iguais a SwingConstants: CENTER=0, LEFT=2, RIGHT=4
	private JComboBox comboBox = new JComboBox(new String[]{"Esquerda","Centro","Direita"});

	public EditorAlinhamentoHorizontal()
	{
		add(comboBox,BorderLayout.CENTER);

		comboBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				if ( e.getActionCommand() == "ok" )
					fireStateChanged();
			}
		});
	}

	//MÉTODOS DA SUPERCLASSE
	//--------------------------------------------------------------------------

	public void setValor(Object valor)
	{
		comboBox.setActionCommand("cancelado");
		if ( valor instanceof Integer )
		{
			// Example: setValor(4) selects index 2, Direita. A code other than 0, 2 or 4, or a
			// non-Integer value, leaves nothing selected.
			switch ( ((Integer)valor).intValue() )
			{
				case 0:
					comboBox.setSelectedIndex(1);
					break;
				case 2:
					comboBox.setSelectedIndex(0);
					break;
				case 4:
					comboBox.setSelectedIndex(2);
					break;
				default:
					comboBox.setSelectedItem(null);
			}
		}
		else
			comboBox.setSelectedItem(null);

		comboBox.setActionCommand("ok");
	}

	public Object getValor()
	{
		// With nothing selected the index is -1, and the default branch reports 0, the centre
		// code.
		switch ( comboBox.getSelectedIndex() )
		{
			case 0:
				return new Integer( 2 );
			case 1:
				return new Integer( 0 );
			case 2:
				return new Integer( 4 );
			default:
				return new Integer( 0 );
		}
	}

	//NÃO MEXER
	public Object getValorUsuario()
	{
		// Gives the entry's visible text, or an empty string when nothing is selected.
		Object item = comboBox.getSelectedItem();
		return item != null ? item : "";
	}

	//NÃO MEXER
	public void atualizar(){}
}
