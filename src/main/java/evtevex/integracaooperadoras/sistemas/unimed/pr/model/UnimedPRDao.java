/*
 * Writes, lists, enriches and updates the rows of exportaintegracaooperadora that track what is
 * sent to a health-plan operator. gravarExportaIntegracao inserts a new entry marked as not
 * exported. getLogsIntegracao lists the entries of one convênio that are still pending, turning
 * each row into a LogIntegracaoOperadora through getLogIntegracao. getDados takes one such log and
 * loads the requisition, patient, doctor, exam, material and price data for it. atualizarLog then
 * writes the exported flag, retorno and situacao back to that same entry, and isUnimedPR tells
 * from the convênio configuration text whether a convênio uses this integration.
 */
package evtevex.integracaooperadoras.sistemas.unimed.pr.model;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Holds no instance state, so one instance can serve any number of calls; every result comes from
 * the database through the connection helpers each method uses.
 */
public class UnimedPRDao {

	public static final String TAG_EXPORTACAO_INTEGRACAO_OPERADORA = "integracaooperadora";
	public static final String TAG_EXPORTACAO_NOME_INTEGRACAO = "nomeintegracaooperadora";
	public static final String TAG_EXPORTACAO_FILIAL = "filial";
	/**
	 * Keys looked up in the stored operation text by getLogIntegracao; the values under the
	 * requisition and material keys must be integer text, because they are passed to
	 * Integer.parseInt there.
	 */
	public static final String TAG_EXPORTACAO_CODIGO_REQUISICAO =  "codreq";
	public static final String TAG_EXPORTACAO_CODIGO_EXAME =  "codexa";
	public static final String TAG_EXPORTACAO_CODIGO_MATERIAL =  "codmat";
	public static final String TAG_EXPORTACAO_CODIGO_PACIENTE =  "codPaciente";
    /**
     * Process label handed to IntegracaoOperadoraException when getDados fails, so the error shows
     * which step was running.
     */
    private static final String PROCESSO_BUSCA_DADOS = "buscando dados";

    /**
     * Salva a operação no banco de dados.
     *
     * @param st {@link Statement}.
     * @param unimed {@link UnimedPRVO}
     * @throws Exception
     */
    public void gravarExportaIntegracao(Statement st, UnimedPRVO unimed) throws Exception {

        // Numeric codes (filial, convênio, requisição, paciente, material) go into the SQL as they
        // are, so they must be numeric text; only the operation text, the operation type and the
        // exam code are escaped with textoDBEscape.
        StringBuilder buf = new StringBuilder();
        buf.append(" insert into exportaintegracaooperadora (fil_codigo, con_codigo, eio_codigo, eio_datahora, eio_operacao, eio_tipooperacao, eio_exportado, req_codigo, pac_codigo, exa_codigo, mco_codigo) ");
        buf.append(" values (").append(unimed.getCodigoFilial());
        buf.append(" ,").append(unimed.getCodigoConvenio());
        // The sequence name depends on the filial: "001" parses to 1 and gives
        // exportaintegracaooperadora_1_sequence. A filial that is not an integer throws
        // NumberFormatException before any SQL runs.
        buf.append(" , nextval('exportaintegracaooperadora_").append(Integer.parseInt(unimed.getCodigoFilial())).append("_sequence') ");
        buf.append(" , current_timestamp ");
        // Line breaks are stripped from the operation text before it is escaped, so getXml must
        // not return null or replaceAll throws.
        buf.append(" , ").append(StringUtil.textoDBEscape(unimed.getXml().replaceAll("\n", ""))).append(" ");
        buf.append(" , ").append(StringUtil.textoDBEscape(unimed.getTipoOperacao())).append(" ");
        // New entries start as not exported, which is one of the conditions getLogsIntegracao
        // filters on.
        buf.append(" , false");
        buf.append(" , ").append(unimed.getCodigoRequisicao());
        buf.append(" , ").append(unimed.getCodigoPaciente());
        buf.append(" , ").append(StringUtil.textoDBEscape(unimed.getCodigoExame()));
        buf.append(" , ").append(unimed.getCodigoMaterial()).append(")");

        try {

            // Runs on the Statement the caller passed in, and this method does not close it.
            DBUtil.executePerformance(unimed.getCodigoFilial(), st, buf.toString(), false);

        } catch (SQLException e) {
            // Only the SQLException message is carried into the new exception, appended after the
            // fixed text.
            throw new Exception("Não foi possível inserir entrada de integração com a operadora.\n" + e.getMessage());
        }

    }

    /**
     * Returns the entries of one convênio that are not exported and have no retorno, in eio_codigo
     * order. An empty list means nothing is pending, while null means the query failed with an
     * SQLException, so callers must tell the two apart.
     */
    public ArrayList<LogIntegracaoOperadora> getLogsIntegracao(String codigoConvenio) {

        StringBuilder buf = new StringBuilder();
        buf.append(" select fil_codigo as codigoFilial ");
        buf.append("       ,eio_codigo as codigoLog ");
        buf.append("       ,con_codigo as codigoConvenio ");
        buf.append("       ,eio_operacao as operacao ");
        buf.append("       ,eio_tipooperacao as tipoOperacao ");
        buf.append("       ,eio_retorno as retorno");
        buf.append("       ,COALESCE(eio_situacao,'') as situacao ");
        buf.append("  from exportaintegracaooperadora ");
        buf.append("  where eio_exportado = false ");
        // codigoConvenio is appended without quoting and must be numeric text.
        buf.append("  and con_codigo = ").append(codigoConvenio);
        buf.append("  and eio_retorno is null ");
        buf.append("  order by eio_codigo ");

        // The statement comes from the temporary connection and is closed in the finally block on
        // every path.
        Statement st = ConexaoTemporaria.getStatement();
        ResultSet rs = null;

        try {
            rs = ConexaoTemporaria.executeQuery(st, buf.toString());

            ArrayList<LogIntegracaoOperadora> listaLogs = new ArrayList<LogIntegracaoOperadora>();
            while  (rs.next()) {

            	// A NumberFormatException from getLogIntegracao is not an SQLException, so it
            	// leaves this method instead of turning into null; the finally block still closes
            	// the statement.
            	listaLogs.add(getLogIntegracao(rs));

            }

            return listaLogs;

        } catch (SQLException e) {
            return null;
        } finally {
        	ConexaoTemporaria.fecharStatement(st);
        }
    }
    
    /**
     * Columns supply the filial, the log code, the convênio, the type, the retorno and the
     * situação. The requisition, exam and material codes come instead from the stored operation
     * text, read by tag: text holding codreq 123 and codmat 4 gives codigoRequisicao 123 and
     * codigoMaterial 4.
     */
    private LogIntegracaoOperadora getLogIntegracao(ResultSet rs) throws SQLException {

    	// Under JDBC, getInt returns 0 for an SQL NULL, so a missing numeric column becomes 0 and
    	// not null.
    	Integer codigoFilial = rs.getInt("codigoFilial"); 
		Integer codigoLog = rs.getInt("codigoLog"); 
		Integer cod_convenio = rs.getInt("codigoConvenio");
		String tipoOperacao = rs.getString("tipoOperacao");
		String retorno = rs.getString("retorno");
		String situacao = rs.getString("situacao");
        String operacao = rs.getString("operacao");
        // Integer.parseInt throws NumberFormatException when the value found under the tag is not
        // integer text.
        Integer codigoRequisicao = Integer.parseInt(StringUtil.getValor(operacao, TAG_EXPORTACAO_CODIGO_REQUISICAO));
        String codigoExame = StringUtil.getValor(operacao, TAG_EXPORTACAO_CODIGO_EXAME);
        Integer codigoMaterial = Integer.parseInt(StringUtil.getValor(operacao, TAG_EXPORTACAO_CODIGO_MATERIAL));
        LogIntegracaoOperadora logIntegracaoOperadora = new LogIntegracaoOperadora();
        logIntegracaoOperadora.setCodigoFilial(codigoFilial);
        logIntegracaoOperadora.setCodigoLog(codigoLog);
        logIntegracaoOperadora.setCodigoConvenio(cod_convenio);
        logIntegracaoOperadora.setCodigoRequisicao(codigoRequisicao);
        logIntegracaoOperadora.setCodigoExame(codigoExame);
        logIntegracaoOperadora.setCodigoMaterial(codigoMaterial);
        // The stored operation-type text is mapped to the TipoOperacaoIntegracaoOperadora value
        // through getTipoOperacao.
        logIntegracaoOperadora.setTipoOperacao(AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.getTipoOperacao(tipoOperacao));
        // The whole operation text is also kept on the log as xmlLog.
        logIntegracaoOperadora.setXmlLog(operacao);
        logIntegracaoOperadora.setRetorno(retorno);
        logIntegracaoOperadora.setSituacao(situacao);
		return logIntegracaoOperadora;
    	
    }

	/**
	 * Serviço responsável por buscar os dados relacionados ao log passado.
	 * O código AMB vem da tabela de preço por metodologia ou da tabela de preço comum,
	 * conforme o parâmetro geral de preço por metodologia.
	 * 
	 * @param log {@link LogIntegracaoOperadora}
	 * @return {@link ArrayList}
	 * @throws IntegracaoOperadoraException
	 */
	public ArrayList<Registro> getDados(LogIntegracaoOperadora log) throws IntegracaoOperadoraException {
		
			 // Both selects of the UNION take the same five filters from the log (filial,
			 // requisição, exame, material and convênio) and list the same columns in the same
			 // order, since UNION pairs columns by position.
			 StringBuilder buf = new StringBuilder();
	         buf.append(" select distinct req.fil_codigo as codigoFilial ");
	         buf.append("       ,req.req_codigo as codigoRequisicao ");
	         buf.append("       ,req.req_cartaosus as carteirinha ");
	         buf.append("       ,req.req_matricula as matricula ");
	         buf.append("       ,req.req_validadecarteira as validadeCarteirinha ");
	         buf.append("       ,req.req_data as dataRequisicao ");
	         buf.append("       ,req.req_codigo as codigoRequisicao ");
	         buf.append("       ,pac.pac_nome as nomePaciente ");
	         buf.append("       ,pac.pac_datanasc as dataNascimentoPaciente ");
	         buf.append("       ,pac.pac_cpf as cpfPaciente ");
	         buf.append("       ,med.med_crm as crmMedico ");
	         buf.append("       ,med.med_nome as nomeMedico ");
	         buf.append("       ,med.med_cpf as cpfMedico ");
	         buf.append("       ,med.med_conselho as conselhoMedico ");
	         buf.append("       ,med.med_uf as ufMedico ");
	         // An exam-level guia wins unless it is null or only blanks: exr_guia '  ' trims to
	         // '', NULLIF turns that into null, and req_guia is used instead.
	         buf.append("       ,COALESCE(NULLIF(TRIM(exr.exr_guia), ''), req.req_guia) as guiaExame ");
	         buf.append("       ,exr.exr_ordem as sequenciaExame ");
	         buf.append("       ,exr.exr_dataassina as dataConferenciaExame ");
	         // When a conveniosintegracaooperadora row exists for this exam, material and
	         // convênio, the code and description come from the exam named by cio.exa_kodigo;
	         // otherwise the requested exam's own values are used.
	         buf.append("       ,coalesce(exadesm.exa_codigo, exa.exa_codigo) as codigoExame ");
	         buf.append("       ,coalesce(exadesm.exa_descricao, exa.exa_descricao) as descricaoExame ");
	         buf.append("       ,req.req_excluida as requisicaoExcluida ");
	         buf.append("       ,exr.exr_excluido as exameExcluido ");
	         // In this first select the material is cio.mco_kodigo when a mapping row exists, and
	         // otherwise the exam's own mco_codigo.
	         buf.append("       ,coalesce(cio.mco_kodigo, exr.mco_codigo) as codigoMaterial ");
	         buf.append("       ,matcol.mco_descricao as descricaoMaterial ");
	         // The Pai columns always hold the exam and material as recorded on the requisition,
	         // whatever the mapping says.
	         buf.append("       ,exa.exa_codigo as codigoExamePai ");
	         buf.append("       ,exr.mco_codigo as codigoMaterialPai ");
	         buf.append("       ,exr.exr_datamaterial as dataColeta ");
	         buf.append("       ,exr_codautorizacao as senhaGuia ");
	         // The exam result comes from the database function pegaresultadoexame for this
	         // filial, requisition, exam and material.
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
	         buf.append("       ,fil.fil_razaosocial as nomeFilial ");
	         buf.append("       ,fil_descricao as descricaoFilial ");
	         buf.append("       ,fil.fil_cnpj as cnpjFilial ");
	         buf.append("       ,fil.fil_cnes as cnesFilial ");
	         if (ParametrosGerais.getPrecoMetodologia())
	        	 buf.append("      ,dtm.dtm_codamb as codigoAmb ");
	         else
	        	 buf.append("      ,dtp.dtp_codamb as codigoAmb ");
	         buf.append("  from requisicao req ");
	         buf.append("  join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
	         // A left join, so exams with no mapping row still come back, with every cio column
	         // null and the coalesce calls falling back to the exam's own codes.
	         buf.append("  left join conveniosintegracaooperadora cio on exr.fil_codigo = cio.fil_codigo and exr.exa_codigo = cio.exa_codigo and exr.mco_codigo = cio.mco_codigo and req.con_codigo = cio.con_codigo");
	         buf.append("  join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
	         buf.append("  join medico med on req.fil_codigo = med.fil_codigo and req.med_crm = med.med_crm and req.med_crm = med.med_crm and req.med_conselho = med.med_conselho and med.med_uf = req.med_uf");
	         buf.append("  join exames exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
	         buf.append("  left join exames exadesm on cio.fil_codigo = exadesm.fil_codigo and cio.exa_kodigo = exadesm.exa_codigo ");
	         // Only the default layout (ela_padrao true) is joined, and the next join also
	         // requires the exam's methodology to be linked to that layout; exams lacking either
	         // produce no rows.
	         buf.append("  join examelayout el on exr.fil_codigo = el.fil_codigo and exr.exa_codigo = el.exa_codigo and exr.mco_codigo = el.mco_codigo and el.ela_padrao = true ");
	         buf.append("  join examelayoutmetodo elm on exr.fil_codigo = elm.fil_codigo and exr.exa_codigo = elm.exa_codigo and exr.mco_codigo = elm.mco_codigo and exr.met_codigo = elm.met_codigo and elm.lay_codigo = el.lay_codigo\t");
	         buf.append("  join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
	         buf.append("  join materialcoleta matcol on exr.fil_codigo = matcol.fil_codigo and exr.mco_codigo = matcol.mco_codigo ");
	         buf.append("  join metodologia met on exr.fil_codigo = met.fil_codigo and exr.met_codigo = met.met_codigo ");
	         // The price row is looked up with the mapped exam and material codes, plus the
	         // methodology when pricing by methodology is on; being a left join, a missing price
	         // only leaves codigoAmb null.
	         if (ParametrosGerais.getPrecoMetodologia())
	        	 buf.append(" left join detalhetabelaprecometodologia dtm on exr.fil_codigo = dtm.fil_codigo and coalesce(exadesm.exa_codigo, exr.exa_codigo) = dtm.exa_codigo and coalesce(cio.mco_kodigo, exr.mco_codigo) = dtm.mco_codigo and con.tpe_codigo = dtm.tpe_codigo and exr.met_codigo = dtm.met_codigo ");
	         else
	        	 buf.append(" left join detalhetabelapreco dtp on exr.fil_codigo = dtp.fil_codigo and coalesce(exadesm.exa_codigo, exr.exa_codigo) = dtp.exa_codigo and coalesce(cio.mco_kodigo, exr.mco_codigo) = dtp.mco_codigo and con.tpe_codigo = dtp.tpe_codigo ");
	         buf.append(" join filiais_postocoleta fil on req.fil_codigo = fil.fil_codigo ");
	         // The exam code is escaped; the other filter values are appended as they are and must
	         // be numeric.
	         buf.append(" where req.fil_codigo = ").append(log.getCodigoFilial());
	         buf.append("   and req.req_codigo = ").append(log.getCodigoRequisicao());
	         buf.append("   and exr.exa_codigo = ").append(StringUtil.textoDBEscape(log.getCodigoExame()));
	         buf.append("   and exr.mco_codigo = ").append(log.getCodigoMaterial());
	         buf.append("   and req.con_codigo = ").append(log.getCodigoConvenio());

	         // segundo select: mesmo filtro, mas com o material original do exame
	         buf.append(" UNION ");
	         // UNION (not UNION ALL) drops rows that match column for column: with no mapping row
	         // both selects give identical rows and only one is returned, and with a mapping the
	         // two rows differ only in codigoMaterial.
	         buf.append(" select distinct req.fil_codigo as codigoFilial ");
	         buf.append("       ,req.req_codigo as codigoRequisicao ");
	         buf.append("       ,req.req_cartaosus as carteirinha ");
	         buf.append("       ,req.req_matricula as matricula ");
	         buf.append("       ,req.req_validadecarteira as validadeCarteirinha ");
	         buf.append("       ,req.req_data as dataRequisicao ");
	         buf.append("       ,req.req_codigo as codigoRequisicao ");
	         buf.append("       ,pac.pac_nome as nomePaciente ");
	         buf.append("       ,pac.pac_datanasc as dataNascimentoPaciente ");
	         buf.append("       ,pac.pac_cpf as cpfPaciente ");
	         buf.append("       ,med.med_crm as crmMedico ");
	         buf.append("       ,med.med_nome as nomeMedico ");
	         buf.append("       ,med.med_cpf as cpfMedico ");
	         buf.append("       ,med.med_conselho as conselhoMedico ");
	         buf.append("       ,med.med_uf as ufMedico ");
	         buf.append("       ,COALESCE(NULLIF(TRIM(exr.exr_guia), ''), req.req_guia) as guiaExame ");
	         buf.append("       ,exr.exr_ordem as sequenciaExame ");
	         buf.append("       ,exr.exr_dataassina as dataConferenciaExame ");
	         buf.append("       ,coalesce(exadesm.exa_codigo, exa.exa_codigo) AS codigoExame ");
	         buf.append("       ,coalesce(exadesm.exa_descricao, exa.exa_descricao) AS descricaoExame ");
	         buf.append("       ,req.req_excluida as requisicaoExcluida ");
	         buf.append("       ,exr.exr_excluido as exameExcluido ");
	         // Unlike the first select, the material here is always the one recorded on the
	         // requisition, even when a mapping row exists.
	         buf.append("       ,exr.mco_codigo as codigoMaterial ");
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
	         buf.append("       ,fil.fil_razaosocial as nomeFilial ");
	         buf.append("       ,fil_descricao as descricaoFilial ");
	         buf.append("       ,fil.fil_cnpj as cnpjFilial ");
	         buf.append("       ,fil.fil_cnes as cnesFilial ");
	         if (ParametrosGerais.getPrecoMetodologia())
	        	 buf.append("      ,dtm.dtm_codamb as codigoAmb ");
	         else
	        	 buf.append("      ,dtp.dtp_codamb as codigoAmb ");
	         buf.append("  from requisicao req ");
	         buf.append("  join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
	         buf.append("  left join conveniosintegracaooperadora cio on exr.fil_codigo = cio.fil_codigo and exr.exa_codigo = cio.exa_codigo and exr.mco_codigo = cio.mco_codigo and req.con_codigo = cio.con_codigo");
	         buf.append("  join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
	         buf.append("  join medico med on req.fil_codigo = med.fil_codigo and req.med_crm = med.med_crm and req.med_crm = med.med_crm and req.med_conselho = med.med_conselho and med.med_uf = req.med_uf");
	         buf.append("  join exames exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
	         buf.append("  left join exames exadesm on cio.fil_codigo = exadesm.fil_codigo and cio.exa_kodigo = exadesm.exa_codigo ");
	         buf.append("  join examelayout el on exr.fil_codigo = el.fil_codigo and exr.exa_codigo = el.exa_codigo and exr.mco_codigo = el.mco_codigo and el.ela_padrao = true ");
	         buf.append("  join examelayoutmetodo elm on exr.fil_codigo = elm.fil_codigo and exr.exa_codigo = elm.exa_codigo and exr.mco_codigo = elm.mco_codigo and exr.met_codigo = elm.met_codigo and elm.lay_codigo = el.lay_codigo\t");
	         buf.append("  join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
	         buf.append("  join materialcoleta matcol on exr.fil_codigo = matcol.fil_codigo and exr.mco_codigo = matcol.mco_codigo ");
	         buf.append("  join metodologia met on exr.fil_codigo = met.fil_codigo and exr.met_codigo = met.met_codigo ");
	         if (ParametrosGerais.getPrecoMetodologia())
	        	 buf.append(" left join detalhetabelaprecometodologia dtm on exr.fil_codigo = dtm.fil_codigo and coalesce(exadesm.exa_codigo, exr.exa_codigo) = dtm.exa_codigo and coalesce(cio.mco_kodigo, exr.mco_codigo) = dtm.mco_codigo and con.tpe_codigo = dtm.tpe_codigo and exr.met_codigo = dtm.met_codigo ");
	         else
	        	 buf.append(" left join detalhetabelapreco dtp on exr.fil_codigo = dtp.fil_codigo and coalesce(exadesm.exa_codigo, exr.exa_codigo) = dtp.exa_codigo and coalesce(cio.mco_kodigo, exr.mco_codigo) = dtp.mco_codigo and con.tpe_codigo = dtp.tpe_codigo ");
	         buf.append(" join filiais_postocoleta fil on req.fil_codigo = fil.fil_codigo ");
	         buf.append(" where req.fil_codigo = ").append(log.getCodigoFilial());
	         buf.append("   and req.req_codigo = ").append(log.getCodigoRequisicao());
	         buf.append("   and exr.exa_codigo = ").append(StringUtil.textoDBEscape(log.getCodigoExame()));
	         buf.append("   and exr.mco_codigo = ").append(log.getCodigoMaterial());
	         buf.append("   and req.con_codigo = ").append(log.getCodigoConvenio());
      
	        try {

	        	Statement st = Conexao.getStatement();
	            ResultSet rs = Conexao.executeQuery(st, buf.toString());

	            // Each result row is wrapped in a Registro, and no matching rows gives an empty
	            // list.
	            ArrayList<Registro> registro = new ArrayList<Registro>();
	            while  (rs.next()) {

	                registro.add(new Registro(rs));

	            }

	            return registro;

	        } catch (SQLException ex) {
	            // The SQLException, its message, the process label and the log all go into the
	            // IntegracaoOperadoraException.
	            throw new IntegracaoOperadoraException(ex, "Não foi possível buscar dados para enviar à operadora." + ex.getMessage(), PROCESSO_BUSCA_DADOS, log);
	        }
	}

	/**
	 * Verifica se o convênio passado é a unimed.
	 * 
	 * @param codigoFilial {@link String}
	 * @param codigoConvenio {@link String}
	 * @return {@link Boolean}
	 * @throws SQLException
	 */
	public boolean isUnimedPR(String codigoFilial, String codigoConvenio) throws SQLException {

		// Returns true only when the convênio row exists, its configuration text is not empty and
		// that text contains integracaounimedpr; a missing row or an empty configuration gives
		// false. An SQLException reaches the caller unchanged.
		StringBuilder buf = new StringBuilder();
		buf.append(" select con_integracaooperadora ");
		buf.append("   from convenios ");
		// Both codes are appended without quoting and must be numeric text.
		buf.append("  where fil_codigo = ").append(codigoFilial);
		buf.append("    and con_codigo = ").append(codigoConvenio);

		ResultSet rsAux = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		if (rsAux.next()) {
			String xmlConfiguracao = rsAux.getString("con_integracaooperadora");
			if (!Funcoes.textoVazio(xmlConfiguracao)) {
				return xmlConfiguracao.contains("integracaounimedpr");
			}
		}

		return false;

	}

	/**
	 * Atualiza o log, independente de ter sido exportado ou não.
	 * 
	 * @param log {@link LogIntegracaoOperadora}
	 * @param exportado {@link Boolean}
	 * @throws Exception
	 */
	public void atualizarLog(LogIntegracaoOperadora log, boolean exportado) throws Exception {
		
		// The WHERE clause includes eio_codigo along with the other keys, so it targets the single
		// entry the log was read from. StringBuilder.append(boolean) writes the literal true or
		// false into the SET clause.
		StringBuilder buf = new StringBuilder();
		buf.append(" update exportaintegracaooperadora ");
		buf.append(" set eio_exportado = ").append(exportado);
		// Once eio_retorno holds a value, getLogsIntegracao no longer returns the entry, even when
		// exportado is false.
		buf.append(" ,eio_retorno = ").append(StringUtil.textoDBEscape(log.getRetorno()));
		buf.append(" ,eio_situacao = ").append(StringUtil.textoDBEscape(log.getSituacao()));
		buf.append(" where fil_codigo = ").append(log.getCodigoFilial());
		buf.append(" and req_codigo = ").append(log.getCodigoRequisicao());
		buf.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(log.getCodigoExame()));
		buf.append(" and mco_codigo = ").append(log.getCodigoMaterial());
		buf.append(" and con_codigo = ").append(log.getCodigoConvenio());
		buf.append(" and eio_codigo = ").append(log.getCodigoLog());

		Statement st = ConexaoTemporaria.getStatement();
		try {
			// arquivaSQL runs only after the update succeeds; when the update throws SQLException,
			// anulaSQL is called instead and the original SQLException is rethrown.
			ConexaoTemporaria.executeUpdate(st, buf);
			ConexaoTemporaria.arquivaSQL();
		} catch (SQLException e){
			try {
				ConexaoTemporaria.anulaSQL();
			} catch (SQLException sqle) {
				// When anulaSQL itself fails, a generic Exception carrying the update's error
				// message is thrown in place of both errors.
				throw new Exception("Não foi possível inserir entrada de integração com a operadora.\n" + e.getMessage());
			}
			throw e;
		} finally {
			// The temporary statement is closed on success, on a rethrown SQLException and on the
			// generic Exception alike.
			ConexaoTemporaria.fecharStatement(st);
		}
		
	}

}
