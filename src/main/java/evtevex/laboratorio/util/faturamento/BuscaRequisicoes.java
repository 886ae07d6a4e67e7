/*
 * Loads the requisitions and exams to be billed for the chosen filters, prices each exam, and
 * shows them in a Swing table whose last row holds the grand total. run(), executed on this thread
 * after the filter setters, gets its SQL from FaturaExamesService through sqlRequisicoes. It
 * groups consecutive result rows with the same filial, requisition and convenio into
 * DadosFaturamento entries, and adicionaExame may replace a parent exam by its group members using
 * the statements prepared at construction. calculaTotal then adds collection charges, additional
 * values, bonus discount and, for convenios with exam quotas, calculaCotaExame. All steps share
 * the per-run caches of exams, materials and convenios and the price precision and rounding;
 * buscaDadosFaturamento offers the same grouping without the table.
 */
package evtevex.laboratorio.util.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.TabelaANS;
import evtevex.comum.TelaLocalizar;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.dados.DadosMaterialUtilizado;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosExamePaiAgrupamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DadosMaterialFaturamento;
import evtevex.comum.dados.faturamento.DadosTotalGeral;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.faturamento.eletronico.AbstractFaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.FabricaFaturaEletronica;
import evtevex.laboratorio.util.faturamento.eletronico.FaturamentoEletronico;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;
import evtevex.model.enums.EnumTipoRateio;
import evtevex.model.utils.ThreadDaoException;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.service.financeiro.FaturaExamesService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Runs as its own Thread so the queries and pricing happen off the caller's thread; it also
 * listens to its LinhasTabela model so the total row is recomputed whenever rows are removed.
 */
public class BuscaRequisicoes extends Thread implements LinhasRemovidasListener {
    /**
     * Holds the ThreadFinalizadaListener instances that fireIniciouExecucao and
     * fireTerminouExecucao notify at the start and end of run.
     */
    private final EventListenerList listenerList = new EventListenerList();
    /**
     * Receives the progress bar during run; when no requisition is found it is emptied and given a
     * single explanatory label instead.
     */
    private JPanel panelProgresso = null;
    private JPanel panelMensagens = null;
    /**
     * Host panel supplied by the caller: the constructor gives it a GridBagLayout with the
     * progress and message panels, and a successful run replaces that content with the table's
     * scroll pane under a BorderLayout.
     */
    private JPanel panel = null;
    /**
     * Re-enabled in run's finally block on success and on failure alike; nothing in this class
     * disables it.
     */
    private JButton button = null;
    private Frame owner = null;
    /**
     * tabela and modeloTabela stay null until a run finds rows; the block after run's finally
     * checks modeloTabela for null, while linhaRemovida and calculaTotal assume both were built.
     */
    private JTable tabela = null;
    private JScrollPane scroll = null;
    private LinhasTabela modeloTabela = null;
    private JProgressBar progresso = null;
    private int linha = 5;
    /**
     * Decimal places used for every price scale; initialised from the global parameters, read
     * again at the start of run, and replaced by the first filtered convenio's own setting when
     * that convenio enables it.
     */
    private int casasDecimais = ParametrosGerais.getCasasPrecoExame();
    /**
     * Each filter array reaches the SQL only through sqlRequisicoes, which hands it unchanged to
     * FaturaExamesService; a setter never called leaves its array null.
     */
    private String[] filtroColeta = null;
    private String[] filtroDestino = null;
    private String[] filtroEstacao = null;
    /**
     * Besides feeding the SQL, run sorts this array in place and parses its first element as an
     * int for the precision override and the electronic billing configuration; calculaCotaExame
     * also uses that first element to load the agreed quotas.
     */
    private String[] filtroConvenio = null;
    private String[] filtroSetor = null;
    private String[] filtroGrupo = null;
    private String[] filtroMedicoConselho = null;
    private String[] filtroMedicoCrm = null;
    private String[] filtroMedicoUF = null;
    private String[] filtroSituacao = null;
    private String[] filtroSituacaoExames = null;
    private String[] filtroPaciente = null;
    private String[] filtroExame = null;
    private String[] filtroUnidadeSaude = null;
    private String[] filtroEmpresa = null;
    /**
     * Dates and hours are kept as the caller's strings and only forwarded to FaturaExamesService;
     * no parsing or format check happens in this class.
     */
    private String dataInicio = null;
    private String dataFim = null;
    private String horaInicio = null;
    private String horaFim = null;
    /**
     * Forwarded to FaturaExamesService.setApenasConferidas by sqlRequisicoes and read nowhere else
     * here.
     */
    private boolean apenasConferidas = false;
    /**
     * Given both to the SQL builder and to each EditorDadosFaturamento created in run.
     */
    private boolean isVerificarConferidos = false;
    /**
     * run passes this field as the isExibirNaoFaturar argument of sqlRequisicoes, which forwards
     * it to the service twice, as a setter and as an argument.
     */
    private boolean isExibirNaoFaturar = false;
    /**
     * Rounding mode paired with casasDecimais; it is loaded and overridden by the same rules in
     * run.
     */
    private RoundingMode arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();
    private boolean apenasComResultado = false;
    /**
     * Convenio condition text: sqlRequisicoes sends it to the service and keeps whatever text the
     * service holds afterwards, and calculaTotal splices it into its despcobranca and
     * adicionalfatura queries after stripping the con. prefix, so sqlRequisicoes must run before
     * calculaTotal.
     */
    private String textoFiltroConvenio = "";
    private boolean showCheckBox = false;
    /**
     * Per-run caches that spare a reload of the same exam, convenio or material for every result
     * row; run and buscaDadosFaturamento create new maps, and the getDados helpers need those maps
     * to exist.
     */
    private Map<String, DadosExames> listaExames;
    private Map<String, DadosConvenios> listaConvenios;
    private Map<String, DadosMaterial> listaMateriais;
    /**
     * Statements prepared once per instance by inicializaPreparedStatements and reused for every
     * exam row in adicionaExame, with all parameters bound again before each execution.
     */
    private PreparedStatement psAgrupSemLigacao = null;
    private PreparedStatement psAgrup = null;
    private PreparedStatement psAgrupIgConv = null;
    private PreparedStatement psAgrupIgMat = null;
    private PreparedStatement psAgrupIgConvMat = null;
    /**
     * psMatCol and psMatColPadrao pick the material of a group member when the group ignores
     * material: the parent's material if the member accepts it, otherwise the member's default.
     */
    private PreparedStatement psMatCol = null;
    private PreparedStatement psMatColPadrao = null;
    /**
     * Supplies the agreed exam quotas and the per-exam quota rows read by calculaCotaExame.
     */
    private ExameService exameService = new ExameService();
    /**
     * Gives the quota situations in calculaCotaExame and the convenio bean whose CBOPadrao tag
     * fills a missing doctor CBO.
     */
    private ConvenioService convenioService = new ConvenioService();
    
    /**
     * Builds the panel skeleton before the thread starts and stores the flags for the editors and
     * the SQL; the prepared statements are created here as well, so a database connection must
     * already be available at construction.
     */
    public BuscaRequisicoes(Frame owner, JPanel panel, JButton button, boolean showCheckBox, boolean isVerificarConferidos, boolean isExibirNaoFaturar) {
    	// The name shows up in thread dumps and debugger thread lists, which helps tell this
    	// worker apart from the event dispatch thread.
    	super("Thread - consulta faturamento");
    	setPriority(Thread.NORM_PRIORITY);
    	this.panel = panel;
    	this.button = button;
    	this.owner = owner;
    	this.showCheckBox = showCheckBox;
    	this.isVerificarConferidos = isVerificarConferidos;
    	this.isExibirNaoFaturar = isExibirNaoFaturar;
        this.panel.setLayout(new GridBagLayout());
        // GridLayout with zero rows and one column stacks every added component vertically, one
        // per row.
        panelMensagens = new JPanel(new GridLayout(0, 1));
        panelProgresso = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
    	c.gridx = 0;
    	c.gridy = 0;
    	c.weightx = 1.0;
    	c.weighty = 1.0;
    	c.fill = GridBagConstraints.BOTH;
        // The progress panel takes weight 1 in both directions and fills, so it absorbs all
        // resizing; the message panel added below gets weight 0 and keeps only its preferred
        // height.
        this.panel.add(panelProgresso, c);
        c.gridy++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        this.panel.add(panelMensagens, c);
        inicializaPreparedStatements();
    }

    /**
     * Builds the seven statements used to expand grouped exams. The four group queries return the
     * member exam, method, page, order, default setor and guide fields; NULLIF(TRIM(guia), '')
     * turns a blank guide into NULL so readers only need a null test.
     */
    private void inicializaPreparedStatements() {
        StringBuilder aux = new StringBuilder();
        // Members already recorded for this requisition in examerequisicaoguiaagrupada, matched by
        // filial, requisition, parent exam and parent material; adicionaExame uses it when
        // corrigeAgrupamentoExame returns true. The left join on examesetor keeps members without
        // a default setor, with set_codigo NULL.
        aux.append(" select a.exa_codfilho as exa_codigo ");
        aux.append("       ,a.mco_codfilho as mco_codigo ");
        aux.append("       ,NULLIF(TRIM(a.exg_guia), '') as exr_guia");
        aux.append("       ,a.exg_validadeguia ");
        aux.append("       ,a.exg_dataguia ");
        aux.append("       ,a.fil_codigo ");
        aux.append("       ,a.exg_deveguia ");
        aux.append("       ,emc.met_codigo as codigoMetodo ");
        aux.append("       ,emc.emc_pagina ");
        aux.append("       ,emc.emc_ordem ");
        aux.append("       ,ese.set_codigo ");
        aux.append("   from examerequisicaoguiaagrupada a ");
        aux.append("   join examematcoleta emc on a.fil_codigo = emc.fil_codigo and a.exa_codfilho = emc.exa_codigo and a.mco_codfilho = emc.mco_codigo ");
        aux.append("   left join examesetor ese on emc.fil_codigo = ese.fil_codigo and emc.exa_codigo = ese.exa_codigo and ese.ese_default = true ");
        aux.append("  where a.fil_codigo = ? ");
        aux.append("    and a.req_codigo = ? ");
        aux.append("    and a.exa_codigo = ? ");
        aux.append("    and a.mco_codigo = ? ");
        psAgrupSemLigacao = Conexao.getPreparedStatement(aux.toString());
        aux.setLength(0);
        
        // Members configured in exameagrupaexameconvenio for the parent exam, material, group type
        // and convenio. The requisition is bound first because it sits in the left join; since
        // examematcoleta is then inner-joined on the guide row's columns, only members having a
        // guide row for that requisition come back.
        aux.append(" select a.exa_kodigo as exa_codigo ");
        aux.append("       ,a.mco_kodigo as mco_codigo ");
        aux.append("       ,NULLIF(TRIM(exg.exg_guia), '') as exr_guia");
        aux.append("       ,exg.exg_validadeguia ");
        aux.append("       ,exg.exg_dataguia ");
        aux.append("       ,a.fil_codigo ");
        aux.append("       ,emc.met_codigo as codigoMetodo ");
        aux.append("       ,emc.emc_pagina ");
        aux.append("       ,emc.emc_ordem ");
        aux.append("       ,ese.set_codigo ");
        aux.append("   from exameagrupaexameconvenio \t\ta ");
        aux.append("   left join examerequisicaoguiaagrupada exg on a.fil_codigo = exg.fil_codigo and a.exa_kodigo = exg.exa_codfilho and exg.req_codigo = ? ");
        aux.append("   join examematcoleta emc on exg.fil_codigo = emc.fil_codigo and exg.exa_codfilho = emc.exa_codigo and exg.mco_codfilho = emc.mco_codigo ");
        aux.append("   left join examesetor ese on emc.fil_codigo = ese.fil_codigo and emc.exa_codigo = ese.exa_codigo and ese.ese_default = true ");
        aux.append("  where a.fil_codigo = ? ");
        aux.append("    and a.exa_codigo = ? ");
        aux.append("    and a.mco_codigo = ? ");
        aux.append("    and a.aec_tipo   = ? ");
        aux.append("    and a.con_codigo = ? ");
        psAgrup = Conexao.getPreparedStatement(aux.toString());
        aux.setLength(0);

        // Fallback for groups flagged aec_ignorarconvenio: the same member lookup with no convenio
        // parameter, the member type fixed to the literal F inside the join, and distinct to
        // collapse repeated members. Parameters: requisition, filial, exam, material, group type.
        aux.append(" select distinct eae.exa_kodigo \tas exa_codigo ");
        aux.append("       ,eae.mco_kodigo \tas mco_codigo ");
        aux.append("       ,NULLIF(TRIM(exg.exg_guia), '') as exr_guia ");
        aux.append("       ,exg.exg_validadeguia ");
        aux.append("       ,exg.exg_dataguia ");
        aux.append("       ,a.fil_codigo ");
        aux.append("       ,emc.met_codigo as codigoMetodo ");
        aux.append("       ,emc.emc_pagina ");
        aux.append("       ,emc.emc_ordem ");
        aux.append("       ,ese.set_codigo ");
        aux.append("   from agrupaexameconvenio a ");
        aux.append("   left join exameagrupaexameconvenio \t eae on a.fil_codigo = eae.fil_codigo and a.exa_codigo = eae.exa_codigo and a.mco_codigo = eae.mco_codigo and eae.aec_tipo = '").append("F")
                .append("' and a.con_codigo = eae.con_codigo ");
        aux.append("   left join examerequisicaoguiaagrupada exg on a.fil_codigo = exg.fil_codigo and eae.exa_kodigo = exg.exa_codfilho and exg.req_codigo = ? ");
        aux.append("   join examematcoleta emc on exg.fil_codigo = emc.fil_codigo and exg.exa_codfilho = emc.exa_codigo and exg.mco_codfilho = emc.mco_codigo ");
        aux.append("   left join examesetor ese on emc.fil_codigo = ese.fil_codigo and emc.exa_codigo = ese.exa_codigo and ese.ese_default = true ");
        aux.append("  where a.fil_codigo = ? ");
        aux.append("    and a.exa_codigo = ? ");
        aux.append("    and a.mco_codigo = ? ");
        aux.append("    and a.aec_tipo   = ? ");
        aux.append("    and a.aec_ignorarconvenio = true ");
        psAgrupIgConv = Conexao.getPreparedStatement(aux.toString());
        aux.setLength(0);
        
        // Groups flagged aec_ignorarmaterial, matched by filial, convenio and exam whatever the
        // parent's material; no member material is selected, so adicionaExame resolves it
        // afterwards. Parameters: requisition, filial, convenio, exam, group type, member type.
        aux.append(" select distinct eae.exa_kodigo as exa_codigo ");
        aux.append("       ,NULLIF(TRIM(exg.exg_guia), '') as exr_guia ");
        aux.append("       ,exg.exg_validadeguia ");
        aux.append("       ,exg.exg_dataguia ");
        aux.append("       ,a.fil_codigo ");
        aux.append("       ,emc.met_codigo as codigoMetodo ");
        aux.append("       ,emc.emc_pagina ");
        aux.append("       ,emc.emc_ordem ");
        aux.append("       ,ese.set_codigo ");
        aux.append("   from agrupaexameconvenio \t\t\ta ");
        aux.append("   left join exameagrupaexameconvenio eae on a.fil_codigo = eae.fil_codigo and a.exa_codigo = eae.exa_codigo and a.con_codigo = eae.con_codigo and a.mco_codigo = eae.mco_codigo ");
        aux.append("   left join examerequisicaoguiaagrupada exg on a.fil_codigo = exg.fil_codigo and eae.exa_kodigo = exg.exa_codfilho and exg.req_codigo = ? ");
        aux.append("   join examematcoleta emc on exg.fil_codigo = emc.fil_codigo and exg.exa_codfilho = emc.exa_codigo and exg.mco_codfilho = emc.mco_codigo ");
        aux.append("   left join examesetor ese on emc.fil_codigo = ese.fil_codigo and emc.exa_codigo = ese.exa_codigo and ese.ese_default = true ");
        aux.append("  where a.fil_codigo = ? ");
        aux.append("    and a.con_codigo = ? ");
        aux.append("    and a.exa_codigo = ? ");
        aux.append("    and a.aec_tipo   = ? ");
        aux.append("    and eae.aec_tipo = ? ");
        aux.append("    and a.aec_ignorarmaterial = true ");
        psAgrupIgMat = Conexao.getPreparedStatement(aux.toString());
        aux.setLength(0);
        
        // Fallback when the group is flagged to ignore both convenio and material; parameters:
        // requisition, filial, exam, group type, member type.
        aux.append(" select distinct eae.exa_kodigo as exa_codigo ");
        aux.append("       ,NULLIF(TRIM(exg.exg_guia), '') as exr_guia ");
        aux.append("       ,exg.exg_validadeguia ");
        aux.append("       ,exg.exg_dataguia ");
        aux.append("       ,a.fil_codigo ");
        aux.append("       ,emc.met_codigo as codigoMetodo ");
        aux.append("       ,emc.emc_pagina ");
        aux.append("       ,emc.emc_ordem ");
        aux.append("       ,ese.set_codigo ");
        aux.append("   from agrupaexameconvenio \t\t\ta ");
        aux.append("   left join exameagrupaexameconvenio eae on a.fil_codigo = eae.fil_codigo and a.exa_codigo = eae.exa_codigo and a.con_codigo = eae.con_codigo and a.mco_codigo = eae.mco_codigo ");
        aux.append("   left join examerequisicaoguiaagrupada exg on a.fil_codigo = exg.fil_codigo and eae.exa_kodigo = exg.exa_codfilho and exg.req_codigo = ? ");
        aux.append("   join examematcoleta emc on exg.fil_codigo = emc.fil_codigo and exg.exa_codfilho = emc.exa_codigo and exg.mco_codfilho = emc.mco_codigo ");
        aux.append("   left join examesetor ese on emc.fil_codigo = ese.fil_codigo and emc.exa_codigo = ese.exa_codigo and ese.ese_default = true ");
        aux.append("  where a.fil_codigo = ? ");
        aux.append("    and a.exa_codigo = ? ");
        aux.append("    and a.aec_tipo   = ? ");
        aux.append("    and eae.aec_tipo = ? ");
        aux.append("    and a.aec_ignorarconvenio = true ");
        aux.append("    and a.aec_ignorarmaterial = true ");
        psAgrupIgConvMat = Conexao.getPreparedStatement(aux.toString());
        aux.setLength(0);

        // Returns the material code only when the exam accepts that material in examematcoleta, so
        // an empty result means the pair is not configured.
        aux.append(" select a.mco_codigo ");
        aux.append("   from examematcoleta a ");
        aux.append("  where a.fil_codigo = ? ");
        aux.append("    and a.exa_codigo = ? ");
        aux.append("    and a.mco_codigo = ? ");
        psMatCol = Conexao.getPreparedStatement(aux.toString());
        aux.setLength(0);

        // Default material of an exam, tried when the parent's material is not accepted by the
        // member exam.
        aux.append(" select a.mco_codigo ");
        aux.append("   from examematcoleta a ");
        aux.append("  where a.fil_codigo = ? ");
        aux.append("    and a.exa_codigo = ? ");
        aux.append("    and a.emc_default = true ");
        psMatColPadrao = Conexao.getPreparedStatement(aux.toString());
    }

    /**
     * Leaves every Swing field null, so only the methods that never touch the UI, such as
     * buscaDadosFaturamento and sqlRequisicoes, work with this instance; run dereferences
     * panelProgresso and button.
     */
    public BuscaRequisicoes() {
        inicializaPreparedStatements();
    }

    public void setFiltroExame(String[] filtroExame) {
        this.filtroExame = filtroExame;
    }

    public void setFiltroUnidadeSaude(String[] filtroUnidadeSaude) {
        this.filtroUnidadeSaude = filtroUnidadeSaude;
    }

    public String[] getFiltroEmpresa() {
        return filtroEmpresa;
    }

    public void setFiltroEmpresa(String[] filtroEmpresa) {
        this.filtroEmpresa = filtroEmpresa;
    }
    
    /**
     * Forwarded as setApenasComResultados by sqlRequisicoes; it changes only the SQL built by the
     * service.
     */
    public void setApenasComResultado(boolean apenasComResultado) {
        this.apenasComResultado = apenasComResultado;
    }

    /**
     * Resets the caches, shows a progress bar, builds and runs the SQL, groups the rows into
     * DadosFaturamento entries, appends a DadosTotalGeral row, swaps the table into the panel,
     * then checks the electronic billing rules of the first filtered convenio. Errors inside the
     * main try are shown through ErrorLogger, not rethrown.
     */
    @Override
    public void run() {
        // New maps on every run, so prices and convenio data cached by an earlier run on this
        // object are never reused.
        listaExames = new HashMap<>();
        listaConvenios = new HashMap<>();
        listaMateriais = new HashMap<>();
        // The bar starts on a 0..100 scale while filters are analysed; its maximum is reset to the
        // row count once the query returns.
        this.progresso = new JProgressBar(0, 100);
        this.progresso.setMinimumSize(new Dimension(300, 20));
        this.progresso.setPreferredSize(new Dimension(300, 20));
        this.progresso.setStringPainted(true);
        panelProgresso.add(this.progresso);
        panelProgresso.revalidate();
        this.progresso.setString("Analisando filtros...");
        int contador = 0;
        // st stays open until finally because its result set is rewound and read again several
        // times below.
        Statement st = Conexao.getStatement();
        Statement stTemp = Conexao.getStatement();
        // Start listeners run directly on this worker thread, whereas the end listeners are posted
        // to the event dispatch thread in finally.
        fireIniciouExecucao();
        try {
            // Global precision and rounding are read again per run, so a parameter changed between
            // runs takes effect on the next one.
            casasDecimais = ParametrosGerais.getCasasPrecoExame();
            arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();
            // Lexicographic sort of the caller's own array; the first element afterwards decides
            // the precision override and, later, the electronic billing check. E.g. filters {"7",
            // "15"} sort to {"15", "7"}, so convenio 15 decides. A null or empty array ends in the
            // generic catch below.
            Arrays.sort(filtroConvenio);
            DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, Integer.parseInt(filtroConvenio[0]));
            // The convenio overrides the global precision only when it is found and its flag is
            // set; e.g. global 2 places with a convenio set to 4 gives 4 for every scale in this
            // run.
            if (!Funcoes.objectIsNull(dadosConvenio) && dadosConvenio.getConvenioUtilizarCasasDecimais()){
                casasDecimais = dadosConvenio.getConvenioCasasPrecoExame();
                arredondamentoPreco = dadosConvenio.getConvenioTipoArredondamentoPrecoRoundingMode();
            }
            this.progresso.setString("Selecionando requisições...");
            // Every nullable argument is null and trazerFaturados is false, so only the filter
            // fields restrict the query; the call also refreshes textoFiltroConvenio for
            // calculaTotal.
            String sql = sqlRequisicoes(st, null, null, null, null, null, false, isExibirNaoFaturar);
            ResultSet rs = Conexao.executeQuery(st, sql);
            StringBuilder buf = new StringBuilder();
            // next() both checks for at least one row and positions on it so the first row's
            // ordemFatura can configure the editors; the later beforeFirst calls require a
            // scrollable result set.
            if (rs.next()) {
                this.progresso.setString("Validando exames...");
                // Scrolling moves 10 pixels per unit instead of the table's default increment.
                tabela = new JTable() {
                    @Override
                    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
                        return 10;
                    }
                };
                modeloTabela = new LinhasTabela();
                tabela.setModel(modeloTabela);
                scroll = new JScrollPane(tabela);
                tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                // Renderer and editor are two separate EditorDadosFaturamento instances with
                // identical settings; the ordemFatura of the first row applies to every row of the
                // table.
                tabela.setDefaultRenderer(Object.class, new EditorDadosFaturamento(tabela, showCheckBox, rs.getString("ordemFatura"), isVerificarConferidos));
                tabela.setDefaultEditor(Object.class, new EditorDadosFaturamento(tabela, showCheckBox, rs.getString("ordemFatura"), isVerificarConferidos));
                // Keyboard control of the selected requisition: space toggles its checkbox, left
                // collapses it and right expands it.
                tabela.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyPressed(KeyEvent e) {
                        // Keys are ignored without a selected row; the editor is fetched for
                        // column 0 of that row.
                        if (tabela.getSelectedRow() >= 0) {
                            EditorDadosFaturamento editor = (EditorDadosFaturamento) tabela.getCellEditor(tabela.getSelectedRow(), 0);
                            if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                                // doClick fires the checkbox's action listeners just as a real
                                // click does; nothing happens when the editor returns no checkbox.
                                JCheckBox check = editor.getCheckBoxRequisicao();
                                if (check != null) {
                                    check.doClick();
                                }
                            } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                                // After collapsing or expanding, the selected row is repainted
                                // through FuncoesGerais.repaintTabela.
                                editor.recolher();
                                FuncoesGerais.repaintTabela(panel, tabela.getSelectedRow());
                            } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                                editor.expandir();
                                FuncoesGerais.repaintTabela(panel, tabela.getSelectedRow());
                            }
                        }
                    }
                });
                tabela.setShowGrid(false);
                buf.delete(0, buf.length());
                // The tooltip lists the two shortcuts handled by the second key listener below.
                buf.append("<html>Ctrl + I - informações da requisição<br>");
                buf.append("F2 - localizar requisição</html>");
                tabela.setToolTipText(buf.toString());
                // Row removals in the model call back linhaRemovida, which recomputes the total
                // row.
                modeloTabela.addLinhasRemovidasListener(BuscaRequisicoes.this);
                tabela.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyPressed(KeyEvent e) {
                        if (e.getKeyCode() == KeyEvent.VK_F2) {
                            // The field indexes tested below follow the order of this list: 0
                            // requisition, 1 patient, 2 matricula, 3 titular.
                            TelaLocalizar localizar = new TelaLocalizar(owner);
                            localizar.adicionaCampo("Requisição", "Paciente", "Matrícula", "Titular");
                            localizar.setVisible(true);
                            // For the requisition field the typed text first goes through
                            // processarFuncaoNumeroTubo, and this happens before OK is checked.
                            if (localizar.getPosicaoCampo() == 0) {
                                Funcoes.processarFuncaoNumeroTubo(null, localizar.getCampoTexto());
                            }
                            if (localizar.isOK()) {
                                int campo = localizar.getPosicaoCampo();
                                int linha = -1;
                                // Requisition searches are zero-padded to 8 characters, e.g. "123"
                                // becomes "00000123", then parsed back to 123 for the numeric
                                // comparison; the other fields use the text as typed.
                                String buscar = campo == 0 ? Funcoes.preencheZero(localizar.getTexto(), 8) : localizar.getTexto();
                                // Scans from the top and stops at the first match; the total row
                                // is skipped because it holds no DadosFaturamento.
                                for (int i = 0; i < tabela.getRowCount(); i++) {
                                    if (tabela.getValueAt(i, 0) instanceof DadosFaturamento) {
                                        DadosFaturamento dados = (DadosFaturamento) tabela.getValueAt(i, 0);
                                        if (dados != null) {
                                            // Requisition matches by number, patient by
                                            // case-insensitive name prefix, matricula and titular
                                            // by case-insensitive equality; e.g. searching patient
                                            // "mar" selects the first row whose name starts with
                                            // MAR. Non-numeric requisition text matches nothing.
                                            if (campo == 0 && Funcoes.isNumeric(buscar) && dados.getRequisicao() == Integer.parseInt(buscar)) {
                                                linha = i;
                                                break;
                                            } else if (campo == 1 && dados.getNomePaciente() != null
                                                    && dados.getNomePaciente().toUpperCase().startsWith(buscar.toUpperCase())) {
                                                linha = i;
                                                break;
                                            } else if (campo == 2 && dados.getMatricula() != null && dados.getMatricula().equalsIgnoreCase(buscar)) {
                                                linha = i;
                                                break;
                                            } else if (campo == 3 && dados.getNomeTitular() != null && dados.getNomeTitular().equalsIgnoreCase(buscar)) {
                                                linha = i;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // With no match the selection stays as it was and no message is
                                // shown.
                                if (linha > -1) {
                                    tabela.setRowSelectionInterval(linha, linha);
                                    tabela.scrollRectToVisible(tabela.getCellRect(linha, 0, false));
                                }
                            }
                        } else if (e.getKeyCode() == KeyEvent.VK_I && e.isControlDown()) {
                            // Needs a selected requisition row and an owner that is a Laboratorio,
                            // because the glass pane cast below comes from that window.
                            if (tabela.getSelectedRow() > -1 &&
                                    tabela.getValueAt(tabela.getSelectedRow(), 0) instanceof DadosFaturamento &&
                                    owner instanceof Laboratorio) {
                                // The window's glass pane is cast to GlassPaneMensagem, handed to
                                // InfoRequisicao, and installed again after setVisible returns.
                                GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) ((Laboratorio) owner).getRootPane().getGlassPane();
        
                                InfoRequisicao info = new InfoRequisicao(owner, glassPaneMensagem);

                                DadosFaturamento dados = (DadosFaturamento) tabela.getValueAt(tabela.getSelectedRow(), 0);

                                // Filial goes as text and the requisition as its number.
                                info.setRequisicao(String.valueOf(dados.getCodigoFilial()), dados.getRequisicao());
                                info.setVisible(true);
                                
                                ((Laboratorio)owner).getRootPane().setGlassPane(glassPaneMensagem);
                            }
                        }
                    }
                });
                ((EditorDadosFaturamento) tabela.getDefaultEditor(Object.class)).addSelecaoListener(new SelecaoListener() {
                    // Called when a checkbox in the editor changes: the selected requisition's
                    // total is recomputed first and then the grand total, which reads the
                    // per-requisition values; errors are shown instead of reaching Swing.
                    @Override
                    public void selecionado() {
                        try {
                            if (modeloTabela.getValueAt(tabela.getSelectedRow(), 0) instanceof DadosFaturamento) {
                                Calculos.calculaTotalRequisicao((DadosFaturamento) modeloTabela.getValueAt(tabela.getSelectedRow(), 0), casasDecimais, arredondamentoPreco);
                                calculaTotal(modeloTabela.getRowCount() - 1);
                                tabela.repaint();
                            }
                        } catch (Exception ex){
                            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "BuscaRequisicoes");
                        }
                    }
                });
                // The last row is always the total; selecting it is undone at once, keeping it out
                // of the selection.
                tabela.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        if (tabela.getSelectedRow() == tabela.getRowCount() - 1) {
                            tabela.getSelectionModel().clearSelection();
                        }
                    }
                });
                scroll.setBounds(5, 70, panel.getWidth() - 10, 200);
                // -1 marks that no row has been read yet, so the first row takes the first branch
                // of the loop below.
                int requisicaoAnterior = -1;
                int filialAnterior = -1;
                int convenioAnterior = -1;
                // The first group is created before the loop with this run's precision; later
                // groups get the same settings inside the loop.
                DadosFaturamento d = new DadosFaturamento();
                d.setCasasDecimais(casasDecimais);
                d.setTipoArredondamento(arredondamentoPreco);
                // Rewinds and counts the rows to size the progress bar; the count is at least 1
                // because next() already succeeded, so the percentage below never divides by zero.
                rs.beforeFirst();
                int contadorTotal = 0;
                while (rs.next()) {
                    contadorTotal++;
                }
                progresso.setMaximum(contadorTotal);
                // Food type of the current group, with null stored as empty text; it is compared
                // with each new row both to split groups and to flag a change of type.
                String rateio = "";
                rs.beforeFirst();
                while (rs.next()) {
                    contador++;
                    // Integer percentage: with 12 rows, the third row shows (3 * 100) / 12 = 25%;
                    // Math.round receives an int that is already whole.
                    progresso.setString("Validando exames - " + Math.round((contador * 100) / contadorTotal) + "%");
                    progresso.setValue(contador);
                    // First row: the group keys are recorded and, because rateio starts empty,
                    // setRateio(true) is set unless the row's type is an empty string; a null type
                    // counts as different too.
                    if (filialAnterior == -1 && requisicaoAnterior == -1) {
                        filialAnterior = rs.getInt("fil_codigo");
                        requisicaoAnterior = rs.getInt("req_codigo");
                        convenioAnterior = rs.getInt("con_codigo");
                        if (!rateio.equalsIgnoreCase(rs.getString("set_tipoalimentos"))) {
                            d.setRateio(true);
                        }
                        d.setTipoRateio(rs.getString("set_tipoalimentos"));
                        rateio = d.getTipoRateio() != null ? d.getTipoRateio() : "";
                        adicionaRequisicao(d, rs);
                        adicionaExame(d, rs, rs.getString("set_tipoalimentos"));
                    } else if ((rs.getString("ordemFatura").equalsIgnoreCase("S") && !rateio.equalsIgnoreCase(rs.getString("set_tipoalimentos")))
                            || filialAnterior != rs.getInt("fil_codigo") || requisicaoAnterior != rs.getInt("req_codigo")
                            || convenioAnterior != rs.getInt("con_codigo")) { //não é o mesmo
                        // A new group starts when filial, requisition or convenio change, or when
                        // ordemFatura is S and the food type differs from the previous group's.
                        // E.g. with S, a requisition whose rows have types X, X, Y becomes two
                        // table rows. Grouping relies on the query keeping rows of one key
                        // adjacent.
                        requisicaoAnterior = rs.getInt("req_codigo");
                        filialAnterior = rs.getInt("fil_codigo");
                        convenioAnterior = rs.getInt("con_codigo");
                        // A group whose rows were all rejected by adicionaExame holds no exams and
                        // is dropped rather than shown as an empty row.
                        if (d.getExamesCount() > 0) {
                            Calculos.calculaTotalRequisicao(d, casasDecimais, arredondamentoPreco);
                            modeloTabela.adicionaLinha(d);
                        }
                        // A fresh object for the new group; the previous one now belongs to the
                        // table model.
                        d = new DadosFaturamento();
                        if (!rateio.equalsIgnoreCase(rs.getString("set_tipoalimentos"))) {
                            d.setRateio(true);
                        }
                        d.setTipoRateio(rs.getString("set_tipoalimentos"));
                        d.setCasasDecimais(casasDecimais);
                        d.setTipoArredondamento(arredondamentoPreco);
                        rateio = d.getTipoRateio() != null ? d.getTipoRateio() : "";
                        adicionaRequisicao(d, rs); //atualiza novamente o CPF do médicoSolicitante
                        adicionaExame(d, rs, rs.getString("set_tipoalimentos"));
                    } else { //é o mesmo
                        // Same filial, requisition and convenio with no type split: the row only
                        // adds another exam to the current group.
                        if (filialAnterior == rs.getInt("fil_codigo")
                                && requisicaoAnterior == rs.getInt("req_codigo")
                                && convenioAnterior == rs.getInt("con_codigo")) {
                            adicionaExame(d, rs, rs.getString("set_tipoalimentos"));
                        }
                    }
                }
                // The loop only flushes a group when the next one starts, so the last group is
                // added here.
                if (d.getExamesCount() > 0) {
                    Calculos.calculaTotalRequisicao(d, casasDecimais, arredondamentoPreco);
                    modeloTabela.adicionaLinha(d);
                }
                // Sorts each requisition's exams by their natural order and marks the requisition
                // for billing only when at least one exam is; e.g. a requisition whose three exams
                // all have faturar false starts unchecked.
                if (modeloTabela.getRowCount() > 0) {
                    for (int i = 0; i < modeloTabela.getRowCount(); i++) {
                        if (modeloTabela.getValueAt(i, 0) instanceof DadosFaturamento) {
                            DadosFaturamento requisicao = (DadosFaturamento) modeloTabela.getValueAt(i, 0);
                            ArrayList<DadosExameFaturamento> exames = requisicao.getExames();
                            Collections.sort(exames);
                            boolean faturar = false;
                            for (int j = 0; j < exames.size(); j++) {
                                if (exames.get(j).getFaturar()) {
                                    faturar = true;
                                    break;
                                }
                            }
                            requisicao.setFaturar(faturar);
                        }
                    }
                    // The DadosTotalGeral row is appended last; calculaTotal callers,
                    // linhaRemovida and the listeners all find it at getRowCount() - 1.
                    DadosTotalGeral total = new DadosTotalGeral();
                    modeloTabela.adicionaLinha(total);
                    // Drops the total row's index from the selection model so it starts
                    // unselected.
                    tabela.getSelectionModel().removeIndexInterval(modeloTabela.getRowCount() - 1, modeloTabela.getRowCount() - 1);
                    int linhaTotal = modeloTabela.getRowCount() - 1;
                    calculaTotal(linhaTotal);
                    // The old progress content is removed now, and the scroll pane is inserted
                    // later on the event dispatch thread, where the layout also switches to
                    // BorderLayout.
                    panel.removeAll();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            panel.setLayout(new BorderLayout());
                            panel.add(scroll, BorderLayout.CENTER);
                            panel.revalidate();
                        }
                    });
                    // Focus goes to the table so the keyboard shortcuts act at once.
                    tabela.requestFocus();
                } else {
                    // Every group was dropped for lacking billable exams, so the same label as for
                    // an empty query is shown.
                    panelProgresso.removeAll();
                    panelProgresso.add(new JLabel("Não há requisições no período selecionado"));
                    panelProgresso.revalidate();
                    panelProgresso.repaint();
                }
            } else {
                // The query returned no rows; tabela and modeloTabela stay null, which also skips
                // the electronic billing check below.
                panelProgresso.removeAll();
                panelProgresso.add(new JLabel("Não há requisições no período selecionado"));
                panelProgresso.revalidate();
                panelProgresso.repaint();
            }
        } catch (SQLException ex) {
            // Failures are shown through ErrorLogger and the thread then carries on into finally;
            // whatever was already added to the panel stays there.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "BuscaRequisicoes (299)");
        } catch (Exception e) {
            // Also catches unchecked failures such as a null filtroConvenio or a non-numeric first
            // convenio code.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } finally {
            // Runs whatever happened above: statements closed, button enabled, and end listeners
            // scheduled on the event dispatch thread.
            Conexao.fecharStatement(st);
            Conexao.fecharStatement(stTemp);
            button.setEnabled(true);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fireTerminouExecucao();
                }
            });
        }
        // Runs only when a table was built, after the end listeners have already been scheduled.
        if (modeloTabela != null) {
            StringBuilder buf = new StringBuilder();
            buf.append(" select con_faturaeletronica ");
            buf.append("   from convenios ");
            buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append("    and con_codigo = ? ");
            // The filial is concatenated from Variaveis.filialPadrao; only the convenio code is
            // bound.
            PreparedStatement psFatura = Conexao.getPreparedStatement(buf.toString());
            try {
                psFatura.setInt(1, Integer.parseInt(filtroConvenio[0]));
                ResultSet rs = psFatura.executeQuery();
                if (rs.next()) {
                    String xml = rs.getString("con_faturaeletronica");
                    // Convenios without electronic billing XML skip the check. The protocolo tag
                    // chooses the implementation through FabricaFaturaEletronica, and the same XML
                    // is parsed into the Registro that verificaErrosFatura uses.
                    if (xml != null && !Funcoes.textoVazio(xml)) {
                        String protocolo = StringUtil.getValor(xml, "protocolo");
                        FaturamentoEletronico fat = FabricaFaturaEletronica.novoFaturamentoEletronico(protocolo);
                        Registro reg = ((AbstractFaturamentoEletronico)fat).parseXMLConfiguracao(xml);
                        // Collects the requisition objects held in the model, leaving the total
                        // row out, for the check.
                        ArrayList<DadosFaturamento> requisicoes = new ArrayList<>();
                        for (int i = 0; i < modeloTabela.getRowCount(); i++) {
                            if (modeloTabela.getValueAt(i, 1) instanceof DadosFaturamento) {
                                requisicoes.add((DadosFaturamento)modeloTabela.getValueAt(i, 1));
                            }
                        }
                        ((AbstractFaturamentoEletronico)fat).verificaErrosFatura(requisicoes, reg);
                        // Totals are recomputed after the check, so they reflect the requisitions
                        // as verificaErrosFatura left them.
                        calculaTotal(modeloTabela.getRowCount() - 1);
                        tabela.repaint();
                    }
                }
            } catch (Exception ex) {
                // Any failure in this block is shown as a failure to read the convenio's
                // electronic configuration; the table stays as already built.
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar configuração de eletrônico do convênio.\n" + ex.getMessage(), ex.getStackTrace());
            } finally {
                Conexao.fecharStatement(psFatura);
                System.gc();
            }
        }
    }

    /**
     * Adds the value of unmet exam quotas to the total row. Billable exams are counted per
     * convenio, exam, material and method, compared with the agreed quotas, and each shortfall is
     * charged at the exam's price; quotas with no billed exam are charged in full. The result and
     * an explanatory message go to the total row.
     */
    private void calculaCotaExame(int linhaTotal) {
        try {
            List<ConvenioCotaExameBeanAux> convenioCotaExameBeanAuxs = new ArrayList<>();
            BigDecimal valorAdicional = BigDecimal.ZERO;
            valorAdicional.setScale(casasDecimais, arredondamentoPreco);
            // The total row at linhaTotal receives the extra value and the message.
            DadosTotalGeral dadosTotalGeral = (DadosTotalGeral) modeloTabela.getValueAt(linhaTotal, 0);
            List<ConvenioCotaExameBeanAux> examCotaMsg = new ArrayList<>();
            Integer codigoRequisicaoAnterior = -1;
            // Counts billable exams across every requisition row of the table.
            for (int i = 0; i < modeloTabela.getRowCount(); i++) {
                if (modeloTabela.getValueAt(i, 0) instanceof DadosFaturamento) {
                    List<ConvenioBean> convenioBeans = new ArrayList<>();
                    DadosFaturamento requisicao = (DadosFaturamento) modeloTabela.getValueAt(i, 0);
                    ArrayList<DadosExameFaturamento> exames = requisicao.getExames();
                    if (codigoRequisicaoAnterior == -1) {
                        codigoRequisicaoAnterior = requisicao.getRequisicao();
                    }
                    // Requisitions whose filial, convenio and situation appear in the quota
                    // situation table are left out of the count; the condition is built by
                    // concatenating the codes, including -1 for a missing situation.
                    Set situacoesAcordado = convenioService.loadCotaExameSituacao(" where fil_codigo = " + requisicao.getCodigoFilial() + " and con_codigo = " + requisicao.getCodigoConvenio() + " and sit_codigo = " + requisicao.getCodigoSituacao());
                    if (situacoesAcordado.isEmpty()) {
                        for (DadosExameFaturamento dadosExameFaturamento : exames) {
                            if (dadosExameFaturamento.getFaturar()) {
                                ConvenioCotaExameBeanAux cotaExameBeanAux = new ConvenioCotaExameBeanAux();
                                cotaExameBeanAux.setCon_codigo(requisicao.getCodigoConvenio());
                                cotaExameBeanAux.setExa_codigo(dadosExameFaturamento.getCodigoExame());
                                cotaExameBeanAux.setMco_codigo(dadosExameFaturamento.getCodigoMaterial());
                                cotaExameBeanAux.setDescricaoMaterial(dadosExameFaturamento.getDescricaoMaterial());
                                // met_codigo carries the method only when the global
                                // price-by-methodology parameter is on and a method exists,
                                // otherwise 0; met_codigo_orginal always holds the real method, or
                                // 0, and is the one used for pricing.
                                if (ParametrosGerais.getPrecoMetodologia() && dadosExameFaturamento.getCodigoMetodologia() != null) {
                                    cotaExameBeanAux.setMet_codigo(Integer.parseInt(dadosExameFaturamento.getCodigoMetodologia()));
                                } else {
                                    cotaExameBeanAux.setMet_codigo(0);
                                }
                                if (dadosExameFaturamento.getCodigoMetodologia() != null) {
                                    cotaExameBeanAux.setMet_codigo_orginal(Integer.parseInt(dadosExameFaturamento.getCodigoMetodologia()));
                                } else {
                                    cotaExameBeanAux.setMet_codigo_orginal(0);
                                }

                                // Each counted exam is priced again for its convenio, and the
                                // resulting getValorExame becomes the unit price for any
                                // shortfall.
                                DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(String.valueOf(requisicao.getCodigoFilial()), dadosExameFaturamento.getCodigoMaterial());
                                DadosExames dadosExames = ExameUtil.getDadosExame(String.valueOf(requisicao.getCodigoFilial()), dadosExameFaturamento.getCodigoExame(), dadosMaterial);
                                DadosConvenios dadosConvenios = ConvenioUtil.getDadosConvenios(String.valueOf(requisicao.getCodigoFilial()), requisicao.getCodigoConvenio());
                                ExameUtil.calculaPrecoExame(String.valueOf(requisicao.getCodigoFilial()), dadosExames, dadosMaterial, dadosConvenios, false, true, true, null, null, cotaExameBeanAux.getMet_codigo_orginal());
                                cotaExameBeanAux.setValorTotalExame(dadosExames.getValorExame());
                                // contains and indexOf depend on ConvenioCotaExameBeanAux.equals;
                                // the first occurrence and each repeat call somaQuantidadeExame
                                // once, so an exam billed in three requisitions ends as one entry
                                // counted three times.
                                if (!convenioCotaExameBeanAuxs.contains(cotaExameBeanAux)) {
                                    cotaExameBeanAux.somaQuantidadeExame();
                                    convenioCotaExameBeanAuxs.add(cotaExameBeanAux);
                                } else {
                                    int posicao = convenioCotaExameBeanAuxs.indexOf(cotaExameBeanAux);
                                    convenioCotaExameBeanAuxs.get(posicao).somaQuantidadeExame();
                                }
                                if (codigoRequisicaoAnterior != requisicao.getRequisicao()) {
                                    codigoRequisicaoAnterior = requisicao.getRequisicao();
                                }
                            }
                        }
                    }
                }
            }
            // Starts with every agreed quota of the first filtered convenio; quotas matched below
            // are removed, so what remains are quotas with no billed exam at all.
            List<ConvenioCotaExameBeanAux> acordados = exameService.getAcordados(filtroConvenio[0]);
            for (ConvenioCotaExameBeanAux convenioCotaExameBeanAux: convenioCotaExameBeanAuxs) {
                List<ConvenioCotaExameBeanAux> exameCota = exameService.obterCotaExame(convenioCotaExameBeanAux);
                // cct_quantidade on this entry is the count built above, not a contracted amount.
                Integer qtdRealizada = convenioCotaExameBeanAux.getCct_quantidade();

                for (ConvenioCotaExameBeanAux map : exameCota) {
                    Integer qtdAcordada = map.getCct_quantidade();
                    // Only a positive shortfall is charged: quota 10 with 7 billed gives 3, and at
                    // a price of 25.00 adds 75.00; with 12 billed the difference is -2 and nothing
                    // is added.
                    Integer diferenca = qtdAcordada - qtdRealizada;
                    if (diferenca > 0) {
                        valorAdicional = valorAdicional.add(convenioCotaExameBeanAux.getValorTotalExame().multiply(new BigDecimal(diferenca)));
                        convenioCotaExameBeanAux.setAcordada(qtdAcordada);
                        convenioCotaExameBeanAux.setDiferenca(diferenca);
                        examCotaMsg.add(convenioCotaExameBeanAux);
                    }
                    // The quota is removed whether or not it fell short, so the next loop never
                    // charges it again.
                    acordados.remove(map);
                }
            }
            // Quotas with no billed exam are priced for their own filial, convenio and material
            // and charged for the whole amount; e.g. quota 5 at 10.00 adds 50.00.
            for (ConvenioCotaExameBeanAux convenioCotaExameBeanAux: acordados) {
                DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(convenioCotaExameBeanAux.getFil_codigo().toString(), convenioCotaExameBeanAux.getMco_codigo());
                convenioCotaExameBeanAux.setDescricaoMaterial(dadosMaterial.getDescricao());
                DadosExames dadosExames = ExameUtil.getDadosExame(convenioCotaExameBeanAux.getFil_codigo().toString(), convenioCotaExameBeanAux.getExa_codigo(), dadosMaterial);
                DadosConvenios dadosConvenios = ConvenioUtil.getDadosConvenios(convenioCotaExameBeanAux.getFil_codigo().toString(), convenioCotaExameBeanAux.getCon_codigo());
                ExameUtil.calculaPrecoExame(convenioCotaExameBeanAux.getFil_codigo().toString(), dadosExames, dadosMaterial, dadosConvenios, false, true, true, null, null, convenioCotaExameBeanAux.getMet_codigo_orginal());
                valorAdicional = valorAdicional.add(dadosExames.getValorExame().multiply(new BigDecimal(convenioCotaExameBeanAux.getCct_quantidade())));
                convenioCotaExameBeanAux.setAcordada(convenioCotaExameBeanAux.getCct_quantidade());
                convenioCotaExameBeanAux.setDiferenca(convenioCotaExameBeanAux.getCct_quantidade());
                // After the quota is copied into acordada and diferenca, cct_quantidade is set to
                // 0 so the message reports 0 as the reached amount.
                convenioCotaExameBeanAux.setCct_quantidade(0);
                examCotaMsg.add(convenioCotaExameBeanAux);
            }
            // The summed shortfall value is handed to the total row through reprocessaAdicional.
            dadosTotalGeral.reprocessaAdicional(valorAdicional);
            StringBuilder msg = new StringBuilder("");
            if (!examCotaMsg.isEmpty()) {
                // One line per short exam: exam code, material description, contracted quota,
                // reached amount and difference.
                msg.append("O valor adicional refere-se aos exames que não atingiram a cota mínima contratada:");
                int i = 0;
                for (ConvenioCotaExameBeanAux convenioCotaExameBeanAux : examCotaMsg) {
                    msg.append("\n");
                    msg.append("Exame: \"" + convenioCotaExameBeanAux.getExa_codigo());
                    msg.append("\", material: \"").append(convenioCotaExameBeanAux.getDescricaoMaterial()).append("\"");
                    msg.append(" -> cota contratada ").append(convenioCotaExameBeanAux.getAcordada()).append(", ");
                    msg.append("cota atingida ").append(convenioCotaExameBeanAux.getCct_quantidade()).append(", ");
                    msg.append("diferença ").append(convenioCotaExameBeanAux.getDiferenca()).append(".");
                }
                // When the total row already holds a non-blank message the new text is stored with
                // a leading space; otherwise it is stored as is.
                dadosTotalGeral.setMensagem(!Funcoes.textoVazio(dadosTotalGeral.getMensagem().trim()) ? " " + msg.toString() : msg.toString());
            } else {
                // With no shortfall any earlier message on the total row is cleared.
                dadosTotalGeral.setMensagem("");
            }
        }
        catch (Exception e) {
            // Any failure is shown with a fixed text and the stack trace; steps already applied to
            // the total row stay applied.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível recalcular cotas de exames", e.getStackTrace());
        }
    }

    /**
     * Groups the rows of a caller-supplied query into DadosFaturamento entries without building
     * the table; the caches are reset first. Unlike run, exams are not sorted, totals are not
     * computed and entries get no precision settings. An empty result yields null.
     */
    public ArrayList<DadosFaturamento> buscaDadosFaturamento(String sqlRequisicoes) throws SQLException {
        DadosFaturamento d = null;
        listaExames = new HashMap<>();
        listaConvenios = new HashMap<>();
        listaMateriais = new HashMap<>();
        ArrayList<DadosFaturamento> lista = new ArrayList<>();
        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sqlRequisicoes.toString());
        // The first row's ordemFatura decides the grouping for the whole result; an empty result
        // falls through to the plain path, which returns null.
        if (rs.next() && isOrdenaFaturaAlimentos(rs.getString("ordemFatura"))){
            return buscaRequisicoesFaturamentoSetor(rs);
        }
        lista = buscaRequisicoesFaturamento(rs);
        Conexao.fecharStatement(st);
        return lista;
    }

    /**
     * Groups rows by filial, requisition and convenio separately for each food type, so one
     * requisition with two types becomes two entries; returns null when nothing matched.
     */
    private ArrayList<DadosFaturamento> buscaRequisicoesFaturamentoSetor(ResultSet rs) throws SQLException{
        int filialAnterior = -1;
        int requisicaoAnterior = -1;
        int convenioAnterior = -1;
        DadosFaturamento d = null;
        ArrayList<DadosFaturamento> lista = new ArrayList<>();
        EnumTipoRateio[] tipoRateio = EnumTipoRateio.values();
        rs.beforeFirst();
        // One full pass per EnumTipoRateio value in declaration order; each pass takes only rows
        // whose set_tipoalimentos equals that code ignoring case, so rows with an unknown or null
        // type are never added.
        for (EnumTipoRateio enumTipoRateio : tipoRateio) {
            rs.beforeFirst();
            while (rs.next()) {
                if (enumTipoRateio.getCodigo().equalsIgnoreCase(rs.getString("set_tipoalimentos"))) {
                    // The first matching row starts the first entry and records its keys.
                    if (filialAnterior == -1 && requisicaoAnterior == -1) {
                        filialAnterior = rs.getInt("fil_codigo");
                        requisicaoAnterior = rs.getInt("req_codigo");
                        convenioAnterior = rs.getInt("con_codigo");
                        d = new DadosFaturamento();
                        d.setTipoRateio(enumTipoRateio.getCodigo());
                        lista.add(d);
                        adicionaRequisicao(d, rs);
                        adicionaExame(d, rs, enumTipoRateio.getCodigo());
                    } else if (filialAnterior == rs.getInt("fil_codigo")
                            && requisicaoAnterior == rs.getInt("req_codigo")
                            && convenioAnterior == rs.getInt("con_codigo")){
                        if (filialAnterior == rs.getInt("fil_codigo")
                                && requisicaoAnterior == rs.getInt("req_codigo")
                                && convenioAnterior == rs.getInt("con_codigo")) {
                            adicionaExame(d, rs, enumTipoRateio.getCodigo());
                        }
                    } else {
                        // A change of filial, requisition or convenio starts a new entry tagged
                        // with the current pass's type.
                        filialAnterior = rs.getInt("fil_codigo");
                        requisicaoAnterior = rs.getInt("req_codigo");
                        convenioAnterior = rs.getInt("con_codigo");
                        d = new DadosFaturamento();
                        lista.add(d);
                        d.setTipoRateio(enumTipoRateio.getCodigo());
                        adicionaRequisicao(d, rs);
                        adicionaExame(d, rs, enumTipoRateio.getCodigo());
                    }
                }
            }
        }
        // An empty list is returned as null, so callers must test for null instead of size zero.
        if (lista.size() == 0) {
            return null;
        }
        return lista;
    }

    /**
     * Plain grouping: consecutive rows with the same filial, requisition and convenio form one
     * entry, and exams are added with no food type; returns null when the result is empty.
     */
    private ArrayList<DadosFaturamento> buscaRequisicoesFaturamento(ResultSet rs) throws SQLException {
        int filialAnterior = -1;
        int requisicaoAnterior = -1;
        int convenioAnterior = -1;
        DadosFaturamento d = null;
        ArrayList<DadosFaturamento> lista = new ArrayList<>();
        rs.beforeFirst();
        while (rs.next()) {
            // The first row starts the first entry; -1 sentinels tell it apart from later rows.
            if (filialAnterior == -1 && requisicaoAnterior == -1) {
                filialAnterior = rs.getInt("fil_codigo");
                requisicaoAnterior = rs.getInt("req_codigo");
                convenioAnterior = rs.getInt("con_codigo");
                d = new DadosFaturamento();
                lista.add(d);
                adicionaRequisicao(d, rs);
                adicionaExame(d, rs);
            } else if (filialAnterior == rs.getInt("fil_codigo")
                    && requisicaoAnterior == rs.getInt("req_codigo")
                    && convenioAnterior == rs.getInt("con_codigo")){
                if (filialAnterior == rs.getInt("fil_codigo")
                        && requisicaoAnterior == rs.getInt("req_codigo")
                        && convenioAnterior == rs.getInt("con_codigo")) {
                    adicionaExame(d, rs);
                }
            } else {
                // Any change of the three keys starts a new entry, so the query must keep one
                // requisition's rows adjacent.
                filialAnterior = rs.getInt("fil_codigo");
                requisicaoAnterior = rs.getInt("req_codigo");
                convenioAnterior = rs.getInt("con_codigo");
                d = new DadosFaturamento();
                lista.add(d);
                adicionaRequisicao(d, rs);
                adicionaExame(d, rs);
            }
        }
        // Null signals an empty result, as in the food-type variant.
        if (lista.size() == 0) {
            return null;
        }
        return lista;
    }

    /**
     * Rebuilds the grand total row from every requisition row: counts, guide count, exam, CH and
     * material sums, food-type subtotals, then collection charge, additional value and bonus
     * discount read from range tables keyed on the total; convenios with quotas then run
     * calculaCotaExame.
     */
    private void calculaTotal(int linhaTotal) throws SQLException {
        // Does nothing unless linhaTotal holds the DadosTotalGeral row.
        if (linhaTotal <= modeloTabela.getRowCount()
                && modeloTabela.getValueAt(linhaTotal, 0) instanceof DadosTotalGeral) {
            StringBuilder buf = new StringBuilder("");
            DadosTotalGeral total = (DadosTotalGeral) modeloTabela.getValueAt(linhaTotal, 0);
            // The total row takes the run's precision before any value is set on it.
            total.setCasasDecimais(casasDecimais);
            total.setTipoArredondamento(arredondamentoPreco);
            Statement st = Conexao.getStatement();
            int qtdeExames = 0;
            int qtdeRequisicao = 0;
            int qtdeGuias = 0;
            Integer qMicrobiologia = 0;
            Integer qFisicoQuimico = 0;
            Integer qOutros = 0;
            Integer qCromatografia = 0;
            BigDecimal totalExamesCH = new BigDecimal(0);
            BigDecimal totalGeral = new BigDecimal(0);
            BigDecimal totalExames = new BigDecimal(0);
            BigDecimal totalMateriais = new BigDecimal(0);
            BigDecimal adicional = new BigDecimal(0);
            BigDecimal cobranca = new BigDecimal(0);
            BigDecimal totalMicrobiologia = new BigDecimal(0);
            BigDecimal totalFisicoQuimico = new BigDecimal(0);
            BigDecimal totalOutros = new BigDecimal(0);
            BigDecimal totalCromatografia = new BigDecimal(0);
            Integer codigoConvenio = null;
            Integer codigoFilial = null;
            List<String> listaGuia = new ArrayList<>();
            // Every requisition row passes through the sums, but a requisition not marked for
            // billing adds zero because its temporary sums stay zero; only billed requisitions and
            // exams are counted.
            for (int i = 0; i < modeloTabela.getRowCount(); i++) {
                if (modeloTabela.getValueAt(i, 0) instanceof DadosFaturamento) {
                    DadosFaturamento fatura = (DadosFaturamento) modeloTabela.getValueAt(i, 0);
                    codigoFilial = fatura.getCodigoFilial();
                    BigDecimal tempTotalExamesCH = new BigDecimal(0);
                    BigDecimal tempTotalExames = new BigDecimal(0);
                    BigDecimal tempTotalMateriais = new BigDecimal(0);
                    codigoConvenio = fatura.getCodigoConvenio();
                    if (fatura.getFaturar()) {
                        // Guides are counted once each: a requisition's non-blank guide and each
                        // billed exam's non-null guide join listaGuia only when absent; e.g. two
                        // requisitions sharing guide G plus one exam with guide H give 2.
                        if (!Funcoes.textoVazio(fatura.getGuia()) && listaGuia.indexOf(fatura.getGuia()) < 0) {
                            listaGuia.add(fatura.getGuia());
                        }
                        qtdeRequisicao++;
                        for (int j = 0; j < fatura.getExamesCount(); j++) {
                            DadosExameFaturamento exameFatura = fatura.getExame(j);
                            if (exameFatura.getFaturar()) {
                                qtdeExames += 1;
                                if (exameFatura.getCodigoGuia() != null && listaGuia.indexOf(exameFatura.getCodigoGuia()) < 0) {
                                    listaGuia.add(exameFatura.getCodigoGuia());
                                }
                                // Each exam value is scaled to casasDecimais before summing, and
                                // each requisition subtotal is scaled again before it joins the
                                // totals.
                                tempTotalExamesCH = tempTotalExamesCH.add(exameFatura.getValorCHExame().setScale(casasDecimais, arredondamentoPreco));
                                tempTotalExames = tempTotalExames.add(exameFatura.getValorTotalExame().setScale(casasDecimais, arredondamentoPreco));
                                tempTotalMateriais = tempTotalMateriais.add(exameFatura.getValorMaterial().setScale(casasDecimais, arredondamentoPreco));
                                // Food-type subtotals use the unscaled getValorExame, and an exam
                                // counts in every category whose test accepts its type.
                                if (isOrdenaFaturaAlimentos(fatura.getOrdemFatura())) {
                                    if (EnumTipoRateio.isMicrobiologico(exameFatura.getTipoAlimentos())) {
                                        totalMicrobiologia = totalMicrobiologia.add(exameFatura.getValorExame());
                                        qMicrobiologia++;
                                    }
                                    if (EnumTipoRateio.isFisicoQuimico(exameFatura.getTipoAlimentos())) {
                                        totalFisicoQuimico = totalFisicoQuimico.add(exameFatura.getValorExame());
                                        qFisicoQuimico++;
                                    }
                                    if (EnumTipoRateio.isOutros(exameFatura.getTipoAlimentos())) {
                                        totalOutros = totalOutros.add(exameFatura.getValorExame());
                                        qOutros++;
                                    }
                                    if (EnumTipoRateio.isCromatografia(exameFatura.getTipoAlimentos())) {
                                        totalCromatografia = totalCromatografia.add(exameFatura.getValorExame());
                                        qCromatografia++;
                                    }
                                }
                            }
                        }
                    }
                    // Requisition subtotals join the run totals here, including the zero subtotals
                    // of unbilled requisitions.
                    totalExames = totalExames.add(tempTotalExames.setScale(casasDecimais, arredondamentoPreco));
                    totalExamesCH = totalExamesCH.add(tempTotalExamesCH.setScale(casasDecimais, arredondamentoPreco));
                    totalMateriais = totalMateriais.add(tempTotalMateriais.setScale(casasDecimais, arredondamentoPreco));
                }
            }
            qtdeGuias = listaGuia.size();
            // totalGeral is exams plus materials at 2 places; it is matched against the ranges
            // below and is the base for percentages and the bonus.
            totalGeral = totalGeral.add(totalExames.add(totalMateriais).setScale(2, arredondamentoPreco));
            total.setQtdeGuias(qtdeGuias);
            total.setQtdeFiscoQuimico(qFisicoQuimico);
            total.setQtdeMicrobiologia(qMicrobiologia);
            total.setQtdeOutros(qOutros);
            total.setQtdeCromatografia(qCromatografia);
            total.setTotalFisicoQuimico(totalFisicoQuimico);
            total.setTotalMicrobiologia(totalMicrobiologia);
            total.setTotalOutros(totalOutros);
            total.setTotalCromatografia(totalCromatografia);
            total.setQtdeRequisicoes(qtdeRequisicao);
            total.setQtdeExames(qtdeExames);
            total.setTotalExamesCH(totalExamesCH.setScale(2, arredondamentoPreco));
            total.setTotalMateriais(totalMateriais.setScale(2, arredondamentoPreco));
            total.setTotalExames(totalExames.setScale(2, arredondamentoPreco));
            total.setCodigoConvenio(codigoConvenio);
            buf.delete(0, buf.length());
            // Fixed collection charges whose value range contains totalGeral are summed.
            buf.append("select coalesce(sum(dco_vlrcobranca), 0) as somacobranca from despcobranca ");
            buf.append(" where ");
            buf.append(textoFiltroConvenio.replaceAll("con.fil_codigo", "fil_codigo").replaceAll("con.con_codigo", "con_codigo"));
            buf.append(" and dco_vlrmin <= ").append(Funcoes.limpaDecimal(String.valueOf(totalGeral)));
            buf.append(" and dco_vlrmax >= ").append(Funcoes.limpaDecimal(String.valueOf(totalGeral)));
            buf.append(" and dco_ispercentual = false");
            buf.append(" and fil_codigo = ").append(Variaveis.filialPadrao);
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                // A positive sum replaces the charge; a zero sum keeps whatever charge the total
                // row already had.
                cobranca = rs.getBigDecimal("somacobranca").compareTo(BigDecimal.ZERO) > 0 ? rs.getBigDecimal("somacobranca") : total.getCobranca();
                total.setCobranca(cobranca);
            }
            buf.delete(0, buf.length());
            // Percentage collection charges in range are averaged and applied to totalGeral.
            buf.append("select coalesce(avg(dco_vlrcobranca), 0) as mediacobranca from despcobranca ");
            buf.append(" where ");
            buf.append(textoFiltroConvenio.replaceAll("con.fil_codigo", "fil_codigo").replaceAll("con.con_codigo", "con_codigo"));
            buf.append(" and dco_vlrmin <= ").append(Funcoes.limpaDecimal(String.valueOf(totalGeral)));
            buf.append(" and dco_vlrmax >= ").append(Funcoes.limpaDecimal(String.valueOf(totalGeral)));
            buf.append(" and dco_ispercentual = true ");
            buf.append(" and fil_codigo = ").append(Variaveis.filialPadrao);
            rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next() && rs.getBigDecimal("mediacobranca").compareTo(BigDecimal.ZERO) > 0) {
                // E.g. totalGeral 1000.00 with a fixed charge of 15 and an average rate of 2 gives
                // 15 + 1000.00 * 2 / 100 = 35.
                cobranca = cobranca.add(totalGeral.multiply(rs.getBigDecimal("mediacobranca")).divide(new BigDecimal(100), arredondamentoPreco));
                total.setCobranca(cobranca);
            }
            buf.delete(0, buf.length());
            // Fixed additional values in range follow the same rule: a positive sum replaces the
            // row's value, zero keeps it.
            buf.append("select coalesce(sum(adc_vlradicional), 0) as somaadicional from adicionalfatura ");
            buf.append(" where ");
            buf.append(textoFiltroConvenio.replaceAll("con.fil_codigo", "fil_codigo").replaceAll("con.con_codigo", "con_codigo"));
            buf.append(" and adc_vlrinicial <= ").append(Funcoes.limpaDecimal(String.valueOf(totalGeral)));
            buf.append(" and adc_vlrfinal >= ").append(Funcoes.limpaDecimal(String.valueOf(totalGeral)));
            buf.append(" and adc_ispercentual = false");
            buf.append(" and fil_codigo = ").append(Variaveis.filialPadrao);
            rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                adicional = rs.getBigDecimal("somaadicional").compareTo(BigDecimal.ZERO) > 0 ? rs.getBigDecimal("somaadicional") : total.getAdicional();
                total.setAdicional(adicional);
            }
            buf.delete(0, buf.length());
            // Percentage additional values add their average rate of totalGeral, scaled to 2
            // places.
            buf.append("select coalesce(avg(adc_vlradicional), 0) as mediaadicional from adicionalfatura ");
            buf.append(" where ");
            buf.append(textoFiltroConvenio.replaceAll("con.fil_codigo", "fil_codigo").replaceAll("con.con_codigo", "con_codigo"));
            buf.append(" and adc_vlrinicial <= ").append(Funcoes.limpaDecimal(String.valueOf(totalGeral)));
            buf.append(" and adc_vlrfinal >= ").append(Funcoes.limpaDecimal(String.valueOf(totalGeral)));
            buf.append(" and adc_ispercentual = true");
            buf.append(" and fil_codigo = ").append(Variaveis.filialPadrao);
            rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next() && rs.getBigDecimal("mediaadicional").compareTo(BigDecimal.ZERO) > 0) {
                adicional = adicional.add(totalGeral.multiply(rs.getBigDecimal("mediaadicional")).divide(new BigDecimal(100), arredondamentoPreco).setScale(2, arredondamentoPreco));
                total.setAdicional(adicional);
            }
            // The bonus discount is totalGeral times the row's bonus percentage; dividing by 100
            // always terminates, so no rounding mode is needed before the final scale.
            BigDecimal desconto = totalGeral.multiply(total.getPercentualBonus().divide(new BigDecimal(100))).setScale(2, arredondamentoPreco);
            // E.g. totalGeral 1000.00, additional 0, charge 35 and bonus 5 give 1000.00 + 0 + 35 -
            // 50.00 = 985.00.
            total.setTotal(totalGeral.add(adicional).add(cobranca).subtract(desconto).setScale(2, arredondamentoPreco));
            rs.close();
            Conexao.fecharStatement(st);

            // Filial and convenio come from the last requisition row read in the loop; for quota
            // convenios calculaCotaExame then adjusts the additional value and message.
            if (new ConvenioService().getConvenioUtilizaCotaExame(codigoFilial.toString(), codigoConvenio.toString())) {
                calculaCotaExame(linhaTotal);
            }
        }
    }

    /**
     * Copies the requisition header of the current row into d: filial, convenio, doctor, patient,
     * guide and billing settings; called once per new group, so d is always fresh.
     */
    private void adicionaRequisicao(DadosFaturamento d, ResultSet rs) throws SQLException {
        int codigoDaFilial = rs.getInt("fil_codigo");
    	d.setCodigoFilial(codigoDaFilial);
        d.setCnpjFilial(rs.getString("fil_cnpj"));
        d.setRazaoSocialFilial(rs.getString("fil_razaosocial"));
    	d.setCid10(rs.getString("cid10"));
        d.setRequisicao(rs.getInt("req_codigo"));
        // New entries start marked for billing and expanded; run later sets faturar from the
        // exams.
        d.setFaturar(true);
        d.setRequisicaoExpandida(true);
    	d.setGuiaConferida(rs.getBoolean("guiaconferida"));
    	int codigoDoConvenio = rs.getInt("con_codigo");
        d.setCodigoConvenio(codigoDoConvenio);
    	d.setConvenioRazao(rs.getString("con_razao"));
        d.setConvenioFantasia(rs.getString("con_fantasia"));
        d.setConvenioRepasse(rs.getBoolean("isConvenioRepasse"));
        d.setCodigoConvenioPrincipal(rs.getInt("codigoConvenioPrincipal"));
        d.setRazaoConvenioPrincipal(rs.getString("razaoConvenioPrincipal"));
        d.setFantasiaConvenioPrincipal(rs.getString("fantasiaConvenioPrincipal"));
        d.setNomeMedico(rs.getString("med_nome"));
        d.setCRMMedico(rs.getString("med_crm"));
        d.setUFMedico(rs.getString("med_uf"));
        d.setConselhoMedico(rs.getString("med_conselho"));

        // When the doctor has no CBO, the convenio's CBOPadrao tag is used; a failed lookup is
        // shown and the empty value is kept.
        String cbosDoMedico = rs.getString("med_cbo");
        if (Funcoes.textoVazio(cbosDoMedico)) {
            try {
                cbosDoMedico = buscaCbosDoConvenio(codigoDaFilial, codigoDoConvenio);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            }
        }

        d.setXmlCbo(cbosDoMedico);
        d.setValorBalcao(rs.getBigDecimal("con_percpgto"));
        d.setCodigoPaciente(rs.getInt("pac_codigo"));
        d.setNomePaciente(rs.getString("pac_nome"));
        d.setRacaCorPaciente(rs.getString("pac_cor"));
        d.setNacionalidadePaciente(rs.getString("nli_codigo"));
        d.setEtniaPaciente(rs.getString("ein_codigo"));
        d.setNacionalidadeDescricao(rs.getString("nli_descricao"));
        d.setEtniaDescricao(rs.getString("ein_descricao"));
        d.setMatricula(rs.getString("req_matricula"));
        d.setNomePlano(rs.getString("req_nomeplano"));
    	d.setValidadeCarteira(rs.getDate("req_validadecarteira"));
        d.setDataRequisicao(rs.getDate("req_data"));
    	d.setDataFaturaRequisicao(rs.getDate("req_dtfatura"));
    	d.setHoraRequisicao(rs.getTime("req_hora"));
    	d.setHoraFaturaRequisicao(rs.getTime("req_horafatura"));
    	d.setCodigoColeta(rs.getString("col_codigo"));
        d.setCodigoDestino(rs.getString("des_codigo"));
    	// A NULL situation is stored as -1 instead of the 0 that getInt would return.
    	d.setCodigoSituacao(DBUtil.campoNull(rs.getString("sit_codigo")) ? -1 : rs.getInt("sit_codigo"));
    	d.setDescricaoSituacao(rs.getString("sit_descricao"));
        d.setDescricaoColeta(rs.getString("col_descricao"));
    	d.setDescricaoDestino(rs.getString("des_descricao"));
    	d.setNomeTitular(rs.getString("req_titular"));
        d.setFaturarFaltaMaterial(rs.getBoolean("con_fatfmaterial"));
        d.setFaturarRecoleta(rs.getBoolean("con_faturarrecoleta"));
        d.setValorMulta(rs.getBigDecimal("con_multa"));
        d.setValorMora(rs.getBigDecimal("con_mora"));
        d.setValorBonus(rs.getBigDecimal("con_bonus"));
        d.setValorAcrescimo(rs.getBigDecimal("con_acrescimo"));
        d.setTipoCalculoFatura(rs.getString("con_tpcalcfatu"));
        d.setTipoCalculoCH(rs.getString("con_tpcalcch"));
        d.setCobrarMaterial(rs.getBoolean("con_cobrmaterial"));
        d.setValorCHConvenio(rs.getBigDecimal("con_valorch"));
        d.setOrdemFatura(rs.getString("con_ordemfatura"));
        d.setTitularDependente(rs.getString("con_titdep"));
        d.setFaturarFiliais(rs.getBoolean("con_fatfiliais"));
        d.setDeveGuia(rs.getBoolean("req_deveguia"));
        d.setCodigoAla(rs.getString("ala_codigo"));
        d.setDescricaoAla(rs.getString("ala_descricao"));
        d.setQuarto(rs.getString("req_quarto"));
        d.setLeito(rs.getString("req_leito"));
        d.setPercentualBalcaoMaterial(rs.getBigDecimal("con_percpgtomaterial"));
        d.setTabelaTipoCBHPM(rs.getBoolean("tpe_tipocbhpm"));
        d.setValorUCO(rs.getBigDecimal("tpe_uco"));
        d.setAgruparAmb(rs.getBoolean("con_agrupaambguia"));
        d.setCodigoTabelaPreco(rs.getInt("tpe_codigoconvenio"));
        // A NULL table type is looked up as an empty string.
        d.setTipoTabela(TabelaANS.TiposTabela.getTipo(rs.getString("tpe_tabelaans") == null ? "" : rs.getString("tpe_tabelaans")));
        d.setEnderecoPaciente(rs.getString("pac_endereco"));
        d.setLogradouroPaciente(rs.getString("pac_tipologradouroendereco"));
        d.setCepPaciente(rs.getString("pac_cep"));
        d.setBairroPaciente(rs.getString("bai_codigo"));
        d.setBairroPacienteDescricao(rs.getString("bai_descricao"));
        d.setCidadePaciente(rs.getString("cid_codigo"));
        d.setCidadePacienteNome(rs.getString("cid_nome"));
        d.setCodigoCNES(rs.getString("fil_cnes"));
        d.setCnsPaciente(rs.getString("req_cartaosus"));
        d.setNumeroEndereco(rs.getString("pac_numeroendereco"));
        d.setComplementoEndereco(rs.getString("pac_complemento"));
        d.setCodigoIbge(rs.getString("cid_codigoibge"));

        // When the convenio has electronic billing XML, nomeProtocolo becomes its protocolo tag,
        // and that tag value is also what setNomeProtocolo receives below; otherwise the raw
        // column value is passed on.
        String nomeProtocolo = rs.getString("con_faturaeletronica");
        if (!Funcoes.textoVazio(nomeProtocolo)) {
            nomeProtocolo = StringUtil.getValor(nomeProtocolo, "protocolo");
            if(nomeProtocolo != null && !Funcoes.textoVazio(nomeProtocolo)){
                d.setProtocoloEletronico(nomeProtocolo);
            }
        }
        // A guide that is NULL, "-1" or blank is stored as null.
        if (rs.getString("req_guia") != null && !rs.getString("req_guia").equalsIgnoreCase("-1") && !Funcoes.textoVazio(rs.getString("req_guia"))) {
        	d.setGuia(rs.getString("req_guia"));
        } else {
            d.setGuia(null);
        }
        // guiaRepasse is set only for a usable guide; otherwise the entry keeps its initial value.
        if (rs.getString("req_guia") != null && !rs.getString("req_guia").equalsIgnoreCase("-1") && !Funcoes.textoVazio(rs.getString("req_guia"))) {
        	d.setGuiaRepasse(rs.getString("req_guia"));
        }
        // The principal guide follows the same NULL, "-1" or blank rule.
        if (rs.getString("req_guiaprincipal") != null && !rs.getString("req_guiaprincipal").equalsIgnoreCase("-1") && !Funcoes.textoVazio(rs.getString("req_guiaprincipal"))) {        	
        	d.setGuiaPrincipal(rs.getString("req_guiaprincipal"));
        } else {
        	d.setGuiaPrincipal(null);
        }
        d.setValidadeGuiaRepasse(rs.getDate("req_validadeguia"));
        d.setCodigoMedicoOperadora(rs.getString("mec_codigooperadora"));
        d.setFaturaEletronica(rs.getString("con_faturaeletronica"));
        d.setNomeProtocolo(nomeProtocolo);
        d.setCpfMedico(rs.getString("med_cpf"));
        d.setCodigoCnesExecutante(rs.getString("fil_cnes")); //O CNES executante é o da própria filial.
    }

    /**
     * Loads the convenio bean by filial and convenio and returns the CBOPadrao tag of its
     * electronic billing XML, or an empty string when the convenio has no XML.
     */
    private String buscaCbosDoConvenio(int codigoDaFilial, int codigoDoConvenio) throws ThreadDaoException {
        HashMap<String, Object> condicoesParaBuscarOBean = new HashMap<>();
        condicoesParaBuscarOBean.put("fil_codigo", codigoDaFilial);
        condicoesParaBuscarOBean.put("con_codigo", codigoDoConvenio);
        ConvenioBean bean = (ConvenioBean) convenioService.getBean(condicoesParaBuscarOBean);

        String faturaEletronica = bean.getFaturaEletronica();
        String tagDoCBOPadrao = "CBOPadrao";
        String CBOSPadraoDoConvenio = "";
        if (!Funcoes.textoVazio(faturaEletronica)){
            CBOSPadraoDoConvenio = StringUtil.getValor(faturaEletronica, tagDoCBOPadrao);
        }
        return CBOSPadraoDoConvenio;
    }

    /**
     * Used by the plain grouping, which has no food type to pass.
     */
    private void adicionaExame(DadosFaturamento d, ResultSet rs) throws SQLException {
        adicionaExame(d, rs, null);
    }

    /**
     * Turns one result row into one or more DadosExameFaturamento entries of d: a recorded group,
     * a configured group, a material-independent group, or the plain exam. Each branch skips exams
     * already in d, prices them, and converts the price for repasse rows.
     */
    private void adicionaExame(DadosFaturamento d, ResultSet rs, String tipoRateio) throws SQLException {
        // The row is skipped when its situation is F unless the convenio bills those, when it is R
        // unless the convenio bills those, and whenever exr_datacortesia is set.
        if ((d.getFaturarFaltaMaterial() || (rs.getString("exr_situacao") == null || !rs.getString("exr_situacao").equals("F"))) &&
            (d.getFaturarRecoleta() || (rs.getString("exr_situacao") == null || !rs.getString("exr_situacao").equals("R"))) &&
            DBUtil.campoNull(rs.getString("exr_datacortesia"))) {

            // A true result from corrigeAgrupamentoExame selects the recorded-group branch;
            // otherwise the agrupamento columns choose the branch.
            boolean exameAlterado = ExameUtil.corrigeAgrupamentoExame(rs.getInt("fil_codigo"), rs.getInt("req_codigo"), rs.getString("exa_codigo"), rs.getInt("mco_codigo"), rs.getInt("con_codigo"));
            if (exameAlterado) {
                int i = 1;
                psAgrupSemLigacao.setInt(i++, rs.getInt("fil_codigo"));
                psAgrupSemLigacao.setInt(i++, rs.getInt("req_codigo"));
                psAgrupSemLigacao.setString(i++, rs.getString("exa_codigo"));
                psAgrupSemLigacao.setInt(i++, rs.getInt("mco_codigo"));
                ResultSet rsAgrupa = null;
                try {
                    rsAgrupa = psAgrupSemLigacao.executeQuery();
                    while (rsAgrupa.next()) {
                        // A member already present in d with the same exam and material is
                        // skipped, so repeated rows add nothing.
                        if (!localizaExame(d, rsAgrupa.getString("exa_codigo"), rsAgrupa.getInt("mco_codigo"))) {
                            String codigoFilial = rs.getString("fil_codigo");
                            DadosMaterial mat = getDadosMaterial(codigoFilial, rsAgrupa.getInt("mco_codigo"));
                            DadosExames exame = getDadosExames(codigoFilial, rsAgrupa.getString("exa_codigo"), mat);
                            DadosConvenios convenioCalc = getDadosConvenios(codigoFilial, rs);
                            // Prices the member for its own material and the convenio from
                            // getDadosConvenios; the method code is parsed as an int, so a
                            // non-numeric code raises NumberFormatException.
                            ExameUtil.calculaPrecoExame(codigoFilial, exame, mat, convenioCalc, false, true, false, rs.getInt("req_codigo"), null, Integer.valueOf(Integer.parseInt(exame.getCodMetodo())));
                            DadosExameFaturamento dados = new DadosExameFaturamento(exame.getCodigo());
                            dados.setProibido(exame.getProibido());
                            dados.setCodigoMaterial(mat.getCodigo());
                            dados.setCodigoAutorizacao(rs.getString("exr_codautorizacao"));
                            dados.setDataAutorizacao(rs.getDate("exr_dataautorizacao"));
                            dados.setValidadeAutorizacao(rs.getDate("exr_datavalidadeautorizacao"));
                            dados.setNomeExame(exame.getDescricao());
                            dados.setValorMaterial(exame.getValorMaterial());
                            dados.setDataExame(rs.getDate("exr_data"));
                            dados.setCodigoUsuarioExame(rs.getString("usr_codigo"));
                            dados.setDescricaoMaterial(mat.getDescricao());
                            dados.setAbreviaturaMaterial(mat.getAbreviatura());
                            dados.setCodigoAMB(ExameUtil.getCodigoAMB(codigoFilial, exame.getCodigo(), mat.getCodigo(), rs.getInt("con_codigo"), Integer.valueOf(Integer.parseInt(exame.getCodMetodo()))));
                            dados.setCodigoMetodologia(rsAgrupa.getString("codigoMetodo"));
                    		dados.setCodigoCBHPM(exame.getCBHPM());
                    		dados.setMotivoPrazo(rs.getString("exr_motivoprazo"));
                            dados.setSituacaoExame(rs.getString("exr_situacao"));
                            // In this branch the parent is always the row's own exam and material,
                            // with the flag false.
                            dados.setExamePai(new DadosExamePaiAgrupamento(rs.getString("exa_codigo"), rs.getInt("mco_codigo")), false);
                            dados.setTipoBPA(rs.getString("exa_tipobpa"));
                            dados.setValidadeGuia(rsAgrupa.getDate("exg_validadeguia"));
                            dados.setTipoAlimentos(rs.getString("set_tipoalimentos"));
                            // For the principal convenio the guide date and number come from the
                            // recorded group row; for a repasse row they come from the
                            // requisition's guide date and the exam row's guide.
                            if (rs.getInt("con_codigo") == rs.getInt("codigoconvenioprincipal")){
                                dados.setDataGuia(rsAgrupa.getDate("exg_dataguia"));
                                dados.setCodigoGuia(rsAgrupa.getString("exr_guia"));
                            } else {
                                dados.setDataGuia(rs.getDate("req_dataguia"));
                                dados.setCodigoGuia(rs.getString("exr_guia"));
                            }
                            // With exr_naofaturar NULL, billing follows proibidoConvenio, billing
                            // unless it returns 9; otherwise the stored flag is inverted.
                            dados.setFaturar(rs.getString("exr_naofaturar") == null ? ExameUtil.proibidoConvenio(exame, convenioCalc) != 9 : !rs.getBoolean("exr_naofaturar"));
                            dados.setOrdemAdicao(rs.getInt("exr_ordem"));
                            // Order, page and setor come from the requisition row here, not from
                            // the group row.
                            dados.setOrdemExame(rs.getInt("emc_ordem"));
                            dados.setPaginaExame(rs.getInt("emc_pagina"));
                            dados.setCodigoSetor(rs.getInt("set_codigo"));
                            // Repasse rows never require a guide.
                            if (rs.getInt("con_codigo") != rs.getInt("codigoconvenioprincipal")) {
                                dados.setDeveGuia(false);
                            } else {
                                dados.setDeveGuia(rsAgrupa.getBoolean("exg_deveguia"));
                            }
                            BigDecimal valorExame = BigDecimal.ZERO;
                            BigDecimal valorTotalExame = BigDecimal.ZERO;
                            // Repasse pricing with tipocalculo P grosses the price up before
                            // taking the percentage: with con_percpgto 20.00 and a price of 80.00,
                            // divisor 0.80 gives 100.00, then 20% gives 20. A NULL percentage
                            // leaves the price unchanged. divide with only a rounding mode keeps
                            // the dividend's scale.
                            if (rs.getInt("con_codigo") != rs.getInt("codigoconvenioprincipal")) {
                                if (rs.getString("tipocalculo").equalsIgnoreCase("P")) {
                                    BigDecimal divisor = new BigDecimal(1).subtract(rs.getBigDecimal("con_percpgto") == null ? BigDecimal.ONE : rs.getBigDecimal("con_percpgto").divide(new BigDecimal(100), RoundingMode.HALF_UP));
                                    divisor = divisor.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : divisor;
                                    BigDecimal aux = exame.getValorExame().divide(divisor, RoundingMode.HALF_UP);
                                    BigDecimal auxTotal = exame.getValor().divide(divisor, RoundingMode.HALF_UP);
                                    valorExame = aux.multiply(rs.getBigDecimal("con_percpgto") == null ? new BigDecimal(100) : rs.getBigDecimal("con_percpgto")).divide(new BigDecimal(100), RoundingMode.HALF_UP);
                                    valorTotalExame = auxTotal.multiply(rs.getBigDecimal("con_percpgto") == null ? new BigDecimal(100) : rs.getBigDecimal("con_percpgto")).divide(new BigDecimal(100), RoundingMode.HALF_UP);
                                } else {
                                    // Other repasse types take the percentage directly: 80.00 at
                                    // 20.00 gives 16.
                                    valorExame = exame.getValorExame().multiply(rs.getBigDecimal("con_percpgto") == null ? new BigDecimal(100) : rs.getBigDecimal("con_percpgto")).divide(new BigDecimal(100), RoundingMode.HALF_UP);
                                    valorTotalExame = exame.getValor().multiply(rs.getBigDecimal("con_percpgto") == null ? new BigDecimal(100) : rs.getBigDecimal("con_percpgto")).divide(new BigDecimal(100), RoundingMode.HALF_UP);
                                }
                            } else {
                                // The principal convenio keeps the calculated price unchanged.
                                valorExame = exame.getValorExame();
                                valorTotalExame = exame.getValor();
                            }
                            dados.setCasasDecimais(casasDecimais);
                            dados.setTipoArredondamento(arredondamentoPreco);
                            dados.setValorExame(valorExame);
                            dados.setValorTotalExame(valorTotalExame);
                            // CH is scaled to the run's precision.
                            dados.setValorCHExame(exame.getValorCH().setScale(casasDecimais, arredondamentoPreco));
                            dados.setValorCH(convenioCalc.getCH());
                            dados.setValorBalcao(rs.getBigDecimal("exr_vlrbalcaoconvenio"));
                            dados.setUcoCBHPM(rs.getBigDecimal("exr_valoruco"));
                            dados.setCustoCBHPM(rs.getBigDecimal("exr_valorcusto"));
                            dados.setValorPorteCBHPM(rs.getBigDecimal("exr_valorporte"));
                            dados.setPorteCBHPM(rs.getString("exr_porte"));
                            // An exam counts as already billed when exr_datafatura is not NULL.
                            dados.setFaturado(rs.getObject("exr_datafatura") != null);
                            dados.setConvenioRepasse(rs.getInt("con_codigo") != rs.getInt("codigoconvenioprincipal"));
                            dados.setTipoCalculo(rs.getString("tipoCalculo"));
                            // Materials are copied from the DadosExames filled by the price
                            // calculation.
                            for (i = 0; i < exame.getMateriaisFaturamento().size(); i++) {
                                dados.adicionaMaterial(exame.getMateriaisFaturamento().get(i));
                            }
                            d.adicionaExame(dados);
                        }
                    }
                } finally {
                    // Only the result set is closed; the prepared statement is kept for the next
                    // row.
                    if (rsAgrupa != null){
                        rsAgrupa.close();
                    }
                }
            } else if (rs.getInt("agrupamento") > 0 && rs.getInt("agrupamento2") == 0) {
                // Configured group with convenio and material: members for the principal convenio,
                // falling back to groups that ignore the convenio when none is found.
                int i = 1;
                // Bind order follows the statement text: requisition first for the join, then
                // filial, exam, material, group type and convenio.
                psAgrup.setInt(i++, rs.getInt("req_codigo"));
                psAgrup.setInt(i++, rs.getInt("fil_codigo"));
                psAgrup.setString(i++, rs.getString("exa_codigo"));
                psAgrup.setInt(i++, rs.getInt("mco_codigo"));
                psAgrup.setString(i++, "F");
                psAgrup.setInt(i++, rs.getInt("codigoConvenioPrincipal"));
                ResultSet rsAgrupa = psAgrup.executeQuery();
                // The first next() only tests for rows; when found, beforeFirst rewinds so the
                // while loop reads the first member too.
                if (!rsAgrupa.next()) {
                    i = 1;
                    psAgrupIgConv.setInt(i++, rs.getInt("req_codigo"));
                    psAgrupIgConv.setInt(i++, rs.getInt("fil_codigo"));
                    psAgrupIgConv.setString(i++, rs.getString("exa_codigo"));
                    psAgrupIgConv.setInt(i++, rs.getInt("mco_codigo"));
                    psAgrupIgConv.setString(i++, "F");
                    rsAgrupa = psAgrupIgConv.executeQuery();
                } else {
                    rsAgrupa.beforeFirst();
                }
                while (rsAgrupa.next()) {
                    if (!localizaExame(d, rsAgrupa.getString("exa_codigo"), rsAgrupa.getInt("mco_codigo"))) {
                        String codigoFilial = rs.getString("fil_codigo");
                        DadosMaterial mat = getDadosMaterial(codigoFilial, rsAgrupa.getInt("mco_codigo"));
                        DadosExames exame = getDadosExames(codigoFilial, rsAgrupa.getString("exa_codigo"), mat);
                        DadosConvenios convenioCalc = getDadosConvenios(codigoFilial, rs);
                        ExameUtil.calculaPrecoExame(codigoFilial, exame, mat, convenioCalc, false, true, false, rs.getInt("req_codigo"), null, Integer.valueOf(Integer.parseInt(exame.getCodMetodo())));
                        DadosExameFaturamento dados = new DadosExameFaturamento(exame.getCodigo());
                        dados.setProibido(exame.getProibido());
                        dados.setCodigoMaterial(mat.getCodigo());
                        dados.setCodigoAutorizacao(rs.getString("exr_codautorizacao"));
                        dados.setDataAutorizacao(rs.getDate("exr_dataautorizacao"));
                        dados.setValidadeAutorizacao(rs.getDate("exr_datavalidadeautorizacao"));
                        dados.setNomeExame(exame.getDescricao());
                        dados.setValorMaterial(exame.getValorMaterial());
                        dados.setDataExame(rs.getDate("exr_data"));
                        dados.setCodigoUsuarioExame(rs.getString("usr_codigo"));
                        dados.setDescricaoMaterial(mat.getDescricao());
                        dados.setAbreviaturaMaterial(mat.getAbreviatura());
                        dados.setCodigoAMB(ExameUtil.getCodigoAMB(codigoFilial, exame.getCodigo(), mat.getCodigo(), rs.getInt("con_codigo"), Integer.valueOf(Integer.parseInt(exame.getCodMetodo()))));
                        dados.setCodigoMetodologia(rsAgrupa.getString("codigoMetodo"));
                    	dados.setCodigoCBHPM(exame.getCBHPM());
                    	dados.setMotivoPrazo(rs.getString("exr_motivoprazo"));
                    	dados.setSituacaoExame(rs.getString("exr_situacao"));
                        dados.setTipoAlimentos(rs.getString("set_tipoalimentos"));
                        // When the row names a parent exam and material those are stored with the
                        // flag true; otherwise the row's own exam is the parent with false.
                        if (!Funcoes.textoVazio(rs.getString("codigoExamePai")) && !Funcoes.textoVazio(rs.getString("materialExamePai"))) {
                            dados.setExamePai(new DadosExamePaiAgrupamento(rs.getString("codigoExamePai"), rs.getInt("materialExamePai")), true);
                        } else {
                            dados.setExamePai(new DadosExamePaiAgrupamento(rs.getString("exa_codigo"), rs.getInt("mco_codigo")), false);
                        }
                        // Guide validity falls back to the exam row's value when the group row has
                        // none.
                        dados.setValidadeGuia(rsAgrupa.getDate("exg_validadeguia") == null ? rs.getDate("exr_validadeguia") : rsAgrupa.getDate("exg_validadeguia"));
                        if (rs.getInt("con_codigo") == rs.getInt("codigoconvenioprincipal")) {
                            // Guide number falls back to the requisition guide when the group
                            // row's guide is NULL or blank.
                            dados.setDataGuia(rsAgrupa.getDate("exg_dataguia") == null ? rs.getDate("exr_dataguia") : rsAgrupa.getDate("exg_dataguia"));
                            dados.setCodigoGuia(rsAgrupa.getString("exr_guia") != null && !Funcoes.textoVazio(rsAgrupa.getString("exr_guia")) ? rsAgrupa.getString("exr_guia") : rs.getString("req_guia"));
                        } else {
                            dados.setDataGuia(rs.getDate("req_dataguia"));
                            dados.setCodigoGuia(rs.getString("exr_guia"));
                        }
                        dados.setFaturar(rs.getString("exr_naofaturar") == null ? ExameUtil.proibidoConvenio(exame, convenioCalc) != 9 : !rs.getBoolean("exr_naofaturar"));
                        dados.setOrdemAdicao(rs.getInt("exr_ordem"));
                        // In this branch order, page and setor come from the group row.
                        dados.setOrdemExame(rsAgrupa.getInt("emc_ordem"));
                        dados.setPaginaExame(rsAgrupa.getInt("emc_pagina"));
                        dados.setCodigoSetor(rsAgrupa.getInt("set_codigo"));
                        // A NULL or "-1" guide ends up null.
                        if (dados.getCodigoGuia() == null || dados.getCodigoGuia().equalsIgnoreCase("-1")){
                            dados.setCodigoGuia(null);
                        }
                        if (rs.getInt("con_codigo") != rs.getInt("codigoconvenioprincipal")){
                            dados.setDeveGuia(false);
                        } else {
                            dados.setDeveGuia(rs.getBoolean("exr_deveguia"));
                        }
                        BigDecimal valorExame = BigDecimal.ZERO;
                        BigDecimal valorTotalExame = BigDecimal.ZERO;
                        if (rs.getInt("con_codigo") != rs.getInt("codigoconvenioprincipal")){
                            if (rs.getString("tipocalculo").equalsIgnoreCase("P")){
                                BigDecimal divisor = new BigDecimal(1).subtract(rs.getBigDecimal("con_percpgto") == null ? BigDecimal.ONE : rs.getBigDecimal("con_percpgto").divide(new BigDecimal(100), RoundingMode.HALF_UP));
                                divisor = divisor.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : divisor;
                                BigDecimal aux = exame.getValorExame().divide(divisor, RoundingMode.HALF_UP);
                                BigDecimal auxTotal = exame.getValor().divide(divisor, RoundingMode.HALF_UP);
                                valorExame = aux.multiply(rs.getBigDecimal("con_percpgto") == null ? new BigDecimal(100) : rs.getBigDecimal("con_percpgto")).divide(new BigDecimal(100), RoundingMode.HALF_UP);
                                valorTotalExame = auxTotal.multiply(rs.getBigDecimal("con_percpgto") == null ? new BigDecimal(100) : rs.getBigDecimal("con_percpgto")).divide(new BigDecimal(100), RoundingMode.HALF_UP);
                            } else {
                                valorExame = exame.getValorExame().multiply(rs.getBigDecimal("con_percpgto") == null ? new BigDecimal(100) : rs.getBigDecimal("con_percpgto")).divide(new BigDecimal(100), RoundingMode.HALF_UP);
                                valorTotalExame = exame.getValor().multiply(rs.getBigDecimal("con_percpgto") == null ? new BigDecimal(100) : rs.getBigDecimal("con_percpgto")).divide(new BigDecimal(100), RoundingMode.HALF_UP);                                
                            }
                        } else {
                            valorExame = exame.getValorExame();
                            valorTotalExame = exame.getValor();
                        }
                        dados.setCasasDecimais(casasDecimais);
                        dados.setTipoArredondamento(arredondamentoPreco);
                        dados.setValorExame(valorExame);
                        dados.setValorTotalExame(valorTotalExame);
                        dados.setValorCHExame(exame.getValorCH().setScale(casasDecimais, arredondamentoPreco));
                        dados.setValorCH(convenioCalc.getCH());
                        dados.setValorBalcao(rs.getBigDecimal("exr_vlrbalcaoconvenio"));
                        dados.setUcoCBHPM(rs.getBigDecimal("exr_valoruco"));
                        dados.setCustoCBHPM(rs.getBigDecimal("exr_valorcusto"));
                        dados.setValorPorteCBHPM(rs.getBigDecimal("exr_valorporte"));
                        dados.setPorteCBHPM(rs.getString("exr_porte"));
                        dados.setFaturado(rs.getObject("exr_datafatura") != null);
                        dados.setConvenioRepasse(rs.getInt("con_codigo") != rs.getInt("codigoconvenioprincipal"));
                        dados.setTipoCalculo(rs.getString("tipoCalculo"));
                        for (i = 0; i < exame.getMateriaisFaturamento().size(); i++) {
                            dados.adicionaMaterial(exame.getMateriaisFaturamento().get(i));
                        }
                        d.adicionaExame(dados);
                    }
                }
                // Closes only the result set; the statement is reused on later rows.
                rsAgrupa.close();
            } else if (rs.getInt("agrupamento2") > 0) {
                // Group that ignores material: members by convenio and exam, falling back to
                // groups ignoring both convenio and material.
                int i = 1;
                psAgrupIgMat.setInt(i++, rs.getInt("req_codigo"));
                psAgrupIgMat.setInt(i++, rs.getInt("fil_codigo"));
                psAgrupIgMat.setInt(i++, rs.getInt("con_codigo"));
                psAgrupIgMat.setString(i++, rs.getString("exa_codigo"));
                psAgrupIgMat.setString(i++, "F");
                psAgrupIgMat.setString(i++, "F");
                ResultSet rsAgrupa = psAgrupIgMat.executeQuery();
                // As in the previous branch, an empty first result switches to the fallback, and a
                // non-empty one is rewound.
                if (!rsAgrupa.next()) {
                    i = 1;
                    psAgrupIgConvMat.setInt(i++, rs.getInt("req_codigo"));
                    psAgrupIgConvMat.setInt(i++, rs.getInt("fil_codigo"));
                    psAgrupIgConvMat.setString(i++, rs.getString("exa_codigo"));
                    psAgrupIgConvMat.setString(i++, "F");
                    psAgrupIgConvMat.setString(i++, "F");
                    rsAgrupa = psAgrupIgConvMat.executeQuery();
                } else {
                    rsAgrupa.beforeFirst();
                }
                // do-while because next() has already positioned on the first member.
                if (rsAgrupa.next()) {
                    do {
                        String codigoFilial = rs.getString("fil_codigo");
                        DadosConvenios convenioCalc = getDadosConvenios(codigoFilial, rs);
                        i = 1;
                        // Tries the parent row's material for the member exam; when the member
                        // does not accept it, the member's default material is used.
                        psMatCol.setInt(i++, rsAgrupa.getInt("fil_codigo"));
                        psMatCol.setString(i++, rsAgrupa.getString("exa_codigo"));
                        psMatCol.setInt(i++, rs.getInt("mco_codigo"));
                        ResultSet rsMaterial = psMatCol.executeQuery();
                        DadosMaterial mat = null;
                        if (rsMaterial.next()) {
                            mat = getDadosMaterial(codigoFilial, rsMaterial.getInt("mco_codigo"));
                        } else {
                            i = 1;
                            psMatColPadrao.setInt(i++, rsAgrupa.getInt("fil_codigo"));
                            psMatColPadrao.setString(i++, rsAgrupa.getString("exa_codigo"));
                            rsMaterial = psMatColPadrao.executeQuery();
                            if (rsMaterial.next()) {
                                mat = getDadosMaterial(codigoFilial, rsMaterial.getInt("mco_codigo"));
                            } else {
                                // Without any material the member is reported and skipped;
                                // continue in a do-while jumps to the while test, so the next
                                // member is read.
                                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Material padrão do exame " + rsAgrupa.getString("exa_codigo") + " não encontrado.", null);
                                continue;
                            }
                        }
                        DadosExames exame = getDadosExames(codigoFilial, rsAgrupa.getString("exa_codigo"), mat);
                        // The duplicate check comes after material resolution because the key
                        // needs the resolved material.
                        if (!localizaExame(d, exame.getCodigo(), mat.getCodigo())) {
                            ExameUtil.calculaPrecoExame(codigoFilial, exame, mat, convenioCalc, false, true, false, rs.getInt("req_codigo"), null, Integer.valueOf(Integer.parseInt(exame.getCodMetodo())));
                            DadosExameFaturamento dados = new DadosExameFaturamento(exame.getCodigo());
                            dados.setProibido(exame.getProibido());
                            dados.setCodigoMaterial(mat.getCodigo());
                            dados.setCodigoAutorizacao(rs.getString("exr_codautorizacao"));
                            dados.setDataAutorizacao(rs.getDate("exr_dataautorizacao"));
                            dados.setValidadeAutorizacao(rs.getDate("exr_datavalidadeautorizacao"));
                            dados.setNomeExame(exame.getDescricao());
                            dados.setValorMaterial(exame.getValorMaterial());
                            dados.setDataExame(rs.getDate("exr_data"));
                            dados.setCodigoUsuarioExame(rs.getString("usr_codigo"));
                            dados.setDescricaoMaterial(mat.getDescricao());
                            dados.setAbreviaturaMaterial(mat.getAbreviatura());
                            dados.setCodigoAMB(ExameUtil.getCodigoAMB(codigoFilial, exame.getCodigo(), mat.getCodigo(), rs.getInt("con_codigo"), Integer.valueOf(Integer.parseInt(exame.getCodMetodo()))));
                            dados.setCodigoMetodologia(rsAgrupa.getString("codigoMetodo"));
                        	dados.setCodigoCBHPM(exame.getCBHPM());
                        	dados.setMotivoPrazo(rs.getString("exr_motivoprazo"));
                        	dados.setSituacaoExame(rs.getString("exr_situacao"));
                            if (!Funcoes.textoVazio(rs.getString("codigoExamePai")) && !Funcoes.textoVazio(rs.getString("materialExamePai"))) {
                                dados.setExamePai(new DadosExamePaiAgrupamento(rs.getString("codigoExamePai"), rs.getInt("materialExamePai")), true);
                            } else {
                                dados.setExamePai(new DadosExamePaiAgrupamento(rs.getString("exa_codigo"), rs.getInt("mco_codigo")), false);
                            }
                            // Guide validity here comes only from the group row.
                            dados.setValidadeGuia(rsAgrupa.getDate("exg_validadeguia"));
                            if (rs.getInt("con_codigo") == rs.getInt("codigoconvenioprincipal")){
                                dados.setDataGuia(rsAgrupa.getDate("exg_dataguia") == null ? rs.getDate("exr_dataguia") : rsAgrupa.getDate("exg_dataguia"));
                                // Guide number falls back to the requisition guide only when the
                                // group row's guide is NULL.
                                dados.setCodigoGuia(rsAgrupa.getString("exr_guia") == null ? rs.getString("req_guia") : rsAgrupa.getString("exr_guia"));
                            } else {
                                dados.setDataGuia(rs.getDate("req_dataguia"));
                                dados.setCodigoGuia(rs.getString("exr_guia"));
                            }
                            dados.setFaturar(rs.getString("exr_naofaturar") == null ? ExameUtil.proibidoConvenio(exame, convenioCalc) != 9 : !rs.getBoolean("exr_naofaturar"));
                            dados.setOrdemAdicao(rs.getInt("exr_ordem"));
                            dados.setOrdemExame(rsAgrupa.getInt("emc_ordem"));
                            dados.setPaginaExame(rsAgrupa.getInt("emc_pagina"));
                            dados.setCodigoSetor(rsAgrupa.getInt("set_codigo"));
                            // A "-1" guide becomes null; a NULL guide stays null.
                            if (dados.getCodigoGuia() != null && dados.getCodigoGuia().equalsIgnoreCase("-1")){
                                dados.setCodigoGuia(null);
                            }
                            if (rs.getInt("con_codigo") != rs.getInt("codigoconvenioprincipal")){
                                dados.setDeveGuia(false);
                            } else {
                                dados.setDeveGuia(rs.getBoolean("exr_deveguia"));
                            }
                            BigDecimal valorExame = BigDecimal.ZERO;
                            BigDecimal valorTotalExame = BigDecimal.ZERO;
                            if (rs.getInt("con_codigo") != rs.getInt("codigoconvenioprincipal")){
                                if (rs.getString("tipocalculo").equalsIgnoreCase("P")){
                                    BigDecimal divisor = new BigDecimal(1).subtract(rs.getBigDecimal("con_percpgto") == null ? BigDecimal.ONE : rs.getBigDecimal("con_percpgto").divide(new BigDecimal(100), RoundingMode.HALF_UP));
                                    divisor = divisor.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : divisor;
                                    BigDecimal aux = exame.getValorExame().divide(divisor, RoundingMode.HALF_UP);
                                    BigDecimal auxTotal = exame.getValor().divide(divisor, RoundingMode.HALF_UP);
                                    valorExame = aux.multiply(rs.getBigDecimal("con_percpgto") == null ? new BigDecimal(100) : rs.getBigDecimal("con_percpgto")).divide(new BigDecimal(100), RoundingMode.HALF_UP);
                                    valorTotalExame = auxTotal.multiply(rs.getBigDecimal("con_percpgto") == null ? new BigDecimal(100) : rs.getBigDecimal("con_percpgto")).divide(new BigDecimal(100), RoundingMode.HALF_UP);
                                } else {
                                    valorTotalExame = exame.getValor().multiply(rs.getBigDecimal("con_percpgto") == null ? new BigDecimal(100) : rs.getBigDecimal("con_percpgto")).divide(new BigDecimal(100), RoundingMode.HALF_UP);
                                    valorExame = exame.getValorExame().multiply(rs.getBigDecimal("con_percpgto") == null ? new BigDecimal(100) : rs.getBigDecimal("con_percpgto")).divide(new BigDecimal(100), RoundingMode.HALF_UP);
                                }
                            } else {
                                valorTotalExame = exame.getValor();
                                valorExame = exame.getValorExame();
                            }
                            dados.setCasasDecimais(casasDecimais);
                            dados.setTipoArredondamento(arredondamentoPreco);
                            dados.setValorTotalExame(valorTotalExame);
                            dados.setValorExame(valorExame);
                            dados.setValorCHExame(exame.getValorCH().setScale(2, arredondamentoPreco));
                            dados.setValorCH(convenioCalc.getCH());
                            dados.setValorBalcao(rs.getBigDecimal("exr_vlrbalcaoconvenio"));
                            dados.setUcoCBHPM(rs.getBigDecimal("exr_valoruco"));
                            dados.setCustoCBHPM(rs.getBigDecimal("exr_valorcusto"));
                            dados.setValorPorteCBHPM(rs.getBigDecimal("exr_valorporte"));
                            dados.setPorteCBHPM(rs.getString("exr_porte"));
                            dados.setFaturado(rs.getObject("exr_datafatura") != null);
                            dados.setConvenioRepasse(rs.getInt("con_codigo") != rs.getInt("codigoconvenioprincipal"));
                            dados.setTipoCalculo(rs.getString("tipoCalculo"));
                            for (i = 0; i < exame.getMateriaisFaturamento().size(); i++) {
                                dados.adicionaMaterial(exame.getMateriaisFaturamento().get(i));
                            }
                            d.adicionaExame(dados);
                        }
                    } while (rsAgrupa.next());
                }
            } else {
                // Plain exam, reached when neither group test matched, e.g. agrupamento 0 and
                // agrupamento2 0.
                if (!localizaExame(d, rs.getString("exa_codigo"), rs.getInt("mco_codigo"))) {
                    String codigoFilial = rs.getString("fil_codigo");
                    DadosMaterial mat = getDadosMaterial(codigoFilial, rs.getInt("mco_codigo"));
                    DadosExames exame = getDadosExames(codigoFilial, rs.getString("exa_codigo"), mat);
                    DadosConvenios convenioCalc = getDadosConvenios(codigoFilial, rs);
                    ExameUtil.calculaPrecoExame(codigoFilial, exame, mat, convenioCalc, false, true, false, rs.getInt("req_codigo"), null, Integer.valueOf(Integer.parseInt(exame.getCodMetodo())));
                    DadosExameFaturamento dados = new DadosExameFaturamento(exame.getCodigo());
                    dados.setProibido(exame.getProibido());
                    dados.setCodigoMaterial(mat.getCodigo());
                    dados.setCodigoAutorizacao(rs.getString("exr_codautorizacao"));
                    dados.setDataAutorizacao(rs.getDate("exr_dataautorizacao"));
                    dados.setValidadeAutorizacao(rs.getDate("exr_datavalidadeautorizacao"));
                    // Names, material texts, method and CBHPM code come straight from the result
                    // row here, not from the cached DadosExames.
                    dados.setNomeExame(rs.getString("exa_descricao"));
                    dados.setValorMaterial(exame.getValorMaterial());
                    dados.setDataExame(rs.getDate("exr_data"));
                    dados.setCodigoUsuarioExame(rs.getString("usr_codigo"));
                    dados.setDescricaoMaterial(rs.getString("mco_descricao"));
                    dados.setAbreviaturaMaterial(rs.getString("mco_abreviatura"));
                    dados.setCodigoAMB(ExameUtil.getCodigoAMB(codigoFilial, exame.getCodigo(), mat.getCodigo(), rs.getInt("con_codigo"), Integer.valueOf(Integer.parseInt(exame.getCodMetodo()))));
                    dados.setCodigoMetodologia(rs.getString("met_codigo"));
                	dados.setCodigoCBHPM(rs.getString("codigocbhpm"));
                	dados.setMotivoPrazo(rs.getString("exr_motivoprazo"));
                    dados.setSituacaoExame(rs.getString("exr_situacao"));
                    dados.setTipoBPA(rs.getString("exa_tipobpa"));
                    dados.setTipoAlimentos(rs.getString("set_tipoalimentos"));
                    if (!Funcoes.textoVazio(rs.getString("codigoExamePai")) && !Funcoes.textoVazio(rs.getString("materialExamePai"))) {
                        dados.setExamePai(new DadosExamePaiAgrupamento(rs.getString("codigoExamePai"), rs.getInt("materialExamePai")), true);
                    } else {
                        dados.setExamePai(new DadosExamePaiAgrupamento(rs.getString("exa_codigo"), rs.getInt("mco_codigo")), false);
                    }
                    // Both convenio cases take the guide number from the exam row; only the date
                    // source differs.
                    if (rs.getInt("con_codigo") == rs.getInt("codigoconvenioprincipal")){
                        dados.setDataGuia(rs.getDate("exr_dataguia"));
                        dados.setCodigoGuia(rs.getString("exr_guia"));
                    } else {
                        dados.setDataGuia(rs.getDate("req_dataguia"));
                        dados.setCodigoGuia(rs.getString("exr_guia"));
                    }
                    dados.setValidadeGuia(rs.getDate("exr_validadeguia"));
                    dados.setFaturar(rs.getString("exr_naofaturar") == null ? ExameUtil.proibidoConvenio(exame, convenioCalc) != 9 : !rs.getBoolean("exr_naofaturar"));
                    dados.setOrdemAdicao(rs.getInt("exr_ordem"));
                    dados.setOrdemExame(rs.getInt("emc_ordem"));
                    dados.setPaginaExame(rs.getInt("emc_pagina"));
                    dados.setCodigoSetor(rs.getInt("set_codigo"));
                    if (dados.getCodigoGuia() != null && dados.getCodigoGuia().equalsIgnoreCase("-1")){
                        dados.setCodigoGuia(null);
                    }
                    if (rs.getInt("con_codigo") != rs.getInt("codigoconvenioprincipal")){
                        dados.setDeveGuia(false);
                    } else {
                        dados.setDeveGuia(rs.getBoolean("exr_deveguia"));
                    }
                    BigDecimal valorExame = BigDecimal.ZERO;
                    // Repasse conversion happens only when con_percpgto is not NULL, and here it
                    // rounds with the run's rounding mode instead of HALF_UP.
                    if (rs.getInt("con_codigo") != rs.getInt("codigoconvenioprincipal") && rs.getBigDecimal("con_percpgto") != null){
                        if (rs.getString("tipocalculo").equalsIgnoreCase("P")) {
                            BigDecimal divisor = new BigDecimal(1).subtract(rs.getBigDecimal("con_percpgto").divide(new BigDecimal("100"), arredondamentoPreco));
                            divisor = divisor.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : divisor;
                            BigDecimal aux = exame.getValorExame().divide(divisor, arredondamentoPreco);
                            valorExame = aux.multiply(rs.getBigDecimal("con_percpgto") == null ? new BigDecimal("100") : rs.getBigDecimal("con_percpgto")).divide(new BigDecimal("100"), arredondamentoPreco);
                        } else {
                            valorExame = exame.getValorExame().multiply(rs.getBigDecimal("con_percpgto") == null ? new BigDecimal("100") : rs.getBigDecimal("con_percpgto")).divide(new BigDecimal("100"), arredondamentoPreco);
                        }
                    } else {
                        valorExame = exame.getValorExame();
                    }
                    // With tipoCalculoFatura R the value is rebuilt from the amounts stored on the
                    // exam row, replacing the price computed above.
                    if (convenioCalc.getTipoCalculoFatura().equalsIgnoreCase("R")) {
                        valorExame = new BigDecimal(0);
                        if (!exame.getTabelaPreco().isTipoCBHPM()) {
                            if (convenioCalc.getTipoCalculo().equalsIgnoreCase("M")) {
                                // With calculation type M the value is CH amount times CH value,
                                // e.g. 50 * 0.50 = 25; otherwise it is the quotient at the run's
                                // precision, 50 / 0.50 = 100.
                                valorExame = rs.getBigDecimal("exr_vlrchexame").multiply(rs.getBigDecimal("exr_vlrch"));
                            } else {
                                valorExame = rs.getBigDecimal("exr_vlrchexame").divide(rs.getBigDecimal("exr_vlrch"), casasDecimais, arredondamentoPreco);
                            }
                        } else {
                            // CBHPM tables use CH amount times porte plus cost times UCO, e.g. 1 *
                            // 40 + 2 * 15 = 70.
                            valorExame = (rs.getBigDecimal("exr_vlrchexame").multiply(rs.getBigDecimal("exr_valorporte"))).add((rs.getBigDecimal("exr_valorcusto")).multiply(rs.getBigDecimal("exr_valoruco")));
                        }
                        // Then the balcão percentage is removed, the bonus subtracted and the
                        // acrescimo added; e.g. 25 with balcão 0, bonus 10 and acrescimo 0 gives
                        // 22.50.
                        valorExame = valorExame.multiply((new BigDecimal("100").subtract(rs.getBigDecimal("exr_vlrbalcaoconvenio"))).divide(new BigDecimal("100"), arredondamentoPreco));
                        valorExame = valorExame.subtract(valorExame.multiply(new BigDecimal(String.valueOf(convenioCalc.getBonus()))).divide(new BigDecimal("100"), arredondamentoPreco));
                        valorExame = valorExame.add(valorExame.multiply(new BigDecimal(String.valueOf(convenioCalc.getAcrescimo()))).divide(new BigDecimal("100"), arredondamentoPreco));
                        dados.setCasasDecimais(casasDecimais);
                        dados.setTipoArredondamento(arredondamentoPreco);
                        dados.setValorExame(valorExame);
                        // In this mode the total value equals the computed exam value.
                        dados.setValorTotalExame(valorExame);
                        // CH amount and value come from the stored row; the amount is scaled to 2
                        // places.
                        dados.setValorCHExame(rs.getBigDecimal("exr_vlrchexame").setScale(2, arredondamentoPreco));
                        dados.setValorCH(rs.getBigDecimal("exr_vlrch"));
                    } else {
                        dados.setCasasDecimais(casasDecimais);
                        dados.setTipoArredondamento(arredondamentoPreco);
                        dados.setValorTotalExame(valorExame);
                        dados.setValorExame(valorExame);
                        dados.setValorCHExame(exame.getValorCH().setScale(casasDecimais, arredondamentoPreco));
                        dados.setValorCH(convenioCalc.getCH());
                    }
                    dados.setValorBalcao(rs.getBigDecimal("exr_vlrbalcaoconvenio"));
                    dados.setUcoCBHPM(rs.getBigDecimal("exr_valoruco"));
                    dados.setCustoCBHPM(rs.getBigDecimal("exr_valorcusto"));
                    dados.setValorPorteCBHPM(rs.getBigDecimal("exr_valorporte"));
                    dados.setPorteCBHPM(rs.getString("exr_porte"));
                    dados.setFaturado(rs.getObject("exr_datafatura") != null);
                    dados.setConvenioRepasse(rs.getInt("con_codigo") != rs.getInt("codigoconvenioprincipal"));
                    dados.setTipoCalculo(rs.getString("tipoCalculo"));
                    for (int i = 0; i < exame.getMateriaisFaturamento().size(); i++) {
                        dados.adicionaMaterial(exame.getMateriaisFaturamento().get(i));
                    }
                    d.adicionaExame(dados);
                }
            }
        }
    }

    /**
     * Cache key is filial, a dot and the material code, e.g. "1.25"; a null from ExameUtil is
     * looked up again on the next call because a null entry reads as a miss.
     */
    private DadosMaterial getDadosMaterial(String codigoFilial, int codigoMaterial) throws SQLException {
        DadosMaterial mat = listaMateriais.get(codigoFilial + "." + codigoMaterial);
        if (mat == null) {
            mat = ExameUtil.getDadosMaterial(codigoFilial, codigoMaterial);
            listaMateriais.put(codigoFilial + "." + codigoMaterial, mat);
        }
        return mat;
    }

    /**
     * Cache key concatenates filial, exam code and material code without separators, e.g. "1" +
     * "ABC" + 3 gives "1ABC3".
     */
    private DadosExames getDadosExames(String codigoFilial, String codigoExame, DadosMaterial mat) throws SQLException{
        DadosExames exame = listaExames.get(codigoFilial + codigoExame + mat.getCodigo());
        if (exame == null) {
            exame = ExameUtil.getDadosExame(codigoFilial, codigoExame, mat);
            listaExames.put(codigoFilial + codigoExame + mat.getCodigo(), exame);
        }
        return exame;
    }

    /**
     * Picks the convenio whose data prices the exam and caches it under filial plus convenio code,
     * e.g. "1" + 42 gives "142".
     */
    private DadosConvenios getDadosConvenios(String codigoFilial, ResultSet rs) throws SQLException{
        DadosConvenios convenioCalc = null;
        // Repasse rows with tipocalculo P use the principal convenio, whose price adicionaExame
        // then converts; every other row uses its own convenio.
        if (rs.getInt("con_codigo") != rs.getInt("codigoconvenioprincipal")) {
            if (rs.getString("tipocalculo").equalsIgnoreCase("P")) {
                convenioCalc = listaConvenios.get(codigoFilial + rs.getInt("codigoconvenioprincipal"));
                if (convenioCalc == null) {
                    convenioCalc = ConvenioUtil.getDadosConvenios(codigoFilial, rs.getInt("codigoconvenioprincipal"));
                    listaConvenios.put(codigoFilial + rs.getInt("codigoconvenioprincipal"), convenioCalc);
                }
            } else {
                convenioCalc = listaConvenios.get(codigoFilial + rs.getInt("con_codigo"));
                if (convenioCalc == null) {
                    convenioCalc = ConvenioUtil.getDadosConvenios(codigoFilial, rs.getInt("con_codigo"));
                    listaConvenios.put(codigoFilial + rs.getInt("con_codigo"), convenioCalc);
                }
            }
        } else {
            convenioCalc = listaConvenios.get(codigoFilial + rs.getInt("con_codigo"));
            if (convenioCalc == null) {
                convenioCalc = ConvenioUtil.getDadosConvenios(codigoFilial, rs.getInt("con_codigo"));
                listaConvenios.put(codigoFilial + rs.getInt("con_codigo"), convenioCalc);
            }
        }

        return convenioCalc;
    }

    
    /**
     * Linear scan of d's exams: the exam code matches by equals and the material by ==, so adding
     * n exams costs on the order of n squared comparisons.
     */
    private boolean localizaExame(DadosFaturamento d, String exame, int material) {
        /*Verifica se o exame com o material já foi adicionado à requisição*/
        for (int i = 0; i < d.getExamesCount(); i++) {
            DadosExameFaturamento exm = d.getExame(i);
            if (exm.getCodigoExame().equals(exame) && exm.getCodigoMaterial() == material) {
                return true;
            }
        }

        return false;
    }

    private void pegaMateriais(DadosFaturamento d, DadosExameFaturamento dados) throws SQLException {
        StringBuilder buf = new StringBuilder("select a.mat_codigo, a.mer_qtde, a.mer_valor, ");
        buf.append("b.mat_descricao, b.mat_valorunit, c.mex_cobrarbalcao ");
        buf.append("from materialexamerequis a ");
        buf.append("left join material b on a.fil_codigo = b.fil_codigo and a.mat_codigo = b.mat_codigo ");
        buf.append("left join materialexame c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.mat_codigo = c.mat_codigo ");
        buf.append("where a.fil_codigo = ? ");
        buf.append(" and a.req_codigo = ? ");
        buf.append(" and a.exa_codigo = ? ");
        buf.append(" and a.mco_codigo = ? ");
        buf.append(" order by a.mat_codigo ");
        PreparedStatement stMaterial = Conexao.getPreparedStatement(buf.toString());
        ResultSet rsMaterial = null;
        try {
            stMaterial.setInt(1, d.getCodigoFilial());
            stMaterial.setInt(2, d.getRequisicao());
            stMaterial.setString(3, dados.getCodigoExame());
            stMaterial.setInt(4, dados.getCodigoMaterial());
            rsMaterial = stMaterial.executeQuery();
            while (rsMaterial.next()) {
                DadosMaterialFaturamento mat = new DadosMaterialFaturamento();
                mat.setCodigo(rsMaterial.getInt("mat_codigo"));
                mat.setDescricao(rsMaterial.getString("mat_descricao"));
                BigDecimal valor;
                if (d.getTipoCalculoFatura().equals("T")) {
                    valor = rsMaterial.getBigDecimal("mat_valorunit");
                } else {
                    valor = rsMaterial.getBigDecimal("mer_valor");
                }
                if (d.getPercentualBalcaoMaterial() != null && d.getPercentualBalcaoMaterial().doubleValue() > 0 && (!DBUtil.campoNull(rsMaterial.getString("mex_cobrarbalcao")))
                        && rsMaterial.getBoolean("mex_cobrarbalcao")) {
                    valor = valor.subtract(valor.multiply(d.getPercentualBalcaoMaterial()).divide(new BigDecimal(100), arredondamentoPreco));
                    mat.setValorDiferencaBalcao(valor.multiply(d.getPercentualBalcaoMaterial()).divide(new BigDecimal(100), arredondamentoPreco));
                } 
                
                mat.setValor(valor);
                mat.setQuantidade(rsMaterial.getBigDecimal("mer_qtde"));
                dados.adicionaMaterial(mat);
            }
        } finally {
            if (rsMaterial != null) {
                rsMaterial.close();
            }
        }
        
        Conexao.fecharStatement(stMaterial);
    }

    private void pegaMateriais(DadosExameFaturamento dados, DadosExames dadosExame) {
        if (dadosExame == null){
            return;
        }
        ArrayList materiais = dadosExame.getMatUtilizado();
        if (materiais != null) {
            for (int i = 0; i < materiais.size(); i++) {
                DadosMaterialUtilizado material = (DadosMaterialUtilizado) materiais.get(i);
                DadosMaterialFaturamento mat = new DadosMaterialFaturamento();
                mat.setCodigo(material.getCodigo());
                mat.setDescricao(material.getDescricao());
                mat.setValor(material.getValor());
                mat.setQuantidade(material.getQtde());
                dados.adicionaMaterial(mat);
            }
        }
    }

    /**
     * True only when the default filial's type is A and ordemFatura is S ignoring case; a null
     * ordemFatura gives false.
     */
    private boolean isOrdenaFaturaAlimentos(String ordemFatura) {
        return Variaveis.tipoFilialPadrao.equals("A") && "S".equalsIgnoreCase(ordemFatura);
    }

    private void mostraMensagem(String mensagem) {
        JLabel label = new JLabel(mensagem);
        panelMensagens.add(label);
        label.setBounds(10, linha, 350, 25);
        panelMensagens.revalidate();
        panelMensagens.getTopLevelAncestor().repaint();
        linha += 15;
    }

    /**
     * Varargs setters store the array as given; a call with no arguments stores an empty array,
     * not null.
     */
    public void setFiltroColeta(String... filtro) {
        filtroColeta = filtro;
    }

    public void setFiltroDestino(String... filtro) {
        filtroDestino = filtro;
    }

    public void setFiltroEstacao(String... filtro) {
        filtroEstacao = filtro;
    }

    /**
     * run needs at least one element whose first entry, after sorting, parses as an int; the array
     * is kept by reference and sorted in place by run.
     */
    public void setFiltroConvenio(String... filtro) {
        filtroConvenio = filtro;
    }

    public void setFiltroSetor(String... filtro) {
        filtroSetor = filtro;
    }

    public void setFiltroGrupo(String... filtro) {
        filtroGrupo = filtro;
    }

    public void setFiltroMedicoCrm(String... filtro) {
        filtroMedicoCrm = filtro;
    }

    public void setFiltroMedicoConselho(String... filtro) {
        filtroMedicoConselho = filtro;
    }

    public void setFiltroMedicoUF(String... filtro) {
        filtroMedicoUF = filtro;
    }

    public void setFiltroSituacao(String... filtro) {
        filtroSituacao = filtro;
    }

    public void setFiltroSituacaoExames(String... filtro) {
        filtroSituacaoExames = filtro;
    }

    public void setFiltroPaciente(String... filtro) {
        filtroPaciente = filtro;
    }

	/**
	 * Kept as given and forwarded to FaturaExamesService; no format check happens here.
	 */
	public void setDataInicio(String data) {
		dataInicio = data;
	}
	
	public void setDataFim(String data) {
		dataFim = data;
	}

	public void setHoraInicio(String hora) {
		horaInicio = hora;
	}
	
	public void setHoraFim(String hora) {
		horaFim = hora;
	}
	
	public void setApenasConferidas(boolean b) {
		apenasConferidas = b;
	}
	
	/**
	 * Called by the table model after rows are removed; assumes the table was built and the total
	 * row is still last.
	 */
	@Override
	public void linhaRemovida() {
		try {
			calculaTotal(modeloTabela.getRowCount() - 1);
			tabela.repaint();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "BuscaRequisicoes (718)");
		}
	}
	
	/**
	 * Builds the requisition SQL by copying every filter and flag of this object into a new
	 * FaturaExamesService, and stores back the convenio condition text that calculaTotal needs.
	 */
	public String sqlRequisicoes(Statement st, String filial, String codigoConvenio, String codigoRequisicao, String guiaRequisicao, String guiaExames, boolean trazerFaturados, boolean isExibirNaoFaturar) throws Exception{
		// A new service per call, so no state from an earlier call carries over; every field is
		// copied before the SQL is built.
		FaturaExamesService serviceFaturaExames = new FaturaExamesService();
		serviceFaturaExames.setApenasConferidas(apenasConferidas);
		serviceFaturaExames.setDataFim(dataFim);
		serviceFaturaExames.setDataInicio(dataInicio);
		serviceFaturaExames.setExibirNaoFaturar(isExibirNaoFaturar);
		serviceFaturaExames.setFiltroColeta(filtroColeta);
		serviceFaturaExames.setFiltroConvenio(filtroConvenio);
		serviceFaturaExames.setFiltroDestino(filtroDestino);
		serviceFaturaExames.setFiltroEstacao(filtroEstacao);
		serviceFaturaExames.setFiltroExame(filtroExame);
		serviceFaturaExames.setFiltroGrupo(filtroGrupo);
		serviceFaturaExames.setFiltroMedicoConselho(filtroMedicoConselho);
		serviceFaturaExames.setFiltroMedicoCrm(filtroMedicoCrm);
		serviceFaturaExames.setFiltroMedicoUF(filtroMedicoUF);
		serviceFaturaExames.setFiltroPaciente(filtroPaciente);
		serviceFaturaExames.setFiltroSetor(filtroSetor);
		serviceFaturaExames.setFiltroSituacao(filtroSituacao);
		serviceFaturaExames.setFiltroSituacaoExames(filtroSituacaoExames);
		serviceFaturaExames.setFiltroUnidadeSaude(filtroUnidadeSaude);
		serviceFaturaExames.setFiltroEmpresa(filtroEmpresa);
		serviceFaturaExames.setHoraFim(horaFim);
		serviceFaturaExames.setHoraInicio(horaInicio);
		serviceFaturaExames.setTextoFiltroConvenio(textoFiltroConvenio);
		serviceFaturaExames.setVerificarConferidos(isVerificarConferidos);
		serviceFaturaExames.setApenasComResultados(apenasComResultado);
		// Arguments are forwarded unchanged; run passes null for all five text arguments and false
		// for trazerFaturados.
		String sql = serviceFaturaExames.sqlRequisicoes(st, filial, codigoConvenio, codigoRequisicao, guiaRequisicao, guiaExames, trazerFaturados, isExibirNaoFaturar);
		// Whatever condition text the service holds after building the SQL replaces this field,
		// and calculaTotal reads it.
		textoFiltroConvenio = serviceFaturaExames.getTextoFiltroConvenio();
		return sql;
	}

	/**
	 * Registers a listener for the start and end notifications of run.
	 */
	public void addThreadListener(ThreadFinalizadaListener listener) {
		listenerList.add(ThreadFinalizadaListener.class, listener);
    }
    
    public void removeThreadListener(ThreadFinalizadaListener listener) {
		listenerList.remove(ThreadFinalizadaListener.class, listener);
    }

    /**
     * Each listener gets a new EventObject whose source is this thread; called on the worker
     * thread at the start of run.
     */
    private void fireIniciouExecucao() {
		ThreadFinalizadaListener[] lis = listenerList.getListeners(ThreadFinalizadaListener.class);
		for (int i = 0; i < lis.length; i++) {
			lis[i].threadIniciada(new EventObject(this));		
		}
	}

    /**
     * Called from run's finally block through invokeLater, so listeners run on the event dispatch
     * thread even after a failed run.
     */
    private void fireTerminouExecucao() {
		ThreadFinalizadaListener[] lis = listenerList.getListeners(ThreadFinalizadaListener.class);
		for (int i = 0; i < lis.length; i++) {
			lis[i].threadFinalizada(new EventObject(this));
		}
    }   
}
