/*
 * Reads a branch's NFS-e configuration and writes the results of e-invoice processing back to the
 * database. Rejections, authorizations and the RPS PDF and XML go to notafiscal, and settlement
 * status goes to receberpagar and baixa. Every write builds SQL text by hand, opens a statement
 * from Conexao and calls executeUpdate with a false flag. On success it calls Conexao.arquivaSQL
 * and closes the statement. Some methods catch a failure, undo pending SQL through anularSQL and
 * then rethrow it.
 */
package evtevex.model.dao.financeiro.faturamento.integracao.enotas;

import evtevex.comum.Conexao;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

public class IntegracaoEnotasDao {
	
	
	/**
	 * Returns fil_confignfse for the branch. The result is an empty string when no row exists or
	 * the query throws SQLException. The statement is closed in the finally block on both paths.
	 */
	public String pesquisarConfiguracaoEnotas(Integer codFilial) {
		Statement st = Conexao.getStatement();
		StringBuilder sql = new StringBuilder();
		sql.append("select fil_confignfse from filiais_postocoleta ");
		sql.append(" where fil_codigo = ").append(codFilial);
		
		String configuracaoEnotas = "";
	    try {
		    ResultSet rs = Conexao.executeQuery(st, sql.toString());
		    configuracaoEnotas = rs.next() ? rs.getString("fil_confignfse") : "";
			if (rs != null ) rs.close();
		} catch (SQLException e) {
			// The SQL error is swallowed here; callers only see the empty result.
			anularSQL();
			return configuracaoEnotas;
		}finally{
			Conexao.fecharStatement(st);
		}
		return configuracaoEnotas;
	}

	public void rejeitarNotaEvtevex(NotaFiscalBean notaBean) throws SQLException {
		// The motive is appended without surrounding quotes. A blank motive therefore becomes the
		// quoted empty literal '' and a non-blank one is used exactly as textoDBEscape returns it.
		String retorno = "''";
		if(!Funcoes.textoVazio(notaBean.getMotivoNfse())){
			retorno = StringUtil.trocaCaracterUTF(notaBean.getMotivoNfse()); 
			retorno = StringUtil.textoDBEscape(retorno);
		}
		StringBuilder sql = new StringBuilder(" update notafiscal ");
		// Rejection clears the pending NFS-e status, stamps the current time and sets situacao to
		// 'R'.
		sql.append(" set nfi_statusnfse = null ");
		sql.append(" ,nfi_motivonfse = ").append(retorno);
		sql.append(" ,nfi_datastatusnfse = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("' ");
		sql.append(" ,nfi_chavenfse = '").append(notaBean.getChaveNfse()).append("' ");
		sql.append(" ,nfi_situacao = '").append("R").append("' ");
		sql.append(" where fil_codigo = ").append(notaBean.getFilial().getCodigo());
		sql.append(" and nfi_codigo = ").append(notaBean.getCodigo());
		
		Statement st = Conexao.getStatement();
		// This method has no catch, so a SQLException from the update reaches the caller without
		// anularSQL being called.
		Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, sql.toString(), false);
		Conexao.arquivaSQL();
		Conexao.fecharStatement(st);
		
	}
	public void autorizarNotaEvtevex(NotaFiscalBean notaBean) throws SQLException {
		StringBuilder sql = new StringBuilder(" update notafiscal ");
		sql.append(" set nfi_statusnfse = null ");
		// String.valueOf turns a null motive into the text "null". Single quotes are doubled so
		// the value stays inside its literal.
		sql.append(" ,nfi_motivonfse = '").append(String.valueOf(notaBean.getMotivoNfse()).replace("'", "''")).append("'");
		sql.append(" ,nfi_datastatusnfse = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("' ");
		sql.append(" ,nfi_protocolonfse = '").append(notaBean.getProtocoloNfse()).append("'");
		sql.append(" ,nfi_chaverpsnfse = '").append(notaBean.getChaveRpsNfse()).append("'");
		sql.append(" ,nfi_chavenfse = '").append(notaBean.getChaveNfse()).append("'");
		// The RPS number and the invoice number are appended unquoted, as numeric columns.
		sql.append(" ,nfi_numerorps = ").append(notaBean.getNumeroRps());
		sql.append(" ,nfi_situacao = '").append("A").append("' ");
		sql.append(" ,nfi_numero = ").append(notaBean.getNumero());
		sql.append("  where fil_codigo = ").append(notaBean.getFilial().getCodigo());
		sql.append("  and nfi_codigo = ").append(notaBean.getCodigo());
		
		Statement st = Conexao.getStatement();
		try {
			// On SQLException pending SQL is undone and the exception rethrown. The statement is
			// closed only after a successful update.
			Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, sql.toString(), false);
			Conexao.arquivaSQL();
			Conexao.fecharStatement(st);
		} catch (SQLException e) {
			anularSQL();
			throw e;
		}
	}
	
	public void atualizarReceberPagar(NotaFiscalBean notaBean) throws Exception {
		// A note of type "F" moves its receivables to 'Q', any other type to 'A'. Only receivables
		// still in 'P' are touched.
		String situacao = notaBean.getTipo().equalsIgnoreCase("F") ? "Q" : "A";
		StringBuilder sql = new StringBuilder(" update receberpagar ");
		sql.append(" set rpg_situacao = '").append(situacao).append("' ");
		sql.append(" where fil_codigo = ").append(notaBean.getFilial().getCodigo());
		sql.append(" and nfi_codigo = ").append(notaBean.getCodigo());
		sql.append(" and rpg_situacao = '").append("P").append("' ");

		Statement st = Conexao.getStatement();
		try {
			Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, sql.toString(), false);
		} catch (Exception e) {
			anularSQL();
			throw e;
		}

		// atualiza baixa
		if (notaBean.getTipo().equalsIgnoreCase("F")) {
			// The builder is reused for the lookup. This query must run after the update above,
			// because it looks for receivables already set to 'Q'. It finds a baixa linked to them
			// through baixareceberpagar that is still 'P'.
			sql.setLength(0);
			sql.append(" select bxa.bxa_codigo as codigo ");
			sql.append("   from baixa bxa ");
			sql.append("   join baixareceberpagar brp on bxa.fil_codigo = brp.fil_codigo and bxa.bxa_codigo = brp.bxa_codigo ");
			sql.append("   join receberpagar rpg on brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo ");
			sql.append("   join notafiscal nfi on rpg.fil_codigo = nfi.fil_codigo and rpg.nfi_codigo = nfi.nfi_codigo ");
			sql.append("  where nfi.fil_codigo = ").append(notaBean.getFilial().getCodigo());
			sql.append("    and nfi.nfi_codigo = ").append(notaBean.getCodigo());
			sql.append("    and rpg.rpg_situacao = '").append("Q").append("' ");
			sql.append("    and bxa.bxa_situacao = '").append("P").append("' ");

			ResultSet rs = null;
			// A value of -1 means no baixa was found. Only the first row of the result is used.
			int codigoBaixa = -1;
			try {
				rs = Conexao.executeQuery(st, sql.toString());
				if (rs != null && rs.next())
					codigoBaixa = rs.getInt("codigo");
			} catch (SQLException e) {
				anularSQL();
				throw e;
			}

			// The matching baixa is marked 'Q' on the same statement that ran the query.
			if (codigoBaixa > -1) {
				sql.setLength(0);
				sql.append(" update baixa ");
				sql.append(" set bxa_situacao = '").append("Q").append("' ");
				sql.append(" where fil_codigo = ").append(notaBean.getFilial().getCodigo());
				sql.append(" and bxa_codigo = ").append(codigoBaixa);
				try {
					Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, sql.toString(), false);
				} catch (Exception e) {
					anularSQL();
					throw e;
				}
			} 
		}
		// Archiving and closing happen once, after the receivables update and any baixa update
		// have both succeeded.
		Conexao.arquivaSQL();
		Conexao.fecharStatement(st);
	}

	public void atualizarPDF(NotaFiscalBean notaBean) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append(" update notafiscal ");
		// The PDF value is appended without quotes, so the bean's text is put into the SQL exactly
		// as it is.
		sql.append("    set nfi_pdfrps = ").append(notaBean.getPdfRps());
		sql.append("  where fil_codigo = ").append(notaBean.getFilial().getCodigo());
		sql.append("    and nfi_codigo = ").append(notaBean.getCodigo());

		Statement st = Conexao.getStatement();
		Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, sql.toString(), false);
		Conexao.arquivaSQL();
		Conexao.fecharStatement(st);
	}
	
	public void atualizarXML(NotaFiscalBean notaBean) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append(" update notafiscal ");
		// The XML value is likewise appended unquoted, exactly as the bean holds it.
		sql.append("    set nfi_xmlnfse = ").append(notaBean.getXmlNfse());
		sql.append("  where fil_codigo = ").append(notaBean.getFilial().getCodigo());
		sql.append("    and nfi_codigo = ").append(notaBean.getCodigo());

		Statement st = Conexao.getStatement();
		Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, sql.toString(), false);
		Conexao.arquivaSQL();
		Conexao.fecharStatement(st);
	}

	/**
	 * Any SQLException from Conexao.anulaSQL is discarded, so the exception the caller rethrows is
	 * the original one.
	 */
	private void anularSQL() {
		try {
			Conexao.anulaSQL();
		} catch (SQLException exc) {
		}
	}

}
