/*
 * Reads and records the data used to print consent terms for lab requisitions. Each method builds
 * a SQL statement as text, runs it on a Statement the caller supplies, and either maps the first
 * row into a small value or returns the open ResultSet. The main print query joins the outputs of
 * the select-list, join-list, filter and ordering builders into one statement over a requisition
 * and its exams; the multiguia path widens the requisition set with related guides. Other queries
 * find the term model and its layout, appointment, footer, interface and collection-date data, and
 * salvarHistoricoImpressao logs each print. Code strings placed unquoted in SQL pass through
 * listaNumerica first, and quoted text goes through StringUtil.textoDB.
 */
package evtevex.model.dao.impressao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.dao.recepcao.RequisicaoTermoConsentimentoVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;
import evtevex.util.tabela.Registro;

import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Instances have no fields of their own. The only global values read are
 * Variaveis.tipoFilialPadrao in isAlimentos and Variaveis.login in salvarHistoricoImpressao, so
 * the results depend only on the arguments, those two values and the database.
 */
public class ImprimirTermoConsentimentoDao {


    /**
     * This value and CAMPO_MENOR_DATA are the accepted campoRetorno selectors for
     * getDataColetasMaxMin. 1 builds a max() over the exam collection dates and 2 builds a min().
     */
    private static final int CAMPO_MAIOR_DATA = 1;
    private static final int CAMPO_MENOR_DATA = 2;


    /**
     * Returns a two-element array for the consent-term model of a branch and term, or null when
     * nothing matches or anything fails. A positive codLayout selects that exact layout. Zero or a
     * negative value falls back to the model flagged as default.
     */
    public static String[] pesquisarTermoConsentimentoPorCodigoLayout(String codigoFilial, String codTermo, Integer codLayout, Statement st) throws SQLException {
        String[] layout = null;
        try {
            StringBuilder select = new StringBuilder();
            select.append(" SELECT a.mtc_codigo, a.lay_codigo, a.mmt_tipo, a.mmt_formato from modelotermoconsentimento a ");
            select.append(" LEFT JOIN termoconsentimento b ON a.mtc_codigo = b.mtc_codigo AND a.fil_codigo = b.fil_codigo ");
            // Although the join is a LEFT JOIN, the WHERE clause tests columns of b. A model row
            // with no matching termoconsentimento row has nulls there and is filtered out, so only
            // models tied to an existing term are returned.
            select.append(" WHERE b.fil_codigo = ").append(listaNumerica(codigoFilial));
            select.append(" AND b.mtc_codigo = ").append(listaNumerica(codTermo));
            // codLayout is an Integer that gets unboxed here. A null value throws
            // NullPointerException inside the try, so the catch below swallows it and the method
            // returns null instead of falling back to the default model.
            if (codLayout > 0) {
                // lay_codigo is unqualified, which works because only modelotermoconsentimento
                // (alias a) has that column in this query. Adding it to b would make the reference
                // ambiguous.
                select.append(" AND lay_codigo = ").append(codLayout);
            } else {
                select.append(" AND mmt_padrao = true ");
            }
            // Only the first row is read and the query has no ORDER BY. If several models match
            // the filter, which one is used depends on the order the database returns them in.
            ResultSet rs = st.executeQuery(select.toString());
            if (rs.next()) {
                // Index 0 holds mmt_formato and index 1 holds mmt_tipo. Callers index the array by
                // position, so swapping these two lines changes what they receive.
                layout = new String[2];
                layout[0] = rs.getString("mmt_formato");
                layout[1] = rs.getString("mmt_tipo");
            }
        } catch (Exception e ) {
            e.printStackTrace();
        }
        return layout;
    }

    /**
     * Looks up the layout code of the default model for a branch and term. Only models whose
     * format text is neither null nor empty count, so a default model with a blank format gives
     * the same answer as no model at all.
     */
    public Integer pesquisarCodigoLayoutPadraoPorTermo(String codFilial, String codTermo, Statement st) throws SQLException {
        StringBuilder select = new StringBuilder();
        select.append(" select lay_codigo ");
        select.append(" from modelotermoconsentimento ");
        select.append(" where fil_codigo = ").append(listaNumerica(codFilial));
        select.append(" and mtc_codigo = ").append(listaNumerica(codTermo));
        select.append(" and mmt_padrao = true ");
        // The SQL null test and the empty-string test are both needed because a comparison with
        // NULL is never true. The second test alone would let NULL formats through.
        select.append(" and mmt_formato is not null ");
        select.append(" and mmt_formato != '' ");
        ResultSet rs = st.executeQuery(select.toString());
        // Zero is the "not found" value. When the row exists but lay_codigo is SQL NULL, getInt
        // also yields 0, so callers cannot tell the two cases apart.
        Integer codLayout = 0;
        if (rs.next()) {
            codLayout = rs.getInt("lay_codigo");
        }
        rs.close();
        return codLayout;
    }

    /**
     * Resolves a term code from its exact description within one branch and returns 0 when none
     * matches. If several terms share the description, the first row returned wins, since there is
     * no ordering.
     */
    public Integer getTermo(String codigoFilial, String termoConsentimento, Statement st) throws SQLException {
        int termo = 0;
        StringBuilder select = new StringBuilder();
        select.append(" SELECT mtc_codigo, mtc_descricao FROM termoconsentimento ");
        select.append(" WHERE fil_codigo = ").append(listaNumerica(codigoFilial));
        // The description is compared with plain equality inside quotes after StringUtil.textoDB,
        // so the match is exact: case, accents and surrounding spaces all count.
        select.append(" AND mtc_descricao = '").append(StringUtil.textoDB(termoConsentimento)).append("' ");

        ResultSet rs = st.executeQuery(select.toString());
        if (rs.next()) {
            termo = rs.getInt("mtc_codigo");
        }

        rs.close();
        return termo;
    }

    /**
     * Runs the full requisition print query built by getSqlConsultaCampos and returns the open
     * ResultSet. The caller reads and closes it. Under JDBC, running another query on the same
     * Statement closes this result first.
     */
    public ResultSet recuperarDados(Statement statement, String codigoFilial, String codigoRequisicao, boolean isAlimentos, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, boolean precoMetodologia, boolean ocultarApenasFaturamento, boolean ordenarSetor, String ordemComprovante) throws SQLException {
        return statement.executeQuery(getSqlConsultaCampos(codigoFilial, codigoRequisicao, isAlimentos, casasPrecoExame, arredondamentoPrecoExame, precoMetodologia, ocultarApenasFaturamento, ordenarSetor, ordemComprovante));
    }

    /**
     * The four fragments must be joined in this order: select list, FROM with joins, WHERE, then
     * ORDER BY. The select list names aliases such as eaec, pal and cpl that exist only when the
     * FROM was built with the same isAlimentos flag.
     */
    private String getSqlConsultaCampos(String codigoFilial, String codigoRequisicao, boolean isAlimentos, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, boolean precoMetodologia, boolean ocultarApenasFaturamento, boolean ordenarSetor, String ordemComprovante) {
        StringBuilder sqlConsulta = new StringBuilder();
        sqlConsulta.append(getCamposSelect(isAlimentos, casasPrecoExame, arredondamentoPrecoExame, precoMetodologia)).append(getCamposFrom(ocultarApenasFaturamento, isAlimentos));
        // getCamposOrderBy decides its alimentos branch from the global
        // Variaveis.tipoFilialPadrao, not from the isAlimentos argument. That branch orders by
        // EAEC, which the FROM joins only when isAlimentos was true, so both sources have to
        // agree.
        sqlConsulta.append(getCamposWhere(codigoFilial, codigoRequisicao)).append(getCamposOrderBy(ordenarSetor, ordemComprovante));
        return sqlConsulta.toString();
    }

    /**
     * Same result shape as recuperarDados, but the requisition set is widened with the guides that
     * RecepcaoUtil.verificaMultiGuias reports, and codigoRequisicao comes from the
     * requisicaorequisicao join. The st argument serves that guide lookup, while statement runs
     * the final query.
     */
    public ResultSet getDadosMultiguia(Statement statement, String codigoFilial, String codigoRequisicao, boolean isAlimentos, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, boolean precoMetodologia, Statement st, boolean ordenarSetor, String ordemComprovante, boolean ocultarApenasFaturamento) throws SQLException {
        StringBuilder sqlConsulta = new StringBuilder();
        sqlConsulta.append(getCamposSelectMultiguia(isAlimentos, casasPrecoExame, arredondamentoPrecoExame, precoMetodologia)).append(getCamposFromMuiltiguia(ocultarApenasFaturamento, isAlimentos));
        // The guide lookup on st runs while the WHERE text is being built, before statement
        // executes. Passing the same Statement for both is therefore acceptable: the final
        // executeQuery happens after the lookup's result has been consumed.
        sqlConsulta.append(getCamposWhereMultiguia(codigoFilial, codigoRequisicao, st)).append(getCamposOrderBy(ordenarSetor, ordemComprovante));
        return statement.executeQuery(sqlConsulta.toString());
    }

    /**
     * Builds the SELECT list for the print query. Every column gets a camelCase label, so renaming
     * a label changes the name under which the ResultSet exposes that value. The isAlimentos,
     * casasPrecoExame, arredondamentoPrecoExame and precoMetodologia parameters only affect the
     * food-product and proposal-price columns.
     */
    private String getCamposSelect(boolean isAlimentos, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, boolean precoMetodologia) {
        StringBuilder sqlSelect = new StringBuilder("select ");
        // Requisition header fields come from alias a (requisicao). They repeat on every exam row
        // because the FROM joins examerequisicao row by row.
        sqlSelect.append("a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,");
        sqlSelect.append("a.req_responsavel as responsavelPacienteRequisicao, a.req_cpfresponsavel as cpfResponsavelPacienteRequisicao, COALESCE(a.req_incapacitado, FALSE) as incapacitadoPacienteRequisicao,");
        // The patient's own responsible person and incapacity flag appear next to the
        // requisition-level copies on the line above. A null incapacity flag on either side is
        // turned into false by coalesce.
        sqlSelect.append("j.pac_responsavel as responsavelPaciente, j.pac_cpfresponsavel as cpfResponsavelPaciente, coalesce(j.pac_incapacitado, false) as incapacitadoPaciente,");
        sqlSelect.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_obs as obsRequisicao, a.req_totpago as totalPagoRequisicao, a.req_horaentregaprev as horaEntregaRequisicao, a.req_total as totalRequisicao,");
        sqlSelect.append("a.req_horafatura as horaFaturaRequisicao, a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, a.req_idade as idadeRequisicao, a.req_anomes as anoMesRequisicao,");
        sqlSelect.append("a.req_matricula as matriculaRequisicao, a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao, a.req_titular as titularRequisicao, a.req_peso as pesoRequisicao,");
        sqlSelect.append("a.req_altura as alturaRequisicao, a.req_desconto as descontoRequisicao, a.req_vlrdesconto as valorDescontoRequisicao, a.req_notacaixa as notaCaixaRequisicao, ");
        sqlSelect.append("a.req_vlrexames as valorExamesRequisicao, a.req_vlrmateriais as valorMateriaisRequisicao, a.req_guia as guiaRequisicao, ");
        sqlSelect.append("a.req_acrescimo as acrescimoRequisicao, a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao, ");
        // datasEntregaParcialRequisicao here, and multiguiasRequisicao on the next line, are
        // literal columns with no table behind them. The result set still carries these labels
        // with a constant value.
        sqlSelect.append("a.req_imprimirseparado as imprimirSeparadoRequisicao, '' as datasEntregaParcialRequisicao, a.req_prontuario as prontuarioRequisicao, ");
        sqlSelect.append("a.req_complementodestino as complementoDestinoRequisicao, '' as multiguiasRequisicao, a.req_cartaosus as cartaoSUSRequisicao, ");
        // existeExamesSemMaterial is the constant false here. It is not computed from the exam
        // rows.
        sqlSelect.append("a.sit_codigo as codigoSituacao, g.sit_descricao as descricaoSituacao, false as existeExamesSemMaterial, ");
        sqlSelect.append("a.usr_codigo as codigoUsuario, h.usr_nome as nomeUsuario, h.usr_assinatura as assinaturaUsuario,");
        sqlSelect.append("a.usr_codabertura as codigoUsuarioAbertura, ab.usr_nome as nomeUsuarioAbertura, ab.usr_assinatura as assinaturaUsuarioAbertura,");
        // Cities are joined once per owner: k for the health-plan entity, l for the doctor, m for
        // the destination, n for the collection site and o for the patient. The cid_* aliases on
        // this line and the next four follow that mapping.
        sqlSelect.append("k.cid_codigo as codigoCidadeConvenio, k.cid_nome as descricaoCidadeConvenio, k.cid_uf as estadoCidadeConvenio,");
        sqlSelect.append("l.cid_codigo as codigoCidadeMedico, l.cid_nome as descricaoCidadeMedico, l.cid_uf as estadoCidadeMedico,");
        sqlSelect.append("m.cid_codigo as codigoCidadeDestino, m.cid_nome as descricaoCidadeDestino, m.cid_uf as estadoCidadeDestino,");
        sqlSelect.append("n.cid_codigo as codigoCidadeColeta, n.cid_nome as descricaoCidadeColeta, n.cid_uf as estadoCidadeColeta,");
        sqlSelect.append("o.cid_codigo as codigoCidadePaciente, o.cid_nome as descricaoCidadePaciente, o.cid_uf as estadoCidadePaciente,");
        sqlSelect.append("a.req_perguntas as perguntasRequisicao, ");
        // Neighbourhoods follow the same per-owner pattern: p health plan, q doctor, r
        // destination, s collection site, t patient. Each one is joined through the owner row's
        // bai_codigo.
        sqlSelect.append("p.bai_codigo as codigoBairroConvenio, p.bai_descricao as descricaoBairroConvenio,");
        sqlSelect.append("q.bai_codigo as codigoBairroMedico, q.bai_descricao as descricaoBairroMedico,");
        sqlSelect.append("r.bai_codigo as codigoBairroDestino, r.bai_descricao as descricaoBairroDestino,");
        sqlSelect.append("s.bai_codigo as codigoBairroColeta, s.bai_descricao as descricaoBairroColeta,");
        sqlSelect.append("t.bai_codigo as codigoBairroPaciente, t.bai_descricao as descricaoBairroPaciente,");
        sqlSelect.append("a.des_codigo as codigoDestino, e.des_descricao as descricaoDestino, e.des_endereco as enderecoDestino, e.des_complemento as complementoDestino,e.des_cep as cepDestino, e.des_fone as foneDestino, e.des_enviarweb as enviarParaWebDestino, ");
        sqlSelect.append("a.col_codigo as codigoColeta, f.col_descricao as descricaoColeta, f.col_endereco as enderecoColeta, f.col_complemento as complementoColeta, f.col_cep as cepColeta, f.col_fone as foneColeta,");
        // Branch data comes from filiais_postocoleta, aliased filial and joined on the
        // requisition's fil_codigo. Its city and neighbourhood come from cidfilial and baifilial
        // on the following lines.
        sqlSelect.append("a.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial,");
        sqlSelect.append("cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial,");
        sqlSelect.append("baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial,");
        sqlSelect.append("filial.fil_integrar as integracaoEntreFiliais, '' as tipoIntegracaoEntreFiliais, ");
        // to_ascii is a PostgreSQL function. The accent-free copies of the doctor, patient and
        // exam names are produced by the database, not in Java.
        sqlSelect.append("d.med_conselho as conselhoMedico, d.med_crm as crmMedico, d.med_uf as estadoCrmMedico, d.med_nome as nomeMedico, to_ascii(d.med_nome) as nomeMedicoSemAcentos, d.med_abrev as tratamentoMedico, d.med_endereco as enderecoMedico, d.med_numeroendereco as numeroEnderecoMedico, d.med_tipologradouroendereco as tipoLogradouroMedico, d.med_complemento as complementoMedico, d.med_cep as cepMedico, d.med_fone as foneMedico, d.med_celular as celularMedico, d.med_fax as faxMedico, d.med_email as emailMedico, d.med_site as siteMedico,");
        sqlSelect.append("c.con_codigo as codigoConvenio, c.con_fantasia as fantasiaConvenio, c.con_razao as razaoSocialConvenio, c.con_endereco as enderecoConvenio, c.con_numeroendereco as numeroEnderecoConvenio, c.con_tipologradouroendereco as tipoLogradouroConvenio,  c.con_complemento as complementoConvenio, c.con_cep as cepConvenio, c.con_fone as foneConvenio, c.con_email1 as email1Convenio, c.con_email2 as email2Convenio, c.con_site as siteConvenio, ");
        // The repasse health plan is a second join of convenios on a.con_codrepasse. Its columns
        // carry the Repasse suffix so they do not collide with the main health-plan columns.
        sqlSelect.append("conrepasse.con_codigo as codigoConvenioRepasse, conrepasse.con_fantasia as fantasiaConvenioRepasse, conrepasse.con_razao as razaoSocialConvenioRepasse, conrepasse.con_numeroendereco as numeroEnderecoConvenioRepasse, conrepasse.con_tipologradouroendereco as tipoLogradouroConvenioRepasse, conrepasse.con_endereco as enderecoConvenioRepasse, conrepasse.con_complemento as complementoConvenioRepasse, conrepasse.con_cep as cepConvenioRepasse, conrepasse.con_fone as foneConvenioRepasse, conrepasse.con_email1 as email1ConvenioRepasse, conrepasse.con_email2 as email2ConvenioRepasse, conrepasse.con_site as siteConvenioRepasse,");
        sqlSelect.append("j.pac_codigo as codigoPaciente, j.pac_nome as nomePaciente, to_ascii(j.pac_nome) as nomePacienteSemAcentos, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_grpsangue as grupoSanguineoPaciente, j.pac_fatorrh as fatorRHPaciente, j.pac_fatordu as fatorDUPaciente, j.pac_cor as corPaciente,");
        sqlSelect.append("j.pac_profissao as profissaoPaciente, j.pac_rg as rgPaciente, j.pac_cpf as cpfPaciente, j.pac_estcivil as estadoCivilPaciente, j.pac_dum as dumPaciente, j.pac_fone as fonePaciente, j.pac_celular as celularPaciente, j.pac_fax as faxPaciente, j.pac_fonecomercial as foneComercialPaciente,");
        sqlSelect.append("j.pac_endereco as enderecoPaciente, j.pac_numeroendereco as numeroEnderecoPaciente, j.pac_tipologradouroendereco as tipoLogradouroPaciente,  j.pac_complemento as complementoPaciente, j.pac_cep as cepPaciente, j.pac_email as emailPaciente, j.pac_fonecontato as foneContatoPaciente, j.pac_nomecontato as contatoPaciente, b.exr_vlrch as valorCH,");
        sqlSelect.append("j.pac_nomepagador as nomePagadorPaciente, j.pac_cpfpagador as cpfPagadorPaciente, j.pac_whatsapp as whatsAppPaciente, ");
        // exr_vlrchexame is exposed under two labels, ambExame and chExame. Both always hold the
        // same value in this query.
        sqlSelect.append("b.exa_codigo as codigoExame, b.exr_vlrchexame as ambExame, b.exr_vlrchexame as chExame, b.exr_vlrexame as valorExame, b.exr_vlrmaterial as valorMateriaisExame, b.exr_situacao as situacaoExame, '' as descricaoSituacaoExame, ");
        sqlSelect.append("w.exa_descricao as descricaoExame, to_ascii(w.exa_descricao) as descricaoExameSemAcento,");
        sqlSelect.append("w.exa_soa as soaExame, w.exa_coa as coaExame, w.exa_inmetro as certificadoInmetroExame, ");
        sqlSelect.append("b.exr_valorcusto as custoCBHPMExame, b.exr_valoruco as ucoCBHPMExame, b.exr_valorporte as valorPorteCBHPMExame, b.exr_porte as porteCHBPMExame, ");
        sqlSelect.append("v.mco_descricao as descricaoMaterial, v.mco_codigo as codigoMaterial, v.mco_abreviatura as abreviaturaMaterial, b.exr_datamaterial as dataColetaExame, b.exr_datamaterial as horaColetaExame, ");
        sqlSelect.append("coalesce(b.exr_urgente, false) as urgenteExame, b.exr_matexterno as materialExternoExame, ");
        sqlSelect.append("b.usr_codmaterial as usuarioColetaExame, prazo.prz_descricao as descricaoPrazo, prazo.prz_codigo as codigoPrazo, metodo.met_codigo as codigoMetodo, ");
        sqlSelect.append("metodo.met_descricao as descricaoMetodo, b.exr_descricaomaterial as materialInformadoExame, b.exr_dataentregaprev as dataEntregaExame, b.exr_dataentregaprev as horaEntregaExame, ");
        // The fasting time prefers exr_intervaloJejum and uses exr_tempoJejum only when the
        // interval is null. Either value is rendered by TO_CHAR as HH24:MI:SS text, for example a
        // 90-minute interval becomes 01:30:00.
        sqlSelect.append("b.exr_codautorizacao as autorizacaoExame, CASE WHEN exr_intervaloJejum is null then TO_CHAR(exr_tempoJejum,'HH24:MI:SS') else TO_CHAR(exr_intervaloJejum,'HH24:MI:SS') end  as tempoJejumExame, b.exr_motivoprazo as observacaoPrazoCarenciaExame, ");
        sqlSelect.append("j.pac_senhaweb as senhaWebPaciente, b.exr_vlrexame as valorExameConvenio, ");
        // The exam's sector comes from the examesetor row flagged ese_default in the FROM, so each
        // exam contributes at most its default sector.
        sqlSelect.append("exmsetor.set_codigo as codigoSetorExame, setores.set_descricao as descricaoSetorExame, setores.set_sigla as abreviaturaSetorExame, ");
        sqlSelect.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, a.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla, ");
        sqlSelect.append("tpe.tpe_codigo as codigoTabelaPreco, tpe.tpe_descricao as descricaoTabelaPreco, tpe.tpe_moeda as moedaTabelaPreco, ");
        // This line and the following ones up to areaProdutoRequisicao copy product-sample fields
        // straight from the requisition. Unit and packaging descriptions come from the
        // unidademedida and emb joins.
        sqlSelect.append("a.req_descricaoproduto as descricaoProdutoRequisicao, ");
        sqlSelect.append("a.req_datafabricacao as dataFabricacaoProdutoRequisicao, ");
        sqlSelect.append("a.req_numeroregistroproduto as numeroRegistroProdutoRequisicao, ");
        sqlSelect.append("a.req_temperaturacoletaproduto as temperaturaColetaProdutoRequisicao, ");
        sqlSelect.append("a.req_numeroloteproduto as numeroLoteProdutoRequisicao, ");
        sqlSelect.append("a.req_datavalidade as dataValidadeProdutoRequisicao, ");
        sqlSelect.append("a.req_marcaproduto as marcaProdutoRequisicao, ");
        sqlSelect.append("a.req_datacoletaproduto as dataColetaProdutoRequisicao, ");
        sqlSelect.append("a.req_horacoletaproduto as horaColetaProdutoRequisicao, ");
        sqlSelect.append("a.req_lacreproduto as lacreProdutoRequisicao, ");
        sqlSelect.append("a.req_lacreprodutocontra as lacreContraProvaProdutoRequisicao, ");
        sqlSelect.append("a.req_lacreprodutocontraempresa as lacreContraProvaEmpresaProdutoRequisicao, ");
        sqlSelect.append("a.req_doctoreferenciaproduto as documentoReferenciaProdutoRequisicao, ");
        sqlSelect.append("a.req_temperaturarecebimento as temperaturaRecebimentoProdutoRequisicao, ");
        sqlSelect.append("a.req_sanitariasproduto as caracteristicasSanitariasProdutoRequisicao, ");
        sqlSelect.append("a.req_condicoesambproduto as condicoesAmbientaisProdutoRequisicao, ");
        sqlSelect.append("a.req_procedimentocoletaproduto as procedimentoColetaProdutoRequisicao, ");
        sqlSelect.append("a.req_tiporecebimentoproduto as tipoRecebimentoProdutoRequisicao, ");
        sqlSelect.append("a.req_partidaproduto as partidaProdutoRequisicao, ");
        sqlSelect.append("a.req_qtdeamostraproduto as qtdeAmostrasProdutoRequisicao, ");
        sqlSelect.append("a.req_qtdeunidadeproduto as qtdeUnidadeProdutoRequisicao, ");
        sqlSelect.append("a.unm_codigo as codigoUnidadeProdutoRequisicao, ");
        sqlSelect.append("unidademedida.unm_descricao as descricaoUnidadeProdutoRequisicao, ");
        sqlSelect.append("a.emb_codigo as codigoEmbalagemProdutoRequisicao, ");
        sqlSelect.append("emb.emb_descricao as descricaoEmbalagemProdutoRequisicao, ");
        sqlSelect.append("a.req_anoprpproduto as anoPRPProdutoRequisicao, a.req_cicloprpproduto as cicloPRPProdutoRequisicao, ");
        sqlSelect.append("a.req_amostraprpproduto as amostraPRPProdutoRequisicao, a.req_amostrasupprpproduto as amostraSupervisaoPRPProdutoRequisicao, ");
        sqlSelect.append("a.req_horainicioturnoprpproduto as horaInicioTurnoPRPProdutoRequisicao, a.req_linhaprpproduto as linhaPRPProdutoRequisicao, ");
        sqlSelect.append("a.req_volumeabateprpproduto as volumeAbatePRPProdutoRequisicao, a.req_turnoprpproduto as turnoPRPProdutoRequisicao, ");
        sqlSelect.append("a.req_areaproduto as areaProdutoRequisicao, ");
        // With isAlimentos false, each of these six columns becomes an empty literal. The eaec,
        // examesDescricao, pal and cpl aliases are then never referenced, which matters because
        // the FROM omits those joins in that mode.
        sqlSelect.append(isAlimentos ? " eaec.exa_codigo as codigoGrupoPrincipal, " : "'' as codigoGrupoPrincipal, ");
        // examesDescricao is an alias that none of the FROM builders shown here join. This column
        // is only valid when the isAlimentos branch adds a matching join.
        sqlSelect.append(isAlimentos ? " examesDescricao.exa_descricao as descricaoGrupoPrincipal, " : "'' as descricaoGrupoPrincipal, ");
        sqlSelect.append(isAlimentos ? " pal.pal_codigo as codigoProdutoAlimento, " : "'' as codigoProdutoAlimento, ");
        sqlSelect.append(isAlimentos ? " pal.pal_descricao as descricaoProdutoAlimento, " : "'' as descricaoProdutoAlimento, ");
        sqlSelect.append(isAlimentos ? " cpl.cpl_codigo as codigoCategoriaProdutoAlimento, " : "'' as codigoCategoriaProdutoAlimento, ");
        sqlSelect.append(isAlimentos ? " cpl.cpl_descricao as descricaoCategoriaProdutoAlimento, " : "'' as descricaoCategoriaProdutoAlimento, ");
        // In food mode the proposal price comes from the database function
        // calculaprecototalexamerequisicao. The last four arguments are spliced in as literals:
        // the decimal count, the RoundingMode ordinal, the methodology flag and b.met_codigo. With
        // 2 and HALF_UP (ordinal 4) the tail reads "c.con_valorch, 2, 4, true, b.met_codigo) as
        // valorExameProposta, ". The concat chain binds only to the last literal before the plus
        // signs join the pieces, which gives the same text. Only this branch calls ordinal(), so a
        // null rounding mode fails only in food mode.
        sqlSelect.append(isAlimentos ? " calculaprecototalexamerequisicao(a.fil_codigo, " +
                "a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, true, false, true, " +
                "b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco," +
                " b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, " +
                "b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, c.con_precosdiferenciados, " +
                "c.con_reajuste, c.con_cobrmaterial, c.con_percpgtomaterial, c.con_percpgto, c.con_tpcalcfatu, " +
                "c.con_tpcalcch, c.con_perguntarpercbalcao, " +
                "c.con_acrescimo, c.con_bonus, c.tpe_codigo, c.con_acrescimoporte, c.con_acrescimouco, " +
                "c.con_descontoporte, c.con_descontouco, c.con_valorch, ".concat(String.valueOf(casasPrecoExame)).concat( ", ").concat(String.valueOf(arredondamentoPrecoExame.ordinal())).concat(", ").concat(precoMetodologia ? "true" : "false").concat(", b.met_codigo").concat(") as valorExameProposta, ") : "0 as valorExameProposta, ");
        // Two sets of responsible-person columns are selected. The underscore-suffixed labels come
        // from the patient contact (paccontatos), and the plain labels from the entity (ent).
        // Readers must pick the set they want by label.
        sqlSelect.append("paccontatos.pco_nome as nomeResponsavelRequisicao_, ");
        sqlSelect.append("paccontatos.pco_cargo as cargoResponsavelRequisicao_, ");
        sqlSelect.append("paccontatos.pco_email as emailResponsavelRequisicao_, ");
        sqlSelect.append("paccontatos.pco_fone as foneResponsavelRequisicao_, ");
        sqlSelect.append("ent.ent_fantasia as nomeResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_cargo as cargoResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_email as emailResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_fone as foneResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_razaosocial as razaoSocialResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_numeroendereco as numeroEnderecoResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_tipologradouroendereco as tipoLogradouroResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_endereco as enderecoResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_complemento as complementoResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_cep as cepResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_cpfcnpj as cpfCnpjResponsavelRequisicao, ");
        sqlSelect.append("cidentidade.cid_nome as descricaoCidadeResponsavelRequisicao, ");
        sqlSelect.append("cidentidade.cid_uf as estadoCidadeResponsavelRequisicao, ");
        sqlSelect.append("baientidade.bai_descricao as descricaoBairroResponsavelRequisicao, ");
        // The patient's employer is a second join of entidade, reached through the patient's
        // ent_codempresa rather than through the requisition.
        sqlSelect.append("entempresapaciente.ent_codigo as codigoEmpresaPaciente, entempresapaciente.ent_fantasia as fantasiaEmpresaPaciente, ");
        sqlSelect.append("entempresapaciente.ent_razaosocial as razaoSocialEmpresaPaciente, entempresapaciente.ent_fone as foneEmpresaPaciente, ");
        sqlSelect.append("a.req_datarecebimentoproduto as dataRecebimentoProdutoRequisicao, ");
        sqlSelect.append("a.req_horarecebimentoproduto as horaRecebimentoProdutoRequisicao, ");
        sqlSelect.append("a.req_localcoletaproduto as localColetaProdutoRequisicao, ");
        sqlSelect.append("a.req_nrsolicitacaoproduto as numeroSolicitacaoProdutoRequisicao, ");
        sqlSelect.append("a.req_fornecedorproduto as fornecedorProdutoRequisicao, ");
        // Billing address fields come from the patient row, with their own city and neighbourhood
        // joins (cidcobranca, baicobranca) separate from the patient's main address.
        sqlSelect.append("j.bai_codigocobranca as codigoBairroCobrancaPaciente, ");
        sqlSelect.append("baicobranca.bai_descricao as descricaoBairroCobrancaPaciente, ");
        sqlSelect.append("j.cid_codigocobranca as codigoCidadeCobrancaPaciente, ");
        sqlSelect.append("cidcobranca.cid_nome as descricaoCidadeCobrancaPaciente, ");
        sqlSelect.append("cidcobranca.cid_uf as estadoCidadeCobrancaPaciente, ");
        sqlSelect.append("j.pac_razaosocial as razaoSocialPaciente, ");
        sqlSelect.append("j.pac_cnpj as cnpjPaciente, ");
        sqlSelect.append("j.pac_ie as inscricaoEstadualPaciente, ");
        sqlSelect.append("j.pac_proprietario as proprietarioPaciente, ");
        sqlSelect.append("j.pac_sif as sifPaciente, ");
        sqlSelect.append("j.pac_enderecocobranca as enderecoCobrancaPaciente, ");
        // tipoLogradouroCobrancaPaciente reads the same column, pac_tipologradouroendereco, as
        // tipoLogradouroPaciente. It does not read a billing-specific column.
        sqlSelect.append("j.pac_tipologradouroendereco as tipoLogradouroCobrancaPaciente, ");
        sqlSelect.append("j.pac_numeroenderecocobranca as numeroEnderecoCobrancaPaciente, ");
        sqlSelect.append("j.pac_complementocobranca as complementoCobrancaPaciente, ");
        sqlSelect.append("j.pac_cepcobranca as cepCobrancaPaciente, ");
        sqlSelect.append("j.pac_fonecobranca as foneCobrancaPaciente, ");
        sqlSelect.append("j.pac_responsavelcobranca as responsavelCobrancaPaciente, ");
        sqlSelect.append("j.pac_pelagem as pelagemPaciente, ");
        sqlSelect.append("j.pac_cartaosus as cartaoSUSPaciente, ");
        sqlSelect.append("j.pac_fumante as fumantePaciente, ");
        sqlSelect.append("j.pac_diabetico as diabeticoPaciente, ");
        sqlSelect.append("j.pac_nomesocial as nomeSocialPaciente, ");
        sqlSelect.append("j.pac_passaporte as passaportePaciente, ");
        // Species and breed are joined through the patient. The breed join also matches the
        // species code, so a breed is only found under the patient's own species.
        sqlSelect.append("especie.epc_codigo as codigoEspecie, especie.epc_descricao as descricaoEspecie, especie.epc_cientifico as cientificoEspecie, ");
        sqlSelect.append("raca.rac_codigo as codigoRaca, raca.rac_descricao as descricaoRaca, raca.rac_cientifico as cientificoRaca, ");
        // The health unit comes from the requisition's uns_codigo, with its own city and
        // neighbourhood aliases cidadeus and bairrous.
        sqlSelect.append("us.uns_codigo as codigoUnidadeSaude, us.uns_descricao as descricaoUnidadeSaude, us.uns_endereco as enderecoUnidadeSaude, us.uns_complemento as complementoUnidadeSaude, us.uns_cep as cepUnidadeSaude, us.uns_fone as foneUnidadeSaude,");
        sqlSelect.append("cidadeus.cid_codigo as codigoCidadeUnidadeSaude, cidadeus.cid_nome as descricaoCidadeUnidadeSaude, cidadeus.cid_uf as estadoCidadeUnidadeSaude,");
        sqlSelect.append("bairrous.bai_codigo as codigoBairroUnidadeSaude, bairrous.bai_descricao as descricaoBairroUnidadeSaude, ");
        sqlSelect.append("pai.pai_codigo as codigoPais, pai.pai_nome as nomePais, a.req_datacertificadoalimentos as dataCertificado, ");
        sqlSelect.append("a.req_numerocertificadoalimentos as numeroCertificado, a.req_tcaalimentos as termoColetaAmostra, ");
        sqlSelect.append("a.req_totaltaxa as totalTaxaRequisicao, ");
        sqlSelect.append("'' as quantidadeExameSemMaterial, ");
        sqlSelect.append(" a.req_procedencia as procedenciaRequisicao, ");
        // The supplement suffix is built in SQL. A req_nrsuplemento of 0 gives an empty string,
        // and 3 gives "s3" through the || concatenation.
        sqlSelect.append("CASE WHEN a.req_nrsuplemento = 0 THEN '' ELSE 's' || a.req_nrsuplemento END  as suplementoRequisicao ");
        // age() is the PostgreSQL interval between the requisition date and the birth date, so the
        // patient's age is measured at the requisition date, not today.
        sqlSelect.append(", age(a.req_data,j.pac_datanasc) as idadeRequisicaoPaciente ");
        sqlSelect.append(", " +
                "a.req_periodogestacional as periodoGestacionalRequisicao ");
        sqlSelect.append(",'' as chaveAcessoRequisicao ");
        // cwe_baseweb has no alias and keeps its column name. It is the last item with no trailing
        // comma, because the FROM fragment starts with " from ". Adding a column after it needs a
        // leading comma, as the lines above use.
        sqlSelect.append(", cwe.cwe_baseweb ");
        return sqlSelect.toString();
    }

    /**
     * Produces the same column list and labels as getCamposSelect. The only difference is the
     * first column, so changes to one list normally need the same change in the other to keep both
     * result shapes identical.
     */
    private String getCamposSelectMultiguia(boolean isAlimentos, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, boolean precoMetodologia) {
        StringBuilder sqlSelect = new StringBuilder("select ");
        // codigoRequisicao comes from rr.req_kodigo, the linked-requisition table joined in
        // getCamposFromMuiltiguia, instead of a.req_codigo. A requisition with no link row yields
        // null under this label.
        sqlSelect.append("rr.req_kodigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,");
        sqlSelect.append("a.req_responsavel as responsavelPacienteRequisicao, a.req_cpfresponsavel as cpfResponsavelPacienteRequisicao, COALESCE(a.req_incapacitado, FALSE) as incapacitadoPacienteRequisicao,");
        sqlSelect.append("j.pac_responsavel as responsavelPaciente, j.pac_cpfresponsavel as cpfResponsavelPaciente, coalesce(j.pac_incapacitado, false) as incapacitadoPaciente,");
        sqlSelect.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_obs as obsRequisicao, a.req_totpago as totalPagoRequisicao, a.req_horaentregaprev as horaEntregaRequisicao, a.req_total as totalRequisicao,");
        sqlSelect.append("a.req_horafatura as horaFaturaRequisicao, a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, a.req_idade as idadeRequisicao, a.req_anomes as anoMesRequisicao,");
        sqlSelect.append("a.req_matricula as matriculaRequisicao, a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao, a.req_titular as titularRequisicao, a.req_peso as pesoRequisicao,");
        sqlSelect.append("a.req_altura as alturaRequisicao, a.req_desconto as descontoRequisicao, a.req_vlrdesconto as valorDescontoRequisicao, a.req_notacaixa as notaCaixaRequisicao, ");
        sqlSelect.append("a.req_vlrexames as valorExamesRequisicao, a.req_vlrmateriais as valorMateriaisRequisicao, a.req_guia as guiaRequisicao, ");
        sqlSelect.append("a.req_acrescimo as acrescimoRequisicao, a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao, ");
        sqlSelect.append("a.req_imprimirseparado as imprimirSeparadoRequisicao, '' as datasEntregaParcialRequisicao, a.req_prontuario as prontuarioRequisicao, ");
        sqlSelect.append("a.req_complementodestino as complementoDestinoRequisicao, '' as multiguiasRequisicao, a.req_cartaosus as cartaoSUSRequisicao, ");
        sqlSelect.append("a.sit_codigo as codigoSituacao, g.sit_descricao as descricaoSituacao, false as existeExamesSemMaterial, ");
        sqlSelect.append("a.usr_codigo as codigoUsuario, h.usr_nome as nomeUsuario, h.usr_assinatura as assinaturaUsuario,");
        sqlSelect.append("a.usr_codabertura as codigoUsuarioAbertura, ab.usr_nome as nomeUsuarioAbertura, ab.usr_assinatura as assinaturaUsuarioAbertura,");
        sqlSelect.append("k.cid_codigo as codigoCidadeConvenio, k.cid_nome as descricaoCidadeConvenio, k.cid_uf as estadoCidadeConvenio,");
        sqlSelect.append("l.cid_codigo as codigoCidadeMedico, l.cid_nome as descricaoCidadeMedico, l.cid_uf as estadoCidadeMedico,");
        sqlSelect.append("m.cid_codigo as codigoCidadeDestino, m.cid_nome as descricaoCidadeDestino, m.cid_uf as estadoCidadeDestino,");
        sqlSelect.append("n.cid_codigo as codigoCidadeColeta, n.cid_nome as descricaoCidadeColeta, n.cid_uf as estadoCidadeColeta,");
        sqlSelect.append("o.cid_codigo as codigoCidadePaciente, o.cid_nome as descricaoCidadePaciente, o.cid_uf as estadoCidadePaciente,");
        sqlSelect.append("a.req_perguntas as perguntasRequisicao, ");
        sqlSelect.append("p.bai_codigo as codigoBairroConvenio, p.bai_descricao as descricaoBairroConvenio,");
        sqlSelect.append("q.bai_codigo as codigoBairroMedico, q.bai_descricao as descricaoBairroMedico,");
        sqlSelect.append("r.bai_codigo as codigoBairroDestino, r.bai_descricao as descricaoBairroDestino,");
        sqlSelect.append("s.bai_codigo as codigoBairroColeta, s.bai_descricao as descricaoBairroColeta,");
        sqlSelect.append("t.bai_codigo as codigoBairroPaciente, t.bai_descricao as descricaoBairroPaciente,");
        sqlSelect.append("a.des_codigo as codigoDestino, e.des_descricao as descricaoDestino, e.des_endereco as enderecoDestino, e.des_complemento as complementoDestino,e.des_cep as cepDestino, e.des_fone as foneDestino, e.des_enviarweb as enviarParaWebDestino, ");
        sqlSelect.append("a.col_codigo as codigoColeta, f.col_descricao as descricaoColeta, f.col_endereco as enderecoColeta, f.col_complemento as complementoColeta, f.col_cep as cepColeta, f.col_fone as foneColeta,");
        sqlSelect.append("a.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial,");
        sqlSelect.append("cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial,");
        sqlSelect.append("baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial,");
        sqlSelect.append("filial.fil_integrar as integracaoEntreFiliais, '' as tipoIntegracaoEntreFiliais, ");
        sqlSelect.append("d.med_conselho as conselhoMedico, d.med_crm as crmMedico, d.med_uf as estadoCrmMedico, d.med_nome as nomeMedico, to_ascii(d.med_nome) as nomeMedicoSemAcentos, d.med_abrev as tratamentoMedico, d.med_endereco as enderecoMedico, d.med_numeroendereco as numeroEnderecoMedico, d.med_tipologradouroendereco as tipoLogradouroMedico, d.med_complemento as complementoMedico, d.med_cep as cepMedico, d.med_fone as foneMedico, d.med_celular as celularMedico, d.med_fax as faxMedico, d.med_email as emailMedico, d.med_site as siteMedico,");
        sqlSelect.append("c.con_codigo as codigoConvenio, c.con_fantasia as fantasiaConvenio, c.con_razao as razaoSocialConvenio, c.con_endereco as enderecoConvenio, c.con_numeroendereco as numeroEnderecoConvenio, c.con_tipologradouroendereco as tipoLogradouroConvenio,  c.con_complemento as complementoConvenio, c.con_cep as cepConvenio, c.con_fone as foneConvenio, c.con_email1 as email1Convenio, c.con_email2 as email2Convenio, c.con_site as siteConvenio, ");
        sqlSelect.append("conrepasse.con_codigo as codigoConvenioRepasse, conrepasse.con_fantasia as fantasiaConvenioRepasse, conrepasse.con_razao as razaoSocialConvenioRepasse, conrepasse.con_numeroendereco as numeroEnderecoConvenioRepasse, conrepasse.con_tipologradouroendereco as tipoLogradouroConvenioRepasse, conrepasse.con_endereco as enderecoConvenioRepasse, conrepasse.con_complemento as complementoConvenioRepasse, conrepasse.con_cep as cepConvenioRepasse, conrepasse.con_fone as foneConvenioRepasse, conrepasse.con_email1 as email1ConvenioRepasse, conrepasse.con_email2 as email2ConvenioRepasse, conrepasse.con_site as siteConvenioRepasse,");
        sqlSelect.append("j.pac_codigo as codigoPaciente, j.pac_nome as nomePaciente, to_ascii(j.pac_nome) as nomePacienteSemAcentos, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_grpsangue as grupoSanguineoPaciente, j.pac_fatorrh as fatorRHPaciente, j.pac_fatordu as fatorDUPaciente, j.pac_cor as corPaciente,");
        sqlSelect.append("j.pac_profissao as profissaoPaciente, j.pac_rg as rgPaciente, j.pac_cpf as cpfPaciente, j.pac_estcivil as estadoCivilPaciente, j.pac_dum as dumPaciente, j.pac_fone as fonePaciente, j.pac_celular as celularPaciente, j.pac_fax as faxPaciente, j.pac_fonecomercial as foneComercialPaciente,");
        sqlSelect.append("j.pac_endereco as enderecoPaciente, j.pac_numeroendereco as numeroEnderecoPaciente, j.pac_tipologradouroendereco as tipoLogradouroPaciente,  j.pac_complemento as complementoPaciente, j.pac_cep as cepPaciente, j.pac_email as emailPaciente, j.pac_fonecontato as foneContatoPaciente, j.pac_nomecontato as contatoPaciente, b.exr_vlrch as valorCH,");
        sqlSelect.append("j.pac_nomepagador as nomePagadorPaciente, j.pac_cpfpagador as cpfPagadorPaciente, j.pac_whatsapp as whatsAppPaciente, ");
        sqlSelect.append("b.exa_codigo as codigoExame, b.exr_vlrchexame as ambExame, b.exr_vlrchexame as chExame, b.exr_vlrexame as valorExame, b.exr_vlrmaterial as valorMateriaisExame, b.exr_situacao as situacaoExame, '' as descricaoSituacaoExame, ");
        sqlSelect.append("w.exa_descricao as descricaoExame, to_ascii(w.exa_descricao) as descricaoExameSemAcento,");
        sqlSelect.append("w.exa_soa as soaExame, w.exa_coa as coaExame, w.exa_inmetro as certificadoInmetroExame, ");
        sqlSelect.append("b.exr_valorcusto as custoCBHPMExame, b.exr_valoruco as ucoCBHPMExame, b.exr_valorporte as valorPorteCBHPMExame, b.exr_porte as porteCHBPMExame, ");
        sqlSelect.append("v.mco_descricao as descricaoMaterial, v.mco_codigo as codigoMaterial, v.mco_abreviatura as abreviaturaMaterial, b.exr_datamaterial as dataColetaExame, b.exr_datamaterial as horaColetaExame, ");
        sqlSelect.append("coalesce(b.exr_urgente, false) as urgenteExame, b.exr_matexterno as materialExternoExame, ");
        sqlSelect.append("b.usr_codmaterial as usuarioColetaExame, prazo.prz_descricao as descricaoPrazo, prazo.prz_codigo as codigoPrazo, metodo.met_codigo as codigoMetodo, ");
        sqlSelect.append("metodo.met_descricao as descricaoMetodo, b.exr_descricaomaterial as materialInformadoExame, b.exr_dataentregaprev as dataEntregaExame, b.exr_dataentregaprev as horaEntregaExame, ");
        sqlSelect.append("b.exr_codautorizacao as autorizacaoExame, CASE WHEN exr_intervaloJejum is null then TO_CHAR(exr_tempoJejum,'HH24:MI:SS') else TO_CHAR(exr_intervaloJejum,'HH24:MI:SS') end  as tempoJejumExame, b.exr_motivoprazo as observacaoPrazoCarenciaExame, ");
        sqlSelect.append("j.pac_senhaweb as senhaWebPaciente, b.exr_vlrexame as valorExameConvenio, ");
        sqlSelect.append("exmsetor.set_codigo as codigoSetorExame, setores.set_descricao as descricaoSetorExame, setores.set_sigla as abreviaturaSetorExame, ");
        sqlSelect.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, a.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla, ");
        sqlSelect.append("tpe.tpe_codigo as codigoTabelaPreco, tpe.tpe_descricao as descricaoTabelaPreco, tpe.tpe_moeda as moedaTabelaPreco, ");
        sqlSelect.append("a.req_descricaoproduto as descricaoProdutoRequisicao, ");
        sqlSelect.append("a.req_datafabricacao as dataFabricacaoProdutoRequisicao, ");
        sqlSelect.append("a.req_numeroregistroproduto as numeroRegistroProdutoRequisicao, ");
        sqlSelect.append("a.req_temperaturacoletaproduto as temperaturaColetaProdutoRequisicao, ");
        sqlSelect.append("a.req_numeroloteproduto as numeroLoteProdutoRequisicao, ");
        sqlSelect.append("a.req_datavalidade as dataValidadeProdutoRequisicao, ");
        sqlSelect.append("a.req_marcaproduto as marcaProdutoRequisicao, ");
        sqlSelect.append("a.req_datacoletaproduto as dataColetaProdutoRequisicao, ");
        sqlSelect.append("a.req_horacoletaproduto as horaColetaProdutoRequisicao, ");
        sqlSelect.append("a.req_lacreproduto as lacreProdutoRequisicao, ");
        sqlSelect.append("a.req_lacreprodutocontra as lacreContraProvaProdutoRequisicao, ");
        sqlSelect.append("a.req_lacreprodutocontraempresa as lacreContraProvaEmpresaProdutoRequisicao, ");
        sqlSelect.append("a.req_doctoreferenciaproduto as documentoReferenciaProdutoRequisicao, ");
        sqlSelect.append("a.req_temperaturarecebimento as temperaturaRecebimentoProdutoRequisicao, ");
        sqlSelect.append("a.req_sanitariasproduto as caracteristicasSanitariasProdutoRequisicao, ");
        sqlSelect.append("a.req_condicoesambproduto as condicoesAmbientaisProdutoRequisicao, ");
        sqlSelect.append("a.req_procedimentocoletaproduto as procedimentoColetaProdutoRequisicao, ");
        sqlSelect.append("a.req_tiporecebimentoproduto as tipoRecebimentoProdutoRequisicao, ");
        sqlSelect.append("a.req_partidaproduto as partidaProdutoRequisicao, ");
        sqlSelect.append("a.req_qtdeamostraproduto as qtdeAmostrasProdutoRequisicao, ");
        sqlSelect.append("a.req_qtdeunidadeproduto as qtdeUnidadeProdutoRequisicao, ");
        sqlSelect.append("a.unm_codigo as codigoUnidadeProdutoRequisicao, ");
        sqlSelect.append("unidademedida.unm_descricao as descricaoUnidadeProdutoRequisicao, ");
        sqlSelect.append("a.emb_codigo as codigoEmbalagemProdutoRequisicao, ");
        sqlSelect.append("emb.emb_descricao as descricaoEmbalagemProdutoRequisicao, ");
        sqlSelect.append("a.req_anoprpproduto as anoPRPProdutoRequisicao, a.req_cicloprpproduto as cicloPRPProdutoRequisicao, ");
        sqlSelect.append("a.req_amostraprpproduto as amostraPRPProdutoRequisicao, a.req_amostrasupprpproduto as amostraSupervisaoPRPProdutoRequisicao, ");
        sqlSelect.append("a.req_horainicioturnoprpproduto as horaInicioTurnoPRPProdutoRequisicao, a.req_linhaprpproduto as linhaPRPProdutoRequisicao, ");
        sqlSelect.append("a.req_volumeabateprpproduto as volumeAbatePRPProdutoRequisicao, a.req_turnoprpproduto as turnoPRPProdutoRequisicao, ");
        sqlSelect.append("a.req_areaproduto as areaProdutoRequisicao, ");
        sqlSelect.append(isAlimentos ? " eaec.exa_codigo as codigoGrupoPrincipal, " : "'' as codigoGrupoPrincipal, ");
        sqlSelect.append(isAlimentos ? " examesDescricao.exa_descricao as descricaoGrupoPrincipal, " : "'' as descricaoGrupoPrincipal, ");
        sqlSelect.append(isAlimentos ? " pal.pal_codigo as codigoProdutoAlimento, " : "'' as codigoProdutoAlimento, ");
        sqlSelect.append(isAlimentos ? " pal.pal_descricao as descricaoProdutoAlimento, " : "'' as descricaoProdutoAlimento, ");
        sqlSelect.append(isAlimentos ? " cpl.cpl_codigo as codigoCategoriaProdutoAlimento, " : "'' as codigoCategoriaProdutoAlimento, ");
        sqlSelect.append(isAlimentos ? " cpl.cpl_descricao as descricaoCategoriaProdutoAlimento, " : "'' as descricaoCategoriaProdutoAlimento, ");
        sqlSelect.append(isAlimentos ? " calculaprecototalexamerequisicao(a.fil_codigo, " +
                "a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, true, false, true, " +
                "b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco," +
                " b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, " +
                "b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, c.con_precosdiferenciados, " +
                "c.con_reajuste, c.con_cobrmaterial, c.con_percpgtomaterial, c.con_percpgto, c.con_tpcalcfatu, " +
                "c.con_tpcalcch, c.con_perguntarpercbalcao, " +
                "c.con_acrescimo, c.con_bonus, c.tpe_codigo, c.con_acrescimoporte, c.con_acrescimouco, " +
                "c.con_descontoporte, c.con_descontouco, c.con_valorch, ".concat(String.valueOf(casasPrecoExame)).concat( ", ").concat(String.valueOf(arredondamentoPrecoExame.ordinal())).concat(", ").concat(precoMetodologia ? "true" : "false").concat(", b.met_codigo").concat(") as valorExameProposta, ") : "0 as valorExameProposta, ");
        sqlSelect.append("paccontatos.pco_nome as nomeResponsavelRequisicao_, ");
        sqlSelect.append("paccontatos.pco_cargo as cargoResponsavelRequisicao_, ");
        sqlSelect.append("paccontatos.pco_email as emailResponsavelRequisicao_, ");
        sqlSelect.append("paccontatos.pco_fone as foneResponsavelRequisicao_, ");
        sqlSelect.append("ent.ent_fantasia as nomeResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_cargo as cargoResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_email as emailResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_fone as foneResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_razaosocial as razaoSocialResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_numeroendereco as numeroEnderecoResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_tipologradouroendereco as tipoLogradouroResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_endereco as enderecoResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_complemento as complementoResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_cep as cepResponsavelRequisicao, ");
        sqlSelect.append("ent.ent_cpfcnpj as cpfCnpjResponsavelRequisicao, ");
        sqlSelect.append("cidentidade.cid_nome as descricaoCidadeResponsavelRequisicao, ");
        sqlSelect.append("cidentidade.cid_uf as estadoCidadeResponsavelRequisicao, ");
        sqlSelect.append("baientidade.bai_descricao as descricaoBairroResponsavelRequisicao, ");
        sqlSelect.append("entempresapaciente.ent_codigo as codigoEmpresaPaciente, entempresapaciente.ent_fantasia as fantasiaEmpresaPaciente, ");
        sqlSelect.append("entempresapaciente.ent_razaosocial as razaoSocialEmpresaPaciente, entempresapaciente.ent_fone as foneEmpresaPaciente, ");
        sqlSelect.append("a.req_datarecebimentoproduto as dataRecebimentoProdutoRequisicao, ");
        sqlSelect.append("a.req_horarecebimentoproduto as horaRecebimentoProdutoRequisicao, ");
        sqlSelect.append("a.req_localcoletaproduto as localColetaProdutoRequisicao, ");
        sqlSelect.append("a.req_nrsolicitacaoproduto as numeroSolicitacaoProdutoRequisicao, ");
        sqlSelect.append("a.req_fornecedorproduto as fornecedorProdutoRequisicao, ");
        sqlSelect.append("j.bai_codigocobranca as codigoBairroCobrancaPaciente, ");
        sqlSelect.append("baicobranca.bai_descricao as descricaoBairroCobrancaPaciente, ");
        sqlSelect.append("j.cid_codigocobranca as codigoCidadeCobrancaPaciente, ");
        sqlSelect.append("cidcobranca.cid_nome as descricaoCidadeCobrancaPaciente, ");
        sqlSelect.append("cidcobranca.cid_uf as estadoCidadeCobrancaPaciente, ");
        sqlSelect.append("j.pac_razaosocial as razaoSocialPaciente, ");
        sqlSelect.append("j.pac_cnpj as cnpjPaciente, ");
        sqlSelect.append("j.pac_ie as inscricaoEstadualPaciente, ");
        sqlSelect.append("j.pac_proprietario as proprietarioPaciente, ");
        sqlSelect.append("j.pac_sif as sifPaciente, ");
        sqlSelect.append("j.pac_enderecocobranca as enderecoCobrancaPaciente, ");
        sqlSelect.append("j.pac_tipologradouroendereco as tipoLogradouroCobrancaPaciente, ");
        sqlSelect.append("j.pac_numeroenderecocobranca as numeroEnderecoCobrancaPaciente, ");
        sqlSelect.append("j.pac_complementocobranca as complementoCobrancaPaciente, ");
        sqlSelect.append("j.pac_cepcobranca as cepCobrancaPaciente, ");
        sqlSelect.append("j.pac_fonecobranca as foneCobrancaPaciente, ");
        sqlSelect.append("j.pac_responsavelcobranca as responsavelCobrancaPaciente, ");
        sqlSelect.append("j.pac_pelagem as pelagemPaciente, ");
        sqlSelect.append("j.pac_cartaosus as cartaoSUSPaciente, ");
        sqlSelect.append("j.pac_fumante as fumantePaciente, ");
        sqlSelect.append("j.pac_diabetico as diabeticoPaciente, ");
        sqlSelect.append("j.pac_nomesocial as nomeSocialPaciente, ");
        sqlSelect.append("j.pac_passaporte as passaportePaciente, ");
        sqlSelect.append("especie.epc_codigo as codigoEspecie, especie.epc_descricao as descricaoEspecie, especie.epc_cientifico as cientificoEspecie, ");
        sqlSelect.append("raca.rac_codigo as codigoRaca, raca.rac_descricao as descricaoRaca, raca.rac_cientifico as cientificoRaca, ");
        sqlSelect.append("us.uns_codigo as codigoUnidadeSaude, us.uns_descricao as descricaoUnidadeSaude, us.uns_endereco as enderecoUnidadeSaude, us.uns_complemento as complementoUnidadeSaude, us.uns_cep as cepUnidadeSaude, us.uns_fone as foneUnidadeSaude,");
        sqlSelect.append("cidadeus.cid_codigo as codigoCidadeUnidadeSaude, cidadeus.cid_nome as descricaoCidadeUnidadeSaude, cidadeus.cid_uf as estadoCidadeUnidadeSaude,");
        sqlSelect.append("bairrous.bai_codigo as codigoBairroUnidadeSaude, bairrous.bai_descricao as descricaoBairroUnidadeSaude, ");
        sqlSelect.append("pai.pai_codigo as codigoPais, pai.pai_nome as nomePais, a.req_datacertificadoalimentos as dataCertificado, ");
        sqlSelect.append("a.req_numerocertificadoalimentos as numeroCertificado, a.req_tcaalimentos as termoColetaAmostra, ");
        sqlSelect.append("a.req_totaltaxa as totalTaxaRequisicao, ");
        sqlSelect.append("'' as quantidadeExameSemMaterial, ");
        sqlSelect.append(" a.req_procedencia as procedenciaRequisicao, ");
        sqlSelect.append("CASE WHEN a.req_nrsuplemento = 0 THEN '' ELSE 's' || a.req_nrsuplemento END  as suplementoRequisicao ");
        sqlSelect.append(", age(a.req_data,j.pac_datanasc) as idadeRequisicaoPaciente ");
        sqlSelect.append(", " +
                "a.req_periodogestacional as periodoGestacionalRequisicao ");
        sqlSelect.append(",'' as chaveAcessoRequisicao ");
        sqlSelect.append(", cwe.cwe_baseweb ");
        return sqlSelect.toString();
    }

    /**
     * Builds the multiguia FROM clause. It matches getCamposFrom except for the extra
     * requisicaorequisicao join, and it must be paired with getCamposSelectMultiguia, whose first
     * column reads rr.
     */
    private String getCamposFromMuiltiguia(boolean ocultarApenasFaturamento, boolean isAlimentos) {
        StringBuilder sqlFrom = new StringBuilder(" from ");
        sqlFrom.append("requisicao a ");
        // The link table is joined where rr.req_kodigo equals the requisition being read. This is
        // a LEFT JOIN, so every row of requisicao survives. If several link rows match, each one
        // repeats the requisition's exam rows.
        sqlFrom.append("left join requisicaorequisicao rr on a.fil_codigo = rr.fil_codigo and rr.req_kodigo = a.req_codigo ");
        sqlFrom.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        // The hide-billing-only filter goes into the ON clause of the exam join. A row it rejects
        // leaves b as nulls instead of disappearing. The WHERE test b.exr_excluido = false then
        // removes those rows, because a comparison with null is not true.
        if (ocultarApenasFaturamento) {
            sqlFrom.append(" and b.exr_situacao <> 'A'");
        }
        sqlFrom.append("left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
        sqlFrom.append("left join convenios conrepasse on a.fil_codigo = conrepasse.fil_codigo and a.con_codrepasse = conrepasse.con_codigo ");
        // The doctor is matched on council, CRM and state, and the CRM comparison ignores case
        // through upper() on both sides. Destination, collection site and exam codes below use the
        // same case-insensitive matching.
        sqlFrom.append("left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm) = upper(d.med_crm) and a.med_uf = d.med_uf ");
        sqlFrom.append("left join destino e on a.fil_codigo = e.fil_codigo and upper(a.des_codigo) = upper(e.des_codigo) ");
        sqlFrom.append("left join coletas f on a.fil_codigo = f.fil_codigo and upper(a.col_codigo) = upper(f.col_codigo) ");
        sqlFrom.append("left join situacao g on a.fil_codigo = g.fil_codigo and a.sit_codigo = g.sit_codigo ");
        // Users are matched only by code, without a branch condition, unlike the other lookups,
        // which all include fil_codigo.
        sqlFrom.append("left join usuario h on upper(a.usr_codigo) = upper(h.usr_codigo) ");
        sqlFrom.append("left join usuario ab on upper(a.usr_codabertura) = upper(ab.usr_codigo) ");
        sqlFrom.append("left join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
        // These city and neighbourhood joins hang off c, d, e, f and j rather than a. When the
        // owner row is missing, its location columns are null too.
        sqlFrom.append("left join cidades k on c.fil_codigo = k.fil_codigo and c.cid_codigo = k.cid_codigo ");
        sqlFrom.append("left join cidades l on d.fil_codigo = l.fil_codigo and d.cid_codigo = l.cid_codigo ");
        sqlFrom.append("left join cidades m on e.fil_codigo = m.fil_codigo and e.cid_codigo = m.cid_codigo ");
        sqlFrom.append("left join cidades n on f.fil_codigo = n.fil_codigo and f.cid_codigo = n.cid_codigo ");
        sqlFrom.append("left join cidades o on j.fil_codigo = o.fil_codigo and j.cid_codigo = o.cid_codigo ");
        sqlFrom.append("left join bairro p on c.fil_codigo = p.fil_codigo and c.bai_codigo = p.bai_codigo ");
        sqlFrom.append("left join bairro q on d.fil_codigo = q.fil_codigo and d.bai_codigo = q.bai_codigo ");
        sqlFrom.append("left join bairro r on e.fil_codigo = r.fil_codigo and e.bai_codigo = r.bai_codigo ");
        sqlFrom.append("left join bairro s on f.fil_codigo = s.fil_codigo and f.bai_codigo = s.bai_codigo ");
        sqlFrom.append("left join bairro t on j.fil_codigo = t.fil_codigo and j.bai_codigo = t.bai_codigo ");
        // The exam-material row (u) is the link to the collected material (v) and to the delivery
        // deadline (prazo). If u is missing for an exam, all three sets of columns are null. u
        // also supplies the page and order used by the P and alimentos orderings.
        sqlFrom.append("left join examematcoleta u on b.fil_codigo = u.fil_codigo and upper(b.exa_codigo) = upper(u.exa_codigo) and b.mco_codigo = u.mco_codigo ");
        sqlFrom.append("left join materialcoleta v on u.fil_codigo = v.fil_codigo and u.mco_codigo = v.mco_codigo ");
        sqlFrom.append("left join exames w on b.fil_codigo = w.fil_codigo and upper(b.exa_codigo) = upper(w.exa_codigo) ");
        sqlFrom.append("left join prazoentrega prazo on u.fil_codigo = prazo.fil_codigo and u.prz_codigo = prazo.prz_codigo ");
        sqlFrom.append("left join metodologia metodo on b.fil_codigo = metodo.fil_codigo and b.met_codigo = metodo.met_codigo ");
        sqlFrom.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
        sqlFrom.append("left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
        sqlFrom.append("left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
        // Only the examesetor row flagged ese_default is joined, which keeps one sector per exam
        // and avoids multiplying exam rows.
        sqlFrom.append("left join examesetor exmsetor on w.fil_codigo = exmsetor.fil_codigo and w.exa_codigo = exmsetor.exa_codigo and exmsetor.ese_default = true ");
        sqlFrom.append("left join setores setores on exmsetor.fil_codigo = setores.fil_codigo and exmsetor.set_codigo = setores.set_codigo ");
        sqlFrom.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
        sqlFrom.append("left join tabelaprecoexames tpe on c.fil_codigo = tpe.fil_codigo and c.tpe_codigo = tpe.tpe_codigo ");
        sqlFrom.append("left join unidademedida on a.fil_codigo = unidademedida.fil_codigo and a.unm_codigo = unidademedida.unm_codigo ");
        sqlFrom.append("left join pacientescontatos paccontatos on a.fil_codigo = paccontatos.fil_codigo and a.pac_codigo = paccontatos.pac_codigo and a.pco_codigo = paccontatos.pco_codigo ");
        sqlFrom.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
        sqlFrom.append("left join entidade entempresapaciente on j.fil_codigo = entempresapaciente.fil_codigo and j.ent_codempresa = entempresapaciente.ent_codigo ");
        sqlFrom.append("left join cidades cidcobranca on j.fil_codigo = cidcobranca.fil_codigo and j.cid_codigocobranca = cidcobranca.cid_codigo ");
        sqlFrom.append("left join bairro baicobranca on j.fil_codigo = baicobranca.fil_codigo and j.bai_codigocobranca = baicobranca.bai_codigo ");
        sqlFrom.append("left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
        sqlFrom.append("left join unidadesaude us on a.fil_codigo = us.fil_codigo and a.uns_codigo = us.uns_codigo ");
        sqlFrom.append("left join cidades cidadeus on us.fil_codigo = cidadeus.fil_codigo and us.cid_codigo = cidadeus.cid_codigo ");
        sqlFrom.append("left join bairro bairrous on us.fil_codigo = bairrous.fil_codigo and us.bai_codigo = bairrous.bai_codigo ");
        sqlFrom.append("left join especie on j.fil_codigo = especie.fil_codigo and j.epc_codigo = especie.epc_codigo ");
        // Breed is matched on the species join's keys plus the patient's rac_codigo, so the breed
        // columns are null whenever the species lookup fails.
        sqlFrom.append("left join raca on especie.fil_codigo = raca.fil_codigo and especie.epc_codigo = raca.epc_codigo and j.rac_codigo = raca.rac_codigo ");
        sqlFrom.append("left join cidades cidentidade on ent.fil_codigo = cidentidade.fil_codigo and ent.cid_codigo = cidentidade.cid_codigo ");
        sqlFrom.append("left join bairro baientidade on ent.fil_codigo = baientidade.fil_codigo and ent.bai_codigo = baientidade.bai_codigo ");
        sqlFrom.append("left join pais pai on a.pai_codigo = pai.pai_codigo and a.fil_codigo = pai.fil_codigo ");
        // The web configuration is joined where its default branch equals the requisition's
        // branch. Several matching configuration rows would repeat every result row.
        sqlFrom.append("left join configuracaoweb cwe on a.fil_codigo = cwe.cwe_filialpadrao ");
        // The food-mode joins are appended last and only when isAlimentos is true. pal depends on
        // cpl, eaec on b and a, and aec on eaec, so their relative order cannot change.
        sqlFrom.append(isAlimentos ? "left join categoriaprodutoalimentos cpl on a.fil_codigo = cpl.fil_codigo and a.cpl_codigo = cpl.cpl_codigo " : "");
        sqlFrom.append(isAlimentos ? "left join produtoalimentos pal on a.fil_codigo = pal.fil_codigo and pal.pal_codigo = a.pal_codigo and cpl.cpl_codigo = pal.cpl_codigo " : "");
        // The eaec join requires the exam's parent code, the material, the health plan and
        // aec_tipo 'R' to match. When any of these differs, codigoGrupoPrincipal is null for that
        // exam.
        sqlFrom.append(isAlimentos ? "left join exameagrupaexameconvenio eaec on a.fil_codigo = eaec.fil_codigo and b.exa_codigo = eaec.exa_kodigo and b.exa_codigopai = eaec.exa_codigo and b.mco_codigo = eaec.mco_kodigo and a.con_codigo = eaec.con_codigo and eaec.aec_tipo = 'R' " : "");
        sqlFrom.append(isAlimentos ? "left join agrupaexameconvenio aec on a.fil_codigo = aec.fil_codigo and aec.exa_codigo = eaec.exa_codigo and aec.aec_tipo = eaec.aec_tipo and (aec.con_codigo = eaec.con_codigo OR aec.aec_ignorarconvenio is true) " : "");
        return sqlFrom.toString();
    }

    /**
     * Same join list as getCamposFromMuiltiguia without the requisicaorequisicao join. It pairs
     * with getCamposSelect, which reads the requisition code from a.
     */
    private String getCamposFrom(boolean ocultarApenasFaturamento, boolean isAlimentos) {
        StringBuilder sqlFrom = new StringBuilder(" from ");
        sqlFrom.append("requisicao a ");
        // The exam rows are the per-row driver of the result: one output row per exam of each
        // requisition, further multiplied by any join that matches more than one row.
        sqlFrom.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        if (ocultarApenasFaturamento) {
            sqlFrom.append(" and b.exr_situacao <> 'A'");
        }
        sqlFrom.append("left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
        sqlFrom.append("left join convenios conrepasse on a.fil_codigo = conrepasse.fil_codigo and a.con_codrepasse = conrepasse.con_codigo ");
        sqlFrom.append("left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm) = upper(d.med_crm) and a.med_uf = d.med_uf ");
        sqlFrom.append("left join destino e on a.fil_codigo = e.fil_codigo and upper(a.des_codigo) = upper(e.des_codigo) ");
        sqlFrom.append("left join coletas f on a.fil_codigo = f.fil_codigo and upper(a.col_codigo) = upper(f.col_codigo) ");
        sqlFrom.append("left join situacao g on a.fil_codigo = g.fil_codigo and a.sit_codigo = g.sit_codigo ");
        sqlFrom.append("left join usuario h on upper(a.usr_codigo) = upper(h.usr_codigo) ");
        sqlFrom.append("left join usuario ab on upper(a.usr_codabertura) = upper(ab.usr_codigo) ");
        sqlFrom.append("left join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
        sqlFrom.append("left join cidades k on c.fil_codigo = k.fil_codigo and c.cid_codigo = k.cid_codigo ");
        sqlFrom.append("left join cidades l on d.fil_codigo = l.fil_codigo and d.cid_codigo = l.cid_codigo ");
        sqlFrom.append("left join cidades m on e.fil_codigo = m.fil_codigo and e.cid_codigo = m.cid_codigo ");
        sqlFrom.append("left join cidades n on f.fil_codigo = n.fil_codigo and f.cid_codigo = n.cid_codigo ");
        sqlFrom.append("left join cidades o on j.fil_codigo = o.fil_codigo and j.cid_codigo = o.cid_codigo ");
        sqlFrom.append("left join bairro p on c.fil_codigo = p.fil_codigo and c.bai_codigo = p.bai_codigo ");
        sqlFrom.append("left join bairro q on d.fil_codigo = q.fil_codigo and d.bai_codigo = q.bai_codigo ");
        sqlFrom.append("left join bairro r on e.fil_codigo = r.fil_codigo and e.bai_codigo = r.bai_codigo ");
        sqlFrom.append("left join bairro s on f.fil_codigo = s.fil_codigo and f.bai_codigo = s.bai_codigo ");
        sqlFrom.append("left join bairro t on j.fil_codigo = t.fil_codigo and j.bai_codigo = t.bai_codigo ");
        sqlFrom.append("left join examematcoleta u on b.fil_codigo = u.fil_codigo and upper(b.exa_codigo) = upper(u.exa_codigo) and b.mco_codigo = u.mco_codigo ");
        sqlFrom.append("left join materialcoleta v on u.fil_codigo = v.fil_codigo and u.mco_codigo = v.mco_codigo ");
        sqlFrom.append("left join exames w on b.fil_codigo = w.fil_codigo and upper(b.exa_codigo) = upper(w.exa_codigo) ");
        sqlFrom.append("left join prazoentrega prazo on u.fil_codigo = prazo.fil_codigo and u.prz_codigo = prazo.prz_codigo ");
        sqlFrom.append("left join metodologia metodo on b.fil_codigo = metodo.fil_codigo and b.met_codigo = metodo.met_codigo ");
        sqlFrom.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
        sqlFrom.append("left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
        sqlFrom.append("left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
        sqlFrom.append("left join examesetor exmsetor on w.fil_codigo = exmsetor.fil_codigo and w.exa_codigo = exmsetor.exa_codigo and exmsetor.ese_default = true ");
        sqlFrom.append("left join setores setores on exmsetor.fil_codigo = setores.fil_codigo and exmsetor.set_codigo = setores.set_codigo ");
        sqlFrom.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
        sqlFrom.append("left join tabelaprecoexames tpe on c.fil_codigo = tpe.fil_codigo and c.tpe_codigo = tpe.tpe_codigo ");
        sqlFrom.append("left join unidademedida on a.fil_codigo = unidademedida.fil_codigo and a.unm_codigo = unidademedida.unm_codigo ");
        sqlFrom.append("left join pacientescontatos paccontatos on a.fil_codigo = paccontatos.fil_codigo and a.pac_codigo = paccontatos.pac_codigo and a.pco_codigo = paccontatos.pco_codigo ");
        sqlFrom.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
        sqlFrom.append("left join entidade entempresapaciente on j.fil_codigo = entempresapaciente.fil_codigo and j.ent_codempresa = entempresapaciente.ent_codigo ");
        sqlFrom.append("left join cidades cidcobranca on j.fil_codigo = cidcobranca.fil_codigo and j.cid_codigocobranca = cidcobranca.cid_codigo ");
        sqlFrom.append("left join bairro baicobranca on j.fil_codigo = baicobranca.fil_codigo and j.bai_codigocobranca = baicobranca.bai_codigo ");
        sqlFrom.append("left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
        sqlFrom.append("left join unidadesaude us on a.fil_codigo = us.fil_codigo and a.uns_codigo = us.uns_codigo ");
        sqlFrom.append("left join cidades cidadeus on us.fil_codigo = cidadeus.fil_codigo and us.cid_codigo = cidadeus.cid_codigo ");
        sqlFrom.append("left join bairro bairrous on us.fil_codigo = bairrous.fil_codigo and us.bai_codigo = bairrous.bai_codigo ");
        sqlFrom.append("left join especie on j.fil_codigo = especie.fil_codigo and j.epc_codigo = especie.epc_codigo ");
        sqlFrom.append("left join raca on especie.fil_codigo = raca.fil_codigo and especie.epc_codigo = raca.epc_codigo and j.rac_codigo = raca.rac_codigo ");
        sqlFrom.append("left join cidades cidentidade on ent.fil_codigo = cidentidade.fil_codigo and ent.cid_codigo = cidentidade.cid_codigo ");
        sqlFrom.append("left join bairro baientidade on ent.fil_codigo = baientidade.fil_codigo and ent.bai_codigo = baientidade.bai_codigo ");
        sqlFrom.append("left join pais pai on a.pai_codigo = pai.pai_codigo and a.fil_codigo = pai.fil_codigo ");
        sqlFrom.append("left join configuracaoweb cwe on a.fil_codigo = cwe.cwe_filialpadrao ");
        sqlFrom.append(isAlimentos ? "left join categoriaprodutoalimentos cpl on a.fil_codigo = cpl.fil_codigo and a.cpl_codigo = cpl.cpl_codigo " : "");
        sqlFrom.append(isAlimentos ? "left join produtoalimentos pal on a.fil_codigo = pal.fil_codigo and pal.pal_codigo = a.pal_codigo and cpl.cpl_codigo = pal.cpl_codigo " : "");
        sqlFrom.append(isAlimentos ? "left join exameagrupaexameconvenio eaec on a.fil_codigo = eaec.fil_codigo and b.exa_codigo = eaec.exa_kodigo and b.exa_codigopai = eaec.exa_codigo and b.mco_codigo = eaec.mco_kodigo and a.con_codigo = eaec.con_codigo and eaec.aec_tipo = 'R' " : "");
        sqlFrom.append(isAlimentos ? "left join agrupaexameconvenio aec on a.fil_codigo = aec.fil_codigo and aec.exa_codigo = eaec.exa_codigo and aec.aec_tipo = eaec.aec_tipo and (aec.con_codigo = eaec.con_codigo OR aec.aec_ignorarconvenio is true) " : "");
        return sqlFrom.toString();
    }

    /**
     * The branch must be a single code, while the requisition may be a comma-separated list inside
     * IN. listaNumerica validates both, but the branch test uses equality and so needs exactly one
     * value.
     */
    private String getCamposWhere(String codigoFilial, String codigoRequisicao) {
        StringBuilder sqlWhere = new StringBuilder(" where ");
        sqlWhere.append(" a.fil_codigo = ").append(listaNumerica(codigoFilial));
        // For example, codigoRequisicao "15, 16" produces "a.req_codigo in (15, 16)", and "15"
        // alone produces "in (15)".
        sqlWhere.append(" and a.req_codigo in (").append(listaNumerica(codigoRequisicao)).append(")");
        // Deleted requisitions are still printed when they came from scheduling
        // (req_origemagendamento true). Deleted exams are always excluded. Since b.exr_excluido is
        // tested in WHERE, a requisition with no exam rows returns nothing.
        sqlWhere.append(" and (a.req_excluida = false or (a.req_excluida = true and a.req_origemagendamento = true)) and b.exr_excluido = false ");
        return sqlWhere.toString();
    }

    /**
     * The clause is the same as getCamposWhere apart from the trailing space and the guides of the
     * multiguia group, which are added to the IN. Requisition codes
     * may be a comma-separated list, which listaNumerica checks before they go into the IN.
     */
    private String getCamposWhereMultiguia(String codigoFilial, String codigoRequisicao, Statement st) throws SQLException {
        // The linked guides are looked up through st before any SQL text is assembled. The two
        // boolean arguments are passed as given to RecepcaoUtil.verificaMultiGuias.
        Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(st, codigoFilial, codigoRequisicao, true, false);
        // String.valueOf turns a null requisition code into the text null, which becomes the first
        // item in the IN list. Each guide is then appended after ", ".
        StringBuilder codigos = new StringBuilder(String.valueOf(listaNumerica(codigoRequisicao)));
        for (Integer guia : multiguias) {
            codigos.append(", ").append(guia);
        }
        StringBuilder sqlWhere = new StringBuilder(" where ");
        sqlWhere.append(" a.fil_codigo = ").append(listaNumerica(codigoFilial));
        // For requisition "15" with guides 16 and 17, the clause reads "a.req_codigo in (15, 16,
        // 17) ". The guide values are Integers and are appended without going through
        // listaNumerica.
        sqlWhere.append(" and a.req_codigo in (").append(codigos).append(") ");
        sqlWhere.append(" and (a.req_excluida = false or (a.req_excluida = true and a.req_origemagendamento = true)) and b.exr_excluido = false ");
        return sqlWhere.toString();
    }

    /**
     * Builds the ORDER BY from the receipt-order code and the sector flag. ordemComprovante must
     * not be null, because isTipoOrdemComprovante calls equals on it. "A" and the alimentos branch
     * both return early, so they ignore ordenarSetor.
     */
    private String getCamposOrderBy(boolean ordenarSetor, String ordemComprovante) {
        StringBuilder sqlOrderBy = new StringBuilder(" order by  ");
        // Order "A" sorts only by b.exr_ordem. Rows from different requisitions in a multiguia
        // print can therefore interleave.
        if (isTipoOrdemComprovante("A", ordemComprovante)) {
            sqlOrderBy.append(" b.exr_ordem ");
            return sqlOrderBy.toString();
        } else if (isAlimentos()) {
            sqlOrderBy.append("A.REQ_CODIGO, " +
                    "EAEC.EXA_CODIGO, " +
                    "B.EXA_CODIGO, B.MCO_CODIGO, U.EMC_PAGINA, U.EMC_ORDEM ");
            return sqlOrderBy.toString();
        }

        // With ordenarSetor true and order "P" the result is " order by   exmsetor.set_codigo,
        // a.req_codigo , u.emc_pagina, u.emc_ordem, b.exa_codigo, b.mco_codigo ". Any code other
        // than C or P stops after a.req_codigo.
        sqlOrderBy.append(ordenarSetor ? " exmsetor.set_codigo, " : "");
        sqlOrderBy.append(" a.req_codigo ");
        if (isTipoOrdemComprovante("C", ordemComprovante)) {
            sqlOrderBy.append(", b.exa_codigo ");
        } else if (isTipoOrdemComprovante("P", ordemComprovante)) {
            sqlOrderBy.append(", u.emc_pagina, u.emc_ordem, b.exa_codigo, b.mco_codigo ");
        }

        return sqlOrderBy.toString();
    }

    /**
     * Returns the appointments tied to the same multiguia group as the requisition, earliest
     * first, with their room. The caller reads and closes the ResultSet.
     */
    public ResultSet recuperarCamposAgendamento(Statement statement, String codigoFilial, String codigoRequisicao) throws SQLException {
        StringBuilder sql = new StringBuilder("select ");
        sql.append("agd.agd_codigo as codigoAgendamento, ");
        sql.append("agd.agd_datahoraagenda as dataHoraAgendamento, ");
        sql.append("agd.agd_situacao as situacaoAgendamento, ");
        sql.append("agd.agd_observacao as observacaoAgendamento, ");
        sql.append("sal.sal_codigo as codigoSalaAtendimento, ");
        sql.append("sal.sal_descricao as descricaoSalaAtendimento ");
        sql.append(" from agendamento agd ");
        // This is an inner join, so an appointment whose room code has no salaatendimento row is
        // left out of the result.
        sql.append(" join salaatendimento sal on agd.fil_codigo = sal.fil_codigo and agd.sal_codigo = sal.sal_codigo ");
        sql.append(" where agd.fil_codigo = ").append(listaNumerica(codigoFilial));
        // Both sides go through the database function pegacodigomultiguiamae. Appointments of any
        // requisition mapped to the same value as the given one are returned, not only those with
        // the exact same req_codigo.
        sql.append(" and pegacodigomultiguiamae(agd.fil_codigo, agd.req_codigo) = pegacodigomultiguiamae(")
                .append(listaNumerica(codigoFilial)).append(", ").append(listaNumerica(codigoRequisicao)).append(") ");
        // Only appointments with situation A, T or F are kept. The three codes are written as
        // literal quoted strings in the IN list.
        sql.append(" and agd.agd_situacao IN ('").append("A").append("' ");
        sql.append(" ,'").append("T").append("' ");
        sql.append(" ,'").append("F").append("') ");
        sql.append(" order by agd.agd_datahoraagenda ");

        return statement.executeQuery(sql.toString());
    }

    /**
     * Returns one row per exam and collection-container combination for the footer of the
     * requisitions in codRequisicoes, which may be a comma-separated list. The rows are ordered
     * for grouping by sector, container and material.
     */
    public ResultSet recuperarCamposRodape(Statement statement, String codigoFilial, String codRequisicoes, boolean ocultarApenasFaturamento) throws SQLException {
        StringBuilder sql = new StringBuilder("select ");
        sql.append("a.exa_codigo, c.rec_capacidade, b.rec_codigo, b.rco_qtde, b.rco_volume, ");
        sql.append("d.mco_abreviatura, d.mco_codigo, d.mco_descricao, a.req_codigo, f.pac_nome, a.exr_situacao, ");
        sql.append("'' as descricaoSituacaoExame, c.rec_descricao, estacao.est_descricao, es.set_codigo, COALESCE(a.exr_codigoapoiado, '') as exr_codigoapoiado,  f.pac_nomesocial ");
        sql.append("from examerequisicao a ");
        sql.append("left join requisicao e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo ");
        sql.append("left join paciente f on e.fil_codigo = f.fil_codigo and e.pac_codigo = f.pac_codigo ");
        // The container join uses the exam code case-insensitively plus the material. An exam with
        // several registered containers gives one row per container, and one with none gives null
        // container columns.
        sql.append("left join recipcoleta b on a.fil_codigo = b.fil_codigo and upper(a.exa_codigo) = upper(b.exa_codigo) and a.mco_codigo = b.mco_codigo ");
        sql.append("left join recipientes c on a.fil_codigo = c.fil_codigo and b.rec_codigo = c.rec_codigo ");
        sql.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
        // Unlike the container join above, the examematcoleta join compares exam codes as written,
        // without upper().
        sql.append("left join examematcoleta g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
        // This sector join is not limited to the default sector. An exam assigned to several
        // sectors appears once per sector here, unlike the main print query.
        sql.append("left join examesetor es on a.fil_codigo = es.fil_codigo and upper(a.exa_codigo) = upper(es.exa_codigo) ");
        // Stations are matched by est_codigo alone, without the branch condition used everywhere
        // else.
        sql.append("left join estacoes estacao on e.est_codigo = estacao.est_codigo ");
        sql.append("where a.fil_codigo = ").append(listaNumerica(codigoFilial));
        sql.append(" and a.req_codigo IN (").append(listaNumerica(codRequisicoes)).append(") ");
        // Exam and requisition deletion flags are each accepted as false or null. Rows whose
        // requisition join failed therefore stay in, because e.req_excluida is then null.
        sql.append(" and (a.exr_excluido = false or a.exr_excluido is null) and (e.req_excluida = false or e.req_excluida is null) ");

        // Here the hide-billing-only filter sits in WHERE, so matching exams are removed outright.
        // In the main query the same test sits in the join condition.
        if (ocultarApenasFaturamento) {
            sql.append(" and a.exr_situacao <> 'A'");
        }

        // The ordering puts rows of the same sector and container next to each other, so a reader
        // can group them in a single pass.
        sql.append(" order by es.set_codigo, b.rec_codigo, a.mco_codigo, b.rco_qtde, a.exa_codigo ");

        return statement.executeQuery(sql.toString());
    }

    /**
     * Returns the interface curve rows for one exam and material in a branch. With export type
     * "P", only rows flagged emi_padrao are returned; any other value returns every interface row.
     * A null type throws from equals.
     */
    public ResultSet recuperarCurvaDeExameInterface(Statement statement, String codFilial, String codExame, String codMaterialcoletado, String tipoExportacaoInterface) throws SQLException {
        StringBuilder sql = new StringBuilder("select ");
        sql.append("emi_curva, int_codigo from examematinterface ");
        sql.append("where fil_codigo = ").append(listaNumerica(codFilial));
        sql.append(" and exa_codigo = '").append(StringUtil.textoDB(codExame)).append("' ");
        sql.append(" and mco_codigo = ").append(listaNumerica(codMaterialcoletado));
        sql.append(tipoExportacaoInterface.equals("P") ? " and emi_padrao = true " : "");

        return statement.executeQuery(sql.toString());
    }

    /**
     * Returns the target exam and material pairs registered for one exam, material and interface.
     * Every match is returned, with no ordering.
     */
    public ResultSet recuperarDadosDeExameMatIntDesmembrar(Statement statement, String codFilial, String codExame, String codMaterialColetado, Integer codInterface) throws SQLException {
        StringBuilder buf = new StringBuilder("select ");
        buf.append("exa_kodigo, mco_kodigo from examematintdesmembrar ");
        buf.append("where fil_codigo = ").append(listaNumerica(codFilial));
        buf.append(" and exa_codigo = '").append(StringUtil.textoDB(codExame)).append("' ");
        buf.append(" and mco_codigo = ").append(listaNumerica(codMaterialColetado));
        // codInterface is appended as is. A null value becomes "int_codigo = null", which never
        // compares true in SQL, so the result is empty.
        buf.append(" and int_codigo = ").append(codInterface);

        return statement.executeQuery(buf.toString());
    }

    /**
     * Returns the containers for one exam and material, ordered by container code. An
     * agruparInterface of 0 keeps only containers flagged rco_interface; any other value keeps
     * them all.
     */
    public ResultSet recuperarDadosDeRecipColeta(Statement statement, String codFilial, String codExame, String codMaterialColetado, int agruparInterface) throws SQLException {
        StringBuilder sql = new StringBuilder("select ");
        sql.append("a.rec_codigo, c.rec_descricao ");
        sql.append("from ");
        sql.append("recipcoleta a ");
        // This is an inner join, so a recipcoleta row whose container is missing from recipientes
        // is left out.
        sql.append("join recipientes c on c.fil_codigo = a.fil_codigo and c.rec_codigo = a.rec_codigo ");
        sql.append("where a.fil_codigo = ").append(listaNumerica(codFilial));
        sql.append(" and a.exa_codigo = '").append(StringUtil.textoDB(codExame)).append("'");
        sql.append(" and a.mco_codigo = ").append(listaNumerica(codMaterialColetado));
        sql.append(agruparInterface == 0 ? " and a.rco_interface = true " : "");
        sql.append(" order by a.rec_codigo ");

        return statement.executeQuery(sql.toString());
    }

    /**
     * Returns a single-requisition header without exam rows, or null when no Statement is given.
     * Coleta dates are not computed here; they are literal null columns, and getDataColetasMaxMin
     * and getDataColetasLista provide those values separately.
     */
    public ResultSet recuperarCamposTipoExame(String filial, String requisicao, Statement st) throws SQLException {
        if (st == null)
            return null;

        StringBuilder buf = new StringBuilder("");
        buf.append("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,");
        buf.append("a.req_responsavel as responsavelPacienteRequisicao, a.req_cpfresponsavel as cpfResponsavelPacienteRequisicao, coalesce(a.req_incapacitado,false) as incapacitadoPacienteRequisicao,");
        buf.append("j.pac_responsavel as responsavelPaciente, j.pac_cpfresponsavel as cpfResponsavelPaciente, coalesce(j.pac_incapacitado,false) as incapacitadoPaciente,");
        buf.append("j.pac_whatsapp as whatsAppPaciente, ");
        buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_obs as obsRequisicao, a.req_totpago as totalPagoRequisicao, a.req_horaentregaprev as horaEntregaRequisicao, a.req_total as totalRequisicao,");
        buf.append("a.req_horafatura as horaFaturaRequisicao, a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, a.req_idade as idadeRequisicao, a.req_anomes as anoMesRequisicao,");
        buf.append("a.req_matricula as matriculaRequisicao, a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao, a.req_titular as titularRequisicao, a.req_peso as pesoRequisicao,");
        buf.append("a.req_altura as alturaRequisicao, a.req_desconto as descontoRequisicao, a.req_vlrdesconto as valorDescontoRequisicao, a.req_notacaixa as notaCaixaRequisicao, ");
        buf.append("a.req_vlrexames as valorExamesRequisicao, a.req_vlrmateriais as valorMateriaisRequisicao, a.req_guia as guiaRequisicao, ");
        buf.append("a.req_acrescimo as acrescimoRequisicao, a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao, ");
        buf.append("a.sit_codigo as codigoSituacao, g.sit_descricao as descricaoSituacao,");
        buf.append("a.usr_codigo as codigoUsuario, h.usr_nome as nomeUsuario, ");
        buf.append("o.cid_codigo as codigoCidadePaciente, o.cid_nome as descricaoCidadePaciente, o.cid_uf as estadoCidadePaciente,");
        buf.append("t.bai_codigo as codigoBairroPaciente, t.bai_descricao as descricaoBairroPaciente,");
        buf.append("a.des_codigo as codigoDestino, e.des_descricao as descricaoDestino, e.des_endereco as enderecoDestino, e.des_complemento as complementoDestino,e.des_cep as cepDestino, e.des_fone as foneDestino,");
        buf.append("a.col_codigo as codigoColeta, f.col_descricao as descricaoColeta, f.col_endereco as enderecoColeta, f.col_complemento as complementoColeta, f.col_cep as cepColeta, f.col_fone as foneColeta,");
        buf.append("a.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial,");
        buf.append("cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial,");
        buf.append("baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial,");
        buf.append("d.med_conselho as conselhoMedico, d.med_crm as crmMedico, d.med_uf as estadoCrmMedico, d.med_nome as nomeMedico, d.med_abrev as tratamentoMedico, d.med_endereco as enderecoMedico, d.med_numeroendereco as numeroEnderecoMedico, d.med_tipologradouroendereco as tipoLogradouroMedico,  d.med_complemento as complementoMedico, d.med_cep as cepMedico, d.med_fone as foneMedico, d.med_celular as celularMedico, d.med_fax as faxMedico, d.med_email as emailMedico, d.med_site as siteMedico,");
        buf.append("c.con_codigo as codigoConvenio, c.con_fantasia as fantasiaConvenio, c.con_razao as razaoSocialConvenio, c.con_endereco as enderecoConvenio, c.con_numeroendereco as numeroEnderecoConvenio, c.con_tipologradouroendereco as tipoLogradouroConvenio,  c.con_complemento as complementoConvenio, c.con_cep as cepConvenio, c.con_fone as foneConvenio, c.con_email1 as email1Convenio, c.con_email2 as email2Convenio, c.con_site as siteConvenio,");
        buf.append("j.pac_codigo as codigoPaciente, j.pac_nome as nomePaciente, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_grpsangue as grupoSanguineoPaciente, j.pac_fatorrh as fatorRHPaciente, j.pac_fatordu as fatorDUPaciente, j.pac_cor as corPaciente,");
        buf.append("j.pac_profissao as profissaoPaciente, j.pac_rg as rgPaciente, j.pac_cpf as cpfPaciente, j.pac_estcivil as estadoCivilPaciente, j.pac_dum as dumPaciente, j.pac_fone as fonePaciente, j.pac_celular as celularPaciente, j.pac_fax as faxPaciente, j.pac_fonecomercial as foneComercialPaciente,");
        buf.append("j.pac_endereco as enderecoPaciente, j.pac_numeroendereco as numeroEnderecoPaciente, j.pac_tipologradouroendereco as tipoLogradouroPaciente, j.pac_complemento as complementoPaciente, j.pac_cep as cepPaciente, j.pac_email as emailPaciente, j.pac_fonecontato as foneContatoPaciente, j.pac_nomecontato as contatoPaciente, ");
        // dataPrimeiraColetaExameRequisicao, dataUltimaColetaExameRequisicao and
        // datasColetasExameRequisicao are literal null columns. The query adds no value for them.
        buf.append("j.pac_senhaweb as senhaWebPaciente, j.pac_nomesocial as nomeSocialPaciente, null as dataPrimeiraColetaExameRequisicao, null as dataUltimaColetaExameRequisicao, null as datasColetasExameRequisicao, ");
        buf.append("j.pac_passaporte as passaportePaciente, ");
        buf.append("a.req_procedencia as procedenciaRequisicao ");
        buf.append(", age(a.req_data, j.pac_datanasc) as idadeRequisicaoPaciente ");
        buf.append(", " +
                "a.req_periodogestacional as periodoGestacionalRequisicao ");
        buf.append("from requisicao a ");
        buf.append("left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
        buf.append("left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm) = upper(d.med_crm) and a.med_uf = d.med_uf ");
        buf.append("left join destino e on a.fil_codigo = e.fil_codigo and upper(a.des_codigo) = upper(e.des_codigo) ");
        buf.append("left join coletas f on a.fil_codigo = f.fil_codigo and upper(a.col_codigo) = upper(f.col_codigo) ");
        buf.append("left join situacao g on a.fil_codigo = g.fil_codigo and a.sit_codigo = g.sit_codigo ");
        buf.append("left join usuario h on upper(a.usr_codigo) = upper(h.usr_codigo) ");
        buf.append("left join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
        buf.append("left join cidades o on j.fil_codigo = o.fil_codigo and j.cid_codigo = o.cid_codigo ");
        buf.append("left join bairro t on j.fil_codigo = t.fil_codigo and j.bai_codigo = t.bai_codigo ");
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
        buf.append("left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
        buf.append("left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
        buf.append("where a.fil_codigo = ");
        buf.append(listaNumerica(filial));
        // The requisition is compared with equality, so requisicao must be one code. A list that
        // passes listaNumerica, such as "1, 2", would not form valid SQL here.
        buf.append(" and a.req_codigo = ");
        buf.append(listaNumerica(requisicao));
        // The deletion rule matches the main query: deleted requisitions are kept only when they
        // came from scheduling. With no exam join, there is no exam deletion test.
        buf.append(" and (a.req_excluida = false or (a.req_excluida = true and a.req_origemagendamento = true))");

        return st.executeQuery(buf.toString());
    }

    /**
     * Returns the latest or earliest collection timestamp among a requisition's non-deleted exams,
     * chosen by campoRetorno. It returns null when the aggregate is empty or on any error, which
     * ErrorLogger reports through the Laboratorio instance.
     */
    public static Date getDataColetasMaxMin(String filial, String codigoRequisicao, int campoRetorno, Statement st) {
        StringBuilder buf = new StringBuilder();
        // Only CAMPO_MAIOR_DATA and CAMPO_MENOR_DATA add a select list. The select line is what
        // decides between max and min.
        if (campoRetorno == CAMPO_MAIOR_DATA) {
            buf.append(" select max(exr_datamaterial) as result ");
        } else if (campoRetorno == CAMPO_MENOR_DATA) {
            buf.append(" select min(exr_datamaterial) as result ");
        }
        buf.append("  from examerequisicao  ");
        buf.append(" where fil_codigo = ").append(listaNumerica(filial));
        buf.append("   and req_codigo = ").append(listaNumerica(codigoRequisicao));
        buf.append("   and not exr_excluido ");

        try {
            ResultSet rs = st.executeQuery(buf.toString());
            // An aggregate without GROUP BY always returns one row, so this branch only fires if
            // the driver returns none. The usual empty case is a NULL aggregate, which the next
            // test handles.
            if (!rs.next()) {
                return null;
            }

            // When every matching exam has no collection date, or none match, max/min yields NULL.
            // The text read here is then judged empty by Funcoes.textoVazio, and null is returned.
            if (Funcoes.textoVazio(rs.getString("result"))) {
                return null;
            } else {
                // The timestamp is formatted as dd/MM/yyyy HH:mm and parsed back by
                // Funcoes.stringToDate. Seconds in the stored value are not part of the text
                // handed to the parser, so 14:35:59 is passed as 14:35.
                return Funcoes.stringToDate(Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("result")));
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
            return null;
        }
    }

    /**
     * Returns the distinct collection timestamps of a requisition's non-deleted exams as one
     * comma-separated dd/MM/yyyy HH:mm string in ascending order. It returns an empty string when
     * there are none and null on error.
     */
    public static String getDataColetasLista(String filial, String codigoRequisicao, Statement st) {
        StringBuilder buf = new StringBuilder();
        buf.append(" select distinct exr_datamaterial as result ");
        buf.append(" from examerequisicao  ");
        buf.append(" where fil_codigo = ").append(listaNumerica(filial));
        buf.append("   and req_codigo = ").append(listaNumerica(codigoRequisicao));
        buf.append("   and not exr_excluido ");
        buf.append(" order by exr_datamaterial ");

        try {
            ResultSet rs = st.executeQuery(buf.toString());
            // retorno starts empty so the first timestamp gets no separator. Each later one is
            // preceded by ", ", giving "t1, t2, t3".
            String retorno = "";
            while (rs.next()) {
                if (!Funcoes.textoVazio(retorno))
                    retorno += ", ";

                // DISTINCT applies to the full timestamp. Two values differing only in seconds are
                // both listed, even though they format to the same minute.
                retorno += Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp(1));
            }
            return retorno;

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
            return null;
        }
    }

    /**
     * Inserts one print-history row per requisition in codigos, which is split on ", " exactly.
     * After each insert arquivar is called; if the insert or arquivar throws, anular is called
     * instead and the loop moves on to the next requisition.
     */
    public boolean salvarHistoricoImpressao(String codFilial, String codigos, String PDFImpresso,  String codigoPaciente, String codigoModeloTermo, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular) throws Exception {
        // The separator is comma plus space. A list like "101,102" without spaces stays a single
        // element and is treated as one requisition code.
        String[] codigosRequisicoes = codigos.split(", ");
        Integer codigo;
        boolean retorno = false;

        for (String codRequisicao : codigosRequisicoes) {
            // The next sequence number is fetched outside the try. A failure here propagates out
            // of the method without calling anular and skips the remaining requisitions.
            codigo = getProximoCodigo(codFilial, String.valueOf(codRequisicao), st);

            try {
                SalvaDados salvar = new SalvaDados("requisicaotermoconsentimento", SalvaDados.INSERT);
                // Each requisition gets a fresh SalvaDados for requisicaotermoconsentimento in
                // INSERT mode. The column order below builds the INSERT text that getComando
                // returns.
                salvar.limpar();
                salvar.adicionaCampo("fil_codigo", 2, false, true, codFilial);
                salvar.adicionaCampo("req_codigo", 2, false, true, codRequisicao);
                salvar.adicionaCampo("rtc_codigo", 2, false, true, codigo);
                salvar.adicionaCampo("pac_codigo", 2, false, true, codigoPaciente);
                salvar.adicionaCampo("mtc_codigo", 2, false, true, codigoModeloTermo);
                salvar.adicionaCampo("rtc_datahoraimpressao", 5, false, false, 0);
                // The printing user is the global Variaveis.login, passed through
                // StringUtil.textoDB, so every row inserted in one call carries the same user.
                salvar.adicionaCampo("usr_codigo", 0, false, false, StringUtil.textoDB(Variaveis.login));
                salvar.adicionaCampo("rtc_copiaimpressa", 0, false, false, PDFImpresso);

                // Only the web-collection path sets retorno, from whether executeUpdate touched a
                // row. The other path runs through Conexao.executeUpdate and leaves retorno
                // unchanged, so it stays false unless set in an earlier web iteration.
                if (isColetaWeb) {
                    retorno = st.executeUpdate(salvar.getComando()) > 0;
                } else {
                    Conexao.executeUpdate(codFilial, st, salvar.getComando());
                }

                // arquivar runs once per successful insert, not once per call, so three
                // requisitions mean up to three arquivar calls.
                arquivar.call();
            } catch (Exception e) {
                // An exception thrown by anular itself is not caught here. It ends the loop and
                // propagates to the caller of salvarHistoricoImpressao.
                anular.call();
            }
        }
        // In web-collection mode the return value reflects only the last requisition processed. A
        // failure in that last one leaves the value from the previous success.
        return retorno;
    }

    /**
     * Computes the next rtc_codigo for a branch and requisition as the current maximum plus one.
     * The sequence is kept per requisition, not per table.
     */
    private Integer getProximoCodigo(String codFilial, String codRequisicao, Statement st) throws SQLException {
        StringBuilder sql = new StringBuilder("select ");
        sql.append(" max(rtc_codigo) as codigo ");
        sql.append(" from requisicaotermoconsentimento ");
        sql.append(" where fil_codigo = ").append(listaNumerica(codFilial));
        sql.append(" and req_codigo = ").append(listaNumerica(codRequisicao));
        ResultSet consulta = st.executeQuery(sql.toString());
        // max() over no rows still returns one row holding NULL, and getInt reads NULL as 0, so a
        // requisition's first print gets 0 + 1 = 1. With existing codes 1 to 3 the next is 4. The
        // fallback to 1 covers a driver returning no row.
        Integer codigo = consulta.next() ? consulta.getInt("codigo") + 1 : 1;
        consulta.close();
        return codigo;
    }

    /**
     * Returns a Registro with imprimeTermo and codLayout for a health plan and destination. It is
     * left empty when the health plan does not exist.
     */
    public Registro pesquisarLayoutPorDestinoDoConvenio(String codFilial, Integer codConvenio, String destinoRequisicao, Statement st) throws SQLException {
        StringBuilder sql = new StringBuilder(" select c.con_imprimirtermo, d.lay_codigo ");
        sql.append(" from  convenios c ");
        // The destination test sits in the ON clause of the LEFT JOIN. A health plan with no
        // layout for that destination still returns its row, with lay_codigo null.
        sql.append(" left join destinoconvlayout d on c.fil_codigo = d.fil_codigo and c.con_codigo = d.con_codigo and d.des_codigo = '").append(StringUtil.textoDB(destinoRequisicao)).append("'");
        sql.append(" where c.fil_codigo = ").append(listaNumerica(codFilial));
        // codConvenio is appended as is, so a null value yields "con_codigo = null", which matches
        // nothing and leaves the Registro empty.
        sql.append(" and c.con_codigo = ").append(codConvenio);

        Registro reg = new Registro();

        ResultSet consulta = st.executeQuery(sql.toString());
        if (consulta.next()) {
            // Both values are stored as text from getString, so codLayout is null when the
            // destination has no layout and callers must convert it themselves.
            reg.setValor("imprimeTermo", consulta.getString("con_imprimirtermo"));
            reg.setValor("codLayout", consulta.getString("lay_codigo"));
        }

        consulta.close();

        return reg;
    }

    /**
     * Builds a confirmation question about the most recent consent-term print for the patient or
     * the requisition. It returns null when no print exists, and on SQLException returns whatever
     * text was built so far, which may be empty.
     */
    public String pesquisarTermosImpressos(String codigoFilial, String codigoPaciente, String codigoRequisicao, Statement st) {
        StringBuilder mensagem = new StringBuilder();
        StringBuilder sql = new StringBuilder();
        sql.append("select r.req_codigo as reqcodigo, t.mtc_descricao as mtcdescricao, r.rtc_datahoraimpressao as datahoraimpressao, r.fil_codigo as filcodigo, r.mtc_codigo as mtccodigo ");
        sql.append("from requisicaotermoconsentimento r ");
        sql.append("left join termoconsentimento t on t.fil_codigo = r.fil_codigo and t.mtc_codigo = r.mtc_codigo ");
        // codigoFilial goes into an IN list, so it may be a comma-separated set of branches. The
        // patient and requisition conditions are joined with OR, so a match on either one counts.
        sql.append("where r.fil_codigo in (").append(listaNumerica(codigoFilial));
        sql.append(") and (r.pac_codigo = ").append(listaNumerica(codigoPaciente));
        sql.append(" or r.req_codigo = ").append(listaNumerica(codigoRequisicao));
        sql.append(") order by r.rtc_datahoraimpressao desc");

        try {
            ResultSet rs = st.executeQuery(sql.toString());
            // The rows are ordered newest first, so only the first row, the latest print, feeds
            // the message.
            if (!rs.next()) return null;
            // When the history row has no model code, a generic term description is used because
            // the termoconsentimento join has nothing to supply. Otherwise the joined description
            // is used, which can itself be null if the model row is missing.
            String descricaoTermo = Funcoes.textoVazio(rs.getString("mtccodigo")) ? "O Termo de consentimento" : rs.getString("mtcdescricao");
            mensagem.append("\"").append(descricaoTermo).append("\" j\u00e1 foi impresso para o paciente em: ");
            // The timestamp is read as text and formatted by Funcoes.formataDataEHora. The
            // requisition code and branch are appended as returned by the database.
            mensagem.append(Funcoes.formataDataEHora(rs.getString("datahoraimpressao"))).append(" atrav\u00e9s da Requisi\u00e7\u00e3o ");
            mensagem.append(rs.getString("reqcodigo")).append(" da Filial ").append(rs.getString("filcodigo"));
            mensagem.append(". Deseja realizar uma nova impres\u00e3o?");

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mensagem.toString();
    }

    /**
     * True when the global branch type Variaveis.tipoFilialPadrao equals "A". It is read on every
     * call, so a change to that global affects the next query built.
     */
    private boolean isAlimentos() {
        return Variaveis.tipoFilialPadrao.equals("A");
    }

    /**
     * The comparison calls equals on ordemComprovante, so a null order code throws
     * NullPointerException. A null tipo would simply give false.
     */
    private boolean isTipoOrdemComprovante(String tipo, String ordemComprovante) {
        return ordemComprovante.equals(tipo);
    }

    /**
     * Checks that every comma-separated part, once trimmed, is either empty or an optional minus
     * sign followed by digits, and returns the argument unchanged. For example "10, -3" passes as
     * is, while "1.5" or "1;2" throws IllegalArgumentException with the whole value in the
     * message.
     */
    private static String listaNumerica(String valor) {
        // A null argument skips the check and comes back as null. Appending it to a StringBuilder
        // then writes the text null into the SQL.
        if (valor != null) {
            for (String parte : valor.split(",")) {
                String item = parte.trim();
                // Empty parts are accepted, so "", "10,,20" and "10," all pass. The value is never
                // trimmed, so surrounding spaces reach the SQL as given.
                if (!item.isEmpty() && !item.matches("-?\\d+")) {
                    throw new IllegalArgumentException("Valor num\u00e9rico inv\u00e1lido: " + valor);
                }
            }
        }
        return valor;
    }

    /**
     * Reads the branch, health plan and destination of one requisition into a new value object.
     * When the requisition does not exist, the object comes back with whatever defaults its
     * constructor leaves.
     */
    public RequisicaoTermoConsentimentoVO getDadosRequisicao(String filial, String requisicao, Statement st) throws SQLException {
        RequisicaoTermoConsentimentoVO retorno = new RequisicaoTermoConsentimentoVO();
        StringBuilder sql = new StringBuilder();
        sql.append("select fil_codigo, con_codigo, des_codigo from requisicao where fil_codigo = ").append(listaNumerica(filial));
        sql.append(" and req_codigo = ").append(listaNumerica(requisicao));

        ResultSet rs = st.executeQuery(sql.toString());

        // Only the first row is used. getInt turns a NULL health-plan code into 0, while a NULL
        // destination stays null because it is read with getString.
        if(rs.next()){
            retorno.setCodigoFilial(rs.getInt("fil_codigo"));
            retorno.setCodigoConvenio(rs.getInt("con_codigo"));
            retorno.setCodigoDestino(rs.getString("des_codigo"));
        }

        rs.close();
        return retorno;
    }

}
