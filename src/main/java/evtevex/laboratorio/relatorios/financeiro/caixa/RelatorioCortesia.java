/*
 * Builds and shows a preview report of the exam rows of requisitions that carry a cortesia date,
 * limited to the default branch. The constructor registers the filter widgets and the field list
 * that the report layout may use. It also registers this object as the listener for the print
 * button. imprimirPressionado reads those filters and assembles one large select with joins,
 * running it as a PreparedStatement. It turns each row into an array ordered like campos, then
 * loads the layout XML from relatoriosistema and passes rows and filter values to Gerador. Every
 * name in campos must also be selected as a column alias, because each row is read by label.
 */
package evtevex.laboratorio.relatorios.financeiro.caixa;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatorioCortesia extends FrmRelPadrao implements ImprimirRelatorioListener {

    //~--- fields -------------------------------------------------------------
    private final String ordem[] = { "Código", "Data + Hora", "Paciente", "Convênio", "Médico", "Estação", "Usuário",
        "Setor", "Estação + Usuário" };
    /**
     * Keys that name each filter widget. The same keys label the filter values placed in the map
     * handed to the report layout, so renaming one changes what the layout can look up.
     */
    private final String FILTRO_ESTACAO = "filtroEstacao";
    private final String FILTRO_USUARIO = "filtroUsuario";
    private final String FILTRO_DESTINO = "filtroDestino";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_MEDICO = "filtroMedico";
    /**
     * Unlike the other keys, this value does not start with "filtro". The combo it names holds the
     * labels of the ordem array, and imprimirPressionado picks the ORDER BY clause by comparing
     * the chosen label with those labels.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";

    // Incluir os novos campos para o configurar
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] {"codigoRequisicao", "dataRequisicao", 
        "dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao", "dadosClinicosRequisicao", "notaCaixaRequisicao", "observacaoRequisicao",
        "totalPagoRequisicao", "totalRequisicao", "horaEntregaRequisicao", "horaFaturaRequisicao", "horaRequisicao", "gestanteRequisicao", "dumRequisicao",
        "matriculaRequisicao", "anomesIdadeRequisicao", "idadeRequisicao", "avisarPacienteRequisicao", "senhaWebRequisicao", "titularRequisicao", "alturaRequisicao",
        "pesoRequisicao", "valorAcrescimoRequisicao", "percentualAcrescimoRequisicao", "valorDescontoRequisicao", "percentualDescontoRequisicao",
        "coletadoRequisicao", "dataAberturaRequisicao", "neonatoRequisicao", "validadeGuiaRequisicao", "guiaRequisicao", "situacaoExameRequisicao",
        "entregueParaExameRequisicao", "dataAssinaturaExameRequisicao", "dataDigitacaoExameRequisicao", "dataColetaExameRequisicao",
        "dataEntregueExameRequisicao", "dataImpressaoExameRequisicao", "dataFaturaExameRequisicao", "valorExameExameRequisicao", "valorCHExameExameRequisicao",
        "materialExternoExameRequisicao", "dataEntregaExameRequisicao", "interfaceadoExameRequisicao", "loteReagenteExameRequisicao", "tipoUltimoPagamentoRequisicao",
        "observacaoPrazoCarenciaExameRequisicao", "quantidadeReagenteExameRequisicao", "avisarPacienteExameRequisicao", "valorCHExameRequisicao",
        "valorCHExameRequisicaoOriginal", "valorCHExameExameRequisicaoOriginal", "valorMaterialExameRequisicao", "valorPagoBalcaoExameRequisicao",
        "dataImpressaoMapaExameRequisicao", "codigoAutorizacaoExameRequisicao", "dataInsercaoExameRequisicao", "observacaoExameRequisicao",
        "dataCortesiaExameRequisicao", "serialReagenteExameRequisicao", "autorizarExameRequisicao", "tempoJejumExameRequisicao",
        "descricaoMaterialInformadoExameRequisicao", "quartoRequisicao", "leitoRequisicao", "codigoAla", "descricaoAla", "valorTotalExameRequisicao",
        "valorFaturarExameRequisicao", "codigoPaciente", "nomePaciente", "dataNascimentoPaciente", "sexoPaciente", "vipPaciente", "grupoSanguineoPaciente", 
        "fatorrhPaciente", "fatorduPaciente", "corPaciente", "observacaoPaciente", "dadosClinicosPaciente", "pesoPaciente", "alturaPaciente", "matriculaConvenioPaciente",
        "titularConvenioPaciente", "profissaoPaciente", "fumantePaciente", "diabeticoPaciente", "rgPaciente", "cpfPaciente", "estadoCivilPaciente",
        "numeroFilhosPaciente", "dataHoraCadastroPaciente", "dumPaciente", "faxPaciente", "celularPaciente", "foneComercialPaciente", "fonePaciente",
        "cepPaciente", "complementoPaciente", "enderecoPaciente", "numeroEnderecoPaciente", "emailPaciente", "anomesIdadePaciente", "idadePaciente",
        "foneContatoPaciente", "contatoPaciente", "maePaciente", "paiPaciente", "codigoCidadePaciente", "descricaoCidadePaciente", "estadoCidadePaciente",
        "codigoBairroPaciente", "descricaoBairroPaciente", "codigoUsuarioRequisicao", "nomeUsuarioRequisicao", "codigoUsuarioAberturaRequisicao",
        "nomeUsuarioAberturaRequisicao", "codigoDestino", "descricaoDestino", "impressoraDestino", "naoImprimirDestino", "cepDestino", "complementoDestino",
        "enderecoDestino", "foneDestino", "enviarWebDestino", "codigoCidadeDestino", "descricaoCidadeDestino", "estadoCidadeDestino", "codigoBairrodestino",
        "descricaoBairrodestino", "codigoColeta", "descricaoColeta", "cepColeta", "complementoColeta", "enderecoColeta", "foneColeta", "codigoCidadeColeta",
        "descricaoCidadeColeta", "estadoCidadeColeta", "codigoBairroColeta", "descricaoBairroColeta", "codigoSetor", "descricaoSetor",
        "responsavelSetor", "siglaSetor", "corSetor", "codigoUsuarioSetor", "nomeUsuarioSetor", "codigoConvenio", "razaoSocialConvenio",
        "fantasiaConvenio", "cnpjConvenio", "tipoPagamentoConvenio", "faturarFaltaMaterialConvenio", "habilitarDescontoConvenio", "multaConvenio", "moraConvenio",
        "faturarFiliaisConvenio", "quantidade1ViaConvenio", "numeroExamesConvenio", "viasFaturaConvenio", "imprimirBloquetoConvenio", "quantidade2ViaConvenio",
        "tipoCalculoFaturaConvenio", "percentualBalcaoConvenio", "cobrarExameBalcaoConvenio", "inscricaoEstadualConvenio", "titularDependenteConvenio",
        "mascaraCarteiraConvenio", "contatoConvenio", "obrigaMatriculaConvenio", "cepConvenio", "complementoConvenio", "enderecoConvenio", "cepCobrancaConvenio",
        "complementoCobrancaConvenio", "enderecoCobrancaConvenio", "faxConvenio", "foneConvenio", "valorFilmeConvenio", "valorCHConvenio", "siteConvenio",
        "email2Convenio", "email1Convenio", "tipoCalculoCHConvenio", "inscricaoMunicipalConvenio", "percentualBonusConvenio", "senhaWebConvenio",
        "proibidoWebConvenio", "obrigaValidadeGuiaConvenio", "percentualAcrescimoConvenio", "obrigaGuiaConvenio", "diasValidadeGuia",
        "ordemFaturaConvenio", "cobrarMateriaisConvenio", "codigoPrioridade", "descricaoPrioridade", "codigoTabela", "descricaoTabela",
        "valorCHTabela", "moedaTabela", "codigoCidadeConvenio", "descricaoCidadeConvenio", "estadoCidadeConvenio", "codigoBairroConvenio",
        "descricaoBairroConvenio", "codigoModelo", "descricaoModelo", "conselhoMedico", "crmMedico", "ufMedico", "nomeMedico", "abreviaturaMedico",
        "tipoMedico", "comissaoMedico", "cepMedico", "complementoMedico", "enderecoMedico", "celularMedico", "faxMedico", "foneMedico", "emailMedico",
        "siteMedico", "senhaWebMedico", "codigoCidadeMedico", "descricaoCidadeMedico", "estadoCidadeMedico", "codigoBairroMedico", "descricaoBairroMedico",
        "codigoUsuarioAssina", "nomeUsuarioAssina", "codigoUsuarioDigitador", "nomeUsuarioDigitador", "codigoUsuarioMaterial", "nomeUsuarioMaterial",
        "codigoUsuarioFatura", "nomeUsuarioFatura", "codigoUsuarioEntrega", "nomeUsuarioEntrega", "codigoUsuarioImpressao", "nomeUsuarioImpressao",
        "codigoUsuarioExame", "nomeUsuarioExame", "codigoUsuarioMapa", "nomeUsuarioMapa", "codigoUsuarioCortesia", "nomeUsuarioCortesia", "codigoExame",
        "descricaoExame", "sexoExame", "horaEntradaExame", "horaSaidaExame", "filtroExame", "proibidoExame", "idadeMaximaExame", "idadeMinimaExame",
        "tipoIdadeMaximaExame", "tipoIdadeMinimaExame", "proibidoWebExame", "quantidadeAmostrasExame", "padraoExame", "ordemExame", "paginaExame",
        "codigoCBHPMExame", "codigoAMBExame", "solicitarJejumExame", "solicitarTempoDiureseExame", "solicitarMedicamentoExame", "marcarExternoExame",
        "codigoMaterialColetado", "descricaoMaterialColetado", "abreviaturaMaterialColetado", "codigoPrazoEntrega", "descricaoPrazoEntrega",
        "diasPrazoEntrega", "horaEntradaPrazoEntrega", "horaSaidaPrazoEntrega", "rotinaPrazoEntrega", "codigoMetodologia", "descricaoMetodologia",        
        "solicitarDUMExame", "codigoEstacao", "descricaoEstacao", "tipoLogradouroPaciente", "tipoLogradouroConvenio", "tipoLogradouroCobrancaConvenio",
        "tipoLogradouroMedico", "numeroEnderecoConvenio", "numeroEnderecoCobrancaConvenio", "numeroEnderecoMedico", "totalTaxaRequisicao", "nomeSocialPaciente"
    });

    //~--- constructors -------------------------------------------------------
    public RelatorioCortesia() {
        // Sets the header title, the subtitle and the picture path shown above the filters.
        montaBarraDescricao("Relatório de cortesia", "Listagem das requisições com exames de cortesia",
            "relatorios/lanc_cortesia.jpg");
        // Registers this form as its own print listener, so pressing print calls
        // imprimirPressionado below.
        adicionaRelatorioListener(this);

        // The arguments are the key, the label, the table, an extra where condition, a count, the
        // columns listed, their headers and their widths. The column at index 0 of each selection,
        // here est_codigo, is what getSelecionadosFiltro(FILTRO_ESTACAO, 0) returns later. The
        // where condition is empty, so all stations are offered.
        adicionaItemFiltro(FILTRO_ESTACAO, "Estação", "estacoes", "", 1, new String[] { "est_codigo", "est_descricao" },
            new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
        // The extra condition lists only users whose usr_inativo is false. Inactive users cannot
        // be chosen, even though their old requisitions can still appear when no user is selected.
        adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, new String[] { "usr_codigo",
            "usr_nome" }, new String[] { "Código", "Nome" }, new int[] { 70, 0 });
        // The where condition is built by concatenating Variaveis.filialPadrao, so only
        // destinations of the default branch are offered. The value is captured once, when the
        // form is constructed. The coleta and convênio filters below are limited in the same way.
        adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[] { "des_codigo", "des_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70,
            0 });
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[] { "col_codigo", "col_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70,
            0 });
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Fantasia" }, new int[] { 70,
            0 });
        // The doctor filter is the advanced kind because a doctor is keyed by three columns. The
        // trailing array {0, 1, 2} lists med_conselho, med_crm and med_uf. Those same indexes are
        // read back as three parallel arrays in imprimirPressionado.
        adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4, 
            new String[] { "med_conselho", "med_crm", "med_uf", "med_nome" }, 
            new String[] { "Conselho", "Número", "UF", "Nome" }, 
            new int[] { 70, 70, 40, 0
        }, false,
            new int[] { 0, 1, 2
        });
        // Two independent date pickers. Each bound is applied only when its value passes
        // Funcoes.verificaData, so either side may be left open.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        // The combo starts at index 0, the label "Código". That label matches none of the explicit
        // branches when ORDER BY is built, so it falls through to ordering by requisition code.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        // Both module codes come from fixed numeric strings below. The access code is also the
        // rel_codigo used to fetch the layout XML, so the two must stay in step.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        // Hands the configurator the same campos array used to build the grid model, so the fields
        // offered to a layout are exactly the columns filled per row.
        setCamposConfigurador(campos);
    }

    //~--- methods ------------------------------------------------------------
    @Override
    public void imprimirPressionado() {
        // The wait cursor is set before the try. The reset at the end of the method runs after
        // both the normal path and the catch block, because the catch does not rethrow.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // This Statement serves two purposes. Its connection prepares the main query, and the
            // statement itself runs the later layout lookup. It is closed through
            // Conexao.fecharStatement on the normal path.
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();
            // Holds bind values in the exact order their ? placeholders are appended to buf. Each
            // one is later bound with setString at position index plus one. Filters that are
            // appended as literal text add nothing here.
            List<String> parametros = new ArrayList<String>();

            // Every alias in this select list matches a name in campos. The row loop reads each
            // column back by that name, so an alias renamed here without changing campos makes
            // rs.getObject fail.
            buf.append("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, ");
            buf.append("a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao, ");
            buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_notacaixa as notaCaixaRequisicao, ");
            buf.append("a.req_obs as observacaoRequisicao, a.req_totpago as totalPagoRequisicao, a.req_total as totalRequisicao, a.req_totaltaxa as totalTaxaRequisicao,");
            buf.append("a.req_horaentregaprev as horaEntregaRequisicao, a.req_horafatura as horaFaturaRequisicao, ");
            buf.append("a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, ");
            buf.append("a.req_matricula as matriculaRequisicao, a.req_anomes as anomesIdadeRequisicao, a.req_idade as idadeRequisicao, ");
            buf.append("a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao, ");
            buf.append("a.req_titular as titularRequisicao, a.req_altura as alturaRequisicao, a.req_peso as pesoRequisicao, ");
            buf.append("a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_acrescimo as percentualAcrescimoRequisicao, ");
            buf.append("a.req_vlrdesconto as valorDescontoRequisicao, a.req_desconto as percentualDescontoRequisicao, ");
            buf.append("a.req_telacoleta as coletadoRequisicao, a.req_datarequisicao as dataAberturaRequisicao, ");
            buf.append("a.req_neonato as neonatoRequisicao, a.req_validadeguia as validadeGuiaRequisicao, ");
            buf.append("a.req_guia as guiaRequisicao, a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao, ");

            buf.append("b.exr_situacao as situacaoExameRequisicao, b.exr_entrpara as entregueParaExameRequisicao, ");
            buf.append("b.exr_dataassina as dataAssinaturaExameRequisicao, b.exr_datadigita as dataDigitacaoExameRequisicao, ");
            buf.append("b.exr_datamaterial as dataColetaExameRequisicao, b.exr_dataentreguerst as dataEntregueExameRequisicao, ");
            buf.append("b.exr_dataimpresso as dataImpressaoExameRequisicao, b.exr_datafatura as dataFaturaExameRequisicao, ");
            // The database function calculaprecototalexamerequisicao is called twice with the same
            // arguments except the first three booleans. Here they are true, false, true, which
            // gives valorTotalExameRequisicao. Three settings from ParametrosGerais are pasted in
            // as literals: the number of decimal places, the ordinal of the rounding enum and a
            // true/false flag. Because ordinal() is used, reordering the constants of that enum
            // changes the number sent to the function.
            buf.append("calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, true, false, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", b.met_codigo").append(") as valorTotalExameRequisicao, ");
            // This second call passes false, true, true as its first three booleans, with
            // everything else as above, and yields valorFaturarExameRequisicao. The invoiced flag
            // argument is true when either exr_datafatura or usr_codfatura is set.
            buf.append("calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, false, true, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", b.met_codigo").append(") as valorFaturarExameRequisicao, ");
            buf.append("b.exr_vlrexame as valorExameExameRequisicao, ");
            // The stored CH value is kept under an ...Original alias next to the value the
            // database function computes on the next line. That way the layout can show both.
            buf.append("b.exr_vlrchexame as valorCHExameExameRequisicaoOriginal, ");
            buf.append("calculachexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo) as valorCHExameExameRequisicao, ");
            buf.append("b.exr_matexterno as materialExternoExameRequisicao, b.exr_dataentregaprev as dataEntregaExameRequisicao, ");
            buf.append("b.exr_interfaciado as interfaceadoExameRequisicao, b.exr_lotereag as loteReagenteExameRequisicao, ");
            buf.append("b.exr_quantreag as quantidadeReagenteExameRequisicao, ");
            // calculachconvenio computes the CH value from the branch, the convênio, the
            // requisition, the exam and the material. The raw stored exr_vlrch is selected right
            // after it as valorCHExameRequisicaoOriginal.
            buf.append("calculachconvenio(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo) as valorCHExameRequisicao, ");
            buf.append("b.exr_vlrch as valorCHExameRequisicaoOriginal, ");
            buf.append("b.exr_vlrmaterial as valorMaterialExameRequisicao, b.exr_vlrbalcaoconvenio as valorPagoBalcaoExameRequisicao, ");
            buf.append("b.exr_datamapa as dataImpressaoMapaExameRequisicao, b.exr_codautorizacao as codigoAutorizacaoExameRequisicao, ");
            buf.append("b.exr_data as dataInsercaoExameRequisicao, b.exr_obs as observacaoExameRequisicao, ");
            buf.append("b.exr_datacortesia as dataCortesiaExameRequisicao, b.exr_serialreag as serialReagenteExameRequisicao, ");
            buf.append("b.exr_autorizar as autorizarExameRequisicao,");
            // Uses exr_intervalojejum when it is not null and falls back to exr_tempojejum
            // otherwise. Both are formatted as HH24:MI text, so the layout receives a string such
            // as 08:30 rather than a time value.
            buf.append("CASE WHEN b.exr_intervalojejum IS NULL THEN TO_CHAR(b.exr_tempojejum, 'HH24:MI') ELSE TO_CHAR(b.exr_intervalojejum, 'HH24:MI') END AS tempoJejumExameRequisicao, ");
            buf.append("b.exr_descricaomaterial as descricaoMaterialInformadoExameRequisicao, ");
            buf.append("b.exr_motivoprazo as observacaoPrazoCarenciaExameRequisicao,");
            // COALESCE turns a null flag into false, so this column is never null in the grid.
            buf.append(" COALESCE(b.exr_avisarentrega, false) as avisarPacienteExameRequisicao, ");

            // Quarto and leito come straight from the requisition. The ala columns come from a
            // left join further down, so they are null when the requisition has no matching ala.
            buf.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, ");
            buf.append("ala.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla, ");

            // The patient columns come from an inner join, so every row has a patient. The city
            // and bairro columns that follow come from left joins and may be null.
            buf.append("paciente.pac_codigo as codigoPaciente, paciente.pac_nome as nomePaciente, paciente.pac_nomesocial as nomeSocialPaciente, ");
            buf.append("paciente.pac_datanasc as dataNascimentoPaciente, paciente.pac_sexo as sexoPaciente, ");
            buf.append("paciente.pac_vip as vipPaciente, paciente.pac_grpsangue as grupoSanguineoPaciente, ");
            buf.append("paciente.pac_fatorrh as fatorrhPaciente, paciente.pac_fatordu as fatorduPaciente, ");
            buf.append("paciente.pac_cor as corPaciente, paciente.pac_observ as observacaoPaciente, ");
            buf.append("paciente.pac_dadoclinico as dadosClinicosPaciente, paciente.pac_peso as pesoPaciente, ");
            buf.append("paciente.pac_altura as alturaPaciente, paciente.pac_matricconv as matriculaConvenioPaciente, ");
            buf.append("paciente.pac_titularconv as titularConvenioPaciente, paciente.pac_profissao as profissaoPaciente, ");
            buf.append("paciente.pac_fumante as fumantePaciente, paciente.pac_diabetico as diabeticoPaciente, ");
            buf.append("paciente.pac_rg as rgPaciente, paciente.pac_cpf as cpfPaciente, ");
            buf.append("paciente.pac_estcivil as estadoCivilPaciente, paciente.pac_numfilho as numeroFilhosPaciente, ");
            buf.append("paciente.pac_datahora as dataHoraCadastroPaciente, paciente.pac_dum as dumPaciente, ");
            buf.append("paciente.pac_fax as faxPaciente, paciente.pac_celular as celularPaciente, ");
            buf.append("paciente.pac_fonecomercial as foneComercialPaciente, paciente.pac_fone as fonePaciente, ");
            buf.append("paciente.pac_cep as cepPaciente, paciente.pac_complemento as complementoPaciente, ");
            buf.append("paciente.pac_endereco as enderecoPaciente, paciente.pac_numeroendereco as numeroEnderecoPaciente, ");
            buf.append("paciente.pac_tipologradouroendereco as tipoLogradouroPaciente, paciente.pac_email as emailPaciente, ");
            buf.append("paciente.pac_anomes as anomesIdadePaciente, paciente.pac_idade as idadePaciente, ");
            buf.append("paciente.pac_fonecontato as foneContatoPaciente, paciente.pac_nomecontato as contatoPaciente, ");
            buf.append("paciente.pac_mae as maePaciente, paciente.pac_pai as paiPaciente, ");
            buf.append("cidpaciente.cid_codigo as codigoCidadePaciente, cidpaciente.cid_nome as descricaoCidadePaciente, ");
            buf.append("cidpaciente.cid_uf as estadoCidadePaciente, ");
            buf.append("baipaciente.bai_codigo as codigoBairroPaciente, baipaciente.bai_descricao as descricaoBairroPaciente, ");

            // Two separate user aliases are used. usrrequisicao comes from an inner join on
            // a.usr_codigo, while usrabertura comes from a left join on a.usr_codabertura and is
            // null when that column has no match.
            buf.append("usrrequisicao.usr_codigo as codigoUsuarioRequisicao, usrrequisicao.usr_nome as nomeUsuarioRequisicao, ");
            buf.append("usrabertura.usr_codigo as codigoUsuarioAberturaRequisicao, usrabertura.usr_nome as nomeUsuarioAberturaRequisicao, ");

            buf.append("destino.des_codigo as codigoDestino, destino.des_descricao as descricaoDestino, ");
            buf.append("destino.des_impressora as impressoraDestino, destino.des_naoimprimir as naoImprimirDestino, ");
            buf.append("destino.des_cep as cepDestino, destino.des_complemento as complementoDestino, ");
            buf.append("destino.des_endereco as enderecoDestino, destino.des_fone as foneDestino, ");
            buf.append("destino.des_enviarweb as enviarWebDestino, ");
            buf.append("ciddestino.cid_codigo as codigoCidadeDestino, ciddestino.cid_nome as descricaoCidadeDestino, ");
            buf.append("ciddestino.cid_uf as estadoCidadeDestino, ");
            buf.append("baidestino.bai_codigo as codigoBairroDestino, baidestino.bai_descricao as descricaoBairroDestino, ");

            buf.append("coleta.col_codigo as codigoColeta, coleta.col_descricao as descricaoColeta, ");
            buf.append("coleta.col_cep as cepColeta, coleta.col_complemento as complementoColeta, ");
            buf.append("coleta.col_endereco as enderecoColeta, coleta.col_fone as foneColeta, ");
            buf.append("cidcoleta.cid_codigo as codigoCidadeColeta, cidcoleta.cid_nome as descricaoCidadeColeta, ");
            buf.append("cidcoleta.cid_uf as estadoCidadeColeta, ");
            buf.append("baicoleta.bai_codigo as codigoBairroColeta, baicoleta.bai_descricao as descricaoBairroColeta, ");

            buf.append("setor.set_codigo as codigoSetor, setor.set_descricao as descricaoSetor, ");
            buf.append("setor.set_responsavel as responsavelSetor, setor.set_sigla as siglaSetor, ");
            buf.append("setor.set_cor as corSetor, ");
            buf.append("usrsetor.usr_codigo as codigoUsuarioSetor, usrsetor.usr_nome as nomeUsuarioSetor, ");

            // The convênio columns selected here are separate from the convênio columns fed into
            // the price functions above. Both read the same joined row.
            buf.append("convenio.con_codigo as codigoConvenio, convenio.con_razao as razaoSocialConvenio, ");
            buf.append("convenio.con_fantasia as fantasiaConvenio, convenio.con_cnpjcpf as cnpjConvenio, ");
            buf.append("convenio.con_tppgto as tipoPagamentoConvenio, ");
            buf.append("convenio.con_fatfmaterial as faturarFaltaMaterialConvenio, convenio.con_descexame as habilitarDescontoConvenio, ");
            buf.append("convenio.con_multa as multaConvenio, ");
            buf.append("convenio.con_mora as moraConvenio, convenio.con_fatfiliais as faturarFiliaisConvenio, ");
            buf.append("convenio.con_nr1via as quantidade1ViaConvenio, convenio.con_nrexames as numeroExamesConvenio, ");
            buf.append("convenio.con_viasfatura as viasFaturaConvenio, convenio.con_impbloqueto as imprimirBloquetoConvenio, ");
            buf.append("convenio.con_nr2via as quantidade2ViaConvenio, convenio.con_tpcalcfatu as tipoCalculoFaturaConvenio, ");
            buf.append("convenio.con_percpgto as percentualBalcaoConvenio, convenio.con_cobrexame as cobrarExameBalcaoConvenio, ");
            buf.append("convenio.con_inscrest as inscricaoEstadualConvenio, convenio.con_titdep as titularDependenteConvenio, ");
            buf.append("convenio.con_maskcart as mascaraCarteiraConvenio, convenio.con_contato as contatoConvenio, ");
            buf.append("convenio.con_informarmat as obrigaMatriculaConvenio, convenio.con_cep as cepConvenio, ");
            buf.append("convenio.con_complemento as complementoConvenio, convenio.con_endereco as enderecoConvenio, ");
            buf.append("convenio.con_cepcobranca as cepCobrancaConvenio, convenio.con_complcobranca as complementoCobrancaConvenio, ");
            buf.append("convenio.con_endcobranca as enderecoCobrancaConvenio, convenio.con_fax as faxConvenio, ");
            buf.append("convenio.con_numeroendereco as numeroEnderecoConvenio, convenio.con_tipologradouroendereco as tipoLogradouroConvenio, ");
            buf.append("convenio.con_numeroendcobranca as numeroEnderecoCobrancaConvenio, convenio.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio, ");
            buf.append("convenio.con_fone as foneConvenio, convenio.con_valorfilme as valorFilmeConvenio, ");
            buf.append("convenio.con_valorch as valorCHConvenio, convenio.con_site as siteConvenio, ");
            buf.append("convenio.con_email2 as email2Convenio, convenio.con_email1 as email1Convenio, ");
            buf.append("convenio.con_tpcalcch as tipoCalculoCHConvenio, convenio.con_inscmunic as inscricaoMunicipalConvenio, ");
            buf.append("convenio.con_bonus as percentualBonusConvenio, convenio.con_senhaweb as senhaWebConvenio, ");
            buf.append("convenio.con_acrescimo as percentualAcrescimoConvenio, ");
            buf.append("convenio.con_proibidoweb as proibidoWebConvenio, convenio.con_validadeguia as obrigaValidadeGuiaConvenio, ");
            buf.append("convenio.con_codigoguia as obrigaGuiaConvenio, convenio.con_diasvalidade as diasValidadeGuia, ");
            buf.append("convenio.con_ordemfatura as ordemFaturaConvenio, convenio.con_cobrmaterial as cobrarMateriaisConvenio, ");

            buf.append("prioridade.pri_codigo as codigoPrioridade, prioridade.pri_descricao as descricaoPrioridade, ");
            buf.append("tabela.tpe_codigo as codigoTabela, tabela.tpe_descricao as descricaoTabela, ");
            buf.append("tabela.tpe_valorch as valorCHTabela, tabela.tpe_moeda as moedaTabela, ");

            buf.append("cidconvenio.cid_codigo as codigoCidadeConvenio, cidconvenio.cid_nome as descricaoCidadeConvenio, ");
            buf.append("cidconvenio.cid_uf as estadoCidadeConvenio, ");
            buf.append("baiconvenio.bai_codigo as codigoBairroConvenio, baiconvenio.bai_descricao as descricaoBairroConvenio, ");
            buf.append("layout.lay_codigo as codigoModelo, layout.lay_descricao as descricaoModelo, ");


            // The doctor comes from an inner join on all three key parts, conselho, crm and uf,
            // plus the branch. A requisition whose doctor key matches no medico row is therefore
            // left out of the report.
            buf.append("medico.med_conselho as conselhoMedico, medico.med_crm as crmMedico, medico.med_uf as ufMedico, medico.med_nome as nomeMedico, ");
            buf.append("medico.med_abrev as abreviaturaMedico, ");
            buf.append("medico.med_tipo as tipoMedico, ");
            buf.append("medico.med_comissao as comissaoMedico, medico.med_cep as cepMedico, medico.med_complemento as complementoMedico, ");
            buf.append("medico.med_endereco as enderecoMedico, medico.med_celular as celularMedico, medico.med_fax as faxMedico, ");
            buf.append("medico.med_numeroendereco as numeroEnderecoMedico, medico.med_tipologradouroendereco as tipoLogradouroMedico, ");
            buf.append("medico.med_fone as foneMedico, medico.med_email as emailMedico, medico.med_site as siteMedico, medico.med_senhaweb as senhaWebMedico, ");
            buf.append("cidmedico.cid_codigo as codigoCidadeMedico, cidmedico.cid_nome as descricaoCidadeMedico, cidmedico.cid_uf as estadoCidadeMedico, ");
            buf.append("baimedico.bai_codigo as codigoBairroMedico, baimedico.bai_descricao as descricaoBairroMedico, ");

            // Each user alias below joins a different user column of the exam row. Each is a left
            // join, so an exam step with no user yields null code and name.
            buf.append("usrassina.usr_codigo as codigoUsuarioAssina, usrassina.usr_nome as nomeUsuarioAssina, ");
            buf.append("usrdigitador.usr_codigo as codigoUsuarioDigitador, usrdigitador.usr_nome as nomeUsuarioDigitador, ");
            buf.append("usrmaterial.usr_codigo as codigoUsuarioMaterial, usrmaterial.usr_nome as nomeUsuarioMaterial, ");
            buf.append("usrfatura.usr_codigo as codigoUsuarioFatura, usrFatura.usr_nome as nomeUsuarioFatura, ");
            buf.append("usrentrega.usr_codigo as codigoUsuarioEntrega, usrentrega.usr_nome as nomeUsuarioEntrega, ");
            buf.append("usrimpressao.usr_codigo as codigoUsuarioImpressao, usrimpressao.usr_nome as nomeUsuarioImpressao, ");
            buf.append("usrexame.usr_codigo as codigoUsuarioExame, usrexame.usr_nome as nomeUsuarioExame, ");
            buf.append("usrmapa.usr_codigo as codigoUsuarioMapa, usrmapa.usr_nome as nomeUsuarioMapa, ");
            buf.append("usrcortesia.usr_codigo as codigoUsuarioCortesia, usrcortesia.usr_nome as nomeUsuarioCortesia, ");

            // Exam catalog columns come from alias c through a left join. They are null for an
            // exam row whose code has no catalog entry, but the row itself is still listed.
            buf.append("c.exa_codigo as codigoExame, c.exa_descricao as descricaoExame, c.exa_sexo as sexoExame, ");
            buf.append("c.exa_horaentrada as horaEntradaExame, c.exa_horasaida as horaSaidaExame, ");
            buf.append("c.exa_filtro as filtroExame, c.exa_proibido as proibidoExame, ");
            buf.append("c.exa_idademax as idadeMaximaExame, c.exa_idademin as idadeMinimaExame, ");
            buf.append("c.exa_idademaxtipo as tipoIdadeMaximaExame, c.exa_idademintipo as tipoIdadeMinimaExame, ");
            buf.append("c.exa_proibidoweb as proibidoWebExame, c.exa_qtdeamostras as quantidadeAmostrasExame, ");

            // Columns of alias d describe the exam together with the collected material, keyed by
            // exam and material code. Material, delivery deadline and method are joined through d
            // as well.
            buf.append("d.emc_default as padraoExame, d.emc_ordem as ordemExame, ");
            buf.append("d.emc_pagina as paginaExame, d.emc_codigocbhpm as codigoCBHPMExame, ");
            buf.append("d.emc_codigoamb as codigoAMBExame, d.emc_solicitarjejum as solicitarJejumExame, ");
            buf.append("d.emc_obrigamedicamento as solicitarMedicamentoExame, ");
            buf.append("d.emc_obrigadum as solicitarDUMExame, ");
            buf.append("d.emc_obrigapeso as solicitarPesoExame, ");
            buf.append("d.emc_obrigaaltura as solicitarAlturaExame, ");
            buf.append("d.emc_obrigavolume as solicitarVolumeExame, ");
            buf.append("d.emc_obrigatempodiurese as solicitarTempoDiureseExame, ");
            buf.append("d.emc_marcarexterno as marcarExternoExame, ");

            // Material, deadline and method descriptions are reached only through d. When d has no
            // match, all of these columns are null together.
            buf.append("coletado.mco_codigo as codigoMaterialColetado, coletado.mco_descricao as descricaoMaterialColetado, ");
            buf.append("coletado.mco_abreviatura as abreviaturaMaterialColetado, ");

            buf.append("prazo.prz_codigo as codigoPrazoEntrega, prazo.prz_descricao as descricaoPrazoEntrega, ");
            buf.append("prazo.prz_dias as diasPrazoEntrega, prazo.prz_horaentrada as horaEntradaPrazoEntrega, ");
            buf.append("prazo.prz_horasaida as horaSaidaPrazoEntrega, prazo.prz_prazo as rotinaPrazoEntrega, ");
            buf.append("metodologia.met_codigo as codigoMetodologia, metodologia.met_descricao as descricaoMetodologia, ");
            
            // The station code is read from the requisition itself, while its description comes
            // from a left join. A requisition with a code but no station row shows the code with a
            // null description.
            buf.append("a.est_codigo as codigoEstacao, estacoes.est_descricao as descricaoEstacao, ");
            // Filial
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            // Rows are one per exam of a requisition, not one per requisition. A requisition with
            // two cortesia exams therefore appears twice in the grid.
            buf.append("from requisicao a ");
            // These inner joins drop any requisition whose convênio, patient, doctor, user,
            // destination or coleta row is missing for the same branch. Every join after them is a
            // left join and never removes rows.
            buf.append("join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("join convenios convenio on a.fil_codigo = convenio.fil_codigo and a.con_codigo = convenio.con_codigo ");
            buf.append("join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
            buf.append("join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
            buf.append("join usuario usrrequisicao on a.usr_codigo = usrrequisicao.usr_codigo ");
            buf.append("join destino on a.fil_codigo = destino.fil_codigo and a.des_codigo = destino.des_codigo ");
            buf.append("join coletas coleta on a.fil_codigo = coleta.fil_codigo and a.col_codigo = coleta.col_codigo ");
            // The exam catalog and exam-material links are left joins. A missing entry leaves
            // those columns null instead of dropping the exam row.
            buf.append("left join exames c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
            buf.append("left join examematcoleta d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and b.mco_codigo = d.mco_codigo ");
            
            // Only the sector link flagged ese_default = true is joined. If an exam has more than
            // one link with that flag, its row appears once for each such link.
            buf.append("left join examesetor e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and e.ese_default = true ");
            buf.append("left join setores setor on e.fil_codigo = setor.fil_codigo and e.set_codigo = setor.set_codigo ");

            buf.append("left join usuario usrassina on b.usr_codassina = usrassina.usr_codigo ");
            buf.append("left join usuario usrdigitador on b.usr_coddigitador = usrdigitador.usr_codigo ");
            buf.append("left join usuario usrmaterial on b.usr_codmaterial = usrmaterial.usr_codigo ");
            buf.append("left join usuario usrfatura on b.usr_codfatura = usrfatura.usr_codigo ");
            buf.append("left join usuario usrentrega on b.usr_codentrega = usrentrega.usr_codigo ");
            buf.append("left join usuario usrimpressao on b.usr_codimpressao = usrimpressao.usr_codigo ");
            // usrexame and usrmapa both join on b.usr_codigo. The Exame and Mapa user columns
            // therefore always carry the same user.
            buf.append("left join usuario usrexame on b.usr_codigo = usrexame.usr_codigo ");
            buf.append("left join usuario usrmapa on b.usr_codigo = usrmapa.usr_codigo ");
            buf.append("left join usuario usrcortesia on b.usr_codcortesia = usrcortesia.usr_codigo ");
            buf.append("left join usuario usrabertura on a.usr_codabertura = usrabertura.usr_codigo ");

            // The sector's responsible user hangs off the sector join. It is null whenever no
            // default sector was found.
            buf.append("left join usuario usrsetor on setor.usr_codigo = usrsetor.usr_codigo ");

            buf.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
            buf.append("left join estacoes on a.est_codigo = estacoes.est_codigo ");

            // Each city and bairro join matches on the owner's branch as well as the code. A
            // record pointing to a city of another branch gets null city columns.
            buf.append("left join cidades cidconvenio on convenio.fil_codigo = cidconvenio.fil_codigo and convenio.cid_codigo = cidconvenio.cid_codigo ");
            buf.append("left join cidades cidmedico on medico.fil_codigo = cidmedico.fil_codigo and medico.cid_codigo = cidmedico.cid_codigo ");
            buf.append("left join cidades ciddestino on destino.fil_codigo = ciddestino.fil_codigo and destino.cid_codigo = ciddestino.cid_codigo ");
            buf.append("left join cidades cidcoleta on coleta.fil_codigo = cidcoleta.fil_codigo and coleta.cid_codigo = cidcoleta.cid_codigo ");
            buf.append("left join cidades cidpaciente on paciente.fil_codigo = cidpaciente.fil_codigo and paciente.cid_codigo = cidpaciente.cid_codigo ");
            buf.append("left join bairro baiconvenio on convenio.fil_codigo = baiconvenio.fil_codigo and convenio.bai_codigo = baiconvenio.bai_codigo ");
            buf.append("left join bairro baimedico on medico.fil_codigo = baimedico.fil_codigo and medico.bai_codigo = baimedico.bai_codigo ");
            buf.append("left join bairro baidestino on destino.fil_codigo = baidestino.fil_codigo and destino.bai_codigo = baidestino.bai_codigo ");
            buf.append("left join bairro baicoleta on coleta.fil_codigo = baicoleta.fil_codigo and coleta.bai_codigo = baicoleta.bai_codigo ");
            buf.append("left join bairro baipaciente on paciente.fil_codigo = baipaciente.fil_codigo and paciente.bai_codigo = baipaciente.bai_codigo ");

            // Layout, prioridade and tabela hang off the convênio. tabela is joined on the same
            // tpe_codigo that is passed into the price functions.
            buf.append("left join layout on convenio.fil_codigo = layout.fil_codigo and convenio.lay_codigo = layout.lay_codigo ");
            buf.append("left join prioridade on convenio.fil_codigo = prioridade.fil_codigo and convenio.pri_codigo = prioridade.pri_codigo ");
            buf.append("left join tabelaprecoexames tabela on convenio.fil_codigo = tabela.fil_codigo and convenio.tpe_codigo = tabela.tpe_codigo ");
            // Material, prazo and metodologia are joined from d, not from b. They come from the
            // exam-material setup rather than anything stored on the exam row.
            buf.append("left join materialcoleta coletado on d.fil_codigo = coletado.fil_codigo and d.mco_codigo = coletado.mco_codigo ");
            buf.append("left join prazoentrega prazo on d.fil_codigo = prazo.fil_codigo and d.prz_codigo = prazo.prz_codigo ");
            buf.append("left join metodologia on d.fil_codigo = metodologia.fil_codigo and d.met_codigo = metodologia.met_codigo ");
            
            // Branch data for the report header comes from filiais_postocoleta, with its own city
            // and bairro left joins. The filial aliases in the select list rely on these joins.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
            buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // The base filter fixes the branch to Variaveis.filialPadrao as literal text. It also
            // drops requisitions marked req_excluida and exam rows marked exr_excluido. Every
            // optional filter below is added with AND.
            buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao).append(" and a.req_excluida = false and b.exr_excluido = false ");

            // Station codes are written into the SQL as literal text rather than as ?
            // placeholders, so they take no slot in parametros. A null selection adds no clause,
            // which means all stations.
            String estacao[] = getSelecionadosFiltro(FILTRO_ESTACAO, 0);
            if (estacao != null) {
                    buf.append(" and a.est_codigo in (");
                    for (int i = 0; i < estacao.length; i++) {
                        buf.append(estacao[i]);
                        if (i < estacao.length - 1) {
                            buf.append(", ");
                        }
                    }
                buf.append(")");
            }

            // User codes become one ? each, and each code is added to parametros right after its
            // placeholder. For example, users 3 and 7 produce "and a.usr_codigo in (?, ?)" with
            // parametros ["3", "7"].
            String usuario[] = getSelecionadosFiltro(FILTRO_USUARIO, 0);
            if (usuario != null) {
                buf.append(" and a.usr_codigo in (");
                for (int i = 0; i < usuario.length; i++) {
                    buf.append("?");
                    parametros.add(usuario[i]);
                    if (i < usuario.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // Destination codes are bound the same way as the user filter, one placeholder and one
            // parametros entry per code, in the order returned by the filter.
            String destino[] = getSelecionadosFiltro(FILTRO_DESTINO, 0);
            if (destino != null) {
                buf.append(" and a.des_codigo in (");
                for (int i = 0; i < destino.length; i++) {
                    buf.append("?");
                    parametros.add(destino[i]);
                    if (i < destino.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // Coleta codes follow the same placeholder-and-parametros pattern as destinations.
            String coleta[] = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coleta != null) {
                buf.append(" and a.col_codigo in (");
                for (int i = 0; i < coleta.length; i++) {
                    buf.append("?");
                    parametros.add(coleta[i]);
                    if (i < coleta.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // Like stations, convênio codes are appended as literal text and add nothing to
            // parametros. Mixing literal and bound filters is fine only because the literal ones
            // never contain ?.
            String convenio[] = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenio != null) {
                    buf.append(" and a.con_codigo in (");
                    for (int i = 0; i < convenio.length; i++) {
                        buf.append(convenio[i]);
                        if (i < convenio.length - 1) {
                            buf.append(", ");
                        }
                    }
                buf.append(")");
            }

            // The three arrays are parallel. Index i in each holds the conselho, crm and uf of the
            // same selected doctor.
            String conselho[] = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
            String crm[] = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
            String uf[] = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
            // The clause is added only when all three arrays are present and the count is within
            // ParametrosGerais.getQuantidadeMaximoFiltroAvancado(). For example, with a limit of
            // 50 and 60 doctors selected, no doctor condition is added and rows for every doctor
            // are listed.
            if(conselho != null && crm != null && uf != null && crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()){
                buf.append(" and (");
                for(int i=0; i<crm.length; i++){
                    // Each doctor adds a parenthesised triple of placeholders, and the triples are
                    // joined by OR. The outer parentheses keep the OR group from mixing with the
                    // ANDs. Two doctors give six parametros entries: conselho, crm, uf, then the
                    // next doctor's three.
                    buf.append("(a.med_conselho = ? and a.med_crm = ? and a.med_uf = ?)");
                    parametros.add(conselho[i]);
                    parametros.add(crm[i]);
                    parametros.add(uf[i]);
                    if(i < crm.length-1){
                        buf.append(" or ");
                    }
                }
                buf.append(")");
            }

            // The start date is formatted as MM/dd/yyyy and embedded as a quoted literal, so it
            // takes no placeholder. Both bounds use >= and <= on req_data, so both days chosen are
            // included.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                buf.append(" and a.req_data >= '");
                buf.append(evtevex.util.Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                buf.append("'");
            }

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                buf.append(" and a.req_data <= '");
                buf.append(evtevex.util.Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                buf.append("'");
            }

            // This condition makes the report list only cortesia exams, since only exam rows with
            // a cortesia date are kept. It sits after the optional filters, but order does not
            // matter because every condition is joined by AND.
            buf.append(" and b.exr_datacortesia is not null ");

            // The chosen label is compared with each entry of ordem by index. Index 0 and any text
            // not listed fall to the final else. Every branch ends with req_codigo so ties keep a
            // stable order. Reordering the ordem array changes which SQL each label gets.
            buf.append(" order by ");
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("a.req_data, a.req_hora, a.req_codigo");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                buf.append("upper(paciente.pac_nome), a.req_codigo");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
                buf.append("upper(convenio.con_fantasia), a.req_codigo");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[4])) {
                buf.append("upper(medico.med_nome), a.req_codigo");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[5])) {
                buf.append("a.est_codigo, a.req_codigo");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[6])) {
                buf.append("a.usr_codigo, a.req_codigo");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[7])) {
                // Sector ordering uses e.set_codigo from a left join. Rows without a default
                // sector have a null key and sort wherever the database places nulls.
                buf.append("e.set_codigo, a.req_codigo");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[8])) {
                buf.append("a.est_codigo, a.usr_codigo, a.req_codigo");
            } else {
                buf.append("a.req_codigo ");
            }

            // The query is prepared on the Statement's own connection. Placeholders are bound from
            // position 1 in parametros order, which matches the order the user, destination,
            // coleta and doctor clauses were appended.
            PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
            for (int i = 0; i < parametros.size(); i++) {
                ps.setString(i + 1, parametros.get(i));
            }
            ResultSet rs = ps.executeQuery();
            // The first next() both checks that a row exists and moves onto it. The do-while then
            // reads that row before calling next() again, so the first row is not skipped.
            if (rs.next()) {
                // The grid model's columns are named by campos, so column i of each added line is
                // the value for campos[i].
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    // A fresh array per row, with one slot per campos entry in the same order. The
                    // model keeps each array as one line.
                    Object o[] = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Coded columns are turned into display text through Tipos before entering
                        // the grid. Each branch compares the field name. Two branches read by a
                        // fixed label that is equal to campos[i].
                        if (campos[i].equals("tipoMedico")) {
                            o[i] = Tipos.tipoMedico(rs.getString("tipoMedico"));
                        } else if (campos[i].equalsIgnoreCase("tipoLogradouroPaciente") || campos[i].equalsIgnoreCase("tipoLogradouroConvenio") || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio") || campos[i].equalsIgnoreCase("tipoLogradouroMedico")) {
                            o[i] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                        } else if (campos[i].equals("anomesIdadeRequisicao") || campos[i].equals("anomesIdadePaciente") || campos[i].equals("tipoIdadeMinimaExame") || campos[i].equals("tipoIdadeMaximaExame")) {
                                o[i] = Tipos.tipoIdade(rs.getString(campos[i]));
                        } else if (campos[i].equals("sexoPaciente") || campos[i].equals("sexoExame")) {
                            o[i] = Tipos.tipoSexo(rs.getString(campos[i]));
                        } else if (campos[i].equals("situacaoExameRequisicao")) {
                            o[i] = Tipos.tipoSituacaoExame(rs.getString(campos[i]));
                        } else if (campos[i].equalsIgnoreCase("fumantePaciente")) {
                            o[i] = Tipos.tipoFumanteDiabetico(rs.getString("fumantePaciente"));
                        } else if (campos[i].equalsIgnoreCase("diabeticoPaciente")) {
                            o[i] = Tipos.tipoFumanteDiabetico(rs.getString("diabeticoPaciente"));
                        } else if (campos[i].equals("corPaciente")) {
                            o[i] = Tipos.tipoCor(rs.getString(campos[i]));
                        } else if (campos[i].equals("estadoCivilPaciente")) {
                            o[i] = Tipos.tipoEstadoCivil(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoPagamentoConvenio")) {
                            o[i] = Tipos.tipoPagamento(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoCalculoFaturaConvenio")) {
                            o[i] = Tipos.tipoCalculoFatura(rs.getString(campos[i]));
                        } else if (campos[i].equals("titularDependenteConvenio")) {
                            o[i] = Tipos.tipoTitularDependente(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoCalculoCHConvenio")) {
                            o[i] = Tipos.tipoCalculoCH(rs.getString(campos[i]));
                        }  else if (campos[i].equals("tipoUltimoPagamentoRequisicao")) {
                            // The last payment type of the requisition uses the same converter as
                            // the convênio payment type.
                            o[i] = Tipos.tipoPagamento(rs.getString(campos[i]));
                        } else {
                            // All other fields are copied as the raw JDBC object. Reading by label
                            // means a campos name with no matching alias throws an SQLException,
                            // which ends in the catch block below.
                            o[i] = rs.getObject(campos[i]);
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());
                // buf is cleared and reused for the layout lookup, and later again for each filter
                // text.
                buf.delete(0, buf.length());
                // getModuloAcesso returns a long, so Long.parseLong has already dropped the
                // leading zero. The literal appended to the SQL is 840102700.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
                // rs is reassigned to the layout result. From here on it refers to the
                // relatoriosistema row, not the report data.
                rs = Conexao.executeQuery(st, buf.toString());
                // If no layout row exists for the code, the button is re-enabled and nothing is
                // shown, with no message.
                if (rs.next()) {
                    // The printer is read from the local parameter impressoraRelatorio. The report
                    // opens as a preview inside panelCentro at half zoom instead of printing at
                    // once.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // When a preview is shown, the print button is re-enabled only when the
                    // preview is closed, through this action, which also clears the panel. Every
                    // other exit path, whether no data, no layout or an exception, re-enables the
                    // button directly.
                    gerador.setAcaoFechar(new java.lang.Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    // Filter values are passed under the same keys used for the widgets, so the
                    // layout can print the criteria that were used. The sort label and the raw
                    // date values go in unchanged.
                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    // Each multi-value filter is joined with ", " into plain text. When nothing
                    // was selected the text is empty. For example, usuario ["3", "7"] becomes "3,
                    // 7".
                    buf.delete(0, buf.length());
                    if(estacao != null){
                        for (int i = 0; i < estacao.length; i++) {
                            buf.append(estacao[i]);
                            if (i < estacao.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_ESTACAO, buf.toString());
                    buf.delete(0, buf.length());
                    if (usuario != null) {
                        for (int i = 0; i < usuario.length; i++) {
                            buf.append(usuario[i]);
                            if (i < usuario.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_USUARIO, buf.toString());
                    buf.delete(0, buf.length());
                    if(destino != null){
                        for (int i = 0; i < destino.length; i++) {
                            buf.append(destino[i]);
                            if (i < destino.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_DESTINO, buf.toString());
                    buf.delete(0, buf.length());
                    if (coleta != null) {
                        for (int i = 0; i < coleta.length; i++) {
                            buf.append(coleta[i]);
                            if (i < coleta.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_COLETA, buf.toString());
                    buf.delete(0, buf.length());
                    if(convenio != null){
                        for (int i = 0; i < convenio.length; i++) {
                            buf.append(convenio[i]);
                            if (i < convenio.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_CONVENIO, buf.toString());
                    buf.delete(0, buf.length());
                    // Each doctor is written as conselho, colon, crm and the uf in parentheses,
                    // for example "CRM: 1234(SP)". This text is built without the count check used
                    // for the query, so it lists the selection even when the query left out the
                    // doctor clause.
                    if(conselho != null && crm != null && uf != null){
                        for(int i=0; i<crm.length; i++){
                            buf.append(conselho[i]).append(": ").append(crm[i]).append("(").append(uf[i]).append(")");
                            if(i < crm.length-1){
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_MEDICO, buf.toString());
                    // Hands the layout XML, the filled model and the filter map to Gerador, which
                    // renders the preview into panelCentro.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    // Revalidates the panel so the preview just added is laid out and becomes
                    // visible.
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                // Shown when the main query returns no row. The layout is not fetched in this
                // case.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            // Closes the result set currently held in rs, then the prepared statement and the
            // shared statement. This happens only on the normal path, not inside the catch.
            rs.close();
            ps.close();
            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            // Any exception from building, running or reading the query, or from the report
            // generator, is shown with its stack trace. The print button is re-enabled so the user
            // can try again.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        // Restores the normal cursor after both the success path and the error path.
        this.setCursor(Cursor.getDefaultCursor());
    }
    
    /**
     * Static, so other code can refer to this report's access code without an instance.
     * Long.parseLong drops the leading zero and returns 840102700, which also serves as rel_codigo
     * when the layout is fetched.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0840102700");
    }

    /**
     * Parses to 840102701, one more than the access code, and is passed to setModuloConfigurar in
     * the constructor.
     */
    private long getModuloConfigurar() {
        return Long.parseLong("0840102701");
    }
}
