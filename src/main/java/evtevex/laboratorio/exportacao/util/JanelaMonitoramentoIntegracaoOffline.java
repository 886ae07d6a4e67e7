/*
 * Shows a monitoring window for offline integration that reports how many files remain to send,
 * which one is being sent, an estimated remaining time and a countdown to the next communication.
 * The monitor pushes progress through the overridden atualiza* methods, which store the numbers in
 * static fields and rewrite the matching value labels. atualizarDadosThread reads the default
 * branch's last received file, last generated file and last received log from the database. The
 * value labels and counters are static, so every instance of this window shares and overwrites the
 * same state.
 */
package evtevex.laboratorio.exportacao.util;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.integracao.DadosIntegracaoFilial;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;

import javax.swing.JLabel;

public class JanelaMonitoramentoIntegracaoOffline extends JanelaMonitoramentoExportacao {

	private JLabel labelTotalEnviar = null;
	private JLabel labelArquivoAtual = null;
	private JLabel labelTempoEstimado = null;
	private JLabel labelUltimoArquivoRecebido = null;
	private JLabel labelUltimoArquivoGerado = null;
	private JLabel labelUltimoLogRecebido = null;
	private JLabel labelTempoProximaComunicacao = null;

	/**
	 * Static, unlike the caption labels: each call to montaPanelInformacoes replaces these with
	 * new labels, so updates only reach the most recently built window.
	 */
	private static JLabel labelVlrTotalEnviar = null;
	private static JLabel labelVlrArquivoAtual = null;
	private static JLabel labelVlrTempoEstimado = null;
	private static JLabel labelVlrUltimoArquivoRecebido = null;
	private static JLabel labelVlrUltimoArquivoGerado = null;
	private static JLabel labelVlrUltimoLogRecebido = null;
	/**
	 * Created once when the class loads and never replaced, so every window adds this same label
	 * instead of getting its own.
	 */
	private static JLabel labelVlrTempoProximaComunicacao = new JLabel();

	/**
	 * Together with tempoEntreIteracoes, these feed the remaining-time estimate in
	 * getTempoEstimado.
	 */
	private static int totalEnviar = 0;
	private static int logAtual = 0;

	/**
	 * -1 means no interval has been reported yet and makes the estimate show "(calculando...)".
	 */
	private static long tempoEntreIteracoes = -1L;
	private static long tempoProximaComunicacao = -1L;

	@SuppressWarnings("unused")
	private static long ultimoArquivoEnviado = 0L;
	@SuppressWarnings("unused")
	private static long ultimoArquivoRecebido = 0L;

	@SuppressWarnings("unused")
	private static long ultimoLogEnviado = 0L;
	@SuppressWarnings("unused")
	private static long ultimoLogRecebido = 0L;

	private static Cronometro cronometro = null;

	/**
	 * A null parent or a Dialog goes to the Dialog constructor (casting null is allowed). A Frame
	 * goes to the Frame constructor. Any other Window kind returns null, so callers must check the
	 * result.
	 */
	public static JanelaMonitoramentoIntegracaoOffline getInstancia(Window pai) {

		if (pai == null || pai instanceof Dialog)
			return new JanelaMonitoramentoIntegracaoOffline((Dialog) pai);
		else if (pai instanceof Frame)
			return new JanelaMonitoramentoIntegracaoOffline((Frame) pai);
		else
			return null;

	}

	private JanelaMonitoramentoIntegracaoOffline(Dialog pai) {
		super(pai, 3);
	}

	private JanelaMonitoramentoIntegracaoOffline(Frame pai) {
		super(pai, JanelaMonitoramentoExportacao.TIPO_JANELA_INTEGRACAO_OFFLINE);
	}

	@Override
	protected void montaPanelInformacoes() {

		labelTotalEnviar = new JLabel("Arquivos para enviar:");
		labelArquivoAtual = new JLabel("Enviando arquivo:");
		labelTempoEstimado = new JLabel("Tempo de envio estimado:");
		labelUltimoArquivoGerado = new JLabel("Último arquivo gerado:");
		labelUltimoArquivoRecebido = new JLabel("Último arquivo processado:");
		labelUltimoLogRecebido = new JLabel("Último log processado:");
		labelTempoProximaComunicacao = new JLabel("Próxima comunicação em:");

		labelVlrTotalEnviar = new JLabel();
		labelVlrArquivoAtual = new JLabel();
		labelVlrTempoEstimado = new JLabel();
		labelVlrUltimoArquivoGerado = new JLabel();
		labelVlrUltimoArquivoRecebido = new JLabel();
		labelVlrUltimoLogRecebido = new JLabel();

		// Each row puts a caption in column 0 and its value in columns 1–2, and every row reuses
		// this single constraints object by changing only gridx, gridy and gridwidth.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 1);
		c.weighty = 0D;
		c.weightx = 0D;
		c.fill = GridBagConstraints.HORIZONTAL;

		labelTotalEnviar.setOpaque(true);
		getPanelInformacoes().add(labelTotalEnviar, c);
		c.gridx++;
		c.gridwidth = 2;
		getPanelInformacoes().add(labelVlrTotalEnviar, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0D;
		c.gridwidth = 1;
		labelArquivoAtual.setOpaque(true);
		getPanelInformacoes().add(labelArquivoAtual, c);
		c.gridx++;
		c.gridwidth = 2;
		getPanelInformacoes().add(labelVlrArquivoAtual, c);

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
		labelTempoEstimado.setOpaque(true);
		getPanelInformacoes().add(labelUltimoArquivoGerado, c);
		c.gridx++;
		c.gridwidth = 2;
		getPanelInformacoes().add(labelVlrUltimoArquivoGerado, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		labelTempoEstimado.setOpaque(true);
		getPanelInformacoes().add(labelUltimoArquivoRecebido, c);
		c.gridx++;
		c.gridwidth = 2;
		getPanelInformacoes().add(labelVlrUltimoArquivoRecebido, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		labelTempoEstimado.setOpaque(true);
		getPanelInformacoes().add(labelUltimoLogRecebido, c);
		c.gridx++;
		c.gridwidth = 2;
		getPanelInformacoes().add(labelVlrUltimoLogRecebido, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.gridwidth = 1;
		labelTempoProximaComunicacao.setOpaque(true);
		getPanelInformacoes().add(labelTempoProximaComunicacao, c);
		c.gridx++;
		labelVlrTempoProximaComunicacao.setForeground(Color.RED);
		getPanelInformacoes().add(labelVlrTempoProximaComunicacao, c);

		// A filler label with weightx 1 takes all spare horizontal width, which keeps the columns
		// to its left at their preferred width and aligned west.
		c.gridx++;
		c.weightx = 1D;
		getPanelInformacoes().add(new JLabel("."), c);

		// Fills the value labels right away from the current static counters, so a rebuilt window
		// shows progress reported before it opened.
		atualizaLabelTotalEnviar();
		atualizaLabelArquivoAtual();
		atualizaLabelTempoEstimado();
		atualizaLabelTempoProximaComunicacao("00:00:00");
		if (Funcoes.textoVazio(operacaoAtual))
			atualizaOperacaoAtual(operacaoAtual);

		setUsarThread(true);

	}

	@Override
	protected void atualizarDadosThread() {

		// A failure anywhere below, including a non-numeric filialPadrao in parseInt, is reported
		// in a message dialog, and the statement is still closed in finally.
		Statement st = Conexao.getStatement();

		try {

			DadosIntegracaoFilial[] dadosFiliais = IntegracaoUtil.buscaFiliais(st, false);
			if (dadosFiliais != null) {

				for (DadosIntegracaoFilial dadosFilial : dadosFiliais) {

					// Only the entry whose code equals the default branch updates the labels. If
					// there is no match, or buscaFiliais returns null, the labels keep their
					// previous text.
					if (dadosFilial.getCodigo() == Integer.parseInt(Variaveis.filialPadrao)) {

						labelVlrUltimoArquivoRecebido.setText("<html><font color = red>" + dadosFilial.getUltimaIntegracaoRecebida() + "</font></html>");
						// getUltimoArquivoGerado opens and closes its own statement, so it does
						// not disturb st while the loop runs.
						labelVlrUltimoArquivoGerado.setText("<html><font color = red>" + getUltimoArquivoGerado() + "</font></html>");
						labelVlrUltimoLogRecebido.setText("<html><font color = red>" + dadosFilial.getUltimoLogIntegracaoRecebido() + "</font></html>");

					}

				}

			}

		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível atualizar os dados da integração.\n" + e.getMessage(), e.getStackTrace());
		}
		finally {
			Conexao.fecharStatement(st);
		}

	}

	private long getUltimoArquivoGerado() {

		StringBuilder buf = new StringBuilder();
		buf.append(" select max(off_codigoarquivo) as arquivo ");
		buf.append("   from logoffline ");
		buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);

		Statement st = Conexao.getStatement();
		try {

			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// An aggregate MAX always returns one row. When the branch has no rows, MAX is SQL
			// NULL, and getLong then yields 0.
			if (!rs.next())
				return 0L;
			else
				return rs.getLong("arquivo");

		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar o último arquivo gerado.\n" + e.getMessage(), e.getStackTrace());
		}
		finally {
			Conexao.fecharStatement(st);
		}

		// Reached only after an exception has been shown, so callers get 0 both for "nothing
		// generated" and for a failed query.
		return 0L;

	}

	@Override
	protected Dimension getTamanhoJanela() {
		return new Dimension(400, 325);
	}

	@Override
	public void atualizaQuantidadeParaEnviar(int totalEnviar) {
		JanelaMonitoramentoIntegracaoOffline.totalEnviar = totalEnviar;
		atualizaLabelTotalEnviar();
	}

	private void atualizaLabelTotalEnviar() {
		labelVlrTotalEnviar.setText("<html><font color = red>" + totalEnviar + "</font></html>");
	}

	@Override
	public void atualizaLogAtual(int logAtual) {
		JanelaMonitoramentoIntegracaoOffline.logAtual = logAtual;
		atualizaLabelArquivoAtual();
	}

	private void atualizaLabelArquivoAtual() {
		labelVlrArquivoAtual.setText("<html><font color = red>" + logAtual + "</font></html>");
	}

	@Override
	public void atualizaTempoEntreIteracoes(long tempoEntreIteracoes) {
		JanelaMonitoramentoIntegracaoOffline.tempoEntreIteracoes = tempoEntreIteracoes;
		atualizaLabelTempoEstimado();
	}

	private void atualizaLabelTempoEstimado() {

		if (labelVlrTempoEstimado == null)
			return;

		StringBuilder buf = new StringBuilder();
		buf.append("<html><b><font color = RED>").append(getTempoEstimado()).append("</font></b>.</html>");
		labelVlrTempoEstimado.setText(buf.toString());

	}

	private String getTempoEstimado() {

		// -1 is the initial value of tempoEntreIteracoes, meaning no interval has been reported
		// yet.
		if (tempoEntreIteracoes == -1)
			return "(calculando...)";

		if (tempoEntreIteracoes == 0)
			return "00:00:00";

		// Remaining milliseconds equal the files not yet sent times the time per file. For
		// example, total 10, current 4 and 1500 ms per file give 6 × 1500 = 9000 ms, which is
		// shown as 00:00:09.
		long tempo = (totalEnviar - logAtual) * tempoEntreIteracoes;

		// The duration is added to midnight of a fixed date and only HH:mm:ss is formatted.
		// Durations of 24 hours or more therefore show only the hours past a whole day, and the
		// int cast limits tempo to the int range.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(Funcoes.getData("yyyy-MM-dd", "2000-01-01"));
		calendar.add(Calendar.MILLISECOND, (int) tempo);

		return Funcoes.formataData("HH:mm:ss", calendar.getTime());

	}

	/**
	 * No-op in this window; the signal value is not displayed here.
	 */
	@Deprecated
	@Override
	public void atualizaValorSinal(int valorSinal) {
	}

	@Deprecated
	@Override
	public void atualizaQuantidadeLogEnvio(int qtdeLogEnvio) {
	}

	private void atualizaLabelTempoProximaComunicacao(String tempo) {

		if (labelVlrTempoProximaComunicacao == null)
			return;

		labelVlrTempoProximaComunicacao.setText(tempo);

	}

	@Override
	public void atualizaTempoProximaIteracao(long tempoProximoProcesso) {

		tempoProximaComunicacao = tempoProximoProcesso;
		// The countdown starts only once the current log equals the quantity to send, that is,
		// when this batch is fully sent.
		if (getMonitorExportacao().getLogAtual() == getMonitorExportacao().getQuantidadeLogEnvio()) {

			// Stops the previous countdown before creating a new one, so two instances never write
			// to the shared label at once.
			if (cronometro != null)
				cronometro.parar();

			// vai mostrando um cronômetro simples para o próximo processo
			if (tempoProximaComunicacao > 0L) {
				cronometro = new Cronometro(tempoProximaComunicacao, (byte) -1, labelVlrTempoProximaComunicacao);
				cronometro.executarCronometro();
			}
			else
				atualizaLabelTempoProximaComunicacao("00:00:00");

		}
		else if (cronometro != null) {
			cronometro.parar();
			cronometro = null;
			atualizaLabelTempoProximaComunicacao("00:00:00");
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// The superclass handles its own buttons first; this override adds only the export-request
		// button.
		super.actionPerformed(e);

		if (e.getSource().equals(buttonExportarRequisicao))
			exportarRequisicao();

	}

	private void exportarRequisicao() {

		JanelaExportaRequisicaoIntegracao exportaRequisicaoIntegracao = new JanelaExportaRequisicaoIntegracao(this);
		// Modal, so setVisible blocks here until the export dialog is closed.
		exportaRequisicaoIntegracao.setModal(true);
		exportaRequisicaoIntegracao.setVisible(true);

	}

}
