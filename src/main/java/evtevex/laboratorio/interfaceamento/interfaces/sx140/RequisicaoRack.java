/*
 * A modal dialog builds a batch of rack positions to send to the SX 140 analyser. The user scans a
 * requisition or tube barcode, picks an exam entry from the combo and types a position. Leaving
 * the barcode field runs loadExamesRequisicao to fill the combo from the exames rows. The OK
 * button runs addRequisicao, which calls validaRequisicao twice and then rebuilds the table from
 * requisicoes. That list is the state shared by the table, the Delete key, getRequisicoes and the
 * send step. Enviar runs validarLote, unless reenvio is set, and then hands the list to
 * ThreadEnvio.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sx140;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class RequisicaoRack extends JDialog implements ActionListener, EnvioRackListener {

	/**
	 * Used only by validarLote, which casts its examesPendentes to AbaDefaultPendentes to reload
	 * and read the pending rows.
	 */
	private AbstractInterfaceamento equip;

	private JPanel panelRoot = new JPanel(new GridBagLayout());

	private ArrayList exames; // Array com os exames

	// Colunas da tabela da query (exames)

	private int indexRequisicao;
	private int indexNomePaciente;
	private int indexExame;
	/**
	 * Also used to index the rows of the pending tab in validaExisteExamePendente, so both row
	 * layouts must keep the rack in this column.
	 */
	private int indexRack;
	private int indexTubo;
	private int indexAparelho;
	private int indexMaterial;

	/**
	 * When true, Enviar skips validarLote and starts the send directly.
	 */
	private boolean reenvio;

	private PanelAbaAbstrata aba;

	/**
	 * The length allows a full tube code (filial + requisicao + tubo digits), and
	 * loadExamesRequisicao also accepts the shorter filial + requisicao form.
	 */
	private TTextField textCodigoBarras = ComponenteFactory.novoTTextField(ParametrosGerais.getDigitosTuboFilial()
			+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), 1);

	private TTextField textNomePaciente = ComponenteFactory.novoTTextField(50, 3);

	private TTextField textPosicao = ComponenteFactory.novoTTextField(6, 1);

	private JComboBox comboExames = ComponenteFactory.novoJComboBox(this);

	private JButton buttonAddRequisicao = ComponenteFactory.novoJButton("OK", 'o', this);

	private ModeloGridTable tableModel = new ModeloGridTable(new String[] { "Código", "Paciente", "Exame", "Rack",
			"Tubo" });

	private JTable tableRequisicao = new JTable(tableModel);

	private JScrollPane scrollTable = new JScrollPane(tableRequisicao);

	private JPanel panelButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar", 'e', this);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);

	/**
	 * Each entry is an Object[5] of {requisition, patient, one exam name, position text, tube},
	 * the same order as the table columns; the table rows match it index for index.
	 */
	private ArrayList requisicoes = new ArrayList();

	public RequisicaoRack(JFrame parent, AbstractInterfaceamento equip, ArrayList exames, int indexRequisicao,
			int indexNomePaciente, int indexExame, int indexRack, int indexTubo, int indexAparelho, int indexMaterial,
			boolean reenvio, PanelAbaAbstrata aba) {
		super(parent);

		this.equip = equip;
		this.exames = exames;
		this.indexRequisicao = indexRequisicao;
		this.indexNomePaciente = indexNomePaciente;
		this.indexExame = indexExame;
		this.indexRack = indexRack;
		this.indexTubo = indexTubo;
		this.indexAparelho = indexAparelho;
		this.indexMaterial = indexMaterial;
		this.reenvio = reenvio;
		this.aba = aba;

		// Closing the window does nothing, so the dialog is hidden only by Cancelar, which clears
		// requisicoes, or by envioFinalizado after the send.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		configTela();
	}

	private void configTela() {
		setPreferredSize(new Dimension(650, 350));
		setTitle("Rack");
		setModal(true);
		setResizable(false);
		setLayout(new BorderLayout());

		tableModel.setColumnSize(new int[] { 100, 0, 80, 50, 1 }, tableRequisicao);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Requisição"), c);

		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Paciente"), c);

		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Exame(s)"), c);

		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Posicão"), c);

		textCodigoBarras.setPreferredSize(new Dimension(130, 20));
		textCodigoBarras.setMinimumSize(new Dimension(130, 20));

		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		panelRoot.add(textCodigoBarras, c);

		textNomePaciente.setPreferredSize(new Dimension(250, 20));
		textNomePaciente.setMinimumSize(new Dimension(250, 20));
		textNomePaciente.setEditable(false);
		textNomePaciente.setFocusable(false);

		c.gridx++;
		panelRoot.add(textNomePaciente, c);

		comboExames.setPreferredSize(new Dimension(100, 20));
		comboExames.setMinimumSize(new Dimension(100, 20));
		c.gridx++;
		panelRoot.add(comboExames, c);

		textPosicao.setPreferredSize(new Dimension(65, 20));
		textPosicao.setMinimumSize(new Dimension(65, 20));
		c.gridx++;
		panelRoot.add(textPosicao, c);

		buttonAddRequisicao.setPreferredSize(new Dimension(40, 20));
		buttonAddRequisicao.setMinimumSize(new Dimension(40, 20));
		c.gridx++;
		panelRoot.add(buttonAddRequisicao, c);

		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		c.weightx = 1;
		// Spans the table across the whole row of input fields and the OK button.
		c.gridwidth = 7;
		panelRoot.add(scrollTable, c);

		panelButton.add(buttonEnviar);
		panelButton.add(buttonCancelar);

		c.gridx = 0;
		c.gridy++;
		c.weighty = 0;
		panelRoot.add(panelButton, c);

		textCodigoBarras.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				// The combo must be filled before OK is pressed, because validaRequisicao needs a
				// selected combo item.
				loadExamesRequisicao();
			}
		});

		tableRequisicao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (tableRequisicao.getSelectedRowCount() > 0) {
					if (e.getKeyCode() == KeyEvent.VK_DELETE) {
						// The selected table row index is used directly as the list index, which
						// holds because populateTable re-adds the rows in list order.
						requisicoes.remove(tableRequisicao.getSelectedRow());
						populateTable();
					}
				}
			}
		});

		add(panelRoot, BorderLayout.CENTER);

		Funcoes.montaEnter(panelRoot);

		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * SolicitarRack is modal, so getRack is read only after the user closes it; an empty result
	 * from Cancelar leaves the cell as it was.
	 */
	private void alteraRack(int linha) {
		String rack = (String) tableRequisicao.getValueAt(linha, 3);
		SolicitarRack tela = new SolicitarRack();
		tela.setRack(rack);
		tela.setVisible(true);
		rack = tela.getRack(); // rack digitada

		if (!Funcoes.textoVazio(rack)) {
			tableRequisicao.setValueAt(rack, linha, 3);
		}
	}

	/**
	 * Returns true when at least one exames row has the requisition part of the barcode and the
	 * selected combo entry; with adicionaLista it also appends one requisicoes entry per exam
	 * name. It rejects an empty barcode, no selected exam, a position already used by another
	 * requisition, or an exam of this requisition that is already listed.
	 */
	private boolean validaRequisicao(boolean adicionaLista) throws SQLException {
		String requisicao = textCodigoBarras.getText();

		boolean achou = false;

		if (Funcoes.textoVazio(requisicao)) {
			Funcoes.mensagem(RequisicaoRack.this, "Requisição não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
			return false;
		}

		if (comboExames.getSelectedItem() == null) {
			Funcoes.mensagem(RequisicaoRack.this, "Exame não selecionado!", Funcoes.MENSAGEM_INFORMACAO);
			return false;
		}

		if (requisicoes.size() > 0) {
			int digitosReq = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
			// A full tube code is cut to its requisition part: with 2 filial, 6 requisicao and 2
			// tubo digits, "0112345603" becomes "01123456".
			String requisicaoBase = requisicao.trim().length() > digitosReq ? requisicao.substring(0, digitosReq) : requisicao;
			for (int i = 0; i < requisicoes.size(); i++) {
				Object[] req = (Object[]) requisicoes.get(i);
				String r = req[0].toString();
				String rack = req[3].toString();

				String exame = req[2].toString();
				String rack_new = textPosicao.getText();

				// The same requisition may reuse a position, since several exams go on one tube; a
				// different requisition may not.
				if (!r.equalsIgnoreCase(requisicaoBase) && rack_new.equalsIgnoreCase(rack)) {
					Funcoes.mensagem(RequisicaoRack.this, "Rack já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}

				String examesCombo = comboExames.getSelectedItem().toString();
				// Substring match: the combo entry can hold several space-separated exams. A row of a
				// split exam holds a child name, found through the children of the combo entry.
				if (r.equalsIgnoreCase(requisicaoBase) && (examesCombo.indexOf(exame) >= 0
						|| contemExameFilho(requisicaoBase, comboExames.getSelectedItem(), exame))) {
					Funcoes.mensagem(RequisicaoRack.this, "Requisição já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}

			}
		}

		if (requisicao.trim().length() > ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {
			requisicao = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
		}

		for (int i = 0; i < exames.size(); i++) {
			Object[] linha;
			linha = (Object[]) exames.get(i);
			String req = linha[indexRequisicao].toString();
			// The leading filial digits of the requisition serve as the branch code for the BDUtil
			// lookups.
			String fil_codigo = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = linha[indexAparelho].toString();
			String mco_codigo = linha[indexMaterial].toString();

			// The combo holds the exam cells themselves, added by loadExamesRequisicao, so equals
			// matches the row the user picked.
			if (req.equalsIgnoreCase(requisicao) && comboExames.getSelectedItem().equals(linha[indexExame])) {

				if (adicionaLista) {

					String exaReq = linha[indexExame].toString();

					// The exam cell can list several space-separated names. Each split exam is
					// replaced by its children, and duplicates are dropped in first-seen order:
					// with "GLI URE", where URE splits into A and B, the result is [GLI, A, B].
					String[] exasOld = exaReq.split(" ");

					ArrayList<String> exames = new ArrayList<String>();

					for (String s : exasOld) {
						if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, s, mco_codigo)) {
							ExameMaterial[] filhos = BDUtil.getExamesFilhos(fil_codigo, int_codigo, s, mco_codigo);

							for (ExameMaterial e : filhos) {
								if (!exames.contains(e.getNomeExame())) {
									exames.add(e.getNomeExame());
								}
							}
						} else {
							if (!exames.contains(s)) {
								exames.add(s);
							}
						}

					}

					// At most 59 names are added per position. With 62 names, the warning lists
					// the ones at indices 59 to 61 and only the first 59 become rows.
					if (59 < exames.size()) {
						StringBuilder s = new StringBuilder();

						s.append("O total de exames da requisição execede o números de exames suportado por posição de rack do aparelho!\n");
						s.append("Os exames abaixo não serão enviados para o aparelho:\n");

						for (int j = 59; j < exames.size(); j++) {
							s.append(exames.get(j)).append("\n");
						}

						Funcoes.mensagem(RequisicaoRack.this, s.toString(), Funcoes.MENSAGEM_AVISO);
					}

					for (int j = 0; j < 59 && j < exames.size(); j++) {
						String s = exames.get(j);
						Object[] line = new Object[5];
						line[0] = req;
						line[1] = linha[indexNomePaciente].toString();
						line[2] = s;
						line[3] = textPosicao.getText();
						line[4] = linha[indexTubo].toString();
						requisicoes.add(line);

					}

				}

				// This is set on a match even when nothing is appended, so the validation-only
				// pass reports success the same way.
				achou = true;
			}
		}

		if (!achou) {
			Funcoes.mensagem(RequisicaoRack.this, "Requisição não encontrada!", Funcoes.MENSAGEM_INFORMACAO);
		}

		return achou;
	}

	/**
	 * True when exame is a child of a split exam in the row of requisicao and exameCombo.
	 */
	private boolean contemExameFilho(String requisicao, Object exameCombo, String exame) throws SQLException {
		for (int i = 0; i < exames.size(); i++) {
			Object[] linha = (Object[]) exames.get(i);
			String req = linha[indexRequisicao].toString();
			// Only rows of the same requisition and combo entry are searched, and each of their
			// names costs one or two database queries.
			if (!req.equalsIgnoreCase(requisicao) || !exameCombo.equals(linha[indexExame])) continue;
			String fil_codigo = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = linha[indexAparelho].toString();
			String mco_codigo = linha[indexMaterial].toString();
			for (String s : linha[indexExame].toString().split(" ")) {
				if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, s, mco_codigo)) {
					for (ExameMaterial e : BDUtil.getExamesFilhos(fil_codigo, int_codigo, s, mco_codigo)) {
						if (exame.equalsIgnoreCase(e.getNomeExame())) return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Takes only a barcode whose trimmed length is filial + requisicao digits or filial +
	 * requisicao + tubo digits; any other length leaves the combo and patient name as they were.
	 * The short form lists every exam row of the requisition. The long form also requires the
	 * row's tube, zero-padded to the tubo digits, to equal the trailing digits, so tube "3"
	 * matches a code ending in "03".
	 */
	private void loadExamesRequisicao() {
		String requisicao = textCodigoBarras.getText();

		if (Funcoes.textoVazio(requisicao)) {
			return;
		}

		if (requisicao.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
				&& requisicao.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
						+ ParametrosGerais.getDigitosTuboTubo()) {
			return;
		}

		// The combo is cleared only after the length check, so a partial scan does not wipe the
		// current choice.
		comboExames.removeAllItems();

		for (int i = 0; i < exames.size(); i++) {
			Object[] linha = (Object[]) exames.get(i);
			String req = linha[indexRequisicao].toString();

			if (requisicao.trim().length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {
				if (req.equalsIgnoreCase(requisicao)) {
					comboExames.addItem(linha[indexExame]);
					textNomePaciente.setText(linha[indexNomePaciente].toString());
				}
			} else {
				String tubo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
				String rq = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
				String tb = Funcoes.preencheZero(linha[indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());

				if (req.equalsIgnoreCase(rq) && tubo.equalsIgnoreCase(tb)) {
					comboExames.addItem(linha[indexExame]);
					textNomePaciente.setText(linha[indexNomePaciente].toString());
				}
			}
		}

		// With no match the combo is disabled and has no selection, so validaRequisicao then
		// refuses with "Exame não selecionado!".
		comboExames.setEnabled(comboExames.getItemCount() > 0);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonCancelar) {
			// Cleared before hiding, so a caller reading getRequisicoes after Cancelar gets an
			// empty list.
			requisicoes.clear();
			setVisible(false);
		} else if (e.getSource() == buttonAddRequisicao) {
			addRequisicao();
		} else if (e.getSource() == buttonEnviar) {
			if (reenvio || validarLote()) {
				enviar();
			}
		}
	}

	private void addRequisicao() {
		try {
			// The first pass only validates, so a rejected entry adds no rows. The second pass
			// adds them once the position is read.
			if (!validaRequisicao(false)) {
				// The position is checked only after this first pass, so the validation messages
				// come before "Rack não preenchida!".
				return;
			}

			if (!Funcoes.textoVazio(textPosicao.getText())) {
				// The position advances for the next tube: "12" becomes "13". Non-numeric text
				// throws NumberFormatException, which is caught below before any row is added.
				int posicao = Integer.parseInt(textPosicao.getText()) + 1;
				// The inputs have not changed since the first pass, so this call passes the same
				// checks and now appends the rows.
				validaRequisicao(true);
				populateTable();
				textNomePaciente.setText("");
				comboExames.removeAllItems();
				// The barcode is cleared and focused with the next position ready, so tubes can be
				// scanned one after another.
				textPosicao.setText(Integer.toString(posicao));
				textCodigoBarras.setText("");
				textCodigoBarras.grabFocus();
			} else {
				Funcoes.mensagem(RequisicaoRack.this, "Rack não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "RequisicaoRack (384)");
		} catch (SQLException e) {
			e.printStackTrace();
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "RequisicaoRack (387)");
		}
	}

	private void populateTable() {
		// The model is emptied and refilled from requisicoes, which keeps table rows and list
		// entries aligned after an add or a delete.
		while (tableRequisicao.getRowCount() > 0) {
			tableModel.removeLine(0);
		}

		for (int i = 0; i < requisicoes.size(); i++) {
			Object[] o = (Object[]) requisicoes.get(i);

			tableModel.addLine(o);
		}

		tableRequisicao.setModel(tableModel);
	}

	@SuppressWarnings("unused")
	private void editaRequisicao() {
		int row = tableRequisicao.getSelectedRow();
		Object[] req = (Object[]) requisicoes.get(row);
		textCodigoBarras.setText(req[indexRequisicao].toString());
		textNomePaciente.setText(req[indexNomePaciente].toString());

		String[] rack = req[indexRack].toString().split("\\^", 0);

		textPosicao.setText(rack[1]);

		textPosicao.grabFocus();
	}

	/**
	 * Returns the dialog's own list object, the same one ThreadEnvio receives.
	 */
	public ArrayList getRequisicoes() {
		return requisicoes;
	}

	/**
	 * Reloads the pending tab first, so the check uses current pending rows. An entry fails when
	 * its requisition is found in exames and its position equals, ignoring case, the rack of any
	 * pending row; the first such entry stops the check with a message.
	 */
	private boolean validarLote() {
		((AbaDefaultPendentes) equip.examesPendentes).reloadExames();
		ArrayList pendentes = ((AbaDefaultPendentes) equip.examesPendentes).getExames();

		for (int i = 0; i < requisicoes.size(); i++) {
			Object[] req = (Object[]) requisicoes.get(i);

			int requisicao = Integer.parseInt(req[indexRequisicao].toString());
			int row = validaExisteExame(requisicao);

			if (row >= 0) {
				if (req[3] != null) {
					String rack = req[3].toString();

					if (validaExisteExamePendente(rack, pendentes)) {
						Funcoes.mensagem(RequisicaoRack.this, "A rack " + rack + " já esta cadastrada\npara exame que espera retorno!",
								Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Requisitions are compared as integers, so "00123" matches 123. The method returns the index
	 * of the first matching exames row, or -1 if none matches.
	 */
	private int validaExisteExame(int requisicao) {
		for (int i = 0; i < exames.size(); i++) {
			Object[] exame = (Object[]) exames.get(i);

			int requisicaoExame = Integer.parseInt(exame[indexRequisicao].toString());

			if (requisicao == requisicaoExame) {
				return i;
			}
		}

		return -1;
	}

	private boolean validaExisteExamePendente(String contador, ArrayList pendentes) {
		for (int i = 0; i < pendentes.size(); i++) {
			Object[] pendente = (Object[]) pendentes.get(i);

			// Pending rows without a rack never block a position.
			if (pendente[indexRack] != null) {
				String contadorExame = pendente[indexRack].toString();

				if (contador.equalsIgnoreCase(contadorExame)) {
					return true;
				}
			}

		}

		return false;
	}

	/**
	 * The buttons and the table stay disabled while the thread runs. The dialog is hidden only when
	 * the thread calls envioFinalizado.
	 */
	private void enviar() {
		// The thread receives the live requisicoes list and the column indexes it needs to read
		// each entry.
		ThreadEnvio envio = new ThreadEnvio(requisicoes, indexRequisicao, indexRack, indexTubo, aba);
		buttonEnviar.setEnabled(false);
		buttonCancelar.setEnabled(false);
		buttonAddRequisicao.setEnabled(false);
		tableRequisicao.setEnabled(false);
		envio.addEnvioRackListener(this);
		envio.start();
	}

	@Override
	public void envioFinalizado() {
		setVisible(false);
	}

}
