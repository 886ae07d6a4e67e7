/*
 * Lets the user choose another band of the page as the value of a band-reference property, stored
 * as the band's name. atualizar rebuilds the choices from the page's tree model, using the
 * inherited selection. setValor then matches a name against the same band list. Both methods
 * change the combo under the "cancelado" action command, so only selections made by the user call
 * fireStateChanged.
 */
package evtevex.relatorio.editor.propriedade;

import evtevex.relatorio.editor.item.Banda;
import evtevex.relatorio.editor.item.ItemSelecionavel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;

public class EditorBandaFilha extends EditorPropriedade
{
	private JComboBox comboBox = new JComboBox();

	public EditorBandaFilha()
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

	//NÃO MEXER
	public void setValor(Object valor)
	{
		// Values that are not Strings are ignored, and the current selection stays. An empty name
		// clears the selection.
		if ( valor instanceof String )
		{
			comboBox.setActionCommand("cancelado");
			String nome = valor.toString();
			if ( nome.isEmpty() )
				comboBox.setSelectedItem(null);
			else
				selecionarItem(nome);
			comboBox.setActionCommand("ok");
		}
	}

	//NÃO MEXER
	public Object getValor()
	{
		Object item = comboBox.getSelectedItem();
		// A cleared selection gives an empty string. Picking the Nenhuma entry in the combo gives
		// the text "Nenhuma".
		return item != null ? item.toString() : "";
	}

	//NÃO MEXER
	public Object getValorUsuario()
	{
		return getValor();
	}

	public void atualizar()
	{
		// Without a selection, page or tree model the old item list is kept unchanged.
		if ( selecao == null || selecao.getPagina() == null || selecao.getPagina().getModeloArvore() == null) return;

		// The previous command is restored at the end instead of forcing "ok". This keeps the
		// rebuild silent and leaves the mode unchanged if it runs inside a "cancelado" phase.
		String comando = comboBox.getActionCommand();
		comboBox.setActionCommand("cancelado");
		comboBox.removeAllItems();

		ArrayList tmp = new ArrayList();
		Editavel[] itens = selecao.getItensSelecionados();

		int i = 0;
		for ( ; i < itens.length; i++ )
			if ( itens[i] instanceof Banda )
				tmp.add(itens[i]);

		// Each band is cast to Banda, so getBandas must return Banda instances. Only types 1 and 2
		// are offered. Bands that are themselves selected are left out, so a band is never offered
		// as its own reference.
		ItemSelecionavel[] bandas = selecao.getPagina().getModeloArvore().getBandas();
		for ( i = 0; i < bandas.length; i++ )
			if ( (((Banda)bandas[i]).getTipo()==1 ||
				((Banda)bandas[i]).getTipo()==2)
				&& !tmp.contains(bandas[i])
				)
					comboBox.addItem(bandas[i]);

		comboBox.addItem("Nenhuma");
		comboBox.setActionCommand(comando);
	}

	private void selecionarItem(String nome)
	{
		if ( selecao == null || selecao.getPagina() == null || selecao.getPagina().getModeloArvore() == null) return;
		// Nenhuma stands for no band and clears the selection.
		if ( nome == "Nenhuma" ){ comboBox.setSelectedItem(null); return; }

		boolean selecionou = false;
		ItemSelecionavel[] bandas = selecao.getPagina().getModeloArvore().getBandas();
		for ( int i = 0; i < bandas.length; i ++ )
		if ( bandas[i].toString().equalsIgnoreCase(nome) )
		{
			comboBox.setSelectedItem(bandas[i]);
			selecionou = true;
			break;
		}

		if ( !selecionou )
			comboBox.setSelectedItem(null);
	}
}
