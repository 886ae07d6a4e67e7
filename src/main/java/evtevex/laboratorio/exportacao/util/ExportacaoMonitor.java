/*
 * Holds the progress figures of one export and fans each change out to the registered listeners. A
 * listener is registered once and receives this monitor. From then on, each setter stores its
 * value, where it has one, and calls the matching listener method with it.
 */
package evtevex.laboratorio.exportacao.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Guarda a situação de uma exportação (e-mail, sms, web, integração) e repassa cada alteração
 * aos ExportacaoListener registrados (janelas de monitoramento).
 */
public class ExportacaoMonitor
{
	/**
	 * The copy-on-write list lets a listener be added while a notification loop runs without a
	 * ConcurrentModificationException. The running loop keeps the snapshot it started with.
	 */
	private List<ExportacaoListener> listeners = new CopyOnWriteArrayList<ExportacaoListener>();
	private int quantidadeParaEnviar = 0;
	private int logAtual = 0;
	private int valorSinal = 0;
	private long tempoEntreIteracoes = 0;
	private int quantidadeLogEnvio = 0;

	public ExportacaoMonitor()
	{
	}

	/**
	 * Listener nulo (janela ainda não criada) é ignorado. A janela recebe este monitor, do qual lê a
	 * situação que apresenta (getMonitorExportacao).
	 */
	public void addExportacaoListener(ExportacaoListener listener)
	{
		// The contains check keeps a listener from being registered twice, which would deliver
		// every change to it twice.
		if (listener != null && !listeners.contains(listener))
		{
			listeners.add(listener);
			listener.setMonitorExportacao(this);
		}
	}

	/**
	 * The current operation is not stored and has no getter. It reaches only the listeners
	 * registered at the time of the call.
	 */
	public void setOperacaoAtual(String operacaoAtual)
	{
		for (ExportacaoListener l : listeners)
			l.atualizaOperacaoAtual(operacaoAtual);
	}

	public int getQuantidadeParaEnviar()
	{
		return quantidadeParaEnviar;
	}

	public void setQuantidadeParaEnviar(int quantidadeParaEnviar)
	{
		// The field is written before notifying, so a listener that reads the getter back during
		// the callback sees the new value.
		this.quantidadeParaEnviar = quantidadeParaEnviar;
		for (ExportacaoListener l : listeners)
			l.atualizaQuantidadeParaEnviar(quantidadeParaEnviar);
	}

	public int getLogAtual()
	{
		return logAtual;
	}

	public void setLogAtual(int logAtual)
	{
		this.logAtual = logAtual;
		for (ExportacaoListener l : listeners)
			l.atualizaLogAtual(logAtual);
	}

	public int getValorSinal()
	{
		return valorSinal;
	}

	public void setValorSinal(int valorSinal)
	{
		this.valorSinal = valorSinal;
		for (ExportacaoListener l : listeners)
			l.atualizaValorSinal(valorSinal);
	}

	public long getTempoEntreIteracoes()
	{
		return tempoEntreIteracoes;
	}

	public void setTempoEntreIteracoes(long tempoEntreIteracoes)
	{
		this.tempoEntreIteracoes = tempoEntreIteracoes;
		for (ExportacaoListener l : listeners)
			l.atualizaTempoEntreIteracoes(tempoEntreIteracoes);
	}

	/**
	 * Like the current operation, the next-iteration time is only forwarded and never kept.
	 */
	public void setTempoProximaIteracao(long tempoProximaIteracao)
	{
		for (ExportacaoListener l : listeners)
			l.atualizaTempoProximaIteracao(tempoProximaIteracao);
	}

	public int getQuantidadeLogEnvio()
	{
		return quantidadeLogEnvio;
	}

	public void setQuantidadeLogEnvio(int quantidadeLogEnvio)
	{
		this.quantidadeLogEnvio = quantidadeLogEnvio;
		for (ExportacaoListener l : listeners)
			l.atualizaQuantidadeLogEnvio(quantidadeLogEnvio);
	}
}
