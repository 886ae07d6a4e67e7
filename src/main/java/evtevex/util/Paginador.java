/*
 * Shows a right-aligned Swing pager with a previous arrow, a "Página X de Y" label and a next
 * arrow. Arrow clicks step the page, refresh the label and arrow states, then notify each
 * registered PaginadorListener. The two setters clamp and refresh the page but notify no listener.
 */
package evtevex.util;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class Paginador extends JPanel {
	private int paginaAtual = 1;
	/**
	 * Starts at 0, so until setTotalPaginas is called the label reads "Página 1 de 0" and the next
	 * arrow is disabled.
	 */
	private int totalPaginas;

	private final JLabel labelButtonAnterior = new JLabel("◄");
	private final JLabel labelButtonProxima = new JLabel("►");
	private final JLabel labelPaginaAtual = new JLabel();

	private ArrayList<PaginadorListener> listeners = new ArrayList<PaginadorListener>();

	public Paginador() {
		setLayout(new FlowLayout(FlowLayout.RIGHT, 4, 0));

		labelButtonAnterior.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Keeps the page from going below 1.
				if (paginaAtual > 1) {
					paginaAtual--;
					atualizarRotulo();
					firePaginaAlterada();
				}
			}
		});

		labelButtonProxima.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (paginaAtual < totalPaginas) {
					paginaAtual++;
					atualizarRotulo();
					firePaginaAlterada();
				}
			}
		});

		labelButtonAnterior.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		labelButtonProxima.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		add(labelButtonAnterior);
		add(labelPaginaAtual);
		add(labelButtonProxima);

		atualizarRotulo();
	}

	private void atualizarRotulo() {
		labelPaginaAtual.setText("Página " + paginaAtual + " de " + totalPaginas);
		// The arrows are greyed out at each end. When the total is 0, both are disabled.
		labelButtonAnterior.setEnabled(paginaAtual > 1);
		labelButtonProxima.setEnabled(paginaAtual < totalPaginas);
	}

	public int getPaginaAtual() {
		return paginaAtual;
	}

	public void setPaginaAtual(int pagina) {
		if (pagina < 1) {
			paginaAtual = 1;
		} else if (pagina > totalPaginas && totalPaginas > 0) {
			paginaAtual = totalPaginas;
		} else {
			paginaAtual = pagina;
		}
		atualizarRotulo();
	}

	public void setTotalPaginas(int total) {
		totalPaginas = total;
		if (paginaAtual < 1) {
			paginaAtual = 1;
		}
		// The lower clamp runs first, so a total of 0 leaves the page at 0. For example, page 5
		// with a total of 3 becomes 3.
		if (paginaAtual > totalPaginas) {
			paginaAtual = totalPaginas;
		}
		atualizarRotulo();
	}

	private void firePaginaAlterada() {
		for (PaginadorListener listener : listeners) {
			listener.paginaAlterada(paginaAtual);
		}
	}

	public void addPaginadorListener(PaginadorListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
}
