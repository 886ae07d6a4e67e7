/*
 * Reads Baixa Mogiana rows and clears the situation of a corrected log in
 * exportaintegracaooperadora. The update is assembled as literal SQL text, with strings passed
 * through StringUtil.textoDBEscape, and is then run through a PreparedStatement that has no
 * parameters. buscarRegistrosLog uses the inherited getSqlConsulta with the UNIMEDBXMOGIANA
 * protocol and maps rows with montaDados. The arquivaSQL call after the update is left to
 * ConsultaIntegracaoBaixaMogiana.
 */
package evtevex.laboratorio.exportacao.operadora.unimedbaixamogiana;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.exportacao.operadora.ConsultaIntegracaoOperadoraDao;
import evtevex.laboratorio.exportacao.operadora.util.Filtros;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class ConsultaBaixaMogianaDao extends ConsultaIntegracaoOperadoraDao {

	public void atualizarLogCorrigidoParaExportar(LogIntegracaoOperadora log) throws SQLException {

		StringBuilder sql = new StringBuilder(" update exportaintegracaooperadora set ");
		// Only eio_situacao is set, to null; every following clause narrows down which row is
		// touched.
		sql.append(" eio_situacao = null ");
		sql.append(" where fil_codigo = ").append(log.getCodigoFilial());
		sql.append(" and  con_codigo = ").append(log.getCodigoConvenio());
		sql.append(" and  eio_codigo = ").append(log.getCodigoLog());
		sql.append(" and  req_codigo = ").append(log.getCodigoRequisicao());
		// The exam code is upper-cased before matching, so a row matches only if its stored code
		// is upper case.
		sql.append(" and  exa_codigo = ").append(StringUtil.textoDBEscape(log.getCodigoExame().toUpperCase()));
		sql.append(" and  mco_codigo = ").append(log.getCodigoMaterial());

		// A row matches only when its situation is C, so a log in any other situation is left as
		// it is.
		sql.append(" and  eio_situacao = ").append(StringUtil.textoDBEscape("C"));
		// The value compared is the log's current retorno, or empty when null, followed by a note
		// with today's date and Variaveis.nomeUsuario, e.g. a retorno of "Erro" becomes "Erro
		// Situação alterado para Corrigido em <date> por <user>".
		sql.append(" and  eio_retorno = ").append(StringUtil.textoDBEscape((log.getRetorno() != null ? log.getRetorno() : "") + " Situação alterado para Corrigido em " + LocalDate.now() + " por " + Variaveis.nomeUsuario));

		PreparedStatement pr = Conexao.getPreparedStatement(sql.toString());

		// The update count is not read, so a call that matches no row still returns normally.
		pr.execute();
		pr.close();

	}

	public List<Registro> buscarRegistrosLog(IntervaloData intervalo, Filtros filtros, boolean filtraLogsRejeitados)
			throws SQLException {

		Statement st = Conexao.getStatement();

		String sql = this.getSqlConsulta(intervalo, filtros, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UNIMEDBXMOGIANA, filtraLogsRejeitados);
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

}
