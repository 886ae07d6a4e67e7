package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.Laboratorio;
import evtevex.service.cadastro.ConvenioService;
import evtevex.util.logger.ErrorLogger;
import java.awt.Component;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import javax.swing.JOptionPane;

/**
 * Quota-usage counts and per-exam maximum-quota checks for a convênio. Each query sends a separate
 * statement through Conexao, and every SQL failure is shown to the user instead of being thrown.
 */
public class ConvenioUtil {
	
	/**
	 * Column positions in the exam grid model. Column 1 must hold the exam code as a String and
	 * column 3 a DadosMaterial, or the casts below throw ClassCastException.
	 */
	private static int EXAME_CODIGO = 1;
	private static int EXAME_MATERIAL = 3;
	
	private static String valorNumerico(String valor) {
		// Parsing to long and back means only a plain integer, or the word null for a null input,
		// is written into the SQL. For example, " 007 " becomes "7", while "7a" throws
		// NumberFormatException.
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
		// A null convênio or reset mode shows a warning and falls through to return 0, the same
		// value as zero usage.
		if(codigoConvenio != null && zerarPolitica != null) {
			boolean isConsiderarAgendamentoCota = false;

			String convenioSql;
			String filialSql;
			try {
				// Non-numeric codes stop here, before any query is built.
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
				// If the convênio row is missing or the column is SQL NULL, the flag stays false.
				// A failed lookup is only reported, and counting goes on with the flag off.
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
				// The appointment join is added only when the flag is set, because the WHERE
				// clause below refers to alias a only in that case.
				if(isConsiderarAgendamentoCota){
					buf.append(" left join agendamento a on r.fil_codigo = a.fil_codigo and r.req_codigo = a.req_codigo and a.agd_datahoracancelamento IS NULL ");
				}
				buf.append("  where r.con_codigo = ").append(convenioSql);
				buf.append("    and r.fil_codigo = ").append(filialSql);
				// Both sides are compared at month precision. A request billed on any day of the
				// current month truncates to the 1st and matches the literal built from today's
				// year and month.
				buf.append("    and date_trunc('month', req_dtfatura) = cast('"+Funcoes.formataData("yyyy-MM", new Date())+"-01' as timestamp) ");
				// Caso esteja marcado que considera a data de agendamento, deve ignorar que estão excluídas.
				if(isConsiderarAgendamentoCota){
					// With appointments counted, a deleted request still uses quota while it has a
					// non-cancelled appointment.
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
				// MAX over no matching invoices still returns one row, holding NULL. So rs.next()
				// is true here, and dataFatura ends up null.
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
						buf.append("   left join faturarequisicao b on a.fil_codigo = b.fil_kodigo and a.req_codigo = b.req_codigo ");
						buf.append("   left join fatura c on b.fil_codigo = c.fil_codigo and b.fat_codigo = c.fat_codigo " );
						if(isConsiderarAgendamentoCota){
							buf.append(" left join agendamento agend on a.fil_codigo = agend.fil_codigo and a.req_codigo = agend.req_codigo and agend.agd_datahoracancelamento IS NULL ");
						}
						buf.append("  where a.con_codigo = ").append(convenioSql);
						buf.append("    and a.fil_codigo = ").append(filialSql);
						buf.append("    and c.fat_datacancelamento is null ");
						buf.append("    and b.req_codigo is null ");
						// With no earlier non-cancelled invoice, no date bound is applied, and
						// every request not linked to an invoice is counted.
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

		// Reached on an empty result or after a reported SQL error, so 0 does not by itself mean
		// nothing was used.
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
		// Same flow as getUtilizadoPoliticaCota. The only difference is the inner join below.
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
				// The inner join keeps only requests whose health unit is registered for this
				// convênio in the same filial. Requests without a matching unit are not counted.
				buf.append(" inner join conveniounidadesaude cus on r.fil_codigo = cus.fil_codigo and r.con_codigo = cus.con_codigo and r.uns_codigo = cus.uns_codigo");
				if(isConsiderarAgendamentoCota){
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
			// This defaults to false when the lookup fails, so the check continues without
			// counting appointments.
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
					ModeloGridTable modeloExameEsgotado = new ModeloGridTable(new String[] {"Código", "Descrição", "Material", "Descrição"});
					// Every grid row is checked by exam code and material. A row can end the
					// method early with a warning and true.
					for(int i = 0; i < modeloExame.getRowCount(); i++) {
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
								// For any blocking type other than "P", the first exhausted exam
								// gives a warning and true, so the save goes ahead and the
								// remaining rows are not checked.
								Funcoes.mensagem(owner, "A cota máxima de "+valorCota+" requisições do convênio foi esgotada. ", JOptionPane.WARNING_MESSAGE);
								return true;
							}
							else{
								// Verifica se o convênio é tipo cota máxima por exame.
								if(!convenio.getTipoPolitica().equalsIgnoreCase("M")){
									Funcoes.mensagem(owner, "A cota máxima de "+valorCota+" requisições do convênio foi esgotada. \n Não é possível salvar a requisição pois o número de exames excede o valor permitido. ", JOptionPane.WARNING_MESSAGE);
									return false;
								} else{
									// The row keeps the grid's columns 1 and 2 plus the material
									// code and description, matching the four headers of
									// modeloExameEsgotado.
									Object[] item = { modeloExame.getLineValue(i)[1],
													  modeloExame.getLineValue(i)[2],
													  ((DadosMaterial) modeloExame.getLineValue(i)[3]).getCodigo(),
													  ((DadosMaterial) modeloExame.getLineValue(i)[3]).getDescricao() };
									modeloExameEsgotado.addLine(item);
								}
							}
						}
					}
					
					// Under blocking type "P", every exhausted exam is gathered first and reported
					// together, and the save is refused with false.
					if (modeloExameEsgotado.getRowCount() > 0){
						getMensagemCotaEsgotada (modeloExameEsgotado, owner);
						return false;
					}
					
				} catch(SQLException sqle) {
					// A failed quota lookup refuses the save rather than letting it through.
					ErrorLogger.mostraMensagem(owner, "Não foi possível buscar o valor da cota do convênio.\n"+sqle.getMessage(), sqle.getStackTrace());
					return false;
				}
			}
			else{
				try{
					for(int i = 0; i < modeloExame.getRowCount(); i++) {
						String exame = (String) modeloExame.getValueAt(i, EXAME_CODIGO);
						int material = ((DadosMaterial) modeloExame.getValueAt(i, EXAME_MATERIAL)).getCodigo();
						
						// Verifica a data da última fatura de acordo com exame::material::convenio.
						Date dataFatura = new ConvenioService().retornaDataHoraUltimoFaturamento(filial, convenio.getCodigo(), exame, material);
						// An exam/material with no earlier invoice date is skipped, so it is never
						// limited in this mode.
						if(dataFatura != null) {
							// Verifica o total de requisições após a última fatura baseado em exame::material::convenio.
							int quantidade = new ConvenioService().quantidadeRequisicaoPorDataFaturamento(filial, convenio.getCodigo(), exame, material, isConsiderarAgendamentoCota, dataFatura);
							
							// Verifica o valor da cota, baseado em exame::material::convenio.
							int valorCota = new ConvenioService().retornaConvenioCotaExameQuantidade(filial, convenio.getCodigo(), StringUtil.textoDBEscape(convenio.getTipoPolitica()), exame, material);
							
							// Verifica se a quantidade de requisições após a última fatura atingiu o limite da cota.
							if(quantidade > 0 && valorCota > 0 && quantidade > valorCota){
								// Caso o tipo de bloqueio seja PERMISSÃO, bloqueia; senão apenas apresenta aviso.
								if(convenio.getBloqueioPolitica().equalsIgnoreCase("P")){
									// The rule here is strict: with a quota of 10, eleven requests
									// since the last invoice are needed to trigger it. The monthly
									// branch triggers already at 10 existing requests. A quota of
									// 0 or less means no limit in either mode.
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
		// True means the requisition may be saved. This includes convênios whose policy type is
		// not "M", which are not checked at all.
		return true;
	}
}
