/*
 * Writes the elm_formato text of each examelayoutmetodo row for branch 1 and layout 1 into its own
 * file, in exam-code order, printing progress on one console line.
 */
package evtevex.testes;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.Statement;

public class ExportaXML {

	public static void main(String[] args) {
		Variaveis.ipBanco = "127.0.0.1";
		Variaveis.caminhoBanco = "jdbc:postgresql://" + Variaveis.ipBanco + "/evtevex";
		Statement st = Conexao.getStatement();

		try {
			ResultSet rs = st.executeQuery("select a.*, b.mco_abreviatura from examelayoutmetodo a left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo where a.fil_codigo = 1 and a.lay_codigo = 1 order by a.exa_codigo");

			while (rs.next()) {
				String codigo = rs.getString("exa_codigo");
				String metodo = rs.getString("met_codigo");
				String material = rs.getString("mco_codigo");
				String abrevia = rs.getString("mco_abreviatura");
				String idadeIni = rs.getString("ela_idadeini");
				String idadeFim = rs.getString("ela_idadefim");
				String idadeInitipo = rs.getString("ela_idadeinitipo");
				String idadeFimtipo = rs.getString("ela_idadefimtipo");
				String xml = rs.getString("elm_formato");

				// For example, exam GLI, abbreviation SOR, method 2 and ages 0A to 99A give
				// GLI_SOR_2(0A a 99A).xml. Without a matching material, the left join leaves the
				// abbreviation null and the name contains null.
				String nome = codigo + "_" + abrevia + "_" + metodo + "(" + idadeIni + idadeInitipo + " a " + idadeFim + idadeFimtipo + ").xml";
				// The carriage return reuses the same console line, and the trailing spaces blank
				// out the rest of a longer previous name.
				System.out.print("\rGerando: " + nome + "                   ");
				StringUtil.escreverArquivoTexto(nome, xml);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Conexao.fecharStatement(st);
		}

		Conexao.shutdown();
		System.out.println("\nFinalizado");
	}
}
