/*
 * Builds and runs the application's main window. main shows splash stages, reads command-line
 * options, checks the database connection and licence, validates the station and logs the user in,
 * all while holding the bloqueio lock. Meanwhile a background thread constructs the frame and then
 * waits on that lock to finish setup: exporter threads, the user panel, integrations and showing
 * the window. The one frame lives in the static instancia, and most static setters update its
 * status-bar labels only when it exists. finalizaSistema stops and polls the background workers,
 * records the station state and user parameters, disconnects and ends the process.
 */
package evtevex.laboratorio;

import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.IntelliJTheme;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ConexaoAplicativo;
import evtevex.comum.ConexaoEmail;
import evtevex.comum.ConexaoSMS;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.PanelUsuario;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Senha;
import evtevex.comum.SolicitarBanco;
import evtevex.comum.Variaveis;
import evtevex.comum.informacao.InfoConvenio;
import evtevex.comum.informacao.InfoExame;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.integracao.painelsenhas.InformacaoSenha;
import evtevex.integracao.painelsenhas.PainelSenhas;
import evtevex.integracao.painelsenhas.SolicitarFila;
import evtevex.integracao.painelsenhas.dto.FilaTotemDTO;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.integracao.servidor.ExportaIntegracao2;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.sistemas.IntegracaoHospital;
import evtevex.integracaohospitais.sistemas.salux.IntegracaoHospitalSalux;
import evtevex.integracaohospitais.util.ErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.FabricaIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.integracaohospitais.util.TimerIntegracaoHospital;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.JanelaErrosIntegracaoOperadora;
import evtevex.laboratorio.configuracao.Impressoras;
import evtevex.laboratorio.configuracao.LicencaEstacoes;
import evtevex.laboratorio.exportacao.ids.ErrosIntegracaoIds;
import evtevex.laboratorio.exportacao.thread.ExportaEmail;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.exportacao.thread.ExportaWeb2;
import evtevex.laboratorio.exportacao.thread.ThreadCriaHtmlWeb;
import evtevex.laboratorio.exportacao.thread.ThreadCriaPdfWeb;
import evtevex.laboratorio.exportacao.thread.ThreadExportaWebRequisicao;
import evtevex.laboratorio.exportacao.thread.ThreadExportacaoIds;
import evtevex.laboratorio.exportacao.thread.ThreadInterfaceExportacao;
import evtevex.laboratorio.exportacao.thread.ThreadInterfaceExportacaoWebIntegracao;
import evtevex.laboratorio.exportacao.util.JanelaMonitoramentoExportacaoAplicativo;
import evtevex.laboratorio.exportacao.util.JanelaMonitoramentoExportacaoEmail;
import evtevex.laboratorio.exportacao.util.JanelaMonitoramentoExportacaoWeb;
import evtevex.laboratorio.exportacao.util.JanelaMonitoramentoIntegracaoOffline;
import evtevex.laboratorio.financeiro.faturamento.integracao.SistemaEmissaoNFSe;
import evtevex.laboratorio.financeiro.lancamentos.Lancamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.recepcao.Orcamento;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.laboratorio.util.autocopia.ExportarEntreFilais;
import evtevex.mensagens.VerificaMensagens;
import evtevex.model.dao.integracaohospitais.salux.IntegracaoHospitalSaluxDao;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.service.cadastro.FilialService;
import evtevex.service.configuracao.UsuarioFilialService;
import evtevex.servidor.Cliente;
import evtevex.servidor.ConexaoListener;
import evtevex.servidor.Servidor;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.LimparLogsAntigos;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.estacao.ValidaEstacao;
import evtevex.util.logger.ErroParada;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.menu.ItemMenu;
import evtevex.util.tabela.Registro;

import java.awt.AWTEvent;
import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InsetsUIResource;

/**
 * The frame is also the listener for its own window, component and mouse events, and for windows
 * registered through addDisposeListener. It tells sources apart by comparing the event source. Its
 * actionPerformed does nothing.
 */
public class Laboratorio extends JFrame implements WindowListener, ComponentListener, MouseListener, ActionListener
{

    /**
     * Used as both the frame size and the content pane's preferred and minimum size. When pack
     * runs at the end of setup, the content area comes out at 1024 x 696.
     */
    private static final Dimension TAMANHO_JANELA = new Dimension(1024, 696);

    //<editor-fold defaultstate="collapsed" desc="variaveis">
    static Dimension screenSize = new Dimension(0,0); //OTIMIZACAO: Carregar de forma global uma unica vez, evitando multiplas chamadas. Nao chamar static Toolkit.getDefaultToolkit().getScreenSize();
    /**
     * Assigned partway through the constructor. main polls it every 100 ms until it is non-null
     * before attaching the menu, and every static setter below checks it before touching a label.
     */
    static Laboratorio instancia;
    /**
     * When false, windowClosing skips the exit confirmation and goes straight to finalizaSistema.
     * Nothing shown here sets it to false.
     */
    static boolean perguntar = true;
    /**
     * Small undecorated window shown before the real splash and again while the frame opens.
     * fecharPreSplash disposes it and nulls the field, so closing twice is harmless.
     */
    static JWindow preSplash;
    static VerificaMensagens verificaMensagens;
    /**
     * main holds this lock for its whole startup sequence. The construction thread takes it only
     * after building the frame, so the frame's remaining setup waits until main has created the
     * menu, logged the user in and loaded the filial.
     */
    private static Object bloqueio = new Object();
    JPanel panelCentral = new JPanel(new BorderLayout());
    JPanel panelStatus = new JPanel(new BorderLayout());
    JPanel panelIntegracaoOperadora = new JPanel(new GridBagLayout());
    JPanel panelIntegracaoHospital = new JPanel(new GridBagLayout());
    MenuSistema menu;
    JProgressBar barraHeap = new JProgressBar();
    JLabel labelUsuario = new JLabel();
    JLabel labelEstacao = new JLabel("", SwingConstants.CENTER);
    JLabel labelInterface = new JLabel("");
    JLabel labelIntegracao = new JLabel("", SwingConstants.CENTER);
    /**
     * One status label per row returned by the integration lookup in instanciaIntegracaoSalux. It
     * stays null until that method runs.
     */
    DadosIntegradoraHospital[] labelsIntegracaoHospital = null;
    /**
     * One label per operator integration found by getIntegracoesOperadoras. It stays null when the
     * query returns nothing or fails, and the icon and hint setters iterate it without a null
     * check.
     */
    DadosIntegracaoOperadora[] labelsIntegracoesOperadora = null;
    JLabel labelEnvioEmail = new JLabel("", SwingConstants.CENTER);
    JLabel labelEnvioSMS = new JLabel("", SwingConstants.CENTER);
    JLabel labelVersao = new JLabel("Versão: " + ConstantesGerais.NRVERSAO + "  ", SwingConstants.CENTER);
    JPanel panelVersao = new JPanel(new GridBagLayout());
    JLabel labelInfoRequisicao = new JLabel(ImagemUtils.carregaImagemEvtevex("tray_i_requisicao.gif"));
    JLabel labelInfoExame = new JLabel(ImagemUtils.carregaImagemEvtevex("tray_h_exame.gif"));
    JLabel labelInfoConvenio = new JLabel(ImagemUtils.carregaImagemEvtevex("tray_j_convenio.gif"));
    JLabel labelTelefones = new JLabel(ImagemUtils.carregaImagemEvtevex("tray_agenda.gif"));
    JLabel labelOrcamento = new JLabel(ImagemUtils.carregaImagemEvtevex("tray_o_orcamento.gif"));
    JLabel labelLancamento = new JLabel(ImagemUtils.carregaImagemEvtevex("tray_o_lancamento.gif"));
    JLabel labelImpressoras = new JLabel(ImagemUtils.carregaImagemEvtevex("tray_I_Impressora.gif"));
    JPopupMenu menuSenha = new JPopupMenu();
    final JMenuItem itemSolicitarAtendimento = new JMenuItem("Solicitar Atendimento");
    final JMenuItem itemSolicitarFila = new JMenuItem("Solicitar Fila");
    final JMenuItem itemRepetirUltimaSenha = new JMenuItem("Repetir Última Senha");
    JLabel labelSenhaAtendimento = new JLabel(ImagemUtils.carregaImagemEvtevex("tray_on_senhaatendimento.gif"));
    /**
     * Records the windows registered through addDisposeListener, so that fireDispose can close all
     * of them at once.
     */
    private EventListenerList listenerList = new EventListenerList();
    private static ExportaWeb exportaWeb;
    private static ExportaWeb2 exportaWeb2;
    public static ThreadCriaPdfWeb threadCriaPdfWeb;
    private static ThreadExportaWebRequisicao threadExportaWebRequisicao;
    private static ThreadCriaHtmlWeb threadCriaHtmlWeb;
    public static ThreadInterfaceExportacao threadInterfaceExportacao;
    private static ThreadInterfaceExportacaoWebIntegracao threadInterfaceExportacaoWebIntegracao;
    /**
     * True when a marker file exists in the user's home directory at construction. It picks
     * ExportaWeb instead of ExportaWeb2 and decides which monitoring condition the station label
     * uses. When false, pegaDadosFilial repeats its base-web lookups through ExportaWeb2.
     */
    private static boolean antigaWeb = false;
    private static ThreadExportacaoIds threadIds;
    private static ExportarEntreFilais exportaFiliais;
    private static ExportaIntegracao2 exportaIntegracao2;
    private static TimerIntegracaoHospital integracaoHospital;
    private static ErrosIntegracaoHospital errosIntegracaoHospital;
    private static ErrosIntegracaoIds errosIntegracaoIds;
    private static ExportaEmail exportaEmail;
    private static JanelaMonitoramentoExportacaoEmail janelaMonitoramentoExportacaoEmail = null;
    private static JanelaMonitoramentoExportacaoWeb janelaMonitoramentoExportacaoWeb = null;
    private static JanelaMonitoramentoIntegracaoOffline janelaMonitoramentoExportacaoOffLine = null;
    private static JanelaMonitoramentoExportacaoAplicativo janelaMonitoramentoExportacaoAplicativo = null;
    private static ThreadHeap threadHeap;
    private static ThreadCompromisso threadCompromisso;
    private static LimparLogsAntigos limparLogsAntigos = new LimparLogsAntigos();
    private boolean interromperInfoRequisicao = false;
    public static SplashMensagem splashAtiva = null;
    /**
     * Set at the very start of finalizaSistema and never cleared, because that method always ends
     * in System.exit.
     */
    public static boolean isSistemaFinalizando = false;
    private GlassPaneMensagem glassPaneMensagem = new GlassPaneMensagem();
    /**
     * The constructor installs the global key and mouse recorder only when this is true. Nothing
     * shown here sets it.
     */
    private static boolean gravarTeclasPyAutoGui = false;
    /**
     * Append-mode writer for the startup log in the home directory. escreverLog opens it lazily,
     * and main closes it through finalizarLog once startup is done.
     */
    private static BufferedWriter log = null;
    /**
     * First set from the -sistemanfse option in main. definirSistemaEmissorNFSe overwrites it each
     * time a filial with a non-blank NFS-e configuration is loaded, so the filial setting wins
     * over the command line.
     */
    public static SistemaEmissaoNFSe sistemaEmissorNFSe;
//</editor-fold>

    /**
     * Construtor da classe, não deve ser chamado.
     */
    private Laboratorio()
    {
        // The name gives lookups by component name a fixed handle on the main frame.
        setName("Laboratorio");
        try
        {
            
            // Installs the FlatLaf look and feel from a theme JSON on the classpath. The UIManager
            // keys below are put after setup, so they override the theme's own values.
            FlatLaf.setup(IntelliJTheme.createLaf(Laboratorio.class.getResourceAsStream("/evtevex/arc-theme-orange.theme.json")));

            UIManager.put("TabbedPane.showTabSeparators", true);
            UIManager.put("ComboBox.padding", new InsetsUIResource(1, 6, 1, 2));
            UIManager.put("Table.gridColor", new Color(255, 231, 179));
            UIManager.put("Component.hideMnemonics", false);
            UIManager.put("Table.showHorizontalLines", true);
            UIManager.put("Table.showVerticalLines", true);
            // A white panel background affects every panel created afterwards. That is why the
            // status-bar panels built later here are also set white explicitly.
            UIManager.put("Panel.background", Color.WHITE);//setiar todos paineis da aplicaçao em  branco!
            UIManager.put("CheckBox.background", Color.WHITE);
            
            // Ajusta as fontes padrão
            if (UIManager.get("defaultFont") instanceof Font)
            {
                // The font face and style are kept from the theme. Only the size changes: 13
                // points for general text and 11 for table headers. If the theme's defaultFont is
                // not a Font, the check above skips all of this.
                Font atual = (Font) UIManager.get("defaultFont");
                new FontUIResource(atual.deriveFont(12));
                UIManager.getDefaults().put("defaultFont", new Font(atual.getFontName(), atual.getStyle(), 13));
                UIManager.getDefaults().put("TableHeader.font", new Font(atual.getFontName(), atual.getStyle(), 11));
            }
        }
        catch (Exception ex)
        {
            // Any failure in theming is only reported on stderr. Startup continues with whichever
            // look and feel is active.
            System.err.println("Não foi possível alterar a visualização do sistema");
        }
        
        //<editor-fold desc="Icones">    
        ImageIcon icone8x8 = ImagemUtils.carregaImagemEvtevex("icone8x8.png");
        ImageIcon icone16x16 = ImagemUtils.carregaImagemEvtevex("icone16x16.png");
        ImageIcon icone32x32 = ImagemUtils.carregaImagemEvtevex("icone32x32.png");
        ImageIcon icone50x50 = ImagemUtils.carregaImagemEvtevex("icone50x50.png");
        ImageIcon icone64x64 = ImagemUtils.carregaImagemEvtevex("icone64x64.png");
        ImageIcon icone100x100 = ImagemUtils.carregaImagemEvtevex("icone100x100.png");
        ImageIcon icone128x128 = ImagemUtils.carregaImagemEvtevex("icone128x128.png");
        ImageIcon icone256x256 = ImagemUtils.carregaImagemEvtevex("icone256x256.png");
        
        ArrayList<Image> listaIcones = new ArrayList<>();
        
        listaIcones.add(icone8x8.getImage());
        listaIcones.add(icone16x16.getImage());
        listaIcones.add(icone32x32.getImage());
        listaIcones.add(icone50x50.getImage());
        listaIcones.add(icone64x64.getImage());
        listaIcones.add(icone100x100.getImage());
        listaIcones.add(icone128x128.getImage());
        listaIcones.add(icone256x256.getImage());
        
        // All eight sizes, from 8 to 256 pixels, go to setIconImages, so the platform can choose
        // the best fit for title bars, task switchers and similar places.
        setIconImages(listaIcones);
        //</editor-fold>
        
        janelaMonitoramentoExportacaoEmail = new JanelaMonitoramentoExportacaoEmail(Laboratorio.getInstancia(), 1);
        // The e-mail, web, offline-integration and app monitoring windows are created once here.
        // The status-bar double-click handlers only make them visible later.
        janelaMonitoramentoExportacaoWeb = new JanelaMonitoramentoExportacaoWeb(Laboratorio.getInstancia(), 2);
        janelaMonitoramentoExportacaoOffLine = JanelaMonitoramentoIntegracaoOffline.getInstancia(Laboratorio.getInstancia());
        janelaMonitoramentoExportacaoAplicativo = new JanelaMonitoramentoExportacaoAplicativo(Laboratorio.getInstancia(), 4);

        // Daylight-saving handling is turned on only when the local parameter horarioVerao is
        // exactly "1". A missing parameter or any other value counts as off.
        Funcoes.configurarHorarioVerao(ParametrosLocais.getParametro("horarioVerao") != null && ParametrosLocais.getParametro("horarioVerao").equals("1"));
        // Read once per run. Creating or deleting the marker file only takes effect after a
        // restart, and isNovaWeb reports the inverse of this flag.
        antigaWeb = Funcoes.arquivoExiste(
            System.getProperty("user.home")
            + System.getProperty("file.separator")
            + "antigaweb.evtevex");

        // From here on getInstancia returns this frame. main's wait loop relies on that, and so do
        // the static setters called from other threads.
        instancia = this;
        panelCentral.setBorder(BorderFactory.createLineBorder(Color.WHITE, 5));
        panelCentral.setBackground(Color.WHITE);
        panelCentral.setFocusable(false);
        setSize(TAMANHO_JANELA);
        JPanel panelAux = new JPanel();
        panelAux.setLayout(new BorderLayout());
        panelAux.setPreferredSize(TAMANHO_JANELA);
        panelAux.setMinimumSize(TAMANHO_JANELA);
        // The content pane is a BorderLayout: working area in the centre, status bar in the south.
        // main later adds the menu on the east side.
        setContentPane(panelAux);
        getContentPane().add(panelCentral, BorderLayout.CENTER);
        getContentPane().add(panelStatus, BorderLayout.SOUTH);
        // A 15-pixel preferred height keeps the status bar to one thin row. The icons, heap bar
        // and labels are sized to fit in it.
        panelStatus.setPreferredSize(new Dimension(10, 15));
        FlowLayout flow = new FlowLayout(FlowLayout.LEFT);
        flow.setVgap(0);
        JPanel panelTemp = new JPanel(flow);
        // The left status block is 380 wide. It holds the 60 x 12 heap bar, the shortcut icons and
        // the user label in a flow with no vertical gap.
        panelTemp.setPreferredSize(new Dimension(380, 15));
        barraHeap.setPreferredSize(new Dimension(60, 12));
        barraHeap.setMaximumSize(new Dimension(60, 12));
        barraHeap.setStringPainted(true);
        panelTemp.add(barraHeap);
        panelTemp.add(labelInfoRequisicao);
        panelTemp.add(labelInfoConvenio);
        panelTemp.add(labelInfoExame);
        panelTemp.add(labelOrcamento);
        panelTemp.add(labelLancamento);
        panelTemp.add(labelSenhaAtendimento);
        panelTemp.add(labelImpressoras);
        panelTemp.add(labelUsuario);
        // These three items form the ticket popup. mouseClicked shows it just below
        // labelSenhaAtendimento when that icon is clicked.
        menuSenha.add(itemSolicitarAtendimento);
        menuSenha.add(itemSolicitarFila);
        menuSenha.add(itemRepetirUltimaSenha);

        panelStatus.add(panelTemp, BorderLayout.WEST);

        // The centre of the status bar is one row: station, hospital integration, e-mail, SMS, operator
        // integrations and interface, in that order.
        GridBagConstraints cons = new GridBagConstraints();
        cons.anchor = GridBagConstraints.WEST;
        cons.gridy = 0;
        cons.gridx = 0;
        panelIntegracaoHospital.add(labelEstacao, cons);
        cons.gridx++;
        panelIntegracaoHospital.add(labelIntegracao, cons);
        cons.gridx++;
        panelIntegracaoHospital.add(labelEnvioEmail, cons);
        cons.gridx++;
        panelIntegracaoHospital.add(labelEnvioSMS, cons);
        cons.gridx++;
        panelIntegracaoHospital.add(panelIntegracaoOperadora, cons);
        cons.gridx++;
        panelIntegracaoHospital.add(labelInterface, cons);

        panelStatus.add(panelIntegracaoHospital, BorderLayout.CENTER);

        // Fills the station label with the values known now. The construction thread sets it again
        // after main has validated the station.
        setNomeEstacao(Variaveis.nomeEstacao);

        cons = new GridBagConstraints();
        cons.anchor = GridBagConstraints.WEST;
        cons.gridy = 0;
        cons.gridx = 0;
        // The log-cleanup component sits at column 0 and the version label at column 1, on the
        // right side of the status bar.
        panelVersao.add(limparLogsAntigos, cons);
        cons.gridx++;
        panelVersao.add(labelVersao, cons);

        panelVersao.setBackground(Color.WHITE);
        panelStatus.add(panelVersao, BorderLayout.EAST);
        panelStatus.setBackground(Color.WHITE);
        panelTemp.setBackground(panelStatus.getBackground());
        panelIntegracaoHospital.setBackground(panelStatus.getBackground());
        panelIntegracaoOperadora.setBackground(panelStatus.getBackground());
        
        // Labels registered with this frame as their MouseListener are handled in mouseClicked by
        // source comparison. mouseEntered and mouseExited switch the frame's cursor to a hand
        // while the pointer is over them.
        labelTelefones.addMouseListener(this);
        labelInfoRequisicao.addMouseListener(this);
        labelInfoRequisicao.setToolTipText("Clique para visualizar informações de requisições");
        labelInfoExame.addMouseListener(this);
        labelInfoExame.setToolTipText("Clique para visualizar informações sobre exames");
        labelInfoConvenio.addMouseListener(this);
        labelInfoConvenio.setToolTipText("Clique para visualizar informações sobre convênios");
        labelOrcamento.addMouseListener(this);
        labelOrcamento.setToolTipText("Clique para visualizar informações sobre orçamentos");
        labelLancamento.addMouseListener(this);
        labelLancamento.setToolTipText("Clique para visualizar a tela de Lançamentos");
        labelImpressoras.addMouseListener(this);
        labelImpressoras.setToolTipText("Clique para visualizar a tela de Impressoras");
        labelSenhaAtendimento.addMouseListener(this);
   
        // One 10-point plain font is shared by the user, station, integration, e-mail and version
        // labels so the 15-pixel bar stays readable.
        Font fonte = new Font(labelUsuario.getFont().getName(), Font.PLAIN, 10);
        // Starts 180 wide. mostrarHeapStatus narrows it to 140 when the heap bar is shown, so the
        // left block still fits its 380 pixels.
        labelUsuario.setPreferredSize(new Dimension(180, 10));
        labelUsuario.setFont(fonte);
        
        // A 6-point font lets the heap percentage text fit inside the 12-pixel-high progress bar.
        barraHeap.setFont(new Font(labelUsuario.getFont().getName(), Font.PLAIN, 6));
        labelEstacao.setFont(fonte);
        labelEstacao.setHorizontalTextPosition(SwingConstants.LEFT);
        labelInterface.addMouseListener(this);
        labelInterface.setToolTipText("Clique para reabrir o interfaceamento");
        labelIntegracao.setFont(fonte);
        labelIntegracao.setHorizontalTextPosition(SwingConstants.LEFT);
        labelEnvioEmail.setFont(fonte);
        labelEnvioEmail.setHorizontalTextPosition(SwingConstants.LEFT);
        labelVersao.setFont(fonte);
        labelVersao.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // A single click on the version text opens the change log dialog.
        labelVersao.addMouseListener(
            new java.awt.event.MouseAdapter()
            {
                @Override
                public void mouseClicked(java.awt.event.MouseEvent e)
                {
                    ChangeLog changelog = new ChangeLog(Laboratorio.this, false, false);
                    if (changelog != null)
                    {
                        changelog.setVisible(true);
                    }
                }
            }
        );

        //adiciona o listener para evitar que o sistema
        //seja fechado a força
        addWindowListener(this);
        // Registering as component listener lets componentShown close the pre-splash and start the
        // inactivity control when the frame first appears.
        addComponentListener(this);

       ScreenUtil.addActionMap(panelCentral, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK, true), "INFOREQUISICAO", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (interromperInfoRequisicao == false)
                {
                    InfoRequisicao info = new InfoRequisicao(Laboratorio.this, glassPaneMensagem);
                    info.setVisible(true);
                    // The glass pane is handed to InfoRequisicao and then put back on the root
                    // pane. The glass-pane helper methods below act only while the root pane's
                    // glass pane is a GlassPaneMensagem.
                    if (getRootPane() != null)
                    {
                        getRootPane().setGlassPane(glassPaneMensagem);
                    }
                }
            }
        });

        ScreenUtil.addActionMap(panelCentral, KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK, true), "TELA_INFORMACAO_EXAME", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                InfoExame info = new InfoExame(Laboratorio.this);
                info.setVisible(true);
            }
        });

         ScreenUtil.addActionMap(panelCentral, KeyStroke.getKeyStroke(KeyEvent.VK_J, KeyEvent.CTRL_MASK, true), "TELA_INFORMACAO_CONVENIO", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The convênio screen opens only if Acesso grants the module code reported by
                // InfoConvenio. The status-bar click path applies the same check.
                if (Acesso.getAcesso(InfoConvenio.getModuloAcesso()))
                {
                    InfoConvenio infoConv = new InfoConvenio(Laboratorio.this);
                    infoConv.setVisible(true);
                }
            }
        });

        // Ctrl+O and Ctrl+L reuse abrirOrcamento and abrirLancamento, so keyboard and click access
        // share the same permission checks.
        ScreenUtil.addActionMap(panelCentral, KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK, true), "TELA_INFORMACAO_ORCAMENTO", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                abrirOrcamento();
            }
        });

        ScreenUtil.addActionMap(panelCentral, KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK, true), "TELA_INFORMACAO_LANCAMENTO", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               abrirLancamento();
            }
        });

        labelIntegracao.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // A double click prefers the hospital-integration errors when their holder exists
                // and is not waiting. Otherwise it falls back to the IDS errors. Only one of the
                // two windows opens per double click.
                if (e.getClickCount() == 2 && errosIntegracaoHospital != null && !ErrosIntegracaoHospital.isAguardando)
                {
                    // The final flag is true only when Shift is the sole modifier held, because
                    // getModifiersEx is compared for equality. Shift+Ctrl passes false.
                    errosIntegracaoHospital.mostrarJanelaErrosIntegracao(Laboratorio.this, ParametrosGerais.getProtocoloIntegracaoHospital(), e.getModifiersEx() == MouseEvent.SHIFT_DOWN_MASK);
                }
                else if (e.getClickCount() == 2 && errosIntegracaoIds != null)
                {
                    // errosIntegracaoIds is only assigned together with threadIds in
                    // verificaThreadExportacao, so threadIds is set whenever this branch is
                    // reached.
                    errosIntegracaoIds.mostraJanela(instancia, threadIds.getDadosErrosIntegracaIds(),false);
                }
            }
        });

        labelEnvioEmail.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // The e-mail monitor opens only when the exporter exists, allows the window and
                // has a monitor attached. The window itself was created in the constructor.
                if (e.getClickCount() == 2 && exportaEmail != null && exportaEmail.podeApresentarJanelaMonitoramento() && exportaEmail.getMonitorExportacao() != null)
                {
                    janelaMonitoramentoExportacaoEmail.setVisible(true);
                }
            }
        });

        labelEstacao.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                    // Stations that export integration data, have an integration filial and use
                    // integration type F or W get the offline monitor. All others get the web
                    // monitor of whichever exporter antigaWeb selected.
                    if (Variaveis.estacaoExportaIntegracao && Variaveis.estacaoFilialIntegracao > -1 && (ParametrosGerais.getTipoIntegracao().equals("F") || ParametrosGerais.getTipoIntegracao().equals("W")))
                    {
                        if (exportaIntegracao2 != null && exportaIntegracao2.podeApresentarJanelaMonitoramento() && exportaIntegracao2.getMonitorExportacao() != null)
                        {
                            janelaMonitoramentoExportacaoOffLine.setVisible(true);
                        }
                    }
                    else if (antigaWeb && exportaWeb != null && exportaWeb.podeApresentarJanelaMonitoramento() && exportaWeb.getMonitorExportacao() != null)
                    {
                        janelaMonitoramentoExportacaoWeb.setVisible(true);
                    }
                    else if (!antigaWeb && exportaWeb2 != null && exportaWeb2.podeApresentarJanelaMonitoramento() && exportaWeb2.getMonitorExportacao() != null)
                    {
                        janelaMonitoramentoExportacaoWeb.setVisible(true);
                    }
                }
            }
        });

        // Each ticket menu item calls one of the three painel methods. All of them return silently
        // when PainelSenhas has no configuration.
        itemSolicitarAtendimento.addActionListener(action -> painelSenhaSolicitarAtendimento());

        itemSolicitarFila.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                painelSenhaSolicitarFila();
            }
        });

        itemRepetirUltimaSenha.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                painelRepetirUltimaSenha();
            }
        });

        // The same GlassPaneMensagem instance is installed here and returned by the getGlassPane
        // override, so both paths refer to one object.
        if (getRootPane() != null)
        {
            getRootPane().setGlassPane(glassPaneMensagem);
        }

        // The title starts with the filial known from station validation. filialAlterada rewrites
        // it after login or a filial change.
        setTitle("evtevex [" + Variaveis.descricaoFilialPadrao + "]");
        // With DO_NOTHING_ON_CLOSE, the close button only triggers windowClosing. That method
        // decides whether to refuse, ask, or run finalizaSistema.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // Holds the plain characters typed since the last Enter or Tab. They are emitted as a
        // single typewrite call when either key arrives.
        ArrayList<String> digitado = new ArrayList<>();

        if (gravarTeclasPyAutoGui)
        {
            // The recorder sees every key and mouse event in the application through the AWT event
            // listener. It prints script lines to standard output for the PyAutoGUI library.
            Toolkit.getDefaultToolkit().addAWTEventListener(event ->
            {
                if (event instanceof KeyEvent)
                {
                    KeyEvent ke = (KeyEvent) event;
                    // Only KEY_PRESSED is handled, so each key produces one line and the typed and
                    // released events are ignored.
                    if (ke.getID() == KeyEvent.KEY_PRESSED)
                    {
                        // Gera código PyAutoGUI para cada entrada de tecla pressionada
                        String s = ke.getKeyChar() + "";
                        // Any Ctrl combination prints a hotkey line with a placeholder key,
                        // whatever key was pressed with Ctrl.
                        if (ke.isControlDown())
                        {
                            System.out.println("pyautogui.hotkey('ctrl', '_colocar_tecla_control_')");
                        }
                        else if (ke.isAltDown())
                        {
                            // Only key codes above 32 are printed with Alt or Shift. Shift or Alt
                            // alone (codes 16 and 18) and Shift+Tab (9) print nothing. Because
                            // this branch comes before the plain-character case, uppercase letters
                            // typed with Shift become hotkey lines instead of joining the typed
                            // buffer.
                            if (ke.getKeyCode() > 32)
                            {
                                System.out.println("pyautogui.hotkey('alt', '" + s + "')");
                            }
                        }
                        else if (ke.isShiftDown())
                        {
                            if (ke.getKeyCode() > 32)
                            {
                                System.out.println("pyautogui.hotkey('shift', '" + s + "')");
                            }
                        }
                        else if (s.equals("\n"))
                        {
                            // The buffer is flushed before Enter is pressed. Typing a, b, c then
                            // Enter prints typewrite('abc') followed by press('enter'). If the
                            // buffer only holds spaces, no typewrite line is printed, and the
                            // buffer is cleared either way.
                            if (!digitado.isEmpty())
                            {
                                String tmp = "";
                                for (String se : digitado)
                                {
                                    if (!(se.equals("\n") || se.equals("\r") || se.equals("\t")))
                                    {
                                        tmp += se;
                                    }
                                }
                                if (!tmp.trim().isEmpty())
                                {
                                    System.out.println("pyautogui.typewrite('" + tmp + "')");
                                }
                                digitado.clear();
                            }
                            System.out.println("pyautogui.press('enter')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)
                        {
                            System.out.println("pyautogui.press('esc')");
                        }
                        else if (s.equals("\t"))
                        {
                            // Tab flushes the buffer exactly like Enter, so each field's text is
                            // typed before moving on. For example, 12 then Tab prints
                            // typewrite('12') and press('tab').
                            if (!digitado.isEmpty())
                            {
                                String tmp = "";
                                for (String se : digitado)
                                {
                                    if (!(se.equals("\n") || se.equals("\r") || se.equals("\t")))
                                    {
                                        tmp += se;
                                    }
                                }
                                if (!tmp.trim().isEmpty())
                                {
                                    System.out.println("pyautogui.typewrite('" + tmp + "')");
                                }
                                digitado.clear();
                            }
                            System.out.println("pyautogui.press('tab')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE)
                        {
                            System.out.println("pyautogui.press('backspace')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_DELETE)
                        {
                            System.out.println("pyautogui.press('delete')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_LEFT)
                        {
                            System.out.println("pyautogui.press('left')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_RIGHT)
                        {
                            System.out.println("pyautogui.press('right')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_UP)
                        {
                            System.out.println("pyautogui.press('up')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_DOWN)
                        {
                            System.out.println("pyautogui.press('down')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_HOME)
                        {
                            System.out.println("pyautogui.press('home')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_END)
                        {
                            System.out.println("pyautogui.press('end')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_PAGE_UP)
                        {
                            System.out.println("pyautogui.press('pageup')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
                        {
                            System.out.println("pyautogui.press('pagedown')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_F1)
                        {
                            System.out.println("pyautogui.press('f1')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_F2)
                        {
                            System.out.println("pyautogui.press('f2')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_F3)
                        {
                            System.out.println("pyautogui.press('f3')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_F4)
                        {
                            System.out.println("pyautogui.press('f4')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_F5)
                        {
                            System.out.println("pyautogui.press('f5')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_F6)
                        {
                            System.out.println("pyautogui.press('f6')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_F7)
                        {
                            System.out.println("pyautogui.press('f7')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_F8)
                        {
                            System.out.println("pyautogui.press('f8')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_F9)
                        {
                            System.out.println("pyautogui.press('f9')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_F10)
                        {
                            System.out.println("pyautogui.press('f10')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_F11)
                        {
                            System.out.println("pyautogui.press('f11')");
                        }
                        else if (ke.getKeyCode() == KeyEvent.VK_F12)
                        {
                            System.out.println("pyautogui.press('f12')");
                        }
                        else if (!(s.equals("\n") || s.equals("\t")))
                        {
                            // Any other character, such as a letter, digit or space, is held in
                            // the buffer until the next Enter or Tab instead of being printed at
                            // once.
                            digitado.add(ke.getKeyChar() + "");
                        }
                    }
                }
                else if (event instanceof MouseEvent)
                {
                    MouseEvent me = (MouseEvent) event;
                    // Only presses on a JButton or an ItemMenu are recorded. Clicks on other
                    // components produce no script line.
                    if (me.getID() == MouseEvent.MOUSE_PRESSED)
                    {
                        // Gera código PyAutoGUI para cada clique em botão ou item de menu
                        Component source = me.getComponent();
                        if (source instanceof JButton)
                        {
                            JButton clickedButton = (JButton) source;
                            try
                            {
                                Point buttonLocation = clickedButton.getLocationOnScreen();
                                int margin = 8;
                                // The capture area extends the component by 8 pixels on each side.
                                // A button at (100, 200) sized 80 x 24 gives the rectangle x 92, y
                                // 192, width 96, height 40.
                                int x = buttonLocation.x - margin;
                                int y = buttonLocation.y - margin;
                                int width = clickedButton.getWidth() + 2 * margin;
                                int height = clickedButton.getHeight() + 2 * margin;
                                
                                // Tira uma "screenshot" dos limites do JButton com uma margem de 8 pixels
                                String nomeImagem = gravarImagemDeComponente(x, y, width, height);
                                // The screenshot name returned above ties the printed
                                // locate-and-click lines to the image file that was just written.
                                imprimirClickEmComponente(nomeImagem);
                            }
                            catch (Exception e)
                            {
                                // A failed capture is only printed. The click itself carries on
                                // normally.
                                e.printStackTrace();
                            }
                        }
                        else if (source instanceof ItemMenu)
                        {
                            // Menu items are recorded the same way as buttons, with the same
                            // 8-pixel margin around their screen bounds.
                            ItemMenu clickedButton = (ItemMenu) source;
                            try
                            {
                                Point buttonLocation = clickedButton.getLocationOnScreen();
                                int margin = 8;
                                int x = buttonLocation.x - margin;
                                int y = buttonLocation.y - margin;
                                int width = clickedButton.getWidth() + 2 * margin;
                                int height = clickedButton.getHeight() + 2 * margin;
                                
                                // Tira uma "screenshot" dos limites do item de menu com uma margem de 8 pixels
                                String nomeImagem = gravarImagemDeComponente(x, y, width, height);
                                imprimirClickEmComponente(nomeImagem);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
        }

    }

    /**
     * Grava uma imagem de um Componente
     *
     * @param x
     * @param y
     * @param width
     * @param height
     * @return
     * @throws IOException
     * @throws AWTException
     */
    private String gravarImagemDeComponente(int x, int y, int width, int height) throws AWTException, IOException
    {
        // Creates a Robot and captures the given screen rectangle. The image is written as
        // screenshot_<name>.png in the working directory, where the name is the current time down
        // to milliseconds in ddMMyyyyHHmmssSSS form. Two captures in the same millisecond would
        // share one file name.
        Robot robot = new Robot();
        BufferedImage screenshot = robot.createScreenCapture(new Rectangle(x, y, width, height));
        LocalDateTime dataHora = LocalDateTime.now();
        String nomeImagem = dataHora.format(DateTimeFormatter.ofPattern("ddMMyyyyHHmmssSSS"));
        ImageIO.write(screenshot, "png", new File("screenshot_" + nomeImagem + ".png"));
        return nomeImagem;
    }

    /**
     * Imprime uma saída para click em um componente para PyAutoGUI
     *
     * @param nomeImagem
     */
    private void imprimirClickEmComponente(String nomeImagem)
    {
        // Prints three script lines: locate the saved image on screen with a confidence of 0.7,
        // click its centre, then sleep one second. The second and third lines begin with a tab.
        System.out.println("clicar_" + nomeImagem + " = pyautogui.locateCenterOnScreen(os.path.join(img_dir, 'screenshot_" + nomeImagem + ".png'), confidence=0.7)");
        System.out.println("\tpyautogui.click(clicar_" + nomeImagem + ")");
        System.out.println("\ttime.sleep(1)");
    }

    /**
     * Salva uma senha de acordo com uma filial e uma fila
     */
    private void painelSenhaSolicitarAtendimento()
    {
        // Does nothing when PainelSenhas has no configuration. This method calls
        // solicitarAtendimento with false, while painelRepetirUltimaSenha calls it with true.
        PainelSenhas painelSenhas = new PainelSenhas();
        if (painelSenhas.contemConfiguracao())
        {
            SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(false);
            if (senha == null)
            {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.", 2);
            }
            else
            {
                // The ticket is stored in Variaveis before the dialog opens, so it is set whatever
                // the user chooses there. Confirming stores the same object again.
                Variaveis.retornoAtendimentoPainelSenhas = senha;
                InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(this, senha);
                if (infoSenha != null)
                {
                    infoSenha.setVisible(true);
                    if (infoSenha.getOK())
                    {
                        Variaveis.retornoAtendimentoPainelSenhas = senha;
                    }
                }
            }
        }
    }

    /**
     * Abre uma janela com as filiais e filas de atendimento para ser salvo a senha
     */
    private void painelSenhaSolicitarFila()
    {
        PainelSenhas painelSenhas = new PainelSenhas();
        if (painelSenhas.contemConfiguracao())
        {
            // The wait message stays up only while the queues load. It is removed in both branches
            // before any message or dialog appears.
            SplashMensagem splash = SplashMensagem.getInstancia(this);
            splash.mostrar("Aguarde... Buscando filas de atendimento.");
            List<FilaTotemDTO> filasTotem = painelSenhas.carregarFilasPorTotem();
            if (filasTotem.isEmpty())
            {
                splash.apagar();
                Funcoes.mensagem(Laboratorio.getInstancia(), "Nenhuma fila de atendimemento encontrada.", 2);
            }
            else
            {
                splash.apagar();
                // Opens the queue chooser with the queues returned for this totem. If
                // novaInstancia returns null, nothing is shown.
                SolicitarFila infoSenha = SolicitarFila.novaInstancia(this, filasTotem);
                if (infoSenha != null)
                {
                    infoSenha.setVisible(true);
                }
            }
        }
    }

    /**
     * Verifica a última senha e mostra
     */
    private void painelRepetirUltimaSenha()
    {
        PainelSenhas painelSenhas = new PainelSenhas();
        if (painelSenhas.contemConfiguracao())
        {
            // Asks PainelSenhas with true and only displays the result. Unlike
            // painelSenhaSolicitarAtendimento, it never stores the ticket in Variaveis.
            SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(true);
            if (senha == null)
            {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.", 2);
            }
            else
            {
                InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(this, senha);
                if (infoSenha != null)
                {
                    infoSenha.setVisible(true);
                }
            }
        }
    }
    
    /**
     * Returns the message glass pane even when a dialog has put a different pane on the root pane.
     * Callers of getGlassPane always get this object, while the helper methods below check the
     * root pane's actual pane.
     */
    @Override
    public Component getGlassPane()
    {
        return glassPaneMensagem;
    }
    
    /**
     * Finaliza o sistema permitindo ao usuário realizar algumas contas, CUIDADO COM O USO ESTE METODO FINALIZA REALMENTE
     * O SISTEMA EVTEVEX!!
     *
     * @param isErroConexao - Se o sistema foi fechado por erro de conexão nao faz sentido enviar o objeto para o
     * servidor, terá uma perda de controle caso os dados que estão armazenados no servidor seja diferente do objeto
     * enviado
     */
    public static synchronized void finalizaSistema(boolean isErroConexao)
    {
        // Marked first so other code that reads this flag can tell the shutdown has begun.
        isSistemaFinalizando = true;
        
        // The user's logout is recorded before any worker is stopped.
        Senha.atualizarLogoutUsuario(Variaveis.login);
        
        SplashMensagem splash = SplashMensagem.getInstancia(getInstancia());
        
        // Each worker follows the same pattern: request a stop, show a splash message, then poll
        // every 50 ms with no timeout. Interruptions are swallowed, so shutdown waits for as long
        // as the worker stays busy.
        if (exportaWeb != null)
        {
            exportaWeb.parar();
            // Only this first block resets the splash's finished state before showing it. The
            // later blocks just fetch the splash again and replace its message.
            splash.setFinalizada(false);
            splash.mostrar("Finalizando exportação de dados para web");
            while (exportaWeb.exportando())
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
        
        if (exportaWeb2 != null)
        {
            exportaWeb2.parar();
            splash = SplashMensagem.getInstancia(getInstancia());
            splash.mostrar("Finalizando exportação de dados para web");
            while (exportaWeb2.exportando())
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
        
        // This block is entered only when exportando() is false. After parar it waits while
        // exportando() stays false and the thread is still alive. The IDS and HTML blocks below
        // use the same condition.
        if (threadCriaPdfWeb != null && !threadCriaPdfWeb.exportando())
        {
            threadCriaPdfWeb.parar();
            splash = SplashMensagem.getInstancia(getInstancia());
            splash.mostrar("Finalizando exportação de PDF para web");
            while (!threadCriaPdfWeb.exportando() && threadCriaPdfWeb.isAlive())
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
        
        if (threadIds != null && !threadIds.exportando())
        {
            threadIds.parar();
            splash = SplashMensagem.getInstancia(getInstancia());
            splash.mostrar("Finalizando exportação para IDS");
            while (!threadIds.exportando() && threadIds.isAlive())
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
        
        if (threadCriaHtmlWeb != null && !threadCriaHtmlWeb.exportando())
        {
            threadCriaHtmlWeb.parar();
            splash = SplashMensagem.getInstancia(getInstancia());
            splash.mostrar("Finalizando exportação de Html para web");
            while (!threadCriaHtmlWeb.exportando() && threadCriaHtmlWeb.isAlive())
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
        
        // The interfacing exporter is not sent parar. Shutdown only waits on it, under the same
        // condition as the PDF thread.
        if (threadInterfaceExportacao != null && !threadInterfaceExportacao.exportando())
        {
            splash = SplashMensagem.getInstancia(getInstancia());
            splash.mostrar("Finalizando exportação do interfaceamento");
            while (!threadInterfaceExportacao.exportando() && threadInterfaceExportacao.isAlive())
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
        
        if (threadInterfaceExportacaoWebIntegracao != null)
        {
            splash = SplashMensagem.getInstancia(getInstancia());
            splash.mostrar("Finalizando exportação do interfaceamento");
            // Waits until exportando() reports true, and the thread's liveness is not checked
            // here.
            while (!threadInterfaceExportacaoWebIntegracao.exportando())
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
        
        if (exportaFiliais != null)
        {
            exportaFiliais.parar();
            splash = SplashMensagem.getInstancia(getInstancia());
            splash.mostrar("Finalizando exportação de dados para filiais");
            while (exportaFiliais.exportando())
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
        
        if (exportaIntegracao2 != null)
        {
            exportaIntegracao2.parar();
            splash = SplashMensagem.getInstancia(getInstancia());
            splash.mostrar("Finalizando integração de dados");
            // The integration, e-mail and hospital blocks wait on their own busy flags:
            // isIntegrandoDados, isEnviandoEmail and the static
            // TimerIntegracaoHospital.isExecutando.
            while (exportaIntegracao2.isIntegrandoDados() == true)
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
        
        if (exportaEmail != null)
        {
            exportaEmail.parar();
            splash = SplashMensagem.getInstancia(getInstancia());
            splash.mostrar("Finalizando envio de e-mail");
            while (exportaEmail.isEnviandoEmail())
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
        
        if (integracaoHospital != null)
        {
            integracaoHospital.parar();
            splash = SplashMensagem.getInstancia(getInstancia());
            splash.mostrar("Finalizando integração com hospital");
            while (TimerIntegracaoHospital.isExecutando())
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
        
        // Operator integrations are interrupted one by one without waiting for them, and nothing
        // happens when there were none.
        if (instancia.labelsIntegracoesOperadora != null)
        {
            for (DadosIntegracaoOperadora integracao : instancia.labelsIntegracoesOperadora)
            {
                integracao.interrompeIntegracao();
            }
        }
        
        // The splash is removed before interfacing ends and the database work starts, so any later
        // message boxes are not hidden behind it.
        splash.apagar();
        
        if (Variaveis.equip != null)
        {
            // Passes false when ending any active interfacing before the connection closes.
            Variaveis.equip.finalizarInterfaceamento(false);
        }
        
        // The local parameters are captured as XML so the database keeps a copy of this station's
        // settings.
        String xmlParametros = ParametrosLocais.getXML();
        
        Statement st = null;
        // A statement is requested only while a connection exists and reports itself connected.
        // Otherwise st stays null and the whole database block below is skipped.
        if (Conexao.getConnection() != null && Conexao.getConnected())
        {
            st = Conexao.getStatement();
        }
        
        // After a connection error nothing is written: no station backup, no wait on the message
        // checker, no saving of user parameters.
        if (st != null && !isErroConexao)
        {
            try
            {
                if (!Funcoes.textoVazio(xmlParametros))
                {
                    // Builds, for station 7, update estacoes set est_backup='<xml>' ,
                    // est_enderecomac = '<mac>', est_ultimoacesso = '<now>'where est_codigo = 7.
                    // It runs only when the XML is not blank.
                    StringBuilder b = new StringBuilder();
                    b.append("update estacoes set est_backup='");
                    b.append(StringUtil.textoDB(xmlParametros)).append("' ");
                    b.append(", est_enderecomac =");
                    b.append(" '");
                    b.append(getEnderecoMac());
                    b.append("', ");
                    b.append("est_ultimoacesso = '");
                    b.append(Funcoes.getDataHoraAtual());
                    b.append("'");
                    b.append("where est_codigo = ").append(Variaveis.codigoEstacao);
                    Conexao.execute(Variaveis.filialPadrao, st, b.toString(), true);
                }
                
                if (getVerificaMensagens() != null)
                {
                    // If the message checker is mid-run, shutdown waits for it with a splash
                    // before stopping it, so a check is not cut off part way.
                    if (getVerificaMensagens().isExecutando())
                    {
                        splash = SplashMensagem.getInstancia(getInstancia());
                        splash.mostrar("Verificando mensagens do usuário, aguarde...");
                        while (getVerificaMensagens().isExecutando())
                        {
                            try
                            {
                                Thread.sleep(50);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        splash.apagar();
                    }
                    getVerificaMensagens().parar();
                    getVerificaMensagens().stop();
                }
                
                // A failure to save user parameters only shows a message. Shutdown continues.
                if (!ParametrosUsuarios.salvarParametros(false))
                {
                    Funcoes.mensagem(null, "Não foi possível salvar os parâmetros de usuário", 1);
                }
                
                // On success arquivaSQL is called. A SQLException from any step above leads to
                // anulaSQL instead, and the statement is closed in both cases.
                Conexao.arquivaSQL();
            }
            catch (SQLException sqlex)
            {
                sqlex.printStackTrace();
                try
                {
                    Conexao.anulaSQL();
                }
                catch (SQLException e)
                {
                }
            }
            finally
            {
                Conexao.fecharStatement(st);
            }
        }
        
        boolean fechamentoOk = false;
        
        // The application server connection is closed only when the shutdown is not due to a
        // connection error. fechamentoOk stays false otherwise.
        if (Cliente.getInstancia() != null && !isErroConexao)
        {
            fechamentoOk = Cliente.getInstancia().desconectar();
        }
        
        // The main connection is always shut down. The temporary, e-mail, SMS and app connections
        // are shut down only if connected.
        Conexao.shutdown();
        
        if (ConexaoTemporaria.conectado())
        {
            ConexaoTemporaria.shutdown();
        }
        
        if (ConexaoEmail.conectado())
        {
            ConexaoEmail.shutdown();
        }
        
        if (ConexaoSMS.conectado())
        {
            ConexaoSMS.shutdown();
        }
        
        if (ConexaoAplicativo.conectado())
        {
            ConexaoAplicativo.shutdown();
        }
        
        // The station key is discarded only after a clean disconnect. main then sends no key at
        // the next start and stores the fresh one it receives.
        if (fechamentoOk)
        {
            ParametrosLocais.removerParametro("chaveConexaoEstacao");
        }
        // Writing "0" records a normal exit. At the next start the construction thread shows
        // ErroParada when it still finds "1", meaning the last run never reached this point.
        ParametrosLocais.setParametro("executandoSistema", "0");
        
        ParametrosLocais.salvaParametros();
        
        // The process always ends here, which is why callers hand this method to a separate thread
        // when they must not block.
        System.exit(0);
    }
    
    /**
     * Walks every network interface and keeps those whose hardware address formats as six
     * dash-separated hex pairs. It returns the address of the first one enumerated, or an empty
     * string when none qualifies or the enumeration fails.
     */
    public static String getEnderecoMac()
    {
        String nomeInterface = null;
        Map<String, String> mapEnderecoMac = new HashMap<>();
        
        try
        {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements())
            {
                NetworkInterface network = networkInterfaces.nextElement();
                byte[] bmac = network.getHardwareAddress();
                if (bmac != null)
                {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < bmac.length; i++)
                    {
                        // Each byte becomes two uppercase hex digits with a dash between pairs.
                        // The bytes 00 1A 2B 3C 4D 5E give "00-1A-2B-3C-4D-5E".
                        sb.append(String.format("%02X%s", bmac[i], (i < bmac.length - 1) ? "-" : ""));
                    }
                    
                    // The 17-character limit and the pattern keep only six-byte addresses. An
                    // eight-byte address formats to 23 characters and is skipped.
                    if (!sb.toString().isEmpty()
                        && sb.length() <= 17
                        && sb.toString().matches("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$"))
                    {
                        mapEnderecoMac.put(network.getName(), sb.toString());
                        // Only the first qualifying interface is remembered. Later ones still go
                        // into the map but are never returned.
                        if (nomeInterface == null)
                        {
                            nomeInterface = network.getName();
                        }
                    }
                }
            }
        }
        catch (SocketException e)
        {
            // On failure the user sees the error, and the method still returns whatever was found
            // before the exception, or an empty string.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível obter o endereço mac da estação.\n" + e.getMessage(), e.getStackTrace());
        }
        
        if (nomeInterface != null)
        {
            return mapEnderecoMac.get(nomeInterface);
        }
        return "";
        
    }
    
    /**
     * Retorna a área utilizavel pelo sistema evtevex
     *
     * @return Dimension
     */
    public static Dimension getAreaUtil()
    {
        // Returns the frame size minus the menu's preferred width. A 1024-wide frame with the
        // 130-wide menu gives 894. main must already have built the menu, and before the frame
        // exists the result is 0 x 0.
        if (instancia != null)
        {
            Dimension dim = instancia.getSize();
            return new Dimension(dim.width - instancia.menu.getPreferredSize().width, dim.height);
        }
        return new Dimension();
    }
    
    /**
     * Passing true starts a new heap monitor thread on the progress bar. false stops the current
     * one. Visibility follows the flag.
     */
    public static void mostrarHeapStatus(boolean ativar)
    {
        if (ativar)
        {
            threadHeap = new ThreadHeap(instancia.barraHeap);
            threadHeap.start();
        }
        else
        {
            if (threadHeap != null)
            {
                threadHeap.parar();
            }
        }
        instancia.barraHeap.setVisible(ativar);
        if (ativar)
        {
            // The user label shrinks from 180 to 140 so the left block still fits once the
            // 60-pixel heap bar is visible. It is not widened again when the bar is hidden.
            instancia.labelUsuario.setPreferredSize(new Dimension(140, instancia.labelUsuario.getPreferredSize().height));
        }
    }
    
    /**
     * Like the other static setters, this does nothing before the frame exists. That lets
     * background threads call it during startup.
     */
    public static void setNomeUsuario(String nome)
    {
        if (instancia != null)
        {
            instancia.labelUsuario.setText(nome);
        }
        
    }
    
    /**
     * A null icon clears the label, and only a non-null icon triggers an explicit repaint. The
     * interfacing, hospital, e-mail and SMS icon setters follow the same rule.
     */
    public static void setIconeEstacao(ImageIcon icone)
    {
        if (instancia != null && icone != null)
        {
            instancia.labelEstacao.setIcon(icone);
            instancia.labelEstacao.repaint();
        }
        else if (instancia != null)
        {
            instancia.labelEstacao.setIcon(null);
        }
    }
    
    public static void setIconeInterfaceamento(ImageIcon icone)
    {
        if (instancia != null && icone != null)
        {
            instancia.labelInterface.setIcon(icone);
            instancia.labelInterface.repaint();
        }
        else if (instancia != null)
        {
            instancia.labelInterface.setIcon(null);
        }
    }
    
    /**
     * These visibility setters show or hide the shortcut icons on the status bar, ignoring calls
     * made before the frame exists.
     */
    public static void setIconInfoConvenio(boolean isVisivel)
    {
        if (instancia != null)
        {
            instancia.labelInfoConvenio.setVisible(isVisivel);
        }
    }
    
    public static void setIconOrcamento(boolean isVisivel)
    {
        if (instancia != null)
        {
            instancia.labelOrcamento.setVisible(isVisivel);
        }
    }
    
    public static void setIconLancamento(boolean isVisivel)
    {
        if (instancia != null)
        {
            instancia.labelLancamento.setVisible(isVisivel);
        }
    }

    /**
     * Apresenta o ícone para mostrar o painel de senhas para repetir a última senha quando "true" e solicitar
     * atendimento
     *
     * @param isVisibel
     */
    public static void setIconeSenhaAtendimento(boolean isVisibel)
    {
        // Hiding the icon also removes the only place where the ticket popup can be opened.
        if (instancia != null)
        {
            instancia.labelSenhaAtendimento.setVisible(isVisibel);
        }
    }

    public static void setIconImpressora(boolean isVisivel)
    {
        if (instancia != null)
        {
            instancia.labelImpressoras.setVisible(isVisivel);
        }
    }
    
    public static void setIconeIntegracaoHospital(ImageIcon icone)
    {
        if (instancia != null && icone != null)
        {
            instancia.labelIntegracao.setIcon(icone);
            instancia.labelIntegracao.repaint();
        }
        else if (instancia != null)
        {
            instancia.labelIntegracao.setIcon(null);
        }
    }
    
    /**
     * Matches labels to the integration with equals and updates every match. It expects
     * instanciaIntegracoesOperadoras to have built the label array.
     */
    public static void setIconeIntegracaoOperadora(AbstractIntegracaoOperadora integracao, ImageIcon icone)
    {
        if (instancia != null && integracao != null)
        {
            for (DadosIntegracaoOperadora labelIntegracaoOperadora : instancia.labelsIntegracoesOperadora)
            {
                if (labelIntegracaoOperadora != null && labelIntegracaoOperadora.getIntegracaoOperadora().equals(integracao))
                {
                    labelIntegracaoOperadora.setIcon(icone);
                    labelIntegracaoOperadora.repaint();
                }
            }
        }
    }
    
    private void instanciaIntegracoesOperadoras()
    {
        // The label array is sized from the query result. A null or empty result leaves it null,
        // so no labels or listeners are added.
        ArrayList<AbstractIntegracaoOperadora> listaIntegracoes = getIntegracoesOperadoras();
        if (listaIntegracoes != null && !listaIntegracoes.isEmpty())
        {
            instancia.labelsIntegracoesOperadora = new DadosIntegracaoOperadora[listaIntegracoes.size()];
        }
        
        if (listaIntegracoes != null)
        {
            for (int i = 0; i < listaIntegracoes.size(); i++)
            {
                instancia.labelsIntegracoesOperadora[i] = new DadosIntegracaoOperadora(listaIntegracoes.get(i));
            }
        }
        
        if (instancia.labelsIntegracoesOperadora != null)
        {
            // The labels go in a single row inside panelIntegracaoOperadora, one column each,
            // starting at column 0. That panel itself sits between the SMS label and the
            // interfacing label.
            GridBagConstraints cons = new GridBagConstraints();
            cons.anchor = GridBagConstraints.WEST;
            cons.fill = GridBagConstraints.NONE;
            cons.gridheight = 1;
            cons.gridwidth = 1;
            cons.gridx = 0;
            cons.gridy = 0;
            cons.insets = new Insets(0, 0, 0, 0);
            cons.weightx = 0;
            cons.weighty = 0;
            for (JLabel labelIntegracaoOperadora : instancia.labelsIntegracoesOperadora)
            {
                instancia.panelIntegracaoOperadora.add(labelIntegracaoOperadora, cons);
                cons.gridx++;
            }
        }
        
        if (labelsIntegracoesOperadora != null)
        {
            for (DadosIntegracaoOperadora labelIntegracaoOperadora : labelsIntegracoesOperadora)
            {
                DadosIntegracaoOperadora aux = labelIntegracaoOperadora;
                aux.addMouseListener(new MouseAdapter()
                {
                    @Override
                    public void mouseClicked(MouseEvent e)
                    {
                        // A double click opens that integration's error window only when it
                        // reports errors. The protocol description comes from its name, and the
                        // Shift flag is passed exactly as in the hospital label handler.
                        if (e.getClickCount() == 2 && aux.getIntegracaoOperadora().getErros() != null && aux.getIntegracaoOperadora().getErros().haErros())
                        {
                            JanelaErrosIntegracaoOperadora janelaErros = new JanelaErrosIntegracaoOperadora(
                                Laboratorio.this, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.getProtocoloDescricao(aux.getIntegracaoOperadora().getNomeIntegracaoOperadora()),
                                aux.getIntegracaoOperadora().getErros(), e.getModifiersEx() == MouseEvent.SHIFT_DOWN_MASK);
                            janelaErros.setVisible(true);
                        }
                    }
                });
            }
        }
    }
    
    private ArrayList<AbstractIntegracaoOperadora> getIntegracoesOperadoras()
    {
        // The query selects the convênios of the default filial whose integration type and
        // configuration are both non-blank after trimming.
        StringBuilder buf = new StringBuilder();
        buf.append(" select fil_codigo as codigoFilial ");
        buf.append("       ,con_codigo as codigoConvenio ");
        buf.append("       ,con_tipointegracaooperadora as tipoIntegracao ");
        buf.append("       ,con_integracaooperadora as xmlConfiguracao ");
        buf.append("  from convenios ");
        buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("   and NULLIF(TRIM(con_tipointegracaooperadora), '') IS NOT NULL ");
        buf.append("   and NULLIF(TRIM(con_integracaooperadora), '') IS NOT NULL ");
        // Espaço para separar as estacoes
        boolean simularEstacao = Funcoes.arquivoExiste(
            System.getProperty("user.home")
            + System.getProperty("file.separator")
            + "unimedvtrp.evtevex");

        // Unless a marker file exists in the home directory, only configurations whose XML
        // contains this station's code in an estacao element are returned.
        if (!simularEstacao)
        {
            // For station 7 this adds: and con_integracaooperadora ilike '%<estacao>7</estacao>%'.
            buf.append("   and con_integracaooperadora ilike '%<").append("estacao").append(">").append(Variaveis.codigoEstacao).append("</").append("estacao").append(">%' ");
        }

        //Separacao dos convenios
        boolean usaConvenio = Funcoes.arquivoExiste(
            System.getProperty("user.home")
            + System.getProperty("file.separator")
            + "unimedvtrpConvenio.evtevex");

        String convenio = "";
        try
        {
            if (usaConvenio)
            {
                String x = StringUtil.lerArquivoTexto(System.getProperty("user.home")
                    + System.getProperty("file.separator")
                    + "unimedvtrpConvenio.evtevex");
                // Aceita somente uma lista de códigos numéricos separados por vírgula
                if (!Funcoes.textoVazio(x) && x.trim().matches("[0-9,\\s]+"))
                {
                    convenio = " and con_codigo in(" + x + ") ";
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("Não foi possível verificar a configuração no arquivo");
        }
        if (usaConvenio && !Funcoes.textoVazio(convenio))
        {
            buf.append(convenio);
        }
        
        // Ordering by filial and convênio gives a stable left-to-right order for the status
        // labels.
        buf.append(" order by fil_codigo, con_codigo ");
        
        Statement st = Conexao.getStatement();
        try
        {
            ResultSet rs = null;
            rs = Conexao.executeQuery(st, buf.toString());
            
            ArrayList<AbstractIntegracaoOperadora> listaIntegracoes = new ArrayList<>();
            
            while (rs.next())
            {
                // Each row becomes one integration built by the factory from its protocol code,
                // XML configuration and convênio code.
                listaIntegracoes.add(FabricaIntegracaoOperadora.novaIntegracaoOperadoraComParametro(
                    FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.getProtocoloCodigo(rs.getString("tipoIntegracao")),
                    rs.getString("xmlConfiguracao"),
                    rs.getInt("codigoConvenio"),
                    null
                ));
            }
            return listaIntegracoes;
        }
        catch (SQLException e)
        {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar as integraçoes com operadoras de saúde.\n" + e.getMessage(), e.getStackTrace());
        }
        finally
        {
            Conexao.fecharStatement(st);
        }
        
        // Returns null only after a SQLException. A query with no rows returns an empty list.
        return null;
    }
    
    public static void setIconeEnvioEmail(ImageIcon icone)
    {
        if (instancia != null && icone != null)
        {
            instancia.labelEnvioEmail.setIcon(icone);
            instancia.labelEnvioEmail.repaint();
        }
        else if (instancia != null)
        {
            instancia.labelEnvioEmail.setIcon(null);
        }
    }
    
    public static void setIconeEnvioSMS(ImageIcon icone)
    {
        if (instancia != null && icone != null)
        {
            instancia.labelEnvioSMS.setIcon(icone);
            instancia.labelEnvioSMS.repaint();
        }
        else if (instancia != null)
        {
            instancia.labelEnvioSMS.setIcon(null);
        }
    }
    
    /**
     * The hint setters for station, hospital integration and e-mail clear the tooltip when given
     * null, and do nothing before the frame exists.
     */
    public static void setHintEstacao(String hint)
    {
        if (instancia != null && hint != null)
        {
            instancia.labelEstacao.setToolTipText(hint);
        }
        else if (instancia != null)
        {
            instancia.labelEstacao.setToolTipText(null);
        }
    }
    
    public static void setHintIntegracaoHospital(String hint)
    {
        if (instancia != null && hint != null)
        {
            instancia.labelIntegracao.setToolTipText(hint);
        }
        else if (instancia != null)
        {
            instancia.labelIntegracao.setToolTipText(null);
        }
    }
    
    /**
     * Unlike setIconeIntegracaoOperadora, this loop has no null check on entries and relies on the
     * array being built.
     */
    public static void setHintIntegracaoOperadora(AbstractIntegracaoOperadora integracao, String hint)
    {
        if (instancia != null && integracao != null)
        {
            for (DadosIntegracaoOperadora labelIntegracaoOperadora : instancia.labelsIntegracoesOperadora)
            {
                if (labelIntegracaoOperadora.getIntegracaoOperadora().equals(integracao))
                {
                    labelIntegracaoOperadora.setToolTipText(hint);
                }
            }
        }
    }
    
    public static void setHintEnvioEmail(String hint)
    {
        if (instancia != null && hint != null)
        {
            instancia.labelEnvioEmail.setToolTipText(hint);
        }
        else if (instancia != null)
        {
            instancia.labelEnvioEmail.setToolTipText(null);
        }
    }
    
    /**
     * For a station named Recepcao with code 7, the label reads "Estação: Recepcao [7]".
     */
    public static void setNomeEstacao(String nome)
    {
        if (instancia != null)
        {
            instancia.labelEstacao.setText("Estação: " + nome + " [" + Variaveis.codigoEstacao + "]");
        }
        
    }
    
    /**
     * Called after the default filial changes. It refreshes the title and tells the menu the new
     * filial type, and it needs the menu to exist.
     */
    public static void filialAlterada()
    {
        if (instancia != null)
        {
            instancia.setTitle("evtevex [" + Variaveis.descricaoFilialPadrao + "]");
            instancia.menu.setTipoFilial(Variaveis.tipoFilialPadrao);
        }
    }
    
    //<editor-fold defaultstate="collapsed" desc="Metodos Staticos">
    public static Laboratorio getInstancia()
    {
        return instancia;
    }
    
    public static ThreadCompromisso getThreadCompromisso()
    {
        return threadCompromisso;
    }

    /**
     * Grava uma linha no arquivo de log.
     *
     * @param mensagem
     */
    public static void escreverLog(String mensagem)
    {
        // Opens the writer on first use, in append mode. Each line is flushed immediately, so the
        // log survives a crash during startup. Write errors are only printed.
        try
        {
            if (log == null)
            {
                log = new BufferedWriter(new FileWriter(System.getProperty("user.home") + "/logInicializacao.evtevex", true));
            }
            if (log != null)
            {
                log.write(mensagem + "\n");
                log.flush();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Finaliza o objeto que grava os logs
     */
    public static void finalizarLog()
    {
        // Closes the writer but leaves the field set. Later escreverLog calls then fail and print
        // an error instead of reopening the file.
        if (log != null)
        {
            try
            {
                log.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registra uma mensagem no arquivo de log.
     *
     * @param mensagem
     */
    private static void verificarParametroParaLog(String mensagem)
    {
        // Nothing is written unless the local parameter criarLogInicializacao is true. Each line
        // is prefixed with the time in dd/MM/yy HH:mm form followed by >>.
        if (ParametrosLocais.isTrue("criarLogInicializacao"))
        {
            escreverLog(Funcoes.formataData("dd/MM/yy HH:mm", new Date()) + ">>" + mensagem);
        }
    }
    //</editor-fold>
    
    public static void main(String[] args)
    {
        // Startup errors are shown to the user from the start.
        ErrorLogger.setMostrarMensagemErro(true);
        
        System.setProperty("Djava.util.Arrays.useLegacyMergeSort", "true");
        System.setProperty("swing.legacySortingFTPEnabled", "false");
        try
        {
            // The PDF graphics class is loaded only to test that the library is on the classpath.
            // Without it the program shows a message and exits before any window opens.
            Class.forName("com.lowagie.text.pdf.PdfGraphics2D");
            Variaveis.openPdfCorreto = true;
        }
        catch (ClassNotFoundException e1)
        {
            Variaveis.openPdfCorreto = false;
            Funcoes.mensagem(null, "Biblioteca impressao-pdf não encontrada.", 1);
            System.exit(0);
        }
        
        try
        {
            // The screen size is read once and cached in the static field. If reading fails it
            // stays 0 x 0, and the splash is still centred again below.
            screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        }
        catch (Exception e)
        {
        }
        
        // The lock is held until every startup step below is done. The construction thread started
        // by instanciarLaboratorio waits on it before finishing the frame.
        synchronized (bloqueio)
        {
            mostrarPreSplash("Iniciando sistema Evtevex");
 
            // A trailing separator is removed from the path, so "/opt/evtevex/" is stored as
            // "/opt/evtevex".
            int posPorperties = Funcoes.procuraArg(args, "-properties");
            if (posPorperties > -1 && args.length >= posPorperties + 1)
            {
                String temp = args[posPorperties + 1];
                if (temp.endsWith(System.getProperty("file.separator")))
                {
                    temp = temp.substring(0, temp.length() - 1);
                }
                
                Variaveis.caminhoProperties = temp;
            }
            
            verificarParametroParaLog("Iniciando sistema Evtevex");
            int estagio = 0;
            // estagio counts the splash stages. Each setEstagio call uses the current value and
            // then moves it on by one.
            Splash splash = new Splash();
            splash.setLocation(ScreenUtil.getCentralizado(new Rectangle(0, 0, screenSize.width, screenSize.height), splash.getSize()));
            splash.setEstagio(estagio++, "Inicializando...");
            verificarParametroParaLog("Inicializando...");
            
            splash.setLocationRelativeTo(null);
            splash.setVisible(true);
            verificarParametroParaLog("Finalizando presplash");
            // The pre-splash is closed once the real splash is visible, so two startup windows
            // never stay open together.
            fecharPreSplash();
            
            verificarParametroParaLog("Iniciando instancia do laboratorio");
            // Construction runs on its own thread while main continues. Its post-construction
            // setup blocks on bloqueio until main leaves the synchronized block.
            instanciarLaboratorio();
            verificarParametroParaLog("Criacao da instancia finalizada, verificando bibliotecas");
            splash.setEstagio(estagio++, "Verificando bibliotecas...");
            
            // When the jmfPath parameter names an existing directory, it is appended to the
            // java.class.path property with the platform path separator.
            if (!Funcoes.textoVazio(ParametrosLocais.getParametro("jmfPath"))
                && Funcoes.diretorioExiste(ParametrosLocais.getParametro("jmfPath")))
            {
                verificarParametroParaLog("Adicionando path do jmf");
                StringBuilder bui = new StringBuilder(System.getProperty("java.class.path"));
                bui.append(System.getProperty("path.separator"));
                bui.append(ParametrosLocais.getParametro("jmfPath"));
                System.setProperty("java.class.path", bui.toString());
            }
            
            System.setProperty("deployment.security.mixcode", "DISABLE");
            splash.setEstagio(estagio++, "Recuperando parâmetros de configura\u00E7\u00E3o local...");
            verificarParametroParaLog("Recuperando parametros locais");
            
            String banco = ParametrosLocais.getParametro("caminhoBanco");
            // With no database path stored yet, the user is asked for one. The answer is saved
            // locally for later starts, and failure to save only shows a message.
            if (banco == null)
            {
                SolicitarBanco sb = new SolicitarBanco();
                sb.setLocationRelativeTo(instancia);
                sb.setVisible(true);
                ParametrosLocais.setParametro("caminhoBanco", banco = sb.getPath());
                if (!ParametrosLocais.salvaParametros())
                {
                    Funcoes.mensagem(null, "Não foi possível salvar os parâmetros", 1);
                    verificarParametroParaLog("Não foi possível salvar os parametros");
                }
            }
            
            splash.pararEstagio();
            // Busy-waits until the splash has finished its current stage animation before starting
            // the next stage. The same pattern recurs below.
            while (!splash.terminouEstagio())
            {
            }
            splash.setEstagio(estagio++, "Conectando ao banco de dados...");
            verificarParametroParaLog("Conectando ao banco de dados (" + banco + ")");
            Variaveis.caminhoBanco = "jdbc:postgresql://" + banco + "/evtevex";
            Variaveis.ipBanco = banco;
            int posIp = Funcoes.procuraArg(args, "-ip");
            
            if (posIp > -1 && args.length >= posIp + 1)
            {
                Variaveis.ipBanco = args[posIp + 1];
                Variaveis.caminhoBanco = "jdbc:postgresql://" + args[posIp + 1] + "/evtevex";
            }
            
            int posDb = Funcoes.procuraArg(args, "-db");
            
            if (posDb > -1 && args.length >= posDb + 1 && !Funcoes.textoVazio(args[posDb + 1]))
            {
                Variaveis.caminhoBanco = "jdbc:postgresql://" + Variaveis.ipBanco + "/" + args[posDb + 1];
            }
            
            int posPorta = Funcoes.procuraArg(args, "-porta");
            
            // The server port is changed only when the value after -porta is non-blank and
            // numeric. Other values are ignored.
            if (posPorta > -1 && args.length >= posPorta + 1
                && !Funcoes.textoVazio(args[posPorta + 1]) && Funcoes.isNumeric(args[posPorta + 1]))
            {
                Servidor.setPorta(Integer.parseInt(args[posPorta + 1]));
            }

            //Servidor aplicativo informado por passagem de parâmetros
            int posServidorAplicativo = Funcoes.procuraArg(args, "-servidoraplicativo");
            // The app server address is taken only if it passes
            // isEnderecoServidorAplicativoValido, which requires scheme, host and port.
            if (posServidorAplicativo > -1 && args.length >= posServidorAplicativo + 1
                && !Funcoes.textoVazio(args[posServidorAplicativo + 1]) && isEnderecoServidorAplicativoValido(args[posServidorAplicativo + 1]))
            {
                Variaveis.setEnderecoServidorAplicativo(args[posServidorAplicativo + 1]);
            }
            
            int posSistemaNFSe = Funcoes.procuraArg(args, "-sistemanfse");
            if(posSistemaNFSe > -1 && args.length >= posSistemaNFSe + 1 && !Funcoes.textoVazio(args[posSistemaNFSe + 1]))
            {
                String valor = args[posSistemaNFSe + 1];
                // Only a value equal to that enum constant's name, ignoring case, is accepted. Any
                // other value leaves the emitter unset until a filial configuration sets it.
                if(valor.toLowerCase().equalsIgnoreCase(SistemaEmissaoNFSe.NEOGRID.toString()))
                {
                    sistemaEmissorNFSe = SistemaEmissaoNFSe.NEOGRID;
                }
            }
            
            // If the database cannot be reached, the error message names the database and port,
            // and notificarErro ends the process on this thread.
            if (!Conexao.getConnected())
            {
                System.out.println(Conexao.getUltimoErro());
                verificarParametroParaLog("Não foi possível conetar ao banco de dados (" + Conexao.getUltimoErro() + ")");
                StringBuilder msg = new StringBuilder("Não foi possível conectar ao banco de dados");
                if (args.length > 0 && !Funcoes.textoVazio(args[posDb + 1]) && !args[posDb + 1].equalsIgnoreCase("-db") && !args[posDb + 1].equalsIgnoreCase("-ip"))
                {
                    msg.append(" \"" + args[posDb + 1] + "\"");
                }
                else
                {
                    // With no usable -db value, the message names the default database, "evtevex".
                    msg.append(" \"" + "/evtevex".replaceAll("/", "") + "\"");
                }
                if (args.length > 0 && !Funcoes.textoVazio(args[posPorta + 1]) && Funcoes.isNumeric(args[posPorta + 1]))
                {
                    msg.append(" na porta \"" + args[posPorta + 1] + "\"");
                }
                msg.append(".\nDetalhe:" + Conexao.getUltimoErro());
                notificarErro(msg.toString(), false, false);
            }
            
            splash.pararEstagio();
            
            // The -s flag opens the station licence dialog before the general parameters load.
            if (Funcoes.procuraArg(args, "-s") > -1)
            {
                LicencaEstacoes licenca = new LicencaEstacoes(null);
                licenca.setVisible(true);
            }
            
            splash.setEstagio(estagio++, "Carregando parâmetros gerais...");
            verificarParametroParaLog("Carregando parametros gerais");
            
            if (!ParametrosGerais.carregaParametros())
            {
                Funcoes.mensagem(null, "Não foi possível carregar os parâmetros gerais do sistema", 1);
                verificarParametroParaLog("Não foi possível carregar os parametros gerais");
            }
            
            // Any client code of zero or below is treated as an invalid licence, and the program
            // exits right away.
            if (ParametrosGerais.getCodigoCliente() == 0 || ParametrosGerais.getCodigoCliente() <= 0)
            {
                Funcoes.mensagem(Laboratorio.getInstancia(), "O código de licenças é inválido, solicite um novo código através do suporte do sistema \nO sistema será fechado ", 1);
                System.exit(0);
            }
            
            while (!splash.terminouEstagio())
            {
            }
            
            splash.setEstagio(estagio++, "Validando estação...");
            
            verificarParametroParaLog("Iniciando validacao da estacao");
            // The startup log writer is passed to ValidaEstacao. It is null unless escreverLog has
            // already opened it.
            if (!ValidaEstacao.validaEstacao(Laboratorio.getInstancia(), log))
            {
                notificarErro("Não foi possível validar a estação.", false, false);
                verificarParametroParaLog("Não foi possível validar a estacao");
            }
            
            Cliente cli = Cliente.getInstancia();
            // The callbacks from the application server notify about duplicate logins and end the
            // program when revalidation fails or the connection cannot be restored. Only the
            // connection-restore failure skips the final database writes.
            cli.addLoginListener(new ConexaoListener()
            {
                
                @Override
                public void usuarioLogadoEmOutraEstacao(List<String> estacoes)
                {
                    notificarUsuarioLogado(estacoes);
                }
                
                @Override
                public void erroAoRevalidarEstacao()
                {
                    notificarErro("Não foi possível revalidar estação.", instancia != null, false);
                }
                
                @Override
                public void erroAoRestabelecerConexao()
                {
                    notificarErro("Não foi possível restabelecer conexão.", instancia != null, true);
                }
            });
            
            String chave = null;
            verificarParametroParaLog("Validando chave da estacao");
            
            // A key saved by a previous run is sent back. After a clean exit finalizaSistema
            // removes it, so the next start sends null.
            if (ParametrosLocais.getParametro("chaveConexaoEstacao") != null
                && !Funcoes.textoVazio(ParametrosLocais.getParametro("chaveConexaoEstacao")))
            {
                
                chave = ParametrosLocais.getParametro("chaveConexaoEstacao");
            }
            
            verificarParametroParaLog("Enviando codigo de validacao");
            // Validation failure ends the program. On success the key returned by the server is
            // saved locally for the next start.
            boolean validou = cli.validar(Variaveis.codigoEstacao, Variaveis.nomeEstacao, Variaveis.ipBanco, chave);
            verificarParametroParaLog("Estacao validada");
            
            if (!validou)
            {
                verificarParametroParaLog("Não foi possível validar a estacao");
                notificarErro(cli.getErroValidacao(), instancia != null, false);
            }
            else
            {
                ParametrosLocais.setParametro("chaveConexaoEstacao", cli.getChaveEstacao());
                verificarParametroParaLog("Gravando parametros de validacao");
                ParametrosLocais.salvaParametros();
                verificarParametroParaLog("Parametros gravados com sucesso pela validacao");
            }

            verificarParametroParaLog("Finalizando splash");
            splash.pararEstagio();
            // A machine with no default printer cannot start; notificarErro ends the process.
            if (!Funcoes.temImpressoraPadraoConfigurada())
            {
                notificarErro("O sistema não pode localizar nenhuma impressora como padrão.\nVerifique a configuração de impressoras e adicione uma impressora como padrão.", false, false);
            }
            
            while (!splash.terminouEstagio())
            {
            }
            splash.setEstagio(estagio++, "Verificando filial padrão...");
            verificarParametroParaLog("Buscando dados da filial padrao");
            
            // If station validation did not set a filial, the locally configured one is used with
            // a placeholder description until pegaDadosFilial loads the real data.
            if (Funcoes.textoVazio(Variaveis.filialPadrao))
            {
                Variaveis.filialPadrao = ParametrosLocais.getParametro("filialPadrao");
                Variaveis.descricaoFilialPadrao = "filial não encontrada";
            }
            
            splash.setEstagio(estagio++, "Criando menu...");
            verificarParametroParaLog("Criando menu");
            
            // The frame is built on another thread, so main polls every 100 ms. After 100 polls,
            // about ten seconds, it reports a timeout and ends the program.
            if (instancia == null)
            {
                int contador = 1;
                
                boolean continuar = true;
                while (continuar)
                {
                    try
                    {
                        Thread.sleep(100);
                        continuar = instancia == null;
                        contador++;
                        if (contador > 100)
                        {
                            Funcoes.mensagem(null, "Não foi possível iniciar o menu do sistema (tempo excedido)", 1);
                            System.out.println("Não foi possível iniciar o menu do sistema (tempo excedido)");
                            finalizaSistema(false);
                            break;
                        }
                    }
                    catch (InterruptedException e1)
                    {
                        continuar = false;
                        e1.printStackTrace();
                    }
                }
            }
            
            // The menu is built here on main's thread while the lock is held. The construction
            // thread's later call to menu.validarAcessos depends on it existing.
            instancia.menu = new MenuSistema(instancia.panelCentral);
            
            instancia.getContentPane().add(instancia.menu, BorderLayout.EAST);
            
            // The menu's preferred width of 130 is the value getAreaUtil subtracts from the frame
            // width.
            instancia.menu.setPreferredSize(new Dimension(130, 10));
            
            splash.setEstagio(estagio++, "Iniciando login...");
            verificarParametroParaLog("Iniciando login");
            
            // Cancelling the login dialog ends the program.
            if (!login())
            {
                finalizaSistema(false);
            }
            
            splash.pararEstagio();
            
            while (!splash.terminouEstagio())
            {
            }
            splash.setEstagio(estagio++, "Carregando parâmetros do usuário...");
            verificarParametroParaLog("Carregando parametros do usuario");
            
            if (!ParametrosUsuarios.carregarParametros())
            {
                Funcoes.mensagem(null, "Não foi possível carregar os parâmetros de usuário", 1);
                verificarParametroParaLog("Não foi possível carregar os parametros do usuario");
            }
            
            verificarParametroParaLog("Iniciando verificador de mensagens");
            // The message checker and the compromise thread start only after login and the user's
            // parameters, since both work for the logged-in user.
            verificaMensagens = new VerificaMensagens(instancia);
            verificaMensagens.start();
            threadCompromisso = new ThreadCompromisso(false);
            threadCompromisso.start();
            
            splash.pararEstagio();
            
            while (!splash.terminouEstagio())
            {
            }
            splash.setEstagio(estagio++, "Finalizando...");
            verificarParametroParaLog("Lendo dados da filial");
            
            // The filial is loaded again by code, which replaces the placeholder description set
            // above. The interfacing configuration is then read from the local XML parameter.
            pegaDadosFilial(Variaveis.filialPadrao);
            verificarParametroParaLog("Carregando xml de interfaceamento");
            Variaveis.equipamentos = ConfiguracaoSerial.loadConfiguracoes(ParametrosLocais.getParametro("xml_interfaceamento"));
            
            splash.pararEstagio();
            
            while (!splash.terminouEstagio())
            {
            }
            
            splash.dispose();
            
            // The time is synchronised with the server. The second pre-splash stays up until
            // componentShown closes it when the frame first appears.
            Funcoes.atualizaDataHoraComServidor();
            mostrarPreSplash("Abrindo sistema Evtevex");
            verificarParametroParaLog("Abrindo evtevex");
            
            // If the station's cash account is inactive, a message is shown, but startup
            // continues.
            avisaContaCaixaPadrao();

            // The startup log is closed, then old log cleanup begins. Later escreverLog calls fail
            // on the closed writer.
            finalizarLog();
            limparLogsAntigos.iniciar();


            // Screen and system information are sent on a separate thread, so slow network calls
            // do not delay the window.
            new Thread("Enviar informacoes suporte")
            {
                @Override
                public void run()
                {
                    try
                    {
                        //Enviar informaçoes sobre a resolucao da tela e sistema operacional                        
                        if (!ParametrosLocais.isTrue("telaEnviada"))
                        {
                            // Each report is sent at most once per station. The flag is set even
                            // when the send failed, because the send methods swallow their errors.
                            // It is only set in memory here and reaches disk at the next save of
                            // the local parameters, such as at the end of finalizaSistema.
                            enviarInfoTela();
                            ParametrosLocais.setParametro("telaEnviada", "1");
                        }
                        
                        if (!ParametrosLocais.isTrue("soEnviada"))
                        {
                            enviarInfoSO();
                            ParametrosLocais.setParametro("soEnviada", "1");
                        }
                    }
                    catch (Exception e)
                    {
                        System.out.println("Não foi possível enviar as informações para o suporte\n" + e.getMessage());
                    }
                }
            }.start();
        }//fim do sincronized(bloqueio)
        
    }

    public static boolean isEnderecoServidorAplicativoValido(String url)
    {
        String regex = "^(https?://)([a-zA-Z0-9.-]+|\\d{1,3}(\\.\\d{1,3}){3})(:\\d{1,5})$";
        return url != null && url.matches(regex);
    }

    private static void enviarInfoTela()
    {
        try
        {
            // Reports the width and height of the default screen's current display mode.
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice gs = ge.getDefaultScreenDevice();
            DisplayMode dm = gs.getDisplayMode();
            int largura = dm.getWidth();
            int altura = dm.getHeight();
            
            URL url = new URL("https://suporte.example/telas-api/gravar-tela?cc=" + ParametrosGerais.getCodigoCliente() + "&ce=" + Variaveis.codigoEstacao + "&lt=" + String.valueOf(largura) + "&at=" + String.valueOf(altura));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The request is a POST with all data in the query string and an empty body.
            // getResponseCode is what actually sends it, and every failure is ignored.
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Obter a resposta do servidor (envia a requisição)
            conn.getResponseCode();
            conn.disconnect();
        }
        catch (Exception e)
        {
        }
    }

    private static void enviarInfoSO()
    {
        try
        {
            // Collects the OS name, version and architecture, plus the Java version and VM name.
            // Values are URL-encoded as ISO-8859-1 before being put in the query string.
            String so = System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")";
            String java1 = System.getProperty("java.version") + " (" + System.getProperty("java.vm.name") + ")";
            String processador = "";
            long memoria = 0;
            
            String mem = "";
            
            // The processor and memory probes are chosen by a substring of the OS name. Other
            // systems send an empty processor and zero memory.
            if (so.toLowerCase().contains("windows"))
            {
                processador = processadorWindows();
                mem = obterMemoriaWindows();
            }
            else if (so.toLowerCase().contains("linux"))
            {
                processador = processadorLinux();
                mem = obterMemoriaLinux();
            }
            else if (so.toLowerCase().contains("mac"))
            {
                processador = processadorMac();
                mem = obterMemoriaMac();
            }

            // Memory is sent only when the probe returned a numeric string. Otherwise it stays 0.
            if (mem != null && !mem.isEmpty() && Funcoes.isNumeric(mem))
            {
                memoria = Long.parseLong(mem);
            }
            
            URL url = new URL("https://suporte.example/telas-api/gravar-so?cc=" + ParametrosGerais.getCodigoCliente() + "&ce=" + Variaveis.codigoEstacao + "&so=" + URLEncoder.encode(so, "iso-8859-1") + "&java=" + URLEncoder.encode(java1, "iso-8859-1") + "&cpu=" + URLEncoder.encode(processador, "iso-8859-1") + "&me=" + memoria);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            
            conn.getResponseCode();
            conn.disconnect();
        }
        catch (Exception e)
        {
        }
        
    }
    
    private static String processadorWindows() throws IOException
    {
        // Runs the Windows command and returns the first non-blank output line that does not
        // contain the Name header. It returns an empty string when there is none.
        Process process = Runtime.getRuntime().exec("wmic cpu get name");
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        String retorno = "";
        while ((line = reader.readLine()) != null)
        {
            if (line != null && !line.trim().isEmpty() && !line.contains("Name"))
            {
                retorno = line.trim();
                break;
            }
        }
        reader.close();
        return retorno;
    }
    
    private static String processadorLinux() throws IOException
    {
        // Returns the text after the colon on the first line containing model name. For "model
        // name : X" it returns "X".
        Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        
        String line;
        String retorno = "";
        while ((line = reader.readLine()) != null)
        {
            if (line.toLowerCase().contains("model name"))
            {
                retorno = line.split(":")[1].trim();
                break;
            }
        }
        reader.close();
        return retorno;
    }
    
    private static String processadorMac() throws IOException
    {
        // Returns the command's first output line unchanged.
        Process process = Runtime.getRuntime().exec("sysctl -n machdep.cpu.brand_string");
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        
        String line = reader.readLine();
        String retorno = line;
        reader.close();
        return retorno;
    }
    
    private static String obterMemoriaWindows() throws Exception
    {
         // Takes the first non-blank value after the header line. That value is multiplied by
         // 1024, divided by 1000 and rounded up to whole GiB. For 1000000000 the steps give
         // 1024000000000, then 1024000000, then "1".
         String retorno = "";
        
        // Executa comando WMIC para obter memória física
        Process processo = Runtime.getRuntime().exec("wmic computersystem get TotalPhysicalMemory");
        
        // Lê saída do comando
        BufferedReader reader = new BufferedReader(new InputStreamReader(processo.getInputStream()));
        String linha;
        reader.readLine();
        
        while ((linha = reader.readLine()) != null)
        {
            linha = linha.trim();
            if (!linha.isEmpty())
            {
                retorno = linha;
                break;
            }
        }
        
        reader.close();

        // Converte para GB
        long kb = Long.parseLong(retorno);
        long bytes = kb * 1024;
        retorno = formatarGBytes(bytes / 1000);

        return retorno;
    }

    /**
     * Obtém o total de memória RAM no Mac.
     *
     * @return Total de memória em Gigabytes
     * @throws Exception
     */
    private static String obterMemoriaMac() throws Exception
    {
        // Reads the byte count after the colon and rounds it up to whole GiB. "hw.memsize:
        // 17179869184" gives "16". Output without a colon returns an empty string.
        String retorno = "";
        // Executa comando sysctl para obter memória total (em bytes)
        Process process = Runtime.getRuntime().exec("sysctl hw.memsize");
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = reader.readLine();
        if (line != null && line.contains(":"))
        {
            long bytes = Long.parseLong(line.split(":")[1].trim());
            // Converte bytes para Gigabytes (1 GB = 1024^3 bytes)
            retorno = formatarGBytes(bytes);
        }
        reader.close();
        return retorno;
    }

    /**
     * Obtém o total de memória RAM no Linux.
     *
     * @return Total de memória em Gigabytes
     * @throws Exception Se houver erro ao executar o comando ou ler a saída
     */
    private static String obterMemoriaLinux() throws Exception
    {
        // Takes the second whitespace-separated field of the MemTotal line as kB. 16314412 kB is
        // 16705957888 bytes, about 15.56 GiB, which rounds up to "16".
        String retorno = "";
        // Executa comando para obter memória total
        Process process = Runtime.getRuntime().exec("grep MemTotal /proc/meminfo");
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = reader.readLine();        
        if (line != null)
        {
            String[] parts = line.split("\\s+");
            long kb = Long.parseLong(parts[1]);
            long bytes = kb * 1024;
            retorno = formatarGBytes(bytes);
        }
        reader.close();
        
        return retorno;
    }

    /**
     * Converte bytes para GB e arredonda para cima
     *
     * @param bytes
     * @return
     */
    private static String formatarGBytes(long bytes)
    {
        // Ceiling division by 1073741824. 8589934592 bytes gives "8", and 8589934593 gives "9".
        long gb = (bytes + (1024 * 1024 * 1024) - 1) / (1024 * 1024 * 1024);
        return gb + "";
    }

    /**
     * Verifica se a diferença é maior que 5
     *
     * @param dif
     * @return
     */
    private static boolean diferenciaMaiorQue5(int dif)
    {
        // 6 gives true, and 5 gives false.
        return dif > 5;
    }
    
    private static boolean compararData(Date d, Date atual)
    {
        // True only when d is strictly after atual. Equal dates give false.
        return d.compareTo(atual) > 0;
    }
    
    private static void instanciarLaboratorio()
    {
        // Construction happens off main's thread. After construction this thread blocks on
        // bloqueio, so the rest runs only once main has built the menu, logged the user in and
        // left its synchronized block.
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    new Laboratorio();
                    synchronized (bloqueio)
                    {
                        // Exporter threads start before the stop-error check. They are therefore
                        // already running while the ErroParada message is shown.
                        instancia.verificaThreadExportacao();
                        // A value of "1" means the previous run never reached finalizaSistema. The
                        // stop-error message is then shown, if the general parameters allow it,
                        // after the pre-splash is closed so the message is not hidden.
                        if (ParametrosLocais.getParametro("executandoSistema") != null && ParametrosLocais.getParametro("executandoSistema").equals("1") && ParametrosGerais.getApresentarErroParada())
                        {
                            fecharPreSplash();
                            ErroParada.mostraMensagem(instancia);
                        }
                        
                        // This run is marked as executing and saved at once. A crash from here on
                        // is detected at the next start.
                        ParametrosLocais.setParametro("executandoSistema", "1");
                        ParametrosLocais.salvaParametros();
                        // The user panel is placed in the working area and the menu's access rules
                        // are applied for the logged-in user. Both need the login main has already
                        // completed.
                        PanelUsuario p = new PanelUsuario(Variaveis.login, verificaMensagens);
                        instancia.panelCentral.add(p, BorderLayout.CENTER);
                        
                        instancia.menu.validarAcessos();
                        setNomeUsuario("  Usuário: " + Variaveis.login);
                        setNomeEstacao(Variaveis.nomeEstacao);
                        filialAlterada();
                        // The heap bar is shown only when the local parameter apresentarHeapStatus
                        // is "1", ignoring case.
                        mostrarHeapStatus(ParametrosLocais.getParametro("apresentarHeapStatus") != null && ParametrosLocais.getParametro("apresentarHeapStatus").equalsIgnoreCase("1"));
                        
                        // Client codes from 1 to 99 are treated as demonstration licences, and
                        // each start sends a notification e-mail with user, version and system
                        // details.
                        if (ParametrosGerais.getCodigoCliente() > 0 && ParametrosGerais.getCodigoCliente() < 100)
                        {
                            StringBuilder bui = new StringBuilder();
                            bui.append("Versão de demonstração ativada em ").append(Funcoes.formataData("dd/MM/yyyy HH:mm", new java.util.Date()));
                            bui.append("\nUsuário em uso: ").append(Variaveis.login);
                            bui.append("\nCódigo cliente: ").append(ParametrosGerais.getCodigoCliente());
                            bui.append("\nVersão Evtevex: ").append(ConstantesGerais.NRVERSAO);
                            bui.append("\n\nSistema operacional: ").append(System.getProperty("os.name"));
                            bui.append("\nUsuário SO: ").append(System.getProperty("user.name"));
                            bui.append("\nVersão Java: ").append(System.getProperty("java.vm.version"));
                            ErrorLogger.enviarEmail("comercial@empresa.example",
                                bui.toString(),
                                "Versão de demonstração em uso"
                            );
                        }
                        
                        // Hospital integration is looked up only when a protocol other than NENHUM
                        // is configured.
                        if (ParametrosGerais.getProtocoloIntegracaoHospital() != ProtocoloIntegracaoHospital.NENHUM)
                        {
                            instancia.verificaThreadIntegracaoHospital();
                        }
                        
                        instancia.instanciaIntegracoesOperadoras();
                        
                        // pack runs after all status labels exist so the layout includes them.
                        // Showing happens on the event dispatch thread, centred on screen.
                        instancia.pack();
                        
                        SwingUtilities.invokeLater(() ->
                        {
                            instancia.setLocationRelativeTo(null);
                            instancia.setVisible(true);
                        });
                    }
                }
                catch (Exception e)
                {
                    // Any failure during construction or setup is shown with its stack trace, and
                    // the frame may then never become visible.
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Laboratorio");
                }
            }
        }.start();
    }
    
    protected void instanciaIntegracaoSalux()
    {
        
        IntegracaoHospitalSaluxDao dao = new IntegracaoHospitalSaluxDao();
        try
        {
            List<Registro> listaIntegracoes = dao.buscaDadosConvenio(Variaveis.filialPadrao);
            // One status label is made per convênio row. Each row gets its own integration, with
            // the convênio code set before its web service, login and password are read.
            instancia.labelsIntegracaoHospital = new DadosIntegradoraHospital[listaIntegracoes.size()];
            Integer i = 0;
            for (Registro registro : listaIntegracoes)
            {
                IntegracaoHospital integracao = null;
                integracao = FabricaIntegracaoHospital.novaIntegracaoHospital(
                    ParametrosGerais.getProtocoloIntegracaoHospital(),
                    registro.getString("con_integracaohospital"),
                    ParametrosGerais.getFiliaisIntegracaoHospital());
                
                ((IntegracaoHospitalSalux) integracao).setCodigoConvenio(registro.getString("codigoconvenio"));
                instancia.labelsIntegracaoHospital[i] = new DadosIntegradoraHospital(integracao, registro);
                
                String url = ((IntegracaoHospitalSalux) integracao).getWebService();
                String login = ((IntegracaoHospitalSalux) integracao).getLogin();
                String senha = ((IntegracaoHospitalSalux) integracao).getSenha();
                
                // integracaoHospital and errosIntegracaoHospital are replaced on each pass, so
                // after the loop they refer to the last row's timer and error holder.
                integracaoHospital = new TimerIntegracaoHospital("1", integracao,errosIntegracaoHospital= new ErrosIntegracaoHospital(), url, login, senha);
               
                setIconeIntegracaoHospital(AbstractIntegracaoHospital.ICONE_PARADO);
                i++;
            }
            
            if (instancia.labelsIntegracaoHospital != null)
            {
                GridBagConstraints cons = new GridBagConstraints();
                cons.anchor = GridBagConstraints.WEST;
                cons.fill = GridBagConstraints.NONE;
                cons.gridheight = 1;
                cons.gridwidth = 1;
                // These labels are laid out in a row in panelIntegracaoHospital starting at column
                // 1.
                cons.gridx = 1;
                cons.gridy = 0;
                cons.insets = new Insets(0, 0, 0, 0);
                cons.weightx = 0;
                cons.weighty = 0;
                for (JLabel labelIntegracaoHospital : instancia.labelsIntegracaoHospital)
                {
                    instancia.panelIntegracaoHospital.add(labelIntegracaoHospital, cons);
                    cons.gridx++;
                }
            }
            
            if (this.labelsIntegracaoHospital != null)
            {
                for (DadosIntegradoraHospital labelIntegracaoHospital : this.labelsIntegracaoHospital)
                {
                    DadosIntegradoraHospital hospital = labelIntegracaoHospital;
                }
            }
        }
        catch (SQLException e)
        {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "Laboratorio (528)");
        }
    }
    
    /**
     * @return the verificaMensagens
     */
    public static VerificaMensagens getVerificaMensagens()
    {
        return verificaMensagens;
    }
    
    private static void avisaContaCaixaPadrao()
    {
        // A numeric contaCaixa local parameter replaces the general cash account. The inactive
        // check runs only when the default filial code is numeric.
        int contaCaixa = ParametrosGerais.getContaCaixa();
        if (ParametrosLocais.getParametro("contaCaixa") != null
            && Funcoes.isNumeric(ParametrosLocais.getParametro("contaCaixa")))
        {
            contaCaixa = Integer.parseInt(ParametrosLocais.getParametro("contaCaixa"));
        }
        Statement st = Conexao.getStatement();
        try
        {
            if (Funcoes.isNumeric(Variaveis.filialPadrao)
                && FinanceiroUtil.contaInativa(st, Variaveis.filialPadrao, String.valueOf(contaCaixa)))
            {
                VerificaMensagens.mostraErro(Laboratorio.getInstancia(), "A conta caixa padrão da estação esta inativa, entre em contato com o Administrador");
            }
        }
        catch (Exception e)
        {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "Laboratorio (528)");
        }
    }
    
    public static void pegaDadosFilial(String codigo)
    {
        // When the filial is found, this fills the default filial, description, integration flag,
        // web base code, type, web export flag and grouping flag, and picks the NFS-e emitter. A
        // filial that is not found only shows a message and changes nothing.
        java.sql.Statement st = Conexao.getStatement();
        
        FilialService filialService = new FilialService();
        try
        {
            FilialVOAux filialVO = filialService.buscaFilial(codigo);
            
            if (Funcoes.carregouVO(filialVO))
            {
                Variaveis.filialPadrao = String.valueOf(filialVO.getCodigo());
                Variaveis.descricaoFilialPadrao = filialVO.getDescricao();
                Variaveis.integrarDadosEntreFiliais = filialVO.isIntegrar();
                Variaveis.codigoBaseWeb = ExportaWeb.getCodigoBaseWeb(st, codigo);
                Variaveis.tipoFilialPadrao = filialVO.getTipoBase();
                Variaveis.exportarWebFilial = Funcoes.isExportarBaseWeb(filialVO);
                Variaveis.baseWebAgrupada = contemBaseWebAgrupada(codigo);
                definirSistemaEmissorNFSe(filialVO.getConfigNFSE());
                //se for nova-web                            
                if (!antigaWeb)
                {
                    // With the newer web export, the base code and grouping flag are read again
                    // through ExportaWeb2 and overwrite the values set just above.
                    Variaveis.codigoBaseWeb = ExportaWeb2.getCodigoBaseWeb(st, codigo);
                    Variaveis.exportarWebFilial = Funcoes.isExportarBaseWeb(filialVO);
                    Variaveis.baseWebAgrupada = ExportaWeb2.isBaseWebAgrupada(st, codigo);
                }
            }
            else
            {
                Funcoes.mensagem(null, "A filial informada nas configurações não foi encontrada.", 1);
            }
        }
        catch (Exception e)
        {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Laboratorio");
        }
        
    }
    
    private static void definirSistemaEmissorNFSe(String configNFSe)
    {
        // A blank configuration leaves the current emitter unchanged. Otherwise the emitter
        // depends only on whether a configuracaoEnotas value is present.
        if (!Funcoes.textoVazio(configNFSe))
        {
            String configuracaoENotas = StringUtil.getValor(configNFSe, "configuracaoEnotas");
            sistemaEmissorNFSe = !Funcoes.textoVazio(configuracaoENotas) ? SistemaEmissaoNFSe.ENOTAS : SistemaEmissaoNFSe.TECNOSPEED;
        }
    }
    
    private static boolean contemBaseWebAgrupada(String codigo) throws SQLException
    {
        // True when the service returns a loaded record for this filial's grouping.
        FilialService filialService = new FilialService();
        FilialVOAux filialVO = filialService.contemAgrupamento(Conexao.getStatement(), codigo);
        return Funcoes.carregouVO(filialVO);
    }
    
    /**
     * Verifica e inicia a Thread de exportação Web
     */
    private void verificaThreadExportacao() throws Exception
    {
        // The order matters for the station icon. When several exporters start, the last
        // setIconeEstacao call decides the initial icon.
        if (Variaveis.estacaoExportaIntegracao && Variaveis.estacaoFilialIntegracao > -1)
        {
            setIconeEstacao(ImagemUtils.carregaImagemEvtevex("enviando_int_offline_off.jpg"));
            exportaIntegracao2 = new ExportaIntegracao2();
            exportaIntegracao2.start();
        }
        if (getFilialExportaPDFWeb())
        {
            threadCriaPdfWeb = new ThreadCriaPdfWeb();
            threadCriaPdfWeb.setPriority(Thread.MIN_PRIORITY);
            threadCriaPdfWeb.start();
            // The PDF thread is started first and then told to generate pending PDFs.
            threadCriaPdfWeb.gerarPdfPendentes();
        }
        if (getFilialExportaHtmlWeb())
        {
            threadCriaHtmlWeb = new ThreadCriaHtmlWeb();
            threadCriaHtmlWeb.setPriority(Thread.MIN_PRIORITY);
            threadCriaHtmlWeb.start();
        }
        
        threadInterfaceExportacao = new ThreadInterfaceExportacao();
        threadInterfaceExportacao.setPriority(Thread.MIN_PRIORITY);
        // The interfacing exporter recovers any pending work before its thread starts.
        threadInterfaceExportacao.recuperacaoAutomaticaInterface();
        threadInterfaceExportacao.start();        
        
        threadInterfaceExportacaoWebIntegracao = new ThreadInterfaceExportacaoWebIntegracao();
        threadInterfaceExportacaoWebIntegracao.setPriority(Thread.MIN_PRIORITY);
        threadInterfaceExportacaoWebIntegracao.start();
     
        if (Funcoes.isExportaWeb(Conexao.getStatement(), Variaveis.filialPadrao))
        {
            threadExportaWebRequisicao = new ThreadExportaWebRequisicao();
            threadExportaWebRequisicao.setPriority(Thread.MIN_PRIORITY);
            threadExportaWebRequisicao.start();
        }
        
        String confIntegracao = ParametrosGerais.getConfiguracaoIntegracaoIDS();
        
        if (!Funcoes.textoVazio(confIntegracao))
        {
            String infoEstacao = StringUtil.getValor(confIntegracao, "estacao");
            String codigoEstacao = StringUtil.getValor(infoEstacao, "codigo");
            
            // The IDS exporter starts only on the station named in the IDS configuration. It gets
            // a fresh error holder, which is also kept for the integration label's double click.
            if (ParametrosGerais.isIntegracaoIds() && !Funcoes.textoVazio(codigoEstacao)
                && Variaveis.codigoEstacao.equals(codigoEstacao))
            {
                threadIds = new ThreadExportacaoIds();
                threadIds.setIsEstacao(false);
                setIconeIntegracaoHospital(AbstractIntegracaoHospital.ICONE_PARADO);
                threadIds.setIsEstacao(true);
                threadIds.setPriority(Thread.MIN_PRIORITY);
                threadIds.setInstanciaErrosIntegracaoIds(errosIntegracaoIds = new ErrosIntegracaoIds());
                threadIds.start();
            }
        }
        
        // Integration type F stops here, so the web, filial and e-mail exporters never start for
        // it.
        if (ParametrosGerais.getTipoIntegracao().equals("F"))
        {
            return;
        }
        
        if (Variaveis.estacaoExportaWeb)
        {
            setIconeEstacao(ImagemUtils.carregaImagemEvtevex("enviando_internet_off.gif"));            
            // Only one of the two web exporters starts, chosen by antigaWeb. finalizaSistema and
            // the station label check whichever one is set.
            if (!antigaWeb)
            {
                exportaWeb2 = new ExportaWeb2();
                exportaWeb2.start();
            }
            else
            {
                exportaWeb = new ExportaWeb();
                exportaWeb.start();
            }
        }
        if (Variaveis.estacaoExportaFiliais)
        {
            exportaFiliais = new ExportarEntreFilais();
            setIconeEstacao(ImagemUtils.carregaImagemEvtevex("enviando_internet_off.gif"));
            exportaFiliais.start();
        }
        if (Variaveis.estacaoExportaEmail)
        {
            exportaEmail = new ExportaEmail();
            setIconeEnvioEmail(ExportaEmail.ICONE_ENVIANDO_E_MAIL_OFF);
            // The e-mail exporter is created in any case, but its thread starts only when it is
            // not already marked to stop.
            if (!exportaEmail.isParar())
            {
                exportaEmail.start();
            }
        }
    }
    
    public static boolean getFilialExportaPDFWeb()
    {
        
        // Returns false after showing the error when the query fails, so a database error disables
        // PDF generation checks. getFilialExportaHtmlWeb behaves the same way for HTML.
        FilialService filService = new FilialService();
        try
        {
            return filService.getFilialExportaPDFWeb();
        }
        catch (SQLException e)
        {
            ErrorLogger.mostraMensagem(getInstancia(), "Não foi possível verificar se há filiais que exportam PDF para web.\n" + e.getMessage(), e.getStackTrace());
            return false;
        }
    }
    
    public static boolean getFilialExportaHtmlWeb()
    {
        
        FilialService filService = new FilialService();
        try
        {
            return filService.getFilialExportaHtmlWeb();
        }
        catch (SQLException e)
        {
            ErrorLogger.mostraMensagem(getInstancia(), "Não foi possível verificar se há filiais que exportam Html para web.\n" + e.getMessage(), e.getStackTrace());
            return false;
        }
    }
    
    /**
     * Verifica e inicia a Thread da Integração com os pontos hospitalares, vale ressaltar que a verdadeira integração com
     * o Hospital será através de uma Thread que poderá ser configurado o tempo de intervalo, Thread integradora
     */
    private void verificaThreadIntegracaoHospital()
    {
        try
        {
            // Three sources are tried in order. First, the station's own configuration when its
            // hospital flag is on. Next, the per-convênio integration for the protocol handled by
            // instanciaIntegracaoSalux. Last, the first convênio whose XML names both the protocol
            // and this station.
            ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), getSqlConfiguracaoEstacao());
            
            if (rs.next())
            {
                // With the station flag on but a blank XML, nothing starts, and the convênio
                // sources are not tried.
                if (rs.getBoolean("est_integracaohospital"))
                {
                    if (!Funcoes.textoVazio(rs.getString("est_xmlhospital")))
                    {
                        iniciarIntegracaoHospitalConfiguradaPorEstacao(rs.getString("est_xmlhospital"));
                    }
                }
                else if (ParametrosGerais.getProtocoloIntegracaoHospital().equals(ProtocoloIntegracaoHospital.SALUX))
                {
                    instanciaIntegracaoSalux();
                }
                else
                {
                    rs = Conexao.executeQuery(Conexao.getStatement(), getSqlConfiguracaoConvenio());
                    if (rs.next() && !Funcoes.textoVazio(rs.getString("con_integracaohospital")))
                    {
                        iniciarIntegracaoHospitalConfiguradaProConvenio(rs.getString("con_integracaohospital"));
                    }
                }
            }
        }
        catch (SQLException e)
        {
            ErrorLogger.mostraMensagem(this, "Não foi possível iniciar a Integração com o hospital. " + e.getMessage(), e.getStackTrace());
        }
        
    }
    
    private String getSqlConfiguracaoEstacao()
    {
        StringBuilder buf = new StringBuilder();
        buf.append(" select est_integracaohospital ");
        buf.append("       ,est_xmlhospital ");
        buf.append("   from estacoes ");
        // Returns the station's hospital flag and XML for the current station code.
        buf.append("  where est_codigo = ").append(Variaveis.codigoEstacao);
        
        return buf.toString();
    }
    
    private String getSqlConfiguracaoConvenio()
    {
        StringBuilder sql = new StringBuilder();
        
        StringBuilder protocolo = new StringBuilder();
        // For protocol name P and station 7 the filters are ilike '%<protocolo>P</protocolo>%' and
        // ilike '%<estacaoIntegradora>7</estacaoIntegradora>%' within the default filial.
        protocolo.append("<").append("protocolo").append(">").append(ParametrosGerais.getProtocoloIntegracaoHospital().getNome()).append("</").append("protocolo").append(">");
        StringBuilder estacao = new StringBuilder();
        estacao.append("<").append("estacaoIntegradora").append(">").append(Variaveis.codigoEstacao).append("</").append("estacaoIntegradora").append(">");
        
        sql.append(" select con_codigo, con_integracaohospital from convenios ");
        sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        sql.append(" and con_integracaohospital ilike '%").append(protocolo.toString()).append("%'");
        sql.append(" and con_integracaohospital ilike '%").append(estacao.toString()).append("%'");
        
        return sql.toString();
    }
    
    private void iniciarIntegracaoHospitalConfiguradaPorEstacao(String configuracao)
    {
        String tempo = StringUtil.getValor(configuracao, "TempoIntegracao");
        String ip = StringUtil.getValor(configuracao, "IpBD");
        String porta = StringUtil.getValor(configuracao, "PortaBD");
        String db = StringUtil.getValor(configuracao, "NomeBD");
        String user = StringUtil.getValor(configuracao, "UsuarioConexao");
        String password = StringUtil.getValor(configuracao, "SenhaConexao");
        IntegracaoHospital integracao = null;
        
        integracao = FabricaIntegracaoHospital.novaIntegracaoHospital(
            ParametrosGerais.getProtocoloIntegracaoHospital(),
            configuracao, ParametrosGerais.getFiliaisIntegracaoHospital());
        
        integracaoHospital = new TimerIntegracaoHospital(tempo, integracao,  errosIntegracaoHospital= new ErrosIntegracaoHospital(), ip + ":" + porta + "/" + db, user, password);
        
        // The icon starts as stopped, and the timer updates it once it runs.
        setIconeIntegracaoHospital(AbstractIntegracaoHospital.ICONE_PARADO);
        integracaoHospital.start();
    }
    
    private void iniciarIntegracaoHospitalConfiguradaProConvenio(String configuracao)
    {
        IntegracaoHospital integracao = null;
        
        integracao = FabricaIntegracaoHospital.novaIntegracaoHospital(
            ParametrosGerais.getProtocoloIntegracaoHospital(),
            configuracao, ParametrosGerais.getFiliaisIntegracaoHospital());        
  
        // Configurations taken from a convênio use an interval of "1" and empty address and
        // credentials. The integration object carries its own configuration.
        integracaoHospital = new TimerIntegracaoHospital("1", integracao,   errosIntegracaoHospital=new ErrosIntegracaoHospital(), "", "", "");
        setIconeIntegracaoHospital(AbstractIntegracaoHospital.ICONE_PARADO);
        integracaoHospital.start();
    }
    
    public static boolean login()
    {
        // Shows the login dialog. A return of 2 means no login, and the caller then ends the
        // program.
        Senha senha = new Senha();
        senha.setLocationRelativeTo(null);
        senha.setVisible(true);
        if (senha.getRetorno() == 2)
        {
            return false;
        }
        Variaveis.login = senha.getLogin();
        Variaveis.nomeUsuario = senha.getNomeUsuario();
        
        // The filiais this user may access are loaded before any filial switch. A failure is only
        // printed, leaving the previous list.
        carregarFiliaisPermitidas(senha.getLogin());
        
        // The filial chosen at login is loaded only when the integration type is neither F nor W.
        // For those types the station's filial stays.
        if (!Funcoes.textoVazio(senha.getFilial())
            && !ParametrosGerais.getTipoIntegracao().equals("F") && !ParametrosGerais.getTipoIntegracao().equals("W"))
        {
            pegaDadosFilial(senha.getFilial());
            filialAlterada();
        }
        if (Cliente.getInstancia() != null)
        {
            // The application server is told who logged in. That login is what lets it report
            // duplicate logins to notificarUsuarioLogado.
            Cliente.getInstancia().logar(Variaveis.login);
        }
        return true;
    }
    
    private static void carregarFiliaisPermitidas(String usuario)
    {
        Statement st = null;
        try
        {
            st = Conexao.getStatement();
            Variaveis.filiaisPermitidas = (new UsuarioFilialService()).buscaFiliaisPermitidas(st, usuario);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            Conexao.fecharStatement(st);
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Interfaces do evtevex">    
    @Override
    public void windowClosing(WindowEvent e)
    {
        // Closing is refused while interfacing is active, while web PDF or HTML generation is
        // running, or while interfacing exports have items left. Otherwise it asks for
        // confirmation when configured, or exits directly.
        Object o = e.getSource();
        
        if (o == this)
        {
            if (Variaveis.equip != null)
            {
                Funcoes.mensagem(this, "O interfaceamento está em uso, é necessário finalizar antes de fechar o sistema", 2);
            }
            else if (Variaveis.exportandoParaWeb
                && getFilialExportaPDFWeb())
            {
                // Which count appears depends on whether any filial exports PDFs, and the service
                // is queried again for that on every close attempt.
                Funcoes.mensagem(this, "Há PDFs de resultado sendo gerados ("
                    + threadCriaPdfWeb.getQuantidadeExportacao() + " restantes).\n" + "O sistema somente poderá ser fechado após a conclusão da geração dos PDFs.", 2);
            }
            else if (Variaveis.exportandoParaWeb && !getFilialExportaPDFWeb())
            {
                Funcoes.mensagem(this, "Há html de resultado sendo gerados ("
                    + threadCriaHtmlWeb.getQuantidadeExportacao() + " restantes).\n" + "O sistema somente poderá ser fechado após a conclusão da geração dos HTMLs.", 2);
            }
            else if (Variaveis.exportandoInterface)
            {
                // During interfacing export, the classic exporter's pending count is checked
                // before the web-integration one. If both are zero, nothing happens and the window
                // stays open.
                if (threadInterfaceExportacao.getQuantidadeExportacao() > 0)
                {
                    Funcoes.mensagem(this, "Há logs de resultado sendo gerados pela exportação da interface ("
                        + threadInterfaceExportacao.getQuantidadeExportacao() + " restantes).\n" + "O sistema somente poderá ser fechado após a conclusão da exportação.", 2);
                }
                else if (threadInterfaceExportacaoWebIntegracao.getQuantidadeExportacao() > 0)
                {
                    Funcoes.mensagem(this, "Há logs de resultado sendo gerados pela exportação da interface ("
                        + threadInterfaceExportacaoWebIntegracao.getQuantidadeExportacao() + " restantes).\n" + "O sistema somente poderá ser fechado após a conclusão da exportação.", 2);
                }
            }
            else if (perguntar && ParametrosGerais.getPerguntaSaida())
            {
                // Only a dialog return of 0 proceeds. finalizaSistema runs on its own thread so
                // its 50 ms polling loops do not block the event dispatch thread.
                if (Funcoes.mensagem(this, "Deseja fechar a aplicação?", 4) == 0)
                {
                    //finaliza o sistema de uma thread a parte
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            finalizaSistema(false);
                        }
                    }.start();
                }
            }
            else
            {
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        finalizaSistema(false);
                    }
                }.start();
            }
        }
        else if (o instanceof DisposeListener)
        {
            // Close events from registered child windows arrive here too, and they deregister the
            // window from the dispose list.
            removeDisposeListener((DisposeListener) o);
        }
        
    }
    
    public static ThreadCriaPdfWeb getThreadCriaPdfWeb()
    {
        return threadCriaPdfWeb;
    }
    
    public static void setThreadCriaPdfWeb(ThreadCriaPdfWeb threadCriaPdfWeb)
    {
        Laboratorio.threadCriaPdfWeb = threadCriaPdfWeb;
    }
    
    @Override
    public void windowOpened(WindowEvent e)
    {
    }
    
    @Override
    public void windowClosed(WindowEvent e)
    {
        // A child window that was closed or hidden is removed from the dispose list, so
        // fireDispose will not dispose it again.
        Object o = e.getSource();
        if (o instanceof DisposeListener)
        {
            removeDisposeListener((DisposeListener) o);
        }
    }
    
    @Override
    public void windowIconified(WindowEvent e)
    {
    }
    
    @Override
    public void windowDeiconified(WindowEvent e)
    {
    }
    
    @Override
    public void windowActivated(WindowEvent e)
    {
    }
    
    @Override
    public void windowDeactivated(WindowEvent e)
    {
        
    }
    
    @Override
    public void componentResized(ComponentEvent e)
    {
        
    }
    
    @Override
    public void componentMoved(ComponentEvent e)
    {
        
    }
    
    @Override
    public void componentShown(ComponentEvent e)
    {
        // The pre-splash shown at the end of main is closed when the frame first appears.
        // Inactivity tracking starts from that moment.
        fecharPreSplash();
        ControlaTempoInativo.iniciar();
    }
    
    @Override
    public void componentHidden(ComponentEvent e)
    {
        Object o = e.getSource();
        if (o instanceof DisposeListener)
        {
            removeDisposeListener((DisposeListener) o);
        }
    }
    
    /**
     * Registering also makes this frame listen to the child's window and component events. That is
     * how closing or hiding it removes it again.
     */
    public void addDisposeListener(DisposeListener l)
    {
        listenerList.add(DisposeListener.class, l);
        l.addComponentListener(this);
        l.addWindowListener(this);
    }

    public void setInterromperInfoRequisicao(boolean b)
    {
        interromperInfoRequisicao = b;
    }
    
    public void removeDisposeListener(DisposeListener l)
    {
        // Removes the child from the dispose list and detaches this frame from its window and
        // component events.
        listenerList.remove(DisposeListener.class, l);
        l.removeComponentListener(this);
        l.removeWindowListener(this);
    }
    
    public static void fireDispose()
    {
        if (instancia != null)
        {
            // Works on a snapshot of the listeners and removes each one before disposing it.
            // Disposing then triggers close events that find nothing left to remove.
            DisposeListener[] disp = instancia.listenerList.getListeners(DisposeListener.class);
            for (int d = 0; d < disp.length; d++)
            {
                instancia.listenerList.remove(DisposeListener.class, disp[d]);
                disp[d].dispose();
            }
        }
        
    }
    
    public static void notificarErro(String mensagem, boolean executarEmThread, final boolean isErroConexao)
    {
        // The user sees the message before shutdown. Passing executarEmThread true moves
        // finalizaSistema to a new thread, as the server callbacks do once the frame exists.
        Funcoes.mensagem(null, mensagem + "\nO sistema será fechado", 1);
        if (!executarEmThread)
        {
            finalizaSistema(isErroConexao);
        }
        else
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    finalizaSistema(isErroConexao);
                }
            }.start();
        }
    }
    
    private static void notificarUsuarioLogado(List<String> estacoes)
    {
        // Shown only when the general parameter for duplicate-login warnings is on.
        if (ParametrosGerais.getAvisarLoginDuplicado())
        {
            StringBuilder bui = new StringBuilder("O usuário \"");
            bui.append(Variaveis.login);
            bui.append("\" está logado ");
            bui.append((estacoes.size() > 1) ? "nas estações " : "na estação ");
            
            // The first name is appended plainly. Each later one is preceded by ", ", except the
            // last, which gets " e ". The list A, B, C gives "nas estações A, B e C", and a single
            // A gives "na estação A".
            ListIterator<String> itr = estacoes.listIterator();
            while (itr.hasNext())
            {
                if (itr.hasPrevious())
                {
                    String tmp = itr.next();
                    bui.append(itr.hasNext() ? ", " : " e ");
                    bui.append(tmp);
                }
                else
                {
                    bui.append(itr.next());
                }
            }
            Funcoes.mensagem(null, bui.toString(), 2);
        }
    }
    
    private static void mostrarPreSplash(String mensagem)
    {
        // Each call creates a new 200 x 100 window. The previous one should have been closed
        // through fecharPreSplash before this field is overwritten.
        preSplash = new JWindow();
        preSplash.getContentPane().setLayout(new BorderLayout());
        preSplash.getContentPane().add(new JLabel(mensagem, JLabel.CENTER), BorderLayout.CENTER);
        preSplash.getContentPane().setBackground(Color.white);
        preSplash.setSize(new Dimension(200, 100));
        preSplash.setLocationRelativeTo(null);
        preSplash.setVisible(true);
    }
    
    private static void fecharPreSplash()
    {
        if (preSplash != null)
        {
            preSplash.dispose();
            preSplash = null;
        }
    }
    
 
    //</editor-fold>
    
 
    
    
    /**
     * @return the exportaIntegracao2
     */
    public static Thread getExportaIntegracao()
    {
        // Returns the offline integration exporter, or null when this station does not export
        // integration data.
        return exportaIntegracao2;
    }
    
    @Override
    public void mouseEntered(MouseEvent e)
    {
        // The cursor is changed on the frame itself, for any label that registered this frame as
        // its mouse listener.
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
    
    @Override
    public void mouseExited(MouseEvent e)
    {
        setCursor(Cursor.getDefaultCursor());
    }
    
    @Override
    public void mouseClicked(MouseEvent e)
    {
        Object o = e.getSource();
        
        if (o == labelInfoExame)
        {
            InfoExame info = new InfoExame(this);
            info.setVisible(true);
        }
        else if (o == labelInfoRequisicao)
        {
            InfoRequisicao info = new InfoRequisicao(this, glassPaneMensagem);
            info.setVisible(true);
            getRootPane().setGlassPane(glassPaneMensagem);

        }
        else if (o == labelOrcamento)
        {
            abrirOrcamento();

        }

        else if (o == labelLancamento)
        {
            abrirLancamento();
        }

        else if (o == labelImpressoras)
        {
            abrirImpressoras();
        }
        else if (o == labelSenhaAtendimento)
        {
            // The popup opens in the label's parent, just below the ticket icon, using its x and
            // its y plus its height.
            menuSenha.show(labelSenhaAtendimento.getParent(), labelSenhaAtendimento.getX(), labelSenhaAtendimento.getY() + labelSenhaAtendimento.getHeight());
        }
        else if (o == labelInfoConvenio)
        {
            if (Acesso.getAcesso(InfoConvenio.getModuloAcesso()))
            {
                InfoConvenio infoConv = new InfoConvenio(this);
                infoConv.setVisible(true);
            }
        }
        else if (o == labelInterface)
        {
            // A double click reopens interfacing only while an interfacing session exists and no
            // screen is open in the menu. The icon is cleared before the menu item is run.
            if (e.getClickCount() == 2
                && Variaveis.equip != null)
            {
                if (menu.telaAberta()) {
            Funcoes.mensagem(instancia, "É preciso fechar a tela aberta para reabrir o interfaceamento!", 2);
        } else {
                setIconeInterfaceamento(null);
                menu.executarMenu(menu.getItemMenu(AbstractInterfaceamento.getModuloAcesso()), false);
                }
            }
        }
    }
    
    private void abrirOrcamento()
    {
        // The access check uses a fixed module code. The budget screen runs in a 650 x 480 modal
        // dialog centred on the frame.
        if (Acesso.getAcesso(Long.parseLong("0000400000")))
        {
            Orcamento orc = new Orcamento(true);
            JDialog diag = new JDialog();
            diag.setModal(true);
            diag.setTitle("Orçamento");
            diag.setSize(650, 480);
            JPanel pc = new JPanel(new BorderLayout());
            pc.add(orc, BorderLayout.CENTER);
            pc.setBorder(ScreenUtil.criarBordaVazia());
            diag.setContentPane(pc);
            diag.setLocationRelativeTo(this);
            diag.setVisible(true);
        }
    }
    
    private void abrirLancamento()
    {
        String contaCaixa = ParametrosLocais.getParametro("contaCaixa");
        
        if (Acesso.getAcesso(Long.parseLong("0000500000")))
        {
            // The cash entry screen is refused when the station has no local contaCaixa and Acesso
            // grants code 0600400110. In every other case it opens in a 650 x 480 modal dialog.
            if ((Funcoes.textoVazio(contaCaixa) && Acesso.getAcesso(Long.parseLong("0600400110"))))
            {
                Funcoes.mensagem(this, "Conta Caixa não está configurada na estação.", 2);
            }
            else
            {
                Lancamento lanc = new Lancamento(true);
                lanc.defineAcessos();
                lanc.setLabelFormulario("Lançamento em caixa");
                JDialog diag = new JDialog();
                diag.setModal(true);
                diag.setTitle("Lancamento em caixa");
                diag.setSize(650, 480);
                JPanel pc = new JPanel(new BorderLayout());
                pc.add(lanc, BorderLayout.CENTER);
                pc.setBorder(ScreenUtil.criarBordaVazia());
                diag.setContentPane(pc);
                diag.setLocationRelativeTo(this);
                diag.setVisible(true);
            }
        }
    }
    
    private void abrirImpressoras()
    {
        // The printer panel has Save and Cancel buttons inside a modal dialog. Closing with the
        // window button neither saves nor reloads.
        final Impressoras imp = new Impressoras(false);
        final JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", this);
        final JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", this);
        JPanel panelButton = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, buttonSalvar, buttonCancelar);
        final JDialog diag = new JDialog();
        diag.setModal(true);
        diag.setTitle("Informações de Impressoras");
        diag.setSize(650, 480);
        JPanel pc = new JPanel(new BorderLayout());
        pc.add(imp, BorderLayout.NORTH);
        pc.add(panelButton, BorderLayout.SOUTH);
        buttonSalvar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Saving writes the printer parameters, confirms, and hides the dialog.
                imp.salvarParamentrosImpressora();
                Funcoes.mensagem(diag, "Parâmetros atualizados com sucesso", 2);
                diag.setVisible(false);
            }
        });
        buttonCancelar.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Cancelling asks for confirmation and reloads the stored parameters to
                    // discard edits. Declining leaves the dialog open.
                    if (Funcoes.mensagem(diag, "As informações adicionadas serão perdidas.", 4) == 0)
                    {
                        imp.carregaParametros();
                        diag.setVisible(false);
                    }
                }
            }
        );
        pc.setBorder(ScreenUtil.criarBordaVazia());
        diag.setContentPane(pc);
        diag.setLocationRelativeTo(this);
        diag.setVisible(true);
    }
    
    @Override
    public void mousePressed(MouseEvent e)
    {
        
    }
    
    @Override
    public void mouseReleased(MouseEvent e)
    {
        
    }

    /**
     * Apresenta o GlassPaneMensagem. Isto é utilizado para criar uma lógica de "Modal" dentro de uma janela, dando um
     * destaque para um componente dentro da janela. Quando deve ser apresentado, chame essa função, informando true,
     * para fechar, informe false.
     */
    public void setComponenteMensagemVisivel(boolean isVisible)
    {
        // The change applies only while the root pane's glass pane is the message pane. When a
        // dialog has installed another pane, the call does nothing.
        if (getRootPane() != null && getRootPane().getGlassPane() instanceof GlassPaneMensagem)
        {
            glassPaneMensagem.setVisible(isVisible);
        }
    }
    
    public boolean getComponenteMensagemVisivel()
    {
        if (getRootPane() != null && getRootPane().getGlassPane() instanceof GlassPaneMensagem)
        {
            return glassPaneMensagem.isVisible();
        }
        return false;
    }

    /**
     * Adiciona um componente a ser mostrado no GlassPane. Res\u00E9t\u00E9m usar a fun\u00E7\u00E3o setComponenteMensagemVisivel(true) para
     * poder visualizar o componente.
     *
     * @param componente
     * @param mensagem - Texto a ser mostrado em cima do componente.
     */
    public void adicionarComponenteMensagem(JComponent componente, String mensagem)
    {
        // Defaults to centred text with no line wrapping.
        adicionarComponenteMensagem(componente, mensagem, SwingConstants.CENTER, false);
    }

    /**
     * Adiciona um componente a ser mostrado no GlassPane. Res\u00E9t\u00E9m usar a fun\u00E7\u00E3o setComponenteMensagemVisivel(true) para
     * poder visualizar o componente.
     *
     * @param componente
     * @param mensagem - Texto a ser mostrado em cima do componente.
     */
    public void adicionarComponenteMensagem(JComponent componente, String mensagem, int posicao, boolean quebrarLinha)
    {
        // Ignored when the message pane is not installed, the component is null, or the message is
        // null or blank.
        if (getRootPane() != null && getRootPane().getGlassPane() instanceof GlassPaneMensagem
            && componente != null && mensagem != null && !Funcoes.textoVazio(mensagem))
        {
            glassPaneMensagem.adicionarComponenteMensagem(componente, mensagem, posicao, quebrarLinha);
        }
    }

    /**
     * Adiciona uma imagem a ser mostrada no GlassPane. Res\u00E9t\u00E9m usar a fun\u00E7\u00E3o setComponenteMensagemVisivel(true) para
     * poder visualizar a imagem.
     *
     *
     */
    public void adicionarImagemGlasspane(ImageIcon imagem, int x, int y, int width, int height)
    {
        // Images are added or removed only while the message pane is the root pane's glass pane.
        if (getRootPane() != null && getRootPane().getGlassPane() instanceof GlassPaneMensagem)
        {
            glassPaneMensagem.adicionarImagem(imagem, x, y, width, height);
        }
    }

    /**
     * Remove uma imagem do GlassPane.
     *
     *
     */
    public void removerImagemGlasspane(ImageIcon imagem)
    {
        if (getRootPane() != null && getRootPane().getGlassPane() instanceof GlassPaneMensagem)
        {
            glassPaneMensagem.removerImagem(imagem);
        }
    }

    public void removerComponenteMensagem(JComponent componente)
    {
        if (getRootPane() != null && getRootPane().getGlassPane() instanceof GlassPaneMensagem && componente != null)
        {
            glassPaneMensagem.removerComponenteMensagem(componente);
        }
    }

    public void removerTodosComponenteMensagem()
    {
        // Clears every component regardless of which glass pane is currently installed.
        glassPaneMensagem.removerTodosComponenteMensagem();
    }

    /**
     * @return the janelaMonitoramentoExportacaoEmail
     */
    public static JanelaMonitoramentoExportacaoEmail getJanelaMonitoramentoExportacaoEmail()
    {
        return janelaMonitoramentoExportacaoEmail;
    }

    /**
     * @return the janelaMonitoramentoExportacaoWeb
     */
    public static JanelaMonitoramentoExportacaoWeb getJanelaMonitoramentoExpoWeb()
    {
        return janelaMonitoramentoExportacaoWeb;
    }

    /**
     * @return the janelaMonitoramentoExportacaoOffLine
     */
    public static JanelaMonitoramentoIntegracaoOffline getJanelaMonitoramentoIntegracaoOffLine()
    {
        return janelaMonitoramentoExportacaoOffLine;
    }

    public static boolean isNovaWeb()
    {
        // The inverse of the marker-file flag read in the constructor. It is true when the newer
        // web exporter is in use.
        return !antigaWeb;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {

    }
}
