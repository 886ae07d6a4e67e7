/*
 * Exports a list of tables to one destination branch on a background thread, reporting to
 * listeners and writing progress text into a Swing text area. Tables are exported one at a time in
 * list order. The first exception stops the run: listeners get its message, Conexao.anulaSQL is
 * called and the thread returns without the completion event. Only when every table succeeds do
 * listeners get the completion event and Conexao.arquivaSQL run.
 */
package evtevex.laboratorio.exportacao.filial;

import evtevex.comum.Conexao;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;

class ThreadExportacao extends Thread {
	/**
	 * The constructor adds exactly one listener, and each fire method calls every listener in
	 * insertion order.
	 */
	ArrayList<ListenerExportacao> listenerExportacao = new ArrayList<ListenerExportacao>();
	ArrayList<TabelaExportacao> tabelas = null;
	/**
	 * The constructor overwrites -1, and the value is passed unchanged to each table's exportar
	 * call.
	 */
	int filialDestino = -1;
	JProgressBar progress = null;
	JTextArea textArea = null;

	/**
	 * Construtor
	 */
	public ThreadExportacao(ListenerExportacao listenerExportacao,
			ArrayList<TabelaExportacao> tabelas, int filialDestino,
			JProgressBar progress, JTextArea textArea) {
		super("Thread Exportacao");
		this.setPriority(Thread.MIN_PRIORITY);
		this.listenerExportacao.add(listenerExportacao);
		this.tabelas = tabelas;
		this.filialDestino = filialDestino;
		this.progress = progress;
		this.textArea = textArea;
	}

	/**
	 * Roda a thread para exportar
	 */
	public void run() {

		// For example, three tables give a maximum of 3; the bar is advanced inside exportar, not
		// in this loop.
		progress.setMaximum(tabelas.size());

		fireInicioExportacao();

		textArea.append("Exportação iniciada......");

		// exporta cada tabela em sequência
		for (TabelaExportacao t : tabelas) {
			fireInicioExportacaoTabela(t);
			textArea.append("\nExportando: ");
			textArea.append(t.getTitulo());
			textArea.append("....");

			try {
				t.exportar(filialDestino, textArea, progress);
				System.gc();
			} catch (Exception e) { // para de exportar
				// Listeners get only the message text, which may be null. The remaining tables are
				// skipped, and neither fireTerminoExportacao nor arquivaSQL is reached.
				fireErroExportacao(e.getMessage());
				try {
					Conexao.anulaSQL();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
				// mostra tipo de erro
				if (e instanceof SQLException) {
					e.printStackTrace();
					// Chained SQL errors are printed as well as the top-level one.
					if (((SQLException) e).getNextException() != null)
						((SQLException) e).getNextException().printStackTrace();
				} else {
					e.printStackTrace();
				}
				return;
			}
			fireTerminoExportacaoTabela(t);
			textArea.append("\nExportação realizada com sucesso!");
			try {
				// This is a half-second pause between tables; an interruption is only printed and
				// the loop goes on.
				sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		fireTerminoExportacao();

		textArea.append("\n\nExportação concluída com sucesso......");

		// arquiva as instruções SQL realizadas
		try {
			// This runs only after every table succeeded; a failure here is only printed, and
			// listeners have already received the completion event.
			Conexao.arquivaSQL();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	private void fireInicioExportacaoTabela(TabelaExportacao tabela) {
		for (ListenerExportacao l : listenerExportacao) {
			l.inicioExportacaoTabela(tabela);
		}
	}

	private void fireTerminoExportacaoTabela(TabelaExportacao tabela) {
		for (ListenerExportacao l : listenerExportacao) {
			l.terminoExportacaoTabela(tabela);
		}
	}

	private void fireInicioExportacao() {
		for (ListenerExportacao l : listenerExportacao) {
			l.inicioExportacao();
		}
	}

	private void fireTerminoExportacao() {
		for (ListenerExportacao l : listenerExportacao) {
			l.terminoExportacao();
		}
	}

	private void fireErroExportacao(String erro) {
		for (ListenerExportacao l : listenerExportacao) {
			l.erroExportacao(erro);
		}
	}

}
