package evtevex.laboratorio.interfaceamento.interfaces.beckmancx5;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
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
 * Dialog de requisição de Rack
 */
public class RequisicaoRack extends JDialog implements ActionListener, EnvioRackListener {
	private AbstractInterfaceamento equip;
	private InterfaceConfiguracao configuracao;

	/** JPanel - objeto que representará raiz */
	private JPanel panelRoot = new JPanel(new GridBagLayout());

	private int MAX_RACK = 30;
	private int MAX_CUBETA = 10;

	/** ArrayList que representará exames */
	private ArrayList exames;
	private int indexRequisicao;
	private int indexCodigo;
	private int indexNomePaciente;
	private int indexExame;
	private int indexRack;
	private int indexTubo;
	private int indexAparelho;
	private int indexMaterial;
	private int indexCodigoApoiado;

	private boolean repeticao;

	private PanelAbaAbstrata aba;

	/** campo do Código de Barras */
	private TTextField textCodigoBarras = ComponenteFactory.novoTTextField(ParametrosGerais.getDigitosTuboFilial()
		+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), 1);

	/** campo do nome do paciente */
	private TTextField textNomePaciente = ComponenteFactory.novoTTextField(50, 3);

	/** campo de Rack */
	private TTextField textRack = ComponenteFactory.novoTTextField(6, 1);

	/** campo de Cubeta */
	private TTextField textCubeta = ComponenteFactory.novoTTextField(6, 1);

	/** combo que representará exame(s) */
	private JComboBox comboExames = ComponenteFactory.novoJComboBox(this);

	private JButton buttonAddRequisicao = ComponenteFactory.novoJButton("OK", 'o', this);

	/** model da tabela de requisição */
	private ModeloGridTable tableModel = new ModeloGridTable(new String[] { "Código", "Paciente", "Exame", "Rack", "Tubo" });

	/** tabela de requição */
	private JTable tableRequisicao = new JTable(tableModel);

	/** JScrollPane pra tabela de requisição de exame */
	private JScrollPane scrollTable = new JScrollPane(tableRequisicao);

	private JPanel panelButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar", 'e', this);

	/** Botão cancelar */
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);

	/** lista de requisições */
	private ArrayList requisicoes = new ArrayList();

	/**
	 * Construtor
	 * @param parent - frame que disparou o evento
	 * @param equip - interface
	 * @param exames - exames a serem interfaceados
	 * @param indexCodigo - indice da coluna código
	 * @param indexRequisicao - indice da coluna requisicao
	 * @param indexNomePaciente - indice da coluna nome do paciente
	 * @param indexExame - indice da coluna exame(s)
	 * @param indexRack - indice da coluna rack
	 * @param indexTubo - indice da coluna tubo
	 * @param indexAparelho - indice da coluna aparelho (interface)
	 * @param indexCodigoApoiado - indice da coluna código do tubo apoiado
	 * @param aba - aba definida da interface
	 */
	public RequisicaoRack(JFrame parent, AbstractInterfaceamento equip, ArrayList exames, int indexCodigo, int indexRequisicao,
		int indexNomePaciente, int indexExame, int indexRack, int indexTubo, int indexAparelho, int indexMaterial, int indexCodigoApoiado,
		PanelAbaAbstrata aba, boolean repeticao) {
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
		this.indexCodigo = indexCodigo;
		this.indexCodigoApoiado = indexCodigoApoiado;

		// The port configuration is taken from the first exam only, so exames must hold at least
		// one row. Element 5 of that row is passed as the interface code.
		Object[] r = (Object[]) exames.get(0);
		String fil_codigo = (String) r[indexRequisicao];
		if (Funcoes.textoVazio(fil_codigo) || !Funcoes.isNumeric(fil_codigo))
			fil_codigo = (String) r[indexCodigo];

		// Keeps only the filial prefix, so the code must be at least that long.
		fil_codigo = fil_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		final String int_codigo = (String) r[5];

		ConfiguracaoSerial c = aba.getConfiguracaoPorta(fil_codigo, int_codigo);

		configuracao = new InterfaceConfiguracao();
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());

		try {

			MAX_RACK = Integer.parseInt(configuracao.getQtdeRack());
			MAX_CUBETA = Integer.parseInt(configuracao.getQtdeCubetasPorRack());

		} catch (Exception e) {}

		// The window close button does nothing, so the dialog ends only through Cancelar, which
		// clears the list, or when sending finishes.
		super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		configTela();

	}

	/**
	 * Configuração da tela
	 */
	private void configTela() {
		super.setPreferredSize(new Dimension(750, 350));
		super.setTitle("Rack");
		// Modal: setVisible(true) blocks the caller until the dialog is hidden, and only then can
		// getRequisicoes be read.
		super.setModal(true);
		super.setResizable(false);
		super.setLayout(new BorderLayout());

		// definição das colunas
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
		panelRoot.add(new JLabel("Cubeta"), c);

		// campo do código de barras
		textCodigoBarras.setPreferredSize(new Dimension(130, 20));
		textCodigoBarras.setMinimumSize(new Dimension(130, 20));
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.fill = GridBagConstraints.NONE;
		panelRoot.add(textCodigoBarras, c);

		// campo do nome do paciente
		textNomePaciente.setPreferredSize(new Dimension(250, 20));
		textNomePaciente.setMinimumSize(new Dimension(250, 20));
		textNomePaciente.setEditable(false);
		textNomePaciente.setFocusable(false);
		c.gridx++;
		panelRoot.add(textNomePaciente, c);

		// combo de exame(s)
		comboExames.setPreferredSize(new Dimension(100, 20));
		comboExames.setMinimumSize(new Dimension(100, 20));
		c.gridx++;
		panelRoot.add(comboExames, c);

		// campo da rack
		textRack.setPreferredSize(new Dimension(65, 20));
		textRack.setMinimumSize(new Dimension(65, 20));
		c.gridx++;
		panelRoot.add(textRack, c);
		// campo da cubeta
		textCubeta.setPreferredSize(new Dimension(65, 20));
		textCubeta.setMinimumSize(new Dimension(65, 20));
		c.gridx++;
		panelRoot.add(textCubeta, c);

		// Botão da requisição
		buttonAddRequisicao.setPreferredSize(new Dimension(40, 20));
		buttonAddRequisicao.setMinimumSize(new Dimension(40, 20));
		c.gridx++;
		panelRoot.add(buttonAddRequisicao, c);

		// JScrollPane da tabela de requisições
		c.gridx = 0;
		c.gridy = c.gridy + 1;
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

		// ação do código de barras perder o foco
		textCodigoBarras.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {

				loadExamesRequisicao();

			}
		});

		// ação de pressionar uma tecla sobre a tabela de requisição
		tableRequisicao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// delete
				if (tableRequisicao.getSelectedRowCount() > 0 && e.getKeyCode() == KeyEvent.VK_DELETE) {
					// The selected table row index is used as the list index. This holds because
					// populateTable rebuilds the table from requisicoes in list order.
					requisicoes.remove(tableRequisicao.getSelectedRow());
					populateTable();
				}
			}
		});

		super.add(panelRoot, BorderLayout.CENTER);

		Funcoes.montaEnter(panelRoot);

		super.pack();
		super.setLocationRelativeTo(null);
	}

	/**
	 * Validação da requisição preenchida
	 * @param adicionaLista - se true, adiciona o(s) exame(s) encontrado(s) à lista de requisições
	 * @return - true se a requisição foi encontrada
	 * @throws SQLException
	 */
	private boolean validaRequisicao(boolean adicionaLista) throws SQLException {
		if (Funcoes.textoVazio(textRack.getText())) {

			return false;
		}

		if (Funcoes.textoVazio(textCubeta.getText())) {

			return false;
		}

		String requisicao = textCodigoBarras.getText();

		boolean achou = false;

		final DescritorCodigoEtiqueta descritorCodigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(requisicao);
		if (descritorCodigoEtiqueta != null) {
			// A label read by the descriptor is rebuilt as filial + requisição + tubo, each padded
			// to its digit count. With 2, 6 and 2 digits that gives 10 characters, one of the
			// lengths accepted by the lookup.
			requisicao = Funcoes.preencheZero(descritorCodigoEtiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial())
				+ Funcoes.preencheZero(descritorCodigoEtiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao())
				+ Funcoes.preencheZero(descritorCodigoEtiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
		}

		// verifica se já existe o exame na rack
		// The rows keep filial + requisição, so the code is compared without its tube digits.
		int digitosReq = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
		String requisicaoBase = requisicao.trim().length() > digitosReq ? requisicao.substring(0, digitosReq) : requisicao;
		if (requisicoes.size() > 0) {
			for (int i = 0; i < requisicoes.size(); i++) {
				Object[] req = (Object[]) requisicoes.get(i);
				String r = req[0].toString();
				String rack = req[3].toString();
				String exame = req[2].toString();

				// The position is kept as the single text "rack,cubeta", so it is compared by
				// exact text here, in column 3 and against the pendentes rack column.
				String rack_new = textRack.getText() + "," + textCubeta.getText();

				// A position already used by another requisição is refused, unless repeticao is
				// set.
				if (!r.equalsIgnoreCase(requisicaoBase) && rack_new.equalsIgnoreCase(rack)) {
					if (!repeticao) {
						Funcoes.mensagem(this, "Rack já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}
				}

				String examesCombo = comboExames.getSelectedItem() != null ? comboExames.getSelectedItem().toString() : "";
				// The same requisição is refused when its exam appears inside the combo text. This
				// is a substring test, so one exam name contained in another also matches.
				// Repeticao turns it off.
				if (r.trim().equalsIgnoreCase(requisicaoBase.trim()) && examesCombo.indexOf(exame) >= 0 && !repeticao) {
					Funcoes.mensagem(this, "Requisição já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
					ScreenUtil.requisitarFoco(textCodigoBarras);
					return false;
				}
			}
		}

		// Cuts the code to filial + requisição so a code scanned with tube digits still matches
		// the rows. With 2, 6 and 2 digits, a 10-character code keeps its first 8.
		if (requisicao.trim().length() > ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao())
			requisicao = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());

		// Pega o(s) exame(s) da requisição
		for (int i = 0; i < exames.size(); i++) {
			Object[] linha = (Object[]) this.exames.get(i);

			String req = linha[indexRequisicao].toString();
			String codigoApoiado = linha[indexCodigoApoiado] != null ? linha[indexCodigoApoiado].toString() : null;

			if (Funcoes.textoVazio(req) || !Funcoes.isNumeric(req))
				req = linha[indexCodigo].toString();

			if (Funcoes.textoVazio(req) || !Funcoes.isNumeric(req))
				req = linha[indexCodigo].toString();

			// The apoiado code carries tube digits at its end; they are dropped so it compares
			// like a bare requisição.
			codigoApoiado = !Funcoes.textoVazio(codigoApoiado) ? codigoApoiado.substring(0, codigoApoiado.length()
				- ParametrosGerais.getDigitosTuboTubo()) : "";

			final String fil_codigo = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
			final String int_codigo = linha[indexAparelho].toString();
			final String mco_codigo = linha[indexMaterial].toString();

			if ((req.equalsIgnoreCase(requisicao) || requisicao.equalsIgnoreCase(codigoApoiado))
				&& comboExames.getSelectedItem() != null && comboExames.getSelectedItem().equals(linha[indexExame])) {

				if (adicionaLista) {

					String exaReq = linha[indexExame].toString();
					// The cell can hold several exams separated by spaces. A desmembrado exam is
					// replaced by its child exams, and repeated names are added once, so one row
					// is made per distinct exam.
					String[] exasOld = exaReq.split(" ");

					ArrayList<String> exames = new ArrayList<String>();
					for (String s : exasOld) {
						if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, s, mco_codigo)) {

							final ExameMaterial[] filhos = BDUtil.getExamesFilhos(fil_codigo, int_codigo, s, mco_codigo);

							for (ExameMaterial e : filhos) {
								if (!exames.contains(e.getNomeExame())) {
									exames.add(e.getNomeExame());
								}
							}

						} else if (!exames.contains(s)) {
							exames.add(s);
						}
					}
					for (int j = 0; j < exames.size(); j++) {
						String s = exames.get(j);
						// grava a requisicao com suas informações
						Object[] line = new Object[6];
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

		if (!achou)
			Funcoes.mensagem(this, "Requisição não encontrada!", Funcoes.MENSAGEM_INFORMACAO);

		return achou;
	}

	/**
	 * Método que retorna(s) exame(s) pela requisição
	 */
	private void loadExamesRequisicao() {
		String requisicao = textCodigoBarras.getText();
		final String codigoDigitado = requisicao;

		// converte o código da etiqueta pelo descritor, se houver
		DescritorCodigoEtiqueta descritorCodigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(requisicao);
		if (descritorCodigoEtiqueta != null) {
			requisicao = Funcoes.preencheZero(descritorCodigoEtiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial())
				+ Funcoes.preencheZero(descritorCodigoEtiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao())
				+ Funcoes.preencheZero(descritorCodigoEtiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
		}

		if (Funcoes.textoVazio(requisicao))
			return;

		// Only two lengths are looked up: filial + requisição, or that plus tube. Anything else
		// leaves the combo and patient name as they were.
		if (requisicao.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
			&& requisicao.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
				+ ParametrosGerais.getDigitosTuboTubo())
			return;

		comboExames.removeAllItems();

		// Faz procura na coluna de código ou requisição do host, dependendo se
		// existe de ID
		for (int i = 0; i < exames.size(); i++) {
			Object[] linha = (Object[]) this.exames.get(i);

			String req = linha[indexRequisicao].toString();
			String codigoApoiado = linha[indexCodigoApoiado] != null ? linha[indexCodigoApoiado].toString() : null;

			if (Funcoes.textoVazio(req) || !Funcoes.isNumeric(req))
				req = linha[indexCodigo].toString();

			// The short form matches by requisição or by apoiado code. The long form must also
			// match the tube, padded to the tube digit count. The apoiado test uses the text as
			// typed, not the descriptor conversion.
			if (requisicao.trim().length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {

				codigoApoiado = !Funcoes.textoVazio(codigoApoiado) ? codigoApoiado.substring(0, codigoApoiado.length()
					- ParametrosGerais.getDigitosTuboTubo()) : "";

				if (req.equalsIgnoreCase(requisicao) || codigoDigitado.equalsIgnoreCase(codigoApoiado)) {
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

		// The user must choose only when several exams match. With one or none, the add runs at
		// once and skips the field messages; with none it ends in "Requisição não encontrada!" or
		// silently if rack or cubeta is empty.
		if (comboExames.getItemCount() > 1)
			comboExames.setEnabled(true);
		else
			addRequisicao(true);

	}

	/**
	 * Evento de botões.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonCancelar) {

			// Clearing the list makes getRequisicoes return an empty list after a cancel.
			requisicoes.clear();

			super.setVisible(false);

		} else if (e.getSource() == buttonAddRequisicao) {

			addRequisicao(false);

		} else if (e.getSource() == buttonEnviar) {
			if (validarLote())
				enviar();
		}
	}

	/**
	 * Adiciona a requisição e seu exame na tabela de requisições
	 */
	private void addRequisicao(boolean isLoadExames) {
		try {
			if (!isLoadExames) {

				if (Funcoes.textoVazio(textRack.getText())) {
					Funcoes.mensagem(this, "Rack não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
					ScreenUtil.requisitarFoco(this.textRack);
					return;
				}

				if (Funcoes.textoVazio(textCubeta.getText())) {
					Funcoes.mensagem(this, "Cubeta não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
					ScreenUtil.requisitarFoco(this.textCubeta);
					return;
				}

				// An exam item whose text is empty is reported as a missing requisição; a null
				// selection is reported as no exam selected.
				if (comboExames.getSelectedItem() != null && Funcoes.textoVazio(comboExames.getSelectedItem().toString())) {
					Funcoes.mensagem(this, "Requisição não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
					return;
				}

				if (comboExames.getSelectedItem() == null) {
					Funcoes.mensagem(this, "Exame não selecionado!", Funcoes.MENSAGEM_INFORMACAO);
					return;
				}
			}

			// The first pass only checks, so the list is untouched when a duplicate or a miss is
			// found; the second pass repeats the same checks on the same list and then appends the
			// rows.
			if (validaRequisicao(false)) {
				// Advances to the next free position after a successful add. With MAX_CUBETA 10
				// and MAX_RACK 30, rack 3 cubeta 10 becomes rack 4 cubeta 1, and rack 30 cubeta 10
				// becomes rack 1 cubeta 1. Non-numeric rack or cubeta text throws
				// NumberFormatException, which is handled below before any row is added.
				int cubeta = Integer.parseInt(textCubeta.getText()) + 1;
				int rack = Integer.parseInt(textRack.getText());
				validaRequisicao(true);

				if (cubeta > MAX_CUBETA) {
					cubeta = 1;
					rack++;
				}

				if (rack > MAX_RACK) {
					rack = 1;
				}

				populateTable();
				textNomePaciente.setText("");
				comboExames.removeAllItems();
				textRack.setText(Integer.toString(rack));
				textCubeta.setText(Integer.toString(cubeta));
				textCodigoBarras.setText("");
				textCodigoBarras.grabFocus();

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
	 * Build da tabela de requição.
	 */
	private void populateTable() {
		// All current lines are removed before the list is copied back, so the table always
		// mirrors requisicoes exactly.
		while (tableRequisicao.getRowCount() > 0) {
			tableModel.removeLine(0);
		}

		for (int i = 0; i < this.requisicoes.size(); i++) {
			Object[] o = (Object[]) this.requisicoes.get(i);
			tableModel.addLine(o);
		}

		tableRequisicao.setModel(tableModel);
	}

	/**
	 * Método para edição de requisição na própria tela.
	 */
	@SuppressWarnings("unused")
	private void editaRequisicao() {
		// pega o ArrayList do objeto selecionado para edição
		int row = tableRequisicao.getSelectedRow();
		Object[] req = (Object[]) requisicoes.get(row);

		// requisição
		String codigoBarras = req[indexRequisicao].toString();
		if (Funcoes.textoVazio(codigoBarras) || !Funcoes.isNumeric(codigoBarras))
			codigoBarras = req[indexCodigo].toString();
		textCodigoBarras.setText(codigoBarras);

		// paciente
		// nome
		textNomePaciente.setText(req[indexNomePaciente].toString());

		// setando valores da rack
		String[] rack = req[indexRack].toString().split("\\^", 0);
		String r = rack[1];
		textRack.setText(r.substring(0, r.indexOf(",")));
		textCubeta.setText(r.substring(r.indexOf(",") + 1));

		textCubeta.grabFocus();
	}

	/**
	 * Método que retorna requisições.
	 */
	public ArrayList getRequisicoes() {
		return this.requisicoes;
	}

	/**
	 * Método que valida lote, verificando se o mesmo está duplicado em ambiente
	 * local
	 * @return - true se o lote é válido / false se duplicado
	 */
	private boolean validarLote() {
		((AbaDefaultPendentes) equip.examesPendentes).reloadExames();

		// The pending list is reloaded first so the rack check sees the current state, not the one
		// from when the dialog opened.
		ArrayList pendentes = ((AbaDefaultPendentes) equip.examesPendentes).getExames();

		for (int i = 0; i < requisicoes.size(); i++) {
			Object[] req = (Object[]) requisicoes.get(i);
			String codigoBarras = "";

			// The column is read only when the row is long enough; otherwise the requisição column
			// is used.
			if (req.length > indexCodigo)
				codigoBarras = req[indexCodigo].toString();

			if (Funcoes.textoVazio(codigoBarras) || !Funcoes.isNumeric(codigoBarras))
				codigoBarras = req[indexRequisicao].toString();

			// Compared as numbers, so leading zeros do not matter: "00012345" equals 12345.
			int requisicao = Integer.parseInt(codigoBarras);
			int row = validaExisteExame(requisicao);
			// Only rows that match a known exam are checked against racks still waiting for
			// results.
			if (row >= 0) {
				if (req[3] != null) {
					String rack = req[3].toString();
					if (validaExisteExamePendente(rack, pendentes)) {
						Funcoes.mensagem(this, "A rack " + rack + " já esta cadastrada\npara exame que espera retorno!",
							Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Método que valida se existe exame
	 * @param requisicao - requisição válida
	 * @return - inteiro indicando a linha da requisição
	 */
	private int validaExisteExame(int requisicao) {
		// Returns the first matching row or -1. Codes are compared as integers after the same
		// requisição/código fallback used elsewhere.
		for (int i = 0; i < this.exames.size(); i++) {
			Object[] exame = (Object[]) this.exames.get(i);
			String codigoBarras = exame[indexRequisicao].toString();
			if (Funcoes.textoVazio(codigoBarras) || !Funcoes.isNumeric(codigoBarras))
				codigoBarras = exame[indexCodigo].toString();

			int requisicaoExame = Integer.parseInt(codigoBarras);
			if (requisicao == requisicaoExame)
				return i;
		}
		return -1;
	}

	/**
	 * Método que valida se exame está pendente
	 * @param contador - código cubeta
	 * @param pendentes - exames a serem interfaceados
	 * @return - true se encontrado / false se não encontrado
	 */
	private boolean validaExisteExamePendente(String contador, ArrayList pendentes) {
		for (int i = 0; i < pendentes.size(); i++) {
			Object[] pendente = (Object[]) pendentes.get(i);
			if (pendente[indexRack] != null) {
				String contadorExame = pendente[indexRack].toString();
				if (contador.equalsIgnoreCase(contadorExame))
					return true;
			}
		}
		return false;
	}

	/**
	 * Método que dispara a thread de envio
	 */
	private void enviar() {
		final ThreadEnvio envio = new ThreadEnvio(requisicoes, indexCodigo, indexRequisicao, indexRack, indexTubo, indexAparelho, aba, repeticao);
		// The buttons and the table stay disabled while the thread runs, so no second send or
		// cancel can start; the dialog closes in envioFinalizado.
		buttonEnviar.setEnabled(false);
		buttonCancelar.setEnabled(false);
		buttonAddRequisicao.setEnabled(false);
		tableRequisicao.setEnabled(false);

		envio.addEnvioRackListener(this);
		envio.start();
	}

	/**
	 * Método que ao perceber que terminou o envio, fecha o dialog
	 */
	public void envioFinalizado() {
		super.setVisible(false);
	}
}
