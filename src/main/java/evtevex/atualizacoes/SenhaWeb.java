/*
 * Reads the database address after -ip, points the shared connection settings at the evtevex
 * PostgreSQL database on that host and asks for option 1, 2 or 3 to pick medico, convenios or
 * requisicao. Each update method reads its rows with one statement and generates a password per
 * row with Funcoes.gerarSenhaWeb. It then runs a prepared update matched on the identifying
 * columns it read, but only when the stored password is empty. Progress prints on one console
 * line. Conexao.arquivaSQL runs after a complete pass, Conexao.anulaSQL runs after any exception,
 * and both statements are closed either way.
 */
package evtevex.atualizacoes;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Scanner;

/*
 * Gera novas senhas web para medicos, convenios ou requisicoes cujo campo de senha esta vazio
 */
public class SenhaWeb {

	public static void main(String[] args) {
		int pos = achaArgumento("-ip", args);
		if (pos >= 0) {
			// o valor do ip vem logo apos o argumento "-ip"
			if (args.length >= (pos + 2)) {
				if ((!Funcoes.textoVazio(args[pos + 1])) && (Funcoes.verificaIP(args[pos + 1]))) {
					Variaveis.ipBanco = args[pos + 1]; // armazena o ip
					Variaveis.caminhoBanco = "jdbc:postgresql://" + Variaveis.ipBanco + "/evtevex";
					Scanner scanner = new Scanner(System.in);
					System.out.println("Opcao de senha:");
					System.out.println("1) Medico");
					System.out.println("2) Convenio");
					System.out.println("3) Requisicao");
					try {
						// A non-numeric entry makes nextInt throw, which the catch below handles.
						// Any number other than 1, 2 or 3 runs nothing and still prints
						// Finalizado.
						int opcao = scanner.nextInt();
						if (opcao == 1) {
							atualizaMedico();
						} else if (opcao == 2) {
							atualizaConvenio();
						} else if (opcao == 3) {
							atualizaRequisicao();
						}
						System.out.println("\nFinalizado");
					} catch (Exception e) {
						// Exits with status 0 and prints nothing.
						System.exit(0);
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

	private static void atualizaMedico() {
		System.out.println("Conectando no ip " + Variaveis.ipBanco);
		System.out.println("Buscando medicos... ");
		// Every doctor is read, including those that already have a password; the emptiness check
		// happens per row below.
		StringBuilder buf = new StringBuilder("select med_conselho, med_crm, med_uf, fil_codigo, med_senhaweb from medico");
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			ResultSet rs = null;
			try {
				rs = st.executeQuery(buf.toString());
				StringBuilder b = new StringBuilder("update medico set med_senhaweb = ? where ");
				b.append("fil_codigo = ? and ");
				b.append("med_conselho = ?  and ");
				b.append("med_crm = ?  and ");
				b.append("med_uf = ? ");
				PreparedStatement pst = Conexao.getPreparedStatement(b.toString());
				long qtde = DBUtil.qtdeRegistros(rs);
				int contador = 1;
				System.out.println("Localizado " + qtde + " registro(s)");
				while (rs.next()) {
					int fil_codigo = rs.getInt("fil_codigo");
					String med_conselho = rs.getString("med_conselho");
					String med_crm = rs.getString("med_crm");
					String med_uf = rs.getString("med_uf");
					// Generated before the check, so gerarSenhaWeb runs for every row read,
					// whether or not the password is stored.
					String senha = Funcoes.gerarSenhaWeb();
					pst.setString(1, senha);
					pst.setInt(2, fil_codigo);
					pst.setString(3, med_conselho);
					pst.setString(4, med_crm);
					pst.setString(5, med_uf);
					// Only rows whose med_senhaweb is empty by Funcoes.textoVazio get the new
					// password. contador advances for every row, so progress counts rows read, not
					// rows updated.
					if (Funcoes.textoVazio(rs.getString("med_senhaweb"))) {
						pst.execute();
					}
					System.out.print("Atualizando " + contador++ + "/" + qtde + "      \r");
				}
			} finally {
				// rs stays null if executeQuery threw; the result set is closed before arquivaSQL
				// or anulaSQL runs.
				if (rs != null) {
					rs.close();
				}
			}
			// Reached only when the whole result set was processed without an exception.
			Conexao.arquivaSQL();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// Errors from anulaSQL are ignored, after the original stack trace has been
				// printed.
				Conexao.anulaSQL();
			} catch (Exception e1) {

			}
		} finally {
			Conexao.fecharStatement(st);
			Conexao.fecharStatement(st2);
		}
	}

	private static void atualizaConvenio() {
		System.out.println("Conectando no ip " + Variaveis.ipBanco);
		System.out.println("Buscando convenios... ");
		// Convenios are matched for the update on fil_codigo and con_codigo.
		StringBuilder buf = new StringBuilder("select con_codigo, fil_codigo, con_senhaweb from convenios");
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			ResultSet rs = null;
			try {
				rs = st.executeQuery(buf.toString());
				StringBuilder b = new StringBuilder("update convenios set con_senhaweb = ? where ");
				b.append("fil_codigo = ? and ");
				b.append("con_codigo = ?");
				PreparedStatement pst = Conexao.getPreparedStatement(b.toString());
				long qtde = DBUtil.qtdeRegistros(rs);
				long media = 0L;
				int contador = 1;
				System.out.println("Localizado " + qtde + " registro(s)");
				while (rs.next()) {
					int fil_codigo = rs.getInt("fil_codigo");
					int con_codigo = rs.getInt("con_codigo");
					pst.setString(1, Funcoes.gerarSenhaWeb());
					pst.setInt(2, fil_codigo);
					pst.setInt(3, con_codigo);
					// Existing con_senhaweb values are kept; the generated password is used only
					// when the stored one is empty.
					if (Funcoes.textoVazio(rs.getString("con_senhaweb"))) {
						pst.execute();
					}
					System.out.print("Atualizando " + contador++ + "/" + qtde + "      \r");
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
			Conexao.arquivaSQL();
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
	}

	private static void atualizaRequisicao() {
		System.out.println("Conectando no ip " + Variaveis.ipBanco);
		System.out.println("Buscando requisicoes... ");
		// Requisitions with req_excluida true are left out, so they never get a password here.
		StringBuilder buf = new StringBuilder("select req_codigo, fil_codigo, req_senhaweb from requisicao where req_excluida = false");
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			ResultSet rs = null;
			try {
				rs = st.executeQuery(buf.toString());
				StringBuilder b = new StringBuilder("update requisicao set req_senhaweb = ? where ");
				b.append("fil_codigo = ? and ");
				b.append("req_codigo = ?");
				PreparedStatement pst = Conexao.getPreparedStatement(b.toString());
				long qtde = DBUtil.qtdeRegistros(rs);
				long media = 0L;
				int contador = 1;
				System.out.println("Localizado " + qtde + " registro(s)");
				while (rs.next()) {
					int fil_codigo = rs.getInt("fil_codigo");
					int req_codigo = rs.getInt("req_codigo");
					pst.setString(1, Funcoes.gerarSenhaWeb());
					pst.setInt(2, fil_codigo);
					pst.setInt(3, req_codigo);
					// req_senhaweb is written only when empty, while contador still counts every
					// row read.
					if (Funcoes.textoVazio(rs.getString("req_senhaweb"))) {
						pst.execute();
					}
					System.out.print("Atualizando " + contador++ + "/" + qtde + "      \r");
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
			Conexao.arquivaSQL();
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
	}

}
