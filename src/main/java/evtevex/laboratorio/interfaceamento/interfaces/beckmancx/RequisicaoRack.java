/*
 * Modal dialog that builds a batch of rack positions for a set of exams and hands the batch to a
 * sending thread. The caller supplies rows of exams plus the column index of each field. Scanning
 * a barcode fills the exam combo, and confirming a position expands the chosen exam into child
 * exams and appends one row per exam, holding "rack,cubeta", to requisicoes. The position then
 * advances, wrapping at the configured cuvette and rack limits. Enviar first checks that no
 * position is already held by an exam awaiting a result, then starts ThreadEnvio and hides the
 * dialog when it reports back, while Cancelar empties the batch instead.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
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
import javax.swing.WindowConstants;

/**
 * Receives the completion callback from ThreadEnvio through EnvioRackListener; see enviar.
 */
public class RequisicaoRack extends JDialog implements ActionListener, EnvioRackListener {

	private AbstractInterfaceamento equip;

	private InterfaceConfiguracao configuracao;

	private JPanel panelRoot = new JPanel(new GridBagLayout());

	/**
	 * Highest rack number before the position wraps to 1. The default 30 is replaced by the
	 * configured rack count when that count parses.
	 */
	private int MAX_RACK = 30;

	/**
	 * Cuvettes per rack. Past this the cuvette resets to 1 and the rack advances. The default 10
	 * is replaced in the same way as MAX_RACK.
	 */
	private int MAX_CUBETA = 10;

	/**
	 * Rows of the caller's exams, each an Object[] read through the index fields below. The
	 * constructor needs at least one row.
	 */
	private ArrayList exames;

	/**
	 * Column positions within each exames row. indexRack is also applied to the pending rows in
	 * validaExisteExamePendente.
	 */
	private int indexRequisicao;

	private int indexNomePaciente;

	private int indexExame;

	private int indexRack;

	private int indexTubo;

	private int indexAparelho;

	private int indexMaterial;

	/**
	 * When true, the duplicate position and duplicate exam checks in validaRequisicao are skipped,
	 * and the flag is passed on to ThreadEnvio.
	 */
	private boolean repeticao;

	private PanelAbaAbstrata aba;

	private TTextField textCodigoBarras = ComponenteFactory.novoTTextField(ParametrosGerais.getDigitosTuboFilial()
			+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), 1);

	private TTextField textNomePaciente = ComponenteFactory.novoTTextField(50, 3);

	private TTextField textRack = ComponenteFactory.novoTTextField(6, 1);

	private TTextField textCubeta = ComponenteFactory.novoTTextField(6, 1);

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
	 * Batch being built. Each entry is an Object[6] holding code, patient, exam, "rack,cubeta",
	 * tube and aparelho code, and the first five line up with the table columns.
	 */
	private ArrayList requisicoes = new ArrayList();

	public RequisicaoRack(
		JFrame parent,
		AbstractInterfaceamento equip,
		ArrayList exames,
		int indexRequisicao,
		int indexNomePaciente,
		int indexExame,
		int indexRack,
		int indexTubo,
		int indexAparelho,
		int indexMaterial,
		PanelAbaAbstrata aba,
		boolean repeticao) {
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
		this.repeticao = repeticao;
		this.aba = aba;
		// The filial code is the leading filial digits of the first row's request code, and the
		// aparelho code comes from position 5 of that row. Together they select the port
		// configuration that supplies the rack limits, so an empty exames list fails here with an
		// exception.
		Object r[] = (Object[]) exames.get(0);
		String fil_codigo = (String) r[indexRequisicao];
		fil_codigo = fil_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String int_codigo = (String) r[5];
		ConfiguracaoSerial c = aba.getConfiguracaoPorta(fil_codigo, int_codigo);
		configuracao = new InterfaceConfiguracao();
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
		// If either value is missing or not numeric, the exception is swallowed. A failure on the
		// cuvette count still keeps a rack count that parsed.
		try {
			MAX_RACK = Integer.parseInt(configuracao.getQtdeRack());
			MAX_CUBETA = Integer.parseInt(configuracao.getQtdeCubetasPorRack());
		} catch (Exception e) {
		}
		// The window close button does nothing. This class hides the dialog only through Cancelar
		// or envioFinalizado.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		configTela();
	}

	private void configTela() {
		setPreferredSize(new Dimension(750, 350));
		setTitle("Rack");
		// Because the dialog is modal, the caller's setVisible(true) blocks until the dialog is
		// hidden, after which the caller can read getRequisicoes.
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

		c.gridx += 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Paciente"), c);

		c.gridx += 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Exame(s)"), c);

		c.gridx += 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Rack"), c);

		c.gridx += 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Cubeta"), c);

		textCodigoBarras.setPreferredSize(new Dimension(130, 20));
		textCodigoBarras.setMinimumSize(new Dimension(130, 20));

		c.gridx = 0;
		c.gridy += 1;
		c.fill = GridBagConstraints.NONE;
		panelRoot.add(textCodigoBarras, c);

		textNomePaciente.setPreferredSize(new Dimension(250, 20));
		textNomePaciente.setMinimumSize(new Dimension(250, 20));
		textNomePaciente.setEditable(false);
		textNomePaciente.setFocusable(false);

		c.gridx += 1;
		panelRoot.add(textNomePaciente, c);

		comboExames.setPreferredSize(new Dimension(100, 20));
		comboExames.setMinimumSize(new Dimension(100, 20));

		c.gridx += 1;
		panelRoot.add(comboExames, c);

		textRack.setPreferredSize(new Dimension(65, 20));
		textRack.setMinimumSize(new Dimension(65, 20));

		c.gridx += 1;
		panelRoot.add(textRack, c);

		textCubeta.setPreferredSize(new Dimension(65, 20));
		textCubeta.setMinimumSize(new Dimension(65, 20));

		c.gridx += 1;
		panelRoot.add(textCubeta, c);

		buttonAddRequisicao.setPreferredSize(new Dimension(40, 20));
		buttonAddRequisicao.setMinimumSize(new Dimension(40, 20));

		c.gridx += 1;
		panelRoot.add(buttonAddRequisicao, c);

		c.gridx = 0;
		c.gridy += 1;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		c.weightx = 1;
		c.gridwidth = 7;
		panelRoot.add(scrollTable, c);

		panelButton.add(buttonEnviar);
		panelButton.add(buttonCancelar);
		c.gridx = 0;
		c.gridy += 1;
		c.weighty = 0;
		panelRoot.add(panelButton, c);

		// Leaving the barcode field triggers the exam lookup, which may add the position at once.
		textCodigoBarras.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				loadExamesRequisicao();
			}
		});

		tableRequisicao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (tableRequisicao.getSelectedRowCount() > 0) {
					// The selected row index is used directly on
					// requisicoes, which is valid because populateTable rebuilds the table from
					// that list in the same order.
					if (e.getKeyCode() == KeyEvent.VK_DELETE) {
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
	 * Checks the typed code and the selected exam against the batch and the caller's rows. With
	 * adicionaLista false it only validates, and with true it also appends the expanded exam rows.
	 * It returns true when at least one caller row has the same request code and exactly the
	 * selected exam, and shows "not found" otherwise.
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
		} else if (requisicoes.size() > 0) {
			// Duplicate checks compare on the code without its tube digits, which is the same form
			// stored in column 0.
			int digitosReq = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
			String requisicaoBase = requisicao.trim().length() > digitosReq ? requisicao.substring(0, digitosReq) : requisicao;
			for (int i = 0; i < requisicoes.size(); i++) {
				Object req[] = (Object[]) requisicoes.get(i);
				String r = req[0].toString();
				String rack = req[3].toString();
				String exame = req[2].toString();
				String rack_new = textRack.getText() + "," + textCubeta.getText();
				// A position held by another request is rejected. Rows of the same request may
				// share a position, because each exam of a request gets its own row there.
				if (!r.equalsIgnoreCase(requisicaoBase)) {
					if (rack_new.equalsIgnoreCase(rack)) {
						if (!repeticao) {
							Funcoes.mensagem(this, "Rack já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
							return false;
						}
					}
				}
				String examesCombo = comboExames.getSelectedItem().toString();
				// The exam check uses indexOf on the combo text, so a stored exam whose name is a
				// substring of the selected text also counts as already added.
				if (r.equalsIgnoreCase(requisicaoBase) && examesCombo.indexOf(exame) >= 0) {
					if (!repeticao) {
						Funcoes.mensagem(this, "Requisição já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}
				}
			}
		}
		// Codes longer than filial plus request digits lose the trailing tube digits. With 2, 6
		// and 2 digits, "0112345601" becomes "01123456". A shorter code is left as typed.
		if (requisicao.trim().length() > ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {
			requisicao = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
		}
		for (int i = 0; i < exames.size(); i++) {
			Object linha[] = (Object[]) exames.get(i);
			String req = linha[indexRequisicao].toString();
			// Each caller row supplies filial, aparelho and material, which BDUtil needs to decide
			// whether an exam splits into child exams.
			String fil_codigo = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = linha[indexAparelho].toString();
			String mco_codigo = linha[indexMaterial].toString();
			if (req.equalsIgnoreCase(requisicao)) {
				if (comboExames.getSelectedItem().equals(linha[indexExame])) {
					if (adicionaLista) {
						String exaReq = linha[indexExame].toString();
						// The exam cell can hold several names separated by spaces. Each name that
						// splits is replaced by its child names, other names are kept, and the
						// local list drops repeats. For example, "A B" with B splitting into C and
						// A yields A, C.
						String[] exasOld = exaReq.split(" ");
						ArrayList<String> exames = new ArrayList<String>();
						for (String s : exasOld) {
							if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, s, mco_codigo)) {
								ExameMaterial[] filhos = BDUtil.getExamesFilhos(fil_codigo, int_codigo, s, mco_codigo);
								for (ExameMaterial e : filhos) {
									if (!exames.contains(e.getNomeExame()))
										exames.add(e.getNomeExame());
								}
							} else {
								if (!exames.contains(s)) {
									exames.add(s);
								}
							}
						}
						// One batch row is added per resulting exam name, all at the current rack
						// and cuvette.
						for (int j = 0; j < exames.size(); j++) {
							String s = exames.get(j);
							Object line[] = new Object[6];
							line[0] = req;
							line[1] = linha[indexNomePaciente].toString();
							line[2] = s;
							line[3] = textRack.getText() + "," + textCubeta.getText();
							line[4] = linha[indexTubo].toString();
							line[5] = int_codigo;
							requisicoes.add(line);
						}
					}
					achou = true;
				}
			}
		}
		if (!achou) {
			Funcoes.mensagem(this, "Requisição não encontrada!", Funcoes.MENSAGEM_INFORMACAO);
		}
		return achou;
	}

	/**
	 * Runs when the barcode field loses focus. Codes whose trimmed length is neither the filial
	 * plus request digits nor that plus the tube digits are ignored, which leaves the combo and
	 * the patient as they were.
	 */
	private void loadExamesRequisicao() {
		String requisicao = textCodigoBarras.getText();
		if (Funcoes.textoVazio(requisicao))
			return;
		if (requisicao.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
				&& requisicao.trim().length() != ParametrosGerais.getDigitosTuboFilial()
						+ ParametrosGerais.getDigitosTuboRequisicao()
						+ ParametrosGerais.getDigitosTuboTubo()) {
			return;
		}
		comboExames.removeAllItems();
		for (int i = 0; i < exames.size(); i++) {
			Object linha[] = (Object[]) exames.get(i);
			String req = linha[indexRequisicao].toString();
			// A short code matches every row of the request. A full code is split into request and
			// tube parts. With 2, 6 and 2 digits, "0112345601" gives "01123456" and "01", and the
			// tube part must equal the row's tube after Funcoes.preencheZero brings it to the tube
			// digit count.
			if (requisicao.trim().length() == ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao()) {
				if (req.equalsIgnoreCase(requisicao)) {
					comboExames.addItem(linha[indexExame]);
					textNomePaciente.setText(linha[indexNomePaciente].toString());
				}
			} else {
				String tubo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial()
						+ ParametrosGerais.getDigitosTuboRequisicao());
				String rq = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial()
						+ ParametrosGerais.getDigitosTuboRequisicao());
				String tb = Funcoes.preencheZero(linha[indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());
				if (req.equalsIgnoreCase(rq) && tubo.equalsIgnoreCase(tb)) {
					comboExames.addItem(linha[indexExame]);
					textNomePaciente.setText(linha[indexNomePaciente].toString());
				}
			}
		}
		// With several exams the user picks one and presses OK. With one or none the position is
		// added at once, and with none validaRequisicao reports that no exam is selected.
		if (comboExames.getItemCount() > 1) {
			comboExames.setEnabled(true);
		} else {
			addRequisicao();
		}
	}

	/**
	 * Dispatches on the event source. Events from any other source, such as the exam combo, fall
	 * through and do nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonCancelar) {
			// Clearing before hiding makes getRequisicoes return an empty list to a caller that
			// cancelled.
			requisicoes.clear();
			setVisible(false);
		} else if (e.getSource() == buttonAddRequisicao) {
			addRequisicao();
		} else if (e.getSource() == buttonEnviar) {
			if (validarLote()) {
				enviar();
			}
		}
	}

	/**
	 * Requires rack and cuvette text, validates without changing the batch, then adds the rows and
	 * prepares the next position. Non-numeric rack or cuvette text raises NumberFormatException
	 * before any row is added, and that exception and any SQLException from the exam lookups are
	 * reported through ErrorLogger.
	 */
	private void addRequisicao() {
		try {
			if (Funcoes.textoVazio(textRack.getText())) {
				Funcoes.mensagem(this, "Rack não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
			} else if (Funcoes.textoVazio(textCubeta.getText())) {
				Funcoes.mensagem(this, "Cubeta não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
			} else {
				if (validaRequisicao(false)) {
					// Moves to the next position. Past MAX_CUBETA the cuvette returns to 1 and the
					// rack advances, and past MAX_RACK the rack wraps to 1. With 30 racks of 10,
					// rack 30 cuvette 10 becomes rack 1 cuvette 1. Both are read before any row is
					// added.
					int cubeta = Integer.parseInt(textCubeta.getText()) + 1;
					int rack = Integer.parseInt(textRack.getText());
					validaRequisicao(true); // A validac\u00e3o j\u00e1 foi feita. Essa linha esta sendo executada s&oacute; para adicionar &agrave; lista as requisicoes filhas.
					if (cubeta > MAX_CUBETA) {
						cubeta = 1;
						rack++;
					}
					if (rack > MAX_RACK) {
						rack = 1;
					}
					// After the rows are added, the table is rebuilt and the fields are reset so
					// the next tube can be scanned straight away at the advanced position.
					populateTable();
					textNomePaciente.setText("");
					comboExames.removeAllItems();
					textRack.setText(Integer.toString(rack));
					textCubeta.setText(Integer.toString(cubeta));
					textCodigoBarras.setText("");
					textCodigoBarras.grabFocus();
				}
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
	 * Rebuilds the table from requisicoes by removing row 0 until none remain, then adding each
	 * batch row in order. This keeps the table rows and the list indices aligned.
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
		String r = rack[1];
		textRack.setText(r.substring(0, r.indexOf(",")));
		textCubeta.setText(r.substring(r.indexOf(",") + 1));
		textCubeta.grabFocus();
	}

	/**
	 * Returns the list itself, so the clear done by Cancelar is visible to whoever holds it.
	 */
	public ArrayList getRequisicoes() {
		return requisicoes;
	}

	/**
	 * Reloads the pending exams from the pending tab, then rejects the batch if any row whose
	 * request exists among the caller's rows uses a "rack,cubeta" value already recorded on a
	 * pending exam. Codes are parsed as int, so a non-numeric code throws NumberFormatException,
	 * and codes that differ only in leading zeros, such as "01123456" and "1123456", compare
	 * equal.
	 */
	private boolean validarLote() {
		((AbaDefaultPendentes) equip.examesPendentes).reloadExames();
		ArrayList pendentes = ((AbaDefaultPendentes)equip.examesPendentes).getExames();
		for (int i = 0; i < requisicoes.size(); i++) {
			int row = 0;
			Object req[] = (Object[]) requisicoes.get(i);

			int requisicao = Integer.parseInt(req[0].toString());
			row = validaExisteExame(requisicao);
			if (row >= 0 && req[3] != null) {
				String rack = req[3].toString();
				if (validaExisteExamePendente(rack, pendentes)) {
					Funcoes.mensagem(this, "A rack " + rack + " já esta cadastrada\npara exame que espera retorno!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns the index of the first caller row whose request code, parsed as int, equals the
	 * given number, or -1 if there is none.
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
	 * Compares a position, ignoring case, with the indexRack column of each pending row. Rows with
	 * null in that column are skipped.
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
		ThreadEnvio envio = new ThreadEnvio(requisicoes, indexRequisicao, indexRack, indexTubo, indexAparelho, aba , repeticao);
		// The buttons and the table stay disabled while the thread runs. This prevents a second
		// send or a cancel, and the dialog hides when envioFinalizado is called.
		buttonEnviar.setEnabled(false);
		buttonCancelar.setEnabled(false);
		buttonAddRequisicao.setEnabled(false);
		tableRequisicao.setEnabled(false);
		// The listener is registered before start, so the thread cannot finish before this dialog
		// is listening.
		envio.addEnvioRackListener(this);
		envio.start();
	}

	/**
	 * Called by ThreadEnvio when sending ends. Hiding the modal dialog returns control to the
	 * caller.
	 */
	public void envioFinalizado() {
		setVisible(false);
	}

}
