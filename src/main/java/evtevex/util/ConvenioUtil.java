/*
 * Checks an agreement's (convênio) requisition policies against the database, loads agreement
 * records and returns fixed invoice report layouts. Each quota, health-unit, per-exam and credit
 * check first reads whether appointments count, then branches on zerarPolitica. The quota checks
 * treat "M" as a month period and any other value as "since the last non-cancelled invoice"; the
 * credit check does the latter only for "F". The checks warn through Funcoes.mensagem and return
 * false to stop a save, while the getUtilizado methods return the amount used for display.
 * getDadosConvenios builds the DadosConvenios whose policy fields drive every check.
 */
package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.dados.DadosConvenios;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.logger.ErrorLogger;
import java.awt.Component;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import evtevex.comum.dados.DadosMaterial;
import evtevex.service.cadastro.ConvenioService;
import javax.swing.JOptionPane;
import evtevex.comum.ParametrosGerais;
import evtevex.util.componentes.ComponenteFactory;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import evtevex.comum.Variaveis;

/**
 * Holds only static members and keeps no state between calls, so each method can be called on its
 * own with the branch and agreement codes it needs.
 */
public class ConvenioUtil {
	/**
	 * Half-up rounding for the credit amounts, so 900.005 rounded to two places gives 900.01,
	 * where half-even would give 900.00.
	 */
	private static final RoundingMode ROUND = RoundingMode.HALF_UP;
	private static final int CASAS = 2;
	/**
	 * Grid column read as the exam code, cast to String, in verificaPoliticaCotaMaximaExame; the
	 * exhausted-exam table copies columns 1 to 3 of the same row, so the description is expected
	 * in column 2.
	 */
	private static int EXAME_CODIGO = 1;
	/**
	 * Grid column holding a DadosMaterial; its getCodigo is the material code passed to every
	 * per-exam quota query, so a row holding any other type there fails with ClassCastException.
	 */
	private static int EXAME_MATERIAL = 3;
	
	/**
	 * Turns a value into an SQL string literal for the concatenated queries: each single quote is
	 * doubled, so d'agua becomes 'd''agua', and null yields the bare keyword null, which makes an
	 * equality test match no row.
	 */
	private static String literal(String valor)
	{
		return valor == null ? "null" : "'" + valor.replace("'", "''") + "'";
	}
	
	/**
	 * Verifica se a cota do convênio foi alcançada, considerando opcionalmente o agendamento.
	 */
	public static boolean verificaPoliticaCota(String filial, DadosConvenios convenio, Component owner, Integer codigoRequisicao, java.util.Date data)
	{
		// Only a type "C" agreement is limited here; any other type returns true without any
		// query. getTipoPolitica must be non-null, which getDadosConvenios ensures by coalescing
		// the column to "N".
		if (convenio.getTipoPolitica().equalsIgnoreCase("C"))
		{
			// valorCota comes from con_valorcota through getInt in getDadosConvenios, so a NULL
			// column arrives as 0 and falls to the else branch below, which warns that the quota
			// is undefined and returns false.
			Integer valorCota = convenio.getValorCota();
			if (valorCota != null && valorCota.intValue() > 0)
			{
				// Starts false, so a failed or empty lookup leaves the counts below using only
				// non-excluded requisitions.
				boolean isConsiderarAgendamentoCota = false;
				
				// One builder serves every query in this method; each later query starts with
				// setLength(0), so no text from the previous query remains in the next one.
				StringBuilder buf = new StringBuilder();
				buf.append(" select con_usaragendamentopolitica ");
				buf.append("   from convenios ");
				// The agreement code is appended as a number and the branch through literal, so
				// any quote in the branch is doubled before it reaches the SQL.
				buf.append("  where con_codigo = ").append(convenio.getCodigo());
				buf.append("    and fil_codigo = ").append(literal(filial));
												
				try 
				{
					ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
					if (rs.next())
					{										
						// getBoolean reads a NULL flag as false. A failure of this lookup is shown
						// but does not stop the check; it continues with the flag false.
						isConsiderarAgendamentoCota = rs.getBoolean("con_usaragendamentopolitica");					
					}
				}
				catch (SQLException sqle)
				{
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar as informações do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
				}

				// Monthly reset counts the requisitions of this agreement and branch whose
				// req_dtfatura falls in the month of data. Every other zerarPolitica value takes
				// the invoice branch below, and zerarPolitica must be non-null.
				if	(convenio.getZerarPolitica().equalsIgnoreCase("M"))
				{
					buf.setLength(0);
					buf.append(" select COUNT(1) as qtde ");
					buf.append("   from requisicao r");
					if(isConsiderarAgendamentoCota)
						buf.append(" left join agendamento a on r.fil_codigo = a.fil_codigo and r.req_codigo = a.req_codigo and a.agd_datahoracancelamento IS NULL ");
					buf.append("  where r.con_codigo = ").append(convenio.getCodigo());
					buf.append("    and r.fil_codigo = ").append(literal(filial));
					// Formatting data as year-month and appending -01 gives the first instant of
					// that month, which date_trunc('month', ...) also returns for any req_dtfatura
					// inside the month, so the equality selects the whole month.
					buf.append("    and date_trunc('month', req_dtfatura) = cast('").append(Funcoes.formataData("yyyy-MM", data)).append("-01' as timestamp) ");					
					if (isConsiderarAgendamentoCota)
						buf.append("    	AND (NOT r.req_excluida or (a.agd_codigo is not null and a.agd_datahoracancelamento IS NULL) )");
					else
						buf.append("    and not r.req_excluida");
					// Leaving out the requisition being edited keeps a re-save from counting it
					// twice, because one is added below for the current requisition.
					if (codigoRequisicao != null)
						buf.append(" and r.req_codigo <> ").append(codigoRequisicao);
					
					try
					{
						ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
						// COUNT without GROUP BY returns exactly one row, so the count is read
						// whenever the query succeeds.
						if (rs.next())
						{
							int qtde = rs.getInt("qtde");
							// conta a requisição atual
							qtde++;
							// Worked numbers: with a quota of 10, 9 stored requisitions become 10
							// after the increment and pass; 10 stored become 11, which fails this
							// test and shows the warning.
							if (qtde <= valorCota.intValue())
								return true;
							else
							{
								Funcoes.mensagem(owner, "A cota de \"" + valorCota + "\" requisições do convênio foi esgotada.", Funcoes.MENSAGEM_AVISO);
								// Only bloqueioPolitica "P" blocks; any other value, including
								// "A", keeps the message as advice and lets the save go on.
								// bloqueioPolitica must be non-null at this point.
								if (convenio.getBloqueioPolitica().equalsIgnoreCase("P"))
									return false;
								else 
									return true;
							}
						}
						return true;
					}
					catch (SQLException sqle)
					{
						// A failing count stops the save by returning false, unlike the
						// appointment-flag lookup above, whose failure is only reported.
						ErrorLogger.mostraMensagem(owner, "Não foi possível buscar o valor da cota do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
						return false;
					}
				}
				else
				{
					// Invoice reset: the latest non-cancelled invoice timestamp of the agreement
					// marks where the current counting period starts.
					buf.setLength(0);
					buf.append(" select MAX(fat_datahora) as data ");
					buf.append("   from fatura ");
					buf.append("  where con_codigo = ").append(convenio.getCodigo());
					buf.append("    and fil_codigo = ").append(literal(filial));
					buf.append("    and fat_datacancelamento IS NULL ");
					try 
					{
						// A failure in either invoice query jumps to the catch at the end of this
						// branch and stops the save.
						ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
						// MAX over no rows still returns one row holding NULL, so dataFatura is
						// null when the agreement has no invoice yet, the date filter below is
						// skipped and every uninvoiced requisition counts.
						if (rs.next())
						{
							java.util.Date dataFatura = rs.getDate("data");
							buf.setLength(0);
							buf.append(" select COUNT(1) as qtde ");
							buf.append("   from requisicao a ");
							// The left joins plus "b.req_codigo is null" keep only requisitions
							// with no faturarequisicao link; for those the fatura columns are
							// null, so the cancellation test on c passes as well.
							buf.append("   left join faturarequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
							buf.append("   left join fatura c on b.fil_codigo = c.fil_codigo and b.fat_codigo = c.fat_codigo ");
							if(isConsiderarAgendamentoCota)
								buf.append(" left join agendamento agend on a.fil_codigo = agend.fil_codigo and a.req_codigo = agend.req_codigo and agend.agd_datahoracancelamento IS NULL");
							buf.append("  where a.con_codigo = ").append(convenio.getCodigo());
							buf.append("    and a.fil_codigo = ").append(literal(filial));
							buf.append("    and c.fat_datacancelamento is null ");
							buf.append("    and b.req_codigo is null ");
							if (codigoRequisicao != null)
								buf.append(" and a.req_codigo <> ").append(codigoRequisicao);
							if (dataFatura != null)
								buf.append("    and a.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataFatura)).append("' ");
							
							if (isConsiderarAgendamentoCota)
								buf.append("    	AND (NOT a.req_excluida or (agend.agd_codigo is not null and agend.agd_datahoracancelamento IS NULL) )");
							else
								buf.append("    and not a.req_excluida");

							// rs is reused for the count; the invoice date was read from the first
							// result before this query runs.
							rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
							if (rs.next())
							{
								int qtde = rs.getInt("qtde");
								// conta a requisição atual
								qtde++;
								// Same rule as the monthly branch: the stored count plus one for
								// the current requisition must not exceed valorCota, so a quota of
								// 3 with 3 stored gives 4 and triggers the warning.
								if (qtde <= valorCota.intValue())
									return true;
								else
								{
									Funcoes.mensagem(owner, "A cota de \"" + valorCota + "\" requisições do convênio foi esgotada.", Funcoes.MENSAGEM_AVISO);
									if (convenio.getBloqueioPolitica().equalsIgnoreCase("P"))
										return false;
									else
										return true;
								}
							}
							return true;
						}
						return true;
					}
					catch (SQLException sqle)
					{
						ErrorLogger.mostraMensagem(owner, "Não foi possível buscar o valor da cota do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
						return false;
					}
				}
			}
			else
			{
				// A type "C" agreement whose valorCota is null or not above zero always stops the
				// save with this warning.
				Funcoes.mensagem(owner, "O valor da cota do convênio não foi definido.", Funcoes.MENSAGEM_AVISO);
				return false;
			}
		}
		else
			return true; 
	}
	
	/**
	 * Per-health-unit exam limit for type "U" agreements: counts the non-excluded exam rows
	 * already requested for unidadeSaude in the period, adds quantidadeExames for the requisition
	 * being saved and compares the sum with cus_qtdeexame from conveniounidadesaude. Any other
	 * type returns true at once. codigoRequisicao is a String here and is quoted as a literal,
	 * unlike the Integer in verificaPoliticaCota.
	 */
	public static boolean verificaPoliticaCotaUnidadeSaude(String filial, DadosConvenios convenio, Component owner,
			String unidadeSaude, int quantidadeExames, String codigoRequisicao, java.util.Date data)
	{
		if (convenio.getTipoPolitica().equalsIgnoreCase("U"))
		{
			// Same appointment-flag lookup as verificaPoliticaCota; a failure is only reported and
			// the flag stays false.
			boolean isConsiderarAgendamentoCota = false;
			
			StringBuilder buf = new StringBuilder();
			buf.append(" select con_usaragendamentopolitica ");
			buf.append("   from convenios ");
			buf.append("  where con_codigo = ").append(convenio.getCodigo());
			buf.append("    and fil_codigo = ").append(literal(filial));
											
			try 
			{
				ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
				if (rs.next())
				{										
					isConsiderarAgendamentoCota = rs.getBoolean("con_usaragendamentopolitica");					
				}
			}
			catch (SQLException sqle)
			{
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar as informações do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
			}

			// Monthly reset uses the month of data, as in verificaPoliticaCota; every other
			// zerarPolitica value takes the invoice branch below.
			if	(convenio.getZerarPolitica().equalsIgnoreCase("M"))
			{
				buf.setLength(0);
				// COUNT(er.req_codigo) over the exam join counts exam rows, so a requisition with
				// four exams adds four, in the same unit as the per-unit limit cus_qtdeexame.
				buf.append(" select COUNT(er.req_codigo) as qtde ");
				buf.append("   from requisicao r");
				// The inner join leaves out requisitions that have no exam rows.
				buf.append(" inner join examerequisicao er on r.fil_codigo = er.fil_codigo and r.req_codigo = er.req_codigo ");
				if(isConsiderarAgendamentoCota)
					buf.append(" left join agendamento a on r.fil_codigo = a.fil_codigo and r.req_codigo = a.req_codigo and a.agd_datahoracancelamento IS NULL ");
				buf.append("  where r.con_codigo = ").append(convenio.getCodigo());
				buf.append("    and r.fil_codigo = ").append(literal(filial));
				buf.append("    and r.uns_codigo = '").append(unidadeSaude == null ? null : unidadeSaude.replace("'", "''")).append("'");
				buf.append("    and not exr_excluido ");
				// Same whole-month test on req_dtfatura as in verificaPoliticaCota, taken from the
				// month of data.
				buf.append("    and date_trunc('month', req_dtfatura) = cast('").append(Funcoes.formataData("yyyy-MM", data)).append("-01' as timestamp) ");					
				if (isConsiderarAgendamentoCota)
					buf.append("    	AND (NOT r.req_excluida or (a.agd_codigo is not null and a.agd_datahoracancelamento IS NULL) )");
				else
					buf.append("    and not r.req_excluida");
				// Leaves out the requisition being edited, whose exams arrive through
				// quantidadeExames instead, so they are not counted twice.
				if (codigoRequisicao != null)
					buf.append(" and r.req_codigo <> ").append(literal(codigoRequisicao));
				
				int qtde;
				int qtdeCota;
				try
				{
					ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
					if (rs.next())
					{
						// Unlike verificaPoliticaCota, nothing is added to the stored count here;
						// the current requisition enters the sum only through quantidadeExames.
						qtde = rs.getInt("qtde");
						// When Funcoes.textoVazio reports the unit as empty, no limit is read and
						// the method returns true, so a requisition without a health unit is never
						// limited here.
						if(!Funcoes.textoVazio(unidadeSaude) && convenio.getTipoPolitica().equalsIgnoreCase("U"))
						{
							StringBuilder bufs = new StringBuilder();
							// cus_qtdeexame is the exam limit set for this agreement and health
							// unit; when no such row exists the method returns true.
							bufs.append("select cus_qtdeexame as qtde from conveniounidadesaude where fil_codigo = ");
							bufs.append(literal(filial));
							bufs.append(" and con_codigo = ").append(convenio.getCodigo());
							// Quotes in the unit code are doubled; at this point unidadeSaude is
							// known to be non-empty.
							bufs.append(" and uns_codigo = '").append(unidadeSaude.replace("'", "''")).append("'");
							
							try {
								// rs is reassigned to the limit query; the stored count was
								// already copied into qtde.
								rs = Conexao.executeQuery(Conexao.getStatement(), bufs.toString());
								if (rs.next()) {
									qtdeCota = rs.getInt("qtde");
									// Worked numbers: 8 stored exams plus 3 new against a limit of
									// 10 give 11 > 10, so the warning appears; 7 stored give
									// exactly 10, which passes.
									if(quantidadeExames + qtde > qtdeCota)
									{
										String mensagem = "A cota máxima de \"" + qtdeCota + "\" da unidade de saúde foi esgotada.";
										
										// Under "P" the message adds that the requisition cannot
										// be saved; under "A" it only reports the limit; any other
										// bloqueio value shows no message at all.
										if (convenio.getBloqueioPolitica().equalsIgnoreCase("P")) {
											mensagem += "\n Não é possível salvar a requisição pois o número de exames excede o valor permitido.";
											Funcoes.mensagem(owner, mensagem, Funcoes.MENSAGEM_AVISO);
										}
										else if (convenio.getBloqueioPolitica().equalsIgnoreCase("A")) {
											Funcoes.mensagem(owner, mensagem, Funcoes.MENSAGEM_AVISO);
										}
									}
									
									// Only "P" turns the comparison into the result; with "A" or
									// any other value the save goes on after the warning.
									if (convenio.getBloqueioPolitica().equalsIgnoreCase("P"))
										return quantidadeExames + qtde <= qtdeCota;																									
									else
										return true;
								}
								return true;
							} catch (SQLException e) {
								// A failure reading the unit limit stops the save.
								ErrorLogger.mostraMensagem(owner, "Não foi possível buscar o valor da cota da unidade de saúde.\n" + e.getMessage(), e.getStackTrace());
								
								return false;
							}
						}
						else
							return true;
					}
					return true;
				}
				catch (SQLException sqle)
				{
					// A failure of the exam count stops the save, as in the other checks.
					ErrorLogger.mostraMensagem(owner, "Não foi possível buscar o valor da cota do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
					return false;
				}
			}
			else
			{
				// Invoice reset: the same latest-invoice lookup as verificaPoliticaCota, followed
				// by an exam-row count since that date.
				buf.setLength(0);
				buf.append(" select MAX(fat_datahora) as data ");
				buf.append("   from fatura ");
				buf.append("  where con_codigo = ").append(convenio.getCodigo());
				buf.append("    and fil_codigo = ").append(literal(filial));
				buf.append("    and fat_datacancelamento IS NULL ");
				
				int qtde;
				int qtdeCota;
				try 
				{
					// MAX yields one row even without invoices, leaving dataFatura null and the
					// date filter below off.
					ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
					if (rs.next())
					{
						java.util.Date dataFatura = rs.getDate("data");
						buf.setLength(0);
						// Counts exam rows, not requisitions, limited to requisitions with no
						// invoice link and, when an invoice exists, dated on or after its day.
						buf.append(" select COUNT(er.req_codigo) as qtde ");
						buf.append("   from requisicao a ");
						buf.append(" inner join examerequisicao er on a.fil_codigo = er.fil_codigo and a.req_codigo = er.req_codigo ");
						buf.append("   left join faturarequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
						buf.append("   left join fatura c on b.fil_codigo = c.fil_codigo and b.fat_codigo = c.fat_codigo ");
						if(isConsiderarAgendamentoCota)
							buf.append(" left join agendamento agend on a.fil_codigo = agend.fil_codigo and a.req_codigo = agend.req_codigo and agend.agd_datahoracancelamento IS NULL");
						buf.append("  where a.con_codigo = ").append(convenio.getCodigo());
						buf.append("    and a.fil_codigo = ").append(literal(filial));
						buf.append("    and not exr_excluido ");
						buf.append("    and c.fat_datacancelamento is null ");
						buf.append("    and b.req_codigo is null ");
						buf.append("    and a.uns_codigo = '").append(unidadeSaude == null ? null : unidadeSaude.replace("'", "''")).append("'");
						if (codigoRequisicao != null)
							buf.append(" and a.req_codigo <> ").append(literal(codigoRequisicao));
						// Inclusive day-level lower bound on req_dtfatura, starting on the last
						// invoice's day.
						if (dataFatura != null)
							buf.append("    and a.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataFatura)).append("' ");
	
						if (isConsiderarAgendamentoCota)
							buf.append("    	AND (NOT a.req_excluida or (agend.agd_codigo is not null and agend.agd_datahoracancelamento IS NULL) )");
						else
							buf.append("    and not a.req_excluida");
						
						rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
						if (rs.next())
						{
							qtde = rs.getInt("qtde");
							// From here the logic matches the monthly branch: stored exams plus
							// quantidadeExames are tested against cus_qtdeexame.
							if(!Funcoes.textoVazio(unidadeSaude) && convenio.getTipoPolitica().equalsIgnoreCase("U"))
							{
								StringBuilder bufs = new StringBuilder();
								bufs.append("select cus_qtdeexame as qtde from conveniounidadesaude where fil_codigo = ");
								bufs.append(literal(filial));
								bufs.append(" and con_codigo = ").append(convenio.getCodigo());
								bufs.append(" and uns_codigo = '").append(unidadeSaude.replace("'", "''")).append("'");
								
								try {
									rs = Conexao.executeQuery(Conexao.getStatement(), bufs.toString());
									if (rs.next()) {
										qtdeCota = rs.getInt("qtde");
										// Same comparison as the monthly branch, so 8 stored plus
										// 3 new exceed a limit of 10.
										if(quantidadeExames + qtde > qtdeCota)
										{
											String mensagem = "A cota máxima de \"" + qtdeCota + "\" da unidade de saúde foi esgotada.";
											
											if (convenio.getBloqueioPolitica().equalsIgnoreCase("P")) {
												mensagem += "\n Não é possível salvar a requisição pois o número de exames excede o valor permitido.";
												Funcoes.mensagem(owner, mensagem, Funcoes.MENSAGEM_AVISO);
											}
											else if (convenio.getBloqueioPolitica().equalsIgnoreCase("A")) {
												Funcoes.mensagem(owner, mensagem, Funcoes.MENSAGEM_AVISO);
											}
										}
										
										if (convenio.getBloqueioPolitica().equalsIgnoreCase("P"))
											return quantidadeExames + qtde <= qtdeCota;																									
										else
											return true;
									}
									return true;
								} catch (SQLException e) {
									// A failing limit query stops the save, as in the monthly
									// branch.
									ErrorLogger.mostraMensagem(owner, "Não foi possível buscar o valor da cota da unidade de saúde.\n" + e.getMessage(), e.getStackTrace());
									return false;
								}
							}
							else
								return true;
						}
						return true;
					}
					return true;
				}
				catch (SQLException sqle)
				{
					ErrorLogger.mostraMensagem(owner, "Não foi possível buscar o valor da cota do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
					return false;
				}
			}
		}
		else
			return true;
	}


	
	/**
	 * Normalises a numeric code for concatenation: trims it and parses it as a long, so " 012 "
	 * becomes 12. Text that is not a whole number throws NumberFormatException, which the
	 * getUtilizado callers turn into a warning and 0; null yields null.
	 */
	private static String valorNumerico(String valor) {
		return valor == null ? "null" : String.valueOf(Long.parseLong(valor.trim()));
	}

	
	/**
	 * Retorna a quantidade de requisições já utilizadas da política de cota do convênio.
	 * @param filial
	 * @param codigoConvenio
	 * @param zerarPolitica
	 * @return quantidade utilizada, ou 0 quando não for possível buscar
	 */
	public static Integer getUtilizadoPoliticaCota(String filial, String codigoConvenio, String zerarPolitica){
		// Both the agreement code and the reset mode are required; otherwise a warning is shown
		// and 0 is returned. A null filial becomes null in the SQL and matches no row.
		if(codigoConvenio != null && zerarPolitica != null) {
			boolean isConsiderarAgendamentoCota = false;

			String convenioSql;
			String filialSql;
			try {
				// Codes are parsed before any query, so text that is not a whole number never
				// reaches the SQL; the method then warns and returns 0.
				convenioSql = valorNumerico(codigoConvenio);
				filialSql = valorNumerico(filial);
			} catch (NumberFormatException nfe) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não é possível buscar a cota utilizada do convênio.", JOptionPane.WARNING_MESSAGE);
				return 0;
			}

			StringBuilder buf = new StringBuilder();
			buf.append(" select con_usaragendamentopolitica ");
			buf.append("   from convenios ");
			// The parsed codes are appended as bare numbers, with no quotes.
			buf.append("  where con_codigo = ").append(convenioSql);
			buf.append("    and fil_codigo = ").append(filialSql);
			try {
				ResultSet rs = Conexao.executeQuery(Conexao.getStatement() , buf.toString());
				if(rs.next()) {
					isConsiderarAgendamentoCota = rs.getBoolean("con_usaragendamentopolitica");
				}
			} catch (SQLException sqle) {
				// A failure leaves the flag false and counting continues.
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar as informações do convênio.\n"+sqle.getMessage(), sqle.getStackTrace());
			}
			
			// Verifica se escolheu política por mês.
			if(zerarPolitica.equalsIgnoreCase("M")){
				// Verifica quando o mês mudou para poder zerar a cota.
				buf.setLength(0);
				// Counts the requisitions of the current calendar month from new Date(), not a
				// caller-supplied date, with no plus one and no requisition left out, so it
				// reports what is already used.
				buf.append(" select COUNT(1) as qtde ");
				buf.append("   from requisicao r" );
				if(isConsiderarAgendamentoCota){
					// Same active-appointment join as in verificaPoliticaCota.
					buf.append(" left join agendamento a on r.fil_codigo = a.fil_codigo and r.req_codigo = a.req_codigo and a.agd_datahoracancelamento IS NULL ");
				}
				buf.append("  where r.con_codigo = ").append(convenioSql);
				buf.append("    and r.fil_codigo = ").append(filialSql);
				buf.append("    and date_trunc('month', req_dtfatura) = cast('"+Funcoes.formataData("yyyy-MM", new Date())+"-01' as timestamp) ");
				// Caso esteja marcado que considera a data de agendamento, deve ignorar que estão excluídas.
				if(isConsiderarAgendamentoCota){
					buf.append(	"    AND (NOT r.req_excluida or (a.agd_codigo is not null and a.agd_datahoracancelamento IS NULL) )");
				}
				else{
					buf.append("    and not r.req_excluida ");
				}
				try {
					ResultSet rs = Conexao.executeQuery(Conexao.getStatement() , buf.toString());
					if(rs.next()) {
						// Returns the count as stored; any SQL failure falls through to the final
						// return 0, so 0 can mean either nothing used or a failed query.
						return rs.getInt("qtde");
					}
				} catch (SQLException sqle) {
					// Shown on the main Laboratorio window, since no owner is passed; the method
					// then returns 0.
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a cota utilizada do convênio.\n"+sqle.getMessage(), sqle.getStackTrace());
				}
			}
			else{
				// Busca a data da última fatura.
				buf.setLength(0);
				// The latest non-cancelled invoice; its day starts the counting period.
				buf.append(" select MAX(fat_datahora) as data ");
				buf.append("   from fatura " );
				buf.append("  where con_codigo = ").append(convenioSql);
				buf.append("    and fil_codigo = ").append(filialSql);
				buf.append("    and fat_datacancelamento IS NULL ");
				try {
					ResultSet rs = Conexao.executeQuery(Conexao.getStatement() , buf.toString());
					if(rs.next()) {
						// Null when no invoice exists; in that case every uninvoiced requisition
						// counts.
						Date dataFatura = rs.getDate("data");
						
						// Busca a quantidade de requisições após essa data.
						buf.setLength(0);
						buf.append(" select COUNT(1) as qtde ");
						buf.append("   from requisicao a " );
						buf.append("   left join faturarequisicao b on a.fil_codigo = b.fil_kodigo and a.req_codigo = b.req_codigo ");
						buf.append("   left join fatura c on b.fil_codigo = c.fil_codigo and b.fat_codigo = c.fat_codigo " );
						if(isConsiderarAgendamentoCota){
							buf.append(" left join agendamento agend on a.fil_codigo = agend.fil_codigo and a.req_codigo = agend.req_codigo and agend.agd_datahoracancelamento IS NULL ");
						}
						buf.append("  where a.con_codigo = ").append(convenioSql);
						buf.append("    and a.fil_codigo = ").append(filialSql);
						buf.append("    and c.fat_datacancelamento is null ");
						// Only requisitions never linked to any invoice count, as in the invoice
						// branch of verificaPoliticaCota.
						buf.append("    and b.req_codigo is null ");
						if(dataFatura != null){
							// Requisitions from the last invoice's day onward count.
							buf.append("    and a.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataFatura)).append("' ");
						}
						// Caso esteja marcado que considera a data de agendamento, deve ignorar que estão excluídas.
						if(isConsiderarAgendamentoCota){
							buf.append(	"    AND (NOT a.req_excluida or (agend.agd_codigo is not null and agend.agd_datahoracancelamento IS NULL) )");
						}
						else{
							buf.append("    and not a.req_excluida ");
						}
						rs = Conexao.executeQuery(Conexao.getStatement() , buf.toString());
						if(rs.next()) {
							return rs.getInt("qtde");
						}
					}
				} catch (SQLException sqle) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a cota utilizada do convênio.\n"+sqle.getMessage(), sqle.getStackTrace());
				}
			}
		} else {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não é possível buscar a cota utilizada do convênio.", JOptionPane.WARNING_MESSAGE);
		}

		// Reached on a null argument, after a SQL failure, or when a query returns no row.
		return 0;
	}

	
	/**
	 * Retorna a quantidade de requisições já utilizadas da política de cota do convênio,
	 * considerando apenas as unidades de saúde vinculadas ao convênio.
	 * @param filial
	 * @param codigoConvenio
	 * @param zerarPolitica
	 * @return quantidade utilizada, ou 0 quando não for possível buscar
	 */
	public static Integer getUtilizadoPoliticaCotaUnidadeSaude(String filial, String codigoConvenio, String zerarPolitica){
		// Same argument checks, parsing and period logic as getUtilizadoPoliticaCota; the two
		// differ only in the health-unit join.
		if(codigoConvenio != null && zerarPolitica != null) {
			boolean isConsiderarAgendamentoCota = false;

			String convenioSql;
			String filialSql;
			try {
				convenioSql = valorNumerico(codigoConvenio);
				filialSql = valorNumerico(filial);
			} catch (NumberFormatException nfe) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não é possível buscar a cota utilizada do convênio.", JOptionPane.WARNING_MESSAGE);
				return 0;
			}

			StringBuilder buf = new StringBuilder();
			buf.append(" select con_usaragendamentopolitica ");
			buf.append("   from convenios ");
			buf.append("  where con_codigo = ").append(convenioSql);
			buf.append("    and fil_codigo = ").append(filialSql);
			try {
				ResultSet rs = Conexao.executeQuery(Conexao.getStatement() , buf.toString());
				if(rs.next()) {
					isConsiderarAgendamentoCota = rs.getBoolean("con_usaragendamentopolitica");
				}
			} catch (SQLException sqle) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar as informações do convênio.\n"+sqle.getMessage(), sqle.getStackTrace());
			}
			
			// Verifica se escolheu política por mês.
			if(zerarPolitica.equalsIgnoreCase("M")){
				// Verifica quando o mês mudou para poder zerar a cota.
				buf.setLength(0);
				buf.append(" select COUNT(1) as qtde ");
				buf.append("   from requisicao r" );
				// The inner join keeps only requisitions whose health unit has a
				// conveniounidadesaude row for this agreement, so requisitions without a unit or
				// with an unlinked unit are left out. It counts requisitions, not exam rows as
				// verificaPoliticaCotaUnidadeSaude does.
				buf.append(" inner join conveniounidadesaude cus on r.fil_codigo = cus.fil_codigo and r.con_codigo = cus.con_codigo and r.uns_codigo = cus.uns_codigo");
				if(isConsiderarAgendamentoCota){
					buf.append(" left join agendamento a on r.fil_codigo = a.fil_codigo and r.req_codigo = a.req_codigo and a.agd_datahoracancelamento IS NULL ");
				}
				buf.append("  where r.con_codigo = ").append(convenioSql);
				buf.append("    and r.fil_codigo = ").append(filialSql);
				// The current calendar month, as in getUtilizadoPoliticaCota.
				buf.append("    and date_trunc('month', req_dtfatura) = cast('"+Funcoes.formataData("yyyy-MM", new Date())+"-01' as timestamp) ");
				// Caso esteja marcado que considera a data de agendamento, deve ignorar que estão excluídas.
				if(isConsiderarAgendamentoCota){
					buf.append(	"    AND (NOT r.req_excluida or (a.agd_codigo is not null and a.agd_datahoracancelamento IS NULL) )");
				}
				else{
					buf.append("    and not r.req_excluida ");
				}
				try {
					ResultSet rs = Conexao.executeQuery(Conexao.getStatement() , buf.toString());
					if(rs.next()) {
						return rs.getInt("qtde");
					}
				} catch (SQLException sqle) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a cota utilizada do convênio.\n"+sqle.getMessage(), sqle.getStackTrace());
				}
			}
			else{
				// Busca a data da última fatura.
				buf.setLength(0);
				buf.append(" select MAX(fat_datahora) as data ");
				buf.append("   from fatura " );
				buf.append("  where con_codigo = ").append(convenioSql);
				buf.append("    and fil_codigo = ").append(filialSql);
				buf.append("    and fat_datacancelamento IS NULL ");
				try {
					ResultSet rs = Conexao.executeQuery(Conexao.getStatement() , buf.toString());
					if(rs.next()) {
						Date dataFatura = rs.getDate("data");
						
						// Busca a quantidade de requisições após essa data.
						buf.setLength(0);
						buf.append(" select COUNT(1) as qtde ");
						buf.append("   from requisicao a " );
						// The same unit restriction applies to the invoice period.
						buf.append(" inner join conveniounidadesaude cus on a.fil_codigo = cus.fil_codigo and a.con_codigo = cus.con_codigo and a.uns_codigo = cus.uns_codigo");
						buf.append("   left join faturarequisicao b on a.fil_codigo = b.fil_kodigo and a.req_codigo = b.req_codigo ");
						buf.append("   left join fatura c on b.fil_codigo = c.fil_codigo and b.fat_codigo = c.fat_codigo " );
						if(isConsiderarAgendamentoCota){
							buf.append(" left join agendamento agend on a.fil_codigo = agend.fil_codigo and a.req_codigo = agend.req_codigo and agend.agd_datahoracancelamento IS NULL ");
						}
						buf.append("  where a.con_codigo = ").append(convenioSql);
						buf.append("    and a.fil_codigo = ").append(filialSql);
						buf.append("    and c.fat_datacancelamento is null ");
						buf.append("    and b.req_codigo is null ");
						if(dataFatura != null){
							buf.append("    and a.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataFatura)).append("' ");
						}
						// Caso esteja marcado que considera a data de agendamento, deve ignorar que estão excluídas.
						if(isConsiderarAgendamentoCota){
							buf.append(	"    AND (NOT a.req_excluida or (agend.agd_codigo is not null and agend.agd_datahoracancelamento IS NULL) )");
						}
						else{
							buf.append("    and not a.req_excluida ");
						}
						rs = Conexao.executeQuery(Conexao.getStatement() , buf.toString());
						if(rs.next()) {
							return rs.getInt("qtde");
						}
					}
				} catch (SQLException sqle) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a cota utilizada do convênio.\n"+sqle.getMessage(), sqle.getStackTrace());
				}
			}
		} else {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não é possível buscar a cota utilizada do convênio.", JOptionPane.WARNING_MESSAGE);
		}

		return 0;
	}

	
	/**
	 * Verifica se o convênio tem uma política de cota máxima por exame e se a mesma já foi utilizada.
	 * @param filial
	 * @param convenio
	 * @param owner
	 * @param codigoRequisicao 
	 * @param data
	 * @param modeloExame
	 * @return boolean
	 * @throws Exception 
	 */
	public static boolean verificaPoliticaCotaMaximaExame(int filial, DadosConvenios convenio, Component owner, Integer codigoRequisicao, Date data, ModeloGridTable modeloExame) throws Exception {
		// Verifica se o tipo de política é por quantidade máxima.
		if(convenio.getTipoPolitica().equalsIgnoreCase("M")){
			// Only type "M" agreements have a limit per exam and material; other types fall
			// through to the final return true. The appointment flag comes from ConvenioService
			// here instead of a local query, and a failure leaves it false while checking
			// continues.
			boolean isConsiderarAgendamentoCota = false;
			
			// Verifica se o convênio considera os agendamentos na cota.
			try {
				isConsiderarAgendamentoCota = new ConvenioService().isConsiderarAgendamentoCota(filial, convenio.getCodigo());
			} catch(SQLException sqle) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar as informações do convênio.\n"+sqle.getMessage(), sqle.getStackTrace());
			}
			
			// Verifica qual tipo de zerar a política. (MENSAL ou Fatura)
			if(convenio.getZerarPolitica().equalsIgnoreCase("M")){
				try {
					// Collects every exhausted exam under a "P" block so they can be listed
					// together in one dialog; its four columns are filled from columns 1 to 3 of
					// the exam grid.
					ModeloGridTable modeloExameEsgotado = new ModeloGridTable(new String[] {"Código", "Descrição", "Material", "Descrição"});
					// Each grid row is checked on its own pair of exam code and material, with a
					// new ConvenioService for each call.
					for(int i = 0; i < modeloExame.getRowCount(); i++) {
						// The exam code must be a String in column EXAME_CODIGO and the material a
						// DadosMaterial in column EXAME_MATERIAL. A limit of 0 means no limit;
						// otherwise the row is exhausted once the monthly count reaches the limit,
						// so a limit of 5 with 5 counted is exhausted while 4 passes.
						String exame = (String) modeloExame.getValueAt(i, EXAME_CODIGO);
						int material = ((DadosMaterial) modeloExame.getValueAt(i, EXAME_MATERIAL)).getCodigo();
						
						// Busca a quantidade de exames por mês.
						int qtdeCotaExame = new ConvenioService().quantidadeRequisicaoPorPeriodoMes(filial, convenio.getCodigo(), exame, material, isConsiderarAgendamentoCota, data, codigoRequisicao);
												
						// Verifica o valor da cota, baseado em exame::material::convenio.
						int valorCota = new ConvenioService().retornaConvenioCotaExameQuantidade(filial, convenio.getCodigo(), StringUtil.textoDBEscape(convenio.getTipoPolitica()), exame, material);
						
						// Verifica se atingiu o valor máximo da cota.
						if(valorCota > 0 && qtdeCotaExame >= valorCota){
							// Caso o tipo de bloqueio não seja PERMISSÃO, apresenta aviso, porém sem bloquear.
							if(!convenio.getBloqueioPolitica().equalsIgnoreCase("P")){
								// Without a "P" block, the first exhausted exam ends the check
								// with a warning and true, so later rows are not examined.
								Funcoes.mensagem(owner, "A cota máxima de "+valorCota+" requisições do convênio foi esgotada. ", JOptionPane.WARNING_MESSAGE);
								return true;
							}
							else{
								// Verifica se o convênio é tipo cota máxima por exame.
								if(!convenio.getTipoPolitica().equalsIgnoreCase("M")){
									Funcoes.mensagem(owner, "A cota máxima de "+valorCota+" requisições do convênio foi esgotada. \n Não é possível salvar a requisição pois o número de exames excede o valor permitido. ", JOptionPane.WARNING_MESSAGE);
									return false;
								} else{
									// Under a "P" block the row is recorded and the loop goes on,
									// so every exhausted exam is collected before the dialog
									// appears.
									Object[] item = { modeloExame.getLineValue(i)[1],
													  modeloExame.getLineValue(i)[2],
													  ((DadosMaterial) modeloExame.getLineValue(i)[3]).getCodigo(),
													  ((DadosMaterial) modeloExame.getLineValue(i)[3]).getDescricao() };
									modeloExameEsgotado.addLine(item);
								}
							}
						}
					}
					
					// Shows all collected exams in one modal dialog, which returns only after OK
					// is pressed, then stops the save.
					if (modeloExameEsgotado.getRowCount() > 0){
						getMensagemCotaEsgotada (modeloExameEsgotado, owner);
						return false;
					}
					
				} catch(SQLException sqle) {
					// A query failure stops the save.
					ErrorLogger.mostraMensagem(owner, "Não foi possível buscar o valor da cota do convênio.\n"+sqle.getMessage(), sqle.getStackTrace());
					return false;
				}
			}
			else{
				try{
					// In invoice mode the period is decided per exam and material pair, from that
					// pair's own last invoice.
					for(int i = 0; i < modeloExame.getRowCount(); i++) {
						String exame = (String) modeloExame.getValueAt(i, EXAME_CODIGO);
						int material = ((DadosMaterial) modeloExame.getValueAt(i, EXAME_MATERIAL)).getCodigo();
						
						// Verifica a data da última fatura de acordo com exame::material::convenio.
						Date dataFatura = new ConvenioService().retornaDataHoraUltimoFaturamento(filial, convenio.getCodigo(), exame, material);
						// A pair with no invoice yet has a null date and is not limited at all.
						if(dataFatura != null) {
							// Verifica o total de requisições após a última fatura baseado em exame::material::convenio.
							int quantidade = new ConvenioService().quantidadeRequisicaoPorDataFaturamento(filial, convenio.getCodigo(), exame, material, isConsiderarAgendamentoCota, dataFatura);
							
							// Verifica o valor da cota, baseado em exame::material::convenio.
							int valorCota = new ConvenioService().retornaConvenioCotaExameQuantidade(filial, convenio.getCodigo(), StringUtil.textoDBEscape(convenio.getTipoPolitica()), exame, material);
							
							// Verifica se a quantidade de requisições após a última fatura atingiu o limite da cota.
							if(quantidade > 0 && valorCota > 0 && quantidade > valorCota){
								// Caso o tipo de bloqueio seja PERMISSÃO, bloqueia; senão apenas apresenta aviso.
								if(convenio.getBloqueioPolitica().equalsIgnoreCase("P")){
									// The test here is strict: a limit of 5 with 5 requisitions
									// since the last invoice passes and 6 stops the save under
									// "P", unlike the monthly branch, where 5 already counts as
									// exhausted. The first exhausted pair returns at once in both
									// block modes.
									Funcoes.mensagem(owner, "A cota máxima de "+valorCota+" requisições do convênio foi esgotada. \n Não é possível salvar a requisição pois o número de exames excede o valor permitido. ", JOptionPane.WARNING_MESSAGE);
									return false;
								} else{
									Funcoes.mensagem(owner, "A cota máxima de "+valorCota+" requisições do convênio foi esgotada. ", JOptionPane.WARNING_MESSAGE);
									return true;
								}
							}
						}
					}
				} catch(SQLException sqle) {
					ErrorLogger.mostraMensagem(owner, "Não foi possível buscar o valor da cota do convênio.\n"+sqle.getMessage(), sqle.getStackTrace());
					return false;
				}
			}
		}
		// Reached for types other than "M", for an empty grid, and for a grid checked in full with
		// nothing exhausted.
		return true;
	}

    
    /**
     * Builds a PreparedStatement on the connection of st and binds each argument in order to
     * positions 1, 2 and so on. Every non-null value is sent as its toString() text with
     * Types.OTHER, so an Integer code and a String branch both go as text for the database to
     * convert; null becomes setNull. The caller runs the query.
     */
    private static PreparedStatement prepara(Statement st, CharSequence sql, Object... parametros) throws SQLException {
        PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
        for (int i = 0; i < parametros.length; i++) {
            if (parametros[i] == null) {
                ps.setNull(i + 1, Types.OTHER);
            } else {
                ps.setObject(i + 1, parametros[i].toString(), Types.OTHER);
            }
        }
        return ps;
    }

    
    /**
     * Builds and shows a modal warning listing the exhausted exams. Because the dialog is modal,
     * setVisible at the end blocks until OK disposes it, so verificaPoliticaCotaMaximaExame
     * returns false only after the user closes it.
     */
    private static void getMensagemCotaEsgotada(final ModeloGridTable modeloExameEsgotado, Component owner) {
        JPanel painel = new JPanel(new GridBagLayout());
        
        JLabel label_icon = new JLabel();
        label_icon.setIcon(TDialog.ICON_WARNING);
        label_icon.setBorder(new EmptyBorder(5, 15, 0, 15));
        
        // The dialog's parent is the main Laboratorio window; owner is used only to position it.
        final JDialog telaAlertaEsgotada = new JDialog(Laboratorio.getInstancia(), "Alerta", true);        
        
        // #################################### Botao ####################################################################
        JButton buttonOK = new JButton();
        buttonOK.setText("OK");
        buttonOK.setMnemonic('O');
        buttonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Disposing releases the dialog and ends the modal wait inside setVisible.
                telaAlertaEsgotada.dispose();
            }
        });
        
        // ############################### Janela ####################################################################
        telaAlertaEsgotada.setPreferredSize(new Dimension(600, 320));
        // A fixed size of 600 by 320 pixels, centred over owner by setLocationRelativeTo.
        telaAlertaEsgotada.setSize(new Dimension(600, 320));
        telaAlertaEsgotada.setLocationRelativeTo(owner);

        JLabel jLabelExamesEsgotados = new JLabel("Exames esgotados:");
        // Sets the column names on the model before the table is built from it.
        modeloExameEsgotado.setColumnName(new String[]{"Código", "Descrição", "Material", "Descrição"});
        // The widths follow the order of the four column names.
        JTable tableExamesEsgotados = ComponenteFactory.novoJTable(modeloExameEsgotado, new int[]{70, 0, 60, 150});
        JScrollPane scrollExames = new JScrollPane(tableExamesEsgotados);
        scrollExames.setMinimumSize(new Dimension(20, 100));
        scrollExames.setPreferredSize(new Dimension(20, 100));
        // ############################## Introdução #################################################################
        JLabel label_msg = new JLabel();
        // The number in the message is the count of exhausted rows, so three rows give "A cota
        // máxima de 3 exames". Wrapping the text in html lets the label honour the br tag that
        // replaces each newline.
        String msg = "A cota máxima de " + modeloExameEsgotado.getRowCount() +" exames do convênio foi esgotada. \n Não é possível salvar a requisição pois o número de exames excede o valor permitido. ";
        msg = "<html>"+msg.replaceAll("\n", "<br>")+"</html>";
        label_msg.setText(msg);
        label_msg.getFontMetrics(label_msg.getFont()).getLineMetrics(msg, label_msg.getGraphics());
        // ############################################################################################################
        JPanel panel_left = new JPanel(new BorderLayout());
        JPanel panel_right = new JPanel(new BorderLayout());
        JPanel panel_msg = new JPanel(new BorderLayout());
        panel_left.add(label_icon, BorderLayout.CENTER);
        panel_right.add(panel_msg, BorderLayout.CENTER);
        panel_msg.add(label_msg, BorderLayout.CENTER);
        // ############################### Painel Conteúdo ###################################
        JPanel panelConteudo = new JPanel(new BorderLayout());
        panelConteudo.add(panel_left, BorderLayout.WEST);
        panelConteudo.add(panel_right, BorderLayout.CENTER);
        // ############################### Painel Botões ###################################
        JPanel panelButton = new JPanel(new BorderLayout());
        panelButton.setPreferredSize(new Dimension(100, 10));
        panelButton.setLayout(new FlowLayout(FlowLayout.RIGHT, 3,3));
        panelButton.add(buttonOK, BorderLayout.LINE_END);
        // ############################### Janela ####################################################################
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        painel.add(panelConteudo, c);        
        c.gridy++;
        painel.add(jLabelExamesEsgotados, c);
        c.gridy++;
        painel.add(scrollExames, c);
        c.gridy++;
        painel.add(panelButton, c);        
        
        telaAlertaEsgotada.add(painel);
        
        telaAlertaEsgotada.setVisible(true);
    }

    
    /**
     * Credit check for type "T" agreements: sums the price of every counted exam row in the period
     * and warns, or blocks, when the remaining credit is below valor, the amount of the
     * requisition or single exam being saved. Unlike the quota checks, any other policy type is
     * reported as an error and returns false, so callers should use it only for "T".
     */
    public static boolean verificaPoliticaCredito(String filial, DadosConvenios convenio, BigDecimal valor, boolean somenteExame, Component owner, Integer codigoRequisicao){
        
        if(convenio.getTipoPolitica().equalsIgnoreCase("T")){
            final Double valorCredito = convenio.getValorCredito();
            // valorCredito comes from getDouble, so a NULL column arrives as 0, is treated as
            // undefined and stops the save.
            if(valorCredito == null || valorCredito <= 0){
                Funcoes.mensagem(owner, "O valor de crédito do convênio não foi definido.", JOptionPane.WARNING_MESSAGE);
                return false;
            }else{
                // A missing amount also stops the save.
                if(valor == null){
                    ErrorLogger.mostraMensagem(owner, "O valor da requisição não foi informado.", null, "ConvenioUtil.verificaPoliticaCredito");
                    return false;
                }else{
                    boolean isConsiderarAgendamentoCota = false;
                    
                    StringBuilder buf = new StringBuilder();
                    buf.append(" select con_usaragendamentopolitica ");
                    buf.append("   from convenios ");
                    // prepara binds the placeholders in order: the agreement code first, then the
                    // branch.
                    buf.append("  where con_codigo = ?");
                    buf.append("    and fil_codigo = ?");
                    
                    try {
                        // convenio.getCodigo() is bound as text by prepara, and filial is the
                        // String passed in.
                        ResultSet rs = prepara(Conexao.getStatement(), buf, convenio.getCodigo(), filial).executeQuery();
                        if(rs.next()){
                            isConsiderarAgendamentoCota = rs.getBoolean("con_usaragendamentopolitica");
                        }
                    } catch (SQLException sqle) {
                        // A failed flag lookup is only reported; the sum then ignores
                        // appointments.
                        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar as informações do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
                    }
                    
                    Date dataFatura = null;
                    // Only "F" looks up the last invoice; "M" filters by month below, and any
                    // other value applies no date filter.
                    if(convenio.getZerarPolitica().equalsIgnoreCase("F")){
                        buf.setLength(0);
                        buf.append(" select MAX(fat_datahora) as data ");
                        buf.append("   from fatura ");
                        buf.append("  where con_codigo = ?");
                        buf.append("    and fil_codigo = ?");
                        buf.append("    and fat_datacancelamento IS NULL ");                        
                        try {
                            ResultSet rs = prepara(Conexao.getStatement(), buf, convenio.getCodigo(), filial).executeQuery();
                            if(rs.next()){
                                // Null when no invoice exists, since MAX always yields one row.
                                dataFatura = rs.getDate("data");
                            }
                        } catch (SQLException e) {
                            ErrorLogger.mostraMensagem(owner, "Não foi possível buscar a data da última fatura do convenio.\n" + e.getMessage(), e.getStackTrace());
                            // Unlike the flag lookup, a failure here stops the save.
                            return false;
                        }
                    }
                    
                    buf.setLength(0);
                    // The used credit is the SUM of calculaprecototalexamerequisicao over each
                    // exam row. The last four arguments are the global decimal places, the ordinal
                    // of the global rounding setting, the methodology flag and the row's
                    // met_codigo. Using ordinal() ties the SQL to the declaration order of that
                    // enum, so reordering its constants changes the number the function receives.
                    buf.append(" select SUM(calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, exr.exa_codigo, exr.mco_codigo, false, true, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
                        .append(ParametrosGerais.getCasasPrecoExame()).append(", ")
                        .append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ")
                        .append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", exr.met_codigo")
                            .append(")) as valor ");
                    buf.append("   from requisicao req ");
                    // Joining examerequisicao gives one row per exam, and each row is priced and
                    // summed.
                    buf.append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
                    // The agreement row supplies the pricing columns passed to the function.
                    buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");                    
                    
                    // Same appointment rule as the quota checks: an excluded requisition still
                    // counts while it has an active appointment.
                    if(isConsiderarAgendamentoCota){
                        buf.append(" left join agendamento a on req.fil_codigo = a.fil_codigo and req.req_codigo = a.req_codigo and a.agd_datahoracancelamento IS NULL");
                    }                    
                    
                    buf.append("  where req.con_codigo = ?");
                    buf.append("    and req.fil_codigo = ?");
                    // Parameters are collected in the order their placeholders are appended. The
                    // month and date fragments appended below hold no placeholder, so any new "?"
                    // must add its value at the matching point in this list.
                    ArrayList<Object> parametros = new ArrayList<Object>();
                    parametros.add(convenio.getCodigo());
                    parametros.add(filial);
                    if(isConsiderarAgendamentoCota){
                        buf.append("    AND (NOT req.req_excluida or (a.agd_codigo is not null and a.agd_datahoracancelamento IS NULL) )");
                    }else{
                        buf.append("    and not req.req_excluida ");
                    }
                    // Excluded exam rows never count.
                    buf.append("    and not exr.exr_excluido ");
                    
                    // In "F" mode, exam rows that already have an invoice date are left out.
                    if(convenio.getZerarPolitica().equalsIgnoreCase("F"))
                        buf.append("    and exr.exr_datafatura is null ");
                    
                    // Monthly mode tests req.req_data against the current month from new Date(),
                    // where the quota checks test req_dtfatura.
                    if(convenio.getZerarPolitica().equalsIgnoreCase("M"))
                        buf.append("    and date_trunc('month', req.req_data) = cast('").append(Funcoes.formataData("yyyy-MM", new Date())).append("-01' as timestamp) ");
                    else if(dataFatura != null)
                        buf.append("    and req.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataFatura)).append("' ");
                    
                    // Leaves out the requisition being edited, whose amount arrives in valor
                    // instead.
                    if(codigoRequisicao != null){
                        buf.append(" and req.req_codigo <> ?");
                        parametros.add(codigoRequisicao);
                    }
                    
                    try {
                        // Binds con_codigo, fil_codigo and, when present, the requisition left
                        // out, in that order.
                        ResultSet rs = prepara(Conexao.getStatement(), buf, parametros.toArray()).executeQuery();
                        
                        BigDecimal aux = BigDecimal.ZERO;
                        if(rs.next()){
                            // SUM over no rows is NULL and is read here as zero.
                            aux = rs.getBigDecimal("valor") == null? BigDecimal.ZERO : rs.getBigDecimal("valor");
                        }
                        
                        Double valorUtilizado = Double.parseDouble(aux.add(valor).setScale(2, ROUND).toString());
                        // Worked numbers: a credit of 1000.00 with 900.004 already used rounds to
                        // 900.00 and leaves 100.00 available, so a valor of 150.00 triggers the
                        // warning with "Crédito disponível" 100.00. With 1100.00 used the
                        // available amount is -100.00, and the message shows "Valor ultrapassado"
                        // 100.00 instead.
                        Double valorDisponivel = convenio.getValorCredito() - Double.parseDouble(aux.setScale(2, ROUND).toString());
                        
                        if(valorDisponivel < valor.doubleValue()){
                            // The message shows the configured credit, then either the remaining
                            // credit or the overrun as a positive amount, then valor, labelled as
                            // an exam or a requisition according to somenteExame.
                            Funcoes.mensagem(owner, "O crédito de \"R$ "
                                    + Funcoes.formataDecimal(convenio.getValorCredito())
                                    + "\" do convênio foi ultrapassado."
                                    + "\n" + (valorDisponivel >= 0 ? "Crédito disponível: \"R$ " : "Valor ultrapassado: \"R$ ") + (Funcoes.formataDecimal(valorDisponivel >= 0 ? valorDisponivel : valorDisponivel * -1) + "\".")
                                    + "\nValor " + (somenteExame ?  "do Exame: " : "da requisição: ") + "\"R$ " + Funcoes.formataDecimal(Double.parseDouble(valor.toString()))
                                    + "\".", JOptionPane.WARNING_MESSAGE);
                            // Only a "P" block returns false; other values let the save go on
                            // after the warning. A valor equal to the available credit passes,
                            // since the test is strictly less than.
                            return !convenio.getBloqueioPolitica().equalsIgnoreCase("P");
                        }
                        
                        return true;
                        
                    } catch (SQLException sqle) {
                        // A failure of the sum stops the save.
                        ErrorLogger.mostraMensagem(owner, "Não foi possível buscar o valor de crédito do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
                        return false;
                    }
                }
            }
        }else{
            ErrorLogger.mostraMensagem(owner, "Política incorreta.", null, "ConvenioUtil.verificaPoliticaCota");
            return false;
        }
    }

    
    /**
     * Returns the credit already used by the agreement in the current period, for display. It
     * applies the same filters as verificaPoliticaCredito, except that no requisition is left out,
     * and it fetches the "F" date before the appointment flag. Errors and null arguments give 0.0.
     */
    public static Double getUtilizadoPoliticaCredito(String filial, String codigoConvenio, String zerarPolitica) {
        if(codigoConvenio != null && zerarPolitica != null){
            Date dataFatura = null;
            if(zerarPolitica.equalsIgnoreCase("F")){
                StringBuilder buf = new StringBuilder();
                buf.append(" select MAX(fat_datahora) as data ");
                buf.append("   from fatura ");
                buf.append("  where con_codigo = ?");
                buf.append("    and fil_codigo = ?");
                buf.append("    and fat_datacancelamento IS NULL ");
                try {
                    // prepara binds codigoConvenio and filial as text, in this order.
                    ResultSet rs = prepara(Conexao.getStatement(), buf, codigoConvenio, filial).executeQuery();
                    if(rs.next()){
                        dataFatura = rs.getDate("data");
                    }
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a data da última fatura do convenio.\n" + e.getMessage(), e.getStackTrace());
                    return 0.0;
                }
            }
            
            boolean isConsiderarAgendamentoCota = false;
            
            StringBuilder buf = new StringBuilder();
            buf.append(" select con_usaragendamentopolitica ");
            buf.append("   from convenios ");
            buf.append("  where con_codigo = ?");
            buf.append("    and fil_codigo = ?");

            try {
                ResultSet rs = prepara(Conexao.getStatement(), buf, codigoConvenio, filial).executeQuery();
                if(rs.next()){
                    isConsiderarAgendamentoCota = rs.getBoolean("con_usaragendamentopolitica");
                }
            } catch (SQLException sqle) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar as informações do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
            }
            
            buf.setLength(0);
            // The same pricing sum as in verificaPoliticaCredito.
            buf.append(" select SUM(calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, exr.exa_codigo, exr.mco_codigo, false, true, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
                    .append(ParametrosGerais.getCasasPrecoExame()).append(", ")
                    .append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ")
                    .append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", exr.met_codigo")
                    .append(")) as valor ");
            buf.append("   from requisicao req ");
            buf.append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
            buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
            
            if(isConsiderarAgendamentoCota){
                buf.append(" left join agendamento a on req.fil_codigo = a.fil_codigo and req.req_codigo = a.req_codigo and a.agd_datahoracancelamento IS NULL ");
            }
            
            buf.append("  where req.con_codigo = ?");
            buf.append("    and req.fil_codigo = ?");
            buf.append("    and not exr.exr_excluido");
            // The same "F" and "M" filters as in verificaPoliticaCredito; any other mode gets no
            // date filter.
            if(zerarPolitica.equalsIgnoreCase("F"))
                buf.append("    and exr.exr_datafatura is null ");
            
            if(zerarPolitica.equalsIgnoreCase("M"))
                buf.append("    and date_trunc('month', req.req_data) = cast('").append(Funcoes.formataData("yyyy-MM", new Date())).append("-01' as timestamp) ");
            else if(dataFatura != null)
                buf.append("    and req.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataFatura)).append("' ");
            
            if(isConsiderarAgendamentoCota){
                buf.append("    AND (NOT req.req_excluida or (a.agd_codigo is not null and a.agd_datahoracancelamento IS NULL) )");
            }else{
                buf.append("    and not req.req_excluida ");
            }

            try {
                // Binds only the agreement and branch; the query holds exactly these two
                // placeholders.
                ResultSet rs = prepara(Conexao.getStatement(), buf, codigoConvenio, filial).executeQuery();

                BigDecimal aux = BigDecimal.ZERO;
                if (rs.next()) {
                    // getDouble returns 0.0 when SUM is NULL, so an agreement with no counted exam
                    // rows reports 0.0.
                    return rs.getDouble("valor");
                }
                return 0.0;
            } catch (SQLException sqle) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar o valor de crédito disponível do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
                return 0.0;
            }
        }else {
            
            Funcoes.mensagem(Laboratorio.getInstancia(), "Não é possível buscar o crédito utilizado do convênio.", JOptionPane.WARNING_MESSAGE);
            
            return 0.0;
        }
        
    }

    
    /**
     * Reads con_imprimirresumo for the agreement; a missing row, a NULL value and any exception
     * all give false, and the statement is closed in every case.
     */
    public static boolean isImprimirResumoFatura(String filial, String convenio) {
        Statement st = Conexao.getStatement();
        
        StringBuilder buf = new StringBuilder();
        buf.append("select con_imprimirresumo from convenios where ");
        buf.append("fil_codigo = ?");
        buf.append(" and con_codigo = ?");
        
        boolean retorno = false;
        try {
            ResultSet rs = prepara(st, buf, filial, convenio).executeQuery();
            retorno = (rs.next()? rs.getBoolean(1) : false);
        } catch (Exception e) {
            retorno = false;
        } finally {
            Conexao.fecharStatement(st);
        }
       return retorno;
    }

    
    /**
     * True when the agreement charges exams at the counter or has a positive con_percpgtomaterial,
     * so con_cobrexame false with a percentage of 5 gives true. A missing row gives false,
     * getBoolean reads a NULL result as false, and any failure is rethrown wrapped in Exception
     * after the statement is closed.
     */
    public static boolean convenioCobraNoBalcao(String filial, String convenio) throws Exception{
        Statement st = Conexao.getStatement();
        
        boolean retorno = false;
        try {
            StringBuilder buf = new StringBuilder("select (con_cobrexame or (con_percpgtomaterial is not null and con_percpgtomaterial > 0)) as cobra from convenios ");
            buf.append(" where fil_codigo = ?");
            buf.append(" and con_codigo = ?");
            ResultSet rs = prepara(st, buf, filial, convenio).executeQuery();
            retorno = (rs.next()? rs.getBoolean(1) : false);
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            Conexao.fecharStatement(st);
        }
        
        return retorno;
    }

    
    /**
     * Loads every repasse agreement linked to the given one, in con_codrepasse order. Two
     * statements are needed because getDadosConvenios runs its queries on st2 while rs from st is
     * still being read, and running them on st would close rs. Codes with no convenios row are
     * skipped.
     */
    public static ArrayList<DadosConvenios> getConveniosRepasse(Statement st, Statement st2, String filial, String codigo) throws Exception{
        ArrayList<DadosConvenios> retorno = new ArrayList<DadosConvenios>();
        
        StringBuilder buf = new StringBuilder("select con_codrepasse from conveniosrepasse ");
        buf.append(" where fil_codigo = ?");
        buf.append(" and con_codigo = ?");
        buf.append(" order by con_codrepasse ");
        ResultSet rs = prepara(st, buf, filial, codigo).executeQuery();
        
        while (rs.next()){
            DadosConvenios d = ConvenioUtil.getDadosConvenios(filial, rs.getInt("con_codrepasse"), st2);
            if(d != null)
                retorno.add(d);
        }
        
        return retorno;
        
    }

    
    /**
     * Returns cre_tipocalculo for the pair of main and repasse agreements, or "P" when no such
     * link exists.
     */
    public static String getTipoCalculoConvenioRepasse(Statement st, String filial, String codigoConvenioPrincipal, String codigoConvenioRepasse)throws Exception{
        
        StringBuilder buf = new StringBuilder("select cre_tipocalculo from conveniosrepasse ");
        buf.append(" where fil_codigo = ?");
        buf.append(" and con_codigo = ?");
        buf.append(" and con_codrepasse = ?");
        ResultSet rs = prepara(st, buf, filial, codigoConvenioPrincipal, codigoConvenioRepasse).executeQuery();
        if(rs.next()){
            return rs.getString(1);
        }else return "P";
    }


    /**
     * Convenience form that opens its own statement and closes it in finally, even when the query
     * throws.
     */
    public static DadosConvenios getDadosConvenios(String filial, int codigo) throws SQLException {
        Statement st = Conexao.getStatement();
        try {
            return getDadosConvenios(filial, codigo, st);
        } finally {
            Conexao.fecharStatement(st);
        }
    }


    // Loads the agreement for the given branch and code, with its related lookups,
    // and builds a DadosConvenios object from it; returns null when not found.
    public static DadosConvenios getDadosConvenios(String filial, int codigo, Statement st) throws SQLException {
        // The branch is parsed to a plain number before concatenation; a non-numeric branch throws
        // SQLException, and a null one compares with null, matches no row and makes the method
        // return null.
        String codigoFilial = numeroFilial(filial);
        StringBuilder buf = new StringBuilder();
        // The select list names each column read below by label; a column renamed here must also
        // be renamed in its rs.get call, or that read fails with SQLException.
        buf.append("select a.con_codigo, a.con_fantasia, a.con_maskcart, a.col_codigo, a.des_codigo, a.con_razao, a.con_nrexames, a.lay_codigo, ");
        buf.append("b.des_descricao, c.col_descricao, a.tpe_codigo, d.tpe_tipocbhpm, a.con_valorch, a.con_tpcalcch, a.con_cobrexame, a.con_cobrmaterial,");
        buf.append("a.con_percpgto, a.con_bonus, a.con_acrescimo, a.con_informarmat, a.con_titdep, a.con_norma, a.con_maskcart, a.con_adicionalminimorequisicao, ");
        buf.append("a.con_validadeguia, a.con_codigoguia, a.con_diasvalidade, a.con_proibido, a.con_percpgtomaterial, a.con_minimorequisicao, ");
        buf.append("a.con_qtdecolunas, a.con_imprimircomprovante, a.con_imprimircapa, a.con_imprimiranexo, a.con_imprimiranexocobranca, a.con_imprimirrecibo, a.con_imprimirprotocolo, ");
        buf.append(" a.con_imprimirguia, a.con_imprimiretqcoleta, a.con_imprimiretqtriagem, a.con_imprimirtermo, ");
        buf.append("a.con_mudardatafatura, a.con_descontoporte, a.con_descontouco, a.con_acrescimoporte, a.con_acrescimouco, a.con_examesporguia, ");
        buf.append("a.con_cnpjcpf, a.con_exigevalidadecarteira, a.con_exigenomeplano, a.con_exigeunidadesaude, a.con_reajuste, a.con_precosdiferenciados, a.con_tpcalcfatu ");
        // COALESCE makes con_tipopolitica "N" when unset, so the check methods can call
        // equalsIgnoreCase on it; bloqueiopolitica and zerarpolitica are read as stored.
        buf.append(" , COALESCE(a.con_tipopolitica, '").append("N").append("') as con_tipopolitica, a.con_bloqueiopolitica, a.con_valorcota, a.con_valorcredito, a.con_zerarpolitica ");
        buf.append(" ,a.con_perguntarpercbalcao, COALESCE(a.con_descexame, false) as con_descexame, COALESCE(a.con_gerarguiarequisicao, false) as con_gerarguiarequisicao ");
        buf.append(" ,a.con_ignorardestinoestacao, a.con_ignorarcoletaestacao, a.con_contato, a.con_fone, a.con_integracaohospital,a.con_endereco, a.con_numeroendereco, a.con_tipologradouroendereco, a.con_apoiado, con_faturaeletronica, a.con_observ, a.con_email1, cid.cid_nome, cid.cid_uf ");
        buf.append(" ,bai.bai_codigo as codigoBairro, bai.bai_descricao as descricaoBairro, baicob.bai_codigo as codigoBairroCobranca, baicob.bai_descricao as descricaoBairroCobranca ");
        buf.append(" ,cidcob.cid_codigo as codigoCidadeCobranca, cidcob.cid_nome as descricaoCidadeCobranca, cidcob.cid_uf as ufCidadeCobranca ");
        buf.append(" ,a.con_tipopessoa, a.con_inscrest, a.con_inscmunic, a.cid_codigo, a.con_complemento, a.con_cep, a.con_fax, a.con_site ");
        buf.append(" ,a.con_tipologradouroendcobranca, a.con_endcobranca, a.con_numeroendcobranca, a.con_cepcobranca, COALESCE(a.con_exigircartaosus, false) as con_exigircartaosus ");
        buf.append(" ,a.con_configelegibilidade, a.con_configsolicitadotiss, a.con_configcancelartiss, a.con_pesquisarelegibilidade, a.con_solicitartiss, a.con_configstatustiss, a.con_statustiss, a.con_senhaweb, a.con_usaragendamentopolitica ");
        buf.append(" ,a.con_exigirvalorminimo, a.con_percvalorminimo, a.con_mascaratoken, a.con_exigirtoken, a.con_exigirtoken, a.con_mascaratoken");
        buf.append(", a.con_utilizarcasasdecimais, a.con_tipoarredondamentopreco, a.con_casasprecoexame, a.con_solicitarsenhatiss, a.con_configsolicitarsenhatiss, ");
        buf.append("  a.con_confirmartiss, a.con_configconfirmadotiss, a.con_cancelartiss,  a.con_configcancelartiss  ");
        buf.append(" from convenios a ");
        // Left joins keep the agreement even when its destino, coleta, price table, city or bairro
        // rows are missing; their columns then read as null.
        buf.append(" left join destino b on a.fil_codigo = b.fil_codigo and a.des_codigo = b.des_codigo ");
        buf.append(" left join coletas c on a.fil_codigo = c.fil_codigo and a.col_codigo = c.col_codigo ");
        buf.append(" left join tabelaprecoexames d on a.fil_codigo = d.fil_codigo and a.tpe_codigo = d.tpe_codigo ");
        buf.append(" left join cidades cid on a.fil_codigo = cid.fil_codigo and a.cid_codigo = cid.cid_codigo ");
        buf.append(" left join cidades cidcob on a.fil_codigo = cidcob.fil_codigo and a.cid_codigo = cidcob.cid_codigo ");
        buf.append(" left join bairro bai on a.fil_codigo = bai.fil_codigo and a.bai_codigo = bai.bai_codigo ");
        buf.append(" left join bairro baicob on a.fil_codigo = baicob.fil_codigo and a.bai_codigo = baicob.bai_codigo ");
        buf.append(" where a.fil_codigo = ").append(codigoFilial);
        buf.append("   and a.con_codigo = ").append(String.valueOf(codigo));
        // This result set belongs to st and must be read in full before st runs the discount query
        // below, because running a statement again closes its current result set.
        ResultSet rs = st.executeQuery(buf.toString());

        // Only the first row is used; the where clause names a single branch and code.
        if(rs != null && rs.next()) {
            int codConvenio = rs.getInt("con_codigo");
            String razao = rs.getString("con_razao");
            String fantasia = rs.getString("con_fantasia");
            String cnpj = rs.getString("con_cnpjcpf");
            int tabela = rs.getInt("tpe_codigo");
            BigDecimal ch = rs.getBigDecimal("con_valorch");
            String tipoCalculo = rs.getString("con_tpcalcch");
            // Reading the column as text first tells a SQL NULL apart from false or 0, so NULL
            // falls back to the default on the right.
            boolean cobrarExame = rs.getString("con_cobrexame") != null ? rs.getBoolean("con_cobrexame") : false;
            boolean cobrarMaterial = rs.getString("con_cobrmaterial") != null ? rs.getBoolean("con_cobrmaterial") : false;
            double percentualBalcao = rs.getString("con_percpgto") != null ? rs.getDouble("con_percpgto") : 0;
            double percentualBalcaoMaterial = rs.getString("con_percpgtomaterial") != null ? rs.getDouble("con_percpgtomaterial") : 0;
            double bonus = rs.getString("con_bonus") != null ? rs.getDouble("con_bonus") : 0;
            double acrescimo = rs.getString("con_acrescimo") != null ? rs.getDouble("con_acrescimo") : 0;
            double acrescimoPorte = rs.getString("con_acrescimoporte") != null ? rs.getDouble("con_acrescimoporte") : 0;
            double acrescimoUCO = rs.getString("con_acrescimouco") != null ? rs.getDouble("con_acrescimouco") : 0;
            double descontoUCO = rs.getString("con_descontouco") != null ? rs.getDouble("con_descontouco") : 0;
            double descontoPorte = rs.getString("con_descontoporte") != null ? rs.getDouble("con_descontoporte") : 0;
            // Stays -1 when per-user discount is off or no limit is found for the user's type.
            double maxDesconto = -1;
            // DBUtil.campoNull decides when the stored minimum counts as missing, and 0 is then
            // used.
            double valorMinimoRequisicao = !DBUtil.campoNull(rs.getString("con_minimorequisicao")) ? rs.getDouble("con_minimorequisicao") : 0;
            double valorAdicionalMinimoRequisicao = !DBUtil.campoNull(rs.getString("con_adicionalminimorequisicao")) ? rs.getDouble("con_adicionalminimorequisicao") : 0;
            String codColeta = rs.getString("col_codigo");
            String descColeta = rs.getString("col_descricao");
            String codDestino = rs.getString("des_codigo");
            String descDestino = rs.getString("des_descricao");
            String titdep = rs.getString("con_titdep");
            String norma = rs.getString("con_norma");
            boolean informarMat = rs.getBoolean("con_informarmat");
            String matricula = rs.getString("con_maskcart");
            int qtdeExames = rs.getInt("con_nrexames");
            // -1 marks an agreement without a layout, the same value getCodigoLayout returns.
            int codigoLayout = (DBUtil.campoNull(rs.getString("lay_codigo")))? -1 : rs.getInt("lay_codigo");
            boolean validadeGuia = rs.getBoolean("con_validadeguia");
            boolean codigoGuia = rs.getBoolean("con_codigoguia");
            int dias = rs.getInt("con_diasvalidade");
            boolean proibido = rs.getBoolean("con_proibido");
            int qtdeColunasGuia = rs.getInt("con_qtdecolunas");
            // tpe_tipocbhpm comes from the joined price table; with no such row getBoolean gives
            // false.
            boolean tipoCBHPM = rs.getBoolean("tpe_tipocbhpm");
            boolean imprimirComprovante = rs.getBoolean("con_imprimircomprovante");
            boolean imprimirAnexo = rs.getBoolean("con_imprimiranexo");
            boolean imprimirAnexoCobranca = rs.getBoolean("con_imprimiranexocobranca");
            boolean imprimirRecibo = rs.getBoolean("con_imprimirrecibo");
            boolean imprimirProtocolo = rs.getBoolean("con_imprimirprotocolo");
            boolean imprimirCapa = rs.getBoolean("con_imprimircapa");
            boolean imprimirGuia = rs.getBoolean("con_imprimirguia");
            boolean imprimirEtiquetaColeta = rs.getBoolean("con_imprimiretqcoleta");
            boolean imprimirEtiquetaTriagem = rs.getBoolean("con_imprimiretqtriagem");

            boolean imprimirTermoConsentimento = rs.getBoolean("con_imprimirtermo");
            boolean mudarFatura = rs.getBoolean("con_mudardatafatura");
            String tipoCalculoFatura = rs.getString("con_tpcalcfatu");
            boolean obrigaValidadeCarteira = rs.getBoolean("con_exigevalidadecarteira");
            boolean obrigaNomePlano = rs.getBoolean("con_exigenomeplano");
            boolean obrigaUnidadeSaude = rs.getBoolean("con_exigeunidadesaude");
            boolean precosDiferenciados = rs.getBoolean("con_precosdiferenciados");
            String indiceReajuste = rs.getString("con_reajuste");
            int examesPorGuia = rs.getInt("con_examesporguia");
            String tipoPolitica = rs.getString("con_tipopolitica");
            String bloqueioPolitica = rs.getString("con_bloqueiopolitica");
            String zerarPolitica = rs.getString("con_zerarpolitica");
            // getInt and getDouble return 0 for NULL, so an unset quota or credit reaches the
            // checks as 0, which they treat as undefined and block.
            Integer valorCota = rs.getInt("con_valorcota");
            Double valorCredito = rs.getDouble("con_valorcredito");
            boolean perguntarPercentualBalcao = rs.getBoolean("con_perguntarpercbalcao");
            boolean descontoPorUsuario = rs.getBoolean("con_descexame");
            boolean gerarGuiaRequisicao = rs.getBoolean("con_gerarguiarequisicao");
            boolean ignorarColetaEstacao = rs.getBoolean("con_ignorarcoletaestacao");
            boolean ignorarDestinoEstacao = rs.getBoolean("con_ignorardestinoestacao");
            boolean isApoio = rs.getBoolean("con_apoiado");
            String observacao = rs.getString("con_observ");
            String hospital = rs.getString("con_integracaohospital");
            String eletronico = rs.getString("con_faturaeletronica");
            String endereco = rs.getString("con_endereco");
            String numeroEndereco = rs.getString("con_numeroendereco");
            String tipoLogradouroEndereco = rs.getString("con_tipologradouroendereco");

            String contato = rs.getString("con_contato");
            String telefone = rs.getString("con_fone");
            String email = rs.getString("con_email1");
            String cidade = rs.getString("cid_nome");
            String uf = rs.getString("cid_uf");
            String tipoPessoaConvenio = rs.getString("con_tipopessoa");
            String ieConvenio = rs.getString("con_inscrest");
            String inscricaoMunicipalConvenio = rs.getString("con_inscmunic");
            // getInt gives 0 when cid_codigo is NULL.
            Integer codigoCidadeConvenio = rs.getInt("cid_codigo");
            String complementoEnderecoConvenio = rs.getString("con_complemento");
            String codigoBairroConvenio = rs.getString("codigoBairro");
            String descricaoBairroConvenio = rs.getString("descricaoBairro");
            String cepConvenio = rs.getString("con_cep");
            String faxConvenio = rs.getString("con_fax");
            String siteConvenio = rs.getString("con_site");
            Integer codigoCidadeCobrancaConvenio = rs.getInt("codigoCidadeCobranca");
            String descricaoCidadeCobrancaConvenio = rs.getString("descricaoCidadeCobranca");
            String ufCidadeCobrancaConvenio = rs.getString("ufCidadeCobranca");
            String tipoLogradouroEnderecoCobrancaConvenio = rs.getString("con_tipologradouroendcobranca");
            String enderecoCobrancaConvenio = rs.getString("con_endcobranca");
            String numeroEnderecoCobrancaConvenio = rs.getString("con_numeroendcobranca");
            String complementoEnderecoCobrancaConvenio = rs.getString("con_numeroendcobranca");
            String codigoBairroEnderecoCobrancaConvenio = rs.getString("codigoBairroCobranca");
            String descricaoBairroEnderecoCobrancaConvenio = rs.getString("descricaoBairroCobranca");
            String cepCobrancaConvenio = rs.getString("con_cepcobranca");
            boolean exigirCartaoSus = rs.getBoolean("con_exigircartaosus");
            String xmlConfigSolicitacaoProcedimento = rs.getString("con_configsolicitadotiss");
            String xmlConfigElegibilidade = rs.getString("con_configelegibilidade");
            rs.getString("con_configcancelartiss");
            boolean pesquisarElegibilidade = rs.getBoolean("con_pesquisarelegibilidade");
            boolean solicitarTiss = rs.getBoolean("con_solicitartiss");
            boolean solicitarAutorizacao = rs.getBoolean("con_statustiss");
            String xmlConfigAutorizacaoProcedimento = rs.getString("con_configstatustiss");
            String senhaWebConvenio = rs.getString("con_senhaweb");
            boolean usarAgendamentoPolitica = rs.getBoolean("con_usaragendamentopolitica");
            boolean exigirPagamentoMinimoRequisicao = rs.getBoolean("con_exigirvalorminimo");
            double percentualPagamentoMinimoRequisicao = rs.getDouble("con_percvalorminimo");
            boolean convenioUtilizarCasasDecimais = rs.getBoolean("con_utilizarcasasdecimais");
            int convenioTipoArredondamentoPreco = rs.getInt("con_tipoarredondamentopreco");
            int convenioCasasPrecoExame = rs.getInt("con_casasprecoexame");
            boolean pedirToken = rs.getBoolean("con_exigirtoken");
            String mascaraToken = rs.getString("con_mascaratoken");

            boolean solicitarTokenSenha = rs.getBoolean("con_solicitarsenhatiss");
            String configuracaoSolicitarTokenSenha = rs.getString("con_configsolicitarsenhatiss");
            boolean confirmarProcedimento = rs.getBoolean("con_confirmartiss");
            String configuracaoConfirmarProcedimento = rs.getString("con_configconfirmadotiss");
            boolean cancelarProcedimento = rs.getBoolean("con_cancelartiss");
            String configuracaoCancelarProcedimento = rs.getString("con_configcancelartiss");

            // Highest discount allowed to the logged-in user's type for this agreement
            if (descontoPorUsuario) {
                // Reuses buf and st for the discount limit; every column was read into locals
                // above because this query closes rs. The largest cde_desconto among the rows for
                // the logged-in user's type, matching the login case-insensitively, becomes
                // maxDesconto.
                buf.delete(0, buf.length());
                buf.append("select max(c.cde_desconto) as maximo from usuario a ");
                buf.append("left join tipousuario b on a.tpu_codigo=b.tpu_codigo ");
                buf.append("left join conveniodesconto c on b.tpu_codigo = c.tpu_codigo ");
                // The login comes from the shared Variaveis.login, with its quotes doubled.
                buf.append("where upper(a.usr_codigo)=upper('").append(Variaveis.login == null ? null : Variaveis.login.replace("'", "''")).append("') ");
                buf.append("and c.fil_codigo=").append(codigoFilial);
                buf.append(" and c.con_codigo=").append(String.valueOf(codigo));

                ResultSet rsMax = st.executeQuery(buf.toString());
                if(rsMax != null && rsMax.next()) {
                    // max() over no rows yields NULL, which leaves maxDesconto at -1.
                    if (!DBUtil.campoNull(rsMax.getString("maximo"))) {
                        maxDesconto = rsMax.getDouble("maximo");
                    }
                }
                // Closes the discount result; the agreement result was already closed when this
                // query ran.
                rsMax.close();
            }

            // Argument order must match the DadosConvenios constructor exactly; many neighbouring
            // arguments share a type, so a swap compiles but stores values in the wrong fields.
            DadosConvenios c = new DadosConvenios(codConvenio, fantasia, razao, cnpj, tabela, ch, tipoCalculo,
                    cobrarExame, percentualBalcao, bonus, acrescimo, maxDesconto, codColeta, codDestino, descColeta, descDestino,
                    matricula, informarMat, titdep, norma, qtdeExames, cobrarMaterial, codigoLayout,
                    validadeGuia, codigoGuia, dias, proibido, percentualBalcaoMaterial, valorMinimoRequisicao, valorAdicionalMinimoRequisicao, qtdeColunasGuia, tipoCBHPM,
                    mudarFatura, descontoPorte, descontoUCO, acrescimoPorte, acrescimoUCO, obrigaValidadeCarteira,
                    obrigaNomePlano, obrigaUnidadeSaude, precosDiferenciados, indiceReajuste, examesPorGuia, tipoCalculoFatura, tipoPolitica, bloqueioPolitica, zerarPolitica, valorCota, valorCredito,perguntarPercentualBalcao, descontoPorUsuario, gerarGuiaRequisicao, ignorarColetaEstacao,
                    ignorarDestinoEstacao, contato, telefone, email, cidade, uf, endereco, numeroEndereco, tipoLogradouroEndereco,
                    isApoio, observacao, eletronico, hospital, tipoPessoaConvenio, ieConvenio, inscricaoMunicipalConvenio, codigoCidadeConvenio, complementoEnderecoConvenio,
                    codigoBairroConvenio, descricaoBairroConvenio, cepConvenio, faxConvenio, siteConvenio, codigoCidadeCobrancaConvenio, descricaoCidadeCobrancaConvenio,
                    ufCidadeCobrancaConvenio, tipoLogradouroEnderecoCobrancaConvenio, enderecoCobrancaConvenio, numeroEnderecoCobrancaConvenio, complementoEnderecoCobrancaConvenio,
                    codigoBairroEnderecoCobrancaConvenio, descricaoBairroEnderecoCobrancaConvenio, cepCobrancaConvenio, exigirCartaoSus, xmlConfigSolicitacaoProcedimento, xmlConfigElegibilidade,
                    pesquisarElegibilidade, solicitarTiss, xmlConfigAutorizacaoProcedimento, solicitarAutorizacao, senhaWebConvenio, usarAgendamentoPolitica,
                    convenioUtilizarCasasDecimais, convenioTipoArredondamentoPreco, convenioCasasPrecoExame, pedirToken, mascaraToken);
            // These print and TISS settings are passed by setter rather than through the
            // constructor.
            c.setImprimirAnexo(imprimirAnexo);
            c.setImprimirComprovante(imprimirComprovante);
            c.setImprimirCapa(imprimirCapa);
            c.setImprimirRecibo(imprimirRecibo);
            c.setImprimirProtocolo(imprimirProtocolo);
            c.setImprimirAnexoCobranca(imprimirAnexoCobranca);
            c.setImprimirGuia(imprimirGuia);
            c.setImprimirEtiquetaColeta(imprimirEtiquetaColeta);
            c.setImprimirEtiquetaTriagem(imprimirEtiquetaTriagem);
            c.setImprimirTermoConsentimento(imprimirTermoConsentimento);
            c.setExigirPagamentoMinimoRequisicao(exigirPagamentoMinimoRequisicao);
            c.setPercentualPagamentoMinimoRequisicao(percentualPagamentoMinimoRequisicao);
            c.setSolicitarTokenSenha(solicitarTokenSenha);
            c.setConfiguracaoSolicitarTokenSenha(configuracaoSolicitarTokenSenha);
            c.setConfirmarProcedimento(confirmarProcedimento);
            c.setConfiguracaoConfirmarProcedimento(configuracaoConfirmarProcedimento);
            c.setCancelarProcedimento(cancelarProcedimento);
            c.setConfiguracaoCancelarProcedimento(configuracaoCancelarProcedimento);
            return c;
        }
        // No agreement exists for this branch and code.
        return null;
    }


    /**
     * Returns the branch as a plain number for concatenation, so " 007 " becomes 7; null becomes
     * null, and text that is not a whole number raises SQLException naming the branch.
     */
    private static String numeroFilial(String filial) throws SQLException {
        if (filial == null) {
            return "null";
        }
        try {
            return String.valueOf(Long.parseLong(filial.trim()));
        } catch (NumberFormatException e) {
            throw new SQLException("Filial inválida: " + filial);
        }
    }


    /**
     * Retorna o Relatorio Nova Fatura (Faturamento de Exames) Sem Material Clinicas
     */
    public static String getModeloFaturaNovaSemMaterialClinicas() {
        // Builds the invoice layout as one XML string for the report generator: a header band, a
        // band per requisition keyed on codigoRequisicao with a child band per exam and a subtotal
        // footer, a totals band and a page footer. The names in nomeCampo and in the expressions
        // are the data fields the filled report must supply.
        StringBuilder modelo = new StringBuilder();
        modelo.append("<relatorio>");
        // A page size of 29.7 by 21.0 matches A4 portrait in centimetres.
        modelo.append("  <alturaPagina>29.7</alturaPagina>");
        modelo.append("  <larguraPagina>21.0</larguraPagina>");
        modelo.append("  <margens><esquerda>1.5</esquerda><direita>1.5</direita><superior>0.70555556</superior><inferior>0.84666663</inferior></margens>");
        modelo.append("  <linhasGuias></linhasGuias>");
        modelo.append("  <bandas>");
        // Header band of height 66; Forma1 below sits at y 60 with height 6 and ends exactly at
        // that height.
        modelo.append("    <banda>");
        modelo.append("      <tipoBanda>0</tipoBanda>");
        modelo.append("      <nome>Banda1</nome>");
        modelo.append("      <altura>66</altura>");
        modelo.append("      <campoChave></campoChave>");
        modelo.append("      <nomeBandaFilha></nomeBandaFilha>");
        modelo.append("      <nomeBandaRodapeGrupo></nomeBandaRodapeGrupo>");
        modelo.append("      <itens>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem>");
        modelo.append("          <nome>Rotulo1</nome>");
        modelo.append("          <retangulo><x>1</x><y>1</y><largura>140</largura><altura>9</altura></retangulo>");
        modelo.append("          <fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>");
        modelo.append("          <bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>");
        modelo.append("          <corDaFonte>-16777216</corDaFonte>");
        modelo.append("          <alinhamentoHorizontal>2</alinhamentoHorizontal>");
        modelo.append("          <texto>Faturamento de exames</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // CampoBanco items print a named data field through an optional mascara, while Rotulo
        // items print fixed texto.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem>");
        modelo.append("          <nome>CampoBanco1</nome>");
        modelo.append("          <retangulo><x>1</x><y>9</y><largura>353</largura><altura>8</altura></retangulo>");
        modelo.append("          <fonte><nome>Arial</nome><estilo>1</estilo><tamanho>10</tamanho></fonte>");
        modelo.append("          <bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>");
        modelo.append("          <corDaFonte>-16777216</corDaFonte>");
        modelo.append("          <alinhamentoHorizontal>2</alinhamentoHorizontal>");
        modelo.append("          <nomeCampo>razaoSocialFilial</nomeCampo>");
        modelo.append("          <mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // The branch address line at y 29 sits below the CNPJ line at y 19, which CampoBanco4 adds
        // further down in the markup although it appears higher on the page.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco2</nome><retangulo><x>1</x><y>29</y><largura>353</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>enderecoFilial</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // The expression joins bairro, city and state with literal separators; the quotes are
        // escaped for Java, so the XML holds plain double quotes.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao1</nome><retangulo><x>2</x><y>39</y><largura>352</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><expressao>descricaoBairroFilial + \"   \" + descricaoCidadeFilial + \"-\" + estadoCidadeFilial</expressao>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco4</nome><retangulo><x>1</x><y>19</y><largura>353</largura><altura>8</altura></retangulo><fonte><nome>Arial</nome><estilo>1</estilo><tamanho>10</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>cnpjFilial</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        
        modelo.append("        <itemBanda>");
        // Right-hand column: labels at x 375 and values at x 447, stacked at y 1, 11, 20, 30 and
        // 40, with Emissão at y 30 above Vencimento at y 40.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo2</nome><retangulo><x>375</x><y>1</y><largura>49</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Fatura:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco5</nome><retangulo><x>447</x><y>1</y><largura>60</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>codigoFatura</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo3</nome><retangulo><x>375</x><y>11</y><largura>38</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Início:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo4</nome><retangulo><x>375</x><y>20</y><largura>37</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Fim:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo5</nome><retangulo><x>375</x><y>40</y><largura>67</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Vencimento:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo6</nome><retangulo><x>375</x><y>30</y><largura>59</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Emissão:</texto>");
        modelo.append("        </itemBanda>");

        modelo.append("        <itemBanda>");
        // Dates use the mascara dd/MM/aaaa, written with the generator's own pattern letters.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco6</nome><retangulo><x>447</x><y>40</y><largura>60</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataVencimentoFatura</nomeCampo><mascara>dd/MM/aaaa</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco7</nome><retangulo><x>447</x><y>11</y><largura>60</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataInicioFatura</nomeCampo><mascara>dd/MM/aaaa</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco8</nome><retangulo><x>447</x><y>20</y><largura>60</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataFinalFatura</nomeCampo><mascara>dd/MM/aaaa</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco9</nome><retangulo><x>447</x><y>30</y><largura>60</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataEmissaoFatura</nomeCampo><mascara>dd/MM/aaaa</mascara>");
        modelo.append("        </itemBanda>");
        
        modelo.append("        <itemBanda>");
        // Agreement line: the label at x 1, width 56, then razaoSocialConvenio from x 62 to 505.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo7</nome><retangulo><x>1</x><y>49</y><largura>56</largura><altura>13</altura></retangulo><fonte><nome>Arial</nome><estilo>1</estilo><tamanho>10</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Convênio:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco10</nome><retangulo><x>62</x><y>49</y><largura>443</largura><altura>13</altura></retangulo><fonte><nome>Arial</nome><estilo>1</estilo><tamanho>10</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>razaoSocialConvenio</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // Forma shape across the full width of 507, closing the header band.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Forma</tipoItem><nome>Forma1</nome><retangulo><x>1</x><y>60</y><largura>507</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>12</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>0</alinhamentoHorizontal><tipo>2</tipo><corLinha>-16777216</corLinha><corPreenchimento>-1</corPreenchimento><alinhamentoVertical>0</alinhamentoVertical><espessura>1</espessura>");
        modelo.append("        </itemBanda>");
        modelo.append("      </itens>");
        modelo.append("    </banda>");
        modelo.append("    <banda>");
        // Group band keyed on codigoRequisicao; its nomeBandaFilha and nomeBandaRodapeGrupo name
        // Banda5 and Banda4, so renaming either band also means changing these tags.
        modelo.append("      <tipoBanda>1</tipoBanda>");
        modelo.append("      <nome>Banda2</nome>");
        modelo.append("      <altura>9</altura>");
        modelo.append("      <campoChave>codigoRequisicao</campoChave>");
        modelo.append("      <nomeBandaFilha>Banda5</nomeBandaFilha>");
        modelo.append("      <nomeBandaRodapeGrupo>Banda4</nomeBandaRodapeGrupo>");
        modelo.append("      <itens>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco11</nome><retangulo><x>1</x><y>1</y><largura>62</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>codigoRequisicao</nomeCampo><mascara>00000000</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // The dd/MM mascara shows only the day and month of the requisition.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco12</nome><retangulo><x>69</x><y>1</y><largura>36</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>dataRequisicao</nomeCampo><mascara>dd/MM</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // The requisition line runs left to right: code, date, patient, matrícula and physician.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco13</nome><retangulo><x>112</x><y>1</y><largura>168</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>nomePaciente</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco14</nome><retangulo><x>287</x><y>1</y><largura>85</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>matriculaRequisicao</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco15</nome><retangulo><x>380</x><y>1</y><largura>125</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>nomeMedico</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("      </itens>");
        modelo.append("    </banda>");
        modelo.append("    <banda>");
        // Banda5 carries empty grouping tags; it is reached as the child named by Banda2.
        modelo.append("      <tipoBanda>2</tipoBanda>");
        modelo.append("      <nome>Banda5</nome>");
        modelo.append("      <altura>7</altura>");
        modelo.append("      <campoChave></campoChave>");
        modelo.append("      <nomeBandaFilha></nomeBandaFilha>");
        modelo.append("      <nomeBandaRodapeGrupo></nomeBandaRodapeGrupo>");
        modelo.append("      <itens>");
        modelo.append("        <itemBanda>");
        // Banda5 prints the exam lines: code, material abbreviation, description, amb code, CH and
        // value, with the CH and value boxes at x 395 and 454.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco18</nome><retangulo><x>8</x><y>1</y><largura>39</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>codigoExame</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco19</nome><retangulo><x>52</x><y>1</y><largura>28</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>abreviaturaMaterial</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco20</nome><retangulo><x>88</x><y>1</y><largura>193</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>descricaoExame</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco21</nome><retangulo><x>288</x><y>1</y><largura>83</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>ambExame</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");

        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco22</nome><retangulo><x>395</x><y>1</y><largura>53</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>chExame</nomeCampo><mascara>#.##0,00</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco23</nome><retangulo><x>454</x><y>1</y><largura>54</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorExame</nomeCampo><mascara>R$ #.##0,00</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("      </itens>");
        modelo.append("    </banda>");
        modelo.append("    <banda>");
        // Banda4 is the group footer named by Banda2.
        modelo.append("      <tipoBanda>3</tipoBanda>");
        modelo.append("      <nome>Banda4</nome>");
        modelo.append("      <altura>10</altura>");
        modelo.append("      <campoChave></campoChave>");
        modelo.append("      <nomeBandaFilha></nomeBandaFilha>");
        modelo.append("      <nomeBandaRodapeGrupo></nomeBandaRodapeGrupo>");
        modelo.append("      <itens>");
        modelo.append("        <itemBanda>");
        // Requisition subtotal: CH at x 395, width 53, and value at x 454, width 54, the same
        // boxes as chExame and valorExame in Banda5.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco16</nome><retangulo><x>395</x><y>1</y><largura>53</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorExamesCHRequisicao</nomeCampo><mascara>#.##0,00</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco17</nome><retangulo><x>454</x><y>1</y><largura>54</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorExamesRequisicao</nomeCampo><mascara>R$ #.##0,00</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo8</nome><retangulo><x>338</x><y>1</y><largura>49</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Subtotal:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("      </itens>");
        modelo.append("    </banda>");
        modelo.append("    <banda>");
        modelo.append("      <tipoBanda>4</tipoBanda>");
        modelo.append("      <nome>Banda6</nome>");
        // Totals band of height 152; Texto1 at y 101 with height 50 ends at 151, inside it.
        modelo.append("      <altura>152</altura>");
        modelo.append("      <campoChave></campoChave>");
        modelo.append("      <nomeBandaFilha></nomeBandaFilha>");
        modelo.append("      <nomeBandaRodapeGrupo></nomeBandaRodapeGrupo>");
        modelo.append("      <itens>");
        modelo.append("        <itemBanda>");
        // Labels sit at x 205 and values at x 422, width 85, paired by y: 8 requisitions, 18
        // exams, 28 exam total, 38 CH total, 48 subtotal, 58 discount, 68 additional, 78
        // collection costs, and 87 or 88 for the grand total.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo9</nome><retangulo><x>205</x><y>8</y><largura>158</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Quantidade de requisições:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo10</nome><retangulo><x>205</x><y>18</y><largura>158</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Quantidade de exames:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco24</nome><retangulo><x>422</x><y>8</y><largura>85</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>quantidadeRequisicoesFatura</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco25</nome><retangulo><x>422</x><y>18</y><largura>85</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>quantidadeExamesFatura</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo11</nome><retangulo><x>205</x><y>28</y><largura>158</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Total dos exames:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo12</nome><retangulo><x>205</x><y>38</y><largura>158</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Total dos exames (CH):</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo13</nome><retangulo><x>205</x><y>48</y><largura>158</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Subtotal:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo14</nome><retangulo><x>205</x><y>68</y><largura>158</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Adicional:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo15</nome><retangulo><x>205</x><y>78</y><largura>158</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Despesas de cobrança:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo16</nome><retangulo><x>205</x><y>87</y><largura>158</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Total geral:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco26</nome><retangulo><x>422</x><y>28</y><largura>85</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>totalExamesFatura</nomeCampo><mascara>R$ #.##0,00</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco27</nome><retangulo><x>422</x><y>38</y><largura>85</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>totalCHFatura</nomeCampo><mascara>#.##0,00</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco29</nome><retangulo><x>422</x><y>68</y><largura>85</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorAdicionalFatura</nomeCampo><mascara>R$ #.##0,00</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco30</nome><retangulo><x>422</x><y>78</y><largura>85</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorDespesaCobrancaFatura</nomeCampo><mascara>R$ #.##0,00</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo17</nome><retangulo><x>205</x><y>58</y><largura>158</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Desconto:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // The discount is a percentage and is used as one in TotalGeral.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco28</nome><retangulo><x>422</x><y>58</y><largura>85</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>percentualDescontoFatura</nomeCampo><mascara>#.##0,00 %</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // SubTotal prints totalExamesFatura again, the same field as Total dos exames.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>SubTotal</nome><retangulo><x>422</x><y>48</y><largura>85</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>totalExamesFatura</nomeCampo><mascara>R$ #.##0,00</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // The grand total is computed in the report rather than read: a total of 200, discount 5,
        // additional 0 and collection cost 10 give 200 - 10 + 0 + 10 = 200. This item has no
        // mascara tag; numero() supplies the format.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>TotalGeral</nome><retangulo><x>422</x><y>88</y><largura>85</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><expressao>numero((totalExamesFatura - (totalExamesFatura * percentualDescontoFatura / 100)) + valorAdicionalFatura + valorDespesaCobrancaFatura; \"R$ #.##0,00\")</expressao>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // Free text from mensagemFatura, with quebrarPalavras false.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Texto</tipoItem><nome>Texto1</nome><retangulo><x>205</x><y>101</y><largura>302</largura><altura>50</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><quebrarPalavras>false</quebrarPalavras><nomeCampo>mensagemFatura</nomeCampo>");
        modelo.append("        </itemBanda>");
        modelo.append("      </itens>");
        modelo.append("    </banda>");
        modelo.append("    <banda>");
        // Page footer band: a Forma shape, the page counter on the right and the print date and
        // time on the left.
        modelo.append("      <tipoBanda>5</tipoBanda>");
        modelo.append("      <nome>Banda3</nome>");
        modelo.append("      <altura>9</altura>");
        modelo.append("      <campoChave></campoChave>");
        modelo.append("      <nomeBandaFilha></nomeBandaFilha>");
        modelo.append("      <nomeBandaRodapeGrupo></nomeBandaRodapeGrupo>");
        modelo.append("      <itens>");
        modelo.append("        <itemBanda>");
        // Forma of height 2 across the same width of 507, at the top of the footer.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Forma</tipoItem><nome>Forma2</nome><retangulo><x>1</x><y>1</y><largura>507</largura><altura>2</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>12</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>0</alinhamentoHorizontal><tipo>2</tipo><corLinha>-16777216</corLinha><corPreenchimento>-1</corPreenchimento><alinhamentoVertical>0</alinhamentoVertical><espessura>1</espessura>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao2</nome><retangulo><x>373</x><y>3</y><largura>136</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><expressao>\"Página: \" + zero(paginaCorrente; 3) + \"/\" + zero(quantidadePaginas; 3)</expressao>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // Print date and time in the generator's dd/MM/aaaa hh:mm pattern.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao3</nome><retangulo><x>1</x><y>3</y><largura>136</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><expressao>data(dataHoraCorrente; \"dd/MM/aaaa hh:mm\")</expressao>");
        modelo.append("        </itemBanda>");
        modelo.append("      </itens>");
        modelo.append("    </banda>");
        modelo.append("  </bandas>");
        modelo.append("</relatorio>");

        return modelo.toString();
    }

	/**
	 * Variant invoice layout that groups first by descricaoDestino in BandaModalidade, then by
	 * codigoRequisicao in BandaRequisicao, with Banda5 as the exam detail. Each group has its own
	 * footer, and the modality footer sums valorExame. It has no material, amb or CH columns and
	 * prints descricaoProdutoRequisicao where the clinic layout prints the physician.
	 */
	public static String getModeloFaturaNovaSemMaterialAlimentos()
	{
		StringBuilder buf = new StringBuilder();
	
		// The markup is written in long concatenated chunks, and a band opened in one append may
		// close in a later one, so edits must keep the tags balanced across appends.
		buf.append("<relatorio><alturaPagina>29.7</alturaPagina><larguraPagina>21.0</larguraPagina><margens><esquerda>1.5</esquerda><direita>1.5</direita>");
		buf.append("<superior>0.70555556</superior><inferior>0.84666663</inferior></margens><linhasGuias></linhasGuias><bandas><banda><tipoBanda>0</tipoBanda>");
		// Header band height 66.0; this template writes sizes with a decimal point, where the
		// clinic template uses whole numbers.
		buf.append("<nome>Banda1</nome><altura>66.0</altura><campoChave></campoChave><nomeBandaFilha></nomeBandaFilha><nomeBandaRodapeGrupo>");
		buf.append("</nomeBandaRodapeGrupo><itens><itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo1</nome><retangulo><x>1</x>");
		buf.append("<y>1</y><largura>140.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas>");
		buf.append("<esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte>");
		buf.append("<alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Faturamento de exames</texto></itemBanda>");
		
		buf.append("<itemBanda>");
		buf.append("<tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco1</nome><retangulo><x>1</x><y>9</y><largura>353.0</largura><altura>8.0</altura></retangulo><fonte><nome>Arial</nome><estilo>1</estilo><tamanho>10</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>razaoSocialFilial</nomeCampo><mascara></mascara></itemBanda>");
		
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco2</nome><retangulo><x>1</x><y>29</y><largura>353.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>enderecoFilial</nomeCampo><mascara></mascara></itemBanda>");
		// This template adds quebrarLinhas and quebrarPalavras set to false, and an empty mascara,
		// to its expressions.
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao1</nome><retangulo><x>2</x><y>39</y><largura>352.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras><expressao>descricaoBairroFilial + \"   \" + descricaoCidadeFilial + \"-\" + estadoCidadeFilial</expressao><mascara></mascara></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco4</nome><retangulo><x>1</x><y>19</y><largura>353.0</largura><altura>8.0</altura></retangulo><fonte><nome>Arial</nome><estilo>1</estilo><tamanho>10</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>cnpjFilial</nomeCampo><mascara></mascara></itemBanda>");
		
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo2</nome><retangulo><x>375</x><y>1</y><largura>49.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Fatura:</texto></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco5</nome><retangulo><x>447</x><y>1</y><largura>60.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>codigoFatura</nomeCampo><mascara></mascara></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo3</nome><retangulo><x>375</x><y>11</y><largura>38.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Início:</texto></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo4</nome><retangulo><x>375</x><y>20</y><largura>37.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Fim:</texto></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo5</nome><retangulo><x>375</x><y>40</y><largura>67.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Vencimento:</texto></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo6</nome><retangulo><x>375</x><y>30</y><largura>59.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Emissão:</texto></itemBanda>");
		
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco6</nome><retangulo><x>447</x><y>40</y><largura>60.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataVencimentoFatura</nomeCampo><mascara>dd/MM/aaaa</mascara></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco7</nome><retangulo><x>447</x><y>11</y><largura>60.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataInicioFatura</nomeCampo><mascara>dd/MM/aaaa</mascara></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco8</nome><retangulo><x>447</x><y>20</y><largura>60.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataFinalFatura</nomeCampo><mascara>dd/MM/aaaa</mascara></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco9</nome><retangulo><x>447</x><y>30</y><largura>60.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataEmissaoFatura</nomeCampo><mascara>dd/MM/aaaa</mascara></itemBanda>");
		
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo7</nome><retangulo><x>1</x><y>49</y><largura>56.0</largura><altura>13.0</altura></retangulo><fonte><nome>Arial</nome><estilo>1</estilo><tamanho>10</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Convênio:</texto></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco10</nome><retangulo><x>62</x><y>49</y><largura>443.0</largura><altura>13.0</altura></retangulo><fonte><nome>Arial</nome><estilo>1</estilo><tamanho>10</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>razaoSocialConvenio</nomeCampo><mascara></mascara></itemBanda>");
		
		// This append closes the header band and opens BandaModalidade, whose nomeBandaFilha and
		// nomeBandaRodapeGrupo name BandaRequisicao and BandaFimModalidade, both defined in later
		// appends.
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Forma</tipoItem><nome>Forma1</nome><retangulo><x>1</x><y>60</y><largura>507.0</largura><altura>6.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>12</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>0</alinhamentoHorizontal><tipo>2</tipo><corLinha>-16777216</corLinha><corPreenchimento>-1</corPreenchimento><alinhamentoVertical>0</alinhamentoVertical><espessura>1</espessura></itemBanda></itens></banda><banda><tipoBanda>1</tipoBanda><nome>BandaModalidade</nome><altura>10.0</altura><campoChave>descricaoDestino</campoChave><nomeBandaFilha>BandaRequisicao</nomeBandaFilha><nomeBandaRodapeGrupo>BandaFimModalidade</nomeBandaRodapeGrupo><itens><itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo18</nome><retangulo><x>1</x><y>0</y><largura>46.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Modalidade:</texto></itemBanda>");
		
		// Closes BandaModalidade and opens BandaRequisicao, keyed on codigoRequisicao, with child
		// Banda5 and footer BandaFimRequisicao.
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco3</nome><retangulo><x>49</x><y>0</y><largura>288.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>1</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>descricaoDestino</nomeCampo><mascara></mascara></itemBanda></itens></banda><banda><tipoBanda>1</tipoBanda><nome>BandaRequisicao</nome><altura>9.0</altura><campoChave>codigoRequisicao</campoChave><nomeBandaFilha>Banda5</nomeBandaFilha><nomeBandaRodapeGrupo>BandaFimRequisicao</nomeBandaRodapeGrupo><itens><itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco11</nome><retangulo><x>13</x><y>1</y><largura>62.0</largura><altura>6.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>codigoRequisicao</nomeCampo><mascara>00000000</mascara></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco12</nome><retangulo><x>80</x><y>1</y><largura>36.0</largura><altura>6.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>dataRequisicao</nomeCampo><mascara>dd/MM</mascara></itemBanda>");
		// The patient name is printed with estilo 1 here, unlike the clinic template.
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco13</nome><retangulo><x>120</x><y>1</y><largura>163.0</largura><altura>6.0</altura></retangulo><fonte><nome>Arial</nome><estilo>1</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>nomePaciente</nomeCampo><mascara></mascara></itemBanda>");
		// Ends BandaRequisicao with the product description, then opens Banda5, the per-exam
		// detail, with colunas and entreColunas set to 0.
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco15</nome><retangulo><x>288</x><y>1</y><largura>215.0</largura><altura>6.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>descricaoProdutoRequisicao</nomeCampo><mascara></mascara></itemBanda></itens></banda><banda><tipoBanda>2</tipoBanda><nome>Banda5</nome><altura>7.0</altura><colunas>0</colunas><entreColunas>0</entreColunas><campoChave></campoChave><nomeBandaFilha></nomeBandaFilha><nomeBandaRodapeGrupo></nomeBandaRodapeGrupo><itens><itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco18</nome><retangulo><x>138</x><y>1</y><largura>39.0</largura><altura>6.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>codigoExame</nomeCampo><mascara></mascara></itemBanda>");
		// The exam description widens to 256, since there is no material, amb or CH column.
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco20</nome><retangulo><x>188</x><y>1</y><largura>256.0</largura><altura>6.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>descricaoExame</nomeCampo><mascara></mascara></itemBanda>");
		// Closes Banda5 after valorExame and opens BandaFimRequisicao, whose valorExamesRequisicao
		// sits in the same x 454 box.
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco23</nome><retangulo><x>454</x><y>1</y><largura>54.0</largura><altura>6.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorExame</nomeCampo><mascara>R$ #.##0,00</mascara></itemBanda></itens></banda><banda><tipoBanda>3</tipoBanda><nome>BandaFimRequisicao</nome><altura>10.0</altura><campoChave></campoChave><nomeBandaFilha></nomeBandaFilha><nomeBandaRodapeGrupo></nomeBandaRodapeGrupo><itens><itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco17</nome><retangulo><x>454</x><y>1</y><largura>54.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorExamesRequisicao</nomeCampo><mascara>R$ #.##0,00</mascara></itemBanda>");
		
		// Closes the requisition footer and opens BandaFimModalidade, labelled Subtotal
		// modalidade.
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo8</nome><retangulo><x>338</x><y>1</y><largura>49.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Subtotal:</texto></itemBanda></itens></banda><banda><tipoBanda>3</tipoBanda><nome>BandaFimModalidade</nome><altura>11.0</altura><campoChave></campoChave><nomeBandaFilha></nomeBandaFilha><nomeBandaRodapeGrupo></nomeBandaRodapeGrupo><itens><itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo12</nome><retangulo><x>338</x><y>1</y><largura>77.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Subtotal modalidade:</texto></itemBanda>");
		// somatorio(valorExame) totals the exam values of the modality group; the totals band
		// Banda6, height 151, then starts with its rows from y 18 and no CH total line.
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao4</nome><retangulo><x>454</x><y>1</y><largura>54.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras><expressao>somatorio(valorExame)</expressao><mascara>R$ #.##0,00</mascara></itemBanda></itens></banda><banda><tipoBanda>4</tipoBanda><nome>Banda6</nome><altura>151.0</altura><campoChave></campoChave><nomeBandaFilha></nomeBandaFilha><nomeBandaRodapeGrupo></nomeBandaRodapeGrupo><itens><itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo9</nome><retangulo><x>205</x><y>18</y><largura>158.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Quantidade de requisições:</texto></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo10</nome><retangulo><x>205</x><y>28</y><largura>158.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Quantidade de exames:</texto></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco24</nome><retangulo><x>422</x><y>18</y><largura>85.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>quantidadeRequisicoesFatura</nomeCampo><mascara></mascara></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco25</nome><retangulo><x>422</x><y>28</y><largura>85.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>quantidadeExamesFatura</nomeCampo><mascara></mascara></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo11</nome><retangulo><x>205</x><y>38</y><largura>158.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Total dos exames:</texto></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo13</nome><retangulo><x>205</x><y>48</y><largura>158.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Subtotal:</texto></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo14</nome><retangulo><x>205</x><y>68</y><largura>158.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Adicional:</texto></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo15</nome><retangulo><x>205</x><y>78</y><largura>158.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Despesas de cobrança:</texto></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo16</nome><retangulo><x>205</x><y>87</y><largura>158.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Total geral:</texto></itemBanda>");
		// Total dos exames at y 38 and SubTotal at y 48 both print totalExamesFatura.
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco26</nome><retangulo><x>422</x><y>38</y><largura>85.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>totalExamesFatura</nomeCampo><mascara>R$ #.##0,00</mascara></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco29</nome><retangulo><x>422</x><y>68</y><largura>85.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorAdicionalFatura</nomeCampo><mascara>R$ #.##0,00</mascara></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco30</nome><retangulo><x>422</x><y>78</y><largura>85.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorDespesaCobrancaFatura</nomeCampo><mascara>R$ #.##0,00</mascara></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo17</nome><retangulo><x>205</x><y>58</y><largura>158.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Desconto:</texto></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco28</nome><retangulo><x>422</x><y>58</y><largura>85.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>percentualDescontoFatura</nomeCampo><mascara>#.##0,00 %</mascara></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>SubTotal</nome><retangulo><x>422</x><y>48</y><largura>85.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>totalExamesFatura</nomeCampo><mascara>R$ #.##0,00</mascara></itemBanda>");
		// Worked example of the total: with total 1000, discount 10, additional 50 and collection
		// cost 5, the result is 1000 - (1000 * 10 / 100) + 50 + 5 = 955. The mascara is empty
		// because numero() applies the money format itself. A semicolon separates the arguments of
		// numero(), as it does in zero() and data(). This expression sits inside markup, so a new
		// expression that uses < or & must write them as &lt; and &amp;.
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>TotalGeral</nome><retangulo><x>422</x><y>88</y><largura>85.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras><expressao>numero((totalExamesFatura - (totalExamesFatura * percentualDescontoFatura / 100)) + valorAdicionalFatura + valorDespesaCobrancaFatura; \"R$ #.##0,00\")</expressao><mascara></mascara></itemBanda>");
		// Closes Banda6 after mensagemFatura, whose box ends at 151, exactly the band height, and
		// opens the page footer band Banda3.
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Texto</tipoItem><nome>Texto1</nome><retangulo><x>205</x><y>101</y><largura>302.0</largura><altura>50.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><quebrarPalavras>false</quebrarPalavras><nomeCampo>mensagemFatura</nomeCampo></itemBanda></itens></banda><banda><tipoBanda>5</tipoBanda><nome>Banda3</nome><altura>9.0</altura><campoChave></campoChave><nomeBandaFilha></nomeBandaFilha><nomeBandaRodapeGrupo></nomeBandaRodapeGrupo><itens><itemBanda><tipoItem>evtevex.relatorio.gerador.item.Forma</tipoItem><nome>Forma2</nome><retangulo><x>1</x><y>1</y><largura>507.0</largura><altura>2.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>12</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>0</alinhamentoHorizontal><tipo>2</tipo><corLinha>-16777216</corLinha><corPreenchimento>-1</corPreenchimento><alinhamentoVertical>0</alinhamentoVertical><espessura>1</espessura></itemBanda>");
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao2</nome><retangulo><x>373</x><y>3</y><largura>136.0</largura><altura>6.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras><expressao>\"Página: \" + zero(paginaCorrente; 3) + \"/\" + zero(quantidadePaginas; 3)</expressao><mascara></mascara></itemBanda>");
		// The final append also closes every open band, the band list and the root element.
		buf.append("<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao3</nome><retangulo><x>1</x><y>3</y><largura>136.0</largura><altura>6.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras><expressao>data(dataHoraCorrente; \"dd/MM/aaaa hh:mm\")</expressao><mascara></mascara></itemBanda></itens></banda></bandas></relatorio>");
	
		return buf.toString();
	}


    /**
     * Summary invoice layout: a header band whose lower row holds column headings, a detail band
     * Banda5 with one line per exam (description, quantity, CH total and value), a totals band and
     * a page footer, with no requisition grouping band.
     */
    public static String getModeloResumoFaturaNova() {
        StringBuilder buf = new StringBuilder();
        // Same page size and margins as the invoice templates; the header band is 77 high to fit
        // the heading row at y 64.
        buf.append( "<relatorio><alturaPagina>29.7</alturaPagina><larguraPagina>21.0</larguraPagina><margens><esquerda>1.5</esquerda><direita>1.5</direita><superior>0.70555556</superior><inferior>0.84666663</inferior></margens><linhasGuias></linhasGuias><bandas>"
                + "<banda><tipoBanda>0</tipoBanda><nome>Banda1</nome><altura>77.0</altura><campoChave></campoChave><nomeBandaFilha></nomeBandaFilha><nomeBandaRodapeGrupo></nomeBandaRodapeGrupo><itens>" );
        // primeira linha dados fixos empresa / última linha dados convenio

        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo1</nome><retangulo><x>1</x><y>1</y><largura>140.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Resumo de fatura</texto></itemBanda>" );
        // The branch name is set at size 9 here, against 10 in the invoice templates.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco1</nome><retangulo><x>1</x><y>9</y><largura>353.0</largura><altura>8.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>1</estilo><tamanho>9</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>razaoSocialFilial</nomeCampo><mascara></mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco2</nome><retangulo><x>1</x><y>29</y><largura>353.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>enderecoFilial</nomeCampo><mascara></mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao1</nome><retangulo><x>2</x><y>39</y><largura>352.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras>"
                + "<expressao>descricaoBairroFilial + \"   \" + descricaoCidadeFilial + \"-\" + estadoCidadeFilial</expressao><mascara></mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco4</nome><retangulo><x>1</x><y>19</y><largura>353.0</largura><altura>8.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>1</estilo><tamanho>10</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>cnpjFilial</nomeCampo><mascara></mascara></itemBanda>" );

        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo2</nome><retangulo><x>375</x><y>1</y><largura>49.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Fatura:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco5</nome><retangulo><x>447</x><y>1</y><largura>60.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>codigoFatura</nomeCampo><mascara></mascara></itemBanda>" );

        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo3</nome><retangulo><x>375</x><y>11</y><largura>38.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Início:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo4</nome><retangulo><x>375</x><y>20</y><largura>37.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Fim:</texto></itemBanda>" );

        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo5</nome><retangulo><x>375</x><y>40</y><largura>67.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Vencimento:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo6</nome><retangulo><x>375</x><y>30</y><largura>59.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Emissão:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco6</nome><retangulo><x>447</x><y>40</y><largura>60.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataVencimentoFatura</nomeCampo><mascara>dd/MM/aaaa</mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco7</nome><retangulo><x>447</x><y>11</y><largura>60.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataInicioFatura</nomeCampo><mascara>dd/MM/aaaa</mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco8</nome><retangulo><x>447</x><y>20</y><largura>60.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataFinalFatura</nomeCampo><mascara>dd/MM/aaaa</mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco9</nome><retangulo><x>447</x><y>30</y><largura>60.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataEmissaoFatura</nomeCampo><mascara>dd/MM/aaaa</mascara></itemBanda>" );

        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo7</nome><retangulo><x>1</x><y>49</y><largura>53.0</largura><altura>13.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>1</estilo><tamanho>9</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Convênio:</texto></itemBanda>" );
        // The agreement name starts at x 55 with width 452 and ends at 507.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco10</nome><retangulo><x>55</x><y>49</y><largura>452.0</largura><altura>13.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>1</estilo><tamanho>9</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>razaoSocialConvenio</nomeCampo><mascara></mascara></itemBanda>" );
        // The Forma at y 70 with height 6 ends at 76, just inside the 77 band height and below the
        // headings at y 64.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Forma</tipoItem><nome>Forma1</nome><retangulo><x>1</x><y>70</y><largura>507.0</largura><altura>6.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>12</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>0</alinhamentoHorizontal><tipo>2</tipo><corLinha>-16777216</corLinha>"
                + "<corPreenchimento>-1</corPreenchimento><alinhamentoVertical>0</alinhamentoVertical><espessura>1</espessura></itemBanda>" );

        // The headings Exame, Qtde Exames, Total CH and Total at y 64 label the Banda5 columns
        // below.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo8</nome><retangulo><x>7</x><y>64</y><largura>59.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Exame</texto></itemBanda>" );
        // The headings share alinhamentoHorizontal 4 and right edges with the values below: Qtde
        // Exames 279 + 59 = 338 matches quantidadeExame 284 + 54 = 338, Total CH 339 + 59 = 398
        // matches 344 + 54 = 398, and Total 430 + 59 = 489 matches 409 + 80 = 489.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo12</nome><retangulo><x>279</x><y>64</y><largura>59.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><texto>Qtde Exames</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo18</nome><retangulo><x>339</x><y>64</y><largura>59.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><texto>Total CH</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo19</nome><retangulo><x>430</x><y>64</y><largura>59.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><texto>Total</texto></itemBanda></itens>" );

        // Detail band Banda5 repeats once per exam row of the summary data.
        buf.append( "</banda><banda><tipoBanda>2</tipoBanda><nome>Banda5</nome><altura>7.0</altura><colunas>0</colunas><entreColunas>0</entreColunas><campoChave></campoChave><nomeBandaFilha></nomeBandaFilha><nomeBandaRodapeGrupo></nomeBandaRodapeGrupo><itens>" );
        // descricaoExame spans x 5 to 211.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco18</nome><retangulo><x>5</x><y>1</y><largura>206.0</largura><altura>6.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>descricaoExame</nomeCampo><mascara></mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco23</nome><retangulo><x>284</x><y>1</y><largura>54.0</largura><altura>6.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>quantidadeExame</nomeCampo><mascara>#.##0,00</mascara></itemBanda>" );
        // valorTotalExamesCHRequisicao prints the CH total of the line.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco3</nome><retangulo><x>344</x><y>1</y><largura>54.0</largura><altura>6.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorTotalExamesCHRequisicao</nomeCampo><mascara>#.##0,00</mascara></itemBanda>" );
        // The value column adds the exam and material totals, so 120 in exams and 30 in materials
        // show 150.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao4</nome><retangulo><x>409</x><y>1</y><largura>80.0</largura><altura>6.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras>"
                + "<expressao>valorTotalExamesRequisicao + valorTotalMateriaisRequisicao</expressao><mascara>#.##0,00</mascara></itemBanda>" );
        buf.append( "</itens></banda>" );

        // Totals band as in the invoice templates, with rows starting at y 18.
        buf.append( "<banda><tipoBanda>4</tipoBanda><nome>Banda6</nome><altura>151.0</altura><campoChave></campoChave><nomeBandaFilha></nomeBandaFilha><nomeBandaRodapeGrupo></nomeBandaRodapeGrupo><itens>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo9</nome><retangulo><x>205</x><y>18</y><largura>158.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Quantidade de requisições:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo10</nome><retangulo><x>205</x><y>28</y><largura>158.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Quantidade de exames:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco24</nome><retangulo><x>422</x><y>18</y><largura>85.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>quantidadeRequisicoesFatura</nomeCampo><mascara></mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco25</nome><retangulo><x>422</x><y>28</y><largura>85.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>quantidadeExamesFatura</nomeCampo><mascara></mascara></itemBanda>" );

        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo11</nome><retangulo><x>205</x><y>38</y><largura>158.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Total dos exames:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo13</nome><retangulo><x>205</x><y>48</y><largura>158.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Subtotal:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo14</nome><retangulo><x>205</x><y>68</y><largura>158.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Adicional:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo15</nome><retangulo><x>205</x><y>78</y><largura>158.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Despesas de cobrança:</texto></itemBanda>" );
        // The grand-total label and value use estilo 1 at size 8, unlike the other totals at size
        // 7.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo16</nome><retangulo><x>205</x><y>87</y><largura>158.0</largura><altura>10.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>1</estilo><tamanho>8</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Total geral:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco26</nome><retangulo><x>422</x><y>38</y><largura>85.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>totalExamesFatura</nomeCampo><mascara>R$ #.##0,00</mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco29</nome><retangulo><x>422</x><y>68</y><largura>85.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorAdicionalFatura</nomeCampo><mascara>R$ #.##0,00</mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco30</nome><retangulo><x>422</x><y>78</y><largura>85.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorDespesaCobrancaFatura</nomeCampo><mascara>R$ #.##0,00</mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo17</nome><retangulo><x>205</x><y>58</y><largura>158.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Desconto:</texto></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco28</nome><retangulo><x>422</x><y>58</y><largura>85.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>percentualDescontoFatura</nomeCampo><mascara>#.##0,00 %</mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>SubTotal</nome><retangulo><x>422</x><y>48</y><largura>85.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>totalExamesFatura</nomeCampo><mascara>R$ #.##0,00</mascara></itemBanda>" );
        // The same total expression as the invoice templates: a total of 80, discount 25,
        // additional 4 and collection cost 6 give 80 - 20 + 4 + 6 = 70.
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>TotalGeral</nome><retangulo><x>422</x><y>88</y><largura>85.0</largura><altura>9.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>1</estilo><tamanho>8</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras>"
                + "<expressao>numero((totalExamesFatura - (totalExamesFatura * percentualDescontoFatura / 100)) + valorAdicionalFatura + valorDespesaCobrancaFatura; \"R$ #.##0,00\")</expressao><mascara></mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Texto</tipoItem><nome>Texto1</nome><retangulo><x>205</x><y>101</y><largura>302.0</largura><altura>50.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><quebrarPalavras>false</quebrarPalavras><nomeCampo>mensagemFatura</nomeCampo></itemBanda>" );
        buf.append( "</itens></banda>" );

        buf.append( "<banda><tipoBanda>5</tipoBanda><nome>Banda3</nome><altura>9.0</altura><campoChave></campoChave><nomeBandaFilha></nomeBandaFilha><nomeBandaRodapeGrupo></nomeBandaRodapeGrupo><itens>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Forma</tipoItem><nome>Forma2</nome><retangulo><x>1</x><y>1</y><largura>507.0</largura><altura>2.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>12</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>0</alinhamentoHorizontal><tipo>2</tipo><corLinha>-16777216</corLinha>"
                + "<corPreenchimento>-1</corPreenchimento><alinhamentoVertical>0</alinhamentoVertical><espessura>1</espessura></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao2</nome><retangulo><x>373</x><y>3</y><largura>136.0</largura><altura>6.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras>"
                + "<expressao>\"Página: \" + zero(paginaCorrente; 3) + \"/\" + zero(quantidadePaginas; 3)</expressao><mascara></mascara></itemBanda>" );
        buf.append( "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao3</nome><retangulo><x>1</x><y>3</y><largura>136.0</largura><altura>6.0</altura></retangulo>"
                + "<fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>"
                + "<bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>"
                + "<corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras>"
                + "<expressao>data(dataHoraCorrente; \"dd/MM/aaaa hh:mm\")</expressao><mascara></mascara></itemBanda>" );
        // Closes the last band, the band list and the root element.
        buf.append( "</itens></banda></bandas></relatorio>" );
        return buf.toString();
    }


    /**
     * Returns lay_codigo for the agreement, or -1 when there is no row or the column is empty,
     * matching the -1 that getDadosConvenios stores. Both values are bound with setString rather
     * than through prepara; the result set and prepared statement are closed here, while st is
     * left to the caller.
     */
    public static int getCodigoLayout(String filial, String convenio, Statement st) throws SQLException {
        int codigoLayout = -1;
        StringBuilder sql = new StringBuilder();
        sql.append( "select lay_codigo from convenios where fil_codigo = ?" );
        sql.append( " and con_codigo = ?" );
        PreparedStatement ps = st.getConnection().prepareStatement( sql.toString() );
        try {
            ps.setString( 1, filial );
            ps.setString( 2, convenio );
            ResultSet rs = ps.executeQuery();
            if( rs.next() ) {
                // DBUtil.campoNull on the text decides the empty case before getInt is used, since
                // getInt would read NULL as 0.
                codigoLayout = DBUtil.campoNull( rs.getString( "lay_codigo" ) ) ? -1 : rs.getInt( "lay_codigo" );
            }
            rs.close();
        } finally {
            ps.close();
        }
        return codigoLayout;
    }
}
