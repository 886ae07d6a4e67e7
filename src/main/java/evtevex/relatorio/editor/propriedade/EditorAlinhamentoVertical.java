/*
 * Edits a vertical alignment property with a three-entry combo box, translating between the combo
 * index and the integer alignment code. setValor marks its own selection changes with the
 * "cancelado" command so the listener does not fire. Only changes made under the "ok" command
 * reach fireStateChanged.
 */
package evtevex.relatorio.editor.propriedade;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class EditorAlinhamentoVertical extends EditorPropriedade
{
	//valores iguais a SwingConstants: CENTER=0, TOP=1, BOTTOM=3
	private JComboBox comboBox = new JComboBox(new String[]{"Topo","Centro","Base"});

	public EditorAlinhamentoVertical()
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
			// Example: setValor(3) selects index 2, Base, and setValor(1) selects index 0, Topo.
			// Any other code, or a non-Integer value, clears the selection.
			switch ( ((Integer)valor).intValue() )
			{
				case 3:
					comboBox.setSelectedIndex(2);
					break;
				case 0:
					comboBox.setSelectedIndex(1);
					break;
				case 1:
					comboBox.setSelectedIndex(0);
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
		// The mapping is the reverse of setValor's. The default branch covers an empty selection
		// (index -1) and reports 0, the centre code.
		switch ( comboBox.getSelectedIndex() )
		{
			case 0:
				return new Integer( 1 );
			case 1:
				return new Integer( 0 );
			case 2:
				return new Integer( 3 );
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
