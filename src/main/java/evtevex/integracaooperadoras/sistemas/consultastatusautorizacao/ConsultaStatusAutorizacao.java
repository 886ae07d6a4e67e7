/*
 * A Swing panel that lets the user filter requisitions and see each requisition's exams with their
 * authorization status. It can ask the IPSM operator service for the current status of exams "Em
 * análise", or resend procedure requests for exams "Negado". consultar loads flat result rows from
 * ConsultaStatusAutorizacaoService into logs and shows one row per requisition. Selecting a
 * requisition fills the exam table from logs, and selecting an exam sets the label and enabled
 * state of the action button. The action then works on the selected rows and calls consultar
 * again. The two table models carry extra unlabelled columns holding the operator flags, XML
 * configurations, insurer and table code that the IPSM calls read back by index.
 */
package evtevex.integracaooperadoras.sistemas.consultastatusautorizacao;

import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.integracaooperadoras.sistemas.ipsm.ComunicacaoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao.ConfigConsultaProcedimentoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao.ConsultaAutorizacaoIPSMUtil;
import evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao.DadosConsultaAutorizacaoIPSMDto;
import evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao.RetornoConsultaStatusProcedimentoDTO;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.ConfigSolicitarProcedimentosIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.EnvioSolicitaProcedimentoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.InsereEnvioSolicitaProcedimentoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.InsereExameEnvioSolicitaProcedimentoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.RetornoSolicitaProcedimentoIpmsDTO;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.SolicitaProcedimentoIPSMUtil;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitatoken.ConfigSolicitarTokenSenhaIPSMDTO;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitatoken.SenhaTokenIPSM;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.laboratorio.recepcao.AbrirRequisicao;
import evtevex.laboratorio.recepcao.ConsultaStatusRequisicao;
import evtevex.laboratorio.recepcao.util.DadosGuiaPorExame;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.service.cadastro.FilialService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.ConvenioUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.componentes.FiltroFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Registered as the ActionListener of every button built with ComponenteFactory below, so
 * actionPerformed tells them apart by event source.
 */
public class ConsultaStatusAutorizacao extends JPanel implements ActionListener {

	/**
	 * Indices into the rows that carregarRegistrosNoModeloExames adds to modeloExames, in the same
	 * order as its array. Only the first four have headers; the rest are read only through
	 * getValueAt.
	 */
	public static final int COLUNA_EXAME_CODIGO = 0;
	public static final int COLUNA_EXAME_MATERIAL = 1;
	public static final int COLUNA_EXAME_DESC = 2;
	public static final int COLUNA_STATUS = 3;
	public static final int COLUNA_EXAME_GUIA = 4;
	public static final int COLUNA_EXAME_MOTIVO = 5;
	public static final int COLUNA_EXAME_AMB = 6;
	public static final int COLUNA_MATERIAL = 7;
	public static final int COLUNA_DATA_GUIA = 8;
	public static final int COLUNA_METODOLOGIA = 9;

	/**
	 * Indices into the ten-value rows that carregarRegistrosNoModeloRequisicoes adds to
	 * modeloRequisicoes. They are declared out of numeric order, but each one matches the position
	 * of its value in that method's array. Only columns 0 and 1 are shown.
	 */
	public static final int COLUNA_REQUISICAO = 0;
	public static final int COLUNA_REQUISICAO_NOME = 1;
	public static final int COLUNA_REQUISICAO_SOLICITA_SENHA = 2;
	public static final int COLUNA_REQUISICAO_CONFIG_SOLICITA_SENHA = 3;
	public static final int COLUNA_REQUISICAO_SOLICITA_PROC = 6;
	public static final int COLUNA_REQUISICAO_CONFIG_SOLICITA_PROC = 7;
	public static final int COLUNA_REQUISICAO_STATUS_AUTORIZACAO = 4;
	public static final int COLUNA_REQUISICAO_CONFIG_STATUS_AUTORIZACAO = 5;
	public static final int COLUNA_REQUISICAO_CONVENIO = 8;
	public static final int COLUNA_TABELA = 9;

	public JPanel panelFiltros = new JPanel();
	

	/** Tabela de Requisições */
	private static final int[] MEDIDA_COLUNAS_TABLE_REQUISICOES = new int[] { 80, 0 };
	private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[] { "Requisição", "Paciente" });
	private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, MEDIDA_COLUNAS_TABLE_REQUISICOES);
	private JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);

	/** Tabela de exames */
	private static final int[] MEDIDA_COLUNAS_TABLE_EXAMES = new int[] { 70, 60, 0, 90 };
	private ModeloGridTable modeloExames = new ModeloGridTable(new String[] { "Cód.", "Mat.", "Exame", "Status Aut." });
	private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, MEDIDA_COLUNAS_TABLE_EXAMES);
	private DefaultTableCellRenderer rendererExames = null;
	private JScrollPane scrollExames = new JScrollPane(tableExames);
	private JPanel panelBotoesEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JPanel panelRequisicoes = new JPanel(new BorderLayout());
	private JPanel panelExames = new JPanel(new BorderLayout());

	/**
	 * Flat result of the last search, with one Registro per exam row, so a requisition appears
	 * several times; the exam table is rebuilt from it by filtering on req_codigo.
	 */
	private ArrayList<Registro> logs = new ArrayList<Registro>();

	private JButton buttonCorrigir = ComponenteFactory.novoJButton("Corrigir", 'G', this, null, null);
	private JButton buttonReenviar = ComponenteFactory.novoJButton("Reenviar", 'R', this, null, null);
	private JButton buttonVerMotivo = ComponenteFactory.novoJButton("Ver motivo", 'M', this, null, null);
	private JButton buttonVerRequisicao = ComponenteFactory.novoJButton("Ver requisição", 'R', this, null, null);
	private JButton buttonConsultarAutorizacao = ComponenteFactory.novoJButton("Consultar status autorização", 's', this, null, null);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
	private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', this, null, null);

	private CheckItemFiltro itemRequisicao;
	private CheckItemFiltro itemPaciente;
	private CheckItemFiltro itemConvenio;
	private CheckItemFiltro itemColeta;
	private CheckItemFiltro itemMedico;
	private CheckItemFiltro itemExame;

	private TTextField textDataIni = new TTextField(0, TTextField.DATA);
	private TTextField textDataFin = new TTextField(0, TTextField.DATA);

	private JLabel labelDataIni = new JLabel("Data Inicial:");
	private JLabel labelDataFin = new JLabel("Data Final:");
	private JLabel labelStatusAut = new JLabel("Status Autorização");

	private JButton buttonDataIni = ComponenteFactory.novoJButton(Laboratorio.getInstancia(), null, new Dimension(20, 20), true);
	private JButton buttonDataFin = ComponenteFactory.novoJButton(Laboratorio.getInstancia(), null, new Dimension(20, 20), true);
	private JComboBox comboStatus = ComponenteFactory.novoJComboBox(new String[] { "Autorizado", "Confirmado", "Cancelado", "Em análise", "Negado", "Em análise / Negado", "Todas" }, Laboratorio.getInstancia(), true, new Dimension(120, 20));
	private ConsultaStatusAutorizacaoService service = new ConsultaStatusAutorizacaoService();
	/**
	 * Exam codes refused in the guide currently being queried; consultaStatus resets it before
	 * each guide and tratRetornoAutorizadoOuParcial fills it.
	 */
	private List<String> examesRecusados;

	public ConsultaStatusAutorizacao() {
		// Builds the whole layout and wires listeners at construction time; nothing is loaded
		// until the user runs a search.
		montaTela();
	}

	private void montaTela() {
		setLayout(new BorderLayout());
		JPanel northPanel = new JPanel(new BorderLayout());
		Funcoes.criaBarraDescricao(northPanel, "Consulta Status Autorização - TISS", "Consulta requisições que possuem exames com status \"Em análise\" ou \"Negado\"", "consultas/cons_status_autorizacao.jpg");
		// Order matters: montaFiltros creates the filter items that montaPainelFiltros and
		// habilitarFiltros dereference, and adicionarRenderer must run before montaPainelExames
		// installs rendererExames, otherwise the table would receive a null renderer.
		montaFiltros();
		adicionarRenderer();
		montaPainelRequisicoes();
		montaPainelExames();
		adicionarBotoes();
		montaPainelFiltros(panelFiltros);
		northPanel.add(panelFiltros, BorderLayout.SOUTH);
		add(northPanel, BorderLayout.NORTH);
		add(panelRequisicoes, BorderLayout.WEST);
		add(panelExames, BorderLayout.CENTER);
		adicionarListSelectionListener();
		adicionarKeyListener();
		this.habilitarFiltros(true);
		Funcoes.montaEnter(this);
	}

	private void adicionarKeyListener() {
		// F2 in a date field acts as a click on its calendar button, which opens the date picker
		// through the listeners added in montaPainelFiltros.
		textDataIni.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonDataIni.doClick();
				}
			}
		});

		textDataFin.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonDataFin.doClick();
				}
			}
		});
	}

	private void adicionarListSelectionListener() {
		// Selecting a requisition rebuilds the exam table. carregarRegistrosNoModeloExames then
		// selects the first exam, which fires the exam listener below, so the action button always
		// reflects that first exam.
		tableRequisicoes.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (tableRequisicoes.getSelectedRow() > -1) {
					String codigoRequisicao = (String) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQUISICAO);
					carregarRegistrosNoModeloExames(codigoRequisicao);
				}
			}
		});
		
		tableExames.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Acts only when an exam row is selected, so the button's state is not changed by
				// this listener while no exam is selected.
				if (tableExames.getSelectedRow() > -1) {
					String status = (String)tableExames.getValueAt(tableExames.getSelectedRow(), COLUNA_STATUS);
					
					// The same button serves two actions: a status query for exams "Em análise",
					// and a new procedure request for exams "Negado"; consultarAutorizacao checks
					// the status again before acting.
					if (status.equalsIgnoreCase("Em análise")) {
						buttonConsultarAutorizacao.setEnabled(true);
						buttonConsultarAutorizacao.setText("Consultar status autorização");
					} else if (status.equalsIgnoreCase("Negado")) {
						buttonConsultarAutorizacao.setEnabled(true);
						buttonConsultarAutorizacao.setText("Solicitar procedimentos");
					} else buttonConsultarAutorizacao.setEnabled(false);
				}
			}
		});
	}

	private void carregarRegistrosNoModeloExames(String codigoRequisicao) {
		// Cleared first so exams of the previously selected requisition never remain mixed in.
		modeloExames.clear();

		for (Registro reg : logs) {
			if (reg.getString("req_codigo").equals(codigoRequisicao)) {
				// Status is stored as its display description, and the renderer, the listeners and
				// the IPSM handlers compare against these descriptions, such as "Em análise" or
				// "Negado".
				modeloExames.addLine(new Object[] { reg.getString("exa_codigo"), reg.getString("siglaMaterial"), reg.getString("exa_descricao"), ConsultaStatusAutorizacaoUtil.getDescricaoStatus(reg.getString("statusAutorizacao")), reg.getString("guia"), reg.getString("infoMotivo"), reg.getString("amb"), reg.getString("mco_codigo"), reg.getString("dataguia"), reg.getString("metodologia") });
			}
		}
		if (tableExames.getRowCount() > 0) {
			tableExames.getSelectionModel().setSelectionInterval(0, 0);
		}
	}

	/**
	 * Toggles every search input and the Consultar button together; the constructor calls it with
	 * true.
	 */
	private void habilitarFiltros(boolean habilita) {
		itemRequisicao.getCheckBox().setEnabled(habilita);
		itemConvenio.getCheckBox().setEnabled(habilita);
		itemExame.getCheckBox().setEnabled(habilita);
		itemColeta.getCheckBox().setEnabled(habilita);
		itemPaciente.getCheckBox().setEnabled(habilita);
		itemMedico.setEnabled(habilita);
		textDataIni.setEnabled(habilita);
		textDataFin.setEnabled(habilita);
		buttonDataIni.setEnabled(habilita);
		buttonDataFin.setEnabled(habilita);
		comboStatus.setEnabled(habilita);
		buttonConsultar.setEnabled(habilita);
	}

	/**
	 * Lays out a grid: column 0 holds requisição, paciente and convênio, and column 1 holds
	 * coleta, médico and exame. The date and status fields start at column 2.
	 */
	private void montaPainelFiltros(JPanel panelFiltros) {
		panelFiltros.setBorder(BorderFactory.createTitledBorder("Filtros"));
		panelFiltros.setLayout(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.anchor = GridBagConstraints.WEST;
		cons.fill = GridBagConstraints.NONE;
		cons.gridheight = 1;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridwidth = 10;
		cons.insets = new Insets(0, 2, 1, 0);
		panelFiltros.add(itemRequisicao, cons);
		cons.gridwidth = 1;

		cons.gridy++;
		panelFiltros.add(itemPaciente, cons);
		cons.gridy++;
		cons.gridwidth = 1;
		panelFiltros.add(itemConvenio, cons);

		cons.gridx++;
		cons.insets = new Insets(0, 20, 1, 0);
		cons.gridy = 0;
		panelFiltros.add(itemColeta, cons);
		cons.gridy++;
		panelFiltros.add(itemMedico, cons);
		cons.gridy++;
		panelFiltros.add(itemExame, cons);

		// dataX gets the current column (1) while gridx moves on to 2, so the date labels land at
		// x=2, the text fields at x=3 and the calendar buttons at x=4.
		int dataX = cons.gridx++;
		cons.gridy = 0;
		cons.gridwidth = 1;
		// Keeps the 20-pixel left inset of column 1 so the labels can be restored to it after the
		// calendar button uses a 1-pixel inset.
		Insets insets = cons.insets;
		panelFiltros.add(labelDataIni, cons);
		cons.gridx++;
		panelFiltros.add(textDataIni, cons);
		cons.insets = new Insets(0, 1, 1, 0);
		cons.gridx++;
		panelFiltros.add(buttonDataIni, cons);
		cons.gridy++;
		cons.gridx = dataX;

		cons.gridx++;
		cons.insets = insets;
		panelFiltros.add(labelDataFin, cons);
		cons.gridx++;
		panelFiltros.add(textDataFin, cons);

		cons.gridy++;
		cons.gridx = dataX;
		cons.gridx++;
		cons.insets = insets;
		panelFiltros.add(labelStatusAut, cons);
		cons.gridx++;

		cons.gridwidth = 2;
		panelFiltros.add(comboStatus, cons);

		// Moves to x=4 and back up to row 1 so the final-date calendar button sits beside
		// textDataFin, even though the status combo was placed after it.
		cons.gridx++;
		cons.gridy--;
		cons.gridwidth = 1;
		cons.insets = new Insets(0, 1, 1, 0);
		panelFiltros.add(buttonDataFin, cons);

		// Consultar goes at x=5 on the last row. weightx 1 and LAST_LINE_END push it to the
		// bottom-right corner of the panel.
		cons.gridx = 5;
		cons.weightx = 1;
		cons.gridy = 2;
		cons.anchor = GridBagConstraints.LAST_LINE_END;
		cons.gridwidth = 2;
		panelFiltros.add(buttonConsultar, cons);

		buttonDataFin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(textDataFin, buttonDataFin, panelFiltros, true);
			}
		});

		buttonDataIni.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(textDataIni, buttonDataIni, panelFiltros, true);
			}
		});
	}

	/** Adiciona os botões */
	private void adicionarBotoes() {

		// Disabled until consultar finds at least one requisition.
		buttonCorrigir.setEnabled(false);
		buttonReenviar.setEnabled(false);

		JPanel panelBotoesDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		panelBotoesDireita.add(buttonConsultarAutorizacao);
		panelBotoesDireita.add(buttonVerRequisicao);
		panelBotoesDireita.add(buttonVerMotivo);
		panelBotoesDireita.add(buttonFechar);
		JPanel panelBotoes = new JPanel(new BorderLayout());
		panelBotoes.add(panelBotoesDireita, BorderLayout.EAST);
		panelBotoes.add(panelBotoesEsquerda, BorderLayout.WEST);
		add(panelBotoes, BorderLayout.SOUTH);
	}

	/** Monta o panel de exames da requisição. */
	private void montaPainelExames() {

		modeloExames.setColumnSize(MEDIDA_COLUNAS_TABLE_EXAMES, tableExames);
		JPanel panelInformacoesPai = new JPanel(new BorderLayout(0, 0));
		panelInformacoesPai.setBorder(new TitledBorder("Exames"));

		// The model is registered as mouse listener on the header, which lets ModeloGridTable
		// react to header clicks.
		tableExames.getTableHeader().addMouseListener(modeloExames);
		tableExames.setDefaultRenderer(Object.class, rendererExames);

		scrollExames.setPreferredSize(new Dimension(600, 50));

		JPanel painelAux = new JPanel(new BorderLayout(0, 0));
		painelAux.setBorder(new EmptyBorder(0, 0, 0, 0));
		painelAux.add(scrollExames, BorderLayout.CENTER);

		panelInformacoesPai.add(painelAux, BorderLayout.CENTER);
		panelExames.add(panelInformacoesPai, BorderLayout.CENTER);
	}

	private void montaFiltros() {

		textDataIni.setPreferredSize(new Dimension(100, 20));
		textDataIni.setMinimumSize(new Dimension(100, 20));
		buttonDataIni.setFocusable(false);
		buttonDataIni.setPreferredSize(new Dimension(20, 20));
		buttonDataIni.setMinimumSize(new Dimension(20, 20));

		textDataFin.setPreferredSize(new Dimension(100, 20));
		textDataFin.setMinimumSize(new Dimension(100, 20));
		buttonDataFin.setFocusable(false);
		buttonDataFin.setPreferredSize(new Dimension(20, 20));
		buttonDataFin.setMinimumSize(new Dimension(20, 20));

		Dimension dim = new Dimension(175, 20);
		// Each filter is restricted to the default branch through the "fil_codigo = " condition
		// built from Variaveis.filialPadrao.
		CheckItemFiltro filtro = FiltroFactory.filtroItens("Requisição", "fil_codigo = " + Variaveis.filialPadrao, "requisicao", new String[] { "req_codigo", "pac_codigo", "req_guia", "req_data" }, new String[] { "Requisição", "Código Paciente", "Guia", "Data" }, new int[] { 70, 70, 70, 0 }, 4, new int[] { 0, 1, 2, 3 }, 4, false, true, false);
		itemRequisicao = filtro;
		itemRequisicao.setColunaHint(1);
		itemRequisicao.setPreferredSize(dim);
		itemRequisicao.setMinimumSize(dim);

		itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
		itemConvenio.setDados("convenios", new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Fantasia" }, new int[] { 70, 0 });
		itemConvenio.setColunaHint(1);
		itemConvenio.setPreferredSize(dim);
		itemConvenio.setMinimumSize(dim);

		itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
		itemExame.setDados("exames", new String[] { "exa_codigo", "exa_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemExame.setColunaHint(1);
		itemExame.setPreferredSize(dim);
		itemExame.setMinimumSize(dim);

		itemPaciente = new CheckItemFiltro("Paciente", "Filtrar", "Filtrando pacientes", "fil_codigo = " + Variaveis.filialPadrao);
		itemPaciente.setDados("paciente", new String[] { "pac_codigo", "pac_nome" }, new String[] { "Código", "Nome" }, new int[] { 70, 0 }, 2, false, true, false);
		itemPaciente.setColunaHint(1);
		itemPaciente.setPreferredSize(dim);
		itemPaciente.setMinimumSize(dim);

		itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
		itemExame.setDados("exames", new String[] { "exa_codigo", "exa_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemExame.setColunaHint(1);
		itemExame.setPreferredSize(dim);
		itemExame.setMinimumSize(dim);

		itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coleta", "fil_codigo = " + Variaveis.filialPadrao);
		itemColeta.setDados("coletas", new String[] { "col_codigo", "col_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemColeta.setColunaHint(1);
		itemColeta.setPreferredSize(dim);
		itemColeta.setMinimumSize(dim);

		itemMedico = new CheckItemFiltro("Médico", "Filtrar", "Filtrando médicos", "fil_codigo = " + Variaveis.filialPadrao);
		itemMedico.setDados("medico", new String[] { "med_conselho", "med_crm", "med_uf", "med_nome" }, new String[] { "Conselho", "Código", "UF", "Nome" }, new int[] { 30, 70, 30, 0 }, 4, false, true, false);
		itemMedico.setColunaHint(3);
		itemMedico.setPreferredSize(dim);
		itemMedico.setMinimumSize(dim);

		// Index 3 of the combo is "Em análise", so a fresh panel searches pending authorizations
		// by default.
		comboStatus.setSelectedIndex(3);
	}

	/** Monta o panel que exibe as requisições. */
	private void montaPainelRequisicoes() {
		// Sorting starts on column 0, the requisition code. ordernarColunasModeloRequisicoes
		// reapplies the chosen column after each reload.
		tableRequisicoes.getTableHeader().addMouseListener(modeloRequisicoes);
		modeloRequisicoes.setColumnSize(MEDIDA_COLUNAS_TABLE_REQUISICOES, tableRequisicoes);
		modeloRequisicoes.ordenarColuna(0);

		panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
		panelRequisicoes.setPreferredSize(new Dimension(270, 400));
		panelRequisicoes.add(scrollRequisicoes, BorderLayout.CENTER);
	}
	
	private void adicionarRenderer() {

		// DefaultTableCellRenderer returns itself for every cell, so colours and border are reset
		// on every call. Without that, a colour set for one cell would carry over to the next cell
		// painted.
		rendererExames = new DefaultTableCellRenderer() {
			public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
				setValue(value);
				if (selected) {
					setForeground(table.getSelectionForeground());
					setBackground(table.getSelectionBackground());
				} else {
					setForeground(table.getForeground());
					setBackground(table.getBackground());
				}
				if (focused) {
					Border border = selected ? UIManager.getBorder("Table.focusSelectedCellHighlightBorder") : UIManager.getBorder("Table.focusCellHighlightBorder");
					((JComponent) c).setBorder(border);
					if (!selected && table.isCellEditable(row, column)) {
						Color col;
						col = UIManager.getColor("Table.focusCellForeground");
						if (col != null) {
							c.setForeground(col);
						}
						col = UIManager.getColor("Table.focusCellBackground");
						if (col != null) {
							c.setBackground(col);
						}
					}
				} else {
					((JComponent) c).setBorder(noFocusBorder);
				}
				// The status is read from the row's status column, not from the painted value, so
				// the code column can be coloured by the row's status as well.
				ModeloGridTable modelExames = (ModeloGridTable) table.getModel();
				String reg = (String) modelExames.getValueAt(row, COLUNA_STATUS);
				if (value != null) {
					// Only the code and status columns are tinted: green for "Autorizado" or
					// "Confirmado", red for "Negado" or "Cancelado", blue for "Em análise". Other
					// statuses keep the colours set above.
					if ((column == COLUNA_EXAME_CODIGO || column == COLUNA_STATUS) && (reg.equalsIgnoreCase("Autorizado") || reg.equalsIgnoreCase("Confirmado"))) {
						c.setForeground(new Color(0, 180, 110));
					} else if ((column == COLUNA_EXAME_CODIGO || column == COLUNA_STATUS) && (reg.equalsIgnoreCase("Negado") || reg.equalsIgnoreCase("Cancelado"))) {
						c.setForeground(Color.RED);
					} else if ((column == COLUNA_EXAME_CODIGO || column == COLUNA_STATUS) && reg.equalsIgnoreCase("Em análise")) {
						c.setForeground(Color.BLUE);
					}
				}
				return c;
			}
		};
	}

	/**
	 * Returns a fixed code as a long, so the leading zero of the literal is not kept.
	 */
	public static long getAcessoFaturamento() {
		return Long.parseLong("0600201200");
	}

	public static long getAcessoRecepcao() {
		return Long.parseLong("0201200400");
	}

	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == buttonConsultar) {
			this.consultar();
		} else if (o == buttonConsultarAutorizacao) {
			// The list is reloaded afterwards from the service, so table values changed in memory
			// during the IPSM call are replaced by what the search returns.
			consultarAutorizacao();
			this.consultar();
		} else if (o == buttonVerMotivo) {
			if (tableExames.getSelectedRow() > -1) {
				// The motive text comes from the exam row's hidden infoMotivo column and is passed
				// to the dialog.
				String reqMotivo = (String) modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_MOTIVO);
				MotivoRetornoSolicitacaoProcedimento motivo = new MotivoRetornoSolicitacaoProcedimento(Laboratorio.getInstancia(), reqMotivo);
				motivo.setMotivo(reqMotivo);
				motivo.setVisible(true);
			}
		} else if (o == buttonVerRequisicao) {
			if (tableRequisicoes.getSelectedRow() > -1) {
				String requisicao = (String) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQUISICAO);
				// Abre a janela da requisição
				AbrirRequisicao janela = new AbrirRequisicao((Frame) this.getTopLevelAncestor(), Variaveis.filialPadrao, requisicao);
				janela.setVisible(true);
				// Atualiza a consulta.
				this.consultar();
			}
		} else if (o == buttonFechar) {
			// Closing hides the panel and empties its parent container, which also removes this
			// panel from it.
			this.setVisible(false);
			if (this.getParent() != null) {
				this.getParent().removeAll();
			}
		}
	}
	
	private void consultarAutorizacao() {
		// Branches on the status of the selected exam. Other statuses do nothing, matching the
		// disabled button the exam selection listener sets for them.
		if (tableExames.getSelectedRow() > -1 && ((String)modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_STATUS)).equalsIgnoreCase("Em análise")){
			
			// The query needs both the token-request flag and the status-query flag of the
			// selected requisition's insurer, read from hidden columns 2 and 4.
			if(((Boolean)modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQUISICAO_SOLICITA_SENHA)) == false || ((Boolean)modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQUISICAO_STATUS_AUTORIZACAO)) == false){
				Funcoes.mensagem(Laboratorio.getInstancia(), "É necessário que o convênio tenha as configurações de solicitar senha e de consulta de status autorização", Funcoes.MENSAGEM_AVISO);
				return;
			}
			
			consultaStatus();
			
		} else if (tableExames.getSelectedRow() > -1 && ((String)modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_STATUS)).equalsIgnoreCase("Negado")){

			ComunicacaoIPSM ipsm = new ComunicacaoIPSM();

			// A new procedure request needs the token-request flag and the procedure-request flag,
			// read from hidden columns 2 and 6.
			if(((Boolean)modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQUISICAO_SOLICITA_SENHA)) == false || ((Boolean)modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQUISICAO_SOLICITA_PROC)) == false){
				Funcoes.mensagem(Laboratorio.getInstancia(), "É necessário que o convênio tenha as configurações de solicitar senha e de solicitação de procedimentos", Funcoes.MENSAGEM_AVISO);
				return;
			}
			
			try {
				
				// chama metodo gerar guia na tela de consulta para o IPSM
				String guia = (String)modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_GUIA);
				String convenio = (String)modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQUISICAO_CONVENIO);
				
				// When the selected exam has no guide, gerarGuiaParaIPSM fills every blank guide
				// in the exam table. The guide is then read again from the same row.
				if(StringUtil.isEmpty(guia)){
					if(!this.gerarGuiaParaIPSM(convenio)){
						return;
					}
					guia = (String) modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_GUIA);
				}
				
				String req = (String)modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQUISICAO);
				String pacienteNome = (String)modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQUISICAO_NOME);
				// The table code is kept as a string in column 9 and converted through toString,
				// so a non-numeric value raises NumberFormatException, which the catch below
				// reports.
				Integer codigoTabela = Integer.valueOf(modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_TABELA).toString());
				
				// The procedures are built from the exam table, the guide and the insurer code,
				// with the AMB and material column indices passed so the service can read those
				// cells.
				List<InsereExameEnvioSolicitaProcedimentoIPSM> procedimentos = ConsultaStatusAutorizacaoService.trataDadosEnvioIPSMExisteGuiaConsulta(modeloExames, codigoTabela, guia, Integer.valueOf(convenio), COLUNA_EXAME_AMB, COLUNA_MATERIAL);
				
				// The token is requested with the insurer's token XML configuration before the
				// request. Its password is passed to solicitaProcedimentos.
				SenhaTokenIPSM token = ipsm.solicitarToken(ConfigSolicitarTokenSenhaIPSMDTO.setByXML((String) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(),	COLUNA_REQUISICAO_CONFIG_SOLICITA_SENHA)));
				
				ConfigSolicitarProcedimentosIPSM config = new ConfigSolicitarProcedimentosIPSM();
				String configXML = (String) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQUISICAO_CONFIG_SOLICITA_PROC);
				// The same XML text is both parsed into config and passed raw to
				// getEnvioSolicitacaoProcIPSM.
				config.setByXML(configXML);
				
				InsereEnvioSolicitaProcedimentoIPSM insereDTO = ConsultaStatusAutorizacaoService.getEnvioSolicitacaoProcIPSM(guia, procedimentos, config, Variaveis.filialPadrao, configXML, req, pacienteNome);
				EnvioSolicitaProcedimentoIPSM info = EnvioSolicitaProcedimentoIPSM.criaEnvioSolicitaProcedimento(insereDTO);
				
				RetornoSolicitaProcedimentoIpmsDTO retorno = ipsm.solicitaProcedimentos(config, info, token.getSenha());
				
				SolicitaProcedimentoIPSMUtil.mostraMensagemRetornoSolicitacaoProcIPSM(retorno);
				
				// The result is stored using the transaction date from the header of the message
				// that was sent, so the stored record matches the request.
				SolicitaProcedimentoIPSMUtil.atualizarDados(procedimentos, retorno, req, Variaveis.filialPadrao, info.getCabecalho().getIdentificacaoTransacao().getDataRegistroTransacao());
				
			} catch(Exception e){
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			}
		}
	}
	
	/**
	 * Returns false, after a warning, when the insurer does not generate guides automatically but
	 * limits exams per guide. Otherwise it picks a starting guide and hands it to
	 * atualizaNumeroGuiaIPSM.
	 */
	private boolean gerarGuiaParaIPSM(String convenio) throws NumberFormatException, SQLException {
		
		DadosConvenios convenioBean = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, Integer.parseInt(convenio));
		
		if(convenioBean.getGerarGuiaConvenio() == false && convenioBean.getExamesPorGuia() > 0){
			Funcoes.mensagem(Laboratorio.getInstancia(), "É obrigatório estar com a geração de guia automática do convênio ativa e configurada", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		
		String guiaAux = "";
		int countGuia = 0;
		// Finds the numerically highest guide among the rows and counts how many rows carry it.
		// For guides "100", "100" and "", guiaAux ends as "100" with countGuia 2. Comparison uses
		// BigInteger, so a non-numeric guide throws NumberFormatException to the caller.
		for (int i = 0; i < modeloExames.getRowCount(); i++) {

			if (modeloExames.getValueAt(i, COLUNA_EXAME_GUIA) == null) {
				continue;
			}

			String guia = modeloExames.getValueAt(i, COLUNA_EXAME_GUIA).toString();

			if (guia == null || StringUtil.isEmpty(guia)) {
				continue;
			}

			// A higher guide restarts the count at 0; the equality check just after then counts
			// the row itself, giving 1.
			if (guiaAux.isEmpty() || new BigInteger(guia).compareTo(new BigInteger(guiaAux)) > 0) {
				guiaAux = guia;
				countGuia = 0;
			}

			if (guiaAux.equalsIgnoreCase(guia)) {
				countGuia += 1;
			}

		}

		// No row had a guide, so a fresh number is generated. countGuia stays 0, so the first
		// blank row uses it.
		if (StringUtil.isEmpty(guiaAux)) {
			guiaAux = ConsultaStatusRequisicao.geraNumeroGuiaIPSM(Variaveis.filialPadrao);
		}

		this.atualizaNumeroGuiaIPSM(guiaAux, countGuia, convenioBean);

		return true;
	}

	/**
	 * Assigns guides only to rows whose guide is null or empty, reusing guiaAux until
	 * examesPorGuia rows hold it and then generating a new number. With a limit of 3, guiaAux
	 * "100", countGuia 2 and three blank rows, the first gets "100" and the next two share a new
	 * number. The changes are made only in the table model.
	 */
	private void atualizaNumeroGuiaIPSM(String guiaAux, int countGuia, DadosConvenios dadosConvenio) {

		for (int i = 0; i < modeloExames.getRowCount(); i++) {

			if (modeloExames.getValueAt(i, COLUNA_EXAME_GUIA) == null || StringUtil.isEmpty(modeloExames.getValueAt(i, COLUNA_EXAME_GUIA).toString())) {
				if (countGuia < dadosConvenio.getExamesPorGuia()) {
					countGuia += 1;
				} else {
					guiaAux = ConsultaStatusRequisicao.geraNumeroGuiaIPSM(Variaveis.filialPadrao);
					countGuia = 1;
				}
				modeloExames.setValueAt(guiaAux, i, COLUNA_EXAME_GUIA);
			}
		}
	}
	
	private void consultaStatus() {
		
		SplashMensagem splash = new SplashMensagem();
		try {
			
			int totalGuias = 0;
			List<String> guias = new ArrayList<String>();
			// First pass counts distinct guide values, including null, only to show the "Guia x de
			// y" progress text.
			for (int i = 0; i < modeloExames.getRowCount(); i++) {
				String guia = (String) modeloExames.getValueAt(i, COLUNA_EXAME_GUIA);
				
				if(!guias.contains(guia)){
					guias.add(guia);
				}
				
			}
			totalGuias = guias.size();
			ComunicacaoIPSM ipsm = new ComunicacaoIPSM();
			
			// One token is requested before the loop and its password is reused for every guide
			// queried.
			SenhaTokenIPSM token = ipsm.solicitarToken(ConfigSolicitarTokenSenhaIPSMDTO.setByXML((String) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(),	COLUNA_REQUISICAO_CONFIG_SOLICITA_SENHA)));
			String req = (String)modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQUISICAO);
			RetornoConsultaStatusProcedimentoDTO consultaStatusAutorizacao;
			// Reset so this pass can record which guides have already been queried.
			guias = new ArrayList<String>();
			int countGuia = 1;
			Integer seq = 0;
			for (int i = 0; i < modeloExames.getRowCount(); i++) {
				
				String guia = (String) modeloExames.getValueAt(i, COLUNA_EXAME_GUIA);
				splash.mostrar("Aguarde a consulta de status ... Guia nº " + guia + " - Guia " + countGuia + " de " + totalGuias);
				
				// The status is read from row i, so only guides of pending exams are queried.
				// Each guide is queried at most once, even when it appears on several exam rows.
				if(!guias.contains(guia) && ((String)modeloExames.getValueAt(i, COLUNA_STATUS)).equalsIgnoreCase("Em análise")){
					
					examesRecusados = new ArrayList<String>();
					
					// The insurer code and status-query XML come from the selected requisition's
					// hidden columns and are the same for every guide.
					String convenio = (String)modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQUISICAO_CONVENIO);
					ConfigConsultaProcedimentoIPSM configConsultaStatusStatus = new ConfigConsultaProcedimentoIPSM();
					
					String configXml = modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQUISICAO_CONFIG_STATUS_AUTORIZACAO).toString();
					configConsultaStatusStatus.setByXML(configXml);
					
					FilialBean filial = this.getFilialBean();
					
					Registro informacoesParaConsultaAutorizacao = ConsultaAutorizacaoIPSMUtil.getInformacoesParaConsultaAutorizacao(Variaveis.filialPadrao, req);
					
					// The transaction sequence comes from the configuration on the first query and
					// is incremented by one for each later query. With a stored sequence "41", the
					// first guide is sent as 42 and the second as 43.
					seq = seq.intValue() > 0 ? (seq.intValue() + 1) : (Integer.parseInt(configConsultaStatusStatus.getSequenciaTransacao()) + 1);
					
					guias.add(guia);
					DadosConsultaAutorizacaoIPSMDto insereDTO = new DadosConsultaAutorizacaoIPSMDto();
					insereDTO.setCodigoPrestadorNaOperadora(configConsultaStatusStatus.getCodigoPrestador());
					insereDTO.setNomeBeneficiario((String)modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQUISICAO_NOME));
					// Card number and beneficiary id come from the requisition record as
					// BigInteger, so a missing or non-numeric value throws and ends the whole loop
					// through the catch below.
					insereDTO.setNumeroCarteira(new BigInteger(informacoesParaConsultaAutorizacao.getValor("cartao").toString()));
					insereDTO.setAtendimentoRN(informacoesParaConsultaAutorizacao.getBoolean("recemNascido") ? "S" : "N");
					insereDTO.setIdentificadorBeneficiario(new BigInteger(informacoesParaConsultaAutorizacao.getValor("matricula").toString()));
					insereDTO.setNumeroGuiaPrestador(guia);
					insereDTO.setRegistroANS(configConsultaStatusStatus.getRegistroANS());
					insereDTO.setVersaoPadrao("3.02.00");
					// Date and time of the transaction are taken from the local clock at the
					// moment each guide is sent.
					insereDTO.setDataRegistroTransacao(Funcoes.formataData("yyyy-MM-dd", new Date()));
					insereDTO.setSequencialTransacao(new BigInteger(seq.toString()));
					insereDTO.setHoraRegistroTransacao(Funcoes.formataHora(new Date(), false));
					insereDTO.setNomeContratado(filial.getDescricao());

					consultaStatusAutorizacao = ipsm.consultaStatusAutorizacao(configConsultaStatusStatus, insereDTO, token.getSenha());
					// Table rows are updated and persisted before the new sequence is saved, so
					// each query's sequence is stored right after its answer is handled.
					this.trataRetornoConsultaStatus(req, guia, convenio, consultaStatusAutorizacao);
					ConsultaAutorizacaoIPSMUtil.atualizaConfiguracaoConsultaStatus(seq, configXml, Variaveis.filialPadrao, convenio);
					countGuia = totalGuias <= countGuia+1 ? countGuia+1 : totalGuias;
					
					// The refused exam codes of this guide, joined with ", ", are passed with the
					// returned status to getMensagemParaRetorno.
					String exames = examesRecusados.stream().collect(Collectors.joining(", "));
					ConsultaAutorizacaoIPSMUtil.getMensagemParaRetorno(consultaStatusAutorizacao.getStatusSolicitacao(), exames);
				}
			}
			
			// The splash is removed on both the normal and the error path.
			splash.apagar();
		} catch(Exception e){
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
			splash.apagar();
		}
		
	}

	private FilialBean getFilialBean() {
		
		try {
			// Loads the default branch. On failure the error is shown and null is returned.
			return (FilialBean) new FilialService().get(Variaveis.filialPadrao);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados da filial.\n" + e.getMessage(), e.getStackTrace());
		}
		return null;
	}

	/**
	 * Only authorized, partially authorized, cancelled and denied answers change the table; any
	 * other status leaves the rows of that guide as they were.
	 */
	private void trataRetornoConsultaStatus(String req, String guia, String convenio, RetornoConsultaStatusProcedimentoDTO consultaStatusAutorizacao) {

		if (consultaStatusAutorizacao.getStatusSolicitacao().equalsIgnoreCase(ConsultaAutorizacaoIPSMUtil.STATUS_SOLICITACAO_AUTORIZADO) || consultaStatusAutorizacao.getStatusSolicitacao().equalsIgnoreCase(ConsultaAutorizacaoIPSMUtil.STATUS_SOLICITACAO_AUTORIZADO_PARCIALMENTE)) {
			this.tratRetornoAutorizadoOuParcial(req, guia, convenio, consultaStatusAutorizacao);
		} else if (consultaStatusAutorizacao.getStatusSolicitacao().equalsIgnoreCase(ConsultaAutorizacaoIPSMUtil.STATUS_SOLICITACAO_CANCELADA)) {
			this.trataRetornoCancelado(req, guia, convenio);
		} else if (consultaStatusAutorizacao.getStatusSolicitacao().equalsIgnoreCase(ConsultaAutorizacaoIPSMUtil.STATUS_SOLICITACAO_NEGADO)) {
			this.trataRetornoGuiaNegada(req, guia, convenio);
		}
	}

	/**
	 * Marks every row with this guide as "Negado" in the table and persists the denied status per
	 * exam and material. Rows without a guide never match, because equalsIgnoreCase with null is
	 * false.
	 */
	private void trataRetornoGuiaNegada(String req, String guia, String convenio) {

		for (int j = 0; j < modeloExames.getRowCount(); j++) {

			if (guia.equalsIgnoreCase((String) modeloExames.getValueAt(j, COLUNA_EXAME_GUIA))) {
				modeloExames.setValueAt("Negado", j, COLUNA_STATUS);
				ConsultaAutorizacaoIPSMUtil.atualizaDadosIPSM(Variaveis.filialPadrao, req, (String) modeloExames.getValueAt(j, COLUNA_EXAME_CODIGO), modeloExames.getValueAt(j, COLUNA_MATERIAL).toString(), ConsultaAutorizacaoIPSMUtil.STATUS_SOLICITACAO_NEGADO);
			}
		}
	}

	/**
	 * Same as the denied handler but with the cancelled status: every row of the guide becomes
	 * "Cancelado" on screen and in storage.
	 */
	private void trataRetornoCancelado(String req, String guia, String convenio) {

		for (int j = 0; j < modeloExames.getRowCount(); j++) {

			if (guia.equalsIgnoreCase((String) modeloExames.getValueAt(j, COLUNA_EXAME_GUIA))) {
				modeloExames.setValueAt("Cancelado", j, COLUNA_STATUS);
				ConsultaAutorizacaoIPSMUtil.atualizaDadosIPSM(Variaveis.filialPadrao, req, (String) modeloExames.getValueAt(j, COLUNA_EXAME_CODIGO), modeloExames.getValueAt(j, COLUNA_MATERIAL).toString(), ConsultaAutorizacaoIPSMUtil.STATUS_SOLICITACAO_CANCELADA);
			}
		}
	}

	/**
	 * Splits the guide's rows into authorized and refused ones by their AMB code and collects the
	 * authorized exams into a RetornoRequisicaoAtualizacaoIPSM for the guide.
	 */
	private RetornoRequisicaoAtualizacaoIPSM tratRetornoAutorizadoOuParcial(String req, String guia, String convenio, RetornoConsultaStatusProcedimentoDTO consultaStatusAutorizacao) {
		
		RetornoRequisicaoAtualizacaoIPSM retornoRequisicaoAtualizacao = new RetornoRequisicaoAtualizacaoIPSM();
		retornoRequisicaoAtualizacao.setGuia(guia);

		for (int j = 0; j < modeloExames.getRowCount(); j++) {

			if (guia.equalsIgnoreCase((String) modeloExames.getValueAt(j, COLUNA_EXAME_GUIA))) {
				
				// Dots and hyphens are stripped before matching, so a row code "40.30.123-4"
				// matches "40301234" in the returned list. If the list is null, every row of the
				// guide is treated as refused.
				if (consultaStatusAutorizacao.getExamesAutorizados() != null && consultaStatusAutorizacao.getExamesAutorizados().contains(modeloExames.getValueAt(j, COLUNA_EXAME_AMB).toString().replace(".", "").replace("-", ""))) {
					
					DadosGuiaPorExame guiaExame = new DadosGuiaPorExame();
					guiaExame.setCodigoExame((String)modeloExames.getValueAt(j, COLUNA_EXAME_CODIGO));
					guiaExame.setCodigoMaterial(Integer.valueOf(modeloExames.getValueAt(j, COLUNA_MATERIAL).toString()));
					guiaExame.setGuia(guia);
					// The guide date is parsed with the yyyy-MM-dd pattern and stored as the
					// guide's validity.
					guiaExame.setValidadeGuia(Funcoes.getData("yyyy-MM-dd", modeloExames.getValueAt(j, COLUNA_DATA_GUIA).toString()));
					guiaExame.setUsuario(Variaveis.login);
					guiaExame.setDescricaoExame(modeloExames.getValueAt(j, COLUNA_EXAME_DESC).toString());
					guiaExame.setCodigoMetodologia(modeloExames.getValueAt(j, COLUNA_METODOLOGIA).toString());
					retornoRequisicaoAtualizacao.getExames().add(guiaExame);
					modeloExames.setValueAt("Autorizado", j, COLUNA_STATUS);
					ConsultaAutorizacaoIPSMUtil.atualizaDadosIPSM(Variaveis.filialPadrao, req, (String) modeloExames.getValueAt(j, COLUNA_EXAME_CODIGO), modeloExames.getValueAt(j, COLUNA_MATERIAL).toString(), ConsultaAutorizacaoIPSMUtil.STATUS_SOLICITACAO_AUTORIZADO);

				} else {
					// Refused exams are both recorded for the summary message built in
					// consultaStatus and stored as denied.
					examesRecusados.add((String)modeloExames.getValueAt(j, COLUNA_EXAME_CODIGO));
					modeloExames.setValueAt("Negado", j, COLUNA_STATUS);
					ConsultaAutorizacaoIPSMUtil.atualizaDadosIPSM(Variaveis.filialPadrao, req, (String) modeloExames.getValueAt(j, COLUNA_EXAME_CODIGO), modeloExames.getValueAt(j, COLUNA_MATERIAL).toString(), ConsultaAutorizacaoIPSMUtil.STATUS_SOLICITACAO_NEGADO);
				}
			}
		}

		return retornoRequisicaoAtualizacao;
	}

	private void consultar() {
		try {
			// All three collections are cleared before the search, so if buscarLogs throws, the
			// tables stay empty rather than showing stale rows.
			this.modeloRequisicoes.clear();
			this.modeloExames.clear();
			this.logs.clear();
			this.logs.addAll(buscarLogs());

			carregarRegistrosNoModeloRequisicoes();
			ordernarColunasModeloRequisicoes();
			
			// Corrigir and Reenviar become enabled once a search returns rows. A later empty
			// search does not disable them again.
			if (this.modeloRequisicoes.getRowCount() > 0) {
				this.buttonCorrigir.setEnabled(true);
				this.buttonReenviar.setEnabled(true);
			}

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		} finally {

			// Runs even after an error. Selecting the first requisition fires the selection
			// listener, which fills the exam table.
			if (this.tableRequisicoes.getRowCount() > 0) {
				this.tableRequisicoes.getSelectionModel().setSelectionInterval(0, 0);
			}
		}
	}

	private void carregarRegistrosNoModeloRequisicoes() {
		
		this.modeloRequisicoes.clear();
		List<String> requisicao = new ArrayList<String>();
		// logs has one record per exam, so only the first record of each requisition is kept, and
		// its flags and configurations represent the whole requisition.
		for (Registro registro : this.logs) {
			if (requisicao.contains(registro.getString("req_codigo"))) {
				continue;
			}
			this.modeloRequisicoes.addLine(new Object[] { registro.getString("req_codigo"), 
					registro.getString("pac_nome"), 
					registro.getBoolean("solicitarSenha"), 
					registro.getString("configSolicitarSenha"), 
					registro.getBoolean("consultaStatus"), 
					registro.getString("configConsultaStatus"), 
					registro.getBoolean("solicitarProc"), 
					registro.getString("configSolicitarProc"),
					registro.getString("convenio"),
					registro.getString("tpe_tabelaans")
					});
			requisicao.add(registro.getString("req_codigo"));
		}
	}

	private void ordernarColunasModeloRequisicoes() {
		// Keeps the sort column the user chose, without flipping its direction, and falls back to
		// the requisition code when none has been chosen.
		if (this.modeloRequisicoes.getColunaOrdenacao() != -1) {
			this.modeloRequisicoes.ordenarColunaSemTrocarSentido(this.modeloRequisicoes.getColunaOrdenacao());
		} else {
			this.modeloRequisicoes.ordenarColunaSemTrocarSentido(0);
		}
	}
	
	private List<Registro> buscarLogs() {

		// The dates are passed as typed in the fields, and the selected status is passed as its
		// display text ("Todas" included) together with the six filter items.
		IntervaloData intervalo = new IntervaloData(textDataIni.getText(), textDataFin.getText());
		FiltrosConsultaStatusAutorizacao itens = new FiltrosConsultaStatusAutorizacao(itemRequisicao, itemPaciente, itemColeta, itemConvenio, itemMedico, itemExame, this.comboStatus.getSelectedItem().toString());
		return service.buscarRegistrosStatusAutorizacao(intervalo, itens, Variaveis.filialPadrao);
	}

}
