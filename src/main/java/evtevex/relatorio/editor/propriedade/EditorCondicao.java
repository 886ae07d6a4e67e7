/*
 * Edits a condition expression with a label and a "..." button that opens the expression dialog,
 * titled for the condition on saving the exam. The dialog gets the current expression, the
 * inherited camposBanco and the componentes array. When it closes, its expression is passed to
 * setValor, which updates both the stored text and the label. getValor and getValorUsuario both
 * return the stored expression.
 */
package evtevex.relatorio.editor.propriedade;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.expressao.DialogoExpressao;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;

public class EditorCondicao extends EditorPropriedade
{
	private JButton button = new JButton("...");
	private JLabel label = new JLabel((String)getValorUsuario());
	private String expressao = "";

	/**
	 * Starts empty. It is protected so a subclass can supply the components the dialog offers.
	 */
	protected Componente[] componentes = new Componente[0];

	public EditorCondicao()
	{
		add(label,BorderLayout.CENTER);
		add(button,BorderLayout.EAST);

		button.setPreferredSize(new Dimension(20,20));

		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				getTopLevelAncestor();
				// A null dialog skips the edit. fireStateChanged still runs after every press.
				DialogoExpressao de = DialogoExpressao.novaInstancia(getComponenteTopo(),
					"Condição para salvar o exame",1);
				if ( de != null )
				{
					de.setExpressao(expressao);
					de.setCamposBanco(camposBanco);
					de.setComponentes(componentes);
					de.setVisible(true);
					// The dialog's result is applied without checking ok. Values that are not
					// Strings are ignored by setValor.
					setValor(de.getExpressao());
				}
				fireStateChanged();
			}
		});
	}

	/**
	 * Keeps the names that equal no component's getNome, in their original order. Example:
	 * {"a","b"} with one component named "b" gives {"a"}. With no components every name is kept.
	 */
	private String[] removeAutoReferencia(String[] comp)
	{
		ArrayList<String> res = new ArrayList<String>();

		int i=0;
		for ( ; i<comp.length; i++ )
		{
			boolean ok = true;
			int j = 0;
			while ( j < componentes.length && ok)
			{
				ok = !comp[i].equals(componentes[j].getNome());
				j++;
			}

			if ( ok )
				res.add(comp[i]);
		}

		return res.toArray(new String[0]);
	}

	//MÉTODOS DA SUPERCLASSE
	//--------------------------------------------------------------------------

	public void setValor(Object valor)
	{
		// Values that are not Strings leave the expression and label unchanged.
		if ( valor instanceof String )
		{
			expressao = (String) valor;
			label.setText(expressao);
		}
	}

	//NÃO MEXER
	public void atualizar(){}

	public Object getValor()
	{
		return expressao;
	}

	public Object getValorUsuario()
	{
		return expressao;
	}
}
