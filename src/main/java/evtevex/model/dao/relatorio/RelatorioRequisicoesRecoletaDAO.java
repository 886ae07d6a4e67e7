/*
 * Builds and runs the query behind the recollection report and loads the report's XML template.
 * Callers set filters through the setters and then call gerarDados. That method assembles one SQL
 * string and a list of bind values kept in the same order as the placeholders, binds each value by
 * its Java type, and returns one RelatorioRequisicoesRecoletaVO per row wrapping a map keyed by
 * lowercase column labels. The history flag switches both the row source and the date column the
 * period filters use, and gerarModeloRelatorio uses the same flag to pick the template. Filter
 * fields keep their values between calls until a setter replaces them.
 */
package evtevex.model.dao.relatorio;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.gerencial.recepcao.RelatorioRequisicoesRecoleta;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.model.vo.relatorio.RelatorioRequisicoesRecoletaVO;
import evtevex.util.Funcoes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Consulta do relatório de requisições com recoleta. Os filtros chegam pelos setters e os valores
 * vão para a consulta como parâmetros.
 */
public class RelatorioRequisicoesRecoletaDAO {

    /**
     * Branch codes; when null, gerarDados falls back to the single default branch. Like the other
     * code arrays, each element becomes one bind parameter.
     */
    private String[] filtroFiliais;
    private String[] filtroDestinos;
    private String[] filtroColetas;
    private String[] filtroConvenios;
    private String[] filtroMedicos;
    /**
     * Read together with crms and ufs at the same index, one doctor per index; crms drives the
     * loop length.
     */
    private String[] conselhos;
    private String[] crms;
    private String[] ufs;
    private String[] filtroExames;
    private String[] filtroMateriais;
    private String[] filtroSetores;
    private String[] filtroMotivoRecoleta;
    /**
     * Day bounds in dd/MM/yyyy, read by Funcoes.verificaData and, in the continuous-interval case,
     * joined with the hours into a timestamp.
     */
    private String dataInicial;
    private String dataFinal;
    /**
     * Hour bounds in HH:mm, used either as a daily time-of-day window or as part of the continuous
     * start and end.
     */
    private String horaInicial;
    private String horaFinal;
    /**
     * Compared through String.valueOf, so only the exact text Paciente sorts by patient name.
     */
    private Object filtroOrdem;
    /**
     * Object flags read through isVerdadeiro, so either a Boolean or the text true, in any case,
     * switches them on.
     */
    private Object filtroIntervaloHora;
    private Object filtroApresentarHistorico;

    /**
     * Uma linha por exame recoletado (exr_datarecoleta preenchida). Com o histórico, uma linha por
     * registro de recoleta ('R') em examerequisicaosituacoes, e as datas filtram esse registro.
     */
    public List<Object> gerarDados() throws SQLException {
        // Read once, and this single value shapes the extra columns, the history join, the
        // recollection-date filter, the date column and the ordering, so all of them agree.
        boolean historico = isVerdadeiro(filtroApresentarHistorico);
        // Collects bind values in the order their ? marks are appended to sql. Every append that
        // adds a placeholder must add its values right there, or the binding loop below will shift
        // them.
        List<Object> parametros = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder();

        // Constant zero columns, so the template receives these count fields on every row.
        sql.append(" select 0 as quantidadeExamesRecoleta, 0 as quantidadeRequisicoesRecoleta ");
        sql.append("  ,b.exr_motivorecoleta as motivoRecoleta ");
        sql.append("  ,b.exr_situacao as situacaoExame ");
        // Correlated subquery per row: all medications of the requisition, joined by comma and
        // space in description order, or null when it has none.
        sql.append("  ,(select string_agg(med.mto_descricao, ', ' order by med.mto_descricao) from requisicaomedicamento rm ");
        sql.append("     left join medicamentos med on rm.fil_codigo = med.fil_codigo and rm.mto_codigo = med.mto_codigo ");
        sql.append("     where rm.fil_codigo = a.fil_codigo and rm.req_codigo = a.req_codigo) as medicamentosRequisicao ");
        // Empty placeholder that the row loop overwrites with the padded branch-plus-requisition
        // code, so the key exists in the map from the start.
        sql.append("  ,'' as codigoFilialCodigoRequisicao ");
        sql.append("  ,a.req_codigo as codigoRequisicao ");
        sql.append("  ,a.req_data as dataRequisicao ");
        sql.append("  ,a.req_dtfatura as dataFaturaRequisicao ");
        sql.append("  ,a.req_urgente as urgenteRequisicao ");
        sql.append("  ,a.req_dataentregaprev as dataEntregaRequisicao ");
        sql.append("  ,a.req_dclinicos as dadosClinicosRequisicao ");
        sql.append("  ,a.req_notacaixa as notaCaixaRequisicao ");
        sql.append("  ,a.req_obs as observacaoRequisicao ");
        sql.append("  ,a.req_totpago as totalPagoRequisicao ");
        sql.append("  ,a.req_total as totalRequisicao ");
        sql.append("  ,a.req_horaentregaprev as horaEntregaRequisicao ");
        sql.append("  ,a.req_horafatura as horaFaturaRequisicao ");
        sql.append("  ,a.req_hora as horaRequisicao ");
        sql.append("  ,a.req_gestante as gestanteRequisicao ");
        sql.append("  ,a.req_dum as dumRequisicao ");
        sql.append("  ,a.req_matricula as matriculaRequisicao ");
        sql.append("  ,a.req_anomes as anomesIdadeRequisicao ");
        sql.append("  ,a.req_idade as idadeRequisicao ");
        sql.append("  ,a.req_avisarpaciente as avisarPacienteRequisicao ");
        sql.append("  ,a.req_senhaweb as senhaWebRequisicao ");
        sql.append("  ,a.req_titular as titularRequisicao ");
        sql.append("  ,a.req_altura as alturaRequisicao ");
        sql.append("  ,a.req_peso as pesoRequisicao ");
        sql.append("  ,a.req_vlracrescimo as valorAcrescimoRequisicao ");
        sql.append("  ,a.req_acrescimo as percentualAcrescimoRequisicao ");
        sql.append("  ,a.req_vlrdesconto as valorDescontoRequisicao ");
        sql.append("  ,a.req_desconto as percentualDescontoRequisicao ");
        sql.append("  ,a.req_telacoleta as coletadoRequisicao ");
        sql.append("  ,a.req_datarequisicao as dataAberturaRequisicao ");
        sql.append("  ,a.req_neonato as neonatoRequisicao ");
        sql.append("  ,a.req_validadeguia as validadeGuiaRequisicao ");
        sql.append("  ,a.req_guia as guiaRequisicao ");
        sql.append("  ,b.exr_situacao as situacaoExameRequisicao ");
        sql.append("  ,b.exr_entrpara as entregueParaExameRequisicao ");
        sql.append("  ,b.exr_dataassina as dataAssinaturaExameRequisicao ");
        sql.append("  ,b.exr_datadigita as dataDigitacaoExameRequisicao ");
        sql.append("  ,b.exr_datamaterial as dataColetaExameRequisicao ");
        sql.append("  ,b.exr_dataentreguerst as dataEntregueExameRequisicao ");
        sql.append("  ,b.exr_dataimpresso as dataImpressaoExameRequisicao ");
        sql.append("  ,b.exr_datafatura as dataFaturaExameRequisicao ");
        // Null exam flags are turned into false here, so the map holds a Boolean for these two
        // keys.
        sql.append("  ,coalesce(b.exr_urgente, false) as urgenteExameRequisicao ");
        sql.append("  ,COALESCE(b.exr_avisarentrega, false) as avisarPacienteExameRequisicao ");
        sql.append("  ,a.req_imprimirseparado as imprimirSeparadoRequisicao ");
        sql.append("  ,b.exr_vlrexame as valorExameExameRequisicao ");
        sql.append("  ,calculachexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo) as valorCHExameExameRequisicao ");
        sql.append("  ,b.exr_matexterno as materialExternoExameRequisicao ");
        sql.append("  ,b.exr_dataentregaprev as dataEntregaExameRequisicao ");
        sql.append("  ,b.exr_interfaciado as interfaceadoExameRequisicao ");
        sql.append("  ,b.exr_lotereag as loteReagenteExameRequisicao ");
        sql.append("  ,b.exr_quantreag as quantidadeReagenteExameRequisicao ");
        sql.append("  ,calculachconvenio(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo) as valorCHExameRequisicao ");
        sql.append("  ,b.exr_vlrmaterial as valorMaterialExameRequisicao ");
        sql.append("  ,b.exr_vlrbalcaoconvenio as valorPagoBalcaoExameRequisicao ");
        sql.append("  ,b.exr_datamapa as dataImpressaoMapaExameRequisicao ");
        sql.append("  ,b.exr_codautorizacao as codigoAutorizacaoExameRequisicao ");
        sql.append("  ,b.exr_data as dataInsercaoExameRequisicao ");
        sql.append("  ,b.exr_obs as observacaoExameRequisicao ");
        sql.append("  ,b.exr_datacortesia as dataCortesiaExameRequisicao ");
        sql.append("  ,b.exr_serialreag as serialReagenteExameRequisicao ");
        sql.append("  ,b.exr_autorizar as autorizarExameRequisicao ");
        // Prefers exr_intervalojejum and uses exr_tempojejum only when the interval is null;
        // either way the result is text formatted as hours and minutes.
        sql.append("  ,CASE WHEN b.exr_intervalojejum IS NULL THEN TO_CHAR(b.exr_tempojejum, 'HH24:MI') ELSE TO_CHAR(b.exr_intervalojejum, 'HH24:MI') END as tempoJejumExameRequisicao ");
        sql.append("  ,b.exr_descricaomaterial as descricaoMaterialInformadoExameRequisicao ");
        sql.append("  ,a.req_complementodestino as complementoDestinoRequisicao ");
        sql.append("  ,a.req_quarto as quartoRequisicao ");
        sql.append("  ,a.req_leito as leitoRequisicao ");
        sql.append("  ,ala.ala_codigo as codigoAla ");
        sql.append("  ,ala.ala_descricao as descricaoAla ");
        sql.append("  ,a.req_codcopia as codigoCopiaRequisicao ");
        // String concatenation of requisition and exam codes, giving one combined code for each
        // exam row.
        sql.append("  ,(a.req_codigo || b.exa_codigo) as codigoRequisicaoComCodigoExame ");
        sql.append("  ,paciente.pac_codigo as codigoPaciente ");
        sql.append("  ,paciente.pac_nome as nomePaciente ");
        sql.append("  ,paciente.pac_nomesocial as nomeSocialPaciente ");
        sql.append("  ,paciente.pac_datanasc as dataNascimentoPaciente ");
        sql.append("  ,paciente.pac_sexo as sexoPaciente ");
        sql.append("  ,paciente.pac_vip as vipPaciente ");
        sql.append("  ,paciente.pac_grpsangue as grupoSanguineoPaciente ");
        sql.append("  ,paciente.pac_fatorrh as fatorrhPaciente ");
        sql.append("  ,paciente.pac_fatordu as fatorduPaciente ");
        sql.append("  ,paciente.pac_cor as corPaciente ");
        sql.append("  ,paciente.pac_observ as observacaoPaciente ");
        sql.append("  ,paciente.pac_dadoclinico as dadosClinicosPaciente ");
        sql.append("  ,paciente.pac_peso as pesoPaciente ");
        sql.append("  ,paciente.pac_altura as alturaPaciente ");
        sql.append("  ,paciente.pac_matricconv as matriculaConvenioPaciente ");
        sql.append("  ,paciente.pac_titularconv as titularConvenioPaciente ");
        sql.append("  ,paciente.pac_profissao as profissaoPaciente ");
        sql.append("  ,paciente.pac_fumante as fumantePaciente ");
        sql.append("  ,paciente.pac_diabetico as diabeticoPaciente ");
        sql.append("  ,paciente.pac_rg as rgPaciente ");
        sql.append("  ,paciente.pac_cpf as cpfPaciente ");
        sql.append("  ,paciente.pac_estcivil as estadoCivilPaciente ");
        sql.append("  ,paciente.pac_numfilho as numeroFilhosPaciente ");
        sql.append("  ,paciente.pac_datahora as dataHoraCadastroPaciente ");
        sql.append("  ,paciente.pac_dum as dumPaciente ");
        sql.append("  ,paciente.pac_fax as faxPaciente ");
        sql.append("  ,paciente.pac_celular as celularPaciente ");
        sql.append("  ,paciente.pac_fonecomercial as foneComercialPaciente ");
        sql.append("  ,paciente.pac_fone as fonePaciente ");
        sql.append("  ,paciente.pac_cep as cepPaciente ");
        sql.append("  ,paciente.pac_complemento as complementoPaciente ");
        sql.append("  ,paciente.pac_endereco as enderecoPaciente ");
        sql.append("  ,paciente.pac_email as emailPaciente ");
        sql.append("  ,paciente.pac_anomes as anomesIdadePaciente ");
        sql.append("  ,paciente.pac_idade as idadePaciente ");
        sql.append("  ,paciente.pac_fonecontato as foneContatoPaciente ");
        sql.append("  ,paciente.pac_nomecontato as contatoPaciente ");
        sql.append("  ,paciente.pac_mae as maePaciente ");
        sql.append("  ,paciente.pac_pai as paiPaciente ");
        sql.append("  ,cidpaciente.cid_codigo as codigoCidadePaciente ");
        sql.append("  ,cidpaciente.cid_nome as descricaoCidadePaciente ");
        sql.append("  ,cidpaciente.cid_uf as estadoCidadePaciente ");
        sql.append("  ,baipaciente.bai_codigo as codigoBairroPaciente ");
        sql.append("  ,baipaciente.bai_descricao as descricaoBairroPaciente ");
        sql.append("  ,usrrequisicao.usr_codigo as codigoUsuarioRequisicao ");
        sql.append("  ,usrrequisicao.usr_nome as nomeUsuarioRequisicao ");
        sql.append("  ,usrabertura.usr_codigo as codigoUsuarioAberturaRequisicao ");
        sql.append("  ,usrabertura.usr_nome as nomeUsuarioAberturaRequisicao ");
        sql.append("  ,destino.des_codigo as codigoDestino ");
        sql.append("  ,destino.des_descricao as descricaoDestino ");
        sql.append("  ,destino.des_impressora as impressoraDestino ");
        sql.append("  ,destino.des_naoimprimir as naoImprimirDestino ");
        sql.append("  ,destino.des_cep as cepDestino ");
        sql.append("  ,destino.des_complemento as complementoDestino ");
        sql.append("  ,destino.des_endereco as enderecoDestino ");
        sql.append("  ,destino.des_fone as foneDestino ");
        sql.append("  ,destino.des_enviarweb as enviarWebDestino ");
        sql.append("  ,ciddestino.cid_codigo as codigoCidadeDestino ");
        sql.append("  ,ciddestino.cid_nome as descricaoCidadeDestino ");
        sql.append("  ,ciddestino.cid_uf as estadoCidadeDestino ");
        sql.append("  ,baidestino.bai_codigo as codigoBairrodestino ");
        sql.append("  ,baidestino.bai_descricao as descricaoBairrodestino ");
        sql.append("  ,coleta.col_codigo as codigoColeta ");
        sql.append("  ,coleta.col_descricao as descricaoColeta ");
        sql.append("  ,coleta.col_cep as cepColeta ");
        sql.append("  ,coleta.col_complemento as complementoColeta ");
        sql.append("  ,coleta.col_endereco as enderecoColeta ");
        sql.append("  ,coleta.col_fone as foneColeta ");
        sql.append("  ,cidcoleta.cid_codigo as codigoCidadeColeta ");
        sql.append("  ,cidcoleta.cid_nome as descricaoCidadeColeta ");
        sql.append("  ,cidcoleta.cid_uf as estadoCidadeColeta ");
        sql.append("  ,baicoleta.bai_codigo as codigoBairroColeta ");
        sql.append("  ,baicoleta.bai_descricao as descricaoBairroColeta ");
        sql.append("  ,setor.set_codigo as codigoSetor ");
        sql.append("  ,setor.set_descricao as descricaoSetor ");
        sql.append("  ,setor.set_responsavel as responsavelSetor ");
        sql.append("  ,setor.set_sigla as siglaSetor ");
        sql.append("  ,setor.set_cor as corSetor ");
        sql.append("  ,usrsetor.usr_codigo as codigoUsuarioSetor ");
        sql.append("  ,usrsetor.usr_nome as nomeUsuarioSetor ");
        sql.append("  ,convenio.con_codigo as codigoConvenio ");
        sql.append("  ,convenio.con_razao as razaoSocialConvenio ");
        sql.append("  ,convenio.con_fantasia as fantasiaConvenio ");
        sql.append("  ,convenio.con_cnpjcpf as cnpjConvenio ");
        sql.append("  ,convenio.con_tppgto as tipoPagamentoConvenio ");
        sql.append("  ,convenio.con_fatfmaterial as faturarFaltaMaterialConvenio ");
        sql.append("  ,convenio.con_descexame as habilitarDescontoConvenio ");
        sql.append("  ,convenio.con_multa as multaConvenio ");
        sql.append("  ,convenio.con_mora as moraConvenio ");
        sql.append("  ,convenio.con_fatfiliais as faturarFiliaisConvenio ");
        sql.append("  ,convenio.con_nrexames as numeroExamesConvenio ");
        sql.append("  ,convenio.con_viasfatura as viasFaturaConvenio ");
        sql.append("  ,convenio.con_impbloqueto as imprimirBloquetoConvenio ");
        sql.append("  ,convenio.con_tpcalcfatu as tipoCalculoFaturaConvenio ");
        sql.append("  ,convenio.con_percpgto as percentualBalcaoConvenio ");
        sql.append("  ,convenio.con_cobrexame as cobrarExameBalcaoConvenio ");
        sql.append("  ,convenio.con_inscrest as inscricaoEstadualConvenio ");
        sql.append("  ,convenio.con_titdep as titularDependenteConvenio ");
        sql.append("  ,convenio.con_maskcart as mascaraCarteiraConvenio ");
        sql.append("  ,convenio.con_contato as contatoConvenio ");
        sql.append("  ,convenio.con_informarmat as obrigaMatriculaConvenio ");
        sql.append("  ,convenio.con_cep as cepConvenio ");
        sql.append("  ,convenio.con_complemento as complementoConvenio ");
        sql.append("  ,convenio.con_endereco as enderecoConvenio ");
        sql.append("  ,convenio.con_cepcobranca as cepCobrancaConvenio ");
        sql.append("  ,convenio.con_complcobranca as complementoCobrancaConvenio ");
        sql.append("  ,convenio.con_endcobranca as enderecoCobrancaConvenio ");
        sql.append("  ,convenio.con_fax as faxConvenio ");
        sql.append("  ,convenio.con_fone as foneConvenio ");
        sql.append("  ,convenio.con_valorfilme as valorFilmeConvenio ");
        sql.append("  ,convenio.con_valorch as valorCHConvenio ");
        sql.append("  ,convenio.con_site as siteConvenio ");
        sql.append("  ,convenio.con_tpcalcch as tipoCalculoCHConvenio ");
        sql.append("  ,convenio.con_inscmunic as inscricaoMunicipalConvenio ");
        sql.append("  ,convenio.con_bonus as percentualBonusConvenio ");
        sql.append("  ,convenio.con_senhaweb as senhaWebConvenio ");
        sql.append("  ,convenio.con_proibidoweb as proibidoWebConvenio ");
        sql.append("  ,convenio.con_validadeguia as obrigaValidadeGuiaConvenio ");
        sql.append("  ,convenio.con_acrescimo as percentualAcrescimoConvenio ");
        sql.append("  ,convenio.con_codigoguia as obrigaGuiaConvenio ");
        sql.append("  ,convenio.con_diasvalidade as diasValidadeGuia ");
        sql.append("  ,convenio.con_ordemfatura as ordemFaturaConvenio ");
        sql.append("  ,convenio.con_cobrmaterial as cobrarMateriaisConvenio ");
        sql.append("  ,prioridade.pri_codigo as codigoPrioridade ");
        sql.append("  ,prioridade.pri_descricao as descricaoPrioridade ");
        sql.append("  ,tabela.tpe_codigo as codigoTabela ");
        sql.append("  ,tabela.tpe_descricao as descricaoTabela ");
        sql.append("  ,tabela.tpe_valorch as valorCHTabela ");
        sql.append("  ,tabela.tpe_moeda as moedaTabela ");
        sql.append("  ,cidconvenio.cid_codigo as codigoCidadeConvenio ");
        sql.append("  ,cidconvenio.cid_nome as descricaoCidadeConvenio ");
        sql.append("  ,cidconvenio.cid_uf as estadoCidadeConvenio ");
        sql.append("  ,baiconvenio.bai_codigo as codigoBairroConvenio ");
        sql.append("  ,baiconvenio.bai_descricao as descricaoBairroConvenio ");
        sql.append("  ,medico.med_crm as crmMedico ");
        sql.append("  ,medico.med_conselho as conselhoMedico ");
        sql.append("  ,medico.med_uf as ufMedico ");
        sql.append("  ,medico.med_nome as nomeMedico ");
        sql.append("  ,medico.med_abrev as abreviaturaMedico ");
        sql.append("  ,medico.med_tipo as tipoMedico ");
        sql.append("  ,medico.med_comissao as comissaoMedico ");
        sql.append("  ,medico.med_cep as cepMedico ");
        sql.append("  ,medico.med_complemento as complementoMedico ");
        sql.append("  ,medico.med_endereco as enderecoMedico ");
        sql.append("  ,medico.med_celular as celularMedico ");
        sql.append("  ,medico.med_fax as faxMedico ");
        sql.append("  ,medico.med_fone as foneMedico ");
        sql.append("  ,medico.med_email as emailMedico ");
        sql.append("  ,medico.med_site as siteMedico ");
        sql.append("  ,medico.med_senhaweb as senhaWebMedico ");
        sql.append("  ,cidmedico.cid_codigo as codigoCidadeMedico ");
        sql.append("  ,cidmedico.cid_nome as descricaoCidadeMedico ");
        sql.append("  ,cidmedico.cid_uf as estadoCidadeMedico ");
        sql.append("  ,baimedico.bai_codigo as codigoBairroMedico ");
        sql.append("  ,baimedico.bai_descricao as descricaoBairroMedico ");
        sql.append("  ,usrassina.usr_codigo as codigoUsuarioAssina ");
        sql.append("  ,usrassina.usr_nome as nomeUsuarioAssina ");
        sql.append("  ,usrdigitador.usr_codigo as codigoUsuarioDigitador ");
        sql.append("  ,usrdigitador.usr_nome as nomeUsuarioDigitador ");
        sql.append("  ,usrmaterial.usr_codigo as codigoUsuarioMaterial ");
        sql.append("  ,usrmaterial.usr_nome as nomeUsuarioMaterial ");
        sql.append("  ,usrfatura.usr_codigo as codigoUsuarioFatura ");
        sql.append("  ,usrFatura.usr_nome as nomeUsuarioFatura ");
        sql.append("  ,usrentrega.usr_codigo as codigoUsuarioEntrega ");
        sql.append("  ,usrentrega.usr_nome as nomeUsuarioEntrega ");
        sql.append("  ,usrimpressao.usr_codigo as codigoUsuarioImpressao ");
        sql.append("  ,usrimpressao.usr_nome as nomeUsuarioImpressao ");
        sql.append("  ,usrexame.usr_codigo as codigoUsuarioExame ");
        sql.append("  ,usrexame.usr_nome as nomeUsuarioExame ");
        sql.append("  ,usrcortesia.usr_codigo as codigoUsuarioCortesia ");
        sql.append("  ,usrcortesia.usr_nome as nomeUsuarioCortesia ");
        sql.append("  ,c.exa_codigo as codigoExame ");
        sql.append("  ,c.exa_descricao as descricaoExame ");
        sql.append("  ,c.exa_sexo as sexoExame ");
        sql.append("  ,c.exa_horaentrada as horaEntradaExame ");
        sql.append("  ,c.exa_horasaida as horaSaidaExame ");
        sql.append("  ,c.exa_filtro as filtroPesquisaExame ");
        sql.append("  ,c.exa_proibido as proibidoExame ");
        sql.append("  ,c.exa_idademax as idadeMaximaExame ");
        sql.append("  ,c.exa_idademin as idadeMinimaExame ");
        sql.append("  ,c.exa_idademaxtipo as tipoIdadeMaximaExame ");
        sql.append("  ,c.exa_idademintipo as tipoIdadeMinimaExame ");
        sql.append("  ,c.exa_proibidoweb as proibidoWebExame ");
        sql.append("  ,c.exa_qtdeamostras as quantidadeAmostrasExame ");
        sql.append("  ,d.emc_default as padraoExame ");
        sql.append("  ,d.emc_ordem as ordemExame ");
        sql.append("  ,d.emc_pagina as paginaExame ");
        sql.append("  ,d.emc_codigocbhpm as codigoCBHPMExame ");
        sql.append("  ,d.emc_codigoamb as codigoAMBExame ");
        sql.append("  ,d.emc_solicitarjejum as solicitarJejumExame ");
        sql.append("  ,d.emc_obrigatempodiurese as solicitarTempoDiureseExame ");
        sql.append("  ,d.emc_obrigamedicamento as solicitarMedicamentoExame ");
        sql.append("  ,d.emc_marcarexterno as marcarExternoExame ");
        sql.append("  ,coletado.mco_codigo as codigoMaterialColetado ");
        sql.append("  ,coletado.mco_descricao as descricaoMaterialColetado ");
        sql.append("  ,coletado.mco_abreviatura as abreviaturaMaterialColetado ");
        sql.append("  ,prazo.prz_codigo as codigoPrazoEntrega ");
        sql.append("  ,prazo.prz_descricao as descricaoPrazoEntrega ");
        sql.append("  ,prazo.prz_dias as diasPrazoEntrega ");
        sql.append("  ,prazo.prz_horaentrada as horaEntradaPrazoEntrega ");
        sql.append("  ,prazo.prz_horasaida as horaSaidaPrazoEntrega ");
        sql.append("  ,prazo.prz_prazo as rotinaPrazoEntrega ");
        sql.append("  ,metodologia.met_codigo as codigoMetodologia ");
        sql.append("  ,metodologia.met_descricao as descricaoMetodologia ");
        sql.append("  ,d.emc_obrigadum as solicitarDUMExame ");
        sql.append("  ,a.est_codigo as codigoEstacao ");
        sql.append("  ,estacoes.est_descricao as descricaoEstacao ");
        sql.append("  ,paciente.pac_numeroendereco as numeroEnderecoPaciente ");
        sql.append("  ,paciente.pac_numeroenderecocobranca as numeroEnderecoCobrancaPaciente ");
        sql.append("  ,convenio.con_numeroendereco as numeroEnderecoConvenio ");
        sql.append("  ,convenio.con_numeroendcobranca as numeroEnderecoCobrancaConvenio ");
        sql.append("  ,medico.med_numeroendereco as numeroEnderecoMedico ");
        sql.append("  ,paciente.pac_tipologradouroendereco as tipoLogradouroPaciente ");
        sql.append("  ,paciente.pac_tipologradouroendcobranca as tipoLogradouroCobrancaPaciente ");
        sql.append("  ,convenio.con_tipologradouroendereco as tipoLogradouroConvenio ");
        sql.append("  ,convenio.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio ");
        sql.append("  ,medico.med_tipologradouroendereco as tipoLogradouroMedico ");
        sql.append("  ,d.emc_custosimples as valorCustoSimplesExameAtual ");
        sql.append("  ,b.exr_custosimples as valorCustoSimplesExameHistorico ");
        sql.append("  ,idg.ige_descricao as generoPaciente ");
        sql.append("  ,a.req_descricaoproduto as descricaoProdutoRequisicao ");
        sql.append("  ,a.req_datafabricacao as dataFabricacaoProdutoRequisicao ");
        sql.append("  ,a.req_numeroregistroproduto as numeroRegistroProdutoRequisicao ");
        sql.append("  ,a.req_temperaturacoletaproduto as temperaturaColetaProdutoRequisicao ");
        sql.append("  ,a.req_numeroloteproduto as numeroLoteProdutoRequisicao ");
        sql.append("  ,a.req_datavalidade as dataValidadeProdutoRequisicao ");
        sql.append("  ,a.req_marcaproduto as marcaProdutoRequisicao ");
        sql.append("  ,a.req_lacreproduto as lacreProdutoRequisicao ");
        sql.append("  ,a.req_lacreprodutocontra as lacreContraProvaProdutoRequisicao ");
        sql.append("  ,a.req_lacreprodutocontraempresa as lacreContraProvaEmpresaProdutoRequisicao ");
        sql.append("  ,a.req_doctoreferenciaproduto as documentoReferenciaProdutoRequisicao ");
        sql.append("  ,a.req_temperaturarecebimento as temperaturaRecebimentoProdutoRequisicao ");
        sql.append("  ,a.req_sanitariasproduto as caracteristicasSanitariasProdutoRequisicao ");
        sql.append("  ,a.req_condicoesambproduto as condicoesAmbientaisProdutoRequisicao ");
        sql.append("  ,a.req_procedimentocoletaproduto as procedimentoColetaProdutoRequisicao ");
        sql.append("  ,a.req_tiporecebimentoproduto as tipoRecebimentoProdutoRequisicao ");
        sql.append("  ,a.req_partidaproduto as partidaProdutoRequisicao ");
        sql.append("  ,a.req_qtdeamostraproduto as qtdeAmostrasProdutoRequisicao ");
        sql.append("  ,a.req_qtdeunidadeproduto as qtdeUnidadeProdutoRequisicao ");
        sql.append("  ,a.unm_codigo as codigoUnidadeProdutoRequisicao ");
        sql.append("  ,unidademedida.unm_descricao as descricaoUnidadeProdutoRequisicao ");
        sql.append("  ,a.emb_codigo as codigoEmbalagemProdutoRequisicao ");
        // The trailing underscore keeps these patient-contact columns apart from the entity
        // columns below, which would otherwise share their lowercased map keys.
        sql.append("  ,paccontatos.pco_nome as nomeResponsavelRequisicao_ ");
        sql.append("  ,paccontatos.pco_cargo as cargoResponsavelRequisicao_ ");
        sql.append("  ,paccontatos.pco_fone as foneResponsavelRequisicao_ ");
        sql.append("  ,paccontatos.pco_email as emailResponsavelRequisicao_ ");
        sql.append("  ,ent.ent_fantasia as nomeResponsavelRequisicao ");
        sql.append("  ,ent.ent_cargo as cargoResponsavelRequisicao ");
        sql.append("  ,ent.ent_fone as foneResponsavelRequisicao ");
        sql.append("  ,ent.ent_email as emailResponsavelRequisicao ");
        sql.append("  ,emb.emb_descricao as descricaoEmbalagemProdutoRequisicao ");
        sql.append("  ,paciente.bai_codigocobranca as codigoBairroCobrancaPaciente ");
        sql.append("  ,baicobranca.bai_descricao as descricaoBairroCobrancaPaciente ");
        sql.append("  ,paciente.cid_codigocobranca as codigoCidadeCobrancaPaciente ");
        sql.append("  ,cidcobranca.cid_nome as descricaoCidadeCobrancaPaciente ");
        sql.append("  ,cidcobranca.cid_uf as estadoCidadeCobrancaPaciente ");
        sql.append("  ,paciente.pac_razaosocial as razaoSocialPaciente ");
        sql.append("  ,paciente.pac_cnpj as cnpjPaciente ");
        sql.append("  ,paciente.pac_ie as inscricaoEstadualPaciente ");
        sql.append("  ,paciente.pac_proprietario as proprietarioPaciente ");
        sql.append("  ,paciente.pac_sif as sifPaciente ");
        sql.append("  ,paciente.pac_enderecocobranca as enderecoCobrancaPaciente ");
        sql.append("  ,paciente.pac_complementocobranca as complementoCobrancaPaciente ");
        sql.append("  ,paciente.pac_cepcobranca as cepCobrancaPaciente ");
        sql.append("  ,paciente.pac_fonecobranca as foneCobrancaPaciente ");
        sql.append("  ,paciente.pac_responsavelcobranca as responsavelCobrancaPaciente ");
        sql.append("  ,b.exr_vlrch as valorCHExameRequisicaoOriginal ");
        sql.append("  ,b.exr_vlrchexame as valorCHExameExameRequisicaoOriginal ");
        sql.append("  ,a.req_totaltaxa as totalTaxaRequisicao ");
        // ARGUMENTOS_PRECO ends with three ? marks, so adicionaParametrosPreco must be called
        // right after each of these two appends for the values to line up with the placeholders.
        sql.append("  ,calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, true, false, true, ").append(ARGUMENTOS_PRECO).append(") as valorTotalExameRequisicao ");
        adicionaParametrosPreco(parametros);
        // Same price function as above but with the first two boolean arguments swapped, giving a
        // second value per exam.
        sql.append("  ,calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, false, true, true, ").append(ARGUMENTOS_PRECO).append(") as valorFaturarExameRequisicao ");
        adicionaParametrosPreco(parametros);
        sql.append("  ,b.exr_datarecoleta as dataRecoletaExameRequisicao ");
        sql.append("  ,b.usr_codrecoleta as usuarioRecoletaExameRequisicao ");
        sql.append("  ,usrrecoleta.usr_nome as nomeUsuarioRecoletaExameRequisicao ");
        sql.append("  ,motivo.mrc_descricao as descricaoMotivoRecoleta ");
        // Both branches emit the same four column labels, nulls when there is no history, so the
        // row map has the same keys either way.
        if (historico) {
            sql.append("  ,historico.usr_codigo as usuarioRecoletaHistorico ");
            sql.append("  ,historico.ers_datahora as dataRecoletaHistorico ");
            // Taken from the exam's own mrc_codigo through the motivo join, so every history row
            // of one exam shows the same motive description.
            sql.append("  ,motivo.mrc_descricao as motivoRecoletaHistorico ");
            sql.append("  ,b.exr_motivorecoleta as justificativaRecoletaHistorico ");
        } else {
            sql.append("  ,null as usuarioRecoletaHistorico, null as dataRecoletaHistorico ");
            sql.append("  ,null as motivoRecoletaHistorico, null as justificativaRecoletaHistorico ");
        }
        sql.append("  ,").append(Constantes.SELECT_FILIAL);

        // Exams hang off the requisition through branch and requisition code; the inner joins here
        // (exams, patient, insurance, exam, exam-material, collected material) drop a row whose
        // counterpart is missing.
        sql.append(" from requisicao a ");
        sql.append(" join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        if (historico) {
            // Inner join to the 'R' status records gives one row per recollection record. An exam
            // recollected twice yields two rows, and an exam with no such record is left out.
            sql.append(" join examerequisicaosituacoes historico on b.fil_codigo = historico.fil_codigo and b.req_codigo = historico.req_codigo ");
            sql.append("  and b.exa_codigo = historico.exa_codigo and b.mco_codigo = historico.mco_codigo and historico.ers_situacao = 'R' ");
        }
        sql.append(" join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
        sql.append(" left join usuario usrrequisicao on a.usr_codigo = usrrequisicao.usr_codigo ");
        sql.append(" join convenios convenio on a.fil_codigo = convenio.fil_codigo and a.con_codigo = convenio.con_codigo ");
        sql.append(" left join tabelaprecoexames tabela on convenio.fil_codigo = tabela.fil_codigo and convenio.tpe_codigo = tabela.tpe_codigo ");
        sql.append(" left join cidades cidconvenio on convenio.fil_codigo = cidconvenio.fil_codigo and convenio.cid_codigo = cidconvenio.cid_codigo ");
        sql.append(" left join bairro baiconvenio on convenio.fil_codigo = baiconvenio.fil_codigo and convenio.bai_codigo = baiconvenio.bai_codigo ");
        sql.append(" left join prioridade on convenio.fil_codigo = prioridade.fil_codigo and convenio.pri_codigo = prioridade.pri_codigo ");
        sql.append(" join exames c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
        sql.append(" join examematcoleta d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and b.mco_codigo = d.mco_codigo ");
        sql.append(" join materialcoleta coletado on d.fil_codigo = coletado.fil_codigo and d.mco_codigo = coletado.mco_codigo ");
        sql.append(" left join prazoentrega prazo on d.fil_codigo = prazo.fil_codigo and d.prz_codigo = prazo.prz_codigo ");
        sql.append(" left join metodologia on d.fil_codigo = metodologia.fil_codigo and d.met_codigo = metodologia.met_codigo ");
        // The doctor is matched on council, number and state together, the same three values the
        // doctor filter below compares.
        sql.append(" left join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
        sql.append(" left join cidades cidmedico on medico.fil_codigo = cidmedico.fil_codigo and medico.cid_codigo = cidmedico.cid_codigo ");
        sql.append(" left join bairro baimedico on medico.fil_codigo = baimedico.fil_codigo and medico.bai_codigo = baimedico.bai_codigo ");
        // Left join, so an exam without a recollection motive still appears, with a null
        // description.
        sql.append(" left join motivorecoleta motivo on b.fil_codigo = motivo.fil_codigo and b.mrc_codigo = motivo.mrc_codigo ");
        sql.append(" left join usuario usrrecoleta on b.usr_codrecoleta = usrrecoleta.usr_codigo ");
        sql.append(" left join usuario usrfatura on b.usr_codfatura = usrfatura.usr_codigo ");
        sql.append(" left join usuario usrdigitador on b.usr_coddigitador = usrdigitador.usr_codigo ");
        sql.append(" left join usuario usrexame on b.usr_codigo = usrexame.usr_codigo ");
        sql.append(" left join usuario usrassina on b.usr_codassina = usrassina.usr_codigo ");
        sql.append(" left join usuario usrmaterial on b.usr_codmaterial = usrmaterial.usr_codigo ");
        sql.append(" left join usuario usrentrega on b.usr_codentrega = usrentrega.usr_codigo ");
        sql.append(" left join usuario usrimpressao on b.usr_codimpressao = usrimpressao.usr_codigo ");
        sql.append(" left join usuario usrcortesia on b.usr_codcortesia = usrcortesia.usr_codigo ");
        sql.append(" left join usuario usrabertura on a.usr_codabertura = usrabertura.usr_codigo ");
        sql.append(" left join estacoes on a.fil_codigo = estacoes.fil_codigo and a.est_codigo = estacoes.est_codigo ");
        sql.append(" left join destino on a.fil_codigo = destino.fil_codigo and a.des_codigo = destino.des_codigo ");
        sql.append(" left join bairro baidestino on destino.fil_codigo = baidestino.fil_codigo and destino.bai_codigo = baidestino.bai_codigo ");
        sql.append(" left join cidades ciddestino on destino.fil_codigo = ciddestino.fil_codigo and destino.cid_codigo = ciddestino.cid_codigo ");
        sql.append(" left join coletas coleta on a.fil_codigo = coleta.fil_codigo and a.col_codigo = coleta.col_codigo ");
        sql.append(" left join bairro baicoleta on coleta.fil_codigo = baicoleta.fil_codigo and coleta.bai_codigo = baicoleta.bai_codigo ");
        sql.append(" left join cidades cidcoleta on coleta.fil_codigo = cidcoleta.fil_codigo and coleta.cid_codigo = cidcoleta.cid_codigo ");
        sql.append(" left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
        sql.append(" left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
        // Only the exam's default sector is joined. Because the sector filter compares
        // e.set_codigo, choosing sectors leaves out exams with no default sector.
        sql.append(" left join examesetor e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and e.ese_default = true ");
        sql.append(" left join setores setor on e.fil_codigo = setor.fil_codigo and e.set_codigo = setor.set_codigo ");
        sql.append(" left join usuario usrsetor on setor.usr_codigo = usrsetor.usr_codigo ");
        sql.append(" left join pacientescontatos paccontatos on a.fil_codigo = paccontatos.fil_codigo and a.pac_codigo = paccontatos.pac_codigo and a.pco_codigo = paccontatos.pco_codigo ");
        sql.append(" left join cidades cidcobranca on paciente.fil_codigo = cidcobranca.fil_codigo and paciente.cid_codigocobranca = cidcobranca.cid_codigo ");
        sql.append(" left join bairro baicobranca on paciente.fil_codigo = baicobranca.fil_codigo and paciente.bai_codigocobranca = baicobranca.bai_codigo ");
        sql.append(" left join cidades cidpaciente on paciente.fil_codigo = cidpaciente.fil_codigo and paciente.cid_codigo = cidpaciente.cid_codigo ");
        sql.append(" left join bairro baipaciente on paciente.fil_codigo = baipaciente.fil_codigo and paciente.bai_codigo = baipaciente.bai_codigo ");
        sql.append(" left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
        sql.append(" left join unidademedida on a.fil_codigo = unidademedida.fil_codigo and a.unm_codigo = unidademedida.unm_codigo ");
        // A patient with no gender code is matched against code 0.
        sql.append(" left join identidadegenero idg on coalesce(paciente.pac_genero, 0) = idg.ige_codigo ");
        sql.append(" ").append(Constantes.JOIN_FILIAL);

        // Sem filial escolhida, só a filial padrão
        String[] filiais = filtroFiliais != null ? filtroFiliais : new String[] { Variaveis.filialPadrao };
        // Deleted requisitions and deleted exam rows are left out in both modes.
        sql.append(" where not a.req_excluida and not b.exr_excluido ");
        if (!historico) {
            // Without history, only exams whose recollection date is filled in are kept; with
            // history, the 'R' join already restricts the rows.
            sql.append(" and b.exr_datarecoleta is not null ");
        }
        // Each filter adds its IN clause and bind values in this order, all after the price
        // parameters already in the list.
        filtroIn(sql, parametros, "a.fil_codigo", filiais);
        filtroIn(sql, parametros, "a.des_codigo", filtroDestinos);
        filtroIn(sql, parametros, "a.col_codigo", filtroColetas);
        filtroIn(sql, parametros, "a.con_codigo", filtroConvenios);
        filtroIn(sql, parametros, "b.exa_codigo", filtroExames);
        filtroIn(sql, parametros, "b.mco_codigo", filtroMateriais);
        filtroIn(sql, parametros, "e.set_codigo", filtroSetores);
        // Filters on the exam's own motive code, the same code whose description is shown.
        filtroIn(sql, parametros, "b.mrc_codigo", filtroMotivoRecoleta);

        // Médico: conselho, número e UF juntos; acima do máximo do filtro avançado não filtra
        if (conselhos != null && crms != null && ufs != null && crms.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
            // Two doctors give and ((a.med_conselho = ? and a.med_crm = ? and a.med_uf = ?) or
            // (...)) with six bind values, three per index, in council, number, state order.
            sql.append(" and (");
            for (int i = 0; i < crms.length; i++) {
                sql.append(i > 0 ? " or " : "").append("(a.med_conselho = ? and a.med_crm = ? and a.med_uf = ?)");
                parametros.add(conselhos[i]);
                parametros.add(crms[i]);
                parametros.add(ufs[i]);
            }
            sql.append(")");
        }

        // With history the period applies to the date of each 'R' record; without it, to the
        // exam's recollection date.
        String campoData = historico ? "historico.ers_datahora" : "b.exr_datarecoleta";
        if (!isVerdadeiro(filtroIntervaloHora)) {
            // Datas limitam os dias; horas limitam a hora do dia em cada dia
            if (Funcoes.verificaData(dataInicial)) {
                // The start day is bound from 00:00, so the whole first day is included.
                sql.append(" and ").append(campoData).append(" >= ? ");
                parametros.add(getTimestamp(dataInicial, "00:00"));
            }
            if (Funcoes.verificaData(dataFinal)) {
                sql.append(" and ").append(campoData).append(" <= ? ");
                // The end bound is the final day at 23:59, built by the same getTimestamp helper.
                parametros.add(getTimestamp(dataFinal, "23:59"));
            }
            if (Funcoes.verificaHora(horaInicial)) {
                // Compares only the time of day, so from 08:00 to 12:00 over a three-day range
                // keeps the morning records of each of the three days.
                sql.append(" and cast(").append(campoData).append(" as time) >= ? ");
                parametros.add(new Time(Funcoes.stringToDate("HH:mm", horaInicial).getTime()));
            }
            if (Funcoes.verificaHora(horaFinal)) {
                sql.append(" and cast(").append(campoData).append(" as time) <= ? ");
                parametros.add(new Time(Funcoes.stringToDate("HH:mm", horaFinal).getTime()));
            }
        } else {
            // Intervalo contínuo da data e hora inicial até a data e hora final
            sql.append(" and ").append(campoData).append(" >= ? and ").append(campoData).append(" <= ? ");
            // Both dates and both hours are joined into single timestamps, so 18:00 on the first
            // day to 06:00 on the last day keeps the overnight records between them.
            parametros.add(getTimestamp(dataInicial, horaInicial));
            parametros.add(getTimestamp(dataFinal, horaFinal));
        }

        sql.append(" order by a.fil_codigo ");
        // String.valueOf turns a null filtroOrdem into the text null, which falls to ordering by
        // requisition code.
        if ("Paciente".equals(String.valueOf(filtroOrdem))) {
            // Name sort ignores case and accents through upper and to_ascii, and the requisition
            // code breaks ties between patients with the same name.
            sql.append(" ,upper(to_ascii(paciente.pac_nome)), a.req_codigo ");
        } else {
            sql.append(" ,a.req_codigo ");
        }
        sql.append(" ,c.exa_descricao ");
        if (historico) {
            // With history, the records of the same exam come out in date order.
            sql.append(" ,historico.ers_datahora ");
        }

        List<Object> dados = new ArrayList<Object>();
        // A null statement means preparation failed; the connection's last error text becomes the
        // exception message.
        PreparedStatement ps = Conexao.getPreparedStatement(sql.toString());
        if (ps == null) {
            throw new SQLException(Conexao.getUltimoErro());
        }
        try {
            // JDBC indexes start at 1, so list position i binds to placeholder i + 1.
            for (int i = 0; i < parametros.size(); i++) {
                Object valor = parametros.get(i);
                if (valor instanceof Timestamp) {
                    ps.setTimestamp(i + 1, (Timestamp) valor);
                } else if (valor instanceof Time) {
                    ps.setTime(i + 1, (Time) valor);
                } else if (valor instanceof Integer) {
                    // The two price settings added as int (decimal places and the rounding
                    // ordinal) are bound here.
                    ps.setInt(i + 1, (Integer) valor);
                } else if (valor instanceof Boolean) {
                    ps.setBoolean(i + 1, (Boolean) valor);
                } else {
                    // Sem tipo: o banco lê o código como leria o literal entre aspas
                    ps.setObject(i + 1, valor, Types.OTHER);
                }
            }
            ResultSet rs = Conexao.executeQuery(ps);
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                HashMap<String, Object> linha = new HashMap<String, Object>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    // Keys are the lowercased column labels, so nomePaciente is stored as
                    // nomepaciente and the template must use lowercase keys.
                    linha.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
                // Overwrites the raw situacaoexame value with the description from
                // Tipos.tipoSituacaoExame. The same raw code is still available under
                // situacaoexamerequisicao.
                String situacao = rs.getString("situacaoExame");
                linha.put("situacaoexame", Tipos.tipoSituacaoExame(situacao == null ? null : situacao.trim()));
                // Replaces the empty placeholder with the branch code and the requisition code,
                // each passed through Funcoes.preencheZero with the digit count from
                // ParametrosGerais, then concatenated.
                linha.put("codigofilialcodigorequisicao", Funcoes.preencheZero(rs.getInt("codigoFilial"), ParametrosGerais.getDigitosTuboFilial())
                        + Funcoes.preencheZero(rs.getInt("codigoRequisicao"), ParametrosGerais.getDigitosTuboRequisicao()));
                // Each row gets its own map and VO, so no row shares state with another.
                RelatorioRequisicoesRecoletaVO vo = new RelatorioRequisicoesRecoletaVO();
                vo.setDados(linha);
                dados.add(vo);
            }
            // The result set is closed inside the try, while the finally always closes the
            // statement, even when reading a row throws.
            rs.close();
        } finally {
            Conexao.fecharStatement(ps);
        }
        return dados;
    }

    /**
     * XML do modelo do relatório (relatoriosistema), pelo módulo: o do histórico quando pedido.
     */
    public String gerarModeloRelatorio() throws SQLException {
        // Uses the same history flag as gerarDados, so the template chosen matches the columns
        // produced for that mode.
        long modulo = isVerdadeiro(filtroApresentarHistorico) ? RelatorioRequisicoesRecoleta.getModuloAcessoHistoricoRecoleta()
                : RelatorioRequisicoesRecoleta.getModuloAcesso();
        // Returned unchanged when no relatoriosistema row has this code.
        String modelo = "";
        PreparedStatement ps = Conexao.getPreparedStatement("select rel_xml from relatoriosistema where rel_codigo = ?");
        if (ps == null) {
            throw new SQLException(Conexao.getUltimoErro());
        }
        try {
            // The module value is bound as a long to match the rel_codigo placeholder.
            ps.setLong(1, modulo);
            ResultSet rs = Conexao.executeQuery(ps);
            if (rs.next()) {
                modelo = rs.getString("rel_xml");
            }
            rs.close();
        } finally {
            Conexao.fecharStatement(ps);
        }
        return modelo;
    }

    /** Argumentos do cálculo de preço depois dos flags, como nos outros relatórios de requisição. */
    private static final String ARGUMENTOS_PRECO = "b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, "
            + "b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, convenio.con_precosdiferenciados, "
            + "convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, "
            + "convenio.con_tpcalcch, convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, "
            + "convenio.con_acrescimoporte, convenio.con_acrescimouco, convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch, "
            + "?, ?, ?, b.met_codigo";

    /** Casas decimais, arredondamento e preço por metodologia, na ordem de ARGUMENTOS_PRECO. */
    private void adicionaParametrosPreco(List<Object> parametros) {
        // Order must match the three trailing ? marks of ARGUMENTOS_PRECO: decimal places,
        // rounding, then price by method. Two calls give six values in total.
        parametros.add(ParametrosGerais.getCasasPrecoExame());
        // Bound as the enum's ordinal int, so reordering that enum's constants changes the value
        // sent to the function.
        parametros.add(ParametrosGerais.getArredondamentoPrecoExame().ordinal());
        parametros.add(ParametrosGerais.getPrecoMetodologia());
    }

    private void filtroIn(StringBuilder sql, List<Object> parametros, String campo, String[] valores) {
        // A null or empty array adds neither SQL nor parameters, so that dimension is not
        // filtered.
        if (valores == null || valores.length == 0) {
            return;
        }
        // Three values produce and campo in (?, ?, ?) with three strings added to the list in the
        // same order.
        sql.append(" and ").append(campo).append(" in (");
        for (int i = 0; i < valores.length; i++) {
            sql.append(i > 0 ? ", ?" : "?");
            parametros.add(valores[i]);
        }
        sql.append(")");
    }

    private Timestamp getTimestamp(String data, String hora) {
        // Joins the day and time with a space and parses them with dd/MM/yyyy HH:mm, giving one
        // timestamp.
        return new Timestamp(Funcoes.stringToDate("dd/MM/yyyy HH:mm", data + " " + hora).getTime());
    }

    private boolean isVerdadeiro(Object valor) {
        // Boolean.parseBoolean is true only for the text true in any case, so null, other text or
        // other objects count as false.
        return valor != null && Boolean.parseBoolean(valor.toString());
    }

    public void setFiltroFiliais(String[] filtroFiliais) {
        // Keeps the caller's array itself, so changes the caller makes to it before gerarDados are
        // reflected in the query.
        this.filtroFiliais = filtroFiliais;
    }

    public void setFiltroDestinos(String[] filtroDestinos) {
        this.filtroDestinos = filtroDestinos;
    }

    public void setFiltroColetas(String[] filtroColetas) {
        this.filtroColetas = filtroColetas;
    }

    public void setFiltroConvenios(String[] filtroConvenios) {
        this.filtroConvenios = filtroConvenios;
    }

    public void setFiltroMedicos(String[] filtroMedicos) {
        this.filtroMedicos = filtroMedicos;
    }

    public void setConselhos(String[] conselhos) {
        this.conselhos = conselhos;
    }

    public void setCrms(String[] crms) {
        this.crms = crms;
    }

    public void setUfs(String[] ufs) {
        this.ufs = ufs;
    }

    public void setFiltroExames(String[] filtroExames) {
        this.filtroExames = filtroExames;
    }

    public void setFiltroMateriais(String[] filtroMateriais) {
        this.filtroMateriais = filtroMateriais;
    }

    public void setFiltroSetores(String[] filtroSetores) {
        this.filtroSetores = filtroSetores;
    }

    public void setFiltroMotivoRecoleta(String[] filtroMotivoRecoleta) {
        this.filtroMotivoRecoleta = filtroMotivoRecoleta;
    }

    public void setDataInicial(String dataInicial) {
        this.dataInicial = dataInicial;
    }

    public void setDataFinal(String dataFinal) {
        this.dataFinal = dataFinal;
    }

    public void setHoraInicial(String horaInicial) {
        this.horaInicial = horaInicial;
    }

    public void setHoraFinal(String horaFinal) {
        this.horaFinal = horaFinal;
    }

    public void setFiltroOrdem(Object filtroOrdem) {
        this.filtroOrdem = filtroOrdem;
    }

    public void setFiltroIntervaloHora(Object filtroIntervaloHora) {
        this.filtroIntervaloHora = filtroIntervaloHora;
    }

    public void setFiltroApresentarHistorico(Object filtroApresentarHistorico) {
        this.filtroApresentarHistorico = filtroApresentarHistorico;
    }

}
