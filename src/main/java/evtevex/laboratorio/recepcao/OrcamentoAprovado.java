/*
 * Swing screen that lists approved quotes and, for the chosen one, prints it as a quote or a
 * proposal, prints collection instructions, shows its exams or starts creating requisitions.
 * consultar fills the grid from OrcamentoService using filters for creation dates, approval dates,
 * users, clients, requester and requisition state. It keeps each OrcamentoBean in a hidden column
 * and colors rows by expiry and requisition. Each action reads the selected row through
 * getOrcamentoSelecionado, which also caches the bean in orcamentoBean, then rebuilds
 * colunasConvenios from that quote and mostly asks a chooser which convenio to use. The print
 * paths fill a ModeloGridTable whose columns are named fields and pass it, with layout XML, to
 * Gerador for preview.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.impressao.Documento;
import evtevex.laboratorio.impressao.ExameMaterialPagina;
import evtevex.laboratorio.impressao.Impressao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.exame.LayoutBean;
import evtevex.model.bean.configuracao.UsuarioBean;
import evtevex.model.bean.recepcao.OrcamentoBean;
import evtevex.model.bean.recepcao.OrcamentoConvenioBean;
import evtevex.model.bean.recepcao.OrcamentoConvenioExameBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.bean.ExameTerceirizadoBean;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.exame.ExameMatColetaService;
import evtevex.service.cadastro.exame.LayoutService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.service.recepcao.OrcamentoService;
import evtevex.servidor.Cliente;
import evtevex.util.ArraysUtil;
import evtevex.util.CheckItemFiltro;
import evtevex.util.ConvenioUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Screen built on FrmCadPadraoBean with the save, edit and delete buttons hidden. It is its own
 * ActionListener for buttons and menu items, and actionPerformed routes each event by comparing
 * the source with the fields.
 */
public class OrcamentoAprovado extends FrmCadPadraoBean implements ActionListener {
    private static final String FILTRO_USUARIO = "filtroUsuario";
    /**
     * Global price rounding and scale, read once when the screen is built. The proposal helper
     * classes below use these two values everywhere, while imprimir and geraModeloProposta switch
     * to the convenio's own scale and rounding for their local totals when the convenio asks for
     * that.
     */
    private java.math.RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
    private int CASAS = ParametrosGerais.getCasasPrecoExame();
    /**
     * Index of the hidden column that holds the OrcamentoBean. The grid has six headers at indexes
     * 0 to 5, but consultar adds ten values per row: the bean at 6 and the three color flags at 7,
     * 8 and 9.
     */
    private static final int COLUNA_ORCAMENTO = 6;
    /**
     * Name of the extra column appended to both print models. Each row gets "a" plus the current
     * row count for an Inmetro-certified exam and "z" plus the row count otherwise, so sorting on
     * this column before printing places certified exams ahead of the others.
     */
    private final String CAMPO_ORDENACAO_INMETRO = "ordenarcolunainmetro";
    private JPopupMenu menuImprimir = new JPopupMenu();
    private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Código", "Data", "Usuário", "Aprovação", "Solicitante", "Vencimento"});
    private JTable tabela = new JTable(modelo);
    private JScrollPane scrollPaneTabela = new JScrollPane(tabela);
    private JMenu menuInstrucoesColeta = new JMenu("Instruções de Coleta");
    private JMenu menuProposta = new JMenu("Proposta");
    private JMenu menuOrcamento = new JMenu("Orçamento");
    private JMenuItem menuPadraoOrcamento = ComponenteFactory.novoJMenuItem(null, "Modelo padrão", this);
    private JMenuItem menuPadraoProposta = ComponenteFactory.novoJMenuItem(null, "Modelo padrão", this);
    private JMenuItem menuInstrucoesColetaSelecionado = ComponenteFactory.novoJMenuItem(menuInstrucoesColeta, "Selecionar o exame", this);
    private JMenu menuInstrucoesColetaTodos = ComponenteFactory.novoJMenu(menuInstrucoesColeta, "Todos os Exames", (char) 0);
    private JMenuItem menuInstrucoesColetaTodosPagina = ComponenteFactory.novoJMenuItem(menuInstrucoesColetaTodos, "Página separada", this);
    private JMenuItem menuInstrucoesColetaTodosAgrupada = ComponenteFactory.novoJMenuItem(menuInstrucoesColetaTodos, "Agrupada", this);
    private JPanel painelOpcoes = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JPanel painelCrud = new JPanel(new FlowLayout());
    private JPanel panelFiltros = new JPanel(new BorderLayout());
    private JPanel panelConsulta = new JPanel(new BorderLayout());
    private JPanel panelUser = new JPanel(new GridBagLayout());
    private JPanel painelLegenda = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JButton buttonVisualizaExame = ComponenteFactory.novoJButton("Visualizar exames", 'V', this);
    private JButton buttonImprimir = new JButton("Imprimir \u25BC");
    private JButton buttonFiltrarFilial = new JButton("Filtrar");
    private JButton buttonFiltarUsuario = new JButton("Filtrar");
    private JButton buttonConsultar = new JButton("Consultar");
    private JButton buttonDataInicial = ComponenteFactory.novoJButton(this, true);
    private JButton buttonDataFinal = ComponenteFactory.novoJButton(this, true);
    private JButton buttonDataInicialAprovacao = ComponenteFactory.novoJButton(this, true);
    private JButton buttonDataFinalAprovacao = ComponenteFactory.novoJButton(this, true);
    private JButton buttonRequisicao = ComponenteFactory.novoJButton("Requisição", 'R', this);
    private CheckItemFiltro itemFiltroUsuario = new CheckItemFiltro("Usuário", "Filtrar", "Filtrando usuários", "");
    private CheckItemFiltro itemFiltroCliente;
    private JCheckBox exibiOrcamentoComRequisicao = new JCheckBox("Orçamento com requisição");
    private TTextField textFieldDataInicial = ComponenteFactory.novoTTextField(10, 4);
    private TTextField textFieldDataFinal = ComponenteFactory.novoTTextField(10, 4);
    private TTextField textFieldSolicitante = ComponenteFactory.novoTTextField(100, 3);
    private TTextField textFieldDataInicialAprovacao = ComponenteFactory.novoTTextField(10, 4);
    private TTextField textFieldDataFinalAprovacao = ComponenteFactory.novoTTextField(10, 4);
    private JLabel labelDataInicial = new JLabel("Data inicial:");
    private JLabel labelDataFinal = new JLabel("Data final:");
    private JLabel labelDataInicialAprovacao = new JLabel("Apr.  inicial:");
    private JLabel labelDataFinalAprovacao = new JLabel("Apr.  final:");
    private JLabel labelSolicitante = new JLabel("Solicitante:");
    private OrcamentoService orcamentoService = new OrcamentoService();
    private ExameMatColetaService exameMatColetaService = new ExameMatColetaService();
    private OrcamentoBean orcamentoBean = new OrcamentoBean();
    /**
     * Convenio data for the selected quote, rebuilt by every action in the order of
     * getConvenios(), so the position a chooser returns indexes straight into it. A slot stays
     * null when its lookup throws SQLException, because the error is only shown.
     */
    private DadosConvenios colunasConvenios[] = null;
    /**
     * Stores colors by row index, not by bean. It must therefore be cleared whenever the grid is
     * cleared, and colors may be assigned only after the grid has been sorted (see consultar).
     */
    private CorTableCellRenderer renderer = new CorTableCellRenderer();
    private JLabel legendaVermelha = new JLabel("Orçamento vencido");
    private JLabel legendaPink = new JLabel("Orçamento possui requisição e se encontra vencido");
    private JLabel legendaAmarela = new JLabel("Orçamento possui requisição");
    private boolean possuiRequisicao = false;

    /**
     * Any failure while building the screen is shown in a message instead of being thrown, so the
     * frame is still created even if only partly built.
     */
    public OrcamentoAprovado() {
        try {
            init();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Lays out the buttons and filters and applies access-dependent visibility. The client filter
     * must exist before montarPainelFiltro runs, because that method calls setDados and the size
     * setters on it. Its label and its fil_codigo condition come from the default branch
     * variables.
     */
    private void init() {
        Funcoes.criaBarraDescricao(this, "Orçamentos aprovados", "Orçamentos aprovados", "recepcao/orcamento_aprovado.jpg");
        setModuloAcesso(getModuloAcesso());
        legendaVermelha.setIcon(ImagemUtils.criarImagemLegenda(8, 8, Color.RED, Color.BLACK));
        legendaVermelha.setFont(new Font(legendaVermelha.getFont().getName(), Font.PLAIN, 8));
        legendaAmarela.setIcon(ImagemUtils.criarImagemLegenda(8, 8, Color.YELLOW, Color.BLACK));
        legendaAmarela.setFont(new Font(legendaAmarela.getFont().getName(), Font.PLAIN, 8));
        legendaPink.setIcon(ImagemUtils.criarImagemLegenda(8, 8, Color.PINK, Color.BLACK));
        legendaPink.setFont(new Font(legendaPink.getFont().getName(), Font.PLAIN, 8));
        buttonConsultar.setMnemonic('s');
        buttonImprimir.setMnemonic('i');
        botaoEditar.setVisible(false);
        botaoExcluir.setVisible(false);
        botaoSalvar.setVisible(false);
        // Print is shown only to users granted the code from getModuloAcessoImprimir.
        // controlaCampos later changes only whether it is enabled, never whether it is visible.
        buttonImprimir.setVisible(Acesso.getAcesso(getModuloAcessoImprimir()));
        menuImprimir.add(menuProposta);
        menuImprimir.add(menuOrcamento);
        menuImprimir.add(menuInstrucoesColeta);
        // The base class button bar is emptied and rebuilt: the action buttons go on the left, and
        // only New and Close are kept on the right.
        painelBotoes.removeAll();
        painelBotoes.setLayout(new BorderLayout());
        painelOpcoes.add(buttonImprimir);
        painelOpcoes.add(buttonRequisicao);
        painelOpcoes.add(buttonVisualizaExame);
        painelBotoes.add(painelOpcoes, BorderLayout.WEST);
        painelBotoes.add(painelCrud, BorderLayout.EAST);
        painelCrud.add(botaoNovo);
        painelCrud.add(botaoFechar);
        buttonImprimir.addActionListener(this);
        buttonConsultar.addActionListener(this);
        buttonFiltrarFilial.addActionListener(this);
        buttonFiltarUsuario.addActionListener(this);
        String descricaoFiltro = "";
        // The client filter label depends on the branch type letter: "V" gives Animais, "A" gives
        // Empresas, "C" gives Pacientes and any other value gives Clientes. This comparison
        // ignores case, while criarRequisicao tests for an exact "A".
        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
            descricaoFiltro = "Animais";
        } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
            descricaoFiltro = "Empresas";
        } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
            descricaoFiltro = "Pacientes";
        } else {
            descricaoFiltro = "Clientes";
        }
        // The filter's extra condition limits the client lookup to the default branch. For
        // example, it becomes fil_codigo = 3 when filialPadrao is 3.
        itemFiltroCliente = new CheckItemFiltro(descricaoFiltro, "Filtrar", "Filtrando " + descricaoFiltro, "fil_codigo = " + Variaveis.filialPadrao, 0, true);
        // Must run after itemFiltroCliente has been assigned on the line above.
        montarPainelFiltro();
        tabela.getTableHeader().addMouseListener(modelo);
        modelo.setColumnSize(new int[]{75, 123, 80, 123, 0, 100}, tabela);
        // Registering the renderer for Object lets it paint cells whose column class resolves to
        // Object, which is how whole rows take the colors set in consultar.
        tabela.setDefaultRenderer(Object.class, renderer);
        // Runs last so the starting enabled state reflects the base class status and the
        // still-empty grid; an empty grid keeps Imprimir disabled.
        controlaCampos();
    }

    /**
     * Builds three GridBag rows inside the titled Filtros panel: the creation date range with the
     * user filter, the approval date range with the client filter, and the requester field with
     * the requisition checkbox and Consultar. The grid goes in the center and the color legend
     * goes below it.
     */
    private void montarPainelFiltro() {
        painelCentral.setLayout(new BorderLayout());
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.WEST;
        cons.anchor = GridBagConstraints.WEST;
        cons.gridx = 0;
        cons.gridy = 0;
        cons.weightx = 0;
        cons.weighty = 0;
        // insetsOriginal holds the default insets of a fresh GridBagConstraints. insetsEspaco
        // copies it with a 20-pixel left margin and is swapped in only for the component that
        // starts each second group in a row, then swapped back out.
        Insets insetsOriginal = cons.insets;
        Insets insetsEspaco = new Insets(insetsOriginal.top, 20, insetsOriginal.bottom, insetsOriginal.right);
        panelFiltros.setBorder(new TitledBorder("Filtros"));
        itemFiltroUsuario.setDados("usuario", new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
        itemFiltroUsuario.setTamanhoMinimoCheck(new Dimension(130, 20));
        itemFiltroUsuario.setTamanhoPreferidoCheck(new Dimension(130, 20));
        itemFiltroCliente.setDados("paciente", new String[]{"pac_codigo", "pac_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0}, 1, false, true, false);
        itemFiltroCliente.setTamanhoMinimoCheck(new Dimension(130, 20));
        itemFiltroCliente.setTamanhoPreferidoCheck(new Dimension(130, 20));
        cons.gridx = 0;
        panelUser.add(labelDataInicial, cons);
        cons.gridx++;
        textFieldDataInicial.setPreferredSize(new Dimension(87, 20));
        textFieldDataInicial.setMinimumSize(new Dimension(87, 20));

        panelUser.add(textFieldDataInicial, cons);
        cons.gridx++;
        buttonDataInicial.setPreferredSize(new Dimension(20, 20));
        buttonDataInicial.setMinimumSize(new Dimension(20, 20));
        panelUser.add(buttonDataInicial, cons);

        cons.gridx++;
        cons.insets = insetsEspaco;
        panelUser.add(labelDataFinal, cons);
        cons.insets = insetsOriginal;
        cons.gridx++;
        textFieldDataFinal.setPreferredSize(new Dimension(87, 20));
        textFieldDataFinal.setMinimumSize(new Dimension(87, 20));
        panelUser.add(textFieldDataFinal, cons);

        cons.gridx++;
        buttonDataFinal.setPreferredSize(new Dimension(20, 20));
        buttonDataFinal.setMinimumSize(new Dimension(20, 20));
        panelUser.add(buttonDataFinal, cons);


        cons.gridx++;
        cons.insets = insetsEspaco;
        panelUser.add(itemFiltroUsuario, cons);
        cons.insets = insetsOriginal;

        cons.gridx = 0;
        cons.gridy++;
        panelUser.add(labelDataInicialAprovacao, cons);
        cons.gridx++;
        textFieldDataInicialAprovacao.setPreferredSize(new Dimension(87, 20));
        textFieldDataInicialAprovacao.setMinimumSize(new Dimension(87, 20));

        panelUser.add(textFieldDataInicialAprovacao, cons);
        cons.gridx++;
        buttonDataInicialAprovacao.setPreferredSize(new Dimension(20, 20));
        buttonDataInicialAprovacao.setMinimumSize(new Dimension(20, 20));
        panelUser.add(buttonDataInicialAprovacao, cons);

        cons.gridx++;
        cons.insets = insetsEspaco;
        panelUser.add(labelDataFinalAprovacao, cons);
        cons.insets = insetsOriginal;
        cons.gridx++;
        textFieldDataFinalAprovacao.setPreferredSize(new Dimension(87, 20));
        textFieldDataFinalAprovacao.setMinimumSize(new Dimension(87, 20));
        panelUser.add(textFieldDataFinalAprovacao, cons);

        cons.gridx++;
        buttonDataFinalAprovacao.setPreferredSize(new Dimension(20, 20));
        buttonDataFinalAprovacao.setMinimumSize(new Dimension(20, 20));
        panelUser.add(buttonDataFinalAprovacao, cons);


        cons.gridx++;
        cons.insets = insetsEspaco;
        panelUser.add(itemFiltroCliente, cons);
        cons.insets = insetsOriginal;

        cons.gridy++;
        cons.gridx = 0;
        panelUser.add(labelSolicitante, cons);
        cons.gridx++;
        // The requester field spans grid columns 1 to 5 under the date fields. This is why the
        // checkbox is then placed explicitly at column 6.
        cons.gridwidth = 5;
        cons.fill = GridBagConstraints.HORIZONTAL;
        panelUser.add(textFieldSolicitante, cons);
        cons.gridwidth = 1;
        cons.gridx = 6;
        cons.insets = insetsEspaco;
        panelUser.add(exibiOrcamentoComRequisicao, cons);
        cons.insets = insetsOriginal;
        cons.gridx++;
        cons.fill = GridBagConstraints.HORIZONTAL;
        // Only this last cell gets horizontal weight, so any extra width goes to the panel holding
        // Consultar, which right-aligns the button.
        cons.weightx = 1;
        cons.anchor = GridBagConstraints.BASELINE;
        panelUser.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, buttonConsultar), cons);


        panelFiltros.add(panelUser, BorderLayout.CENTER);

        painelCentral.add(panelFiltros, BorderLayout.NORTH);
        painelCentral.add(scrollPaneTabela, BorderLayout.CENTER);
        painelLegenda.add(legendaVermelha);
        painelLegenda.add(legendaAmarela);
        painelLegenda.add(legendaPink);

        painelCentral.add(painelLegenda, BorderLayout.SOUTH);


        // F2 in the two creation-date fields clicks their picker buttons. The approval-date fields
        // get no such shortcut.
        textFieldDataInicial.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonDataInicial.doClick();
                }
            }
        });
        textFieldDataFinal.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonDataFinal.doClick();
                }
            }
        });

    }

    /**
     * Handles every registered button and fixed menu item. The layout items added by the print
     * menus carry their own listeners and call imprimir or imprimirProposta directly, without
     * passing through here.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonImprimir) {
            // Both submenus are rebuilt on each click so the layout list is read again from the
            // database. The popup then opens just below the button, in the button's parent
            // coordinates.
            abrirMenuImprimirOrcamento();
            abrirMenuImprimirProposta();
            menuImprimir.show(buttonImprimir.getParent(), buttonImprimir.getX(), buttonImprimir.getY() + buttonImprimir.getHeight());
        } else if (e.getSource().equals(buttonConsultar)) {
            consultar();
        } else if (e.getSource().equals(buttonDataInicial)) {
            Funcoes.mostraData(textFieldDataInicial, buttonDataInicial, panelUser, true);
        } else if (e.getSource().equals(buttonDataFinal)) {
            Funcoes.mostraData(textFieldDataFinal, buttonDataFinal, panelUser, true);
        } else if (e.getSource().equals(buttonDataInicialAprovacao)) {
            Funcoes.mostraData(textFieldDataInicialAprovacao, buttonDataInicialAprovacao, panelUser, true);
        } else if (e.getSource().equals(buttonDataFinalAprovacao)) {
            Funcoes.mostraData(textFieldDataFinalAprovacao, buttonDataFinalAprovacao, panelUser, true);
        } else if (e.getSource() == menuPadraoOrcamento) {
            imprimir(true, null);
        } else if (e.getSource() == menuPadraoProposta) {
            imprimirProposta(true, null);
        } else if (e.getSource() == menuInstrucoesColetaTodosAgrupada || e.getSource() == menuInstrucoesColetaTodosPagina) {
            try {
                imprimirTodasInstrucoesColeta(e.getSource() == menuInstrucoesColetaTodosAgrupada);
            } catch (SQLException e1) {
                ErrorLogger.mostraMensagem(this, "Não foi possível imprimir instruções de coleta.\n" + e1.getMessage(), e1.getStackTrace());
            }
        } else if (e.getSource() == menuInstrucoesColetaSelecionado) {
            try {
                imprimirInstrucaoColetadaSelecionada();
            } catch (SQLException e1) {
                ErrorLogger.mostraMensagem(this, "Não foi possível imprimir instruções de coleta.\n" + e1.getMessage(), e1.getStackTrace());
            }
        } else if (e.getSource() == buttonRequisicao) {
            criarRequisicao();
        } else if (e.getSource() == buttonVisualizaExame) {
            // With no selected row, getOrcamentoSelecionado would return the last cached bean, so
            // the user is asked to pick a row first.
            if (getLinhaSelecionada() < 0) {
                selecioneOrcamento();
                focarTabela();
                return;
            }
            // Builds the convenio data in the quote's order. With exactly one convenio, the exam
            // list opens directly in view-only mode; otherwise the chooser decides which
            // convenio's exams to show, and cancelling it shows nothing.
            ArrayList<OrcamentoConvenioBean> oc = getOrcamentoSelecionado().getConvenios();
            colunasConvenios = new DadosConvenios[oc.size()];
            for (int i = 0; i < oc.size(); i++) {
                OrcamentoConvenioBean b = oc.get(i);
                try {
                    colunasConvenios[i] = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, b.getConvenio().getCodigo().intValue());
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
                }
            }

            if (colunasConvenios.length == 1) {
                DadosConvenios dados = colunasConvenios[0];
                new VisualizaExameOrcamento(
                        getTopLevelAncestor(),
                        "Exames do convênio - " + dados.getFantasia().toLowerCase(),
                        getOrcamentoSelecionado(),
                        dados,
                        true
                );
            } else {
                boolean ok = true;
                NovoEscolheConvenio ec = new NovoEscolheConvenio(((JFrame) getTopLevelAncestor()), "Selecionando convênio");
                ec.setTipo(3);
                ec.setConvenios(colunasConvenios);
                ec.setVisible(true);
                ok = ec.getOK();
                if (ok) {
                    DadosConvenios dados = colunasConvenios[colunasConvenios.length > 1 ? ec.getPosicaoSelecionada() : 0];
                    new VisualizaExameOrcamento(
                            getTopLevelAncestor(),
                            "Exames do convênio - " + dados.getFantasia().toLowerCase(),
                            getOrcamentoSelecionado(),
                            dados,
                            true
                    );
                }
            }
        }
    }

    /**
     * Fails only when asked to show a message and the grid has no rows. Called with false, it
     * always passes.
     */
    private boolean validaCampos(boolean mostrarMensagem) {
        if (mostrarMensagem && modelo.getRowCount() <= 0) {
            Funcoes.mensagem(this, "Não há orçamento", Funcoes.MENSAGEM_ERRO);
            return false;
        }
        return true;
    }

    /**
     * Starts requisition creation from the selected quote. It first applies the rules for quotes
     * that already have requisitions, then chooses the convenio and, for branch type "A", the
     * material. Finally it opens either the multi-requisition window or a single prefilled
     * requisition form.
     */
    private void criarRequisicao() {
        if (getLinhaSelecionada() < 0) {
            selecioneOrcamento();
            focarTabela();
            return;
        }
        orcamentoBean = getOrcamentoSelecionado();
        // The linked requisition codes come back as a list. Its toString gives text such as "[12,
        // 15]", and removing the brackets leaves "12, 15" for the message, or an empty text when
        // there are none.
        ArrayList<String> listaRequisicoes = new OrcamentoService().verificaOrcamentoUtilizadoLista(orcamentoBean);
        String requisicoes = StringUtil.limpaString(listaRequisicoes.toString(), new String[]{"[", "]"});
        // If requisitions already exist and the user holds the access code from
        // getModuloAcessoGerarVariasRequisicoes, the action stops with a warning that lists them.
        if (!Funcoes.textoVazio(requisicoes) && Acesso.getAcesso(getModuloAcessoGerarVariasRequisicoes())) {
            Funcoes.mensagem(this, "Não é possível criar requisições, pois as requisições " + requisicoes + " já estão associadas ao orçamento.", Funcoes.MENSAGEM_AVISO);
            return;
        }
        // If the quote is already used and the user lacks that access code, the user is asked to
        // confirm, and answering No stops here. Because && evaluates left to right, the question
        // appears only after both earlier tests pass.
        if (new OrcamentoService().verificaOrcamentoUtilizado(orcamentoBean)
                && !Acesso.getAcesso(getModuloAcessoGerarVariasRequisicoes())
                && Funcoes.mensagem(this, "Há requisições associadas à este orçamento.\n Deseja criar novas requisições?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
            return;
        }
        // Requires the grid to have rows, and shows an error otherwise.
        if (!validaCampos(true)) {
            return;
        }
        ArrayList<OrcamentoConvenioBean> oc = orcamentoBean.getConvenios();
        colunasConvenios = new DadosConvenios[oc.size()];
        for (int i = 0; i < oc.size(); i++) {
            OrcamentoConvenioBean b = oc.get(i);
            try {
                colunasConvenios[i] = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, b.getConvenio().getCodigo().intValue());
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            }
        }
        boolean ok = true;
        NovoEscolheConvenio ec = new NovoEscolheConvenio(((JFrame) getTopLevelAncestor()), "Selecionando convênio");
        // The chooser appears only for more than one convenio. With one, ok stays true and index 0
        // is used in every branch below.
        if (colunasConvenios.length > 1) {
            ec.setConvenios(colunasConvenios);
            ec.setTipo(NovoEscolheConvenio.TIPO_REQUISICAO);
            ec.setVisible(true);
            ok = ec.getOK();
        }
        // -1 means no material has been fixed. qtdeExames adds the quantities of the chosen
        // convenio's exams; for example, two exams with quantities 2 and 1 give 3.
        int materialSelecionado = -1;
        int qtdeExames = 0;
        try {
            // Branch type "A" goes through the material and multi-requisition logic. Every other
            // type opens one prefilled requisition form directly, provided the chooser was
            // confirmed.
            if (ok && Variaveis.tipoFilialPadrao.equals("A")) {
                DadosConvenios dados = colunasConvenios[colunasConvenios.length > 1 ? ec.getPosicaoSelecionada() : 0];
                HashMap<Integer, MaterialColetaVO> materiais = new HashMap<>();
                List<OrcamentoConvenioExameBean> orcamentoConvenioExameBeans = getExameOrcamentoConvenioSelecionado(dados);

                // Collects distinct materials keyed by code. The first bean seen for a code
                // supplies its MaterialColetaVO, and later beans with the same code only add to
                // the quantity.
                for (OrcamentoConvenioExameBean bean : orcamentoConvenioExameBeans) {
                    if (!materiais.containsKey(bean.getMaterial().getCodigo())) {
                        materiais.put(bean.getMaterial().getCodigo(), bean.getMaterial());
                    }
                    qtdeExames += bean.getQuantidadeExame().intValue();
                }
                // With several materials the user picks one, and cancelling ends the whole action.
                // If novaInstancia returns null, no dialog appears and materialSelecionado stays
                // -1.
                if (materiais.size() > 1) {
                    SelecionarMaterialAlimentos sel = SelecionarMaterialAlimentos.novaInstancia(getTopLevelAncestor());
                    if (sel != null) {
                        for (Integer i : materiais.keySet()) {
                            sel.adicionaMaterial(materiais.get(i));
                        }
                    }
                    if (sel != null) {
                        sel.setVisible(true);
                        if (ok = sel.getOK()) {
                            materialSelecionado = sel.getMaterialSelecionado();
                        } else {
                            return;
                        }
                    }
                }

                // A single material is chosen without asking; its code is read back from the key
                // set through toString and Integer.valueOf.
                if (materiais.size() == 1) {
                    materialSelecionado = Integer.valueOf(materiais.keySet().toArray()[0].toString());
                }

                HashMap<ExameMatColetaVO, Integer> listaExames = new HashMap<>();
                HashMap<ExameMatColetaVO, ObjetoTotalExame> listaValoresExame = new HashMap<>();

                int casasDecimais = ParametrosGerais.getCasasPrecoExame();
                RoundingMode arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();

                // A convenio flagged to use its own decimals overrides the global scale and
                // rounding for the exam values passed to the requisition window.
                if (!Funcoes.objectIsNull(dados) && dados.getConvenioUtilizarCasasDecimais()) {
                    casasDecimais = dados.getConvenioCasasPrecoExame();
                    arredondamentoPreco = dados.getConvenioTipoArredondamentoPrecoRoundingMode();
                }

                // Nothing opens when the quantities add up to zero and no material was fixed.
                if (qtdeExames >= 1 || materialSelecionado > -1) {
                    // More than one unit in total opens the multi-requisition window. Example:
                    // exam A (material 1, quantity 2) and exam B (material 2, quantity 1) give
                    // qtdeExames 3 and two materials. If the user picks material 1, listaExames
                    // becomes {A: 2}, while listaValoresExame still holds both A and B.
                    if (qtdeExames > 1) {
                        for (OrcamentoConvenioExameBean bean : orcamentoConvenioExameBeans) {
                            ExameMatColetaVO exameMatColetaVO = (ExameMatColetaVO) exameMatColetaService.getVO(Variaveis.filialPadrao, bean.getExame().getCodigo().toString(), bean.getMaterial().getCodigo().toString());
                            // Each exam value is rescaled with the chosen scale and rounding
                            // before its discount, increase and permission flag are attached.
                            ObjetoTotalExame ob = new ObjetoTotalExame((new BigDecimal(bean.getValor().toString())).setScale(casasDecimais, arredondamentoPreco));
                            ob.setArredondamentoPrecoExame(arredondamentoPreco);
                            ob.setCasasPrecoExame(casasDecimais);
                            ob.setNaoPermitido(bean.getNaoPermitido());
                            ob.setValorDesconto(new BigDecimal(bean.getValorDesconto().toString()));
                            ob.setValorAcrescimo(new BigDecimal(bean.getValorAcrescimo().toString()));
                            listaValoresExame.put(exameMatColetaVO, ob);

                            MaterialColetaVO materialVO = bean.getMaterial();
                            // This skip runs after listaValoresExame.put, so values are kept for
                            // every exam but only exams of the chosen material enter the quantity
                            // map.
                            if (materialSelecionado > -1 && materialVO != null && materialVO.getCodigo().intValue() != materialSelecionado) {
                                continue;
                            }
                            listaExames.put(exameMatColetaVO, bean.getQuantidadeExame());
                        }
                        JanelaRequisicoesOrcamento janelaRequisicoes = JanelaRequisicoesOrcamento.novaInstancia(getTopLevelAncestor());
                        janelaRequisicoes.setConvenioSelecionado(dados);
                        janelaRequisicoes.setMaterialSelecionado(materialSelecionado);
                        janelaRequisicoes.setOrcamentoBean(getOrcamentoSelecionado());
                        janelaRequisicoes.setListaValoresExame(listaValoresExame);
                        janelaRequisicoes.setListaExames(listaExames);
                        janelaRequisicoes.setVisible(true);
                        controlaCampos();
                    } else {
                        // A total of exactly one unit, or a fixed material with a total no larger
                        // than one, lands here. It prefills a single requisition with the quote's
                        // convenio, code, patient, discount, increase and exams.
                        CriarRequisicao_ criarRequisicao = new CriarRequisicao_((Frame) getTopLevelAncestor());
                        DadosConvenios dadosConvenio = colunasConvenios[colunasConvenios.length > 1 ? ec.getPosicaoSelecionada() : 0];
                        criarRequisicao.requisicao.setConvenioOrcamento(String.valueOf(dadosConvenio.getCodigo()));
                        criarRequisicao.requisicao.setCodigoOrcamento(orcamentoBean.getCodigo());
                        criarRequisicao.requisicao.setPacienteOrcamento(getCodigoPaciente());
                        criarRequisicao.requisicao.setDescontoOrcamento(orcamentoBean.getValorDesconto().toString());
                        criarRequisicao.requisicao.setAcrescimoOrcamento(orcamentoBean.getValorAcrescimo().toString());
                        criarRequisicao.requisicao.setPercentualAcrescimoOrcamento(orcamentoBean.getPercentualAcrescimo().toString());
                        criarRequisicao.requisicao.setPercentualDescontoOrcamento(orcamentoBean.getPercentualDesconto().toString());
                        List<OrcamentoConvenioExameBean> orcamentoConvenioExameBean = getExameOrcamentoConvenioSelecionado(dadosConvenio);
                        for (OrcamentoConvenioExameBean bean : orcamentoConvenioExameBean) {
                            // Each exam is added with its material data looked up by code and with
                            // its own discount and increase converted through double.
                            criarRequisicao.requisicao.adicionaExameOrcamento(bean.getExame().getCodigo(), bean.getExame().getDescricao(), ExameUtil.getDadosMaterial(Variaveis.filialPadrao, bean.getMaterial().getCodigo().intValue()), bean.getMetodologia(), BigDecimal.valueOf(bean.getValorDesconto().doubleValue()), BigDecimal.valueOf(bean.getValorAcrescimo().doubleValue()));
                        }
                        criarRequisicao.setVisible(true);
                        controlaCampos();
                        // Querying again refreshes the rows, so a quote that now has a requisition
                        // can leave the default view or change color.
                        consultar();
                    }
                }
            } else if (ok && !Variaveis.tipoFilialPadrao.equals("A")) {
                CriarRequisicao_ criarRequisicao = new CriarRequisicao_((Frame) getTopLevelAncestor());
                DadosConvenios dados = colunasConvenios[colunasConvenios.length > 1 ? ec.getPosicaoSelecionada() : 0];
                criarRequisicao.requisicao.setConvenioOrcamento(String.valueOf(dados.getCodigo()));
                criarRequisicao.requisicao.setCodigoOrcamento(orcamentoBean.getCodigo());
                criarRequisicao.requisicao.setPacienteOrcamento(getCodigoPaciente());
                criarRequisicao.requisicao.setDescontoOrcamento(orcamentoBean.getValorDesconto().toString());
                criarRequisicao.requisicao.setAcrescimoOrcamento(orcamentoBean.getValorAcrescimo().toString());
                criarRequisicao.requisicao.setPercentualAcrescimoOrcamento(orcamentoBean.getPercentualAcrescimo().toString());
                criarRequisicao.requisicao.setPercentualDescontoOrcamento(orcamentoBean.getPercentualDesconto().toString());
                criarRequisicao.requisicao.adicionaTaxasOrcamento(orcamentoBean.getTaxas());

                List<OrcamentoConvenioExameBean> orcamentoConvenioExameBeans = getExameOrcamentoConvenioSelecionado(dados);

                for (OrcamentoConvenioExameBean bean : orcamentoConvenioExameBeans) {
                    criarRequisicao.requisicao.adicionaExameOrcamento(bean.getExame().getCodigo(), bean.getExame().getDescricao(), ExameUtil.getDadosMaterial(Variaveis.filialPadrao, bean.getMaterial().getCodigo().intValue()), bean.getMetodologia(), BigDecimal.valueOf(bean.getValorDesconto().doubleValue()), BigDecimal.valueOf(bean.getValorAcrescimo().doubleValue()));
                }
                criarRequisicao.setVisible(true);
                controlaCampos();
                consultar();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Reads the cached orcamentoBean, not the table. An empty text means the quote has no patient.
     */
    private String getCodigoPaciente() {
        if (orcamentoBean.getPaciente() == null) {
            return "";
        }
        return orcamentoBean.getPaciente().getCodigo().toString();
    }

    /**
     * Returns a new list with the exams of the first convenio entry whose code matches the given
     * one, taken from the currently selected quote. An unmatched code gives an empty list.
     */
    private List<OrcamentoConvenioExameBean> getExameOrcamentoConvenioSelecionado(DadosConvenios dados) {
        List<OrcamentoConvenioExameBean> orcamentoConvenioExameBeans = new ArrayList<>();
        for (OrcamentoConvenioBean orcamentoConvenioBean : getOrcamentoSelecionado().getConvenios()) {
            if (orcamentoConvenioBean.getConvenio().getCodigo().intValue() == dados.getCodigo()) {
                orcamentoConvenioExameBeans.addAll(orcamentoConvenioBean.getExames());
                break;
            }
        }
        return orcamentoConvenioExameBeans;
    }

    /**
     * Gives the grid keyboard focus through ScreenUtil after the selection call.
     */
    private void focarTabela() {
        tabela.getSelectionModel().setSelectionInterval(-1, -1);
        ScreenUtil.requisitarFoco(tabela);
    }

    private void selecioneOrcamento() {
        Funcoes.mensagem(this, "Selecione um orçamento.", Funcoes.MENSAGEM_AVISO);
    }

    /**
     * Reads the bean from the hidden column of the selected row and caches it in orcamentoBean.
     * With no selection it returns whatever was cached last, which is the empty bean created with
     * the field until some row has been read.
     */
    private OrcamentoBean getOrcamentoSelecionado() {
        if (getLinhaSelecionada() > -1) {
            orcamentoBean = (OrcamentoBean) modelo.getValueAt(getLinhaSelecionada(), COLUNA_ORCAMENTO);
        }
        return orcamentoBean;
    }

    /**
     * Returns -1 when no row is selected, the value the callers test for.
     */
    private int getLinhaSelecionada() {
        return tabela.getSelectedRow();
    }

    /**
     * Prints the collection instructions for one exam the user picks. It chooses the convenio,
     * lets the user pick an exam in the exam dialog, loads that exam's ExameMatColetaVO and prints
     * its instruction text on the general layout of the configured layout code.
     */
    private void imprimirInstrucaoColetadaSelecionada() throws SQLException {
        try {
            // Returns silently when no row is selected; unlike other actions, no message is shown.
            if (getLinhaSelecionada() == -1) {
                return;
            }
            ArrayList<OrcamentoConvenioBean> oc = getOrcamentoSelecionado().getConvenios();
            colunasConvenios = new DadosConvenios[oc.size()];
            for (int i = 0; i < oc.size(); i++) {
                OrcamentoConvenioBean b = oc.get(i);
                colunasConvenios[i] = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, b.getConvenio().getCodigo().intValue());
            }
            boolean ok = true;
            // The chooser appears here even for a single convenio, and cancelling it ends the
            // method.
            NovoEscolheConvenio ec = new NovoEscolheConvenio(((JFrame) getTopLevelAncestor()), "Selecionando convênio");
            ec.setConvenios(colunasConvenios);
            ec.setTipo(3);
            ec.setVisible(true);
            ok = ec.getOK();
            if (!ok) {
                return;
            }
            DadosConvenios dados = colunasConvenios[colunasConvenios.length > 1 ? ec.getPosicaoSelecionada() : 0];

            // The dialog keeps its OK button because alterarBotoes is false. Its constructor
            // blocks until the dialog closes, so getOK and the selection can be read right after.
            VisualizaExameOrcamento visualizaExameOrcamento = new VisualizaExameOrcamento(getTopLevelAncestor(), "Exames do orçamento selecionado", getOrcamentoSelecionado(), dados, false);
            if (!visualizaExameOrcamento.getOK()) {
                return;
            }
            OrcamentoConvenioExameBean exameConvenio = visualizaExameOrcamento.getOrcamentoConvenioExameBeanSelcionado();
            if (exameConvenio == null) {
                return;
            }
            // Loads the exam-material record by default branch, exam code and material code.
            ExameMatColetaVO exame = (ExameMatColetaVO) exameMatColetaService.getVO(Variaveis.filialPadrao, exameConvenio.getExame().getCodigo().toString(), exameConvenio.getMaterial().getCodigo().toString());
            // An exam with no instruction text prints nothing and shows no message.
            if (exame == null || exame.getInstrucoesColeta() == null || Funcoes.textoVazio(exame.getInstrucoesColeta())) {
                return;
            }
            // The layout query filters by the default branch and by the layout code from
            // ParametrosGerais. Only lay_geral is read, and it becomes the page header and footer.
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();
            buf.append(" select lay_geral ");
            buf.append("   from layout ");
            buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append("    and lay_codigo = ").append(ParametrosGerais.getLayCodigo());
            ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());
            if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_geral"))) {
                final String layout = rsLayout.getString("lay_geral");
                // Prints on the printer configured locally under impressoraInstrucaoColeta.
                Impressao impressao = new Impressao(ParametrosLocais.getParametro("impressoraInstrucaoColeta"));
                Documento doc = new Documento();
                doc.setSempreReposicionarEntrePaginas(true);
                doc.setCabecalhoRodape(layout);
                // The instruction text is passed through Resultado, and its getResultado output is
                // what the document receives, with no exam-page list.
                doc.addResultados(null, new String[]{new Resultado(exame.getInstrucoesColeta()).getResultado()});
                impressao.imprimir(doc);
                impressao = null;
            } else {
                Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
            }
            rsLayout.close();
            st.close();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Prints the instructions of every exam of the chosen convenio. Separate mode adds one
     * document entry per exam. Grouped mode keeps each distinct text once, compared ignoring case,
     * and pairs it with an ExameMaterialPagina for the first exam that had it. Example: texts T1,
     * t1 and T2 give three entries separately and two when grouped.
     */
    private void imprimirTodasInstrucoesColeta(boolean agrupada) throws SQLException {
        try {
            // There is no selection check, so with no row selected the bean cached by an earlier
            // action is used.
            ArrayList<OrcamentoConvenioBean> oc = getOrcamentoSelecionado().getConvenios();
            colunasConvenios = new DadosConvenios[oc.size()];
            for (int i = 0; i < oc.size(); i++) {
                OrcamentoConvenioBean b = oc.get(i);
                colunasConvenios[i] = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, b.getConvenio().getCodigo().intValue());
            }
            boolean ok = true;
            NovoEscolheConvenio ec = new NovoEscolheConvenio(((JFrame) getTopLevelAncestor()), "Selecionando convênio");
            ec.setConvenios(colunasConvenios);
            ec.setTipo(NovoEscolheConvenio.TIPO_IMPRIMIR);
            ec.setVisible(true);
            ok = ec.getOK();
            if (ok) {
                Statement st = Conexao.getStatement();
                StringBuilder buf = new StringBuilder();
                buf.append(" select lay_geral ");
                buf.append("   from layout ");
                buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
                buf.append("    and lay_codigo = ").append(ParametrosGerais.getLayCodigo());
                // The convenio is picked before the query runs. With a single convenio, index 0 is
                // used without asking the dialog for its position.
                DadosConvenios dados = colunasConvenios[colunasConvenios.length > 1 ? ec.getPosicaoSelecionada() : 0];
                ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());
                if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_geral"))) {
                    final String layout = rsLayout.getString("lay_geral");
                    Impressao impressao = new Impressao(ParametrosLocais.getParametro("impressoraInstrucaoColeta"));
                    Documento doc = new Documento();
                    doc.setSempreReposicionarEntrePaginas(true);
                    doc.setCabecalhoRodape(layout);
                    ArrayList<String> resultadoInstrucao = new ArrayList<>();
                    ArrayList<ExameMaterialPagina> examePaginaInstrucao = new ArrayList<>();
                    // Exams with no instruction text are skipped in both modes.
                    for (OrcamentoConvenioExameBean exameConvenio : getExameOrcamentoConvenioSelecionado(dados)) {
                        ExameMatColetaVO exame = (ExameMatColetaVO) exameMatColetaService.getVO(Variaveis.filialPadrao, exameConvenio.getExame().getCodigo().toString(), exameConvenio.getMaterial().getCodigo().toString());
                        if (exame == null || exame.getInstrucoesColeta() == null || Funcoes.textoVazio(exame.getInstrucoesColeta())) {
                            continue;
                        }
                        if (!agrupada) {
                            doc.addResultados(null, new String[]{new Resultado(exame.getInstrucoesColeta()).getResultado()});
                        } else {
                            String tmp = new Resultado(exame.getInstrucoesColeta()).getResultado();
                            if (!textoAdicionado(resultadoInstrucao, tmp)) {
                                resultadoInstrucao.add(tmp);
                                examePaginaInstrucao.add(new ExameMaterialPagina(exame.getExame().getCodigo(), exame.getMaterial().getCodigo().intValue(), null));
                            }
                        }
                    }
                    // In grouped mode everything goes in one call as two parallel arrays, so the
                    // i-th text belongs with the i-th ExameMaterialPagina.
                    if (agrupada) {
                        doc.addResultados(examePaginaInstrucao.toArray(new ExameMaterialPagina[examePaginaInstrucao.size()]), resultadoInstrucao.toArray(new String[resultadoInstrucao.size()]));
                    }
                    impressao.imprimir(doc);
                    impressao = null;
                } else {
                    Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
                }
                rsLayout.close();
                st.close();
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Case-insensitive membership test, so "ABC" counts as already present when "abc" is listed. A
     * null list counts as not added.
     */
    private boolean textoAdicionado(ArrayList<String> lista, String texto) {
        boolean retorno = false;
        if (null != lista) {
            for (String s : lista) {
                if (s.equalsIgnoreCase(texto)) {
                    retorno = true;
                    break;
                }
            }
        }
        return retorno;
    }

    /**
     * Reloads the grid. It fetches approved quotes with the filters, drops those on the wrong side
     * of the requisition checkbox, adds each row with its bean and flags, sorts by code and then
     * colors rows. The finally block removes the splash and re-evaluates the controls even after
     * an error.
     */
    private void consultar() {
        final SplashMensagem mensagem = SplashMensagem.getInstancia(this);
        mensagem.mostrar("Aguarde...");
        try {
            // Grid and renderer are cleared together because colors are stored per row index.
            modelo.clear();
            renderer.limpar();
            // The filter fields are passed as typed text, so empty fields go through as empty
            // strings. The user and client lists come from the helpers below.
            Set<OrcamentoBean> orcamentoBeans = orcamentoService.loadAprovados(textFieldDataFinal.getText(), textFieldDataFinalAprovacao.getText(), textFieldDataInicial.getText(), textFieldDataInicialAprovacao.getText(), textFieldSolicitante.getText(), getUsuariosSelecionados(), textFieldSolicitante.getText(), getClientesSelecionados());
            if (orcamentoBeans != null) {
                for (OrcamentoBean orcamentoBean : orcamentoBeans) {
                    // One service call per quote checks whether any requisition uses it.
                    boolean possuiRequisicao = new OrcamentoService().verificaOrcamentoUtilizado(orcamentoBean);
                    boolean vencido = false;
                    // A missing or empty validity leaves vencido false, so such a quote is never
                    // shown as expired.
                    if (orcamentoBean.getValidade() != null && !orcamentoBean.getValidade().isEmpty()) {
                        Date vencimento = Funcoes.stringToDate("dd/MM/yyyy", orcamentoBean.getValidade());
                        // Today is formatted and parsed back to drop the time of day. A quote
                        // therefore counts as expired only from the day after its validity date:
                        // valid all through day D, expired on day D+1.
                        Date hoje = Funcoes.stringToDate("dd/MM/yyyy", Funcoes.formataData("dd/MM/yyyy", Calendar.getInstance().getTime()));
                        vencido = hoje.after(vencimento);
                    }
                    // With the box unchecked only quotes without requisitions are shown; with it
                    // checked only quotes with requisitions are shown. As a result, red rows
                    // appear only when unchecked, and pink and yellow rows appear only when
                    // checked.
                    if ((!exibiOrcamentoComRequisicao.isSelected() && possuiRequisicao) || (exibiOrcamentoComRequisicao.isSelected() && !possuiRequisicao)) {
                        continue;
                    }
                    boolean possuiRequisicaoVencido = possuiRequisicao && vencido;
                    // Ten values for six visible columns: index 6 holds the bean, and 7 to 9 hold
                    // the flags for requisition-and-expired, has-requisition and expired, which
                    // are read back after sorting.
                    modelo.addLine(new Object[]{orcamentoBean.getCodigo(), Funcoes.formataData("dd/MM/yyyy HH:mm", orcamentoBean.getDataHora()), orcamentoBean.getUsuarioAprovacao().getCodigo(), Funcoes.formataData("dd/MM/yyyy HH:mm", orcamentoBean.getDataHoraAprovacao()), orcamentoBean.getSolicitante(), orcamentoBean.getValidade(), orcamentoBean, possuiRequisicaoVencido, possuiRequisicao, vencido});
                }
                // Sorting reorders rows, so colors are assigned afterwards from the flags stored
                // in each row, not while adding.
                modelo.ordenarColunaSemTrocarSentido(0);
                // Pink takes priority over yellow and yellow over red. A row with none of the
                // flags keeps the default color.
                for (int i = 0; i < modelo.getRowCount(); i++) {
                    boolean possuiRequisicaoVencido = (Boolean) modelo.getValueAt(i, 7);
                    boolean possuiRequisicao = (Boolean) modelo.getValueAt(i, 8);
                    boolean vencido = (Boolean) modelo.getValueAt(i, 9);
                    if (possuiRequisicaoVencido) {
                        renderer.setCorLinha(Color.PINK, i);
                    } else if (possuiRequisicao) {
                        renderer.setCorLinha(Color.YELLOW, i);
                    } else if (vencido) {
                        renderer.setCorLinha(Color.RED, i);
                    }
                }
            }
            // Focus moves to the grid when the service returned any quotes, even if the checkbox
            // filtered all of them out.
            if (orcamentoBeans != null) {
                if (!orcamentoBeans.isEmpty()) {
                    focarTabela();
                }
            }
        } catch (ThreadDaoException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível consultar orçamentos", e.getStackTrace());
        } finally {
            // Runs even after a failed load, so the splash never stays up and Imprimir follows the
            // row count at that moment.
            mensagem.apagar();
            controlaCampos();
        }
    }

    /**
     * Builds a quoted, comma-separated list for the service; for example, codes a and b give
     * 'a','b'. A null selection gives an empty text.
     */
    private String getUsuariosSelecionados() {
        StringBuilder users = new StringBuilder();
        if (itemFiltroUsuario.getSelecionados(0) == null) {
            return "";
        }
        for (String registro : itemFiltroUsuario.getSelecionados(0)) {
            users.append("'");
            users.append(registro);
            users.append("'");
            users.append(",");
        }
        // Dropping the last character removes the trailing comma added after the final code.
        return users.toString().substring(0, users.length() - 1);
    }

    /**
     * Builds an unquoted, comma-separated list of client codes; for example, 3 and 7 give 3,7. An
     * unchecked filter or a null selection gives an empty text.
     */
    private String getClientesSelecionados() {
        StringBuilder cliente = new StringBuilder();
        if (itemFiltroCliente.getSelecionadosAvancado(0) != null && itemFiltroCliente.isSelected()) {
            for (String registro : itemFiltroCliente.getSelecionadosAvancado(0)) {
                cliente.append(registro);
                cliente.append(",");
            }
        } else {
            return "";
        }
        return cliente.toString().substring(0, cliente.length() - 1);
    }

    /**
     * Rebuilds the Orçamento submenu with the default model first, then one item per layout of the
     * default branch sorted by description. If loading fails, the submenu is removed from the
     * popup, and no line in this class adds it back.
     */
    private void abrirMenuImprimirOrcamento() {
        menuOrcamento.removeAll();
        menuOrcamento.add(menuPadraoOrcamento);
        try {
            Set layouts = new LayoutService().loadVO(" where fil_codigo = " + Variaveis.filialPadrao);
            if (layouts != null) {
                ArrayList<LayoutVO> array = new ArrayList<>(layouts);
                // This raw Comparator treats any non-LayoutVO pair as equal. Descriptions compare
                // with String.compareTo, which is case-sensitive.
                Collections.sort(array, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        if (o1 instanceof LayoutVO && o2 instanceof LayoutVO) {
                            return ((LayoutVO) o1).getDescricao().compareTo(((LayoutVO) o2).getDescricao());
                        } else {
                            return 0;
                        }
                    }
                });
                for (LayoutVO vo : array) {
                    // Each item remembers its LayoutVO, and its listener passes the clicked item
                    // to imprimir so that layout's code is used.
                    ItemMenuImpressao menuSel = new ItemMenuImpressao(vo);
                    menuSel.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            imprimir(false, (ItemMenuImpressao) e.getSource());
                        }
                    });
                    menuOrcamento.add(menuSel);
                }
            }
        } catch (Exception ex) {
            menuImprimir.remove(menuOrcamento);
        }
    }

    /**
     * Works the same way as abrirMenuImprimirOrcamento, but for the Proposta submenu, with items
     * calling imprimirProposta.
     */
    private void abrirMenuImprimirProposta() {
        menuProposta.removeAll();
        menuProposta.add(menuPadraoProposta);
        try {
            Set layouts = new LayoutService().loadVO(" where fil_codigo = " + Variaveis.filialPadrao);
            if (layouts != null) {
                ArrayList<LayoutVO> array = new ArrayList<>(layouts);
                Collections.sort(array, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        if (o1 instanceof LayoutVO && o2 instanceof LayoutVO) {
                            return ((LayoutVO) o1).getDescricao().compareTo(((LayoutVO) o2).getDescricao());
                        } else {
                            return 0;
                        }
                    }
                });
                for (LayoutVO vo : array) {
                    ItemMenuImpressao menuSel = new ItemMenuImpressao(vo);
                    menuSel.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            imprimirProposta(false, (ItemMenuImpressao) e.getSource());
                        }
                    });
                    menuProposta.add(menuSel);
                }
            }
        } catch (Exception ex) {
            menuImprimir.remove(menuProposta);
        }
    }

    /**
     * Access module code for this screen, parsed from a fixed digit string; Long.valueOf drops the
     * leading zero, giving 200200100.
     */
    public static long getModuloAcesso() {
        return Long.valueOf("0200200100");
    }

    /**
     * Access code tested in init to show the print button; it parses to 200200101.
     */
    public static long getModuloAcessoImprimir() {
        return Long.valueOf("0200200101");
    }

    /**
     * Access code read in criarRequisicao when the quote already has requisitions; it parses to
     * 200200102.
     */
    public static long getModuloAcessoGerarVariasRequisicoes() {
        return Long.valueOf("0200200102");
    }

    /**
     * Prints the selected quote for one convenio. It builds one print row per permitted exam,
     * filling the fields named in CAMPOS_ORCAMENTO from the exam, convenio, branch, users and
     * quote, plus totals with discount, increase and minimum values. The chosen layout's quote XML
     * and the rows then go to Gerador in preview mode.
     */
    private void imprimir(boolean usarPadrao, ItemMenuImpressao item) {
        ArrayList<OrcamentoConvenioBean> oc = getOrcamentoSelecionado().getConvenios();
        colunasConvenios = new DadosConvenios[oc.size()];
        for (int i = 0; i < oc.size(); i++) {
            OrcamentoConvenioBean b = oc.get(i);
            try {
                colunasConvenios[i] = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, b.getConvenio().getCodigo().intValue());
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            }
        }
        int posicaoConvenio = Orcamento.QTDE_COLUNAS_FIXAS + 1;
        boolean ok = true;
        NovoEscolheConvenio ec = new NovoEscolheConvenio(((JFrame) getTopLevelAncestor()), "Selecionando convênio");
        ec.setConvenios(colunasConvenios);
        ec.setTipo(NovoEscolheConvenio.TIPO_IMPRIMIR);
        ec.setVisible(true);
        // Cancelling the chooser ends the method without any message.
        ok = ec.getOK();
        if (ok) {
            try {
                orcamentoBean = getOrcamentoSelecionado();
                DadosConvenios dadosConvenios = colunasConvenios[colunasConvenios.length > 1 ? ec.getPosicaoSelecionada() : 0];

                int casasDecimais = ParametrosGerais.getCasasPrecoExame();
                RoundingMode arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();

                // Scale and rounding default to the global price settings unless the convenio asks
                // for its own. They apply to exam values and totals, while printed money columns
                // are always rescaled to two places.
                if (!Funcoes.objectIsNull(dadosConvenios) && dadosConvenios.getConvenioUtilizarCasasDecimais()) {
                    casasDecimais = dadosConvenios.getConvenioCasasPrecoExame();
                    arredondamentoPreco = dadosConvenios.getConvenioTipoArredondamentoPrecoRoundingMode();
                }

                // The columns are the CAMPOS_ORCAMENTO names plus the ordering column, so
                // findColumn by name locates each cell.
                ModeloGridTable modeloImpressao = new ModeloGridTable(ArraysUtil.concatenar(evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ORCAMENTO, new String[]{CAMPO_ORDENACAO_INMETRO}));
                FilialBean filial = (FilialBean) new FilialService().get(Variaveis.filialPadrao);
                // The default model uses ParametrosGerais.getLayCodigo(), while a menu item
                // supplies its own layout code. The layout is checked only after all rows have
                // been built.
                LayoutBean layout = (LayoutBean) new LayoutService().get(Variaveis.filialPadrao, usarPadrao ? String.valueOf(ParametrosGerais.getLayCodigo()) : String.valueOf(item.getLayoutVO().getCodigo()));
                RetornoDesconto desconto = new RetornoDesconto(7);
                desconto.setPercentual(BigDecimal.valueOf(orcamentoBean.getPercentualDesconto().doubleValue()));
                desconto.setValor(BigDecimal.valueOf(orcamentoBean.getValorDesconto().doubleValue()));
                RetornoAcrescimo acrescimo = new RetornoAcrescimo();
                acrescimo.setPercentual(BigDecimal.valueOf(orcamentoBean.getPercentualAcrescimo().doubleValue()));
                acrescimo.setValor(BigDecimal.valueOf(orcamentoBean.getValorAcrescimo().doubleValue()));
                // usuarioBean is the quote's user and usuarioLogado is the current login. The name
                // and signature fields fall back to Variaveis.nomeUsuario, and the code fields to
                // Variaveis.login, when a lookup returns null.
                UsuarioBean usuarioBean = orcamentoBean.getUsuario() != null ? (UsuarioBean) new UsuarioService().get(String.valueOf(orcamentoBean.getUsuario().getCodigo())) : null;
                UsuarioBean usuarioLogado = (UsuarioBean) new UsuarioService().get(Variaveis.login);
                StringBuilder referencias = new StringBuilder();

                for (OrcamentoConvenioExameBean exameConvenio : getExameOrcamentoConvenioSelecionado(dadosConvenios)) {
                    ExameMatColetaVO exame = (ExameMatColetaVO) exameMatColetaService.getVO(Variaveis.filialPadrao, exameConvenio.getExame().getCodigo().toString(), exameConvenio.getMaterial().getCodigo().toString());
                    //obtem as refêrencias
                    if (exame != null && exame.getMetodologia() != null && !Funcoes.textoVazio(exame.getMetodologia().getReferencia()) && referencias.indexOf(exame.getMetodologia().getReferencia()) < 0) {
                        // Each distinct reference is appended once, preceded by a line break. The
                        // duplicate test is a substring search in the text built so far.
                        referencias.append("\n").append(exame.getMetodologia().getReferencia());
                    }
                }
                //calcula o valor total
                BigDecimal valorTotal = BigDecimal.ZERO;
                // valorTotalOrcamento stays zero until the first row computes it, which is what
                // makes the block further down run only once.
                BigDecimal valorTotalOrcamento = BigDecimal.ZERO;

                for (OrcamentoConvenioExameBean exameConvenio : getExameOrcamentoConvenioSelecionado(dadosConvenios)) {
                    // valorTotal adds getValorTotal of permitted exams only, so exams flagged as
                    // not permitted neither count toward it nor get rows.
                    ObjetoTotalExame ob = new ObjetoTotalExame((new BigDecimal(exameConvenio.getValor().toString())).setScale(casasDecimais, arredondamentoPreco));
                    ob.setCasasPrecoExame(casasDecimais);
                    ob.setArredondamentoPrecoExame(arredondamentoPreco);
                    ob.setNaoPermitido(exameConvenio.getNaoPermitido());
                    BigDecimal total = ob.getValorTotal();
                    if (!ob.getNaoPermitido()) {
                        valorTotal = valorTotal.add(total);
                    }
                }

                //verifica se tem exame com Selo Inmetro
                boolean temExameCertificadoInmetro = false;

                // Stops at the first certified exam; the resulting flag is written into every row.
                for (OrcamentoConvenioExameBean exameConvenio : getExameOrcamentoConvenioSelecionado(dadosConvenios)) {
                    temExameCertificadoInmetro = exameConvenio.getExame().isInmetro();
                    if (temExameCertificadoInmetro) {
                        break;
                    }
                }
                // Row-building pass. The earlier passes must run first because every row carries
                // the references text and the certification flag, and the discount logic uses
                // valorTotal.
                for (OrcamentoConvenioExameBean exameConvenio : getExameOrcamentoConvenioSelecionado(dadosConvenios)) {
                    ExameMatColetaVO exame = (ExameMatColetaVO) exameMatColetaService.getVO(Variaveis.filialPadrao, exameConvenio.getExame().getCodigo().toString(), exameConvenio.getMaterial().getCodigo().toString());
                    ObjetoTotalExame ob = new ObjetoTotalExame((new BigDecimal(exameConvenio.getValor().toString())).setScale(casasDecimais, arredondamentoPreco));
                    ob.setCasasPrecoExame(casasDecimais);
                    ob.setArredondamentoPrecoExame(arredondamentoPreco);
                    ob.setNaoPermitido(exameConvenio.getNaoPermitido());
                    ob.setValorDesconto(BigDecimal.valueOf(exameConvenio.getValorDesconto().doubleValue()));
                    ob.setValorAcrescimo(BigDecimal.valueOf(exameConvenio.getValorAcrescimo().doubleValue()));
                    // Each row starts as nulls sized to the model, and only names present in the
                    // model receive a value.
                    Object[] linha = new Object[modeloImpressao.getColumnCount()];
                    for (String s : evtevex.laboratorio.util.impressao.Impressao.CAMPOS_ORCAMENTO) {
                        int col = modeloImpressao.findColumn(s);
                        if (col > -1) {
                            if (s.equalsIgnoreCase("codigoExame")) {
                                linha[col] = exame.getExame().getCodigo();
                            } else if (s.equalsIgnoreCase("descricaoExame")) {
                                linha[col] = exame.getExame().getDescricao();
                            } else if (s.equalsIgnoreCase("materialColetadoExame")) {
                                linha[col] = exame.getMaterial().getDescricao();
                            } else if (s.equalsIgnoreCase("abreviaturaMaterialColetadoExame")) {
                                linha[col] = exame.getMaterial().getAbreviatura();
                            } else if (s.equalsIgnoreCase("certificadoInmetroExame")) {
                                linha[col] = exame.getExame().isInmetro();
                            } else if (s.equalsIgnoreCase("limiteDeDeteccaoExame")) {
                                linha[col] = exame.getLimiteDeDeteccao();
                            } else if (s.equalsIgnoreCase("precoExame")) {
                                // Money columns are rescaled to two places whatever scale the
                                // convenio used for the sums.
                                linha[col] = ob.getValorTotal().setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("senhaWebConvenio")) {
                                linha[col] = dadosConvenios.getSenhaWebConvenio();
                            } else if (s.equalsIgnoreCase("fantasiaConvenio")) {
                                linha[col] = dadosConvenios.getFantasia();
                            } else if (s.equalsIgnoreCase("codigoConvenio")) {
                                linha[col] = dadosConvenios.getCodigo();
                            } else if (s.equalsIgnoreCase("cnpjCpfConvenio")) {
                                linha[col] = dadosConvenios.getCnpj();
                            } else if (s.equalsIgnoreCase("codigoFilial")) {
                                linha[col] = filial.getCodigo();
                            } else if (s.equalsIgnoreCase("razaoSocialFilial")) {
                                linha[col] = filial.getRazaoSocial();
                            } else if (s.equalsIgnoreCase("descricaoFilial")) {
                                linha[col] = filial.getDescricao();
                            } else if (s.equalsIgnoreCase("foneFilial")) {
                                linha[col] = filial.getFone();
                            } else if (s.equalsIgnoreCase("nomeCidade")) {
                                // Here the null test and the helper's own test both give an empty
                                // text when the branch has no city.
                                linha[col] = filial.getCidade() != null ? getDescricaoNomeCidadeFilial(filial) : "";
                            } else if (s.equalsIgnoreCase("estadoCidade")) {
                                linha[col] = filial.getCidade() != null ? getDescricaoUfCidadeFilial(filial) : "";
                            } else if (s.equalsIgnoreCase("cnpjFilial")) {
                                linha[col] = filial.getCnpj();
                            } else if (s.equalsIgnoreCase("enderecoFilial")) {
                                linha[col] = filial.getEndereco();
                            } else if (s.equalsIgnoreCase("complementoFilial")) {
                                linha[col] = filial.getComplemento();
                            } else if (s.equalsIgnoreCase("nomeBairro")) {
                                linha[col] = filial.getBairro() != null ? getDescricaoBairroFilial(filial) : "";
                            } else if (s.equalsIgnoreCase("faxFilial")) {
                                linha[col] = filial.getFax();
                            } else if (s.equalsIgnoreCase("cepFilial")) {
                                linha[col] = filial.getCep();
                            } else if (s.equalsIgnoreCase("codigoUsuario")) {
                                linha[col] = usuarioLogado != null ? usuarioLogado.getCodigo() : Variaveis.login;
                            } else if (s.equalsIgnoreCase("nomeUsuario")) {
                                linha[col] = usuarioBean != null ? usuarioBean.getNome() : Variaveis.nomeUsuario;
                            } else if (s.equalsIgnoreCase("assinaturaUsuario")) {
                                linha[col] = usuarioBean != null ? usuarioBean.getAssinatura() : Variaveis.nomeUsuario;
                            } else if (s.equalsIgnoreCase("codigoUsuarioLogado")) {
                                linha[col] = usuarioLogado != null ? usuarioLogado.getCodigo() : Variaveis.login;
                            } else if (s.equalsIgnoreCase("nomeUsuarioLogado")) {
                                linha[col] = usuarioLogado != null ? usuarioLogado.getNome() : Variaveis.nomeUsuario;
                            } else if (s.equalsIgnoreCase("assinaturaUsuarioLogado")) {
                                linha[col] = usuarioLogado != null ? usuarioLogado.getAssinatura() : Variaveis.nomeUsuario;
                            } else if (s.equalsIgnoreCase("dataHoraOrcamento")) {
                                linha[col] = Funcoes.formataData("dd/MM/yyyy HH:mm", orcamentoBean.getDataHora());
                            } else if (s.equalsIgnoreCase("codigoOrcamento")) {
                                linha[col] = orcamentoBean.getCodigo();
                            } else if (s.equalsIgnoreCase("cnpjEmpresa")) {
                                String cnpj = "";
                                if (!Funcoes.objectIsNull(orcamentoBean.getPaciente())) {
                                    cnpj = orcamentoBean.getPaciente().getCNPJ();
                                }
                                linha[col] = cnpj;
                            } else if (s.equalsIgnoreCase("cpfPaciente")) {
                                String cpf = "";
                                if (!Funcoes.objectIsNull(orcamentoBean.getPaciente())) {
                                    cpf = orcamentoBean.getPaciente().getCpf();
                                }
                                linha[col] = cpf;
                            } else if (s.equalsIgnoreCase("codigoPaciente")) {
                                linha[col] = orcamentoBean.getPaciente() != null ? orcamentoBean.getPaciente().getCodigo() : "";
                            } else if (s.equalsIgnoreCase("nomePaciente")) {
                                linha[col] = orcamentoBean.getPaciente() != null ? orcamentoBean.getPaciente().getNome() : "";
                            } else if (s.equalsIgnoreCase("solicitanteOrcamento")) {
                                linha[col] = orcamentoBean.getSolicitante();
                            } else if (s.equalsIgnoreCase("proprietarioOrcamento")) {
                                linha[col] = orcamentoBean.getProprietario();
                            } else if (s.equalsIgnoreCase("animalOrcamento")) {
                                linha[col] = orcamentoBean.getSolicitante();
                            } else if (s.equalsIgnoreCase("foneOrcamento")) {
                                linha[col] = orcamentoBean.getFone();
                            } else if (s.equalsIgnoreCase("contatoOrcamento")) {
                                linha[col] = orcamentoBean.getContato();
                            } else if (s.equalsIgnoreCase("foneContatoOrcamento")) {
                                linha[col] = orcamentoBean.getFoneContato();
                            } else if (s.equalsIgnoreCase("emailOrcamento")) {
                                linha[col] = orcamentoBean.getEmail();
                            } else if (s.equalsIgnoreCase("validadeOrcamento")) {
                                linha[col] = orcamentoBean.getValidade();
                            } else if (s.equalsIgnoreCase("observacaoOrcamento")) {
                                linha[col] = orcamentoBean.getObservacao();
                            } else if (s.equalsIgnoreCase("codigoPrazoEntregaExame")) {
                                // When the exam has no delivery time, both delivery columns print
                                // the fixed text "9090".
                                linha[col] = exame.getPrazoEntrega() != null ? exame.getPrazoEntrega().getCodigo() : "9090";
                            } else if (s.equalsIgnoreCase("descricaoPrazoEntregaExame")) {
                                linha[col] = exame.getPrazoEntrega() != null ? exame.getPrazoEntrega().getDescricao() : "9090";
                            } else if (s.equalsIgnoreCase("referenciaExame")) {
                                linha[col] = exame.getMetodologia().getReferencia();
                            } else if (s.equalsIgnoreCase("referenciasExames")) {
                                linha[col] = referencias.toString();
                            } else if (s.equalsIgnoreCase("ambExame")) {
                                // Looks up the exam's code in the convenio's price table by
                                // branch, convenio, exam, material and method (see
                                // getCodigoAMBConvenio).
                                linha[col] = getCodigoAMBConvenio(filial.getCodigo().toString(), String.valueOf(dadosConvenios.getCodigo()), exame.getExame().getCodigo(), exame.getMaterial().getCodigo().toString(), exame.getMetodologia().getCodigo());
                            } else if (s.equalsIgnoreCase("possuiExameCertificadoInmetro")) {
                                linha[col] = temExameCertificadoInmetro;
                            } else if (s.equalsIgnoreCase("valorDescontoExame")) {
                                linha[col] = ob.getValorDesconto().setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("valorAcrescimoExame")) {
                                linha[col] = ob.getValorAcrescimo().setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("terceirizado")) {
                                ExameTerceirizadoBean exameTerceirizadoBean = new ExameTerceirizadoBean();
                                exameTerceirizadoBean.setFilialCodigo(filial != null && filial.getCodigo() != null ? filial.getCodigo().toString() : "");
                                exameTerceirizadoBean.setExameCodigo(exame != null && exame.getExame() != null && exame.getExame().getCodigo() != null ? exame.getExame().getCodigo() : "");
                                exameTerceirizadoBean.setMaterialColetado(exame != null && exame.getMaterial() != null ? exame.getMaterial().getCodigo().toString() : "");
                                exameTerceirizadoBean.setMetodologia(exame != null && exame.getMetodologia() != null && exame.getMetodologia().getCodigo() != null ? exame.getMetodologia().getCodigo().toString() : "");
                                // Outsourcing data is queried for each row by branch, exam,
                                // material and method codes, each passed as an empty text when
                                // missing.
                                linha[col] = new OrcamentoService().consultaTerceirizazao(exameTerceirizadoBean);
                            } else if (s.equalsIgnoreCase("valorUnitarioExame")) {
                                // The unit value is the exam total divided by its quantity at two
                                // places; for example, 45.00 over 3 gives 15.00.
                                linha[col] = ob.getValorTotal().divide(new BigDecimal(exameConvenio.getQuantidadeExame().intValue()), 2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("quantidadeExameOrcamento")) {
                                linha[col] = exameConvenio.getQuantidadeExame();
                            } else if (s.equalsIgnoreCase("celularPaciente")) {
                                linha[col] = orcamentoBean.getFone();
                            }
                        }
                    }
                    // The discount and increase cells are written on every row by fixed column
                    // names, so the model must contain those columns.
                    int pos = -1;
                    pos = modeloImpressao.findColumn("valorDesconto");
                    // A discount given as a percentage (positive percentage, value zero or less)
                    // first passes the total through verificaValorMinimoRequisicao, then prints
                    // that percentage of it; 200.00 at 10 percent gives 20.00. Otherwise the
                    // stored value is printed and the percentage is derived from it: 20.00 of
                    // 200.00 gives 10.
                    if (desconto != null && desconto.getPercentual().doubleValue() > 0 && desconto.getValor().doubleValue() <= 0) {
                        valorTotal = verificaValorMinimoRequisicao(dadosConvenios, valorTotal.setScale(casasDecimais, arredondamentoPreco)).setScale(casasDecimais, arredondamentoPreco);
                        linha[pos] = calcularPercentual(desconto.getPercentual(), valorTotal, casasDecimais, arredondamentoPreco).setScale(2, arredondamentoPreco);
                        pos = modeloImpressao.findColumn("percentualDesconto");
                        linha[pos] = desconto.getPercentual();
                    } else {
                        linha[pos] = desconto.getValor().setScale(2, arredondamentoPreco);
                        pos = modeloImpressao.findColumn("percentualDesconto");
                        BigDecimal valor = calcularValorPorPercentual(desconto.getValor(), valorTotal);
                        linha[pos] = valor.doubleValue();
                    }
                    pos = modeloImpressao.findColumn("valorAcrescimo");
                    // The increase follows the same two cases as the discount above.
                    if (acrescimo != null && acrescimo.getPercentual().doubleValue() > 0 && acrescimo.getValor().doubleValue() <= 0) {
                        valorTotal = verificaValorMinimoRequisicao(dadosConvenios, valorTotal.setScale(casasDecimais, arredondamentoPreco)).setScale(casasDecimais, arredondamentoPreco);
                        linha[pos] = calcularPercentual(acrescimo.getPercentual(), valorTotal, casasDecimais, arredondamentoPreco).setScale(2, arredondamentoPreco);
                        pos = modeloImpressao.findColumn("percentualAcrescimo");
                        linha[pos] = acrescimo.getPercentual();
                    } else {
                        linha[pos] = acrescimo.getValor().setScale(2, arredondamentoPreco);
                        pos = modeloImpressao.findColumn("percentualAcrescimo");
                        BigDecimal valor = calcularValorPorPercentual(acrescimo.getValor(), valorTotal);
                        linha[pos] = valor.doubleValue();
                    }
                    // Both values are then reset to their percentage of the current total at two
                    // places, so the next row's tests and amounts see these recomputed values
                    // instead of the quote's originals.
                    if (valorTotal != null) {
                        desconto.setValor(calcularPercentual(desconto.getPercentual(), valorTotal, 2, arredondamentoPreco));
                    }
                    acrescimo.setValor(calcularPercentual(acrescimo.getPercentual(), valorTotal, 2, arredondamentoPreco));
                    // Runs on the first row only. It starts from valorTotal raised to the
                    // convenio's additional minimum, adds the recomputed increase, subtracts the
                    // recomputed discount and floors the result at that minimum again. Example:
                    // total 250.00, minimum 100.00 and discount 25.00 give 225.00; a total of
                    // 80.00 gives 100.00.
                    if (valorTotal != null && valorTotalOrcamento.doubleValue() == 0) {
                        BigDecimal valorMinimo = new BigDecimal(dadosConvenios.getValorAdicionalMinimoRequisicao());
                        if (valorTotal.doubleValue() < valorMinimo.doubleValue()) {
                            valorTotalOrcamento = valorMinimo;
                        } else {
                            valorTotalOrcamento = valorTotal;
                        }
                        if (acrescimo != null) {
                            valorTotalOrcamento = valorTotalOrcamento.add(acrescimo.getValor());
                        }
                        if (desconto != null) {
                            valorTotalOrcamento = valorTotalOrcamento.subtract(desconto.getValor());
                        }
                        if (valorTotalOrcamento.doubleValue() < valorMinimo.doubleValue()) {
                            valorTotalOrcamento = valorMinimo;
                        }
                    }

                    // Rows for exams that are not permitted are built but never added.
                    if (!exameConvenio.getNaoPermitido()) {
                        int posicao = modeloImpressao.findColumn("valorTotalOrcamento");
                        linha[posicao] = valorTotalOrcamento.setScale(2, arredondamentoPreco);
                        // The key includes the current row count, so within each prefix the key
                        // text records insertion order.
                        String tmp = (exame.getExame().isInmetro() ? "a" : "z") + modeloImpressao.getRowCount();
                        linha[modeloImpressao.findColumn(CAMPO_ORDENACAO_INMETRO)] = tmp;
                        modeloImpressao.addLine(linha);
                    }
                }
                // A missing layout, or one with no quote XML, stops here after all rows have been
                // built.
                if (layout == null || (layout != null && Funcoes.textoVazio(layout.getOrcamento()))) {
                    Funcoes.mensagem(this, "Modelo de orçamento não definido", Funcoes.MENSAGEM_ERRO);
                    return;
                }
                // Sorts on the ordering column so certified exams come before the rest in the
                // printout.
                modeloImpressao.ordenarColunas(modeloImpressao.findColumn(CAMPO_ORDENACAO_INMETRO));
                String xml = layout.getOrcamento();
                // Gerador receives the global scale and rounding, even when the convenio defines
                // its own.
                Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                gerador.setPreVisualizar(true);
                gerador.executar(xml, modeloImpressao);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            }
        }
    }

    /**
     * Replaces a total below the convenio's minimum requisition value with the convenio's
     * additional minimum value; a minimum of zero or less turns the test off. Example: minimum 50,
     * additional 60 and total 40 give 60, while a total of 70 stays 70.
     */
    private BigDecimal verificaValorMinimoRequisicao(DadosConvenios convenio, BigDecimal total) {
        if (convenio.getValorMinimoRequisicao() > 0 && total.compareTo(new BigDecimal(convenio.getValorMinimoRequisicao())) < 0) {
            return new BigDecimal(String.valueOf(convenio.getValorAdicionalMinimoRequisicao()));
        }
        return total;
    }

    /**
     * Returns valorTotal times valor over 100 at the given scale. Division by 100 always has an
     * exact decimal result, so the unscaled divide cannot throw. Example: 200 and 7.5 give 15.000,
     * which becomes 15.00 at two places.
     */
    private BigDecimal calcularPercentual(BigDecimal valor, BigDecimal valorTotal, int casas, RoundingMode round) {
        return valorTotal.multiply(valor).divide(new BigDecimal(100)).setScale(casas, round);
    }

    /**
     * Returns what percentage valorPercentual is of valorTotal, at the global scale: 20 of 200
     * gives 2000 / 200 = 10. A zero or negative value skips the division and is returned
     * multiplied by 100, so zero gives zero.
     */
    private BigDecimal calcularValorPorPercentual(BigDecimal valorPercentual, BigDecimal valorTotal) {
        BigDecimal p = valorPercentual.multiply(new BigDecimal(100));
        if (p.compareTo(BigDecimal.ZERO) > 0) {
            p = p.divide(valorTotal, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
        }
        return p;
    }

    /**
     * Reads the code column from the convenio's price table for one exam. With method pricing, the
     * method-specific code wins, and an empty one falls back to the plain price table through
     * NULLIF and COALESCE. It returns the first row's value, which is null when the joins match
     * nothing, or an empty text when there is no row or an error was shown.
     */
    private String getCodigoAMBConvenio(String filial, String codigoConvenio, String codigoExame, String codigoMaterial, Integer codigoMetodologia) {
        Statement st = Conexao.getStatement();
        String retorno = "";
        try {
            StringBuilder buf = new StringBuilder();
            if (ParametrosGerais.getPrecoMetodologia()) {
                buf.append(" select COALESCE(NULLIF(a.dtm_codamb, ''), dtp.dtp_codamb) as dtp_codamb ");
                buf.append("   from convenios b ");
                // Only the exam code goes through StringUtil.textoDB; the material, method, branch
                // and convenio codes are appended as they are.
                buf.append("   left join detalhetabelaprecometodologia a on b.fil_codigo = a.fil_codigo and b.tpe_codigo = a.tpe_codigo and a.exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("' and a.mco_codigo = ").append(codigoMaterial).append(" and a.met_codigo = ").append(codigoMetodologia);
                buf.append("   left join detalhetabelapreco dtp on b.fil_codigo = dtp.fil_codigo and b.tpe_codigo = dtp.tpe_codigo and dtp.exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("' and dtp.mco_codigo = ").append(codigoMaterial);
                buf.append("  where b.fil_codigo = ").append(filial);
                buf.append("    and b.con_codigo = ").append(codigoConvenio);
            } else {
                buf.append(" select a.dtp_codamb ");
                buf.append("   from convenios b ");
                buf.append("   left join detalhetabelapreco a on b.fil_codigo = a.fil_codigo and b.tpe_codigo = a.tpe_codigo ");
                buf.append("    and a.exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("' ");
                buf.append("    and a.mco_codigo = ").append(codigoMaterial);
                buf.append("  where a.fil_codigo = ").append(filial);
                buf.append("    and b.con_codigo = ").append(codigoConvenio);
            }
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                retorno = rs.getString(1);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento (1728)");
        } finally {
            // The statement is closed in finally, whether or not the query succeeded.
            Conexao.fecharStatement(st);
        }
        return retorno;
    }

    /**
     * Prints the proposal for the selected quote and a chosen convenio. After the selection check
     * and the chooser, it loads the branch and layout, copies the quote's discount and increase,
     * finds the convenio data by the code the dialog reports and lets geraModeloProposta build the
     * rows.
     */
    private void imprimirProposta(boolean usarPadrao, ItemMenuImpressao item) {
        try {
            UsuarioBean usuarioLogado = null;
            usuarioLogado = (UsuarioBean) new UsuarioService().get(Variaveis.login);
            // The bean is read before the selection check, so the cache is refreshed only when a
            // row is actually selected.
            orcamentoBean = getOrcamentoSelecionado();
            if (getLinhaSelecionada() < 0) {
                selecioneOrcamento();
                focarTabela();
                return;
            }
            ArrayList<OrcamentoConvenioBean> oc = getOrcamentoSelecionado().getConvenios();
            colunasConvenios = new DadosConvenios[oc.size()];
            for (int i = 0; i < oc.size(); i++) {
                OrcamentoConvenioBean b = oc.get(i);
                try {
                    colunasConvenios[i] = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, b.getConvenio().getCodigo().intValue());
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
                }
            }
            boolean ok = true;
            NovoEscolheConvenio ec = new NovoEscolheConvenio(((JFrame) getTopLevelAncestor()), "Selecionando convênio");
            ec.setConvenios(colunasConvenios);
            ec.setTipo(NovoEscolheConvenio.TIPO_IMPRIMIR);
            ec.setVisible(true);
            ok = ec.getOK();
            FilialBean filial = (FilialBean) new FilialService().get(Variaveis.filialPadrao);
            // When usarPadrao is false, item must be the menu item that was clicked, since its
            // layout code is read here.
            LayoutBean layout = (LayoutBean) new LayoutService().get(Variaveis.filialPadrao, usarPadrao ? String.valueOf(ParametrosGerais.getLayCodigo()) : String.valueOf(item.getLayoutVO().getCodigo()));
            if (layout == null || (layout != null && Funcoes.textoVazio(layout.getProposta()))) {
                Funcoes.mensagem(this, "Modelo de proposta não definido.", Funcoes.MENSAGEM_ERRO);
                return;
            }

            RetornoDesconto desconto = new RetornoDesconto(7);
            desconto.setPercentual(BigDecimal.valueOf(orcamentoBean.getPercentualDesconto().doubleValue()));
            desconto.setValor(BigDecimal.valueOf(orcamentoBean.getValorDesconto().doubleValue()));
            RetornoAcrescimo acrescimo = new RetornoAcrescimo();
            acrescimo.setPercentual(BigDecimal.valueOf(orcamentoBean.getPercentualAcrescimo().doubleValue()));
            acrescimo.setValor(BigDecimal.valueOf(orcamentoBean.getValorAcrescimo().doubleValue()));
            DadosConvenios d = null;
            // The convenio is located by the code the dialog reports. If there is no code, the
            // method ends without a message.
            if (ec.getCodigoConvenioSelecionado() == null) {
                return;
            }
            // If no entry matches, d stays null and geraModeloProposta receives a null convenio.
            for (DadosConvenios dadosConvenios : colunasConvenios) {
                if (dadosConvenios.getCodigo() == ec.getCodigoConvenioSelecionado().intValue()) {
                    d = dadosConvenios;
                    break;
                }
            }
            ModeloGridTable modelo = geraModeloProposta(d, desconto, acrescimo, filial, usuarioLogado, layout);
            // geraModeloProposta returns null only when the layout has no proposal model. After an
            // error it returns an empty model, which still goes to the generator.
            if (modelo != null) {
                String xml = layout.getProposta();
                Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                gerador.setPreVisualizar(true);
                gerador.executar(xml, modelo);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados do usuário logado.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Returns the child exams when the parent exam and material form a group of type 'R', each
     * priced for the convenio with the parent's method code. Rows bound to this convenio are used
     * first; if there are none, rows whose group is flagged aec_ignorarconvenio are used. It
     * returns null when there are no children or a child fails, and the caller treats null as a
     * plain exam.
     */
    private ArrayList<DadosExames> getAgrupamentoExames(ExameMatColetaVO examePai, DadosConvenios convenio, Integer codigoMetodologia) throws SQLException {
        //antes obtém os filhos da tabela aec
        Statement st = Conexao.getStatement();
        // The first query reads the child exam and material codes for this branch, parent exam,
        // material, convenio and type.
        StringBuilder buf = new StringBuilder();
        buf.append(" SELECT a.exa_kodigo as exame ");
        buf.append("       ,a.mco_kodigo as material ");
        buf.append("   FROM exameagrupaexameconvenio a ");
        buf.append("   JOIN exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
        buf.append("  WHERE a.fil_codigo = ").append(examePai.getFilial().getCodigo());
        buf.append("    AND a.exa_codigo = '").append(examePai.getExame().getCodigo()).append("' ");
        buf.append("    AND a.mco_codigo = ").append(examePai.getMaterial().getCodigo());
        buf.append("    AND a.con_codigo = ").append(convenio.getCodigo());
        buf.append("    AND a.aec_tipo = '").append("R").append("' ");
        ResultSet rs = Conexao.executeQuery(st, buf.toString());

        // The second query drops the convenio filter and instead requires the group row to be
        // flagged aec_ignorarconvenio.
        if (!rs.next()) {
            buf.setLength(0);
            buf.append(" SELECT a.exa_kodigo as exame ");
            buf.append("       ,a.mco_kodigo as material ");
            buf.append("   FROM exameagrupaexameconvenio a ");
            buf.append("   LEFT JOIN agrupaexameconvenio c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.aec_tipo = c.aec_tipo ");
            buf.append("   LEFT JOIN exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
            buf.append("  WHERE a.fil_codigo = ").append(examePai.getFilial().getCodigo());
            buf.append("    AND a.exa_codigo = '").append(examePai.getExame().getCodigo()).append("' ");
            buf.append("    AND a.mco_codigo = ").append(examePai.getMaterial().getCodigo());
            buf.append("    AND a.aec_tipo = '").append("R").append("' ");
            buf.append("    AND c.aec_ignorarconvenio ");
            rs = Conexao.executeQuery(st, buf.toString());
        } else {
            // The probe with rs.next() moved past the first row, so the cursor is rewound. This
            // needs the statement to produce a scrollable ResultSet, because beforeFirst throws on
            // a forward-only one.
            rs.beforeFirst();
        }
        ArrayList<DadosExames> listaExames = new ArrayList<>();
        // Each child row is turned into material and exam data and priced for the convenio before
        // being collected.
        while (rs.next()) {
            try {
                DadosMaterial material = ExameUtil.getDadosMaterial(examePai.getFilial().getCodigo().toString(), rs.getInt("material"));
                DadosExames exame = ExameUtil.getDadosExame(examePai.getFilial().getCodigo().toString(), rs.getString("exame"), material);
                // Children take the parent's method code, which is then parsed back to an integer
                // for the price calculation.
                exame.setCodMetodo(codigoMetodologia.toString());
                ExameUtil.calculaPrecoExame(examePai.getFilial().getCodigo().toString(), exame, material, convenio, true, false, true, null, null, Integer.valueOf(Integer.parseInt(exame.getCodMetodo())));
                listaExames.add(exame);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados dos exames filhos.\n" + e.getMessage(), e.getStackTrace());
                // A single failing child abandons the whole group after the error is shown.
                return null;
            }
        }
        rs.close();
        Conexao.fecharStatement(st);
        // An empty list is returned as null, the value callers read as "not a group".
        return listaExames.size() == 0 ? null : listaExames;
    }

    /**
     * One exam line of a proposal. It keeps the gross and net values and the delivery time read
     * from prazoentrega by the exam's prazo code, and orders lines by exam description.
     */
    class DadosExameNormalProposta implements Comparable {

        DadosExames exame = null;
        BigDecimal valorLiquidoExame = null;
        BigDecimal valorBrutoExame = null;
        int prazo = 0;
        String prazoDias = "";

        public DadosExameNormalProposta(String filial, DadosExames exame, RetornoDesconto desconto) {
            this.exame = exame;
            // Gross and net start equal, both scaled with the global CASAS and ROUND rather than
            // the convenio's settings.
            valorBrutoExame = exame.getValor().setScale(CASAS, ROUND);
            valorLiquidoExame = exame.getValor().setScale(CASAS, ROUND);
            if (desconto != null) {
                // A positive percentage wins over an absolute value. Example: 50.00 with 10
                // percent gives 50.00 × 90 / 100 = 45.00, and division by 100 is always exact.
                if (desconto.getPercentual() != null && desconto.getPercentual().compareTo(BigDecimal.ZERO) > 0) {
                    valorLiquidoExame = valorLiquidoExame.multiply(
                            new BigDecimal("100").subtract(desconto.getPercentual().setScale(CASAS, ROUND))).divide(new BigDecimal("100"));
                } else if (desconto.getValor() != null && desconto.getValor().compareTo(BigDecimal.ZERO) > 0) {
                    // Without a percentage, the absolute discount is subtracted from this line's
                    // value; 50.00 minus 5.00 gives 45.00.
                    valorLiquidoExame = valorLiquidoExame.subtract(desconto.getValor());
                }
            }
            // Without a prazo code, prazo stays 0 and prazoDias stays empty. A failed query is
            // only shown, leaving the same defaults.
            if (exame.getCodPrazo() != null) {
                StringBuilder buf = new StringBuilder();
                buf.append(" SELECT prz_dias as dias, prz_descricao ");
                buf.append("   FROM prazoentrega ");
                buf.append("  WHERE fil_codigo = ").append(filial);
                buf.append("    AND prz_codigo = ").append(exame.getCodPrazo());
                Statement st = Conexao.getStatement();
                try {
                    ResultSet rs = Conexao.executeQuery(st, buf.toString());
                    if (rs.next()) {
                        prazo = rs.getInt("dias");
                        prazoDias = rs.getString("prz_descricao");
                    }
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível buscar o prazo de entrega do exame." + "\n" + e.getMessage(), e.getStackTrace());
                } finally {
                    Conexao.fecharStatement(st);
                }
            }
        }

        /**
         * Any object of another type sorts before this one. Descriptions compare with
         * String.compareTo, which is case-sensitive.
         */
        public int compareTo(Object o) {
            if (!(o instanceof DadosExameNormalProposta)) {
                return -1;
            }
            DadosExameNormalProposta aux = (DadosExameNormalProposta) o;
            return exame.getDescricao().compareTo(aux.getExame().getDescricao());
        }

        public DadosExames getExame() {
            return exame;
        }

        public int getPrazoEntrega() {
            return prazo;
        }

        public BigDecimal getValorBrutoExame() {
            return valorBrutoExame;
        }

        public BigDecimal getValorLiquidoExame() {
            return valorLiquidoExame;
        }

        public String getPrazoDias() {
            return prazoDias;
        }

    }

    /**
     * Proposal content split into plain exams and grouped exams. contador numbers the groups in
     * the order they are added and afterwards equals the number of groups.
     */
    class DadosProposta {

        ArrayList<DadosExameNormalProposta> listaExamesNaoAgrupados = new ArrayList<>();
        ArrayList<DadosExameAgrupadoProposta> listaExamesAgrupados = new ArrayList<>();
        int contador = 0;

        public DadosProposta() {
        }

        /**
         * Recalculates the exam price for the convenio with its method code before wrapping it. A
         * failed calculation is shown, and the exam is still added with whatever values it already
         * held.
         */
        public void adicionaExameNormal(String filial, DadosExames exame, DadosMaterial material, DadosConvenios convenio, RetornoDesconto desconto) {
            try {
                ExameUtil.calculaPrecoExame(filial, exame, material, convenio, true, false, true, null, null, Integer.valueOf(Integer.parseInt(exame.getCodMetodo())));
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível calcular valor do exame.\n" + e.getMessage(), e.getStackTrace());
            }
            DadosExameNormalProposta aux = new DadosExameNormalProposta(filial, exame, desconto);
            listaExamesNaoAgrupados.add(aux);
        }

        /**
         * Wraps the children of a group. Each child takes the parent line's quantity and a unit
         * value equal to its total divided by that quantity; for example, 30.00 over 3 gives
         * 10.00. The group takes the next position from contador.
         */
        public void adicionaExameAgrupado(ExameMatColetaVO examePai, ArrayList<DadosExames> listaExamesFilhos, RetornoDesconto desconto, OrcamentoConvenioExameBean exameConvenio) {
            ArrayList<DadosExameNormalProposta> listaAux = new ArrayList<>();
            String filial = examePai.getFilial().getCodigo().toString();
            for (int i = 0; i < listaExamesFilhos.size(); i++) {
                listaExamesFilhos.get(i).setQuantidadeExame(exameConvenio.getQuantidadeExame());
                listaExamesFilhos.get(i).setValorUnitarioExame(listaExamesFilhos.get(i).getValorTotal().divide(new BigDecimal(exameConvenio.getQuantidadeExame().intValue()), CASAS, ROUND));
                listaAux.add(new DadosExameNormalProposta(filial, listaExamesFilhos.get(i), desconto));
            }
            listaExamesAgrupados.add(new DadosExameAgrupadoProposta(examePai, listaAux, contador++));
        }

        /**
         * Sorts plain exams by description, groups by position, and then each group's children.
         */
        public void ordenarDados() {
            Collections.sort(listaExamesNaoAgrupados);
            Collections.sort(listaExamesAgrupados);
            for (int i = 0; i < listaExamesAgrupados.size(); i++) {
                listaExamesAgrupados.get(i).ordenarDados();
            }
        }

        public ArrayList<DadosExameNormalProposta> getExamesNaoAgrupados() {
            return listaExamesNaoAgrupados;
        }

        public ArrayList<DadosExameAgrupadoProposta> getExamesAgrupados() {
            return listaExamesAgrupados;
        }

        /**
         * Sum of the gross values of plain exams, rescaled with the global settings; an empty list
         * gives zero.
         */
        public BigDecimal getValorBrutoExamesNaoAgrupados() {
            BigDecimal somatorio = BigDecimal.ZERO;
            for (DadosExameNormalProposta aux : listaExamesNaoAgrupados) {
                somatorio = somatorio.add(aux.getValorBrutoExame());
            }
            return somatorio.setScale(CASAS, ROUND);
        }

        public BigDecimal getValorLiquidoExamesNaoAgrupados() {
            BigDecimal somatorio = BigDecimal.ZERO;
            for (DadosExameNormalProposta aux : listaExamesNaoAgrupados) {
                somatorio = somatorio.add(aux.getValorLiquidoExame());
            }
            return somatorio.setScale(CASAS, ROUND);
        }

        /**
         * Net value of the plain exams plus each group's net value, rescaled once more.
         */
        public BigDecimal getValorLiquidoTodosGrupos() {
            BigDecimal somatorio = BigDecimal.ZERO;
            somatorio = getValorLiquidoExamesNaoAgrupados();
            for (DadosExameAgrupadoProposta aux : listaExamesAgrupados) {
                somatorio = somatorio.add(aux.getValorLiquidoGrupo());
            }
            return somatorio.setScale(CASAS, ROUND);
        }

        public BigDecimal getValorBrutoTodosGrupos() {
            BigDecimal somatorio = BigDecimal.ZERO;
            somatorio = getValorBrutoExamesNaoAgrupados();
            for (DadosExameAgrupadoProposta aux : listaExamesAgrupados) {
                somatorio = somatorio.add(aux.getValorBrutoGrupo());
            }
            return somatorio.setScale(CASAS, ROUND);
        }

        /**
         * Largest delivery time in days among plain exams, or 0 when there are none.
         */
        public int getPrazoEntregaExamesNaoAgrupados() {
            int prazo = 0;
            for (DadosExameNormalProposta aux : listaExamesNaoAgrupados) {
                prazo = aux.getPrazoEntrega() > prazo ? aux.getPrazoEntrega() : prazo;
            }
            return prazo;
        }
    }

    /**
     * Builds the proposal print rows for one convenio. Permitted exams of the selected quote
     * become group children or plain exams, and a quote total is computed with the minimum,
     * discount and increase. Then one row is filled from the CAMPOS_PROPOSTA names for each child
     * exam and each plain exam, group rows first, and the model is sorted on the Inmetro ordering
     * column.
     */
    private ModeloGridTable geraModeloProposta(DadosConvenios convenio, RetornoDesconto desconto, RetornoAcrescimo acrescimo, FilialBean filial, UsuarioBean usuarioLogado, LayoutBean layout) {
        try {
            //transformo a grid da lista de exames para uma classe que vai identificar se o exame está ou não em um grupo
            //para ordenar
            if (layout == null || (layout != null && Funcoes.textoVazio(layout.getProposta()))) {
                // Repeats the check made by imprimirProposta, so this method also returns null on
                // its own when there is no proposal model.
                Funcoes.mensagem(this, "Modelo de proposta não definido.", Funcoes.MENSAGEM_ERRO);
                return null;
            }

            // This local scale and rounding drive only the quote total, discount and increase; the
            // line values inside DadosProposta use CASAS and ROUND.
            int casasDecimais = ParametrosGerais.getCasasPrecoExame();
            RoundingMode arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();

            if (!Funcoes.objectIsNull(convenio) && convenio.getConvenioUtilizarCasasDecimais()) {
                casasDecimais = convenio.getConvenioCasasPrecoExame();
                arredondamentoPreco = convenio.getConvenioTipoArredondamentoPrecoRoundingMode();
            }

            DadosProposta proposta = new DadosProposta();
            BigDecimal valorTotalOrcamento = new BigDecimal(0);
            // Loads each exam's ExameMatColetaVO and method; getAgrupamentoExames then decides
            // whether the exam is a group.
            for (OrcamentoConvenioExameBean exameConvenio : getExameOrcamentoConvenioSelecionado(convenio)) {
                ExameMatColetaVO examePai = (ExameMatColetaVO) exameMatColetaService.getVO(Variaveis.filialPadrao, exameConvenio.getExame().getCodigo().toString(), exameConvenio.getMaterial().getCodigo().toString());
                MetodologiaVO metodologia = examePai.getMetodologia();
                ArrayList<DadosExames> agrupamento = getAgrupamentoExames(examePai, convenio, metodologia.getCodigo());
                ObjetoTotalExame ob = new ObjetoTotalExame((new BigDecimal(exameConvenio.getValor().toString())).setScale(casasDecimais, arredondamentoPreco));
                ob.setNaoPermitido(exameConvenio.getNaoPermitido());
                BigDecimal total = ob.getValorTotal();
                // valorTotalOrcamento adds only permitted exams, and exams that are not permitted
                // are left out of the proposal entirely.
                if (!ob.getNaoPermitido()) {
                    valorTotalOrcamento = valorTotalOrcamento.add(total);
                }
                if (!ob.getNaoPermitido()) {
                    if (agrupamento == null) {
                        DadosMaterial material = ExameUtil.getDadosMaterial(examePai.getFilial().getCodigo().toString(), examePai.getMaterial().getCodigo().intValue());
                        DadosExames exame = ExameUtil.getDadosExame(examePai.getFilial().getCodigo().toString(), examePai.getExame().getCodigo(), material);
                        exame.setCodMetodo(metodologia.getCodigo().toString());
                        exame.setQuantidadeExame(exameConvenio.getQuantidadeExame());
                        // The unit value is computed in double arithmetic from the stored value
                        // and quantity, then wrapped in a BigDecimal.
                        exame.setValorUnitarioExame(new BigDecimal(exameConvenio.getValor().doubleValue() / exameConvenio.getQuantidadeExame().intValue()));
                        exame.setValorTotal(ob.getValorCalculado());
                        proposta.adicionaExameNormal(examePai.getFilial().getCodigo().toString(), exame, material, convenio, desconto);
                    } else {
                        proposta.adicionaExameAgrupado(examePai, agrupamento, desconto, exameConvenio);
                    }
                }
            }

            // The total is raised to the convenio's additional minimum requisition value when it
            // falls below it; for example, 80.00 becomes 100.00.
            BigDecimal valorMinimo = new BigDecimal(convenio.getValorAdicionalMinimoRequisicao());
            if (valorTotalOrcamento.doubleValue() < valorMinimo.doubleValue()) {
                valorTotalOrcamento = valorMinimo;
            }

            // The discount and increase values are replaced by their percentage of that total, so
            // a percentage of zero gives a value of zero. Example: 300.00 at 10 percent gives a
            // discount of 30.00.
            if (desconto != null) {
                desconto.setValor(calcularPercentual(desconto.getPercentual(), valorTotalOrcamento, casasDecimais, arredondamentoPreco).setScale(2, arredondamentoPreco));
            }

            if (acrescimo != null) {
                acrescimo.setValor(calcularPercentual(acrescimo.getPercentual(), valorTotalOrcamento, casasDecimais, arredondamentoPreco).setScale(2, arredondamentoPreco));
            }

            // Final total: for example, 300.00 + 0.00 - 30.00 = 270.00, floored at the minimum
            // again.
            if (valorTotalOrcamento != null) {
                if (acrescimo != null) {
                    valorTotalOrcamento = valorTotalOrcamento.add(acrescimo.getValor());
                }
                if (desconto != null) {
                    valorTotalOrcamento = valorTotalOrcamento.subtract(desconto.getValor());
                }
                if (valorTotalOrcamento.doubleValue() < valorMinimo.doubleValue()) {
                    valorTotalOrcamento = valorMinimo;
                }
            }

            // Columns are the CAMPOS_PROPOSTA names plus the ordering column, located by name with
            // findColumn.
            ModeloGridTable modeloImpressao = new ModeloGridTable(ArraysUtil.concatenar(evtevex.laboratorio.util.impressao.Impressao.CAMPOS_PROPOSTA, new String[]{CAMPO_ORDENACAO_INMETRO}));
            ArrayList<DadosExameAgrupadoProposta> agrupados = proposta.getExamesAgrupados();
            //verifica se possui exame com selo inmetro
            boolean temExameCertificadoInmetro = false;
            // Group children are checked first. Plain exams are checked only after the group rows
            // have been written, so group rows carry the children's result alone.
            for (DadosExameAgrupadoProposta exm : agrupados) {
                for (DadosExameNormalProposta exm2 : exm.listaExamesFilhos) {
                    temExameCertificadoInmetro = exm2.getExame().isInmetro();
                    if (temExameCertificadoInmetro) {
                        break;
                    }
                }
                if (temExameCertificadoInmetro) {
                    break;
                }
            }

            // One row per child exam, in group order and then in child order by description, as
            // sorted when each group was built.
            for (DadosExameAgrupadoProposta exameAgrupado : agrupados) {
                for (DadosExameNormalProposta exameFilho : exameAgrupado.listaExamesFilhos) {
                    Object[] linha = new Object[modeloImpressao.getColumnCount()];
                    for (String s : evtevex.laboratorio.util.impressao.Impressao.CAMPOS_PROPOSTA) {
                        int col = modeloImpressao.findColumn(s);
                        if (col > -1) {
                            if (s.equalsIgnoreCase("codigoConvenio")) {
                                linha[col] = convenio.getCodigo();
                            } else if (s.equalsIgnoreCase("descricaoConvenio")) {
                                linha[col] = convenio.getRazaoSocial();
                            } else if (s.equalsIgnoreCase("contatoConvenio")) {
                                linha[col] = convenio.getContato();
                            } else if (s.equalsIgnoreCase("foneConvenio")) {
                                linha[col] = convenio.getTelefone();
                            } else if (s.equalsIgnoreCase("emailConvenio")) {
                                linha[col] = convenio.getEmail();
                            } else if (s.equalsIgnoreCase("cidadeConvenio")) {
                                linha[col] = convenio.getCidade();
                            } else if (s.equalsIgnoreCase("ufConvenio")) {
                                linha[col] = convenio.getUf();
                            } else if (s.equalsIgnoreCase("cnpjCpfConvenio")) {
                                linha[col] = convenio.getCnpj();
                            } else if (s.equalsIgnoreCase("dataOrcamento")) {
                                linha[col] = Funcoes.formataData("dd/MM/yyyy HH:mm", getOrcamentoSelecionado().getDataHora());
                            } else if (s.equalsIgnoreCase("codigoOrcamento")) {
                                linha[col] = getOrcamentoSelecionado().getCodigo().toString();
                            } else if (s.equalsIgnoreCase("codigoGrupoPrincipal")) {
                                // Group rows carry the group's position, which is 0 for the first
                                // group added.
                                linha[col] = exameAgrupado.posicao;
                            } else if (s.equalsIgnoreCase("descricaoGrupoPrincipal")) {
                                linha[col] = exameAgrupado.examePai.getExame().getDescricao();
                            } else if (s.equalsIgnoreCase("codigoGrupoExame")) {
                                linha[col] = exameFilho.getExame().getCodigoGrupo();
                            } else if (s.equalsIgnoreCase("descricaoGrupoExame")) {
                                linha[col] = exameFilho.getExame().getDescricaoGrupo();
                            } else if (s.equalsIgnoreCase("certificadoInmetroExame")) {
                                linha[col] = exameFilho.getExame().isInmetro();
                            } else if (s.equalsIgnoreCase("codigoExame")) {
                                linha[col] = exameFilho.getExame().getCodigo();
                            } else if (s.equalsIgnoreCase("possuiExameCertificadoInmetro")) {
                                linha[col] = temExameCertificadoInmetro;
                            } else if (s.equalsIgnoreCase("descricaoExame")) {
                                linha[col] = exameFilho.getExame().getDescricao();
                            } else if (s.equalsIgnoreCase("codigoMetodologiaExame")) {
                                linha[col] = exameFilho.getExame().getCodMetodo();
                            } else if (s.equalsIgnoreCase("descricaoMetodologiaExame")) {
                                linha[col] = exameFilho.getExame().getDescMetodo();
                            } else if (s.equalsIgnoreCase("valorExame")) {
                                // valorExame is the exam's value times its quantity, at two
                                // places.
                                linha[col] = exameFilho.getExame().getValor().multiply(new BigDecimal(exameFilho.getExame().getQuantidadeExame().intValue())).setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("valorBrutoGrupo")) {
                                linha[col] = exameAgrupado.getValorBrutoGrupo();
                            } else if (s.equalsIgnoreCase("valorLiquidoGrupo")) {
                                linha[col] = exameAgrupado.getValorLiquidoGrupo();
                            } else if (s.equalsIgnoreCase("somatorioValorLiquidoGrupos")) {
                                linha[col] = proposta.getValorLiquidoTodosGrupos();
                            } else if (s.equalsIgnoreCase("prazoEntregaGrupoPrincipal")) {
                                linha[col] = exameAgrupado.getPrazoEntrega();
                            } else if (s.equalsIgnoreCase("percentualDesconto")) {
                                linha[col] = desconto.getPercentual();
                            } else if (s.equalsIgnoreCase("fantasiaConvenio")) {
                                linha[col] = convenio.getFantasia();
                            } else if (s.equalsIgnoreCase("valorDesconto")) {
                                linha[col] = desconto.getValor().setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("valorAcrescimo")) {
                                linha[col] = acrescimo.getValor().setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("percentualAcrescimo")) {
                                linha[col] = acrescimo.getPercentual();
                            } else if (s.equalsIgnoreCase("codigoFilial")) {
                                linha[col] = filial.getCodigo();
                            } else if (s.equalsIgnoreCase("razaoSocialFilial")) {
                                linha[col] = filial.getRazaoSocial();
                            } else if (s.equalsIgnoreCase("descricaoFilial")) {
                                linha[col] = filial.getDescricao();
                            } else if (s.equalsIgnoreCase("foneFilial")) {
                                linha[col] = filial.getFone();
                            } else if (s.equalsIgnoreCase("nomeCidade")) {
                                linha[col] = getDescricaoNomeCidadeFilial(filial);
                            } else if (s.equalsIgnoreCase("estadoCidade")) {
                                linha[col] = getDescricaoUfCidadeFilial(filial);
                            } else if (s.equalsIgnoreCase("cnpjFilial")) {
                                linha[col] = filial.getCnpj();
                            } else if (s.equalsIgnoreCase("enderecoFilial")) {
                                linha[col] = filial.getEndereco();
                            } else if (s.equalsIgnoreCase("complementoFilial")) {
                                linha[col] = filial.getComplemento();
                            } else if (s.equalsIgnoreCase("nomeBairro")) {
                                linha[col] = getDescricaoBairroFilial(filial);
                            } else if (s.equalsIgnoreCase("assinaturaUsuario")) {
                                linha[col] = (orcamentoBean != null && orcamentoBean.getUsuario() != null) ? orcamentoBean.getUsuario().getAssinatura() : "";
                            } else if (s.equalsIgnoreCase("nomeUsuarioLogado")) {
                                linha[col] = usuarioLogado.getNome();
                            } else if (s.equalsIgnoreCase("assinaturaUsuarioLogado")) {
                                linha[col] = usuarioLogado.getAssinatura();
                            } else if (s.equalsIgnoreCase("dataHoraOrcamento")) {
                                linha[col] = orcamentoBean != null ? orcamentoBean.getDataHora() : "";
                            } else if (s.equalsIgnoreCase("codigoOrcamento")) {
                                linha[col] = orcamentoBean != null ? orcamentoBean.getCodigo() : "";
                            } else if (s.equalsIgnoreCase("cnpjEmpresa")) {
                                String cnpj = "";
                                if (!Funcoes.objectIsNull(orcamentoBean.getPaciente())) {
                                    cnpj = orcamentoBean.getPaciente().getCNPJ();
                                }
                                linha[col] = cnpj;
                            } else if (s.equalsIgnoreCase("cpfPaciente")) {
                                String cpf = "";
                                if (!Funcoes.objectIsNull(orcamentoBean.getPaciente())) {
                                    cpf = orcamentoBean.getPaciente().getCpf();
                                }
                                linha[col] = cpf;
                            } else if (s.equalsIgnoreCase("codigoPaciente")) {
                                linha[col] = (orcamentoBean != null && orcamentoBean.getPaciente() != null) ? orcamentoBean.getPaciente().getCodigo().intValue() : 0;
                            } else if (s.equalsIgnoreCase("nomePaciente")) {
                                linha[col] = (orcamentoBean != null && orcamentoBean.getPaciente() != null) ? orcamentoBean.getPaciente().getNome() : "";
                            } else if (s.equalsIgnoreCase("solicitanteOrcamento")) {
                                linha[col] = (orcamentoBean != null) ? orcamentoBean.getSolicitante() : "";
                            } else if (s.equalsIgnoreCase("proprietarioOrcamento")) {
                                linha[col] = orcamentoBean != null ? orcamentoBean.getProprietario() : "";
                            } else if (s.equalsIgnoreCase("animalOrcamento")) {
                                linha[col] = (orcamentoBean != null && orcamentoBean.getPaciente() != null) ? orcamentoBean.getPaciente().getNome() : "";
                            } else if (s.equalsIgnoreCase("foneOrcamento")) {
                                linha[col] = (orcamentoBean != null) ? orcamentoBean.getFone() : "";
                            } else if (s.equalsIgnoreCase("contatoOrcamento")) {
                                linha[col] = (orcamentoBean != null) ? orcamentoBean.getContato() : "";
                            } else if (s.equalsIgnoreCase("emailOrcamento")) {
                                linha[col] = (orcamentoBean != null) ? orcamentoBean.getEmail() : "";
                            } else if (s.equalsIgnoreCase("validadeOrcamento")) {
                                linha[col] = (orcamentoBean != null) ? orcamentoBean.getValidade() : "";
                            } else if (s.equalsIgnoreCase("observacaoOrcamento")) {
                                linha[col] = (orcamentoBean != null) ? orcamentoBean.getObservacao() : "";
                            } else if (s.equalsIgnoreCase("faxFilial")) {
                                linha[col] = filial.getFax();
                            } else if (s.equalsIgnoreCase("cepFilial")) {
                                linha[col] = filial.getCep();
                            } else if (s.equalsIgnoreCase("codigoUsuarioLogado")) {
                                linha[col] = usuarioLogado.getCodigo();
                            } else if (s.equalsIgnoreCase("codigoUsuario")) {
                                linha[col] = (orcamentoBean != null && orcamentoBean.getUsuario() != null) ? orcamentoBean.getUsuario().getCodigo() : "";
                            } else if (s.equalsIgnoreCase("nomeUsuario")) {
                                linha[col] = (orcamentoBean != null && orcamentoBean.getUsuario() != null) ? orcamentoBean.getUsuario().getNome() : "";
                            } else if (s.equalsIgnoreCase("assinaturaUsuario")) {
                                linha[col] = (orcamentoBean != null && orcamentoBean.getUsuario() != null) ? orcamentoBean.getUsuario().getAssinatura() : "";
                            } else if (s.equalsIgnoreCase("foneContatoOrcamento")) {
                                linha[col] = (orcamentoBean != null && orcamentoBean.getFoneContato() != null) ? orcamentoBean.getFoneContato() : "";
                            } else if (s.equalsIgnoreCase("materialColetadoExame")) {
                                linha[col] = exameFilho.getExame().getMaterialColetadoExame();
                            } else if (s.equalsIgnoreCase("abreviaturaMaterialColetadoExame")) {
                                linha[col] = exameFilho.getExame().getAbreviaturaMaterialColetadoExame();
                            } else if (s.equalsIgnoreCase("terceirizado")) {
                                linha[col] = exameFilho.getExame().getTerceirizado();
                            } else if (s.equalsIgnoreCase("valorUnitarioExame")) {
                                linha[col] = exameFilho.getExame().getValor().setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("valorTotalExame")) {
                                linha[col] = exameFilho.getExame().getValorTotal().setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("quantidadeExameOrcamento")) {
                                linha[col] = exameFilho.getExame().getQuantidadeExame();
                            } else if (s.equalsIgnoreCase("valorTotalOrcamento")) {
                                linha[col] = valorTotalOrcamento.setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("descricaoPrazoEntregaExame")) {
                                linha[col] = null != exameFilho.getPrazoDias() ? exameFilho.getPrazoDias() : "9090";
                            }
                        }
                        String tmp = (exameFilho.getExame().isInmetro() ? "a" : "z") + modeloImpressao.getRowCount();
                        linha[modeloImpressao.findColumn(CAMPO_ORDENACAO_INMETRO)] = tmp;
                    }
                    // A child row is added once its field loop has finished.
                    modeloImpressao.addLine(linha);
                }
            }
            //verifica agora se existe algum não agrupado e cuspe
            if (!temExameCertificadoInmetro) {
                // The plain exams are checked only if no group child was certified.
                for (DadosExameNormalProposta exame : proposta.listaExamesNaoAgrupados) {
                    temExameCertificadoInmetro = exame.getExame().isInmetro();
                    if (temExameCertificadoInmetro) {
                        break;
                    }
                }
            }
            // One row per plain exam. Group-level columns use the plain-exam totals, and
            // codigoGrupoPrincipal holds contador, which equals the number of groups. So with two
            // groups at positions 0 and 1, the plain rows get 2.
            for (DadosExameNormalProposta exame : proposta.listaExamesNaoAgrupados) {
                Object[] linha = new Object[modeloImpressao.getColumnCount()];
                for (String s : evtevex.laboratorio.util.impressao.Impressao.CAMPOS_PROPOSTA) {
                    int col = modeloImpressao.findColumn(s);
                    if (col > -1) {
                        if (s.equalsIgnoreCase("codigoConvenio")) {
                            linha[col] = convenio.getCodigo();
                        } else if (s.equalsIgnoreCase("descricaoConvenio")) {
                            linha[col] = convenio.getRazaoSocial();
                        } else if (s.equalsIgnoreCase("contatoConvenio")) {
                            linha[col] = convenio.getContato();
                        } else if (s.equalsIgnoreCase("foneConvenio")) {
                            linha[col] = convenio.getTelefone();
                        } else if (s.equalsIgnoreCase("emailConvenio")) {
                            linha[col] = convenio.getEmail();
                        } else if (s.equalsIgnoreCase("cidadeConvenio")) {
                            linha[col] = convenio.getCidade();
                        } else if (s.equalsIgnoreCase("ufConvenio")) {
                            linha[col] = convenio.getUf();
                        } else if (s.equalsIgnoreCase("cnpjCpfConvenio")) {
                            linha[col] = convenio.getCnpj();
                        } else if (s.equalsIgnoreCase("senhaWebConvenio")) {
                            linha[col] = convenio.getSenhaWebConvenio();
                        } else if (s.equalsIgnoreCase("dataOrcamento")) {
                            linha[col] = Funcoes.formataData("dd/MM/yyyy HH:mm", getOrcamentoSelecionado().getDataHora());
                        } else if (s.equalsIgnoreCase("codigoOrcamento")) {
                            linha[col] = getOrcamentoSelecionado().getCodigo().toString();
                        } else if (s.equalsIgnoreCase("codigoGrupoPrincipal")) {
                            linha[col] = proposta.contador;
                        } else if (s.equalsIgnoreCase("descricaoGrupoPrincipal")) {
                            linha[col] = "";
                        } else if (s.equalsIgnoreCase("codigoGrupoExame")) {
                            linha[col] = exame.getExame().getCodigoGrupo();
                        } else if (s.equalsIgnoreCase("descricaoGrupoExame")) {
                            linha[col] = exame.getExame().getDescricaoGrupo();
                        } else if (s.equalsIgnoreCase("codigoExame")) {
                            linha[col] = exame.getExame().getCodigo();
                        } else if (s.equalsIgnoreCase("possuiExameCertificadoInmetro")) {
                            linha[col] = temExameCertificadoInmetro;
                        } else if (s.equalsIgnoreCase("certificadoInmetroExame")) {
                            linha[col] = exame.getExame().isInmetro();
                        } else if (s.equalsIgnoreCase("descricaoExame")) {
                            linha[col] = exame.getExame().getDescricao();
                        } else if (s.equalsIgnoreCase("codigoMetodologiaExame")) {
                            linha[col] = exame.getExame().getCodMetodo();
                        } else if (s.equalsIgnoreCase("descricaoMetodologiaExame")) {
                            linha[col] = exame.getExame().getDescMetodo();
                        } else if (s.equalsIgnoreCase("valorExame")) {
                            linha[col] = exame.getExame().getValor().multiply(new BigDecimal(exame.getExame().getQuantidadeExame().intValue())).setScale(2, arredondamentoPreco);
                        } else if (s.equalsIgnoreCase("valorTotalExame")) {
                            linha[col] = exame.getExame().getValorTotal().setScale(2, arredondamentoPreco);
                        } else if (s.equalsIgnoreCase("valorBrutoGrupo")) {
                            linha[col] = proposta.getValorBrutoExamesNaoAgrupados();
                        } else if (s.equalsIgnoreCase("valorLiquidoGrupo")) {
                            linha[col] = proposta.getValorLiquidoExamesNaoAgrupados();
                        } else if (s.equalsIgnoreCase("somatorioValorLiquidoGrupos")) {
                            linha[col] = proposta.getValorLiquidoTodosGrupos();
                        } else if (s.equalsIgnoreCase("somatorioValorBrutoGrupos")) {
                            linha[col] = proposta.getValorBrutoTodosGrupos();
                        } else if (s.equalsIgnoreCase("prazoEntregaGrupoPrincipal")) {
                            linha[col] = proposta.getPrazoEntregaExamesNaoAgrupados();
                        } else if (s.equalsIgnoreCase("percentualDesconto")) {
                            linha[col] = desconto.getPercentual();
                        } else if (s.equalsIgnoreCase("fantasiaConvenio")) {
                            linha[col] = convenio.getFantasia();
                        } else if (s.equalsIgnoreCase("valorDesconto")) {
                            linha[col] = desconto.getValor().setScale(2, arredondamentoPreco);
                        } else if (s.equalsIgnoreCase("valorAcrescimo")) {
                            linha[col] = acrescimo.getValor().setScale(2, arredondamentoPreco);
                        } else if (s.equalsIgnoreCase("percentualAcrescimo")) {
                            linha[col] = acrescimo.getPercentual();
                        } else if (s.equalsIgnoreCase("codigoFilial")) {
                            linha[col] = filial.getCodigo();
                        } else if (s.equalsIgnoreCase("razaoSocialFilial")) {
                            linha[col] = filial.getRazaoSocial();
                        } else if (s.equalsIgnoreCase("descricaoFilial")) {
                            linha[col] = filial.getDescricao();
                        } else if (s.equalsIgnoreCase("foneFilial")) {
                            linha[col] = filial.getFone();
                        } else if (s.equalsIgnoreCase("nomeCidade")) {
                            linha[col] = getDescricaoNomeCidadeFilial(filial);
                        } else if (s.equalsIgnoreCase("estadoCidade")) {
                            linha[col] = getDescricaoUfCidadeFilial(filial);
                        } else if (s.equalsIgnoreCase("cnpjFilial")) {
                            linha[col] = filial.getCnpj();
                        } else if (s.equalsIgnoreCase("enderecoFilial")) {
                            linha[col] = filial.getEndereco();
                        } else if (s.equalsIgnoreCase("complementoFilial")) {
                            linha[col] = filial.getComplemento();
                        } else if (s.equalsIgnoreCase("nomeBairro")) {
                            linha[col] = getDescricaoBairroFilial(filial);
                        } else if (s.equalsIgnoreCase("assinaturaUsuario")) {
                            linha[col] = (orcamentoBean != null && orcamentoBean.getUsuario() != null) ? orcamentoBean.getUsuario().getAssinatura() : "";
                        } else if (s.equalsIgnoreCase("codigoUsuarioLogado")) {
                            linha[col] = usuarioLogado.getCodigo();
                        } else if (s.equalsIgnoreCase("nomeUsuarioLogado")) {
                            linha[col] = usuarioLogado.getNome();
                        } else if (s.equalsIgnoreCase("assinaturaUsuarioLogado")) {
                            linha[col] = usuarioLogado.getAssinatura();
                        } else if (s.equalsIgnoreCase("dataHoraOrcamento")) {
                            linha[col] = orcamentoBean != null ? orcamentoBean.getDataHora() : "";
                        } else if (s.equalsIgnoreCase("codigoOrcamento")) {
                            linha[col] = orcamentoBean != null ? orcamentoBean.getCodigo() : "";
                        } else if (s.equalsIgnoreCase("cnpjEmpresa")) {
                            String cnpj = "";
                            if (!Funcoes.objectIsNull(orcamentoBean.getPaciente())) {
                                cnpj = orcamentoBean.getPaciente().getCNPJ();
                            }
                            linha[col] = cnpj;
                        } else if (s.equalsIgnoreCase("cpfPaciente")) {
                            String cpf = "";
                            if (!Funcoes.objectIsNull(orcamentoBean.getPaciente())) {
                                cpf = orcamentoBean.getPaciente().getCpf();
                            }
                            linha[col] = cpf;
                        } else if (s.equalsIgnoreCase("codigoPaciente")) {
                            linha[col] = (orcamentoBean != null && orcamentoBean.getPaciente() != null) ? orcamentoBean.getPaciente().getCodigo().intValue() : 0;
                        } else if (s.equalsIgnoreCase("nomePaciente")) {
                            linha[col] = (orcamentoBean != null && orcamentoBean.getPaciente() != null) ? orcamentoBean.getPaciente().getNome() : "";
                        } else if (s.equalsIgnoreCase("solicitanteOrcamento")) {
                            linha[col] = (orcamentoBean != null) ? orcamentoBean.getSolicitante() : "";
                        } else if (s.equalsIgnoreCase("proprietarioOrcamento")) {
                            linha[col] = orcamentoBean != null ? orcamentoBean.getProprietario() : "";
                        } else if (s.equalsIgnoreCase("animalOrcamento")) {
                            linha[col] = (orcamentoBean != null && orcamentoBean.getPaciente() != null) ? orcamentoBean.getPaciente().getNome() : "";
                        } else if (s.equalsIgnoreCase("foneOrcamento")) {
                            linha[col] = (orcamentoBean != null) ? orcamentoBean.getFone() : "";
                        } else if (s.equalsIgnoreCase("contatoOrcamento")) {
                            linha[col] = (orcamentoBean != null) ? orcamentoBean.getContato() : "";
                        } else if (s.equalsIgnoreCase("emailOrcamento")) {
                            linha[col] = (orcamentoBean != null) ? orcamentoBean.getEmail() : "";
                        } else if (s.equalsIgnoreCase("validadeOrcamento")) {
                            linha[col] = (orcamentoBean != null) ? orcamentoBean.getValidade() : "";
                        } else if (s.equalsIgnoreCase("observacaoOrcamento")) {
                            linha[col] = (orcamentoBean != null) ? orcamentoBean.getObservacao() : "";
                        } else if (s.equalsIgnoreCase("faxFilial")) {
                            linha[col] = filial.getFax();
                        } else if (s.equalsIgnoreCase("cepFilial")) {
                            linha[col] = filial.getCep();
                        } else if (s.equalsIgnoreCase("codigoUsuario")) {
                            linha[col] = (orcamentoBean != null && orcamentoBean.getUsuario() != null) ? orcamentoBean.getUsuario().getCodigo() : "";
                        } else if (s.equalsIgnoreCase("nomeUsuario")) {
                            linha[col] = (orcamentoBean != null && orcamentoBean.getUsuario() != null) ? orcamentoBean.getUsuario().getNome() : "";
                        } else if (s.equalsIgnoreCase("assinaturaUsuario")) {
                            linha[col] = (orcamentoBean != null && orcamentoBean.getUsuario() != null) ? orcamentoBean.getUsuario().getAssinatura() : "";
                        } else if (s.equalsIgnoreCase("foneContatoOrcamento")) {
                            linha[col] = (orcamentoBean != null) ? orcamentoBean.getFoneContato() : "";
                        } else if (s.equalsIgnoreCase("materialColetadoExame")) {
                            linha[col] = exame.getExame().getMaterialColetadoExame();
                        } else if (s.equalsIgnoreCase("abreviaturaMaterialColetadoExame")) {
                            linha[col] = exame.getExame().getAbreviaturaMaterialColetadoExame();
                        } else if (s.equalsIgnoreCase("terceirizado")) {
                            linha[col] = exame.getExame().getTerceirizado();
                        } else if (s.equalsIgnoreCase("valorUnitarioExame")) {
                            linha[col] = exame.getExame().getValor().setScale(2, arredondamentoPreco);
                        } else if (s.equalsIgnoreCase("quantidadeExameOrcamento")) {
                            linha[col] = exame.getExame().getQuantidadeExame();
                        } else if (s.equalsIgnoreCase("limiteDeDeteccaoExame")) {
                            linha[col] = exame.getExame().getLimiteDeDeteccao();
                        } else if (s.equalsIgnoreCase("valorTotalOrcamento")) {
                            linha[col] = valorTotalOrcamento.setScale(2, arredondamentoPreco);
                        } else if (s.equalsIgnoreCase("descricaoPrazoEntregaExame")) {
                            linha[col] = null != exame.getPrazoDias() ? exame.getPrazoDias() : "9090";
                        }
                    }
                }
                // Uses the same ordering key as the group rows, continuing the row count.
                String tmp = (exame.getExame().isInmetro() ? "a" : "z") + modeloImpressao.getRowCount();
                linha[modeloImpressao.findColumn(CAMPO_ORDENACAO_INMETRO)] = tmp;
                modeloImpressao.addLine(linha);
            }
            // The final sort on the ordering key puts certified exams first across both group rows
            // and plain rows.
            modeloImpressao.ordenarColunas(modeloImpressao.findColumn(CAMPO_ORDENACAO_INMETRO));
            return modeloImpressao;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível imprimir proposta", e.getStackTrace());
        }
        // After an error, returns an empty model with the CAMPOS_PROPOSTA columns and no ordering
        // column, so the caller still receives a non-null model.
        return new ModeloGridTable(evtevex.laboratorio.util.impressao.Impressao.CAMPOS_PROPOSTA);
    }

    /**
     * Each of these helpers returns an empty text when the branch has no district or city.
     */
    private String getDescricaoBairroFilial(FilialBean filial) {
        if (filial.getBairro() == null) {
            return "";
        }
        return filial.getBairro().getDescricao();
    }

    private String getDescricaoUfCidadeFilial(FilialBean filial) {
        if (filial.getCidade() == null) {
            return "";
        }
        return filial.getCidade().getUf();
    }

    private String getDescricaoNomeCidadeFilial(FilialBean filial) {
        if (filial.getCidade() == null) {
            return "";
        }
        return filial.getCidade().getNome();
    }

    /**
     * Enables filters and actions only while the base class status is 2 or 3, and Imprimir also
     * needs at least one row. Requisição is visible only when a Cliente instance exists and its
     * station socket's getSituacaoBloqueio returns true.
     */
    protected void controlaCampos() {
        botaoNovo.setEnabled(true);
        botaoFechar.setEnabled(true);
        buttonDataFinal.setEnabled(habilitaDesabilitaCampo());
        buttonDataFinalAprovacao.setEnabled(habilitaDesabilitaCampo());
        buttonDataInicial.setEnabled(habilitaDesabilitaCampo());
        buttonDataInicialAprovacao.setEnabled(habilitaDesabilitaCampo());
        buttonVisualizaExame.setEnabled(habilitaDesabilitaCampo());
        buttonConsultar.setEnabled(habilitaDesabilitaCampo());
        buttonImprimir.setEnabled(habilitaDesabilitaCampo() && !gridVazia());
        buttonRequisicao.setEnabled(habilitaDesabilitaCampo());
        textFieldDataFinal.setEnabled(habilitaDesabilitaCampo());
        textFieldDataFinalAprovacao.setEnabled(habilitaDesabilitaCampo());
        textFieldDataInicial.setEnabled(habilitaDesabilitaCampo());
        textFieldDataInicialAprovacao.setEnabled(habilitaDesabilitaCampo());
        textFieldSolicitante.setEnabled(habilitaDesabilitaCampo());
        itemFiltroUsuario.setEnabled(habilitaDesabilitaCampo());
        itemFiltroCliente.setEnabled(habilitaDesabilitaCampo());
        exibiOrcamentoComRequisicao.setEnabled(habilitaDesabilitaCampo());
        buttonRequisicao.setVisible(Cliente.getInstancia() != null && Cliente.getInstancia().getSocketEstacao().getSituacaoBloqueio());
    }

    private boolean gridVazia() {
        return modelo.getRowCount() == 0;
    }

    private boolean habilitaDesabilitaCampo() {
        return getStatus() == 3 || getStatus() == 2;
    }

    /**
     * Clears the filter fields, unchecks both filter items and the requisition checkbox, and
     * clears the grid together with its colors.
     */
    protected void limparCampos() {
        textFieldDataFinal.clear();
        textFieldDataFinalAprovacao.clear();
        textFieldDataInicial.clear();
        textFieldDataInicialAprovacao.clear();
        textFieldSolicitante.clear();
        itemFiltroUsuario.setSelected(false);
        itemFiltroCliente.setSelected(false);
        modelo.clear();
        renderer.limpar();
        exibiOrcamentoComRequisicao.setSelected(false);
    }

    /**
     * The base class search, fill, copy and lookup hooks play no part in this screen and return
     * null or do nothing.
     */
    protected AbstractThreadBean pesquisar() {
        return null;
    }

    protected AbstractThreadBean getBeanPreenchido() {
        return null;
    }

    protected void preencherCampos(AbstractThreadBean bean) {
    }

    protected String getCopiaFiliais() {
        return null;
    }

    /**
     * The base class validation always reports false; this screen's own check is
     * validaCampos(boolean).
     */
    public boolean validaCampos() {
        return false;
    }

    public String getRetornoParaPesquisa() {
        return null;
    }

    public String getCampoRetornoParaPesquisa() {
        return null;
    }

    public void novo() {
        super.novo();
    }

    /**
     * Closing only hides the screen, so its state, including the last grid and cached bean, is
     * kept.
     */
    public void fechar() {
        setVisible(false);
    }

    /**
     * Dialog listing the exams a quote has for one convenio, with a hidden column holding each
     * OrcamentoConvenioExameBean. Its constructor fills the dialog, shows it and blocks until it
     * closes; after that, getOK and getOrcamentoConvenioExameBeanSelcionado report the user's
     * choice.
     */
    private class VisualizaExameOrcamento extends AbstractDialogoOKCancelar {

        /**
         * The seven headers take indexes 0 to 6, so index 7 is the hidden eighth value of each
         * row.
         */
        private static final int POSICAO_EXAME_CONVENIO = 7;
        private ModeloGridTable modelo = new ModeloGridTable(new String[]{"#", "Cód. Exame", "Exame", "Material", "Unitário", "Qtde", "Total"});
        private JTable tabela = new JTable(modelo);
        private JScrollPane scrollPaneTabela = new JScrollPane(tabela);

        public VisualizaExameOrcamento(Component pai, String titulo, OrcamentoBean orcamentoBeanSelecionado, DadosConvenios dadosConvenios, boolean alterarBotoes) {
            super((Frame) pai, titulo);
            // View-only mode hides OK and turns the cancel button into Fechar with mnemonic F.
            if (alterarBotoes) {
                getBotaoOK().setVisible(false);
                getBotaoCancelar().setText("Fechar");
                getBotaoCancelar().setMnemonic('F');
            }
            // Keys of the rows already shown, used to skip repeats.
            Set<String> lista = new HashSet<>();
            int numeroLinha = 1;
            for (OrcamentoConvenioBean orcamentoConvenioBean : orcamentoBeanSelecionado.getConvenios()) {
                for (OrcamentoConvenioExameBean orcamentoConvenioExameBean : orcamentoConvenioBean.getExames()) {
                    // Exams are scanned in every convenio entry of the quote but kept only when
                    // their own convenio code matches the chosen one.
                    if (dadosConvenios.getCodigo() != orcamentoConvenioExameBean.getConvenio().getCodigo().intValue()) {
                        continue;
                    }
                    // The duplicate key joins exam description, material description, convenio
                    // name and formatted value. A second exam with the same four parts is shown
                    // only once, and row numbers advance only for rows that are shown.
                    String descricao = orcamentoConvenioExameBean.getExame().getDescricao() + orcamentoConvenioExameBean.getMaterial().getDescricao() + orcamentoConvenioExameBean.getConvenio().getFantasia() + Funcoes.formataDecimal(orcamentoConvenioExameBean.getValor().doubleValue());
                    if (!lista.contains(descricao)) {
                        modelo.addLine(
                                new Object[]{
                                    numeroLinha,
                                    orcamentoConvenioExameBean.getExame().getCodigo(),
                                    orcamentoConvenioExameBean.getExame().getDescricao(),
                                    orcamentoConvenioExameBean.getMaterial().getAbreviatura(),
                                    Funcoes.formataDecimal(orcamentoConvenioExameBean.getValor().doubleValue() / orcamentoConvenioExameBean.getQuantidadeExame().intValue()),
                                    orcamentoConvenioExameBean.getQuantidadeExame(),
                                    Funcoes.formataDecimal(orcamentoConvenioExameBean.getValor().doubleValue()),
                                    orcamentoConvenioExameBean
                                }
                        );
                        lista.add(descricao);
                        numeroLinha++;
                    }
                }
            }
            getPanelCentral().setLayout(new BorderLayout());
            getPanelCentral().setBorder(ScreenUtil.criarBordaVazia());
            getPanelCentral().add(scrollPaneTabela, BorderLayout.CENTER);
            modelo.setColumnSize(new int[]{35, 100, 0, 70, 70, 70, 70}, tabela);
            setSize(new Dimension(700, 400));
            setLocationRelativeTo(getParent());
            setResizable(false);
            // The dialog is modal, so the setVisible call below blocks the constructor until the
            // dialog closes.
            setModal(true);
            setVisible(true);
        }

        /**
         * Returns the bean of the selected row, or null when no row is selected.
         */
        public OrcamentoConvenioExameBean getOrcamentoConvenioExameBeanSelcionado() {
            if (tabela.getSelectedRow() >= 0) {
                return (OrcamentoConvenioExameBean) modelo.getValueAt(tabela.getSelectedRow(), POSICAO_EXAME_CONVENIO);
            } else {
                return null;
            }
        }
    }

    /**
     * A group of proposal lines under one parent exam. Its position sets the group order and the
     * printed group code, and prazo holds the largest delivery time among the children.
     */
    class DadosExameAgrupadoProposta implements Comparable {

        ExameMatColetaVO examePai = null;
        ArrayList<DadosExameNormalProposta> listaExamesFilhos = null;
        Integer posicao = -1;
        int prazo = 0;

        public DadosExameAgrupadoProposta(ExameMatColetaVO examePai, ArrayList<DadosExameNormalProposta> listaExamesFilhos, int posicao) {
            this.examePai = examePai;
            this.listaExamesFilhos = listaExamesFilhos;
            this.posicao = posicao;
            //retorna o maior dos prazos para exibição depois
            for (int i = 0; i < listaExamesFilhos.size(); i++) {
                prazo = listaExamesFilhos.get(i).prazo > prazo ? listaExamesFilhos.get(i).prazo : prazo;
            }
            // Children are sorted by description as soon as the group is built.
            ordenarDados();
        }

        public void ordenarDados() {
            Collections.sort(listaExamesFilhos);
        }

        /**
         * Groups sort by position, that is, in the order they were added; any object of another
         * type sorts before.
         */
        public int compareTo(Object o) {
            if (!(o instanceof DadosExameAgrupadoProposta)) {
                return -1;
            }
            DadosExameAgrupadoProposta aux = (DadosExameAgrupadoProposta) o;
            return posicao.compareTo(aux.posicao);
        }

        public int getPrazoEntrega() {
            return prazo;
        }

        /**
         * Sum of the children's gross values, rescaled with the global CASAS and ROUND;
         * getValorLiquidoGrupo does the same with net values.
         */
        public BigDecimal getValorBrutoGrupo() {
            BigDecimal somatorio = BigDecimal.ZERO;
            for (DadosExameNormalProposta aux : listaExamesFilhos) {
                somatorio = somatorio.add(aux.getValorBrutoExame());
            }
            return somatorio.setScale(CASAS, ROUND);
        }

        public BigDecimal getValorLiquidoGrupo() {
            BigDecimal somatorio = BigDecimal.ZERO;
            for (DadosExameNormalProposta aux : listaExamesFilhos) {
                somatorio = somatorio.add(aux.getValorLiquidoExame());
            }
            return somatorio.setScale(CASAS, ROUND);
        }
    }
}
