/*
 * A modal dialog builds a batch of tubes, each placed at a rack position, to send to the
 * instrument. The operator scans a barcode, and leaving that field makes loadExamesRequisicao fill
 * the exam combo from the caller's exames rows. OK runs validaRequisicao twice: the first call
 * only checks, and the second expands the exam into rows of requisicoes, which populateTable
 * mirrors in the table. Enviar can check the batch against pending exams with validarLote, then
 * hands requisicoes to a ThreadEnvio whose completion callback hides the dialog. Cancel empties
 * requisicoes, so a caller reading getRequisicoes after the modal returns gets nothing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urisys1800;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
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
	 * Its examesPendentes tab is reloaded and read by validarLote to find racks already waiting
	 * for results.
	 */
	private AbstractInterfaceamento equip;
	private JPanel panelRoot = new JPanel(new GridBagLayout());
	/**
	 * Rows from the caller, each an Object[] read through the index fields below; this class only
	 * searches the list and never changes it.
	 */
	private ArrayList exames;

	/**
	 * Column positions inside each exames row; a negative indexCodigoApoiado turns off the
	 * alternate code lookup in loadExamesRequisicao.
	 */
	private int indexRequisicao;
	private int indexNomePaciente;
	private int indexExame;
	private int indexRack;
	private int indexTubo;
	private int indexAparelho;
	private int indexMaterial;
	private int indexCodigoApoiado;
	/**
	 * When true, Enviar skips validarLote.
	 */
	private boolean reenvio;

	private PanelAbaAbstrata aba;

	/**
	 * Sized for a full tube barcode: filial digits plus requisition digits plus tube digits.
	 */
	private TTextField textCodigoBarras = ComponenteFactory.novoTTextField(ParametrosGerais.getDigitosTuboFilial()
	        + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), 1);
	private TTextField textNomePaciente = ComponenteFactory.novoTTextField(50, 3);
	private TTextField textRack = ComponenteFactory.novoTTextField(6, 1);
	private TTextField textPosicao = ComponenteFactory.novoTTextField(4, 1);

	private JComboBox comboExames = ComponenteFactory.novoJComboBox(this);

	private JButton buttonAddRequisicao = ComponenteFactory.novoJButton("OK", 'o', this);

	private ModeloGridTable tableModel = new ModeloGridTable(new String[] { "Código", "Paciente", "Exame", "Rack", "Tubo" });

	private JTable tableRequisicao = new JTable(tableModel);
	private JScrollPane scrollTable = new JScrollPane(tableRequisicao);
	private JPanel panelButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar", 'e', this);

	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);

	private InterfaceListener interfaceUrisys;
	/**
	 * Rows being built for sending, each an Object[5] holding requisition, patient, a single exam,
	 * "rack^posicao" and tube; the table shows the same rows in the same order.
	 */
	private ArrayList requisicoes = new ArrayList();

	public RequisicaoRack(JFrame parent, AbstractInterfaceamento equip, ArrayList exames, int indexRequisicao, int indexNomePaciente,
	        int indexExame, int indexRack, int indexTubo, int indexAparelho, int indexMaterial, int indexCodigoApoiado,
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
		this.indexCodigoApoiado = indexCodigoApoiado;
		this.reenvio = reenvio;
		this.aba = aba;
		// The window close button is ignored, so only Cancel or envioFinalizado hides the dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// interfaceUrisys stays null unless the port's listener is an InterfaceListener; adding
		// rows and sending both read the per-position exam limit from it.
		AbstractInterfaceamentoListener interfaceUrisys = aba.getConfiguracaoPortaSelecionada().getInterfacementoListener();
		if (interfaceUrisys instanceof InterfaceListener) {
			this.interfaceUrisys = (InterfaceListener) interfaceUrisys;
		}
		configTela();
	}

	private void configTela() {

		setPreferredSize(new Dimension(650, 350));
		setTitle("Rack");
		// Modal, so the caller's setVisible(true) blocks until the dialog is hidden and the caller
		// can then read getRequisicoes.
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
		panelRoot.add(new JLabel("Rack"), c);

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

		textRack.setPreferredSize(new Dimension(65, 20));
		textRack.setMinimumSize(new Dimension(65, 20));

		c.gridx++;
		panelRoot.add(textRack, c);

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
		// The table spans seven grid columns, covering the whole input row above it.
		c.gridwidth = 7;
		panelRoot.add(scrollTable, c);

		panelButton.add(buttonEnviar);
		panelButton.add(buttonCancelar);

		c.gridx = 0;
		c.gridy++;
		c.weighty = 0;
		panelRoot.add(panelButton, c);

		// Leaving the barcode field looks up its exams, so the combo is filled before OK is
		// pressed.
		textCodigoBarras.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				loadExamesRequisicao();
			}
		});

		// Delete removes the list entry at the selected table index; this works because
		// populateTable rebuilds the table in list order.
		tableRequisicao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (tableRequisicao.getSelectedRowCount() > 0) {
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
	 * Asks for a new rack through SolicitarRack and writes it into column 3 of the table; an empty
	 * answer, as after Cancel, leaves the cell as it was.
	 */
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
	 * Returns false with a message when the barcode is empty, no exam is selected, the rack
	 * position is taken by another requisition, the exam was already added, or no exames row
	 * matches. With adicionaLista false it only validates; with true it also appends one
	 * requisicoes row per exam.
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

		if (requisicoes.size() > 0) {
			// Example with 2 filial and 6 requisition digits: digitosReq is 8, so a 10-character
			// barcode "0112345601" gives requisicaoBase "01123456", the form stored in column 0.
			int digitosReq = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
			String requisicaoBase = requisicao.trim().length() > digitosReq ? requisicao.substring(0, digitosReq) : requisicao;
			for (int i = 0; i < requisicoes.size(); i++) {
				Object[] req = (Object[]) requisicoes.get(i);
				String r = req[0].toString();
				String rack = req[3].toString();
				String exame = req[2].toString();

				// a rack é guardada no formato "rack^posicao"
				String rackPos = String.format("%s^%s", textRack.getText(), textPosicao.getText());
				// A rack position may be shared only by rows of the same requisition, because the
				// several exam rows of one tube use the same position.
				if (!r.equalsIgnoreCase(requisicaoBase) && rackPos.equalsIgnoreCase(rack)) {
					Funcoes.mensagem(this, "Rack já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}

				String examesCombo = comboExames.getSelectedItem().toString();
				// indexOf is a substring test: the combo item holds the space-separated exam list,
				// so if any single exam from it was already added, the whole item is rejected.
				if (r.equalsIgnoreCase(requisicaoBase) && examesCombo.indexOf(exame) >= 0) {
					Funcoes.mensagem(this, "Requisição já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}
			}
		}
		// The barcode is cut the same way as requisicaoBase, so a full tube barcode matches the
		// requisition column.
		if (requisicao.trim().length() > ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {
			requisicao = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
		}
		for (int i = 0; i < this.exames.size(); i++) {
			Object[] linha = (Object[]) this.exames.get(i);
			String req = linha[indexRequisicao].toString();
			String fil_codigo = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = linha[indexAparelho].toString();
			String mco_codigo = linha[indexMaterial].toString();
			// Rows must match both the requisition and the exam item chosen in the combo; every
			// matching row adds its own rows.
			if (req.equalsIgnoreCase(requisicao) && comboExames.getSelectedItem().equals(linha[indexExame]) == true) {
				if (adicionaLista) {
					String exaReq = linha[indexExame].toString();
					// The exam field is a space-separated list. An exam for which
					// BDUtil.isExameDesmembrado holds is replaced by its child exam names, and
					// duplicates are dropped in first-seen order.
					String[] exasOld = exaReq.split(" ");
					ArrayList exames = new ArrayList();
					for (String s : exasOld) {
						if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, s, mco_codigo)) {
							ExameMaterial filhos[] = BDUtil.getExamesFilhos(fil_codigo, int_codigo, s, mco_codigo);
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

					// Example: with a limit of 3 and exams A B C D, the warning lists D, and only
					// A, B and C become rows.
					if (interfaceUrisys.getQtdeExamesTotalRack() < exames.size()) {
						StringBuilder s = new StringBuilder();
						s.append("O total de exames da requisição execede o números de exames suportado por posição de rack do aparelho!\n");
						s.append("Os exames abaixo não serão enviados para o aparelho:\n");
						for (int j = interfaceUrisys.getQtdeExamesTotalRack(); j < exames.size(); j++) {
							s.append(exames.get(j)).append("\n");
						}
						Funcoes.mensagem(this, s.toString(), Funcoes.MENSAGEM_AVISO);
					}

					for (int j = 0; j < interfaceUrisys.getQtdeExamesTotalRack() && j < exames.size(); j++) {
						String s = (String) exames.get(j);
						Object[] line = new Object[5];
						line[0] = req;
						line[1] = linha[indexNomePaciente].toString();
						line[2] = s;
						// Every row added here gets the same "rack^posicao" value, taken from the
						// input fields.
						line[3] = String.format("%s^%s", textRack.getText(), textPosicao.getText());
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
	 * Accepts only barcodes whose trimmed length equals filial plus requisition digits, or that
	 * plus tube digits. For any other length it returns and leaves the combo as it was.
	 */
	private void loadExamesRequisicao() {
		String requisicao = textCodigoBarras.getText();
		String codigoApoiado = textCodigoBarras.getText();
		if (Funcoes.textoVazio(requisicao)) {
			return;
		}
		if (requisicao.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
		        && requisicao.trim().length() != ParametrosGerais.getDigitosTuboFilial()
		                + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
			return;
		}
		comboExames.removeAllItems();
		// Each matching row adds its exam item and overwrites the patient name, so the last match
		// decides which name is shown.
		for (int i = 0; i < exames.size(); i++) {
			Object[] linha = (Object[]) exames.get(i);
			String req = linha[indexRequisicao].toString();
			if (requisicao.trim().length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {
				if (req.equalsIgnoreCase(requisicao)) {
					comboExames.addItem(linha[indexExame]);
					textNomePaciente.setText(linha[indexNomePaciente].toString());
				}
			} else {
				// For a full tube barcode, the tube part after the requisition is compared with
				// the row's tube brought to the tube width by Funcoes.preencheZero.
				String tubo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
				String rq = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
				String tb = Funcoes.preencheZero(linha[indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());
				if (req.equalsIgnoreCase(rq) && tubo.equalsIgnoreCase(tb)) {
					comboExames.addItem(linha[indexExame]);
					textNomePaciente.setText(linha[indexNomePaciente].toString());
				} else {
					// o código lido pode ser o código do apoiado; nesse caso troca pela requisição
					if (indexCodigoApoiado > -1 && linha[indexCodigoApoiado] != null
					        && !Funcoes.textoVazio(linha[indexCodigoApoiado].toString())
					        && linha[indexCodigoApoiado].toString().equals(codigoApoiado)) {
						comboExames.addItem(linha[indexExame]);
						textNomePaciente.setText(linha[indexNomePaciente].toString());
						req = linha[indexRequisicao].toString();
						// Replacing the barcode text with the row's requisition makes the later OK
						// checks work on the requisition instead of the alternate code.
						textCodigoBarras.setText(req);
					}
				}
			}
		}
		// An empty combo is disabled, and validaRequisicao then refuses OK because no exam is
		// selected.
		comboExames.setEnabled(comboExames.getItemCount() > 0);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonCancelar) {
			requisicoes.clear();
			setVisible(false);
		} else if (e.getSource() == buttonAddRequisicao) {
			addRequisicao();
		} else if (e.getSource() == buttonEnviar) {
			// A resend skips the check against pending racks.
			if (reenvio || validarLote()) {
				enviar();
			}
		}
	}

	/**
	 * The first validaRequisicao call only checks, so an empty rack or position is reported before
	 * any row is added. The second call appends the rows, then the inputs are cleared for the next
	 * tube.
	 */
	private void addRequisicao() {
		try {
			if (!validaRequisicao(false)) {
				return;
			}
			if (Funcoes.textoVazio(textRack.getText())) {
				Funcoes.mensagem(this, "Rack não preenchida!", Funcoes.MENSAGEM_INFORMACAO);

			} else {
				if (!Funcoes.textoVazio(textPosicao.getText())) {
					// The position advances by one for the next tube. Non-numeric text goes to the
					// NumberFormatException handler before any row is added.
					int posicao = Integer.parseInt(textPosicao.getText());
					validaRequisicao(true);
					posicao++;
					populateTable();
					textNomePaciente.setText("");
					comboExames.removeAllItems();
					textPosicao.setText(Integer.toString(posicao));
					textCodigoBarras.setText("");
					textCodigoBarras.grabFocus();
				} else {
					Funcoes.mensagem(this, "Posição da Rack não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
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
	 * Clears the model from the top and refills it from requisicoes, so table row i always matches
	 * list entry i.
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

	/**
	 * Loads the selected row back into the inputs; the stored "rack^posicao" is split on the caret
	 * into rack and position.
	 */
	private void editaRequisicao() {
		int row = tableRequisicao.getSelectedRow();
		Object[] req = (Object[]) requisicoes.get(row);
		textCodigoBarras.setText(req[indexRequisicao].toString());
		textNomePaciente.setText(req[indexNomePaciente].toString());
		String[] rack = req[indexRack].toString().split("\\^", 0);
		textRack.setText(rack[0]);
		textPosicao.setText(rack[1]);
		textPosicao.grabFocus();
	}

	public ArrayList getRequisicoes() {
		return requisicoes;
	}

	/**
	 * <p>
	 * Valida o lote de requisições adicionadas, verificando se alguma rack já
	 * está cadastrada para exame pendente.
	 * </p>
	 * 
	 * @return Verdadeiro ou falso conforme validação.
	 */
	private boolean validarLote() {
		((AbaDefaultPendentes) (equip.examesPendentes)).reloadExames();
		// Pending exams are reloaded first so the check sees the current pending list.
		ArrayList pendentes = ((AbaDefaultPendentes) (equip.examesPendentes)).getExames();
		for (int i = 0; i < requisicoes.size(); i++) {
			Object[] req = (Object[]) requisicoes.get(i);
			// Requisitions are compared as integers, so leading zeros do not matter; a non-numeric
			// value throws NumberFormatException out of this method.
			int requisicao = Integer.parseInt(req[indexRequisicao].toString());
			int row = validaExisteExame(requisicao);
			if (row >= 0) {
				// Rows with no rack value are skipped.
				if (req[3] == null) {
					continue;
				}
				String rack = (req[3].toString());
				if (validaExisteExamePendente(rack, pendentes)) {
					Funcoes.mensagem(this, "A rack " + rack + " já esta cadastrada\npara exame que espera retorno!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns the index of the first exames row whose requisition equals the number, or -1; for
	 * example "0012" matches 12.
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
	 * True when any pending row's rack column equals the given "rack^posicao" text, ignoring case;
	 * pending rows with a null rack are skipped.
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

	private void enviar() {
		// The buttons and the table are disabled so a send cannot start twice or be cancelled
		// midway. envioFinalizado then closes the dialog.
		ThreadEnvio envio = new ThreadEnvio(requisicoes, indexRequisicao, indexRack, indexTubo, aba,
		        interfaceUrisys.getQtdeExamesTotalRack());
		buttonEnviar.setEnabled(false);
		buttonCancelar.setEnabled(false);
		buttonAddRequisicao.setEnabled(false);
		tableRequisicao.setEnabled(false);
		// The listener is registered before start, so the thread already has this dialog as its
		// listener when it runs.
		envio.addEnvioRackListener(this);
		envio.start();
	}

	/**
	 * Callback from the EnvioRackListener registered in enviar; hiding the modal dialog returns
	 * control to the code that opened it.
	 */
	public void envioFinalizado() {
		setVisible(false);
	}

}
