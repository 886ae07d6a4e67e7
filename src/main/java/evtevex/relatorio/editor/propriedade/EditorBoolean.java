/*
 * Edits a boolean property with a Sim/Não combo box. setValor marks its own selection with the
 * "cancelado" action command so only choices made by the user call fireStateChanged.
 */
package evtevex.relatorio.editor.propriedade;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class EditorBoolean extends EditorPropriedade
{

	private JComboBox comboBox = new JComboBox(new String[]{"Sim","Não"});

	public EditorBoolean()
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

	public void setValor(Object valor)
	{
		// Values that are not Booleans are ignored, and the previous choice stays. True selects
		// index 0 and false selects index 1.
		if ( valor instanceof Boolean )
		{
			comboBox.setActionCommand("cancelado");
			if ( ((Boolean)valor).booleanValue() == true )
				comboBox.setSelectedIndex(0);
			else
				comboBox.setSelectedIndex(1);
			comboBox.setActionCommand("ok");
		}
	}

	public Object getValor()
	{
		String valor = (String) comboBox.getSelectedItem();
		// Only the Sim entry, compared ignoring case, gives true. The other entry gives false.
		return valor.equalsIgnoreCase("sim") ? new Boolean(true) : new Boolean(false);
	}

	//NÃO MEXER
	public void atualizar(){}
	//NÃO MEXER
	public Object getValorUsuario(){ return comboBox.getSelectedItem(); }
}
