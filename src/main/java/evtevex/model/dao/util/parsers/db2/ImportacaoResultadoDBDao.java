/*
 * Reads and updates exam-request rows for importing external laboratory results, building SQL text
 * from caller-supplied codes and running it through the shared Conexao statement helpers. Most
 * queries follow "desmembramento" links in examematcoletalabextdesm, where a main exam/material
 * pair (exa_codigo, mco_codigo) maps to child codes in exa_kodigo/mco_kodigo. Some methods wrap
 * those children in ExameDesmembrado objects. Others work back from a child code or an
 * external-lab code to the main exam stored on the request. Every query method gets its own
 * Statement from Conexao and hands it to Conexao.fecharStatement. The update method instead runs
 * on a Statement the caller owns and leaves it open.
 */
package evtevex.model.dao.util.parsers.db2;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.Exame;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ImportacaoResultadoDBDao {

	/**
	 * Column names shared by the result-set reads below, so each column is read under the same
	 * label as in the select lists.
	 */
	private static final String MCO_CODIGO = "mco_codigo";
	private static final String EXA_CODIGO = "exa_codigo";

	/**
	 * Returns one ExameDesmembrado for each main exam of request reqCodigo in branch filial whose
	 * split for lab laeCodigo has the child exaFilho/mcoFilho. Each holds a single child carrying
	 * that child's external-lab XML. filial, reqCodigo, mcoFilho and laeCodigo go into the SQL
	 * unquoted, so they must be numeric text. Only exaFilho is escaped as a string literal. Errors
	 * are logged through ErrorLogger and not thrown, so callers get whatever rows were built
	 * before the failure, possibly none.
	 */
	public List<ExameDesmembrado> pesquisarExamesDesmembradosDB(String filial, String reqCodigo, String laeCodigo, String exaFilho, String mcoFilho) {
		List<ExameDesmembrado> exameDesmembrado = new ArrayList<ExameDesmembrado>();
		// When no statement is available the query is skipped and the empty list is returned.
		Statement st = Conexao.getStatement();
		ResultSet res = null;
		try {
			if (st != null) {
				StringBuilder buf = new StringBuilder();
				buf.append(" select a.exa_codigo ");
				buf.append("       ,a.mco_codigo ");
				buf.append("       ,p.ele_xmllabexterno ");
				buf.append("   from examerequisicao a ");
				buf.append("   join examematcoletalabextdesm e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo ");
				// The second join uses the child codes from e to reach the external-lab row p,
				// which holds the XML for the child exam under the same branch and lab.
				buf.append("   join examematcoletalabexterno p on e.fil_codigo = p.fil_codigo and e.exa_kodigo = p.exa_codigo and e.mco_kodigo = p.mco_codigo and e.lae_codigo = p.lae_codigo ");
				buf.append("  where a.fil_codigo = ").append(filial);
				buf.append("    and a.req_codigo  = ").append(reqCodigo);
				buf.append("    and e.exa_kodigo = ").append(StringUtil.textoDBEscape(exaFilho)).append(" ");
				buf.append("    and e.mco_kodigo = ").append(mcoFilho);
				buf.append("    and e.lae_codigo = ").append(laeCodigo);
				res = Conexao.executeQuery(st, buf.toString());

				while (res.next()) {
					ExameDesmembrado ex = new ExameDesmembrado(res.getString(EXA_CODIGO), res.getInt(MCO_CODIGO));
					// mcoFilho is parsed for every row, so non-numeric text throws
					// NumberFormatException on the first row. It is caught below, leaving the list
					// empty.
					ex.addFilho(new Exame(exaFilho, Integer.parseInt(mcoFilho), res.getString("ele_xmllabexterno")));
					exameDesmembrado.add(ex);
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ImportacaoResultadoDB: 261");
		} finally {
			Conexao.fecharStatement(st);
		}
		return exameDesmembrado;
	}

	/**
	 * Runs the same query as pesquisarExamesDesmembradosDB but also selects e.mco_kodigo. The
	 * child's material code is read from that column instead of parsing mcoFilho. The where clause
	 * pins e.mco_kodigo to mcoFilho, so the value is the same, but no Integer.parseInt runs here.
	 */
	public List<ExameDesmembrado> pesquisarExamesDesmembradosDBWS(String filial, String reqCodigo, String laeCodigo, String exaFilho, String mcoFilho) {
		List<ExameDesmembrado> exameDesmembrado = new ArrayList<ExameDesmembrado>();
		Statement st = Conexao.getStatement();
		ResultSet res = null;
		try {
			if (st != null) {
				StringBuilder buf = new StringBuilder();
				buf.append(" select a.exa_codigo ");
				buf.append("       ,a.mco_codigo ");
				buf.append("       ,e.mco_kodigo ");
				buf.append("       ,p.ele_xmllabexterno ");
				buf.append("   from examerequisicao a ");
				buf.append("   join examematcoletalabextdesm e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo ");
				buf.append("   join examematcoletalabexterno p on e.fil_codigo = p.fil_codigo and e.exa_kodigo = p.exa_codigo and e.mco_kodigo = p.mco_codigo and e.lae_codigo = p.lae_codigo ");
				buf.append("  where a.fil_codigo = ").append(filial);
				buf.append("    and a.req_codigo  = ").append(reqCodigo);
				buf.append("    and e.exa_kodigo = ").append(StringUtil.textoDBEscape(exaFilho)).append(" ");
				buf.append("    and e.mco_kodigo = ").append(mcoFilho);
				buf.append("    and e.lae_codigo = ").append(laeCodigo);
				res = Conexao.executeQuery(st, buf.toString());

				while (res.next()) {
					ExameDesmembrado ex = new ExameDesmembrado(res.getString(EXA_CODIGO), res.getInt(MCO_CODIGO));
					ex.addFilho(new Exame(exaFilho,res.getInt("mco_kodigo"),res.getString("ele_xmllabexterno")));
					exameDesmembrado.add(ex);
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ImportacaoResultadoDB: 261");
		} finally {
			Conexao.fecharStatement(st);
		}
		return exameDesmembrado;
	}

	/**
	 * Builds an ExameDesmembrado for examePrincipal and adds every child (exa_kodigo, mco_kodigo)
	 * registered for it under branch codFilial and lab codigoLabExterno. The result is never null.
	 * With no matching rows it simply has no children. SQLException reaches the caller.
	 */
	public ExameDesmembrado pesquisarExameDesmembradoPorExamePrincipal(String codFilial, int codigoLabExterno, ExameDesmembrado examePrincipal) throws SQLException {

		StringBuilder sql = new StringBuilder(" select ");
		sql.append(" exa_codigo, mco_codigo, exa_kodigo, mco_kodigo ");
		sql.append(" from examematcoletalabextdesm ");
		sql.append(" where fil_codigo = ").append(codFilial);
		sql.append(" and lae_codigo = ").append(codigoLabExterno);
		sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(examePrincipal.getCodigoExame()));
		sql.append("   and mco_codigo = ").append(examePrincipal.getCodigomaterial());

		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, sql);

		ExameDesmembrado desmembrado = new ExameDesmembrado(examePrincipal.getCodigoExame(), examePrincipal.getCodigomaterial());
		while (rs.next()) {
			// Rechecks each row against the main exam in Java. String.equals makes the exam
			// comparison case-sensitive, and a null exa_codigo in a row would throw here.
			if (rs.getString(EXA_CODIGO).equals(examePrincipal.getCodigoExame()) && rs.getInt(MCO_CODIGO) == examePrincipal.getCodigomaterial()) {
				desmembrado.addFilho(new Exame(rs.getString("exa_kodigo"), rs.getInt("mco_kodigo")));
			}
		}

		Conexao.fecharStatement(st);

		return desmembrado;
	}

	/**
	 * Clears the partial result of one examerequisicao row identified by branch, request, exam and
	 * material. It sets an empty situation and nulls the entry date, typist and result.
	 * Statement.execute returns true only when the first result is a ResultSet, so for this UPDATE
	 * it yields false and the boolean does not say whether a row changed.
	 */
	public boolean atualizarExameRequisicaoRemoveResultadoParcial(Statement st, ExameRequisicaoVO exameReq) throws SQLException {
		StringBuilder sql = new StringBuilder(" update examerequisicao set ");
		sql.append(" exr_situacao = '', ");
		sql.append(" exr_datadigita = null, ");
		sql.append(" usr_coddigitador = null, ");
		sql.append(" exr_resultado = null ");
		sql.append(" where fil_codigo =  ").append(exameReq.getFilial().getCodigo());
		sql.append("  and req_codigo = ").append(exameReq.getRequisicao());
		sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exameReq.getExame().getCodigo()));
		sql.append(" and mco_codigo =  ").append(exameReq.getMaterial().getCodigo());
		return st.execute(sql.toString());
	}

	/**
	 * Returns the exr_situacao of exam codExame/codMaterial across the requests in multiguias, or
	 * "" when no row matches. With more than one request it first checks
	 * loteexternoexamerequisicaodesm for a main exam the code was split from, and then reports
	 * that main exam's situation instead. Exceptions are printed and rethrown after the statement
	 * is closed.
	 */
	public String pesquisarSituacaoExame(String codFilial, String codLabExterno, Integer[] multiguias, String codExame, String codMaterial) throws SQLException {
		String situacao = "";

		StringBuilder sql = new StringBuilder();
		Statement st = Conexao.getStatement();
		ResultSet rs = null;

		try {
			// exame pai do desmembramento: requisição, exame e material
			String[] examePai = new String[3];
			// With a single request the split lookup is skipped, so the exam is always queried
			// under its own codes.
			if(multiguias.length > 1) {
				sql.delete(0, sql.length());
				sql.append(" select req_codigo, exa_codigo, mco_codigo from loteexternoexamerequisicaodesm ");
				sql.append(" where fil_kodigo = ").append(codFilial);
				sql.append(" and lae_codigo = ").append(codLabExterno);
				sql.append(" and exa_kodigo = ").append(StringUtil.textoDBEscape(codExame));
				sql.append(" and mco_kodigo = ").append(codMaterial);
				sql.append("  and req_codigo in ( ");
				
				for (Integer guia : multiguias) {
					sql.append(guia).append(",");					
				}
	
				// Drops the trailing comma of the IN list, e.g. guides {10, 11} give "10,11," and
				// then "10,11".
				sql.replace(sql.length() - 1, sql.length(), "");
				sql.append(")");
				rs = Conexao.executeQuery(st, sql);

				while(rs.next()) {
					// Its arguments do not depend on the row, so every iteration runs the same
					// query. The first non-null answer returns at once, and the parent codes are
					// never used in that case.
					String situacaoExameRepetido = validaExamesRepetidos(codFilial, multiguias, codExame, codMaterial);
					if(situacaoExameRepetido != null) {
						return situacaoExameRepetido;
					}
					
					// If several split rows match, the parent from the last row read is the one
					// kept.
					examePai[0] = rs.getString("req_codigo");
					examePai[1] = rs.getString(EXA_CODIGO);
					examePai[2] = rs.getString(MCO_CODIGO);
				}
			}

			String codExa = codExame;
			String codMat = codMaterial;

			// Parent codes replace the given ones only when a split row filled examePai[0].
			if(!Funcoes.textoVazio(examePai[0])) {
				codExa = examePai[1];
				codMat = examePai[2];
			}

			sql.delete(0, sql.length());
			// Only the first distinct situation is read, and the query has no ORDER BY. When
			// requests disagree, the database's row order decides which situation is returned.
			sql = new StringBuilder(" select distinct(exr_situacao) as exr_situacao from examerequisicao ");
			sql.append(" where exr_excluido = false ");					
			sql.append(" and fil_codigo = ").append(codFilial);		
			sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(codExa));
			sql.append(" and mco_codigo = ").append(codMat);

			if(multiguias.length == 1) {
				sql.append(" and req_codigo = ").append(multiguias[0]);
			} else {
				sql.append(" and req_codigo in ( ");

				for (Integer guia : multiguias) {
					sql.append(guia).append(",");					
				}

				sql.replace(sql.length() - 1, sql.length(), "");
				sql.append(")");
			}

			rs = Conexao.executeQuery(st, sql);

			situacao = rs.next() ? rs.getString("exr_situacao") : "";

		} catch(Exception e) {
			// Rethrowing e fits the declared throws SQLException because the try block throws no
			// other checked exception.
			e.printStackTrace();
			throw e;
		}  finally {
			Conexao.fecharStatement(st);
		}

	
		return situacao;
	}

	/**
	 * Returns the first distinct situation of the exam in the given requests, or null when none is
	 * found. The null lets pesquisarSituacaoExame tell "no row" apart from a real situation. A row
	 * matches when its own exam code equals codExame or when a split row reached through the join
	 * chain has codExame as its child code.
	 */
	private String validaExamesRepetidos(String codFilial, Integer[] multiguias, String codExame, String codMaterial) throws SQLException {

		Statement st = Conexao.getStatement();
		String situacao = "";

		StringBuilder sql = new StringBuilder(" select distinct(a.exr_situacao) as exr_situacao from examerequisicao a ");

		// The left joins go from the request's exams through the external batch and lab rows to
		// the split table ed. Their only use is to let the where clause test ed.exa_kodigo.
		sql.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo");
		sql.append(" left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_kodigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo");
		sql.append(" left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo");

		sql.append(" left join examematcoletalabextdesm ed on f.fil_codigo = b.fil_codigo and b.mco_codigo = ed.mco_codigo and ed.exa_codigo = b.exa_codigo");

		sql.append(" where a.exr_excluido = false ");					
		sql.append(" and a.fil_codigo = ").append(codFilial);		
		sql.append(" and (a.exa_codigo = ").append(StringUtil.textoDBEscape(codExame)).append(" or ed.exa_kodigo = ").append( StringUtil.textoDBEscape(codExame)).append(")");
		// Material is matched only on a.mco_codigo, so the split join widens the exam-code test
		// but not the material test.
		sql.append(" and a.mco_codigo = ").append(codMaterial);

		if(multiguias.length == 1) {
			sql.append(" and a.req_codigo = ").append(multiguias[0]);
		} else {				
			sql.append(" and a.req_codigo in ( ");

			for (Integer guia : multiguias) {
				sql.append(guia).append(",");					
			}

			sql.replace(sql.length() - 1, sql.length(), "");
			sql.append(")");
		}

		ResultSet rs = Conexao.executeQuery(st, sql);

		situacao = rs.next() ? rs.getString("exr_situacao") : null;

		Conexao.fecharStatement(st);

		return situacao;
	}
	
	/**
	 * Finds the local exam/material pair for an imported exam in the requests in multiguias and
	 * returns it as "exam-material", e.g. "ABC-3", or "" when nothing matches. If the Registro has
	 * both exa_codigo and mco_codigo, it matches either the request's own pair or a split child
	 * pair. Otherwise it matches CodigoExameDB against the external-lab XML or a split child code.
	 */
	public String buscaCodigoExameAssociado(String filCodigo, Integer[] multiguias, Registro exame) throws SQLException {
		String retorno = "";

		StringBuilder sql = new StringBuilder("select \n");
		sql.append("  b.exa_codigo as codigoExame, b.mco_codigo as codigoMaterial \n");
		sql.append("from requisicao a \n");
		sql.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
		sql.append("left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo \n");
		sql.append("left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
		sql.append("left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_kodigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo \n");
		sql.append("left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo \n");
		sql.append("left join examematcoletalabextdesm e on f.fil_codigo = e.fil_codigo and f.exa_codigo = e.exa_codigo and f.mco_codigo = e.mco_codigo and f.lae_codigo = e.lae_codigo \n ");
		sql.append("where \n");
		sql.append("  a.fil_codigo = ").append(filCodigo).append(" \n");

		// The single-request branch reads multiguias[0], so the array must not be empty.
		if (multiguias.length > 1) {
			sql.append("and b.req_codigo in ( ");
			for (Integer guia : multiguias) {
				sql.append(guia).append(",");
			}
			sql.replace(sql.length() - 1, sql.length(), "");
			sql.append(") ").append(" and  \n");
		} else {
			sql.append(" and b.req_codigo = ").append(multiguias[0]).append("  and \n");
		}

		sql.append("  a.req_excluida = false and b.exr_excluido = false \n");

		// Explicit codes take priority. The external-code search below runs only when either code
		// is empty.
		if (!Funcoes.textoVazio(exame.getString("exa_codigo")) && !Funcoes.textoVazio(exame.getString("mco_codigo")) ) {
			sql.append(" and ((b.exa_codigo = ").append(StringUtil.textoDBEscape(exame.getString("exa_codigo"))).append(" \n");
			sql.append(" and b.mco_codigo = ").append(exame.getString("mco_codigo")).append(") \n");
			sql.append(" or (e.exa_kodigo = ").append(StringUtil.textoDBEscape(exame.getString("exa_codigo"))).append(" \n");
			sql.append(" and e.mco_kodigo = ").append(exame.getString("mco_codigo")).append(")) \n");
		} else {
			sql.append("  and g.ele_xmllabexterno is not null and g.ele_xmllabexterno <> '' \n");
			// With CodigoExameDB "abc" the pattern becomes %<cd_db>ABC</cd_db>%. ilike compares
			// case-insensitively, so it matches the tag in the upper-cased XML. CodigoExameDB must
			// be non-null here, since toUpperCase is called on it.
			sql.append("  and (upper(g.ele_xmllabexterno) ilike ")
			.append(StringUtil.textoDBEscape("%<" + "cd_db" + ">" + exame.getString("CodigoExameDB").toUpperCase() + "</" + "cd_db" + ">%"));
			sql.append(" or e.exa_kodigo = ").append(StringUtil.textoDBEscape(exame.getString("CodigoExameDB").toUpperCase())).append(") ");
		}

		Statement st = Conexao.getStatement();
		ResultSet resultSet = null;

		try {
			resultSet = Conexao.executeQuery(st, sql);

			// Only the first row is used, and the query has no ORDER BY. When several exams match,
			// the database's row order decides the answer.
			if (resultSet.next()) {
				retorno = resultSet.getString("codigoExame") + "-" + resultSet.getString("codigoMaterial"); 
			}
		} finally {
			// The result set is closed before its statement, and both are closed even when the
			// query fails.
			if (resultSet != null) {
				resultSet.close();
			}
			Conexao.fecharStatement(st);
		}

		return retorno;
	}

	/**
	 * Variant of buscaCodigoExameAssociado that joins the split table e by the request's own exam
	 * and material, not by the external batch row. It adds ge, the external-lab row of the child
	 * code. A request holding the main exam is then found when the external code appears in either
	 * the main exam's XML or the child's XML.
	 */
	public String buscaCodigoExameAssociadoComDesm(String filCodigo, Integer[] multiguias, Registro exame) throws SQLException {
		String retorno = "";

		StringBuilder sql = new StringBuilder("select \n");
		sql.append("  b.exa_codigo as codigoExame, b.mco_codigo as codigoMaterial \n");
		sql.append("from requisicao a \n");
		sql.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
		sql.append("left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo \n");
		sql.append("left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
		sql.append("left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_kodigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo \n");
		sql.append("left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo \n");
		sql.append("left join examematcoletalabextdesm e on e.fil_codigo = b.fil_codigo and b.mco_codigo = e.mco_codigo and e.exa_codigo = b.exa_codigo \n");
		// ge reuses the branch and lab from f, so the child's XML is only considered for the same
		// lab as the batch row.
		sql.append("left join examematcoletalabexterno ge on f.fil_codigo = ge.fil_codigo and e.exa_kodigo = ge.exa_codigo and e.mco_kodigo = ge.mco_codigo and f.lae_codigo = ge.lae_codigo \n");
		sql.append("where \n");
		sql.append("  a.fil_codigo = ").append(filCodigo).append(" \n");

		if (multiguias.length > 1) {
			sql.append("and b.req_codigo in ( ");
			for (Integer guia : multiguias) {
				sql.append(guia).append(",");
			}
			sql.replace(sql.length() - 1, sql.length(), "");
			sql.append(") ").append(" and \n");
		} else {
			sql.append(" and b.req_codigo = ").append(multiguias[0]).append(" and \n");
		}

		sql.append("  a.req_excluida = false and b.exr_excluido = false \n");

		if (!Funcoes.textoVazio(exame.getString("exa_codigo")) && !Funcoes.textoVazio(exame.getString("mco_codigo")) ) {
			// Exam and material are each ORed on their own. A main exam code paired with a child
			// material code therefore also matches.
			sql.append(" and (b.exa_codigo = ").append(StringUtil.textoDBEscape(exame.getString("exa_codigo"))).append(" or e.exa_kodigo = ").append(StringUtil.textoDBEscape(exame.getString("exa_codigo"))).append(") \n");
			sql.append(" and (b.mco_codigo = ").append(exame.getString("mco_codigo")).append(" or e.mco_kodigo = ").append(exame.getString("mco_codigo")).append(") \n");
		} else {
			// Both XML branches need the column to be non-empty before the pattern test, mirroring
			// the single-table search above.
			sql.append("  and ((g.ele_xmllabexterno is not null and g.ele_xmllabexterno <> '' \n");
			sql.append("  and upper(g.ele_xmllabexterno) ilike ")
			.append(StringUtil.textoDBEscape("%<" + "cd_db" + ">" + exame.getString("CodigoExameDB").toUpperCase() + "</" + "cd_db" + ">%")).append(")");
			sql.append("  or (ge.ele_xmllabexterno is not null and ge.ele_xmllabexterno <> '' \n");
			sql.append("  and upper(ge.ele_xmllabexterno) ilike ")
			.append(StringUtil.textoDBEscape("%<" + "cd_db" + ">" + exame.getString("CodigoExameDB").toUpperCase() + "</" + "cd_db" + ">%")).append("))");
		}

		Statement st = Conexao.getStatement();
		ResultSet resultSet = null;

		try {
			resultSet = Conexao.executeQuery(st, sql);

			if (resultSet.next()) {
				retorno = resultSet.getString("codigoExame") + "-" + resultSet.getString("codigoMaterial"); 
			}
		} finally {
			if (resultSet != null) {
				resultSet.close();
			}
			Conexao.fecharStatement(st);
		}
		return retorno;
	}

}
