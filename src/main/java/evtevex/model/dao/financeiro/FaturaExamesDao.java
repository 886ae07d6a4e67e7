/*
 * Builds the SQL that lists the requisition exams still to be invoiced, plus simple insert, read
 * and update statements for per-requisition invoice totals in faturarequisicao. sqlRequisicoes
 * first looks up the insurer's invoice ordering and electronic-billing settings, then joins two
 * SELECT branches with UNION: one priced through the requisition's own insurer, one through its
 * pass-through insurer (req.con_codrepasse), with the requisition's own insurer kept as conprinc.
 * The filter arrays, date and hour ranges and flags are instance state that callers set through
 * the setters before building. While the WHERE text is built, filialfatura is queried through the
 * given Statement and the insurer clause is kept in textoFiltroConvenio.
 */
package evtevex.model.dao.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.financeiro.FaturaRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Each instance carries its own filters and is changed while a query is built
 * (textoFiltroConvenio), so one instance serves one search at a time; set every filter before
 * calling sqlRequisicoes, because getJoinSelect and getWhereSelect both read them.
 */
public class FaturaExamesDao {

	/**
	 * Every array filter below adds an IN or OR clause only when it is non-null and has at least
	 * one element; a null or empty array leaves that column unfiltered.
	 */
	private String[]	filtroColeta			= null;
	private String[]	filtroDestino			= null;
	private String[]	filtroEstacao			= null;
	private String[]	filtroConvenio			= null;
	private String[]	filtroSetor				= null;
	private String[]	filtroGrupo				= null;
	private String[]	filtroMedicoConselho	= null;
	private String[]	filtroMedicoCrm			= null;
	private String[]	filtroMedicoUF			= null;
	private String[]	filtroSituacao			= null;
	private String[]	filtroSituacaoExames	= null;
	private String[]	filtroPaciente			= null;
	private String[]	filtroExame				= null;
	private String[]	filtroUnidadeSaude		= null;
	private String[]	filtroEmpresa			= null;

	/**
	 * Dates go through Funcoes.formataData to yyyy-MM-dd, while hours are copied into the SQL as
	 * given once Funcoes.verificaHora accepts them; a blank or null value drops that bound.
	 */
	private String		dataInicio				= null;
	private String		dataFim					= null;
	private String		horaInicio				= null;
	private String		horaFim					= null;

	/**
	 * Only apenasConferidas and isExibirNaoFaturar change the SQL; isVerificarConferidos is only
	 * stored and returned by its accessors.
	 */
	private boolean		apenasConferidas		= false;
	private boolean		isVerificarConferidos	= false;
	private boolean		isExibirNaoFaturar		= false;

	/**
	 * Rebuilt by getWhereSelect whenever both a filial and an insurer are known; otherwise it
	 * keeps the text from an earlier call.
	 */
	private String textoFiltroConvenio			= "";

	private boolean		apenasComResultado		= false;

	public FaturaExamesDao() {
	}

	/**
	 * Both branches get the same filters and the same ordemFatura literal. The ORDER BY is added
	 * once, after the second branch, so it sorts the whole UNION. UNION also drops rows that are
	 * identical in both branches. trazerFaturados=false leaves out exams that already carry the
	 * billing date of their own branch. isExibirNaoFaturar=true, or the field of the same name,
	 * keeps exams flagged exr_naofaturar.
	 */
	public String sqlRequisicoes(	Statement st,
									String filial,
									String codigoConvenio,
									String codigoRequisicao,
									String guiaRequisicao,
									String guiaExames,
                                    boolean trazerFaturados, boolean isExibirNaoFaturar) throws Exception {

		// Both lookups run before any SQL is built, because the ordering code goes into every row
		// as a literal and also picks the ORDER BY keys.
		String ordemFatura = getTipoOrdemFaturaConvenio(st, filial, codigoConvenio);
		boolean ordenacaoTiss = getOrdenacaoTiss(st, filial, codigoConvenio);

		StringBuilder buf = new StringBuilder();
		buf.append(getCamposSelect(false, ordemFatura));
		buf.append(getJoinSelect(false));
		buf.append(getWhereSelect(false, st, filial, codigoConvenio, codigoRequisicao, guiaRequisicao, guiaExames, trazerFaturados, isExibirNaoFaturar));
		buf.append(getGroupBySelect(false));

		// UNION matches columns by position, so getCamposSelect must return the same number of
		// columns in the same order, with compatible types, for both values of its flag.
		buf.append(" UNION ");
		buf.append(getCamposSelect(true, ordemFatura));
		buf.append(getJoinSelect(true));
		buf.append(getWhereSelect(true, st, filial, codigoConvenio, codigoRequisicao, guiaRequisicao, guiaExames, trazerFaturados, isExibirNaoFaturar));
		buf.append(getGroupBySelect(true));

		buf.append(getOrderBySelect(ordemFatura, ordenacaoTiss));

		return buf.toString();
	}

	/**
	 * The shared column list comes first and the branch-specific list is added at the end. Each
	 * column added in one branch needs a matching column at the same position in the other, which
	 * is why the normal branch selects placeholders such as null as req_validadeguia.
	 */
	private String getCamposSelect(boolean isConvenioRepasse, String ordemFatura){

		StringBuilder buf = new StringBuilder();
		buf.append(" select ");
		buf.append("        fil.fil_codigo ");
		buf.append("       ,fil.fil_cnpj ");
		buf.append("       ,fil.fil_razaosocial ");
		buf.append("       ,fil.fil_cnes ");
		buf.append("       ,exr.req_codigo ");
		buf.append("       ,exr.exa_codigo ");
		buf.append("       ,emc.emc_pagina ");
		buf.append("       ,emc.emc_ordem ");
		buf.append("       ,exr.exr_ordem ");
		buf.append("       ,exr.met_codigo ");
		buf.append("       ,ese.set_codigo ");
		buf.append("       ,con.con_codigo ");
		buf.append("       ,con.lay_codigo ");
		buf.append("       ,exr.mco_codigo ");
		// True once the requisition's guide has a conference date; the GROUP BY refers to this
		// alias by name.
		buf.append("       ,(req.req_dataguiaconferida is not null) as guiaconferida ");
		buf.append("       ,exr.exr_codautorizacao ");
		buf.append("       ,exr.exr_dataautorizacao ");
		buf.append("       ,exr.exr_datavalidadeautorizacao ");
		buf.append("       ,con.con_razao ");
		buf.append("       ,con.con_fantasia ");
		// The ordering code is written into the query as a text literal, so every row carries the
		// value chosen by getTipoOrdemFaturaConvenio.
		buf.append("       ,'" + ordemFatura + "' as ordemFatura ");
		buf.append("       ,med.med_nome ");
		buf.append("       ,med.med_cpf ");
		buf.append("       ,med.med_conselho ");
		buf.append("       ,med.med_crm ");
		buf.append("       ,med.med_uf ");
		buf.append("       ,med.med_cbo ");
		buf.append("       ,mec.mec_codigooperadora ");
		buf.append("       ,exa.exa_descricao ");
		buf.append("       ,exr.exr_vlrexame ");
		buf.append("       ,exr.exr_vlrchexame ");
		buf.append("       ,exr.exr_vlrch ");
		buf.append("       ,exr.exr_vlrmaterial ");
		// Missing counter prices come back as 0 rather than null.
		buf.append("       ,coalesce(exr.exr_vlrbalcaoconvenio, 0) as exr_vlrbalcaoconvenio ");
		buf.append("       ,exr.exr_data ");
		buf.append("       ,exr.usr_codigo ");
		buf.append("       ,exr.exr_deveguia ");
		buf.append("       ,mco.mco_descricao ");
		buf.append("       ,mco.mco_abreviatura ");
		buf.append("       ,ent.ent_razaosocial "); 
		buf.append("       ,set.set_tipoalimentos ");
        // For insurers whose con_titdep is 'T', the printed name is the holder's name in
        // req_titular when it is not blank after trimming, and the patient's name otherwise. For
        // example, a titular of two spaces trims to '', NULLIF turns that into null, and pac_nome
        // is used.
        buf.append("       ,CASE WHEN con.con_titdep = 'T' THEN COALESCE(NULLIF(TRIM(req.req_titular), ''), pac.pac_nome) ELSE pac.pac_nome end");
		buf.append("       ,pac.pac_cor ");
		buf.append("       ,pac.nli_codigo ");
		buf.append("       ,pac.ein_codigo ");
		buf.append("       ,pac.ein_codigo ");
		buf.append("       ,nac.nli_descricao ");
		buf.append("       ,ein.ein_descricao ");
		buf.append("       ,pac.pac_codigo ");
		buf.append("       ,pac.pac_endereco ");
		buf.append("       ,pac.pac_tipologradouroendereco ");
		buf.append("       ,pac.pac_cep ");
		buf.append("       ,pac.bai_codigo ");
		buf.append("       ,pac.cid_codigo ");
		buf.append("       ,pac.pac_complemento ");
		buf.append("       ,pac.pac_numeroendereco ");
		buf.append("       ,pac.pac_cartaosus ");
		buf.append("       ,cid.cid_codigoibge ");
		buf.append("       ,cid.cid_nome ");
		buf.append("       ,bai.bai_descricao ");
		buf.append("       ,exa.exa_tipobpa ");
		buf.append("       ,req.req_data ");
		buf.append("       ,req.req_dtfatura ");
		buf.append("       ,req.req_hora ");
		buf.append("       ,req.req_horafatura ");
		buf.append("       ,req.col_codigo ");
		buf.append("       ,req.des_codigo ");
		buf.append("       ,req.sit_codigo ");
		buf.append("       ,req.req_cartaosus ");
		buf.append("       ,req.req_dataguia ");
		buf.append("       ,emc.emc_codigocbhpm as codigoCBHPM ");
		buf.append("       ,sit.sit_descricao ");
		buf.append("       ,col.col_descricao ");
		buf.append("       ,des.des_descricao ");
		buf.append("       ,req.req_titular ");
		buf.append("       ,exr.exr_situacao ");
		buf.append("       ,exr.exr_datacortesia ");
		buf.append("       ,exr.exr_motivoprazo ");
		buf.append("       ,req.req_quarto ");
		buf.append("       ,req.req_leito ");
		buf.append("       ,req.ala_codigo ");
		buf.append("       ,ala.ala_descricao ");
		buf.append("       ,tpe.tpe_uco ");
		buf.append("       ,tpe.tpe_tipocbhpm ");
		buf.append("       ,tpe.tpe_tabelaans ");
		buf.append("       ,tpp.tpp_valor ");
		buf.append("       ,pcp.tpp_valor as tpp_valorconvenio ");
		buf.append("       ,exr.exr_naofaturar as exr_naofaturar ");

		// Correlated subquery that joins all ICD-10 codes of the requisition into one
		// comma-separated string, for example 'A01,B02'. With no rows, array_agg yields null, so
		// the column is null rather than an empty string.
		buf.append("       ,(select array_to_string(array_agg(c10_codigo), ',') from requisicaocid10 c10 where exr.fil_codigo = c10.fil_codigo and exr.req_codigo = c10.req_codigo) as cid10 ");

		StringBuilder aux = new StringBuilder();

		if(isConvenioRepasse){

			// Prefix shared by the CASE columns below. When conveniosrepasse has no row, or its
			// cre_tipocalculo is 'P', the value comes from conprinc, the requisition's own
			// insurer; any other calculation type takes it from con, the pass-through insurer. For
			// example, cre_tipocalculo 'V' makes con_valorch come from the pass-through insurer.
			String repasse = " ,CASE WHEN COALESCE(cre.cre_tipocalculo, '" + "P" + "') = '" + "P" + "' THEN ";

            // Same holder-or-patient rule as the unaliased name column, but decided by the own
            // insurer's con_titdep. getOrderBySelect sorts on this alias for ordering codes 'N'
            // and 'Z'.
            aux.append(" ,CASE WHEN conprinc.con_titdep = 'T' THEN COALESCE(NULLIF(TRIM(req_titular), ''), pac_nome) ELSE pac_nome END as ordemPaciente ");
            // Columns are aliased to the names used in the normal branch (req_guia,
            // req_validadeguia, exr_guia and so on), so readers of the result need not know which
            // branch produced a row.
            aux.append(" ,stringtodouble_index(req.req_guiarepasse) as ordenacaoguia ");
            aux.append(" ,req.req_guiarepasse as req_guia ");
            aux.append(" ,req.req_matricularepasse ");
            aux.append(" ,req.req_validadeguiarepasse as req_validadeguia ");
            aux.append(" ,req.req_deveguiarepasse ");
            aux.append(" ,req.req_nomeplanorepasse as req_nomeplano ");
            aux.append(" ,req.req_validadecarteirarepasse ");
            aux.append(" ,req.req_datarecebeuguiarepasse ");
            aux.append(" ,req.req_guiaprincipalrepasse ");
            aux.append(" ,req.usr_codguiarepasse ");
            aux.append(" ,exr.exr_valorcustorepasse ");
            aux.append(" ,exr.exr_valorucorepasse ");
            aux.append(" ,exr.exr_valorporterepasse ");
            aux.append(" ,exr.exr_porterepasse ");
            aux.append(" ,req.req_guiarepasse as exr_guia ");
            aux.append(" ,req.req_validadeguiarepasse as exr_validadeguia ");
            aux.append(" ,exr.exr_dataguia ");
            aux.append(" ,exr.exr_datafaturarepasse ");
            aux.append(" ,exr.exa_codigopai as codigoExamePai ");
            aux.append(" ,exr.mco_codigopai as materialExamePai ");
            // Falls back to the pass-through insurer when the requisition's own insurer has no
            // row, so these three columns are filled whenever either insurer exists.
            aux.append(" ,COALESCE(conprinc.con_codigo, con.con_codigo) as codigoConvenioPrincipal ");
            aux.append(" ,COALESCE(conprinc.con_razao, con.con_razao) as razaoConvenioPrincipal ");
            aux.append(" ,COALESCE(conprinc.con_fantasia, con.con_fantasia) as fantasiaConvenioPrincipal ");
            aux.append(repasse).append(" conprinc.con_faturaeletronica \t\tELSE con.con_faturaeletronica \t\tEND as con_faturaeletronica");
            aux.append(repasse).append(" conprinc.con_percpgtomaterial \t\tELSE con.con_percpgtomaterial \t\tEND as con_percpgtomaterial");
            aux.append(repasse).append(" conprinc.con_descontoporte \t\t\tELSE con.con_descontoporte \t\t\t\tEND as con_descontoporte ");
            aux.append(repasse).append(" conprinc.con_descontouco \t\t\t\tELSE con.con_descontouco \t\t\t\t\tEND as con_descontouco ");
            aux.append(repasse).append(" conprinc.con_acrescimoporte \t\t\tELSE con.con_acrescimoporte \t\t\tEND as con_acrescimoporte");
            aux.append(repasse).append(" conprinc.con_acrescimouco \t\t\t\tELSE con.con_acrescimouco \t\t\t\tEND as con_acrescimouco ");
            // Always the own insurer's payment percentage, whatever the calculation type; null
            // becomes 0.
            aux.append(" ,COALESCE(conprinc.con_percpgto, 0) as con_percpgto ");
            aux.append(repasse).append(" conprinc.con_fatfmaterial \t\t\t\tELSE con.con_fatfmaterial \t\t\t\tEND as con_fatfmaterial ");
            aux.append(repasse).append(" conprinc.con_faturarrecoleta \t\tELSE con.con_faturarrecoleta\t\t\tEND as con_faturarrecoleta ");
            aux.append(repasse).append(" conprinc.con_multa \t\t\t\t\t\t\tELSE con.con_multa \t\t\t\t\t\t\t\tEND as con_multa ");
            aux.append(repasse).append(" conprinc.con_mora \t\t\t\t\t\t\t\tELSE con.con_mora \t\t\t\t\t\t\t\tEND as con_mora ");
            aux.append(repasse).append(" conprinc.con_bonus \t\t\t\t\t\t\tELSE con.con_bonus \t\t\t\t\t\t\t\tEND as con_bonus ");
            aux.append(repasse).append(" conprinc.con_acrescimo \t\t\t\t\tELSE con.con_acrescimo \t\t\t\t\t\tEND as con_acrescimo ");
            aux.append(repasse).append(" conprinc.con_tpcalcfatu \t\t\t\t\tELSE con.con_tpcalcfatu \t\t\t\t\tEND as con_tpcalcfatu ");
            aux.append(repasse).append(" conprinc.con_tpcalcch \t\t\t\t\t\tELSE con.con_tpcalcch \t\t\t\t\t\tEND as con_tpcalcch ");
            aux.append(repasse).append(" conprinc.con_cobrmaterial \t\t\t\tELSE con.con_cobrmaterial \t\t\t\tEND as con_cobrmaterial ");
            aux.append(repasse).append(" conprinc.con_valorch \t\t\t\t\t\tELSE con.con_valorch \t\t\t\t\t\t\tEND as con_valorch ");
            aux.append(repasse).append(" conprinc.con_ordemfatura \t\t\t\tELSE con.con_ordemfatura \t\t\t\t\tEND as con_ordemfatura ");
            aux.append(repasse).append(" conprinc.con_titdep \t\t\t\t\t\t\tELSE con.con_titdep \t\t\t\t\t\t\tEND as con_titdep ");
            aux.append(repasse).append(" conprinc.con_reajuste \t\t\t\t\t\tELSE con.con_reajuste \t\t\t\t\t\tEND as con_reajuste ");
            aux.append(repasse).append(" conprinc.con_precosdiferenciados ELSE con.con_precosdiferenciados \tEND as con_precosdiferenciados ");
            aux.append(repasse).append(" conprinc.con_fatfiliais \t\t\t\t\tELSE con.con_fatfiliais \t\t\t\t\tEND as con_fatfiliais ");
            aux.append(repasse).append(" conprinc.con_agrupaambguia       ELSE con.con_agrupaambguia        END as con_agrupaambguia ");
            aux.append(repasse).append(" conprinc.tpe_codigo \t\t\t\t\t\t\tELSE con.tpe_codigo \t\t\t\t\t\t\tEND as tpe_codigoconvenio ");

            // With method-based pricing on, a price for the exam's method (dtm) takes precedence
            // and the general table price (dtp) is the fallback. A blank method AMB code also
            // falls back, because NULLIF turns '' into null.
            if (ParametrosGerais.getPrecoMetodologia()) {
                aux.append(repasse).append(" COALESCE(dtmprinc.dtm_valor, dtpprinc.dtp_valor)   ELSE COALESCE(dtm.dtm_valor, dtp.dtp_valor)   END as dtp_valor ");
                aux.append(repasse).append(" COALESCE(NULLIF(dtmprinc.dtm_codamb, ''), dtpprinc.dtp_codamb) ELSE COALESCE(NULLIF(dtm.dtm_codamb, ''), dtp.dtp_codamb) END as codigoAMB ");
                aux.append(repasse).append(" COALESCE(dtmprinc.dtm_percentual, dtpprinc.dtp_percentual) ELSE COALESCE(dtm.dtm_percentual, dtp.dtp_percentual) END as dtp_percentual ");
                aux.append(repasse).append(" COALESCE(dtmprinc.tpp_porte, dtpprinc.tpp_porte) ELSE COALESCE(dtm.tpp_porte, dtp.tpp_porte) END as tpp_porte ");
            } else {
                aux.append(repasse).append(" dtpprinc.dtp_valor \t\t\t\tELSE dtp.dtp_valor \t\t\t\t\tEND as dtp_valor ");
                aux.append(repasse).append(" dtpprinc.dtp_codamb \t\t\t\tELSE dtp.dtp_codamb \t\t\t\tEND as codigoAMB ");
                aux.append(repasse).append(" dtpprinc.dtp_percentual \t\tELSE dtp.dtp_percentual \t\tEND as dtp_percentual ");
                aux.append(repasse).append(" dtpprinc.tpp_porte         ELSE dtp.tpp_porte          END as tpp_porte ");
            }

            // These CASE expressions have no ELSE, so they give 0 for calculation type 'P' and
            // null for any other type, in place of the group counts of the normal branch.
            aux.append(repasse).append(" 0 END as agrupamento ");
            aux.append(repasse).append(" 0 END as agrupamento2 ");
            aux.append(repasse).append(" cprprinc.cpr_valor \t\t\t\tELSE cpr.cpr_valor \t\t\t\t\tEND as cpr_valor ");
            aux.append(repasse).append(" cprprinc.cpr_percentual \t\tELSE cpr.cpr_percentual \t\tEND as cpr_percentual ");
            aux.append(repasse).append(" cprprinc.tpp_porte \t\t\t\tELSE cpr.tpp_porte \t\t\t\t\tEND as tpp_porteconvenio ");
            // Reports the calculation type that decided every CASE above, defaulting to 'P' when
            // there is no conveniosrepasse row.
            aux.append(" ,COALESCE(cre.cre_tipocalculo, '").append("P").append("') as tipoCalculo ");
            aux.append(" ,true as isConvenioRepasse ");

		}else{
            // Holder-or-patient name used for ordering, decided by the requisition's own insurer.
            aux.append(" ,CASE WHEN con.con_titdep = 'T' THEN COALESCE(NULLIF(TRIM(req_titular), ''), pac_nome) ELSE pac_nome END as ordemPaciente ");
            aux.append(" ,stringtodouble_index(req.req_guia) as ordenacaoguia ");
            aux.append(" ,req.req_guia as req_guia ");
            aux.append(" ,req.req_matricula ");
            // Placeholder that keeps this branch aligned with req_validadeguiarepasse in the
            // pass-through branch.
            aux.append(" ,null as req_validadeguia ");
            aux.append(" ,req.req_deveguia ");
            aux.append(" ,req.req_nomeplano ");
            aux.append(" ,req.req_validadecarteira ");
            aux.append(" ,req.req_datarecebeuguia ");
            aux.append(" ,req.req_guiaprincipal ");
            aux.append(" ,req.usr_codrecebeuguia ");
            aux.append(" ,exr.exr_valorcusto ");
            aux.append(" ,exr.exr_valoruco ");
            aux.append(" ,exr.exr_valorporte ");
            aux.append(" ,exr.exr_porte ");
            // For insurers with con_examesporguia = 0, an exam without its own guide (null or
            // blank) takes the requisition's guide. Any other value keeps only the exam's own
            // guide, so a blank one becomes null.
            aux.append(" ,CASE WHEN con.con_examesporguia = 0 THEN COALESCE(NULLIF(trim(exr.exr_guia), ''), NULLIF(trim(req.req_guia), '')) ELSE NULLIF(trim(exr.exr_guia), '') END as exr_guia ");
            aux.append(" ,exr.exr_validadeguia ");
            aux.append(" ,exr.exr_dataguia ");
            aux.append(" ,exr.exr_datafatura ");
            aux.append(" ,exr.exa_codigopai as codigoExamePai ");
            aux.append(" ,exr.mco_codigopai as materialExamePai ");
            aux.append(" ,con.con_codigo as codigoConvenioPrincipal ");
            aux.append(" ,con.con_razao as razaoConvenioPrincipal ");
            aux.append(" ,con.con_fantasia as fantasiaConvenioPrincipal ");
            aux.append(" ,con.con_faturaeletronica ");
            aux.append(" ,con.con_percpgtomaterial ");
            aux.append(" ,con.con_descontoporte ");
            aux.append(" ,con.con_descontouco ");
            aux.append(" ,con.con_acrescimoporte ");
            aux.append(" ,con.con_acrescimouco ");
            aux.append(" ,COALESCE(con.con_percpgto, 0) as con_percpgto ");
            aux.append(" ,con.con_fatfmaterial ");
            aux.append(" ,con.con_faturarrecoleta ");
            aux.append(" ,con.con_multa ");
            aux.append(" ,con.con_mora ");
            aux.append(" ,con.con_bonus ");
            aux.append(" ,con.con_acrescimo ");
            aux.append(" ,con.con_tpcalcfatu ");
            aux.append(" ,con.con_tpcalcch ");
            aux.append(" ,con.con_cobrmaterial ");
            aux.append(" ,con.con_valorch ");
            aux.append(" ,con.con_ordemfatura ");
            aux.append(" ,con.con_titdep ");
            aux.append(" ,con.con_reajuste ");
            aux.append(" ,con.con_precosdiferenciados ");
            aux.append(" ,con.con_fatfiliais ");
            aux.append(" ,con.con_agrupaambguia ");
            aux.append(" ,con.tpe_codigo as tpe_codigoconvenio ");

            // Same precedence of method price over table price as in the pass-through branch, but
            // always read through the requisition's own insurer.
            if(ParametrosGerais.getPrecoMetodologia()){
                aux.append(" ,COALESCE(dtm.dtm_valor, dtp.dtp_valor) as dtp_valor ");
                aux.append(" ,COALESCE(NULLIF(dtm.dtm_codamb, ''), dtp.dtp_codamb) as codigoAMB ");
                aux.append(" ,COALESCE(dtm.dtm_percentual, dtp.dtp_percentual) as dtp_percentual ");
                aux.append(" ,COALESCE(dtm.tpp_porte, dtp.tpp_porte) as tpp_porte ");
            } else {
                aux.append(" ,dtp.dtp_valor ");
                aux.append(" ,dtp.dtp_codamb as codigoAMB ");
                aux.append(" ,dtp.dtp_percentual ");
                aux.append(" ,dtp.tpp_porte ");
            }

            // Counts the exam-group rows found through the two grouping joins. These aggregates
            // are why getGroupBySelect must list every other selected column.
            aux.append(" ,count(COALESCE(agr.exa_codigo, agr2.exa_codigo)) as agrupamento ");

            aux.append(" ,count(COALESCE(aec3.exa_codigo, aec4.exa_codigo)) as agrupamento2 ");

            aux.append(" ,cpr.cpr_valor ");
            aux.append(" ,cpr.cpr_percentual ");
            aux.append(" ,cpr.tpp_porte as tpp_porteconvenio ");
            // The normal branch always reports calculation type 'P' and false for
            // isConvenioRepasse, so callers can tell which branch a row came from.
            aux.append(" ,'").append("P").append("' as tipoCalculo ");
            aux.append(" ,false as isConvenioRepasse ");
        }

		buf.append(aux.toString());

		return buf.toString();
	}

	/**
	 * The join set depends on the branch. In the pass-through branch, con is the pass-through
	 * insurer and conprinc the requisition's own insurer, and each has its own price, group and
	 * price-table joins. Nearly all joins are LEFT joins, so an exam stays in the result even when
	 * its insurer, price or catalogue rows are missing; only the filial and the requisition are
	 * required.
	 */
	private String getJoinSelect(boolean isConvenioRepasse){

		StringBuilder buf = new StringBuilder();

		buf.append("   from examerequisicao 				exr ");
		buf.append("   join filiais_postocoleta     fil on exr.fil_codigo = fil.fil_codigo ");
		buf.append("   join requisicao 						req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
		buf.append("   left join exames	 						exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");

		if (isConvenioRepasse){
			// Binding con to req.con_codrepasse makes every con.* reference in this branch,
			// including the insurer filter in the WHERE, apply to the pass-through insurer.
			buf.append("   left join convenios\t               con      	on req.fil_codigo  = con.fil_codigo 		and req.con_codrepasse  = con.con_codigo ");
			buf.append("   left join conveniospreco            cpr      	on exr.fil_codigo  = cpr.fil_codigo 		 and exr.exa_codigo 		 = cpr.exa_codigo 		 and exr.mco_codigo  = cpr.mco_codigo   	and con.con_codigo 	= cpr.con_codigo ");

            // The dtm join exists only when method pricing is on, matching the select and GROUP BY
            // code that reads dtm under the same flag.
            if (ParametrosGerais.getPrecoMetodologia()) {
				buf.append(" left join detalhetabelaprecometodologia dtm on exr.fil_codigo = dtm.fil_codigo and exr.exa_codigo = dtm.exa_codigo and exr.mco_codigo = dtm.mco_codigo and con.tpe_codigo = dtm.tpe_codigo and exr.met_codigo = dtm.met_codigo ");
			}

			buf.append(" left join detalhetabelapreco dtp on exr.fil_codigo = dtp.fil_codigo and exr.exa_codigo = dtp.exa_codigo and exr.mco_codigo = dtp.mco_codigo and con.tpe_codigo	= dtp.tpe_codigo ");
            // AGRUPAMENTO EXAMES
            buf.append("   left join agrupaexameconvenio 			aec      	on exr.fil_codigo  = aec.fil_codigo 		and exr.exa_codigo 		 	= aec.exa_codigo 		and exr.mco_codigo  = aec.mco_codigo  	and con.con_codigo 	= aec.con_codigo 	and aec.aec_tipo = '").append("F").append("' ");
            buf.append("   left join exameagrupaexameconvenio agr  		  	on aec.fil_codigo  = agr.fil_codigo 	and aec.exa_codigo 	= agr.exa_codigo   	and aec.mco_codigo  = agr.mco_codigo  	and aec.con_codigo 	= agr.con_codigo 	and aec.aec_tipo = '").append("F").append("' ");
            buf.append("   left join agrupaexameconvenio 			aec2     	on exr.fil_codigo  = aec2.fil_codigo 	  and exr.exa_codigo  		 = aec2.exa_codigo 	and exr.mco_codigo  = aec2.mco_codigo  	and aec2.aec_tipo   = '").append("F").append("' and aec2.aec_ignorarconvenio = true ");
            // The condition agr.fil_codigo IS NULL joins this insurer-independent group only when
            // the insurer-specific group join found no row, so at most one of agr and agr2
            // contributes.
            buf.append("   left join exameagrupaexameconvenio agr2 		  	on aec2.fil_codigo = agr2.fil_codigo 	and aec2.exa_codigo = agr2.exa_codigo 	and aec2.mco_codigo = agr2.mco_codigo 	and aec2.con_codigo = agr2.con_codigo 	and aec2.aec_tipo = '").append("F").append("' 	and agr.fil_codigo IS NULL ");
            // aec3 matches a group rule for this insurer that ignores the collection material;
            // aec4 matches rules that ignore both material and insurer.
            buf.append("   left join agrupaexameconvenio 			aec3 		 	on exr.fil_codigo  = aec3.fil_codigo 		and con.con_codigo  		= aec3.con_codigo 	and exr.exa_codigo  = aec3.exa_codigo 	and aec3.aec_tipo 	= '").append("F").append("' and aec3.aec_ignorarmaterial = true ");
            buf.append("   left join agrupaexameconvenio 			aec4 		 	on exr.fil_codigo  = aec4.fil_codigo 		and exr.exa_codigo  		= aec4.exa_codigo 	and aec4.aec_tipo 	= '").append("F").append("' and aec4.aec_ignorarmaterial = true 		and aec4.aec_ignorarconvenio = true ");
            // FECHA AGRUPAMENTO EXAMES
            buf.append("   left join convenios \t              	conprinc  		on req.fil_codigo = conprinc.fil_codigo  	and req.con_codigo 	= conprinc.con_codigo ");
            buf.append("   left join conveniospreco            	cprprinc 		  on exr.fil_codigo = cprprinc.fil_codigo 	and exr.exa_codigo 		 = cprprinc.exa_codigo 		and exr.mco_codigo = cprprinc.mco_codigo 	 and  conprinc.con_codigo = cprprinc.con_codigo ");

            if (ParametrosGerais.getPrecoMetodologia()) {
				buf.append(" left join detalhetabelaprecometodologia dtmprinc on exr.fil_codigo = dtmprinc.fil_codigo and exr.exa_codigo = dtmprinc.exa_codigo and exr.mco_codigo = dtmprinc.mco_codigo and conprinc.tpe_codigo = dtmprinc.tpe_codigo and exr.met_codigo = dtmprinc.met_codigo ");
			}

			buf.append(" left join detalhetabelapreco dtpprinc on exr.fil_codigo = dtpprinc.fil_codigo and exr.exa_codigo = dtpprinc.exa_codigo and exr.mco_codigo = dtpprinc.mco_codigo and conprinc.tpe_codigo = dtpprinc.tpe_codigo ");
            buf.append("   left join agrupaexameconvenio 			aecprinc3 		on exr.fil_codigo  = aecprinc3.fil_codigo	and con.con_codigo  		= aecprinc3.con_codigo 	 and exr.exa_codigo = aecprinc3.exa_codigo and aecprinc3.aec_tipo = '").append("F").append("' and aecprinc3.aec_ignorarmaterial = true ");
			// Links the own insurer (con_codigo) to the pass-through insurer (con_codrepasse);
			// this row supplies cre_tipocalculo for every CASE in the select.
			buf.append("   left join conveniosrepasse				  	cre 		      	on con.fil_codigo  = cre.fil_codigo 		   and conprinc.con_codigo = cre.con_codigo and con.con_codigo = cre.con_codrepasse ");
			// Operator codes for the requesting doctor are looked up under the pass-through
			// insurer in this branch and under the requisition's insurer in the other.
			buf.append("   left join medicoconveniotiss mec on req.fil_codigo = mec.fil_codigo and req.con_codrepasse   = mec.con_codigo    and req.med_conselho = mec.med_conselho	and req.med_crm = mec.med_crm and req.med_uf = mec.med_uf ");
		}else{
            buf.append("   left join convenios \t              con  on req.fil_codigo  = con.fil_codigo  and req.con_codigo  = con.con_codigo ");
            buf.append("   left join conveniospreco            cpr  on exr.fil_codigo  = cpr.fil_codigo  and exr.exa_codigo  = cpr.exa_codigo  and exr.mco_codigo  = cpr.mco_codigo  and con.con_codigo  = cpr.con_codigo ");

            if (ParametrosGerais.getPrecoMetodologia()) {
				buf.append(" left join detalhetabelaprecometodologia dtm on exr.fil_codigo = dtm.fil_codigo and exr.exa_codigo = dtm.exa_codigo and exr.mco_codigo = dtm.mco_codigo and con.tpe_codigo = dtm.tpe_codigo and exr.met_codigo = dtm.met_codigo ");
			}

			buf.append(" left join detalhetabelapreco dtp on exr.fil_codigo = dtp.fil_codigo and exr.exa_codigo = dtp.exa_codigo and exr.mco_codigo = dtp.mco_codigo and con.tpe_codigo = dtp.tpe_codigo ");
            // AGRUPAMENTO EXAMES
            buf.append("   left join agrupaexameconvenio 			aec  on exr.fil_codigo  = aec.fil_codigo  and exr.exa_codigo  = aec.exa_codigo  and exr.mco_codigo  = aec.mco_codigo  and con.con_codigo  = aec.con_codigo  and aec.aec_tipo = '").append("F").append("' ");
            buf.append("   left join exameagrupaexameconvenio agr  		on aec.fil_codigo  = agr.fil_codigo  and aec.exa_codigo  = agr.exa_codigo  and aec.mco_codigo  = agr.mco_codigo  and aec.con_codigo  = agr.con_codigo  and agr.aec_tipo = '").append("F").append("' ");
            buf.append("   left join agrupaexameconvenio 			aec2 on exr.fil_codigo  = aec2.fil_codigo and exr.exa_codigo  = aec2.exa_codigo and exr.mco_codigo  = aec2.mco_codigo and aec2.aec_tipo   = '").append("F").append("' and aec2.aec_ignorarconvenio = true ");
            // Same fallback as in the pass-through branch: the group without an insurer is joined
            // only when no insurer-specific group matched.
            buf.append("   left join exameagrupaexameconvenio agr2 		on aec2.fil_codigo = agr2.fil_codigo and aec2.exa_codigo = agr2.exa_codigo and aec2.mco_codigo = agr2.mco_codigo and agr2.aec_tipo = '").append("F").append("' and agr.fil_codigo IS NULL ");
            buf.append("   left join agrupaexameconvenio 			aec3 on exr.fil_codigo  = aec3.fil_codigo and con.con_codigo  = aec3.con_codigo and exr.exa_codigo  = aec3.exa_codigo and aec3.aec_tipo = '").append("F").append("' and aec3.aec_ignorarmaterial = true ");
            buf.append("   left join agrupaexameconvenio 			aec4 on exr.fil_codigo  = aec4.fil_codigo and exr.exa_codigo  = aec4.exa_codigo and aec4.aec_tipo = '").append("F").append("' and aec4.aec_ignorarmaterial = true and aec4.aec_ignorarconvenio = true ");
            // FECHA AGRUPAMENTO EXAMES
			buf.append("   left join medicoconveniotiss mec on req.fil_codigo = mec.fil_codigo and req.con_codigo   = mec.con_codigo    and req.med_conselho = mec.med_conselho	and req.med_crm = mec.med_crm and req.med_uf = mec.med_uf ");
		}
		// Only the exam's sector flagged as default is joined; set_codigo from here is what the
		// sector filter and the sector ordering use.
		buf.append("   left join examesetor 							ese on exa.fil_codigo = ese.fil_codigo and exa.exa_codigo 	= ese.exa_codigo 		and ese.ese_default = true ");
		buf.append("   left JOIN setores 	        set ON ese.fil_codigo = set.fil_codigo and ese.set_codigo   = set.set_codigo");
		buf.append("   left join medico 								med on req.fil_codigo = med.fil_codigo and req.med_conselho = med.med_conselho	and req.med_crm = med.med_crm 								 and req.med_uf = med.med_uf ");
		buf.append("   left join situacao 						  sit on req.fil_codigo = sit.fil_codigo and req.sit_codigo 	= sit.sit_codigo ");
		buf.append("   left join materialcoleta 			  mco on exr.fil_codigo = mco.fil_codigo and exr.mco_codigo		= mco.mco_codigo ");
		buf.append("   left join paciente 			 			    pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo 	= pac.pac_codigo ");
		buf.append("   left join nacionalidade      nac on pac.nli_codigo = nac.nli_codigo ");
		buf.append("   left join etniaindigena      ein on pac.ein_codigo = ein.ein_codigo ");
		buf.append("   left join cidades \t						  cid on pac.fil_codigo = cid.fil_codigo and pac.cid_codigo 	= cid.cid_codigo ");
		buf.append("   left join bairro  						  bai on pac.fil_codigo = bai.fil_codigo and pac.bai_codigo 	= bai.bai_codigo ");
		buf.append("   left join coletas 							col on req.fil_codigo = col.fil_codigo and req.col_codigo 	= col.col_codigo ");
		buf.append("   left join destino 							des on req.fil_codigo = des.fil_codigo and req.des_codigo 	= des.des_codigo ");

		buf.append("   left join alahospital  			  ala on req.fil_codigo = ala.fil_codigo and req.ala_codigo 	= ala.ala_codigo ");
		buf.append("   left join examematcoleta   			emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo 	= emc.exa_codigo 		and exr.mco_codigo = emc.mco_codigo ");

		// This join must be present exactly when getWhereSelect adds the emg.grp_codigo filter;
		// both use the same condition, and if they differed the WHERE would refer to an alias that
		// is not in the FROM.
		if (filtroGrupo != null && filtroGrupo.length > 0) {
			buf.append(" left join examematgrupo								emg on exr.fil_codigo = emg.fil_codigo 		  and exr.exa_codigo 		= emg.exa_codigo 	  and exr.mco_codigo = emg.mco_codigo ");
		}

		if (ParametrosGerais.getPrecoMetodologia()) {
			buf.append("   left join tabelaprecoexames        	tpem on dtp.fil_codigo = tpem.fil_codigo and dtp.tpe_codigo = tpem.tpe_codigo ");
			buf.append("   left join tabelaprecoexamesporte   	tppm on dtp.fil_codigo = tppm.fil_codigo and dtp.tpe_codigo = tppm.tpe_codigo and dtp.tpp_porte = tppm.tpp_porte ");
			buf.append("   left join tabelaprecoexamesporte   	pcpm on cpr.fil_codigo = pcpm.fil_codigo and cpr.tpe_codigo = pcpm.tpe_codigo and cpr.tpp_porte = pcpm.tpp_porte ");
		}
		// The price-table header and port value follow dtp, so in the pass-through branch they
		// describe the pass-through insurer's table. pcp gives the port value of the
		// insurer-specific price as tpp_valorconvenio.
		buf.append("   left join tabelaprecoexames        	tpe  on dtp.fil_codigo = tpe.fil_codigo  and dtp.tpe_codigo = tpe.tpe_codigo ");
		buf.append("   left join tabelaprecoexamesporte   	tpp  on dtp.fil_codigo = tpp.fil_codigo  and dtp.tpe_codigo = tpp.tpe_codigo and dtp.tpp_porte = tpp.tpp_porte ");
		buf.append("   left join tabelaprecoexamesporte   	pcp  on cpr.fil_codigo = pcp.fil_codigo  and cpr.tpe_codigo = pcp.tpe_codigo and cpr.tpp_porte = pcp.tpp_porte ");

		buf.append("   left join entidade   ent on req.fil_codigo = ent.fil_codigo and req.ent_codempresa = ent.ent_codigo ");
		return buf.toString();
	}

	/**
	 * Builds the WHERE for one branch, starting from the exams not marked as deleted. Apart from
	 * the invoiced-date check, the text comes out the same for both branches, but the insurer
	 * block runs its filialfatura queries, and may call ConvenioService, on every call.
	 */
	private String getWhereSelect(	boolean isConvenioRepasse,
									Statement st,
									String filial,
									String convenio,
									String requisicao,
									String guiaRequisicao,
									String guiaExame,
                                    boolean trazerFaturados,
                                    boolean isExibirNaoFaturar) throws NumberFormatException, Exception {

		StringBuilder buf = new StringBuilder();
		buf.append("  where ");
		buf.append(" exr.exr_excluido = false ");

		boolean isConsiderarAgendamento = false;

		if (apenasConferidas) {
			buf.append(" and req.req_dataguiaconferida is not null ");
		}

		// Each branch checks its own billing date, so an exam already invoiced to the
		// requisition's insurer can still appear in the pass-through branch until
		// exr_datafaturarepasse is set.
		if (!trazerFaturados) {
            buf.append(pesquisaExamesFatuados(isConvenioRepasse, trazerFaturados));
		}

		// A null filial falls back to the default filial. A null insurer falls back to the first
		// element of filtroConvenio; with neither, no insurer clause is added and
		// textoFiltroConvenio keeps its previous value.
		String filialAux = filial == null ? Variaveis.filialPadrao : filial;
		String convenioAux = convenio == null ? (filtroConvenio != null && filtroConvenio.length != 0 ? filtroConvenio[0] : null) : convenio;

		// Builds a row-value IN list of (filial, insurer) pairs: each chosen insurer plus the
		// pairs that filialfatura lists for it. For example, filtroConvenio {"5","7"}, default
		// filial 1 and filialfatura giving (2, 9) for insurer 5 yield ( (con.fil_codigo,
		// con.con_codigo) IN ( (1, 5)  , (2, 9)  ,  (1, 7) ) ).
		if (filialAux != null &&
			convenioAux != null) {
			buf.append(" and ");
			StringBuilder temp = new StringBuilder(" (");

			temp.append(" (con.fil_codigo, con.con_codigo) IN (");

			if (filtroConvenio != null && filtroConvenio.length > 0) {
				for (int i = 0; i < filtroConvenio.length; i++) {
					// In the array path each chosen insurer is paired with the default filial, not
					// with the filial argument.
					temp.append(" (").append(Variaveis.filialPadrao).append(", ").append(filtroConvenio[i]).append(") ");

					StringBuilder sb = new StringBuilder();
					sb.append(" select fil_codfat ");
					sb.append("       ,con_codfat ");
					sb.append("   from filialfatura ");
					sb.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
					sb.append("    and con_codigo = ").append(filtroConvenio[i]);

					// Com integração entre filiais, restringe à filial padrão
					if (Variaveis.integrarDadosEntreFiliais) {
						sb.append(" and fil_codfat = ").append(Variaveis.filialPadrao);
					}

					ResultSet rsFatura = Conexao.executeQuery(st, sb.toString());

					while (rsFatura.next()) {
						temp.append(" , (").append(rsFatura.getString("fil_codfat")).append(", ").append(rsFatura.getString("con_codfat")).append(") ");
					}

					// Asked for each chosen insurer until one answers true; after that the
					// remaining insurers are not asked. Integer.valueOf throws
					// NumberFormatException for a non-numeric filial or insurer code.
					if (!isConsiderarAgendamento) {
						ConvenioService convenioService = new ConvenioService();
						isConsiderarAgendamento = convenioService.isConsiderarAgendamentoCota(Integer.valueOf(filialAux), Integer.valueOf(filtroConvenio[i]));
					}

					rsFatura.close();

					// The separator is added only between insurers, so the last one's pairs end
					// the list without a trailing comma.
					if (i < (filtroConvenio.length - 1)) {
						temp.append(" , ");
					}
				}
			} else if (filialAux != null &&
						convenioAux != null) {
				temp.append(" (").append(filialAux).append(", ").append(convenioAux).append(") ");

				StringBuilder sb = new StringBuilder();
				sb.append(" select fil_codfat ");
				sb.append("       ,con_codfat ");
				sb.append("   from filialfatura ");
				sb.append("  where fil_codigo = ").append(filialAux);
				sb.append("    and con_codigo = ").append(convenioAux);

				// Com integração entre filiais, restringe à filial padrão
				if (Variaveis.integrarDadosEntreFiliais) {
					sb.append(" and fil_codfat = ").append(Variaveis.filialPadrao);
				}

				ResultSet rsFatura = Conexao.executeQuery(st, sb.toString());

				while (rsFatura.next()) {
					temp.append(" , (").append(rsFatura.getString("fil_codfat")).append(", ").append(rsFatura.getString("con_codfat")).append(") ");
				}

				rsFatura.close();
			}

			temp.append(") ) ");
			// Stored so getTextoFiltroConvenio can return the same insurer clause; the second
			// branch's call overwrites the first with identical text.
			textoFiltroConvenio = temp.toString();
			buf.append(textoFiltroConvenio);
		}

        // Adds the requisition-deleted check and the billing date and hour bounds, which are the
        // same for both branches.
        buf.append(consideraAgendamento(isConsiderarAgendamento));

		// Flagged exams are hidden only when both the argument and the field are false; a null
		// exr_naofaturar counts as billable.
		if (!isExibirNaoFaturar && !this.isExibirNaoFaturar) {
			buf.append(" and (exr.exr_naofaturar <> true or exr.exr_naofaturar is null) ");
		}

		// Text-coded filters are quoted and passed through StringUtil.textoDB; station, sector,
		// situation and patient codes further down are appended without quotes, so those arrays
		// must hold numeric codes for the SQL to parse.
		if (filtroColeta != null && filtroColeta.length > 0) {
			buf.append(" and col.col_codigo in (");
			for (int i = 0; i < filtroColeta.length; i++) {
				buf.append("'").append(StringUtil.textoDB(filtroColeta[i])).append("'");
				if (i < (filtroColeta.length - 1)) {
					buf.append(",");
				}
			}
			buf.append(")");
		}

		if (filtroDestino != null && filtroDestino.length > 0) {
			buf.append(" and des.des_codigo in (");
			for (int i = 0; i < filtroDestino.length; i++) {
				buf.append("'").append(StringUtil.textoDB(filtroDestino[i])).append("'");
				if (i < (filtroDestino.length - 1)) {
					buf.append(",");
				}
			}
			buf.append(")");
		}

		if (filtroEstacao != null && filtroEstacao.length > 0) {
			buf.append(" and req.est_codigo in (");
			for (int i = 0; i < filtroEstacao.length; i++) {
				buf.append(filtroEstacao[i]);
				if (i < (filtroEstacao.length - 1)) {
					buf.append(",");
				}
			}
			buf.append(")");
		}

		if (filtroSetor != null && filtroSetor.length > 0) {
			buf.append(" and ese.set_codigo in (");
			for (int i = 0; i < filtroSetor.length; i++) {
				buf.append(filtroSetor[i]);
				if (i < (filtroSetor.length - 1)) {
					buf.append(",");
				}
			}
			buf.append(")");
		}

		if (filtroGrupo != null && filtroGrupo.length > 0) {
			buf.append(" and emg.grp_codigo in (");
			for (int i = 0; i < filtroGrupo.length; i++) {
				buf.append("'").append(StringUtil.textoDB(filtroGrupo[i])).append("'");
				if (i < (filtroGrupo.length - 1)) {
					buf.append(",");
				}
			}
			buf.append(")");
		}

		// Doctors are matched by index across three arrays, one OR term per position. The filter
		// applies only when all three arrays are non-empty and of equal length; otherwise it is
		// left out without an error. For example, conselho {"CRM"}, crm {"123"}, uf {"SP"} gives (
		// (med.med_conselho = 'CRM' and med.med_crm = '123' and med.med_uf = 'SP') ).
		if (filtroMedicoConselho != null &&
			filtroMedicoCrm != null &&
			filtroMedicoUF != null &&
			filtroMedicoConselho.length > 0 &&
			filtroMedicoCrm.length > 0 &&
			filtroMedicoUF.length > 0 &&
			filtroMedicoConselho.length == filtroMedicoCrm.length &&
			filtroMedicoCrm.length == filtroMedicoUF.length ) {
			buf.append(" and (");
			for (int i = 0; i < filtroMedicoCrm.length; i++) {
				buf.append(" (med.med_conselho = '").append(StringUtil.textoDB(filtroMedicoConselho[i])).append("' and ");
				buf.append("  med.med_crm = '").append(StringUtil.textoDB(filtroMedicoCrm[i])).append("' and ");
				buf.append("  med.med_uf = '").append(StringUtil.textoDB(filtroMedicoUF[i])).append("') ");

				if(i < (filtroMedicoCrm.length - 1)){
					buf.append(" or ");
				}
			}
			buf.append(") ");
		}

		if (filtroSituacao != null && filtroSituacao.length > 0) {
			buf.append(" and sit.sit_codigo in (");
			for (int i = 0; i < filtroSituacao.length; i++) {
				buf.append(filtroSituacao[i]);
				if (i < (filtroSituacao.length - 1)) {
					buf.append(",");
				}
			}
			buf.append(")");
		}

		if (filtroPaciente != null && filtroPaciente.length > 0) {
			buf.append(" and pac.pac_codigo in (");
			for (int i = 0; i < filtroPaciente.length; i++) {
				buf.append(filtroPaciente[i]);
				if (i < (filtroPaciente.length - 1)) {
					buf.append(",");
				}
			}
			buf.append(")");
		}

		if (filtroExame != null && filtroExame.length > 0) {
			buf.append(" and exa.exa_codigo in (");
			for (int i = 0; i < filtroExame.length; i++) {
				buf.append("'").append(StringUtil.textoDB(filtroExame[i])).append("'");
				if (i < (filtroExame.length - 1)) {
					buf.append(",");
				}
			}
			buf.append(")");
		}

		if (filtroUnidadeSaude != null && filtroUnidadeSaude.length > 0) {
			buf.append(" and req.uns_codigo in (");
			for (int i = 0; i < filtroUnidadeSaude.length; i++) {
				buf.append("'").append(StringUtil.textoDB(filtroUnidadeSaude[i])).append("'");
				if (i < (filtroUnidadeSaude.length - 1)) {
					buf.append(",");
				}
			}
			buf.append(")");
		}

		// The opening and closing quotes sit outside the loop and the separator is "','", so
		// {"A","B"} becomes exr.exr_situacao in ('A','B').
		if (filtroSituacaoExames != null && filtroSituacaoExames.length > 0) {
			buf.append(" and exr.exr_situacao in ('");
			for (int i = 0; i < filtroSituacaoExames.length; i++) {
				buf.append(StringUtil.textoDB(filtroSituacaoExames[i]));
				if (i < (filtroSituacaoExames.length - 1)) {
					buf.append("','");
				}
			}
			buf.append("')");
		}

		if (filtroEmpresa != null && filtroEmpresa.length > 0) {
			buf.append(" and ent.ent_codigo in (");
			for (int i = 0; i < filtroEmpresa.length; i++) {
				buf.append("'").append(StringUtil.textoDB(filtroEmpresa[i])).append("'");
				if (i < (filtroEmpresa.length - 1)) {
					buf.append(",");
				}
			}
			buf.append(")");
		}

		if (apenasComResultado) {
			buf.append(" and todosexamesprontos(exr.fil_codigo, exr.req_codigo) ");
		}

		// At most one of these applies, in this order: requisition code, then requisition guide,
		// then exam guide. The requisition pair uses the filial argument as given, not the
		// default-filial fallback.
		if (requisicao != null) {
			buf.append(" and (req.fil_codigo, req.req_codigo) = (").append(filial).append(", ").append(requisicao).append(") ");
		} else if (guiaRequisicao != null) {
			buf.append(" and req.req_guia = '").append(StringUtil.textoDB(guiaRequisicao)).append("' ");
		} else if (guiaExame != null) {
			buf.append(" and exr.exr_guia = '").append(StringUtil.textoDB(guiaExame)).append("' ");
		}

		return buf.toString();
	}

	/**
	 * When isConsiderarAgendamento is true, deleted requisitions are no longer excluded. The date
	 * and hour bounds are inclusive, compare against the billing date and hour, and apply
	 * separately, so only a start date still works as an open-ended range.
	 */
	private String consideraAgendamento(boolean isConsiderarAgendamento) {
        StringBuilder buf = new StringBuilder();

		if (!isConsiderarAgendamento) {
			buf.append(" and req.req_excluida = false ");
		}

		if (!Funcoes.textoVazio(dataInicio)) {
			buf.append(" and req.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicio)).append("' ");
		}

		if (!Funcoes.textoVazio(dataFim)) {
			buf.append(" and req.req_dtfatura <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFim)).append("' ");
		}

		if (Funcoes.verificaHora(horaInicio)) {
			buf.append(" and req.req_horafatura >= '").append(horaInicio).append("' ");
		}

		if (Funcoes.verificaHora(horaFim)) {
			buf.append(" and req.req_horafatura <= '").append(horaFim).append("' ");
		}

		return buf.toString();
	}

	/**
	 * Returns a String typed as Object; StringBuilder.append(Object) uses its toString, so the
	 * text is added unchanged.
	 */
	private Object pesquisaExamesFatuados(boolean isConvenioRepasse, boolean trazerFaturados) {

		if(isConvenioRepasse) {
			return " and exr.exr_datafaturarepasse is null ";
		}else {
			return " and exr.exr_datafatura is null ";
		}

	}

	/**
	 * Lists every selected column that is not an aggregate, as the count() columns of the normal
	 * branch require. Output aliases such as guiaconferida, codigoCBHPM, codigoAMB, ordenacaoguia
	 * and tpp_porteconvenio appear by name, which PostgreSQL resolves to the matching select
	 * expressions. A column added to getCamposSelect needs an entry here too, unless it is an
	 * aggregate.
	 */
	private String getGroupBySelect(boolean isConvenioRepasse){

		StringBuilder buf = new StringBuilder();
		buf.append(" group by exr.fil_codigo            ,exr.req_codigo       ,exr.exa_codigo       	,con.con_codigo ");
		buf.append("         ,exr.mco_codigo       			,guiaconferida        ,exr.exr_codautorizacao ,tpp.tpp_valor ");
		buf.append("         ,con.con_razao             ,con.con_fantasia     ,med.med_nome         	,med.med_cpf ");
		buf.append("         ,med.med_conselho          ,med.med_crm          ,med.med_uf           	,exa.exa_descricao ");
		buf.append("         ,exr.exr_vlrexame          ,exr.exr_vlrchexame   ,exr.exr_vlrch        	,exr.exr_vlrmaterial ");
		buf.append("         ,exr.exr_vlrbalcaoconvenio	,exr.exr_data         ,exr.usr_codigo 				,ese.set_codigo , set_tipoalimentos");
		buf.append("         ,mco.mco_descricao         ,mco.mco_abreviatura  ,pac.pac_nome         	,req.req_data ");
		buf.append("         ,req.req_dtfatura          ,req.req_hora         ,req.req_horafatura     ,exr.exr_ordem ");
		buf.append("         ,req.col_codigo            ,req.des_codigo       ,req.sit_codigo 				,req.req_cartaosus       	,codigoCBHPM ");
		buf.append("         ,sit.sit_descricao         ,col.col_descricao    ,des.des_descricao    	,req.req_titular ");
		buf.append("         ,codigoAMB                 ,exr.exr_situacao     ,exr.exr_datacortesia 	,exr.exr_motivoprazo ");
		buf.append("         ,req.req_quarto       			,req.req_leito        ,req.ala_codigo 				,tpp_porteconvenio ");
		buf.append("         ,ala.ala_descricao         ,tpe.tpe_uco          ,tpe.tpe_tipocbhpm    	,tpp_valorconvenio ");
		buf.append("         ,tpe_codigoconvenio				,exr.exr_guia 				  ,exr.exr_deveguia 			  ,exr.exr_validadeguia ");
		buf.append("         ,mec.mec_codigooperadora   ,exr.exr_dataguia     ,fil.fil_cnpj           ,fil.fil_razaosocial ");
		buf.append("         ,tpe.tpe_tabelaans         ,fil.fil_codigo       ,med.med_cbo            ,pac.pac_codigo ");
		buf.append("         ,exr.exr_dataautorizacao   ,exr.exr_datavalidadeautorizacao              ,req.req_dataguia ");
		buf.append("         ,exr.met_codigo            ,con.lay_codigo       ,emc.emc_pagina         ,emc.emc_ordem ");
		buf.append("				 ,ordenacaoguia             ,fil.fil_cnes         ,exr.exa_codigopai      ,exr.mco_codigopai ");
		buf.append("         ,pac.pac_endereco          ,pac.pac_tipologradouroendereco               ,pac.pac_cep ");
		buf.append("         ,pac.bai_codigo            ,pac.cid_codigo       ,exa.exa_tipobpa 				,pac.pac_complemento ");
		buf.append("         ,pac.pac_numeroendereco    ,cid.cid_codigoibge   ,pac.pac_cartaosus			,cid.cid_nome, bai.bai_descricao ");
		buf.append("         ,pac.pac_cor 		  		    ,pac.nli_codigo								,pac.ein_codigo ");
		buf.append("         ,nac.nli_descricao 				,ein.ein_descricao ");

		// Insurer and price columns shared by both branches, written once with the normal-branch
		// aliases.
		StringBuilder aux = new StringBuilder();

		aux.append("         ,con.con_percpgto            ,con.con_fatfmaterial 	,con.con_faturarrecoleta ,con.con_multa ");
		aux.append("         ,con.con_bonus               ,con.con_acrescimo    	,con.con_tpcalcfatu   	 ,con.con_tpcalcch ");
		aux.append("         ,con.con_cobrmaterial        ,con.con_valorch      	,con.con_ordemfatura  	 ,con.con_titdep ");
		aux.append("         ,con.con_precosdiferenciados ,con.con_reajuste     	,con.con_fatfiliais   	 ,con.con_descontoporte ");
		aux.append("				 ,con.con_percpgtomaterial 		,con.con_descontouco 		,con.con_acrescimoporte  ,con.con_acrescimouco ");
		aux.append("				 ,con.con_faturaeletronica  	,dtp.tpp_porte          ,cpr.cpr_valor 					,cpr.cpr_percentual ");
		aux.append("         ,exr.exr_valorcusto 		      ,exr.exr_porte          ,exr.exr_valoruco        ,exr.exr_valorporte ");
		aux.append("         ,exr.exr_datafatura          ,exr.exr_naofaturar     ,con.con_agrupaambguia   ,con.con_mora ");
		aux.append("         ,dtp.dtp_valor               ,dtp.dtp_percentual     ,dtp.dtp_valor           ,dtp.dtp_percentual ");

        // dtm columns are grouped only when method pricing is on, matching the flag that adds the
        // dtm join.
        if (ParametrosGerais.getPrecoMetodologia()) {
            aux.append("         ,dtm.dtm_valor             ,dtm.dtm_percentual     ,dtm.dtm_valor           ,dtm.dtm_percentual ,dtm.tpp_porte ");
        }

		// The con/dtp/cpr version is appended for both branches; the pass-through branch then adds
		// a renamed copy, so its GROUP BY holds both sets.
		buf.append(aux.toString());

		if (isConvenioRepasse){
			// replaceAll takes a regular expression in which the dot matches any character, and
			// only entries written with the comma directly before the alias are renamed. Keep the
			// ",alias." spelling in aux for new entries.
			aux = new StringBuilder(aux.toString().replaceAll(",con.", ",conprinc."));
			aux = new StringBuilder(aux.toString().replaceAll(",dtp.", ",dtpprinc."));
			aux = new StringBuilder(aux.toString().replaceAll(",cpr.", ",cprprinc."));

			if(ParametrosGerais.getPrecoMetodologia()){
				aux = new StringBuilder(aux.toString().replaceAll(",dtm.", ",dtmprinc."));
			}

			// Renames exam cost, port and billing-date columns to their pass-through equivalents.
			// exr_valorporte is replaced before exr_porte; the exr_porte pattern does not match
			// inside the already renamed text, so each column is renamed once.
			aux = new StringBuilder(aux.toString().replaceAll("exr.exr_valorcusto", "exr.exr_valorcustorepasse"));
			aux = new StringBuilder(aux.toString().replaceAll("exr.exr_valoruco", "exr.exr_valorucorepasse"));
			aux = new StringBuilder(aux.toString().replaceAll("exr.exr_valorporte", "exr.exr_valorporterepasse"));
			aux = new StringBuilder(aux.toString().replaceAll("exr.exr_porte", "exr.exr_porterepasse"));
			aux = new StringBuilder(aux.toString().replaceAll("exr.exr_datafatura", "exr.exr_datafaturarepasse"));

			buf.append(aux.toString());

			// Grouping columns that only the pass-through branch selects; req_validadeguia and
			// ent_razaosocial are output names again.
			buf.append(" ,cre.cre_tipocalculo 			,req.req_guiarepasse					 ,req.req_matricularepasse					,req.req_validadeguiarepasse  ");
			buf.append(" ,req.req_deveguiarepasse		,req.req_nomeplanorepasse			 ,req.req_validadecarteirarepasse	  ,req.req_datarecebeuguiarepasse ");
			buf.append(" ,req.usr_codguiarepasse 		,req.req_guiaprincipalrepasse  ,conprinc.con_codigo 							,conprinc.con_razao ");
			buf.append(" ,conprinc.con_fantasia 		  ,aecprinc3.aec_ignorarmaterial ,req_validadeguia, ent_razaosocial ");

		}else{
            // Grouping columns that only the normal branch selects, including
            // con.con_examesporguia, which the exr_guia CASE reads.
            buf.append(" ,req.req_guia				   ,req.req_matricula		          ,req.req_validadeguia				,req.req_guiaprincipal ");
			buf.append(" ,req.req_deveguia				 ,req.req_nomeplano		            ,req.req_validadecarteira	    	,req.req_datarecebeuguia ");
			buf.append(" ,req.usr_codrecebeuguia ,aec3.aec_ignorarmaterial      ,con.con_examesporguia, ent.ent_razaosocial ");
		}

		return buf.toString();
	}

	/**
	 * Runs once, after the UNION, so it can only use output column names, and PostgreSQL takes
	 * those names from the first SELECT. That is why 'M' can sort on req_matricula although the
	 * pass-through branch selects req_matricularepasse. Each code ends with a comma so that
	 * con_codigo always follows; an unknown code sorts by con_codigo first. For example, 'G' with
	 * comprovante order 'A' gives order by ordenacaoguia, fil_codigo, req_codigo, con_codigo,
	 * exr_ordem, exa_codigo, mco_codigo.
	 */
	private String getOrderBySelect(String ordemFatura, boolean ordenacaoTiss) {
		StringBuilder buf = new StringBuilder();
		buf.append(" order by ");


		// A null code, as well as 'R', sorts by filial and requisition.
		if (ordemFatura == null || ordemFatura.equals("R")) {
			buf.append(" fil_codigo, req_codigo,");
		} else if (ordemFatura.equals("D")) {
			buf.append(" req_data, fil_codigo, req_codigo,");
		} else if (ordemFatura.equals("F")) {
			buf.append(" req_dtfatura, fil_codigo, req_codigo,");
		} else if (ordemFatura.equals("N")) {
			buf.append(" ordemPaciente, fil_codigo, req_codigo,");
		} else if (ordemFatura.equals("G")) {
			buf.append(" ordenacaoguia, fil_codigo, req_codigo,");
		} else if (ordemFatura.equals("M")) {
			buf.append(" req_matricula, fil_codigo, req_codigo,");
		} else if (ordemFatura.equals("E")) {
			buf.append(" med_nome, fil_codigo, req_codigo,");
		} else if (ordemFatura.equals("C")) {
			buf.append(" med_crm, fil_codigo, req_codigo,");
		} else if (ordemFatura.equals("X")) {
			buf.append(" req_data, exr_guia, fil_codigo, req_codigo,");
		} else if (ordemFatura.equals("T")) {
			buf.append(" des_codigo, fil_codigo, req_codigo,");
		} else if (ordemFatura.equals("P")) {
			buf.append(" req_data, pac_nome, fil_codigo, req_codigo,");
		} else if (ordemFatura.equals("S")) {
			buf.append(" set_tipoalimentos, req_data,pac_nome, fil_codigo, req_codigo, set_codigo,");
		}else if(ordemFatura.equals("W")){

			buf.append(" ent_razaosocial, fil_codigo, req_codigo, ");
		}else if(ordemFatura.equals("Z")){

			buf.append(" ent_razaosocial, ordemPaciente, fil_codigo, req_codigo,");
		}

		buf.append(" con_codigo ");

		// The system-wide receipt order decides how exams are ordered inside each requisition: 'A'
		// uses the exam order of the requisition, 'C' exam and material codes, and 'P' catalogue
		// page and position. Sorting by sector applies only when the order is not 'A'.
		if (ParametrosGerais.getOrdemComprovante().equals("A")) {
			buf.append(" ,exr_ordem, exa_codigo, mco_codigo ");
		} else {
			if(ParametrosGerais.getOrdenarSetor()) {
				buf.append(" ,set_codigo ");
			}
			if (ParametrosGerais.getOrdemComprovante().equals("C")) {
				buf.append(" ,exa_codigo, mco_codigo ");
			} else if (ParametrosGerais.getOrdemComprovante().equals("P")) {
				buf.append(" ,emc_pagina, emc_ordem, exa_codigo, mco_codigo ");
			}
		}

		return buf.toString();

	}

	/**
	 * Uses the same filial and insurer fallbacks as the WHERE builder and returns the insurer's
	 * con_ordemfatura. Without a filial or insurer, or when the insurer row does not exist, it
	 * returns "R"; a null column value is returned as null, which getOrderBySelect also treats as
	 * 'R'.
	 */
	public String getTipoOrdemFaturaConvenio(Statement st, String filial, String convenio) throws SQLException {



		String filialAux = filial == null ? Variaveis.filialPadrao : filial;
		String convenioAux = convenio == null ? (filtroConvenio != null && filtroConvenio.length != 0 ? filtroConvenio[0] : null) : convenio;

		if (filialAux != null &&
			convenioAux != null) {


			StringBuilder sb = new StringBuilder();
			sb.append(" select con_ordemfatura ");
			sb.append("   from convenios ");
			sb.append("  where fil_codigo = ").append(filialAux);
			sb.append("    and con_codigo = ").append(convenioAux);

			ResultSet rsFatura = Conexao.executeQuery(st, sb.toString());

			if (rsFatura.next()) {

			    return rsFatura.getString("con_ordemfatura");
			}
		}

		return "R";
	}

	/**
	 * con_faturaeletronica is read through StringUtil.getValor, first for faturamentoEletronico
	 * and then, inside that value, for ordenacaoTiss. The result is true only when that value is
	 * "true" in any letter case; a missing insurer, an empty value or any other text gives false.
	 */
	private boolean getOrdenacaoTiss(Statement st, String filial, String convenio) throws SQLException {
        String filialAux = filial == null ? Variaveis.filialPadrao : filial;
        String convenioAux = convenio == null ? (filtroConvenio != null && filtroConvenio.length != 0 ? filtroConvenio[0] : null) : convenio;
        if (filialAux != null && convenioAux != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(" select con_faturaeletronica ");
            sb.append("   from convenios ");
            sb.append("  where fil_codigo = ").append(filialAux);
            sb.append("    and con_codigo = ").append(convenioAux);
            ResultSet rsFatura = Conexao.executeQuery(st, sb.toString());

            if (rsFatura.next()) {
                String eletronico = rsFatura.getString("con_faturaeletronica");
                if (eletronico != null && !Funcoes.textoVazio(eletronico)) {
                    String conf = StringUtil.getValor(eletronico, "faturamentoEletronico");
                    if (conf != null && !Funcoes.textoVazio(conf)) {
                        conf = StringUtil.getValor(conf, "ordenacaoTiss");
                        if (conf != null && !Funcoes.textoVazio(conf)) {
                            return conf.toUpperCase().equalsIgnoreCase("TRUE");
                        }
                    }
                }
            }
        }
        return false;
    }

	public String[] getFiltroColeta() {
		return filtroColeta;
	}

	public void setFiltroColeta(String[] filtroColeta) {
		this.filtroColeta = filtroColeta;
	}

	public String[] getFiltroDestino() {
		return filtroDestino;
	}

	public void setFiltroDestino(String[] filtroDestino) {
		this.filtroDestino = filtroDestino;
	}

	public String[] getFiltroEstacao() {
		return filtroEstacao;
	}

	public void setFiltroEstacao(String[] filtroEstacao) {
		this.filtroEstacao = filtroEstacao;
	}

	/**
	 * The first element also serves as the insurer for the ordering and TISS lookups when
	 * sqlRequisicoes receives a null insurer.
	 */
	public String[] getFiltroConvenio() {
		return filtroConvenio;
	}

	public void setFiltroConvenio(String[] filtroConvenio) {
		this.filtroConvenio = filtroConvenio;
	}

	public String[] getFiltroSetor() {
		return filtroSetor;
	}

	public void setFiltroSetor(String[] filtroSetor) {
		this.filtroSetor = filtroSetor;
	}

	public String[] getFiltroGrupo() {
		return filtroGrupo;
	}

	public void setFiltroGrupo(String[] filtroGrupo) {
		this.filtroGrupo = filtroGrupo;
	}

	public String[] getFiltroMedicoConselho() {
		return filtroMedicoConselho;
	}

	public void setFiltroMedicoConselho(String[] filtroMedicoConselho) {
		this.filtroMedicoConselho = filtroMedicoConselho;
	}

	public String[] getFiltroMedicoCrm() {
		return filtroMedicoCrm;
	}

	public void setFiltroMedicoCrm(String[] filtroMedicoCrm) {
		this.filtroMedicoCrm = filtroMedicoCrm;
	}

	public String[] getFiltroMedicoUF() {
		return filtroMedicoUF;
	}

	public void setFiltroMedicoUF(String[] filtroMedicoUF) {
		this.filtroMedicoUF = filtroMedicoUF;
	}

	public String[] getFiltroSituacao() {
		return filtroSituacao;
	}

	public void setFiltroSituacao(String[] filtroSituacao) {
		this.filtroSituacao = filtroSituacao;
	}

	public String[] getFiltroSituacaoExames() {
		return filtroSituacaoExames;
	}

	public void setFiltroSituacaoExames(String[] filtroSituacaoExames) {
		this.filtroSituacaoExames = filtroSituacaoExames;
	}

	public String[] getFiltroPaciente() {
		return filtroPaciente;
	}

	public void setFiltroPaciente(String[] filtroPaciente) {
		this.filtroPaciente = filtroPaciente;
	}

	public String[] getFiltroExame() {
		return filtroExame;
	}

	public void setFiltroExame(String[] filtroExame) {
		this.filtroExame = filtroExame;
	}

	public String[] getFiltroUnidadeSaude() {
		return filtroUnidadeSaude;
	}

	public void setFiltroUnidadeSaude(String[] filtroUnidadeSaude) {
		this.filtroUnidadeSaude = filtroUnidadeSaude;
	}

	public String[] getFiltroEmpresa() {
		return filtroEmpresa;
	}

	public void setFiltroEmpresa(String[] filtroEmpresa) {
		this.filtroEmpresa = filtroEmpresa;
	}

	public String getDataInicio() {
		return dataInicio;
	}

	public void setDataInicio(String dataInicio) {
		this.dataInicio = dataInicio;
	}

	public String getDataFim() {
		return dataFim;
	}

	public void setDataFim(String dataFim) {
		this.dataFim = dataFim;
	}

	public String getHoraInicio() {
		return horaInicio;
	}

	public void setHoraInicio(String horaInicio) {
		this.horaInicio = horaInicio;
	}

	public String getHoraFim() {
		return horaFim;
	}

	public void setHoraFim(String horaFim) {
		this.horaFim = horaFim;
	}

	public boolean isApenasConferidas() {
		return apenasConferidas;
	}

	public void setApenasConferidas(boolean apenasConferidas) {
		this.apenasConferidas = apenasConferidas;
	}

	public boolean isVerificarConferidos() {
		return isVerificarConferidos;
	}

	public void setVerificarConferidos(boolean isVerificarConferidos) {
		this.isVerificarConferidos = isVerificarConferidos;
	}

	public boolean isApenasComResultado() {
		return apenasComResultado;
	}

	public void setApenasComResultado(boolean apenasComResultado) {
		this.apenasComResultado = apenasComResultado;
	}

	/**
	 * Combined with the sqlRequisicoes argument: either one set to true keeps exams flagged
	 * exr_naofaturar.
	 */
	public boolean isExibirNaoFaturar() {
		return isExibirNaoFaturar;
	}

	public void setExibirNaoFaturar(boolean isExibirNaoFaturar) {
		this.isExibirNaoFaturar = isExibirNaoFaturar;
	}

	/**
	 * Returns the insurer IN clause from the latest query build, or the earlier value when that
	 * build had no filial or insurer.
	 */
	public String getTextoFiltroConvenio() {
		return textoFiltroConvenio;
	}

	public void setTextoFiltroConvenio(String textoFiltroConvenio) {
		this.textoFiltroConvenio = textoFiltroConvenio;
	}

    /**
     * Adds one totals row for the invoice code and requisition. fil_codigo takes the filialPadrao
     * argument and fil_kodigo the requisition's filial from dados, which are the same keys that
     * buscaPorCodigo and update use. Each amount is turned into text with String.valueOf and
     * passed through Funcoes.limpaDecimal before it goes into the SQL. The statement runs on
     * Conexao.getStatement(), not on the Statement passed to the query builders.
     */
    public void insert(String codigo, String filialPadrao, DadosFaturamento dados) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.delete(0, buf.length());
		buf.append(" insert ");
        buf.append("   into faturarequisicao (fil_codigo ");
		buf.append("                         ,fil_kodigo ");
		buf.append("                         ,fat_codigo ");
		buf.append("                         ,req_codigo ");
		buf.append("                         ,con_codigo ");
		buf.append("                         ,fre_total ");
		buf.append("                         ,fre_totalch ");
		buf.append("                         ,fre_totalexames ");
		buf.append("                         ,fre_totalmateriais) ");
		buf.append(" values (").append(filialPadrao);
        buf.append("        ,").append(String.valueOf(dados.getCodigoFilial()));
		buf.append("        ,").append(codigo);
        buf.append("        ,").append(dados.getRequisicao());
        buf.append("        ,").append(dados.getCodigoConvenio());
        buf.append("        ,").append(Funcoes.limpaDecimal(String.valueOf(dados.getValorTotal())));
        buf.append("        ,").append(Funcoes.limpaDecimal(String.valueOf(dados.getValorTotalCH())));
        buf.append("        ,").append(Funcoes.limpaDecimal(String.valueOf(dados.getValorTotalExames())));
        buf.append("        ,").append(Funcoes.limpaDecimal(String.valueOf(dados.getValorTotalMateriais()))).append(") ");
		Conexao.execute(filialPadrao, Conexao.getStatement(), buf.toString());
    }

    /**
     * Looks up the totals row for an invoice and requisition. It returns null when no row matches;
     * if several match, the last one read wins. The invoice number comes from the codigo argument
     * through Integer.valueOf, so a non-numeric code throws NumberFormatException. SQL NULL totals
     * come back as null BigDecimals.
     */
    public FaturaRequisicaoVO buscaPorCodigo(String codigo, String filialPadrao, DadosFaturamento dados) throws SQLException {
		StringBuilder buf_faturaExame = new StringBuilder();
		 buf_faturaExame.delete(0, buf_faturaExame.length());
		 buf_faturaExame.append(" select fat_codigo, req_codigo, fre_totalmateriais, fre_totalexames, ");
		 buf_faturaExame.append(" fre_totalch, fre_total, con_codigo ");
	     buf_faturaExame.append(" from faturarequisicao where ");
		 buf_faturaExame.append("fil_codigo = ").append(filialPadrao);
        buf_faturaExame.append(" and fil_kodigo = ").append(String.valueOf(dados.getCodigoFilial()));
        buf_faturaExame.append(" and req_codigo = ").append(dados.getRequisicao());
		 buf_faturaExame.append(" and fat_codigo = ").append(codigo);
		 ResultSet rs_faturaRequisicao = Conexao.executeQuery(Conexao.getStatement(), buf_faturaExame.toString());
		 FaturaRequisicaoVO faturaRequisicao = null;
		 while (rs_faturaRequisicao.next()) {
			 faturaRequisicao = new FaturaRequisicaoVO();
			 ConvenioVO convenio = new ConvenioVO();
			 convenio.setCodigo(rs_faturaRequisicao.getInt("con_codigo"));
			 faturaRequisicao.setConvenio(convenio);
			 faturaRequisicao.setFatura(Integer.valueOf(codigo));
			 RequisicaoVO requisicaoVO = new RequisicaoVO();
			 requisicaoVO.setCodigo(rs_faturaRequisicao.getInt("req_codigo"));
			 faturaRequisicao.setRequisicao(requisicaoVO);
			 faturaRequisicao.setTotalCh(rs_faturaRequisicao.getBigDecimal("fre_totalch"));
			 faturaRequisicao.setTotal(rs_faturaRequisicao.getBigDecimal("fre_total"));
			 faturaRequisicao.setTotalExames(rs_faturaRequisicao.getBigDecimal("fre_totalexames"));
			 faturaRequisicao.setTotalMateriais(rs_faturaRequisicao.getBigDecimal("fre_totalmateriais"));
		 }
		 return faturaRequisicao ;
    }

    /**
     * Adds the amounts in dados to the stored totals and writes the sums, for example 100.00
     * stored plus 25.50 new gives fre_total 125.50. faturaRequisicao must be non-null with
     * non-null totals, usually from buscaPorCodigo for the same keys; a null total throws
     * NullPointerException in add. Calling it twice with the same data adds the amounts twice.
     */
    public void update(String codigo, String filialPadrao, DadosFaturamento dados, FaturaRequisicaoVO faturaRequisicao) throws SQLException {
		 StringBuilder buf_faturaRequisicao = new StringBuilder();
		 buf_faturaRequisicao.delete(0, buf_faturaRequisicao.length());
		 buf_faturaRequisicao.append(" update ");
		 buf_faturaRequisicao.append(" faturarequisicao ");
		 buf_faturaRequisicao.append(" set fre_total = ").append(Funcoes.limpaDecimal(String.valueOf(faturaRequisicao.getTotal().add(dados.getValorTotal()))));
		 buf_faturaRequisicao.append(" ,fre_totalch = ").append(Funcoes.limpaDecimal(String.valueOf(faturaRequisicao.getTotalCh().add(dados.getValorTotalCH()))));
		 buf_faturaRequisicao.append(" ,fre_totalexames = ").append(Funcoes.limpaDecimal(String.valueOf(faturaRequisicao.getTotalExames().add(dados.getValorTotalExames()))));
		 buf_faturaRequisicao.append(" ,fre_totalmateriais = ").append(Funcoes.limpaDecimal(String.valueOf(faturaRequisicao.getTotalMateriais().add(dados.getValorTotalMateriais()))));
		 buf_faturaRequisicao.append(" where ");
		 buf_faturaRequisicao.append("fil_codigo = ").append(filialPadrao);
        buf_faturaRequisicao.append(" and fil_kodigo = ").append(String.valueOf(dados.getCodigoFilial()));
        buf_faturaRequisicao.append(" and req_codigo = ").append(dados.getRequisicao());
		 buf_faturaRequisicao.append(" and fat_codigo = ").append(codigo);
		 Conexao.execute(filialPadrao, Conexao.getStatement(), buf_faturaRequisicao.toString());
    }
}
