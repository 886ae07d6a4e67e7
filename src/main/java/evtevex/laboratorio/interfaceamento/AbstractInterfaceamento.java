/*
 * Base Swing screen for talking to a device: the constructor registers the instance in
 * Variaveis.equip and calls configurar, which takes the not-sent, processing, ready and messages
 * tabs from the subclass, builds legends, keyboard shortcuts and a status bar, and starts the
 * auto-importer and, when enabled, the auto-sender. The ConfiguracaoSerial port settings held by
 * the tabs link everything: requests go out through their listeners, and log listeners on their
 * ports feed either on-screen LogAba tabs (F11) or timestamped files that are reopened every ten
 * minutes and rotated by size. arruma and parseMessage convert between bracketed names such as
 * [STX] and raw control characters. encerrar closes ports and timers and sets the tab fields to
 * null, so later callbacks must tolerate null tabs.
 */
package evtevex.laboratorio.interfaceamento;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.LogListener;
import evtevex.laboratorio.interfaceamento.configuracao.ConfigEquipamento;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.configuracao.TelaAjuda;
import evtevex.laboratorio.interfaceamento.status.StatusAutoEnvio;
import evtevex.laboratorio.interfaceamento.status.StatusAutoImportador;
import evtevex.laboratorio.interfaceamento.status.StatusEstadoComunicacao;
import evtevex.laboratorio.interfaceamento.status.StatusFecharInterfaceamento;
import evtevex.laboratorio.interfaceamento.status.StatusMensagem;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.Legenda;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Subclasses supply the four tabs, isAutoEnvio and the other abstract flags. The base class meets
 * InterfaceamentoRecebimentoListener by passing table refreshes, exceptions and messages on to its
 * own tabs and status bar.
 */
public abstract class AbstractInterfaceamento extends FrmPadrao implements InterfaceamentoRecebimentoListener
{
	public static final ImageIcon imagemInterfaceamentoAberto = ImagemUtils.carregaImagemEvtevex("interface_14x14.jpg");

	public  static final int TEMPO_STATUS_PADRAO	= 10000;
	public  static final int TEMPO_ALERTA_PADRAO	= 5000;
	public  static final int RESULTADO_ALTERADO		= 1;
	public  static final int RESULTADO_NORMAL		= 0;

	/**
	 * Control characters as char codes; parseMessage and parseStringToConstant translate between
	 * these and the bracketed names declared further down.
	 */
	public  static final char NUL 		= 0;
	public  static final char SOH 		= 1;
	public  static final char STX 		= 2;
	public  static final char ETX 		= 3;
	public  static final char EOT 		= 4;
	public  static final char ENQ 		= 5;
	public  static final char ACK 		= 6;
	public  static final char LF  		= 10;
	public  static final char SB  		= 11;
	public  static final char CR  		= 13;
	public  static final char DLE 		= 16;
	public  static final char DC1 		= 17;
	public  static final char NAK 		= 21;
	public  static final char SYN 		= 22;
	public  static final char ETB 		= 23;
	public  static final char CAN 		= 24;
	public  static final char EB  		= 28;
	public  static final char GS  		= 29;
	public  static final char RS  		= 30;
	public  static final char SP  		= ' ';
	public  static final char DEL 		= 127;
	/**
	 * The empty string forces string concatenation; CR+LF alone would add the two codes into the
	 * int 23 instead of building the two-character line break.
	 */
	public  static final String LINE 	= CR+""+LF;
	public  static final char FD  		= (char)253;
	public  static final char FS		= (char) 28;
	public  static final char VT  		= (char) 11;
	
	public static final int SIT_NAO_ENVIADO					= 0;
	public static final int SIT_PENDENTE 					= 1;
	public static final int SIT_PRONTO 						= 2;
	public static final int SIT_REPETINDO 					= 3;
	public static final int SIT_COM_REPETICAO 				= 4;
	public static final int SIT_A_REPETIR	 				= 5;
	public static final int SIT_EXCECAO						= 6;
	public static final int SIT_PRONTO_VALIDADO				= 7;
	public static final int SIT_EXPORTADO					= 8;
	public static final int SIT_CANCELADO					= 9;
	public static final int SIT_EFETUADO_OUTRO_RECIPIENTE	= 10;
	public static final int SIT_EXPORTANDO_WEB				= 11;
	public static final int SIT_RECOLETA					= 12;
	
	// REMOVIDO MANUALMENTE PELO USUÁRIO
	public static final int SIT_REMOVIDO_MANUAL				= 99;
	
	public static final String ACAO_NOVO			= "N";
	public static final String ACAO_ADICIONAR		= "A";
	public static final String ACAO_CANCELAR		= "C";
	public static final String ACAO_RESULTADO		= "R";
	public static final String ACAO_NO_REQUEST		= "Q";
	public static final String ACAO_QUERY_RESPONSE	= "QR";
	
	public static final String CODIGO_APOIADO		= "codigoApoiado";
	public static final String CODIGO_ETIQUETA		= "codigoEtiqueta";

	/**
	 * Border colour of the "Valores alterados" legend swatch, which is added only when
	 * getDestacarExames is true.
	 */
	public static final Color COR_VALORALTERADO 	= new Color(255,204,51);

	/**
	 * Filled by setAbas from the abstract getters and set to null by encerrar, which is why
	 * callbacks such as pacienteEnviado check them before use.
	 */
	public PanelAbaAbstrata examesProntos;
	public PanelAbaAbstrata examesNaoEnviados;
	public PanelAbaAbstrata examesPendentes;

	public  AbaExcecoes excecoes;
	protected Icon logo_icon ;
	protected JFrame parent;

	protected StatusAutoImportador auto_import;
	protected StatusAutoEnvio auto_envio;
	protected StatusFecharInterfaceamento botao_fechar = new StatusFecharInterfaceamento();
	/**
	 * setAbas replaces this pane with a new one before anything is added to the screen, so this
	 * initial instance is discarded.
	 */
	protected JTabbedPane tabbed_panel = new JTabbedPane();
	protected JPanel panelLegendaStatus = new JPanel(new GridBagLayout());
	protected JPanel panelLegenda = new JPanel(new BorderLayout());
	protected JPanel panelLegendas = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	protected JPanel panelAtalhos = new JPanel(new FlowLayout(FlowLayout.LEFT));
	protected JPanel status_panel = new JPanel(new GridBagLayout());
	protected StatusMensagem status = new StatusMensagem();
	/**
	 * Holds one LogAba per port while the F11 log view is open; removeAbasLog empties it.
	 */
	protected JTabbedPane tabbed_log = new JTabbedPane();
	
	private PopupMenu popupMenu;
	private MenuItem itemLog;

	/**
	 * Non-null exactly while the F11 log view is shown; the F11 action uses it as its toggle
	 * state.
	 */
	protected JSplitPane split;

	/**
	 * Static, so all instances share it; configurar recreates it, and addStatusBarComponent needs
	 * it created before it is called.
	 */
	private static ArrayList<Component> status_bar_components;

	private ArrayList<InterfaceamentoEnvioListener> envio_listeners = new ArrayList<InterfaceamentoEnvioListener>();
	public InterfaceamentoConfiguracao configuracao = new InterfaceamentoConfiguracao();
	
	// Irá conter as linhas que possuem erro para realizar o auto-envio,
	// evitando que o aparelho trave ao enviar tal linha. Isto ocorrerá apenas
	// se estiver habilitada a opção parametrizavel "pularLinhaErroAutoenvio".
	private ArrayList<LinhaErroAutoEnvio> linhasErro = new ArrayList<LinhaErroAutoEnvio>();
	
	/**
	 * Fires every 600000 ms (10 × 60 × 1000, ten minutes) to close and reopen the port log files
	 * so buffered text reaches disk; configurar starts it only when getLogComunicacao is true, and
	 * encerrar stops it.
	 */
	private Timer timerGravacaoLog = new Timer(10*60*1000, new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			gravaLog();
		}
	});

	/**
	 * These getters are called from setAbas while the superclass constructor runs, before subclass
	 * field initializers have run, so implementations cannot rely on their own instance fields
	 * being set yet.
	 */
	public abstract String getName();
	public abstract PanelAbaAbstrata getAbaNaoEnviados();
	public abstract PanelAbaAbstrata getAbaPendentes();
	public abstract PanelAbaAbstrata getAbaProntos();
	protected abstract AbaExcecoes getAbaExcecoes();

	/**
	 * Called from the constructor; any exception is shown to the user, and the finally block still
	 * restores the cursor and shows the panel, so the panel appears even when setup stopped
	 * part-way.
	 */
	public void configurar(JFrame parent)
	{
		try
		{
			/*
			 * Monta a tela do interfaceamento: abas, legendas, atalhos de teclado e barra de status,
			 * e inicia o auto importador e, quando configurado, o auto envio.
			 */
			super.setLayout(new BorderLayout());
			// Must come first: setAbas replaces tabbed_panel, and the pane added on the next line
			// has to be the new one.
			this.setAbas();
			super.add(tabbed_panel, BorderLayout.CENTER);
			FlowLayout flow = (FlowLayout) panelLegendas.getLayout();
			flow.setVgap(0);

			panelLegenda.add(panelAtalhos, BorderLayout.CENTER);
			flow = (FlowLayout) panelAtalhos.getLayout();
			flow.setVgap(0);
			flow.setHgap(0);

			// Each legend entry is a 10×10 coloured panel followed by a 10-point label,
			// right-aligned in panelLegendas.
			JPanel panelCorLegenda = new JPanel();
			panelCorLegenda.setPreferredSize(new Dimension(10, 10));
			panelCorLegenda.setBackground(Color.RED);
			panelLegendas.add(panelCorLegenda);
			JLabel labelLegenda = new JLabel("Atrasado");
			Font font = new Font(labelLegenda.getFont().getName(), Font.PLAIN, 10);
			labelLegenda.setFont(font);
			panelLegendas.add(labelLegenda);			

			panelCorLegenda = new JPanel();
			panelCorLegenda.setPreferredSize(new Dimension(10, 10));
			panelCorLegenda.setBackground(Color.BLUE);
			panelLegendas.add(panelCorLegenda);
			labelLegenda = new JLabel("No Prazo");
			labelLegenda.setFont(font);
			panelLegendas.add(labelLegenda);

			panelCorLegenda = new JPanel();
			panelCorLegenda.setPreferredSize(new Dimension(10, 10));
			panelCorLegenda.setBackground(Color.BLACK);
			panelLegendas.add(panelCorLegenda);
			labelLegenda = new JLabel("Entrega Futura");
			labelLegenda.setFont(font);
			panelLegendas.add(labelLegenda);

			panelCorLegenda = new JPanel();
			panelCorLegenda.setPreferredSize(new Dimension(10, 10));
			// The Urgente swatch and its opaque label use the same lightened red background.
			panelCorLegenda.setBackground(ScreenUtil.clarearCor(Color.red, 200));
			panelLegendas.add(panelCorLegenda);
			JLabel labelUrgente = new JLabel("Urgente");
			labelUrgente.setBackground(ScreenUtil.clarearCor(Color.red, 200));
			labelUrgente.setOpaque(true);
			labelUrgente.setFont(font);
			panelLegendas.add(labelUrgente);

			if(configuracao.getDestacarExames())
			{
				panelCorLegenda = new JPanel();
				panelCorLegenda.setPreferredSize(new Dimension(10, 10));
				panelCorLegenda.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, COR_VALORALTERADO));
				panelLegendas.add(panelCorLegenda);
				JLabel labelValoresAlterados = new JLabel("Valores alterados");
				labelValoresAlterados.setOpaque(true);
				labelValoresAlterados.setFont(font);
				panelLegendas.add(labelValoresAlterados);
			}

			panelLegenda.add(panelLegendas, BorderLayout.EAST);

			// Bottom area grid: the legend (row 0) and the status bar (row 1) stretch horizontally
			// in column 0, while the close button sits in column 1, spans both rows and has
			// weightx 0, so it keeps its preferred width.
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0; c.gridy = 0; c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			panelLegendaStatus.add(panelLegenda, c);
			c.gridy = 1;
			panelLegendaStatus.add(status_panel, c);
			c.gridy = 0; c.gridx = 1; c.fill = GridBagConstraints.VERTICAL; c.gridheight = 2;
			c.weightx = 0;
			panelLegendaStatus.add(botao_fechar, c);
			super.add(panelLegendaStatus, BorderLayout.SOUTH);

			// F5 to F8 select the four tabs. Swing's setSelectedComponent throws
			// IllegalArgumentException when the component is not in the pane, and F8 ignores that
			// for the messages tab.
			inserirAcaoDeTecla("F5", "atalhoF5", new AbstractAction("atalhoF5")
			{private static final long serialVersionUID = 1L; public void actionPerformed(ActionEvent e)
			{ tabbed_panel.setSelectedComponent(examesNaoEnviados); }});
			inserirAcaoDeTecla("F6", "atalhoF6", new AbstractAction("atalhoF6")
			{private static final long serialVersionUID = 1L; public void actionPerformed(ActionEvent e)
			{ tabbed_panel.setSelectedComponent(examesPendentes); }});
			inserirAcaoDeTecla("F7", "atalhoF7", new AbstractAction("atalhoF7")
			{private static final long serialVersionUID = 1L; public void actionPerformed(ActionEvent e)
			{ tabbed_panel.setSelectedComponent(examesProntos); }});
			inserirAcaoDeTecla("F8", "atalhoF8", new AbstractAction("atalhoF8")
			{private static final long serialVersionUID = 1L; public void actionPerformed(ActionEvent e)
			{ try {tabbed_panel.setSelectedComponent(excecoes);} catch (IllegalArgumentException e1) { }}});
			
			inserirAcaoDeTecla("F11", "atalhoF11", new AbstractAction("atalhoF11")
			{private static final long serialVersionUID = 1L; public void actionPerformed(ActionEvent e)
			{
				// Toggles the communication log view. Opening wraps tabbed_panel and the log tabs
				// in a vertical split and attaches a LogPortas listener to each port. Closing
				// removes those listeners (the file loggers stay) and puts tabbed_panel back on its own.
				if(split == null)
				{
					split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabbed_panel, tabbed_log);
					montaAbasLog();
					AbstractInterfaceamento.this.remove(tabbed_panel);
					AbstractInterfaceamento.this.add(split, BorderLayout.CENTER);
				}
				else
				{
					removeAbasLog();
					AbstractInterfaceamento.this.remove(split);
					split = null;
					AbstractInterfaceamento.this.add(tabbed_panel, BorderLayout.CENTER);
				}
				// Needed because the component in the BorderLayout centre was swapped.
				AbstractInterfaceamento.this.revalidate();
			}});

			inserirAcaoDeTecla("F12", "atalhoF12", new AbstractAction("atalhoF12")
			{private static final long serialVersionUID = 1L; public void actionPerformed(ActionEvent e)
			{
				// Runs TestesInterface against the listener of the first port configuration of the
				// not-sent tab.
				TestesInterface.teste((AbstractInterfaceamento.this.getAbaNaoEnviados().getConfiguracoesPorta().
						get(0)).getInterfacementoListener());
			}});
			
			inserirAcaoDeTecla("shift F1", "atalhoshiftF1", new AbstractAction("atalhoshiftF1")
			{
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e)
				{
					try
					{
						// The protocol class name of the first configured equipment selects the
						// package from which the factory is loaded by reflection. getSerialInfo is
						// first tried as a resource next to ConfigEquipamento; if that throws, it
						// is shown as plain text, and an empty value leaves the help window blank.
						String apa_classe = Variaveis.equipamentos.get(0).getProtocolo().getClasse();
						Class<AbstractInterfaceamentoFactory> classeFabrica = AbstractInterfaceamentoFactory.class;
						
						AbstractInterfaceamentoFactory aif = (AbstractInterfaceamentoFactory) Class.forName("evtevex.laboratorio.interfaceamento.interfaces." + apa_classe + ".InterfaceamentoFactory").newInstance();
						TelaAjuda tela = new TelaAjuda(Laboratorio.getInstancia());
						if (Funcoes.textoVazio(aif.getSerialInfo()) == false)
						{
							try
							{
								tela.setPage(ConfigEquipamento.class.getResource(aif.getSerialInfo())); 
							}
							catch (Exception ex)
							{
								tela.setText(aif.getSerialInfo());
							}
						}
						tela.setVisible(true);
					}
					catch (Exception ex)
					{
						ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "AbstractInterfaceamento: 471");
					}							
				}
			});						
			// Maps the release of Enter, for the whole focused subtree, to the action name "none";
			// nothing in this class registers an action under that name.
			this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "none");

			// Hiding this panel empties its parent container, which detaches this panel and any
			// siblings.
			this.addComponentListener(new ComponentAdapter()
			{ public void componentHidden(ComponentEvent e) { if (AbstractInterfaceamento.this.getParent() != null) AbstractInterfaceamento.this.getParent().removeAll(); }});

			// addStatusBarComponent inserts at the front, so after the message area the final
			// left-to-right order is auto-importer, auto-sender (if created), then the port state
			// indicators in reverse port order.
			status_bar_components = new ArrayList<Component>();
			status_panel.setPreferredSize(new Dimension(0, 15));
			auto_import = new StatusAutoImportador(this);
			auto_import.start();
			// One communication-state indicator per port of the selected tab, which right after
			// setAbas is the first tab added ("Não enviados"); the port description becomes the
			// tooltip.
			for(ConfiguracaoSerial conf : this.getSelectedTab().getConfiguracoesPorta())
			{
				StatusEstadoComunicacao state_comp = new StatusEstadoComunicacao(conf.getFluxoController());
				state_comp.setToolTipText(conf.getDescricao());
				this.addStatusBarComponent(state_comp);
			}
			// Must happen before the getModoHostQuery and getLogComunicacao checks below, which
			// read configuracao after it has received these variables.
			this.configuracao.setXmlVariaveis(this.getSelectedTab().getConfiguracaoPortaSelecionada().getVariaveisConfiguracao());
			if(isAutoEnvio() && configuracao.getModoHostQuery() == false)
			{
				this.auto_envio = new StatusAutoEnvio(this);
				this.addStatusBarComponent(auto_envio);
			}
			this.addStatusBarComponent(auto_import);
			if(isAutoEnvio() && configuracao.getModoHostQuery() == false)
			{
				// The auto-sender starts only when the local parameter
				// envioAutomaticoExameInterfaceamento is absent (null) or equals "1", ignoring
				// case; any other value creates the status component but leaves it stopped.
				String envioAutomatico = ParametrosLocais.getParametro("envioAutomaticoExameInterfaceamento");
				if(envioAutomatico == null || (envioAutomatico.equalsIgnoreCase("1") && !configuracao.getModoHostQuery()))
				{
					auto_envio.start();
				}
			}

			// Each tab change refreshes the shortcut hint; errors from alteraLegendaAtalhos are
			// ignored.
			tabbed_panel.addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					try {alteraLegendaAtalhos();} catch (Exception ex) { }
				}
			});
			
			if(configuracao.getLogComunicacao())
			{
				timerGravacaoLog.start();
				// With communication logging on, each port of the not-sent tab gets a file logger;
				// passing null makes abrirArquivo create a new timestamped file under
				// user.home/logs.
				for(ConfiguracaoSerial conf : this.getAbaNaoEnviados().getConfiguracoesPorta())
				{
					LogPortasArquivo log = new AbstractInterfaceamento.LogPortasArquivo(null);
					conf.getPortaCOM().addLogListener(log);
				}
			}
		}
		catch(Exception ex) { ex.printStackTrace(); ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace(), "AbstractInterfaceamento: construtora");
		}
		finally
		{
			parent.setCursor(Cursor.getDefaultCursor());
			this.setVisible(true);
		}
	}

	public AbstractInterfaceamento(JFrame parent)
	{
		/*
		 * Registra esta instância em Variaveis.equip antes de configurar a tela,
		 * para que fique acessível a outras partes do programa.
		 */
		try
		{
			// This wait cursor is reset both in configurar's finally block and in this
			// constructor's own.
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			this.parent = parent;
			Variaveis.equip = this;
			Variaveis.equip.configurar(parent);
		}
		catch(Exception ex) { ex.printStackTrace(); ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace(), "AbstractInterfaceamento: construtora");
		}
		finally
		{
			parent.setCursor(Cursor.getDefaultCursor());
			this.setVisible(true);
		}
	}

	/**
	 * Registers the keystroke in all three JComponent input maps (focused, in focused window,
	 * ancestor of focused), so the shortcut fires wherever focus is in the window. action_name
	 * links them to a single action map entry, so reusing a name replaces the earlier action.
	 */
	protected void inserirAcaoDeTecla(String key_stroke, String action_name, AbstractAction action)
	{
		super.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(key_stroke), action_name);
		super.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key_stroke), action_name);
		super.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(key_stroke), action_name);
		super.getActionMap().put(action_name, action);
	}

	/**
	 * Chooses a row of the not-sent tab and calls transmiteLinha on it; does nothing when
	 * examesNaoEnviados is null, as after encerrar. Three modes follow, tested in order:
	 * routine-exam mode, error-skipping mode, then the top row.
	 */
	public void enviarProximoExameAutoEnvio()
	{
		if(examesNaoEnviados != null)
		{
			int i=0;

			// Routine mode applies only when validation is enabled and getColIndice gives a
			// non-negative index for "Exame da Rotina".
			int colunaExameRotina = this.examesNaoEnviados.getColIndice("Exame da Rotina");
			if(configuracao.getValidaRotinaExames() && colunaExameRotina >= 0)
			{
				Boolean b = false;
				// Scans for the first row whose routine flag is true. With pularLinhaErroAutoenvio
				// off, that row is taken; with it on, rows found in linhasErro are skipped by
				// resetting b and continuing. break leaves i on the chosen row, so b is true after
				// the loop only when a row was chosen. Example: rows 0 (flag true, listed as
				// error), 1 (flag false), 2 (flag true, not listed) give i = 2.
				for(i=0;(b == false && i < this.examesNaoEnviados.getRowCount());i++)
				{
					b = (Boolean) this.examesNaoEnviados.getValueAt(i, colunaExameRotina);
					if(b)
					{
						if(configuracao.getPularLinhaErroAutoenvio() == false)
						{
							break;
						}
						// The key is the Código column plus the tube zero-padded to
						// getDigitosTuboTubo digits; for example, Código 0100123 and tube 5 with 2
						// digits give 010012305. It must match the requisicao passed to
						// addLinhaErro, under LinhaErroAutoEnvio's equality, for the row to be
						// skipped.
						String requisicao = (String) this.examesNaoEnviados.getValueAt(i, this.examesNaoEnviados.getColIndice("Código"));
						String tubo = (String) this.examesNaoEnviados.getValueAt(i, this.examesNaoEnviados.getColIndice("Tubo"));
						requisicao += Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
						String exames = (String) this.examesNaoEnviados.getValueAt(i, this.examesNaoEnviados.getColIndice("Exame"));
						if(linhasErro.contains(new LinhaErroAutoEnvio(requisicao, exames)) == false)
						{
							break;
						}
						// linha com erro: continua procurando
						b = false;
					}
				}
				if(b)
				{
					this.examesNaoEnviados.transmiteLinha(i, 1001001002L);
				}
				// Returns even when no row qualified, so routine mode never falls through to the
				// other modes.
				return;
			}

			// Pula as linhas que já apresentaram erro no auto-envio
			if(configuracao.getPularLinhaErroAutoenvio())
			{
				// Sends the first row not listed in linhasErro; if every row is listed, the loop
				// ends with i equal to getRowCount and nothing is sent.
				for(i=0; i < this.examesNaoEnviados.getRowCount(); i++)
				{
					String requisicao = (String) this.examesNaoEnviados.getValueAt(i, this.examesNaoEnviados.getColIndice("Código"));
					String tubo = (String) this.examesNaoEnviados.getValueAt(i, this.examesNaoEnviados.getColIndice("Tubo"));
					requisicao += Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
					String exames = (String) this.examesNaoEnviados.getValueAt(i, this.examesNaoEnviados.getColIndice("Exame"));
					if(linhasErro.contains(new LinhaErroAutoEnvio(requisicao, exames)) == false)
					{
						break;
					}
				}
				if(i < this.examesNaoEnviados.getRowCount())
				{
					this.examesNaoEnviados.transmiteLinha(i, 1001001002L);
				}
				return;
			}
			// Default mode: always the top row of the not-sent tab.
			this.examesNaoEnviados.transmiteLinha(0, 1001001002L);
		}
	}

	/**
	 * Builds filial + requisição + tubo, each zero-padded to its configured width, and sends the
	 * first not-sent row whose Código plus padded tube equals it, ignoring case. Example: widths
	 * 2, 6 and 2 with codes 1, 234 and 3 give 0100023403. Only the first match is sent; with no
	 * match nothing is sent.
	 */
	public void transmiteRequisicao(String fil_codigo, String req_codigo, String rec_codigo)
	{
		StringBuilder req = new StringBuilder();
		req.append(Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial()));
		req.append(Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao()));
		req.append(Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo()));

		for(int i=0; i < this.examesNaoEnviados.getRowCount(); i++)
		{
			String requisicao = (String) this.examesNaoEnviados.getValueAt(i, this.examesNaoEnviados.getColIndice("Código"));
			String tubo = (String) this.examesNaoEnviados.getValueAt(i, this.examesNaoEnviados.getColIndice("Tubo"));
			requisicao += Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
			if(requisicao.equalsIgnoreCase(req.toString()))
			{
				this.examesNaoEnviados.transmiteLinha(i, 1001001002L);
				break;
			}
		}
	}

	/**
	 * Gets the messages tab again from getAbaExcecoes when the field is null, as it is after
	 * encerrar.
	 */
	public void adicionarExcecao(String msg_excecao)
	{
		if(excecoes == null)
		{
			excecoes = this.getAbaExcecoes();
		}
		excecoes.adicionarExcecao(msg_excecao);
	}

	public void refreshSelected()
	{
		if(this.getSelectedTab() != null)
		{
			this.getSelectedTab().reloadExames();
		}
	}

	/**
	 * An index at or past getTabCount is ignored.
	 */
	public void refresh(int tab_number)
	{
		if(tab_number < this.getTabCount())
		{
			this.getTab(tab_number).reloadExames();
		}
	}

	public void refresh(PanelAbaAbstrata aba)
	{
		aba.reloadExames();
	}

	public void novaMensagem(String texto, int tipo, int tempo)
	{
		status.novaMensagem(texto, tipo, tempo);
	}

	public void alertarResultado()
	{
		examesProntos.alertarUsuario();
	}

	/**
	 * Ignores a component that is already present. A new one goes to index 0, then the panel is
	 * rebuilt from scratch: the status message at gridx 0 takes all extra width, and the listed
	 * components follow at gridx 1 to n with no weight.
	 */
	public void addStatusBarComponent(Component comp)
	{
		if(status_bar_components.contains(comp) == false)
		{
			status_bar_components.add(0, comp);
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridy = 0;
			// reseta a barra, caso contrário acumula
			status_panel.removeAll();
			c.weightx = 1.0; c.gridx = 0;
			status_panel.add(status, c);
			c.weightx = 0.0;
			for(int i=0; i < status_bar_components.size(); i++)
			{
				c.gridx = i+1;
				status_panel.add(status_bar_components.get(i), c);
			}
		}
	}

	/**
	 * Builds a new tab pane from the subclass getters in a fixed order (Não enviados, Processando,
	 * Prontos, Mensagens), so indexes 0 to 3 used by refresh(int) and getTab follow that order.
	 * The shortcut hint is then updated, and failures there are ignored.
	 */
	public void setAbas()
	{
		tabbed_panel = new JTabbedPane();
		examesNaoEnviados = getAbaNaoEnviados();
		examesPendentes = getAbaPendentes();
		examesProntos = getAbaProntos();
		excecoes = this.getAbaExcecoes();
		examesProntos.getTabela().resizeAndRepaint();
		tabbed_panel.add("Não enviados"	, examesNaoEnviados);
		tabbed_panel.add("Processando"	, examesPendentes);
		tabbed_panel.add("Prontos"		, examesProntos);
		tabbed_panel.add("Mensagens"	, excecoes);
		tabbed_panel.revalidate();
		tabbed_panel.repaint();
		try {alteraLegendaAtalhos();} catch (Exception ex) { }
	}

	public int getTabCount()
	{
		return tabbed_panel.getTabCount();
	}

	/**
	 * The cast fails for a tab whose component is not a PanelAbaAbstrata.
	 */
	public PanelAbaAbstrata getTab(int tab_index)
	{
		return (PanelAbaAbstrata) tabbed_panel.getComponentAt(tab_index);
	}

	public PanelAbaAbstrata getSelectedTab()
	{
		if(tabbed_panel.getSelectedComponent() != null)
		{
			return (PanelAbaAbstrata) tabbed_panel.getSelectedComponent();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Routes the request to the listener of the port configuration matched by filial and interface
	 * code on the selected tab and returns that listener's answer. With no configuration or no
	 * listener, it returns a fixed message instead of throwing. The overload below differs only in
	 * not passing mapaParametros.
	 */
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
			String exames, String acao, HashMap<String, String> mapaParametros)
	{
		ConfiguracaoSerial c = this.getSelectedTab().getConfiguracaoPorta(fil_codigo, int_codigo);
		if(c != null && c.getInterfacementoListener() != null)
		  return c.getInterfacementoListener().enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition,
		      prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames, acao, mapaParametros);
		else
		  return "Não há uma configuração válida para enviar a requisição para o aparelho";
	}
	
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, 
			String exames, String acao)
	{
	  ConfiguracaoSerial c = this.getSelectedTab().getConfiguracaoPorta(fil_codigo, int_codigo);
    if(c != null && c.getInterfacementoListener() != null)
      return c.getInterfacementoListener().enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition,
          prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames, acao);
    else
      return "Não há uma configuração válida para enviar a requisição para o aparelho";
	}

	/**
	 * For each port of the selected tab, in order: close the file loggers, end and detach the
	 * listener, clear, flush and close the port, then stop and drop the flow controller's timer.
	 * Ports without a PortaCOM are skipped entirely. After that the auto-sender and auto-importer
	 * stop, the tab fields become null, the log timer stops, and a closing line is written.
	 */
	public void encerrar()
	{
		for(ConfiguracaoSerial c : this.getSelectedTab().getConfiguracoesPorta())
		{
			if(c.getPortaCOM() == null)
			{
				continue;
			}
			
			for(LogListener l:c.getPortaCOM().getLogListeners())
			{
				if(l instanceof AbstractInterfaceamento.LogPortasArquivo)
				{
					//Tenta 5 vezes
					for(int tentativas = 5; ((AbstractInterfaceamento.LogPortasArquivo)l).fecharArquivo() == false && tentativas > 0; tentativas--);
				}
			}
			
			c.getInterfacementoListener().encerrar();
			c.setInterfaceamentoListener(null);
			c.getPortaCOM().clearInputString();
			c.getPortaCOM().flush();
			c.getPortaCOM().close();
			if(c.getFluxoController() != null)
			{
				c.getFluxoController().interromperTimer();
				c.setFluxoController(null);
			}
		}
		if(auto_envio != null)
		{
			auto_envio.stop();
			auto_envio = null;
		}
		if(auto_import != null)
		{
			auto_import.stop();
			auto_import = null;
		}
		examesNaoEnviados = null;
		examesPendentes = null;
		examesProntos = null;
		excecoes = null;
		
		if(configuracao.getLogComunicacao() && timerGravacaoLog != null)
		{
			timerGravacaoLog.stop();
		}
		escreverLog("Fechou", new Date());
		
		this.removeAll();
		System.gc();
	}
	
	/**
	 * Appends one line to user.home/.interfaceamento.log only when Variaveis.equip exists and
	 * getLogAberturaInterfaceamento is on, opening and closing the file on each call. Line format:
	 * "dd/MM/yyyy HH:mm:ss - texto", a tab, "- login". I/O errors are only printed.
	 */
	public void escreverLog(String texto, Date data)
	{
		if(Variaveis.equip != null && Variaveis.equip.configuracao.getLogAberturaInterfaceamento() == true)
		{
			String nomeArquivo = System.getProperty("user.home").toString()+"/.interfaceamento.log";
			texto = Funcoes.formataData("dd/MM/yyyy HH:mm:ss", data) + " - " + texto + "\t- " + Variaveis.login;
			
			BufferedWriter out = null;
			try
			{
				out = new BufferedWriter(new FileWriter(nomeArquivo, true));
				out.write(texto + "\n");
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(out != null)
				{
					try 
					{
						out.close();
					}
					catch(IOException e) 
					{
						e.printStackTrace();
					}
				}
			}			
		}
	}

	public static long getModuloAcesso()
	{
		return Long.parseLong("1001001000");
	}
	
	public abstract boolean isAutoEnvio();
	
	public boolean isAutoImportador()
	{
		return true;
	}
	
	public StatusAutoEnvio getStatusAutoEnvio()
	{
		return auto_envio;
	}

	public StatusFecharInterfaceamento getStatusFecharInterfaceamento()
	{
		return botao_fechar;
	}
	public abstract boolean isPesquisaExamesComExcecao();
	
	public abstract boolean isContadorEnvio();
	
	public abstract boolean isContadorCelula();
	
	public boolean mostraFlags()
	{
		return false;
	}
	public boolean digitarDadosBrutos()
	{
		return false;
	}

	/**
	 * Replaces the shortcut hint with the selected tab's getAtalhos text at 10 points. Throws when
	 * nothing is selected or the selected tab is not a PanelAbaAbstrata; both callers swallow the
	 * exception.
	 */
	private void alteraLegendaAtalhos() throws Exception
	{
		panelAtalhos.removeAll();
		JLabel labelAtalhos = new JLabel(((PanelAbaAbstrata)tabbed_panel.getSelectedComponent()).getAtalhos());
		labelAtalhos.setFont(new Font(labelAtalhos.getFont().getName(), Font.PLAIN, 10));
		panelAtalhos.add(labelAtalhos);
		panelAtalhos.revalidate();
		panelAtalhos.repaint();
	}

	public void addEnvioListener(InterfaceamentoEnvioListener listener)
	{
		this.envio_listeners.add(listener);
	}

	public void removeAllEnvioListener()
	{
		this.envio_listeners.clear();
	}

	/**
	 * These InterfaceamentoRecebimentoListener callbacks each forward to the matching method of
	 * this class.
	 */
	@Override
	public void atualizarTabela(int aba) 
	{
		refresh(aba);
	}

	@Override 
	public void atualizarTabela() 
	{
		refreshSelected();
	}
	
	@Override	
	public void execaoEncontrada(String excecao)
	{
		adicionarExcecao(excecao);
	}
	
	@Override	
	public void mensagemEnviada(String texto, int tipo, int tempo)
	{
		novaMensagem(texto, tipo, tempo);
	}
	
	/**
	 * Both the not-sent and ready tabs show the last patient sent; each is checked for null
	 * because encerrar clears them.
	 */
	@Override
	public void pacienteEnviado(String req_codigo, String pac_nome, String pac_sexo, String req_idade, String req_data, String req_hora, String pac_exames)
	{
		if(examesNaoEnviados != null)
		{
			examesNaoEnviados.exibeUltimoEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
		}
		if(examesProntos != null)
		{
			examesProntos.exibeUltimoEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
		}
	}

	@Override
	public void pacienteExportado(String req_codigo, String pac_nome, String pac_sexo, String req_idade, String req_data, String req_hora, String pac_exames)
	{
		examesProntos.exibeUltimoExportado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
	}

	/**
	 * Opens one log tab per port of the not-sent tab, in port order, and attaches a LogPortas
	 * listener that writes that port's traffic into it.
	 */
	private void montaAbasLog()
	{
		for(ConfiguracaoSerial conf : this.getAbaNaoEnviados().getConfiguracoesPorta())
		{
			LogAba aba = new LogAba();
			tabbed_log.addTab(conf.getDescricao(), aba);
			LogPortas log = new LogPortas(aba);
			conf.getPortaCOM().addLogListener(log);
		}
	}

	/**
	 * The LogPortasArquivo listeners are copied aside, all listeners are removed, then the file
	 * loggers are added back, so only the on-screen LogPortas listeners are dropped.
	 */
	private void removeAbasLog()
	{
		for(ConfiguracaoSerial conf : this.getAbaNaoEnviados().getConfiguracoesPorta())
		{
			ArrayList<LogListener> arquivos = new ArrayList<LogListener>();
			for(LogListener l : conf.getPortaCOM().getLogListeners())
			{
				if(l instanceof LogPortasArquivo)
				{
					arquivos.add(l);
				}
			}
			conf.getPortaCOM().removeLogListeners();
			for(LogListener l : arquivos)
			{
				conf.getPortaCOM().addLogListener(l);
			}
		}
		tabbed_log.removeAll();
	}

	/**
	 * Bracketed names used by both parseMessage (char to text) and parseStringToConstant (text to
	 * char); a change here affects both directions.
	 */
	public static String sNUL = "[NUL]";
	public static String sSOH = "[SOH]";
	public static String sSTX = "[STX]";
	public static String sETX = "[ETX]";
	public static String sEOT = "[EOT]";
	public static String sENQ = "[ENQ]";
	public static String sACK = "[ACK]";
	public static String sLF  = "[LF]";
	public static String sSB = "[SB]";
	public static String sCR  = "[CR]";
	public static String sDLE = "[DLE]";
	public static String sDC1 = "[D1C]";
	public static String sNAK = "[NAK]";
	public static String sSYN = "[SYN]";
	public static String sETB = "[ETB]";
	public static String sCAN = "[CAN]";
	public static String sEB = "[EB]";
	public static String sSP = "[SP]";
	public static String sDEL = "[DEL]";
	public static String sLINE = "[LINE]";
	public static String sFD = "[FD]";
	public static String sGS = "[GS]";
	public static String sRS = "[RS]";
	public static String sVT = "[VT]";	
	public static String sFS = "[FS]";
	
	/**
	 * Turns text containing bracketed names into raw control characters. A '[' starts a token only
	 * when the next char is not '[' and a ']' follows it. The token up to that ']' goes through
	 * parseStringToConstant, and unknown names become "" and vanish. Examples: "[STX]AB[ETX]"
	 * gives STX, A, B, ETX; "[[x" is copied unchanged; "a[foo]b" gives "ab". Null or blank input
	 * returns "".
	 */
	public String arruma(String message)
	{
		String command = message;
		String newCommand = "";
		int i = 0;
		String comandoAtual = "";

		if(command != null && command.trim().length() > 0)
		{
			char[] chars = command.toCharArray();

			for(i = 0; i < chars.length; i++)
			{
				if(chars[i] == '[' && i + 1 < chars.length && chars[i + 1] != '[' && command.indexOf(']', i) > i)
				{
					comandoAtual += chars[i];

					// The indexOf test above guarantees a ']' after position i, so this loop stops
					// before the end of the array.
					while(chars[++i] != ']')
					{
						comandoAtual += chars[i];
					}
					comandoAtual += chars[i];
					newCommand += parseStringToConstant(comandoAtual);
					comandoAtual = "";
				}
				else
				{
					newCommand += chars[i];
				}
			}
		}
		return newCommand;
	}

	/**
	 * Case-insensitive lookup of one bracketed token, so "[stx]" also gives STX. [LINE] yields the
	 * two characters CR and LF, and any other text returns an empty string.
	 */
	public String parseStringToConstant(String command)
	{
		if(command.equalsIgnoreCase(sNUL))
		{
			return String.valueOf(NUL);
		}
		else if(command.equalsIgnoreCase(sSOH))
		{
			return String.valueOf(SOH);
		}
		else if(command.equalsIgnoreCase(sSTX))
		{
			return String.valueOf(STX);
		}
		else if(command.equalsIgnoreCase(sETX))
		{
			return String.valueOf(ETX);
		}
		else if(command.equalsIgnoreCase(sEOT))
		{
			return String.valueOf(EOT);
		}
		else if(command.equalsIgnoreCase(sENQ))
		{
			return String.valueOf(ENQ);
		}
		else if(command.equalsIgnoreCase(sACK))
		{
			return String.valueOf(ACK);
		}
		else if(command.equalsIgnoreCase(sLF))
		{
			return String.valueOf(LF);
		}
		else if(command.equalsIgnoreCase(sSB))
		{
			return String.valueOf(SB);
		}
		else if(command.equalsIgnoreCase(sCR))
		{
			return String.valueOf(CR);
		}
		else if(command.equalsIgnoreCase(sDLE))
		{
			return String.valueOf(DLE);
		}
		else if(command.equalsIgnoreCase(sDC1))
		{
			return String.valueOf(DC1);
		}
		else if(command.equalsIgnoreCase(sNAK))
		{
			return String.valueOf(NAK);
		}
		else if(command.equalsIgnoreCase(sSYN))
		{
			return String.valueOf(SYN);
		}
		else if(command.equalsIgnoreCase(sETB))
		{
			return String.valueOf(ETB);
		}
		else if(command.equalsIgnoreCase(sCAN))
		{
			return String.valueOf(CAN);
		}
		else if(command.equalsIgnoreCase(sEB))
		{
			return String.valueOf(EB);
		}
		else if(command.equalsIgnoreCase(sSP))
		{
			return String.valueOf(SP);
		}
		else if(command.equalsIgnoreCase(sDEL))
		{
			return String.valueOf(DEL);
		}
		else if(command.equalsIgnoreCase(sLINE))
		{
			return String.valueOf(LINE);
		}
		else if(command.equalsIgnoreCase(sFD))
		{
			return String.valueOf(FD);
		}
		else if(command.equalsIgnoreCase(sGS))
		{
			return String.valueOf(GS);
		}
		else if(command.equalsIgnoreCase(sRS))
		{
			return String.valueOf(RS);
		}
		else if(command.equalsIgnoreCase(sVT))
		{
			return String.valueOf(VT);
		}
		else if(command.equalsIgnoreCase(sFS))
		{
			return String.valueOf(FS);
		}

		return "";
	}

	/**
	 * Timer callback: closes each file logger and reopens it on the same name so buffered output
	 * reaches disk. Because abrirArquivo opens in append mode, the same file continues instead of
	 * starting over.
	 */
	private void gravaLog()
	{
		if(configuracao.getLogComunicacao() == true)
		{
			// Fecha e reabre os arquivos de log das portas, gravando o conteúdo em disco
			for(ConfiguracaoSerial conf : this.getAbaNaoEnviados().getConfiguracoesPorta())
			{
				ArrayList<LogListener> logs = conf.getPortaCOM().getLogListeners();
				for(LogListener log : logs)
				{
					if(log instanceof LogPortasArquivo)
					{
						LogPortasArquivo logPorta = (LogPortasArquivo) log;
						String nomeArq = logPorta.nome;
						// Stops at the first successful close or when the counter reaches zero,
						// with no pause between calls.
						for(int tentativas = 5; (logPorta.fecharArquivo() == false && tentativas > 0); tentativas--);
						logPorta.abrirArquivo(nomeArq);
					}
				}
			}
		}
	}

	/**
	 * Makes raw traffic readable: each control char becomes its bracketed name and a space becomes
	 * [SP]. A CR directly followed by LF becomes one [LINE] plus a newline, and a lone CR or LF is
	 * also followed by a newline. Example: "A B\r\n" gives "A[SP]B[LINE]" and a newline. Codes 28
	 * and 11 hit the EB and SB branches first, so they print as [EB] and [SB].
	 */
	public String parseMessage(String message)
	{
		String newMessage = "";
		int i;

		if(message != null && message.length() > 0)
		{
			char[] chars = message.toCharArray();
			for(i = 0; i < chars.length; i++)
			{
				char c = chars[i];
				if(c == NUL)
				{
					newMessage += sNUL;
				}
				else if(c == SOH)
				{
					newMessage += sSOH;
				}
				else if(c == STX)
				{
					newMessage += sSTX;
				}
				else if(c == ETX)
				{
					newMessage += sETX;
				}
				else if(c == EOT)
				{
					newMessage += sEOT;
				}
				else if(c == ENQ)
				{
					newMessage += sENQ;
				}
				else if(c == ACK)
				{
					newMessage += sACK;
				}
				else if(c == LF)
				{
					newMessage += sLF;
					newMessage += "\n";
				}
				else if(c == SB)
				{
					newMessage += sSB;
				}
				else if(c == CR)
				{
					if(i+1 < chars.length && chars[i+1] == LF)
					{
						newMessage += sLINE;
						// Consumes the LF so it is not printed again as [LF].
						i++;
					}
					else
					{
						newMessage += sCR;
					}
					newMessage += "\n";
				}
				else if(c == DLE)
				{
					newMessage += sDLE;
				}
				else if(c == DC1)
				{
					newMessage += sDC1;
				}
				else if(c == NAK)
				{
					newMessage += sNAK;
				}
				else if(c == SYN)
				{
					newMessage += sSYN;
				}
				else if(c == ETB)
				{
					newMessage += sETB;
				}
				else if(c == CAN)
				{
					newMessage += sCAN;
				}
				else if(c == EB)
				{
					newMessage += sEB;
				}
				else if(c == SP)
				{
					newMessage += sSP;
				}
				else if(c == DEL)
				{
					newMessage += sDEL;
				}
				else if(c == FD)
				{
					newMessage += sFD;
				}
				else if(c == GS)
				{
					newMessage += sGS;
				}
				else if(c == RS)
				{
					newMessage += sRS;
				}
				else if(c == VT)
				{
					newMessage += sVT;
				}
				else if(c == FS)
				{
					newMessage += sFS;
				}
				else
				{
					newMessage += c;
				}
			}
		}
		return newMessage;
	}

	/**
	 * On-screen logger: each received or sent block is passed through parseMessage and appended to
	 * its LogAba, received text as ">>" lines and sent text as "<<" lines.
	 */
	class LogPortas implements LogListener
	{
		private LogAba logAba;

		public LogPortas(LogAba logAba)
		{
			this.logAba = logAba;
		}

		@Override
		public void inputLog(String log)
		{
			logAba.appendIn(parseMessage(log));
		}

		@Override
		public void outputLog(String log)
		{
			logAba.appendOut(parseMessage(log));
		}
	}

	/**
	 * Grava o log da comunicação das portas em um arquivo.
	 */
	class LogPortasArquivo implements LogListener
	{
		BufferedWriter out = null;
		String nome = "";
		/**
		 * Counts only the converted message text written since the file was opened, not timestamps
		 * or separators; validaTamanho rotates the file at 1,000,000.
		 */
		long qtdeCaracters = 0;
		/*
		 * Indica que há uma gravação em andamento, evitando que o arquivo seja fechado durante ela
		 */
		boolean gravando = false; 
	
		/**
		 * Opens the file at once; LogPortasArquivo(null) starts a new timestamped log.
		 */
		public LogPortasArquivo(String arquivo)
		{
			abrirArquivo(arquivo);
		}
		
		/**
		 * With an empty name, builds user.home/logs/.evtevex_ followed by the date and time (day,
		 * month, year, then hours, minutes, seconds) and .log, creating the logs directory if
		 * needed. With a non-empty name, nome is left unchanged, so the opened path is always the
		 * one already stored in nome. The file is opened in append mode. If opening fails, out
		 * keeps its previous value.
		 */
		private void abrirArquivo(String arquivo)
		{
			if(Funcoes.textoVazio(arquivo))
			{
				if(Funcoes.diretorioExiste(System.getProperty("user.home") + "/logs") == false)
				{
					new File(System.getProperty("user.home") + "/logs").mkdirs();
				}
				
				Date dt = new Date();
				StringBuilder nome = new StringBuilder();
				nome.append(System.getProperty("user.home"));
				nome.append("/logs/.evtevex_");
				// The name has one-second resolution, so two files opened in the same second get
				// the same name and both append to it.
				nome.append(Funcoes.formataData("ddMMyyyy_HHmmss", dt));
				nome.append(".log");
			
				this.nome = nome.toString();
			}
		
			try 
			{
				out = new BufferedWriter(new FileWriter(this.nome, true));
			}
			catch(Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Writes a receive entry with an HH:mm:ss:SSS timestamp and a dashed separator, flushes
		 * it, then checks the size limit. gravando covers the write so fecharArquivo refuses to
		 * close in the meantime.
		 */
		@Override
		public void inputLog(String log)
		{
			if(out == null) // Nem precisa continuar caso não haja nenhum arquivo para gravar
			{
				return;
			}
			
			gravando = true;
			try 
			{
				String msg = parseMessage(log);
				out.write(String.format("%s RECEBIMENTO: ", Funcoes.formataData("HH:mm:ss:SSS", Calendar.getInstance().getTime())) + msg + "\n-----------------------------------\n");
				out.flush();
				qtdeCaracters += msg.length();
			}
			catch(IOException e) 
			{
				e.printStackTrace();
			}
			gravando = false;
			
			validaTamanho();
		}

		/**
		 * Like inputLog but labelled ENVIO, with a seconds-only timestamp and no flush. The text
		 * stays buffered until a later inputLog flush, the periodic reopen in gravaLog, or a
		 * rotation.
		 */
		@Override
		public void outputLog(String log)
		{
			if(out == null) 
			{
				return;
			}
			
			try 
			{
				gravando = true;
				String msg = parseMessage(log);
				out.write(String.format("%s ENVIO: ", Funcoes.formataData("HH:mm:ss", Calendar.getInstance().getTime())) + msg + "\n-----------------------------------\n");
				qtdeCaracters += msg.length();
			}
			catch(IOException e) 
			{
				// IOExceptions whose message contains either of these two texts are not printed.
				if(e.getMessage().contains("ClosedByInterruptException") == false && e.getMessage().contains("IOException") == false)
				{
					e.printStackTrace();
				}
			} 
			gravando = false;
			
			validaTamanho();
		}
		
		/**
		 * Fecha o arquivo caso seja possível. 
		 * Caso o fechamento tenha sido realizado irá retornar true.
		 * 
		 * @return true caso tenha conseguido encerrar o arquivo, false caso esteja sendo gravado atualmente
		 */
		public boolean fecharArquivo()
		{
			if(out != null && gravando == false)
			{
				try 
				{
					out.close();
				}
				catch(IOException e) 
				{
					e.printStackTrace();
				}
				
				return true;
			}
			
			return false;
		}
		
		/**
		 * Once 1,000,000 characters have been counted and the file can be closed, resets the count
		 * and opens a new timestamped file. If a write is in progress, the check runs again on the
		 * next log call.
		 */
		private void validaTamanho()
		{
			if((qtdeCaracters >= 1000000) && fecharArquivo() == true)
			{
				qtdeCaracters = 0;
				abrirArquivo(null);
			}
		}
	}

	/**
	 * Log tab: a read-only text pane with a colour legend (Out black, In red) and buttons to clear
	 * it, save it to a .txt file, or send its text through ErrorLogger.enviarEmail.
	 */
	class LogAba extends JPanel implements ActionListener
	{
		private JTextPane textPane = new JTextPane();
		private Document doc = textPane.getDocument();

		private JScrollPane scrollText = new JScrollPane(textPane);
		private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.LEFT));
		private Legenda legenda = new Legenda();

		private JButton buttonLimpar = new JButton("Limpar");
		private JButton buttonSalvar = new JButton("Salvar");
		private JButton buttonEnviar = new JButton("Enviar");

		private final Color corIn = Color.RED;
		private final Color corOut = Color.BLACK;

		private SimpleAttributeSet attributesTime = new SimpleAttributeSet();
		private SimpleAttributeSet attributesIn = new SimpleAttributeSet();
		private SimpleAttributeSet attributesOut = new SimpleAttributeSet();

		public LogAba()
		{
			super(new BorderLayout());

			textPane.setEditable(false);
			attributesTime.addAttribute(StyleConstants.Foreground, Color.GRAY);
			attributesIn.addAttribute(StyleConstants.Foreground, corIn);
			attributesOut.addAttribute(StyleConstants.Foreground, corOut);

			FlowLayout flw = (FlowLayout) panelBotoes.getLayout();
			flw.setHgap(2);
			flw.setVgap(1);

			legenda.addItem(corOut, "Out");
			legenda.addItem(corIn, "In");

			buttonLimpar.setMargin(new Insets(1, 1, 1, 1));
			buttonSalvar.setMargin(new Insets(1, 1, 1, 1));
			buttonEnviar.setMargin(new Insets(1, 1, 1, 1));
			buttonLimpar.addActionListener(this);
			buttonSalvar.addActionListener(this);
			buttonEnviar.addActionListener(this);

			panelBotoes.add(buttonLimpar);
			panelBotoes.add(buttonSalvar);
			panelBotoes.add(buttonEnviar);

			super.add(legenda.getPanel(), BorderLayout.NORTH);
			super.add(scrollText, BorderLayout.CENTER);
			super.add(panelBotoes, BorderLayout.SOUTH);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			if(e.getSource() == buttonSalvar)
			{
				salvar();
			}
			else if(e.getSource() == buttonLimpar)
			{
				textPane.setText("");
			}
			else if(e.getSource() == buttonEnviar)
			{
				enviar();
			}
		}

		private void salvar()
		{
			JFileChooser f = ComponenteFactory.novoJFileChooser();
			FileFilter flt = ComponenteFactory.novoFileFilter("(*.txt)", "txt");
			f.setFileFilter(flt);

			if(f.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				String arquivo = f.getSelectedFile().getAbsolutePath();
				// The check ignores case, so a name ending in .TXT is kept as is and any other
				// name gets .txt added.
				if(!arquivo.toUpperCase().endsWith(".TXT"))
				{
					arquivo += ".txt";
				}
				String texto = textPane.getText();
				try
				{
					StringUtil.escreverArquivoTexto(arquivo, texto);
					Funcoes.mensagem(this, "Exportação realizada com sucesso!", Funcoes.MENSAGEM_INFORMACAO);
				}
				catch(Exception e)
				{
					Funcoes.mensagem(this, "Não foi possível exportar os dados.\nMensagem: " + e.getMessage(), Funcoes.MENSAGEM_ERRO);
				}
			}
		}

		private void enviar()
		{
			String texto = textPane.getText();
			ErrorLogger.enviarEmail("suporte@interfaceamento.example", ("\n" + texto), "LOG INTERFACEAMENTO");
		}

		/**
		 * Each entry starts with a grey HH:mm:ss:SSS timestamp and direction prefix, followed by
		 * the text in the direction's colour. Text from parseMessage can contain its own newlines,
		 * so one entry can span several lines.
		 */
		private void escreveLinha(String prefixo, String texto, AttributeSet attributeSet)
		{
			try
			{
				String time = Funcoes.formataData("HH:mm:ss:SSS", new Date());
				doc.insertString(doc.getLength(), time + prefixo, attributesTime);
				doc.insertString(doc.getLength(), texto + "\n", attributeSet);
			}
			catch(BadLocationException e)
			{
				e.printStackTrace();
			}
		}

		public void appendOut(String out)
		{
			escreveLinha("<<", out, attributesOut);
		}

		public void appendIn(String in)
		{
			escreveLinha(">>", in, attributesIn);
		}
	}

	public StatusAutoImportador getAutoImport() 
	{
		return auto_import;
	}

	public StatusAutoEnvio getAutoEnvio() 
	{
		return auto_envio;
	}
	
	/**
	 * Adiciona uma linha que apresentou erro no momento do auto-envio, 
	 * para que o auto-envio não fique aguardando indefinidamente
	 * a resposta da mesma linha.
	 * 
	 * @param requisicao Código da requisição no padrão do Evtevex.
	 * @param exames Exames da forma exibida na coluna Exame da tabela
	 */
	public void addLinhaErro(String requisicao, String exames)
	{
		// Duplicates are added again, and this class never removes entries, so a row stays skipped
		// for the life of this object.
		linhasErro.add(new LinhaErroAutoEnvio(requisicao, exames));
	}

	/*
	 * Finaliza o interfaceamento da mesma forma que o botão de fechar.
	 */
	public void finalizarInterfaceamento(boolean mostrarMensagem)
	{
		botao_fechar.doClick(mostrarMensagem);
	}
}
