/*
 * Reads and writes the database rows used when importing external lab results for requisition
 * exams. It loads the external lab settings for the default branch and finds the
 * loteexternoexamerequisicaodesm rows that link a parent exam to its child exams. It saves a PDF
 * result with an update-or-insert and marks the requisition exam as typed or as conferred. It also
 * resolves an exam's exr_situacao across one or more requisitions. Each method builds its SQL as a
 * string, passing numeric codes through numero and text through StringUtil.textoDBEscape. Each
 * gets its own Statement from Conexao and closes it when done; the writing paths call arquivaSQL
 * on success and anulaSQL on failure.
 */
package evtevex.model.dao.util.parsers.pardini;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.Exame;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.consultas.ConfiguracaoExameHPardiniVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ImportacaoResultadoHPardiniDao {

	/**
	 * ASPA closes the quoted login and user literals in atualizarExameRequisicao; VIRGULA
	 * separates insert values and requisition lists.
	 */
	private static final String ASPA = "'";
	private static final String VIRGULA = ",";

	/**
	 * When no row matches, the result is a new LabExternoVO with nothing set, not null. Callers
	 * therefore cannot detect a missing lab by a null check.
	 */
	public LabExternoVO pesquisarPorCodLabExterno(int codLabExterno) throws Exception {
		LabExternoVO vo = new LabExternoVO();
		Statement st = Conexao.getStatement();
		StringBuilder sql = new StringBuilder(" select ");
		sql.append(" fil_codigo, ");
		sql.append(" lae_codigo, ");
		sql.append(" lae_configuracao, ");
		// coalesce turns a null flag into false, so getBoolean below never sees a null flag.
		sql.append(" coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, ");
		sql.append(" usr_codconferir, ");
		sql.append(" lae_codigomodeloweb ");
		sql.append(" from labexterno ");
		// The lab is looked up only within Variaveis.filialPadrao, not within a branch passed by
		// the caller.
		sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		sql.append(" and lae_codigo = ").append(codLabExterno);
		try {

			ResultSet rs = ConexaoTemporaria.executeQuery(st, sql);
			if (rs.next()) {
				FilialVO filial = new FilialVO();
				filial.setCodigo(rs.getInt("fil_codigo"));
				vo.setCodigo(rs.getInt("lae_codigo"));
				vo.setFilial(filial);
				vo.setConferirAutomatico(rs.getBoolean("lae_conferirautomatico"));
				vo.setCodigoUsuarioConferir(rs.getString("usr_codconferir"));
				// By the JDBC contract, a null lae_codigomodeloweb is read as 0.
				vo.setCodigoModeloWeb(rs.getInt("lae_codigomodeloweb"));
			}
		} catch (Exception e) {
			ConexaoTemporaria.anulaSQL();
			throw e;
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
		return vo;
	}

	/**
	 * reg must hold fil_codigo, req_codigo, examePai, mco_codigo and lae_codigo. The method
	 * returns one VO per child row, carrying the child's codes (the kodigo columns), the support
	 * request code and the child's external lab XML. The list is empty when nothing matches.
	 */
	public List<ConfiguracaoExameHPardiniVO> pesquisarExamesDesmembradosNoLote(Registro reg) throws SQLException {
		List<ConfiguracaoExameHPardiniVO> desmembrados = new ArrayList<ConfiguracaoExameHPardiniVO>();
		StringBuilder sql = new StringBuilder(" select ");
		sql.append(" ldesm.fil_kodigo, ldesm.req_codigo, ldesm.exa_kodigo, ldesm.mco_kodigo, ler.leq_codigoreqapoio,  exlabext.ele_xmllabexterno ");
		sql.append(" from loteexternoexamerequisicaodesm ldesm ");
		sql.append(" left join loteexternoexamerequisicao leer ");
		sql.append(" on ldesm.fil_kodigo = leer.fil_kodigo ");
		sql.append(" and ldesm.fil_codigo = leer.fil_codigo ");
		sql.append(" and ldesm .lex_codigo = leer.lex_codigo ");
		sql.append(" and ldesm.req_codigo = leer.req_codigo ");
		sql.append(" and ldesm.exa_codigo = leer.exa_codigo ");
		sql.append(" and ldesm.mco_codigo = leer.mco_codigo ");
		sql.append(" left join loteexternorequisicao ler ");
		sql.append(" on leer.fil_kodigo = ler.fil_kodigo ");
		sql.append(" and leer.fil_codigo = ler.fil_codigo ");
		sql.append(" and leer .lex_codigo = ler.lex_codigo ");
		sql.append(" and leer.req_codigo = ler.req_codigo ");
		sql.append(" left join examematcoletalabexterno exlabext ");
		sql.append(" on ldesm.fil_kodigo = exlabext.fil_codigo ");
		sql.append(" and ldesm.exa_kodigo = exlabext.exa_codigo ");
		sql.append(" and ldesm.mco_kodigo  = exlabext.mco_codigo ");
		sql.append(" and ldesm.lae_codigo = exlabext.lae_codigo ");
		// The parent side is matched on exa_codigo/mco_codigo with reg's examePai, while
		// fil_kodigo selects the branch of the child rows.
		sql.append(" where ldesm.fil_kodigo = ").append(reg.getInt("fil_codigo"));
		sql.append(" and ldesm.req_codigo = ").append(reg.getInt("req_codigo"));
		sql.append(" and ldesm.exa_codigo = ").append(StringUtil.textoDBEscape(reg.getString("examePai")));
		sql.append(" and ldesm.mco_codigo = ").append(reg.getInt("mco_codigo"));
		sql.append(" and ldesm.lae_codigo = ").append(reg.getInt("lae_codigo"));
		// The estorno date and user must both be null to pass. Because the joins are left joins, a
		// row with no matching leer or ler also passes, since those columns come back null.
		sql.append(" and leer.ler_datahoraestorno  is null and leer.usr_codestorno is null ");
		sql.append(" and ler.leq_dataestorno is null and ler.usr_codestorno  is null ");

		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, sql.toString());
			while (rs.next()) {
				ConfiguracaoExameHPardiniVO confExame = new ConfiguracaoExameHPardiniVO();
				confExame.setCodigoExame(rs.getString("exa_kodigo"));
				confExame.setCodigoFilial(rs.getString("fil_kodigo"));
				confExame.setCodigoMaterial(rs.getString("mco_kodigo"));
				confExame.setCodigoRequisicao(rs.getString("req_codigo"));
				confExame.setCodPedApoio(rs.getString("leq_codigoreqapoio"));
				confExame.setConfigExameHPardini(rs.getString("ele_xmllabexterno"));
				desmembrados.add(confExame);
			}
		} finally {
			Conexao.fecharStatement(st);
		}
		return desmembrados;
	}

	/**
	 * This is an update-or-insert keyed on branch, requisition, exam and material. A select probes
	 * for an existing row, then the builder is reused for either an update of ert_resultadopdf or
	 * an insert of all five columns. A non-numeric code makes numero throw before any write; the
	 * catch calls anulaSQL and rethrows.
	 */
	public void salvarResultadoPDF(ConfiguracaoExameHPardiniVO configExameHPardini, String resultadoPDF) throws SQLException {

		Statement st = Conexao.getStatement();
		try {
			// The PDF text is escaped once and reused in both the update and the insert branches.
			String resultado = StringUtil.textoDBEscape(resultadoPDF);
			StringBuilder sql = new StringBuilder();
			String condicaoWhere = getCondicaoWhere(configExameHPardini);
			sql.append(" select 1 as resultado from examerequisicaoresultado");
			sql.append(condicaoWhere);
			ResultSet rs = Conexao.executeQuery(st, sql.toString());
			// The builder is cleared so the write statement does not carry the probe select.
			sql.delete(0, sql.length());

			if (rs.next()) {
				sql.append(" update examerequisicaoresultado set");
				sql.append(" ert_resultadopdf = ").append(resultado);
				sql.append(condicaoWhere);
			} else {
				sql.append(" insert into examerequisicaoresultado (fil_codigo, exa_codigo, mco_codigo, req_codigo, ert_resultadopdf) ");
				sql.append(" values (");
				sql.append(numero(configExameHPardini.getCodigoFilial())).append(VIRGULA);
				sql.append(StringUtil.textoDBEscape(configExameHPardini.getCodigoExame())).append(VIRGULA);
				sql.append(numero(configExameHPardini.getCodigoMaterial())).append(VIRGULA);
				sql.append(numero(configExameHPardini.getCodigoRequisicao())).append(VIRGULA);
				sql.append(resultado).append(" );");

			}
			// The branch code is passed to executeUpdate along with the statement.
			Conexao.executeUpdate(configExameHPardini.getCodigoFilial(), st, sql.toString());
			Conexao.arquivaSQL();
		} catch (Exception e) {
			Conexao.anulaSQL();
			throw e;
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * exr_resultadoempdf is always set, and the typing time and user come from Variaveis.login.
	 * The two conditions are exact complements, so exr_situacao is written exactly once. For
	 * example, with conferirAutomatico true and an empty user it becomes 'L'; with true and user
	 * "7" it becomes 'C', and the sign time and user are set.
	 */
	public void atualizarExameRequisicao(ConfiguracaoExameHPardiniVO configExameHPardini, boolean conferirAutomatico, String codigoUsuarioConferenciaAutomatica) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append(" update examerequisicao set exr_resultadoempdf = true, ");
		if (!conferirAutomatico || Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica)) {
			// The trailing comma here lets exr_datadigita follow directly.
			sql.append(" exr_situacao = '").append("L").append("', ");
		}
		sql.append(" exr_datadigita = current_timestamp, ");
		sql.append(" usr_coddigitador = '").append(Variaveis.login).append(ASPA);

		if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica)) {
			// The leading comma joins this branch onto the quoted login closed just above.
			sql.append(" ,exr_situacao = '").append("C").append("', ");
			sql.append(" exr_dataassina = current_timestamp, ");
			sql.append(" usr_codassina = '").append(codigoUsuarioConferenciaAutomatica).append(ASPA);
		}

		sql.append(getCondicaoWhere(configExameHPardini));
		Statement st = Conexao.getStatement();
		try {
			Conexao.executeUpdate(configExameHPardini.getCodigoFilial(), st, sql.toString());
			Conexao.arquivaSQL();
		} catch (Exception e) {
			Conexao.anulaSQL();
			throw e;
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Returns null when no statement is available or no row matches. Only the first row is read.
	 * Alias p supplies the XML of the child exam (the kodigo columns) and alias pai supplies the
	 * parent's XML. The result is a parent ExameDesmembrado holding a single child built from the
	 * caller's exaFilho and mcoFilho.
	 */
	public ExameDesmembrado pesquisarExameDesmembradoNoLote(String filial, String reqCodigo, String laeCodigo, String exaFilho, String mcoFilho) throws SQLException {
		Statement st = Conexao.getStatement();
		try {
			if (st == null)
				return null;

			StringBuilder buf = new StringBuilder();
			buf.append(" select a.exa_codigo ,a.mco_codigo ,p.ele_xmllabexterno, pai.ele_xmllabexterno as xmllabexternopai ");
			buf.append(" from loteexternoexamerequisicaodesm a ");
			buf.append(" left join examematcoletalabexterno p on a.fil_kodigo = p.fil_codigo and a.exa_kodigo = p.exa_codigo and a.mco_kodigo = p.mco_codigo and a.lae_codigo = p.lae_codigo ");
			buf.append(" left join examematcoletalabexterno pai on a.fil_kodigo = pai.fil_codigo and a.exa_codigo = pai.exa_codigo and a.mco_codigo = pai.mco_codigo and a.lae_codigo = pai.lae_codigo ");
			buf.append(" where a.fil_kodigo = ").append(numero(filial));
			buf.append(" and a.req_codigo  = ").append(numero(reqCodigo));
			buf.append(" and a.exa_kodigo = ").append(StringUtil.textoDBEscape(exaFilho));
			buf.append(" and a.mco_kodigo = ").append(numero(mcoFilho));
			buf.append(" and a.lae_codigo = ").append(numero(laeCodigo));
			ResultSet res = Conexao.executeQuery(st, buf.toString());

			if (!res.next())
				return null;

			ExameDesmembrado ex = new ExameDesmembrado(res.getString("exa_codigo"), res.getInt("mco_codigo"), res.getString("xmllabexternopai"));

			ex.addFilho(new Exame(exaFilho, Integer.parseInt(mcoFilho), res.getString("ele_xmllabexterno")));

			return ex;
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Builds the four-column key, with a leading " where " so callers can append it straight after
	 * the table name or the set clause. For example, filial "1", requisição "200", exame "GLI" and
	 * material "3" give fil_codigo = 1, req_codigo = 200, the escaped GLI, and mco_codigo = 3.
	 */
	private String getCondicaoWhere(ConfiguracaoExameHPardiniVO configExameHPardini) {
		StringBuilder where = new StringBuilder(" where ");
		where.append(" fil_codigo = ").append(numero(configExameHPardini.getCodigoFilial()));
		where.append(" and req_codigo = ").append(numero(configExameHPardini.getCodigoRequisicao()));
		where.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(configExameHPardini.getCodigoExame()));
		where.append(" and mco_codigo = ").append(numero(configExameHPardini.getCodigoMaterial()));
		return where.toString();
	}

	/**
	 * Trims before parsing, so " 12 " gives 12. A null value throws NullPointerException and
	 * non-digits throw NumberFormatException.
	 */
	private static int numero(String valor) {
		return Integer.parseInt(valor.trim());
	}

	/**
	 * With more than one requisition, it first looks for rows where this exam and material is a
	 * child inside those requisitions. If found, it queries the parent's exr_situacao instead. The
	 * result is the first distinct situação, or "" when no non-deleted row matches.
	 */
	public String pesquisarSituacaoExame(String codFilial, String codLabExterno, Integer[] multiguias, String codExame, String codMaterial) throws Exception {
		String situacao = "";
		StringBuilder sql = new StringBuilder();
		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		try {
			// Holds the requisition, exam and material of the last parent row read. Slot 0 stays
			// null when no child row is found.
			String[] examePai = new String[3];
			if (multiguias.length > 1) {

				sql.delete(0, sql.length());
				sql.append(" select req_codigo, exa_codigo, mco_codigo from loteexternoexamerequisicaodesm ");
				sql.append(" where fil_kodigo = ").append(numero(codFilial));
				sql.append(" and lae_codigo = ").append(numero(codLabExterno));
				sql.append(" and exa_kodigo = ").append(StringUtil.textoDBEscape(codExame));
				sql.append(" and mco_kodigo = ").append(numero(codMaterial));
				sql.append(" and req_codigo in ( ");
				// Every requisition code is followed by a comma; the replace below removes the
				// last one, so {10, 11} gives "in ( 10,11)".
				for (Integer guia : multiguias) {
					sql.append(guia).append(VIRGULA);
				}
				sql.replace(sql.length() - 1, sql.length(), "");
				sql.append(")");

				rs = Conexao.executeQuery(st, sql);

				while (rs.next()) {
					// The arguments do not change between iterations, so this check gives the same
					// answer for every row. A non-null situação recorded for the child codes
					// themselves is returned at once, and the parent lookup is skipped.
					String situacaoExameRepetido = validaExamesRepetidos(codFilial, codLabExterno, multiguias, codExame, codMaterial);
					if (situacaoExameRepetido != null) {
						return situacaoExameRepetido;
					}
					examePai[0] = rs.getString("req_codigo");
					examePai[1] = rs.getString("exa_codigo");
					examePai[2] = rs.getString("mco_codigo");
				}
			}

			String codExa = codExame;
			String codMat = codMaterial;

			// Swaps in the parent codes only when a child row was actually found.
			if (!Funcoes.textoVazio(examePai[0])) {
				codExa = examePai[1];
				codMat = examePai[2];
			}
			sql.delete(0, sql.length());
			sql = new StringBuilder(" select distinct(exr_situacao) as exr_situacao from examerequisicao ");
			sql.append(" where exr_excluido = false ");
			sql.append(" and fil_codigo = ").append(numero(codFilial));
			sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(codExa));
			sql.append(" and mco_codigo = ").append(numero(codMat));
			// A single requisition uses equality, and several use the same comma-trimmed in list
			// as above.
			if (multiguias.length == 1) {
				sql.append(" and req_codigo = ").append(multiguias[0]);
			} else {
				sql.append(" and req_codigo in ( ");
				for (Integer guia : multiguias) {
					sql.append(guia).append(VIRGULA);
				}
				sql.replace(sql.length() - 1, sql.length(), "");
				sql.append(")");
			}

			rs = Conexao.executeQuery(st, sql);
			// With several distinct statuses and no order by, the row read first is whichever the
			// database returns first.
			situacao = rs.next() ? rs.getString("exr_situacao") : "";

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			Conexao.fecharStatement(st);
		}

		return situacao;
	}

	/**
	 * Runs the same status query as the end of pesquisarSituacaoExame, but with the caller's codes
	 * unchanged. It returns null rather than "" when no row matches, and the caller reads null as
	 * "no situação of its own".
	 */
	private String validaExamesRepetidos(String codFilial, String codLabExterno, Integer[] multiguias, String codExame, String codMaterial) throws SQLException {
		Statement st = Conexao.getStatement();
		String situacao = "";
		StringBuilder sql = new StringBuilder(" select distinct(exr_situacao) as exr_situacao from examerequisicao ");
		sql.append(" where exr_excluido = false ");
		sql.append(" and fil_codigo = ").append(numero(codFilial));
		sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(codExame));
		sql.append(" and mco_codigo = ").append(numero(codMaterial));
		if (multiguias.length == 1) {
			sql.append(" and req_codigo = ").append(multiguias[0]);

		} else {
			sql.append(" and req_codigo in ( ");
			for (Integer guia : multiguias) {
				sql.append(guia).append(VIRGULA);
			}
			sql.replace(sql.length() - 1, sql.length(), "");
			sql.append(")");
		}

		ResultSet rs = Conexao.executeQuery(st, sql);
		situacao = rs.next() ? rs.getString("exr_situacao") : null;

		Conexao.fecharStatement(st);

		return situacao;
	}

}
