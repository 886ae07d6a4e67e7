/*
 * Edits a property holding a Bordas object: a label shows which sides are on and a "..." button
 * opens a modal borders dialog. The dialog starts from the current value. Only a confirmed dialog
 * replaces the object and calls fireStateChanged. setValor updates the value and label without
 * firing.
 */
package evtevex.relatorio.editor.propriedade;

import evtevex.relatorio.gerador.Bordas;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

public class EditorBordas extends EditorPropriedade
{
	//ATRIBUTOS
	//--------------------------------------------------------------------------

	private JButton button = new JButton("...");
	/**
	 * Built while bordas is still null, so the label starts as [].
	 */
	private JLabel label = new JLabel((String)getValorUsuario());
	private Bordas bordas;

	//CONSTRUTOR
	//--------------------------------------------------------------------------

	public EditorBordas()
	{
		add(label,BorderLayout.CENTER);
		add(button,BorderLayout.EAST);
		button.setPreferredSize(new Dimension(20,20));

		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// The dialog needs a Frame or Dialog owner. With any other top component the
				// button does nothing.
				Container pai = getComponenteTopo();
				if ( pai instanceof Frame || pai instanceof Dialog )
				{
					DialogoBordas db;
					if ( pai instanceof Frame )
						db = new DialogoBordas((Frame)pai,"Configuração de bordas",true);
					else
						db = new DialogoBordas((Dialog)pai,"Configuração de bordas",true);

					db.setBordas(bordas);
					db.setVisible(true);
					if ( db.ok() )
					{
						bordas = db.getBordas();
						fireStateChanged();
					}
				}
			}
		});
	}

	//MÉTODOS DA SUPERCLASSE
	//--------------------------------------------------------------------------

	public void setValor(Object valor)
	{
		// Values that are not Bordas are ignored. The label is refreshed from the new object.
		if ( valor instanceof Bordas )
		{
			bordas = (Bordas) valor;
			label.setText((String)getValorUsuario());
		}
	}

	public Object getValor()
	{
		return bordas;
	}

	//NÃO MEXER
	public void atualizar(){}

	/**
	 * Lists the active sides in the fixed order esquerda, direita, superior, inferior. A comma is
	 * added only once something follows the opening bracket. Example: left and bottom on gives
	 * [esq,inf]. With no sides on, or with no object, the result is [].
	 */
	public Object getValorUsuario()
	{
		//bui = bordas usuario
		StringBuilder bui = new StringBuilder("[");

		if ( bordas != null )
		{
			if ( bordas.esquerda() )
				bui.append(bui.toString().equals("[")?"esq":",esq");
			if ( bordas.direita() )
				bui.append(bui.toString().equals("[")?"dir":",dir");
			if ( bordas.superior() )
				bui.append(bui.toString().equals("[")?"sup":",sup");
			if ( bordas.inferior() )
				bui.append(bui.toString().equals("[")?"inf":",inf");
		}

		bui.append("]");
		return bui.toString();
	}
}
