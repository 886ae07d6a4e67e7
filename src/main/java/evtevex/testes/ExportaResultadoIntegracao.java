/*
 * Command-line tool that reads one exam result row from examerequisicao, chosen by branch,
 * requisition, exam and material given as arguments. It queues the row for integration by
 * inserting into logoffline a row whose text is an update statement rebuilding it. main validates
 * the arguments through trataArgumentos, runs the query, and records the update only for an
 * allowed situation. Both branches of main finish with System.exit(0).
 */
package evtevex.testes;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ExportaResultadoIntegracao {

	public static void main(String[] args) {
		Variaveis.caminhoBanco = "jdbc:postgresql://127.0.0.1/evtevex";
		Variaveis.filialPadrao = "1";

		RequisicaoExameItem item = null;
		// A null item means the arguments were rejected and the usage message was already printed,
		// so the program exits without running any query.
		if ((item = ExportaResultadoIntegracao.trataArgumentos(args)) != null) {
			Statement st = Conexao.getStatement();
			Statement stLog = Conexao.getStatement();
			try {

				// Branch, requisition and material are concatenated directly because
				// trataArgumentos accepted them only as numeric; the exam code is free text and is
				// bound as parameter 1 instead.
				PreparedStatement ps = st.getConnection().prepareStatement("select " +
																								"exr_situacao, " +
																								"exr_datadigita, " +
																								"exr_dataassina, " +
																								"usr_coddigitador, " +
																								"usr_codassina, " +
																								"pegaResultadoExame(" +
																									"fil_codigo, " +
																									"req_codigo, " +
																									"exa_codigo, " +
																									"mco_codigo) " +
																								"as exr_resultado " +
																							"from " +
																								"examerequisicao " +
																							"where " +
																								"fil_codigo = " + item.filial + " " +
																								"and req_codigo = " + item.requisicao + " " +
																								"and exa_codigo = ? " +
																								"and mco_codigo = " + item.material);
				ps.setString(1, item.exame);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					String situacao = rs.getString("exr_situacao");
					String usuarioDigitador = rs.getString("usr_coddigitador");
					// A missing signer or date becomes the bare word null in the logged update, so
					// that column is set to SQL NULL. Present values are wrapped in doubled
					// quotes, which read as single quotes once the insert literal is parsed.
					String usuarioAssina = !DBUtil.campoNull(rs.getString("usr_codassina")) ? "''" + rs.getString("usr_codassina") + "''" : "null";
					String resultado = rs.getString("exr_resultado");
					String dataDigita = !DBUtil.campoNull(rs.getString("exr_datadigita")) ? "''" + Funcoes.formataData("yyyy-MM-dd HH:mm:ss", rs.getTimestamp("exr_datadigita")) + "''" : "null";
					String dataAssina = !DBUtil.campoNull(rs.getString("exr_dataassina")) ? "''" + Funcoes.formataData("yyyy-MM-dd HH:mm:ss", rs.getTimestamp("exr_dataassina")) + "''" : "null";

					if (ArraysUtil.indice(new String[] { "L", "C", "I", "E" }, situacao) > -1) {
						// O update fica gravado como texto no log, por isso as aspas internas sao duplicadas
						String comando = "insert into logoffline" +
																"(fil_codigo, fil_coddestino, off_codigo, off_datahora, off_exportado, off_operacao, off_codigoarquivo, usr_codigo) " +
														"values (" + item.filial + ", " + item.filial + ", nextval('logoffline_" + item.filial + "_sequence'), current_timestamp, false, " +
																		"'update examerequisicao " +
																		"set " +
																			"exr_situacao=''" + situacao + "'', " +
																			"usr_codassina=" + usuarioAssina + ", " +
																			"exr_dataassina = " + dataAssina + ", " +
																			"usr_coddigitador=''" + usuarioDigitador + "'', " +
																			"exr_datadigita=" + dataDigita + ", " +
																			"exr_resultado = ''" + StringUtil.textoDB(StringUtil.textoDB(resultado)) + "'' " +
																		"where " +
																			"fil_codigo = " + item.filial + " " +
																			"and req_codigo = " + item.requisicao + " " +
																			"and exa_codigo = ''" + textoLog(item.exame) + "'' " +
																			"and mco_codigo = " + item.material + "', " +
																		"null, 'admin')";

						// The insert takes the next value of a per-branch sequence, so with filial
						// 1 the sequence logoffline_1_sequence must exist.
						stLog.execute(comando);
						// arquivaSQL is reached only after the insert succeeds; on any exception
						// the catch calls anulaSQL instead.
						Conexao.arquivaSQL();
						System.out.println("Log gerado, aguarde a integracao");
					} else {
						System.out.println("Situacao nao permitida para resultado (" + situacao + ")");
					}
					
				} else {
					System.out.println("Resultado nao localizado");
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				try {
					Conexao.anulaSQL();
				}
				catch (SQLException e2) {
					e2.printStackTrace();
				}
			}
			finally {
				// Both statements are closed and the connection shut down whether or not the
				// export worked, and the exit status is 0 in either case.
				Conexao.fecharStatement(st, stLog);
				Conexao.shutdown();
				System.exit(0);
			}
		} else {
			System.exit(0);
		}
	}

	/**
	 * Returns a filled item only when exactly eight arguments are given and each flag is followed
	 * by a valid value: filial, requisicao and material numeric, exame non-empty, in any order.
	 * For example, -exame GLI -filial 1 -material 3 -requisicao 250 is accepted. Any failure
	 * prints the usage message and returns null.
	 */
	private static RequisicaoExameItem trataArgumentos(String[] args) {
		RequisicaoExameItem item = new RequisicaoExameItem();
		if (args != null && args.length == 8) {
			int pos = ArraysUtil.indice(args, "-filial");
			if (pos > -1 && Funcoes.isNumeric(args[pos + 1])) {
				item.filial = args[pos + 1];

				pos = ArraysUtil.indice(args, "-requisicao");
				if (pos > -1 && Funcoes.isNumeric(args[pos + 1])) {
					item.requisicao = args[pos + 1];

					pos = ArraysUtil.indice(args, "-exame");
					if (pos > -1 && !Funcoes.textoVazio(args[pos + 1])) {
						item.exame = args[pos + 1];

						pos = ArraysUtil.indice(args, "-material");
						if (pos > -1 && Funcoes.isNumeric(args[pos + 1])) {
							item.material = args[pos + 1];

							return item;
						} else {
							ExportaResultadoIntegracao.mostraMensagemArgumentos();
							return null;
						}
					} else {
						ExportaResultadoIntegracao.mostraMensagemArgumentos();
						return null;
					}						
				} else {
					ExportaResultadoIntegracao.mostraMensagemArgumentos();
					return null;
				}
			} else {
				ExportaResultadoIntegracao.mostraMensagemArgumentos();
				return null;
			}
		} else {
			ExportaResultadoIntegracao.mostraMensagemArgumentos();
		}

		return null;
	}

	/**
	 * Each single quote becomes four because the value sits in the update literal inside the
	 * insert literal. A'B becomes A''''B, is stored as A''B, and reads as A'B when the update
	 * runs.
	 */
	private static String textoLog(String valor) {
		return valor.replace("'", "''''");
	}

	private static void mostraMensagemArgumentos() {
		System.out.println("Parametros incorretos, utilize:\n" +
							"-filial X " +
							"-requisicao XXX " +
							"-exame XXXXX " +
							"-material");
	}
}
