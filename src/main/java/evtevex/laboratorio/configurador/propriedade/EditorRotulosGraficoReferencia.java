/*
 * Edits a list of label references stored as XML strings, each parsed by
 * ObjetoRotuloReferencia.newFromXML. setValor keeps only the strings that parse to a non-null
 * object, and the label shows their titles joined by ", ", or "Vazio" when none remain.
 * DialogoRotulosReferencia receives the current list, and on OK its items go back through the same
 * filtering setValor before listeners are told.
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

public class EditorRotulosGraficoReferencia extends Editor {
	private JLabel rotulo = new JLabel();
	private JButton  button = new JButton("...");
	private List<String> itens = new ArrayList<String>();
	
	public EditorRotulosGraficoReferencia() {
		super();
		add(rotulo, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
		button.setPreferredSize(new Dimension(20, 20));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogoRotulosReferencia di = DialogoRotulosReferencia.novaInstancia(getTopLevelAncestor());
				if (di != null) {
					di.setItens(itens);
					di.setVisible(true);
					if (di.ok()) {
						setValor(di.getItens());
						fireChangeListener();
					}
				}					
			}
		});
	}

	public void setValor(Object valor) {
		// The list is cleared first, so a value that is not a List leaves the editor empty.
		itens.clear();
		if (valor instanceof List){
			// Entries that are not Strings are skipped, as are strings that newFromXML turns into
			// null. Kept entries stay as the original XML text.
			for (Object o:(ArrayList)valor) {
				if(o instanceof String){
					String xml = o.toString();
					ObjetoRotuloReferencia ob = ObjetoRotuloReferencia.newFromXML(xml);
					if (ob!=null){
						itens.add(xml);
					}
				}
			}
		}				
		rotulo.setText((String) getValorUsuario());
	}

	public Object getValor() {
		return itens;
	}

	public Object getValorUsuario() {
		if (itens.isEmpty())
			return "Vazio";
		// Each title is parsed again from its XML on every call rather than cached.
		StringBuilder bui = new StringBuilder(ObjetoRotuloReferencia.newFromXML(itens.get(0)).getTitulo());		
		for (int i=1; i<itens.size(); i++){
			ObjetoRotuloReferencia ob = ObjetoRotuloReferencia.newFromXML(itens.get(i));
			bui.append(", ").append(ob.getTitulo());
		}
		return bui.toString();
	}
	private List<String> getCampos() {
		if (componentes.length == 1 && componentes[0] instanceof Grafico) 
			return ((Grafico) componentes[0]).getCampos();
		return null;
	}
}
