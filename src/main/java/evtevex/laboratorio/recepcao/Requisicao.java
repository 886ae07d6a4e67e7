/*
 * Runs the reception's requisition form: montaTela builds fields, exam grid and totals, and the
 * status inherited from FrmCadPadrao drives what is editable, with novo setting 2, loading for
 * edit 3, idle or read-only views 1 and history 0. Exams live in itens as ItemExame rows priced by
 * calcularPreco for the loaded agreement, and list changes end in atualizarTabela to refresh
 * totals. salvar validates, fills a RequisicaoBean, writes the requisition and its dependent rows
 * under one code, then archives or, on error, undoes the work. Budget data given through the
 * Orcamento setters is kept and replayed by novo until a save clears it.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.SolicitarMotivoAlteracao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.TipoIdade;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaDao;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.preagendamento.ObservadorRequisicao;
import evtevex.laboratorio.recepcao.util.MostraCaixa;
import evtevex.laboratorio.recepcao.util.CadastrarPaciente;
import evtevex.laboratorio.recepcao.util.PanelAlimentos;
import evtevex.laboratorio.recepcao.util.RemoverMultiguia;
import evtevex.laboratorio.recepcao.util.RequisicaoCid10;
import evtevex.laboratorio.recepcao.util.SolicitarDesconto;
import evtevex.laboratorio.recepcao.util.SolicitarMultiguia;
import evtevex.laboratorio.recepcao.util.SolicitarNomePlano;
import evtevex.laboratorio.recepcao.util.SolicitarNumeroGuiaPrincipal;
import evtevex.laboratorio.recepcao.util.SolicitarValidadeMatricula;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.faturamento.eletronico.ConfigurarElegibilidade;
import evtevex.laboratorio.util.faturamento.eletronico.Operadoras;
import evtevex.laboratorio.util.faturamento.eletronico.Save;
import evtevex.laboratorio.util.faturamento.eletronico.save.DadosAdicionaisSave;
import evtevex.laboratorio.util.faturamento.eletronico.save.InfoDadosAdicionaisSave;
import evtevex.laboratorio.util.faturamento.eletronico.save.TipoAtendimentoSave;
import evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana.ComunicacaoBaixaMogiana;
import evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana.DadosSolicitacoesBaixaMogianaDTO;
import evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana.ReciboElegibilidade;
import evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana.VerificaElegibilidadeUnimedBaixaMogiana;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.model.bean.cadastro.MotivoAlteracaoBean;
import evtevex.model.bean.cadastro.RequisicaoTaxaBean;
import evtevex.model.bean.recepcao.ExameRequisicaoBean;
import evtevex.model.bean.recepcao.OrcamentoTaxaBean;
import evtevex.model.bean.recepcao.RequisicaoCid10Bean;
import evtevex.model.bean.recepcao.RequisicaoBean;
import evtevex.model.bean.recepcao.RequisicaoLogBean;
import evtevex.model.vo.cadastro.Cid10VO;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.MotivoAlteracaoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.PaisVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.cadastro.material.EmbalagemRecebidaVO;
import evtevex.model.vo.estoque.UnidadeMedidaVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.OrcamentoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.cadastro.MedicoService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.cadastro.RequisicaoTaxaService;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.service.recepcao.RequisicaoCid10Service;
import evtevex.service.recepcao.RequisicaoLogService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Cadastro de requisições da recepção: paciente, convênio, médico, exames com seus preços e
 * totais. Grava pelo RequisicaoService e pelos serviços dos exames e taxas; o pagamento é feito
 * no Caixa depois de salva. Também recebe os dados de um orçamento aprovado.
 */
public class Requisicao extends FrmCadPadrao implements CaixaListener, ActionListener {

	/**
	 * Access codes checked through Acesso.getAcesso. defineAcessos registers the first three with
	 * the base form; of the others, one gates the cash button and three are passed to the patient
	 * and requisition searches.
	 */
	public static final long ACESSO_INCLUIR = Long.parseLong("0200500101");
	public static final long ACESSO_EDITAR = Long.parseLong("0200500102");
	public static final long ACESSO_EXCLUIR = Long.parseLong("0200500103");
	public static final long ACESSO_DEVE_GUIA = Long.parseLong("0200500104");
	public static final long ACESSO_MOVIMENTAR_CAIXA = Long.parseLong("0200500124");
	public static final long ACESSO_LAB_APOIO = Long.parseLong("0200500178");
	public static final long ACESSO_OCULTAR_NOME_PESSOA = Long.parseLong("0200500179");
	public static final long ACESSO_OCULTAR_DATA_HORA = Long.parseLong("0200500200");

	// Posições avisadas aos observadores (3 = grade de exames)
	public static final int POSICAO_PACIENTE = 0;
	/**
	 * focoPosicao passes these to ObservadorRequisicao.cardReposicionado when the matching field
	 * gains focus; the CRM and state fields both report POSICAO_MEDICO.
	 */
	public static final int POSICAO_CONVENIO = 1;
	public static final int POSICAO_MEDICO = 2;
	public static final int POSICAO_EXAMES = 3;

	// Origem gravada nas taxas vindas do orçamento
	private static final int ORIGEM_TAXA_ORCAMENTO = 0;

	/**
	 * Last grid column, with an empty header, holding the ItemExame object itself so that a
	 * selected row maps back to its item. montaTela shrinks it to zero width and
	 * removerExameSelecionado reads it.
	 */
	private static final int COLUNA_ITEM = 7;

	/**
	 * Branch type. "A" switches the person label to Cliente, the doctor label to Coletador and
	 * adds the food panel; "V" switches the person label to Animal. Null falls back to
	 * Variaveis.tipoFilialPadrao in the constructor.
	 */
	private final String tipoFilial;
	/**
	 * When true, controlaCampos disables every input and forces status 0, so the screen only
	 * displays a logged version.
	 */
	private final boolean historico;
	private final boolean agendamento;
	/**
	 * When set, limparCampos uses it as the default date and time, and calcularPreco counts
	 * delivery dates from it instead of the typed date.
	 */
	private final Date dataAgendamento;

	/**
	 * Date and time are typed separately; getDataRequisicao joins them into one moment, which
	 * preencherBean uses as date, hour and billing date.
	 */
	private final TTextField textData = new TTextField(10, TTextField.DATA);
	private final TTextField textHora = new TTextField(5, TTextField.HORA);
	private final JLabel labelCodigo = new JLabel("");
	private final TTextField textCodigoPaciente = new TTextField(10, TTextField.INTEIRO);
	private final JLabel labelNomePaciente = new JLabel("");
	private final TTextField textCodigoConvenio = new TTextField(6, TTextField.INTEIRO);
	private final JLabel labelNomeConvenio = new JLabel("");
	private final TTextField textConselhoMedico = new TTextField(5);
	private final TTextField textCrmMedico = new TTextField(15);
	private final TTextField textUfMedico = new TTextField(2);
	private final JLabel labelNomeMedico = new JLabel("");
	private final TTextField textGuia = new TTextField(30);
	private final TTextField textMatricula = new TTextField(30);
	private final TTextField textObservacao = new TTextField(200);
	private final TTextField textCodigoResponsavel = new TTextField(6, TTextField.INTEIRO);
	private final JLabel labelNomeResponsavel = new JLabel("");
	private final JLabel labelFormaPagamento = new JLabel("");
	private final JLabel labelSenha = new JLabel("");

	private final TTextField textCodExame = new TTextField(10);
	private final TTextField textCodMaterial = new TTextField(5, TTextField.INTEIRO);
	private final JButton buttonAdicionarExame = ComponenteFactory.novoJButton("Adicionar", this);
	private final JButton buttonRemoverExame = ComponenteFactory.novoJButton("Remover", this);
	/**
	 * Eight columns; the eighth is COLUNA_ITEM and carries the row's ItemExame rather than text.
	 */
	private final ModeloGridTable modeloExames = new ModeloGridTable(new String[] { "Exame", "Descrição", "Material", "Valor", "Desconto", "Acréscimo", "Entrega", "" });
	private final JTable tableExames = ComponenteFactory.novoJTable(modeloExames);

	private final JLabel labelValorExames = new JLabel("0,00");
	private final JLabel labelValorTaxas = new JLabel("0,00");
	/**
	 * Discount and surcharge are free decimal fields; getValorDecimal parses their text every time
	 * totals are computed, so no separate state holds these amounts.
	 */
	private final TTextField textDesconto = new TTextField(12, TTextField.DECIMAL, 2);
	private final TTextField textAcrescimo = new TTextField(12, TTextField.DECIMAL, 2);
	/**
	 * Output only: calcularTotais rewrites all total labels from state, so text set here by hand
	 * is lost on the next refresh.
	 */
	private final JLabel labelTotal = new JLabel("0,00");
	private final JLabel labelPago = new JLabel("0,00");
	private final JLabel labelSaldo = new JLabel("0,00");

	private final JButton buttonCaixa = ComponenteFactory.novoJButton("Caixa", this);
	private final JButton buttonSenha = ComponenteFactory.novoJButton("Utilizar senha", this);
	private final JButton buttonHistorico = ComponenteFactory.novoJButton("Histórico", this);
	private final JButton buttonCadastrarPaciente = ComponenteFactory.novoJButton("Cadastrar", this);
	private final JButton buttonCid = ComponenteFactory.novoJButton("CID-10", this);
	private final JButton buttonMultiguia = ComponenteFactory.novoJButton("Multiguia", this);
	private final JButton buttonRemoverMultiguia = ComponenteFactory.novoJButton("Remover multiguia", this);

	/**
	 * Created only for branch type A. Every method that uses it checks for null or is reached only
	 * after such a check.
	 */
	private PanelAlimentos panelAlimentos = null;

	/**
	 * itens is what the grid shows and what salvar writes. itensRemovidos keeps only removed items
	 * that were already stored, so gravarExames can mark those rows deleted.
	 */
	private final ArrayList<ItemExame> itens = new ArrayList<ItemExame>();
	private final ArrayList<ItemExame> itensRemovidos = new ArrayList<ItemExame>();
	/**
	 * Fees not yet stored, written by gravarTaxas and cleared after a successful save. Fees
	 * already stored reach the totals only through valorTaxasGravadas.
	 */
	private final ArrayList<OrcamentoTaxaBean> taxas = new ArrayList<OrcamentoTaxaBean>();
	private final ArrayList<ObservadorRequisicao> observadores = new ArrayList<ObservadorRequisicao>();

	private final RequisicaoService service = new RequisicaoService();

	/**
	 * Agreement loaded by buscaConvenio; null means no valid agreement, and calcularPreco then
	 * leaves item values at zero.
	 */
	private DadosConvenios dadosConvenio = null;
	/**
	 * Doctor found by buscaMedico or shown by mostraMedico; validaCampos refuses to save while it
	 * is null.
	 */
	private MedicoVO medico = null;
	/**
	 * Bean of the loaded stored requisition; null while a new one is being typed, which salvar
	 * also treats as an insert.
	 */
	private RequisicaoBean beanAtual = null;
	/**
	 * Branch code as text. Many methods parse it with Integer.parseInt, so it must hold digits.
	 * buscaDadosRequisicao and carregarHistoricoRequisicao replace it with the branch of the
	 * requisition they load.
	 */
	private String codigoFilial = Variaveis.filialPadrao;
	/**
	 * Code of the loaded or just saved requisition, empty when there is none. Buttons, getters and
	 * the cash dialog test it for emptiness, and calcularPreco passes it to pricing.
	 */
	private String retornoPesquisa = "";
	/**
	 * Amount already paid, taken from the loaded bean; the balance label shows the total minus
	 * this value.
	 */
	private double totalPago = 0;
	// Taxas já gravadas na requisição carregada
	private BigDecimal valorTaxasGravadas = BigDecimal.ZERO;
	/**
	 * Set by desabilitaButtonSenha and never reset in this class, so once called the password
	 * button stays off for the life of the screen.
	 */
	private boolean senhaDesabilitada = false;

	/**
	 * fecharAoSalvar closes the window after a save instead of reloading it.
	 */
	private boolean fecharAoSalvar = false;
	/**
	 * Turns true after the first successful save and is never reset in this class;
	 * getCodigoRequisicaoOrcamento depends on it.
	 */
	private boolean requisicaoSalva = false;
	// Requisição incluída agora: o caixa recebe o primeiro pagamento dela fora da edição
	private boolean requisicaoIncluida = false;
	/**
	 * Set when an exam is added or removed, cleared by limparCampos and after replaying budget
	 * exams, so isRequisicaoExameAlterada reports only changes made after the screen was prepared.
	 */
	private boolean exameAlterado = false;
	/**
	 * When true, preencherBean marks the bean as originating from the schedule; the situation text
	 * only feeds the description label.
	 */
	private boolean requisicaoAgendamento = false;
	private String situacaoAgendamento = "";

	// Dados vindos do orçamento, aplicados de novo por novo()
	private String convenioOrcamento = null;
	private String pacienteOrcamento = null;
	private BigDecimal descontoOrcamento = null;
	private BigDecimal acrescimoOrcamento = null;
	private BigDecimal percentualDescontoOrcamento = null;
	private BigDecimal percentualAcrescimoOrcamento = null;
	/**
	 * Links the saved bean to its budget through preencherBean.
	 */
	private Integer codigoOrcamento = null;
	/**
	 * False stops preencherBean and validaCampos from using the requisition code as the guide
	 * number.
	 */
	private boolean gerarGuiaOrcamento = true;
	private EntidadeBean responsavelOrcamento = null;
	private RequisicaoBean requisicaoBeanOrcamento = null;
	private FormaPagamentoVO formaPagamento = null;
	private MedicoVO medicoOrcamento = null;
	/**
	 * Budget exams and fees are kept apart from itens and taxas so that aplicarDadosOrcamento can
	 * add them again after limparCampos empties the working lists.
	 */
	private final ArrayList<ItemExame> examesOrcamento = new ArrayList<ItemExame>();
	private final ArrayList<OrcamentoTaxaBean> taxasOrcamento = new ArrayList<OrcamentoTaxaBean>();
	/**
	 * Panel password chosen by utilizarSenha; salvar stores it with the requisition. limparCampos
	 * does not reset it.
	 */
	private SenhaGeradaDTO senha = null;

	// Dados pedidos conforme o convênio (plano, validade da carteira, guia principal) e CID-10
	private String nomePlano = null;
	private Date validadeCarteira = null;
	private String guiaPrincipal = null;
	/**
	 * Selected CID-10 codes. cidsAlterados tells gravarCids whether to replace the stored set, so
	 * an untouched list is never rewritten.
	 */
	private String[] cids = new String[0];
	private boolean cidsAlterados = false;
	// Dados adicionais do convênio com faturamento Save (tipo e código de atendimento, centro de custo)
	private DadosAdicionaisSave dadosSave = null;

	/**
	 * Plain form: not a history view and not opened from the schedule.
	 */
	public Requisicao(String tipoFilial) {
		this(tipoFilial, false, false, null);
	}

	/**
	 * Com historico a tela só mostra uma versão gravada (carregarHistoricoRequisicao).
	 */
	public Requisicao(String tipoFilial, boolean historico) {
		this(tipoFilial, historico, false, null);
	}

	/**
	 * Requisição aberta pela agenda: a data do agendamento é a data da requisição e a base das
	 * datas de entrega.
	 */
	public Requisicao(String tipoFilial, boolean agendamento, Date dataAgendamento) {
		this(tipoFilial, false, agendamento, dataAgendamento);
	}

	/**
	 * The only constructor that does the work. The final fields must be set before montaTela,
	 * because it reads tipoFilial to pick labels and create the food panel; limparCampos then
	 * fills defaults and controlaCampos applies the initial status.
	 */
	private Requisicao(String tipoFilial, boolean historico, boolean agendamento, Date dataAgendamento) {
		super();
		this.tipoFilial = tipoFilial == null ? Variaveis.tipoFilialPadrao : tipoFilial;
		this.historico = historico;
		this.agendamento = agendamento;
		this.dataAgendamento = dataAgendamento;
		setLabelFormulario("Requisições");
		setLabelDescricao("Cadastro das requisições de exames");
		montaTela();
		limparCampos();
		controlaCampos();
	}

	/**
	 * Module code for the whole screen, registered by defineAcessos.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0200500100");
	}

	/**
	 * Word used for the person in labels and messages: "A" gives Cliente, "V" gives Animal and any
	 * other type gives Paciente; validaCampos lowercases it.
	 */
	private String getTratamentoPessoa() {
		return tipoFilial.equals("A") ? "Cliente" : tipoFilial.equals("V") ? "Animal" : "Paciente";
	}

	/**
	 * Builds the layout and wires keys and focus: F2 opens searches, Enter on exam or material
	 * adds the exam, F3 on the patient code opens quick registration, leaving key fields reloads
	 * their data, and leaving discount or surcharge recomputes totals.
	 */
	private void montaTela() {
		painelCentral.setLayout(new BorderLayout());

		JPanel panelDados = new JPanel(new GridBagLayout());
		panelDados.setBorder(new TitledBorder("Dados da requisição"));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;

		adicionaLinha(panelDados, c, 0, "Código", labelCodigo, null);
		JPanel panelData = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, 2, 0, textData, textHora);
		adicionaLinha(panelDados, c, 1, "Data/Hora", panelData, null);
		JPanel panelPaciente = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, 2, 0, textCodigoPaciente, buttonCadastrarPaciente);
		adicionaLinha(panelDados, c, 2, getTratamentoPessoa(), panelPaciente, labelNomePaciente);
		adicionaLinha(panelDados, c, 3, "Convênio", textCodigoConvenio, labelNomeConvenio);
		JPanel panelMedico = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, 2, 0, textConselhoMedico, textCrmMedico, textUfMedico);
		adicionaLinha(panelDados, c, 4, tipoFilial.equals("A") ? "Coletador" : "Médico", panelMedico, labelNomeMedico);
		JPanel panelGuia = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, 2, 0, textGuia, new JLabel("Matrícula"), textMatricula, buttonCid);
		adicionaLinha(panelDados, c, 5, "Guia", panelGuia, null);
		adicionaLinha(panelDados, c, 6, "Responsável", textCodigoResponsavel, labelNomeResponsavel);
		adicionaLinha(panelDados, c, 7, "Observação", textObservacao, null);
		adicionaLinha(panelDados, c, 8, "Forma pagto.", labelFormaPagamento, labelSenha);

		JPanel panelEntrada = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, new JLabel("Exame"), textCodExame, new JLabel("Material"), textCodMaterial,
				buttonAdicionarExame, buttonRemoverExame);
		JPanel panelExames = new JPanel(new BorderLayout());
		panelExames.setBorder(new TitledBorder("Exames"));
		panelExames.add(panelEntrada, BorderLayout.NORTH);
		panelExames.add(new JScrollPane(tableExames), BorderLayout.CENTER);
		// Hides the item column from view while keeping it in the model for
		// removerExameSelecionado.
		tableExames.getColumnModel().getColumn(COLUNA_ITEM).setMinWidth(0);
		tableExames.getColumnModel().getColumn(COLUNA_ITEM).setMaxWidth(0);

		JPanel panelTotais = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new JLabel("Exames"), labelValorExames, new JLabel("Taxas"), labelValorTaxas,
				new JLabel("Desconto"), textDesconto, new JLabel("Acréscimo"), textAcrescimo, new JLabel("Total"), labelTotal, new JLabel("Pago"), labelPago,
				new JLabel("Saldo"), labelSaldo);
		panelExames.add(panelTotais, BorderLayout.SOUTH);

		JPanel panelTopo = new JPanel(new BorderLayout());
		panelTopo.add(panelDados, BorderLayout.CENTER);
		// Filial de alimentos: dados da amostra recebida
		if (tipoFilial.equals("A")) {
			panelAlimentos = new PanelAlimentos(this);
			// At this point codigoFilial still holds the default branch, so the food panel starts
			// with it.
			panelAlimentos.setFilial(Integer.parseInt(codigoFilial));
			panelTopo.add(new JScrollPane(panelAlimentos), BorderLayout.EAST);
		}

		painelCentral.add(panelTopo, BorderLayout.NORTH);
		painelCentral.add(panelExames, BorderLayout.CENTER);

		// Each button is inserted at index 0, so the last one added, Multiguia, ends up first in
		// the button panel and Utilizar senha last of the five.
		painelBotoes.add(buttonSenha, 0);
		painelBotoes.add(buttonCaixa, 0);
		painelBotoes.add(buttonHistorico, 0);
		painelBotoes.add(buttonRemoverMultiguia, 0);
		painelBotoes.add(buttonMultiguia, 0);

		textCodigoPaciente.addKeyListener(teclaPesquisa(new Runnable() { public void run() { pesquisarPaciente(); } }));
		textCodigoConvenio.addKeyListener(teclaPesquisa(new Runnable() { public void run() { pesquisarConvenio(); } }));
		textCrmMedico.addKeyListener(teclaPesquisa(new Runnable() { public void run() { pesquisarMedico(); } }));
		textCodExame.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisarExame();
				} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					adicionarExameDigitado();
				}
			}
		});
		textCodMaterial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					adicionarExameDigitado();
				}
			}
		});
		// Leaving the patient, agreement or doctor fields reloads their data; buscaConvenio(true)
		// also reprices items and asks for plan data when the agreement code changed.
		textCodigoPaciente.addFocusListener(focoPosicao(POSICAO_PACIENTE, new Runnable() { public void run() { buscaPaciente(); } }));
		textCodigoConvenio.addFocusListener(focoPosicao(POSICAO_CONVENIO, new Runnable() { public void run() { buscaConvenio(true); } }));
		textCrmMedico.addFocusListener(focoPosicao(POSICAO_MEDICO, new Runnable() { public void run() { buscaMedico(); } }));
		textUfMedico.addFocusListener(focoPosicao(POSICAO_MEDICO, new Runnable() { public void run() { buscaMedico(); } }));
		textCodExame.addFocusListener(focoPosicao(POSICAO_EXAMES, null));
		textCodigoResponsavel.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				buscaResponsavel();
			}
		});
		FocusAdapter totais = new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularTotais();
			}
		};
		textDesconto.addFocusListener(totais);
		textAcrescimo.addFocusListener(totais);
		textDesconto.setToolTipText("F2: informar o desconto em valor ou percentual (ex.: 10%)");
		textDesconto.addKeyListener(teclaPesquisa(new Runnable() { public void run() { solicitarDesconto(); } }));
		// A second listener on the same field: F2 searches through the first, F3 opens quick
		// registration through this one.
		textCodigoPaciente.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F3) {
					cadastrarPaciente();
				}
			}
		});
	}

	/**
	 * Places the label in column 0, the field in column 1 and, when given, a description in column
	 * 2 with weightx 1 so that column takes the spare width. The shared constraints are reset to
	 * weightx 0 at each row.
	 */
	private void adicionaLinha(JPanel panel, GridBagConstraints c, int linha, String rotulo, Component campo, Component descricao) {
		c.gridy = linha;
		c.gridx = 0;
		c.weightx = 0;
		panel.add(new JLabel(rotulo), c);
		c.gridx = 1;
		panel.add(campo, c);
		if (descricao != null) {
			c.gridx = 2;
			c.weightx = 1;
			panel.add(descricao, c);
		}
	}

	/**
	 * Wraps an action so that only F2 runs it; other keys pass untouched.
	 */
	private KeyAdapter teclaPesquisa(final Runnable pesquisa) {
		return new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisa.run();
				}
			}
		};
	}

	/**
	 * Focus gain tells observers which card to show. Focus loss runs aoSair only for permanent
	 * changes, so switching to another window or a popup does not trigger a reload.
	 */
	private FocusAdapter focoPosicao(final int posicao, final Runnable aoSair) {
		return new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				avisarObservadores(posicao);
			}

			@Override
			public void focusLost(FocusEvent e) {
				if (aoSair != null && !e.isTemporary()) {
					aoSair.run();
				}
			}
		};
	}

	/**
	 * Ignores null and observers already registered, so each one is notified once per focus event.
	 */
	public void adcionarObservador(ObservadorRequisicao observador) {
		if (observador != null && !observadores.contains(observador)) {
			observadores.add(observador);
		}
	}

	/**
	 * Notifies in registration order on the Swing thread that delivered the focus event.
	 */
	private void avisarObservadores(int posicao) {
		for (ObservadorRequisicao observador : observadores) {
			observador.cardReposicionado(posicao);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Button clicks are ignored while the base form reports an open dialog.
		if (flagDialogAberto) {
			return;
		}
		if (e.getSource() == buttonAdicionarExame) {
			adicionarExameDigitado();
		} else if (e.getSource() == buttonRemoverExame) {
			removerExameSelecionado();
		} else if (e.getSource() == buttonCaixa) {
			abrirCaixa();
		} else if (e.getSource() == buttonSenha) {
			utilizarSenha(Variaveis.retornoAtendimentoPainelSenhas);
		} else if (e.getSource() == buttonHistorico) {
			visualizarHistorico();
		} else if (e.getSource() == buttonCadastrarPaciente) {
			cadastrarPaciente();
		} else if (e.getSource() == buttonCid) {
			informarCid10();
		} else if (e.getSource() == buttonMultiguia) {
			ligarMultiguia();
		} else if (e.getSource() == buttonRemoverMultiguia) {
			removerMultiguia();
		}
	}

	// ------------------------------------------------------------------
	// Acessos e estado
	// ------------------------------------------------------------------

	@Override
	public void defineAcessos() {
		// Registers the insert, edit and delete codes with the base form and shows the cash button
		// only to users allowed to move cash.
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(ACESSO_INCLUIR);
		setModuloEdita(ACESSO_EDITAR);
		setModuloApaga(ACESSO_EXCLUIR);
		buttonCaixa.setVisible(Acesso.getAcesso(ACESSO_MOVIMENTAR_CAIXA));
	}

	public void setFecharAoSalvar(boolean fecharAoSalvar) {
		this.fecharAoSalvar = fecharAoSalvar;
	}

	/**
	 * Marca a requisição como vinda da agenda; a situação do agendamento é mostrada no título.
	 */
	public void setRequisicaoAgendamento(boolean requisicaoAgendamento, String situacaoAgendamento) {
		this.requisicaoAgendamento = requisicaoAgendamento;
		this.situacaoAgendamento = situacaoAgendamento == null ? "" : situacaoAgendamento;
		// A null situation is stored as empty, and the label then omits the parenthesised part.
		if (requisicaoAgendamento) {
			setLabelDescricao("Requisição do agendamento" + (Funcoes.textoVazio(this.situacaoAgendamento) ? "" : " (situação " + this.situacaoAgendamento + ")"));
		}
	}

	public boolean isRequisicaoSalva() {
		return requisicaoSalva;
	}

	public boolean isRequisicaoExameAlterada() {
		return exameAlterado;
	}

	public TTextField getTxtCodExame() {
		return textCodExame;
	}

	private void controlaCampos() {
		// Inputs are editable only in status 2 or 3 outside history mode. Example: a saved
		// requisition reloaded in status 1 enables Caixa and Histórico but disables typing.
		boolean editando = !historico && (getStatus() == 2 || getStatus() == 3);
		Component[] campos = { textData, textHora, textCodigoPaciente, textCodigoConvenio, textConselhoMedico, textCrmMedico, textUfMedico, textGuia,
				textMatricula, textObservacao, textCodigoResponsavel, buttonCadastrarPaciente, textCodExame, textCodMaterial, buttonAdicionarExame, buttonRemoverExame, textDesconto,
				textAcrescimo };
		for (Component campo : campos) {
			campo.setEnabled(editando);
		}
		if (panelAlimentos != null) {
			panelAlimentos.setEnabled(editando);
		}
		// Cash and history need a loaded requisition in status 1.
		buttonCaixa.setEnabled(!historico && getStatus() == 1 && !Funcoes.textoVazio(retornoPesquisa));
		buttonHistorico.setEnabled(!historico && getStatus() == 1 && !Funcoes.textoVazio(retornoPesquisa));
		// Multiguia só com a requisição gravada carregada e não excluída
		boolean salva = !historico && getStatus() == 1 && !Funcoes.textoVazio(retornoPesquisa) && beanAtual != null
				&& !(beanAtual.getExcluida() != null && beanAtual.getExcluida().booleanValue()) && Acesso.getAcesso(ACESSO_EDITAR);
		buttonMultiguia.setEnabled(salva);
		// salva is true only with beanAtual present, so the multiguide list can be read here;
		// removal also needs at least one existing link.
		buttonRemoverMultiguia.setEnabled(salva && beanAtual.getRequisicoesMultiguia() != null && beanAtual.getRequisicoesMultiguia().length > 0);
		// Os CID-10 podem ser vistos com a requisição carregada e alterados em edição
		buttonCid.setEnabled(!historico && (editando || !Funcoes.textoVazio(retornoPesquisa)));
		buttonSenha.setEnabled(editando && !senhaDesabilitada);
		// Runs last, after the enable flags were computed from the previous status.
		if (historico) {
			setStatus(0);
		}
	}

	// ------------------------------------------------------------------
	// Ações do cadastro
	// ------------------------------------------------------------------

	@Override
	public void novo() {
		// Clears first, then replays the kept budget data, so a budget-driven screen starts each
		// new requisition with the same patient, agreement, exams and fees.
		limparCampos();
		setStatus(2);
		controlaCampos();
		aplicarDadosOrcamento();
		ScreenUtil.requisitarFoco(textCodigoPaciente);
	}

	@Override
	public void editar() {
		// The search result must carry req_codigo; the chosen requisition is loaded in edit mode,
		// or read-only when it is deleted.
		Hashtable resultado = Pesquisas.requisicao(getTopLevelAncestor(), codigoFilial, false, Acesso.getAcesso(ACESSO_LAB_APOIO),
				Acesso.getAcesso(ACESSO_OCULTAR_NOME_PESSOA), Acesso.getAcesso(ACESSO_OCULTAR_DATA_HORA));
		if (resultado != null) {
			buscaDadosRequisicao(codigoFilial, resultado.get("req_codigo").toString(), true);
		}
	}

	@Override
	public void cancelar() {
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	@Override
	public void excluir() {
		Hashtable resultado = Pesquisas.requisicao(getTopLevelAncestor(), codigoFilial, false, Acesso.getAcesso(ACESSO_LAB_APOIO),
				Acesso.getAcesso(ACESSO_OCULTAR_NOME_PESSOA), Acesso.getAcesso(ACESSO_OCULTAR_DATA_HORA));
		if (resultado == null) {
			return;
		}
		String codigo = resultado.get("req_codigo").toString();
		// The schedule check runs before the confirmation, so a requisition linked to a schedule
		// is refused without asking.
		if (!service.situacaoDoAgendamentoPermiteExclusaoDeRequisicao(codigo, codigoFilial)) {
			Funcoes.mensagem(this, "A requisição está vinculada a um agendamento e não pode ser excluída.", Funcoes.MENSAGEM_ERRO);
			return;
		}
		if (Funcoes.mensagem(this, "Deseja excluir a requisição " + codigo + "?", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION) {
			return;
		}
		try {
			// Exams are marked deleted before the requisition itself; arquivaSQL keeps both
			// changes together, and on error anular undoes them and the screen is left as it was.
			service.marcarExamesRequisicaoExcluidos(codigoFilial, codigo);
			service.marcarRequisicaoExcluida(codigoFilial, codigo);
			Conexao.arquivaSQL();
			limparCampos();
			setStatus(1);
			controlaCampos();
		} catch (Exception e) {
			anular();
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível excluir a requisição.\n" + e.getMessage(), e.getStackTrace());
		}
	}

	@Override
	public void fechar() {
		// Confirmation is asked only in status 2 or 3, the only states in which typed changes can
		// exist.
		if (getStatus() == 2 || getStatus() == 3) {
			if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.\nDeseja fechar?", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION) {
				return;
			}
		}
		fecharJanela();
	}

	private void fecharJanela() {
		// A separate window holding this form is hidden and disposed; inside the main application
		// window the form is only hidden.
		Window janela = SwingUtilities.getWindowAncestor(this);
		if (janela != null && janela != Laboratorio.getInstancia()) {
			janela.setVisible(false);
			janela.dispose();
		} else {
			setVisible(false);
		}
	}

	@Override
	public String getRetornoParaPesquisa() {
		return retornoPesquisa;
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return "req_codigo";
	}

	/**
	 * Resets the working state but leaves the budget fields, password and observers untouched, so
	 * novo can replay budget data. Date and time default to dataAgendamento when set, otherwise
	 * now; atualizarTabela at the end empties the grid and zeroes the totals.
	 */
	private void limparCampos() {
		beanAtual = null;
		// Cleared here and therefore by every reload; salvar sets it again only after its own
		// reload.
		requisicaoIncluida = false;
		retornoPesquisa = "";
		totalPago = 0;
		dadosConvenio = null;
		medico = null;
		exameAlterado = false;
		labelCodigo.setText("");
		Date data = dataAgendamento != null ? dataAgendamento : new Date();
		textData.setText(Funcoes.formataData("dd/MM/yyyy", data));
		textHora.setText(Funcoes.formataData("HH:mm", data));
		textCodigoPaciente.setText("");
		labelNomePaciente.setText("");
		textCodigoConvenio.setText("");
		labelNomeConvenio.setText("");
		textConselhoMedico.setText("");
		textCrmMedico.setText("");
		textUfMedico.setText("");
		labelNomeMedico.setText("");
		textGuia.setText("");
		textMatricula.setText("");
		textObservacao.setText("");
		textCodigoResponsavel.setText("");
		labelNomeResponsavel.setText("");
		textCodExame.setText("");
		textCodMaterial.setText("");
		textDesconto.setText("");
		textAcrescimo.setText("");
		nomePlano = null;
		validadeCarteira = null;
		guiaPrincipal = null;
		cids = new String[0];
		cidsAlterados = false;
		dadosSave = null;
		itens.clear();
		itensRemovidos.clear();
		taxas.clear();
		valorTaxasGravadas = BigDecimal.ZERO;
		if (panelAlimentos != null) {
			panelAlimentos.limparValores();
		}
		atualizarTabela();
	}

	// ------------------------------------------------------------------
	// Paciente, convênio, médico e responsável
	// ------------------------------------------------------------------

	private void pesquisarPaciente() {
		Hashtable resultado = Pesquisas.paciente(getTopLevelAncestor(), codigoFilial, true, true, Acesso.getAcesso(ACESSO_LAB_APOIO),
				Acesso.getAcesso(ACESSO_OCULTAR_NOME_PESSOA));
		if (resultado != null) {
			textCodigoPaciente.setText(resultado.get("pac_codigo").toString());
			buscaPaciente();
		}
	}

	/**
	 * Returns the patient, or null when the code is empty, the lookup fails or no patient exists.
	 * The label shows Não cadastrado only for a missing patient; validaCampos and preencherBean
	 * rely on the null result.
	 */
	private PacienteVO buscaPaciente() {
		labelNomePaciente.setText("");
		if (Funcoes.textoVazio(textCodigoPaciente.getText())) {
			return null;
		}
		try {
			PacienteVO paciente = (PacienteVO) new PacienteService().getVO(codigoFilial, textCodigoPaciente.getText().trim());
			labelNomePaciente.setText(paciente != null ? paciente.getNome() : "Não cadastrado");
			return paciente;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace());
			return null;
		}
	}

	private void pesquisarConvenio() {
		Hashtable resultado = Pesquisas.convenio(getTopLevelAncestor(), codigoFilial, true, false);
		if (resultado != null) {
			textCodigoConvenio.setText(resultado.get("con_codigo").toString());
			buscaConvenio(true);
		}
	}

	/**
	 * Carrega os dados do convênio; com recalcular os preços dos exames já lançados são refeitos
	 * quando o convênio mudou.
	 */
	private void buscaConvenio(boolean recalcular) {
		String codigo = textCodigoConvenio.getText().trim();
		// A non-numeric code is treated like an empty one and clears the agreement.
		if (Funcoes.textoVazio(codigo) || !Funcoes.isNumeric(codigo)) {
			dadosConvenio = null;
			labelNomeConvenio.setText("");
			return;
		}
		// The same code as the loaded agreement does nothing, so leaving the field without a
		// change neither reprices items nor reopens the plan dialogs.
		if (dadosConvenio != null && String.valueOf(dadosConvenio.getCodigo()).equals(codigo)) {
			return;
		}
		try {
			dadosConvenio = ConvenioUtil.getDadosConvenios(codigoFilial, Integer.parseInt(codigo));
			if (dadosConvenio == null) {
				labelNomeConvenio.setText("Não cadastrado");
				return;
			}
			// A forbidden agreement is removed from the field as well as from state, so it cannot
			// be saved.
			if (dadosConvenio.getProibido()) {
				Funcoes.mensagem(this, "O convênio " + dadosConvenio.getFantasia() + " está proibido.", Funcoes.MENSAGEM_ERRO);
				dadosConvenio = null;
				labelNomeConvenio.setText("");
				textCodigoConvenio.setText("");
				return;
			}
			labelNomeConvenio.setText(dadosConvenio.getFantasia());
			// recalcular is false when loading a stored, logged or budget requisition, where
			// stored or replayed prices must stay as they are.
			if (recalcular) {
				recalcularPrecos();
				solicitarDadosConvenio();
			}
		} catch (Exception e) {
			dadosConvenio = null;
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace());
		}
	}

	private void pesquisarMedico() {
		Hashtable resultado = Pesquisas.medico(getTopLevelAncestor(), true);
		if (resultado != null) {
			textConselhoMedico.setText(String.valueOf(resultado.get("med_conselho")));
			textCrmMedico.setText(String.valueOf(resultado.get("med_crm")));
			textUfMedico.setText(String.valueOf(resultado.get("med_uf")));
			buscaMedico();
		}
	}

	/**
	 * Only the CRM is required; council and state are added to the lookup keys only when typed.
	 * Any lookup error is treated as not registered and leaves medico null.
	 */
	private void buscaMedico() {
		if (Funcoes.textoVazio(textCrmMedico.getText())) {
			medico = null;
			labelNomeMedico.setText("");
			return;
		}
		Map<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("fil_codigo", codigoFilial);
		chaves.put("med_crm", textCrmMedico.getText().trim());
		if (!Funcoes.textoVazio(textConselhoMedico.getText())) {
			chaves.put("med_conselho", textConselhoMedico.getText().trim());
		}
		if (!Funcoes.textoVazio(textUfMedico.getText())) {
			chaves.put("med_uf", textUfMedico.getText().trim());
		}
		try {
			medico = (MedicoVO) new MedicoService().getVO(chaves);
			labelNomeMedico.setText(medico != null ? medico.getNome() : "Não cadastrado");
		} catch (Exception e) {
			medico = null;
			labelNomeMedico.setText("Não cadastrado");
		}
	}

	/**
	 * Shows a given doctor without a database lookup; null clears every doctor field and the
	 * medico state.
	 */
	private void mostraMedico(MedicoVO vo) {
		medico = vo;
		textConselhoMedico.setText(vo == null || vo.getConselho() == null ? "" : vo.getConselho());
		textCrmMedico.setText(vo == null || vo.getCrm() == null ? "" : vo.getCrm());
		textUfMedico.setText(vo == null || vo.getUf() == null ? "" : vo.getUf());
		labelNomeMedico.setText(vo == null || vo.getNome() == null ? "" : vo.getNome());
	}

	private void buscaResponsavel() {
		labelNomeResponsavel.setText("");
		if (Funcoes.textoVazio(textCodigoResponsavel.getText())) {
			return;
		}
		try {
			EntidadeBean entidade = (EntidadeBean) new EntidadeService().get(codigoFilial, textCodigoResponsavel.getText().trim());
			labelNomeResponsavel.setText(entidade != null ? entidade.getFantasia() : "Não cadastrado");
		} catch (Exception e) {
			labelNomeResponsavel.setText("Não cadastrado");
		}
	}

	/**
	 * Cadastro rápido do paciente: abre o cadastro com o código digitado (ou vazio para um novo) e
	 * traz para a requisição o paciente incluído ou alterado.
	 */
	private void cadastrarPaciente() {
		// Quick registration needs a Frame or Dialog as owner; under any other top-level container
		// the action does nothing.
		if (!(getTopLevelAncestor() instanceof Frame) && !(getTopLevelAncestor() instanceof java.awt.Dialog)) {
			return;
		}
		String codigo = textCodigoPaciente.getText().trim();
		// A non-numeric code opens the registration empty, for a new patient.
		if (!Funcoes.isNumeric(codigo)) {
			codigo = "";
		}
		boolean ocultarNome = Acesso.getAcesso(ACESSO_OCULTAR_NOME_PESSOA);
		CadastrarPaciente cadastro = getTopLevelAncestor() instanceof Frame
				? new CadastrarPaciente((Frame) getTopLevelAncestor(), codigoFilial, codigo, ocultarNome)
				: new CadastrarPaciente((java.awt.Dialog) getTopLevelAncestor(), codigoFilial, codigo, ocultarNome);
		cadastro.setVisible(true);
		// -1: nada foi gravado
		if (cadastro.getCodigoPaciente() > -1) {
			textCodigoPaciente.setText(String.valueOf(cadastro.getCodigoPaciente()));
		}
		cadastro.dispose();
		// The name is reloaded even when nothing was saved, so the label always matches the field.
		buscaPaciente();
		ScreenUtil.requisitarFoco(textCodigoPaciente);
	}

	/**
	 * Pede os dados que o convênio escolhido exige: nome do plano e validade da carteira.
	 */
	private void solicitarDadosConvenio() {
		// Runs only while editing with an agreement loaded. Each dialog opens with the current
		// value and keeps that value when cancelled.
		if (dadosConvenio == null || historico || !(getStatus() == 2 || getStatus() == 3)) {
			return;
		}
		if (dadosConvenio.isObrigaNomePlano()) {
			SolicitarNomePlano plano = SolicitarNomePlano.novaInstancia(getTopLevelAncestor());
			if (plano != null) {
				plano.setPlano(nomePlano == null ? "" : nomePlano);
				plano.setVisible(true);
				if (plano.getOK()) {
					nomePlano = plano.getPlano();
				}
				plano.dispose();
			}
		}
		if (dadosConvenio.isObrigaValidadeCarteira()) {
			SolicitarValidadeMatricula validade = SolicitarValidadeMatricula.novaInstancia(getTopLevelAncestor());
			if (validade != null) {
				validade.setData(validadeCarteira);
				validade.setVisible(true);
				if (validade.getOK()) {
					validadeCarteira = validade.getData();
				}
				validade.dispose();
			}
		}
	}

	/**
	 * Elegibilidade da carteira na operadora configurada no convênio (Unimed Baixa Mogiana): o recibo ou a negativa
	 * da operadora é mostrado e só a carteira elegível segue.
	 */
	private boolean verificarElegibilidade() {
		// Only the operator whose code is Operadoras.OPERADORA_UNIMED_BAIXA_MOGIANA is queried;
		// any other configuration passes at once. Incomplete configuration, an empty reply or an
		// exception count as not eligible, so validaCampos blocks the save.
		String config = dadosConvenio.getConfigElegibilidade();
		if (!String.valueOf(Operadoras.OPERADORA_UNIMED_BAIXA_MOGIANA.getCodigo()).equals(StringUtil.getValor(config, ConfigurarElegibilidade.OPERADORA))) {
			return true;
		}
		Date agora = new Date();
		// The request carries the current date and time, the displayed patient name, the default
		// branch description and the typed registration number.
		DadosSolicitacoesBaixaMogianaDTO dados = new DadosSolicitacoesBaixaMogianaDTO.Builder(Funcoes.formataData("dd/MM/yyyy", agora), Funcoes.formataData("HH:mm:ss", agora),
				labelNomePaciente.getText(), Variaveis.descricaoFilialPadrao, textMatricula.getText().trim()).build();
		try {
			VerificaElegibilidadeUnimedBaixaMogiana verifica = new VerificaElegibilidadeUnimedBaixaMogiana(config, dados, StringUtil.getValor(config, ConfigurarElegibilidade.CODIGO_PRESTADOR));
			if (!verifica.getListaErros().getLista().isEmpty()) {
				Funcoes.mensagem(this, "Configuração da elegibilidade incompleta: " + verifica.getListaErros().getLista(), Funcoes.MENSAGEM_ERRO);
				return false;
			}
			String resposta = verifica.enviarConsultaElegibilidadeXML();
			if (Funcoes.textoVazio(resposta)) {
				return false;
			}
			// Eligible only when the reply field is exactly "S". The receipt shows the card data
			// for an eligible card or the denial reason, with a fixed text when the reply gives
			// none.
			boolean elegivel = "S".equals(StringUtil.getValor(resposta, ComunicacaoBaixaMogiana.TAG.RETORNO.RESPOSTA_SOLICITACAO));
			ReciboElegibilidade recibo = ReciboElegibilidade.novaInstancia(getTopLevelAncestor());
			if (elegivel) {
				recibo.setNomeBeneficiario(StringUtil.getValor(resposta, ComunicacaoBaixaMogiana.TAG.RETORNO.NOME_BENEFICIARIO));
				recibo.setNumeroCarteira(StringUtil.getValor(resposta, ComunicacaoBaixaMogiana.TAG.RETORNO.NUMERO_CARTEIRA));
				recibo.setViaCarteira(StringUtil.getValor(resposta, ComunicacaoBaixaMogiana.TAG.RETORNO.VIA_CARTEIRA));
				recibo.setDataValidade(StringUtil.getValor(resposta, ComunicacaoBaixaMogiana.TAG.RETORNO.VALIDADE_CARTEIRA));
				recibo.setNomePlano(StringUtil.getValor(resposta, ComunicacaoBaixaMogiana.TAG.RETORNO.NOME_PLANO));
				recibo.setPlano(StringUtil.getValor(resposta, ComunicacaoBaixaMogiana.TAG.RETORNO.PLANO));
				recibo.adicionaReciboPanel();
			} else {
				String motivo = StringUtil.getValor(resposta, ComunicacaoBaixaMogiana.TAG.RETORNO.DESCRICAO_GLOSA);
				recibo.adicionaRetornoNegativo(Funcoes.textoVazio(motivo) ? "Carteira não elegível." : motivo);
			}
			recibo.setVisible(true);
			recibo.dispose();
			return elegivel;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace());
			return false;
		}
	}

	/**
	 * Guia do convênio (e guia principal) pedida quando o convênio exige o número da guia.
	 */
	private boolean solicitarGuia() {
		// Returns true only when the dialog is confirmed and leaves a non-empty guide; the main
		// guide is taken as typed, even when empty.
		SolicitarNumeroGuiaPrincipal guia = SolicitarNumeroGuiaPrincipal.novaInstancia(getTopLevelAncestor(), false);
		if (guia == null) {
			return false;
		}
		guia.setExigirGuia(true);
		guia.setGuiaConvenio(textGuia.getText());
		guia.setGuiaPrincipal(guiaPrincipal == null ? "" : guiaPrincipal);
		guia.setVisible(true);
		boolean ok = guia.getOK();
		if (ok) {
			textGuia.setText(guia.getGuiaConvenio());
			guiaPrincipal = guia.getGuiaPrincipal();
		}
		guia.dispose();
		return ok && !Funcoes.textoVazio(textGuia.getText());
	}

	/**
	 * CID-10 da requisição; em edição a lista informada é gravada ao salvar.
	 */
	private void informarCid10() {
		RequisicaoCid10 dialogo = RequisicaoCid10.getNovaInstancia(getTopLevelAncestor());
		if (dialogo == null) {
			return;
		}
		dialogo.setSelecionados(cids);
		dialogo.setVisible(true);
		// Outside edit mode the dialog only displays the codes and a confirmation is ignored.
		if (dialogo.getOK() && (getStatus() == 2 || getStatus() == 3)) {
			cids = dialogo.getSelecionados();
			cidsAlterados = true;
		}
		dialogo.dispose();
	}

	/**
	 * Desconto da requisição em valor ou em percentual sobre exames e taxas.
	 */
	private void solicitarDesconto() {
		// A percentage applies to exams plus fees and is rounded half up to two places. Example:
		// exams 80,00 and fees 20,00 with 10 percent give 10,00. A result above that base is
		// refused with a warning and the field keeps its old value.
		if (!textDesconto.isEnabled()) {
			return;
		}
		SolicitarDesconto dialogo = SolicitarDesconto.novaInstancia(getTopLevelAncestor());
		if (dialogo == null) {
			return;
		}
		dialogo.setDesconto(textDesconto.getText());
		dialogo.setVisible(true);
		// Non-numeric input is ignored and the field is left unchanged.
		if (dialogo.isOK() && Funcoes.isNumeric(dialogo.getDesconto())) {
			BigDecimal desconto = new BigDecimal(dialogo.getDesconto());
			BigDecimal base = getValorExames().add(getValorTaxas());
			if (dialogo.isPercentual()) {
				desconto = base.multiply(desconto).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
			}
			if (desconto.compareTo(base) > 0) {
				Funcoes.mensagem(this, "O valor de desconto não pode ultrapassar o valor dos exames.", Funcoes.MENSAGEM_AVISO);
			} else {
				textDesconto.setText(Funcoes.formataDecimal(desconto.doubleValue()));
				calcularTotais();
			}
		}
		dialogo.dispose();
	}

	@Override
	public Registro getDadosPagador() {
		// CaixaListener callback giving the payer row: the payer name falls back to the patient
		// name. A missing or non-numeric patient code, no row, or any error gives null.
		if (Funcoes.textoVazio(textCodigoPaciente.getText()) || !Funcoes.isNumeric(textCodigoPaciente.getText().trim())) {
			return null;
		}
		PreparedStatement ps = Conexao.getPreparedStatement("select coalesce(pac_nomepagador, pac_nome) as nomePaciente, pac_cpfpagador as cpfPagador, "
				+ "pac_cpf as cpfPaciente, pac_codigo as codPaciente from paciente where fil_codigo = ? and pac_codigo = ?");
		try {
			ps.setInt(1, Integer.parseInt(codigoFilial));
			ps.setInt(2, Integer.parseInt(textCodigoPaciente.getText().trim()));
			ResultSet rs = Conexao.executeQuery(ps);
			return rs.next() ? new Registro(rs) : null;
		} catch (Exception e) {
			return null;
		} finally {
			Conexao.fecharStatement(ps);
		}
	}

	// ------------------------------------------------------------------
	// Exames
	// ------------------------------------------------------------------

	/**
	 * Exame lançado na requisição, com o preço calculado para o convênio.
	 */
	private static class ItemExame {
		/**
		 * dados holds price, order, method and delivery data from ExameUtil. For stored items
		 * valor is exam plus material value, and valorMaterialGravado keeps the material part so
		 * preencherBean can split it again.
		 */
		String codigo;
		String descricao;
		DadosMaterial material;
		MetodologiaVO metodologia;
		DadosExames dados;
		BigDecimal valor = BigDecimal.ZERO;
		BigDecimal desconto = BigDecimal.ZERO;
		BigDecimal acrescimo = BigDecimal.ZERO;
		Date entrega;
		// Já gravado no banco
		boolean gravado = false;
		BigDecimal valorMaterialGravado = BigDecimal.ZERO;
	}

	private void pesquisarExame() {
		Hashtable resultado = Pesquisas.exame(getTopLevelAncestor(), false, true, codigoFilial);
		if (resultado != null) {
			textCodExame.setText(String.valueOf(resultado.get("exa_codigo")));
			ScreenUtil.requisitarFoco(textCodMaterial);
		}
	}

	private void adicionarExameDigitado() {
		// Exam codes are upper-cased. Without a numeric material code the exam's default material
		// is used, and an exam without one is refused; the fields clear only when the exam was
		// added.
		String exame = textCodExame.getText().trim().toUpperCase();
		if (Funcoes.textoVazio(exame)) {
			return;
		}
		try {
			Integer material = null;
			if (!Funcoes.textoVazio(textCodMaterial.getText()) && Funcoes.isNumeric(textCodMaterial.getText().trim())) {
				material = Integer.valueOf(textCodMaterial.getText().trim());
			} else {
				material = ExameUtil.getMaterialPadrao(codigoFilial, exame);
			}
			if (material == null) {
				Funcoes.mensagem(this, "O exame " + exame + " não possui material padrão.", Funcoes.MENSAGEM_ERRO);
				return;
			}
			if (adicionaExame(exame, null, ExameUtil.getDadosMaterial(codigoFilial, material.intValue()), null, BigDecimal.ZERO, BigDecimal.ZERO)) {
				textCodExame.setText("");
				textCodMaterial.setText("");
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível adicionar o exame.\n" + e.getMessage(), e.getStackTrace());
		}
		// Focus returns to the exam field even after a failure, so the next code can be typed at
		// once.
		ScreenUtil.requisitarFoco(textCodExame);
	}

	/**
	 * Adiciona o exame digitado no campo de exames, usando o material padrão.
	 */
	public void adicionarExamePreAgendamento() {
		adicionarExameDigitado();
	}

	private boolean adicionaExame(String codigo, String descricao, DadosMaterial material, MetodologiaVO metodologia, BigDecimal desconto,
			BigDecimal acrescimo) throws Exception {
		// Rejects a missing material, then the same exam code with the same material, ignoring
		// case; the same exam with another material is accepted. The item joins the list only
		// after calcularPreco accepts it.
		if (material == null) {
			Funcoes.mensagem(this, "Material não cadastrado para o exame " + codigo + ".", Funcoes.MENSAGEM_ERRO);
			return false;
		}
		for (ItemExame item : itens) {
			if (item.codigo.equalsIgnoreCase(codigo) && item.material.getCodigo() == material.getCodigo()) {
				Funcoes.mensagem(this, "O exame " + codigo + " já foi lançado com este material.", Funcoes.MENSAGEM_ERRO);
				return false;
			}
		}
		ItemExame item = new ItemExame();
		item.codigo = codigo.toUpperCase();
		item.descricao = descricao;
		item.material = material;
		item.metodologia = metodologia;
		item.desconto = desconto == null ? BigDecimal.ZERO : desconto;
		item.acrescimo = acrescimo == null ? BigDecimal.ZERO : acrescimo;
		if (!calcularPreco(item, true)) {
			return false;
		}
		itens.add(item);
		exameAlterado = true;
		atualizarTabela();
		return true;
	}

	/**
	 * Calcula valor e entrega do exame para o convênio atual. Devolve false quando o convênio não
	 * permite o exame.
	 */
	private boolean calcularPreco(ItemExame item, boolean avisar) throws Exception {
		// dados is reloaded on every call, so a chosen methodology must be written into it again
		// before pricing.
		item.dados = ExameUtil.getDadosExame(codigoFilial, item.codigo, item.material);
		if (item.dados == null || Funcoes.textoVazio(item.dados.getCodigo())) {
			if (avisar) {
				Funcoes.mensagem(this, "Exame " + item.codigo + " não cadastrado.", Funcoes.MENSAGEM_ERRO);
			}
			return false;
		}
		if (Funcoes.textoVazio(item.descricao)) {
			item.descricao = item.dados.getDescricao();
		}
		if (item.metodologia != null && item.metodologia.getCodigo() != null) {
			item.dados.setCodMetodo(item.metodologia.getCodigo().toString());
		}
		// Reset before the agreement checks, so a refused item ends with zero value.
		item.valor = BigDecimal.ZERO;
		if (dadosConvenio != null) {
			// The method code is passed only when numeric; the requisition code only when one is
			// loaded.
			Integer metodo = Funcoes.isNumeric(item.dados.getCodMetodo()) ? Integer.valueOf(item.dados.getCodMetodo()) : null;
			Integer requisicao = Funcoes.textoVazio(retornoPesquisa) ? null : Integer.valueOf(retornoPesquisa);
			int restricao = ExameUtil.calculaPrecoExame(codigoFilial, item.dados, item.material, dadosConvenio, false, false, true, requisicao, null, metodo, Integer.valueOf(1));
			// 1, 6, 7 e 8: exame, material ou tabela proibidos para o convênio
			if (restricao == 1 || restricao == 6 || restricao == 7 || restricao == 8) {
				if (avisar) {
					Funcoes.mensagem(this, "O exame " + item.codigo + " não é permitido para o convênio " + dadosConvenio.getFantasia() + ".", Funcoes.MENSAGEM_ERRO);
				}
				return false;
			}
			// 10: o convênio exige contrassenha para o exame, gerada em Recepção > Contrassenha com a senha dada aqui
			if (restricao == 10 && avisar && !item.gravado && !requisitarContrassenha(item)) {
				return false;
			}
			item.valor = item.dados.getValor() == null ? BigDecimal.ZERO : item.dados.getValor();
		}
		// Delivery counts from the schedule date when present, otherwise from the typed date and
		// time. Without an agreement the value stays zero but delivery is still computed.
		Date base = dataAgendamento != null ? dataAgendamento : getDataRequisicao();
		item.entrega = ExameUtil.calculaDataEntrega(codigoFilial, item.dados.getCodPrazo(), item.codigo, String.valueOf(item.material.getCodigo()),
				dadosConvenio == null ? null : String.valueOf(dadosConvenio.getCodigo()), base, dadosConvenio == null ? null : dadosConvenio.getCodigoDestino(), base);
		return true;
	}

	/**
	 * Grava a senha do exame (paciente, convênio, médico, exame e percentual de balcão) e pede a
	 * contrassenha; só com ela o exame entra na requisição.
	 */
	private boolean requisitarContrassenha(ItemExame item) throws Exception {
		// Builds a one-exam list for the dialog. The patient code is null when not numeric and the
		// doctor fields are null without a doctor; a JDialog owner gets the dialog constructor,
		// any other owner is cast to JFrame.
		Registro exame = new Registro();
		exame.setValor("exa_codigo", item.codigo);
		exame.setValor("mco_codigo", item.material.getCodigo());
		ArrayList<Registro> exames = new ArrayList<Registro>();
		exames.add(exame);
		Integer paciente = Funcoes.isNumeric(textCodigoPaciente.getText().trim()) ? Integer.valueOf(textCodigoPaciente.getText().trim()) : null;
		String conselho = medico == null ? null : medico.getConselho();
		String crm = medico == null ? null : medico.getCrm();
		String uf = medico == null ? null : medico.getUf();
		Double percentualBalcao = Double.valueOf(dadosConvenio.getPercentualBalcao());
		RequisitarContrassenha dialogo = getTopLevelAncestor() instanceof javax.swing.JDialog
				? new RequisitarContrassenha((javax.swing.JDialog) getTopLevelAncestor(), paciente, dadosConvenio.getCodigo(), conselho, crm, uf, exames, percentualBalcao)
				: new RequisitarContrassenha((javax.swing.JFrame) getTopLevelAncestor(), paciente, dadosConvenio.getCodigo(), conselho, crm, uf, exames, percentualBalcao);
		dialogo.setVisible(true);
		boolean ok = dialogo.isOk();
		dialogo.dispose();
		return ok;
	}

	/**
	 * Walks a copy so items can be removed inside the loop. New items the agreement refuses are
	 * dropped; stored items stay in the list even when refused. An exception stops the loop,
	 * leaving the later items with their previous prices.
	 */
	private void recalcularPrecos() {
		try {
			for (ItemExame item : new ArrayList<ItemExame>(itens)) {
				if (!calcularPreco(item, true) && !item.gravado) {
					itens.remove(item);
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível recalcular os preços.\n" + e.getMessage(), e.getStackTrace());
		}
		atualizarTabela();
	}

	/**
	 * With no selected row nothing happens.
	 */
	private void removerExameSelecionado() {
		int linha = tableExames.getSelectedRow();
		if (linha < 0) {
			return;
		}
		ItemExame item = (ItemExame) modeloExames.getValueAt(linha, COLUNA_ITEM);
		// Only stored items go to itensRemovidos; an unsaved item simply disappears, since no row
		// exists for it.
		if (item.gravado) {
			itensRemovidos.add(item);
		}
		itens.remove(item);
		exameAlterado = true;
		atualizarTabela();
	}

	/**
	 * Rebuilds every row from itens and then recalculates totals, so each change to the list
	 * should end with this call.
	 */
	private void atualizarTabela() {
		modeloExames.clear();
		for (ItemExame item : itens) {
			modeloExames.addLine(new Object[] { item.codigo, item.descricao, item.material == null ? "" : item.material.getDescricao(),
					Funcoes.formataDecimal(item.valor.doubleValue()), Funcoes.formataDecimal(item.desconto.doubleValue()),
					Funcoes.formataDecimal(item.acrescimo.doubleValue()), item.entrega == null ? "" : Funcoes.formataData(item.entrega), item });
		}
		calcularTotais();
	}

	/**
	 * Text is cleaned with Funcoes.limpaDecimal first; empty text gives zero.
	 */
	private BigDecimal getValorDecimal(TTextField campo) {
		String texto = Funcoes.limpaDecimal(campo.getText());
		return Funcoes.textoVazio(texto) ? BigDecimal.ZERO : new BigDecimal(texto);
	}

	private BigDecimal getValorExames() {
		BigDecimal soma = BigDecimal.ZERO;
		for (ItemExame item : itens) {
			soma = soma.add(item.valor);
		}
		return soma;
	}

	/**
	 * Stored fee total plus each pending fee as value times quantity, with a missing quantity
	 * counted as 1 and a missing value as 0. Example: stored 15,00 plus one pending fee of 5,00
	 * times 2 gives 25,00.
	 */
	private BigDecimal getValorTaxas() {
		BigDecimal soma = valorTaxasGravadas;
		for (OrcamentoTaxaBean taxa : taxas) {
			double quantidade = taxa.getQuantidade() == null ? 1 : taxa.getQuantidade().doubleValue();
			soma = soma.add(BigDecimal.valueOf((taxa.getValor() == null ? 0 : taxa.getValor().doubleValue()) * quantidade));
		}
		return soma;
	}

	/**
	 * Exams plus fees, minus discount, plus surcharge. Per-item discounts and surcharges are not
	 * applied here; the budget methods add them into the general fields instead.
	 */
	private BigDecimal getValorTotal() {
		return getValorExames().add(getValorTaxas()).subtract(getValorDecimal(textDesconto)).add(getValorDecimal(textAcrescimo));
	}

	private void calcularTotais() {
		// Example: exams 100,00, fees 10,00, discount 5,00, surcharge 0 and paid 50,00 show total
		// 105,00 and balance 55,00.
		BigDecimal total = getValorTotal();
		labelValorExames.setText(Funcoes.formataDecimal(getValorExames().doubleValue()));
		labelValorTaxas.setText(Funcoes.formataDecimal(getValorTaxas().doubleValue()));
		labelTotal.setText(Funcoes.formataDecimal(total.doubleValue()));
		labelPago.setText(Funcoes.formataDecimal(totalPago));
		labelSaldo.setText(Funcoes.formataDecimal(total.doubleValue() - totalPago));
	}

	/**
	 * Exames lançados, na ordem da tela.
	 */
	public ArrayList<ExameMatColetaVO> getListaExames() {
		// Builds fresh value objects per item, carrying only code and description for exam and
		// material plus the chosen methodology.
		ArrayList<ExameMatColetaVO> lista = new ArrayList<ExameMatColetaVO>();
		for (ItemExame item : itens) {
			ExameMatColetaVO vo = new ExameMatColetaVO();
			FilialVO filial = getFilialVO();
			ExameVO exame = new ExameVO();
			exame.setCodigo(item.codigo);
			exame.setDescricao(item.descricao);
			MaterialColetaVO material = new MaterialColetaVO();
			material.setCodigo(item.material.getCodigo());
			material.setDescricao(item.material.getDescricao());
			vo.setFilial(filial);
			vo.setExame(exame);
			vo.setMaterial(material);
			vo.setMetodologia(item.metodologia);
			lista.add(vo);
		}
		return lista;
	}

	// ------------------------------------------------------------------
	// Datas (usadas pelo painel de alimentos)
	// ------------------------------------------------------------------

	private Date getDataRequisicao() {
		// An invalid time becomes 00:00; an invalid date gives the current moment.
		if (Funcoes.verificaData(textData.getText())) {
			String hora = Funcoes.verificaHora(textHora.getText()) ? textHora.getText() : "00:00";
			return Funcoes.stringToDate("dd/MM/yyyy HH:mm", textData.getText() + " " + hora);
		}
		return new Date();
	}

	/**
	 * A data de recebimento do painel de alimentos é válida e não é anterior à data da
	 * requisição.
	 */
	public boolean validaDataRecebimento() {
		// Compares dates only: the requisition date is formatted and parsed again to drop its
		// time. Without the food panel or a receipt date the check fails.
		if (panelAlimentos == null || panelAlimentos.getDataRecebimento() == null) {
			return false;
		}
		Date recebimento = Funcoes.stringToDate("dd/MM/yyyy", panelAlimentos.getDataRecebimento());
		Date requisicao = Funcoes.stringToDate("dd/MM/yyyy", Funcoes.formataData("dd/MM/yyyy", getDataRequisicao()));
		if (recebimento.before(requisicao)) {
			Funcoes.mensagem(this, "A data de recebimento não pode ser anterior à data da requisição.", Funcoes.MENSAGEM_ERRO);
			return false;
		}
		return true;
	}

	/**
	 * Refaz as datas de entrega dos exames a partir da data informada (dd/MM/yyyy).
	 */
	public void recalcularData(String data) {
		// The given date replaces both the schedule date and the typed date as the base; items
		// without dados keep their current delivery dates.
		if (!Funcoes.verificaData(data)) {
			return;
		}
		Date base = Funcoes.stringToDate("dd/MM/yyyy", data);
		try {
			for (ItemExame item : itens) {
				if (item.dados != null) {
					item.entrega = ExameUtil.calculaDataEntrega(codigoFilial, item.dados.getCodPrazo(), item.codigo, String.valueOf(item.material.getCodigo()),
							dadosConvenio == null ? null : String.valueOf(dadosConvenio.getCodigo()), base,
							dadosConvenio == null ? null : dadosConvenio.getCodigoDestino(), base);
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível recalcular as datas de entrega.\n" + e.getMessage(), e.getStackTrace());
		}
		atualizarTabela();
	}

	// ------------------------------------------------------------------
	// Carga
	// ------------------------------------------------------------------

	public void setCodigoRequisicao(String filial, String codigo, boolean mostrarMensagens) {
		// Loads in edit mode, with one flag controlling both the deleted and the multiguide
		// warnings.
		buscaDadosRequisicao(filial, codigo, true, mostrarMensagens, mostrarMensagens);
	}

	public void buscaDadosRequisicao(String filial, String codigo, boolean editar) {
		buscaDadosRequisicao(filial, codigo, editar, true, true);
	}

	/**
	 * Carrega a requisição. Com editar a tela fica em edição; avisarExcluida e avisarMultiguia
	 * mostram os avisos de requisição excluída e de requisição com multiguias.
	 */
	public void buscaDadosRequisicao(String filial, String codigo, boolean editar, boolean avisarExcluida, boolean avisarMultiguia) {
		// Clears first, so a missing requisition leaves an empty screen. The branch switches only
		// once the bean is found. A deleted requisition, history mode or editar false all end in
		// status 1.
		limparCampos();
		Map<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("fil_codigo", filial);
		chaves.put("req_codigo", codigo);
		try {
			RequisicaoBean bean = (RequisicaoBean) service.getBean(chaves);
			if (bean == null) {
				Funcoes.mensagem(this, "Requisição " + codigo + " não encontrada.", Funcoes.MENSAGEM_ERRO);
				return;
			}
			codigoFilial = filial;
			preencherCampos(bean);
			boolean excluida = bean.getExcluida() != null && bean.getExcluida().booleanValue();
			if (excluida && avisarExcluida) {
				Funcoes.mensagem(this, "A requisição " + codigo + " está excluída.", Funcoes.MENSAGEM_AVISO);
			}
			if (avisarMultiguia && bean.getRequisicoesMultiguia() != null && bean.getRequisicoesMultiguia().length > 0) {
				Funcoes.mensagem(this, "A requisição " + codigo + " possui multiguias: " + StringUtil.implode(java.util.Arrays.asList(bean.getRequisicoesMultiguia()), ", ") + ".", Funcoes.MENSAGEM_AVISO);
			}
			setStatus(editar && !excluida && !historico ? 3 : 1);
			controlaCampos();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível carregar a requisição.\n" + e.getMessage(), e.getStackTrace());
		}
	}

	private void preencherCampos(RequisicaoBean bean) throws Exception {
		beanAtual = bean;
		// Set first, because controlaCampos and later pricing read the loaded code.
		retornoPesquisa = bean.getCodigo().toString();
		labelCodigo.setText(retornoPesquisa);
		if (bean.getData() != null) {
			textData.setText(Funcoes.formataData("dd/MM/yyyy", bean.getData()));
		}
		if (bean.getHora() != null) {
			textHora.setText(Funcoes.formataData("HH:mm", bean.getHora()));
		}
		if (bean.getPaciente() != null && bean.getPaciente().getCodigo() != null) {
			textCodigoPaciente.setText(bean.getPaciente().getCodigo().toString());
			buscaPaciente();
		}
		if (bean.getConvenio() != null && bean.getConvenio().getCodigo() != null) {
			textCodigoConvenio.setText(bean.getConvenio().getCodigo().toString());
			// false keeps the stored prices and avoids reopening the plan and card dialogs on
			// load.
			buscaConvenio(false);
		}
		if (bean.getMedico() != null && !Funcoes.textoVazio(bean.getMedico().getCrm())) {
			// Shows the stored doctor first, then looks the doctor up by CRM so medico holds the
			// register's current record.
			mostraMedico(bean.getMedico());
			buscaMedico();
		}
		textGuia.setText(bean.getGuia() == null ? "" : bean.getGuia());
		textMatricula.setText(bean.getMatricula() == null ? "" : bean.getMatricula());
		textObservacao.setText(bean.getObservacao() == null ? "" : bean.getObservacao());
		nomePlano = bean.getNomePlano();
		validadeCarteira = bean.getValidadeCarteira();
		guiaPrincipal = bean.getGuiaPrincipal();
		cids = buscaCids(bean.getCodigo());
		cidsAlterados = false;
		// Read directly from the requisition row; null when no service type is stored there.
		dadosSave = buscaDadosSave(bean.getCodigo());
		textDesconto.setText(Funcoes.formataDecimal(valor(bean.getValorDesconto())));
		textAcrescimo.setText(Funcoes.formataDecimal(valor(bean.getValorAcrescimo())));
		totalPago = valor(bean.getTotalPago());
		// Stored fees reach the totals only through this value; taxas stays empty for a loaded
		// requisition.
		valorTaxasGravadas = bean.getTotalTaxa() == null ? BigDecimal.ZERO : bean.getTotalTaxa();
		String responsavel = buscaCodigoResponsavel(bean.getCodigo());
		textCodigoResponsavel.setText(responsavel == null ? "" : responsavel);
		buscaResponsavel();
		if (panelAlimentos != null) {
			panelAlimentos.atualizarValores(bean);
		}

		if (bean.getExames() != null) {
			for (ExameRequisicaoVO exame : bean.getExames()) {
				// Deleted exams are skipped, so they are neither shown nor counted.
				if (exame.getExcluido() != null && exame.getExcluido().booleanValue()) {
					continue;
				}
				ItemExame item = new ItemExame();
				item.codigo = exame.getExame().getCodigo();
				item.material = ExameUtil.getDadosMaterial(codigoFilial, exame.getMaterial().getCodigo().intValue());
				item.dados = ExameUtil.getDadosExame(codigoFilial, item.codigo, item.material);
				item.descricao = item.dados == null ? item.codigo : item.dados.getDescricao();
				// The grid value of a stored exam is exam plus material. Example: 30,00 plus 5,00
				// shows 35,00, with 5,00 kept in valorMaterialGravado for preencherBean.
				item.valor = BigDecimal.valueOf(valor(exame.getValorExame()) + valor(exame.getValorMaterial()));
				item.valorMaterialGravado = BigDecimal.valueOf(valor(exame.getValorMaterial()));
				item.entrega = exame.getDataEntregaPrevista();
				item.gravado = true;
				itens.add(item);
			}
		}
		atualizarTabela();
	}

	/**
	 * Codes in the order they were recorded; on error the message is shown and the codes read so
	 * far are returned.
	 */
	private String[] buscaCids(Integer codigoRequisicao) {
		ArrayList<String> lista = new ArrayList<String>();
		PreparedStatement ps = Conexao.getPreparedStatement("select c10_codigo from requisicaocid10 where fil_codigo = ? and req_codigo = ? order by rci_datahora, c10_codigo");
		try {
			ps.setInt(1, Integer.parseInt(codigoFilial));
			ps.setInt(2, codigoRequisicao.intValue());
			ResultSet rs = Conexao.executeQuery(ps);
			while (rs.next()) {
				lista.add(rs.getString("c10_codigo"));
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(ps);
		}
		return lista.toArray(new String[lista.size()]);
	}

	private static double valor(Double d) {
		return d == null ? 0 : d.doubleValue();
	}

	/**
	 * Any error or missing row gives null, which preencherCampos shows as an empty field.
	 */
	private String buscaCodigoResponsavel(Integer codigoRequisicao) {
		PreparedStatement ps = Conexao.getPreparedStatement("select ent_codigo from requisicao where fil_codigo = ? and req_codigo = ?");
		try {
			ps.setInt(1, Integer.parseInt(codigoFilial));
			ps.setInt(2, codigoRequisicao.intValue());
			ResultSet rs = Conexao.executeQuery(ps);
			return rs.next() ? rs.getString("ent_codigo") : null;
		} catch (Exception e) {
			return null;
		} finally {
			Conexao.fecharStatement(ps);
		}
	}

	/**
	 * Mostra a versão da requisição gravada no log (xml com os campos da requisição e dos
	 * exames), sem permitir alteração.
	 */
	/**
	 * Versões gravadas da requisição (requisicaolog); a escolhida abre só para leitura.
	 */
	private void visualizarHistorico() {
		// Reuses the root pane's glass pane when it is a GlassPaneMensagem, otherwise creates one,
		// and opens the versions dialog for the loaded code.
		Window janela = SwingUtilities.getWindowAncestor(this);
		GlassPaneMensagem glassPane = (getRootPane() != null && getRootPane().getGlassPane() instanceof GlassPaneMensagem)
				? (GlassPaneMensagem) getRootPane().getGlassPane() : new GlassPaneMensagem();
		VisualizaHistoricoRequisicao historicos = new VisualizaHistoricoRequisicao(janela, codigoFilial, retornoPesquisa, glassPane);
		historicos.setVisible(true);
		historicos.dispose();
	}

	/**
	 * Rebuilds the screen from the log XML instead of the requisition rows: header fields from the
	 * requisicao block and one item per exame block. Name lookups still query the database. Items
	 * are marked stored and the status ends at 0.
	 */
	public void carregarHistoricoRequisicao(RequisicaoLogBean bean) {
		limparCampos();
		if (bean == null || Funcoes.textoVazio(bean.getXml())) {
			return;
		}
		if (bean.getFilial() != null && bean.getFilial().getCodigo() != null) {
			codigoFilial = bean.getFilial().getCodigo().toString();
		}
		Map<String, String> campos = lerCampos(StringUtil.getValor(bean.getXml(), "requisicao"));
		retornoPesquisa = bean.getRequisicao() == null ? "" : bean.getRequisicao().toString();
		labelCodigo.setText(retornoPesquisa);
		textData.setText(Funcoes.formataData("dd/MM/yyyy", campos.get("req_data")));
		textHora.setText(texto(campos.get("req_hora")));
		textCodigoPaciente.setText(texto(campos.get("pac_codigo")));
		buscaPaciente();
		textCodigoConvenio.setText(texto(campos.get("con_codigo")));
		buscaConvenio(false);
		textConselhoMedico.setText(texto(campos.get("med_conselho")));
		textCrmMedico.setText(texto(campos.get("med_crm")));
		textUfMedico.setText(texto(campos.get("med_uf")));
		buscaMedico();
		textGuia.setText(texto(campos.get("req_guia")));
		textMatricula.setText(texto(campos.get("req_matricula")));
		textObservacao.setText(texto(campos.get("req_obs")));
		textDesconto.setText(texto(campos.get("req_vlrdesconto")));
		textAcrescimo.setText(texto(campos.get("req_vlracrescimo")));
		textCodigoResponsavel.setText(texto(campos.get("ent_codigo")));
		buscaResponsavel();

		String[] exames = StringUtil.getValores(StringUtil.getValor(bean.getXml(), "exames"), "exame");
		for (String xmlExame : exames) {
			// A faulty exam entry is reported and skipped, so the remaining exams still load.
			Map<String, String> exame = lerCampos(xmlExame);
			try {
				ItemExame item = new ItemExame();
				item.codigo = texto(exame.get("exa_codigo")).trim();
				item.material = ExameUtil.getDadosMaterial(codigoFilial, Integer.parseInt(texto(exame.get("mco_codigo")).trim()));
				item.descricao = texto(exame.get("exa_descricao"));
				String valorExame = Funcoes.limpaDecimal(texto(exame.get("exr_vlrexame")));
				item.valor = Funcoes.textoVazio(valorExame) ? BigDecimal.ZERO : new BigDecimal(valorExame);
				if (Funcoes.verificaData(texto(exame.get("exr_dataentregaprev")))) {
					item.entrega = Funcoes.stringToDate(texto(exame.get("exr_dataentregaprev")));
				}
				item.gravado = true;
				itens.add(item);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Exame inválido no histórico.\n" + e.getMessage(), e.getStackTrace());
			}
		}
		atualizarTabela();
		// Status 0 is set before controlaCampos, which keeps every input disabled in this view.
		setStatus(0);
		controlaCampos();
	}

	private static String texto(String valor) {
		return valor == null ? "" : valor;
	}

	/**
	 * Turns each campo element with nome and valor into one map entry, unescaping the value; a
	 * repeated name keeps its last value.
	 */
	private static Map<String, String> lerCampos(String xml) {
		Map<String, String> campos = new HashMap<String, String>();
		for (String campo : StringUtil.getValores(xml, "campo")) {
			campos.put(StringUtil.getValor(campo, "nome"), StringUtil.xmlToTexto(StringUtil.getValor(campo, "valor")));
		}
		return campos;
	}

	/**
	 * Escapes the value as XML text; null becomes empty, so a missing value reads back as an empty
	 * string.
	 */
	private static void escreveCampo(StringBuilder xml, String nome, Object valor) {
		xml.append("<campo><nome>").append(nome).append("</nome><valor>").append(StringUtil.textoXML(valor == null ? "" : valor.toString())).append("</valor></campo>");
	}

	/**
	 * Snapshot written to the log on every save, taken mostly from the screen so it matches what
	 * carregarHistoricoRequisicao reads back. The guide comes from the bean, where preencherBean
	 * may have set it to the requisition code.
	 */
	private String montaXmlHistorico(RequisicaoBean bean) {
		StringBuilder xml = new StringBuilder("<requisicao>");
		escreveCampo(xml, "req_data", textData.getText());
		escreveCampo(xml, "req_hora", textHora.getText());
		escreveCampo(xml, "pac_codigo", textCodigoPaciente.getText());
		escreveCampo(xml, "con_codigo", textCodigoConvenio.getText());
		escreveCampo(xml, "med_conselho", textConselhoMedico.getText());
		escreveCampo(xml, "med_crm", textCrmMedico.getText());
		escreveCampo(xml, "med_uf", textUfMedico.getText());
		escreveCampo(xml, "req_guia", bean.getGuia());
		escreveCampo(xml, "req_matricula", textMatricula.getText());
		escreveCampo(xml, "req_obs", textObservacao.getText());
		escreveCampo(xml, "req_vlrdesconto", textDesconto.getText());
		escreveCampo(xml, "req_vlracrescimo", textAcrescimo.getText());
		escreveCampo(xml, "ent_codigo", textCodigoResponsavel.getText());
		xml.append("</requisicao><exames>");
		for (ItemExame item : itens) {
			xml.append("<exame>");
			escreveCampo(xml, "exa_codigo", item.codigo);
			escreveCampo(xml, "mco_codigo", item.material.getCodigo());
			escreveCampo(xml, "exa_descricao", item.descricao);
			// Only the combined value is logged, so a history view cannot split exam and material.
			escreveCampo(xml, "exr_vlrexame", Funcoes.formataDecimal(item.valor.doubleValue()));
			escreveCampo(xml, "exr_dataentregaprev", item.entrega == null ? "" : Funcoes.formataData(item.entrega));
			xml.append("</exame>");
		}
		xml.append("</exames>");
		return xml.toString();
	}

	// ------------------------------------------------------------------
	// Gravação
	// ------------------------------------------------------------------

	@Override
	public boolean validaCampos() {
		// Checks run in a fixed order and stop at the first failure, focusing the field concerned:
		// date, patient, agreement, registration number, guide, plan data, doctor, collection and
		// destination, exams, food panel and eligibility.
		if (!Funcoes.verificaData(textData.getText())) {
			Funcoes.mensagem(this, "Informe a data da requisição.", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textData);
			return false;
		}
		if (buscaPaciente() == null) {
			Funcoes.mensagem(this, "Informe o " + getTratamentoPessoa().toLowerCase() + ".", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textCodigoPaciente);
			return false;
		}
		// Reloads the agreement with repricing, so a changed code is priced before the checks; an
		// unchanged code does nothing.
		buscaConvenio(true);
		if (dadosConvenio == null) {
			Funcoes.mensagem(this, "Informe o convênio.", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textCodigoConvenio);
			return false;
		}
		if (dadosConvenio.getExigeMatricula() && Funcoes.textoVazio(textMatricula.getText())) {
			Funcoes.mensagem(this, "O convênio exige a matrícula.", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textMatricula);
			return false;
		}
		// Convênio que gera a guia na inclusão recebe o código da requisição como guia
		boolean guiaGerada = (getStatus() == 2 || beanAtual == null) && gerarGuiaOrcamento && dadosConvenio.getGerarGuiaConvenio();
		// solicitarGuia runs only when the guide field is empty, because the conditions before it
		// short-circuit.
		if (dadosConvenio.getExigeCodigoGuia() && !guiaGerada && Funcoes.textoVazio(textGuia.getText()) && !solicitarGuia()) {
			Funcoes.mensagem(this, "O convênio exige o número da guia.", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textGuia);
			return false;
		}
		// The dialogs get one more chance to fill missing plan data before the save is refused.
		if ((dadosConvenio.isObrigaNomePlano() && Funcoes.textoVazio(nomePlano)) || (dadosConvenio.isObrigaValidadeCarteira() && validadeCarteira == null)) {
			solicitarDadosConvenio();
			if (dadosConvenio.isObrigaNomePlano() && Funcoes.textoVazio(nomePlano)) {
				Funcoes.mensagem(this, "O convênio exige o nome do plano.", Funcoes.MENSAGEM_ERRO);
				return false;
			}
			if (dadosConvenio.isObrigaValidadeCarteira() && validadeCarteira == null) {
				Funcoes.mensagem(this, "O convênio exige a validade da carteira.", Funcoes.MENSAGEM_ERRO);
				return false;
			}
		}
		// As listas do lote, da digitação e da consulta ligam a requisição ao médico, à coleta e ao destino
		if (medico == null) {
			// The message tells an empty CRM apart from a CRM with no registered doctor.
			Funcoes.mensagem(this, Funcoes.textoVazio(textCrmMedico.getText()) ? "Informe o médico." : "Médico não cadastrado.", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textCrmMedico);
			return false;
		}
		if (Funcoes.textoVazio(dadosConvenio.getCodigoColeta()) || Funcoes.textoVazio(dadosConvenio.getCodigoDestino())) {
			Funcoes.mensagem(this, "O convênio não tem coleta e destino padrão.", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textCodigoConvenio);
			return false;
		}
		if (itens.isEmpty()) {
			Funcoes.mensagem(this, "Informe ao menos um exame.", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textCodExame);
			return false;
		}
		if (panelAlimentos != null && !panelAlimentos.validarCampos()) {
			return false;
		}
		// Eligibility is queried only when inserting, so editing a stored requisition never
		// queries the operator again.
		if ((getStatus() == 2 || beanAtual == null) && dadosConvenio.isPesquisarElegibilidade() && !verificarElegibilidade()) {
			ScreenUtil.requisitarFoco(textMatricula);
			return false;
		}
		return true;
	}

	@Override
	public void salvar() {
		// Totals are refreshed before validation, and all questions to the user come before the
		// first write. The requisition is written first because every later step refers to its
		// code; any exception calls anular and returns with the screen still in edit mode.
		calcularTotais();
		if (!validaCampos()) {
			return;
		}
		// A null beanAtual also counts as inserting, whatever the status.
		boolean inserindo = getStatus() == 2 || beanAtual == null;
		// Alteração de requisição gravada: motivo exigido pelos parâmetros gerais
		MotivoAlteracaoBean motivo = null;
		String descricaoMotivo = null;
		// Asked only for edits and only when the general parameters demand it; either a chosen
		// reason or a typed text is enough.
		if (!inserindo && ParametrosGerais.isExigirMotivoAlteracao()) {
			SolicitarMotivoAlteracao dialogo = SolicitarMotivoAlteracao.novaInstancia(getTopLevelAncestor());
			if (dialogo == null) {
				return;
			}
			dialogo.setVisible(true);
			motivo = dialogo.getMotivoAlteracao();
			descricaoMotivo = dialogo.getDescricaoMotivo();
			dialogo.dispose();
			if (motivo == null && Funcoes.textoVazio(descricaoMotivo)) {
				Funcoes.mensagem(this, "Informe o motivo da alteração.", Funcoes.MENSAGEM_ERRO);
				return;
			}
		}
		// Cancelling the billing dialog aborts the save before anything is written.
		if (isConvenioSave() && !solicitarDadosSave()) {
			return;
		}
		Statement st = Conexao.getStatement();
		try {
			// A new code comes from the branch's requisition sequence; an edit keeps the bean's
			// code.
			Integer codigo = inserindo ? Integer.valueOf(DBUtil.getSequencia(st, "requisicao", codigoFilial)) : beanAtual.getCodigo();
			RequisicaoBean bean = inserindo ? new RequisicaoBean() : beanAtual;
			preencherBean(bean, codigo, inserindo);

			if (inserindo) {
				service.insert(bean, codigo, codigoFilial, codigoFilial);
			} else {
				service.update(bean, codigo, codigoFilial, codigoFilial);
			}
			List<ItemExame> gravados = gravarExames(st, codigo);
			gravarTaxas(codigo);
			gravarResponsavel(codigo);
			gravarDadosSave(codigo);
			gravarCids(codigo);
			gravarHistorico(bean, codigo, motivo, descricaoMotivo);
			// Missing call or creation times default to now.
			if (senha != null && !Funcoes.textoVazio(senha.getIdentificador())) {
				RequisicaoVO vo = new RequisicaoVO();
				vo.setFilial(getFilialVO());
				vo.setCodigo(codigo);
				service.atualizarSenhaPainel(vo, Funcoes.formataData("dd/MM/yyyy HH:mm", senha.getDataHoraChamada() != null ? senha.getDataHoraChamada() : new Date()),
						Funcoes.formataData("dd/MM/yyyy HH:mm", senha.getDataHora() != null ? senha.getDataHora() : new Date()), senha.getIdentificador());
			}
			Conexao.arquivaSQL();
			// Só depois de arquivada: com a gravação anulada, salvar de novo grava os mesmos exames, taxas e CID-10
			for (ItemExame item : gravados) {
				item.gravado = true;
			}
			itensRemovidos.clear();
			taxas.clear();
			cidsAlterados = false;
		} catch (Exception e) {
			anular();
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível salvar a requisição.\n" + e.getMessage(), e.getStackTrace());
			return;
		} finally {
			Conexao.fecharStatement(st);
		}

		// The budget data is dropped after the save, so a later novo starts empty.
		requisicaoSalva = true;
		limparDadosOrcamento();
		String codigo = labelCodigo.getText();
		retornoPesquisa = codigo;
		if (inserindo) {
			// Collection labels and the voucher print only on insert, and only when both the
			// station parameter and the agreement allow them.
			imprimir(codigo, ParametrosLocais.IMPRIMIR_ETQCOL, dadosConvenio.isImprimirEtiquetaColeta());
			imprimir(codigo, ParametrosLocais.IMPRIMIR_COMPROVANTE, dadosConvenio.isImprimirComprovante());
		}
		Funcoes.mensagem(this, "Requisição " + codigo + " salva.", Funcoes.MENSAGEM_AVISO);
		if (fecharAoSalvar) {
			fecharJanela();
		} else {
			// Reloads read-only without warnings; requisicaoIncluida is set after the reload
			// because the reload clears it through limparCampos.
			buscaDadosRequisicao(codigoFilial, codigo, false, false, false);
			requisicaoIncluida = inserindo;
		}
	}

	// ------------------------------------------------------------------
	// Multiguia (requisicaorequisicao: pai em req_codigo, filha em req_kodigo)
	// ------------------------------------------------------------------

	/**
	 * Liga a requisição gravada a outra do mesmo paciente. Sem multiguia a atual vira filha da
	 * informada (ou da pai do grupo dela); já em multiguia, a informada entra no grupo da atual.
	 */
	private void ligarMultiguia() {
		// Example: current 100 with no group and informed 200, a child of 150, inserts parent 150
		// and child 100. If 100 is a child of 90, informing 300 inserts parent 90 and child 300.
		// Two requisitions already in groups are refused.
		if (beanAtual == null || Funcoes.textoVazio(retornoPesquisa)) {
			return;
		}
		String paciente = beanAtual.getPaciente() == null || beanAtual.getPaciente().getCodigo() == null ? null : beanAtual.getPaciente().getCodigo().toString();
		SolicitarMultiguia dialogo = SolicitarMultiguia.novaInstancia(getTopLevelAncestor(), paciente, retornoPesquisa);
		if (dialogo == null) {
			return;
		}
		dialogo.setFilial(codigoFilial);
		dialogo.setRequisicaoParaLigar(retornoPesquisa);
		dialogo.setVisible(true);
		// A cancelled dialog or an empty code ends without writing.
		String informada = dialogo.getOK() ? dialogo.getCodigoRequisicao() : null;
		if (Funcoes.textoVazio(informada)) {
			return;
		}
		try {
			int atual = Integer.parseInt(retornoPesquisa);
			int outra = Integer.parseInt(informada.trim());
			boolean atualEmGrupo = beanAtual.getRequisicoesMultiguia() != null && beanAtual.getRequisicoesMultiguia().length > 0;
			Integer[] grupoOutra = RecepcaoUtil.verificaMultiGuias(codigoFilial, String.valueOf(outra));
			boolean outraEmGrupo = grupoOutra != null && grupoOutra.length > 0;
			if (atualEmGrupo && outraEmGrupo) {
				Funcoes.mensagem(this, "As duas requisições já pertencem a multiguias diferentes.\nNão é possível associá-las.", Funcoes.MENSAGEM_AVISO);
				return;
			}
			int pai;
			int filha;
			if (atualEmGrupo) {
				pai = buscaRequisicaoPai(atual);
				filha = outra;
			} else {
				pai = buscaRequisicaoPai(outra);
				filha = atual;
			}
			// The insert and arquivaSQL form one unit; on error anular undoes it and the screen is
			// not reloaded.
			PreparedStatement ps = Conexao.getPreparedStatement("insert into requisicaorequisicao (fil_codigo, req_codigo, req_kodigo) values (?, ?, ?)");
			try {
				ps.setInt(1, Integer.parseInt(codigoFilial));
				ps.setInt(2, pai);
				ps.setInt(3, filha);
				ps.executeUpdate();
			} finally {
				Conexao.fecharStatement(ps);
			}
			Conexao.arquivaSQL();
		} catch (Exception e) {
			anular();
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível gravar a multiguia.\n" + e.getMessage(), e.getStackTrace());
			return;
		}
		// Reloads with the multiguide warning on, so the user sees the updated group.
		buscaDadosRequisicao(codigoFilial, retornoPesquisa, false, false, true);
	}

	/**
	 * Pai da multiguia da requisição: o req_codigo da ligação em que ela é filha, ou ela mesma.
	 */
	private int buscaRequisicaoPai(int requisicao) throws Exception {
		// Follows one level only: a child's parent is returned as found, without checking whether
		// that parent is itself a child.
		PreparedStatement ps = Conexao.getPreparedStatement("select req_codigo from requisicaorequisicao where fil_codigo = ? and req_kodigo = ?");
		try {
			ps.setInt(1, Integer.parseInt(codigoFilial));
			ps.setInt(2, requisicao);
			ResultSet rs = ps.executeQuery();
			int pai = rs.next() ? rs.getInt("req_codigo") : requisicao;
			rs.close();
			return pai;
		} finally {
			Conexao.fecharStatement(ps);
		}
	}

	/**
	 * O RemoverMultiguia grava a remoção; depois a requisição é recarregada.
	 */
	private void removerMultiguia() {
		if (Funcoes.textoVazio(retornoPesquisa)) {
			return;
		}
		String paciente = beanAtual == null || beanAtual.getPaciente() == null || beanAtual.getPaciente().getCodigo() == null ? null : beanAtual.getPaciente().getCodigo().toString();
		RemoverMultiguia dialogo = RemoverMultiguia.novaInstancia(getTopLevelAncestor(), paciente, retornoPesquisa, codigoFilial);
		if (dialogo == null) {
			return;
		}
		dialogo.setVisible(true);
		// Reloads only when the dialog reports a completed removal.
		if (dialogo.acaoOk()) {
			buscaDadosRequisicao(codigoFilial, retornoPesquisa, false, false, false);
		}
	}

	/**
	 * Rollback errors are swallowed so the original error message is the one shown.
	 */
	private void anular() {
		try {
			Conexao.anulaSQL();
		} catch (Exception e1) {
		}
	}

	private FilialVO getFilialVO() {
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.valueOf(codigoFilial));
		return filial;
	}

	/**
	 * Copies screen and state into the bean. Insert-only fields set creator, station, request and
	 * billing dates, the starting flags, zero paid amount and a web password.
	 */
	private void preencherBean(RequisicaoBean bean, Integer codigo, boolean inserindo) throws Exception {
		// One moment serves as date, hour and, on insert, billing date and hour.
		Date data = getDataRequisicao();
		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		PacienteVO paciente = buscaPaciente();
		ConvenioVO convenio = new ConvenioVO();
		convenio.setCodigo(Integer.valueOf(dadosConvenio.getCodigo()));

		bean.setFilial(getFilialVO());
		bean.setCodigo(codigo);
		bean.setPaciente(paciente);
		bean.setConvenio(convenio);
		bean.setMedico(medico);
		bean.setData(data);
		bean.setHora(data);
		bean.setMatricula(textMatricula.getText());
		bean.setObservacao(textObservacao.getText());
		bean.setNomePlano(nomePlano);
		bean.setValidadeCarteira(validadeCarteira);
		bean.setGuiaPrincipal(Funcoes.textoVazio(guiaPrincipal) ? null : guiaPrincipal);
		if (!Funcoes.textoVazio(textGuia.getText())) {
			bean.setGuia(textGuia.getText());
		} else if (inserindo && gerarGuiaOrcamento && dadosConvenio.getGerarGuiaConvenio()) {
			// Convênio que gera a guia: a guia é o código da requisição
			bean.setGuia(codigo.toString());
		}
		if (!Funcoes.textoVazio(dadosConvenio.getCodigoColeta())) {
			ColetaVO coleta = new ColetaVO();
			coleta.setCodigo(dadosConvenio.getCodigoColeta());
			bean.setColeta(coleta);
		}
		if (!Funcoes.textoVazio(dadosConvenio.getCodigoDestino())) {
			DestinoVO destino = new DestinoVO();
			destino.setCodigo(dadosConvenio.getCodigoDestino());
			bean.setDestino(destino);
		}
		// New items split exam and material by the prices in dados; stored ones split valor by
		// valorMaterialGravado. Example: a new item of 40,00 plus 6,00 and a stored item of 35,00
		// with 5,00 material give exams 70,00 and materials 11,00.
		BigDecimal valorExames = BigDecimal.ZERO, valorMateriais = BigDecimal.ZERO;
		Date entregaPrevista = null;
		for (ItemExame item : itens) {
			if (item.dados != null && !item.gravado) {
				valorExames = valorExames.add(item.dados.getValorExame() == null ? BigDecimal.ZERO : item.dados.getValorExame());
				valorMateriais = valorMateriais.add(item.dados.getValorMaterial() == null ? BigDecimal.ZERO : item.dados.getValorMaterial());
			} else {
				valorExames = valorExames.add(item.valor.subtract(item.valorMaterialGravado));
				valorMateriais = valorMateriais.add(item.valorMaterialGravado);
			}
			// The latest item delivery becomes the requisition's delivery date and hour; with no
			// dates it stays null.
			if (item.entrega != null && (entregaPrevista == null || item.entrega.after(entregaPrevista))) {
				entregaPrevista = item.entrega;
			}
		}
		BigDecimal desconto = getValorDecimal(textDesconto);
		BigDecimal acrescimo = getValorDecimal(textAcrescimo);
		BigDecimal base = getValorExames().add(getValorTaxas());
		bean.setValorExames(valorExames.doubleValue());
		bean.setValorMateriais(valorMateriais.doubleValue());
		bean.setTotalTaxa(getValorTaxas());
		bean.setValorDesconto(desconto.doubleValue());
		bean.setValorAcrescimo(acrescimo.doubleValue());
		// Budget percentages take priority; otherwise the percentage is derived from the amount
		// over exams plus fees.
		bean.setPercentualDesconto(percentual(percentualDescontoOrcamento, desconto, base));
		bean.setPercentualAcrescimo(percentual(percentualAcrescimoOrcamento, acrescimo, base));
		bean.setTotal(getValorTotal().doubleValue());
		bean.setDataPrevistaEntrega(entregaPrevista);
		bean.setHoraPrevistaEntrega(entregaPrevista);
		bean.setPercentualMaterialBalcao(dadosConvenio.getPercentualBalcaoMaterial());
		bean.setValorMinimo(dadosConvenio.getValorMinimoRequisicao());
		if (codigoOrcamento != null) {
			OrcamentoVO orcamento = new OrcamentoVO();
			orcamento.setCodigo(codigoOrcamento);
			bean.setOrcamento(orcamento);
		}
		if (requisicaoAgendamento) {
			bean.setOrigemAgendamento(Boolean.TRUE);
		}
		// Age is counted from the birth date to the requisition moment, as a quantity and a unit.
		if (paciente != null && paciente.getDataNascimento() != null) {
			TipoIdade idade = new TipoIdade(Funcoes.formataData("yyyy-MM-dd", paciente.getDataNascimento()), data, "yyyy-MM-dd");
			bean.setIdade(idade.getQuantidade());
			bean.setAnoMes(idade.getTipoIdade());
		}
		if (panelAlimentos != null) {
			preencherBeanAlimentos(bean);
		}
		if (inserindo) {
			EstacaoVO estacao = new EstacaoVO();
			if (Funcoes.isNumeric(Variaveis.codigoEstacao)) {
				estacao.setCodigo(Integer.valueOf(Variaveis.codigoEstacao));
				bean.setEstacao(estacao);
			}
			bean.setUsuario(usuario);
			bean.setUsuarioAbertura(usuario);
			bean.setDataRequisicao(new Date());
			bean.setDataFatura(data);
			bean.setHoraFatura(data);
			bean.setTotalPago(0d);
			bean.setExcluida(Boolean.FALSE);
			bean.setTelaColeta(Boolean.FALSE);
			bean.setUrgente(Boolean.FALSE);
			bean.setDeveGuia(Boolean.FALSE);
			bean.setSenhaWeb(Funcoes.gerarSenhaWeb());
		}
		// The code label is set here, before the write, and salvar reads it back once the save
		// succeeds.
		labelCodigo.setText(codigo.toString());
	}

	/**
	 * Example: discount 15,00 on a base of 120,00 gives 12,5 percent; a zero base gives 0 to avoid
	 * dividing by zero.
	 */
	private static Double percentual(BigDecimal informado, BigDecimal valor, BigDecimal base) {
		if (informado != null) {
			return informado.doubleValue();
		}
		if (base.signum() == 0) {
			return 0d;
		}
		return valor.multiply(new BigDecimal(100)).divide(base, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Copies the food panel into the bean; embalagem, unit, country, category and product
	 * references are set only when present or numeric. Sample quantity and PRP year go through
	 * Integer.valueOf.
	 */
	private void preencherBeanAlimentos(RequisicaoBean bean) {
		PanelAlimentos p = panelAlimentos;
		bean.setDescricaoProduto(p.getDescricaoProduto());
		bean.setDataFabricacao(p.getDataFabricacao());
		bean.setNumeroRegistroProduto(p.getNumeroRegistro());
		bean.setNumeroSolicitacaoProduto(p.getNumeroSolicitacao());
		bean.setLocalColetaProduto(p.getLocalColeta());
		bean.setTemperaturaColetaProduto(p.getTemperaturaColeta());
		bean.setNumeroLoteProduto(p.getNumeroLote());
		bean.setDataValidadeProduto(p.getDataValidade());
		bean.setMarcaProduto(p.getMarcaProduto());
		bean.setLacreProduto(p.getLacre());
		bean.setLacreProdutoContra(p.getLacreContraprova());
		bean.setLacreProdutoContraEmpresa(p.getLacreContraprovaEmpresa());
		bean.setDocumentoReferenciaProduto(p.getDoctoReferencia());
		bean.setTemperaturaRecebimentoProduto(p.getTemperaturaRecebimento());
		bean.setDataColetaProduto(p.getDataColeta() == null ? null : Funcoes.stringToDate(p.getDataColeta()));
		bean.setHoraColetaProduto(p.getHoraColeta() == null ? null : Funcoes.stringToDate("HH:mm", p.getHoraColeta()));
		bean.setDataRecebimentoProduto(p.getDataRecebimento() == null ? null : Funcoes.stringToDate(p.getDataRecebimento()));
		bean.setHoraRecebimentoProduto(p.getHoraRecebimento() == null ? null : Funcoes.stringToDate("HH:mm", p.getHoraRecebimento()));
		bean.setCaracteristicasSanitariasProduto(p.getSanitarias());
		bean.setCondicoesAmbientaisProduto(p.getCondicoes());
		bean.setProcedimentoColetaProduto(p.getProcedimento());
		bean.setPartidaProduto(p.getPartida());
		bean.setTermoColetaAmostra(p.getTermoColetaAmostra());
		bean.setTipoRecebimentoProduto(p.getTipoRecebimento());
		bean.setQuantidadeAmostrasProduto(Integer.valueOf(p.getQtdeAmostras()));
		bean.setQuantidadeUnidadeProduto(p.getQtdeUnidade());
		bean.setAnoPrpProduto(Integer.valueOf(p.getAnoPRP()));
		bean.setCicloPrpProduto(p.getCicloPRP());
		bean.setAmostraPrpProduto(p.getAmostraPRP());
		bean.setAmostraSuplementarPrpProduto(p.getAmostraSupervisaoPRP());
		bean.setHoraInicioTurnoPrpProduto(p.getHoraTurnoPRP());
		bean.setTurnoPrpProduto(p.getTurnoPRP());
		bean.setLinhaPrpProduto(p.getLinhaPRP());
		bean.setVolumeAbatePrpProduto(p.getVolumeAbatePRP());
		bean.setPrograma(p.getTextProgramaPRP());
		bean.setOrdemCompra(p.getOrdemCompra());
		bean.setAreaProduto(p.getAreaProduto());
		bean.setFornecedor(p.getFornecedor());
		bean.setNumeroCertificado(p.getNumeroCertificado());
		bean.setCertificadoOrigem(Funcoes.verificaData(p.getCertificadoOrigem()) ? Funcoes.stringToDate(p.getCertificadoOrigem()) : null);
		if (p.getEmbalagem() != null) {
			EmbalagemRecebidaVO embalagem = new EmbalagemRecebidaVO();
			embalagem.setCodigo(p.getEmbalagem());
			bean.setEmbalagem(embalagem);
		}
		if (!Funcoes.textoVazio(p.getUnidade())) {
			UnidadeMedidaVO unidade = new UnidadeMedidaVO();
			unidade.setCodigo(p.getUnidade());
			bean.setUnidadeMedida(unidade);
		}
		if (Funcoes.isNumeric(p.getTextCodVPais().getText())) {
			PaisVO pais = new PaisVO();
			pais.setCodigo(Integer.valueOf(p.getTextCodVPais().getText().trim()));
			bean.setPais(pais);
		}
		if (Funcoes.isNumeric(p.getCodigoCategoriaProdutoAlimento())) {
			bean.setCategoria(Integer.valueOf(p.getCodigoCategoriaProdutoAlimento()));
		}
		if (Funcoes.isNumeric(p.getCodigoProdutoAlimento())) {
			bean.setCodigoProduto(Integer.valueOf(p.getCodigoProdutoAlimento()));
		}
	}

	/**
	 * Grava os exames ainda não gravados e marca os removidos como excluídos; devolve os gravados, que salvar()
	 * marca depois de arquivar.
	 */
	private List<ItemExame> gravarExames(Statement st, Integer codigo) throws Exception {
		// Inserts only items not yet stored, in screen order, then marks removed stored items
		// deleted by exam code and material. Items are returned instead of flagged here, so a
		// failed unit leaves them unflagged and the next save writes them again.
		List<ItemExame> gravados = new ArrayList<ItemExame>();
		ExameRequisicaoService exameService = new ExameRequisicaoService();
		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		int ordem = 0;
		for (ItemExame item : itens) {
			ordem++;
			if (item.gravado) {
				continue;
			}
			ExameRequisicaoBean exame = new ExameRequisicaoBean();
			ExameVO exameVO = new ExameVO();
			exameVO.setCodigo(item.codigo);
			MaterialColetaVO material = new MaterialColetaVO();
			material.setCodigo(Integer.valueOf(item.material.getCodigo()));
			exame.setFilial(getFilialVO());
			exame.setRequisicao(codigo);
			exame.setExame(exameVO);
			exame.setMaterialColeta(material);
			exame.setUsuario(usuario);
			exame.setData(new Date());
			exame.setExcluido(Boolean.FALSE);
			// Exame novo: a coletar com o parâmetro marcarAColetar da estação, senão falta material (como o agendamento)
			exame.setSituacao(ParametrosLocais.isTrue(ParametrosLocais.MARCAR_A_COLETAR) ? Tipos.SITUACAO_A_COLETAR : Tipos.SITUACAO_FALTA_MATERIAL);
			// Order comes from the exam data when positive, otherwise from the screen position
			// counted over all items, stored ones included. Example: a new third item without its
			// own order gets 3.
			exame.setOrdem(Integer.valueOf(item.dados != null && item.dados.getOrdem() > 0 ? item.dados.getOrdem() : ordem));
			exame.setDataEntregaPrevista(item.entrega);
			// Prices, CH values, counter percentage and method are copied only when exam data
			// exists.
			if (item.dados != null) {
				exame.setValorExame(decimal(item.dados.getValorExame()));
				exame.setValorMaterial(decimal(item.dados.getValorMaterial()));
				exame.setValorCh(decimal(dadosConvenio.getCH()));
				exame.setValorChExame(decimal(item.dados.getValorCH()));
				exame.setPercentualBalcao(Double.valueOf(dadosConvenio.getPercentualBalcao()));
				if (Funcoes.isNumeric(item.dados.getCodMetodo())) {
					MetodologiaVO metodologia = new MetodologiaVO();
					metodologia.setCodigo(Integer.valueOf(item.dados.getCodMetodo()));
					exame.setMetodologia(metodologia);
				}
			}
			exameService.insert(exame, null, codigoFilial, codigoFilial);
			gravados.add(item);
		}
		for (ItemExame item : itensRemovidos) {
			// Matches the exam code ignoring case, like the duplicate check in adicionaExame.
			PreparedStatement ps = Conexao.getPreparedStatement("update examerequisicao set exr_excluido = true, usr_codexcluido = ?, exr_dataexcluido = ? "
					+ " where fil_codigo = ? and req_codigo = ? and upper(exa_codigo) = upper(?) and mco_codigo = ?");
			try {
				ps.setString(1, Variaveis.login);
				ps.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
				ps.setInt(3, Integer.parseInt(codigoFilial));
				ps.setInt(4, codigo.intValue());
				ps.setString(5, item.codigo);
				ps.setInt(6, item.material.getCodigo());
				ps.executeUpdate();
			} finally {
				Conexao.fecharStatement(ps);
			}
		}
		return gravados;
	}

	private static Double decimal(BigDecimal valor) {
		return valor == null ? Double.valueOf(0) : Double.valueOf(valor.doubleValue());
	}

	/**
	 * Each pending fee becomes one row with value times quantity and the budget origin; entries
	 * without a fee are skipped. Example: 12,50 with quantity 2 is written as 25,00.
	 */
	private void gravarTaxas(Integer codigo) throws Exception {
		RequisicaoTaxaService taxaService = new RequisicaoTaxaService();
		RequisicaoVO requisicao = new RequisicaoVO();
		requisicao.setFilial(getFilialVO());
		requisicao.setCodigo(codigo);
		for (OrcamentoTaxaBean taxaOrcamento : taxas) {
			if (taxaOrcamento.getTaxa() == null) {
				continue;
			}
			RequisicaoTaxaBean taxa = new RequisicaoTaxaBean();
			TaxaVO taxaVO = new TaxaVO();
			taxaVO.setCodigo(taxaOrcamento.getTaxa().getCodigo());
			double quantidade = taxaOrcamento.getQuantidade() == null ? 1 : taxaOrcamento.getQuantidade().doubleValue();
			taxa.setFilial(getFilialVO());
			taxa.setRequisicao(requisicao);
			taxa.setTaxa(taxaVO);
			taxa.setOrigem(Integer.valueOf(ORIGEM_TAXA_ORCAMENTO));
			taxa.setValor(Double.valueOf((taxaOrcamento.getValor() == null ? 0 : taxaOrcamento.getValor().doubleValue()) * quantidade));
			taxaService.insert(taxa, null, codigoFilial, codigoFilial);
		}
	}

	/**
	 * The column is rewritten on every save, so clearing the field stores null.
	 */
	private void gravarResponsavel(Integer codigo) throws Exception {
		String responsavel = textCodigoResponsavel.getText().trim();
		PreparedStatement ps = Conexao.getPreparedStatement("update requisicao set ent_codigo = ? where fil_codigo = ? and req_codigo = ?");
		try {
			if (Funcoes.isNumeric(responsavel)) {
				ps.setInt(1, Integer.parseInt(responsavel));
			} else {
				ps.setNull(1, java.sql.Types.INTEGER);
			}
			ps.setInt(2, Integer.parseInt(codigoFilial));
			ps.setInt(3, codigo.intValue());
			ps.executeUpdate();
		} finally {
			Conexao.fecharStatement(ps);
		}
	}

	/**
	 * Convênio cujo faturamento eletrônico é o Save (tag protocolo de con_faturaeletronica).
	 */
	private boolean isConvenioSave() {
		// True only when the agreement has electronic billing text whose protocol tag equals
		// Save.getNomeProtocolo.
		return dadosConvenio != null && !Funcoes.textoVazio(dadosConvenio.getFatEletronico())
				&& Save.getNomeProtocolo().equals(StringUtil.getValor(dadosConvenio.getFatEletronico(), Save.TAG_PROTOCOLO));
	}

	/**
	 * Pede os dados adicionais Save; false quando o usuário cancela.
	 */
	private boolean solicitarDadosSave() {
		// Earlier data is preloaded only when it has a service type; a confirmed dialog that
		// returns no data counts as a cancel.
		InfoDadosAdicionaisSave dialogo = InfoDadosAdicionaisSave.novaInstancia(getTopLevelAncestor());
		if (dadosSave != null && dadosSave.getTipoAtendimento() != null) {
			dialogo.setDadosAdicionais(dadosSave);
		}
		dialogo.setVisible(true);
		if (!dialogo.getOK() || dialogo.getDadosAdicionais() == null) {
			return false;
		}
		dadosSave = dialogo.getDadosAdicionais();
		return true;
	}

	/**
	 * No row, an empty service type or any error gives null.
	 */
	private DadosAdicionaisSave buscaDadosSave(Integer codigoRequisicao) {
		PreparedStatement ps = Conexao.getPreparedStatement("select req_tipoatendimentosave, req_codigoatendimentosave, req_centrocustosave from requisicao "
				+ "where fil_codigo = ? and req_codigo = ?");
		try {
			ps.setInt(1, Integer.parseInt(codigoFilial));
			ps.setInt(2, codigoRequisicao.intValue());
			ResultSet rs = Conexao.executeQuery(ps);
			if (!rs.next() || Funcoes.textoVazio(rs.getString("req_tipoatendimentosave"))) {
				return null;
			}
			DadosAdicionaisSave dados = new DadosAdicionaisSave();
			dados.setTipoAtendimento(TipoAtendimentoSave.setCodigo(rs.getString("req_tipoatendimentosave")));
			dados.setCodigoAtendimento(rs.getString("req_codigoatendimentosave"));
			dados.setCentroCusto(rs.getString("req_centrocustosave"));
			return dados;
		} catch (Exception e) {
			return null;
		} finally {
			Conexao.fecharStatement(ps);
		}
	}

	private void gravarDadosSave(Integer codigo) throws Exception {
		// Written only when data exists and the agreement still uses this billing; otherwise the
		// stored columns stay as they were.
		if (dadosSave == null || !isConvenioSave()) {
			return;
		}
		PreparedStatement ps = Conexao.getPreparedStatement("update requisicao set req_tipoatendimentosave = ?, req_codigoatendimentosave = ?, req_centrocustosave = ? "
				+ "where fil_codigo = ? and req_codigo = ?");
		try {
			ps.setString(1, dadosSave.getTipoAtendimento().getTipoAtendimentoSave());
			ps.setString(2, dadosSave.getCodigoAtendimento());
			ps.setString(3, dadosSave.getCentroCusto());
			ps.setInt(4, Integer.parseInt(codigoFilial));
			ps.setInt(5, codigo.intValue());
			ps.executeUpdate();
		} finally {
			Conexao.fecharStatement(ps);
		}
	}

	/**
	 * Replaces the whole stored set: all rows are deleted, then each selected code is inserted
	 * with the current user and time. An empty selection after a change leaves no codes.
	 */
	private void gravarCids(Integer codigo) throws Exception {
		if (!cidsAlterados) {
			return;
		}
		PreparedStatement ps = Conexao.getPreparedStatement("delete from requisicaocid10 where fil_codigo = ? and req_codigo = ?");
		try {
			ps.setInt(1, Integer.parseInt(codigoFilial));
			ps.setInt(2, codigo.intValue());
			ps.executeUpdate();
		} finally {
			Conexao.fecharStatement(ps);
		}
		RequisicaoCid10Service cidService = new RequisicaoCid10Service();
		RequisicaoVO requisicao = new RequisicaoVO();
		requisicao.setFilial(getFilialVO());
		requisicao.setCodigo(codigo);
		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		for (String cid : cids) {
			RequisicaoCid10Bean bean = new RequisicaoCid10Bean();
			Cid10VO cid10 = new Cid10VO();
			cid10.setCodigo(cid);
			bean.setFilial(getFilialVO());
			bean.setRequisicao(requisicao);
			bean.setCid10(cid10);
			bean.setUsuario(usuario);
			bean.setDataHora(new Date());
			cidService.insert(bean, null, codigoFilial, codigoFilial);
		}
	}

	/**
	 * Each save adds one log row with its own code from the log sequence, the XML snapshot and the
	 * optional change reason.
	 */
	private void gravarHistorico(RequisicaoBean bean, Integer codigo, MotivoAlteracaoBean motivo, String descricaoMotivo) throws Exception {
		RequisicaoLogBean log = new RequisicaoLogBean();
		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		log.setFilial(getFilialVO());
		log.setRequisicao(codigo);
		log.setTipoMotivoAlteracao("D");
		if (motivo != null) {
			log.setMotivoAlteracao((MotivoAlteracaoVO) motivo.toVO());
		}
		if (!Funcoes.textoVazio(descricaoMotivo)) {
			log.setDescricaoMotivoAlteracao(descricaoMotivo);
		}
		log.setDataHora(new Date());
		log.setUsuario(usuario);
		log.setNrSuplemento(Integer.valueOf(0));
		log.setXml(montaXmlHistorico(bean));
		Statement st = Conexao.getStatement();
		try {
			Integer codigoLog = Integer.valueOf(DBUtil.getSequencia(st, "requisicaolog", codigoFilial));
			new RequisicaoLogService().insert(log, codigoLog, codigoFilial, codigoFilial);
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	// ------------------------------------------------------------------
	// Caixa e senha
	// ------------------------------------------------------------------

	private void abrirCaixa() {
		// Needs a loaded requisition with an agreement. Exams, materials, fees and percentages
		// come from the stored bean, while discount and surcharge come from the fields.
		if (Funcoes.textoVazio(retornoPesquisa) || dadosConvenio == null) {
			return;
		}
		try {
			Caixa caixa = new Caixa(this);
			caixa.limpaValores();
			caixa.setMovimentarCaixa(Acesso.getAcesso(ACESSO_MOVIMENTAR_CAIXA));
			caixa.setSalvarSemPagador(true);
			caixa.setValorExames(beanAtual == null ? 0 : valor(beanAtual.getValorExames()));
			caixa.setValorMateriais(beanAtual == null ? 0 : valor(beanAtual.getValorMateriais()));
			caixa.setTotalTaxa(beanAtual == null || beanAtual.getTotalTaxa() == null ? BigDecimal.ZERO : beanAtual.getTotalTaxa());
			caixa.setPercentualDesconto(beanAtual == null ? 0 : valor(beanAtual.getPercentualDesconto()));
			caixa.setValorDesconto(getValorDecimal(textDesconto).doubleValue());
			caixa.setPercentualAcrescimo(beanAtual == null ? 0 : valor(beanAtual.getPercentualAcrescimo()));
			caixa.setValorAcrescimo(getValorDecimal(textAcrescimo).doubleValue());
			caixa.setDadosConvenio(dadosConvenio);
			// The last argument is false only right after an insert in this screen.
			caixa.setCodigoRequisicao(codigoFilial, Integer.parseInt(retornoPesquisa), !requisicaoIncluida);
			caixa.setDataRequisicao(getDataRequisicao());
			if (formaPagamento != null) {
				caixa.setObs("Forma de pagamento do orçamento: " + formaPagamento.getDescricao());
			}
			caixa.posicionaFoco(Caixa.FOCO_VALOR);
			MostraCaixa mostraCaixa = new MostraCaixa(Laboratorio.getInstancia(), caixa);
			mostraCaixa.setVisible(true);
			// On confirmation the requisition's paid total is updated before the cash values are
			// stored, then the receipt may print and the screen reloads with the new paid amount;
			// on cancel the pending statements are undone.
			if (mostraCaixa.isOK()) {
				// O total pago da requisição acompanha os pagamentos do caixa, na mesma transação
				Statement st = Conexao.getStatement();
				try {
					new CaixaDao().atualizaPagamentoRequisicao(codigoFilial, Integer.parseInt(retornoPesquisa), null, caixa.getValorRecebido(), st);
				} finally {
					Conexao.fecharStatement(st);
				}
				caixa.gravarValores(codigoFilial, Long.parseLong(retornoPesquisa), true, true);
				imprimir(retornoPesquisa, ParametrosLocais.IMPRIMIR_RECIBO, dadosConvenio.isImprimirRecibo());
				buscaDadosRequisicao(codigoFilial, retornoPesquisa, false, false, false);
			} else {
				Conexao.anulaSQL();
			}
		} catch (Exception e) {
			anular();
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível movimentar o caixa.\n" + e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Impressão da requisição que a estação pede (parâmetro local) e o convênio permite: as etiquetas de coleta e o
	 * comprovante ao incluir, o recibo depois do pagamento. A impressão das etiquetas grava a data delas.
	 */
	private void imprimir(String codigo, String parametro, boolean convenioImprime) {
		// Printing needs both the agreement flag and the station parameter. The parameter also
		// picks the document: labels, voucher, or otherwise the receipt.
		if (!convenioImprime || !ParametrosLocais.isTrue(parametro)) {
			return;
		}
		try {
			if (parametro.equals(ParametrosLocais.IMPRIMIR_ETQCOL)) {
				Impressao.imprimirEtiquetaColeta(codigoFilial, codigo);
			} else if (parametro.equals(ParametrosLocais.IMPRIMIR_COMPROVANTE)) {
				Impressao.imprimirComprovante(codigoFilial, codigo);
			} else {
				Impressao.imprimirRecibo(codigoFilial, codigo);
			}
		} catch (Exception e) {
			// A failed print undoes pending statements and reports the error; the saved
			// requisition is not reloaded.
			anular();
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível imprimir.\n" + e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * A senha do painel de atendimento é gravada com a requisição.
	 */
	public void utilizarSenha(SenhaGeradaDTO senhaGerada) {
		// Empty identifiers are ignored, so an earlier password stays in place.
		if (senhaGerada == null || Funcoes.textoVazio(senhaGerada.getIdentificador())) {
			return;
		}
		senha = senhaGerada;
		labelSenha.setText("Senha: " + senhaGerada.getIdentificador());
	}

	public void desabilitaButtonSenha() {
		senhaDesabilitada = true;
		buttonSenha.setEnabled(false);
	}

	// ------------------------------------------------------------------
	// Dados do orçamento
	// ------------------------------------------------------------------

	private static BigDecimal decimal(String valor) {
		// Cleans the text with Funcoes.limpaDecimal; empty text gives zero.
		String limpo = Funcoes.limpaDecimal(valor);
		return Funcoes.textoVazio(limpo) ? BigDecimal.ZERO : new BigDecimal(limpo);
	}

	/**
	 * Keeps the budget agreement for replay and reprices the current items at once.
	 */
	public void setConvenioOrcamento(String convenio) {
		convenioOrcamento = convenio;
		textCodigoConvenio.setText(convenio == null ? "" : convenio);
		buscaConvenio(true);
	}

	public void setPacienteOrcamento(String paciente) {
		pacienteOrcamento = paciente;
		textCodigoPaciente.setText(paciente == null ? "" : paciente);
		buscaPaciente();
	}

	/**
	 * Once set, adicionaExameOrcamento and aplicarDadosOrcamento stop summing item discounts into
	 * the field, and novo reapplies this value.
	 */
	public void setDescontoOrcamento(String desconto) {
		descontoOrcamento = decimal(desconto);
		textDesconto.setText(Funcoes.formataDecimal(descontoOrcamento.doubleValue()));
		calcularTotais();
	}

	public void setAcrescimoOrcamento(String acrescimo) {
		acrescimoOrcamento = decimal(acrescimo);
		textAcrescimo.setText(Funcoes.formataDecimal(acrescimoOrcamento.doubleValue()));
		calcularTotais();
	}

	/**
	 * Budget percentages are only kept for preencherBean; they do not change the totals.
	 */
	public void setPercentualDescontoOrcamento(String percentual) {
		percentualDescontoOrcamento = decimal(percentual);
	}

	public void setPercentualAcrescimoOrcamento(String percentual) {
		percentualAcrescimoOrcamento = decimal(percentual);
	}

	public void setCodigoOrcamento(int codigo) {
		codigoOrcamento = Integer.valueOf(codigo);
	}

	public void setCodigoOrcamento(Integer codigo) {
		codigoOrcamento = codigo;
	}

	/**
	 * Com false a guia não é gerada a partir do código da requisição, mesmo que o convênio gere
	 * guias.
	 */
	public void setGerarGuiaOrcamento(boolean gerarGuia) {
		gerarGuiaOrcamento = gerarGuia;
	}

	/**
	 * Shows the entity without a lookup; null or a codeless entity leaves the fields as they are.
	 */
	public void setResponsavelOrcamento(EntidadeBean responsavel) {
		responsavelOrcamento = responsavel;
		if (responsavel != null && responsavel.getCodigo() != null) {
			textCodigoResponsavel.setText(responsavel.getCodigo().toString());
			labelNomeResponsavel.setText(responsavel.getFantasia());
		}
	}

	/**
	 * Código do responsável (entidade) da requisição, ou "" quando não há.
	 */
	public String getResponsavelOrcamento() {
		return textCodigoResponsavel.getText().trim();
	}

	/**
	 * Requisição anterior do mesmo orçamento: a nova começa com o médico e os dados da amostra
	 * dela.
	 */
	public void setRequisicaoBeanOrcamento(RequisicaoBean bean) {
		requisicaoBeanOrcamento = bean;
		aplicarRequisicaoBeanOrcamento();
	}

	/**
	 * Fills the patient and doctor only when not already given, so explicit budget data wins, and
	 * copies the food sample data.
	 */
	private void aplicarRequisicaoBeanOrcamento() {
		RequisicaoBean bean = requisicaoBeanOrcamento;
		if (bean == null) {
			return;
		}
		if (Funcoes.textoVazio(textCodigoPaciente.getText()) && bean.getPaciente() != null && bean.getPaciente().getCodigo() != null) {
			textCodigoPaciente.setText(bean.getPaciente().getCodigo().toString());
			buscaPaciente();
		}
		if (medicoOrcamento == null && bean.getMedico() != null && !Funcoes.textoVazio(bean.getMedico().getCrm())) {
			mostraMedico(bean.getMedico());
			buscaMedico();
		}
		if (panelAlimentos != null) {
			panelAlimentos.atualizarValores(bean);
		}
	}

	/**
	 * Shown as code and description; abrirCaixa passes the description to the cash notes.
	 */
	public void setFormaPagamento(FormaPagamentoVO formaPagamento) {
		this.formaPagamento = formaPagamento;
		labelFormaPagamento.setText(formaPagamento == null ? "" : formaPagamento.getCodigo() + " - " + formaPagamento.getDescricao());
	}

	/**
	 * Looks the doctor up only when the given one has no name.
	 */
	public void setMedico(MedicoVO medico) {
		medicoOrcamento = medico;
		mostraMedico(medico);
		if (medico != null && Funcoes.textoVazio(medico.getNome())) {
			buscaMedico();
		}
	}

	/**
	 * The item is kept in examesOrcamento even when adding it fails, so aplicarDadosOrcamento
	 * tries it again after novo. Without general discount or surcharge, each exam's amounts are
	 * added to the fields; example: item discounts 2,00 and 3,00 give 5,00.
	 */
	public void adicionaExameOrcamento(String codigo, String descricao, DadosMaterial material, MetodologiaVO metodologia, BigDecimal desconto, BigDecimal acrescimo)
			throws Exception {
		ItemExame item = new ItemExame();
		item.codigo = codigo;
		item.descricao = descricao;
		item.material = material;
		item.metodologia = metodologia;
		item.desconto = desconto;
		item.acrescimo = acrescimo;
		examesOrcamento.add(item);
		if (!adicionaExame(codigo, descricao, material, metodologia, desconto, acrescimo)) {
			return;
		}
		// Sem desconto e acréscimo gerais, valem os dos exames
		if (descontoOrcamento == null) {
			textDesconto.setText(Funcoes.formataDecimal(getValorDecimal(textDesconto).add(desconto == null ? BigDecimal.ZERO : desconto).doubleValue()));
		}
		if (acrescimoOrcamento == null) {
			textAcrescimo.setText(Funcoes.formataDecimal(getValorDecimal(textAcrescimo).add(acrescimo == null ? BigDecimal.ZERO : acrescimo).doubleValue()));
		}
		calcularTotais();
	}

	/**
	 * Added to both lists: taxas for the totals and the next save, taxasOrcamento for replay after
	 * novo. Null is ignored.
	 */
	public void adicionaTaxaOrcamento(OrcamentoTaxaBean taxa) {
		if (taxa != null) {
			taxasOrcamento.add(taxa);
			taxas.add(taxa);
			calcularTotais();
		}
	}

	public void adicionaTaxasOrcamento(List<OrcamentoTaxaBean> lista) {
		if (lista != null) {
			for (OrcamentoTaxaBean taxa : lista) {
				adicionaTaxaOrcamento(taxa);
			}
		}
	}

	/**
	 * Total da requisição salva; -1 enquanto não há requisição.
	 */
	public Double getValorTotalOrcamento() {
		// Uses the screen values, not the stored total.
		return Funcoes.textoVazio(retornoPesquisa) ? Double.valueOf(-1) : Double.valueOf(getValorTotal().doubleValue());
	}

	/**
	 * Saldo a pagar da requisição salva; -1 enquanto não há requisição.
	 */
	public Double getSaldoOrcamento() {
		return Funcoes.textoVazio(retornoPesquisa) ? Double.valueOf(-1) : Double.valueOf(getValorTotal().doubleValue() - totalPago);
	}

	/**
	 * Código da requisição salva, ou -1.
	 */
	public int getCodigoRequisicaoOrcamento() {
		// Needs a save made in this screen, not just a loaded requisition.
		return requisicaoSalva && Funcoes.isNumeric(retornoPesquisa) ? Integer.parseInt(retornoPesquisa) : -1;
	}

	/**
	 * Repõe na tela os dados recebidos do orçamento (novo() limpa os campos).
	 */
	private void aplicarDadosOrcamento() {
		// The agreement loads without repricing since the exams are added again afterwards. Item
		// discounts summed only for exams actually added fill the fields when no general amounts
		// exist, and exameAlterado is reset so replayed exams do not count as changes.
		if (pacienteOrcamento != null) {
			textCodigoPaciente.setText(pacienteOrcamento);
			buscaPaciente();
		}
		if (convenioOrcamento != null) {
			textCodigoConvenio.setText(convenioOrcamento);
			buscaConvenio(false);
		}
		if (medicoOrcamento != null) {
			mostraMedico(medicoOrcamento);
		}
		if (responsavelOrcamento != null) {
			setResponsavelOrcamento(responsavelOrcamento);
		}
		aplicarRequisicaoBeanOrcamento();
		taxas.addAll(taxasOrcamento);
		if (descontoOrcamento != null) {
			textDesconto.setText(Funcoes.formataDecimal(descontoOrcamento.doubleValue()));
		}
		if (acrescimoOrcamento != null) {
			textAcrescimo.setText(Funcoes.formataDecimal(acrescimoOrcamento.doubleValue()));
		}
		BigDecimal descontoExames = BigDecimal.ZERO, acrescimoExames = BigDecimal.ZERO;
		for (ItemExame item : examesOrcamento) {
			try {
				if (adicionaExame(item.codigo, item.descricao, item.material, item.metodologia, item.desconto, item.acrescimo)) {
					descontoExames = descontoExames.add(item.desconto == null ? BigDecimal.ZERO : item.desconto);
					acrescimoExames = acrescimoExames.add(item.acrescimo == null ? BigDecimal.ZERO : item.acrescimo);
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível adicionar o exame " + item.codigo + ".\n" + e.getMessage(), e.getStackTrace());
			}
		}
		if (descontoOrcamento == null && !examesOrcamento.isEmpty()) {
			textDesconto.setText(Funcoes.formataDecimal(descontoExames.doubleValue()));
		}
		if (acrescimoOrcamento == null && !examesOrcamento.isEmpty()) {
			textAcrescimo.setText(Funcoes.formataDecimal(acrescimoExames.doubleValue()));
		}
		exameAlterado = false;
		calcularTotais();
	}

	/**
	 * Called after a save so that later novo calls start clean; the form of payment is kept.
	 */
	private void limparDadosOrcamento() {
		convenioOrcamento = null;
		pacienteOrcamento = null;
		descontoOrcamento = null;
		acrescimoOrcamento = null;
		percentualDescontoOrcamento = null;
		percentualAcrescimoOrcamento = null;
		codigoOrcamento = null;
		responsavelOrcamento = null;
		requisicaoBeanOrcamento = null;
		medicoOrcamento = null;
		examesOrcamento.clear();
		taxasOrcamento.clear();
	}
}
