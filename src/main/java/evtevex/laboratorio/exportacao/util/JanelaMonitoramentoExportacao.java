package evtevex.laboratorio.exportacao.util;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * Esta classe tem comportamento único e configurável para diálogos de
 *  monitoramento para envio de logs/emails/sms. Deve ser estendida e
 *  configurada de acordo com a necessidade da classe que possuir o monitor de
 *  exportação, sendo que a classe monitor deverá chamar os métodos de setter
 *  para atualizar as informações a serem mostradas na tela. Estes setters já
 *  foram feitos para repassar as informações através da interface ExportacaoListener
 *  que deve ser implementada nas extensões desta classe. Estes métodos de setters
 *  podem ser alterados, portanto podem ser deixados vazios. A thread
 *  ThreadMonitoramento foi criada aqui como uma mera opção para trocar
 *  informações sobre a tarefa que está sendo executada.
 *  <br>
 *  Esta classe é abstrata e deve ser estendida por janelas específicas para
 *  logs, email, sms e integração além de qualquer outra necessidade que possa
 *  vir a surgir.
 */

public abstract class JanelaMonitoramentoExportacao extends JDialog implements ActionListener, ExportacaoListener
{

	private JPanel panelInformacoes = new JPanel(new GridBagLayout()); // informações da exportação
	private JPanel panelConsole = new JPanel(new BorderLayout()); // console com as operações executadas
	private JPanel panelBotoes = new JPanel(new BorderLayout()); // botões
	private JPanel panelBotoesEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JPanel panelBotoesDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JTextArea areaConsole = new JTextArea();
	private JScrollPane scrollConsole = new JScrollPane();
	private JButton buttonFechar = new JButton("Fechar"); // fecha a tela
	private JButton buttonLimparConsole = new JButton("Limpar console"); // limpa o conteúdo do console na tela
	protected JButton buttonExportarRequisicao = new JButton("Exportar Requisição"); // só é adicionado na janela de integração offline
	private int tipoJanela = -1; // tipo da janela, conforme as constantes TIPO_JANELA_*
	public static final int TIPO_JANELA_SMS = 0; // constante estática para tipo de janela do SMS
	public static final int TIPO_JANELA_EMAIL = 1; // constante estática para tipo de janela do email
	public static final int TIPO_JANELA_WEB = 2; // constante estática para tipo de janela do aplicativo web
	public static final int TIPO_JANELA_INTEGRACAO_OFFLINE = 3; // constante estática para tipo de janela da integração offline
	public static final int TIPO_JANELA_APLICATIVO = 4; // constante estática para tipo de janela do aplicativo
	private ExportacaoMonitor monitor = null; // monitor de exportação que notifica esta janela
	private ThreadMonitoramento threadAtualizacao = null; // thread que serve para atualizar os dados automaticamente
	private boolean isUsarThread = false; // usa a thread quando o flag está true
	protected String operacaoAtual = null; // última operação informada ao console

	protected abstract void montaPanelInformacoes(); // implementar para montar a tela, labels, load, etc

	protected abstract void atualizarDadosThread(); // chamado periodicamente pela thread de monitoramento

	protected abstract Dimension getTamanhoJanela(); // alterar o tamanho da janela na classe filha, se necessário
	
	abstract public void atualizaQuantidadeParaEnviar(int quantidadeParaEnviar);
	
	abstract public void atualizaLogAtual(int logAtual);
	
	abstract public void atualizaValorSinal(int valorSinal);

	abstract public void atualizaTempoEntreIteracoes(long tempoEntreIteracoes);
	
	abstract public void atualizaQuantidadeLogEnvio(int qtdeLogEnvio);

	/**
	 * Método construtor. Iniciará a tela e setará o tipo da janela.
	 * @param janelaPai recebe o parent, janela pai
	 * @param tipoJanela recebe a constante de tipo de janela, que está sendo usada para diferenciar
	 *  o título e a montagem da tela.
	 */
	public JanelaMonitoramentoExportacao(Dialog janelaPai, int tipoJanela)
	{
		// getTituloTela is static because it is evaluated before super() returns, when no instance
		// method may be called. An unknown tipoJanela gives an empty title.
		super(janelaPai, getTituloTela(tipoJanela), true);
		setTipoJanela(tipoJanela);
		// montaTela runs inside the superclass constructor. montaPanelInformacoes and
		// getTamanhoJanela therefore execute before the subclass's own field initializers and
		// constructor body.
		montaTela(tipoJanela);
	}

	/**
	 * Método sobrecarregado que recebe o parent e o tipo de janela
	 * @param janelaPai recebe o parent, janela pai
	 * @param tipoJanela recebe a constante de tipo de janela, que está sendo usada para diferenciar
	 *  o título e a montagem da tela.
	 */
	public JanelaMonitoramentoExportacao(Frame janelaPai, int tipoJanela)
	{
		super(janelaPai, getTituloTela(tipoJanela), true);
		setTipoJanela(tipoJanela);
		montaTela(tipoJanela);
	}
	/**
	 * Recebe o tipo, que usa as constates estáticas
	 * @return tipo da janela de monitoramento, constante public int static
	 */
	protected int getTipoJanela()
	{
		return tipoJanela;
	}

	protected void setTipoJanela(int tipoJanela)
	{
		this.tipoJanela = tipoJanela;
	}
	/**
	 * Recupera o monitor de exportação da janela de monitoramento
	 * @return monitor instance of ExportacaoMonitor
	 */
	protected ExportacaoMonitor getMonitorExportacao()
	{
		return monitor;
	}

	/**
	 * Seta o monitor de exportação e registra esta janela como listener dele
	 * @param monitor instance of ExportacaoMonitor
	 */
	public void setMonitorExportacao(ExportacaoMonitor monitor)
	{
		this.monitor = monitor;
		if (this.monitor != null)
			monitor.addExportacaoListener(this);
	}

	protected JPanel getPanelInformacoes()
	{
		return panelInformacoes;
	}

	/**
	 * Monta a tela completa, chamando montaPanelInformacoes(), que as classes
	 *  filhas devem implementar.
	 * @param tipoJanela
	 */
	protected void montaTela(int tipoJanela)
	{
		// Cria o painel principal da janela
		JPanel panelPrincipal = (JPanel) getContentPane();
		// montaTela may run more than once, and clearing keeps the panels from being added twice.
		panelPrincipal.removeAll(); // importante limpar
		panelPrincipal.setLayout(new GridBagLayout());
		montaPanelInformacoes();

		// Cria a reposição do painel, configurável
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 0, 0, 0);
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		panelInformacoes.setBorder(new TitledBorder("Informações"));
		panelPrincipal.add(panelInformacoes, c);

		c.gridy++;
		// Only the console row has vertical weight, so extra height goes to it. The information
		// and button rows keep their preferred height.
		c.weighty = 1;
		panelPrincipal.add(panelConsole, c);

		c.gridy++;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelPrincipal.add(panelBotoes, c);

		// Configura o console, que sempre aparece no painel central
		scrollConsole.setViewportView(areaConsole);
		// The 100 px minimum keeps GridBagLayout from collapsing the console when space is short.
		scrollConsole.setPreferredSize(new Dimension(20, 100));
		scrollConsole.setMinimumSize(new Dimension(20, 100));
		panelConsole.setBorder(new TitledBorder("Console"));
		panelConsole.add(scrollConsole, BorderLayout.CENTER);
		areaConsole.setEditable(false);

		// Configura os botões do painel inferior
		panelBotoes.add(panelBotoesEsquerda, BorderLayout.WEST);
		panelBotoes.add(panelBotoesDireita, BorderLayout.EAST);
		panelBotoesDireita.add(buttonFechar);
		panelBotoesEsquerda.add(buttonLimparConsole);
		if (tipoJanela == TIPO_JANELA_INTEGRACAO_OFFLINE)
			panelBotoesEsquerda.add(buttonExportarRequisicao); // no momento só o offline tem isso
		buttonFechar.setMnemonic('F');
		buttonLimparConsole.setMnemonic('L');
		buttonExportarRequisicao.setMnemonic('E');
		adicionaListeners();
		// This is called after montaPanelInformacoes, so a subclass may size the window there and
		// return getSize() here.
		setSize(getTamanhoJanela()); // getTamanhoJanela deve ser implementado na classe filha
		setResizable(false);
		setLocationRelativeTo(getParent());
	}

	/**
	 * Adiciona os eventos de ação aos botões fechar, limpar console e exportar requisição.
	 */
	private void adicionaListeners()
	{
		buttonFechar.addActionListener(this);
		buttonLimparConsole.addActionListener(this);
		buttonExportarRequisicao.addActionListener(this);
	}

	/**
	 * Inicia a thread de monitoramento, finalizando a anterior, se existir
	 */
	private void iniciaThreadAtualizacao()
	{
		// The old thread sees the flag only after its current sleep. For up to
		// TEMPO_THREAD_MONITORAMENTO ms two threads may coexist, but the old one makes no further
		// update call.
		if (threadAtualizacao != null)
			threadAtualizacao.setThreadFinalizada(true);
		threadAtualizacao = new ThreadMonitoramento(tipoJanela);
		threadAtualizacao.start();
	}

	/**
	 * Método que gera o título conforme a janela é do tipo SMS, Email, etc.
	 * @param int tipoJanela
	 * @return String
	 */
	private static String getTituloTela(int tipoJanela)
	{
		switch (tipoJanela)
		{
			case TIPO_JANELA_SMS:
				return "Envio de SMS";
			case TIPO_JANELA_EMAIL:
				return "Envio de e-mail";
			case TIPO_JANELA_WEB:
				return "Envio de requisições para Web";
			case TIPO_JANELA_INTEGRACAO_OFFLINE:
				return "Envio de arquivos de integração";
			case TIPO_JANELA_APLICATIVO:
				return "Envio de mensagens de aplicativo";
			default:
				return "";
		}
	}

	/**
	 * Atualiza a mensagem atual, guardando na variável operacaoAtual e
	 *  acrescentando-a ao console.
	 * Exemplo: Tarefa Atual: "Enviando email do laboratório X"
	 * @param String operacaoAtual
	 */
	public void atualizaOperacaoAtual(String operacaoAtual)
	{
		this.operacaoAtual = operacaoAtual;
		areaConsole.append(operacaoAtual); // atualiza a operação atual
		areaConsole.append("\n");
		// Moving the caret to the end keeps the console scrolled to the newest line.
		areaConsole.setCaretPosition(areaConsole.getDocument().getLength());
	}

	public void actionPerformed(ActionEvent e)
	{
		// buttonExportarRequisicao also notifies this method but matches neither branch. Its
		// action has to come from an override or another listener.
		if (e.getSource() == buttonFechar)
			fechar();
		else if (e.getSource() == buttonLimparConsole)
			limparConsole();
	}

	/**
	 * Limpa o texto do console na tela.
	 */
	private void limparConsole()
	{
		areaConsole.setText("");
	}

	/**
	 * Finaliza a thread (isFinalizada = true) e esconde a janela
	 */
	private void fechar()
	{
		// Only the flag is set, so the thread leaves after its current sleep. The dialog is
		// hidden, not disposed.
		if (threadAtualizacao != null)
			threadAtualizacao.setThreadFinalizada(true);
		setVisible(false);
	}

	/**
	 * Método padrão, sobrescrito para disparar a thread toda vez que o setVisible passar
	 *  o flag isVisible como true, desde que o setUsarThread() esteja setado como true.
	 * @param isVisible
	 */
	@Override
	public void setVisible(boolean isVisible)
	{
		// The dialog is modal, so super.setVisible(true) blocks until the window is hidden. The
		// thread is started before that call so that it runs while the window is on screen. Each
		// show with isUsarThread set starts a new thread.
		if (isVisible && isUsarThread)
			iniciaThreadAtualizacao();
		super.setVisible(isVisible);
	}
	
	/**
	 * Configura quando a thread da classe mãe deve abrir ou não
	 * @param isUsarThread
	 */
	public void setUsarThread(boolean isUsarThread)
	{
		this.isUsarThread = isUsarThread;		
	}
	

	/**
	 * Thread de monitoramento. É criada ao exibir a janela, quando o uso da
	 *  thread está habilitado, e finalizada ao fechar a janela.
	 *  Chama atualizarDadosThread() a cada TEMPO_THREAD_MONITORAMENTO milissegundos.
	 */
	class ThreadMonitoramento extends Thread
	{
		private final int TEMPO_THREAD_MONITORAMENTO = 5000; // tempo da thread de monitoramento, em ms
		private boolean isThreadFinalizada = false; // not stop the thread loop

		/**
		 * Método construtor, recebe o tipo da tela
		 * @param tipoTela
		 */
		public ThreadMonitoramento(int tipoTela)
		{
			super("Thread Janela Monitoramento");
			setPriority(Thread.MIN_PRIORITY);
		}

		/**
		 * Atualiza os dados da janela periodicamente até a thread ser finalizada.
		 */
		public void run()
		{
			// The flag is checked only between sleeps, so finishing takes effect once the current
			// sleep ends.
			while (!isThreadFinalizada)
			{
				// This runs on this background thread, not on the Swing event thread. The first
				// call is immediate, then one follows every 5000 ms.
				atualizarDadosThread(); 
				try
				{
					sleep(TEMPO_THREAD_MONITORAMENTO);
				}
				catch (InterruptedException e)
				{
					// An interrupt logs the error and ends the loop whatever the flag says.
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
							"Não foi possível colocar a thread de monitoramento em espera.\n" + e.getMessage(), e.getStackTrace());
					break;
				}
			}
		}

		/**
		 * Indica se a thread foi finalizada ou não
		 * @return true se estiver finalizada, falso caso contrário
		 */
		public boolean getThreadFinalizada()
		{
			return isThreadFinalizada;
		}

		/**
		 * Seta no atributo da thread esta como finalizada
		 * @param isThreadFinalizada true para finalizar e false para execução
		 */
		public void setThreadFinalizada(boolean isThreadFinalizada)
		{
			this.isThreadFinalizada = isThreadFinalizada;
		}

	}

	/**
	 * Cronômetro que atualiza o texto de um componente a cada segundo,
	 *  em contagem progressiva ou regressiva.
	 */
	class Cronometro
	{
		private Timer cronometro;

		private Calendar calendario = Calendar.getInstance();

		private final byte contagem;

		public static final byte PROGRESSIVA = 1;

		public static final byte REGRESSIVA = -1;

		private TimerTask tarefa = null;

		private JComponent componente = null;

		private Date novaData = null;

		private boolean isExecutando = false;

		private boolean isParar = false;

		public Cronometro(long tempoMilisegundo, byte tipoContagem, JComponent componente)
		{
			this.cronometro = new Timer();
			this.contagem = tipoContagem;
			this.componente = componente;
			// The milliseconds are read as an offset from the epoch and later formatted in GMT, so
			// the value behaves as a duration.
			this.novaData = new Date(tempoMilisegundo);
			calendario.setTime(novaData);
		}

		public void executarCronometro()
		{

			tarefa = new TimerTask()
			{
				@Override
				public void run()
				{
					if(isParar)
					{
						return;
					}
					String aux = getTime();
					// isExecutando becomes true on the first tick and false only when the
					// countdown reaches zero.
					isExecutando = true;
					if (componente instanceof JLabel)
						((JLabel) componente).setText(aux);
					// Only a regressive count from a positive start reaches this value. A
					// progressive count runs until parar is called.
					if (aux.equalsIgnoreCase("00:00:00"))
					{
						parar();
						isExecutando = false;
					}
				}
			};

			// The first run has no delay, then runs follow every 1000 ms at a fixed rate on the
			// Timer's own thread.
			cronometro.scheduleAtFixedRate(tarefa, 0, 1000);
		}

		private String getTime()
		{
			// Each tick moves the calendar by contagem seconds: +1 when progressive, -1 when
			// regressive. Starting regressive from 90000 ms, the first tick already shows one
			// second less than 1 min 30 s.
			calendario.add(Calendar.SECOND, contagem);
			return Funcoes.formataHora(calendario.getTime(), "GMT", true);
		}

		public void parar()
		{
			// cancel stops future runs of the task, but the Timer thread stays. isParar makes any
			// run that still starts return at once.
			isParar = true;
			if(tarefa != null)
			{
				tarefa.cancel();
			}
		}

		public void iniciar()
		{
			// This runs one tick synchronously on the caller's thread, advancing the count by one
			// extra step.
			if (tarefa != null)
				tarefa.run();
		}

		public boolean isExecutando()
		{
			return isExecutando;
		}
	}

}
