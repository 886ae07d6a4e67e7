/*
 * Builds and runs the SQL for a report of requisitions marked as conferred, where
 * req_dataguiaconferida or usr_codguiaconferida is set, with one row per non-deleted exam joined
 * to patient, doctor, convenio, sector, destination, collection and branch data. Callers set
 * filter arrays, date bounds and the order code through the setters, then call recuperarDados,
 * which joins the select, from, where and order by fragments in that order. The filters live in
 * instance fields and are read only when the SQL is built. getLayoutRelatorio reads the stored
 * report layout separately, and verificarMultiguias hands a per-requisition check to RecepcaoUtil.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento.relatoriorequisicoesconferidas;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Each setter overwrites one criterion and the values stay in place between calls, so a reused
 * instance keeps its earlier filters and order until they are set again.
 */
public class RelatorioRequisicoesConferidasDao {

	/**
	 * Branch codes for the r.fil_codigo filter; filialIn replaces a null or empty array with the
	 * default branch, so the branch condition is always present.
	 */
	private String[] filiaisSelecionadas;
	/**
	 * For this array and the five below, null or empty means no condition for that column;
	 * otherwise the values are inlined into an IN list.
	 */
	private String[] conveniosSelecionados;
	private String[] situacoesSelecionadas;
	private String[] destinosSelecionados;
	private String[] coletasSelecionadas;
	private String[] setoresSelecionados;
	private String[] pacientesSelecionados;

	/**
	 * Date bounds kept as text; dataBetween uses each one only when it is non-empty and passes
	 * Funcoes.verificaData, and ignores it otherwise.
	 */
	private String dataInicialInformada;
	private String dataFinalInformada;
	/**
	 * Order code read by getSqlOrderBy; as an int field it defaults to 0, which orders by
	 * convenio, requisition and exam.
	 */
	private int ordemSelecionada;

	/**
	 * Looks up the stored layout text for a report code in relatoriosistema; the code is a long
	 * appended straight into the query text.
	 */
	public String getLayoutRelatorio(long codigoModuloAcesso) throws SQLException {
		// Stays empty when no row matches, so callers get "" rather than null for an unknown code.
		String layout = "";

		StringBuilder builder = new StringBuilder();
		builder.append("select rel_xml from relatoriosistema where rel_codigo = ");
		builder.append(codigoModuloAcesso);

		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), builder.toString());

		// Only the first row is read; if several rows share the code, the rest are ignored.
		if (rs.next()) {
			layout = rs.getString("rel_xml");
		}

		return layout;
	}

	/**
	 * Returns the open ResultSet from a new statement; the statement is not closed here because
	 * closing it would also close the result the caller still has to read.
	 */
	public ResultSet recuperarDados() throws SQLException {
		Statement st = Conexao.getStatement();
		return Conexao.executeQuery(st, getSqlRelatorio());
	}

	/**
	 * The order of the fragments matters: each one relies on the aliases and the leading keyword
	 * set up by the one before it, and getSqlWhere starts its filters with a condition that has no
	 * leading "and".
	 */
	private String getSqlRelatorio() {
		StringBuilder sqlRelatorio = new StringBuilder();
		sqlRelatorio.append(getSqlSelect());
		sqlRelatorio.append(getSqlFrom());
		sqlRelatorio.append(getSqlWhere());
		sqlRelatorio.append(getSqlOrderBy());
		return sqlRelatorio.toString();
	}

	/**
	 * Every select line ends with ", " except the last one (usuarioConferencia), so a new column
	 * added at the end has to move the trailing comma.
	 */
	private String getSqlSelect() {
		StringBuilder sqlSelect = new StringBuilder("select ");

		sqlSelect.append("r.req_codigo as codRequisicao, r.req_data as dataRequisicao, r.req_dtfatura as dataFaturaRequisicao, ");
		sqlSelect.append("r.req_urgente as urgenteRequisicao, r.req_dataentregaprev as dataEntregaRequisicao, r.req_dclinicos as dadosClinicosRequisicao, ");
		sqlSelect.append("r.req_notacaixa as notaCaixaRequisicao, r.req_obs as observacaoRequisicao, r.req_totpago as totalPagoRequisicao, ");
		sqlSelect.append("r.req_total as totalRequisicao, r.req_totaltaxa as totalTaxaRequisicao, r.req_horaentregaprev as horaEntregaRequisicao, ");
		sqlSelect.append("r.req_horafatura as horaFaturaRequisicao, r.req_hora as horaRequisicao, r.req_gestante as gestanteRequisicao, ");
		sqlSelect.append("r.req_dum as dumRequisicao, r.req_matricula as matriculaRequisicao, r.req_anomes as anomesIdadeRequisicao, ");
		sqlSelect.append("r.req_idade as idadeRequisicao, r.req_avisarpaciente as avisarPacienteRequisicao, r.req_senhaweb as senhaWebRequisicao, ");
		sqlSelect.append("r.req_titular as titularRequisicao, r.req_altura as alturaRequisicao, r.req_peso as pesoRequisicao, ");
		sqlSelect.append("r.req_vlracrescimo as valorAcrescimoRequisicao, r.req_acrescimo as percentualAcrescimoRequisicao, r.req_vlrdesconto as valorDescontoRequisicao, ");
		sqlSelect.append("r.req_desconto as percentualDescontoRequisicao, r.req_telacoleta as coletadoRequisicao, r.req_datarequisicao as dataAberturaRequisicao, ");
		sqlSelect.append("r.req_neonato as neonatoRequisicao, r.req_validadeguia as validadeGuiaRequisicao, r.req_guia as guiaRequisicao, ");
		sqlSelect.append("r.req_tipoultpagamento as tipoUltimoPagamentoRequisicao, r.req_complementodestino as complementoDestinoRequisicao, r.req_quarto as quartoRequisicao, ");
		sqlSelect.append("r.req_leito as leitoRequisicao, er.exr_situacao as situacaoExameRequisicao, er.exr_entrpara as entregueParaExameRequisicao, ");
		sqlSelect.append("er.exr_dataassina as dataAssinaturaExameRequisicao, er.exr_datadigita as dataDigitacaoExameRequisicao, er.exr_datamaterial as dataColeta, ");
		sqlSelect.append("er.exr_dataentreguerst as dataEntregueExameRequisicao, er.exr_datarecoleta as dataRecoletaExameRequisicao, er.exr_motivorecoleta as motivoRecoletaExameRequisicao, ");
		sqlSelect.append("er.exr_datarepeticao as dataRepeticaoExameRequisicao, er.exr_dataetqtriagem as dataEtiquetaTriagemExameRequisicao, er.exr_naofaturar as naoFaturarExameRequisicao, ");
		// A null exam urgency flag is reported as false instead of null.
		sqlSelect.append("coalesce(er.exr_urgente, false) as urgenteExameRequisicao, er.exr_dataimpresso as dataImpressaoExameRequisicao, er.exr_datafatura as dataFaturaExameRequisicao, ");

		// Recupera o Valor Total de cada Exame da Requisição
		sqlSelect.append("calculaprecototalexamerequisicao(r.fil_codigo, r.con_codigo, r.req_codigo, er.exa_codigo, er.mco_codigo, true, false, true, er.exr_vlrchexame, er.exr_vlrch, er.exr_valorporte, er.exr_valorcusto, er.exr_valoruco, er.exr_vlrbalcaoconvenio, er.exr_datafatura IS NOT NULL OR er.usr_codfatura IS NOT NULL, er.exr_vlrmaterial, er.exr_vlrbalcaoconvenio, conv.con_precosdiferenciados, conv.con_reajuste, conv.con_cobrmaterial, conv.con_percpgtomaterial, conv.con_percpgto, conv.con_tpcalcfatu, conv.con_tpcalcch, conv.con_perguntarpercbalcao, conv.con_acrescimo, conv.con_bonus, conv.tpe_codigo, conv.con_acrescimoporte, conv.con_acrescimouco, conv.con_descontoporte, conv.con_descontouco, conv.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", er.met_codigo") .append(") as valorTotalExameRequisicao, "); 

		// Recupera o Valor a Faturar de cada Exame da Requisição
		sqlSelect.append("calculaprecototalexamerequisicao(r.fil_codigo, r.con_codigo, r.req_codigo, er.exa_codigo, er.mco_codigo, false, true, true, er.exr_vlrchexame, er.exr_vlrch, er.exr_valorporte, er.exr_valorcusto, er.exr_valoruco, er.exr_vlrbalcaoconvenio, er.exr_datafatura IS NOT NULL OR er.usr_codfatura IS NOT NULL, er.exr_vlrmaterial, er.exr_vlrbalcaoconvenio, conv.con_precosdiferenciados, conv.con_reajuste, conv.con_cobrmaterial, conv.con_percpgtomaterial, conv.con_percpgto, conv.con_tpcalcfatu, conv.con_tpcalcch, conv.con_perguntarpercbalcao, conv.con_acrescimo, conv.con_bonus, conv.tpe_codigo, conv.con_acrescimoporte, conv.con_acrescimouco, conv.con_descontoporte, conv.con_descontouco, conv.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", er.met_codigo").append(") as valorFaturarExameRequisicao, ");

		// The stored exam value and CH value are selected next to values recalculated by database
		// functions, so the report can show both the original and the computed figures.
		sqlSelect.append("er.exr_vlrexame as valorExame, er.exr_vlrchexame as valorCHExameExameRequisicaoOriginal, ");
		// CH of the exam recalculated by a database function from branch, convenio, requisition,
		// exam and mco_codigo, next to the stored exr_vlrchexame.
		sqlSelect.append("calculachexamerequisicao( r.fil_codigo, r.con_codigo, r.req_codigo, er.exa_codigo, er.mco_codigo) as valorCHExameExameRequisicao, ");
		sqlSelect.append("er.exr_matexterno as materialExternoExameRequisicao, er.exr_dataentregaprev as dataEntregaExameRequisicao, er.exr_interfaciado as interfaceadoExameRequisicao, ");
		// valorCHExameRequisicaoOriginal is the stored exr_vlrch; the convenio-based recalculation
		// that follows is returned as valorCHExameRequisicao.
		sqlSelect.append("er.exr_lotereag as loteReagenteExameRequisicao, er.exr_quantreag as quantidadeReagenteExameRequisicao, er.exr_vlrch as valorCHExameRequisicaoOriginal, ");
		
		
		// valor da CH calculado conforme o convênio
		sqlSelect.append("calculachconvenio(r.fil_codigo, r.con_codigo, r.req_codigo, er.exa_codigo, er.mco_codigo) as valorCHExameRequisicao, ");
		
		
		sqlSelect.append("er.exr_vlrmaterial as valorMaterialExameRequisicao, er.exr_vlrbalcaoconvenio as valorPagoBalcaoExameRequisicao, er.exr_datamapa as dataImpressaoMapaExameRequisicao, ");
		sqlSelect.append("er.exr_codautorizacao as codigoAutorizacaoExameRequisicao, er.exr_data as dataInsercaoExameRequisicao, er.exr_obs as observacaoExameRequisicao, ");
		sqlSelect.append("er.exr_datacortesia as dataCortesiaExameRequisicao, er.exr_serialreag as serialReagenteExameRequisicao, er.exr_autorizar as autorizarExameRequisicao, ");
		// Uses the fasting interval when it is set and falls back to the fasting time otherwise,
		// formatting either one as HH24:MI text.
		sqlSelect.append("CASE WHEN er.exr_intervalojejum IS NULL THEN TO_CHAR(er.exr_tempojejum, 'HH24:MI') ELSE TO_CHAR(er.exr_intervalojejum, 'HH24:MI') END AS tempoJejumExameRequisicao, ");
		sqlSelect.append("er.exr_descricaomaterial as descricaoMaterialInformadoExameRequisicao, er.exr_motivoprazo as observacaoPrazoCarenciaExameRequisicao, r.req_deveguia as deveGuiaRequisicao, ");
		sqlSelect.append("er.exr_deveguia as deveGuiaExameRequisicao, er.exr_dataguia as dataGuiaExameRequisicao, er.exr_guia as numeroGuia, ");
		// codigosMultiGuias is a constant text column added here so the result carries that name;
		// this query never fills it.
		sqlSelect.append("er.exr_validadeguia as validadeGuia, er.exr_avisarentrega as avisarPacienteExameRequisicao, '' as codigosMultiGuias, ");
		sqlSelect.append("usrrequisicao.usr_codigo as codigoUsuarioRequisicao, usrrequisicao.usr_nome as nomeUsuarioRequisicao, usrabertura.usr_codigo as codigoUsuarioAberturaRequisicao, ");
		sqlSelect.append("usrabertura.usr_nome as nomeUsuarioAberturaRequisicao, ");

		// Destination and collection data come from left joins, so these columns are null when the
		// requisition has no matching destino or coletas row.
		sqlSelect.append("destino.des_codigo as codigoDestino, destino.des_descricao as descricaoDestino, destino.des_impressora as impressoraDestino, ");
		sqlSelect.append("destino.des_naoimprimir as naoImprimirDestino, destino.des_cep as cepDestino, destino.des_complemento as complementoDestino, ");
		sqlSelect.append("destino.des_endereco as enderecoDestino, destino.des_fone as foneDestino, destino.des_enviarweb as enviarWebDestino, ");
		sqlSelect.append("ciddestino.cid_codigo as codigoCidadeDestino, ciddestino.cid_nome as descricaoCidadeDestino, ciddestino.cid_uf as estadoCidadeDestino, ");

		sqlSelect.append("coleta.col_codigo as codigoColeta, coleta.col_descricao as descricaoColeta, coleta.col_complemento as complementoColeta, ");
		sqlSelect.append("coleta.col_cep as cepColeta, coleta.col_endereco as enderecoColeta, coleta.col_fone as foneColeta, ");
		sqlSelect.append("cidcoleta.cid_codigo as codigoCidadeColeta, cidcoleta.cid_nome as descricaoCidadeColeta, cidcoleta.cid_uf as estadoCidadeColeta, ");

		// Sector columns come through examesetor rows flagged ese_default, so an exam with no
		// default sector gets nulls here.
		sqlSelect.append("setor.set_codigo as codigoSetor, setor.set_descricao as descricaoSetor, setor.set_responsavel as responsavelSetor, ");
		sqlSelect.append("setor.set_sigla as siglaSetor, setor.set_cor as corSetor, usrsetor.usr_codigo as codigoUsuarioSetor, ");
		sqlSelect.append("usrsetor.usr_nome as nomeUsuarioSetor, conv.con_codigo as codigoConvenio, conv.con_razao as razaoSocialConvenio, ");
		sqlSelect.append("conv.con_fantasia as fantasiaConvenio, conv.con_cnpjcpf as cnpjConvenio, conv.con_observ as observacaoConvenio, ");
		sqlSelect.append("conv.con_tppgto as tipoPagamentoConvenio, conv.con_fatfmaterial as faturarFaltaMaterialConvenio, conv.con_descexame as habilitarDescontoConvenio, ");
		sqlSelect.append("conv.con_norma as normaConvenio, conv.con_multa as multaConvenio, conv.con_mora as moraConvenio, ");
		sqlSelect.append("conv.con_fatfiliais as faturarFiliaisConvenio, conv.con_nr1via as quantidade1ViaConvenio, conv.con_nrexames as numeroExamesConvenio, ");
		sqlSelect.append("conv.con_viasfatura as viasFaturaConvenio, conv.con_impbloqueto as imprimirBloquetoConvenio, conv.con_nr2via as quantidade2ViaConvenio, ");
		sqlSelect.append("conv.con_tpcalcfatu as tipoCalculoFaturaConvenio, coalesce(conv.con_percpgto, 0) as percentualBalcaoConvenio, ");
		sqlSelect.append("conv.con_cobrexame as cobrarExameBalcaoConvenio, conv.con_inscrest as inscricaoEstadualConvenio, conv.con_titdep as titularDependenteConvenio, ");
		sqlSelect.append("conv.con_maskcart as mascaraCarteiraConvenio, conv.con_contato as contatoConvenio, conv.con_informarmat as obrigaMatriculaConvenio, ");
		sqlSelect.append("conv.con_cep as cepConvenio, conv.con_complemento as complementoConvenio, conv.con_endereco as enderecoConvenio, ");
		sqlSelect.append("conv.con_numeroendereco as numeroEnderecoConvenio, conv.con_tipologradouroendereco as tipoLogradouroConvenio, ");
		sqlSelect.append("conv.con_numeroendcobranca as numeroEnderecoCobrancaConvenio, conv.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio, ");
		sqlSelect.append("conv.con_cepcobranca as cepCobrancaConvenio, conv.con_complcobranca as complementoCobrancaConvenio, ");
		sqlSelect.append("conv.con_endcobranca as enderecoCobrancaConvenio, conv.con_fax as faxConvenio, conv.con_fone as foneConvenio, ");
		sqlSelect.append("conv.con_valorfilme as valorFilmeConvenio, conv.con_valorch as valorCHConvenio, conv.con_site as siteConvenio, ");
		sqlSelect.append("conv.con_email2 as email2Convenio, conv.con_email1 as email1Convenio, conv.con_tpcalcch as tipoCalculoCHConvenio, ");
		sqlSelect.append("conv.con_inscmunic as inscricaoMunicipalConvenio, conv.con_bonus as percentualBonusConvenio, conv.con_senhaweb as senhaWebConvenio, ");
		sqlSelect.append("conv.con_acrescimo as percentualAcrescimoConvenio, conv.con_validadeguia as obrigaValidadeGuiaConvenio, conv.con_proibidoweb as proibidoWebConvenio, ");
		sqlSelect.append("conv.con_diasvalidade as diasValidadeGuia, conv.con_codigoguia as obrigaGuiaConvenio, conv.con_cobrmaterial as cobrarMateriaisConvenio, ");
		sqlSelect.append("conv.con_ordemfatura as ordemFaturaConvenio, cid.cid_codigo as codigoCidadeConvenio, cid.cid_nome as descricaoCidadeConvenio, ");
		// The usr alias is joined on usr_codguiaconferida, so these two columns name the user who
		// conferred the guide.
		sqlSelect.append("cid.cid_uf as estadoCidadeConvenio, usr.usr_codigo as codigoUsuarioGuiaConferida, usr.usr_nome as nomeUsuarioGuiaConferida, ");

		sqlSelect.append("er.exa_codigo as codExame, exa.exa_descricao as descricaoExame, exa.exa_sexo as sexoExame, ");
		sqlSelect.append("exa.exa_horaentrada as horaEntradaExame, exa.exa_horasaida as horaSaidaExame, exa.exa_proibido as proibidoExame, ");
		sqlSelect.append("exa.exa_idademax as idadeMaximaExame, exa.exa_idademin as idadeMinimaExame, exa.exa_idademaxtipo as tipoIdadeMaximaExame, ");
		sqlSelect.append("exa.exa_idademintipo as tipoIdadeMinimaExame, exa.exa_proibidoweb as proibidoWebExame, exa.exa_qtdeamostras as quantidadeAmostrasExame, ");

		sqlSelect.append("sit.sit_codigo as codigoSituacao, sit.sit_descricao as descricaoSituacao, pac.pac_codigo as codigoPaciente, ");
		sqlSelect.append("pac.pac_nome as nomePaciente, pac.pac_nomesocial as nomeSocialPaciente, pac.pac_datanasc as dataNascimentoPaciente, ");
		sqlSelect.append("pac.pac_sexo as sexoPaciente, pac.pac_vip as vipPaciente, pac.pac_grpsangue as grupoSanguineoPaciente, ");
		sqlSelect.append("pac.pac_fatorrh as fatorrhPaciente, pac.pac_fatordu as fatorduPaciente, pac.pac_cor as corPaciente, ");
		sqlSelect.append("pac.pac_observ as observacaoPaciente, pac.pac_dadoclinico as dadosClinicosPaciente, pac.pac_peso as pesoPaciente, ");
		sqlSelect.append("pac.pac_altura as alturaPaciente, pac.pac_matricconv as matriculaConvenioPaciente, pac.pac_titularconv as titularConvenioPaciente, ");
		sqlSelect.append("pac.pac_profissao as profissaoPaciente, pac.pac_fumante as fumantePaciente, pac.pac_diabetico as diabeticoPaciente, ");
		sqlSelect.append("pac.pac_rg as rgPaciente, pac.pac_cpf as cpfPaciente, pac.pac_estcivil as estadoCivilPaciente, ");
		sqlSelect.append("pac.pac_numfilho as numeroFilhosPaciente, pac.pac_datahora as dataHoraCadastroPaciente, pac.pac_dum as dumPaciente, ");
		sqlSelect.append("pac.pac_fax as faxPaciente, pac.pac_celular as celularPaciente, pac.pac_fonecomercial as foneComercialPaciente, ");
		sqlSelect.append("pac.pac_fone as fonePaciente, pac.pac_cep as cepPaciente, pac.pac_complemento as complementoPaciente, ");
		sqlSelect.append("pac.pac_endereco as enderecoPaciente, pac.pac_numeroendereco as numeroEnderecoPaciente, pac.pac_email as emailPaciente, ");
		sqlSelect.append("pac.pac_tipologradouroendereco as tipoLogradouroPaciente, pac.pac_anomes as anomesIdadePaciente, ");
		sqlSelect.append("pac.pac_idade as idadePaciente, pac.pac_fonecontato as foneContatoPaciente, pac.pac_nomecontato as contatoPaciente, ");
		sqlSelect.append("pac.pac_mae as maePaciente, pac.pac_pai as paiPaciente, cidpaciente.cid_codigo as codigoCidadePaciente, ");
		sqlSelect.append("cidpaciente.cid_nome as descricaoCidadePaciente, cidpaciente.cid_uf as estadoCidadePaciente, baipaciente.bai_codigo as codigoBairroPaciente, ");
		sqlSelect.append("baipaciente.bai_descricao as descricaoBairroPaciente, med.med_conselho as conselhoMedico, med.med_crm as crmMedico, ");
		sqlSelect.append("med.med_uf as ufMedico, med.med_nome as nomeMedico, med.med_abrev as abreviaturaMedico, ");
		sqlSelect.append("med.med_observ as observacaoMedico, med.med_tipo as tipoMedico, med.med_comissao as comissaoMedico, ");
		sqlSelect.append("med.med_cep as cepMedico, med.med_complemento as complementoMedico, med.med_endereco as enderecoMedico, ");
		sqlSelect.append("med.med_celular as celularMedico, med.med_fax as faxMedico, med.med_numeroendereco as numeroEnderecoMedico, ");
		sqlSelect.append("med.med_tipologradouroendereco as tipoLogradouroMedico, med.med_fone as foneMedico, med.med_email as emailMedico, ");
		sqlSelect.append("med.med_site as siteMedico, med.med_senhaweb as senhaWebMedico, filial.fil_codigo as codigoFilial, ");
		sqlSelect.append("filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, ");
		sqlSelect.append("filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, ");
		sqlSelect.append("filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, ");
		sqlSelect.append("filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, ");
		sqlSelect.append("cidadefilial.cid_uf as estadoCidadeFilial, bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial, ");

		// The AMB code comes from the price table detail for the convenio's tpe_codigo and the
		// exam's exa_codigo and mco_codigo; it is null when there is no such detail row.
		sqlSelect.append("detalhetabela.dtp_codamb as codigoamb, ");

		// Conference date and user are selected raw; the where clause needs at least one of them
		// to be non-null.
		sqlSelect.append("r.req_dataguiaconferida as dataConferencia, ");
		sqlSelect.append("r.usr_codguiaconferida as usuarioConferencia ");

		return sqlSelect.toString();
	}

	/**
	 * requisicao to examerequisicao is the only inner join, so a requisition without exam rows
	 * never appears; every other table is a left join and can leave its columns null.
	 */
	private String getSqlFrom() {
		StringBuilder sqlFrom = new StringBuilder("from ");
		sqlFrom.append("requisicao r ");
		sqlFrom.append("join examerequisicao er on r.fil_codigo = er.fil_codigo and r.req_codigo = er.req_codigo ");
		sqlFrom.append("left join exames exa on er.fil_codigo = exa.fil_codigo and er.exa_codigo = exa.exa_codigo ");
		sqlFrom.append("left join convenios conv on r.fil_codigo = conv.fil_codigo and r.con_codigo = conv.con_codigo ");
		// Doctors match on branch plus the conselho, CRM and UF triple stored on the requisition.
		sqlFrom.append("left join medico med on r.fil_codigo = med.fil_codigo and r.med_conselho = med.med_conselho and r.med_crm = med.med_crm and r.med_uf = med.med_uf ");
		// Only examesetor rows with ese_default = true are joined, and the setor and usrsetor
		// joins below hang off this one.
		sqlFrom.append("left join examesetor es on er.fil_codigo = es.fil_codigo and er.exa_codigo = es.exa_codigo and es.ese_default = true ");
		sqlFrom.append("left join situacao sit on r.fil_codigo = sit.fil_codigo and r.sit_codigo = sit.sit_codigo ");
		sqlFrom.append("left join paciente pac on r.fil_codigo = pac.fil_codigo and r.pac_codigo = pac.pac_codigo ");
		sqlFrom.append("left join cidades cidpaciente on pac.fil_codigo = cidpaciente.fil_codigo and pac.cid_codigo = cidpaciente.cid_codigo ");
		// The neighbourhood join takes its branch from cidpaciente, so when the patient's city
		// does not match, the neighbourhood columns are null too.
		sqlFrom.append("left join bairro baipaciente on cidpaciente.fil_codigo = baipaciente.fil_codigo and pac.bai_codigo = baipaciente.bai_codigo ");
		sqlFrom.append("left join cidades cid on conv.fil_codigo = cid.fil_codigo and conv.cid_codigo = cid.cid_codigo ");
		sqlFrom.append("left join bairro bai on conv.fil_codigo = bai.fil_codigo and conv.bai_codigo = bai.bai_codigo ");
		sqlFrom.append("left join setores setor on es.fil_codigo = setor.fil_codigo and es.set_codigo = setor.set_codigo ");
		// The usuario joins match on user code alone, with no branch column, unlike most of the
		// other joins.
		sqlFrom.append("left join usuario usr on r.usr_codguiaconferida = usr.usr_codigo ");
		sqlFrom.append("left join usuario usrrequisicao on r.usr_codigo = usrrequisicao.usr_codigo ");
		sqlFrom.append("left join usuario usrabertura on r.usr_codabertura = usrabertura.usr_codigo ");
		sqlFrom.append("left join usuario usrsetor on setor.usr_codigo = usrsetor.usr_codigo ");
		sqlFrom.append("left join destino on r.fil_codigo = destino.fil_codigo and r.des_codigo = destino.des_codigo ");
		sqlFrom.append("left join coletas coleta on r.fil_codigo = coleta.fil_codigo and r.col_codigo = coleta.col_codigo ");
		sqlFrom.append("left join cidades ciddestino on destino.fil_codigo = ciddestino.fil_codigo and destino.cid_codigo = ciddestino.cid_codigo ");
		sqlFrom.append("left join cidades cidcoleta on coleta.fil_codigo = cidcoleta.fil_codigo and coleta.cid_codigo = cidcoleta.cid_codigo ");
		// filiais_postocoleta is joined on branch code only; the order by uses filial.fil_codigo
		// from this join.
		sqlFrom.append("left join filiais_postocoleta filial on r.fil_codigo = filial.fil_codigo ");
		sqlFrom.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
		sqlFrom.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
		// The price table is reached through the convenio, so the detail join below gives nulls
		// when the convenio or its tpe_codigo is missing.
		sqlFrom.append("left join tabelaprecoexames tabelapreco on conv.fil_codigo = tabelapreco.fil_codigo and conv.tpe_codigo = tabelapreco.tpe_codigo ");
		sqlFrom.append("left join detalhetabelapreco detalhetabela on tabelapreco.tpe_codigo = detalhetabela.tpe_codigo and tabelapreco.fil_codigo = detalhetabela.fil_codigo and er.exa_codigo = detalhetabela.exa_codigo and er.mco_codigo = detalhetabela.mco_codigo ");
		return sqlFrom.toString();
	}

	/**
	 * filialIn is appended first because it is the only filter written without a leading " and ";
	 * each later fragment either is empty or starts with " and ".
	 */
	private String getSqlWhere() {
		StringBuilder sqlWhere = new StringBuilder(" where ");

		sqlWhere.append(filialIn());
		sqlWhere.append(convenioIn());
		sqlWhere.append(situacaoIn());
		sqlWhere.append(destinoIn());
		sqlWhere.append(coletaIn());
		sqlWhere.append(setorIn());
		sqlWhere.append(pacienteIn());
		sqlWhere.append(dataBetween());
		// Deleted requisitions and deleted exam rows are left out, whatever the other filters say.
		sqlWhere.append(" and r.req_excluida = false and er.exr_excluido = false ");
		// This is what limits the report to conferred requisitions: a conference date or a
		// conference user is enough.
		sqlWhere.append(" and (r.req_dataguiaconferida is not null or r.usr_codguiaconferida is not null) ");

		return sqlWhere.toString();
	}

	/**
	 * Has a side effect: when no branch was given, the default branch is stored back into
	 * filiaisSelecionadas, so later getters or reuse see it as set.
	 */
	private String filialIn() {
		StringBuilder filialIn = new StringBuilder("r.fil_codigo in(");

		// The check treats null and a zero-length array the same way.
		if (filiaisSelecionadas == null || filiaisSelecionadas.length <= 0) {
			filiaisSelecionadas = new String[] { Variaveis.filialPadrao };
		}

		filialIn.append(getCondicoesIntegerIn(filiaisSelecionadas));

		return filialIn.toString();
	}

	/**
	 * Like the other optional filters, returns "" when nothing is selected, so getSqlWhere can
	 * append it without checks; the closing parenthesis comes from getCondicoesIntegerIn.
	 */
	private String convenioIn() {
		StringBuilder convenioIn = new StringBuilder();

		if (conveniosSelecionados != null && conveniosSelecionados.length > 0) {
			convenioIn.append(" and r.con_codigo in (");
			convenioIn.append(getCondicoesIntegerIn(conveniosSelecionados));
		}

		return convenioIn.toString();
	}

	private String situacaoIn() {
		StringBuilder situacaoIn = new StringBuilder();

		if (situacoesSelecionadas != null && situacoesSelecionadas.length > 0) {
			situacaoIn.append(" and r.sit_codigo in (");
			situacaoIn.append(getCondicoesIntegerIn(situacoesSelecionadas));
		}

		return situacaoIn.toString();
	}

	/**
	 * Collection codes are built with getCondicoesStringIn, which expects the opening quote
	 * already written, so the prefix ends in "('".
	 */
	private String coletaIn() {
		StringBuilder coletaIn = new StringBuilder();

		if (coletasSelecionadas != null && coletasSelecionadas.length > 0) {
			// With {"A", "B"} the fragment is " and r.col_codigo in ('A','B')": the opening quote
			// is written here and the helper closes each value and the list.
			coletaIn.append(" and r.col_codigo in ('");
			coletaIn.append(getCondicoesStringIn(coletasSelecionadas));
		}

		return coletaIn.toString();
	}

	/**
	 * Appended after situacaoIn and before coletaIn; the order of these " and " fragments does not
	 * change the result, only the text of the SQL.
	 */
	private String destinoIn() {
		StringBuilder destinoIn = new StringBuilder();

		if (destinosSelecionados != null && destinosSelecionados.length > 0) {
			// Same quoting contract as coletaIn: the "('" prefix here pairs with the "','"
			// separators and the final "')" added by getCondicoesStringIn.
			destinoIn.append(" and r.des_codigo in ('");
			destinoIn.append(getCondicoesStringIn(destinosSelecionados));
		}

		return destinoIn.toString();
	}

	/**
	 * Filters on es.set_codigo, the exam's default sector; rows whose exam has no default sector
	 * have a null there and drop out once this filter is active.
	 */
	private String setorIn() {
		StringBuilder setorIn = new StringBuilder();

		if (setoresSelecionados != null && setoresSelecionados.length > 0) {
			setorIn.append(" and es.set_codigo in (");
			setorIn.append(getCondicoesIntegerIn(setoresSelecionados));
		}

		return setorIn.toString();
	}

	/**
	 * Patient codes go through the same quoted IN-list helper as branches and convenios.
	 */
	private String pacienteIn() {
		StringBuilder pacienteIn = new StringBuilder();

		if (pacientesSelecionados != null && pacientesSelecionados.length > 0) {
			pacienteIn.append(" and r.pac_codigo in (");
			pacienteIn.append(getCondicoesIntegerIn(pacientesSelecionados));
		}

		return pacienteIn.toString();
	}

	/**
	 * Each bound is added on its own, so giving only the initial date leaves the range open at the
	 * end; both comparisons include their end values.
	 */
	private String dataBetween() {
		StringBuilder data = new StringBuilder();

		if (!Funcoes.textoVazio(dataInicialInformada) && Funcoes.verificaData(dataInicialInformada)) {
			// The informed date is converted to yyyy-MM-dd and quoted, so the database compares it
			// as a date literal against req_data.
			data.append(" and r.req_data >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicialInformada)).append("'");
		}

		// No check makes the final date later than the initial one; with reversed bounds the query
		// just returns no rows.
		if (!Funcoes.textoVazio(dataFinalInformada) && Funcoes.verificaData(dataFinalInformada)) {
			data.append(" and r.req_data <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinalInformada)).append("'");
		}

		return data.toString();
	}

	/**
	 * Writes each value in single quotes with inner quotes doubled and a null element as SQL null,
	 * separated by ", ", then closes the list. Example: {"1", "O'B", null} gives "'1', 'O''B',
	 * null)". Callers add the "in (" prefix and call it only with a non-empty array.
	 */
	private String getCondicoesIntegerIn(String[] condicoesInteger) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < condicoesInteger.length; i++) {
			String valor = condicoesInteger[i];
			// valores entre aspas escapadas para impedir injeção de SQL
			sb.append(valor == null ? "null" : "'" + valor.replace("'", "''") + "'");
			// The separator is skipped after the last element, so the list has no trailing comma
			// before the ")" below.
			if (i < condicoesInteger.length - 1)
				sb.append(", ");
		}
		// The closing parenthesis is added here even for an empty array, which callers avoid by
		// checking the length first.
		sb.append(")");

		return sb.toString();
	}

	/**
	 * Unlike getCondicoesIntegerIn, this helper expects the caller to have written the opening
	 * quote, and it trims each value after doubling its quotes.
	 */
	private String getCondicoesStringIn(String[] condicoesString) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < condicoesString.length; i++) {
			// Quotes are doubled before trimming, so " x'y " becomes "x''y" and keeps the doubled
			// quote.
			sb.append(condicoesString[i].replaceAll("'", "''").trim());
			// Between values "','" closes one literal and opens the next; after the last value a
			// single quote closes it. For {"A", "B"} this writes A','B'.
			sb.append(i < condicoesString.length - 1 ? "','" : "'");
		}
		// Closes the IN list that the caller opened, giving ('A','B') together with the caller's
		// prefix.
		sb.append(")");

		return sb.toString();
	}

	/**
	 * Rows are always grouped by branch first; the order code then picks the keys that follow.
	 */
	private String getSqlOrderBy() {
		StringBuilder orderBy = new StringBuilder(" order by ");

		orderBy.append("filial.fil_codigo, ");

		// Code 0 orders by convenio code, requisition and exam, which keeps the exams of one
		// requisition together in the order of their codes.
		if (ordemSelecionada == 0)
			orderBy.append("r.con_codigo, r.req_codigo, er.exa_codigo ");

		// Code 1 orders by the convenio's fantasia name rather than its code, then by requisition.
		if (ordemSelecionada == 1)
			orderBy.append("conv.con_fantasia, r.req_codigo ");

		// Code 2 orders by patient name, then convenio code and requisition.
		if (ordemSelecionada == 2)
			orderBy.append("pac.pac_nome, r.con_codigo, r.req_codigo ");

		return orderBy.toString();
	}

	/**
	 * Opens its own statement and closes it in finally, so the statement is released even when
	 * RecepcaoUtil throws; the fixed false flag goes to RecepcaoUtil.verificaMultiGuias unchanged.
	 */
	public Integer[] verificarMultiguias(String codigoFilial, String codigoRequisicao) throws SQLException {
		Statement st = Conexao.getStatement();
		Integer[] multiguias;

		// The result is kept in a local variable so it can be returned after the finally block has
		// closed the statement.
		try {
			multiguias = RecepcaoUtil.verificaMultiGuias(st, codigoFilial, codigoRequisicao, false);
		} finally {
			st.close();
		}

		return multiguias;
	}

	/**
	 * Stores the array reference as given; filialIn may later replace it with the default branch
	 * when it is empty.
	 */
	public void setFiliaisSelecionadas(String[] filiaisSelecionadas) {
		this.filiaisSelecionadas = filiaisSelecionadas;
	}

	/**
	 * The arrays from here on are stored without a copy, so later changes to the caller's array
	 * show up in the next recuperarDados call.
	 */
	public void setConveniosSelecionados(String[] conveniosSelecionados) {
		this.conveniosSelecionados = conveniosSelecionados;
	}

	public void setSituacoesSelecionadas(String[] situacoesSelecionadas) {
		this.situacoesSelecionadas = situacoesSelecionadas;
	}

	public void setDestinosSelecionados(String[] destinosSelecionados) {
		this.destinosSelecionados = destinosSelecionados;
	}

	/**
	 * Collection codes are inlined as quoted text, trimmed, with inner quotes doubled.
	 */
	public void setColetasSelecionadas(String[] coletasSelecionadas) {
		this.coletasSelecionadas = coletasSelecionadas;
	}

	public void setSetoresSelecionados(String[] setoresSelecionados) {
		this.setoresSelecionados = setoresSelecionados;
	}

	public void setPacientesSelecionados(String[] pacientesSelecionados) {
		this.pacientesSelecionados = pacientesSelecionados;
	}

	/**
	 * The text only takes effect if Funcoes.verificaData accepts it when the SQL is built.
	 */
	public void setDataInicialInformada(String dataInicialInformada) {
		this.dataInicialInformada = dataInicialInformada;
	}

	public void setDataFinalInformada(String dataFinalInformada) {
		this.dataFinalInformada = dataFinalInformada;
	}

	/**
	 * Only 0, 1 and 2 add sort keys after the branch in getSqlOrderBy.
	 */
	public void setOrdemSelecionada(int ordemSelecionada) {
		this.ordemSelecionada = ordemSelecionada;
	}
}
