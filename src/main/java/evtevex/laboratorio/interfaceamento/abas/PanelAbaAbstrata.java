/*
 * A Swing base panel for one tab of the instrument interfacing screen, built around a table of
 * exams whose columns are looked up by header text. Subclasses declare columns, fill the table in
 * loadExames and supply transmission and popup behaviour, while reloadExames, reloadLinha and the
 * three enviar... methods refresh rows or move exams between situations through BDUtil on a shared
 * Conexao statement. Transmission runs on a ThreadEnvio only when the serial FlowController picked
 * by getConfiguracaoPorta is idle. A find bar (Ctrl+L), a request info dialog (Ctrl+I), divider
 * positions saved per tab index and a blinking tab alert for new exams complete the UI.
 */
package evtevex.laboratorio.interfaceamento.abas;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.laboratorio.interfaceamento.abas.renderer.TabelaExamesRenderer;
import evtevex.laboratorio.interfaceamento.componentes.PanelBotoes;
import evtevex.laboratorio.interfaceamento.componentes.PanelExamesAgrupados;
import evtevex.laboratorio.interfaceamento.comunicacao.FlowController;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.configuracao.EquipamentoFilial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DBUtil;
import evtevex.util.DialogUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TableUtil;
import evtevex.util.TempoUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.tabela.TabelaModelada;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class PanelAbaAbstrata extends JPanel {

    /**
     * Long identifiers of the same type as the acesso argument that transmiteLinha hands to
     * ThreadEnvio, which checks it with Acesso.getAcesso before sending; keep each value distinct.
     */
    public final static long NAO_ENVIADOS_EXCLUIR = 1001001001L,
            NAO_ENVIADOS_ENVIAR = 1001001002L,
            PENDENTES_EXCLUIR = 1001002001L,
            PENDENTES_RESULTADOS = 1001002002L,
            PRONTOS_EXCLUIR = 1001003001L,
            PRONTOS_EXPORTAR = 1001003002L,
            PRONTOS_LIBERAR_UM = 1001003003L,
            PRONTOS_REPETIR = 1001003004L,
            PRONTOS_EDITAR = 1001003005L,
            PRONTOS_VALIDACAO = 1001003006L,
            PRONTOS_CONFERIR = 1001003007L,
            PENDENTES_LOTE = 1001001003L,
            PRONTOS_EDITAR_VALIDO = 1001003009L;

    /**
     * Header texts used both as the visible table header and as the lookup key in getColIndice, so
     * renaming one changes which column every getValueAt call in this class reads.
     */
    public final static String COL_CODIGO = "Código",
            COL_NOME = "Paciente",
            COL_SEXO = "S",
            COL_IDADE = "Ide",
            COL_DATA = "Data",
            COL_HORA = "Hora",
            COL_MATERIAL = "Mat.",
            COL_EXAME = "Exame",
            COL_USUARIO = "Usuário",
            COL_SITUACAO = "Sit",
            COL_CONTADOR = "Contador",
            COL_FLAG = "F",
            COL_MATCOD = "Cód. Mat.",
            COL_TUBO = "Tubo",
            COL_VALORES = "Valores",
            COL_DATAPREVISAO = "Previsão",
            COL_RACKPOS = "Rack",
            COL_URGENTE = "Urgente",
            COL_INTERFACE = "Interface",
            COL_ALTERNATIVO = "Alternativo",
            COL_EXAMEROTINA = "Exame da Rotina",
            COL_MULTIGUIA = "Multiguia",
            COL_CODIGOTEMP = "Código Temp.",
            COL_TUBOSFILHO = "Tubos Filhos",
            COL_EXAMESFILHO = "Exames Filhos",
            COL_CODIGOAPOIADO = "Cod. Apoiado",
            COL_CODIGOMETODO = "Cod. Método",
            COL_CODIGOPACIENTE = "Cod. Paciente",
            COL_VALORALTERADO = "Valor Alterado";
    /**
     * Exam situations stored as text, matching how reloadLinha writes String.valueOf(situacao)
     * into COL_SITUACAO; the enviar... methods write the numbers 0 and 1, the same numbers
     * SIT_NAO_ENVIADO and SIT_PENDENTE hold as text.
     */
    public final static String SIT_NAO_ENVIADO = String.valueOf(0);
    public final static String SIT_PENDENTE = String.valueOf(1);
    public final static String SIT_PRONTO = String.valueOf(2);
    public final static String SIT_REPETINDO = String.valueOf(3);
    public final static String SIT_A_REPETIR = String.valueOf(5);
    public final static String SIT_COM_REPETICAO = String.valueOf(4);
    public final static String SIT_PRONTO_VALIDADO = String.valueOf(7);
    public final static String SIT_EXPORTADO = String.valueOf(8);
    public final static String SIT_CANCELADO = String.valueOf(9);
    protected final static Cursor CURSOR_ESPERA = new Cursor(Cursor.WAIT_CURSOR);
    protected final static Cursor CURSOR_SETA = new Cursor(Cursor.DEFAULT_CURSOR);
    /**
     * Two tab background colours that AlertThread alternates between; COR_NORMAL is also the
     * colour restored when the alert is interrupted.
     */
    protected Color COR_ALERTA = SystemColor.inactiveCaption;
    protected Color COR_NORMAL = UIManager.getColor("TabbedPane.unselectedTabBackground");
    protected Color TEXTO = UIManager.getColor("TabbedPane.font");
    protected final static boolean ON = true;
    protected final static boolean OFF = false;
    /**
     * Re-entry guard for reloadExames; while true, any further call returns without doing
     * anything.
     */
    private boolean loadingExames = false;
    protected JPanel jPanelMain = new JPanel(new BorderLayout());
    protected JPanel jPanelTop = new JPanel(new BorderLayout());
    protected JPanel jPanelEquip = new JPanel(new BorderLayout());
    protected JPanel jPanelHeader = new JPanel(new BorderLayout());
    protected JPanel jPanelFoot = new JPanel(new BorderLayout());
    protected PanelBotoes button_panel = new PanelBotoes("Linha selecionada");
    protected JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    protected JScrollPane scrollExames = new JScrollPane();
    protected AbstractInterfaceamento equipamento;
    /**
     * Header-to-field pairs filled only by the four-argument addColVisivel; reloadLinha walks this
     * list to know which entries of Exame.getDados() go into which column.
     */
    protected ArrayList<Coluna> colunas = new ArrayList<Coluna>();
    protected TabelaExamesRenderer renderer = new TabelaExamesRenderer();
    protected TabelaModelada tabelaExames = new TabelaModelada(new ArrayList<String>());
    protected PanelExamesAgrupados panelAgrupados;
    /**
     * Visible headers in table order; hidden headers follow them, so a hidden column's index is
     * colunasVisiveis.size() plus its position in colunasOcultas.
     */
    protected ArrayList<String> colunasVisiveis = new ArrayList<String>();
    protected ArrayList<String> colunasOcultas = new ArrayList<String>();
    private JPanel jPanelInfo = new JPanel(new BorderLayout());
    private JPanel jPanelFind = new JPanel(new BorderLayout());
    private JPanel jPanelFindRight = new JPanel(null);
    private JButton jButtonFechar = new BotaoNavegavel("Fechar",
            ImagemUtils.carregaImagemEvtevex("botao_fechar.gif"), 'F');
    private JPanel jPanelFindLeft = new JPanel(null);
    private JTextField jTextFieldLocalizar = new JTextField();
    private JLabel jLabelLocalizar = new JLabel("Localizar:");
    private JLabel jLabelAlerta = new JLabel("Conteúdo não localizado!");
    protected JFrame parent;
    /**
     * Configuration variables of the last serial configuration with a port, as left by the
     * constructor loop; destacarExamesForaDoValoresReferencia reads the highlight option from it.
     */
    protected String variaveis;
    private static final String DESTACAR_EXAMES_FORA_VALOR_REFERENCIA = "destacarExamesValoresReferencia";
    private static final String NOME = "nome";
    private static final String VALOR = "valor";
    private static final String VARIAVEL = "variavel";
    protected JComboBox comboEquipamentos = new JComboBox();
    protected JPanel panelEquipamentos = ComponenteFactory.novoJPanelBorderLayout("Equipamento", comboEquipamentos);
    /**
     * Configurations that have a COM port, in the same order as comboEquipamentos;
     * getConfiguracaoPorta searches this list when auto-send is running.
     */
    private ArrayList<ConfiguracaoSerial> configuracoes;
    /**
     * Tab blinking thread; alertarUsuario replaces it with a new one, and this_componentShown
     * interrupts it when the tab becomes visible.
     */
    AlertThread alerta = new AlertThread();
    /**
     * Per-situation context menus; subclasses choose which one to show in showPopupMenu, and
     * jbInit attaches the items and their move actions.
     */
    protected JPopupMenu popupNaoEnviado = new JPopupMenu("Não Enviado");
    protected JPopupMenu popupPendente = new JPopupMenu("Pendete");
    protected JPopupMenu popupPronto = new JPopupMenu("Pronto");
    protected JMenuItem menuItemNaoEnviado = new JMenuItem("Enviar para aba de não enviados");
    protected JMenuItem menuItemPendente = new JMenuItem("Enviar para aba de exames em processamento");
    protected JMenuItem menuItemNaoEnviadoPronto = new JMenuItem("Enviar para aba de não enviados");
    protected JMenuItem menuItemPendentePronto = new JMenuItem("Enviar para aba de exames em processamento");

    /**
     * Any exception from the setup below, including from jbInit, is caught and shown in an error
     * dialog, leaving the panel partly built.
     */
    public PanelAbaAbstrata(JFrame parent, AbstractInterfaceamento equip, String nome, String descr, String icon_path) {
        try {
            this.parent = parent;
            equipamento = equip;
            Funcoes.criaBarraDescricao(jPanelTop, nome, descr, icon_path);
            configuracoes = new ArrayList<ConfiguracaoSerial>();
            // Configurations without a COM port are skipped, so they appear neither in the combo
            // nor in configuracoes.
            for (ConfiguracaoSerial c : Variaveis.equipamentos) {
                if (c.getPortaCOM() == null){
                    continue;
                }
                comboEquipamentos.addItem(c);
                configuracoes.add(c);
                variaveis = c.getVariaveisConfiguracao();
            }
            // The equipment selector is only shown when there is a choice, that is two or more
            // configurations with a port.
            panelEquipamentos.setVisible(comboEquipamentos.getItemCount() > 1);

            /**
             * Destacar os exames que estão fora do valor de referência
             */
            destacarExamesForaDoValoresReferencia();

            jbInit();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(parent, e.getMessage(), e.getStackTrace(), "PanelAbaAbstrata");
        }
    }

    /**
     * Scans the "variavel" entries of variaveis for the one named destacarExamesValoresReferencia;
     * if several match, the last one's value wins. A value of "1" turns highlighting on in both
     * the shared configuration and this tab's renderer, any other non-empty value turns it off,
     * and an empty or missing value leaves both as they were.
     */
    private void destacarExamesForaDoValoresReferencia() {
        String[] vars = StringUtil.getValores(variaveis, VARIAVEL);
        InterfaceamentoConfiguracao config = Variaveis.equip.configuracao;
        String valor = "";
        for (String var : vars) {
            String nome = StringUtil.getValor(var, NOME);
            if (nome.equalsIgnoreCase(DESTACAR_EXAMES_FORA_VALOR_REFERENCIA)) {
                valor = StringUtil.getValor(var, VALOR);
            }
        }
        if (!Funcoes.textoVazio(valor)) {
            config.setDestacarExamesForaValorReferencia(valor.equalsIgnoreCase("1"));
            renderer.setDestacarValoresAlterados(valor.equalsIgnoreCase("1"));
        }
    }

    public JComboBox getComboEquipamentos() {
        return comboEquipamentos;
    }

    /**
     * Builds the layout: the description bar and button panel on top, the exam table above
     * jPanelFoot in a vertical split, and a zero-height info strip at the bottom that
     * showLocalizar grows to hold the find bar. It also wires keyboard shortcuts, find-field
     * behaviour, divider persistence and the popup menu actions.
     */
    private void jbInit() throws Exception {
        this.setLayout(new BorderLayout());
        jLabelLocalizar.setDisplayedMnemonic('F');
        jLabelLocalizar.setLabelFor(jTextFieldLocalizar);
        jLabelAlerta.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabelAlerta.setForeground(Color.red);
        // Absolute bounds are needed here and for the other find-bar widgets because
        // jPanelFindLeft and jPanelFindRight use a null layout.
        jLabelAlerta.setBounds(new Rectangle(188, 6, 151, 15));
        jLabelAlerta.setVisible(false);
        // With the horizontal bar disabled the table columns are squeezed to the viewport width
        // instead of scrolling.
        scrollExames.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.add(jPanelMain, BorderLayout.CENTER);
        this.add(jPanelInfo, BorderLayout.SOUTH);

        jPanelEquip.add(jPanelHeader, BorderLayout.CENTER);
        jPanelHeader.add(button_panel, BorderLayout.CENTER);
        jPanelTop.add(jPanelEquip, BorderLayout.SOUTH);
        jPanelEquip.setFocusable(false);
        jPanelTop.setFocusable(false);
        jPanelFindRight.setPreferredSize(new Dimension(80, 10));
        jButtonFechar.setBounds(new Rectangle(3, 3, 75, 21));
        jButtonFechar.setMaximumSize(new Dimension(69, 25));
        jButtonFechar.setMargin(new Insets(2, 1, 2, 1));
        jLabelLocalizar.setBounds(new Rectangle(5, 6, 58, 15));
        jTextFieldLocalizar.setBounds(new Rectangle(62, 3, 121, 21));
        jPanelFind.setBorder(BorderFactory.createRaisedBevelBorder());
        jPanelFind.setPreferredSize(new Dimension(10, 30));
        // Height 0 keeps the info strip, and the find bar later added to it, invisible until
        // showLocalizar sets it to 30.
        jPanelInfo.setPreferredSize(new Dimension(10, 0));

        jPanelMain.add(splitPane, BorderLayout.CENTER);
        splitPane.setBottomComponent(jPanelFoot);
        splitPane.setTopComponent(scrollExames);
        jPanelMain.add(jPanelTop, BorderLayout.NORTH);
        jPanelHeader.setPreferredSize(new Dimension(204, 50));
        jPanelFind.add(jPanelFindRight, BorderLayout.EAST);
        jPanelFindRight.add(jButtonFechar, null);
        jPanelFind.add(jPanelFindLeft, BorderLayout.CENTER);
        jPanelFindLeft.add(jTextFieldLocalizar, null);
        jPanelFindLeft.add(jLabelLocalizar, null);
        jPanelFindLeft.add(jLabelAlerta, null);
        scrollExames.setPreferredSize(new Dimension(700, 4));
        // Clearing F6 and F8 in every split pane input map stops the split pane's own key bindings
        // from taking these keys.
        splitPane.getInputMap(JSplitPane.WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke("F6"), "none");
        splitPane.getInputMap(JSplitPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke("F6"), "none");
        splitPane.getInputMap(JSplitPane.WHEN_FOCUSED).
                put(KeyStroke.getKeyStroke("F6"), "none");
        splitPane.getInputMap(JSplitPane.WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke("F8"), "none");
        splitPane.getInputMap(JSplitPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke("F8"), "none");
        splitPane.getInputMap(JSplitPane.WHEN_FOCUSED).
                put(KeyStroke.getKeyStroke("F8"), "none");
        splitPane.setFocusable(false);
        // One-shot listener: on first show it puts the table into the scroll pane and, when the
        // parent tab pane has a stored "aba<index>" value, moves the divider there. It then
        // removes the first registered component listener, which is this one because it was added
        // before the this_componentShown listener.
        this.addComponentListener(new java.awt.event.ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                scrollExames.setViewportView(tabelaExames);
                // The cast assumes the parent is a JTabbedPane; before the panel is added to one
                // the parent is null and nothing is restored, so the listener stays for the next
                // show.
                if (((JTabbedPane) getParent()) != null) {
                    int aba_sel = ((JTabbedPane) getParent()).getSelectedIndex();
                    String loc = ParametrosLocais.getParametro("aba" + aba_sel);
                    if (loc != null && !loc.equals("")) {
                        splitPane.setDividerLocation(
                                Integer.parseInt(loc));
                    }
                    removeComponentListener(getComponentListeners()[0]);
                }
            }
        });
        // Every resize of the table area saves the current divider position under "aba" plus the
        // selected tab index, for example "aba2" = "350", and writes the local parameters at once.
        splitPane.getTopComponent().addComponentListener(
                new java.awt.event.ComponentAdapter() {

                    @Override
                    public void componentResized(ComponentEvent e) {
                        int loc = splitPane.getDividerLocation();
                        // A negative divider location means it has not been placed yet, so nothing
                        // is saved.
                        if (loc >= 0) {
                            int aba_sel = ((JTabbedPane) getParent()).getSelectedIndex();
                            ParametrosLocais.setParametro("aba" + aba_sel,
                                    String.valueOf(loc));
                            ParametrosLocais.salvaParametros();
                        }
                    }
                });
        // Runs on every show: reloads the table and stops any tab blinking.
        this.addComponentListener(
                new java.awt.event.ComponentAdapter() {

                    @Override
                    public void componentShown(ComponentEvent e) {
                        this_componentShown(e);
                    }
                });
        // Each typed or deleted character runs an incremental search; attribute-only changes are
        // ignored.
        jTextFieldLocalizar.getDocument().addDocumentListener(
                new DocumentListener() {

                    @Override
                    public void changedUpdate(DocumentEvent e) {
                    }

                    @Override
                    public void insertUpdate(DocumentEvent e) {
                        realizaBusca();
                    }

                    @Override
                    public void removeUpdate(DocumentEvent e) {
                        realizaBusca();
                    }
                });
        jTextFieldLocalizar.addKeyListener(
                new KeyAdapter() {

                    @Override
                    public void keyPressed(KeyEvent e) {
                        jTextFieldLocalizar_keyPressed(e);
                    }
                });
        // Enter in the find field closes the find bar through the Fechar button.
        jTextFieldLocalizar.addActionListener(
                new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        jButtonFechar.doClick();
                    }
                });
        // Leaving the field closes the bar and clears the text; the clear fires removeUpdate,
        // whose search returns at once on empty text, so the colours set by the last search stay
        // on the field.
        jTextFieldLocalizar.addFocusListener(
                new java.awt.event.FocusAdapter() {

                    @Override
                    public void focusLost(FocusEvent e) {
                        hideLocalizar();
                        jTextFieldLocalizar.setText("");
                    }
                });
        jButtonFechar.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                hideLocalizar();
            }
        });
        // Ctrl+L is bound in all three input maps so it opens the find bar whether focus is on
        // this panel, inside it, or anywhere in the window.
        this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke("control L"), "exibe");
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke("control L"), "exibe");
        this.getInputMap(JComponent.WHEN_FOCUSED).
                put(KeyStroke.getKeyStroke("control L"), "exibe");
        this.getActionMap().put("exibe", new AbstractAction("exibe") {

            @Override
            public void actionPerformed(ActionEvent e) {
                showLocalizar();
            }
        });
        // mapa de tecla para janela de informações da requisição
        ScreenUtil.addActionMap(this,
                KeyStroke.getKeyStroke(KeyEvent.VK_I,
                ActionEvent.CTRL_MASK, true),
                "INFOREQUISICAO",
                new AbstractAction() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        showReqInfo();
                    }
                });

        // A not-sent row can only move forward to pending, a pending row only back to not-sent,
        // and a ready row either way.
        popupNaoEnviado.add(menuItemPendente);
        popupPendente.add(menuItemNaoEnviado);
        popupPronto.add(menuItemNaoEnviadoPronto);
        popupPronto.add(menuItemPendentePronto);

        // Multiple selection lets the enviar... methods act on several rows in one call.
        tabelaExames.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // The popup check runs on both press and release because platforms differ on which mouse
        // event is the popup trigger.
        tabelaExames.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showPopupMenu(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showPopupMenu(e);
                }
            }
        });
        menuItemPendente.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                enviarExameNaoEnviadoParaPendente();
            }
        });
        menuItemNaoEnviado.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                enviarExameParaNaoEnviado();
            }
        });
        menuItemPendentePronto.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                enviarExameProntoParaPendente();
            }
        });
        menuItemNaoEnviadoPronto.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                enviarExameParaNaoEnviado();
            }
        });

    }

    /**
     * Refills tabelaExames for this tab; reloadExames wraps it with selection and sort
     * restoration, so call reloadExames instead of this directly.
     */
    protected abstract void loadExames();

    /**
     * Transmite os exames da linha informada.
     *
     * @param row Linha
     * @param exames Exames a enviar, pode ser nulo
     */
    public abstract void transmiteExames(int row, String exames);

    /**
     * Same as transmiteExames(row, exames) with a null exams string.
     */
    public void transmiteExames(int row) {
        transmiteExames(row, null);
    }

    /**
     * Reads patient, exam, material and tube from the row and sends them to the instrument with
     * the flag "R". With grouped guides the request code comes from COL_MULTIGUIA instead of
     * COL_CODIGO; either way the first getDigitosTuboFilial() characters are the branch code.
     * Example with 2 digits: "01000123" gives filial "01". Errors from the send are shown in a
     * dialog and not rethrown.
     */
    protected void requisitarResultado(int row) {
        String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_CODIGO)),
                pac_nome = (String) tabelaExames.getValueAt(row, getColIndice(COL_NOME)),
                pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice(COL_SEXO)),
                pac_idade = (String) tabelaExames.getValueAt(row, getColIndice(COL_IDADE)),
                exa_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_EXAME)),
                mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_MATCOD)),
                rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_TUBO));
        if (ParametrosGerais.isAgruparGuiasInterface()) {
            req_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_MULTIGUIA));
        }
        String hora = TempoUtil.getCurrentTime();
        String data = TempoUtil.getCurrentDateBr();
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_INTERFACE));
        try {
            equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, null, null, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exa_codigo, "R");

        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace(), this.toString());
        }
    }

    /**
     * Retorna a string com os atalhos de teclados visíveis no rodapé de janela.
     *
     * @return String string
     */
    public abstract String getAtalhos();

    /**
     * Deve ser implementado e utilizado ao carregar dados das abas.
     */
    public void setAmpulheta(boolean ampulheta_on) {
    }

    /**
     * Método para criar um botão no painel superior.
     *
     * @param botao
     * @param insets
     * @param mnemonico
     * @param tooltiptext
     */
    public void adicionarBotao(JButton botao, Insets insets, char mnemonico, String tooltiptext) {
        // Delegates to PanelBotoes, which owns the button layout in the header.
        button_panel.addButton(botao, insets, mnemonico, tooltiptext);
    }

    public void adicionarPanelEmHeader(JPanel panel, String layout_constraint) {
        jPanelHeader.add(panel, layout_constraint);
    }

    /**
     * Seta o foco de entrada da tabela de exames.
     */
    public void setFocoTabelaExames() {
        // grabFocus is used rather than requestFocusInWindow, so focus moves even if the window
        // policy would refuse a request.
        tabelaExames.grabFocus();
    }

    /**
     * Retorna o número de linhas na tabela de exames.
     *
     * @return int
     */
    public int getRowCount() {
        return tabelaExames.getRowCount();
    }

    /**
     * Retorna a linha selecionada na tabela de exames.
     *
     * @return int
     */
    public int getSelectedRow() {
        return tabelaExames.getSelectedRow();
    }

    /**
     * Retorna o objeto de uma linha e coluna específica da tabela de exames.
     * @param row
     * @param column
     * @return Object
     */
    public Object getValueAt(int row, int column) {
        return tabelaExames.getValueAt(row, column);
    }

    /**
     * Define o valor de uma celula específica na tabela de exames.
     * @param value
     * @param row
     * @param column
     */
    public void setValueAt(Object value, int row, int column) {
        tabelaExames.setValueAt(value, row, column);
    }

    /**
     * Retorna o indice de uma coluna especificada pelo nome, percorre colunas visiveis e ocultas.
     *
     * @param nome_coluna String que identifica a coluna.
     * @return int índice da coluna.
     */
    public int getColIndice(String nome_coluna) {
        // Visible columns are searched first, then hidden ones offset by the visible count.
        // Example: visible [Código, Paciente, Exame] and hidden [Tubo, Interface] give "Exame" = 2
        // and "Interface" = 3 + 1 = 4; an unknown header gives -1, which callers pass on to the
        // table unchecked.
        int c = colunasVisiveis.indexOf(nome_coluna);
        if (c >= 0) {
            return c;
        }
        c = colunasOcultas.indexOf(nome_coluna);
        if (c >= 0) {
            return colunasVisiveis.size() + c;
        }
        return -1;
    }

    /**
     * Retorna o número de colunas visiveis e ocultas na tabela de exames.
     *
     * @return
     */
    public int getColCount() {
        return colunasVisiveis.size() + colunasOcultas.size();
    }

    /**
     * Adiciona uma coluna visível.
     *
     * @param nome_coluna
     */
    protected void addColVisivel(String nome_coluna) {
        // Appends at the end and adds the table column, but records no Coluna, so reloadLinha will
        // not refresh this column from exam data.
        colunasVisiveis.add(nome_coluna);
        tabelaExames.addColumn(nome_coluna);
    }

    /**
     * Adiciona uma coluna oculta.
     *
     * @param nome_coluna
     */
    protected void addColOculta(String nome_coluna) {
        // Only registers the header for getColIndice; no table column is added here, so its index
        // is counted after all visible columns.
        colunasOcultas.add(nome_coluna);
    }

    /**
     * Adiciona a coluna e seu nome de campo em uma determinada posição.
     *
     * @param nome_coluna
     */
    public void addColVisivel(int index, String nome_coluna, String nome_campo, boolean centralizada) {
        // Keeps colunasVisiveis, colunas and the table in step for a column inserted at index; the
        // renderer is given the insertion index before the column is marked centered.
        colunasVisiveis.add(index, nome_coluna);
        colunas.add(new Coluna(nome_coluna, nome_campo));
        tabelaExames.addColumn(index, nome_coluna, false);
        renderer.corrigeIndices(index);
        if (centralizada) {
            renderer.addColunaCentralizada(index);
        }
    }

    /**
     * Força o tamnho em pixel de uma determinada coluna específicada em seu índice.
     * @param index
     * @param size
     */
    public void forceColSize(int index, int size) {
        tabelaExames.forceSize(index, size);
    }

    /**
     * Coloca uma coloração intermitente na aba, indicador visual de novo exame.
     */
    public void alertarUsuario() {
        // Only blinks when the tab is not on screen; an alert thread still running is interrupted
        // first so at most one thread from this method toggles the tab colour.
        if (!isShowing()) {
            if (alerta != null && !alerta.isInterrupted()) {
                alerta.interrupt();
            }
            alerta = new AlertThread();
            alerta.start();
        }
    }

    /**
     * Limpa e carrega novamente os dados da aba e tabela.
     */
    public void reloadExames() {
        // Remembers the selected row's request code and exam, plus the sorted column, then calls
        // loadExames. Afterwards it re-sorts if the reload changed the sort column and re-selects
        // the same request and exam, searching all rows when the old index now holds something
        // else. Focus returns to the table and the guard is released.
        if (!loadingExames) {
            loadingExames = true;
            int selected = -1;
            String reqSel = "", exaSel = "";
            // Selection is only captured when both key columns exist and the table has rows;
            // otherwise selected stays -1 and nothing is re-selected.
            int colCodigo = getColIndice(COL_CODIGO), colExame = getColIndice(COL_EXAME);
            if (tabelaExames != null && tabelaExames.getRowCount() > 0 && colCodigo >= 0 && colExame >= 0) {
                selected = tabelaExames.getSelectedRow();
                if (selected >= 0 && selected < tabelaExames.getRowCount()) {
                    reqSel = (String) tabelaExames.getValueAt(selected, colCodigo);
                    exaSel = (String) tabelaExames.getValueAt(selected, colExame);
                }
            }
            // Captured before loadExames, because the reload may reset the table's sort state.
            int coluna_ordenada = tabelaExames.getColunaOrdenada();
            loadExames();
            if (coluna_ordenada >= 0 && coluna_ordenada != tabelaExames.getColunaOrdenada()) {
                tabelaExames.sortRowsByColumn(coluna_ordenada, true);
            }

            // seleciona novamente o exame que estava selecionado
            try {
                // Restoration is only tried if the old index is still inside the new row count;
                // after a shrink below it no row is re-selected.
                if (selected >= 0 && selected < tabelaExames.getRowCount()) {
                    int rowcount = tabelaExames.getRowCount();
                    String req = (String) tabelaExames.getValueAt(selected, getColIndice(COL_CODIGO));
                    String exa = (String) tabelaExames.getValueAt(selected, getColIndice(COL_EXAME));
                    // Comparison ignores case; if the row at the old index still matches, it is
                    // simply selected again.
                    if (!reqSel.equalsIgnoreCase(req) || !exaSel.equalsIgnoreCase(exa)) {
                        // procura o exame novamente
                        for (int i = 0; (i < rowcount && i <= tabelaExames.getRowCount()); i++) {
                            req = (String) tabelaExames.getValueAt(i, getColIndice(COL_CODIGO));
                            exa = (String) tabelaExames.getValueAt(i, getColIndice(COL_EXAME));
                            if (reqSel.equalsIgnoreCase(req) && exaSel.equalsIgnoreCase(exa)) {
                                tabelaExames.selectRow(i);
                                break;
                            }
                        }
                    } else {
                        tabelaExames.selectRow(selected);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(parent, e.getMessage(), e.getStackTrace(), "PanelAbaAbstrata: 586");
            }
            // Runs even when re-selection threw, because the exception is caught above.
            tabelaExames.revalidate();
            tabelaExames.grabFocus();
            loadingExames = false;
        }
    }

    /**
     * Shows the wait cursor around the reload and stops the tab blinking, since the user is now
     * looking at this tab.
     */
    void this_componentShown(ComponentEvent e) {
        this.setCursor(CURSOR_ESPERA);
        reloadExames();
        this.setCursor(CURSOR_SETA);
        if (alerta != null && !alerta.isInterrupted()) {
            alerta.interrupt();
        }
    }

    public void realizaBusca() {
        // The search is built as a Thread but started with run(), so it executes synchronously on
        // the calling thread, normally the event thread from the document listener.
        Thread pesquisa = new Thread("Thread - Pesquisa (Abas)") {

            @Override
            public void run() {
                String prefix = jTextFieldLocalizar.getText().toLowerCase();
                // Empty text ends the search without touching the field colours or the alert
                // label.
                if (prefix.equals("")) {
                    return;
                }
                // Matches are looked up only in the column the table is sorted by, comparing
                // lower-cased cell text against the typed prefix; "sil" finds "Silva" but not "Ana
                // Silva".
                int column = tabelaExames.getColunaOrdenada();
                int rows = tabelaExames.getRowCount();
                for (int i = 0; i < rows; i++) {
                    Object cell = tabelaExames.getValueAt(i, column);
                    // The first String cell starting with the prefix is selected, scrolled to the
                    // centre and the field colours reset; a non-String cell ends the scan and
                    // leads to the not-found state below.
                    if (cell instanceof String) {
                        String value = ((String) cell).toLowerCase();
                        if (value.startsWith(prefix)) {
                            tabelaExames.selectRow(i);
                            TableUtil.scrollToCenter(tabelaExames, i);
                            tabelaExames.repaint();
                            jTextFieldLocalizar.setBackground(Color.white);
                            jTextFieldLocalizar.setForeground(Color.black);
                            jLabelAlerta.setVisible(false);
                            return;
                        }
                    } else {
                        break;
                    }
                }
                // No match: red field, beep and the "Conteúdo não localizado!" label.
                jTextFieldLocalizar.setBackground(Color.red);
                jTextFieldLocalizar.setForeground(Color.white);
                getToolkit().beep();
                jLabelAlerta.setVisible(true);
            }
        };
        pesquisa.run();
    }

    public void showLocalizar() {
        // Deferred with invokeLater so the find bar is added after the current event, such as the
        // Ctrl+L key event, has been handled.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                PanelAbaAbstrata.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                jPanelInfo.add(jPanelFind, BorderLayout.NORTH);
                jPanelInfo.setPreferredSize(new Dimension(10, 30));
                PanelAbaAbstrata.this.revalidate();
                PanelAbaAbstrata.this.repaint();
                jTextFieldLocalizar.grabFocus();
                PanelAbaAbstrata.this.setCursor(Cursor.getDefaultCursor());
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * Opens the find bar immediately and seeds it with the given character; setting the text fires
     * insertUpdate, which searches for that single character at once.
     */
    public void showLocalizar(char c) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        jPanelInfo.add(jPanelFind, BorderLayout.NORTH);
        jPanelInfo.setPreferredSize(new Dimension(10, 30));
        this.revalidate();
        this.repaint();
        jTextFieldLocalizar.setText(String.valueOf(c));
        jTextFieldLocalizar.grabFocus();
        setCursor(Cursor.getDefaultCursor());
    }

    public void hideLocalizar() {
        // Shrinks the strip back to height 0; focus goes back to the table later, after the
        // removal has been laid out.
        jPanelInfo.remove(jPanelFind);
        jPanelInfo.setPreferredSize(new Dimension(10, 0));
        jPanelInfo.revalidate();
        jPanelInfo.repaint();
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                tabelaExames.grabFocus();
            }
        });
    }

    /**
     * Verfifica se o texto é nulo e caso seja retorna uma string vazia.
     *
     * @param text String text
     * @return String text
     */
    public String notNull(String text) {
        // Also maps the literal text "null" to empty, so a value converted to text elsewhere never
        // shows as "null" in a cell.
        return (((text == null) || text.equals("null")) ? "" : text);
    }

    /**
     * Opens the request info dialog for the selected row, using the Laboratorio glass pane for
     * messages and setting it back on the root pane afterwards. Nothing happens unless the parent
     * frame is a Laboratorio.
     */
    void showReqInfo() {
        int row = tabelaExames.getSelectedRow();
        if (parent instanceof Laboratorio) {
            GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) ((Laboratorio) parent).getRootPane().
                    getGlassPane();
            InfoRequisicao info = new InfoRequisicao(parent, glassPaneMensagem);
            if (row >= 0 && row < tabelaExames.getRowCount()) {
                String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_CODIGO));
                // With grouped guides the temporary code is used, as in reloadLinha and the move
                // methods.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    req_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_CODIGOTEMP));
                }
                // The code is split into branch digits and the request number; example with 2
                // digits: "01000123" gives filial "01" and request 123. With no row selected the
                // dialog opens without a request.
                String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                if (!Funcoes.textoVazio(req_codigo)) {
                    info.setRequisicao(fil_codigo, Integer.parseInt(req_codigo));
                }
            }
            // Focus goes to the panel and then to the table so keyboard shortcuts keep working
            // after the dialog closes.
            DialogUtil.centerAndShow(info, true, false);
            requestFocus();
            tabelaExames.grabFocus();
            ((Laboratorio) parent).getRootPane().setGlassPane(glassPaneMensagem);
        }
    }

    /**
     * Deleta o exame informado.
     *
     * @param fil_codigo String
     * @param int_codigo String
     * @param req_codigo String
     * @param mco_codigo String
     * @param exa_codigo String
     * @param rec_codigo String
     * @param pac_nome String
     * @return String
     */
    public String deleteExameLocal(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String pac_nome) {
        String retorno = "";
        Statement st;
        try {
            // Deletes the exam through BDUtil on a new statement and calls Conexao.arquivaSQL on
            // success. On SQLException it calls Conexao.anulaSQL and refreshes the selected
            // equipment. Either way a message naming the exam and patient is returned for the
            // caller to show.
            st = Conexao.getStatement();
            BDUtil.deletarExame(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
            Conexao.arquivaSQL();
            st.close();
            retorno = "Exame " + exa_codigo + " do paciente " + pac_nome + " foi excluído.";
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(parent, e.getMessage(), e.getStackTrace(), "deleteExameLocal");
            try {
                Conexao.anulaSQL();
                equipamento.refreshSelected();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace(), "deleteExameLocal");
            }
            retorno = "Houve um erro ao tentar excluir exame " + exa_codigo + " do paciente " + pac_nome + ".";
        }
        tabelaExames.grabFocus();
        return retorno;
    }

    public void jTextFieldLocalizar_keyPressed(KeyEvent e) {
        // Up and Down in the find field move the table selection, so the user can walk through
        // results without leaving the field.
        int key = e.getKeyCode();
        int row = tabelaExames.getSelectedRow();
        // Moving the selection also closes the search bar. With no selection, either arrow
        // selects row 0.
        if (key == KeyEvent.VK_UP && row >= 0 && row - 1 >= 0) {
            tabelaExames.selectRow(row - 1);
            hideLocalizar();
        } else if (key == KeyEvent.VK_DOWN && row >= 0 && row + 1 < tabelaExames.getRowCount()) {
            tabelaExames.selectRow(row + 1);
            hideLocalizar();
        } else if ((key == KeyEvent.VK_DOWN || key == KeyEvent.VK_UP) && row < 0 && tabelaExames.getRowCount() > 0) {
            tabelaExames.selectRow(0);
            hideLocalizar();
        }
    }

    /**
     * Recarrega os valores da linha específica.
     *
     * @param row int
     */
    public void reloadLinha(int row) {
        // setAmpulheta is a no-op here; subclasses that override it show busy state around this
        // refresh.
        setAmpulheta(ON);
        if (row >= 0 && row < tabelaExames.getRowCount()) {
            String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_CODIGO)),
                    exa_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_EXAME)),
                    mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_MATCOD)),
                    rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_TUBO));
            // Grouped guides keep the real code in COL_CODIGOTEMP, so that code is used to find
            // the branch and request.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                req_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_CODIGOTEMP));
            }
            String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_INTERFACE));
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
            try {
                String requisicao = req_codigo;
                // If the request is part of a multi-guide group with more than one request, the
                // single row cannot be refreshed on its own and the whole tab is reloaded instead.
                List<BDExame> reqs = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, requisicao, rec_codigo);
                if (reqs != null && reqs.size() > 1) {
                    reloadExames();

                } else {
                    // Reloads one exam from the database and overwrites this row in place: each
                    // Coluna gets its field from getDados(), then situation, altered-value flag,
                    // user and the data map as XML go into their fixed columns.
                    Exame exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
                    int situacao = exame.getSituacaoExame();
                    int valorAlterado = exame.getValorAlterado();
                    String user = "";

                    if (!Funcoes.textoVazio(exame.getUsuarioExame())) {
                        user = exame.getUsuarioExame();
                    }

                    Map<String, Object> dados = exame.getDados();
                    String xml = StringUtil.getXMLDeMap(dados);

                    // Only columns registered with a field name are refreshed; cells whose field
                    // is missing become "" through notNull.
                    for (Coluna c : colunas) {
                        tabelaExames.setValueAt(notNull((String) dados.get(c.getNomeCampo())), row, getColIndice(c.getNomeColuna()));
                    }
                    tabelaExames.setValueAt(String.valueOf(situacao), row, getColIndice(COL_SITUACAO));
                    tabelaExames.setValueAt(valorAlterado, row, getColIndice(COL_VALORALTERADO));
                    tabelaExames.setValueAt(String.valueOf(user), row, getColIndice(COL_USUARIO));
                    tabelaExames.setValueAt(xml, row, getColIndice(COL_VALORES));
                }

            } catch (Exception ex) {
                // se hove algum erro recarrega toda a aba
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "reloadLinha");
                reloadExames();

            }
        }
        setAmpulheta(OFF);
    }

    /**
     * Cria uma thread para transmitir o exame informado.
     *
     * @param sendRow int
     * @param acesso long
     * @param exames String
     */
    @SuppressWarnings({"unchecked", "unchecked"})
    public void transmiteLinha(int sendRow, long acesso, String exames) {
        // The branch code comes from the first getDigitosTuboFilial() characters of the code
        // column and the equipment from COL_INTERFACE; these pick the serial configuration to use.
        if (sendRow >= 0 && tabelaExames.getRowCount() > 0) {
            String fil_codigo = getValueAt(sendRow, getColIndice(COL_CODIGO)).toString().substring(0, ParametrosGerais.getDigitosTuboFilial());
            ConfiguracaoSerial c = null;

            c = getConfiguracaoPorta(fil_codigo, getValueAt(sendRow, getColIndice(COL_INTERFACE)).toString());

            if (c != null && c.getFluxoController() != null) {
                // A new transmission thread is started only when the port's flow controller is
                // idle; otherwise, and when there is no configuration or controller, the call
                // returns with no message.
                if (c.getFluxoController().isIdle()) {
                    ThreadEnvio transmissor = new ThreadEnvio(sendRow, acesso, c.getFluxoController(), exames);
                    transmissor.start();
                }
            }
        }
    }

    /**
     * Cria uma thread para transmitir o exame informado.
     *
     * @param sendRow int
     * @param acesso long
     */
    @SuppressWarnings({"unchecked", "unchecked"})
    public void transmiteLinha(int sendRow, long acesso) {
        transmiteLinha(sendRow, acesso, null);
    }

    public ArrayList<ConfiguracaoSerial> getConfiguracoesPorta() {
        return configuracoes;
    }

    public ConfiguracaoSerial getConfiguracaoPortaSelecionada() {
        return (ConfiguracaoSerial) comboEquipamentos.getSelectedItem();
    }

    /**
     * When auto-send is running, returns the first configuration that lists the row's branch and
     * equipment numbers, or null if none does; otherwise it returns whatever is selected in the
     * combo, regardless of the codes given.
     */
    public ConfiguracaoSerial getConfiguracaoPorta(String fil_codigo, String int_codigo) {
        // com o envio automático ativo, procura a porta da filial e do equipamento informados
        if (equipamento.getStatusAutoEnvio() != null && equipamento.getStatusAutoEnvio().isRunning()) {
            for (ConfiguracaoSerial c : getConfiguracoesPorta()) {
                for (EquipamentoFilial e : c.getEquipamentos()) {
                    // Codes are compared as integers, so "01" matches branch 1; a non-numeric code
                    // throws NumberFormatException to the caller.
                    if (e.getFilial().intValue() == Integer.parseInt(fil_codigo)
                            && e.getEquipamento().intValue() == Integer.parseInt(int_codigo)) {
                        return c;
                    }
                }
            }
            return null;
        }
        return getConfiguracaoPortaSelecionada();
    }

    /**
     * Transmite - Thread.
     *
     */
    protected class ThreadEnvio extends Thread {

        /**
         * Row, access code, flow controller and exams list are fixed when the thread is created;
         * the row index is not checked again against later table changes.
         */
        int row;
        long acesso;
        FlowController fluxo;
        String exames;

        public ThreadEnvio(int row, long acesso, FlowController fluxo, String exames) {
            this.row = row;
            this.acesso = acesso;
            this.fluxo = fluxo;
            this.exames = exames;
            // Low priority keeps the serial send from competing with the UI thread.
            setPriority(Thread.MIN_PRIORITY);
        }

        @Override
        public void run() {
            // Without permission for the given access code nothing is sent and the user gets a
            // message instead.
            if (Acesso.getAcesso(acesso)) {
                try {
                    if (fluxo == null) {
                        return;
                    }
                    // An ongoing receive or send on the same port is never interrupted; the
                    // transmission happens only when the controller is doing neither.
                    if (fluxo.isRX()) {
                        equipamento.novaMensagem("Recepção de dados atual não pode ser interrompida",
                                1, 5000);
                        return;
                    } else if (!fluxo.isTX()) {

                        if (row >= 0 && tabelaExames.getRowCount() > 0) {
                            transmiteExames(row, exames);
                        }

                    } else {
                        equipamento.novaMensagem("Transmissão de dados já em andamento não pode ser interrompida",
                                1, 5000);
                    }
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace(), "PanelAbaAbstrata: 863");
                }
            } else {
                equipamento.novaMensagem("Você não possui permissão para enviar exames",
                        1, 5000);
            }
        }
    }

    /**
     * Blinks this panel's tab by switching its background between COR_ALERTA and COR_NORMAL every
     * 500 ms until interrupted, then leaves COR_NORMAL.
     */
    class AlertThread extends Thread {

        public AlertThread() {
            setPriority(Thread.MIN_PRIORITY);
        }

        @Override
        public void run() {
            // The parent tab pane is read once when the thread starts, and the tab index is looked
            // up on each toggle so it follows tab reordering.
            JTabbedPane pai = (JTabbedPane) getParent();
            try {
                while (true) {
                    if (pai != null) {
                        pai.setBackgroundAt(pai.indexOfComponent(PanelAbaAbstrata.this), COR_ALERTA);
                        pai.revalidate();
                        pai.repaint();
                        sleep(500);
                        pai.setBackgroundAt(pai.indexOfComponent(PanelAbaAbstrata.this), COR_NORMAL);
                        pai.revalidate();
                        pai.repaint();
                        sleep(500);
                    }
                }
            } catch (InterruptedException ex) {
                // Interruption usually arrives during sleep, which is how this_componentShown and
                // alertarUsuario stop the blinking.
                pai.setBackgroundAt(pai.indexOfComponent(PanelAbaAbstrata.this), COR_NORMAL);
                return;
            }
        }
    }

    /**
     * Subclasses choose which of the three popup menus to show for the clicked row.
     */
    public abstract void showPopupMenu(MouseEvent e);

    public abstract int getTipoAba();

    /**
     * Class Coluna
     */
    public class Coluna {

        /**
         * Header text used with getColIndice, paired with the key of the same value in
         * Exame.getDados().
         */
        private String nome_coluna;
        private String nome_campo;

        public Coluna(String nome_coluna, String nome_campo) {
            this.nome_coluna = nome_coluna;
            this.nome_campo = nome_campo;
        }

        public String getNomeColuna() {
            return nome_coluna;
        }

        public String getNomeCampo() {
            return nome_campo;
        }
    }

    /**
     * Moves the selected not-sent exams to situation 1 and clears their stored result XML, then
     * reloads this tab and the pending tab. Auto-import is stopped for the duration so it does not
     * write the same rows, and restarted at the end even if the update failed.
     */
    public void enviarExameNaoEnviadoParaPendente() {

        if (tabelaExames.getSelectedRowCount() == 0) {
            return;
        }

        if (equipamento.getAutoImport() != null) {
            equipamento.getAutoImport().stop();
        }

        Statement st = null;

        try {
            st = Conexao.getStatement();
            // With grouped guides, each selected row's code is expanded to every request of its
            // multi-guide group and all its exams are updated in each of them.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                for (int row : tabelaExames.getSelectedRows()) {
                    String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_CODIGO)),
                            rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_TUBO)),
                            mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_MATCOD)),
                            pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice(COL_SEXO)),
                            pac_idade = (String) tabelaExames.getValueAt(row, getColIndice(COL_IDADE)),
                            pac_nome = (String) tabelaExames.getValueAt(row, getColIndice(COL_NOME)),
                            pac_exames = (String) tabelaExames.getValueAt(row, getColIndice(COL_EXAME));
                    String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial()),
                            int_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_INTERFACE));
                    ArrayList<String> requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo.substring(ParametrosGerais.getDigitosTuboFilial()));

                    for (String requisicao : requisicoes) {
                        // The exam column holds space-separated exam names; each is paired with
                        // the row's material code, so "HB GLI" yields two ExameMaterial entries.
                        ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(pac_exames.split(" ", 0), mco_codigo);
                        for (ExameMaterial e : exa_lista) {
                            // Exams split into child exams also get every child set to the new
                            // situation, so parent and children stay in the same tab.
                            if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, e.getNomeExame(), e.getCodigoMaterial())) {
                                BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, requisicao, e.getNomeExame(),
                                        e.getCodigoMaterial(), rec_codigo, 1);
                            }
                            BDUtil.setExmXmlValores(st, fil_codigo, int_codigo, requisicao, e.getNomeExame(), mco_codigo, rec_codigo, "");
                            BDUtil.setExmSituacao(st, fil_codigo, requisicao, e.getNomeExame(), mco_codigo, 1, "", int_codigo, rec_codigo);
                        }
                    }
                }
            } else {
                for (int row : tabelaExames.getSelectedRows()) {
                    String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_CODIGO)),
                            rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_TUBO)),
                            mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_MATCOD)),
                            pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice(COL_SEXO)),
                            pac_idade = (String) tabelaExames.getValueAt(row, getColIndice(COL_IDADE)),
                            pac_nome = (String) tabelaExames.getValueAt(row, getColIndice(COL_NOME)),
                            pac_exames = (String) tabelaExames.getValueAt(row, getColIndice(COL_EXAME));
                    String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial()),
                            int_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_INTERFACE));
                    // Outside grouping only the request number after the branch digits is used as
                    // the database key.
                    req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

                    ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(pac_exames.split(" ", 0), mco_codigo);

                    for (ExameMaterial e : exa_lista) {
                        if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, e.getNomeExame(), e.getCodigoMaterial())) {
                            BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(),
                                    e.getCodigoMaterial(), rec_codigo, 1);
                        }
                        BDUtil.setExmXmlValores(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), mco_codigo, rec_codigo, "");
                        BDUtil.setExmSituacao(st, fil_codigo, req_codigo, e.getNomeExame(), mco_codigo, 1, "", int_codigo, rec_codigo);
                    }
                }
            }

            // Conexao.arquivaSQL runs only when every row was updated without an exception; on an
            // exception the error is shown and this step is skipped.
            Conexao.arquivaSQL();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace(), "PanelAbaAbastrata (1483)");
        } finally {
            try {
                if (st != null) {
                    st.close();
                }

            } catch (SQLException ex1) {
                ErrorLogger.mostraMensagem(parent, ex1.getMessage(), ex1.getStackTrace(), "PanelAbaAbastrata (1489)");
            }
        }

        // Both tabs are reloaded so the exams disappear from here and show up in the pending tab.
        reloadExames();
        equipamento.getAbaPendentes().reloadExames();
        if (equipamento.getAutoImport() != null) {
            equipamento.getAutoImport().start();
        }
    }

    /**
     * Moves the selected exams back to situation 0 and clears their result XML, then reloads this
     * tab and the not-sent tab, with auto-import paused around the update as in
     * enviarExameNaoEnviadoParaPendente.
     */
    public void enviarExameParaNaoEnviado() {
        if (tabelaExames.getSelectedRowCount() == 0) {
            return;
        }
        if (equipamento.getAutoImport() != null) {
            equipamento.getAutoImport().stop();
        }

        Statement st = null;

        try {
            st = Conexao.getStatement();
            for (int row : tabelaExames.getSelectedRows()) {
                String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_CODIGO)),
                        rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_TUBO)),
                        mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_MATCOD)),
                        pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice(COL_SEXO)),
                        pac_idade = (String) tabelaExames.getValueAt(row, getColIndice(COL_IDADE)),
                        pac_nome = (String) tabelaExames.getValueAt(row, getColIndice(COL_NOME)),
                        pac_exames = (String) tabelaExames.getValueAt(row, getColIndice(COL_EXAME)),
                        int_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_INTERFACE));

                // Grouped mode takes the code from COL_CODIGOTEMP and handles only the first exam
                // of the row, updating it in each request of the group that already contains it.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    req_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_CODIGOTEMP));
                    String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                    List<String> requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
                    ExameMaterial exame = ExamesUtil.anexarCodigoMaterial(pac_exames.split(" ", 0), mco_codigo)[0];

                    for (String req : requisicoes) {
                        // Só atualiza o exame nas requisições em que ele já existe
                        if (BDUtil.existeExame(fil_codigo, int_codigo, req, exame.getNomeExame(), mco_codigo, rec_codigo)) {
                            if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exame.getNomeExame(), exame.getCodigoMaterial())) {
                                BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req, exame.getNomeExame(),
                                        exame.getCodigoMaterial(), rec_codigo, 0);
                            }
                            BDUtil.setExmXmlValores(st, fil_codigo, int_codigo, req, exame.getNomeExame(), mco_codigo, rec_codigo, "");
                            BDUtil.setExmSituacao(st, fil_codigo, req, exame.getNomeExame(), mco_codigo, 0, "", int_codigo, rec_codigo);
                        }
                    }

                } else {

                    // Without grouping every exam listed in the row is moved for that single
                    // request.
                    String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

                    ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(pac_exames.split(" ", 0), mco_codigo);

                    for (ExameMaterial e : exa_lista) {
                        if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, e.getNomeExame(), e.getCodigoMaterial())) {
                            BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(),
                                    e.getCodigoMaterial(), rec_codigo, 0);
                        }
                        BDUtil.setExmXmlValores(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), mco_codigo, rec_codigo, "");
                        BDUtil.setExmSituacao(st, fil_codigo, req_codigo, e.getNomeExame(), mco_codigo, 0, "", int_codigo, rec_codigo);
                    }
                }
            }
            Conexao.arquivaSQL();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace(), "PanelAbaAbastrata (1541)");

        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (SQLException ex1) {
                ErrorLogger.mostraMensagem(parent, ex1.getMessage(), ex1.getStackTrace(), "AbaDefaultNaoEnviados (1547)");
            }
        }
        // The not-sent tab is reloaded as well so the moved exams appear there without a manual
        // refresh.
        reloadExames();
        equipamento.getAbaNaoEnviados().reloadExames();
        if (equipamento.getAutoImport() != null) {
            equipamento.getAutoImport().start();
        }
    }

    /**
     * Moves the selected ready exams back to situation 1, clears their result XML and resets the
     * altered-value flag to 0 so old results no longer count as altered. Auto-import is paused
     * during the update, and afterwards this tab and the not-sent tab are reloaded.
     */
    public void enviarExameProntoParaPendente() {

        if (tabelaExames.getSelectedRowCount() == 0) {
            return;
        }

        if (equipamento.getAutoImport() != null) {
            equipamento.getAutoImport().stop();
        }

        Statement st = null;

        try {
            st = Conexao.getStatement();
            for (int row : tabelaExames.getSelectedRows()) {
                String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_CODIGO)),
                        rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_TUBO)),
                        mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_MATCOD)),
                        pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice(COL_SEXO)),
                        pac_idade = (String) tabelaExames.getValueAt(row, getColIndice(COL_IDADE)),
                        pac_nome = (String) tabelaExames.getValueAt(row, getColIndice(COL_NOME)),
                        pac_exames = (String) tabelaExames.getValueAt(row, getColIndice(COL_EXAME)),
                        int_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_INTERFACE));

                // Same grouped-guide handling as enviarExameParaNaoEnviado: temporary code, first
                // exam only, and only requests that already have the exam.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    req_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_CODIGOTEMP));
                    String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                    List<String> requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
                    ExameMaterial exame = ExamesUtil.anexarCodigoMaterial(pac_exames.split(" ", 0), mco_codigo)[0];

                    for (String req : requisicoes) {
                        // Só atualiza o exame nas requisições em que ele já existe
                        if (BDUtil.existeExame(fil_codigo, int_codigo, req, exame.getNomeExame(), mco_codigo, rec_codigo)) {
                            if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exame.getNomeExame(), exame.getCodigoMaterial())) {
                                BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req, exame.getNomeExame(),
                                        exame.getCodigoMaterial(), rec_codigo, 1);
                            }
                            BDUtil.setExmXmlValores(st, fil_codigo, int_codigo, req, exame.getNomeExame(), mco_codigo, rec_codigo, "");
                            BDUtil.setExmSituacao(st, fil_codigo, req, exame.getNomeExame(), mco_codigo, 1, "", int_codigo, rec_codigo);
                            BDUtil.setValorAlterado(st, fil_codigo, int_codigo, req, exame.getNomeExame(), mco_codigo, rec_codigo, 0);
                        }
                    }
                } else {
                    // Without grouping every exam of the row is updated, including the
                    // altered-value reset.
                    String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                    ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(pac_exames.split(" ", 0), mco_codigo);
                    for (ExameMaterial e : exa_lista) {
                        if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, e.getNomeExame(), e.getCodigoMaterial())) {
                            BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_codigo, 1);
                        }
                        BDUtil.setExmXmlValores(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), mco_codigo, rec_codigo, "");
                        BDUtil.setExmSituacao(st, fil_codigo, req_codigo, e.getNomeExame(), mco_codigo, 1, "", int_codigo, rec_codigo);
                        BDUtil.setValorAlterado(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), mco_codigo, rec_codigo, 0);
                    }
                }
            }

            Conexao.arquivaSQL();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace(), "PanelAbaAbastrata (1541)");

        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (SQLException ex1) {
                ErrorLogger.mostraMensagem(parent, ex1.getMessage(), ex1.getStackTrace(), "AbaDefaultNaoEnviados (1547)");
            }
        }
        reloadExames();
        equipamento.getAbaNaoEnviados().reloadExames();
        if (equipamento.getAutoImport() != null) {
            equipamento.getAutoImport().start();
        }
    }

    /**
     * Reads the SQL array column "tubosFilhos"; by java.sql.Array.getResultSet each row has the
     * index in column 1 and the element in column 2, so column 2 is taken as an int and stored as
     * text. An empty array gives an empty list.
     */
    protected ArrayList<String> getTubosFilhos(ResultSet rs) throws SQLException {
        ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
        ArrayList<String> tubosFilhos = new ArrayList<>();
        if (rsTubosFilhos.next()) {
            do {
                tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
            } while (rsTubosFilhos.next());
        }
        
        return tubosFilhos;
    }

    /**
     * Returns copies of the rows in exames that belong to the same branch, request and tube as the
     * given table row. Codes are compared as integers, so "01000123" and "0100123" both become
     * branch 1 and request 123 with 2 branch digits. Each element must be an Object[] laid out
     * with the same column indices as the table.
     */
    protected ArrayList getRequisicaoExames(int row, ArrayList exames) {
        ArrayList requisicaoExames = new ArrayList();
        String aux = (String) tabelaExames.getValueAt(row, getColIndice(COL_CODIGO));
        if (ParametrosGerais.isAgruparGuiasInterface()) {
            aux = (String) tabelaExames.getValueAt(row, getColIndice(COL_MULTIGUIA));
        }

        // The split assumes a numeric code at least getDigitosTuboFilial() characters long; other
        // values throw NumberFormatException or StringIndexOutOfBoundsException.
        int fil_codigo = Integer.parseInt(aux.substring(0, ParametrosGerais.getDigitosTuboFilial()));
        int req_codigo = Integer.parseInt(aux.substring(ParametrosGerais.getDigitosTuboFilial()));
        int rec_codigo = Integer.parseInt((String) tabelaExames.getValueAt(row, getColIndice(COL_TUBO)));

        for (int i = 0; i < exames.size(); i++) {
            Object[] exame = (Object[]) exames.get(i);
            aux = (String) exame[getColIndice(COL_CODIGO)];
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                aux = (String) exame[getColIndice(COL_MULTIGUIA)];
            }

            int filial = Integer.parseInt(aux.substring(0, ParametrosGerais.getDigitosTuboFilial()));
            int requisicao = Integer.parseInt(aux.substring(ParametrosGerais.getDigitosTuboFilial()));
            int tubo = Integer.parseInt((String) exame[getColIndice(COL_TUBO)]);
            if (fil_codigo == filial && req_codigo == requisicao && rec_codigo == tubo) {
                // clone makes a new array for each match, but the cell objects inside it are
                // shared with the source row.
                requisicaoExames.add(exame.clone());
            }
        }

        return requisicaoExames;
    }

    public TabelaModelada getTabela() {
        return tabelaExames;
    }
    
    /**
     * Shows or hides the grouped-exams panel under the table depending on the check box. Showing
     * it discards equipamento.examesProntos and builds a new PanelExamesAgrupados from the ready
     * tab's column setup, loads it for the selected row, and adds mouse and selection listeners
     * that reload it whenever another row is selected.
     */
    protected void exibirAlterarExamesAgrupados(JCheckBox check) {
        if (!check.isSelected()) {
            jPanelFoot.remove(panelAgrupados);
        } else {
            // Força nova configuração 
            equipamento.examesProntos = null;

            // The ready tab's column lists are passed so the grouped table uses the same columns
            // whichever tab shows it.
            panelAgrupados = new PanelExamesAgrupados(equipamento,
                    equipamento.getAbaProntos().colunasVisiveis,
                    equipamento.getAbaProntos().colunasOcultas,
                    equipamento.getAbaProntos().colunas);
            panelAgrupados.configTabela();
            jPanelFoot.add(panelAgrupados, BorderLayout.NORTH);

            // With no selected row the panel is added empty and the method returns before
            // registering the reload listeners or revalidating the footer.
            if (tabelaExames.getSelectedRow() < 0) {
                return;
            }
            carregaLinhasExameAgrupados();

            // Atualiza a tabela de exames agrupados quando uma linha for selecionada  
            tabelaExames.addMouseListener(new java.awt.event.MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    if (tabelaExames.getSelectedRow() < 0) {
                        return;
                    }
                    carregaLinhasExameAgrupados();
                }

            });

            // Atualiza a tabela de exames agrupados quando uma linha for selecionada por meo do teclado 
            tabelaExames.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(
                        ListSelectionEvent e) {
                    if (tabelaExames.getSelectedRow() < 0) {
                        return;
                    }

                    carregaLinhasExameAgrupados();
                }
            });
        }
        // Revalidate and repaint make the footer lay out again after the panel is added or
        // removed.
        jPanelFoot.revalidate();
        jPanelFoot.repaint();

    }

    /**
     * Subclasses point the user to the exam identified by these codes after it is sent.
     */
    public abstract void exibeUltimoEnviado(String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exa_codigo, String pac_nome);

    /**
     * Subclasses point the user to the exam identified by these codes after it is exported.
     */
    public abstract void exibeUltimoExportado(String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exa_codigo, String pac_nome);

    /**
     * Before requisition rows are deleted, this reads the matching rows of
     * interfaceexamerequisicao and interfaceexamerequisicaodesm and writes them to the XML log
     * with operation "E" and a reason naming the tab, date, time and Variaveis.login. Filters for
     * equipment, material, exams and tube are added only when those values are not empty, so empty
     * values widen the match.
     */
    protected void gravaLogExclusaoRequisicao(Object pai, Statement st, String filial, String interfaceamento, String requisicao, String material, String tubo, String exame, String aba) throws Exception {
        // Round-tripping through an int drops leading zeros, e.g. "000123" becomes "123", so the
        // number matches the numeric req_codigo column; a non-numeric value throws.
        requisicao = Integer.toString(Integer.parseInt(requisicao));
        StringBuilder buf = new StringBuilder();
        StringBuilder motivo = new StringBuilder();

        Date d = new Date();

        // The reason stamps date and time as dd/MM/yyyy and HH:mm from a single Date, so both
        // parts describe the same instant.
        motivo.append("Requisição excluida na tela de interfaceamento na aba ").append(aba).append(" na data ").append(Funcoes.formataData("dd/MM/yyyy", d)).append(" às ").append(Funcoes.formataData("HH:mm", d)).append(" pelo usuario: ").append(Variaveis.login);
        motivo.append("\n\nExame(s) excluído(s) : ").append(exame);

        // Branch, request, equipment, material and tube are appended as bare numbers, while exam
        // codes are quoted with single quotes doubled.
        buf.append("select * from interfaceexamerequisicao where fil_codigo = ").append(filial);
        buf.append(" and req_codigo = ").append(requisicao);

        if (!Funcoes.textoVazio(interfaceamento)) {
            buf.append(" and int_codigo = ").append(interfaceamento);
        }
        if (!Funcoes.textoVazio(material)) {
            buf.append(" and mco_codigo = ").append(material);
        }

        // One exam gives an equality test; several space-separated exams give an IN list that
        // skips empty pieces, so "HB  GLI" becomes " and exa_codigo in ('HB', 'GLI')".
        if (!Funcoes.textoVazio(exame)) {
            String[] exas = exame.split(" ");
            if (exas.length == 1) {
                buf.append(" and exa_codigo = '").append(exame.replace("'", "''")).append("'");
            } else {
                buf.append(" and exa_codigo in (");

                int i = 0;
                for (String s : exas) {
                    if (!Funcoes.textoVazio(s)) {
                        if (i > 0) {
                            buf.append(", ");
                        }
                        buf.append("'").append(s.replace("'", "''")).append("'");
                        i++;
                    }
                }
                buf.append(")");
            }
        }

        if (!Funcoes.textoVazio(tubo)) {
            buf.append(" and rec_codigo = ").append(tubo);
        }

        ResultSet rs = Conexao.executeQuery(st, buf);
        ArrayList<Registro> regs = new ArrayList<Registro>();
        ArrayList<String> tabelas = new ArrayList<String>();
        // Each row found is paired with its table name at the same list position, as gravaLogXML
        // receives them as parallel arrays.
        while (rs.next()) {
            tabelas.add("interfaceexamerequisicao");
            regs.add(new Registro(rs));
        }

        // The buffer is emptied and reused for the child-exam table with the same filters.
        buf.setLength(0);
        buf.append("select * from interfaceexamerequisicaodesm where fil_codigo = ").append(filial);
        buf.append(" and req_codigo = ").append(requisicao);

        if (!Funcoes.textoVazio(interfaceamento)) {
            buf.append(" and int_codigo = ").append(interfaceamento);
        }
        if (!Funcoes.textoVazio(material)) {
            buf.append(" and mco_codigo = ").append(material);
        }

        if (!Funcoes.textoVazio(exame)) {
            String[] exas = exame.split(" ");
            if (exas.length == 1) {
                buf.append(" and exa_codigo = '").append(exame.replace("'", "''")).append("'");
            } else {
                buf.append(" and exa_codigo in (");

                int i = 0;
                for (String s : exas) {
                    if (!Funcoes.textoVazio(s)) {
                        if (i > 0) {
                            buf.append(", ");
                        }
                        buf.append("'").append(s.replace("'", "''")).append("'");
                        i++;
                    }
                }
                buf.append(")");
            }
        }

        if (!Funcoes.textoVazio(tubo)) {
            buf.append(" and rec_codigo = ").append(tubo);
        }

        rs = Conexao.executeQuery(st, buf);
        while (rs.next()) {
            tabelas.add("interfaceexamerequisicaodesm");
            regs.add(new Registro(rs));
        }

        // Logging is skipped when neither table has a matching row.
        if (tabelas.size() > 0) {
            DBUtil.gravaLogXML(st, filial, regs.toArray(new Registro[regs.size()]), tabelas.toArray(new String[tabelas.size()]), "Interfaceamento", requisicao, new String[]{"fil_codigo, int_codigo, exa_codigo, mco_codigo, req_codigo, rec_codigo"}, "E", motivo.toString());
        }

    }
    
    /**
     * Strips accents through StringUtil.removerAcentos, then keeps only ASCII letters, digits and
     * spaces; null becomes "". Example: "O'Neil 2" becomes "ONeil 2".
     */
    protected String limparNomePaciente(String nome){
        
        nome = StringUtil.removerAcentos((nome == null ? "" : nome));
        StringBuilder retorno = new StringBuilder();
        for (char c : nome.toCharArray()) {
            if (String.valueOf(c).matches("[a-zA-Z0-9 ]")) {
                retorno.append(c);
            }else{
                retorno.append("");
            }
        }
        
        return retorno.toString();
    }
    

    /**
     * Loads the grouped-exams panel for the selected row's request, taking the code from
     * COL_MULTIGUIA when guides are grouped and splitting it into branch and request the same way
     * as the other handlers. It expects a selected row, which both callers check beforehand.
     */
    private void carregaLinhasExameAgrupados() {
        Object[] linha = tabelaExames.getRow(tabelaExames.getSelectedRow());

        String aux = (String) linha[getColIndice(COL_CODIGO)];

        if (ParametrosGerais.isAgruparGuiasInterface()) {
            aux = (String) linha[getColIndice(COL_MULTIGUIA)];
        }

        // Para verificar a filial que a requição pertence.
        String fil_codigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
        // Para verificar o código da requisição
        String req_codigo = aux.substring(ParametrosGerais.getDigitosTuboFilial());
        // The request part is passed as text with any leading zeros kept, unlike
        // getRequisicaoExames, which compares numbers.
        panelAgrupados.loadExamesAgrupados(fil_codigo, req_codigo);
    }
}
