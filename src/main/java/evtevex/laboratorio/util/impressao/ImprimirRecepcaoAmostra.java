/*
 * Prints the sample-reception receipt for one requisition. One large joined query returns one row
 * per exam, carrying the requisition, patient, doctor, insurer, address, product and exam data.
 * Those rows are flattened into a ModeloGridTable. Its columns are the base fields, then the
 * per-exam fields (repeated with numeric suffixes when several exams share a model row), then
 * footer fields, medication fields, cash-entry fields and ten suffixed scheduling slots. After the
 * model is filled, a layout is chosen from the first row's insurer and destination, and the model
 * is printed by the layout's type. The private helpers for the tube footer work on a list of
 * String[] rows laid out by the RODAPE_COLUNA_* indexes.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.impressao.matricial.ImpressaoRelatorio;
import evtevex.util.impressao.matricial.Relatorio;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class ImprimirRecepcaoAmostra {

    /**
     * Positions inside each footer tube row (a String[] of 12 entries). They must match the order
     * of the array built when adicionaTubo appends a new tube, where index 0 is the tube code and
     * 11 the station description. localizar and adicionaTubo read the code, exam, volume and
     * capacity entries by these indexes.
     */
    private static final int RODAPE_COLUNA_CODIGO = 0;
    private static final int RODAPE_COLUNA_EXAME = 1;
    private static final int RODAPE_COLUNA_CODIGO_MATERIAL = 2;
    private static final int RODAPE_COLUNA_DESCRICAO_MATERIAL = 3;
    private static final int RODAPE_COLUNA_ABREVIATURA = 4;
    private static final int RODAPE_COLUNA_QTDE = 5;
    private static final int RODAPE_COLUNA_VOLUME = 6;
    private static final int RODAPE_COLUNA_CAPACIDADE = 7;
    private static final int RODAPE_COLUNA_REQUISICAO_TUBO = 8;
    private static final int RODAPE_COLUNA_PACIENTE = 9;
    private static final int RODAPE_COLUNA_RECIPIENTE = 10;
    private static final int RODAPE_COLUNA_ESTACAO = 11;
    /**
     * Number of scheduling slots. adicionaColunasAgendamento creates this many groups of
     * CAMPOS_AGENDAMENTO columns, suffixed 1 to 10, and preencheCamposAgendamento fills at most
     * this many, so both stay consistent through this constant.
     */
    private static final int QUANTIDADE_AGENDAMENTOS = 10;

    /**
     * Per-exam field names, 39 of them, written in this order right after the base fields of each
     * model row. Each name must exist as an alias in the main query because the generic branch
     * reads it with rs.getObject by name. ambExame, descricaoSituacaoExame and valorExameConvenio
     * are computed instead of copied.
     */
    private static final String[] ADICIONAIS_COMPROVANTE = new String[]{
            "descricaoExameSemAcento", "codigoExame", "descricaoExame", "ambExame", "chExame", "valorExame",
            "valorMateriaisExame", "tempoJejumExame", "descricaoMaterial",
            "codigoMaterial", "abreviaturaMaterial", "dataColetaExame",
            "horaColetaExame", "usuarioColetaExame",
            "descricaoPrazo", "codigoPrazo",
            "codigoMetodo", "situacaoExame", "descricaoSituacaoExame", "descricaoMetodo",
            "materialInformadoExame", "dataEntregaExame", "horaEntregaExame", "valorCH",
            "autorizacaoExame", "observacaoPrazoCarenciaExame", "valorExameConvenio",
            "codigoSetorExame", "custoCBHPMExame", "ucoCBHPMExame", "valorPorteCBHPMExame", "porteCHBPMExame",
            "materialExternoExame", "descricaoSetorExame", "abreviaturaSetorExame", "soaExame", "coaExame",
            "urgenteExame", "certificadoInmetroExame"
    };

    /**
     * Footer field names, 9 of them. adicionaColunasComprovante reserves them once without suffix,
     * or once per footer column with suffixes 1..n when
     * ParametrosGerais.getColunasRodapeComprovante() is above 1.
     */
    private static final String[] ADICIONAIS_RODAPE_COMPROVANTE = new String[]{
            "codigoTuboRodape", "codigosExamesRodape", "codigoMaterialRodape", "nomePacienteRodape",
            "descricaoMaterialRodape", "abreviaturaMaterialRodape", "codigoRequisicaoRodape",
            "descricaoRecipienteRodape", "descricaoEstacaoRodape"
    };

    /**
     * Scheduling field names. They are the aliases selected by preencheCamposAgendamento and the
     * stems of the suffixed columns made by adicionaColunasAgendamento, so a rename must happen in
     * all three places.
     */
    private static final String[] CAMPOS_AGENDAMENTO = new String[]{
            "codigoAgendamento", "dataHoraAgendamento", "situacaoAgendamento", "observacaoAgendamento",
            "codigoSalaAtendimento", "descricaoSalaAtendimento"
    };

    /**
     * Cached lengths used to size and walk the extra column blocks: 39 per-exam names and 9 footer
     * names.
     */
    private static final int QTDE_CAMPOS_COMPROVANTE = ADICIONAIS_COMPROVANTE.length;
    private static final int QTDE_CAMPOS_RODAPE_COMPROVANTE = ADICIONAIS_RODAPE_COMPROVANTE.length;

    /**
     * Reads, fills and prints the receipt for filial and requisicao. Both are parsed with
     * Integer.parseInt, so non-numeric text throws NumberFormatException. The method returns
     * quietly when Conexao gives no statement. When the query returns no row, nothing is printed
     * and no message is shown. The same statement st also serves the helper lookups in Impressao
     * before the main query runs, and it is closed at the end.
     */
    public static void imprimir(String filial, String requisicao) throws SQLException {
        Statement st = Conexao.getStatement();
        if (st == null) {
            return;
        }
        // The SQL is assembled as text because configuration switches change the selected columns,
        // the joins and the ORDER BY. Only filial and requisicao are bound as parameters.
        StringBuffer buf = new StringBuffer("");
        buf.append("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,");
        buf.append("a.req_responsavel as responsavelPacienteRequisicao, a.req_cpfresponsavel as cpfResponsavelPacienteRequisicao, COALESCE(a.req_incapacitado, FALSE) as incapacitadoPacienteRequisicao,");
        buf.append("j.pac_responsavel as responsavelPaciente, j.pac_cpfresponsavel as cpfResponsavelPaciente, coalesce(j.pac_incapacitado, false) as incapacitadoPaciente,");
        buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_obs as obsRequisicao, a.req_totpago as totalPagoRequisicao, a.req_horaentregaprev as horaEntregaRequisicao, a.req_total as totalRequisicao,");
        buf.append("a.req_horafatura as horaFaturaRequisicao, a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, a.req_idade as idadeRequisicao, a.req_anomes as anoMesRequisicao,");
        buf.append("a.req_matricula as matriculaRequisicao, a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao, a.req_titular as titularRequisicao, a.req_peso as pesoRequisicao,");
        buf.append("a.req_altura as alturaRequisicao, a.req_desconto as descontoRequisicao, a.req_vlrdesconto as valorDescontoRequisicao, a.req_notacaixa as notaCaixaRequisicao, ");
        buf.append("a.req_vlrexames as valorExamesRequisicao, a.req_vlrmateriais as valorMateriaisRequisicao, a.req_guia as guiaRequisicao, ");
        buf.append("a.req_acrescimo as acrescimoRequisicao, a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao, ");
        // Placeholder columns such as '' and false are selected so that every name in
        // Impressao.CAMPOS_RECEPCAO_AMOSTRA exists in the result set. The fill loop has dedicated
        // branches for datasEntregaParcialRequisicao, multiguiasRequisicao,
        // existeExamesSemMaterial and tipoIntegracaoEntreFiliais that write values computed
        // outside the query.
        buf.append("a.req_imprimirseparado as imprimirSeparadoRequisicao, '' as datasEntregaParcialRequisicao, a.req_prontuario as prontuarioRequisicao, ");
        buf.append("a.req_complementodestino as complementoDestinoRequisicao, '' as multiguiasRequisicao, ");
        buf.append("a.sit_codigo as codigoSituacao, g.sit_descricao as descricaoSituacao, false as existeExamesSemMaterial, ");
        buf.append("a.usr_codigo as codigoUsuario, h.usr_nome as nomeUsuario, h.usr_assinatura as assinaturaUsuario,");
        buf.append("a.usr_codabertura as codigoUsuarioAbertura, ab.usr_nome as nomeUsuarioAbertura, ab.usr_assinatura as assinaturaUsuarioAbertura,");
        buf.append("k.cid_codigo as codigoCidadeConvenio, k.cid_nome as descricaoCidadeConvenio, k.cid_uf as estadoCidadeConvenio,");
        buf.append("l.cid_codigo as codigoCidadeMedico, l.cid_nome as descricaoCidadeMedico, l.cid_uf as estadoCidadeMedico,");
        buf.append("m.cid_codigo as codigoCidadeDestino, m.cid_nome as descricaoCidadeDestino, m.cid_uf as estadoCidadeDestino,");
        buf.append("n.cid_codigo as codigoCidadeColeta, n.cid_nome as descricaoCidadeColeta, n.cid_uf as estadoCidadeColeta,");
        buf.append("o.cid_codigo as codigoCidadePaciente, o.cid_nome as descricaoCidadePaciente, o.cid_uf as estadoCidadePaciente,");
        buf.append("p.bai_codigo as codigoBairroConvenio, p.bai_descricao as descricaoBairroConvenio,");
        buf.append("q.bai_codigo as codigoBairroMedico, q.bai_descricao as descricaoBairroMedico,");
        buf.append("r.bai_codigo as codigoBairroDestino, r.bai_descricao as descricaoBairroDestino,");
        buf.append("s.bai_codigo as codigoBairroColeta, s.bai_descricao as descricaoBairroColeta,");
        buf.append("t.bai_codigo as codigoBairroPaciente, t.bai_descricao as descricaoBairroPaciente,");
        buf.append("a.des_codigo as codigoDestino, e.des_descricao as descricaoDestino, e.des_endereco as enderecoDestino, e.des_complemento as complementoDestino,e.des_cep as cepDestino, e.des_fone as foneDestino, e.des_enviarweb as enviarParaWebDestino, ");
        buf.append("a.col_codigo as codigoColeta, f.col_descricao as descricaoColeta, f.col_endereco as enderecoColeta, f.col_complemento as complementoColeta, f.col_cep as cepColeta, f.col_fone as foneColeta,");
        buf.append("a.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial,");
        buf.append("cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial,");
        buf.append("baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial,");
        buf.append("filial.fil_integrar as integracaoEntreFiliais, '' as tipoIntegracaoEntreFiliais, ");
        buf.append("d.med_conselho as conselhoMedico, d.med_crm as crmMedico, d.med_uf as estadoCrmMedico, d.med_nome as nomeMedico, to_ascii(d.med_nome) as nomeMedicoSemAcentos, d.med_abrev as tratamentoMedico, d.med_endereco as enderecoMedico, d.med_numeroendereco as numeroEnderecoMedico, d.med_tipologradouroendereco as tipoLogradouroMedico, d.med_complemento as complementoMedico, d.med_cep as cepMedico, d.med_fone as foneMedico, d.med_celular as celularMedico, d.med_fax as faxMedico, d.med_email as emailMedico, d.med_site as siteMedico,");
        buf.append("c.con_codigo as codigoConvenio, c.con_fantasia as fantasiaConvenio, c.con_razao as razaoSocialConvenio, c.con_endereco as enderecoConvenio, c.con_numeroendereco as numeroEnderecoConvenio, c.con_tipologradouroendereco as tipoLogradouroConvenio,  c.con_complemento as complementoConvenio, c.con_cep as cepConvenio, c.con_fone as foneConvenio, c.con_email1 as email1Convenio, c.con_email2 as email2Convenio, c.con_site as siteConvenio, ");
        buf.append("conrepasse.con_codigo as codigoConvenioRepasse, conrepasse.con_fantasia as fantasiaConvenioRepasse, conrepasse.con_razao as razaoSocialConvenioRepasse, conrepasse.con_numeroendereco as numeroEnderecoConvenioRepasse, conrepasse.con_tipologradouroendereco as tipoLogradouroConvenioRepasse, conrepasse.con_endereco as enderecoConvenioRepasse, conrepasse.con_complemento as complementoConvenioRepasse, conrepasse.con_cep as cepConvenioRepasse, conrepasse.con_fone as foneConvenioRepasse, conrepasse.con_email1 as email1ConvenioRepasse, conrepasse.con_email2 as email2ConvenioRepasse, conrepasse.con_site as siteConvenioRepasse,");
        buf.append("j.pac_codigo as codigoPaciente, j.pac_nome as nomePaciente, to_ascii(j.pac_nome) as nomePacienteSemAcentos, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_grpsangue as grupoSanguineoPaciente, j.pac_fatorrh as fatorRHPaciente, j.pac_fatordu as fatorDUPaciente, j.pac_cor as corPaciente,");
        buf.append("j.pac_profissao as profissaoPaciente, j.pac_rg as rgPaciente, j.pac_cpf as cpfPaciente, j.pac_estcivil as estadoCivilPaciente, j.pac_dum as dumPaciente, j.pac_fone as fonePaciente, j.pac_celular as celularPaciente, j.pac_fax as faxPaciente, j.pac_fonecomercial as foneComercialPaciente,");
        buf.append("j.pac_endereco as enderecoPaciente, j.pac_numeroendereco as numeroEnderecoPaciente, j.pac_tipologradouroendereco as tipoLogradouroPaciente,  j.pac_complemento as complementoPaciente, j.pac_cep as cepPaciente, j.pac_email as emailPaciente, j.pac_fonecontato as foneContatoPaciente, j.pac_nomecontato as contatoPaciente, b.exr_vlrch as valorCH,");
        buf.append("j.pac_nomepagador as nomePagadorPaciente, j.pac_cpfpagador as cpfPagadorPaciente, ");
        // ambExame and chExame read the same column. For the per-exam block, the fill loop writes
        // Impressao.pegaAMB's result into the ambExame column instead of the selected value.
        buf.append("b.exa_codigo as codigoExame, b.exr_vlrchexame as ambExame, b.exr_vlrchexame as chExame, b.exr_vlrexame as valorExame, b.exr_vlrmaterial as valorMateriaisExame, b.exr_situacao as situacaoExame, '' as descricaoSituacaoExame, ");
        buf.append("w.exa_descricao as descricaoExame, to_ascii(w.exa_descricao) as descricaoExameSemAcento,");
        buf.append("w.exa_soa as soaExame, w.exa_coa as coaExame, w.exa_inmetro as certificadoInmetroExame, ");
        buf.append("b.exr_valorcusto as custoCBHPMExame, b.exr_valoruco as ucoCBHPMExame, b.exr_valorporte as valorPorteCBHPMExame, b.exr_porte as porteCHBPMExame, ");
        buf.append("v.mco_descricao as descricaoMaterial, v.mco_codigo as codigoMaterial, v.mco_abreviatura as abreviaturaMaterial, b.exr_datamaterial as dataColetaExame, b.exr_datamaterial as horaColetaExame, ");
        buf.append("coalesce(b.exr_urgente, false) as urgenteExame, b.exr_matexterno as materialExternoExame, ");
        buf.append("b.usr_codmaterial as usuarioColetaExame, prazo.prz_descricao as descricaoPrazo, prazo.prz_codigo as codigoPrazo, metodo.met_codigo as codigoMetodo, ");
        buf.append("metodo.met_descricao as descricaoMetodo, b.exr_descricaomaterial as materialInformadoExame, b.exr_dataentregaprev as dataEntregaExame, b.exr_dataentregaprev as horaEntregaExame, ");
        // Fasting time prefers exr_intervaloJejum and falls back to exr_tempoJejum only when the
        // interval is null. Either way it is formatted as HH24:MI:SS text.
        buf.append("b.exr_codautorizacao as autorizacaoExame, CASE WHEN exr_intervaloJejum is null then TO_CHAR(exr_tempoJejum,'HH24:MI:SS') else TO_CHAR(exr_intervaloJejum,'HH24:MI:SS') end  as tempoJejumExame, b.exr_motivoprazo as observacaoPrazoCarenciaExame, ");
        buf.append("j.pac_senhaweb as senhaWebPaciente, b.exr_vlrexame as valorExameConvenio, ");
        buf.append("exmsetor.set_codigo as codigoSetorExame, setores.set_descricao as descricaoSetorExame, setores.set_sigla as abreviaturaSetorExame, ");
        buf.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, a.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla, ");
        buf.append("tpe.tpe_codigo as codigoTabelaPreco, tpe.tpe_descricao as descricaoTabelaPreco, tpe.tpe_moeda as moedaTabelaPreco, ");
        buf.append("a.req_descricaoproduto as descricaoProdutoRequisicao, ");
        buf.append("a.req_datafabricacao as dataFabricacaoProdutoRequisicao, ");
        buf.append("a.req_numeroregistroproduto as numeroRegistroProdutoRequisicao, ");
        buf.append("a.req_temperaturacoletaproduto as temperaturaColetaProdutoRequisicao, ");
        buf.append("a.req_numeroloteproduto as numeroLoteProdutoRequisicao, ");
        buf.append("a.req_datavalidade as dataValidadeProdutoRequisicao, ");
        buf.append("a.req_marcaproduto as marcaProdutoRequisicao, ");
        buf.append("a.req_datacoletaproduto as dataColetaProdutoRequisicao, ");
        buf.append("a.req_horacoletaproduto as horaColetaProdutoRequisicao, ");
        buf.append("a.req_lacreproduto as lacreProdutoRequisicao, ");
        buf.append("a.req_lacreprodutocontra as lacreContraProvaProdutoRequisicao, ");
        buf.append("a.req_lacreprodutocontraempresa as lacreContraProvaEmpresaProdutoRequisicao, ");
        buf.append("a.req_doctoreferenciaproduto as documentoReferenciaProdutoRequisicao, ");
        buf.append("a.req_temperaturarecebimento as temperaturaRecebimentoProdutoRequisicao, ");
        buf.append("a.req_sanitariasproduto as caracteristicasSanitariasProdutoRequisicao, ");
        buf.append("a.req_condicoesambproduto as condicoesAmbientaisProdutoRequisicao, ");
        buf.append("a.req_procedimentocoletaproduto as procedimentoColetaProdutoRequisicao, ");
        buf.append("a.req_tiporecebimentoproduto as tipoRecebimentoProdutoRequisicao, ");
        buf.append("a.req_partidaproduto as partidaProdutoRequisicao, ");
        buf.append("a.req_qtdeamostraproduto as qtdeAmostrasProdutoRequisicao, ");
        buf.append("a.req_qtdeunidadeproduto as qtdeUnidadeProdutoRequisicao, ");
        buf.append("a.unm_codigo as codigoUnidadeProdutoRequisicao, ");
        buf.append("unidademedida.unm_descricao as descricaoUnidadeProdutoRequisicao, ");
        buf.append("a.emb_codigo as codigoEmbalagemProdutoRequisicao, ");
        buf.append("emb.emb_descricao as descricaoEmbalagemProdutoRequisicao, ");
        buf.append("a.req_anoprpproduto as anoPRPProdutoRequisicao, a.req_cicloprpproduto as cicloPRPProdutoRequisicao, ");
        buf.append("a.req_amostraprpproduto as amostraPRPProdutoRequisicao, a.req_amostrasupprpproduto as amostraSupervisaoPRPProdutoRequisicao, ");
        buf.append("a.req_horainicioturnoprpproduto as horaInicioTurnoPRPProdutoRequisicao, a.req_linhaprpproduto as linhaPRPProdutoRequisicao, ");
        buf.append("a.req_volumeabateprpproduto as volumeAbatePRPProdutoRequisicao, a.req_turnoprpproduto as turnoPRPProdutoRequisicao, ");
        buf.append("a.req_areaproduto as areaProdutoRequisicao, ");
        buf.append("paccontatos.pco_nome as nomeResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_cargo as cargoResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_email as emailResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_fone as foneResponsavelRequisicao_, ");
        buf.append("ent.ent_fantasia as nomeResponsavelRequisicao, ");
        buf.append("ent.ent_cargo as cargoResponsavelRequisicao, ");
        buf.append("ent.ent_email as emailResponsavelRequisicao, ");
        buf.append("ent.ent_fone as foneResponsavelRequisicao, ");
        buf.append("ent.ent_razaosocial as razaoSocialResponsavelRequisicao, ");
        buf.append("ent.ent_numeroendereco as numeroEnderecoResponsavelRequisicao, ");
        buf.append("ent.ent_tipologradouroendereco as tipoLogradouroResponsavelRequisicao, ");
        buf.append("ent.ent_endereco as enderecoResponsavelRequisicao, ");
        buf.append("ent.ent_complemento as complementoResponsavelRequisicao, ");
        buf.append("ent.ent_cep as cepResponsavelRequisicao, ");
        buf.append("ent.ent_cpfcnpj as cpfCnpjResponsavelRequisicao, ");
        buf.append("cidentidade.cid_nome as descricaoCidadeResponsavelRequisicao, ");
        buf.append("cidentidade.cid_uf as estadoCidadeResponsavelRequisicao, ");
        buf.append("baientidade.bai_descricao as descricaoBairroResponsavelRequisicao, ");
        buf.append("entempresapaciente.ent_codigo as codigoEmpresaPaciente, entempresapaciente.ent_fantasia as fantasiaEmpresaPaciente, ");
        buf.append("entempresapaciente.ent_razaosocial as razaoSocialEmpresaPaciente, entempresapaciente.ent_fone as foneEmpresaPaciente, ");
        buf.append("a.req_datarecebimentoproduto as dataRecebimentoProdutoRequisicao, ");
        buf.append("a.req_horarecebimentoproduto as horaRecebimentoProdutoRequisicao, ");
        buf.append("a.req_localcoletaproduto as localColetaProdutoRequisicao, ");
        buf.append("a.req_nrsolicitacaoproduto as numeroSolicitacaoProdutoRequisicao, ");
        // Food-product columns come from the pal and cpl tables only when the default branch type
        // is "A". Otherwise '' placeholders keep the aliases present. This switch must stay in
        // step with the matching join block near the end of the FROM clause, or the query
        // references undefined tables.
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            buf.append("pal.pal_codigo as codigoProdutoAlimento, ");
            buf.append("pal.pal_descricao as descricaoProdutoAlimento, ");
            buf.append("cpl.cpl_codigo as codigoCategoriaProdutoAlimento, ");
            buf.append("cpl.cpl_descricao as descricaoCategoriaProdutoAlimento, ");
        } else {
            buf.append("'' as codigoProdutoAlimento, ");
            buf.append("'' as descricaoProdutoAlimento, ");
            buf.append("'' as codigoCategoriaProdutoAlimento, ");
            buf.append("'' as descricaoCategoriaProdutoAlimento, ");
        }
        buf.append("a.req_fornecedorproduto as fornecedorProdutoRequisicao, ");
        buf.append("j.bai_codigocobranca as codigoBairroCobrancaPaciente, ");
        buf.append("baicobranca.bai_descricao as descricaoBairroCobrancaPaciente, ");
        buf.append("j.cid_codigocobranca as codigoCidadeCobrancaPaciente, ");
        buf.append("cidcobranca.cid_nome as descricaoCidadeCobrancaPaciente, ");
        buf.append("cidcobranca.cid_uf as estadoCidadeCobrancaPaciente, ");
        buf.append("j.pac_razaosocial as razaoSocialPaciente, ");
        buf.append("j.pac_cnpj as cnpjPaciente, ");
        buf.append("j.pac_ie as inscricaoEstadualPaciente, ");
        buf.append("j.pac_proprietario as proprietarioPaciente, ");
        buf.append("j.pac_sif as sifPaciente, ");
        buf.append("j.pac_enderecocobranca as enderecoCobrancaPaciente, ");
        buf.append("j.pac_tipologradouroendereco as tipoLogradouroCobrancaPaciente, ");
        buf.append("j.pac_numeroenderecocobranca as numeroEnderecoCobrancaPaciente, ");
        buf.append("j.pac_complementocobranca as complementoCobrancaPaciente, ");
        buf.append("j.pac_cepcobranca as cepCobrancaPaciente, ");
        buf.append("j.pac_fonecobranca as foneCobrancaPaciente, ");
        buf.append("j.pac_responsavelcobranca as responsavelCobrancaPaciente, ");
        buf.append("j.pac_pelagem as pelagemPaciente, ");
        buf.append("j.pac_nomesocial as nomeSocialPaciente, ");
        buf.append("especie.epc_codigo as codigoEspecie, especie.epc_descricao as descricaoEspecie, especie.epc_cientifico as cientificoEspecie, ");
        buf.append("raca.rac_codigo as codigoRaca, raca.rac_descricao as descricaoRaca, raca.rac_cientifico as cientificoRaca, ");
        buf.append("us.uns_codigo as codigoUnidadeSaude, us.uns_descricao as descricaoUnidadeSaude, us.uns_endereco as enderecoUnidadeSaude, us.uns_complemento as complementoUnidadeSaude, us.uns_cep as cepUnidadeSaude, us.uns_fone as foneUnidadeSaude,");
        buf.append("cidadeus.cid_codigo as codigoCidadeUnidadeSaude, cidadeus.cid_nome as descricaoCidadeUnidadeSaude, cidadeus.cid_uf as estadoCidadeUnidadeSaude,");
        buf.append("bairrous.bai_codigo as codigoBairroUnidadeSaude, bairrous.bai_descricao as descricaoBairroUnidadeSaude, ");
        buf.append("pai.pai_codigo as codigoPais, pai.pai_nome as nomePais, a.req_datacertificadoalimentos as dataCertificado, ");
        buf.append("a.req_numerocertificadoalimentos as numeroCertificado, a.req_tcaalimentos as termoColetaAmostra, ");
        buf.append("a.req_totaltaxa as totalTaxaRequisicao, a.req_procedencia as procedenciaRequisicao ");
        buf.append("from requisicao a ");
        // Exams are left-joined, but the WHERE clause later requires b.exr_excluido = false. Under
        // SQL null rules, that drops requisitions with no exam rows, so such a requisition
        // produces no result row and nothing is printed.
        buf.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        // When the parameter is on, exams in situation 'A' are filtered in the ON clause, so they
        // simply do not appear as rows.
        if (ParametrosGerais.isOcultarApenasFaturamento()) {
            buf.append(" and b.exr_situacao <> 'A' ");
        }
        buf.append("left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
        buf.append("left join convenios conrepasse on a.fil_codigo = conrepasse.fil_codigo and a.con_codrepasse = conrepasse.con_codigo ");
        // Doctor, destination, collection and user codes are matched with upper() on both sides,
        // so case differences between the requisition and the registers still join.
        buf.append("left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm) = upper(d.med_crm) and a.med_uf = d.med_uf ");
        buf.append("left join destino e on a.fil_codigo = e.fil_codigo and upper(a.des_codigo) = upper(e.des_codigo) ");
        buf.append("left join coletas f on a.fil_codigo = f.fil_codigo and upper(a.col_codigo) = upper(f.col_codigo) ");
        buf.append("left join situacao g on a.fil_codigo = g.fil_codigo and a.sit_codigo = g.sit_codigo ");
        buf.append("left join usuario h on upper(a.usr_codigo) = upper(h.usr_codigo) ");
        buf.append("left join usuario ab on upper(a.usr_codabertura) = upper(ab.usr_codigo) ");
        buf.append("left join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
        buf.append("left join cidades k on c.fil_codigo = k.fil_codigo and c.cid_codigo = k.cid_codigo ");
        buf.append("left join cidades l on d.fil_codigo = l.fil_codigo and d.cid_codigo = l.cid_codigo ");
        buf.append("left join cidades m on e.fil_codigo = m.fil_codigo and e.cid_codigo = m.cid_codigo ");
        buf.append("left join cidades n on f.fil_codigo = n.fil_codigo and f.cid_codigo = n.cid_codigo ");
        buf.append("left join cidades o on j.fil_codigo = o.fil_codigo and j.cid_codigo = o.cid_codigo ");
        buf.append("left join bairro p on c.fil_codigo = p.fil_codigo and c.bai_codigo = p.bai_codigo ");
        buf.append("left join bairro q on d.fil_codigo = q.fil_codigo and d.bai_codigo = q.bai_codigo ");
        buf.append("left join bairro r on e.fil_codigo = r.fil_codigo and e.bai_codigo = r.bai_codigo ");
        buf.append("left join bairro s on f.fil_codigo = s.fil_codigo and f.bai_codigo = s.bai_codigo ");
        buf.append("left join bairro t on j.fil_codigo = t.fil_codigo and j.bai_codigo = t.bai_codigo ");
        // Material and delivery term are reached through examematcoleta, keyed by exam and
        // material. If that link is missing, the material, prazo and page-order columns come back
        // null.
        buf.append("left join examematcoleta u on b.fil_codigo = u.fil_codigo and upper(b.exa_codigo) = upper(u.exa_codigo) and b.mco_codigo = u.mco_codigo ");
        buf.append("left join materialcoleta v on u.fil_codigo = v.fil_codigo and u.mco_codigo = v.mco_codigo ");
        buf.append("left join exames w on b.fil_codigo = w.fil_codigo and upper(b.exa_codigo) = upper(w.exa_codigo) ");
        buf.append("left join prazoentrega prazo on u.fil_codigo = prazo.fil_codigo and u.prz_codigo = prazo.prz_codigo ");
        buf.append("left join metodologia metodo on b.fil_codigo = metodo.fil_codigo and b.met_codigo = metodo.met_codigo ");
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
        buf.append("left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
        buf.append("left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
        // Only the exam's sector row flagged ese_default joins. It feeds the sector columns and
        // the optional sector ordering below.
        buf.append("left join examesetor exmsetor on w.fil_codigo = exmsetor.fil_codigo and w.exa_codigo = exmsetor.exa_codigo and exmsetor.ese_default = true ");
        buf.append("left join setores setores on exmsetor.fil_codigo = setores.fil_codigo and exmsetor.set_codigo = setores.set_codigo ");
        buf.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
        buf.append("left join tabelaprecoexames tpe on c.fil_codigo = tpe.fil_codigo and c.tpe_codigo = tpe.tpe_codigo ");
        buf.append("left join unidademedida on a.fil_codigo = unidademedida.fil_codigo and a.unm_codigo = unidademedida.unm_codigo ");
        buf.append("left join pacientescontatos paccontatos on a.fil_codigo = paccontatos.fil_codigo and a.pac_codigo = paccontatos.pac_codigo and a.pco_codigo = paccontatos.pco_codigo ");
        buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
        buf.append("left join entidade entempresapaciente on j.fil_codigo = entempresapaciente.fil_codigo and j.ent_codempresa = entempresapaciente.ent_codigo ");
        buf.append("left join cidades cidcobranca on j.fil_codigo = cidcobranca.fil_codigo and j.cid_codigocobranca = cidcobranca.cid_codigo ");
        buf.append("left join bairro baicobranca on j.fil_codigo = baicobranca.fil_codigo and j.bai_codigocobranca = baicobranca.bai_codigo ");
        buf.append("left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
        buf.append("left join unidadesaude us on a.fil_codigo = us.fil_codigo and a.uns_codigo = us.uns_codigo ");
        buf.append("left join cidades cidadeus on us.fil_codigo = cidadeus.fil_codigo and us.cid_codigo = cidadeus.cid_codigo ");
        buf.append("left join bairro bairrous on us.fil_codigo = bairrous.fil_codigo and us.bai_codigo = bairrous.bai_codigo ");
        buf.append("left join especie on j.fil_codigo = especie.fil_codigo and j.epc_codigo = especie.epc_codigo ");
        // Breed is matched within the patient's species, so a breed code only resolves under the
        // species it belongs to.
        buf.append("left join raca on especie.fil_codigo = raca.fil_codigo and especie.epc_codigo = raca.epc_codigo and j.rac_codigo = raca.rac_codigo ");
        buf.append("left join cidades cidentidade on ent.fil_codigo = cidentidade.fil_codigo and ent.cid_codigo = cidentidade.cid_codigo ");
        buf.append("left join bairro baientidade on ent.fil_codigo = baientidade.fil_codigo and ent.bai_codigo = baientidade.bai_codigo ");
        buf.append("left join pais pai on a.pai_codigo = pai.pai_codigo and a.fil_codigo = pai.fil_codigo ");
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            buf.append("left join categoriaprodutoalimentos cpl on a.fil_codigo = cpl.fil_codigo and a.cpl_codigo = cpl.cpl_codigo ");
            // The product must belong both to the requisition and to the joined category cpl, so a
            // product from another category yields null product columns.
            buf.append("left join produtoalimentos pal on a.fil_codigo = pal.fil_codigo and pal.pal_codigo = a.pal_codigo and cpl.cpl_codigo = pal.cpl_codigo ");
        }
        buf.append("where a.fil_codigo = ?");
        buf.append(" and a.req_codigo = ?");
        // Excluded requisitions are still printed when they originated from scheduling
        // (req_origemagendamento).
        buf.append(" and (a.req_excluida = false or (a.req_excluida = true and a.req_origemagendamento = true)) and b.exr_excluido = false ");
        buf.append(" order by ");
        // Order of exam rows, which also decides which exams share a model row in multi-exam mode.
        // With "A" the order is the stored exr_ordem. Otherwise the order is the optional sector,
        // then the requisition, then exam code for "C", or page and order of the exam/material
        // link and then exam and material for "P". Any other value orders only by sector (if
        // enabled) and requisition.
        if (ParametrosGerais.getOrdemComprovante().equals("A")) {
            buf.append(" b.exr_ordem ");
        } else {
            if (ParametrosGerais.getOrdenarSetor()) {
                buf.append(" exmsetor.set_codigo, ");
            }
            buf.append(" a.req_codigo ");
            if (ParametrosGerais.getOrdemComprovante().equals("C")) {
                buf.append(", b.exa_codigo");
            } else if (ParametrosGerais.getOrdemComprovante().equals("P")) {
                buf.append(", u.emc_pagina, u.emc_ordem, b.exa_codigo, b.mco_codigo ");
            }
        }
        // Cash-entry data comes back as a map keyed by column name. Each new model row copies the
        // values whose key matches a model column via findColumn and ignores the rest, before the
        // base fields overwrite their own columns.
        HashMap<String, Object> hash = Impressao.buscaDadosLancamentoRequisicao(filial, requisicao, st);
        String datasParciais = Impressao.pegaDatasEntregaParcial(st, filial, requisicao);
        //verifica se ha exames sem material; o resultado vai para o campo existeExamesSemMaterial
        boolean semMaterial = Impressao.verificaExamesSemMaterial(st, filial, requisicao);
        // The multi-guide lookup result is stored as text in the form produced by Arrays.toString,
        // for example "[a, b]", and is printed as-is in multiguiasRequisicao.
        String multiguias = Arrays.toString(RecepcaoUtil.verificaMultiGuias(filial, requisicao));
        if (multiguias == null) {
            multiguias = "";
        }
        // Parameters are bound as integers, in the order of the two placeholders: branch, then
        // requisition.
        PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
        ps.setInt(1, Integer.parseInt(filial));
        ps.setInt(2, Integer.parseInt(requisicao));
        ResultSet rs = ps.executeQuery();
        // Model columns are the base fields, per-exam, footer and medication (from
        // adicionaColunasComprovante), then Impressao.CAMPOS_LANCAMENTO_CAIXA, then 60 scheduling
        // columns. Because the base fields come first, index i of CAMPOS_RECEPCAO_AMOSTRA is also
        // column i, and the per-exam block starts at CAMPOS_RECEPCAO_AMOSTRA.length.
        String[] campos = adicionaColunasComprovante(Impressao.CAMPOS_RECEPCAO_AMOSTRA);
        String[] camposAgendamento = adicionaColunasAgendamento(new String[0]);
        ModeloGridTable modeloDados = new ModeloGridTable(ArraysUtil.concatenar(ArraysUtil.concatenar(campos, Impressao.CAMPOS_LANCAMENTO_CAIXA), camposAgendamento));
        // Insurer and destination are taken from the first row only. They later choose the layout
        // for the whole receipt.
        if (rs.next()) {
            int ultimaPosicao = Impressao.CAMPOS_RECEPCAO_AMOSTRA.length;
            int contador = 1;
            String codigoConvenio = rs.getString("codigoConvenio");
            String codigoDestino = rs.getString("codigoDestino");
            // Single-exam mode, used when getQtdeExamesCC() is 1 or less: each result row becomes
            // one model row with the unsuffixed per-exam columns.
            if (ParametrosGerais.getQtdeExamesCC() <= 1) {
                do {
                    ultimaPosicao = Impressao.CAMPOS_RECEPCAO_AMOSTRA.length;
                    // Each new row starts with every cell null. Cash-entry values are written
                    // first, so a base field with the same column name overwrites them.
                    modeloDados.addLine(new Object[modeloDados.getColumnCount()]);
                    if (!hash.isEmpty()) {
                        Set<String> set = hash.keySet();
                        for (String s : set) {
                            Object value = hash.get(s);
                            int pos = modeloDados.findColumn(s);
                            if (pos > -1) {
                                modeloDados.setValueAt(value, modeloDados.getRowCount() - 1, pos);
                            }
                        }
                    }
                    // Base fields are written by position. Values that DBUtil.campoNull reports as
                    // null become "". Coded values (street type, sex, color, marital status, exam
                    // situation, payment type) are translated through Tipos into descriptions.
                    // Everything else is copied as the driver returns it.
                    for (int i = 0; i < Impressao.CAMPOS_RECEPCAO_AMOSTRA.length; i++) {
                        if (!DBUtil.campoNull(rs.getString(Impressao.CAMPOS_RECEPCAO_AMOSTRA[i]))) {
                            if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equalsIgnoreCase("tipoLogradouroConvenioRepasse") ||
                                    Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equalsIgnoreCase("tipoLogradouroConvenio") ||
                                    Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equalsIgnoreCase("tipoLogradouroCobrancaPaciente") ||
                                    Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equalsIgnoreCase("tipoLogradouroPaciente") ||
                                    Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equalsIgnoreCase("tipoLogradouroResponsavelRequisicao") ||
                                    Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equalsIgnoreCase("tipoLogradouroMedico")) {
                                modeloDados.setValueAt(Tipos.tipoLogradouroDescricao(rs.getString(Impressao.CAMPOS_RECEPCAO_AMOSTRA[i])), modeloDados.getRowCount() - 1, i);
                            } else {
                                if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equals("sexoPaciente")) {
                                    modeloDados.setValueAt(Tipos.tipoSexo(rs.getString(Impressao.CAMPOS_RECEPCAO_AMOSTRA[i])), modeloDados.getRowCount() - 1, i);
                                } else if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equals("corPaciente")) {
                                    modeloDados.setValueAt(Tipos.tipoCor(rs.getString(Impressao.CAMPOS_RECEPCAO_AMOSTRA[i])), modeloDados.getRowCount() - 1, i);
                                } else if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equalsIgnoreCase("estadoCivilPaciente")) {
                                    modeloDados.setValueAt(Tipos.tipoEstadoCivil(rs.getString(Impressao.CAMPOS_RECEPCAO_AMOSTRA[i])), modeloDados.getRowCount() - 1, i);
                                } else if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equalsIgnoreCase("descricaoSituacaoExame")) {
                                    modeloDados.setValueAt(Tipos.tipoSituacaoExame(rs.getString(Impressao.CAMPOS_RECEPCAO_AMOSTRA[i])), modeloDados.getRowCount() - 1, i);
                                } else if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equalsIgnoreCase("tipoUltimoPagamentoRequisicao")) {
                                    modeloDados.setValueAt(Tipos.tipoPagamento(rs.getString("tipoUltimoPagamentoRequisicao")), modeloDados.getRowCount() - 1, i);
                                } else if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equals("datasEntregaParcialRequisicao")) {
                                    modeloDados.setValueAt(datasParciais, modeloDados.getRowCount() - 1, i);
                                } else if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equals("existeExamesSemMaterial")) {
                                    modeloDados.setValueAt(semMaterial, modeloDados.getRowCount() - 1, i);
                                } else if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equals("multiguiasRequisicao")) {
                                    modeloDados.setValueAt(multiguias, modeloDados.getRowCount() - 1, i);
                                } else if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equals("tipoIntegracaoEntreFiliais")) {
                                    modeloDados.setValueAt(Tipos.tipoIntegracao(ParametrosGerais.getTipoIntegracao()), modeloDados.getRowCount() - 1, i);
                                } else {
                                    modeloDados.setValueAt(rs.getObject(Impressao.CAMPOS_RECEPCAO_AMOSTRA[i]), modeloDados.getRowCount() - 1, i);
                                }
                            }
                        } else {
                            modeloDados.setValueAt("", modeloDados.getRowCount() - 1, i);
                        }
                    }
                    // ultimaPosicao was reset to the first per-exam column at the top of this
                    // iteration, so the 39 per-exam values land right after the base fields.
                    // rs.getInt turns a null material, insurer or method into 0 under JDBC rules
                    // before the price calculation.
                    for (int j = 0; j < QTDE_CAMPOS_COMPROVANTE; j++) {
                        if (ADICIONAIS_COMPROVANTE[j].indexOf("ambExame") > -1) {
                            modeloDados.setValueAt(Impressao.pegaAMB(filial, rs.getString("codigoExame"), rs.getString("codigoMaterial"), rs.getString("codigoConvenio"), rs.getString("codigoMetodo")), modeloDados.getRowCount() - 1, ultimaPosicao++);
                        } else if (ADICIONAIS_COMPROVANTE[j].indexOf("descricaoSituacaoExame") > -1) {
                            modeloDados.setValueAt(Tipos.tipoSituacaoExame(rs.getString("descricaoSituacaoExame")), modeloDados.getRowCount() - 1, ultimaPosicao++);
                        } else if (ADICIONAIS_COMPROVANTE[j].indexOf("valorExameConvenio") > -1) {
                            modeloDados.setValueAt(ExameUtil.calculaPrecoExameConvenio(filial, rs.getString("codigoExame"), rs.getInt("codigoMaterial"), rs.getInt("codigoConvenio"), Integer.parseInt(requisicao), null, rs.getInt("codigoMetodo")), modeloDados.getRowCount() - 1, ultimaPosicao++);
                        } else {
                            modeloDados.setValueAt(rs.getObject(ADICIONAIS_COMPROVANTE[j]), modeloDados.getRowCount() - 1, ultimaPosicao++);
                        }
                    }
                } while (rs.next());
            } else {
                // Multi-exam mode packs getQtdeExamesCC() result rows into one model row, slot k
                // using the columns suffixed k. For example, with 3 slots and 7 exams, row one
                // holds exams 1–3, row two exams 4–6, and row three exam 7 plus two slots filled
                // with "". With 6 exams, exactly two rows result. Each row's header fields come
                // from the first exam placed in it.
                boolean fimTabela = false;
                while (!fimTabela) {
                    modeloDados.addLine(new Object[modeloDados.getColumnCount()]);
                    if (!hash.isEmpty()) {
                        Set<String> set = hash.keySet();
                        for (String s : set) {
                            Object value = hash.get(s);
                            int pos = modeloDados.findColumn(s);
                            if (pos > -1) {
                                modeloDados.setValueAt(value, modeloDados.getRowCount() - 1, pos);
                            }
                        }
                    }
                    // The row index is fixed here because the slot loop below writes many columns
                    // into this same row.
                    int linhaModelo = modeloDados.getRowCount() - 1;
                    for (int i = 0; i < Impressao.CAMPOS_RECEPCAO_AMOSTRA.length; i++) {
                        if (!DBUtil.campoNull(rs.getString(Impressao.CAMPOS_RECEPCAO_AMOSTRA[i]))) {
                            if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equalsIgnoreCase("tipoLogradouroConvenioRepasse") ||
                                    Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equalsIgnoreCase("tipoLogradouroConvenio") ||
                                    Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equalsIgnoreCase("tipoLogradouroCobrancaPaciente") ||
                                    Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equalsIgnoreCase("tipoLogradouroPaciente") ||
                                    Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equalsIgnoreCase("tipoLogradouroResponsavelRequisicao") ||
                                    Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equalsIgnoreCase("tipoLogradouroMedico")) {
                                modeloDados.setValueAt(Tipos.tipoLogradouroDescricao(rs.getString(Impressao.CAMPOS_RECEPCAO_AMOSTRA[i])), linhaModelo, i);
                            } else {
                                if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equals("sexoPaciente")) {
                                    modeloDados.setValueAt(Tipos.tipoSexo(rs.getString(Impressao.CAMPOS_RECEPCAO_AMOSTRA[i])), linhaModelo, i);
                                } else if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equals("corPaciente")) {
                                    modeloDados.setValueAt(Tipos.tipoCor(rs.getString(Impressao.CAMPOS_RECEPCAO_AMOSTRA[i])), linhaModelo, i);
                                } else if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equalsIgnoreCase("estadoCivilPaciente")) {
                                    modeloDados.setValueAt(Tipos.tipoEstadoCivil(rs.getString(Impressao.CAMPOS_RECEPCAO_AMOSTRA[i])), linhaModelo, i);
                                } else if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equalsIgnoreCase("descricaoSituacaoExame")) {
                                    modeloDados.setValueAt(Tipos.tipoSituacaoExame(rs.getString(Impressao.CAMPOS_RECEPCAO_AMOSTRA[i])), linhaModelo, i);
                                } else if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equals("datasEntregaParcialRequisicao")) {
                                    modeloDados.setValueAt(datasParciais, linhaModelo, i);
                                } else if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equals("existeExamesSemMaterial")) {
                                    modeloDados.setValueAt(semMaterial, linhaModelo, i);
                                } else if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equals("multiguiasRequisicao")) {
                                    modeloDados.setValueAt(multiguias, linhaModelo, i);
                                } else if (Impressao.CAMPOS_RECEPCAO_AMOSTRA[i].equals("tipoIntegracaoEntreFiliais")) {
                                    modeloDados.setValueAt(Tipos.tipoIntegracao(ParametrosGerais.getTipoIntegracao()), linhaModelo, i);
                                } else {
                                    modeloDados.setValueAt(rs.getObject(Impressao.CAMPOS_RECEPCAO_AMOSTRA[i]), linhaModelo, i);
                                }
                            }
                        } else {
                            modeloDados.setValueAt("", linhaModelo, i);
                        }
                    }
                    // contador keeps its value across iterations of the outer loop and is reset
                    // only when more result rows remain. ultimaPosicao keeps advancing across
                    // slots, so slot 2 starts 39 columns after slot 1.
                    for (; contador <= ParametrosGerais.getQtdeExamesCC(); contador++) {
                        for (int j = 0; j < QTDE_CAMPOS_COMPROVANTE; j++) {
                            if (ADICIONAIS_COMPROVANTE[j].indexOf("ambExame") > -1) {
                                // Once the result set is exhausted (fimTabela), the remaining
                                // slots of the last row get "" instead of reading the cursor.
                                modeloDados.setValueAt(fimTabela ? "" : Impressao.pegaAMB(filial, rs.getString("codigoExame"), rs.getString("codigoMaterial"), rs.getString("codigoConvenio"), rs.getString("codigoMetodo")), linhaModelo, ultimaPosicao++);
                            } else if (ADICIONAIS_COMPROVANTE[j].indexOf("descricaoSituacaoExame") > -1) {
                                modeloDados.setValueAt(fimTabela ? "" : Tipos.tipoSituacaoExame(rs.getString("descricaoSituacaoExame")), linhaModelo, ultimaPosicao++);
                            } else if (ADICIONAIS_COMPROVANTE[j].indexOf("valorExameConvenio") > -1) {
                                modeloDados.setValueAt(fimTabela ? "" : ExameUtil.calculaPrecoExameConvenio(filial, rs.getString("codigoExame"), rs.getInt("codigoMaterial"), rs.getInt("codigoConvenio"), Integer.parseInt(requisicao), null, rs.getInt("codigoMetodo")), linhaModelo, ultimaPosicao++);
                            } else {
                                modeloDados.setValueAt((fimTabela ? "" : rs.getObject(ADICIONAIS_COMPROVANTE[j])), linhaModelo, ultimaPosicao++);
                            }
                        }
                        // The cursor is advanced after every slot. That is how the next slot
                        // receives the next exam, and how the end of data is detected in the
                        // middle of a row.
                        fimTabela = !rs.next();
                    }
                    // More exams remain, so the next model row starts again at slot 1 and at the
                    // first per-exam column.
                    if (!fimTabela) {
                        contador = 1;
                        ultimaPosicao = Impressao.CAMPOS_RECEPCAO_AMOSTRA.length;
                    }
                }
            }
            // Medication and scheduling are filled only after every model row exists.
            // preencheCamposAgendamento writes the same scheduling values into all current rows.
            Impressao.adicionaMedicamento(filial, requisicao, modeloDados, st);
            preencheCamposAgendamento(modeloDados, filial, requisicao);
            // Layout selection uses the first row's insurer and destination, read before the
            // cursor moved.
            String codigoLayout = ExameUtil.getCodigoLayout(filial, codigoConvenio, codigoDestino);
            buf.delete(0, buf.length());
            // The layout row supplies the receipt template and its type: "C", "T" or "D". The
            // layout code is appended as text, and only the branch is bound.
            buf.append("select lay_recepcaoamostra, lay_tiporecepcaoamostra from layout where fil_codigo = ?");
            buf.append(" and lay_codigo = ");
            buf.append(codigoLayout);
            PreparedStatement psLayout = st.getConnection().prepareStatement(buf.toString());
            psLayout.setInt(1, Integer.parseInt(filial));
            ResultSet rsLayout = psLayout.executeQuery();
            // Printing goes ahead only when a layout row exists, its content is not empty, and the
            // content passes the emptiness check of its own type's engine: Gerador.vazio for "C",
            // Funcoes.textoVazio for "T", Relatorio.vazio for "D". Any other type fails this test
            // and ends in the error message.
            if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_recepcaoamostra")) && (rsLayout.getString("lay_tiporecepcaoamostra").equals("C") && !Gerador.vazio(rsLayout.getString("lay_recepcaoamostra")) || rsLayout.getString("lay_tiporecepcaoamostra").equals("T") && !Funcoes.textoVazio(rsLayout.getString("lay_recepcaoamostra")) || rsLayout.getString("lay_tiporecepcaoamostra").equals("D") && !Relatorio.vazio(rsLayout.getString("lay_recepcaoamostra")))) {
                // The reception printer name comes from the local parameter
                // impressoraRecepcaoAmostra. It is used by types "C" and "D", while the thermal
                // branch reads impressoraComprovante instead.
                String impressora = Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraRecepcaoAmostra"));
                if (rsLayout.getString("lay_tiporecepcaoamostra").equals("C")) {
                    // Type "C" runs the report generator with the configured price decimals and
                    // rounding, over the whole model.
                    Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(impressora));
                    gerador.executar(rsLayout.getString("lay_recepcaoamostra"), modeloDados);
                } else if (rsLayout.getString("lay_tiporecepcaoamostra").equals("T")) {
                    // Type "T" sends the model to the thermal printer. The second constructor
                    // argument is false.
                    ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraComprovante")), false);
                    termica.setDados(modeloDados);
                    termica.imprimir(rsLayout.getString("lay_recepcaoamostra"));
                } else {
                    // Type "D" builds a text report: header and footer come from the template
                    // filled from the model, and each model row is added as one item.
                    Relatorio rel = new Relatorio();
                    rel.setCabecalhoRodape(rsLayout.getString("lay_recepcaoamostra"), modeloDados);
                    for (int i = 0; i < modeloDados.getRowCount(); i++) {
                        rel.addItem(modeloDados.getLine(i));
                    }
                    ImpressaoRelatorio ip = new ImpressaoRelatorio(impressora);
                    if (ip.imprimir(rel)) {
                        // After a successful print, the job is finished explicitly only when both
                        // local flags impressaoLaserMapa and impressaoFinalizarMapa equal "1" and
                        // the report is not a receipt (cupom).
                        if (ParametrosLocais.getParametro("impressaoLaserMapa") != null && ParametrosLocais.getParametro("impressaoFinalizarMapa") != null && ParametrosLocais.getParametro("impressaoLaserMapa").equalsIgnoreCase("1") && ParametrosLocais.getParametro("impressaoFinalizarMapa").equalsIgnoreCase("1") && !rel.isCupom()) {
                            ip.terminar();
                        }
                    }
                }
            } else {
                // Shown when no usable layout was found for the branch, insurer and destination.
                // No receipt is printed.
                Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
            }
            rsLayout.close();
            psLayout.close();
        }
        // The layout statement exists only when the main query returned a row, so it is closed
        // inside that branch. These three closes cover the main query and the shared statement.
        rs.close();
        ps.close();
        st.close();
    }

    /**
     * Builds the column list: the given base names, then the per-exam names, footer names and
     * medication names. Size example: with B base names, 3 exams per row, 2 footer columns and M
     * medication names, the array holds B + 39·3 + 9·2 + M = B + 135 + M names. The per-exam and
     * footer blocks are sized by the parameters, and the names are suffixed only when a parameter
     * is above 1.
     */
    public static String[] adicionaColunasComprovante(String[] campos) {
        String[] medicamento = Impressao.getCamposMedicamento();
        String[] novo = new String[campos.length + QTDE_CAMPOS_COMPROVANTE * ParametrosGerais.getQtdeExamesCC() + QTDE_CAMPOS_RODAPE_COMPROVANTE * ParametrosGerais.getColunasRodapeComprovante() + medicamento.length];
        // Base names keep their positions, so callers can write base field i to column i.
        for (int i = 0; i < campos.length; i++) {
            novo[i] = campos[i];
        }
        int ultimaPosicao = campos.length;
        int contador = 1;
        if (ParametrosGerais.getQtdeExamesCC() <= 1) {
            for (int i = 0; i < QTDE_CAMPOS_COMPROVANTE; i++) {
                novo[ultimaPosicao++] = ADICIONAIS_COMPROVANTE[i];
            }//for
        } else {
            // Suffixes go per slot, with all 39 names before the next slot:
            // descricaoExameSemAcento1 … certificadoInmetroExame1, then descricaoExameSemAcento2
            // …. This matches the order in which imprimir advances ultimaPosicao across slots.
            for (; contador <= ParametrosGerais.getQtdeExamesCC(); contador++) {
                for (int i = 0; i < QTDE_CAMPOS_COMPROVANTE; i++) {
                    novo[ultimaPosicao++] = ADICIONAIS_COMPROVANTE[i] + String.valueOf(contador);
                }//for
            }//for
        }//if
        contador = 1;
        if (ParametrosGerais.getColunasRodapeComprovante() <= 1) {
            for (int i = 0; i < QTDE_CAMPOS_RODAPE_COMPROVANTE; i++) {
                novo[ultimaPosicao++] = ADICIONAIS_RODAPE_COMPROVANTE[i];
            }//for
        } else {
            // Footer names follow the same scheme, for example codigoTuboRodape1 …
            // descricaoEstacaoRodape1, codigoTuboRodape2 ….
            for (; contador <= ParametrosGerais.getColunasRodapeComprovante(); contador++) {
                for (int i = 0; i < QTDE_CAMPOS_RODAPE_COMPROVANTE; i++) {
                    novo[ultimaPosicao++] = ADICIONAIS_RODAPE_COMPROVANTE[i] + String.valueOf(contador);
                }//for
            }//for
        }//if
        // Medication names from Impressao.getCamposMedicamento close the list, in their given
        // order.
        for (String s : medicamento) {
            novo[ultimaPosicao++] = s;
        }//for
        return novo;
    }//adicionaColunasComprovante

    /**
     * Linear search: returns the "requisicao" value of the first Registro whose "exame" value
     * equals codigoExame, ignoring case. Returns null when the list or the code is null, or when
     * no entry matches. Every entry visited must carry a non-null "exame" value, and the matched
     * one a non-null "requisicao", since toString is called on them.
     */
    private static String getCodigoRequisicaoMultiguia(String codigoExame, ArrayList<Registro> lista) {
        if (lista != null && codigoExame != null) {
            for (int i = 0; i < lista.size(); i++) {
                Registro reg = lista.get(i);
                if (codigoExame.equalsIgnoreCase(reg.getValor("exame").toString())) {
                    return reg.getValor("requisicao").toString();
                }//if
            }//for
        }//if
        return null;
    }//getCodigoRequisicaoMultiguia

    /**
     * Returns the index of the first footer row at or after posini whose given column equals tubo
     * exactly (case-sensitive), or -1. Returns -1 at once when posini is at or past the end or the
     * list is empty. Elements must be String[] rows laid out by the RODAPE_COLUNA_* indexes.
     */
    private static int localizar(int posini, String tubo, ArrayList lista, int coluna) {
        int retorno = -1;
        if (posini >= lista.size() || lista.size() <= 0) {
            return retorno;
        }
        for (int i = posini; i < lista.size(); i++) {
            String[] o = (String[]) lista.get(i);
            if (o[coluna] != null && o[coluna].equals(tubo)) {
                retorno = i;
                break;
            }//if
        }//for
        return retorno;
    }//localizar

    /**
     * Adds an exam to the footer tube row at pos when its volume fits, otherwise to a later row
     * with the same tube code, otherwise to a new row appended at the end. The list is changed in
     * place and also returned. Capacity and used volume that are not numeric count as 0, and
     * capacity 0 means no limit. Example: capacity "10", used "6", new volume "3": 10 − 6 = 4 ≥ 3,
     * so used becomes "9.0" and the exam code is appended after a space. With new volume "5" the
     * tube is full, and the search continues from pos + 1.
     */
    private static ArrayList adicionaTubo(ArrayList lista, int pos, String tubo, String exame, String codigoMaterial, String descricaoMaterial, String abrv, String qtde, String volume, String capacidade, String codigoRequisicaoTubo, String nomePaciente, String recipiente, String descricaoEstacao) {
        String[] s = (String[]) lista.get(pos);
        double capacidade2 = 0.0;
        double volumeUtilizado = 0.0;
        double novoVolume = 0.0;
        // Stored values pass through Funcoes.limpaDecimal before parsing. The incoming volume is
        // parsed directly, so it must already be in a form Double.parseDouble accepts once
        // isNumeric passes.
        if (Funcoes.isNumeric(s[RODAPE_COLUNA_CAPACIDADE])) {
            capacidade2 = Double.parseDouble(Funcoes.limpaDecimal(s[RODAPE_COLUNA_CAPACIDADE]));
        }//if
        if (Funcoes.isNumeric(s[RODAPE_COLUNA_VOLUME])) {
            volumeUtilizado = Double.parseDouble(Funcoes.limpaDecimal(s[RODAPE_COLUNA_VOLUME]));
        }//if
        if (Funcoes.isNumeric(volume)) {
            novoVolume = Double.parseDouble(volume);
        }//if
        //verifica se o tubo cabe ou nao
        if (capacidade2 == 0 || capacidade2 > 0 && capacidade2 - volumeUtilizado >= novoVolume) {
            // The sum is stored with String.valueOf(double), so volumes become decimal text such
            // as "9.0". Later calls parse that text again.
            s[RODAPE_COLUNA_VOLUME] = String.valueOf(volumeUtilizado + novoVolume);
            s[RODAPE_COLUNA_EXAME] += " " + exame;
        } else {
            //procura outro tubo igual ou cria um novo
            pos = localizar(pos + 1, tubo, lista, RODAPE_COLUNA_CODIGO);
            if (pos < 0) {
                // A new tube row starts with the incoming volume as its used volume and the
                // incoming capacity, in RODAPE_COLUNA_* order.
                lista.add(new String[]{tubo, exame, codigoMaterial, descricaoMaterial, abrv, qtde, volume, capacidade, codigoRequisicaoTubo, nomePaciente, recipiente, descricaoEstacao});
            } else {
                // Recursion repeats the fit test on the next same-code row. Every call moves pos
                // forward, so depth is bounded by the list size.
                lista = adicionaTubo(lista, pos, tubo, exame, codigoMaterial, descricaoMaterial, abrv, qtde, volume, capacidade, codigoRequisicaoTubo, nomePaciente, recipiente, descricaoEstacao);
            }//if
        }//if
        return lista;
    }//adicionaTubo

    /**
     * Fills the scheduling columns of every model row with up to ten schedules. The schedules are
     * those whose requisition resolves, through the database function pegacodigomultiguiamae, to
     * the same mother requisition as this one, in situations A, T or F, earliest first. The i-th
     * schedule goes into the columns suffixed i. The model must already contain the columns from
     * adicionaColunasAgendamento. SQL errors are shown through ErrorLogger and not thrown, so
     * printing continues without scheduling data.
     */
    private static void preencheCamposAgendamento(ModeloGridTable modelo, String filial, String requisicao) {
        StringBuilder buf = new StringBuilder();
        buf.append(" select agd.agd_codigo as codigoAgendamento ");
        buf.append("       ,agd.agd_datahoraagenda as dataHoraAgendamento ");
        buf.append("       ,agd.agd_situacao as situacaoAgendamento ");
        buf.append("       ,agd.agd_observacao as observacaoAgendamento ");
        buf.append("       ,sal.sal_codigo as codigoSalaAtendimento ");
        buf.append("       ,sal.sal_descricao as descricaoSalaAtendimento ");
        buf.append("   from agendamento agd ");
        buf.append("   join salaatendimento sal on agd.fil_codigo = sal.fil_codigo and agd.sal_codigo = sal.sal_codigo ");
        buf.append("  where agd.fil_codigo = ? ");
        // Both sides go through the same function, so schedules of any requisition in the same
        // multi-guide group match, not only this requisition's own schedules.
        buf.append("    and pegacodigomultiguiamae(agd.fil_codigo, agd.req_codigo) = pegacodigomultiguiamae(?, ?) ");
        buf.append("    and agd.agd_situacao IN ('").append("A").append("' ");
        buf.append("                            ,'").append("T").append("' ");
        buf.append("                            ,'").append("F").append("') ");
        buf.append("  order by agd.agd_datahoraagenda ");
        try {
            // A separate statement is taken from Conexao. When none is available, the scheduling
            // columns stay as they are.
            Statement st = Conexao.getStatement();
            if (st == null) {
                return;
            }
            PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
            // Branch is bound twice: once for the schedule filter, and once as the first argument
            // of the mother lookup, with the requisition as the second.
            ps.setInt(1, Integer.parseInt(filial));
            ps.setInt(2, Integer.parseInt(filial));
            ps.setInt(3, Integer.parseInt(requisicao));
            ResultSet rs = ps.executeQuery();
            int i = 1;
            // The slot limit is tested before rs.next(), so an eleventh schedule is never read.
            // Fewer schedules leave the higher-numbered slots untouched.
            while (i <= QUANTIDADE_AGENDAMENTOS && rs.next()) {
                // The same schedule is copied into every model row, so each row printed in
                // multi-exam mode shows the same scheduling data.
                for (int k = 0; k < modelo.getRowCount(); k++) {
                    for (int j = 0; j < CAMPOS_AGENDAMENTO.length; j++) {
                        modelo.setValueAt(rs.getObject(CAMPOS_AGENDAMENTO[j]), k, modelo.findColumn(CAMPOS_AGENDAMENTO[j] + i));
                    }
                }
                i++;
            }
            rs.close();
            ps.close();
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possivel buscar dados dos agendamentos.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Appends 60 scheduling column names to campos, in ten groups of six, each group suffixed with
     * its slot number: codigoAgendamento1 … descricaoSalaAtendimento1, then codigoAgendamento2 …,
     * up to descricaoSalaAtendimento10.
     */
    public static String[] adicionaColunasAgendamento(String[] campos) {
        String[] colunas = new String[0];
        for (int i = 0; i < QUANTIDADE_AGENDAMENTOS; i++) {
            String[] aux = new String[CAMPOS_AGENDAMENTO.length];
            for (int j = 0; j < CAMPOS_AGENDAMENTO.length; j++) {
                aux[j] = CAMPOS_AGENDAMENTO[j] + (i + 1);
            }
            // Groups are concatenated in slot order, so slot i always follows slot i − 1.
            colunas = ArraysUtil.concatenar(colunas, aux);
        }
        return ArraysUtil.concatenar(campos, colunas);
    }

}
