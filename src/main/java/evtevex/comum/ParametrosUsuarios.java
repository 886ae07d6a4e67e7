/*
 * Keeps per-user settings as name/value strings in a static table that is loaded from and saved to
 * the usuarioparametro rows of the current login. carregarParametros opens a statement and hands
 * it to preencheParametroUsuario, which empties the table and refills it from the database.
 * Screens then read and change values in memory through getValor, setValor and contemParametro.
 * salvarParametros writes the whole table back by deleting the login's rows and inserting one row
 * per entry. The login is matched case-insensitively through upper() on both sides.
 */
package evtevex.comum;

import evtevex.laboratorio.exportacao.ExportacaoResultadoPdf;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;

public class ParametrosUsuarios {
	public final static String TOOLBAR = "toolBar";
	public final static String MENSAGENS = "mensagens";
	/**
	 * Shared by every method here. Each load clears it, so values put with setValor and not yet
	 * saved are lost on reload.
	 */
	private static Hashtable parametros = new Hashtable();
	
	
	/**
	 * Returns false when no statement is available or loading throws. A user with no stored
	 * parameters still gets true, unlike the return value of preencheParametroUsuario.
	 */
	public static boolean carregarParametros() {
		Statement st = Conexao.getStatement();
		if (st != null) {
			try {
				preencheParametroUsuario(st, Variaveis.login);
				return true;
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParametrosUsuarios 47");
			}
		}
		
		return false;
	}
	
	
	/**
	 * Returns true only if at least one row had both a non-empty name and a non-empty value; rows
	 * missing either are skipped. If a name repeats, the later row overwrites the earlier one.
	 */
	public static boolean preencheParametroUsuario(Statement st, String usuario) throws SQLException {
		ResultSet res;
		StringBuffer buf;
		boolean isPossuiParametro;
		
		parametros.clear();
		
		buf = new StringBuffer("select upa_parametro, upa_valor from usuarioparametro where upper(usr_codigo) = upper('");
		buf.append(literalSQL(usuario));
		buf.append("')");
		
		res = Conexao.executeQuery(st, buf.toString());

		isPossuiParametro = false;
		
		while (res.next()) {
			if (!Funcoes.textoVazio(res.getString("upa_parametro")) && !Funcoes.textoVazio(res.getString("upa_valor"))) {
				isPossuiParametro = true;
				parametros.put(res.getString("upa_parametro"), res.getString("upa_valor"));
			}
		}
		
		res.close();
		
		return isPossuiParametro;
	}
	
	
	public static boolean salvarParametros(boolean executarCommit) {
		Statement st;
		StringBuffer buf;
		Iterator itr;
		String chave = "";
		String valorChave;
		
		try {
			st = Conexao.getStatement();
			
			if (st != null) {
				try {
					// Deleting everything first and then reinserting means a key that is no longer
					// in the table also disappears from the database.
					buf = new StringBuffer("delete from usuarioparametro where upper(usr_codigo) = upper('");
					buf.append(literalSQL(Variaveis.login));
					buf.append("')");
					
					Conexao.execute(Variaveis.filialPadrao, st, buf.toString(), true);
					
					itr = parametros.keySet().iterator();
					
					while (itr.hasNext()) {
						chave = (String) itr.next();
						
						valorChave = parametros.get(chave).toString();
					
						// The two directory keys and the key named by
						// ExportacaoResultadoPdf.getUltimoFiltro() skip StringUtil.textoDB and
						// only get backslash collapsing plus quote doubling.
						if (chave.equalsIgnoreCase("ImportarDados.diretorio") || chave.equalsIgnoreCase("ExportarDados.diretorio") || chave.equalsIgnoreCase(ExportacaoResultadoPdf.getUltimoFiltro())) {					
							valorChave = parametros.get(chave).toString();

							// reduz sequencias de barras invertidas a uma so
							valorChave = valorChave.replaceAll("\\\\", "¢");
							// Each backslash becomes the marker, and then each run of markers
							// becomes one backslash. Example: C:\\pasta\\\arq becomes
							// C:\pasta\arq.
							valorChave = valorChave.replaceAll("¢+", "\\\\");
							valorChave = literalSQL(valorChave);
							
						} else {
							valorChave = StringUtil.textoDB(parametros.get(chave).toString());
						}

						
						// Reuses the buffer from the delete statement, so it must be emptied
						// before each insert.
						buf.delete(0, buf.length());
						buf.append("insert into usuarioparametro(usr_codigo, upa_parametro, upa_valor) values('");
						buf.append(literalSQL(Variaveis.login));
						buf.append("', '");
						buf.append(literalSQL(chave));
						buf.append("', '");
						buf.append(valorChave);
						buf.append("')");
						
						Conexao.execute(Variaveis.filialPadrao, st, buf.toString(), true);
					}
					
					// Conexao.arquivaSQL runs only when executarCommit is true. Otherwise that
					// step is left to the caller.
					if (executarCommit) {
						Conexao.arquivaSQL();
					}
					
					return true;
				}  catch (Exception e) {
					// chave names the key being written when the failure happened. It is still
					// empty if the delete itself failed.
					Conexao.anulaSQL();
					ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParametrosUsuarios 89 (" + chave + ")");
					return false;
				} finally {
					Conexao.fecharStatement(st);
				}
			} else {
				// Without a statement nothing is written, yet the method reports success.
				return true;
			}				
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParametrosUsuarios 89 (" + chave + ")");
			return false;
		}
	}
	
	
	public static boolean contemParametro(String parametro) {
		return parametros.containsKey(parametro);
	}
	
	
	public static String getValor(String parametro) {
		// A missing key yields an empty string rather than null.
		return parametros.containsKey(parametro)?(String) parametros.get(parametro):"";
	}
	
	
	public static void setValor(String parametro, String valor) {
		parametros.put(parametro, valor);
	}
	
	
	/**
	 * Doubles single quotes so the text can sit inside a '...' SQL literal, e.g. O'Neil becomes
	 * O''Neil. Null passes through as null.
	 */
	private static String literalSQL(String texto) {
		return texto == null ? null : texto.replace("'", "''");
	}
}
