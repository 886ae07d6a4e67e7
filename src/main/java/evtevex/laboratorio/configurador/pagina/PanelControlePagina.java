/*
 * Swing bar of clickable labels for paging through a report: previous, remove, a "Página n de m"
 * label, add and next. It keeps a 1-based current page (contador) and a total. Each click runs an
 * Action that first changes these counters and the label text, then notifies every registered
 * AcaoPaginasListener. Removing asks for confirmation first, and adding opens a dialog that picks
 * where the new page goes.
 */
package evtevex.laboratorio.configurador.pagina;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.util.Funcoes;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelControlePagina extends JPanel {
	// fields
	private static final String TEXTO_PAGINA_ANTERIOR = "\u25C4 ";
	private static final String TEXTO_PAGINA_PROXIMO = " \u25BA";
	private static final String TEXTO_NOVA_PAGINA = " +";
	private static final String TEXTO_REMOVER_PAGINA = "\u2212 ";
	private Map<Integer, List<Componente>> paginas;
	/**
	 * Current page, kept between 1 and totalPaginas by the previous, next and remove actions.
	 */
	private int contador = 1; // contador das paginas
	private int totalPaginas = 1; // total de paginas
	private JLabel labelPaginas = new JLabel();
	private boolean resultadoCampo;
	/**
	 * Listeners notified in the order they were added; addAcaoPaginasListener keeps out
	 * duplicates.
	 */
	private ArrayList<AcaoPaginasListener> listener = new ArrayList<>();
	private JLabel adicionar;
	private JLabel remover;

	// constructors
	public PanelControlePagina() {
		super(new GridBagLayout());
		// inicia os componentes da tela
		this.iniciar();
		// atualiza os labels de paginas
		this.atualizarLabelPaginas();
	}

	public void setPaginas(Map<Integer, List<Componente>> paginas) {
		this.paginas = paginas;
	}

	/**
	 * Spacer panels with weightx 1.0 at both ends take up the spare width, which keeps the page
	 * controls centred; gridx moves one column for each component.
	 */
	private void iniciar() {
		// dimencoes de tamanho
		this.setPreferredSize(new Dimension(150, 15));
		// campos para organizacao do GridBagLayout
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 1, 0, 1);
		// componente que ocupa os espacos nas extremidades
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		this.add(new JPanel(), c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		this.add(this.novoJLabelComCursor(TEXTO_PAGINA_ANTERIOR, this.getAcaoAnterior()));
		c.gridx++;
		// The remove and add labels are kept in fields so setPermitirPaginacao can hide them
		// later.
		remover = this.novoJLabelComCursor(TEXTO_REMOVER_PAGINA, this.getAcaoRemover());
		this.add(remover);
		c.gridx++;
		this.add(labelPaginas, c);
		c.gridx++;
		adicionar = this.novoJLabelComCursor(TEXTO_NOVA_PAGINA, this.getAcaoAdicionar());
		this.add(adicionar);
		c.gridx++;
		this.add(this.novoJLabelComCursor(TEXTO_PAGINA_PROXIMO, this.getAcaoProximo()));
		c.gridx++;
		// componente que ocupa os espacos nas extremidades
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		this.add(new JPanel(), c);
	}

	/**
	 * metodo auxiliar para criar um label com cursor selector
	 */
	private JLabel novoJLabelComCursor(String texto, final Action acao) {
		// Gives the label a hand cursor so it looks clickable. A null action leaves the label with
		// no click handling.
		JLabel label = new JLabel(texto);
		// configura cursor no label
		label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// trata eventos de mouse
		if (acao != null) {
			label.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					// The event passed is null; none of the actions in this class read their
					// argument.
					acao.actionPerformed(null);
				}
			});
		}
		return label;
	}

	/**
	 * atualiza labels relacionadas as paginas
	 */
	private void atualizarLabelPaginas() {
		// For example contador 2 and totalPaginas 5 show "Página 2 de 5".
		labelPaginas.setText("Página " + String.valueOf(contador) + " de " + String.valueOf(totalPaginas));
	}

	private Action getAcaoProximo() {
		return new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// On the last page the increment is undone, e.g. page 3 of 3 stays 3, but
				// listeners are still notified.
				contador++;
				if (contador > totalPaginas) {
					contador = totalPaginas;
				}
				atualizarLabelPaginas();
				fireProximaPagina();

			}

		};
	}

	private Action getAcaoAnterior() {
		return new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// On page 1 the decrement is undone and the page stays 1, but listeners are still
				// notified.
				contador--;
				if (contador < 1) {
					contador = 1;
				}
				atualizarLabelPaginas();
				firePaginaAnterior();
			}

		};
	}

	private Action getAcaoRemover() {
		return new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// pergunta
				Window comp = castToWindow(getParent());
				// The page is removed only when the question returns 0.
				if (0 == Funcoes.showPerguntaSimNao(comp, "Excluir Página", "Deseja realmente fazer a exclusão da Página atual do Laudo?")) {
					int paginaRemovida = contador;
					// Listeners run before the counters change, so both arguments they receive are
					// the page being removed.
					firePaginaRemovida(paginaRemovida);
					// Total and current page both drop by one with a floor of 1: removing page 3
					// of 5 leaves 2 of 4, and removing page 1 of 1 still shows 1 of 1.
					totalPaginas--;
					if (totalPaginas < 1) {
						totalPaginas = 1;
					}
					contador--;
					if (contador < 1) {
						contador = 1;
					}
					atualizarLabelPaginas();
				}
			}

			// Uses the parent itself when it is a Frame or Dialog; for a JPanel it uses the
			// panel's top-level ancestor when that is a Frame or Dialog. In every other case it
			// returns null.
			private Window castToWindow(Container parent) {
				Window comp = null;
				if (parent instanceof Frame) {
					comp = (Frame) parent;
				} else if (parent instanceof Dialog) {
					comp = (Dialog) parent;
				} else if (parent instanceof JPanel) {
					if (((JPanel) parent).getTopLevelAncestor() != null) {
						comp = null;
						if (((JPanel) parent).getTopLevelAncestor() instanceof Frame) {
							comp = (Frame) ((JPanel) parent).getTopLevelAncestor();
						} else if (((JPanel) parent).getTopLevelAncestor() instanceof Dialog) {
							comp = (Dialog) ((JPanel) parent).getTopLevelAncestor();
						}
					}
				}
				return comp;
			}
		};
	}

	private Action getAcaoAdicionar() {
		return new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog's answer and chosen position are read once setVisible returns.
				DialogoInserirNovaPagina inserirNovaPaginaModelo = DialogoInserirNovaPagina.novaInstancia(getTopLevelAncestor());
				inserirNovaPaginaModelo.setVisible(true);
				if (inserirNovaPaginaModelo.getOK()) {
					// incrementa o numero de paginas
					totalPaginas++;
					int paginaAnterior = contador;
					switch (inserirNovaPaginaModelo.getNovoTipoPosicao()) {
					case 1:
						contador++;
						break;
					case 2:
						contador = totalPaginas;
						break;
					default:
						break;
					}
					atualizarLabelPaginas();
					// Listeners receive the page that was current before the insert and the page
					// that is current now.
					fireNovaPaginaAdicionada(paginaAnterior);
				}
			}
		};
	}

	private void fireProximaPagina() {
		for (AcaoPaginasListener l : this.listener) {
			l.proximaPagina();
		}
	}

	private void firePaginaAnterior() {
		for (AcaoPaginasListener l : this.listener) {
			l.paginaAnterior();
		}
	}

	private void fireNovaPaginaAdicionada(int paginaAnterior) {
		for (AcaoPaginasListener l : this.listener) {
			l.paginaAdicionada(paginaAnterior, contador);
		}
	}

	private void firePaginaRemovida(int paginaRemovida) {
		for (AcaoPaginasListener l : this.listener) {
			l.paginaRemovida(paginaRemovida, contador);
		}
	}

	/**
	 * Uses contains, and so equals, to skip a listener that is already registered.
	 */
	public void addAcaoPaginasListener(AcaoPaginasListener l) {
		if (!this.listener.contains(l)) {
			this.listener.add(l);
		}
	}

	public void removeAcaoPaginasListener(AcaoPaginasListener l) {
		if (this.listener.contains(l)) {
			this.listener.remove(l);
		}
	}

	public int getPaginaAtual() {
		return this.contador;
	}

	/**
	 * Only the total and the label change; contador is left as it is.
	 */
	public void setTotalPaginas(int totalPaginas) {
		this.totalPaginas = totalPaginas;
		this.atualizarLabelPaginas();
	}

	public int getTotalPaginas() {
		return this.totalPaginas;
	}

	/**
	 * True hides the add and remove labels. False leaves them as they are and does not show them
	 * again.
	 */
	public void setPermitirPaginacao(boolean resultadoCampo) {
		if (resultadoCampo) {
			adicionar.setVisible(false);
			remover.setVisible(false);
		}
	}

}
