/*
 * Runs a modal dialog that gathers a batch of rack positions for exam rows held in exames, then
 * sends it. Leaving the barcode field fills the exam combo from matching exames rows. OK validates
 * the entry once without changes, then again to append one requisicoes row per single exam, and
 * populateTable mirrors requisicoes into the table. Enviar checks the rack positions against the
 * pending tab unless reenvio is set, then passes the same requisicoes list to ThreadEnvio, which
 * empties it and calls envioFinalizado to hide the dialog. Cancel clears the list, so
 * getRequisicoes then returns it empty.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bravo;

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
	
	private AbstractInterfaceamento equip;
	private JPanel panelRoot = new JPanel(new GridBagLayout());
	/**
	 * Source rows, each an Object[] read through the index fields below; this dialog only reads
	 * them.
	 */
	private ArrayList exames;
	/**
	 * Column positions inside each exames row. indexRack is also used on pending tab rows, and
	 * indexRequisicao, indexRack and indexTubo are passed on to ThreadEnvio for the tab's columns.
	 */
	private int indexRequisicao;
	private int indexNomePaciente;
	private int indexExame;
	private int indexRack;
	private int indexTubo;
	private int indexAparelho;
	private int indexMaterial;
	/**
	 * When true, Enviar skips validarLote and sends at once.
	 */
	private boolean reenvio;

	private PanelAbaAbstrata aba;

	/**
	 * Sized for a full tube barcode: filial digits, then request digits, then tube digits.
	 * loadExamesRequisicao accepts only the first two parts or all three.
	 */
	private TTextField textCodigoBarras = ComponenteFactory.novoTTextField(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), 1);

	private TTextField textNomePaciente = ComponenteFactory.novoTTextField(50, 3);

	private TTextField textPosicao = ComponenteFactory.novoTTextField(6, 1);

	private JComboBox comboExames = ComponenteFactory.novoJComboBox(this);

	private JButton buttonAddRequisicao = ComponenteFactory.novoJButton("OK", 'o', this);

	private ModeloGridTable tableModel = new ModeloGridTable(new String[] {"Código", "Paciente", "Exame", "Rack", "Tubo"});

	private JTable tableRequisicao = new JTable(tableModel);

	private JScrollPane scrollTable = new JScrollPane(tableRequisicao);

	private JPanel panelButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar", 'e', this);

	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);

	/**
	 * The batch: Object[5] rows of request code, patient name, one exam name, rack position and
	 * tube, in the order of the table columns. It is shared with ThreadEnvio, which removes rows
	 * while sending.
	 */
	private ArrayList requisicoes = new ArrayList();

	public RequisicaoRack(JFrame parent, AbstractInterfaceamento equip, ArrayList exames, int indexRequisicao, int indexNomePaciente, int indexExame, int indexRack, int indexTubo, int indexAparelho, int indexMaterial,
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

		// The window button does nothing; the dialog hides through Cancel or a finished send.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		configTela();
	}

	private void configTela() {
		setPreferredSize(new Dimension(650, 350));
		setTitle("Rack");
		setModal(true);
		setResizable(false);

		setLayout(new BorderLayout());

		tableModel.setColumnSize(new int[] {100, 0, 80, 50, 1}, tableRequisicao);

		// Grid layout: row 0 holds the labels, row 1 the entry fields and OK, row 2 the table
		// across seven columns, and row 3 the Enviar and Cancelar buttons.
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
		panelRoot.add(new JLabel("Posição"), c);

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
		c.gridwidth = 7;
		panelRoot.add(scrollTable, c);

		panelButton.add(buttonEnviar);
		panelButton.add(buttonCancelar);
		c.gridx = 0;
		c.gridy++;
		c.weighty = 0;
		panelRoot.add(panelButton, c);

		textCodigoBarras.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				loadExamesRequisicao();
			}
		});

		// Delete removes the selected row from requisicoes by its table index. This works because
		// populateTable rebuilds the table in list order. With several rows selected, only the
		// first is removed.
		tableRequisicao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (tableRequisicao.getSelectedRowCount() > 0 && e.getKeyCode() == KeyEvent.VK_DELETE) {
					requisicoes.remove(tableRequisicao.getSelectedRow());
					populateTable();
				}
			}
		});

		add(panelRoot, BorderLayout.CENTER);
		Funcoes.montaEnter(panelRoot);
		pack();

		setLocationRelativeTo(null);
	}

	/**
	 * Opens SolicitarRack prefilled with the rack in column 3 of the given row. It writes the
	 * answer back to the table cell only when it is not empty, so Cancel leaves the cell
	 * unchanged.
	 */
	@SuppressWarnings("unused")
	private void alteraRack(int linha) {
		String rack = (String) tableRequisicao.getValueAt(linha, 3);
		SolicitarRack tela = new SolicitarRack();
		tela.setRack(rack);
		tela.setVisible(true);
		rack = tela.getRack();
		if (!Funcoes.textoVazio(rack)) {
			tableRequisicao.setValueAt(rack, linha, 3);
		}
	}

	/**
	 * Checks the typed request against the batch and against exames. With adicionaLista false it
	 * only validates; with true it also appends rows. Returns true when some exames row has this
	 * request and the selected exam, and shows a message for each refusal.
	 */
	private boolean validaRequisicao(boolean adicionaLista) throws SQLException {
		String requisicao = textCodigoBarras.getText();
		boolean achou = false;
		if (Funcoes.textoVazio(requisicao)) {
			Funcoes.mensagem(this, "Requisição não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
			return false;
		}
		if (comboExames.getSelectedItem() == null) {
			Funcoes.mensagem(this, "Exame não selecionado!", Funcoes.MENSAGEM_INFORMACAO);
			return false;
		}

		// Duplicate checks against the batch compare by the request part of the code. For example,
		// with 2 filial and 6 request digits, a 10-character scan keeps its first 8.
		if (requisicoes.size() > 0) {
			int digitosReq = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
			String requisicaoBase = requisicao.trim().length() > digitosReq ? requisicao.substring(0, digitosReq) : requisicao;
			for (int i = 0; i < requisicoes.size(); i++) {
				Object[] req = (Object[]) requisicoes.get(i);

				String r = req[0].toString();
				String rack = req[3].toString();
				String exame = req[2].toString();
				String rack_new = textPosicao.getText();

				// A position already used by a different request is refused; the same request may
				// reuse its own position for further exams.
				if (!r.equalsIgnoreCase(requisicaoBase) && rack_new.equalsIgnoreCase(rack)) {
					Funcoes.mensagem(this, "Rack já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}
				String examesCombo = comboExames.getSelectedItem().toString();
				// This is a substring test: a stored exam GLI matches a selected entry GLI URE, so
				// any exam of that entry already in the batch refuses the whole entry.
				if (r.equalsIgnoreCase(requisicaoBase) && examesCombo.indexOf(exame) >= 0) {
					Funcoes.mensagem(this, "Requisição já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}
			}

		}

		// Cuts a full barcode down to the request part so it compares with the request column of
		// exames.
		if (requisicao.trim().length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao())) {
			requisicao = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
		}

		for (int i = 0; i < exames.size(); i++) {
			Object[] linha = (Object[]) exames.get(i);
			String req = linha[indexRequisicao].toString();
			// The leading filial digits of the request, with the row's equipment and material
			// codes, key the BDUtil lookups below.
			String fil_codigo = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = linha[indexAparelho].toString();
			String mco_codigo = linha[indexMaterial].toString();

			// Equality with the selected combo item, which loadExamesRequisicao took from this
			// same column.
			if (req.equalsIgnoreCase(requisicao) && comboExames.getSelectedItem().equals(linha[indexExame])) {
				if (adicionaLista) {
					String exaReq = linha[indexExame].toString();
					// The exam field holds space-separated names. Each name is replaced by its
					// child exams when BDUtil.isExameDesmembrado says so, and each name is kept
					// once, in first-seen order.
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
						} else if (!exames.contains(s)) {
							exames.add(s);
						}
					}
					// At most 59 exams go in per position. With 62 names, the warning lists the
					// names at indexes 59 to 61, and only the first 59 become rows.
					if (59 < exames.size()) {
						StringBuilder s = new StringBuilder();
						s.append("O total de exames da requisição execede o números de exames suportado por posição de rack do aparelho!\n");
						s.append("Os exames abaixo não serão enviados para o aparelho:\n");
						for (int j = 59; j < exames.size(); j++) {
							s.append(exames.get(j)).append("\n");
						}

						Funcoes.mensagem(this, s.toString(), Funcoes.MENSAGEM_AVISO);
					}
					for (int j = 0; j < 59 && j < exames.size(); j++) {
						String s = exames.get(j);
						// One row per exam, all sharing the request, patient, typed position and
						// tube.
						Object[] line = new Object[5];
						line[0] = req;
						line[1] = linha[indexNomePaciente].toString();
						line[2] = s;
						line[3] = textPosicao.getText();
						line[4] = linha[indexTubo].toString();
						requisicoes.add(line);
					}
				}
				// Set on every match, so the validating pass reports success without adding
				// anything.
				achou = true;
			}
		}

		if (!achou) {
			Funcoes.mensagem(this, "Requisição não encontrada!", Funcoes.MENSAGEM_INFORMACAO);
		}
		return achou;
	}

	/**
	 * Fills the exam combo from exames rows that match the typed code. A request-only code matches
	 * every row of that request; a full barcode also needs the tube to match. Codes of any other
	 * length leave the combo and patient field untouched.
	 */
	private void loadExamesRequisicao() {
		String requisicao = textCodigoBarras.getText();

		if (Funcoes.textoVazio(requisicao)) {
			return;
		}

		if (requisicao.trim().length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) && requisicao.trim().length() != (ParametrosGerais.getDigitosTuboFilial()
				+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
			return;
		}

		comboExames.removeAllItems();
		for (int i = 0; i < exames.size(); i++) {
			Object[] linha = (Object[]) exames.get(i);
			String req = linha[indexRequisicao].toString();

			if (requisicao.trim().length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {
				if (req.equalsIgnoreCase(requisicao)) {
					comboExames.addItem(linha[indexExame]);
					// The patient name shown comes from the last matching row.
					textNomePaciente.setText(linha[indexNomePaciente].toString());
				}
			} else {
				// The tube part is the text after the request digits. The row's tube goes through
				// Funcoes.preencheZero to the tube digit count before the comparison.
				String tubo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
				String rq = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
				String tb = Funcoes.preencheZero(linha[indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());
				if (req.equalsIgnoreCase(rq) && tubo.equalsIgnoreCase(tb)) {
					comboExames.addItem(linha[indexExame]);
					textNomePaciente.setText(linha[indexNomePaciente].toString());
				}
			}
		}
		// An empty combo is disabled, and validaRequisicao then stops at its no-exam check.
		comboExames.setEnabled(comboExames.getItemCount() > 0);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonCancelar) {
			requisicoes.clear();
			setVisible(false);

		} else if (e.getSource() == buttonAddRequisicao) {
			addRequisicao();

		} else if (e.getSource() == buttonEnviar) {
			// With reenvio set, the short-circuit skips validarLote and its reload of the pending
			// tab.
			if (reenvio || validarLote()) {
				enviar();
			}
		}
	}

	/**
	 * Runs validaRequisicao twice: the first pass only checks, so a refused entry adds nothing,
	 * and after the position is parsed the second pass appends the rows. The form then clears and
	 * the position advances for the next tube.
	 */
	private void addRequisicao() {
		try {
			if (!validaRequisicao(false)) {
				return;
			}

			if (!Funcoes.textoVazio(textPosicao.getText())) {
				// The next position is the typed one plus one, e.g. 5 becomes 6. Text that is not
				// a number throws NumberFormatException, which is caught below before any row is
				// added.
				int posicao = Integer.parseInt(textPosicao.getText()) + 1;
				validaRequisicao(true);

				populateTable();
				textNomePaciente.setText("");
				comboExames.removeAllItems();
				textPosicao.setText(Integer.toString(posicao));
				textCodigoBarras.setText("");
				textCodigoBarras.grabFocus();
			} else {
				Funcoes.mensagem(this, "Rack não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "RequisicaoRack (384)");
		} catch (SQLException e) {
			e.printStackTrace();
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "RequisicaoRack (387)");
		}
	}

	/**
	 * Empties the model and re-adds every requisicoes row in order, so table row i shows list
	 * entry i.
	 */
	private void populateTable() {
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

	public ArrayList getRequisicoes() {
		return requisicoes;
	}

	/**
	 * Reloads the pending tab, then refuses the whole batch if any of its rack positions already
	 * appears in the rack column of a pending row.
	 */
	private boolean validarLote() {
		((AbaDefaultPendentes) equip.examesPendentes).reloadExames();
		ArrayList pendentes = ((AbaDefaultPendentes) equip.examesPendentes).getExames();
		for (int i = 0; i < requisicoes.size(); i++) {
			Object[] req = (Object[]) requisicoes.get(i);
			// Request codes are compared as ints, so they must be numeric and leading zeros do not
			// count: 0012345 equals 12345.
			int requisicao = Integer.parseInt(req[indexRequisicao].toString());
			int row = validaExisteExame(requisicao);

			if (row >= 0) {
				if (req[3] != null) {
					String rack = req[3].toString();
					if (validaExisteExamePendente(rack, pendentes)) {
						Funcoes.mensagem(this, "A rack " + rack + " já esta cadastrada\npara exame que espera retorno!", Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns the index of the first exames row with the same numeric request, or -1.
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

	/**
	 * Returns true when any pending row's rack column equals contador, ignoring case; rows with no
	 * rack are skipped.
	 */
	private boolean validaExisteExamePendente(String contador, ArrayList pendentes) {
		for (int i = 0; i < pendentes.size(); i++) {
			Object[] pendente = (Object[]) pendentes.get(i);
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
	 * The buttons and the table stay disabled until the dialog hides, so no second send or cancel
	 * can start while the thread runs.
	 */
	private void enviar() {
		// The thread gets this dialog's own requisicoes list, not a copy, and removes every row
		// from it while grouping.
		ThreadEnvio envio = new ThreadEnvio(requisicoes, indexRequisicao, indexRack, indexTubo, aba);
		buttonEnviar.setEnabled(false);
		buttonCancelar.setEnabled(false);
		buttonAddRequisicao.setEnabled(false);
		tableRequisicao.setEnabled(false);
		envio.addEnvioRackListener(this);
		envio.start();
	}

	/**
	 * ThreadEnvio calls this on its own thread, after the last row is sent or at once for an empty
	 * batch. Hiding ends the modal wait of whoever showed the dialog.
	 */
	public void envioFinalizado() {
		setVisible(false);
	}

}
