/*
 * Writes and reads Uberaba rows in exportaintegracaooperadora. criarNovoLog inserts a fresh copy
 * of a log with a new code drawn from the branch's own sequence. marcarLogComoExportado flags a
 * row by log code, branch and convenio. ConsultaIntegracaoUberaba chains these two methods and
 * then calls arquivaSQL. buscarRegistrosLog runs the inherited getSqlConsulta for the UBERABA
 * protocol and maps each row with montaDados.
 */
package evtevex.laboratorio.exportacao.operadora.uberaba;

import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.exportacao.operadora.ConsultaIntegracaoOperadoraDao;
import evtevex.laboratorio.exportacao.operadora.util.Filtros;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConsultaUberabaDao extends ConsultaIntegracaoOperadoraDao {

	public void criarNovoLog(LogIntegracaoOperadora log) throws SQLException {
		Integer filial = log.getCodigoFilial();
		// The sequence name is built from the branch code, e.g. branch 3 draws from
		// exportaintegracaooperadora_3_sequence, so each branch numbers its logs separately.
		// Because eio_codigo is filled by nextval, the placeholders shift by one, and the
		// timestamp is parameter 3 even though eio_datahora is the fourth column.
		PreparedStatement pr = Conexao
				.getPreparedStatement("insert into exportaintegracaooperadora (fil_codigo, con_codigo, eio_codigo, eio_datahora, eio_operacao, eio_tipooperacao, eio_exportado, req_codigo, pac_codigo, exa_codigo, mco_codigo, eio_situacao) values(?, ?, nextval('exportaintegracaooperadora_"
						+ filial + "_sequence') , ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		pr.setInt(1, filial);
		pr.setInt(2, log.getCodigoConvenio());
		pr.setTimestamp(3, currentTimeStamp());
		pr.setString(4, log.getXmlLog());
		pr.setString(5, log.getTipoOperacao().toString());
		pr.setBoolean(6, false);

		// A null requisition code goes through setObject, since passing the null Integer to setInt
		// would unbox it and throw NullPointerException.
		if (log.getCodigoRequisicao() == null) {
			pr.setObject(7, log.getCodigoRequisicao());
		}
		else {
			pr.setInt(7, log.getCodigoRequisicao());
		}
		// The patient code is held as text on the log and parsed here. A non-numeric value throws
		// NumberFormatException, which is not an SQLException, so reenviarLog's catch does not
		// handle it.
		pr.setInt(8, Integer.parseInt(log.getCodigoPaciente()));
		pr.setString(9, log.getCodigoExame());
		pr.setInt(10, log.getCodigoMaterial());
		// New rows start unexported with an empty situation, the same reset state that
		// marcarParaExportar gives SLine rows.
		pr.setString(11, "");

		pr.execute();
		pr.close();
	}

	private Timestamp currentTimeStamp() {
		return new Timestamp(new Date().getTime());
	}

	public List<Registro> buscarRegistrosLog(IntervaloData intervalo, Filtros filtros, boolean filtraLogsRejeitados)
			throws SQLException {

		Statement st = Conexao.getStatement();

		String sql = this.getSqlConsulta(intervalo, filtros, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UBERABA, filtraLogsRejeitados);
		ResultSet rs = Conexao.executeQuery(st, sql);

		List<Registro> listaRegistros = criarListaRegistros(rs);

		rs.close();
		st.close();

		return listaRegistros;
	}

	private List<Registro> criarListaRegistros(ResultSet rs) throws SQLException {
		List<Registro> logs = new ArrayList<Registro>();
		while (rs.next()) {
			logs.add(montaDados(rs));
		}
		return logs;
	}

	public void marcarLogComoExportado(LogIntegracaoOperadora log) throws SQLException {
		String sql = "update exportaintegracaooperadora set eio_exportado = true where eio_codigo = ? and fil_codigo = ? and con_codigo = ?;";
		PreparedStatement pr = Conexao.getPreparedStatement(sql);

		pr.setLong(1, log.getCodigoLog());
		pr.setInt(2, log.getCodigoFilial());
		pr.setInt(3, log.getCodigoConvenio());

		pr.executeUpdate();
		pr.close();
	}

}
