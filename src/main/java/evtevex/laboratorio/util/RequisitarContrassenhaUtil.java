/*
 * Writes and removes password request records, each made of a header row in contrassenharequisicao
 * and one row per exam and material in contrassenharequisicaoexame. Every row is keyed by
 * Variaveis.filialPadrao and the given password number. The isColetaWeb flag picks how each SQL
 * statement runs: straight on the Statement, or through Conexao.executeUpdate with the default
 * branch.
 */
package evtevex.laboratorio.util;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.Callable;

public class RequisitarContrassenhaUtil {

	/**
	 * Doubles every single quote so the text can sit inside a quoted SQL literal, and returns null
	 * when given null.
	 */
	private static String textoLiteral(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}

	/**
	 * Writes the header row first and then one row for each exam entry, all under the same senha.
	 * senha is placed in the SQL without quotes, so it must hold numeric text.
	 */
	public static void gravarContrassenha(boolean isColetaWeb, Integer codPaciente, Integer codConvenio, 
			String medConselho, String medCRM, String medUf, ArrayList<Registro> examesMateriais, 
			Double percentualBalcao, Statement st, String senha) throws SQLException {
		
		StringBuilder buf = new StringBuilder();
		buf.append(" insert into contrassenharequisicao ");
		buf.append(" (fil_codigo, cse_codigo, pac_codigo, con_codigo, med_conselho, med_crm, med_uf, usr_codigo, cse_datahora, cse_valorbalcao) ");
		buf.append(" values (").append(Variaveis.filialPadrao);
		buf.append("        ,").append(senha);
		buf.append("        ,").append(codPaciente);
		buf.append("        ,").append(codConvenio);
		buf.append("        ,'").append(textoLiteral(medConselho)).append("' ");

		// A null or empty CRM is stored as SQL null, not as an empty string.
		if (medCRM != null && !Funcoes.textoVazio(medCRM)) {
			buf.append("        ,'").append(textoLiteral(medCRM)).append("' ");
		} else {
			buf.append("        ,null ");
		}
		buf.append("        ,'").append(textoLiteral(medUf)).append("' ");
		buf.append("        ,'").append(textoLiteral(Variaveis.login)).append("' ");
		// The timestamp comes from the local clock when this method runs.
		buf.append("        ,'").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("' ");
		// The percentage is written as a plain number, and a null value comes out as the word
		// null, which SQL reads as NULL.
		buf.append("        ,").append(percentualBalcao);
		buf.append("        ) ");

		if (isColetaWeb) {
			st.executeUpdate(buf.toString());
		} else {
			Conexao.executeUpdate(Variaveis.filialPadrao, st, buf);
		}

		// Agora vem o exames que estão na contrassenha!!
		Iterator<Registro> it = examesMateriais.iterator();

		// An empty list adds only the header row. Each entry must have exa_codigo and mco_codigo,
		// and mco_codigo is placed in the SQL without quotes.
		while (it.hasNext()) {

			Registro reg = it.next();

			// The same builder is cleared and reused for every row.
			buf.setLength(0);
			buf.append(" insert into contrassenharequisicaoexame ");
			buf.append(" (fil_codigo, cse_codigo, exa_codigo, mco_codigo) ");
			buf.append(" values (").append(Variaveis.filialPadrao);
			buf.append("        ,").append(senha);
			buf.append("        ,'").append(textoLiteral(reg.getString("exa_codigo"))).append("' ");
			buf.append("        ,").append(reg.getString("mco_codigo"));
			buf.append("        ) ");
			
			if (isColetaWeb) {
				st.executeUpdate(buf.toString());
			} else {
				Conexao.executeUpdate(Variaveis.filialPadrao, st, buf);
			}
		}
	}
	
	/**
	 * Deletes the exam rows first and the header row after them, the reverse of the insert order.
	 * If every step succeeds, it calls arquivar. If any step throws, including arquivar itself, it
	 * calls anular, ignores any failure of that call, and shows the error to the user.
	 */
	public static void executaDeletes(String senha,  Statement st, boolean isColetaWeb,  Callable<Boolean> arquivar, Callable<Boolean> anular) {
        try {

            StringBuilder buf = new StringBuilder();

            buf.append(" delete from contrassenharequisicaoexame ");
            buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append("    and cse_codigo = ").append(senha);

            if (isColetaWeb) {
				st.executeUpdate(buf.toString());
			} else {
				Conexao.executeUpdate(Variaveis.filialPadrao, st, buf);
			}

            buf.setLength(0);
            buf.append(" delete from contrassenharequisicao ");
            buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append("    and cse_codigo = ").append(senha);

            if (isColetaWeb) {
				st.executeUpdate(buf.toString());
			} else {
				Conexao.executeUpdate(Variaveis.filialPadrao, st, buf);
			}

            arquivar.call();
        } catch (Exception sqle) {

            try {
                anular.call();
            } catch (Exception err2) {
            }

            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível cancelar requisição de senha.\n" + sqle.getMessage(), sqle.getStackTrace());
        } 
    } 
}
