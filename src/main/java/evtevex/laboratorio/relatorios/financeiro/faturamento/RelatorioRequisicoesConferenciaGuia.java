/*
 * Builds and shows a report of requisition exams whose insurance guide has not been marked as
 * checked, using the filters the user picked on a standard report form. The constructor registers
 * the filters and the screen itself as the print listener. When print is pressed,
 * imprimirPressionado runs the rest in one pass. It builds one large SQL query, with one output
 * row per exam of each requisition, and fills a ModeloGridTable in the column order of campos. It
 * then loads the report layout XML from relatoriosistema and hands layout, grid and a map of
 * filter texts to Gerador for an on-screen preview. The query aliases, the campos array and the
 * row loop must agree by name, because each grid cell is read from the result set by its field
 * name.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JOptionPane;

/**
 * A report screen on top of FrmRelPadrao that also acts as its own ImprimirRelatorioListener, so
 * the base form's print action lands in imprimirPressionado on the same instance.
 */
public class RelatorioRequisicoesConferenciaGuia extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Labels for the "Ordem" combo. The query compares the chosen text with ordem[1] to sort exams
     * by their position in the requisition (exr_ordem). Any other choice, including the default
     * index 0, sorts by exam code. Renaming an entry changes that comparison.
     */
    private final String[] ordem = new String[]{"Cód. Exame", "Adição Req."};
    /**
     * Filter keys are used twice: as ids of the form's filter widgets, and as keys in the variable
     * map given to the report layout. A layout that reads a variable depends on these exact
     * strings.
     */
    private static final String FILTRO_FILIAL = "filtroFilial";
    private static final String FILTRO_CONVENIO = "filtroConvenio";
    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private static final String FILTRO_SITUACAO = "filtroSituacao";
    private static final String FILTRO_DESTINO = "filtroDestino";
    private static final String FILTRO_COLETA = "filtroColeta";
    private static final String FILTRO_SETOR = "filtroSetor";
    private static final String FILTRO_ORDEM = "filtroOrdem";
    /**
     * Field names of the report grid, with the filial fields from Constantes.CAMPOS_FILIAL in
     * front. Each name must equal a column alias in the SELECT built by imprimirPressionado. The
     * row loop reads by name and leaves a cell null when RelatorioUtil.possuiColuna does not find
     * the alias, so a mistyped name produces an empty column rather than an error. The same array
     * is passed to the configurator and sets the grid's column order.
     */
    protected static final String[] campos
            = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
                    new String[]{"codigoRequisicao", "dataRequisicao", "dataFaturaRequisicao",
                        "urgenteRequisicao", "dataEntregaRequisicao", "dadosClinicosRequisicao",
                        "notaCaixaRequisicao", "observacaoRequisicao", "totalPagoRequisicao",
                        "totalRequisicao", "horaEntregaRequisicao", "horaFaturaRequisicao",
                        "horaRequisicao", "gestanteRequisicao", "dumRequisicao",
                        "matriculaRequisicao", "anomesIdadeRequisicao", "idadeRequisicao",
                        "avisarPacienteRequisicao", "senhaWebRequisicao", "titularRequisicao",
                        "alturaRequisicao", "pesoRequisicao", "valorAcrescimoRequisicao",
                        "percentualAcrescimoRequisicao", "valorDescontoRequisicao",
                        "percentualDescontoRequisicao", "coletadoRequisicao", "dataAberturaRequisicao",
                        "neonatoRequisicao", "validadeGuiaRequisicao", "guiaRequisicao", "tipoUltimoPagamentoRequisicao",
                        "complementoDestinoRequisicao", "quartoRequisicao", "leitoRequisicao",
                        "situacaoExameRequisicao", "entregueParaExameRequisicao", "dataAssinaturaExameRequisicao",
                        "dataDigitacaoExameRequisicao", "dataColetaExameRequisicao", "dataEntregueExameRequisicao",
                        "dataRecoletaExameRequisicao", "motivoRecoletaExameRequisicao",
                        "justificativaMotivoRecoleta", "codigoMotivoRecoleta", "descricaoMotivoRecoleta",
                        "dataRepeticaoExameRequisicao",
                        "dataEtiquetaTriagemExameRequisicao", "naoFaturarExameRequisicao",
                        "urgenteExameRequisicao", "dataImpressaoExameRequisicao", "dataFaturaExameRequisicao",
                        "valorTotalExameRequisicao", "valorExameExameRequisicao",
                        "valorCHExameExameRequisicao", "materialExternoExameRequisicao",
                        "valorFaturarExameRequisicao",
                        "dataEntregaExameRequisicao", "interfaceadoExameRequisicao",
                        "loteReagenteExameRequisicao", "quantidadeReagenteExameRequisicao",
                        "valorCHExameRequisicao", "valorCHExameRequisicaoOriginal",
                        "valorMaterialExameRequisicao", "valorPagoBalcaoExameRequisicao",
                        "dataImpressaoMapaExameRequisicao", "codigoAutorizacaoExameRequisicao",
                        "dataInsercaoExameRequisicao",
                        "observacaoExameRequisicao",
                        "dataCortesiaExameRequisicao", "serialReagenteExameRequisicao",
                        "autorizarExameRequisicao", "tempoJejumExameRequisicao",
                        "descricaoMaterialInformadoExameRequisicao", "observacaoPrazoCarenciaExameRequisicao",
                        "codigosMultiGuias", "codigoUsuarioRequisicao", "nomeUsuarioRequisicao",
                        "codigoUsuarioAberturaRequisicao", "nomeUsuarioAberturaRequisicao",
                        "codigoDestino", "descricaoDestino", "impressoraDestino", "naoImprimirDestino",
                        "cepDestino", "complementoDestino", "enderecoDestino", "foneDestino",
                        "enviarWebDestino", "codigoCidadeDestino", "descricaoCidadeDestino",
                        "estadoCidadeDestino",
                        "codigoColeta", "descricaoColeta", "complementoColeta",
                        "cepColeta", "enderecoColeta", "foneColeta", "codigoCidadeColeta",
                        "descricaoCidadeColeta", "estadoCidadeColeta", "codigoSetor", "descricaoSetor",
                        "responsavelSetor", "siglaSetor", "corSetor", "codigoUsuarioSetor", "nomeUsuarioSetor",
                        "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "cnpjConvenio",
                        "observacaoConvenio",
                        "tipoPagamentoConvenio", "faturarFaltaMaterialConvenio",
                        "habilitarDescontoConvenio", "normaConvenio", "multaConvenio", "moraConvenio",
                        "faturarFiliaisConvenio", "quantidade1ViaConvenio", "numeroExamesConvenio",
                        "viasFaturaConvenio", "imprimirBloquetoConvenio", "quantidade2ViaConvenio",
                        "tipoCalculoFaturaConvenio", "percentualBalcaoConvenio",
                        "cobrarExameBalcaoConvenio", "inscricaoEstadualConvenio",
                        "titularDependenteConvenio", "mascaraCarteiraConvenio", "contatoConvenio",
                        "obrigaMatriculaConvenio", "cepConvenio", "complementoConvenio", "enderecoConvenio",
                        "cepCobrancaConvenio", "complementoCobrancaConvenio", "enderecoCobrancaConvenio",
                        "faxConvenio", "foneConvenio", "valorFilmeConvenio", "valorCHConvenio",
                        "siteConvenio", "email2Convenio", "email1Convenio", "tipoCalculoCHConvenio",
                        "inscricaoMunicipalConvenio", "percentualBonusConvenio",
                        "senhaWebConvenio", "percentualAcrescimoConvenio",
                        "obrigaValidadeGuiaConvenio", "proibidoWebConvenio", "diasValidadeGuia",
                        "obrigaGuiaConvenio",
                        "cobrarMateriaisConvenio", "ordemFaturaConvenio", "codigoCidadeConvenio",
                        "descricaoCidadeConvenio", "estadoCidadeConvenio",
                        "codigoUsuarioGuiaConferida", "nomeUsuarioGuiaConferida",
                        "codigoExame", "descricaoExame", "sexoExame", "horaEntradaExame", "horaSaidaExame",
                        "proibidoExame", "idadeMaximaExame", "idadeMinimaExame", "tipoIdadeMaximaExame",
                        "tipoIdadeMinimaExame", "proibidoWebExame", "quantidadeAmostrasExame", "codigoSituacao",
                        "descricaoSituacao", "deveGuiaExameRequisicao", "deveGuiaRequisicao", "dataGuiaExameRequisicao",
                        "guiaExameRequisicao", "validadeGuiaExameRequisicao", "codigoPaciente", "nomePaciente",
                        "nomeSocialPaciente",
                        "dataNascimentoPaciente",
                        "sexoPaciente", "vipPaciente", "grupoSanguineoPaciente", "fatorrhPaciente", "fatorduPaciente",
                        "corPaciente", "observacaoPaciente", "dadosClinicosPaciente", "pesoPaciente", "alturaPaciente",
                        "matriculaConvenioPaciente", "titularConvenioPaciente", "profissaoPaciente",
                        "fumantePaciente",
                        "diabeticoPaciente", "rgPaciente", "cpfPaciente", "estadoCivilPaciente", "numeroFilhosPaciente",
                        "dataHoraCadastroPaciente", "dumPaciente", "faxPaciente", "celularPaciente",
                        "foneComercialPaciente",
                        "fonePaciente", "cepPaciente", "complementoPaciente", "enderecoPaciente", "emailPaciente",
                        "anomesIdadePaciente", "idadePaciente", "foneContatoPaciente", "contatoPaciente", "maePaciente",
                        "paiPaciente", "codigoCidadePaciente", "descricaoCidadePaciente", "estadoCidadePaciente",
                        "codigoBairroPaciente", "descricaoBairroPaciente", "crmMedico",
                        "conselhoMedico", "ufMedico", "nomeMedico",
                        "abreviaturaMedico", "observacaoMedico", "tipoMedico",
                        "comissaoMedico", "cepMedico", "complementoMedico",
                        "enderecoMedico", "celularMedico", "faxMedico",
                        "foneMedico", "emailMedico", "siteMedico",
                        "senhaWebMedico", "avisarPacienteExameRequisicao",
                        "valorCHExameExameRequisicaoOriginal", "tipoLogradouroPaciente",
                        "tipoLogradouroConvenio", "tipoLogradouroCobrancaConvenio", "tipoLogradouroMedico",
                        "numeroEnderecoPaciente", "numeroEnderecoConvenio", "numeroEnderecoCobrancaConvenio",
                        "numeroEnderecoMedico", "totalTaxaRequisicao", "generoPaciente"});

    /**
     * Sets up the report form: title and image, print listener, six lookup filters, two date
     * filters, the order combo, module codes and configurable fields. Every lookup filter except
     * Filial restricts its choices with "fil_codigo = " and Variaveis.filialPadrao, read once when
     * the screen is built.
     */
    public RelatorioRequisicoesConferenciaGuia() {
        montaBarraDescricao("Relatório requisições para conferir guia",
                "Listagem de requisições que ainda devem ser conferidas",
                "relatorios/rel_requisicao_conferir_guia.jpg");
        // Without this registration, pressing print on the base form would not reach
        // imprimirPressionado.
        adicionaRelatorioListener(this);
        // The Filial lookup lists every row of filiais_postocoleta (empty condition). The other
        // lookups list only the default filial's entries, even when several filiais are later
        // selected.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
                new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        // The condition is concatenated from the filial value in effect at construction time, so
        // changing Variaveis.filialPadrao afterwards does not refresh these lists.
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_SITUACAO, "Situação", "situacao", "fil_codigo = " + Variaveis.filialPadrao,
                1, new String[]{"sit_codigo", "sit_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"des_codigo", "des_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        // Both date filters are optional; the query adds a bound only for a non-null value that
        // Funcoes.verificaData accepts.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        // Index 0 makes "Cód. Exame" the default sort.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        // Both module ids come from the static getters, which imprimirPressionado also uses to
        // find the layout, so the screen's access code and the layout key stay the same number.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        // Hands campos to the configurator so it offers exactly the fields the grid fills.
        setCamposConfigurador(campos);
    }

    /**
     * Access module code, also used as rel_codigo when the layout XML is looked up. Long.parseLong
     * drops the leading zero, so "0870101600" becomes 870101600, and that is the text appended to
     * the lookup query.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0870101600");
    }

    /**
     * Configuration module code; parsed the same way, it yields 870101601.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0870101601");
    }

    /**
     * Runs the whole report when print is pressed. It builds the SELECT with every alias in
     * campos, then the FROM with its joins, the WHERE from the filters and the ORDER BY, and runs
     * it. If there are rows, it copies each into the grid, loads the layout and starts the
     * preview. Otherwise it warns that there is no data. Every outcome that does not open a
     * preview re-enables the print button. Failures are caught, logged and shown, and statements
     * and cursor are always released at the end.
     */
    @Override
    public void imprimirPressionado() {
        // Shows the busy cursor for the whole run; the final lines restore the default cursor on
        // every path, since the catch block does not rethrow.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // st runs the main query and later the layout lookup.
        Statement st = Conexao.getStatement();
        // A second statement is needed because RecepcaoUtil.verificaMultiGuias is called while the
        // main result set is still being walked. In JDBC, running another query on st would close
        // that open ResultSet and end the loop early.
        Statement st2 = Conexao.getStatement();
        try {
            // One builder is reused three times: for the report SQL, then for the layout lookup,
            // then for each comma-joined filter text. Each reuse starts with delete(0, length).
            StringBuilder buf = new StringBuilder();

            // Every "as" alias below is the name the grid later reads, so renaming an alias means
            // renaming the matching entry in campos.
            buf.append("Select ");
            buf.append("a.req_codigo as codigoRequisicao, ");
            buf.append("a.req_data as dataRequisicao, ");
            buf.append("a.req_dtfatura as dataFaturaRequisicao, ");
            buf.append("a.req_urgente as urgenteRequisicao, ");
            buf.append("a.req_dataentregaprev as dataEntregaRequisicao, ");
            buf.append("a.req_dclinicos as dadosClinicosRequisicao, ");
            buf.append("a.req_notacaixa as notaCaixaRequisicao, ");
            buf.append("a.req_obs as observacaoRequisicao, ");
            buf.append("a.req_totpago as totalPagoRequisicao, ");
            buf.append("a.req_total as totalRequisicao, ");
            buf.append("a.req_totaltaxa as totalTaxaRequisicao,");
            buf.append("a.req_horaentregaprev as horaEntregaRequisicao, ");
            buf.append("a.req_horafatura as horaFaturaRequisicao, ");
            buf.append("a.req_hora as horaRequisicao, ");
            buf.append("a.req_gestante as gestanteRequisicao, ");
            buf.append("a.req_dum as dumRequisicao, ");
            buf.append("a.req_matricula as matriculaRequisicao, ");
            buf.append("a.req_anomes as anomesIdadeRequisicao, ");
            buf.append("a.req_idade as idadeRequisicao, ");
            buf.append("a.req_avisarpaciente as avisarPacienteRequisicao, ");
            buf.append("a.req_senhaweb as senhaWebRequisicao, ");
            buf.append("a.req_titular as titularRequisicao, ");
            buf.append("a.req_altura as alturaRequisicao, ");
            buf.append("a.req_peso as pesoRequisicao, ");
            buf.append("a.req_vlracrescimo as valorAcrescimoRequisicao, ");
            buf.append("a.req_acrescimo as percentualAcrescimoRequisicao, ");
            buf.append("a.req_vlrdesconto as valorDescontoRequisicao, ");
            buf.append("a.req_desconto as percentualDescontoRequisicao, ");
            buf.append("a.req_telacoleta as coletadoRequisicao, ");
            buf.append("a.req_datarequisicao as dataAberturaRequisicao, ");
            buf.append("a.req_neonato as neonatoRequisicao, ");
            buf.append("a.req_validadeguia as validadeGuiaRequisicao, ");
            buf.append("a.req_guia as guiaRequisicao, ");
            buf.append("a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao, ");
            buf.append("a.req_complementodestino as complementoDestinoRequisicao, ");
            buf.append("a.req_quarto as quartoRequisicao, ");
            buf.append("a.req_leito as leitoRequisicao, ");
            // Columns from b (examerequisicao) vary per exam, so a requisition with several exams
            // appears on several rows with the same a.* values.
            buf.append("b.exr_situacao as situacaoExameRequisicao, ");
            buf.append("b.exr_entrpara as entregueParaExameRequisicao, ");
            buf.append("b.exr_dataassina as dataAssinaturaExameRequisicao, ");
            buf.append("b.exr_datadigita as dataDigitacaoExameRequisicao, ");
            buf.append("b.exr_datamaterial as dataColetaExameRequisicao, ");
            buf.append("b.exr_dataentreguerst as dataEntregueExameRequisicao, ");
            buf.append("b.exr_datarecoleta as dataRecoletaExameRequisicao, ");
            buf.append("b.exr_motivorecoleta as motivoRecoletaExameRequisicao, ");
            // exr_motivorecoleta is selected twice under two aliases, so both
            // motivoRecoletaExameRequisicao and justificativaMotivoRecoleta in campos get the same
            // value.
            buf.append("b.exr_motivorecoleta as justificativaMotivoRecoleta, ");
            buf.append("mr.mrc_codigo as codigoMotivoRecoleta, ");
            buf.append("mr.mrc_descricao as descricaoMotivoRecoleta, ");
            buf.append("b.exr_datarepeticao as dataRepeticaoExameRequisicao, ");
            buf.append("b.exr_dataetqtriagem as dataEtiquetaTriagemExameRequisicao, ");
            buf.append("b.exr_naofaturar as naoFaturarExameRequisicao, ");
            // A null exr_urgente is reported as false, so the report never shows an empty urgency
            // flag.
            buf.append("coalesce(b.exr_urgente, false) as urgenteExameRequisicao, ");
            buf.append("b.exr_dataimpresso as dataImpressaoExameRequisicao, ");
            buf.append("b.exr_datafatura as dataFaturaExameRequisicao, ");
            // Computes the exam's total price in the database function
            // calculaprecototalexamerequisicao from the requisition keys, the stored exam values
            // and the convenio's pricing columns. The whether-invoiced argument is true when
            // either exr_datafatura or usr_codfatura is set. The last arguments are Java values
            // written into the SQL as literals: price decimal places, the rounding setting's enum
            // ordinal, and the per-methodology flag as "true" or "false". Because the ordinal is
            // sent, reordering that enum's constants changes what the function receives.
            buf.append("calculaprecototalexamerequisicao("
                    + "a.fil_codigo, "
                    + "a.con_codigo, "
                    + "a.req_codigo, "
                    + "b.exa_codigo, "
                    + "b.mco_codigo, "
                    + "true, "
                    + "false, "
                    + "true, "
                    + "b.exr_vlrchexame, "
                    + "b.exr_vlrch, "
                    + "b.exr_valorporte, "
                    + "b.exr_valorcusto, "
                    + "b.exr_valoruco, "
                    + "b.exr_vlrbalcaoconvenio, "
                    + "b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, "
                    + "b.exr_vlrmaterial, "
                    + "b.exr_vlrbalcaoconvenio, "
                    + "d.con_precosdiferenciados, "
                    + "d.con_reajuste, "
                    + "d.con_cobrmaterial, "
                    + "d.con_percpgtomaterial, "
                    + "d.con_percpgto, "
                    + "d.con_tpcalcfatu, "
                    + "d.con_tpcalcch, "
                    + "d.con_perguntarpercbalcao, "
                    + "d.con_acrescimo, "
                    + "d.con_bonus, "
                    + "d.tpe_codigo, "
                    + "d.con_acrescimoporte, "
                    + "d.con_acrescimouco, "
                    + "d.con_descontoporte, "
                    + "d.con_descontouco, "
                    + "d.con_valorch, "
                    + ParametrosGerais.getCasasPrecoExame() + ", "
                    + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", "
                    + (ParametrosGerais.getPrecoMetodologia() ? "true" : "false")
                    + ", b.met_codigo"
                    + ") as valorTotalExameRequisicao, ");
            // Same call as above with only the sixth and seventh flags swapped (false, true
            // instead of true, false); its result is reported as valorFaturarExameRequisicao.
            buf.append("calculaprecototalexamerequisicao("
                    + "a.fil_codigo, "
                    + "a.con_codigo, "
                    + "a.req_codigo, "
                    + "b.exa_codigo, "
                    + "b.mco_codigo, "
                    + "false, "
                    + "true, "
                    + "true, "
                    + "b.exr_vlrchexame, "
                    + "b.exr_vlrch, "
                    + "b.exr_valorporte, "
                    + "b.exr_valorcusto, "
                    + "b.exr_valoruco, "
                    + "b.exr_vlrbalcaoconvenio, "
                    + "b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, "
                    + "b.exr_vlrmaterial, "
                    + "b.exr_vlrbalcaoconvenio, "
                    + "d.con_precosdiferenciados, "
                    + "d.con_reajuste, "
                    + "d.con_cobrmaterial, "
                    + "d.con_percpgtomaterial, "
                    + "d.con_percpgto, "
                    + "d.con_tpcalcfatu, "
                    + "d.con_tpcalcch, "
                    + "d.con_perguntarpercbalcao, "
                    + "d.con_acrescimo, "
                    + "d.con_bonus, "
                    + "d.tpe_codigo, "
                    + "d.con_acrescimoporte, "
                    + "d.con_acrescimouco, "
                    + "d.con_descontoporte, "
                    + "d.con_descontouco, "
                    + "d.con_valorch, "
                    + ParametrosGerais.getCasasPrecoExame() + ", "
                    + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", "
                    + (ParametrosGerais.getPrecoMetodologia() ? "true" : "false")
                    + ", b.met_codigo"
                    + ") as valorFaturarExameRequisicao, ");
            // Stored exam values are reported alongside recalculated ones: exr_vlrchexame appears
            // as the "Original" field, and calculachexamerequisicao supplies the current value
            // under valorCHExameExameRequisicao.
            buf.append("b.exr_vlrexame as valorExameExameRequisicao, ");
            buf.append("b.exr_vlrchexame as valorCHExameExameRequisicaoOriginal, ");
            buf.append("calculachexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo) as valorCHExameExameRequisicao, ");
            buf.append("b.exr_matexterno as materialExternoExameRequisicao, ");
            buf.append("b.exr_dataentregaprev as dataEntregaExameRequisicao, ");
            buf.append("b.exr_interfaciado as interfaceadoExameRequisicao, ");
            buf.append("b.exr_lotereag as loteReagenteExameRequisicao, ");
            buf.append("b.exr_quantreag as quantidadeReagenteExameRequisicao, ");
            // Same pairing for the CH value: stored exr_vlrch as the original, and
            // calculachconvenio recalculated from the same five keys.
            buf.append("b.exr_vlrch as valorCHExameRequisicaoOriginal, ");
            buf.append("calculachconvenio(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo) as valorCHExameRequisicao, ");
            buf.append("b.exr_vlrmaterial as valorMaterialExameRequisicao, ");
            buf.append("b.exr_vlrbalcaoconvenio as valorPagoBalcaoExameRequisicao, ");
            buf.append("b.exr_datamapa as dataImpressaoMapaExameRequisicao, ");
            buf.append("b.exr_codautorizacao as codigoAutorizacaoExameRequisicao, ");
            buf.append("b.exr_data as dataInsercaoExameRequisicao, ");
            buf.append("b.exr_obs as observacaoExameRequisicao, ");
            buf.append("b.exr_datacortesia as dataCortesiaExameRequisicao, ");
            buf.append("b.exr_serialreag as serialReagenteExameRequisicao, ");
            buf.append("b.exr_autorizar as autorizarExameRequisicao, ");
            // Fasting time is taken from exr_intervalojejum when present, otherwise from
            // exr_tempojejum, both formatted as HH24:MI text. If both are null the field is null.
            buf.append("CASE WHEN b.exr_intervalojejum IS NULL THEN "
                    + "TO_CHAR(b.exr_tempojejum, 'HH24:MI') "
                    + "ELSE TO_CHAR(b.exr_intervalojejum, 'HH24:MI') "
                    + "END AS tempoJejumExameRequisicao, ");
            buf.append("b.exr_descricaomaterial as descricaoMaterialInformadoExameRequisicao, ");
            buf.append("b.exr_motivoprazo as observacaoPrazoCarenciaExameRequisicao, ");
            buf.append("a.req_deveguia as deveGuiaRequisicao, ");
            buf.append("b.exr_deveguia as deveGuiaExameRequisicao, ");
            buf.append("b.exr_dataguia as dataGuiaExameRequisicao, ");
            buf.append("b.exr_guia as guiaExameRequisicao, ");
            buf.append("b.exr_validadeguia as validadeGuiaExameRequisicao,");
            buf.append(" b.exr_avisarentrega as avisarPacienteExameRequisicao, ");
            // The SQL returns an empty string for codigosMultiGuias. The row loop never reads this
            // column and computes the value from RecepcaoUtil.verificaMultiGuias instead.
            buf.append("'' as codigosMultiGuias, ");
            // The usuario table is joined under four aliases (requisition user, opening user,
            // setor user, guide-checking user), so each needs its own alias to keep the columns
            // apart.
            buf.append("usrrequisicao.usr_codigo as codigoUsuarioRequisicao, ");
            buf.append("usrrequisicao.usr_nome as nomeUsuarioRequisicao, ");
            buf.append("usrabertura.usr_codigo as codigoUsuarioAberturaRequisicao, ");
            buf.append("usrabertura.usr_nome as nomeUsuarioAberturaRequisicao, ");
            buf.append("destino.des_codigo as codigoDestino, ");
            buf.append("destino.des_descricao as descricaoDestino, ");
            buf.append("destino.des_impressora as impressoraDestino, ");
            buf.append("destino.des_naoimprimir as naoImprimirDestino, ");
            buf.append("destino.des_cep as cepDestino, ");
            buf.append("destino.des_complemento as complementoDestino, ");
            buf.append("destino.des_endereco as enderecoDestino, ");
            buf.append("destino.des_fone as foneDestino, ");
            buf.append("destino.des_enviarweb as enviarWebDestino, ");
            buf.append("ciddestino.cid_codigo as codigoCidadeDestino, ");
            buf.append("ciddestino.cid_nome as descricaoCidadeDestino, ");
            buf.append("ciddestino.cid_uf as estadoCidadeDestino, ");
            buf.append("coleta.col_codigo as codigoColeta, ");
            buf.append("coleta.col_descricao as descricaoColeta, ");
            buf.append("coleta.col_complemento as complementoColeta, ");
            buf.append("coleta.col_cep as cepColeta, ");
            buf.append("coleta.col_endereco as enderecoColeta, ");
            buf.append("coleta.col_fone as foneColeta, ");
            buf.append("cidcoleta.cid_codigo as codigoCidadeColeta, ");
            buf.append("cidcoleta.cid_nome as descricaoCidadeColeta, ");
            buf.append("cidcoleta.cid_uf as estadoCidadeColeta, ");
            buf.append("setor.set_codigo as codigoSetor, ");
            buf.append("setor.set_descricao as descricaoSetor, ");
            buf.append("setor.set_responsavel as responsavelSetor, ");
            buf.append("setor.set_sigla as siglaSetor, ");
            buf.append("setor.set_cor as corSetor, ");
            buf.append("usrsetor.usr_codigo as codigoUsuarioSetor, ");
            buf.append("usrsetor.usr_nome as nomeUsuarioSetor, ");
            buf.append("d.con_codigo as codigoConvenio, ");
            buf.append("d.con_razao as razaoSocialConvenio, ");
            buf.append("d.con_fantasia as fantasiaConvenio, ");
            buf.append("d.con_cnpjcpf as cnpjConvenio, ");
            buf.append("d.con_observ as observacaoConvenio, ");
            buf.append("d.con_tppgto as tipoPagamentoConvenio, ");
            buf.append("d.con_fatfmaterial as faturarFaltaMaterialConvenio, ");
            buf.append("d.con_descexame as habilitarDescontoConvenio, ");
            buf.append("d.con_norma as normaConvenio, ");
            buf.append("d.con_multa as multaConvenio, ");
            buf.append("d.con_mora as moraConvenio, ");
            buf.append("d.con_fatfiliais as faturarFiliaisConvenio, ");
            buf.append("d.con_nr1via as quantidade1ViaConvenio, ");
            buf.append("d.con_nrexames as numeroExamesConvenio, ");
            buf.append("d.con_viasfatura as viasFaturaConvenio, ");
            buf.append("d.con_impbloqueto as imprimirBloquetoConvenio, ");
            buf.append("d.con_nr2via as quantidade2ViaConvenio, ");
            buf.append("d.con_tpcalcfatu as tipoCalculoFaturaConvenio, ");
            // A null con_percpgto is reported as 0 here, although the price functions above
            // receive the raw column.
            buf.append("coalesce(d.con_percpgto, 0) as percentualBalcaoConvenio, ");
            buf.append("d.con_cobrexame as cobrarExameBalcaoConvenio, ");
            buf.append("d.con_inscrest as inscricaoEstadualConvenio, ");
            buf.append("d.con_titdep as titularDependenteConvenio, ");
            buf.append("d.con_maskcart as mascaraCarteiraConvenio, ");
            buf.append("d.con_contato as contatoConvenio, ");
            buf.append("d.con_informarmat as obrigaMatriculaConvenio, ");
            buf.append("d.con_cep as cepConvenio, ");
            buf.append("d.con_complemento as complementoConvenio, ");
            buf.append("d.con_endereco as enderecoConvenio, ");
            buf.append("d.con_numeroendereco as numeroEnderecoConvenio, ");
            buf.append("d.con_tipologradouroendereco as tipoLogradouroConvenio, ");
            buf.append("d.con_numeroendcobranca as numeroEnderecoCobrancaConvenio, ");
            buf.append("d.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio, ");
            buf.append("d.con_cepcobranca as cepCobrancaConvenio, ");
            buf.append("d.con_complcobranca as complementoCobrancaConvenio, ");
            buf.append("d.con_endcobranca as enderecoCobrancaConvenio, ");
            buf.append("d.con_fax as faxConvenio, ");
            buf.append("d.con_fone as foneConvenio, ");
            buf.append("d.con_valorfilme as valorFilmeConvenio, ");
            buf.append("d.con_valorch as valorCHConvenio, ");
            buf.append("d.con_site as siteConvenio, ");
            buf.append("d.con_email2 as email2Convenio, ");
            buf.append("d.con_email1 as email1Convenio, ");
            buf.append("d.con_tpcalcch as tipoCalculoCHConvenio, ");
            buf.append("d.con_inscmunic as inscricaoMunicipalConvenio, ");
            buf.append("d.con_bonus as percentualBonusConvenio, ");
            buf.append("d.con_senhaweb as senhaWebConvenio, ");
            buf.append("d.con_acrescimo as percentualAcrescimoConvenio, ");
            buf.append("d.con_validadeguia as obrigaValidadeGuiaConvenio, ");
            buf.append("d.con_proibidoweb as proibidoWebConvenio, ");
            buf.append("d.con_diasvalidade as diasValidadeGuia, ");
            buf.append("d.con_codigoguia as obrigaGuiaConvenio, ");
            buf.append("d.con_cobrmaterial as cobrarMateriaisConvenio, ");
            buf.append("d.con_ordemfatura as ordemFaturaConvenio, ");
            buf.append("cid.cid_codigo as codigoCidadeConvenio, ");
            buf.append("cid.cid_nome as descricaoCidadeConvenio, ");
            buf.append("cid.cid_uf as estadoCidadeConvenio, ");
            // Guide-checking user; the WHERE clause keeps rows where the check date or this user
            // is null, so these two fields are often empty.
            buf.append("usr.usr_codigo as codigoUsuarioGuiaConferida, ");
            buf.append("usr.usr_nome as nomeUsuarioGuiaConferida, ");
            buf.append("c.exa_codigo as codigoExame, ");
            buf.append("c.exa_descricao as descricaoExame, ");
            buf.append("c.exa_sexo as sexoExame, ");
            buf.append("c.exa_horaentrada as horaEntradaExame, ");
            buf.append("c.exa_horasaida as horaSaidaExame, ");
            buf.append("c.exa_proibido as proibidoExame, ");
            buf.append("c.exa_idademax as idadeMaximaExame, ");
            buf.append("c.exa_idademin as idadeMinimaExame, ");
            buf.append("c.exa_idademaxtipo as tipoIdadeMaximaExame, ");
            buf.append("c.exa_idademintipo as tipoIdadeMinimaExame, ");
            buf.append("c.exa_proibidoweb as proibidoWebExame, ");
            buf.append("c.exa_qtdeamostras as quantidadeAmostrasExame, ");
            buf.append("sit.sit_codigo as codigoSituacao, ");
            buf.append("sit.sit_descricao as descricaoSituacao, ");
            // Patient block; the tipo logradouro, sexo and estado civil values are converted to
            // descriptions by Tipos in the row loop, not in SQL.
            buf.append("pac.pac_codigo as codigoPaciente, pac.pac_nome as nomePaciente, pac.pac_nomesocial as nomeSocialPaciente,"
                    + " ");
            buf.append("pac.pac_datanasc as dataNascimentoPaciente, pac.pac_sexo as sexoPaciente, "
                    + "pac.pac_vip as vipPaciente,"
                    + " ");
            buf.append("pac.pac_grpsangue as grupoSanguineoPaciente, pac.pac_fatorrh as fatorrhPaciente, "
                    + "pac.pac_fatordu as fatorduPaciente, ");
            buf.append("pac.pac_cor as corPaciente, pac.pac_observ as observacaoPaciente, "
                    + "pac.pac_dadoclinico as dadosClinicosPaciente, pac.pac_peso as pesoPaciente, "
                    + "pac.pac_altura as alturaPaciente, pac.pac_matricconv as matriculaConvenioPaciente, "
                    + "pac.pac_titularconv as titularConvenioPaciente, pac.pac_profissao as profissaoPaciente, "
                    + "pac.pac_fumante as fumantePaciente, pac.pac_diabetico as diabeticoPaciente, "
                    + "pac.pac_rg as rgPaciente, pac.pac_cpf as cpfPaciente, "
                    + "pac.pac_estcivil as estadoCivilPaciente, pac.pac_numfilho as numeroFilhosPaciente, "
                    + "pac.pac_datahora as dataHoraCadastroPaciente, pac.pac_dum as dumPaciente, pac.pac_fax as "
                    + "faxPaciente, pac.pac_celular as celularPaciente, pac.pac_fonecomercial as foneComercialPaciente,"
                    + " pac.pac_fone as fonePaciente, "
                    + "pac.pac_cep as cepPaciente, pac.pac_complemento as complementoPaciente, pac.pac_endereco as "
                    + "enderecoPaciente, pac.pac_numeroendereco as numeroEnderecoPaciente, pac.pac_email as emailPaciente, "
                    + "pac.pac_tipologradouroendereco as tipoLogradouroPaciente, "
                    + "pac.pac_anomes as anomesIdadePaciente, pac.pac_idade as idadePaciente, "
                    + "pac.pac_fonecontato as foneContatoPaciente, pac.pac_nomecontato as contatoPaciente, pac.pac_mae as "
                    + "maePaciente, pac.pac_pai as paiPaciente, "
                    +
                    "cidpaciente.cid_codigo as codigoCidadePaciente, "
                    + "cidpaciente.cid_nome as descricaoCidadePaciente, cidpaciente.cid_uf as estadoCidadePaciente, "
                    + "baipaciente.bai_codigo as codigoBairroPaciente, baipaciente.bai_descricao as descricaoBairroPaciente, "
                    + "med.med_conselho as conselhoMedico, med.med_crm as crmMedico, med.med_uf as ufMedico, med.med_nome as "
                    + "nomeMedico,  "
                    + "med.med_abrev as abreviaturaMedico, med.med_observ as observacaoMedico, med.med_tipo as tipoMedico,  "
                    + "med.med_comissao as comissaoMedico, med.med_cep as cepMedico, med.med_complemento as"
                    + " complementoMedico,  "
                    + "med.med_endereco as enderecoMedico, med.med_celular as celularMedico, med.med_fax as faxMedico,  ");
            buf.append("med.med_numeroendereco as numeroEnderecoMedico, ");
            buf.append("med.med_tipologradouroendereco as tipoLogradouroMedico, ");
            buf.append("med.med_fone as foneMedico, med.med_email as emailMedico, "
                    + "med.med_site as siteMedico, med.med_senhaweb as senhaWebMedico, ");
            // Patient gender description comes from identidadegenero through the coalesced join
            // below.
            buf.append("idg.ige_descricao as generoPaciente, ");
            // Filial columns feed the CAMPOS_FILIAL part of the grid. codigoFilial is also read by
            // name in the row loop for the multi-guide lookup, so this alias must stay.
            buf.append("filial.fil_codigo as codigoFilial, "
                    + "filial.fil_descricao as descricaoFilial, "
                    + "filial.fil_cnpj as cnpjFilial, "
                    + "filial.fil_endereco as enderecoFilial, "
                    + "filial.fil_complemento as complementoFilial, "
                    + "filial.fil_cep as cepFilial, "
                    + "filial.fil_fone as foneFilial, "
                    + "filial.fil_fax as faxFilial, "
                    + "filial.fil_razaosocial as razaoSocialFilial, "
                    + "filial.fil_cnes as CNESFilial, "
                    + "cidadefilial.cid_codigo as codigoCidadeFilial, "
                    + "cidadefilial.cid_nome as descricaoCidadeFilial, "
                    + "cidadefilial.cid_uf as estadoCidadeFilial,"
                    + "bairrofilial.bai_codigo as codigoBairroFilial, "
                    + "bairrofilial.bai_descricao as descricaoBairroFilial ");

            // Requisitions are inner-joined to their exam rows, so a requisition with no
            // examerequisicao rows never appears. Every other table is a left join and may leave
            // its fields null.
            buf.append("from requisicao a ");
            buf.append("join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            // Lookup tables are left-joined on filial and code, so a missing exam, convenio,
            // doctor or situation leaves those fields null instead of dropping the row.
            buf.append("left join exames c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
            buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
            // The doctor is matched on council, registration number and state together, not on a
            // single code.
            buf.append("left join medico med on a.fil_codigo = med.fil_codigo and a.med_conselho = med.med_conselho and "
                    + "a.med_crm = med.med_crm and a.med_uf = med.med_uf ");
            // Only the exam's default setor (ese_default = true) is joined. When the Setor filter
            // is used, the condition on e.set_codigo also drops rows with no default setor,
            // because their e columns are null.
            buf.append("left join examesetor e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and e"
                    + ".ese_default = true ");
            buf.append("left join situacao sit on a.fil_codigo = sit.fil_codigo and a.sit_codigo = sit.sit_codigo ");
            buf.append("left join paciente pac on a.fil_codigo = pac.fil_codigo and a.pac_codigo = pac.pac_codigo ");
            // Patient city is resolved through the patient's filial and cid_codigo; the patient
            // bairro join that follows uses the city's filial column.
            buf.append("left join cidades cidpaciente on pac.fil_codigo = cidpaciente.fil_codigo and pac.cid_codigo = "
                    + "cidpaciente.cid_codigo ");
            buf.append("left join bairro baipaciente on cidpaciente.fil_codigo = baipaciente.fil_codigo and pac.bai_codigo "
                    + "= baipaciente.bai_codigo ");
            buf.append("left join cidades cid on d.fil_codigo = cid.fil_codigo and d.cid_codigo = cid.cid_codigo ");
            buf.append("left join bairro bai on d.fil_codigo = bai.fil_codigo and d.bai_codigo = bai.bai_codigo ");
            buf.append("left join setores setor on e.fil_codigo = setor.fil_codigo and e.set_codigo = setor.set_codigo ");
            // The four usuario joins match on usr_codigo only, without a filial column.
            buf.append("left join usuario usr on a.usr_codguiaconferida = usr.usr_codigo ");
            buf.append("left join usuario usrrequisicao on a.usr_codigo = usrrequisicao.usr_codigo ");
            buf.append("left join usuario usrabertura on a.usr_codabertura = usrabertura.usr_codigo ");
            buf.append("left join usuario usrsetor on setor.usr_codigo = usrsetor.usr_codigo ");
            buf.append("left join destino on a.fil_codigo = destino.fil_codigo and a.des_codigo = destino.des_codigo ");
            buf.append("left join coletas coleta on a.fil_codigo = coleta.fil_codigo and a.col_codigo = coleta.col_codigo ");
            buf.append("left join cidades ciddestino on destino.fil_codigo = ciddestino.fil_codigo and destino.cid_codigo "
                    + "= ciddestino.cid_codigo ");
            buf.append("left join cidades cidcoleta on coleta.fil_codigo = cidcoleta.fil_codigo and coleta.cid_codigo = "
                    + "cidcoleta.cid_codigo ");
            buf.append("left join motivorecoleta mr on b.fil_codigo = mr.fil_codigo and b.mrc_codigo = mr.mrc_codigo ");
            // A null pac_genero is treated as code 0, so those patients get whatever description
            // identidadegenero has for 0, if any.
            buf.append("left join identidadegenero idg on coalesce(pac.pac_genero, 0) = idg.ige_codigo ");
            // Filial data and its city and bairro are joined from the requisition's fil_codigo.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
            buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial"
                    + ".cid_codigo = cidadefilial.cid_codigo ");
            buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial"
                    + ".bai_codigo = bairrofilial.bai_codigo ");

            // The WHERE text is built in its own builder and appended to buf once it is complete.
            StringBuilder bufWhere = new StringBuilder(" where ");
            // With no filial selected, the report uses the default filial alone, so the filial
            // restriction is always present.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }
            // Filial codes are written without quotes; for example, a selection {"1", "3"} yields
            // " a.fil_codigo in (1, 3)".
            bufWhere.append(" a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                bufWhere.append(filiais[i]);
                if (i < filiais.length - 1) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(")");
            // Each date bound is added only when the filter has a value and Funcoes.verificaData
            // accepts it. It is written as a MM/dd/yyyy literal compared with a.req_data, and both
            // ends are inclusive.
            if (getFiltroData(FILTRO_DATA_INICIAL) != null) {
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                    bufWhere.append(" and a.req_data >= '").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL))).append("'");
                }
            }
            if (getFiltroData(FILTRO_DATA_FINAL) != null) {
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                    bufWhere.append(" and a.req_data <= '").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL))).append("'");
                }
            }
            // Convenio codes are quoted one by one; a selection {"5", "12"} yields " and
            // a.con_codigo in ('5', '12')". With nothing selected, no convenio restriction is
            // added.
            String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenios != null) {
                bufWhere.append(" and a.con_codigo in (");
                for (int i = 0; i < convenios.length; i++) {
                    bufWhere.append("'").append(convenios[i]).append("'");
                    if (i < convenios.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }
            // Situation filter, built the same way, on the requisition's sit_codigo.
            String[] situacao = getSelecionadosFiltro(FILTRO_SITUACAO, 0);
            if (situacao != null) {
                bufWhere.append(" and a.sit_codigo in (");
                for (int i = 0; i < situacao.length; i++) {
                    bufWhere.append("'").append(situacao[i]).append("'");
                    if (i < situacao.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }
            // Destination filter, built the same way, on a.des_codigo.
            String[] destinos = getSelecionadosFiltro(FILTRO_DESTINO, 0);
            if (destinos != null) {
                bufWhere.append(" and a.des_codigo in (");
                for (int i = 0; i < destinos.length; i++) {
                    bufWhere.append("'").append(destinos[i]).append("'");
                    if (i < destinos.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }
            // Collection-point filter, built the same way, on a.col_codigo.
            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coletas != null) {
                bufWhere.append(" and a.col_codigo in (");
                for (int i = 0; i < coletas.length; i++) {
                    bufWhere.append("'").append(coletas[i]).append("'");
                    if (i < coletas.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }
            // The setor filter targets e, the exam's default setor, so it selects exams rather
            // than whole requisitions.
            String[] setores = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setores != null) {
                bufWhere.append(" and e.set_codigo in (");
                for (int i = 0; i < setores.length; i++) {
                    bufWhere.append("'").append(setores[i]).append("'");
                    if (i < setores.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }
            // Rows for deleted requisitions or deleted exam rows are always excluded.
            bufWhere.append(" and a.req_excluida = false and b.exr_excluido = false ");
            // A row counts as still to be checked when the check date or the checking user is
            // missing; only when both are set does the requisition drop out.
            bufWhere.append(" and (a.req_dataguiaconferida is null or a.usr_codguiaconferida is null )");
            buf.append(bufWhere.toString());

            // Rows are grouped by convenio name, then convenio code, then requisition. The last
            // key depends on the combo: exr_ordem when "Adição Req." is chosen, otherwise
            // exa_codigo.
            buf.append(" order by ");
            buf.append(" d.con_fantasia, a.con_codigo, a.req_codigo, ");
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append(" b.exr_ordem ");
            } else {
                buf.append(" b.exa_codigo");
            }
            // Runs the report query on st; rs is reused later for the layout lookup.
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // Checking next() first lets an empty result skip the grid and the layout and go
            // straight to the warning.
            if (rs.next()) {
                // The grid's columns are exactly campos, in the same order as the values copied
                // below.
                ModeloGridTable modelo = new ModeloGridTable(campos);
                // One grid line per result row, holding one value for each entry of campos.
                do {
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Street-type codes for patient, convenio, convenio billing address and
                        // doctor are replaced by the description from
                        // Tipos.tipoLogradouroDescricao. Names are matched ignoring case.
                        if (campos[i].equalsIgnoreCase("tipoLogradouroPaciente")
                                || campos[i].equalsIgnoreCase("tipoLogradouroConvenio")
                                || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio")
                                || campos[i].equalsIgnoreCase("tipoLogradouroMedico")) {
                            o[i] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                        } else if (campos[i].equalsIgnoreCase("sexoPaciente")) {
                            o[i] = Tipos.tipoSexo(rs.getString(campos[i]));
                        } else if (campos[i].equalsIgnoreCase("estadoCivilPaciente")) {
                            o[i] = Tipos.tipoEstadoCivil(rs.getString(campos[i]));
                        } else if (campos[i].equals("codigosMultiGuias")) {
                            Integer[] filhas = RecepcaoUtil.verificaMultiGuias(st2,
                                    rs.getString("codigoFilial"),
                                    rs.getString("codigoRequisicao"), false);
                            if (filhas != null) {
                                o[i] = Arrays.toString(filhas);
                            } else {
                                o[i] = null;
                            }
                        } else if (RelatorioUtil.possuiColuna(rs, campos[i]) > -1) {
                            o[i] = rs.getObject(campos[i]);
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // The SQL builder is emptied and reused to fetch the stored layout for this
                // report.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                // The layout key is the access module code, 870101600, so layout and screen are
                // tied by that one number.
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                // With no layout row, no preview is shown and only the print button is re-enabled,
                // with no message.
                if (rs.next()) {
                    // The generator prints to the "impressoraRelatorio" local parameter, renders a
                    // preview inside panelCentro and starts it at half zoom (0.5).
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // On the success path the print button is re-enabled here, when the preview is
                    // closed, after the panel is cleared and repainted, not right after executar
                    // returns.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    // Variables the layout can show: the two dates as returned by the filter, and
                    // each list filter as plain comma-joined codes without quotes, such as "5,
                    // 12". A filter with nothing selected maps to an empty string. The filial
                    // selection is not passed.
                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    // Each list block first empties the builder so one filter's text does not run
                    // into the next.
                    buf.delete(0, buf.length());
                    if (convenios != null) {
                        for (int i = 0; i < convenios.length; i++) {
                            buf.append(convenios[i]);
                            if (i < convenios.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_CONVENIO, buf.toString());
                    buf.delete(0, buf.length());
                    if (situacao != null) {
                        for (int i = 0; i < situacao.length; i++) {
                            buf.append(situacao[i]);
                            if (i < situacao.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_SITUACAO, buf.toString());
                    buf.delete(0, buf.length());
                    if (destinos != null) {
                        for (int i = 0; i < destinos.length; i++) {
                            buf.append(destinos[i]);
                            if (i < destinos.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_DESTINO, buf.toString());
                    buf.delete(0, buf.length());
                    if (coletas != null) {
                        for (int i = 0; i < coletas.length; i++) {
                            buf.append(coletas[i]);
                            if (i < coletas.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_COLETA, buf.toString());
                    buf.delete(0, buf.length());
                    if (setores != null) {
                        for (int i = 0; i < setores.length; i++) {
                            buf.append(setores[i]);
                            if (i < setores.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_SETOR, buf.toString());
                    // The chosen order label is passed as shown in the combo, one of the two ordem
                    // texts.
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    // The layout XML, the filled grid and the variable map go to Gerador together;
                    // the layout is read from rs before rs is closed below.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    // Revalidating panelCentro makes the preview that Gerador added to it appear.
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                habilitaBotaoImprimir(true);
            }
            // Closes whichever result set rs holds last. When the layout was queried, the first
            // result set was already closed by JDBC when st ran its second query.
            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
                    "RelatorioRequisicoesConferenciaGuia");
            habilitaBotaoImprimir(true);
        }
        // Both statements are closed on every path, because the catch block does not rethrow. The
        // cursor then goes back to the default.
        Conexao.fecharStatement(st);
        Conexao.fecharStatement(st2);
        setCursor(Cursor.getDefaultCursor());
    }
}
