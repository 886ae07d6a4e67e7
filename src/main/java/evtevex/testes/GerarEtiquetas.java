/*
 * Command-line program that takes a server address, a lot number and a user. It sets the Variaveis
 * fields first, then opens four statements through Conexao and finds each requisition linked to
 * that lot in branch 1. It calls Impressao.getEtiquetaColetaApoio once per requisition. The work
 * is committed at the end, or rolled back on any exception.
 */
package evtevex.testes;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.impressao.Impressao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**Classe para gerar lista de etiquetas pelo terminal.*/
public class GerarEtiquetas {
	public static void main(String[] args) {
		// Exactly three arguments are required; otherwise the usage line is printed and the
		// process ends with status 0.
		if (args.length != 3) {
			System.out.println("uso correto: GerarEtiquetas ipServidor numeroLote usuario");
			System.exit(0);
		}
		String ipServidor = args[0];
		String numeroLote = args[1];
		String usuario = args[2];
		
		//conectar
		Variaveis.caminhoBanco = "jdbc:postgresql://" + ipServidor + "/evtevex";
		Variaveis.filialPadrao = "1";
		Variaveis.login = usuario;
		System.out.println("Conectando no banco "+ ipServidor);
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		Statement st3 = Conexao.getStatement();
		Statement st4 = Conexao.getStatement();
		
		try {
			System.out.println("Buscando lote "+ numeroLote);
            // Requisitions come from loteapoiorequisicao joined to loteapoio by branch and lot id;
            // the lot number is bound with Types.OTHER rather than as a typed string parameter.
            PreparedStatement ps = st.getConnection().prepareStatement("select a.req_codigo from loteapoiorequisicao a left join loteapoio b on a.fil_codigo = b.fil_codigo and a.lot_id = b.lot_id where a.fil_codigo = 1 and b.lot_codigo = ?");
            ps.setObject(1, numeroLote, Types.OTHER);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
				System.out.println("gerando para "+ rs.getString("req_codigo"));
            	Impressao.getEtiquetaColetaApoio("1", rs.getString("req_codigo"), st2, st3, st4, false);
            }
			System.out.println("fim das etiquetas");
			st.getConnection().commit();
			System.out.println("commit ok");
		} catch (Exception e) {
			e.printStackTrace();
			try { st.getConnection().rollback(); } catch (Exception e2) {}
		} finally {
			System.out.println("aguardando finalizar");
			try {
				st.getConnection().close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		System.out.println("fim de tudo");
		System.exit(0);
	}
}
