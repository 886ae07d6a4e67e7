/*
 * Edits a list of chart label strings through DialogoRotulos, which is given the field names of
 * the single Grafico being edited. The label shows the items joined by ", ", or "Vazio" when the
 * list is empty. Every setValor call refreshes that label.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.componente.Grafico;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

public class EditorRotulosGrafico extends Editor {
	private JLabel rotulo = new JLabel();
	private JButton  button = new JButton("...");
	private List<String> itens = new ArrayList<String>();
	
	public EditorRotulosGrafico() {
		super();
		add(rotulo, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
		button.setPreferredSize(new Dimension(20, 20));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogoRotulos di = DialogoRotulos.novaInstancia(getTopLevelAncestor());
				if (di != null) {
					di.setCampos(getCampos());
					di.setItens(itens);
					di.setVisible(true);
					// The dialog's items are stored through setValor, so the label is refreshed
					// before listeners are notified.
					if (di.ok()) {
						setValor(di.getItens());
						fireChangeListener();
					}
				}					
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void setValor(Object valor) {
		// A List is kept by reference, not copied, so later changes through that list show up in
		// getValor. A String[] is instead copied into the current list, replacing its entries.
		if (valor instanceof List)
			itens = (List)valor;
		else if (valor instanceof String[]) {
			itens.clear();
			for (String item:(String[])valor)
				itens.add(item);
		}		
		rotulo.setText((String) getValorUsuario());
	}

	public Object getValor() {
		return itens;
	}

	public Object getValorUsuario() {
		if (itens.isEmpty())
			return "Vazio";
		// For example, items "A" and "B" give "A, B".
		StringBuilder bui = new StringBuilder(itens.get(0));
		for (int i=1; i<itens.size(); i++)
			bui.append(", ").append(itens.get(i));
		return bui.toString();
	}
	/**
	 * Returns null unless exactly one component is being edited and it is a Grafico.
	 */
	private List<String> getCampos() {
		if (componentes.length == 1 && componentes[0] instanceof Grafico) 
			return ((Grafico) componentes[0]).getCampos();
		return null;
	}
}
