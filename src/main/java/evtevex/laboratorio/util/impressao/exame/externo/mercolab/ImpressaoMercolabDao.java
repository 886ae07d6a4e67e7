/*
 * Finds the Mercolab lab for a branch and a set of exams with one SQL query over labexterno joined
 * to its exam table. The lab codes that query returns are then matched against the branch's
 * LaboratorioExterno descriptions. Exam codes enter the query as quoted literals built by
 * createCondicaoExames.
 */
package evtevex.laboratorio.util.impressao.exame.externo.mercolab;

import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ImpressaoMercolabDao {

	/**
	 * Returns the last row, in result order, whose configuration sets enviarLoteWebService to true
	 * and whose code appears in the descriptions list. It returns null when no row qualifies.
	 */
	public LaboratorioExterno localizaLabExternoMercolab(String filialPadrao, String[] exames, Statement st) throws SQLException {
		LaboratorioExterno labExterno = null;
		StringBuilder buf = new StringBuilder();
		buf.append("select lab.lae_codigo, lab.lae_configuracao ");
		buf.append("from labexterno lab ");
		buf.append("join examematcoletalabexterno exame ");
		buf.append("on lab.lae_codigo = exame.lae_codigo ");
		buf.append("and lab.fil_codigo = exame.fil_codigo ");
		buf.append("where lab.fil_codigo = ").append(filialPadrao);
		
		// Keeps only active labs of the MercolabWS protocol, and a null lae_inativo counts as
		// active.
		buf.append(" and lab.lae_protocolo = '").append(Protocolo.MercolabWS).append("' ")
		   .append(" and (lab.lae_inativo is null or not lab.lae_inativo) ");
		
		buf.append("and exame.exa_codigo in (").append(createCondicaoExames(exames)).append(")");
		st.setPoolable(true);
		LaboratorioExterno[] listas = LaboratorioExterno.getDescricoes(st, false, filialPadrao);
		ResultSet rs = st.executeQuery(buf.toString());
		while (rs.next()) {
			boolean enviarPorWebService = false;
			
			// The configuration text and its enviarLoteWebService value must both be non-empty
			// before the flag is read; otherwise the row counts as not sending.
			if (!Funcoes.textoVazio(rs.getString("lae_configuracao")) && !Funcoes.textoVazio(StringUtil.getValor(rs.getString("lae_configuracao"), "enviarLoteWebService"))) {
				enviarPorWebService = StringUtil.getBoolean(rs.getString("lae_configuracao"), "enviarLoteWebService");
			}
			
			if (enviarPorWebService) {
				for (LaboratorioExterno laboratorioExterno : listas) {
					if (laboratorioExterno.codigoLab.equals(rs.getString("lae_codigo"))) {
						labExterno = laboratorioExterno;
					}
				}
			}
		}
		return labExterno;
	}
	

	/**
	 * Turns the exams A and B'C into 'A','B''C'. A null element becomes 'null' through
	 * String.valueOf.
	 */
	private String createCondicaoExames(String[] exames) {
		StringBuilder condicao = new StringBuilder();
		for (String exame : exames) {
			// aspas simples duplicadas para não quebrar o literal SQL
			condicao.append("'").append(String.valueOf(exame).replace("'", "''")).append("',");
		}
		// Drops the trailing comma. At least one exam is required: with none, this is
		// deleteCharAt(-1), which throws StringIndexOutOfBoundsException.
		condicao.deleteCharAt(condicao.length() - 1);
		return condicao.toString();
	}
}
