package evtevex.laboratorio.exportacao.util;

/**
 * Implementada pelas threads de exportação que possuem um monitor para a janela de monitoramento.
 */
public interface ExportacaoMonitorListener
{
	public ExportacaoMonitor getMonitorExportacao();

	public boolean podeApresentarJanelaMonitoramento();
}
