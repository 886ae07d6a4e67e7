/*
 * Tells whether an exam and material is typed "U" in examesmatconvenio for a filial and convenio.
 */
package evtevex.model.dao.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ExameUrgenteDao {

	public Boolean existeExamesUrgentes(String codigoExame, String textFilial,String codigoDoConvenio, String codigoMaterial) throws SQLException {
		Statement st2 = Conexao.getStatement();		
		// Blank filial text falls back to Variaveis.filialPadrao, so callers may pass an empty
		// value.
		String filial = !Funcoes.textoVazio(textFilial)? textFilial : Variaveis.filialPadrao;

		StringBuilder buf2 = new StringBuilder();
		buf2.append("select eco_tipo from examesmatconvenio");
		buf2.append("  where fil_codigo = ").append(StringUtil.textoDBEscape(filial));
		buf2.append("\t and con_codigo = ").append(StringUtil.textoDBEscape(codigoDoConvenio));
		buf2.append("\t and exa_codigo = ").append(StringUtil.textoDBEscape(codigoExame));
		buf2.append("  and mco_codigo = ").append(StringUtil.textoDBEscape(codigoMaterial));
		
		ResultSet rsTabela = Conexao.executeQuery(st2, buf2.toString());
		
		// Only the first row is checked. With no row the result is false, and true requires
		// eco_tipo to equal "U" exactly, with case significant.
		boolean existeExameConvenioUrgente = rsTabela.next() && rsTabela.getString(1).equals("U");
		// The statement is closed before returning, once the boolean has already been read from
		// the result set.
		Conexao.fecharStatement(st2);
		return existeExameConvenioUrgente;
	}
	
	
}
