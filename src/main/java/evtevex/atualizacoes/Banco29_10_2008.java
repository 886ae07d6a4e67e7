/*
 * Command-line updater that takes the database address after -ip and sets ere_tipo to C on
 * examerequisicaorecipiente rows whose ere_tipo is null or empty. It reads at most 50000 matching
 * rows at a time and updates each row by its five key columns. It then calls Conexao.arquivaSQL,
 * reruns the same query and stops when the query returns no rows. Any exception prints the row
 * being updated and calls Conexao.anulaSQL.
 */
package evtevex.atualizacoes;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

public class Banco29_10_2008 {

	public static void main(String[] args) {
		int pos = achaArgumento("-ip", args);
		if (pos >= 0) {
			// o valor do ip vem logo apos o argumento "-ip"
			if (args.length >= (pos + 2)) {
				if ((!Funcoes.textoVazio(args[pos + 1])) && (Funcoes.verificaIP(args[pos + 1]))) {
					Variaveis.ipBanco = args[pos + 1]; // armazena o ip
					Variaveis.caminhoBanco = "jdbc:postgresql://" + Variaveis.ipBanco + "/evtevex";
					System.out.println("Conectando no ip " + Variaveis.ipBanco);
					System.out.println("Buscando registros... ");
					// Updated rows no longer match the filter, so each rerun of this limited query
					// returns the next batch.
					StringBuilder buf = new StringBuilder("select * from examerequisicaorecipiente where ere_tipo is null or ere_tipo = '' order by fil_codigo, req_codigo limit 50000");
					Statement st = Conexao.getStatement();
					Statement st2 = Conexao.getStatement();
					// Reused for every row to describe the update in progress, so the catch block
					// can print which requisition and exam failed.
					StringBuilder atualizando = new StringBuilder("");
					try {
						ResultSet rs = st.executeQuery(buf.toString());
						StringBuilder b = new StringBuilder("update examerequisicaorecipiente set ere_tipo = 'C' where ");
						b.append("fil_codigo = ? and ");
						b.append("exa_codigo = ?  and ");
						b.append("mco_codigo = ?  and ");
						b.append("req_codigo = ?  and ");
						b.append("rec_codigo = ?");
						PreparedStatement pst = Conexao.getPreparedStatement(b.toString());
						boolean executar = true;
						while (executar) {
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
								int rec_codigo = rs.getInt("rec_codigo");
								atualizando.setLength(0);
								atualizando.append("Atualizando requisicao ");
								atualizando.append(req_codigo).append(" - ").append(exa_codigo);
								pst.setInt(1, fil_codigo);
								pst.setString(2, exa_codigo);
								pst.setInt(3, mco_codigo);
								pst.setLong(4, req_codigo);
								pst.setInt(5, rec_codigo);
								d1 = new Date();
								pst.execute();
								d2 = new Date();
								// The first 20 durations are summed, divided by 21 and multiplied
								// by the rows left. For example, media 60 and qtde 500 give 60 /
								// 21 * 479 = 2 * 479 = 958 ms.
								if (contador <= 20) {
									media += d2.getTime() - d1.getTime();
									contador++;
								}
								if (contador > 20) {
									if (Funcoes.textoVazio(tempo)) {
										tempo = Funcoes.formataData("m:s", new Date(media / 21 * (qtde - contador)));
										System.out.println("Tempo estimado de " + tempo + " minutos");
									}
									String t = Funcoes.formataData("m:s", new Date(d2.getTime() - corrido.getTime()));
									System.out.print("Atualizando " + contador++ + "/" + qtde + "(" + t + ")      \r");
								}
							}
							// Runs after each batch, so the updates of finished batches have
							// already been passed to arquivaSQL if a later batch fails.
							Conexao.arquivaSQL();
							System.out.println("\nExecutando nova consulta...");
							rs = st.executeQuery(buf.toString());
							// An empty result ends the loop; otherwise the outer loop counts and
							// walks the new result set.
							executar = rs.next();
						}
						System.out.println("\nFinalizado");
					} catch (Exception e) {
						System.out.println(atualizando);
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

	private static long diferenca(Date d1, Date d2) {
		return (d2.getTime() - d1.getTime()) * (24 * 60 * 60 * 1000);
	}

	/**
	 * Returns the first case-insensitive match of argumento, or -1 when it is absent.
	 */
	private static int achaArgumento(String argumento, String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase(argumento)) {
				return i;
			}
		}
		return -1;
	}
}
