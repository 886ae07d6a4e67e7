/*
 * Reads and writes the database rows used when importing external-lab results. It lists the exams
 * sent in external batches to one external lab, stores a result PDF as Base64 text, marks an exam
 * as having a PDF result, and looks up exam situations. The methods that run SQL build it as a
 * string, run it on a Statement taken from Conexao, and close that statement when done. Writes go
 * through Conexao.executeUpdate keyed by the branch code and are followed by Conexao.arquivaSQL,
 * or by Conexao.anulaSQL before the error is rethrown. getCondicaoWhere supplies the row filter
 * for the single-exam methods, and getCondicaoPeriodo supplies the period or requisition filter
 * for the batch query.
 */
package evtevex.model.dao.util.parsers.alvaro;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.parsers.alvaro.resultado.InformaPeriodoImportacaoAlvaro;
import evtevex.model.vo.consultas.ConfiguracaoExameAlvaroVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * Has no fields, so calls share nothing through the object itself.
 */
public class ImportacaoResultadoAlvaroDao {

	/**
	 * Returns one entry per distinct exam line of the non-reversed batches for the chosen external
	 * lab, limited by period or by requisitions. The left joins go from batch to batch
	 * requisition, to batch exam, to its split-off exam (desm), and to the lab exam configuration
	 * of both the exam and the split-off exam. Grouping by every selected column collapses
	 * duplicate rows that the joins produce.
	 */
	public List<ConfiguracaoExameAlvaroVO> pesquisarExamesLoteExterno(InformaPeriodoImportacaoAlvaro periodoImportacao, boolean importaExameEmPDF) throws SQLException{
		List<ConfiguracaoExameAlvaroVO> exames = new ArrayList<ConfiguracaoExameAlvaroVO>();
		Statement st = Conexao.getStatement();
		StringBuilder sql = new StringBuilder();
		
		sql.append(" select ler.fil_kodigo, ler.req_codigo, ler.leq_codigoreqapoio, ler.lae_codigo, ");
		sql.append(" leer.exa_codigo, leer.mco_codigo, ldesm.exa_kodigo, ldesm.mco_kodigo, er.exr_situacao,  ");
		sql.append(" exame.ele_xmllabexterno as exameExterno, examedesm.ele_xmllabexterno as exameExternoDesm ");
		sql.append(" from loteexterno le ");
		sql.append(" left join loteexternorequisicao ler ");
		sql.append(" on le.fil_codigo = ler.fil_codigo ");
		sql.append(" and le.lex_codigo = ler.lex_codigo ");
		sql.append(" and le.lae_codigo = ler.lae_codigo ");
		
		sql.append(" left join loteexternoexamerequisicao leer ");
		sql.append(" on ler.fil_codigo = leer.fil_codigo ");
		sql.append(" and ler.lex_codigo = leer .lex_codigo ");
		sql.append(" and ler.req_codigo = leer.req_codigo ");
		sql.append(" and ler.lae_codigo = leer.lae_codigo ");
		sql.append(" and ler.fil_kodigo = leer.fil_kodigo ");
		
		sql.append(" left join loteexternoexamerequisicaodesm ldesm ");
		sql.append(" on leer.fil_codigo = ldesm.fil_codigo ");
		sql.append(" and leer.fil_kodigo = ldesm.fil_kodigo ");
		sql.append(" and leer.lex_codigo  = ldesm .lex_codigo ");
		sql.append(" and leer.lae_codigo = ldesm.lae_codigo ");
		sql.append(" and leer.exa_codigo = ldesm.exa_codigo ");
		sql.append(" and leer.mco_codigo = ldesm.mco_codigo ");
		
		sql.append(" left join examematcoletalabexterno exame ");
		sql.append(" on leer.fil_kodigo = exame.fil_codigo ");
		sql.append(" and leer.exa_codigo = exame.exa_codigo ");
		sql.append(" and leer.mco_codigo = exame.mco_codigo ");
		sql.append(" and leer.lae_codigo = exame.lae_codigo ");
		
		sql.append(" left join examematcoletalabexterno exameDesm ");
		sql.append(" on ldesm.fil_kodigo = exameDesm.fil_codigo ");
		sql.append(" and ldesm.exa_kodigo = exameDesm.exa_codigo ");
		sql.append(" and ldesm.mco_kodigo = exameDesm.mco_codigo ");
		sql.append(" and ldesm.lae_codigo = exameDesm.lae_codigo ");
		
		sql.append(" left join examerequisicao er ");
		sql.append(" on leer.fil_kodigo = er.fil_codigo ");
		sql.append(" and leer.req_codigo = er.req_codigo ");
		sql.append(" and leer.exa_codigo = er.exa_codigo ");
		sql.append(" and leer.mco_codigo = er.mco_codigo ");
		sql.append(" where ");
		// The lab code is appended unquoted; getCondicaoPeriodo then adds its own clause, which
		// always starts with " and ".
		sql.append(" ler.lae_codigo = ").append(periodoImportacao.getCodigoLabExterno());
		sql.append( getCondicaoPeriodo( periodoImportacao ) );
		// Skips batches, batch requisitions and batch exams that carry a reversal date or a
		// reversal user.
		sql.append(" and le.lex_dataestorno is null and le.usr_codestorno is null ");
		sql.append(" and ler.leq_dataestorno is null and ler.usr_codestorno is null ");
		sql.append(" and leer.ler_datahoraestorno is null and leer.usr_codestorno is null ");
		// This tests a column of the left-joined examerequisicao, so rows with no matching exam
		// requisition are dropped as well.
		sql.append(" and er.exr_excluido = 'f' ");		
		sql.append(" group by ");
		sql.append(" ler.fil_kodigo, ler.req_codigo, ler.leq_codigoreqapoio, ");
		sql.append(" ler.lae_codigo, leer.exa_codigo, leer.mco_codigo, er.exr_situacao, ");
		sql.append(" ldesm.exa_kodigo, ldesm.mco_kodigo, exame.ele_xmllabexterno, ");
		sql.append(" examedesm.ele_xmllabexterno ");
		sql.append(" order by ");
		sql.append(" ler.fil_kodigo, ler.req_codigo, leer.exa_codigo, ");
		sql.append(" leer.mco_codigo, ldesm.exa_kodigo, ldesm.mco_kodigo ");
		
		ResultSet rs = null;
		try {
			rs = ConexaoTemporaria.executeQuery(st, sql);
			while (rs.next()){
				ConfiguracaoExameAlvaroVO confExame = new ConfiguracaoExameAlvaroVO();
				confExame.setCodExame( rs.getString("exa_codigo") );
				confExame.setCodExameDesm( rs.getString("exa_kodigo") );
				// When the exam was not split (exa_kodigo empty), the configuration XML of the
				// exam itself is used; otherwise the one of the split-off exam is used, and its
				// "codigo" entry becomes the lab's exam code.
				String xmlExameAlvaro = Funcoes.textoVazio( rs.getString("exa_kodigo") ) ?
						rs.getString("exameExterno") : rs.getString("exameExternoDesm");
				String codExameAlvaro = StringUtil.getValor( xmlExameAlvaro, "codigo");
				confExame.setCodExmApoio( codExameAlvaro );
				confExame.setCodFilial( rs.getInt("fil_kodigo") );
				confExame.setCodMaterial( rs.getString("mco_codigo") );
				confExame.setCodMaterialDesm( rs.getString("mco_kodigo") );
				confExame.setCodReqApoio( rs.getString("leq_codigoreqapoio") );
				confExame.setCodRequisicao( rs.getInt("req_codigo") );
				confExame.setSituacaoExame( rs.getString("exr_situacao") );
				// With the PDF flag passed in, every exam is marked as PDF. Otherwise the flag
				// comes from the formato_pdf entry of the exam's own configuration, never the
				// split-off one, compared to SIM ignoring case.
				if (importaExameEmPDF) {
					confExame.setResultadoEmPDF(true);
				} else {
					String xmlExame = rs.getString("exameExterno");
					String conteudoTag = StringUtil.getValor(xmlExame, "formato_pdf");
					confExame.setResultadoEmPDF( conteudoTag.equalsIgnoreCase("SIM"));					
				}				
				exames.add(confExame);
			}
		}finally{
			Conexao.fecharStatement(st);	
		}
		return exames;
	}
	

	/**
	 * Builds the filter that follows the lab code. If any of the four period fields is empty, it
	 * filters by branch and by a list of requisitions; otherwise it filters le.lex_datahora
	 * between two date-time texts.
	 */
	private String getCondicaoPeriodo( InformaPeriodoImportacaoAlvaro periodoImportacao ) throws SQLException{
		StringBuilder condicaoPeriodo = new StringBuilder(" and ");
		if( Funcoes.textoVazio( periodoImportacao.getDataInicial() ) ||
			Funcoes.textoVazio( periodoImportacao.getDataFinal() ) ||
			Funcoes.textoVazio( periodoImportacao.getHoraInicial() ) ||
			Funcoes.textoVazio( periodoImportacao.getHoraFinal() ) ){
			
			Integer[] multiguias = null;
			LaboratorioExterno lab = LaboratorioExterno.getLabExterno(String.valueOf( periodoImportacao.getCodigoLabExterno() ),
					periodoImportacao.getFiltroFilial() );
			
			// When guide grouping is on globally or for this lab, RecepcaoUtil supplies the
			// grouped requisition codes; otherwise only the filter requisition is used.
			if( ParametrosGerais.isAgruparGuiasInterface() || lab.agruparMultiguias ){
				multiguias = RecepcaoUtil.verificaMultiGuias(periodoImportacao.getFiltroFilial(),
						periodoImportacao.getFiltroRequisicao(), true);
			}else{
				multiguias = new Integer[1];
				multiguias[0] = Integer.valueOf( periodoImportacao.getFiltroRequisicao() );
			}
			
			// Each code is followed by ", " and the last two characters are cut, so {101, 102}
			// becomes "(101, 102)" and {101} becomes "(101)".
			StringBuilder sqlGuia = new StringBuilder("(");
			for( Integer guia : multiguias ){
				sqlGuia.append(guia).append(", ");
			}
			sqlGuia.replace( sqlGuia.length()-2, sqlGuia.length(), "");
			sqlGuia.append(")");
			
			condicaoPeriodo.append(" ler.fil_kodigo = ")
			.append( StringUtil.textoDBEscape( String.valueOf( periodoImportacao.getFiltroFilial() ) ) );
			condicaoPeriodo.append(" and ler.req_codigo in ")
			.append( sqlGuia.toString() );
		}else{
			// Dates are reformatted to yyyy-MM-dd and joined to their time with one space; SQL
			// between includes both ends.
			String dataInicial = Funcoes.formataData("yyyy-MM-dd", periodoImportacao.getDataInicial());
			String dataFinal = Funcoes.formataData("yyyy-MM-dd", periodoImportacao.getDataFinal() );
			condicaoPeriodo.append(" le.lex_datahora between ")
			.append(StringUtil.textoDBEscape(dataInicial + " " + periodoImportacao.getHoraInicial()));
			condicaoPeriodo.append(" and ")
			.append(StringUtil.textoDBEscape(dataFinal + " " + periodoImportacao.getHoraFinal()));
		}
		return condicaoPeriodo.toString();
	}


	/**
	 * Salva o resultado em PDF;
	 * @param codReq 
	 * @param codFil 
	 * @param codExame 
	 * @param codMaterial 
	 * @param resultado
	 * @throws SQLException
	 */
	public void salvarResultadoPDF( Integer codFil, Integer codReq, String codExame, String codMaterial, byte[] resultado) throws SQLException{
		// Performs the upsert by hand: a select with the same where clause decides between an
		// update and an insert.
		Statement st = Conexao.getStatement();
		try {
			StringBuilder sql = new StringBuilder();
			String condicaoWhere = getCondicaoWhere(codFil, codReq, codExame, codMaterial);
			// The PDF bytes are kept as Base64 text, escaped as a SQL literal, in
			// ert_resultadopdf.
			String resultadoBase64 = StringUtil.textoDBEscape( new Base64().encodeAsString(resultado));
			sql.append( " select 1 as resultado from examerequisicaoresultado" );
			sql.append( condicaoWhere );
			ResultSet rs = Conexao.executeQuery(st, sql.toString());
			// Clears the builder so the same instance can hold the write statement.
			sql.delete( 0 , sql.length() );
			if( rs.next() ) {
				sql.append( " update examerequisicaoresultado set" );
				sql.append( " ert_resultadopdf = " ).append( resultadoBase64 );
				sql.append( condicaoWhere );
			}else{
				sql.append( " insert into examerequisicaoresultado (fil_codigo, exa_codigo, mco_codigo, req_codigo, ert_resultadopdf) " );
				sql.append( " values (" );
				sql.append( codFil ).append( ", " );
				sql.append( StringUtil.textoDBEscape( codExame ) ).append( ", " );
				sql.append( StringUtil.textoDBEscape( codMaterial ) ).append ( ", " );
				sql.append( codReq ).append( ", " );
				sql.append( resultadoBase64 ).append( " );" );
			}
			// The write is sent keyed by the branch code and then recorded with arquivaSQL; any
			// failure calls anulaSQL and is rethrown.
			Conexao.executeUpdate( codFil.toString(), st, sql.toString() );
			Conexao.arquivaSQL();
		} catch (Exception e) {
			Conexao.anulaSQL();
			throw e;
		} finally {
			Conexao.fecharStatement(st);
		}
	}
	
	/**
	 * Marks the exam as having a PDF result and stamps the typing time and the logged-in user.
	 * Without auto-check and with no check user, the situation becomes L. With auto-check and a
	 * user, it becomes C and the signing time and user are stored. The other two combinations
	 * leave exr_situacao unchanged.
	 */
	public void atualizarExameRequisicao( Integer codFil, Integer codReq, String codExame, String codMaterial,
			boolean conferirAutomatico, String codigoUsuarioConferenciaAutomatica ) throws SQLException{
		StringBuilder sql = new StringBuilder();
		sql.append( " update examerequisicao set exr_resultadoempdf = true, " );

		if ( (!conferirAutomatico) && (Funcoes.textoVazio( codigoUsuarioConferenciaAutomatica )) ) {
			// The trailing comma is required because exr_datadigita follows.
			sql.append( " exr_situacao = '" ).append( "L" ).append( "', " );
		}

		sql.append( " exr_datadigita = current_timestamp, ");
		sql.append( " usr_coddigitador = " ).append( StringUtil.textoDBEscape( String.valueOf( Variaveis.login ) ) );

		if ( conferirAutomatico && !Funcoes.textoVazio( codigoUsuarioConferenciaAutomatica ) ) {
			// Starts with a comma because usr_coddigitador closes the preceding list without one.
			sql.append( " ,exr_situacao = '" ).append( "C" ).append( "', " );
			sql.append( " exr_dataassina = current_timestamp, " );
			sql.append( " usr_codassina = " ).append( StringUtil.textoDBEscape( codigoUsuarioConferenciaAutomatica ) );
		}

		sql.append( getCondicaoWhere(codFil, codReq, codExame, codMaterial) );
		Statement st = Conexao.getStatement();
		try{
			Conexao.executeUpdate( codFil.toString(), st, sql.toString() );
			Conexao.arquivaSQL();
		} catch (Exception e) {
			Conexao.anulaSQL();
			throw e;
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Pesquisa a situação do exame.
	 * @param codFil
	 * @param codReq
	 * @param codExame
	 * @param codMaterial
	 * @return
	 * @throws SQLException
	 */
	public String pesquisarSituacaoExame(Integer codFil, Integer codReq, String codExame, String codMaterial) throws SQLException {
		// Returns the empty string when no row matches; if several rows match, only the first one
		// read is used.
		String situacao = "";

		StringBuilder sql = new StringBuilder(" select exr_situacao from examerequisicao");
		sql.append(getCondicaoWhere(codFil, codReq, codExame, codMaterial));

		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, sql.toString());
		if (rs.next()){
			situacao = rs.getString("exr_situacao");
		}
		Conexao.fecharStatement(st);
		return situacao;
	}

	/**
	 * Filter for a single exam line: branch and requisition are appended as numbers, exam and
	 * material as escaped literals. A null Integer is appended as the word null.
	 */
	private String getCondicaoWhere(Integer codFil, Integer codReq,
			String codExame, String codMaterial) {
		StringBuilder where = new StringBuilder(" where ");
		where.append(" fil_codigo = ").append(codFil);
		where.append(" and req_codigo = ").append(codReq);
		where.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(codExame));
		where.append(" and mco_codigo = ").append(StringUtil.textoDBEscape(codMaterial));

		return where.toString();
	}
	
	/**
	 * Looks up an exam's situation across a set of requisitions (guides). With two or more guides,
	 * it first checks whether the exam was split from a parent exam in a batch; if so, the
	 * parent's exam and material are queried instead. Exceptions are printed and not rethrown, so
	 * the method then returns the value it held, the empty string unless a situation was already
	 * set.
	 */
	public String pesquisarSituacaoExame(String codFilial, String codLabExterno, Integer[] multiguias,
			String codExame, String codMaterial) throws Exception {
		String situacao = "";

		StringBuilder sql = new StringBuilder();
		Statement st = Conexao.getStatement();

		ResultSet rs = null;

		try 
		{		
			// Holds the parent's requisition, exam and material; the slots stay null when no split
			// row is found.
			String[] examePai = new String[3];

			// Verifica se o exame corrente foi desmembrado de outro exame e, nesse caso, guarda o exame pai
			if( multiguias.length > 1 )
			{
				// Reached only with two or more guides. The in-list is built by appending each
				// code plus a comma and then cutting the last comma, so {7, 9} gives (7,9).
				sql.delete(0, sql.length());
				sql.append(" select req_codigo, exa_codigo, mco_codigo from loteexternoexamerequisicaodesm ");
				sql.append(" where fil_kodigo = ").append(StringUtil.textoDBEscape(codFilial));
				sql.append(" and lae_codigo = ").append(StringUtil.textoDBEscape(codLabExterno));
				sql.append(" and exa_kodigo = ").append(StringUtil.textoDBEscape(codExame));
				sql.append(" and mco_kodigo = ").append(StringUtil.textoDBEscape(codMaterial));
				sql.append(" and req_codigo in ( ");
				for (Integer guia : multiguias){
					sql.append(guia).append(",");
				}
				sql.replace(sql.length()-1, sql.length(), "");
				sql.append(")");
				rs = Conexao.executeQuery(st, sql);
				while( rs.next() )
				{
					// For each split row, the exam's own situation across the guides is tried
					// first. A non-null result is returned at once, and the parent is never
					// consulted.
					String situacaoExameRepetido = validaExamesRepetidos(codFilial, codLabExterno, multiguias, codExame, codMaterial);
					if (situacaoExameRepetido != null){
						return situacaoExameRepetido;
					}
					
					// When there are several split rows, the last one read wins.
					examePai[0] = rs.getString("req_codigo");
					examePai[1] = rs.getString("exa_codigo");
					examePai[2] = rs.getString("mco_codigo");
				}
			}

			// Havendo exame pai, consulta a situação dele; senão, a do exame corrente
			String codExa = codExame;
			String codMat = codMaterial;
			// An empty requisition slot means no parent was found, so the exam's own codes are
			// kept.
			if ( !Funcoes.textoVazio( examePai[0] ) )
			{
				codExa = examePai[1];
				codMat = examePai[2];
			}

			sql.delete(0, sql.length());

			// The distinct situations come back unordered; when more than one exists, the first
			// row returned decides.
			sql =
				new StringBuilder(" select distinct(exr_situacao) as exr_situacao from examerequisicao ");
			sql.append(" where exr_excluido = false ");
			sql.append(" and fil_codigo = ").append(StringUtil.textoDBEscape(codFilial));
			sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(codExa));
			sql.append(" and mco_codigo = ").append(StringUtil.textoDBEscape(codMat));
			// A single guide uses equality; more than one uses an in-list built the same way as
			// above.
			if ( multiguias.length == 1 ) {
				sql.append(" and req_codigo = ").append(multiguias[0]);
			}
			else {
				sql.append(" and req_codigo in ( ");
				for (Integer guia : multiguias){
					sql.append(guia).append(",");
				}
				sql.replace(sql.length()-1, sql.length(), "");
				sql.append(")");
			}
			rs = Conexao.executeQuery( st, sql );
			// Empty string when no row matches.
			situacao = rs.next() ? rs.getString("exr_situacao") : "";
		} 			
		catch ( Exception e ) {
			e.printStackTrace();
		} 			
		finally {
			Conexao.fecharStatement( st );
		}

		return situacao;

	}
	
	/**
	 * Runs the same query as the final lookup in pesquisarSituacaoExame, but always with the
	 * exam's own codes. It returns null instead of an empty string when no row matches, and the
	 * caller reads null as "no direct situation" and moves on to the parent.
	 */
	private String validaExamesRepetidos(String codFilial,
			String codLabExterno, Integer[] multiguias, String codExame,
			String codMaterial) throws SQLException {
		Statement st = Conexao.getStatement();
		String situacao = "";
		StringBuilder sql =
			new StringBuilder(" select distinct(exr_situacao) as exr_situacao from examerequisicao ");
		sql.append(" where exr_excluido = false ");
		sql.append(" and fil_codigo = ").append(StringUtil.textoDBEscape(codFilial));
		sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(codExame));
		sql.append(" and mco_codigo = ").append(StringUtil.textoDBEscape(codMaterial));
		if ( multiguias.length == 1 ) {
			sql.append(" and req_codigo = ").append(multiguias[0]);
		}
		else {
			sql.append(" and req_codigo in ( ");
			for (Integer guia : multiguias){
				sql.append(guia).append(",");
			}
			sql.replace(sql.length()-1, sql.length(), "");
			sql.append(")");
		}

		ResultSet rs = Conexao.executeQuery( st, sql );
		situacao = rs.next() ? rs.getString("exr_situacao") : null;
		Conexao.fecharStatement(st);
		
		return situacao;
	}

}
