/*
 * Reads and writes exam-request data for results that an external lab delivers as PDF. It does
 * this with SQL text built by concatenation and run on Statements from Conexao.
 * pesquisarExamesFormatoPDFPorData returns ConfiguracaoExameMercolabVO objects carrying filial,
 * request, exam and material codes. salvarResultadoPDF and atualizarExameRequisicao take the same
 * VO and reach their rows through getCondicaoWhere, so both writes hit the same key. The other
 * lookups map split ("desmembrado") exams between parent and child codes, read an exam's status
 * across several guides, and load a request record enriched with layout and formatting data. Each
 * method gets its own Statement and closes it in finally.
 */
package evtevex.laboratorio.util.parsers.mercolabws;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.Exame;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.model.vo.consultas.ConfiguracaoExameMercolabVO;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state, so one instance can serve any number of calls.
 */
public class ImportacaoResultadoMercolabDao {

	/**
	 * Closes the quoted status literal in pesquisarExamesFormatoPDFPorData.
	 */
	private static final String ASPA = "'";
	/**
	 * Separates the values of the insert in salvarResultadoPDF.
	 */
	private static final String VIRGULA = ",";

	/**
	 * Works as an upsert. It first probes examerequisicaoresultado with the four-key where clause,
	 * then updates ert_resultadopdf if a row exists or inserts a new row with the same keys. The
	 * PDF text is escaped once and reused by either branch. On success Conexao.arquivaSQL is
	 * called; on any exception Conexao.anulaSQL runs before the exception is rethrown.
	 */
	public void salvarResultadoPDF(ConfiguracaoExameMercolabVO configExameMercolab, String resultadoPDF) throws SQLException {
		Statement st = Conexao.getStatement();
		try {
			String resultado = StringUtil.textoDBEscape(resultadoPDF);

			StringBuilder sql = new StringBuilder();
			String condicaoWhere = getCondicaoWhere(configExameMercolab);

			sql.append(" select 1 as resultado from examerequisicaoresultado");
			sql.append(condicaoWhere);
			ResultSet rs = Conexao.executeQuery(st, sql.toString());
			// Empties the buffer so the write statement is not appended after the probe select.
			sql.delete(0, sql.length());
			// Only whether a row exists matters here; the constant 1 that was selected is never
			// read.
			if (rs.next()) {
				sql.append(" update examerequisicaoresultado set");
				sql.append(" ert_resultadopdf = ").append(resultado);
				sql.append(condicaoWhere);
			} else {
				// The column order must match the value order below: filial, exam (escaped
				// string), material, request, then the PDF text.
				sql.append(" insert into examerequisicaoresultado (fil_codigo, exa_codigo, mco_codigo, req_codigo, ert_resultadopdf) ");
				sql.append(" values (");
				sql.append(configExameMercolab.getCodigoFilial()).append(VIRGULA);
				sql.append(StringUtil.textoDBEscape(configExameMercolab.getCodigoExame())).append(VIRGULA);
				sql.append(configExameMercolab.getCodigoMaterial()).append(VIRGULA);
				sql.append(configExameMercolab.getCodigoRequisicao()).append(VIRGULA);
				sql.append(resultado).append(" );");
			}
			Conexao.executeUpdate(configExameMercolab.getCodigoFilial(), st, sql.toString());
			Conexao.arquivaSQL();
		} catch (Exception e) {
			Conexao.anulaSQL();
			throw e;
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Builds the four-key filter shared by the probe, update and atualizarExameRequisicao. Filial,
	 * request and material are appended raw as numbers, while the exam code goes through
	 * textoDBEscape because it is text. Example: filial 1, request 500, exam GLI, material 2 gives
	 * " where fil_codigo = 1 and req_codigo = 500 and exa_codigo = <escaped GLI> and mco_codigo =
	 * 2".
	 */
	private String getCondicaoWhere(ConfiguracaoExameMercolabVO configExameMercolab) {
		StringBuilder where = new StringBuilder(" where ");
		where.append(" fil_codigo = ").append(configExameMercolab.getCodigoFilial());
		where.append(" and req_codigo = ").append(configExameMercolab.getCodigoRequisicao());
		where.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(configExameMercolab.getCodigoExame()));
		where.append(" and mco_codigo = ").append(configExameMercolab.getCodigoMaterial());
		return where.toString();
	}

	/**
	 * Sets exr_resultadoempdf to true and records the current login and timestamp as the
	 * digitizer. It then picks exactly one status: 'C' with signing time and user when
	 * conferirAutomatico is true and the user code is non-empty, otherwise 'L'. The two conditions
	 * are exact complements, so exr_situacao is assigned once. Example: conferirAutomatico true
	 * with an empty user code still yields 'L'.
	 */
	public void atualizarExameRequisicao(ConfiguracaoExameMercolabVO configExameMercolab, boolean conferirAutomatico, String codigoUsuarioConferenciaAutomatica) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append(" update examerequisicao set exr_resultadoempdf = true, ");
		if(!conferirAutomatico || Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica)){
			// The trailing comma here keeps the SET list valid, because the digitizer columns
			// follow.
			sql.append(" exr_situacao = '").append("L").append("', ");
		}
		sql.append(" exr_datadigita = current_timestamp, ");
		sql.append(" usr_coddigitador = ").append(StringUtil.textoDBEscape(Variaveis.login));
		
		if(conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica)){
			// The leading comma is needed because usr_coddigitador was appended without a trailing
			// one.
			sql.append(" ,exr_situacao = '").append("C").append("', ");
			sql.append(" exr_dataassina = current_timestamp, ");
			sql.append(" usr_codassina = ").append(StringUtil.textoDBEscape(codigoUsuarioConferenciaAutomatica));
		}
		
		sql.append(getCondicaoWhere(configExameMercolab));
		
		Statement st = Conexao.getStatement();
		try {
			Conexao.executeUpdate(configExameMercolab.getCodigoFilial(), st, sql.toString());
			Conexao.arquivaSQL();
		} catch (Exception e) {
			Conexao.anulaSQL();
			throw e;
		} finally {
			Conexao.fecharStatement(st);
		}
	}
	
	/**
	 * Joins lot, lot request, lot exam request, external lab and exam request, with a left join to
	 * the per-exam lab config. It keeps lots whose timestamp lies inclusively between the two
	 * bounds, filters on exam status, and requires PDF import to be enabled either per exam or for
	 * the whole lab. Each row becomes a VO with the four keys, the exam XML config and the
	 * support-lab request code. The result is an empty list when nothing matches.
	 */
	public List<ConfiguracaoExameMercolabVO> pesquisarExamesFormatoPDFPorData(String dataInicial, String dataFinal, String horaInicial, String horaFinal) throws SQLException { 
		List<ConfiguracaoExameMercolabVO> exames = new ArrayList<ConfiguracaoExameMercolabVO>();
		Statement st = Conexao.getStatement();
		StringBuilder sql = new StringBuilder(" select ");
		sql.append(" ler.fil_codigo, ler.req_codigo, emcle.ele_xmllabexterno, leer.exa_codigo, leer.mco_codigo, ler.leq_codigoreqapoio ");
		sql.append(" from loteexterno le");
		sql.append(" join loteexternorequisicao ler on le.fil_codigo = ler.fil_kodigo and le.lex_codigo = ler.lex_codigo and le.lae_codigo = ler.lae_codigo ");
		sql.append(" join loteexternoexamerequisicao leer on ler.fil_kodigo = leer.fil_kodigo and ler.lex_codigo = leer.lex_codigo and ler.lae_codigo = leer.lae_codigo and ler.req_codigo = leer.req_codigo ");
		sql.append(" join labexterno lae on le.fil_codigo = lae.fil_codigo and le.lae_codigo = lae.lae_codigo ");
		sql.append(" join examerequisicao er on leer.fil_kodigo = er.fil_codigo and leer.req_codigo = er.req_codigo and leer.exa_codigo = er.exa_codigo and leer.mco_codigo = er.mco_codigo "); 
		sql.append(" left join examematcoletalabexterno emcle on leer.fil_codigo = emcle.fil_codigo and leer.exa_codigo = emcle.exa_codigo and leer.mco_codigo = emcle.mco_codigo and leer.lae_codigo = emcle.lae_codigo ");
		sql.append(" where ");	
		// Each bound is the date reformatted to yyyy-MM-dd, joined with the hour string by a
		// space, then escaped as one literal.
		sql.append(" le.lex_datahora >= ").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd", dataInicial) + " " + horaInicial));
		sql.append(" and le.lex_datahora <= ").append(StringUtil.textoDBEscape(" " + Funcoes.formataData("yyyy-MM-dd", dataFinal) + " " + horaFinal));
		sql.append(" and er.exr_situacao = '").append("").append(ASPA);
		// ilike matches a case-insensitive substring of the stored XML text, so the tag names and
		// values must appear exactly as written here apart from case.
		sql.append(" and (emcle.ele_xmllabexterno ilike '%<formato_pdf>SIM</formato_pdf>%' or lae.lae_configuracao ilike '%<importarResultadoPdf>true</importarResultadoPdf>%') "); 
		
		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, sql);
			while (rs.next()) {
				ConfiguracaoExameMercolabVO exame = new ConfiguracaoExameMercolabVO();
				exame.setCodigoFilial(rs.getString("fil_codigo"));
				exame.setCodigoRequisicao(rs.getString("req_codigo"));
				exame.setCodigoExame(rs.getString("exa_codigo"));
				exame.setCodigoMaterial(rs.getString("mco_codigo"));
				// This can be null when no per-exam config exists and only the lab-level flag
				// matched.
				exame.setConfigExameMercolab(rs.getString("ele_xmllabexterno"));
				exame.setCodPedApoio(rs.getString("leq_codigoreqapoio"));
				exames.add(exame);				
			}
		} catch (Exception e) {
			ConexaoTemporaria.anulaSQL();
			throw e;
		}finally {
			Conexao.fecharStatement(st);
		}

		
		return exames;
	}
 
	/**
	 * Lists the split children of a parent exam given in reg (fil_codigo, req_codigo, examePai,
	 * mco_codigo, lae_codigo). In loteexternoexamerequisicaodesm, exa_codigo and mco_codigo hold
	 * the parent and exa_kodigo and mco_kodigo hold the child. Each child's XML config comes from
	 * the lab link of the child's own exam and material.
	 */
	public List<ConfiguracaoExameMercolabVO> pesquisarExamesDesmembradosNoLote(Registro reg) throws SQLException {
		List<ConfiguracaoExameMercolabVO> desmembrados = new ArrayList<ConfiguracaoExameMercolabVO>();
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
		// Numeric keys are read with getInt and appended raw; only the parent exam code is
		// escaped.
		sql.append(" where ldesm.fil_kodigo = ").append(reg.getInt("fil_codigo"));
		sql.append(" and ldesm.req_codigo = ").append(reg.getInt("req_codigo"));
		sql.append(" and ldesm.exa_codigo = ").append(StringUtil.textoDBEscape(reg.getString("examePai")));
		sql.append(" and ldesm.mco_codigo = ").append(reg.getInt("mco_codigo"));
		sql.append(" and ldesm.lae_codigo = ").append(reg.getInt("lae_codigo"));
		// These reversal checks are "is null" tests on left-joined tables, so a split row with no
		// matching lot entry also passes, with a null leq_codigoreqapoio.
		sql.append(" and leer.ler_datahoraestorno  is null and leer.usr_codestorno is null ");
		sql.append(" and ler.leq_dataestorno is null and ler.usr_codestorno  is null ");
		
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, sql.toString());
			while (rs.next()) {
				ConfiguracaoExameMercolabVO confExame = new ConfiguracaoExameMercolabVO();
				confExame.setCodigoExame(rs.getString("exa_kodigo"));
				confExame.setCodigoFilial(rs.getString("fil_kodigo"));
				confExame.setCodigoMaterial(rs.getString("mco_kodigo"));
				confExame.setCodigoRequisicao(rs.getString("req_codigo"));
				confExame.setCodPedApoio(rs.getString("leq_codigoreqapoio"));
				confExame.setConfigExameMercolab(rs.getString("ele_xmllabexterno"));
				desmembrados.add(confExame);				
			}
		}finally {
			Conexao.fecharStatement(st);
		}
		return desmembrados;
	}
	
	/**
	 * Reverse lookup from a child exam and material to its parent. It returns an ExameDesmembrado
	 * built from the parent's exam, material and XML, holding one child Exame made from the
	 * arguments and the child's XML. It returns null when no Statement is available or no split
	 * row matches, and only the first row is used. mcoFilho must parse as an int.
	 */
	public ExameDesmembrado pesquisarExameDesmembradoNoLote(String filial, String reqCodigo, String laeCodigo, String exaFilho, String mcoFilho) throws SQLException {
		Statement st = Conexao.getStatement();
		try {
			if (st == null)
				return null;
			StringBuilder buf = new StringBuilder();
			buf.append(" select a.exa_codigo ,a.mco_codigo ,p.ele_xmllabexterno, pai.ele_xmllabexterno as xmllabexternopai ");
			buf.append(" from loteexternoexamerequisicaodesm a ");
			// The same config table is joined twice: p by the child (kodigo) keys, pai by the
			// parent keys.
			buf.append(" left join examematcoletalabexterno p on a.fil_kodigo = p.fil_codigo and a.exa_kodigo = p.exa_codigo and a.mco_kodigo = p.mco_codigo and a.lae_codigo = p.lae_codigo ");
			buf.append(" left join examematcoletalabexterno pai on a.fil_kodigo = pai.fil_codigo and a.exa_codigo = pai.exa_codigo and a.mco_codigo = pai.mco_codigo and a.lae_codigo = pai.lae_codigo ");
			buf.append(" where a.fil_kodigo = ").append(filial);
			buf.append(" and a.req_codigo  = ").append(reqCodigo);
			buf.append(" and a.exa_kodigo = ").append(StringUtil.textoDBEscape(exaFilho));
			buf.append(" and a.mco_kodigo = ").append(mcoFilho);
			buf.append(" and a.lae_codigo = ").append(laeCodigo);
			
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
	 * When more than one guide (request code) is given, it first checks whether the exam is a
	 * split child in any of them and, if so, queries the parent's exam and material instead. It
	 * then reads the distinct statuses over those requests and returns the first one read, or ""
	 * when none match. Exceptions are printed and rethrown.
	 */
	public String pesquisarSituacaoExame(String codFilial, String codLabExterno, Integer[] multiguias, String codExame, String codMaterial) throws Exception{
		String situacao = "";
		StringBuilder sql = new StringBuilder();
		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		  
		try {
			String[] examePai = new String[3];
			
			// With a single guide the split lookup is skipped, so the exam is always queried under
			// its own codes.
			if(multiguias.length > 1){
				sql.delete(0, sql.length());
				sql.append(" select req_codigo, exa_codigo, mco_codigo from loteexternoexamerequisicaodesm ");
				sql.append(" where fil_kodigo = ").append(codFilial);
				sql.append(" and lae_codigo = ").append(codLabExterno);
				sql.append(" and exa_kodigo = ").append(StringUtil.textoDBEscape(codExame));
				sql.append(" and mco_kodigo = ").append(codMaterial);		
				sql.append(" and req_codigo in ( ");
				
				for (Integer guia : multiguias) {
					sql.append(guia).append(",");
				}
				
				// Drops the trailing comma. Example: guides 10 and 11 give "in ( 10,11," and then
				// "in ( 10,11)".
				sql.replace(sql.length() -1, sql.length(), "");
				sql.append(")");
				
				rs = Conexao.executeQuery(st, sql);
				// If several split rows match, each one overwrites the array, so the last row read
				// decides the parent.
				while (rs.next()) {
					examePai[0] = rs.getString("req_codigo");
					examePai[1] = rs.getString("exa_codigo");
					examePai[2] = rs.getString("mco_codigo");
				}
			}
		
			String codExa = codExame;
			String codMat = codMaterial;
			// The parent codes replace the inputs only when a split row supplied a request code.
			if(!Funcoes.textoVazio(examePai[0])){
				codExa = examePai[1];
				codMat = examePai[2];
			} 
			
			sql.delete(0, sql.length());
			sql = new StringBuilder(" select distinct(exr_situacao) as exr_situacao from examerequisicao ");
			sql.append(" where exr_excluido = false ");
			sql.append(" and fil_codigo = ").append(codFilial);
			sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(codExa));
			sql.append(" and mco_codigo = ").append(codMat);
			// One guide uses equality; otherwise the same IN list as above is rebuilt.
			if(multiguias.length == 1){
				sql.append(" and req_codigo = ").append(multiguias[0]);
			}else {
				sql.append(" and req_codigo in ( ");
				for (Integer guia : multiguias) {
					sql.append(guia).append(",");
				}
				
				sql.replace(sql.length() -1, sql.length(), "");
				sql.append(")");
			}
			
			rs = Conexao.executeQuery(st, sql);
			situacao = rs.next() ? rs.getString("exr_situacao") : "";
						
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally {
			Conexao.fecharStatement(st);
		}
		
		return situacao;
	}

	
	/**
	 * Loads one request-exam for the given lab, joined with patient, exam, collection method and
	 * lab config, skipping deleted requests and exams. Because the where clause tests columns of b
	 * and f, only rows where those left joins matched are returned. The record gains
	 * codigo-layout, cabecalho and a nested formatacao holding formato and met_codigo. An empty
	 * Registro is returned when there is no Statement, no row, or any exception.
	 */
	public Registro pesquisarExameRequisicao(String fil, String req, String exa, String mco, String codigoLabExterno) {
		StringBuilder sql = new StringBuilder("select \n"); 
		sql.append(" a.fil_codigo, a.req_codigo, a.des_codigo, a.con_codigo, a.pac_codigo, a.req_idade, a.req_anomes, \n");
		// met_codigo prefers the lab-config method and falls back to the collection-method one.
		sql.append(" b.exa_codigo, b.mco_codigo, b.exr_situacao, pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, coalesce(g.met_codigo, e.met_codigo) as met_codigo, \n");
		sql.append(" c.pac_idade, c.pac_anomes, b.exr_datamaterial, \n");
		// examePai is selected as a constant null so that callers always find that key in the
		// record.
		sql.append(" d.exa_salvaparcial, g.ele_xmllabexterno, null as examePai, a.req_xmlagendamentoids as xmlAgendamentoIDS, a.req_integracaohospital, b.exr_resposta, \n");
		sql.append(" a.req_guia, b.exr_solicitadotiss, b.exr_codautorizacao, le.lae_configuracao, le.lae_codigo \n");
		sql.append(" from requisicao a \n");
		sql.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
		sql.append(" left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo \n");
		sql.append(" left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
		sql.append(" left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo \n");
		sql.append(" left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_kodigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo \n");
		sql.append(" left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo and g.ele_xmllabexterno is not null and g.ele_xmllabexterno <> '' \n");
		sql.append(" left join labexterno le on g.fil_codigo = le.fil_codigo and g.lae_codigo = le.lae_codigo ");
		sql.append(" where \n");
		sql.append(" a.fil_codigo = ").append(fil).append(" and \n");
		sql.append(" a.req_codigo = ").append(req).append(" and \n");
		sql.append(" b.exa_codigo = ").append(StringUtil.textoDBEscape(exa)).append(" and \n");
		sql.append(" b.mco_codigo = ").append(mco).append(" and \n");
		sql.append(" f.lae_codigo = ").append(codigoLabExterno);
		sql.append(" and a.req_excluida = false and b.exr_excluido = false \n");

		Statement st = Conexao.getStatement();
		try {
			if (st != null) {
				ResultSet res = Conexao.executeQuery(st, sql.toString());
				if (res.next()) {
					Registro reg = new Registro(res);
					// The layout is chosen first because the header and footer lookup on the next
					// line is keyed by it.
					reg.setValor("codigo-layout", ExameUtil.getCodigoLayout(fil, res.getString("con_codigo"), res.getString("des_codigo")));
					reg.setValor("cabecalho", ExameUtil.getCabecalhoRodape(fil, reg.getString("codigo-layout")));
					Registro formatacao = new Registro();
					formatacao.setValor("formato", reg.getValor("exr_resultado"));
					formatacao.setValor("met_codigo", reg.getValor("met_codigo"));
					reg.setValor("formatacao", formatacao);
					return reg;
				}
			}
		} catch (Exception e) {
			anularSQL();
		} finally {
			Conexao.fecharStatement(st);
		}
		return new Registro();
	}
	
	/**
	 * Returns the stored eml_xml for the filial, lab exam code and lab. It returns "" when no row
	 * matches or any exception is raised, since the exception is swallowed.
	 */
	public String pesquisarXmlExameLabExterno(String codFilial, String codExameLabExterno, String codigoLabExterno) {
		StringBuilder sql = new StringBuilder();
		sql.append(" select eml_xml from examesmercolab where fil_codigo = ").append(codFilial);
		sql.append(" and eml_codexame = ").append(StringUtil.textoDBEscape(codExameLabExterno));
		sql.append(" and lae_codigo = ").append(codigoLabExterno);

		Statement st = Conexao.getStatement();
		String xmlLabExterno = ""; 
		try {
			ResultSet rs = st.executeQuery(sql.toString());
			xmlLabExterno = rs.next() ? rs.getString("eml_xml") : "";
		} catch (Exception e) {			
		} finally {
			Conexao.fecharStatement(st);
		}
		return xmlLabExterno;
	}

	/**
	 * Wraps Conexao.anulaSQL and discards its SQLException, so pesquisarExameRequisicao can still
	 * fall through to returning an empty record.
	 */
	private void anularSQL() { 
		try {
			Conexao.anulaSQL();
		} catch (SQLException e) {
			;
		}
	}

	
}
