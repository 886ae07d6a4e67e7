/*
 * Command-line updater that takes the database address after -ip, points the shared connection
 * settings at the evtevex PostgreSQL database on that host and asks four S/n questions about
 * examerequisicao. In order, the questions copy usr_codrecoleta into usr_codrecoletatemp, drop and
 * re-add usr_codrecoleta as varchar(20), copy the values back and drop the temporary column. After
 * the drop, only the temporary copy holds the values. Conexao.arquivaSQL runs after the last
 * question, and Conexao.anulaSQL runs after any exception.
 */
package evtevex.atualizacoes;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Scanner;

public class Banco19_11_2008 {

	public static void main(String[] args) {
		// Position of the first -ip, ignoring case, or -1 when it is absent; the address must
		// follow it.
		int pos = achaArgumento("-ip", args);
		if (pos >= 0) {
			// o valor do ip vem logo apos o argumento "-ip"
			if (args.length >= (pos + 2)) {
				if ((!Funcoes.textoVazio(args[pos + 1])) && (Funcoes.verificaIP(args[pos + 1]))) {
					Variaveis.ipBanco = args[pos + 1]; // armazena o ip
					Variaveis.caminhoBanco = "jdbc:postgresql://" + Variaveis.ipBanco + "/evtevex";
					System.out.println("Conectando no ip " + Variaveis.ipBanco);
					System.out.println("Buscando registros... ");
					Statement st = Conexao.getStatement();
					Statement st2 = Conexao.getStatement();
					try {

						Scanner scanner = new Scanner(System.in);
						System.out.print("\nDeseja executar a atualizacao no campo usr_codrecoletatemp?[S/n]");
						String x = scanner.next();
						// Only S or s runs a step. scanner.next() waits for a non-blank token, so
						// pressing Enter alone does not pick a default.
						if (x.equalsIgnoreCase("S")) {
							Banco19_11_2008.atualizar(st, st2, "usr_codrecoleta", "usr_codrecoletatemp");
						}
						System.out.print("\nDeseja remover o campo usr_codrecoleta?[S/n]");
						x = scanner.next();
						if (x.equalsIgnoreCase("S")) {
							System.out.println("\nRemovendo o campo antigo...");
							st.execute("alter table examerequisicao drop usr_codrecoleta, add usr_codrecoleta varchar(20)");
						}
						System.out.print("\nDeseja executar a atualizacao no campo usr_codrecoleta?[S/n]");
						x = scanner.next();
						if (x.equalsIgnoreCase("S")) {
							Banco19_11_2008.atualizar(st, st2, "usr_codrecoletatemp", "usr_codrecoleta");
						}
						System.out.print("\nDeseja remover o campo usr_codrecoletatemp?[S/n]");
						x = scanner.next();
						if (x.equalsIgnoreCase("S")) {
							System.out.println("\nRemovendo o campo temporario...");
							st.execute("alter table examerequisicao drop usr_codrecoletatemp");
						}
						Conexao.arquivaSQL();
						System.out.println("\nFinalizado");
					} catch (Exception e) {
						e.printStackTrace();
						try {
							Conexao.anulaSQL();
						} catch (Exception e1) {

						}
					} finally {
						Conexao.fecharStatement(st);
						Conexao.fecharStatement(st2);
					}
				} else {
					System.out.println("O endereco IP esta incorreto");
				}
			} else {
				System.out.println("Erro ao executar a atualizacao, o IP do banco nao foi localizado");
			}
		} else {
			System.out.println("Erro ao executar a atualizacao, o IP do banco nao foi localizado");
		}
	}

	/**
	 * Copies campoorigem into campodestino with one update per examerequisicao row, matched on
	 * fil_codigo, exa_codigo, mco_codigo and req_codigo. The column names are joined into the SQL
	 * text rather than bound, so they must name columns of that table.
	 */
	private static void atualizar(Statement st, Statement st2, String campoorigem, String campodestino) throws SQLException {
		// Each call updates every row, ordered by fil_codigo and req_codigo.
		StringBuilder buf = new StringBuilder("select fil_codigo, req_codigo, exa_codigo, mco_codigo from examerequisicao order by fil_codigo, req_codigo");
		ResultSet rs = st.executeQuery(buf.toString());
		StringBuilder b = new StringBuilder("update examerequisicao set ");
		b.append(campodestino).append(" = ").append(campoorigem).append(" where ");
		b.append("fil_codigo = ? and ");
		b.append("exa_codigo = ?  and ");
		b.append("mco_codigo = ?  and ");
		b.append("req_codigo = ?  ");
		PreparedStatement pst = Conexao.getPreparedStatement(b.toString());
		long qtde = DBUtil.qtdeRegistros(rs);
		long media = 0;
		int contador = 1;
		System.out.println("Localizado " + qtde + " registro(s)");
		String tempo = "";
		Date d1 = new Date();
		Date d2 = new Date();
		Date corrido = new Date();

		while (rs.next()) {
			int fil_codigo = rs.getInt("fil_codigo");
			String exa_codigo = rs.getString("exa_codigo");
			int mco_codigo = rs.getInt("mco_codigo");
			long req_codigo = rs.getLong("req_codigo");
			pst.setInt(1, fil_codigo);
			pst.setString(2, exa_codigo);
			pst.setInt(3, mco_codigo);
			pst.setLong(4, req_codigo);
			d1 = new Date();
			pst.execute();
			d2 = new Date();
			// The first 20 updates add their durations to media while contador rises from 1 to 21.
			// For example, 20 updates of 5 ms give media 100, and with qtde 1000 the estimate is
			// 100 / 21 * (1000 - 21) = 4 * 979 = 3916 ms after integer division.
			if (contador <= 20) {
				media += d2.getTime() - d1.getTime();
				contador++;
			}
			// From the 20th row on, contador advances in the progress print, and the estimate
			// prints only while tempo is still empty.
			if (contador > 20) {
				if (Funcoes.textoVazio(tempo)) {
					tempo = Funcoes.formataData("m:s", new Date(media / 21 * (qtde - contador)));
					System.out.println("Tempo estimado de " + tempo + " minutos");
				}
				// Elapsed time since corrido, which is taken before the loop; the carriage return
				// at the end makes each print overwrite the previous one.
				String t = Funcoes.formataData("m:s", new Date(d2.getTime() - corrido.getTime()));
				System.out.print("Atualizando " + contador++ + "/" + qtde + "(" + t + ")      \r");
			}
		}
	}

	private static long diferenca(Date d1, Date d2) {
		return (d2.getTime() - d1.getTime()) * (24 * 60 * 60 * 1000);
	}

	private static int achaArgumento(String argumento, String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase(argumento)) {
				return i;
			}
		}
		return -1;
	}
}
