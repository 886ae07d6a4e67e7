package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// Classe assistente para pesquisas e operações com o cadastro de exames
public class ExameUtil
{
    /**
     * Returns the first row of the requisition query as a map keyed by column alias, plus up to
     * ten numbered medicine entries and dataAtual. The map is empty when st is null or the
     * requisition code is null or empty text. Errors are logged, not thrown, so callers get
     * whatever was filled before the failure. The map itself is never null.
     */
    @Deprecated
    // Pegar os dados de um exame da requisição de vários exames de uma vez
    public static Map<String, Object> getDadosExameRequisicao_antigo(Statement st, Statement stTemp, String codigoRequisicao, String codigoExame, String codigoMaterial, String filial, boolean fecharStatement, boolean bloqueiaNomePaciente)
    {
        /** Dados de retorno */
        Map<String, Object> tabela = new HashMap<String, Object>();

        /** Se não tem um statement ou uma requisição */
        if ((st == null) || (codigoRequisicao == null) || (Funcoes.textoVazio(codigoRequisicao)))
            return tabela;

        /** Montador do comando SQL */
        StringBuffer buf = new StringBuffer();

        // The placeholder columns (null, '', 0, false) exist only to reserve a key in the
        // metadata. The loop over the columns fills each one from a separate lookup. Removing a
        // placeholder drops its key even though the value is still computed.
        try
        {
            /** Montagem da consulta */
            buf.append("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,");
            buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_obs as obsRequisicao, a.req_totpago as totalPagoRequisicao, a.req_horaentregaprev as horaEntregaRequisicao, a.req_total as totalRequisicao,");
            buf.append("a.req_horafatura as horaFaturaRequisicao, a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, a.req_idade as idadeRequisicao, a.req_anomes as anoMesRequisicao,");
            buf.append("a.req_matricula as matriculaRequisicao, a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao, a.req_titular as titularRequisicao, a.req_peso as pesoRequisicao,");
            buf.append("a.req_altura as alturaRequisicao, a.req_desconto as descontoRequisicao, a.req_vlrdesconto as valorDescontoRequisicao,");
            buf.append("a.req_vlrexames as valorExamesRequisicao, a.req_vlrmateriais as valorMateriaisRequisicao, ");

            buf.append("a.req_acrescimo as acrescimoRequisicao, a.req_vlracrescimo as valorAcrescimoRequisicao, ");

            buf.append("a.req_guia as guiaRequisicao, a.req_complementodestino as complementoDestinoRequisicao, ");
            // Replaced after the query by the first and last collection dates and by the text from
            // pegaDatasColetaExames.
            buf.append("null as dataPrimeiraColetaRequisicao, null as dataUltimaColetaRequisicao, null as datasColetaRequisicao, ");

            buf.append("a.req_descricaoproduto as descricaoProdutoRequisicao, a.req_datafabricacao as dataFabricacaoProdutoRequisicao,");
            buf.append("a.req_numeroregistroproduto as numeroRegistroProdutoRequisicao, a.req_temperaturacoletaproduto as temperaturaColetaProdutoRequisicao,");
            buf.append("a.req_numeroloteproduto as numeroLoteProdutoRequisicao, a.req_datavalidade as dataValidadeProdutoRequisicao,");
            buf.append("a.req_marcaproduto as marcaProdutoRequisicao, a.req_lacreproduto as lacreProdutoRequisicao,");
            buf.append("a.req_lacreprodutocontra as lacreContraProvaProdutoRequisicao, a.req_lacreprodutocontraempresa as lacreContraProvaEmpresaProdutoRequisicao,");
            buf.append("a.req_doctoreferenciaproduto as documentoReferenciaProdutoRequisicao, a.req_temperaturarecebimento as temperaturaRecebimentoProdutoRequisicao,");
            buf.append("a.req_sanitariasproduto as caracteristicasSanitariasProdutoRequisicao, a.req_condicoesambproduto as condicoesAmbientaisProdutoRequisicao,");
            buf.append("a.req_procedimentocoletaproduto as procedimentoColetaProdutoRequisicao, a.req_tiporecebimentoproduto as tipoRecebimentoProdutoRequisicao,");
            // Replaced by the result hash of the exam and material found in the first row read.
            buf.append("a.req_partidaproduto as partidaProdutoRequisicao, '' as hashResultado, ");
            buf.append("a.req_qtdeamostraproduto as qtdeAmostrasProdutoRequisicao, a.req_qtdeunidadeproduto as qtdeUnidadeProdutoRequisicao, ");
            buf.append("a.unm_codigo as codigoUnidadeProdutoRequisicao, unm.unm_descricao as descricaoUnidadeProdutoRequisicao, ");
            buf.append("tmc.tmc_descricao as descricaoTipoMaterialColeta, tmc.tmc_codigo as codigoTipoMaterialColeta, ");
            buf.append("tmc.tmc_valorincerteza as valorIncertezaTipoMaterialColeta, ");

            buf.append("a.req_datacoletaproduto as dataColetaProdutoRequisicao, ");
            buf.append("a.req_horacoletaproduto as horaColetaProdutoRequisicao, ");
            buf.append("a.req_datarecebimentoproduto as dataRecebimentoProdutoRequisicao, ");
            buf.append("a.req_horarecebimentoproduto as horaRecebimentoProdutoRequisicao, ");
            buf.append("a.req_localcoletaproduto as localColetaProdutoRequisicao, ");

            buf.append("a.req_nrsolicitacaoproduto as numeroSolicitacaoProdutoRequisicao, ");

            /** Preenchidos depois da consulta */
            buf.append("'' as dataUltimoExameDigitadoRequisicao, '' as dataUltimoExameConferidoRequisicao, ");

            /** Quantidade de retificações do resultado do exame */
            buf.append(" (select count(ehl_codigo) from examerequisicaohistoricolaudo where fil_codigo = b.fil_codigo and req_codigo = b.req_codigo and exa_codigo = b.exa_codigo and mco_codigo = b.mco_codigo) as resultadoRetificadoExame, ");

            // These columns use the pco, ent and emb aliases, which are joined only under the same
            // "A" test further down. Both blocks must stay under identical conditions, or the
            // select names an alias that is not joined.
            if (Variaveis.tipoFilialPadrao.equals("A"))
            {
                /** Os responsáveis da empresa */
                buf.append("a.emb_codigo as codigoEmbalagemProdutoRequisicao, ");
                buf.append("emb.emb_descricao as descricaoEmbalagemProdutoRequisicao, ");
                // Keys ending in an underscore come from the patient contact (pco). The same names
                // without the underscore come from entidade. Both sets are present only for "A".
                buf.append("pco.pco_nome as nomeResponsavelRequisicao_, pco.pco_fone as foneResponsavelRequisicao_,");
                buf.append("pco.pco_cargo as cargoResponsavelRequisicao_, pco.pco_email as emailResponsavelRequisicao_, ");
                buf.append("ent.ent_fantasia as nomeResponsavelRequisicao, ent.ent_fone as foneResponsavelRequisicao,");
                buf.append("ent.ent_cargo as cargoResponsavelRequisicao, ent.ent_email as emailResponsavelRequisicao, ");
            }

            buf.append("a.req_anoprpproduto as anoPRPProdutoRequisicao, a.req_cicloprpproduto as cicloPRPProdutoRequisicao, ");
            buf.append("a.req_amostraprpproduto as amostraPRPProdutoRequisicao, a.req_amostrasupprpproduto as amostraSupervisaoPRPProdutoRequisicao, ");
            buf.append("a.req_horainicioturnoprpproduto as horaInicioTurnoPRPProdutoRequisicao, a.req_linhaprpproduto as linhaPRPProdutoRequisicao, ");
            buf.append("a.req_volumeabateprpproduto as volumeAbatePRPProdutoRequisicao, a.req_turnoprpproduto as turnoPRPProdutoRequisicao, ");
            buf.append("a.req_areaproduto as areaProdutoRequisicao, ");

            buf.append("j.bai_codigocobranca as codigoBairroCobrancaPaciente, t2.bai_descricao as descricaoBairroCobrancaPaciente,");
            buf.append("j.cid_codigocobranca as codigoCidadeCobrancaPaciente, o2.cid_nome as descricaoCidadeCobrancaPaciente, o2.cid_uf as estadoCidadeCobrancaPaciente,");
            buf.append("j.pac_razaosocial as razaoSocialPaciente, j.pac_cnpj as cnpjPaciente, j.pac_ie as inscricaoEstadualPaciente,");
            buf.append("j.pac_proprietario as proprietarioPaciente, j.pac_sif as sifPaciente, j.pac_enderecocobranca as enderecoCobrancaPaciente, j.pac_tipologradouroendcobranca as tipoLogradouroCobrancaPaciente, j.pac_numeroenderecocobranca as numeroEnderecoCobrancaPaciente, ");
            buf.append("j.pac_complementocobranca as complementoCobrancaPaciente, j.pac_cepcobranca as cepCobrancaPaciente, j.pac_fonecobranca as foneCobrancaPaciente,");
            buf.append("j.pac_responsavelcobranca as responsavelCobrancaPaciente, ");

            /** Exclusivo para o paciente Animal */
            buf.append("j.pac_pelagem as pelagemPaciente, ");
            // Species and breed columns depend on the joins made under the same "V" test below.
            if (Variaveis.tipoFilialPadrao.equals("V"))
            {
                buf.append("especie.epc_codigo as codigoEspecie, especie.epc_descricao as descricaoEspecie, especie.epc_cientifico as cientificoEspecie, ");
                buf.append("raca.rac_codigo as codigoRaca, raca.rac_descricao as descricaoRaca, raca.rac_cientifico as cientificoRaca, ");
            }

            buf.append("a.sit_codigo as codigoSituacao, g.sit_descricao as descricaoSituacao, ");
            buf.append("a.usr_codigo as codigoUsuario, h.usr_nome as nomeUsuario, h.usr_assinatura as assinaturaUsuario, ");
            buf.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, ");
            buf.append("a.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla, ");
            buf.append("k.cid_codigo as codigoCidadeConvenio, k.cid_nome as descricaoCidadeConvenio, k.cid_uf as estadoCidadeConvenio, ");
            buf.append("l.cid_codigo as codigoCidadeMedico, l.cid_nome as descricaoCidadeMedico, l.cid_uf as estadoCidadeMedico, ");
            buf.append("m.cid_codigo as codigoCidadeDestino, m.cid_nome as descricaoCidadeDestino, m.cid_uf as estadoCidadeDestino, ");
            buf.append("n.cid_codigo as codigoCidadeColeta, n.cid_nome as descricaoCidadeColeta, n.cid_uf as estadoCidadeColeta, ");
            buf.append("o.cid_codigo as codigoCidadePaciente, o.cid_nome as descricaoCidadePaciente, o.cid_uf as estadoCidadePaciente, ");
            buf.append("p.bai_codigo as codigoBairroConvenio, p.bai_descricao as descricaoBairroConvenio, ");
            buf.append("q.bai_codigo as codigoBairroMedico, q.bai_descricao as descricaoBairroMedico, ");
            buf.append("r.bai_codigo as codigoBairroDestino, r.bai_descricao as descricaoBairroDestino, ");
            buf.append("s.bai_codigo as codigoBairroColeta, s.bai_descricao as descricaoBairroColeta, ");
            buf.append("t.bai_codigo as codigoBairroPaciente, t.bai_descricao as descricaoBairroPaciente, ");
            buf.append("a.des_codigo as codigoDestino, e.des_descricao as descricaoDestino, e.des_endereco as enderecoDestino, e.des_complemento as complementoDestino,e.des_cep as cepDestino, e.des_fone as foneDestino, ");
            buf.append("a.col_codigo as codigoColeta, f.col_descricao as descricaoColeta, f.col_endereco as enderecoColeta, f.col_complemento as complementoColeta, f.col_cep as cepColeta, f.col_fone as foneColeta, ");
            buf.append("uns.uns_codigo as codigoUnidadeSaude, uns.uns_descricao as descricaoUnidadeSaude, uns.uns_endereco as enderecoUnidadeSaude, uns.uns_complemento as complementoUnidadeSaude, uns.uns_cep as cepUnidadeSaude, uns.uns_fone as foneUnidadeSaude, ");
            buf.append("a.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, ");
            buf.append("cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial, ");
            buf.append("baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial, ");
            buf.append("d.med_conselho as conselhoMedico, d.med_crm as crmMedico, d.med_uf as estadoCrmMedico, d.med_nome as nomeMedico, d.med_abrev as tratamentoMedico, d.med_endereco as enderecoMedico,d.med_tipologradouroendereco as tipoLogradouroMedico, d.med_numeroendereco as numeroCadastroMedico, d.med_complemento as complementoMedico, d.med_cep as cepMedico, d.med_fone as foneMedico, d.med_celular as celularMedico, d.med_fax as faxMedico, d.med_email as emailMedico, d.med_site as siteMedico, ");
            buf.append("c.con_codigo as codigoConvenio, c.con_fantasia as fantasiaConvenio, c.con_razao as razaoSocialConvenio, c.con_endereco as enderecoConvenio, c.con_numeroendereco as numeroEnderecoConvenio, c.con_tipologradouroendereco as tipoLogradouroConvenio, c.con_complemento as complementoConvenio, c.con_cep as cepConvenio, c.con_fone as foneConvenio, c.con_email1 as email1Convenio, c.con_email2 as email2Convenio, c.con_site as siteConvenio, ");
            // When the name is blocked, nomePaciente carries fixed text in place of the stored
            // name. Every other patient column is still read.
            if (bloqueiaNomePaciente)
                buf.append("j.pac_codigo as codigoPaciente, 'Visualização não permitida' as nomePaciente, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_grpsangue as grupoSanguineoPaciente, j.pac_fatorrh as fatorRHPaciente, j.pac_fatordu as fatorDUPaciente, j.pac_cor as corPaciente, ");
            else
                buf.append("j.pac_codigo as codigoPaciente, j.pac_nome as nomePaciente, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_grpsangue as grupoSanguineoPaciente, j.pac_fatorrh as fatorRHPaciente, j.pac_fatordu as fatorDUPaciente, j.pac_cor as corPaciente, ");
            buf.append("j.pac_idade as idadePaciente, j.pac_anomes as anoMesPaciente, j.pac_diabetico as diabeticoPaciente, j.pac_fumante as fumantePaciente, ");
            buf.append("j.pac_profissao as profissaoPaciente, j.pac_rg as rgPaciente, j.pac_cpf as cpfPaciente, j.pac_estcivil as estadoCivilPaciente, j.pac_dum as dumPaciente, j.pac_fone as fonePaciente, j.pac_celular as celularPaciente, j.pac_fax as faxPaciente, j.pac_fonecomercial as foneComercialPaciente, ");
            // pac_tipologradouroendereco has no table alias. It resolves only while no other
            // joined table has a column of that name.
            buf.append("pac_tipologradouroendereco as tipoLogradouroEndereco, j.pac_endereco as enderecoPaciente, j.pac_numeroendereco as numeroEnderecoPaciente, j.pac_complemento as complementoPaciente, j.pac_cep as cepPaciente, j.pac_email as emailPaciente, j.pac_fonecontato as foneContatoPaciente, j.pac_nomecontato as contatoPaciente, b.exr_vlrch as valorCH, ");
            buf.append("j.pac_mae as maePaciente, j.pac_pai as paiPaciente, ");

            /** Tempo de jejum: o intervalo, se informado; senão, o tempo de jejum */
            buf.append("CASE WHEN b.exr_intervaloJejum is null then TO_CHAR(b.exr_tempoJejum,'HH24:MI:SS') else TO_CHAR(b.exr_intervaloJejum,'HH24:MI:SS') end as tempoJejumExame, ");

            buf.append("b.exr_tempodiurese as tempoDiureseExame, b.exr_volumediurese as volumeDiureseExame, b.exr_matexterno as materialExternoExame, ");
            // ambExame and chExame both read exr_vlrchexame, so the two keys always hold the same
            // value.
            buf.append("b.exa_codigo as codigoExame, w.exa_descricao as descricaoExame, b.exr_vlrchexame as ambExame, b.exr_vlrchexame as chExame, b.exr_vlrexame as valorExame, b.exr_vlrmaterial as valorMateriaisExame, b.exr_situacao as situacaoExame, g.sit_descricao as descricaoSituacaoExame, ");
            // dataColetaExame and horaColetaExame read the same exr_datamaterial value under two
            // keys.
            buf.append("v.mco_descricao as descricaoMaterial, v.mco_codigo as codigoMaterial, v.mco_abreviatura as abreviaturaMaterial, b.exr_datamaterial as dataColetaExame, b.exr_datamaterial as horaColetaExame, ");
            buf.append("u.emc_referencia as valorReferenciaExame, ");
            buf.append("b.usr_codmaterial as usuarioColetaExame, prazo.prz_descricao as descricaoPrazo, prazo.prz_codigo as codigoPrazo, ");
            buf.append("metodo.met_codigo as codigoMetodo, metodo.met_referencia as referenciaMetodo, ");
            buf.append("w.exa_soa as codigoSOAExame, w.exa_coa as codigoCOAExame, null as dataPrimeiraImpressaoRequisicao, ");
            // Replaced by the Inmetro check done before the query.
            buf.append("w.exa_inmetro as certificadoInmetroExame, false as possuiExameCertificadoInmetro, ");

            // Replaced by the alteration counts and the last alteration records read before the
            // query.
            buf.append("0 as quantidadeAlteracoesRequisicao, 0 as quantidadeAlteracoesComConferenciaRequisicao, ");
            buf.append("null as codigoUltimoMotivoAlteracao, '' as descricaoUltimoMotivoAlteracao, null as dataUltimoMotivoAlteracao, '' as motivoUltimoMotivoAlteracao, ");
            buf.append("null as codigoUltimoMotivoAlteracaoComConferenciaRequisicao, '' as descricaoUltimoMotivoAlteracaoComConferenciaRequisicao, null as dataUltimoMotivoAlteracaoComConferenciaRequisicao, '' as motivoUltimoMotivoAlteracaoComConferenciaRequisicao, ");

            buf.append("false as examesIncompletosRequisicao, ");
            // coalesce keeps urgenteExame as false when the column is null. Without it the key
            // would be missing, because null values are skipped.
            buf.append("coalesce(b.exr_urgente, false) as urgenteExame, ");
            // dataEntregaExame and horaEntregaExame both read exr_dataentregaprev.
            buf.append("metodo.met_descricao as descricaoMetodo, b.exr_descricaomaterial as materialInformadoExame, b.exr_dataentregaprev as dataEntregaExame, b.exr_dataentregaprev as horaEntregaExame, b.exr_datadigita as dataDigitacaoExame, b.exr_dataassina as dataConferenciaExame, ");

            /** Quem digitou o exame */
            buf.append("usudig.usr_codigo as codigoUsuarioDigitacao, usudig.usr_nome as nomeUsuarioDigitacao, usudig.usr_assinatura as assinaturaUsuarioDigitacao, ");

            /** Quem assinou o exame */
            buf.append("usuass.usr_codigo as codigoUsuarioConferencia, usuass.usr_nome as nomeUsuarioConferencia, usuass.usr_assinatura as assinaturaUsuarioConferencia, b.exr_codautorizacao as autorizacaoExame, ");

            /** O usuário logado */
            buf.append("usulog.usr_codigo as codigoUsuarioLogado, usulog.usr_nome as nomeUsuarioLogado, usulog.usr_assinatura as assinaturaUsuarioLogado, ");

            /** Dados do setor */
            buf.append("setores.set_codigo as codigoSetorExamePadrao, setores.set_descricao as descricaoSetorExamePadrao, setores.set_responsavel as responsavelSetorExamePadrao, setores.set_sigla as siglaSetorExamePadrao ");

            // The requisition drives the query and every join is a left join. A requisition
            // without exams, patient or doctor still yields a row, with nulls in the missing
            // parts.
            buf.append("from requisicao a ");
            // Without the exam and material filter, this join gives one row per exam of the
            // requisition. Only the first row is read, and with no order by, the database decides
            // which one that is.
            buf.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("left join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
            if (Variaveis.tipoFilialPadrao.equals("A"))
                buf.append("left join pacientescontatos pco on a.fil_codigo = pco.fil_codigo and a.pac_codigo = pco.pac_codigo and a.pco_codigo = pco.pco_codigo ");
            buf.append("left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and a.med_crm = d.med_crm and a.med_uf = d.med_uf ");
            buf.append("left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
            buf.append("left join examematcoleta u on b.fil_codigo = u.fil_codigo and b.exa_codigo = u.exa_codigo and b.mco_codigo = u.mco_codigo ");
            buf.append("left join materialcoleta v on u.fil_codigo = v.fil_codigo and u.mco_codigo = v.mco_codigo ");
            buf.append("left join tipomaterialcoleta tmc on v.fil_codigo = tmc.fil_codigo and v.tmc_codigo = tmc.tmc_codigo ");
            buf.append("left join exames w on b.fil_codigo = w.fil_codigo and b.exa_codigo = w.exa_codigo ");
            // Only the default sector is joined, so each exam brings a single sector row into the
            // result.
            buf.append("left join examesetor examesetor on w.fil_codigo = examesetor.fil_codigo and w.exa_codigo = examesetor.exa_codigo and examesetor.ese_default = true ");
            buf.append("left join prazoentrega prazo on u.fil_codigo = prazo.fil_codigo and u.prz_codigo = prazo.prz_codigo ");
            buf.append("left join metodologia metodo on u.fil_codigo = metodo.fil_codigo and u.met_codigo = metodo.met_codigo ");
            buf.append("left join destino e on a.fil_codigo = e.fil_codigo and a.des_codigo = e.des_codigo ");
            buf.append("left join coletas f on a.fil_codigo = f.fil_codigo and a.col_codigo = f.col_codigo ");
            buf.append("left join situacao g on a.fil_codigo = g.fil_codigo and a.sit_codigo = g.sit_codigo ");
            // The requisition's user code is upper-cased before matching usuario.
            buf.append("left join usuario h on upper(a.usr_codigo) = h.usr_codigo ");
            buf.append("left join usuario usudig on usudig.usr_codigo = b.usr_coddigitador ");
            buf.append("left join usuario usuass on usuass.usr_codigo = b.usr_codassina ");
            // The login is written into the SQL text with its single quotes doubled, so an
            // apostrophe does not end the literal.
            buf.append("left join usuario usulog on usulog.usr_codigo = '").append(String.valueOf(Variaveis.login).replace("'", "''")).append("'");
            
            // A left join's ON clause may refer only to tables already joined. The city and
            // neighbourhood joins below rely on c, d, e, f and j appearing above them, and setores
            // relies on examesetor.
            buf.append("left join cidades k on c.fil_codigo = k.fil_codigo and c.cid_codigo = k.cid_codigo ");
            buf.append("left join cidades l on d.fil_codigo = l.fil_codigo and d.cid_codigo = l.cid_codigo ");
            buf.append("left join cidades m on e.fil_codigo = m.fil_codigo and e.cid_codigo = m.cid_codigo ");
            buf.append("left join cidades n on f.fil_codigo = n.fil_codigo and f.cid_codigo = n.cid_codigo ");
            buf.append("left join cidades o on j.fil_codigo = o.fil_codigo and j.cid_codigo = o.cid_codigo ");
            buf.append("left join cidades o2 on j.fil_codigo = o2.fil_codigo and j.cid_codigocobranca = o2.cid_codigo ");
            buf.append("left join bairro p on c.fil_codigo = p.fil_codigo and c.bai_codigo = p.bai_codigo ");
            buf.append("left join bairro q on d.fil_codigo = q.fil_codigo and d.bai_codigo = q.bai_codigo ");
            buf.append("left join bairro r on e.fil_codigo = r.fil_codigo and e.bai_codigo = r.bai_codigo ");
            buf.append("left join bairro s on f.fil_codigo = s.fil_codigo and f.bai_codigo = s.bai_codigo ");
            buf.append("left join bairro t on j.fil_codigo = t.fil_codigo and j.bai_codigo = t.bai_codigo ");
            buf.append("left join bairro t2 on j.fil_codigo = t2.fil_codigo and j.bai_codigocobranca = t2.bai_codigo ");
            // The branch data is matched by branch code alone.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
            buf.append("left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
            buf.append("left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
            buf.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
            buf.append("left join setores setores on examesetor.fil_codigo = setores.fil_codigo and examesetor.set_codigo = setores.set_codigo ");
            buf.append("left join unidademedida unm on a.fil_codigo = unm.fil_codigo and a.unm_codigo = unm.unm_codigo ");
            buf.append("left join unidadesaude uns on a.fil_codigo = uns.fil_codigo and a.uns_codigo = uns.uns_codigo ");

            // Must stay under the same test as the "A" columns in the select list.
            if (Variaveis.tipoFilialPadrao.equals("A"))
            {
                buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
                buf.append("left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
            }

            /** Se for requisição de exame veterinário */
            if (Variaveis.tipoFilialPadrao.equals("V"))
            {
                // Must stay under the same test as the "V" columns in the select list.
                buf.append("left join especie on j.fil_codigo = especie.fil_codigo and j.epc_codigo = especie.epc_codigo ");
                // The breed is matched within the patient's species, so a breed code alone does
                // not select a row.
                buf.append("left join raca on especie.fil_codigo = raca.fil_codigo and especie.epc_codigo = raca.epc_codigo and j.rac_codigo = raca.rac_codigo ");
            }

            // A null branch or requisition becomes an unquoted SQL null. A comparison with null
            // matches no row, so no requisition keys are added.
            buf.append("where a.fil_codigo = ").append(literal(filial)).append(" and a.req_codigo = ").append(literal(codigoRequisicao));

            /** Se foi informado um exame e um material */
            if ((codigoExame != null) && (codigoMaterial != null) && (codigoExame.length() > 0) && (codigoMaterial.length() > 0))
                buf.append(" and b.exa_codigo = '").append(codigoExame.replace("'", "''")).append("' and b.mco_codigo = ").append(literal(codigoMaterial));

            /** Data do último exame digitado */
            Date dataUltimaDigitacao = Impressao.pegaUltimaDataExameRequisicao(st, filial, codigoRequisicao, "exr_datadigita");

            /** Data do último exame conferido */
            Date dataUltimaConferencia = Impressao.pegaUltimaDataExameRequisicao(st, filial, codigoRequisicao, "exr_dataassina");

            /** Data da última coleta */
            Date dataUltimaColeta = Impressao.pegaUltimaDataExameRequisicao(st, filial, codigoRequisicao, "exr_datamaterial");

            /** Data da primeira coleta */
            Date dataPrimeiraColeta = Impressao.pegaPrimeiraDataExameRequisicao(st, filial, codigoRequisicao);

            /** Data da primeira impressão */
            Date dataPrimeiraImpressao = Impressao.pegaPrimeiraDataHistoricoSituacoes(stTemp, filial, codigoRequisicao, "I");

            /** Flag: se a requisição possui exames incompletos */
            boolean temExamesIncompletos = Impressao.verificaExamesEmAndamento(st, filial, codigoRequisicao);

            /** Flag: se os exames da requisição possuem certificação de qualidade Inmetro */
            boolean temExamesCertificadosInmetro = Impressao.verificaExamesCertificadosInmetro(st, filial, codigoRequisicao);

            /** Quantidade de vezes que a requisição foi alterada */
            int quantidadeAlteracoesRequisicao = Impressao.getQuantidadeAlteracoesRequisicao(st, filial, codigoRequisicao);

            /** Quantidade de vezes que a requisição foi alterada (com conferência) */
            int quantidadeAlteracoesComConferenciaRequisicao = Impressao.getQuantidadeAlteracoesRequisicaoComConferencia(st, filial, codigoRequisicao);

            /** As datas de coleta dos exames */
            String datasColeta = Impressao.pegaDatasColetaExames(st, filial, codigoRequisicao);

            /** Último registro de alteração */
            Registro alteracoes = Impressao.getDadosAlteracoesRequisicao(stTemp, filial, codigoRequisicao);

            /** Último registro de alteração (com conferência) */
            Registro alteracoesComConferencia = Impressao.getDadosAlteracoesRequisicaoComConferencia(stTemp, filial, codigoRequisicao);

            // The Impressao lookups above all run on st and must finish before this query opens
            // its result set. Running another query on the same JDBC Statement closes the result
            // set it already has open. That is why the hash lookup inside the loop uses stTemp.
            ResultSet res = st.executeQuery(buf.toString());
            // Only the first row is read. With no row, the medicines and dataAtual are still added
            // below.
            if (res.next())
            {
                /** Os metadados do comando SQL */
                ResultSetMetaData meta = res.getMetaData();

                /** Hash do resultado do exame da primeira linha */
                String hashResultado = Impressao.pegaHashExameRequisicao(stTemp, filial, codigoRequisicao, res.getString("codigoExame"), res.getString("codigoMaterial"));

                // JDBC columns are numbered from 1. Every alias in the select becomes a map key,
                // so renaming an alias renames the key callers read. In the final branch, columns
                // whose value is null are not put at all, so those keys are absent rather than
                // mapped to null.
                for (int i = 1; i <= meta.getColumnCount(); i++)
                {
                    /** Nome do parâmetro */
                    String campo = meta.getColumnName(i);

                    /** Valor do parâmetro */
                    Object valor = res.getObject(campo);

                    // equalsIgnoreCase lets these matches hold whatever letter case the driver
                    // reports for an alias. The key is stored in that reported form. Age and
                    // year-month are recomputed from the birth date when it is present; otherwise
                    // the stored column is kept. The placeholder columns are replaced here by the
                    // values computed before the query.
                    if (campo.equalsIgnoreCase("idadePaciente") && (res.getDate("dataNascimentoPaciente") != null))
                        tabela.put(campo, Funcoes.calculaIdade(Funcoes.formataData(res.getDate("dataNascimentoPaciente")), false));
                    else if (campo.equalsIgnoreCase("anoMesPaciente") && (res.getDate("dataNascimentoPaciente") != null))
                        tabela.put(campo, Funcoes.calculaAnoMes(Funcoes.formataData(res.getDate("dataNascimentoPaciente"))));
                    else if (campo.equalsIgnoreCase("fumantePaciente"))
                        tabela.put(campo, Tipos.tipoFumanteDiabetico(res.getString("fumantePaciente")));
                    else if (campo.equalsIgnoreCase("diabeticoPaciente"))
                        tabela.put(campo, Tipos.tipoFumanteDiabetico(res.getString("diabeticoPaciente")));
                    else if (campo.equalsIgnoreCase("dataUltimoExameDigitadoRequisicao"))
                        tabela.put(campo, dataUltimaDigitacao);
                    else if (campo.equalsIgnoreCase("dataUltimoExameConferidoRequisicao"))
                        tabela.put(campo, dataUltimaConferencia);
                    else if (campo.equalsIgnoreCase("dataPrimeiraColetaRequisicao"))
                        tabela.put(campo, dataPrimeiraColeta);
                    else if (campo.equalsIgnoreCase("dataUltimaColetaRequisicao"))
                        tabela.put(campo, dataUltimaColeta);
                    else if (campo.equalsIgnoreCase("datasColetaRequisicao"))
                        tabela.put(campo, datasColeta);
                    else if (campo.equalsIgnoreCase("examesIncompletosRequisicao"))
                        tabela.put(campo, temExamesIncompletos);
                    else if (campo.equalsIgnoreCase("dataPrimeiraImpressaoRequisicao"))
                        tabela.put(campo, dataPrimeiraImpressao);
                    else if (campo.equalsIgnoreCase("possuiExameCertificadoInmetro"))
                        tabela.put(campo, temExamesCertificadosInmetro);
                    else if (campo.equalsIgnoreCase("quantidadeAlteracoesRequisicao"))
                        tabela.put(campo, quantidadeAlteracoesRequisicao);
                    else if (campo.equalsIgnoreCase("quantidadeAlteracoesComConferenciaRequisicao"))
                        tabela.put(campo, quantidadeAlteracoesComConferenciaRequisicao);
                    else if (campo.equalsIgnoreCase("codigoUltimoMotivoAlteracao"))
                        tabela.put(campo, (alteracoes != null ? alteracoes.getValor("mva_codigo") : null));
                    else if (campo.equalsIgnoreCase("descricaoUltimoMotivoAlteracao"))
                        tabela.put(campo, (alteracoes != null ? alteracoes.getValor("mva_descricao") : null));
                    else if (campo.equalsIgnoreCase("dataUltimoMotivoAlteracao"))
                        tabela.put(campo, (alteracoes != null ? alteracoes.getValor("rlo_datahora") : null));
                    else if (campo.equalsIgnoreCase("motivoUltimoMotivoAlteracao"))
                        tabela.put(campo, (alteracoes != null ? alteracoes.getValor("rlo_descricaomotivo") : null));
                    else if (campo.equalsIgnoreCase("codigoUltimoMotivoAlteracaoComConferenciaRequisicao"))
                        tabela.put(campo, (alteracoesComConferencia != null ? alteracoesComConferencia.getValor("mva_codigo") : null));
                    else if (campo.equalsIgnoreCase("descricaoUltimoMotivoAlteracaoComConferenciaRequisicao"))
                        tabela.put(campo, (alteracoesComConferencia != null ? alteracoesComConferencia.getValor("mva_descricao") : null));
                    else if (campo.equalsIgnoreCase("dataUltimoMotivoAlteracaoComConferenciaRequisicao"))
                        tabela.put(campo, (alteracoesComConferencia != null ? alteracoesComConferencia.getValor("rlo_datahora") : null));
                    else if (campo.equalsIgnoreCase("motivoUltimoMotivoAlteracaoComConferenciaRequisicao"))
                        tabela.put(campo, (alteracoesComConferencia != null ? alteracoesComConferencia.getValor("rlo_descricaomotivo") : null));
                    else if (campo.equalsIgnoreCase("tempoDiureseExame"))
                        tabela.put(campo, res.getString("tempoDiureseExame"));
                    else if (campo.equalsIgnoreCase("hashResultado"))
                        tabela.put(campo, hashResultado);
                    else if (campo.equalsIgnoreCase("descricaoSetorExamePadrao"))
                        tabela.put(campo, res.getString("descricaoSetorExamePadrao"));
                    else if (valor != null)
                        tabela.put(campo, res.getObject(campo));
                }
            }

            /** Medicamentos da requisição */
            buf.delete(0, buf.length());
            // buf is reused, so the SQL included in an error message is whichever query was built
            // last.
            buf.append("select a.mto_codigo as codigoMedicamento, b.mto_descricao as descricaoMedicamento, ");
            buf.append("a.rem_dosagem as dosagemMedicamento, a.rem_horadose as horaDosagemMedicamento, ");
            buf.append("a.rem_datadose as dataDosagemMedicamento from requisicaoMedicamento a ");
            buf.append("left join medicamentos b on a.fil_codigo = b.fil_codigo and a.mto_codigo = b.mto_codigo ");
            buf.append("where a.fil_codigo = ").append(literal(filial)).append(" and a.req_codigo = ").append(literal(codigoRequisicao));

            // The inner finally closes the medicine result set whether the query succeeds or
            // fails.
            try
            {
                // res now points at the medicine result set; the close below acts on it.
                res = st.executeQuery(buf.toString());

                /** Contador */
                int n = 1;

                // At most ten medicines are stored. The counter n, formatted with the pattern 00,
                // becomes the key suffix, so each medicine gets its own group of keys. next() is
                // called before the limit is tested, so an eleventh row is fetched but not stored.
                while (res.next() && (n <= 10))
                {
                    /** O código do campo */
                    String codigo = Funcoes.formataDecimal("00", n++);

                    // Unlike the requisition columns, medicine values are stored even when null.
                    tabela.put("codigoMedicamento" + codigo, res.getObject("codigoMedicamento"));
                    tabela.put("descricaoMedicamento" + codigo, res.getObject("descricaoMedicamento"));
                    tabela.put("dosagemMedicamento" + codigo, res.getObject("dosagemMedicamento"));
                    tabela.put("horaDosagemMedicamento" + codigo, res.getObject("horaDosagemMedicamento"));
                    tabela.put("dataDosagemMedicamento" + codigo, res.getObject("dataDosagemMedicamento"));
                }

                /** Data atual */
                tabela.put("dataAtual", new Date());
            }
            finally
            {
                if (res != null)
                    res.close();
            }
        }
        catch (Exception e)
        {
            // Every exception is logged together with the SQL text in buf, and the partly filled
            // map is still returned.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameUtil: 1157 \n" + buf.toString());
        }
        finally
        {
            // Both statements are closed, even after an error, but only when fecharStatement is
            // true. Otherwise the caller keeps ownership of them.
            if (fecharStatement)
                Conexao.fecharStatement(st, stTemp);
        }

        return tabela;
    }

    // Literal SQL de um valor, entre aspas e com as aspas internas duplicadas
    private static String literal(String valor)
    {
        // Null becomes the SQL keyword null, without quotes.
        if (valor == null)
            return "null";
        // Wraps the value in single quotes and doubles each one inside it; for example, 12'3
        // becomes '12''3'.
        return "'" + valor.replace("'", "''") + "'";
    }

}
