/*
 * Shows a label-print history in a modal list: the constructor sets up the scrolling list and
 * hides the cancel button, and setHistoricos refills the list with the given entries.
 */
package evtevex.comum.informacao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class JanelaHistoricoEtiquetas extends AbstractDialogoOKCancelar {
	
	private DefaultListModel modelo = new DefaultListModel();
	private JList lista = new JList(modelo);
	private JScrollPane scroll = new JScrollPane(lista);

	public JanelaHistoricoEtiquetas(Dialog pai, String titulo) {
		super(pai, titulo);
		setModal(true);
		getBotaoCancelar().setVisible(false);
		setSize(new Dimension(300, 350));
		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(scroll, BorderLayout.CENTER);
	}
	
	/**
	 * The list is cleared each time. A null list leaves it empty, and each element of a non-null
	 * list is added in order and shown through its toString.
	 */
	public void setHistoricos(ArrayList<HistoricoImpressaoEtiqueta> his) {
		modelo.clear();
		if(possuiHistorico(his)) {
			for(HistoricoImpressaoEtiqueta hi : his) {
				modelo.addElement(hi);
			}
		}
		// Focus is requested on the scroll pane only when at least one entry was added.
		if(linhaSelecionada()) {
			ScreenUtil.requisitarFoco(scroll);
		}
	}

	private boolean possuiHistorico(ArrayList<HistoricoImpressaoEtiqueta> his) {
		return his != null;
	}

	private boolean linhaSelecionada() {
		return modelo.getSize() > 0;
	}

}
