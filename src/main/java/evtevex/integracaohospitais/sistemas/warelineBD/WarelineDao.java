/*
 * Runs the SQL behind WarelineBD exports. It reads agreement, exam and hash-count data, writes
 * entries to exportaintegracaohospital and keeps a status row per entry in
 * logexportaintegracaohospital. Queries are built by concatenating the arguments and run on the
 * caller's Statement. An insert takes its key from a per-branch sequence and parses codReq, codExa
 * and codMat back out of the XML for the key columns. It then calls atualizarLogHospitalSemCommit
 * to log the entry with situation P.
 */
package evtevex.integracaohospitais.sistemas.warelineBD;

import evtevex.comum.Conexao;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WarelineDao {

	/**
	 * Only the first matching row is read. codigoConvenio is trimmed, so it must not be null. With
	 * no match, the returned VO keeps its defaults.
	 */
	public ConvenioVO buscaConvenios(Statement st, String filialPadrao, String codigoConvenio) 
			throws SQLException {
		ResultSet rs = null;
		ConvenioVO convenioVO = new ConvenioVO();
		
		try {
			StringBuilder buf = new StringBuilder();

			buf.append(" select con_codigo, con_integracaohospital, col_codigo, des_codigo  ");
			buf.append(" from convenios ");
			buf.append(" where fil_codigo = ").append(filialPadrao);
			buf.append(" and con_codigo =").append(codigoConvenio.trim());

			rs = st.executeQuery(buf.toString());
			if (rs.next()) {
				convenioVO.setCodigo(rs.getInt("con_codigo"));
				convenioVO.setIntegracaoHospital(rs.getString("con_integracaohospital"));
				ColetaVO coleta = new ColetaVO();
				coleta.setCodigo(rs.getString("col_codigo"));
				convenioVO.setColeta(coleta);
				DestinoVO destino = new DestinoVO();
				destino.setCodigo(rs.getString("des_codigo"));
				convenioVO.setDestino(destino);
			}

		} finally {
			if (rs != null) {
				rs.close();
			}
		}

		return convenioVO;
	}

	/**
	 * Returns {exr_guia, exr_itemexamewareline} for one exam and material; both elements stay null
	 * when no row matches.
	 */
	public String[] buscaNumWareline(Statement st, String codFilial, String codRequisicao, String codExame, String codMaterial) 
			throws SQLException {
		String[] retorno = new String[2];
		ResultSet rs = null;
		
		try {
			StringBuilder sql = new StringBuilder();
			
			sql.append(" select exr_guia, exr_itemexamewareline ");
			sql.append(" from examerequisicao ");
			sql.append(" where fil_codigo = ").append(codFilial);
			sql.append(" and req_codigo = ").append(codRequisicao);
			// exa_codigo is compared as a quoted string, while mco_codigo is appended bare.
			sql.append(" and exa_codigo = '").append(codExame).append("'");
			sql.append(" and mco_codigo = ").append(codMaterial);
			
			rs = st.executeQuery(sql.toString());
			
			if (rs.next()) {
				retorno[0] = rs.getString("exr_guia");
				retorno[1] = rs.getString("exr_itemexamewareline");
			}
			
		} finally {
			DBUtil.fecharResultSet(rs);
		}
		
		return   retorno;
	}

	/**
	 * Counts examerequisicaohash rows for the exam, and the service uses the count as numseq; for
	 * example, two hash rows give numseq 2. A count query returns a row, so the fallback of 1 is
	 * reached only if none comes back.
	 */
	public Integer validaNumSeq(Statement st, String codFilial, String codRequisicao, String codExame, String codMaterial) 
			throws SQLException {
		
		ResultSet rs = null;
		
		try {
			StringBuilder sql = new StringBuilder();
			
			sql.append(" select count(*) ");
			sql.append(" from examerequisicaohash ");
			sql.append(" where fil_codigo = ").append(codFilial);
			sql.append(" and req_codigo = ").append(codRequisicao);
			sql.append(" and exa_codigo = '").append(codExame).append("'");
			// Here mco_codigo is compared as a quoted string.
			sql.append(" and mco_codigo = '").append(codMaterial).append("'");
			
			rs = st.executeQuery(sql.toString());
			
			if (rs.next()) {
				return rs.getInt(1);
			}
		
		} finally {
			DBUtil.fecharResultSet(rs);
		}
		
		return 1;
	}

	/**
	 * Builds the same insert as insereIntegracaoHospital but runs it through
	 * DBUtil.executePerformance and does not itself commit or roll back, so the transaction stays
	 * with the caller.
	 */
	public void insereIntegracaoHospitalSemCommit(Statement st, ProtocoloIntegracaoHospital protocolo, String filial, String tipoOperacao, String xmlOperacao) 
			throws Exception {
		StringBuilder bufs = new StringBuilder();
		// The sequence name embeds the branch as an int, so a non-numeric filial throws
		// NumberFormatException and leading zeros drop; for example, "007" gives
		// exportaintegracaohospital_7_sequence.
		bufs.append("select nextval('exportaintegracaohospital_")
			.append(Integer.parseInt(filial)).append("_sequence') ");
		
		ResultSet rs = null;
		Integer codigo = 0;
		try {
			rs = st.executeQuery(bufs.toString());
			rs.next();
			// codigo becomes eih_codigo, the key that the log row is linked to.
			codigo = rs.getInt("nextval");
		} catch (SQLException e1) {
			throw new Exception("Não foi possível obter o próximo valor da sequência de integração com o hospital WarelineBD.\n"+e1.getMessage(), e1);
		}
		StringBuilder buf = new StringBuilder();
		buf.append(" insert into exportaintegracaohospital ");
		buf.append(" (fil_codigo, eih_codigo, eih_datahora, eih_operacao, eih_tipooperacao, eih_exportado, req_codigo, exa_codigo, mco_codigo) ");
		buf.append("     values (").append(filial);
		buf.append(" , ").append(codigo);
		buf.append(" , current_timestamp ");
		buf.append(" , '").append(xmlOperacao).append("' ");
		buf.append(" , '").append(tipoOperacao).append("' ");
		buf.append(" , false ");
		// These key columns are taken from the XML, so xmlOperacao must contain codReq, codExa and
		// codMat tags; a missing opening tag makes getTagValue throw
		// ArrayIndexOutOfBoundsException.
		buf.append(" , ").append(getTagValue(xmlOperacao, "codReq"));
		buf.append(" , '").append(getTagValue(xmlOperacao, "codExa")).append("'");
		buf.append(" , ").append(getTagValue(xmlOperacao, "codMat")).append(")");

		try {
			// The log is written after the insert so that the select in
			// atualizarLogHospitalSemCommit finds the new entry row.
			DBUtil.executePerformance(filial, st, buf.toString(), false);
			atualizarLogHospitalSemCommit(st, filial, codigo.toString(), "", "P");
		} catch (SQLException e) {
			throw new Exception("Não foi possível inserir entrada de integração com o hospital WarelineBD.\n"+e.getMessage(), e);
		} finally {
			DBUtil.fecharResultSet(rs);
		}
	}
	
	/**
	 * Inserts an entry on the caller's statement, commits it, then writes the P log row. On SQL
	 * failure it rolls back and rethrows wrapped in an Exception with the driver message.
	 */
	public void insereIntegracaoHospital(Statement st, ProtocoloIntegracaoHospital protocolo, String filial, String tipoOperacao, String xmlOperacao)
			throws Exception {
		StringBuilder bufs = new StringBuilder();
		bufs.append("select nextval('exportaintegracaohospital_")
			.append(Integer.parseInt(filial)).append("_sequence') ");
		
		ResultSet rs = null;
		Integer codigo = 0;
		try {
			rs = st.executeQuery(bufs.toString());
			rs.next();
			codigo = rs.getInt("nextval");
		} catch (SQLException e1) {
			throw new Exception("Não foi possível obter o próximo valor da sequência de integração com o hospital WarelineBD.\n"+e1.getMessage(), e1);
		}
		StringBuilder buf = new StringBuilder();
		buf.append(" insert into exportaintegracaohospital ");
		buf.append(" (fil_codigo, eih_codigo, eih_datahora, eih_operacao, eih_tipooperacao, eih_exportado, req_codigo, exa_codigo, mco_codigo) ");
		buf.append("     values (").append(filial);
		buf.append(" , ").append(codigo);
		buf.append(" , current_timestamp ");
		buf.append(" , '").append(xmlOperacao).append("' ");
		buf.append(" , '").append(tipoOperacao).append("' ");
		buf.append(" , false ");
		// As in the uncommitted variant, the key columns are parsed from the XML.
		buf.append(" , ").append(getTagValue(xmlOperacao, "codReq"));
		buf.append(" , '").append(getTagValue(xmlOperacao, "codExa")).append("'");
		buf.append(" , ").append(getTagValue(xmlOperacao, "codMat")).append(")");

		try {
			st.execute(buf.toString());
			st.getConnection().commit();
			// The log step runs after the commit, so a failure here triggers a rollback that
			// cannot undo the entry already committed.
			atualizarLogHospitalSemCommit(st, filial, codigo.toString(), "", "P");
		} catch (SQLException e) {
			try {
				st.getConnection().rollback();
			} catch(SQLException e1) {}
			throw new Exception("Não foi possível inserir entrada de integração com o hospital WarelineBD.\n"+e.getMessage(), e);
		}
	}
	
	/**
	 * Returns true only for a non-excluded requisition with a non-excluded exam row for this exam
	 * and material whose TISS flag is true and TISS date is set. It returns false when no row
	 * matches.
	 */
	public boolean exameIntegrado(Statement st, String codFilial, String codigoConvenio, String codRequisicao, String codExame, String codMaterial) 
			throws SQLException {
			StringBuilder sql = new StringBuilder();
			
			sql.append(" select exr_solicitadotiss, exr_datasolicitadotiss ");
			sql.append(" from requisicao r ");
			sql.append(" left join examerequisicao exr on r.fil_codigo = exr.fil_codigo and r.req_codigo = exr.req_codigo ");
			sql.append(" where r.req_excluida = false ");
			sql.append(" and exr.exr_excluido = false ");
			sql.append(" and r.fil_codigo = ").append(codFilial);
			sql.append(" and r.req_codigo = ").append(codRequisicao);
			sql.append(" and exr.exa_codigo = '").append(codExame).append("'");
			sql.append(" and exr.mco_codigo = ").append(codMaterial);
			
			ResultSet rs = st.executeQuery(sql.toString());
			boolean integrado = false;
			
			if (rs.next()) {
				// getBoolean reads an SQL NULL flag as false.
				integrado = rs.getBoolean("exr_solicitadotiss") && rs.getDate("exr_datasolicitadotiss") != null;
			}
			
			DBUtil.fecharResultSet(rs);
			
			return integrado;
	}
	
	/**
	 * Writes the log row the same way as the uncommitted variant, then calls Conexao.arquivaSQL.
	 */
	protected static void atualizarLogHospital(Statement st, String codFilial,
			String codLog, String retorno, String enviado) throws SQLException {
		
		atualizarLogHospitalSemCommit(st, codFilial, codLog, retorno, enviado);
		
		Conexao.arquivaSQL();
	}

	/**
	 * When the entry exists, inserts a log row with situation enviado if none exists yet for
	 * (codFilial, codLog), storing the entry's XML as lei_retorno and ignoring retorno. Otherwise
	 * it updates lei_retorno, the situation and the timestamp.
	 */
	protected static void atualizarLogHospitalSemCommit(Statement st,
			String codFilial, String codLog, String retorno, String enviado)
			throws SQLException {
		
		// The log lookup runs before the select below because both share st, and executing again
		// on a Statement closes its open ResultSet.
		Integer log = existeLogIntegracaoHospital(st, codLog, codFilial);
		
		StringBuilder buf = new StringBuilder();

		buf.append("select fil_codigo, eih_codigo, eih_datahora, eih_operacao ");
		buf.append("from exportaintegracaohospital where fil_codigo = ").append(codFilial);
		buf.append(" and eih_codigo = ").append(codLog);
		
		ResultSet rs = null;
		rs = st.executeQuery(buf.toString());

		if (rs != null && rs.next()) {
			buf = new StringBuilder();
			// log is the existing lei_codigo, or 0 when there is none, so a stored lei_codigo of 0
			// or below is treated as absent and another row is inserted.
			if (log <= 0) {
				buf.append(" insert into  logexportaintegracaohospital(fil_codigo, eih_codigo,");
				buf.append("lei_datahora, lei_situacao, lei_retorno)values('");
				buf.append(codFilial).append("','");
				buf.append(codLog).append("',");
				buf.append("current_timestamp").append(",'");
				buf.append(enviado).append("','");
				// The XML is read from rs here, before executePerformance reuses st.
				buf.append(rs.getString("eih_operacao")).append("')");
			}
			else{
				buf.append(" update logexportaintegracaohospital set lei_retorno = '");
				buf.append(retorno).append("' ");
				buf.append(", lei_datahora = current_timestamp, lei_situacao = '").append(enviado).append("' ");
				buf.append("where fil_codigo = ").append(codFilial);
				buf.append(" and eih_codigo = ").append(codLog);
			}
		}
		
		if (!buf.toString().isEmpty()) {
			DBUtil.executePerformance(codFilial, st, buf.toString(), false);
		}
		
		DBUtil.fecharResultSet(rs);
	}
	
	/**
	 * Returns lei_codigo of the first log row for this entry and branch, or 0 when none exists.
	 */
	private static Integer existeLogIntegracaoHospital(Statement st, String codLog, String codFilial)
			throws SQLException {
		
		Funcoes.getDataHora();
		StringBuilder buf = new StringBuilder();
		
		buf.append(" select lei_codigo from logexportaintegracaohospital ");
		buf.append("where eih_codigo = ");
		buf.append(codLog);
		buf.append(" and fil_codigo = ").append(codFilial);
		
		ResultSet rs = null;
		rs = st.executeQuery(buf.toString());
		Integer log = rs.next() ? rs.getInt("lei_codigo") : 0;
		
		DBUtil.fecharResultSet(rs);
		
		return log;
		
	}
	
	// Returns the text between the first <tagName> and the following </tagName>
	private static String getTagValue(String xml, String tagName) {
		// Tag names are used as regex patterns by split. For example, "<codReq>15</codReq>" with
		// codReq yields "15", and a missing opening tag throws ArrayIndexOutOfBoundsException.
		return xml.split("<" + tagName + ">")[1].split("</" + tagName + ">")[0];
	}
}
