/*
 * Read-only editor that shows a value as label text and returns that text as both value and
 * display text.
 */
package evtevex.laboratorio.configurador.propriedade;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class EditorFixo extends Editor
{
	private JLabel label = new JLabel();
	
	public EditorFixo()
	{
		add(label, BorderLayout.CENTER);
	}
	
	@Override
	public void setValor(Object valor)
	{
		// Null leaves the previous text.
		if(valor != null)
		{
			label.setText(valor.toString());
		}
	}

	@Override
	public Object getValor()
	{
		return label.getText();
	}

	@Override
	public Object getValorUsuario()
	{
		return label.getText();
	}
}
