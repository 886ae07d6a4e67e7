/*
 * Edits an expression through a "..." button that opens the expression dialog. The dialog gets the
 * stored expression, the inherited camposBanco and the variaveis. A confirmed dialog replaces the
 * stored expression, and fireStateChanged then runs even if the dialog was cancelled.
 */
package evtevex.relatorio.editor.propriedade;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

public class EditorExpressao extends EditorPropriedade
{
	private JLabel label = new JLabel("[]");
	private JButton button = new JButton("...");
	private String expressao = "";

	public EditorExpressao()
	{
		add(label,BorderLayout.CENTER);
		add(button,BorderLayout.EAST);

		button.setPreferredSize(new Dimension(20,20));

		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// A null dialog skips the edit but still reports a change.
				DialogoExpressao de = DialogoExpressao.novaInstancia(getComponenteTopo());
				if ( de != null )
				{
					de.setExpressao(expressao);
					de.setCamposBanco(camposBanco);
					de.setVariaveis(variaveis);
					de.setVisible(true);
					if ( de.ok() )
						expressao = de.getExpressao();
				}
				fireStateChanged();
			}
		});
	}

	public void setValor(Object valor)
	{
		// Values that are not Strings are ignored. The label is left as it is.
		if ( valor instanceof String )
			expressao = valor.toString();
	}

	//NÃO MEXER
	public void atualizar(){}

	public Object getValor()
	{
		return expressao;
	}

	public Object getValorUsuario()
	{
		// Returns the label's text, which starts as [], rather than the stored expression.
		return label.getText();
	}
}
