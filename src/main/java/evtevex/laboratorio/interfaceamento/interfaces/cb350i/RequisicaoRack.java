/*
 * Collects, in a modal dialog, the requisitions to load into racks of an analyser and starts their
 * transmission. The user scans a requisition barcode, which fills the patient name and an exam
 * combo from the caller's exam rows, then types a rack position and presses OK. Each accepted exam
 * becomes a five-element row (code, patient, exam, rack, tube) in the staged list and the table.
 * Enviar checks the batch against pending exams, unless it is a resend, and hands the staged list
 * to ThreadEnvio, whose envioFinalizado callback hides the dialog; Cancelar empties the list
 * before hiding.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cb350i;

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

/**
 * Implements EnvioRackListener so the sending thread can report the end of sending back to this
 * dialog.
 */
public class RequisicaoRack extends JDialog implements ActionListener, EnvioRackListener {

	private AbstractInterfaceamento equip;
	private JPanel panelRoot = new JPanel(new GridBagLayout());
	/**
	 * Caller's exam rows, each an Object[]; the index fields below pick the columns read from
	 * them.
	 */
	private ArrayList exames;

	/**
	 * Column positions inside each row of exames; indexRequisicao, indexRack and indexTubo are
	 * also passed to ThreadEnvio, which uses them as column indexes of the tab, and indexRack is
	 * also read from the pending rows in validaExisteExamePendente.
	 */
	private int indexRequisicao;
	private int indexNomePaciente;
	private int indexExame;
	private int indexRack;
	private int indexTubo;
	private int indexAparelho;
	private int indexMaterial;

	/**
	 * When true, Enviar sends without calling validarLote.
	 */
	private boolean reenvio;
	private PanelAbaAbstrata aba;

	/**
	 * Sized for the full barcode (filial, requisition and tube digits); loadExamesRequisicao also
	 * accepts the short form without the tube digits.
	 */
	private TTextField textCodigoBarras = ComponenteFactory.novoTTextField(
			ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao()
					+ ParametrosGerais.getDigitosTuboTubo(), 1);
	private TTextField textNomePaciente = ComponenteFactory
			.novoTTextField(50, 3);
	private TTextField textPosicao = ComponenteFactory.novoTTextField(6, 1);
	private JComboBox comboExames = ComponenteFactory.novoJComboBox(this);
	private JButton buttonAddRequisicao = ComponenteFactory.novoJButton("OK",
			'o', this);

	private ModeloGridTable tableModel = new ModeloGridTable(new String[] {
			"Código", "Paciente", "Exame", "Rack", "Tubo" });
	private JTable tableRequisicao = new JTable(tableModel);
	private JScrollPane scrollTable = new JScrollPane(tableRequisicao);

	private JPanel panelButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar", 'e',
			this);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar",
			'c', this);

	/**
	 * Staged rows, each an Object[5] in table column order; the same list object is given to
	 * ThreadEnvio, which removes every row while sending, and getRequisicoes returns it to the
	 * caller.
	 */
	private ArrayList requisicoes = new ArrayList();

	public RequisicaoRack(JFrame parent, AbstractInterfaceamento equip,
			ArrayList exames, int indexRequisicao, int indexNomePaciente,
			int indexExame, int indexRack, int indexTubo, int indexAparelho,
			int indexMaterial, boolean reenvio, PanelAbaAbstrata aba) {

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

		// The title-bar close does nothing, so the dialog is hidden only by Cancelar or by
		// envioFinalizado once sending ends.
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
		c.gridwidth = 7;
		panelRoot.add(scrollTable, c);

		panelButton.add(buttonEnviar);
		panelButton.add(buttonCancelar);

		c.gridx = 0;
		c.gridy++;
		c.weighty = 0;
		panelRoot.add(panelButton, c);

		// The exam combo and patient name are refreshed each time the barcode field loses focus.
		textCodigoBarras.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				loadExamesRequisicao();
			}
		});

		// Delete removes the list entry at the selected table index, which lines up because
		// populateTable rebuilds the table in list order; with several rows selected only the
		// lowest selected one is removed.
		tableRequisicao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (tableRequisicao.getSelectedRowCount() > 0
						&& (e.getKeyCode() == KeyEvent.VK_DELETE)) {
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
	 * Validates the barcode, the selected exam and the rack position against the staged rows and
	 * the caller's exams. With adicionaLista false it only checks and shows messages; with true it
	 * also appends the rows. Returns whether the requisition and exam were found in exames, and
	 * SQLException comes from the BDUtil lookups.
	 */
	private boolean validaRequisicao(boolean adicionaLista) throws SQLException {
		String requisicao = textCodigoBarras.getText();

		boolean achou = false;

		if (Funcoes.textoVazio(requisicao)) {
			Funcoes.mensagem(this, "Requisição não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
			return false;
		} else if (comboExames.getSelectedItem() == null) {
			Funcoes.mensagem(this, "Exame não selecionado!", Funcoes.MENSAGEM_INFORMACAO);
			return false;
		}

		// A barcode that includes tube digits is cut to the filial plus requisition digits; for
		// example, with 2 filial and 6 requisition digits, a 10-character code keeps its first 8
		// characters.
		if (requisicao.trim().length() != ParametrosGerais
				.getDigitosTuboFilial()
				+ ParametrosGerais.getDigitosTuboRequisicao()) {
			requisicao = requisicao.substring(0,
					ParametrosGerais.getDigitosTuboFilial()
							+ ParametrosGerais.getDigitosTuboRequisicao());
		}

		// Two rules are checked against the staged rows. A position already used by a different
		// requisition is refused. The same requisition is refused when the combo text contains a
		// staged exam name, which is a substring test.
		if (requisicoes.size() > 0) {
			for (int i = 0; i < requisicoes.size(); i++) {
				Object req[] = (Object[]) requisicoes.get(i);

				String r = req[0].toString();
				String rack = req[3].toString();
				String exame = req[2].toString();
				String rack_new = textPosicao.getText();

				if (!r.equalsIgnoreCase(requisicao)
						&& rack_new.equalsIgnoreCase(rack)) {

					Funcoes.mensagem(this, "Rack já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}

				String examesCombo = comboExames.getSelectedItem().toString();

				if (req[0].toString().equalsIgnoreCase(requisicao)
						&& examesCombo.indexOf(exame) >= 0) {

					Funcoes.mensagem(this, "Requisição já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}
			}
		}

		// Every exames row with this requisition and an exam equal to the combo selection counts
		// as found; rows are appended only in the adding pass.
		for (int i = 0; i < exames.size(); i++) {
			Object linha[] = (Object[]) exames.get(i);

			String req = linha[indexRequisicao].toString();
			// The filial code is the leading filial digits of the requisition, used with the
			// analyser and material codes for the BDUtil lookups.
			String fil_codigo = req.substring(0, ParametrosGerais
					.getDigitosTuboFilial());
			String int_codigo = linha[indexAparelho].toString();
			String mco_codigo = linha[indexMaterial].toString();

			if (req.equalsIgnoreCase(requisicao)
					&& comboExames.getSelectedItem().equals(linha[indexExame])) {
				if (adicionaLista) {
					String exaReq = linha[indexExame].toString();
					// The exam field may hold several names separated by spaces. Each name is
					// replaced by its child exams when BDUtil reports it as split, or kept as is
					// otherwise, and duplicates are dropped while keeping first-seen order.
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

					// At most 52 exam names are staged per rack position; with 55 names the
					// warning lists the last 3, and only the first 52 become rows.
					if (52 < exames.size()) {
						StringBuilder s = new StringBuilder();
						s.append("O total de exames da requisição execede o números de exames suportado por posição de rack do aparelho!\n");
						s.append("Os exames abaixo não serão enviados para o aparelho:\n");
						for (int j = 52; j < exames.size(); j++) {
							s.append(exames.get(j)).append("\n");
						}

						Funcoes.mensagem(this, s.toString(), Funcoes.MENSAGEM_AVISO);
					}
					for (int j = 0; j < 52 && j < exames.size(); j++) {
						String s = exames.get(j);

						// The row layout follows the table columns: code, patient, exam, rack
						// position, tube.
						Object line[] = new Object[5];
						line[0] = req;
						line[1] = linha[indexNomePaciente].toString();
						line[2] = s;
						line[3] = textPosicao.getText();
						line[4] = linha[indexTubo].toString();
						requisicoes.add(line);
					}
				}

				achou = true;
			}
		}

		if (!achou) {
			Funcoes.mensagem(this, "Requisição não encontrada!", Funcoes.MENSAGEM_INFORMACAO);
		}

		return achou;
	}

	/**
	 * Fills the exam combo and patient name from exames for the scanned code. It does nothing
	 * unless the trimmed code has either the short length (filial plus requisition digits) or the
	 * full length that includes the tube digits.
	 */
	private void loadExamesRequisicao() {
		String requisicao = textCodigoBarras.getText();
		if (Funcoes.textoVazio(requisicao)) {
			return;
		} else if (requisicao.trim().length() != ParametrosGerais
				.getDigitosTuboFilial()
				+ ParametrosGerais.getDigitosTuboRequisicao()
				&& requisicao.trim().length() != ParametrosGerais
						.getDigitosTuboFilial()
						+ ParametrosGerais.getDigitosTuboRequisicao()
						+ ParametrosGerais.getDigitosTuboTubo()) { 
			return;
		}

		// The combo is cleared only after the length check, so a partial code leaves the previous
		// choices in place.
		comboExames.removeAllItems();
		for (int i = 0; i < exames.size(); i++) {
			Object linha[] = (Object[]) exames.get(i);

			String req = linha[indexRequisicao].toString();

			// A short code matches every row of the requisition. A full code also needs the row's
			// tube, padded with Funcoes.preencheZero to the tube digit count, to equal the code's
			// trailing tube digits. The patient name comes from the last matching row.
			if (requisicao.trim().length() == ParametrosGerais
					.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao()) {
				if (req.equalsIgnoreCase(requisicao)) {
					comboExames.addItem(linha[indexExame]);
					textNomePaciente.setText(linha[indexNomePaciente]
							.toString());
				}
			} else {
				String tubo = requisicao
						.substring(ParametrosGerais.getDigitosTuboFilial()
								+ ParametrosGerais.getDigitosTuboRequisicao());
				String rq = requisicao
						.substring(0,
								ParametrosGerais.getDigitosTuboFilial()
										+ ParametrosGerais
												.getDigitosTuboRequisicao());
				String tb = Funcoes.preencheZero(linha[indexTubo].toString(),
						ParametrosGerais.getDigitosTuboTubo());

				if (req.equalsIgnoreCase(rq) && tubo.equalsIgnoreCase(tb)) {
					comboExames.addItem(linha[indexExame]);
					textNomePaciente.setText(linha[indexNomePaciente]
							.toString());
				}
			}
		}

		// The combo is enabled only when at least one row matched.
		comboExames.setEnabled(comboExames.getItemCount() > 0);
	}

	public void actionPerformed(ActionEvent e) {
		// Cancelar clears the staged list before hiding, so a caller reading getRequisicoes gets
		// an empty list.
		if (e.getSource() == buttonCancelar) {
			requisicoes.clear();
			this.setVisible(false);
		} else if (e.getSource() == buttonAddRequisicao) {
			addRequisicao();
		} else if (e.getSource() == buttonEnviar) {
			// validarLote is skipped on a resend.
			if (reenvio || validarLote()) {
				enviar();
			}
		}
	}

	/**
	 * Runs the check pass first, so its messages appear without adding anything. When a position
	 * is typed, it runs validaRequisicao again in adding mode, which repeats all checks and
	 * lookups. After that the table is rebuilt, the fields are cleared, the position moves to the
	 * next number (for example "5" becomes "6"), and focus returns to the barcode field.
	 */
	private void addRequisicao() {
		try {
			if (!validaRequisicao(false)) {
				return;
			} else if (!Funcoes.textoVazio(textPosicao.getText())) {
				// The position is parsed first, so a non-numeric one adds no rows.
				Integer.parseInt(textPosicao.getText());
				validaRequisicao(true);
			}

			if (!Funcoes.textoVazio(textPosicao.getText())) {

				int posicao = Integer.parseInt(textPosicao.getText()) + 1;

				populateTable();
				textNomePaciente.setText("");
				comboExames.removeAllItems();
				textPosicao.setText(Integer.toString((posicao)));
				textCodigoBarras.setText("");
				textCodigoBarras.grabFocus();
			} else {
				// An empty position stops here before any row is added.
				Funcoes.mensagem(this, "Rack não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
			}

		} catch (NumberFormatException e) {
			// A non-numeric position or a database error is printed and shown through ErrorLogger.
			e.printStackTrace();
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "RequisicaoRack (384)");
		} catch (SQLException e) {
			e.printStackTrace();
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "RequisicaoRack (387)");
		}
	}

	/**
	 * Removes every table row and re-adds the staged rows in list order, keeping table row i equal
	 * to element i of requisicoes.
	 */
	private void populateTable() {
		while (tableRequisicao.getRowCount() > 0) {
			tableModel.removeLine(0);
		}

		for (int i = 0; i < requisicoes.size(); i++) {
			Object o[] = (Object[]) requisicoes.get(i);
			tableModel.addLine(o);
		}

		tableRequisicao.setModel(tableModel);
	}

	private void editaRequisicao() {
		int row = tableRequisicao.getSelectedRow();

		Object req[] = (Object[]) requisicoes.get(row);

		textCodigoBarras.setText(req[indexRequisicao].toString());
		textNomePaciente.setText(req[indexNomePaciente].toString());
		String rack[] = req[indexRack].toString().split("\\^", 0);
		textPosicao.setText(rack[1]);

		textPosicao.grabFocus();
	}

	/**
	 * Returns the live staged list, not a copy; after Cancelar it is empty, and after sending
	 * ThreadEnvio has removed its rows.
	 */
	public ArrayList getRequisicoes() {
		return requisicoes;
	}

	/**
	 * Reloads the equipment's pending-exams tab, then refuses the batch when a staged row whose
	 * requisition is in exames has a rack equal to the rack column of any pending row. Requisition
	 * codes are read with Integer.parseInt, so they must be numeric here.
	 */
	private boolean validarLote() {
		AbaDefaultPendentes a = (AbaDefaultPendentes) equip.examesPendentes;
		a.reloadExames();
		ArrayList pendentes = a.getExames();

		for (int i = 0; i < requisicoes.size(); i++) {
			Object req[] = (Object[]) requisicoes.get(i);

			int requisicao = Integer.parseInt(req[0].toString());
			// Only rows whose requisition appears in exames are checked against the pending list.
			int row = validaExisteExame(requisicao);
			if (row >= 0) {
				if (req[3] != null) {
					String rack = req[3].toString();
					if (validaExisteExamePendente(rack, pendentes)) {
						Funcoes
								.mensagem(
										this,
										"A rack " + rack
												+ " já esta cadastrada\n"
												+ "para exame que espera retorno!",
										Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Returns the index of the first exames row whose requisition equals the given number, or -1
	 * if none does; comparing as integers makes "00123" and "123" equal.
	 */
	private int validaExisteExame(int requisicao) {
		for (int i = 0; i < exames.size(); i++) {
			Object exame[] = (Object[]) exames.get(i);

			int requisicaoExame = Integer.parseInt(exame[indexRequisicao]
					.toString());

			if (requisicao == requisicaoExame) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Matches the rack, ignoring case, against the indexRack column of each pending row; rows with
	 * no rack are skipped.
	 */
	private boolean validaExisteExamePendente(String contador, ArrayList pendentes) {
		for (int i = 0; i < pendentes.size(); i++) {
			Object pendente[] = (Object[]) pendentes.get(i);

			if (pendente[indexRack] != null) {
				String contadorExame = pendente[indexRack].toString();

				if (contador.equalsIgnoreCase(contadorExame)) {
					return true;
				}
			}
		}

		return false;
	}

	private void enviar() {

		// The thread receives the live staged list and empties it while it works.
		ThreadEnvio envio = new ThreadEnvio(requisicoes, indexRequisicao,
				indexRack, indexTubo, aba);
		// The buttons and the table stay off until ThreadEnvio reports the end, since closing the
		// window is also disabled.
		buttonEnviar.setEnabled(false);
		buttonCancelar.setEnabled(false);
		buttonAddRequisicao.setEnabled(false);
		tableRequisicao.setEnabled(false);

		// The listener is registered before start, so the end of sending is always reported to
		// this dialog.
		envio.addEnvioRackListener(this);

		envio.start();
	}

	/**
	 * Called from ThreadEnvio.run once sending ends; hiding the modal dialog returns control to
	 * the code that showed it.
	 */
	public void envioFinalizado() {
		this.setVisible(false);
	}
}
