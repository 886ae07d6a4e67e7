/*
 * Builds SQL text by concatenating values and runs it through Conexao against the exam-request
 * tables. It marks an exam for recollection, reads the data needed to release an exam for one
 * interface, queues a web export row, sets tube status in two interface tables, and records
 * receipt of material. Rows are identified by the fil_codigo, req_codigo, exa_codigo and
 * mco_codigo values, mostly read from a Registro. updateRequisicaoRecoleta,
 * alterarExameRequisicaoWeb and setExmSituacaoTubo use the caller's Statement, while the other two
 * public methods open and close their own. The first two public methods show errors through
 * ErrorLogger and do not rethrow them; the other three let exceptions reach the caller.
 */
package evtevex.laboratorio.interfaceamento.liberacaoexame;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

public class LiberacaoExameService {

	/**
	 * Sets the row's situation to 'R' and stamps the current time, the logged-in user, the reason
	 * text and the reason code. The branch comes from Variaveis.filialPadrao, not from reg's
	 * fil_codigo. The caller cannot tell whether this worked, because failures are only shown and
	 * not thrown.
	 */
	public void updateRequisicaoRecoleta(Registro reg, Statement st,
			String motivo, int codigoMotivo) {
		StringBuilder bui = new StringBuilder();
		bui.append("update examerequisicao set exr_situacao = '");
		bui.append("R");
		bui.append("', exr_datarecoleta = '").append(
				Funcoes.formataData("MM/dd/yyyy HH:mm", new Date())).append(
				"', ");
		bui.append(" usr_codrecoleta = '").append(
				StringUtil.textoDB(Variaveis.login)).append("', ");
		bui.append(" exr_motivorecoleta = '").append(
				StringUtil.textoDB(motivo)).append("', ");
		// The reason code is appended unquoted, as a number.
		bui.append(" mrc_codigo = ").append(codigoMotivo);

		bui.append(" where fil_codigo = ");
		bui.append(Variaveis.filialPadrao);
		bui.append(" and req_codigo = ");
		bui.append(reg.getString("req_codigo"));
		bui.append(" and exa_codigo = '");
		bui.append(reg.getString("exa_codigo"));
		bui.append("' and mco_codigo = ");
		bui.append(reg.getString("mco_codigo"));
		String SQL;
        try
        {
            Conexao.execute(Variaveis.filialPadrao, st, SQL = bui.toString());
            // The situation log is written only after the update has run, because an exception
            // from execute jumps straight to the catch.
            DBUtil.gravaLogSituacaoExameRequisicao(st, Variaveis.filialPadrao,
                                                   reg.getString("req_codigo"),
                                                   reg.getString("exa_codigo"),
                                                   reg.getString("mco_codigo"),
                                                   "R",
                                                   false);
        }
        catch (Exception e)
        {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "LiberacaoExameService (39)");
        }
		
	}
	
	/**
	 * Returns only the first matching row, or null when nothing matches or the query fails. The
	 * inner joins on requisicao, examematcoleta and examematinterface require all three to match.
	 * prz_codigo and rec_codigo come back null when no deadline or container row exists. If
	 * several recipcoleta rows match, only one is used.
	 */
	public Registro buscaDadosExameRequisicaoLiberacao(String fil_codigo,
			String exa_codigo, int mco_codigo, String req_codigo, int int_codigo) {
		StringBuilder bui = new StringBuilder();
		bui.append("select e.fil_codigo as fil_codigo, p.prz_codigo as prz_codigo, ");
		bui.append("e.exa_codigo as exa_codigo, e.mco_codigo as mco_codigo, ");
		bui.append("r.con_codigo as con_codigo, r.des_codigo as codigoDestino, ");
		bui.append("c.emc_solicitarjejum as emc_solicitarjejum, ");
		bui.append("e.req_codigo as req_codigo, ");
		bui.append("i.int_codigo as int_codigo, ");
		bui.append("rc.rec_codigo as rec_codigo, ");
		bui.append("c.emc_obrigavolume as emc_obrigavolume, ");
		bui.append("c.emc_obrigatempodiurese as emc_obrigatempodiurese ");
		bui.append(" ");
		bui.append("from examerequisicao e ");
		bui.append("inner join requisicao r on r.fil_codigo = e.fil_codigo and e.req_codigo = r.req_codigo ");
		bui.append("left join examematconvenioprazo p on p.fil_codigo = e.fil_codigo and p.exa_codigo = e.exa_codigo ");
		// The deadline row is also matched on the requisition's con_codigo.
		bui.append("  and e.mco_codigo = p.mco_codigo  and r.con_codigo = p.con_codigo ");
		bui.append("inner join examematcoleta c on c.fil_codigo = e.fil_codigo and c.exa_codigo = e.exa_codigo and c.mco_codigo = e.mco_codigo ");
		bui.append("inner join examematinterface i on i.fil_codigo = e.fil_codigo and i.exa_codigo = e.exa_codigo and i.mco_codigo = e.mco_codigo ");
		bui.append("left join recipcoleta rc on rc.fil_codigo = e.fil_codigo and rc.exa_codigo = e.exa_codigo and rc.mco_codigo = e.mco_codigo  ");
		bui.append("where e.fil_codigo = ");
		bui.append(fil_codigo);
		// exa_codigo is the only quoted value here; the other keys go in as numeric text.
		bui.append("			and e.exa_codigo = '");
		bui.append(exa_codigo);
		bui.append("'			and e.mco_codigo = ");
		bui.append(mco_codigo);
		bui.append("			and e.req_codigo = ");
		bui.append(req_codigo);
		bui.append("			and i.int_codigo =  ");
		bui.append(int_codigo);
		// This method opens its own statement, and the finally closes it on every return path.
		Statement st = Conexao.getStatement();
		try
		{
			ResultSet rs = st.executeQuery(bui.toString());
			if (!rs.next()) {
				return null;
			}
			return new Registro(rs);
		}
		catch (Exception e)
		{
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "LiberacaoExameService (39)");
			return null;
		}
		finally
		{
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Does nothing unless a web base code is configured; otherwise it queues an 'A' row for
	 * requisicaoexame. tmp holds alternating name and value entries. The campos values are
	 * appended as given after the fixed pairs.
	 */
	public void alterarExameRequisicaoWeb(Statement st, Registro reg,
			String... campos) throws Exception {
		String baseWeb = getBaseWeb();
		if (baseWeb != null) {
			ArrayList<String> tmp = new ArrayList<String>();
			tmp.add("codigoRequisicao");
			tmp.add(IntegracaoUtil.formataCodigoRequisicao(reg
					.getString("fil_codigo"), reg.getString("req_codigo"), st));
			tmp.add("codigoBase");
			tmp.add(baseWeb);
			tmp.add("codigoExameRequisicao");
			tmp.add(reg.getString("exa_codigo"));
			tmp.add("materialExameRequisicao");
			tmp.add(reg.getString("mco_codigo"));
			tmp.add("dataEnvioExameRequisicao");
			// Passes the literal text current_timestamp, not a formatted date.
			tmp.add("current_timestamp");
			for (String campo : campos) {
				tmp.add(campo);
			}
			DBUtil.insereExportaWeb(reg.getString("fil_codigo"), st,
					"requisicaoexame", "A", true, tmp.toArray(new String[tmp
							.size()]));
		}
	}

	/**
	 * Returns null when Funcoes.textoVazio reports that codigoBaseWeb is empty.
	 */
	private String getBaseWeb() {
		return Funcoes.textoVazio(Variaveis.codigoBaseWeb) ? null
				: Variaveis.codigoBaseWeb;
	}

	/**
	 * Writes nova_situacao into two tables. The second table is keyed by rec_codigo, not
	 * exa_codigo, so every row for that tube gets the value. The first update has already been
	 * issued when the second one runs.
	 */
	public void setExmSituacaoTubo(Statement st, String fil_codigo,
			String int_codigo, String req_codigo, String mco_codigo,
			String exa_codigo, int nova_situacao, String rec_codigo)
			throws SQLException {
		StringBuilder query = new StringBuilder();
		query
				.append("update interfaceexamerequisicao set ier_situacao = ");
		query.append(nova_situacao);
		query.append(" where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and int_codigo = ");
		query.append(int_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		query.append(" and mco_codigo = ");
		query.append(mco_codigo);
		query.append(" and exa_codigo = '");
		query.append(exa_codigo);
		query.append("'");

		Conexao.executeUpdate(fil_codigo, st, query.toString());
		// Clears the builder so it can be reused for the second statement.
		query.delete(0, query.length());

		query
				.append("update interfaceexamerequisicaodesm set erd_situacao = ");
		query.append(nova_situacao);
		query.append(" where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and int_codigo = ");
		query.append(int_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		query.append(" and mco_codigo = ");
		query.append(mco_codigo);
		query.append(" and rec_codigo = ");
		query.append(rec_codigo);

		Conexao.executeUpdate(fil_codigo, st, query.toString());
	}

	/**
	 * Clears the situation to an empty string and stamps the material time and user. Note that
	 * this time uses yyyy-MM-dd, while the recollection time uses MM/dd/yyyy. The expected
	 * delivery date is always written, as null when absent. Fasting time, diuresis time and volume
	 * are written only when given, so existing values are kept otherwise. Conexao.arquivaSQL runs
	 * after the update.
	 */
	public void atualizarSituacaoReceberMaterial(Registro reg,
			String dataEntrega, String tempoJejum, String tempoDiurese,
			double volume) throws SQLException {

		Statement st = Conexao.getStatement();

		StringBuilder bui = new StringBuilder();
		bui.append("update examerequisicao set exr_situacao = '', ");
		bui.append("exr_datamaterial = '").append(
				Funcoes.formataData("yyyy-MM-dd HH:mm", new Date())).append(
				"', ");
		bui.append("usr_codmaterial = '");
		bui.append(StringUtil.textoDB(Variaveis.login));
		bui.append("', exr_dataentregaprev = ");
		if (dataEntrega != null) {
			bui.append("'").append(StringUtil.textoDB(dataEntrega)).append("'");
		} else {
			bui.append("null");
		}
		if (tempoJejum != null) {
			bui.append(", exr_intervalojejum = '");
			bui.append(StringUtil.textoDB(tempoJejum)).append("'");
		}
		if (tempoDiurese != null) {
			bui.append(" ,exr_tempodiurese = '").append(
					StringUtil.textoDB(tempoDiurese)).append("' ");
		}
		// A volume of zero counts as not given; for example, 0 leaves exr_volumediurese unchanged.
		if (volume != 0) {
			bui.append(" ,exr_volumediurese = ").append(volume);
		}
		bui.append(" where fil_codigo = ").append(reg.getString("fil_codigo"));
		bui.append(" and req_codigo = ");
		bui.append(reg.getString("req_codigo"));
		bui.append(" and exa_codigo = '");
		bui.append(reg.getString("exa_codigo"));
		bui.append("' and mco_codigo = ");
		bui.append(reg.getString("mco_codigo"));
		Conexao.executeUpdate(reg.getString("fil_codigo"), st, bui.toString());
		Conexao.arquivaSQL();
		Conexao.fecharStatement(st);
	}
}
