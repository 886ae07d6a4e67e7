/*
 * Reads and writes the exportaintegracaooperadora queue table and the requisition, exam and plan
 * rows that sending its entries needs. gravarExportaIntegracao queues an entry with eio_exportado
 * false. getLogsIntegracao fetches the pending entries of one plan, and getLogIntegracao parses
 * each one; their requisition, exam and material codes then drive getDadosExame. After a send,
 * atualizarLog, gravarTransacaoId, atualizarTransacao and atualizarConfiguracaoConvenio write the
 * results back, and marcarParaExportar re-queues an entry. Apart from marcarParaExportar, every
 * statement is built by concatenation: text values pass through StringUtil.textoDBEscape and
 * numeric values are appended as they are.
 */
package evtevex.integracaooperadoras.sistemas.unimed.guaxupe.model;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;
import evtevex.laboratorio.exportacao.operadora.ConsultaIntegracaoOperadoraDao;
import evtevex.laboratorio.exportacao.operadora.util.Filtros;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class UnimedGuaxupeDao extends ConsultaIntegracaoOperadoraDao {
	
	/**
	 * The protocol description is wrapped in these two tags and matched with LIKE against
	 * eio_operacao, so only payloads carrying that exact tagged name are counted or listed.
	 */
	private static final String TAG_INICIO = "<nomeintegracaooperadora>";
	private static final String TAG_FIM = "</nomeintegracaooperadora>";
	/**
	 * Compared with the text of the selected item in itemExibirExportado; any other text lists
	 * both exported and pending entries.
	 */
	private static final String FILTRO_NAO_ENVIADO = "Não Enviados";
	private static final String FILTRO_ENVIADOS = "Enviados";
			
	/**
	 * Inserts one pending queue row built from the VO, with the payload in eio_operacao and the
	 * operation type in eio_tipooperacao.
	 */
	public void gravarExportaIntegracao(Statement st, UnimedGuaxupeVO unimed) throws Exception{
		StringBuilder buf = new StringBuilder();
		buf.append(" insert into exportaintegracaooperadora ");
		buf.append("(fil_codigo, con_codigo, eio_codigo, eio_datahora, eio_operacao, eio_tipooperacao, eio_exportado, ");
		buf.append("req_codigo, pac_codigo, exa_codigo, mco_codigo) ");
		buf.append("     values (").append(unimed.getCodigoFilial());
		buf.append(" ,").append(unimed.getCodigoConvenio());
		// The sequence name is per branch and uses the parsed code, so a branch code of "01" gives
		// exportaintegracaooperadora_1_sequence. A non-numeric code throws NumberFormatException,
		// which the SQLException handler below does not catch.
		buf.append(" , nextval('exportaintegracaooperadora_").append(Integer.parseInt(unimed.getCodigoFilial())).append("_sequence') ");
		buf.append(" , current_timestamp ");
		// Newlines are stripped before escaping, so the stored payload is a single line that
		// getLogIntegracao later reads tag by tag.
		buf.append(" , ").append(StringUtil.textoDBEscape(unimed.getXml().replaceAll("\n", ""))).append(" ");
		buf.append(" , ").append(StringUtil.textoDBEscape(String.valueOf(unimed.getTipoOperacao()))).append(" ");
		// Starting as not exported makes the entry visible to getLogsIntegracao and
		// consultarLogsHaEnviar.
		buf.append(" , false");
		buf.append(" , ").append(unimed.getCodigoRequisicao());
		buf.append(" , ").append(unimed.getCodigoPaciente());
		buf.append(" , ").append(StringUtil.textoDBEscape(String.valueOf(unimed.getCodigoExame())));
		buf.append(" , ").append(unimed.getCodigoMaterial()).append(")");
		
		try {
			DBUtil.executePerformance(unimed.getCodigoFilial(), st, buf.toString(), false);			
		} catch (SQLException e) {
			// Only SQL failures are rewrapped, as a plain Exception whose message has the driver
			// text appended after a newline.
			throw new Exception("Não foi possível inserir entrada de integração com a operadora.\n"+e.getMessage());
		}			
		
	}

	/**
	 * Consulta os logs registrados que ainda não estão marcados como enviados.
	 * 
	 * @return
	 */
	public ArrayList<LogIntegracaoOperadora> getLogsIntegracao(String codigoConvenio){
		// Selects the unexported entries of one plan that have no situation yet, in ascending
		// eio_codigo. An entry whose situation was set by atualizarLog drops out here even if
		// eio_exportado stays false.
		StringBuilder buf = new StringBuilder();
		buf.append(" select fil_codigo as codigoFilial ");
		buf.append("       ,eio_codigo as codigoLog ");
		buf.append("       ,con_codigo as codigoConvenio ");
		buf.append("       ,eio_operacao as operacao ");
		buf.append("       ,eio_tipooperacao as tipoOperacao ");
		buf.append("       ,eio_retorno as retorno");
		buf.append("       ,COALESCE(eio_situacao,'') as situacao ");
		buf.append("   from exportaintegracaooperadora ");
		buf.append("  where eio_exportado = false ");
		buf.append("    and con_codigo = ").append(codigoConvenio);
		buf.append("    and (eio_situacao is null or eio_situacao = '')");
		buf.append("  order by eio_codigo ");
		Statement st = ConexaoTemporaria.getStatement();
		ResultSet rs =  null;
		try{ 
			rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			ArrayList<LogIntegracaoOperadora> listaLogs = new ArrayList<LogIntegracaoOperadora>();
			// With no rows the method returns null, not an empty list, so callers must check for
			// null; an SQLException is printed and also ends in null.
			if (rs != null && rs.next()){			
				do {
					listaLogs.add(getLogIntegracao(rs));
				}while(rs.next());
				return listaLogs;
			}else{
				return null;
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			// The statement is closed in the finally block, so it is released on both return paths
			// and on errors.
			ConexaoTemporaria.fecharStatement(st);
		}
		return null;
	}
	
	/**
	 * Método que realiza o parser do objeto de integração com a operadora.
	 * 
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	private LogIntegracaoOperadora getLogIntegracao(ResultSet rs) throws SQLException {
		// Builds a LogIntegracaoOperadora from one row of the getLogsIntegracao query, taking the
		// requisition, exam and material codes from inside the stored payload.
		Integer codigoFilial = rs.getInt("codigoFilial");
		Integer codigoLog = rs.getInt("codigoLog");
		Integer cod_convenio = rs.getInt("codigoConvenio");
		String tipoOperacao = rs.getString("tipoOperacao");
		String retorno = rs.getString("retorno");
		String situacao = rs.getString("situacao");
		String operacao = rs.getString("operacao");
		// If the value extracted for codreq or codmat is not a whole number, parseInt throws
		// NumberFormatException, an unchecked exception that getLogsIntegracao does not catch.
		Integer codigoRequisicao = Integer.parseInt(StringUtil.getValor(operacao, "codreq"));
		String codigoExame = StringUtil.getValor(operacao, "codexa");
		Integer codigoMaterial = Integer.parseInt(StringUtil.getValor(operacao, "codmat"));
		
		LogIntegracaoOperadora logIntegracaoOperadora = new LogIntegracaoOperadora();
		logIntegracaoOperadora.setCodigoFilial(codigoFilial);
		logIntegracaoOperadora.setCodigoLog(codigoLog);
		logIntegracaoOperadora.setCodigoConvenio(cod_convenio);
		logIntegracaoOperadora.setCodigoRequisicao(codigoRequisicao);
		logIntegracaoOperadora.setCodigoExame(codigoExame);
		logIntegracaoOperadora.setCodigoMaterial(codigoMaterial);
		// The stored operation-type text is turned back into the enum through getTipoOperacao.
		logIntegracaoOperadora.setTipoOperacao(AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.getTipoOperacao(tipoOperacao));
		logIntegracaoOperadora.setXmlLog(operacao);
		logIntegracaoOperadora.setRetorno(retorno);
		logIntegracaoOperadora.setSituacao(situacao);
		return logIntegracaoOperadora;
		
	}
	
	/**
	 * Loads every field needed to send one exam: requisition, patient, doctor, plan, layout,
	 * methodology, result and price code, filtered by the branch, requisition, exam and material
	 * of the log.
	 */
	public ArrayList<Registro> getDadosExame(LogIntegracaoOperadora log) throws SQLException{
		StringBuilder buf = new StringBuilder();
		buf.append(" select distinct req.fil_codigo as codigoFilial ");
		buf.append("       ,req.req_codigo as codigoRequisicao ");
		buf.append("       ,req.req_matricula as carteirinha ");
		buf.append("       ,req.req_validadecarteira as validadeCarteirinha ");
		buf.append("       ,req.req_data as dataRequisicao ");
		buf.append("       ,req.req_codigo as codigoRequisicao ");
		buf.append("       ,exr.exr_transacaoidunimed  as transacaoId ");
		buf.append("       ,exr.exr_idunimed   as idUnimed ");
		buf.append("       ,pac.pac_nome as nomePaciente ");
		buf.append("       ,pac.pac_datanasc as dataNascimentoPaciente ");
		buf.append("       ,pac.pac_cpf as cpfPaciente ");		
		buf.append("       ,med.med_crm as crmMedico ");
		buf.append("       ,med.med_nome as nomeMedico ");
		// The guide number of the exam wins unless it is null or blank; otherwise the requisition
		// guide is used.
		buf.append("       ,COALESCE(NULLIF(TRIM(exr.exr_guia), ''), req.req_guia) as guiaExame ");
		buf.append("       ,exr.exr_ordem as sequenciaExame ");
		buf.append("       ,exr.exr_dataassina as dataConferenciaExame ");
		// When conveniosintegracaooperadora has a mapping for this plan, exam and material, the
		// mapped exam and material replace the lab's own. codigoExamePai and codigoMaterialPai
		// still return the unmapped codes.
		buf.append("       ,coalesce(exadesm.exa_codigo, exa.exa_codigo) as codigoExame ");
		buf.append("       ,coalesce(exadesm.exa_descricao, exa.exa_descricao) as descricaoExame ");
		buf.append("       ,req.req_excluida as requisicaoExcluida ");
		buf.append("       ,exr.exr_excluido as exameExcluido ");
		buf.append("       ,coalesce(cio.mco_kodigo, exr.mco_codigo) as codigoMaterial ");
		buf.append("       ,matcol.mco_descricao as descricaoMaterial ");
		buf.append("       ,exa.exa_codigo as codigoExamePai ");
		buf.append("       ,exr.mco_codigo as codigoMaterialPai ");
		buf.append("       ,exr.exr_datamaterial as dataColeta ");
		buf.append("       ,exr_codautorizacao as senhaGuia ");
		buf.append("       ,pegaresultadoexame(exr.fil_codigo, exr.req_codigo, exr.exa_codigo, exr.mco_codigo) as resultado ");
		buf.append("       ,req.con_codigo as codigoConvenio ");
		buf.append("       ,req.des_codigo as codigoDestino ");
		buf.append("       ,req.req_idade as idadePaciente ");
		buf.append("       ,req.req_anomes as tipoIdadePaciente ");
		buf.append("       ,exr.met_codigo as codigoMetodologia ");
		buf.append("       ,met.met_descricao as descricaoMetodologia ");
		buf.append("       ,exr.exr_situacao as situacaoExame ");
		buf.append("       ,exr.exr_obs as observacao ");
		buf.append("       ,con.con_integracaooperadora as xml ");
		buf.append("       ,con.con_razao as razaoSocial ");
		buf.append("       ,el.lay_codigo as layout ");
		// The general parameter decides which price table supplies codigoAmb. The same test picks
		// the matching join further down, so both branches must change together.
		if (ParametrosGerais.getPrecoMetodologia()) {
			buf.append("      ,dtm.dtm_codamb as codigoAmb ");
		} else {
			buf.append("      ,dtp.dtp_codamb as codigoAmb ");
		}
		buf.append("  from requisicao req ");
		buf.append("  join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
		buf.append("  left join conveniosintegracaooperadora cio on exr.fil_codigo = cio.fil_codigo and exr.exa_codigo = cio.exa_codigo and exr.mco_codigo = cio.mco_codigo and req.con_codigo = cio.con_codigo");
		buf.append("  join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		buf.append("  join medico med on req.fil_codigo = med.fil_codigo and req.med_crm = med.med_crm and req.med_crm = med.med_crm and req.med_conselho = med.med_conselho and med.med_uf = req.med_uf");
		buf.append("  join exames exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
		buf.append("  left join exames exadesm on cio.fil_codigo = exadesm.fil_codigo and cio.exa_kodigo = exadesm.exa_codigo ");
		// Inner joins require a default layout and a layout-method row for the exam's methodology;
		// an exam without them returns no rows at all.
		buf.append("  join examelayout el on exr.fil_codigo = el.fil_codigo and exr.exa_codigo = el.exa_codigo and exr.mco_codigo = el.mco_codigo and el.ela_padrao = true ");
		buf.append("  join examelayoutmetodo elm on exr.fil_codigo = elm.fil_codigo and exr.exa_codigo = elm.exa_codigo and exr.mco_codigo = elm.mco_codigo and exr.met_codigo = elm.met_codigo and elm.lay_codigo = el.lay_codigo	");
		buf.append("  join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
		buf.append("  join materialcoleta matcol on exr.fil_codigo = matcol.fil_codigo and exr.mco_codigo = matcol.mco_codigo ");
		buf.append("  join metodologia met on exr.fil_codigo = met.fil_codigo and exr.met_codigo = met.met_codigo ");
		if (ParametrosGerais.getPrecoMetodologia()){
			buf.append(" left join detalhetabelaprecometodologia dtm on exr.fil_codigo = dtm.fil_codigo and coalesce(exadesm.exa_codigo, exr.exa_codigo) = dtm.exa_codigo and coalesce(cio.mco_kodigo, exr.mco_codigo) = dtm.mco_codigo and con.tpe_codigo = dtm.tpe_codigo and exr.met_codigo = dtm.met_codigo ");
		} else {
			buf.append(" left join detalhetabelapreco dtp on exr.fil_codigo = dtp.fil_codigo and coalesce(exadesm.exa_codigo, exr.exa_codigo) = dtp.exa_codigo and coalesce(cio.mco_kodigo, exr.mco_codigo) = dtp.mco_codigo and con.tpe_codigo = dtp.tpe_codigo ");
		}
		buf.append(" where req.fil_codigo = ").append(log.getCodigoFilial());
		buf.append("   and req.req_codigo = ").append(log.getCodigoRequisicao());
		buf.append("   and exr.exa_codigo = ").append(StringUtil.textoDBEscape(log.getCodigoExame()));
		buf.append("   and exr.mco_codigo = ").append(log.getCodigoMaterial());
		ResultSet rs = Conexao.executeQuery(ConexaoTemporaria.getStatement(), buf.toString());
		ArrayList <Registro> registro = new ArrayList<Registro>();
		// Starts true and turns false when any row has no dataConferenciaExame, so the exam is
		// returned only when every row is signed.
		boolean exameConferido = true;
		while(rs.next()){
			registro.add(new Registro(rs));
			if (DBUtil.campoNull(rs.getString("dataConferenciaExame"))){
				exameConferido = false;
			}
		}
		
		// No rows leaves the flag true, so an unmatched exam yields an empty list, while an
		// unsigned one yields null.
		if (exameConferido){
			return registro;
		} else {
			return null;
		}
	}
	
	/**
	 * Writes the send result onto the queue entry identified by branch, requisition and
	 * eio_codigo, touching it only while it is still unexported.
	 */
	public void atualizarLog(LogIntegracaoOperadora logs) throws IntegracaoOperadoraException, SQLException{
		StringBuilder sql = new StringBuilder();
		// Only situation "E" marks the entry exported ('t'); any other value keeps 't' off. A null
		// situation throws NullPointerException here.
		String statusRetorno = logs.getSituacao().equals("E") ? "t" : "f";
		String filial = logs.getCodigoFilial().toString();
		sql.append("update exportaintegracaooperadora set ");
		sql.append(" eio_situacao = ").append(StringUtil.textoDBEscape(logs.getSituacao()));
		sql.append(", eio_retorno = ").append(StringUtil.textoDBEscape(String.valueOf(logs.getRetorno())));
		sql.append(", eio_exportado = '").append(statusRetorno ).append("'");
		sql.append(", req_codigo = '").append( logs.getCodigoRequisicao()).append("'");
		sql.append(" where req_codigo in (");
		sql.append(logs.getCodigoRequisicao());
		sql.append(") ");
		sql.append("and fil_codigo = ").append(filial);
		// This guard makes a repeated call on an entry already marked exported update nothing.
		sql.append(" and eio_exportado = 'f'");
		sql.append(" and eio_codigo = ").append(logs.getCodigoLog());
	
		Statement st = Conexao.getStatement();
		Conexao.execute(filial, st, sql.toString());
		
		Conexao.arquivaSQL();
	}

	/**
	 * Stores the transaction number and id on every examerequisicao row of the log's requisition,
	 * branch, exam and material. A null argument becomes the text "null" through String.valueOf
	 * before escaping.
	 */
	public void gravarTransacaoId(String numeroTransacao, LogIntegracaoOperadora log, String id) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("update examerequisicao set exr_transacaoidunimed  = ").append(StringUtil.textoDBEscape(String.valueOf(numeroTransacao))).append(",");
		sql.append(" exr_idunimed = ").append(StringUtil.textoDBEscape(String.valueOf(id)));
		sql.append(" where req_codigo in (");
		sql.append(log.getCodigoRequisicao());
		sql.append(") ");
		sql.append("and fil_codigo = ").append(log.getCodigoFilial());
		sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(log.getCodigoExame()));
		sql.append(" and mco_codigo = ").append(log.getCodigoMaterial());
		Statement st = Conexao.getStatement();
		Conexao.execute(log.getCodigoFilial().toString(), st, sql.toString());

		Conexao.arquivaSQL();
	}
	
	/**
	 * Replaces the plan configuration text, the same column that getXmlConvenio reads and
	 * getDadosExame returns as xml.
	 */
	public void atualizarConfiguracaoConvenio(String xmlConfiguracao, LogIntegracaoOperadora log) throws SQLException{		
		StringBuilder sql = new StringBuilder();
		sql.append("update convenios set con_integracaooperadora = ").append(StringUtil.textoDBEscape(String.valueOf(xmlConfiguracao)));
		sql.append(" where con_codigo = ");
		sql.append(log.getCodigoConvenio());
		sql.append(" and fil_codigo = ").append( log.getCodigoFilial());
		Statement st = Conexao.getStatement();
		Conexao.execute(log.getCodigoFilial().toString(), st, sql.toString());
		Conexao.arquivaSQL();
	}
	
	@Override
	public int consultarLogsHaEnviar(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora unimedguaxupe) throws IntegracaoException{
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder("");
		buf.append("select count(1) as logs from exportaintegracaooperadora eio ");
		buf.append(" where eio_exportado is false");
		buf.append(" and eio_operacao like '%").append(TAG_INICIO).append(unimedguaxupe.getDescricao()).append(TAG_FIM).append("%'");
		try {			
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (rs.next()){
				return rs.getInt("logs");
			}						
		} catch (SQLException e) {
			throw new IntegracaoException(0, e.getMessage(), "", true);			
		}
		
		// Reached only when the count query returns no row; SQL errors and this case both surface
		// as IntegracaoException with code 0.
		throw new IntegracaoException(0, "Não foi possível consultar logs para envio", "", true);
		
	}
	
		
	/**
	 * Lists queue entries for the filters and the protocol, turning each row into a Registro
	 * through montaDados.
	 */
	public List<Registro> buscarRegistrosLog(IntervaloData intervalo, Filtros itens, boolean filtraLogsRejeitados) throws IntegracaoException {
		Statement st = Conexao.getStatement();
		List<Registro> logs = new ArrayList<Registro>();
		try {			
			
			// A null statement skips the query and returns an empty list; any exception from the
			// query or from montaDados is rewrapped as IntegracaoException.
			if (st != null) {
				ResultSet rs = Conexao.executeQuery(st, getSqlConsulta(intervalo, itens, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UNIMEDGUAXUPE, filtraLogsRejeitados));
				while (rs.next()) {
					Registro registro = montaDados(rs);
					logs.add(registro);
				}
			}			
		} catch (Exception e) {
			throw new IntegracaoException(0, e.getMessage(), "", true);
		}
		
		return logs;
	}
	
	/**
	 * Puts the entry back in the pending state that getLogsIntegracao selects (not exported, no
	 * situation), so it is fetched and sent again. It uses bound parameters, unlike the other
	 * statements here.
	 */
	public void marcarParaExportar(LogIntegracaoOperadora log) throws SQLException{		
		String sql = "update exportaintegracaooperadora set eio_exportado = false, eio_situacao = null  "
					+ " where eio_codigo = ? and fil_codigo = ? and con_codigo = ?;";	
		PreparedStatement pr = Conexao.getPreparedStatement(sql);
		pr.setLong(1, log.getCodigoLog());
		pr.setInt(2, log.getCodigoFilial());
		pr.setInt(3, log.getCodigoConvenio());
		pr.executeUpdate();	
		pr.close();
	}

	
	/**
	 * Builds the listing query from the queue table. Left joins keep entries whose requisition,
	 * exam or plan rows are missing.
	 */
	protected String getSqlConsulta(IntervaloData intervalo, Filtros itens, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo) {
		StringBuilder bui = new StringBuilder();
		bui.append("select distinct pa.pac_codigo ");				
		bui.append(", pa.pac_nome" );
		bui.append(", pac_idade");
		bui.append(", exr.exa_codigo");
		bui.append(", exr.mco_codigo");
		bui.append(", mco.mco_abreviatura");
		bui.append(", exr.exr_transacaoidunimed ");
		bui.append(", exr_situacao as situacaoExame"); 
		bui.append(", exr_dataassina");
		bui.append(", exr.usr_codassina");
		bui.append(", eio.con_codigo");
		bui.append(", con.con_razao");
		bui.append(", req.req_matricula");
		bui.append(", req.req_cartaosus");
		bui.append(", req.req_codigo");
		bui.append(", req.req_data");
		// The guide coalesce is split across these appends; together they form
		// COALESCE(NULLIF(TRIM(exr.exr_guia), ''), req.req_guia).
		bui.append(", COALESCE(NULLIF(TRIM(exr.exr_guia), ''"); bui.append(") "); 
		bui.append(", req.req_guia) as req_guia");
		bui.append(", exr.exr_dataguia ");
		bui.append(", cast(req.req_dataguia as text) as req_dataguia"); 
		bui.append(", dtp.dtp_codamb as cod_amb");
		bui.append(", eio.fil_codigo ");
		bui.append(", eio_codigo");
		bui.append(", eio_exportado");
		bui.append(", eio_operacao");
		bui.append(", eio_tipooperacao");
		bui.append(", eio_retorno");
		bui.append(", eio_datahora");
		bui.append(", eio_situacao as situacaoLog ");
		bui.append(", fil.fil_descricao as descricaoFilial"); 
		bui.append(", e.exa_descricao as descricaoExame"); 
		bui.append(" from exportaintegracaooperadora eio ");
		bui.append("left join filiais_postocoleta fil on eio.fil_codigo = fil.fil_codigo ");
		bui.append("left join requisicao req on req.fil_codigo = eio.fil_codigo and req.req_codigo = eio.req_codigo ");
		bui.append("left join examerequisicao exr on eio.fil_codigo = exr.fil_codigo and exr.req_codigo = req.req_codigo and eio.exa_codigo = exr.exa_codigo ");
		bui.append("left join materialcoleta mco on eio.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo ");
		bui.append("left join paciente pa on pa.fil_codigo = eio.fil_codigo and pa.pac_codigo = req.pac_codigo ");
		bui.append("left join convenios con on con.fil_codigo = eio.fil_codigo and con.con_codigo = eio.con_codigo ");
		bui.append("left join detalhetabelapreco dtp  on exr.fil_codigo = dtp.fil_codigo  and exr.exa_codigo = dtp.exa_codigo  ");
		bui.append("and exr.mco_codigo = dtp.mco_codigo and con.tpe_codigo = dtp.tpe_codigo ");
		bui.append("left join exames e on exr.fil_codigo = e.fil_codigo  and exr.exa_codigo = e.exa_codigo  ");
		// A missing requisition gives a null req_excluida, so such entries still pass; only
		// requisitions flagged as deleted are dropped.
		bui.append(" where (req.req_excluida is null or req.req_excluida = false) ");
		
		// Each date bound is applied only when Funcoes.verificaData accepts it, so an absent date
		// leaves that side of the range open.
		if (Funcoes.verificaData(intervalo.dataInicial)){
			bui.append(" and eio.eio_datahora >= '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss",intervalo.dataInicial)).append("' ");
		}
		
		if (Funcoes.verificaData(intervalo.dataFinal)){
			// The pattern puts 23:59:59 after the date as fixed text, so the whole final day is
			// included.
			bui.append(" and eio.eio_datahora <= ' ").append(Funcoes.formataData("yyyy-MM-dd 23:59:59",intervalo.dataFinal)).append("' ");
		}
		
		// Each filter adds a condition only when its item is selected, so no selection leaves that
		// column unrestricted.
		if (itens.itemRequisicao.isSelected()) {
			addExpressao(bui, getExpressao("eio.req_codigo", itens.itemRequisicao.getSelecionadosAvancado(0), true));
		}
		
		if (itens.itemConvenio.isSelected()) {
			addExpressao(bui, getExpressao("eio.con_codigo", itens.itemConvenio.getSelecionados(0), false));
		}
		
		if (itens.itemPaciente.isSelected()) {
			addExpressao(bui, getExpressao("eio.pac_codigo", itens.itemPaciente.getSelecionados(0), true));
		}
		
		if (itens.itemExame.isSelected()) {
			addExpressao(bui, getExpressao("eio.exa_codigo", itens.itemExame.getSelecionados(0), true));
		}
		
		if (itens.itemFilial.isSelected()) {
			addExpressao(bui, getExpressao("eio.fil_codigo", itens.itemFilial.getSelecionados(0), true));
		}
		
		if (itens.itemSituacao.isSelected()) {
			addExpressao(bui, getExpressao("eio.eio_situacao", itens.itemSituacao.getSelecionados(0), true));
		}
		
		// "Enviados" keeps exported entries only, "Não Enviados" keeps pending ones only, and any
		// other choice keeps both.
		if (itens.itemExibirExportado.getSelectedItem().equals(FILTRO_ENVIADOS)) {
			bui.append(" and eio.eio_exportado in (true)");
		}else if(itens.itemExibirExportado.getSelectedItem().equals(FILTRO_NAO_ENVIADO)){
			bui.append(" and eio.eio_exportado in (false)");
		} else {
			bui.append(" and eio.eio_exportado in (true, false)");
		}
		
		// Limits the listing to payloads tagged with this protocol's description, the same match
		// that consultarLogsHaEnviar uses.
		bui.append(" and eio_operacao like '%").append(TAG_INICIO).append(protocolo.getDescricao()).append(TAG_FIM).append("%'");		
		
		bui.append(" order by eio_codigo");
		return bui.toString();
	}

	/**
	 * Updates only exr_idunimed on the matching exam rows, leaving exr_transacaoidunimed
	 * unchanged, unlike gravarTransacaoId, which sets both.
	 */
	public void atualizarTransacao(String transacaoId, LogIntegracaoOperadora log) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("update examerequisicao set ");
		sql.append(" exr_idunimed = ").append(StringUtil.textoDBEscape(String.valueOf(transacaoId)));
		sql.append(" where req_codigo in (");
		sql.append(log.getCodigoRequisicao());
		sql.append(") ");
		sql.append("and fil_codigo = ").append(log.getCodigoFilial());
		sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(log.getCodigoExame()));
		sql.append(" and mco_codigo = ").append(log.getCodigoMaterial());
		Statement st = Conexao.getStatement();
		Conexao.execute(log.getCodigoFilial().toString(), st, sql.toString());

		Conexao.arquivaSQL();
	}

	/**
	 * Returns the plan configuration text for a branch and plan, or null when no plan row matches.
	 */
	public String getXmlConvenio(String codigoFilial, String codigoConvenio) throws SQLException {
		StringBuilder sql = new StringBuilder();
		
		sql.append("select con_integracaooperadora ");
		sql.append(" from convenios ");
		sql.append(" where fil_codigo = ");
		sql.append(codigoFilial);
		sql.append(" and con_codigo = ").append(codigoConvenio);
		
		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, sql.toString());		
		if (rs.next()){
			return rs.getString("con_integracaooperadora");
		}
		
		return null;
	}

	/**
	 * Finds the lab exams of a branch whose price code for the plan's price table equals the given
	 * code once dots and hyphens are removed, and attaches a loaded ExameVO to each.
	 */
	public ArrayList<Registro> parseExames(String filial, String convenio, String codigoAmbExame, String descricao) throws Exception {
		ArrayList <Registro> exames = new ArrayList<Registro>();		
		StringBuilder buf = new StringBuilder();
		
		buf.append(" SELECT a.exa_codigo as codigoExame, ");
		
		buf.append("  a.exa_descricao, el.mco_codigo as codigoMaterial, mc.mco_descricao  ");
		
		buf.append(" FROM exames a  ");
		
		buf.append(" LEFT JOIN examematcoleta c  ");
		
		buf.append(" ON a.fil_codigo = c.fil_codigo  ");
		
		buf.append(" AND c.exa_codigo = a.exa_codigo ");
		
		// Only the default collection material is joined. The later inner join on dtp.mco_codigo =
		// c.mco_codigo then drops exams that have no default material.
		buf.append(" AND c.emc_default ");
		
		buf.append(" JOIN detalhetabelapreco dtp  ");
		
		buf.append(" ON a.fil_codigo = dtp.fil_codigo  ");
		
		buf.append(" AND dtp.exa_codigo = a.exa_codigo ");

		buf.append(" AND dtp.mco_codigo = c.mco_codigo "); 
		
		buf.append(" JOIN convenios con");
		
		buf.append(" ON a.fil_codigo = con.fil_codigo ");
		
		buf.append(" AND dtp.tpe_codigo = con.tpe_codigo ");				
		
		buf.append(" JOIN examelayout el ");
		
		buf.append(" ON a.fil_codigo = el.fil_codigo AND a.exa_codigo = el.exa_codigo AND ela_padrao ");		
		
		buf.append(" JOIN materialcoleta mc ON a.fil_codigo = mc.fil_codigo AND el.mco_codigo = mc.mco_codigo ");
		
		buf.append(" WHERE a.fil_codigo = ").append(filial);		
		
		buf.append(" AND con.con_codigo = ").append(convenio);
		
		// Dots and hyphens are removed only from the stored code, so a stored "40.30.123-4"
		// matches only when "40301234" is passed in.
		buf.append(" AND replace(replace(dtp.dtp_codamb, '.', ''), '-', '') = ").append(StringUtil.textoDBEscape(String.valueOf(codigoAmbExame)));
			
		buf.append(" order by codigoExame ");
		
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		
		if(rs.next()){ 
			
			do {
				
				// Loads the full exam for each row and takes the first result; if the load returns
				// nothing, toArray()[0] throws ArrayIndexOutOfBoundsException.
				ExameVO exameVO = (ExameVO) new ExameService().load(" where fil_codigo = "+filial+" and exa_codigo = "
															+StringUtil.textoDBEscape(rs.getString("codigoExame"))+" ;").toArray()[0];
				Registro registro = new Registro(rs);
				
				registro.setValor("objetoExame", exameVO);
				
				// The caller's code and description are stored under their own keys, apart from
				// the exa_descricao column of the row.
				registro.setValor("exame", codigoAmbExame);
				
				registro.setValor("descricaoExame", descricao);
				
				exames.add(registro);					
				
			} while(rs.next());  
			
		} 
		
		// With no matching price code the list is empty, never null.
		return exames;
	    
	
	}

}
