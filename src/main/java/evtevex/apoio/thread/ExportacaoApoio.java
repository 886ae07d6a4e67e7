/*
 * Runs as a named thread at minimum priority whose run loop repeats until parar becomes true. It
 * also offers exportarCidade, which selects the cidades rows for one branch code and one city
 * code.
 */
package evtevex.apoio.thread;

import evtevex.comum.Conexao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class ExportacaoApoio extends Thread {

	private boolean exportando = false;
	private boolean parar = false;

	public ExportacaoApoio() {
		super("Thread - Exportação Apoio");
		this.setPriority(Thread.MIN_PRIORITY);
	}

	@Override
	public void run() {
		while (!this.parar) {

		}
	}

	public boolean exportando() {
		return this.exportando;
	}

	public void exportarCidade(String filial, String codigo, String operacao) {
		StringBuilder bui = new StringBuilder("select * from cidades where fil_codigo = ?");
		bui.append(" and cid_codigo = ?");
		try (PreparedStatement pst = Conexao.getPreparedStatement(bui.toString())) {
			// Types.OTHER binds each string without a fixed SQL type, which leaves the database to
			// match it to the column's type.
			pst.setObject(1, filial, Types.OTHER);
			pst.setObject(2, codigo, Types.OTHER);
			try (ResultSet rs = pst.executeQuery()) {
				while (rs.next()) {

				}
			}
		} catch (SQLException e) {

		}

	}

}
