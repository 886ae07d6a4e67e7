package evtevex.laboratorio.util.impressao.exame.externo.pardini;

import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Consultas dos lotes externos já enviados ao Hermes Pardini.
 */
public class DaoLotePardini {

	/**
	 * Dos exames informados (registros com exa_codigo e mco_codigo), devolve os que estão em lote
	 * externo não estornado da requisição, com lex_codigo, exa_codigo, mco_codigo e o retorno do
	 * web service em leq_retorno_ws. Lista vazia se não houver exames.
	 */
	public static ArrayList<Registro> verificaExamesComLote(String filial, String requisicao, List<Registro> listaExames, Statement st) {
		ArrayList<Registro> lista = new ArrayList<Registro>();
		if (listaExames == null || listaExames.isEmpty()) {
			return lista;
		}
		StringBuilder buf = new StringBuilder();
		buf.append("select lot.lex_codigo, lotex.exa_codigo, lotex.mco_codigo, lot.leq_retornows as leq_retorno_ws ");
		buf.append("  from loteexternorequisicao lot ");
		buf.append("  join loteexternoexamerequisicao lotex on lot.fil_codigo = lotex.fil_codigo and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo ");
		buf.append(" where lot.fil_kodigo = ? ");
		buf.append("   and lot.req_codigo = ? ");
		buf.append("   and lot.leq_dataestorno is null ");
		buf.append("   and (lotex.exa_codigo, lotex.mco_codigo) in (");
		for (int i = 0; i < listaExames.size(); i++) {
			buf.append(i > 0 ? ", (?, ?)" : "(?, ?)");
		}
		buf.append(") ");
		buf.append(" order by lot.lex_codigo ");
		try {
			PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
			try {
				int p = 1;
				ps.setInt(p++, Integer.parseInt(filial.trim()));
				ps.setInt(p++, Integer.parseInt(requisicao.trim()));
				for (Registro exame : listaExames) {
					ps.setString(p++, exame.getString("exa_codigo"));
					ps.setInt(p++, exame.getInt("mco_codigo"));
				}
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					lista.add(new Registro(rs));
				}
				rs.close();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Não foi possível verificar os lotes externos da requisição " + requisicao + ".\n" + e.getMessage(), e);
		}
		return lista;
	}
}
