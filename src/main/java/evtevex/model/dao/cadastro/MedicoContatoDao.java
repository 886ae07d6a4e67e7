/*
 * Reads and writes the contacts of a physician in the medicocontato table with hand-built SQL,
 * running it through Conexao statements. Each method scopes its statement by branch. The list
 * query also matches council, registration number and state, while update and delete match the
 * contact code. The private codigoFilial check runs on the branch text before it is placed in any
 * SQL. getSequence gives the next value of a per-branch sequence, which callers can use as a new
 * contact code.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Conexao;
import evtevex.model.vo.cadastro.MedicoContatoVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class MedicoContatoDao {
	public ArrayList<MedicoContatoVO> getContatosMedico(String filial, String crm, String conselho, String uf) throws SQLException {
		StringBuilder buf = new StringBuilder();

		Statement st = Conexao.getStatement();
		ArrayList<MedicoContatoVO> contatos = new ArrayList<MedicoContatoVO>();

		
		buf.append(" select mct_codigo,  mct_nome, mct_email, mct_enviaremail from medicocontato ");
		// The branch goes in unquoted as a number, while the three text keys are escaped by
		// StringUtil.textoDBEscape.
		buf.append(" Where fil_codigo = ").append(codigoFilial(filial));
		buf.append(" and med_conselho = ").append(StringUtil.textoDBEscape(conselho));
		buf.append(" and med_crm = ").append(StringUtil.textoDBEscape(crm));
		buf.append(" and med_uf  = ").append(StringUtil.textoDBEscape(uf));
		
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		
		// No matching rows leaves the list empty, not null.
		while(rs.next()) {
			MedicoContatoVO contato = new MedicoContatoVO();
			// The contact fields that are not among the selected columns are copied from the
			// method arguments, so every element carries the same branch, council, registration
			// number and state.
			contato.setFilial(Integer.parseInt(filial));
			contato.setConselho(conselho);
			contato.setCrm(crm);
			contato.setUf(uf);
			contato.setCodigo(rs.getInt("mct_codigo"));
			contato.setContatoNome(rs.getString("mct_nome"));
			contato.setContatoEmail(rs.getString("mct_email"));
			contato.setEnviarEmail(rs.getBoolean("mct_enviaremail"));
			
			contatos.add(contato);
		}
		
		return contatos;
	}

	public Object getSequence(String filial) throws SQLException {
		StringBuilder buf = new StringBuilder();

		Statement st = Conexao.getStatement();

		// The sequence name is built from the branch, so filial "3" runs select
		// nextval('medicocontato_3_sequence'). The sequence value comes back as text, or null if
		// the query gives no row.
		buf.append("select nextval('medicocontato_").append(codigoFilial(filial)).append("_sequence')");

		ResultSet rs = Conexao.executeQuery(st, buf);
		if (rs.next()) {
			return rs.getString(1);
		}

		return null;
	}
	
    public void atualizarDadosMedicoContatos(String filial, MedicoContatoVO con) throws SQLException {
        StringBuilder buf = new StringBuilder();

        Statement st = Conexao.getStatement();

        buf.append(" Update medicocontato set ");
        buf.append("  mct_nome = ").append(StringUtil.textoDBEscape(con.getContatoNome()));
        buf.append(", mct_email = ").append(StringUtil.textoDBEscape(con.getContatoEmail()));        
        // The flag is appended in its string form, with no quoting or escaping.
        buf.append(", mct_enviaremail =  ").append(con.getEnviarEmail());
        
        buf.append("  where fil_codigo = ").append(codigoFilial(filial));
        // Only the name, email and flag columns change. The row is picked by branch and contact
        // code, so a code from another branch updates nothing.
        buf.append("  and mct_codigo = ").append(con.getCodigo());
        
        Conexao.executeUpdate(filial, st, buf.toString());
    }
    
    public void removerContato(String filial, MedicoContatoVO con) throws SQLException {
        StringBuilder buf = new StringBuilder();

        Statement st = Conexao.getStatement();

        buf.append(" delete from medicocontato ");
        buf.append(" Where fil_codigo = ").append(codigoFilial(filial));
        // The delete is scoped to both the branch and the code, so the same code in another branch
        // is untouched.
        buf.append("  AND mct_codigo = ").append(con.getCodigo());
        
        Conexao.executeUpdate(filial, st, buf.toString());
    }

    private static String codigoFilial(String filial) {
        // The parsed value is thrown away. The call is kept only for its NumberFormatException on
        // non-numeric text, such as "3a", which stops the statement before it is built. The
        // original string is returned, so "03" stays "03".
        Integer.parseInt(filial);
        return filial;
    }
	
}
