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

public class ConvenioUtil {
	private static final RoundingMode ROUND = RoundingMode.HALF_UP;
	private static final int CASAS = 2;
	private static int EXAME_CODIGO = 1;
	private static int EXAME_MATERIAL = 3;
	
	/**
	 * Wraps a value as an SQL string literal by doubling embedded single quotes, so d'agua becomes
	 * 'd''agua'. A null value becomes the unquoted SQL keyword null.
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
		if (convenio.getTipoPolitica().equalsIgnoreCase("C"))
		{
			Integer valorCota = convenio.getValorCota();
			// A null, zero or negative quota counts as undefined. The user is warned and the save
			// is blocked.
			if (valorCota != null && valorCota.intValue() > 0)
			{
				boolean isConsiderarAgendamentoCota = false;
				
				StringBuilder buf = new StringBuilder();
				buf.append(" select con_usaragendamentopolitica ");
				buf.append("   from convenios ");
				buf.append("  where con_codigo = ").append(convenio.getCodigo());
				buf.append("    and fil_codigo = ").append(literal(filial));
												
				// A failure reading the scheduling flag is only reported. The check then continues
				// with the flag false.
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

				// "M" resets the count monthly, by the month of data. Any other value counts
				// requisitions not yet billed, dated on or after the latest non-cancelled fatura.
				if	(convenio.getZerarPolitica().equalsIgnoreCase("M"))
				{
					buf.setLength(0);
					buf.append(" select COUNT(1) as qtde ");
					buf.append("   from requisicao r");
					if(isConsiderarAgendamentoCota)
						buf.append(" left join agendamento a on r.fil_codigo = a.fil_codigo and r.req_codigo = a.req_codigo and a.agd_datahoracancelamento IS NULL ");
					buf.append("  where r.con_codigo = ").append(convenio.getCodigo());
					buf.append("    and r.fil_codigo = ").append(literal(filial));
					// Only year and month are formatted, then "-01" is appended. Any day of the
					// month therefore maps to its first day, which is what date_trunc('month',
					// ...) yields.
					buf.append("    and date_trunc('month', req_dtfatura) = cast('").append(Funcoes.formataData("yyyy-MM", data)).append("-01' as timestamp) ");					
					if (isConsiderarAgendamentoCota)
						buf.append("    	AND (NOT r.req_excluida or (a.agd_codigo is not null and a.agd_datahoracancelamento IS NULL) )");
					else
						buf.append("    and not r.req_excluida");
					// The requisition being edited is left out of the count because qtde++ below
					// adds it back. Without this it would be counted twice.
					if (codigoRequisicao != null)
						buf.append(" and r.req_codigo <> ").append(codigoRequisicao);
					
					try
					{
						ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
						if (rs.next())
						{
							int qtde = rs.getInt("qtde");
							// conta a requisição atual
							qtde++;
							// With a quota of 10, 9 other requisitions give 10 and pass, while 10
							// others give 11 and exceed.
							if (qtde <= valorCota.intValue())
								return true;
							else
							{
								Funcoes.mensagem(owner, "A cota de \"" + valorCota + "\" requisições do convênio foi esgotada.", 2);
								// Only "P" blocks. Any other value shows the warning and allows
								// the save.
								if (convenio.getBloqueioPolitica().equalsIgnoreCase("P"))
									return false;
								else 
									return true;
							}
						}
						// An empty result is treated as within the quota.
						return true;
					}
					catch (SQLException sqle)
					{
						ErrorLogger.mostraMensagem(owner, "Não foi possível buscar o valor da cota do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
						return false;
					}
				}
				else
				{
					buf.setLength(0);
					buf.append(" select MAX(fat_datahora) as data ");
					buf.append("   from fatura ");
					buf.append("  where con_codigo = ").append(convenio.getCodigo());
					buf.append("    and fil_codigo = ").append(literal(filial));
					buf.append("    and fat_datacancelamento IS NULL ");
					try 
					{
						ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
						if (rs.next())
						{
							// MAX over no rows returns one row holding NULL. With no fatura, no
							// date filter is added, so every unbilled requisition counts.
							java.util.Date dataFatura = rs.getDate("data");
							buf.setLength(0);
							buf.append(" select COUNT(1) as qtde ");
							buf.append("   from requisicao a ");
							buf.append("   left join faturarequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
							buf.append("   left join fatura c on b.fil_codigo = c.fil_codigo and b.fat_codigo = c.fat_codigo ");
							if(isConsiderarAgendamentoCota)
								buf.append(" left join agendamento agend on a.fil_codigo = agend.fil_codigo and a.req_codigo = agend.req_codigo and agend.agd_datahoracancelamento IS NULL");
							buf.append("  where a.con_codigo = ").append(convenio.getCodigo());
							buf.append("    and a.fil_codigo = ").append(literal(filial));
							buf.append("    and not a.req_excluida ");
							buf.append("    and c.fat_datacancelamento is null ");
							// Keeps only requisitions with no faturarequisicao link, meaning not
							// yet billed.
							buf.append("    and b.req_codigo is null ");
							if (codigoRequisicao != null)
								buf.append(" and a.req_codigo <> ").append(codigoRequisicao);
							if (dataFatura != null)
								buf.append("    and a.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataFatura)).append("' ");
							
							if (isConsiderarAgendamentoCota)
								buf.append("    	AND (NOT a.req_excluida or (agend.agd_codigo is not null and agend.agd_datahoracancelamento IS NULL) )");
							else
								buf.append("    and not a.req_excluida");

							rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
							if (rs.next())
							{
								int qtde = rs.getInt("qtde");
								// conta a requisição atual
								qtde++;
								if (qtde <= valorCota.intValue())
									return true;
								else
								{
									Funcoes.mensagem(owner, "A cota de \"" + valorCota + "\" requisições do convênio foi esgotada.", 2);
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
				Funcoes.mensagem(owner, "O valor da cota do convênio não foi definido.", 2);
				return false;
			}
		}
		else
			return true; 
	}
	
	/**
	 * For policy type "U", checks the exam quota of one unidade de saude. Unlike the "C" check, it
	 * counts exams, not requisitions. The new exams arrive through quantidadeExames instead of a
	 * +1. Returns false only on a query failure or an exceeded quota under blocking policy "P".
	 */
	public static boolean verificaPoliticaCotaUnidadeSaude(String filial, DadosConvenios convenio, Component owner,
			String unidadeSaude, int quantidadeExames, String codigoRequisicao, java.util.Date data)
	{
		if (convenio.getTipoPolitica().equalsIgnoreCase("U"))
		{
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

			if	(convenio.getZerarPolitica().equalsIgnoreCase("M"))
			{
				buf.setLength(0);
				// COUNT over examerequisicao rows that are not excluded, so a requisition with
				// three exams adds 3.
				buf.append(" select COUNT(er.req_codigo) as qtde ");
				buf.append("   from requisicao r");
				buf.append(" inner join examerequisicao er on r.fil_codigo = er.fil_codigo and r.req_codigo = er.req_codigo ");
				if(isConsiderarAgendamentoCota)
					buf.append(" left join agendamento a on r.fil_codigo = a.fil_codigo and r.req_codigo = a.req_codigo and a.agd_datahoracancelamento IS NULL ");
				buf.append("  where r.con_codigo = ").append(convenio.getCodigo());
				buf.append("    and r.fil_codigo = ").append(literal(filial));
				buf.append("    and r.uns_codigo = '").append(unidadeSaude == null ? null : unidadeSaude.replace("'", "''")).append("'");
				buf.append("    and not exr_excluido ");
				buf.append("    and date_trunc('month', req_dtfatura) = cast('").append(Funcoes.formataData("yyyy-MM", data)).append("-01' as timestamp) ");					
				if (isConsiderarAgendamentoCota)
					buf.append("    	AND (NOT r.req_excluida or (a.agd_codigo is not null and a.agd_datahoracancelamento IS NULL) )");
				else
					buf.append("    and not r.req_excluida");
				// codigoRequisicao is a String here, so it is quoted through literal.
				if (codigoRequisicao != null)
					buf.append(" and r.req_codigo <> ").append(literal(codigoRequisicao));
				
				int qtde;
				int qtdeCota;
				try
				{
					ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
					if (rs.next())
					{
						qtde = rs.getInt("qtde");
						// With an empty unidadeSaude, no per-unit quota is looked up and the save
						// is allowed.
						if(!Funcoes.textoVazio(unidadeSaude) && convenio.getTipoPolitica().equalsIgnoreCase("U"))
						{
							StringBuilder bufs = new StringBuilder();
							bufs.append("select cus_qtdeexame as qtde from conveniounidadesaude where fil_codigo = ");
							bufs.append(literal(filial));
							bufs.append(" and con_codigo = ").append(convenio.getCodigo());
							bufs.append(" and uns_codigo = '").append(unidadeSaude.replace("'", "''")).append("'");
							
							try {
								rs = Conexao.executeQuery(Conexao.getStatement(), bufs.toString());
								// A unit with no conveniounidadesaude row is allowed.
								// cus_qtdeexame is read with getInt, so an SQL NULL reads as 0.
								if (rs.next()) {
									qtdeCota = rs.getInt("qtde");
									// With a quota of 20 and 15 exams already counted, 5 new exams
									// give 20 and pass. 6 new exams give 21 and exceed.
									if(quantidadeExames + qtde > qtdeCota)
									{
										String mensagem = "A cota máxima de \"" + qtdeCota + "\" da unidade de saúde foi esgotada.";
										
										// "P" warns with an extra line and blocks through the
										// return below. "A" only warns. Any other value neither
										// warns nor blocks.
										if (convenio.getBloqueioPolitica().equalsIgnoreCase("P")) {
											mensagem += "\n Não é possível salvar a requisição pois o número de exames excede o valor permitido.";
											Funcoes.mensagem(owner, mensagem, 2);
										}
										else if (convenio.getBloqueioPolitica().equalsIgnoreCase("A")) {
											Funcoes.mensagem(owner, mensagem, 2);
										}
									}
									
									if (convenio.getBloqueioPolitica().equalsIgnoreCase("P"))
										return quantidadeExames + qtde <= qtdeCota;																									
									else
										return true;
								}
								return true;
							} catch (SQLException e) {
								ErrorLogger.mostraMensagem(owner, "Não foi possível buscar o valor da cota da unidade de saúde.\n" + e.getMessage(), e.getStackTrace());
								
								// A failure reading the unit quota blocks the save.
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
					ErrorLogger.mostraMensagem(owner, "Não foi possível buscar o valor da cota do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
					return false;
				}
			}
			else
			{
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
					ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
					if (rs.next())
					{
						// As in verificaPoliticaCota, a NULL date means no fatura yet and no date
						// filter.
						java.util.Date dataFatura = rs.getDate("data");
						buf.setLength(0);
						buf.append(" select COUNT(er.req_codigo) as qtde ");
						buf.append("   from requisicao a ");
						buf.append(" inner join examerequisicao er on a.fil_codigo = er.fil_codigo and a.req_codigo = er.req_codigo ");
						buf.append("   left join faturarequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
						buf.append("   left join fatura c on b.fil_codigo = c.fil_codigo and b.fat_codigo = c.fat_codigo ");
						if(isConsiderarAgendamentoCota)
							buf.append(" left join agendamento agend on a.fil_codigo = agend.fil_codigo and a.req_codigo = agend.req_codigo and agend.agd_datahoracancelamento IS NULL");
						buf.append("  where a.con_codigo = ").append(convenio.getCodigo());
						buf.append("    and a.fil_codigo = ").append(literal(filial));
						buf.append("    and not a.req_excluida ");
						buf.append("    and not exr_excluido ");
						buf.append("    and c.fat_datacancelamento is null ");
						buf.append("    and b.req_codigo is null ");
						buf.append("    and a.uns_codigo = '").append(unidadeSaude == null ? null : unidadeSaude.replace("'", "''")).append("'");
						if (codigoRequisicao != null)
							buf.append(" and a.req_codigo <> ").append(literal(codigoRequisicao));
						if (dataFatura != null)
							buf.append("    and a.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataFatura)).append("' ");
	
						if (isConsiderarAgendamentoCota)
							buf.append("    	AND (NOT a.req_excluida or (agend.agd_codigo is not null and agend.agd_datahoracancelamento IS NULL) )");
						else
							buf.append("    and not a.req_excluida");
						
						// The first query's ResultSet is replaced here. Only the exam count is
						// read from now on.
						rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
						if (rs.next())
						{
							qtde = rs.getInt("qtde");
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
										if(quantidadeExames + qtde > qtdeCota)
										{
											String mensagem = "A cota máxima de \"" + qtdeCota + "\" da unidade de saúde foi esgotada.";
											
											if (convenio.getBloqueioPolitica().equalsIgnoreCase("P")) {
												mensagem += "\n Não é possível salvar a requisição pois o número de exames excede o valor permitido.";
												Funcoes.mensagem(owner, mensagem, 2);
											}
											else if (convenio.getBloqueioPolitica().equalsIgnoreCase("A")) {
												Funcoes.mensagem(owner, mensagem, 2);
											}
										}
										
										if (convenio.getBloqueioPolitica().equalsIgnoreCase("P"))
											return quantidadeExames + qtde <= qtdeCota;																									
										else
											return true;
									}
									return true;
								} catch (SQLException e) {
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

}
