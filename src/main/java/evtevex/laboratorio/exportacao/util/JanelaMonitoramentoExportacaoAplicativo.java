/*
 * Shows how far an app-message send has got: how many items are to be sent, the current log, the
 * estimated time left, and a countdown to the next round. The monitor pushes values through the
 * atualiza* callbacks. Each callback stores its value and calls atualizaCampos, which writes the
 * labels. The countdown label and its Cronometro are static, so every open window shares them.
 */
package evtevex.laboratorio.exportacao.util;

import evtevex.util.Funcoes;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.Date;

import javax.swing.JLabel;

/**
 * Esta classe é a implementação do monitoramento (logs, quantidade, tempos)
 * para o envio de mensagens de aplicativo.
 */
public class JanelaMonitoramentoExportacaoAplicativo extends JanelaMonitoramentoExportacao{

	private JLabel labelTotalEnviar;
	private JLabel labelTempoIteracao;
	private JLabel labelLogAtual;
	private JLabel labelTempoEstimado;
	
	/**
	 * No initializer here, because these labels are created inside montaPanelInformacoes while the
	 * superclass constructor runs; an initializer would run later and overwrite them with null.
	 */
	private JLabel lbValorTotalEnviar;
	private JLabel lbValorLogAtual;
	private JLabel lbValorTempoEstimado;

	/**
	 * Static, so it is built once and the same instance is placed in every window of this type; a
	 * new window takes it away from the panel of the previous one.
	 */
	private static JLabel lbValorTempoProximaIteracao = new JLabel("00:00:00");

	private int valorTotalEnviar = 0;
	private int valorLogAtual = 0;
	private String tempoEstimado = "";

	private static long tempoProximaIteracao = 0L;
	private static Cronometro cro;

	/**
	 * This field is separate from the monitor held by the superclass; atualizaCampos reads this
	 * one, while atualizaTempoProximaIteracao uses getMonitorExportacao().
	 */
	private ExportacaoMonitor monitor = null;

	/**
	 * Construtor padrão
	 *
	 * @param janelaPai
	 *            instance of Dialog window
	 * @param tipoJanela
	 *            instance of int
	 */
	public JanelaMonitoramentoExportacaoAplicativo(Dialog janelaPai, int tipoJanela)
	{
		super(janelaPai,tipoJanela );
	}

	public JanelaMonitoramentoExportacaoAplicativo(Frame janelaPai, int tipoJanela)
	{
		super(janelaPai, tipoJanela);
	}

	/**
	 * Retorna uma instance of JanelaMonitoramentoExportacaoAplicativo
	 *
	 * @param pai
	 *            instance of Window
	 * @param tipo
	 *            instance of int
	 * @return {@link JanelaMonitoramentoExportacaoAplicativo}
	 */
	public static JanelaMonitoramentoExportacaoAplicativo getInstancia(Window pai, int tipo)
	{
		// Picks the matching JDialog constructor for the owner type; any other Window, or null,
		// yields null.
		if (pai instanceof Frame)
			return new JanelaMonitoramentoExportacaoAplicativo((Frame) pai,tipo );
		else if (pai instanceof Dialog)
			return new JanelaMonitoramentoExportacaoAplicativo((Dialog) pai, tipo);
		else
			return null;
	}

	/**
	 * Monta o panel de informações para mostrar o andamento do monitoramento
	 * <br>
	 * Este método: <br/>
	 * <i>Cria os labels utilizados e seus valores no painel de informações</i>.
	 */
	@Override
	protected void montaPanelInformacoes()
	{
		// montaTela calls this before setSize(getTamanhoJanela()), and getTamanhoJanela returns
		// getSize(), so this 400x300 becomes the final window size.
		setSize(400, 300);
		labelTotalEnviar = new JLabel("Total para enviar: ");
		labelLogAtual = new JLabel("Log atual: ");
		labelTempoEstimado = new JLabel("Tempo estimado: ");
		labelTempoIteracao = new JLabel("Tempo para próxima iteração: ");

		lbValorTotalEnviar = new JLabel();
		lbValorLogAtual = new JLabel();
		lbValorTempoEstimado = new JLabel();

		getPanelInformacoes().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// ADICIONA NA COLUNA DA ESQUERDA OS 4 LABELS (TOTAL PARA ENVIAR,
		// LOG ATUAL, TEMPO ESTIMADO E TEMPO PARA PRÓXIMA ITERAÇÃO)
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 2;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		getPanelInformacoes().add(labelTotalEnviar, c);
		c.gridy++;
		getPanelInformacoes().add(labelLogAtual, c);
		c.gridy++;
		getPanelInformacoes().add(labelTempoEstimado, c);
		c.gridy++;
		getPanelInformacoes().add(labelTempoIteracao, c);

		// ADICIONA O VALOR DOS LABELS NA COLUNA DA DIREITA
		c.gridx = 1;
		c.gridy = 0;

		Dimension din = new Dimension(200, 20);

		lbValorTotalEnviar.setPreferredSize(din);
		lbValorTotalEnviar.setMinimumSize(din);
		lbValorTotalEnviar.setMaximumSize(din);
		lbValorTotalEnviar.setForeground(Color.RED);
		getPanelInformacoes().add(lbValorTotalEnviar, c);
		c.gridy++;

		lbValorLogAtual.setPreferredSize(din);
		lbValorLogAtual.setMinimumSize(din);
		lbValorLogAtual.setMaximumSize(din);
		lbValorLogAtual.setForeground(Color.RED);
		getPanelInformacoes().add(lbValorLogAtual, c);
		c.gridy++;

		lbValorTempoEstimado.setPreferredSize(din);
		lbValorTempoEstimado.setMinimumSize(din);
		lbValorTempoEstimado.setMaximumSize(din);
		lbValorTempoEstimado.setForeground(Color.RED);
		getPanelInformacoes().add(lbValorTempoEstimado, c);
		c.gridy++;
		lbValorTempoProximaIteracao.setPreferredSize(din);
		lbValorTempoProximaIteracao.setMinimumSize(din);
		lbValorTempoProximaIteracao.setMaximumSize(din);
		lbValorTempoProximaIteracao.setForeground(Color.RED);
		getPanelInformacoes().add(lbValorTempoProximaIteracao, c);
		atualizaCampos();
	}

	public void atualizaCampos()
	{
		// Only a value still at zero or empty is refilled from the monitor; a non-positive monitor
		// value becomes 0, or "00:00:00" for the time.
		if (valorTotalEnviar == 0 && monitor != null)
		{
			valorTotalEnviar = monitor.getQuantidadeParaEnviar() > 0 ? monitor.getQuantidadeParaEnviar() : 0;
		}
		if (valorLogAtual == 0 && monitor != null)
		{
			valorLogAtual = monitor.getLogAtual() > 0 ? monitor.getLogAtual() : 0;
		}
		if (Funcoes.textoVazio(tempoEstimado) && monitor != null)
		{
			tempoEstimado = monitor.getTempoEntreIteracoes() > 0 ? getTempoEstimado(monitor.getTempoEntreIteracoes()) : "00:00:00";
		}

		lbValorTotalEnviar.setText(String.valueOf(valorTotalEnviar));
		lbValorTotalEnviar.setOpaque(true);

		lbValorLogAtual.setText(String.valueOf(valorLogAtual));
		lbValorLogAtual.setOpaque(true);

		lbValorTempoEstimado.setText((Funcoes.textoVazio(tempoEstimado)) ? "00:00:00" : tempoEstimado);
		lbValorTempoEstimado.setOpaque(true);
	}

	/**
	 * Não utilizado nesta janela
	 */
	@Override
	protected void atualizarDadosThread()
	{

	}

	/**
	 * Returns the size already set in montaPanelInformacoes, so montaTela's setSize keeps it as it
	 * is.
	 */
	@Override
	protected Dimension getTamanhoJanela()
	{
		return getSize();
	}

	@Override
	public void atualizaQuantidadeParaEnviar(int totalEnviar)
	{
		valorTotalEnviar = totalEnviar;
		atualizaCampos();
	}

	@Override
	public void atualizaLogAtual(int logAtual)
	{
		valorLogAtual = logAtual;
		atualizaCampos();
	}

	@Override
	public void atualizaValorSinal(int valorSinal)
	{

	}

	@Override
	public void atualizaQuantidadeLogEnvio(int qtdeLogEnvio)
	{

	}

	@Override
	public void atualizaTempoEntreIteracoes(long tempoEntreIteracoes)
	{
		// Remaining items times the interval: 10 to send, log 4 and 2000 ms give 6 * 2000 = 12000
		// ms, turned into a Date and formatted in GMT so it reads as 12 seconds.
		tempoEstimado = getTempoEstimado((tempoEntreIteracoes * (valorTotalEnviar - valorLogAtual)));

		atualizaCampos();
	}

	public String getTempoEstimado(long tempo)
	{
		// The milliseconds are read as an instant after the epoch and formatted in GMT, so the
		// clock text shows the duration with no time-zone shift.
		return Funcoes.formataHora(new Date(tempo), "GMT", true);
	}


	/**
	 * Needs setMonitorExportacao to have been called first, because it reads the log counters
	 * through getMonitorExportacao().
	 */
	public void atualizaTempoProximaIteracao(long tempoProximoProcesso)
	{
		tempoProximaIteracao = tempoProximoProcesso;
		// The countdown runs only when the current log equals the send quantity; in that case any
		// running Cronometro is stopped before a new one starts, so two timers never write the
		// label at once.
		if(getMonitorExportacao().getLogAtual() == getMonitorExportacao().getQuantidadeLogEnvio())
		{
			if(cro != null )
			{
				cro.parar();
			}
			if(tempoProximaIteracao > 0)
			{
				// The countdown subtracts one second on each tick and its first tick is immediate,
				// so 5000 ms first shows 00:00:04; it stops by itself when it reaches 00:00:00.
				cro = new Cronometro(tempoProximaIteracao, Cronometro.REGRESSIVA, lbValorTempoProximaIteracao);
				cro.executarCronometro();
			}
			else
			{
				lbValorTempoProximaIteracao.setText("00:00:00");
			}
		}
		else
		{
			if(cro != null )
			{
				cro.parar();
				// In every other case the countdown is cleared and the label is reset to zero.
				cro = null;
				lbValorTempoProximaIteracao.setText("00:00:00");
			}
		}
	}
}
