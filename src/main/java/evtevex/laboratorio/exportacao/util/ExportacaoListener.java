/*
 * Callbacks that an ExportacaoMonitor pushes to a monitoring view. The monitor first hands itself
 * over through setMonitorExportacao, then calls one update method for each value that changes.
 */
package evtevex.laboratorio.exportacao.util;

/**
 * Recebe as notificações do ExportacaoMonitor (janelas de monitoramento de envio).
 */
public interface ExportacaoListener
{
	public void setMonitorExportacao(ExportacaoMonitor monitor);

	public void atualizaOperacaoAtual(String operacaoAtual);

	public void atualizaQuantidadeParaEnviar(int quantidadeParaEnviar);

	public void atualizaLogAtual(int logAtual);

	public void atualizaValorSinal(int valorSinal);

	public void atualizaTempoEntreIteracoes(long tempoEntreIteracoes);

	public void atualizaTempoProximaIteracao(long tempoProximaIteracao);

	public void atualizaQuantidadeLogEnvio(int qtdeLogEnvio);
}
