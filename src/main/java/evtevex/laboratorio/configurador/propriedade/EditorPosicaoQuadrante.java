/*
 * Edits a list of AtributosPosicaoQuadrante through DialogoPosicaoQuadrante, shown as a label with
 * a "..." button. The editor owns its list: setValor and a confirmed dialog copy entries into it
 * rather than keeping the caller's list, while getValor hands out that same internal list.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.AtributosPosicaoQuadrante;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;

public class EditorPosicaoQuadrante extends Editor {
	private JLabel rotulo = new JLabel();
	private JButton  button = new JButton("...");
	private ArrayList<AtributosPosicaoQuadrante> itens = new ArrayList<AtributosPosicaoQuadrante>();
	
	public EditorPosicaoQuadrante() {
		super();
		add(rotulo, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
		rotulo.setBorder(null);
		button.setPreferredSize(new Dimension(20, 20));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogoPosicaoQuadrante dd = DialogoPosicaoQuadrante.novaInstancia(getTopLevelAncestor());
				if (dd != null) {
					dd.setValores(itens);
					dd.setVisible(true);
					// The dialog's entries replace the list only on OK. A null dialog from
					// novaInstancia makes the button do nothing.
					if (dd.getOK()) {
						itens.clear();
						for (AtributosPosicaoQuadrante s : dd.getValores())
							itens.add(s);
						fireChangeListener();
					}
				}					
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void setValor(Object valor) {
		// Values that are not an ArrayList are ignored and the current entries stay. The label
		// text is not updated here.
		if (valor instanceof ArrayList) {
			itens.clear();
			for (AtributosPosicaoQuadrante at : (ArrayList<AtributosPosicaoQuadrante>)valor) {
				itens.add(at);
			}
		}
	}

	public Object getValor() {
		return itens;
	}
	
	public Object getValorUsuario() {
		String retorno = "";
		if (itens != null && itens.size()>0){
			for (AtributosPosicaoQuadrante s : itens) {
				// The separator is added only once non-blank text exists. For example,
				// identifications "Q1" and "Q2" give "Q1, Q2", and a blank first identification is
				// followed by no comma.
				if (retorno.trim().length() > 0)
					retorno += ", ";
				retorno += s.getIdentificacao();
			}
		}
		return retorno;
	}
}
