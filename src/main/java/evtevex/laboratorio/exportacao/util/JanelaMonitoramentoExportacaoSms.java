/*
 * A monitoring window for SMS export that shows the total to send, the logs to process, the
 * current log, the estimated time, the signal quality and a countdown to the next send. Each
 * atualiza* override stores its value in a static field and then rewrites the matching label.
 * Before montaPanelInformacoes builds the labels, the updates only store values, and the panel
 * shows those stored values once it is built. Because the state is static, it is shared by every
 * instance and survives after a window is recreated.
 */
package evtevex.laboratorio.exportacao.util;

import evtevex.util.Funcoes;
import evtevex.util.sms.SmsSender;
import evtevex.util.sms.SmsSenderAPI;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.util.Calendar;

import javax.swing.JLabel;

public class JanelaMonitoramentoExportacaoSms extends JanelaMonitoramentoExportacao {

	private JLabel labelTotalEnviar = null;

	private JLabel labelQtdeLogsEnvio = null;

	private JLabel labelLogAtual = null;

	private JLabel labelTempoEstimado = null;

	private JLabel labelQualidadeSinal = null;

	private JLabel labelTempoProximaIteracao;

	/**
	 * The value labels are static so the static counters and every instance write to the same
	 * ones. Each montaPanelInformacoes call replaces them, except labelVlrTempoProximaIteracao,
	 * which is created once when the class loads.
	 */
	private static JLabel labelVlrTotalEnviar = null;

	private static JLabel labelVlrQtdeLogsEnvio = null;

	private static JLabel labelVlrLogAtual = null;

	private static JLabel labelVlrTempoEstimado = null;

	private static JLabel labelVlrQualidadeSinal = null;

	private static JLabel labelVlrTempoProximaIteracao = new JLabel("00:00:00");

	private static int totalEnviar = 0;

	private static int qtdeLogsEnvio = 0;

	private static int logAtual = 0;

	private static int valorSinal = 0;

	/**
	 * -1 means no interval has been reported yet, which makes getTempoEstimado show
	 * "(calculando...)".
	 */
	private static long tempoEntreIteracoes = -1;

	private static long tempoProximaIteacao = -1;

	private static SmsSender smsSender = null;

	private static SmsSenderAPI smsSenderApi = null;

	/**
	 * Last value passed to atualizaTempoProximaIteracao.
	 */
	private static long tempoProximaIteracao = 0;
	
	/**
	 * The countdown currently driving labelVlrTempoProximaIteracao. atualizaTempoProximaIteracao
	 * stops it before replacing or discarding it.
	 */
	private static Cronometro cronometro = null;

	/**
	 * Cria uma nova inst\u00e2ncia da janela
	 */
	public static JanelaMonitoramentoExportacaoSms getInstancia(Window pai, int tipoJanela) {

		// A null parent goes to the Dialog constructor, since casting null is allowed. Any Window
		// that is neither a Dialog nor a Frame gets null back.
		if (pai == null || (pai instanceof Dialog)) {
			return new JanelaMonitoramentoExportacaoSms((Dialog) pai, tipoJanela);
		}
		else if (pai instanceof Frame) {
			return new JanelaMonitoramentoExportacaoSms((Frame) pai, tipoJanela);
		}

		return null;

	}

	/**
	 * Construtor privado para evitar instancia direta desta classe
	 */
	private JanelaMonitoramentoExportacaoSms(Dialog pai, int tipoJanela) {
		super(pai, tipoJanela);
	}

	/**
	 * Construtor privado para evitar instancia direta desta classe
	 */
	private JanelaMonitoramentoExportacaoSms(Frame pai, int tipoJanela) {
		super(pai, tipoJanela);
	}

	@Override
	protected void montaPanelInformacoes() {
		
		labelTotalEnviar = new JLabel("Total para enviar:");
		labelQtdeLogsEnvio = new JLabel("Total para processar:");
		labelLogAtual = new JLabel("Processando log:");
		labelTempoEstimado = new JLabel("Tempo estimado:");
		labelQualidadeSinal = new JLabel("Qualidade do sinal:");
		labelTempoProximaIteracao = new JLabel("Tempo pr\u00f3ximo envio:");

		labelVlrTotalEnviar = new JLabel();
		labelVlrQtdeLogsEnvio = new JLabel();
		labelVlrLogAtual = new JLabel();
		labelVlrTempoEstimado = new JLabel();
		labelVlrQualidadeSinal = new JLabel();

		// Each row puts its caption in column 0 with width 1 and its value in column 1 spanning 2
		// cells, and gridy++ moves to the next row.
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 1);
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		labelTotalEnviar.setOpaque(true);
		getPanelInformacoes().add(labelTotalEnviar, c);
		c.gridx++;
		c.gridwidth = 2;
		getPanelInformacoes().add(labelVlrTotalEnviar, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		labelQtdeLogsEnvio.setOpaque(true);
		getPanelInformacoes().add(labelQtdeLogsEnvio, c);
		c.gridx++;
		c.gridwidth = 2;
		getPanelInformacoes().add(labelVlrQtdeLogsEnvio, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		labelLogAtual.setOpaque(true);
		getPanelInformacoes().add(labelLogAtual, c);
		c.gridx++;
		c.gridwidth = 2;
		getPanelInformacoes().add(labelVlrLogAtual, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		labelTempoEstimado.setOpaque(true);
		getPanelInformacoes().add(labelTempoEstimado, c);
		c.gridx++;
		c.gridwidth = 2;
		getPanelInformacoes().add(labelVlrTempoEstimado, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		labelQualidadeSinal.setOpaque(true);
		getPanelInformacoes().add(labelQualidadeSinal, c);
		c.gridx++;
		c.gridwidth = 2;
		getPanelInformacoes().add(labelVlrQualidadeSinal, c);

		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		labelTempoProximaIteracao.setOpaque(true);
		getPanelInformacoes().add(labelTempoProximaIteracao, c);
		// In this last row gridwidth stays 1, so the countdown label takes column 1 and the filler
		// lands in column 2.
		c.gridx++;
		labelVlrTempoProximaIteracao.setForeground(Color.RED);
		getPanelInformacoes().add(labelVlrTempoProximaIteracao, c);
		
		c.gridx++;
		// Only the filler gets horizontal weight, so it absorbs the spare width and keeps the
		// other cells packed to the left.
		c.weightx = 1;
		//cria um label para "tapar" o resto do panel.
		getPanelInformacoes().add(new JLabel("."), c);
		

		// Shows values recorded before the panel existed, for example a totalEnviar set through
		// atualizaQuantidadeParaEnviar earlier.
		atualizaLabelTotalEnviar();
		atualizaLabelQtdeLogsEnvio();
		atualizaLabelLogAtual();
		atualizaLabelTempoEstimado();
		atualizaLabelQualidadeSinal();
	}

	private void atualizaLabelTotalEnviar() {
		// The label is null until montaPanelInformacoes runs, so an earlier call only leaves the
		// stored value for later.
		if (labelVlrTotalEnviar == null) {
			return;
		}
		StringBuilder buf = new StringBuilder();
		// HTML text renders the number in bold red, followed by a period.
		buf.append("<html><b><font color = RED>").append(totalEnviar).append("</font></b>.</html>");
		labelVlrTotalEnviar.setText(buf.toString());
	}

	private void atualizaLabelQtdeLogsEnvio() {
		if (labelVlrQtdeLogsEnvio == null) {
			return;
		}
		StringBuilder buf = new StringBuilder();
		buf.append("<html><b><font color = RED>").append(qtdeLogsEnvio).append("</font></b>.</html>");
		labelVlrQtdeLogsEnvio.setText(buf.toString());
	}

	private void atualizaLabelLogAtual() {
		if (labelVlrLogAtual == null) {
			return;
		}
		StringBuilder buf = new StringBuilder();
		buf.append("<html><b><font color = RED>").append(logAtual).append("</font></b>.</html>");
		labelVlrLogAtual.setText(buf.toString());
	}

	private void atualizaLabelTempoEstimado() {
		if (labelVlrTempoEstimado == null) {
			return;
		}
		StringBuilder buf = new StringBuilder();
		buf.append("<html><b><font color = RED>").append(getTempoEstimado()).append("</font></b>.</html>");
		labelVlrTempoEstimado.setText(buf.toString());
	}

	private void atualizaLabelQualidadeSinal() {
		if (labelVlrQualidadeSinal == null) {
			return;
		}
		StringBuilder buf = new StringBuilder();
		buf.append("<html><b><font color = RED>").append(getQualidadeSinal()).append("</font></b>.</html>");
		labelVlrQualidadeSinal.setText(buf.toString());
	}

	private void atualizaLabelTempoProximaIteracao(String tempo) {
		if (labelVlrTempoProximaIteracao == null) {
			return;
		}
		labelVlrTempoProximaIteracao.setText(tempo);
	}

	private String getTempoEstimado() {
		if (tempoEntreIteracoes == -1) {
			return "(calculando...)";
		}

		if (tempoEntreIteracoes == 0) {
			return "00:00:00";
		}

		//A quantidade de envios vezes o tempo entre cada envio.
		long tempo = totalEnviar * tempoEntreIteracoes;

		//utiliza a classe Calendar para obter um objeto data a partir de tempo em milissegundos:
		java.util.Calendar calendar = Calendar.getInstance();
		// Adds the milliseconds to a fixed midnight and formats only the time of day, so the
		// display covers durations under 24 hours. The int cast limits the added value to about
		// 24.8 days.
		calendar.setTime(Funcoes.getData("yyyy-MM-dd", "2000-01-01")); // qualquer data neste formato
		calendar.add(Calendar.MILLISECOND, (int) tempo);

		return Funcoes.formataData("HH:mm:ss", calendar.getTime());

	}

	private String getQualidadeSinal() {
		// Until a sender is set, the signal value is ignored.
		if (smsSender == null && smsSenderApi == null) {
			return "Sem informa\u00e7\u00e3o";
		}

		// Mapping: 0 gives Ótima, 1 Boa, 2 to 30 Regular, 31 and above except 99 Péssima, 99 Sem
		// sinal, and any negative value, such as -1, "Aguarde...".
		if (valorSinal == 0) {
			return "\u00d3tima";
		}
		else if (valorSinal == 1) {
			return "Boa";
		}
		else if (valorSinal >= 2 && valorSinal <= 30) {
			return "Regular";
		}
		else if (valorSinal >= 31 && valorSinal != 99) {
			return "P\u00e9ssima";
		}
		else if (valorSinal == 99) {
			return "Sem sinal";
		}
		else {
			return "Aguarde...";
		}
	}


	@Override
	public void atualizaQuantidadeParaEnviar(int totalEnviar) {
		JanelaMonitoramentoExportacaoSms.totalEnviar = totalEnviar;
		atualizaLabelTotalEnviar();
	}

	@Override
	public void atualizaLogAtual(int logAtual) {
		JanelaMonitoramentoExportacaoSms.logAtual = logAtual;
		atualizaLabelLogAtual();
	}

	@Override
	public void atualizaValorSinal(int valorSinal) {
		JanelaMonitoramentoExportacaoSms.valorSinal = valorSinal;
		atualizaLabelQualidadeSinal();
	}

	@Override
	public void atualizaTempoEntreIteracoes(long tempoEntreIteracoes) {
		JanelaMonitoramentoExportacaoSms.tempoEntreIteracoes = tempoEntreIteracoes;
		atualizaLabelTempoEstimado();
	}

	@Override
	public void atualizaQuantidadeLogEnvio(int qtdeLogEnvio) {
		qtdeLogsEnvio = qtdeLogEnvio;
		atualizaLabelQtdeLogsEnvio();

	}

	@Override
	protected void atualizarDadosThread() {

	}

	@Override
	protected Dimension getTamanhoJanela() {
		return new Dimension(350, 310);
	}

	@Override
	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
		// Refreshes on every show, because a sender may have been set after the panel was built
		// without the label being updated.
		atualizaLabelQualidadeSinal(); //para atualizar a situacao da qualidade do sinal
	}

	@Override
	public void atualizaTempoProximaIteracao(long tempoProximoProcesso) {
		tempoProximaIteracao = tempoProximoProcesso;
		
		//verifica se eh a ultima iteracao
		if (getMonitorExportacao().getLogAtual() == getMonitorExportacao().getQuantidadeLogEnvio() ) {
			
			// Stops any previous countdown so that only one of them writes to the shared label.
			if( cronometro != null ){
				cronometro.parar();
			}
			
			if( tempoProximaIteracao > 0 ){
				cronometro = new Cronometro(tempoProximaIteracao, (byte)-1, labelVlrTempoProximaIteracao);
				cronometro.executarCronometro();
			}
			else {
				// A zero or negative time shows 00:00:00 with no countdown.
				atualizaLabelTempoProximaIteracao("00:00:00");
			}
		}
		else {
			// On any other log, a running countdown is stopped and cleared and the label reset.
			// With no countdown running, the label is left as it is.
			if( cronometro != null ){
				cronometro.parar();
				cronometro = null;
				atualizaLabelTempoProximaIteracao("00:00:00");
			}
		}
		
		
		
	}

	/**
	 * Once either sender is set, getQualidadeSinal maps valorSinal instead of returning "Sem
	 * informação". The label changes only at the next signal update or setVisible.
	 */
	public void setSmsSender(SmsSender sender) {
		smsSender = sender;
	}

	public void setSmsSenderApi(SmsSenderAPI sender) {
		smsSenderApi = sender;
	}
}
