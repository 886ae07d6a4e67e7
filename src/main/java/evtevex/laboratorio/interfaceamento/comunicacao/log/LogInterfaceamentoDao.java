/*
 * Inserts one LogInterfaceamento into the loginterface table through a prepared statement from
 * Conexao, with the key drawn from the loginterface_lin_codigo_seq sequence. save binds filial,
 * interface, time and operation in that order, runs the insert and then calls Conexao.arquivaSQL.
 * Any SQLException is wrapped in LogInterfaceamentoException.
 */
package evtevex.laboratorio.interfaceamento.comunicacao.log;

import evtevex.comum.Conexao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public class LogInterfaceamentoDao {

	protected static final String[] campos = new String[] {
		"lin_codigo",
		"fil_codigo",
		"int_codigo",
		"lin_datahora",
		"lin_operacao"
	};

	public static final String TABLE = "loginterface";

	private static final String getInsertSql() {
		final StringBuilder sql = new StringBuilder();
		sql.append("insert into " + TABLE + "(");
		sql.append("lin_codigo, ");
		sql.append("fil_codigo, ");
		sql.append("int_codigo, ");
		sql.append("lin_datahora, ");
		sql.append("lin_operacao) ");
		sql.append("values(nextval('loginterface_lin_codigo_seq'), ?, ?, ?, ?);");
		return sql.toString();
	}

	public void save(final LogInterfaceamento log) throws LogInterfaceamentoException {
		final PreparedStatement pr = Conexao.getPreparedStatement(getInsertSql());

		try {
			// Because of unboxing, a null filial or interface code throws NullPointerException
			// here.
			pr.setInt(1, log.getCodigoFilial());
			pr.setInt(2, log.getCodigoInterface());
			pr.setTimestamp(3, new Timestamp(log.getDataHora().getTime()));

			String operacao = log.getOperacao();
			// Non-empty text passes through trocaCaracterUTF before textoDB. Empty text goes
			// straight to textoDB.
			if(!Funcoes.textoVazio(operacao)) {
				operacao = StringUtil.trocaCaracterUTF(operacao);
			}
			pr.setString(4, StringUtil.textoDB(operacao));

			pr.execute();

			Conexao.arquivaSQL();

			pr.close();
		}
		catch (final SQLException e) {
			throw new LogInterfaceamentoException(e);
		}
	}
}
