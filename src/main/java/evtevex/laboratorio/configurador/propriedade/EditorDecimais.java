/*
 * Edits a list of decimal-format strings shown comma-separated. The button opens a DialogoDecimais
 * with the current items. On confirmation it refills the same list object before notifying
 * listeners. setValor keeps only strings that match the accepted number pattern.
 */
package evtevex.laboratorio.configurador.propriedade;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

public class EditorDecimais extends Editor
{
	private JLabel rotulo = new JLabel();
	private JButton button = new JButton("...");
	
	/**
	 * The same list instance is kept for the editor's lifetime and returned by getValor; it is
	 * refilled, never replaced.
	 */
	private ArrayList<String> itens = new ArrayList<String>();
	
	public EditorDecimais()
	{
		add(rotulo, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
		
		rotulo.setBorder(null);
		
		button.setPreferredSize(new Dimension(20, 20));
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				final DialogoDecimais dd = DialogoDecimais.novaInstancia(getTopLevelAncestor());
				if(dd != null)
				{
					dd.setValores(itens);
					dd.setVisible(true);
					if(dd.getOK())
					{
						itens.clear();
						for(String s : dd.getValores())
						{
							itens.add(s);
						}
						fireChangeListener();
					}
				}
			}
		});
	}

	@Override
	public Object getValor()
	{
		return itens;
	}

	@Override
	public Object getValorUsuario()
	{
		StringBuilder buf = new StringBuilder();
		for(String s : itens)
		{
			if(buf.length() > 0)
				buf.append(", ");
			buf.append(s);
		}
		return buf.toString();
	}

	@Override
	public void setValor(Object valor)
	{
		// Copies first when given its own list, because clearing itens would otherwise empty the
		// source before it is read.
		if(valor == itens)
			valor = new ArrayList<String>(itens);
		itens.clear();
		if(valor instanceof List<?>)
		{
			for(Object o : (ArrayList<Object>)valor)
			{
				// Accepts an optional minus, digits, any dot-separated digit groups and an
				// optional comma part. For example "-1.234,56" and "2" pass, while "1,2,3" and
				// "abc" are dropped.
				if(o instanceof String && o.toString().matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?"))
				{
					itens.add(o.toString());
				}
			}
		}
			
	}
}
