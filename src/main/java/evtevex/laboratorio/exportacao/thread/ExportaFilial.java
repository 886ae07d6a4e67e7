/*
 * Thread that copies the selected filter records into the destination branch and then raises that
 * branch's code sequences to match. run notifies the listeners, then loops over the filters,
 * exporting one page or all pages for each. It collects every table written, adjusts the
 * sequences, then calls arquivaSQL; any exception calls anulaSQL instead. Progress and messages go
 * to the Swing components passed in.
 */
package evtevex.laboratorio.exportacao.thread;

import evtevex.comum.Conexao;
import evtevex.laboratorio.exportacao.filial.remover.FiltroExportaFilial;
import evtevex.util.ThreadListener;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/**
 * Copia para a filial de destino os cadastros selecionados nos filtros da exportação entre
 * filiais e, ao final, acerta as sequências de código dos cadastros copiados na filial de
 * destino.
 */
public class ExportaFilial extends Thread {

	private JTextArea texto;
	private JProgressBar progressoTotal;
	private JProgressBar progressoAtual;
	private ArrayList<FiltroExportaFilial> selecionados;
	private String filialDestino;
	/**
	 * Tabela de cadastro -> coluna do código, para acertar a sequência na filial de destino.
	 */
	private Hashtable<String, String> tabelasCadastroChave;
	/**
	 * The flag is volatile so that a call to parar from another thread is seen by the loop. It is
	 * checked before each filter and each page, so a page already being inserted finishes first.
	 */
	private volatile boolean parar = false;
	private List<ThreadListener> listeners = new ArrayList<ThreadListener>();

	public ExportaFilial(JTextArea texto, JProgressBar progressoTotal, JProgressBar progressoAtual, ArrayList<FiltroExportaFilial> selecionados,
			String filialDestino, Hashtable<String, String> tabelasCadastroChave) {
		super("Thread Exporta Filial");
		this.texto = texto;
		this.progressoTotal = progressoTotal;
		this.progressoAtual = progressoAtual;
		this.selecionados = selecionados;
		this.filialDestino = filialDestino;
		this.tabelasCadastroChave = tabelasCadastroChave;
	}

	public void addThreadListener(ThreadListener listener) {
		listeners.add(listener);
	}

	public void parar() {
		parar = true;
	}

	private void mensagem(String msg) {
		texto.append(msg + "\n");
		texto.setCaretPosition(texto.getDocument().getLength());
	}

	@Override
	public void run() {
		// Each listener gets iniciouExecucao before any work and terminouExecucao in finally, even
		// after an error.
		for (ThreadListener l : listeners) {
			l.iniciouExecucao(new EventObject(this));
		}
		// One Statement serves every insert and the sequence work, and it is closed in finally.
		Statement st = Conexao.getStatement();
		Set<String> tabelas = new HashSet<String>();
		try {
			progressoTotal.setMaximum(selecionados.size());
			progressoTotal.setValue(0);
			int atual = 0;
			for (FiltroExportaFilial filtro : selecionados) {
				if (parar) {
					break;
				}
				mensagem("Exportando " + filtro.getTituloFiltro() + "...");
				int qtdeTotal = filtro.getQtdeRegistros();
				// todos os registros marcados: exporta a tabela inteira, em páginas
				boolean exportarTodos = qtdeTotal > 0 && filtro.getContagemSelecionados() == qtdeTotal;
				int iteracao = 0;
				while (!parar) {
					ArrayList<Object[]> dados = filtro.getDadosExportar(exportarTodos, iteracao);
					if (dados.size() <= 1) {
						break;
					}
					tabelas.add(filtro.getTabelaFiltro());
					// The table names that executaInserts returns are added as well; the set
					// removes duplicates, so each sequence is adjusted once.
					tabelas.addAll(filtro.executaInserts(dados, qtdeTotal, filialDestino, st, progressoAtual));
					if (!exportarTodos) {
						break;
					}
					iteracao++;
				}
				progressoTotal.setValue(++atual);
			}
			// Sequences are adjusted even after a stop, so a stopped export still ends with
			// arquivaSQL and the interrupted message.
			acertaSequencias(st, tabelas);
			Conexao.arquivaSQL();
			mensagem(parar ? "Exportação interrompida." : "Exportação concluída.");
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
			}
			mensagem("\nErro: Exportação abortada! " + e.getMessage());
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
			for (ThreadListener l : listeners) {
				l.terminouExecucao(new EventObject(this));
			}
		}
	}

	/**
	 * Leva a sequência de código da filial de destino (tabela_filial_sequence) até o maior código
	 * copiado de cada cadastro.
	 */
	private void acertaSequencias(Statement st, Set<String> tabelas) throws SQLException {
		// The branch code is trimmed and parsed as a long; for example, table exames and branch "
		// 3" give the sequence name exames_3_sequence.
		long destino = Long.parseLong(filialDestino.trim());
		for (String tabela : tabelas) {
			String chave = tabelasCadastroChave.get(tabela);
			if (chave == null) {
				continue;
			}
			String sequencia = tabela + "_" + destino + "_sequence";
			// In the PostgreSQL catalog, relkind 'S' marks a sequence; a table that has no such
			// sequence is skipped.
			PreparedStatement ps = st.getConnection().prepareStatement("select 1 from pg_class where relname = ? and relkind = 'S'");
			boolean existe;
			try {
				ps.setString(1, sequencia);
				ResultSet rs = ps.executeQuery();
				existe = rs.next();
				rs.close();
			} finally {
				ps.close();
			}
			if (!existe) {
				continue;
			}
			// Only key values of 1 to 18 digits count, since those fit in a bigint; other values
			// are ignored, and no match gives 0. For example, keys 12, A7 and 40 yield 40.
			ps = st.getConnection().prepareStatement("select coalesce(max(case when cast(" + chave + " as text) ~ '^[0-9]{1,18}$' then cast(cast(" + chave
					+ " as text) as bigint) end), 0) from " + tabela + " where fil_codigo = ?");
			long maior;
			try {
				ps.setLong(1, destino);
				ResultSet rs = ps.executeQuery();
				maior = rs.next() ? rs.getLong(1) : 0;
			} finally {
				ps.close();
			}
			ResultSet rs = st.executeQuery("select last_value from " + sequencia);
			long ultimo = rs.next() ? rs.getLong(1) : 0;
			rs.close();
			// The sequence only moves forward. With a highest code of 40 and last_value 25, it is
			// set to 40; with last_value 60, it is left alone.
			if (maior > ultimo) {
				ps = st.getConnection().prepareStatement("select setval(cast(? as regclass), ?)");
				try {
					ps.setString(1, sequencia);
					ps.setLong(2, maior);
					ps.executeQuery().close();
				} finally {
					ps.close();
				}
			}
		}
	}
}
