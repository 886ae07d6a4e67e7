/*
 * Delays a table refresh through one shared static thread. Each waitAndRefresh interrupts the
 * pending thread, if any, and starts a new one that sleeps the given milliseconds and then calls
 * fireAtualizarTabela, so a burst of calls ends in one refresh.
 */
package evtevex.laboratorio.interfaceamento.abas;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;

/**
 * Ao expirar o tempo, dispara o método fireAtualizarTabela da classe AbstractInterfaceamentoListener
 */
public class RefreshTimer
{
	private static RTimer timer;

	public static void waitAndRefresh( AbstractInterfaceamentoListener equip, int tempo_milissegundos )
	{
		interromperTimer();
		timer = new RTimer(equip, tempo_milissegundos );
		timer.start();
	}

	private static void interromperTimer()
	{
		if ( timer != null && !timer.isInterrupted() ) timer.interrupt();
	}

	private static class RTimer extends Thread
	{
		AbstractInterfaceamentoListener equip;
		int tempo;
		public RTimer(AbstractInterfaceamentoListener equip, int tempo_milissegundos)
		{
			this.equip = equip;
			this.tempo = tempo_milissegundos;
			this.setPriority(MIN_PRIORITY);
		}
		public void run()
		{
			try
			{
				sleep( tempo );
				equip.fireAtualizarTabela();
			}
			catch (InterruptedException e) { }
		}
	}
}
