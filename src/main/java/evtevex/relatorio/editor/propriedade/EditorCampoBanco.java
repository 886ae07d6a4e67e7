/*
 * Edits a database field name with a text field and a "..." button that offers the page's database
 * fields in a list dialog. The chosen name is kept in campo, which getValor and getValorUsuario
 * return. setValor writes to both campo and the text field without firing.
 */
package evtevex.relatorio.editor.propriedade;

import evtevex.util.DialogoLista;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

public class EditorCampoBanco extends EditorPropriedade
{
	//ATRIBUTOS
	//--------------------------------------------------------------------------
	JTextField edit 	= new JTextField();
	JButton but 		= new JButton("...");
	String campo 		= "";

	//CONSTRUTOR
	//--------------------------------------------------------------------------

	public EditorCampoBanco()
	{
		add(edit,BorderLayout.CENTER);
		add(but,BorderLayout.EAST);
		edit.setBorder(null);

		edit.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// Typed text is stored only when Enter triggers this action. Text edited without
				// Enter leaves campo, and therefore getValor, unchanged.
				campo = edit.getText();
				fireStateChanged();
			}
		});

		but.setPreferredSize(new Dimension(20,20));
		but.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae)
			{
				// novaInstancia may return null, and then nothing happens. The list comes from the
				// page of the inherited selection.
				DialogoLista dl = DialogoLista.novaInstancia(getTopLevelAncestor(),"Campos do banco");
				if ( dl != null )
				{
					dl.setItens(selecao.getPagina().getCamposDoBanco());
					dl.setVisible(true);
					// campo changes and a change is reported only when the dialog is confirmed.
					if ( dl.ok() )
					{
						campo = dl.getItemSelecionado();
						edit.setText(campo);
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
		// Values that are not Strings are ignored.
		if ( valor instanceof String )
		{
			campo = (String) valor;
			edit.setText(campo);
		}
	}

	public Object getValor()
	{
		return campo;
	}

	//NÃO MEXER
	public void atualizar(){}

	public Object getValorUsuario()
	{
		return getValor();
	}
}
