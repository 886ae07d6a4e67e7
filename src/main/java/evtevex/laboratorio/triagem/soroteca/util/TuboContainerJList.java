package evtevex.laboratorio.triagem.soroteca.util;

import evtevex.laboratorio.triagem.soroteca.jtabuleiro.JTabuleiro;
import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * classe usada para mostrar os Tubos do Numerador em uma JList.
 * 
 */
public class TuboContainerJList implements TuboContainer, ListSelectionListener {

	/** JList */
	private final JList list;
	/** modelo da JList */
	private final DefaultListModel model;
	/** Componente que apresenta informacoes sobre o Tubo */
	private Informacoes panelInformacoes = null;
	/**
	 * Variavel para controlar a atualizacao de vencimento dos tubos a cada hora.
	 */
	private final Timer timer = new Timer("TIMER_VALIDADE_TUBOS", true);

	/**
	 * inicializa a JList.
	 * 
	 * @param podeSelecionar
	 *            indica se a JList pode selecionar (colocar em destaque) tubos
	 * @param podeMarcar
	 *            indica se a JList pode marcar tubos
	 */
	public TuboContainerJList(boolean podeSelecionar, boolean podeMarcar) {

		// The model accepts any object: getTubos and getTubosSelecionados skip elements that are
		// not Tubo, and the other readers cast every element to Tubo.
		model = new DefaultListModel();

		list = new JList(model);
		list.setBackground(JTabuleiro.COR_VAZIA);
		// One renderer instance draws every cell.
		list.setCellRenderer(new ListaTuboRenderer());
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Without either permission the list only displays: no listeners are added, and the list
		// is made non-focusable and disabled below.
		if (podeSelecionar || podeMarcar) {
			list.addListSelectionListener(this);

			// add o evento de mouse
			list.addMouseMotionListener(new MouseMotionListener() {
				/**
				 * captura o movimento do mouse.
				 * 
				 * @param e
				 * 
				 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
				 */
				@Override
				public void mouseMoved(MouseEvent e) {

					// locationToIndex returns the nearest cell even when the pointer is past the
					// last one, and -1 for an empty list, where getCellBounds gives null. The
					// bounds test shows the hand cursor only over an actual cell.
					int index = list.locationToIndex(e.getPoint());
					if (list.getCellBounds(index, index) != null && list.getCellBounds(index, index).contains(e.getPoint())) {
						list.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					} else {
						list.setCursor(Cursor.getDefaultCursor());
					}
				}

				/**
				 * nao faz nada
				 * 
				 * @param e
				 * 
				 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
				 */
				@Deprecated
				@Override
				public void mouseDragged(MouseEvent e) {

				}
			});

			list.addMouseListener(new MouseAdapter() {
				/**
				 * @param e
				 * 
				 * @see java.awt.event.MouseAdapter#mouseExited(java.awt.event.MouseEvent)
				 */
				@Override
				public void mouseExited(MouseEvent e) {

					// Resets the cursor so the hand does not stay after the pointer leaves the
					// list.
					list.setCursor(Cursor.getDefaultCursor());
				}

				/**
				 * @param e
				 * 
				 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
				 */
				@Override
				public void mouseClicked(MouseEvent e) {

					// A click toggles the mark only when marking is allowed. Selection itself is
					// handled by the JList and reported through valueChanged.
					if (podeMarcar) {
						int pos = list.locationToIndex(e.getPoint());
						// This is the same nearest-cell guard as in mouseMoved. pos >= 0 keeps
						// getCellBounds from returning null.
						if (pos >= 0 && list.getCellBounds(pos, pos).contains(e.getPoint())) {
							if (model.get(pos) instanceof Tubo) {
								Tubo aux = (Tubo) model.get(pos);
								aux.setMarcado(!aux.isMarcado());
								// The mark is stored in the Tubo, so the list has to repaint to
								// show it.
								list.repaint();
							}
						}
					}
				}
			});
		} else {
			list.setFocusable(false);
			list.setEnabled(false);
		}
		// Each cell is 110 pixels wide. With HORIZONTAL_WRAP and a visible row count of -1, the
		// list fits as many cells per row as its width allows and wraps the rest.
		list.setFixedCellWidth(110);
		list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		list.setVisibleRowCount(-1);

		// *******************************************************************************************
		// INICIA O TIMER DO JLIST
		// *******************************************************************************************
		timer.scheduleAtFixedRate(new TimerTask() {
			/**
			 * @see java.util.TimerTask#run()
			 */
			@Override
			public void run() {

				// This runs on the timer's daemon thread, first one hour after construction
				// (1000*60*60 = 3,600,000 ms) and then every hour. listaTodosTubos comes from the
				// TuboContainer interface, so it is shared by every container, and this pass
				// recalculates tubes held by other containers too.
				for (int i = 0; i < listaTodosTubos.size(); i++) {
					listaTodosTubos.get(i).calculaSeVencido(listaTodosTubos.get(i).getSetor().getCodigo());
				}
				list.repaint();
			}
		}, 1000 * 60 * 60, 1000 * 60 * 60);
	}

	/**
	 * @param tubo
	 * @param isAdicionando
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#addTubo(evtevex.laboratorio.triagem.soroteca.util.Tubo, boolean)
	 */
	@Override
	public void addTubo(Tubo tubo, boolean isAdicionando) {

		// A null tube is ignored and added neither to the model nor to listaTodosTubos.
		if (tubo == null) {
			return;
		}

		// Only typed-in tubes get a new soroteca code and timestamp. Other tubes keep theirs.
		if (isAdicionando) {
			// FIXME EH SO COMPARAR A DATA DA SOROTECA?
			Integer codigoSoroteca = tubo.getCodigoSoroteca() == null ? 0 : tubo.getCodigoSoroteca();
			// The code ends above every equal tube whose code is not lower. Example: equal tubes
			// with codes 0 and 1, and a new tube without a code. 0 >= 0 gives 1, then 1 >= 1 gives
			// 2.
			for (int i = 0; i < listaTodosTubos.size(); i++) {
				Tubo aux = listaTodosTubos.get(i);
				if (aux.equals(tubo) && aux.getCodigoSoroteca() >= codigoSoroteca) {
					codigoSoroteca = aux.getCodigoSoroteca() + 1;
				}
			}
			tubo.setCodigoSoroteca(codigoSoroteca);

			// A fresh timestamp needs no expiry check, but an existing one may already be past its
			// validity.
			if (tubo.getDataHoraSoroteca() == null) {
				tubo.setDataHoraSoroteca(new Date());
			} else {
				tubo.calculaSeVencido(tubo.getSetor().getCodigo());
			}
		}
		// The tube goes both into this list's model and into listaTodosTubos, which the hourly
		// timer and atualizarValidadeTubos walk.
		model.addElement(tubo);

		listaTodosTubos.add(tubo);
		list.repaint();

	}

	/**
	 * a JList nao tem o limite do numero de posicoes ocupadas.
	 * 
	 * @return
	 * 
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#getNumeroPosicoesOcupadas()
	 */
	@Override
	public int getNumeroPosicoesOcupadas() {

		// There is no capacity, so the occupied count is just the number of model elements.
		return model.size();
	}

	/**
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#getNumeroPosicoesVazias()
	 */
	@Override
	public int getNumeroPosicoesVazias() {

		// This is always 0 because the list has no position limit (see isNumeroPosicoesLimitado).
		return 0;
	}

	/**
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#getTubos()
	 */
	@Override
	public List<Tubo> getTubos() {

		List<Tubo> tubos = new ArrayList<Tubo>();

		Enumeration<?> elementos = model.elements();
		while (elementos.hasMoreElements()) {
			Object obj = elementos.nextElement();
			if (obj instanceof Tubo) {
				tubos.add((Tubo) obj);
			}
		}
		return tubos;
	}

	/**
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#getTubosSelecionados()
	 */
	@Override
	public List<Tubo> getTubosSelecionados() {

		List<Tubo> tubos = new ArrayList<Tubo>();
		for (Object obj : list.getSelectedValues()) {
			if (obj instanceof Tubo) {
				tubos.add((Tubo) obj);
			}
		}
		return tubos;
	}

	/**
	 * @param tubo
	 * @return
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#isTuboAdicionado(evtevex.laboratorio.triagem.soroteca.util.Tubo)
	 */
	@Override
	public boolean isTuboAdicionado(Tubo tubo) {

		// A tube counts as present when both its toString text and its sector code match.
		// intValue() compares the numbers, not Integer references.
		for (int i = 0; i < model.size(); i++) {
			Tubo aux = (Tubo) model.get(i);
			if (aux.toString().equals(tubo.toString())) {
				if (aux.getSetor().getCodigo().intValue() == tubo.getSetor().getCodigo().intValue()) {
					// ha outro Tubo com mesmo codigo.
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * remove o Tubo da JList.
	 * 
	 * @param tubo
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#removerTubo(evtevex.laboratorio.triagem.soroteca.util.Tubo)
	 */
	@Override
	public void removerTubo(Tubo tubo) {

		// Tubos inseridos saem da lista que mantem todos os Tubos; os demais sao marcados como removidos
		if (tubo.inserido) {
			// Only the first entry that is equal and has the same soroteca code is removed. Equal
			// tubes with other codes stay in the list.
			for (int i = 0; i < listaTodosTubos.size(); i++) {
				Tubo aux = listaTodosTubos.get(i);
				if (aux.equals(tubo) && aux.getCodigoSoroteca().intValue() == tubo.getCodigoSoroteca().intValue()) {
					listaTodosTubos.remove(i);
					break;
				}
			}
		} else {
			// Tubes not yet inserted stay in listaTodosTubos, flagged as removed.
			tubo.removido = true;
		}

		model.removeElement(tubo);
	}

	/**
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#getUI()
	 */
	@Override
	public JComponent getUI() {

		return list;
	}

	/**
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#isNumeroPosicoesLimitado()
	 */
	@Override
	public boolean isNumeroPosicoesLimitado() {

		return false;
	}

	/**
	 * Seta o componente que apresenta informacoes sobre o Tubo
	 * 
	 * @param panelInformacoes
	 */
	@Override
	public void addPanelInformacoes(Informacoes panelInformacoes) {

		this.panelInformacoes = panelInformacoes;
		panelInformacoes.setTuboContainer(this);
	}

	/**
	 * Apresenta informacoes sobre o Tubo selecionado
	 * 
	 * @param tubo
	 */
	@Override
	public void mostrarInformacoesTubo(Tubo tubo) {

		// chama o painel de informacoes
		if (panelInformacoes != null) {
			panelInformacoes.preencheInformacoes(tubo, false);
		}
	}

	/**
	 * desmarca todas as celulas selecionadas da lista.
	 */
	@Override
	public void limparSelecao() {

		list.getSelectionModel().clearSelection();
	}

	/**
	 * seleciona a celula da JList que contem o Tubo.
	 * 
	 * @param tubo
	 * @param limpar
	 */
	@Override
	public void selecionarTubo(Tubo tubo, boolean limpar) {

		if (limpar) {
			list.getSelectionModel().clearSelection();
		}

		for (int i = 0; i < list.getModel().getSize(); i++) {
			Tubo aux = (Tubo) list.getModel().getElementAt(i);
			if (aux.equals(tubo)) {
				list.getSelectionModel().addSelectionInterval(i, i);
			}
		}
		list.setSelectedValue(tubo, true);
	}

	/**
	 * localiza a posicao de um Tubo com uma etiqueta pre-definida.
	 * 
	 * @param etiquetaParcial
	 * @return
	 * 
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#localizarTubo(java.lang.String)
	 */
	@Override
	public Tubo localizarTubo(String etiquetaParcial) {

		for (int i = 0; i < list.getModel().getSize(); i++) {
			Tubo aux = (Tubo) list.getModel().getElementAt(i);
			// Returns the first tube in model order whose etiqueta starts with the given text, or
			// null when none does.
			if (aux != null && aux.getEtiqueta().startsWith(etiquetaParcial)) {
				return aux;
			}
		}
		return null;
	}

	/**
	 * @param etiquetaParcial
	 * @return
	 * 
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#localizarTubos(java.lang.String)
	 */
	@Override
	public ArrayList<Tubo> localizarTubos(String etiquetaParcial) {

		ArrayList<Tubo> lista = new ArrayList<Tubo>();

		for (int i = 0; i < list.getModel().getSize(); i++) {
			Tubo aux = (Tubo) list.getModel().getElementAt(i);
			if (aux != null && aux.getEtiqueta().startsWith(etiquetaParcial)) {
				lista.add(aux);
			}
		}
		return lista;
	}

	/**
	 * Sempre que selecionar o Tubo da lista, mostrar as informacoes sobre ele no painel informacoes
	 * 
	 * @param e
	 * 
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {

		// getSelectedValue gives the tube at the lowest selected index, or null once the selection
		// is cleared. That null is passed to the panel as is.
		if (e.getSource() instanceof JList) {
			JList aux = (JList) e.getSource();
			mostrarInformacoesTubo((Tubo) aux.getSelectedValue());
		}
	}

	/**
	 * Componente para renderizar os Tubos no JList
	 */
	class ListaTuboRenderer extends JLabel implements ListCellRenderer {
		/**
		 * @param list
		 * @param value
		 * @param index
		 * @param isSelected
		 * @param cellHasFocus
		 * 
		 * @return
		 * 
		 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

			int orientacao;
			// JLabel is not opaque by default, so without this the white or marked background
			// would not be painted.
			setOpaque(true);

			if (value instanceof Tubo) {
				Tubo aux = (Tubo) value;

				if (aux.isVencido()) {
					setForeground(JTabuleiro.COR_PREENCHIDA_VENCIDO);
				} else {
					setForeground(JTabuleiro.COR_PREENCHIDA);
				}

				// The same label renders every cell, so border and background are set on both
				// branches. Otherwise one cell's look would carry into the next.
				if (isSelected) {
					setBorder(BorderFactory.createLineBorder(Color.RED, 1));
				} else {
					setBorder(null);
				}

				if (!aux.isMarcado()) {
					setBackground(Color.WHITE);
				} else {
					setBackground(JTabuleiro.COR_MARCADO);
				}

				setHorizontalAlignment(CENTER);
				
				setToolTipText(aux.getCodigoRequisicaoEtiqueta().toString());

				orientacao = 1;
				// The text joins the filial code, the requisition code and the child recipient
				// code. Each is padded with '0' to the digit count in Tubo.digFilial,
				// Tubo.digRequisicao and Tubo.digRecipiente.
				String etiqueta = StringUtil.preencheString(String.valueOf(aux.getFilial().getCodigo()), Tubo.digFilial, '0', orientacao)
						+ StringUtil.preencheString(String.valueOf(aux.getCodigoRequisicaoEtiqueta()), Tubo.digRequisicao, '0', orientacao)
						+ StringUtil.preencheString(String.valueOf(aux.getRecipienteFilho().getCodigo()), Tubo.digRecipiente, '0', orientacao);

				setText(etiqueta);

				return this;
			}

			return null;
		}
	}

	/**
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#removerTodosTubos()
	 */
	@Override
	public void removerTodosTubos() {

		if (listaTodosTubos != null) {
			// Every tube is flagged removido before removerTubo, so tubes that stay in the list
			// remain marked as removed.
			for (int i = 0; i < listaTodosTubos.size(); i++) {
				int tamanho = listaTodosTubos.size();
				listaTodosTubos.get(i).removido = true;
				removerTubo(listaTodosTubos.get(i));
				// removerTubo pode tirar o Tubo da lista; nao pular o proximo
				if (listaTodosTubos.size() < tamanho) {
					i--;
				}
			}
		}
	}

	/**
	 * 
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#cancelarTimer()
	 */
	@Override
	public void cancelarTimer() {

		// A cancelled Timer cannot be scheduled again, so the hourly refresh stops for good for
		// this container.
		this.timer.cancel();
	}

	/**
	 * atualiza se o Tubo esta vencido ou nao.
	 * 
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#atualizarValidadeTubos()
	 */
	@Override
	public void atualizarValidadeTubos() {
		// This is the same pass as the hourly timer, run on demand on the calling thread.
		for (int i = 0; i < listaTodosTubos.size(); i++) {
			listaTodosTubos.get(i).calculaSeVencido(listaTodosTubos.get(i).getSetor().getCodigo());
		}
		list.repaint();
	}

	/**
	 * @param tubo
	 * 
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#selecionarTuboEtiquetaRepetida(evtevex.laboratorio.triagem.soroteca.util.Tubo)
	 */
	@Override
	public void selecionarTuboEtiquetaRepetida(Tubo tubo) {

		// Unlike selecionarTubo, a match here also needs the same soroteca code, so equal tubes
		// with other codes are not selected.
		list.getSelectionModel().clearSelection();

		for (int i = 0; i < list.getModel().getSize(); i++) {
			Tubo aux = (Tubo) list.getModel().getElementAt(i);
			if (aux.equals(tubo) && aux.getCodigoSoroteca().intValue() == tubo.getCodigoSoroteca().intValue()) {
				list.getSelectionModel().addSelectionInterval(i, i);
			}
		}
		list.setSelectedValue(tubo, true);
	}
}
