/*
 * Builds and shows a report of cash entries (lanctocaixa rows) linked to laboratory requisitions,
 * one report row for each requisition–entry link. The constructor registers the filter widgets,
 * some only when Acesso grants a matching permission. When print is pressed, imprimirPressionado
 * reads those widgets, checks the hour-interval rule, passes the selections to getSelect to build
 * one SQL string, and then to imprimirRelatorio to run it. imprimirRelatorio copies each result
 * row into a ModeloGridTable ordered by campos, translating coded columns through Tipos, then
 * loads the stored XML layout and hands the model and a map of filter summaries to Gerador. The
 * static CAMPO_FILTRO_DATA is written before getSelect reads it and is shared by every instance.
 */
package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Cursor;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * Extends FrmRelPadrao, which supplies the filter panel, the print button and panelCentro. The
 * constructor registers this object as its own ImprimirRelatorioListener, so imprimirPressionado
 * is where every print request starts.
 */
public class RelatorioLancamentosPorRequisicao extends FrmRelPadrao implements ImprimirRelatorioListener {
    // ordem
    private static final String[] ordem = { "Código", "Data + Hora", "Nome Paciente", "Convênio",
            "Médico", "Estação", "Usuário", "Estação + Usuário" };
    // tipo de situacao do exame
    private static final String[] situacao = { "Todas", Tipos.tipoSituacaoExame(""), Tipos.tipoSituacaoExame("T"),
            Tipos.tipoSituacaoExame("F"), Tipos.tipoSituacaoExame("R"), Tipos.tipoSituacaoExame("L"),
            Tipos.tipoSituacaoExame("C"), Tipos.tipoSituacaoExame("O"), Tipos.tipoSituacaoExame("I"),
            Tipos.tipoSituacaoExame("E"), Tipos.tipoSituacaoExame("A"), Tipos.tipoSituacaoExame("P") };

    // Filtrar por...
    private static final String[] filtrarPorData = { "Dt. lançamento", "Dt. requisição" };
    // parametros de consulta
    private static final String FILTRO_FILIAL = "filtroFilial";
    /**
     * Each FILTRO_* string is the key a widget is registered under in the constructor and read
     * back with in imprimirPressionado. Most of the same keys also name entries of the map handed
     * to Gerador, so a key has to stay identical in all of those places.
     */
    private static final String FILTRO_ESTACAO = "filtroEstacao";
    private static final String FILTRO_USUARIO = "filtroUsuario";
    private static final String FILTRO_CONTA_CORRENTE = "filtroContaCorrente";
    private static final String FILTRO_DESTINO = "filtroDestino";
    private static final String FILTRO_COLETA = "filtroColeta";
    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private static final String FILTRO_CONVENIO = "filtroConvenio";
    private static final String FILTRO_PACIENTE = "filtroPaciente";
    private static final String FILTRO_MEDICO = "filtroMedico";
    private static final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
    private static final String FILTRO_HORA_FINAL = "filtroHoraFinal";

    // ordem do relatório
    private static final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * Check box key. It switches getSelect between separate date and hour bounds and one combined
     * date-plus-time bound, and it makes all four date and hour fields mandatory in
     * imprimirPressionado.
     */
    private static final String FILTRO_INTERVALO_HORA = "intervaloHora";
    /**
     * The key text differs from the constant name. The widget is a lookup over the situacao table,
     * and its selected sit_codigo values filter a.sit_codigo in getSelect.
     */
    private static final String FILTRO_SITUACAO_CADASTRO = "filtroSituacaoRequisicao";
    /**
     * Combo key. Its index, not its label, picks the SQL date expression through
     * getCampoFiltroData and the hour expression through getCampoFiltroHora. Its label text is
     * only passed to the layout as a summary.
     */
    private static final String FILTRO_FILTRAR_POR_DATA = "filtrarPorData";
    /**
     * Check box key. When it is set, getSelect drops entries whose lcx_situacao is C, and entries
     * whose lcx_situacao is O and whose lcx_tipoorigem is V.
     */
    private static final String FILTRO_OCULTAR_CANCELADOS = "filtroOcultarCancelados";
    /**
     * Check box key. When it is set, most orderings put a.req_codigo first, and the row loop
     * replaces the SQL constant in totalPaciente with a running total.
     */
    private static final String FILTRO_QUEBRA_POR_REQUISICAO =  "filtroQuebraPorRequisicao";
    /**
     * This holds the index chosen in the date combo. getSelect passes it to getCampoFiltroHora, so
     * hour bounds read the time part matching the chosen date field.
     */
    private static int CAMPO_FILTRO_DATA = 0;
    /**
     * These are index values of the date combo. They follow the order of the filtrarPorData
     * labels: 0 for the first label and 1 for the second. Both getCampoFiltro* helpers switch on
     * them, and any index other than DATA_LANCAMENTO falls to the requisition's own date and hour
     * columns.
     */
    public static final int DATA_LANCAMENTO = 0;
    public static final int DATA_REQUISICAO = 1;

    // Acesso ao Estacao
    private static final long ACESSO_FILTRARESTACAO = Long.parseLong("0821100102");
        // Acesso ao Coleta
    private static final long ACESSO_FILTRARCOLETA  = Long.parseLong("0821100103");
        // Acesso ao Destino
    private static final long ACESSO_FILTRARDESTINO = Long.parseLong("0821100104");
        // Acesso ao Usuario
    private static final long ACESSO_FILTRARUSUARIO = Long.parseLong("0821100105");
    // campos que estarão disponíveis para configuração
    protected static final String[] campos = ArraysUtil.concatenar(
            Constantes.CAMPOS_FILIAL, new String[] {
                "codigoRequisicao", "dataRequisicao", "dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao", "dadosClinicosRequisicao",
                "notaCaixaRequisicao", "observacaoRequisicao", "totalPagoRequisicao", "totalRequisicao", "horaEntregaRequisicao",
                "horaFaturaRequisicao", "horaRequisicao", "gestanteRequisicao", "dumRequisicao", "matriculaRequisicao",
                "anomesIdadeRequisicao", "idadeRequisicao", "avisarPacienteRequisicao", "senhaWebRequisicao", "titularRequisicao",
                "alturaRequisicao", "pesoRequisicao", "valorAcrescimoRequisicao", "percentualAcrescimoRequisicao", "valorDescontoRequisicao",
                "percentualDescontoRequisicao", "coletadoRequisicao", "dataAberturaRequisicao", "neonatoRequisicao",
                "validadeGuiaRequisicao", "guiaRequisicao", "prontuarioRequisicao", "complementoDestinoRequisicao",
                "tipoUltimoPagamentoRequisicao", "quartoRequisicao", "leitoRequisicao",
                "codigoPaciente", "totalPaciente", "nomePaciente", "nomeSocialPaciente", "dataNascimentoPaciente",
                "sexoPaciente", "vipPaciente", "grupoSanguineoPaciente", "fatorrhPaciente", "fatorduPaciente", "corPaciente",
                "observacaoPaciente", "dadosClinicosPaciente", "pesoPaciente", "alturaPaciente", "matriculaConvenioPaciente",
                "titularConvenioPaciente", "profissaoPaciente", "fumantePaciente", "diabeticoPaciente", "rgPaciente",
                "cpfPaciente", "estadoCivilPaciente", "numeroFilhosPaciente", "dataHoraCadastroPaciente", "dumPaciente",
                "faxPaciente", "celularPaciente", "foneComercialPaciente", "fonePaciente", "cepPaciente", "complementoPaciente",
                "enderecoPaciente", "emailPaciente", "anomesIdadePaciente", "idadePaciente", "foneContatoPaciente",
                "contatoPaciente", "maePaciente", "paiPaciente",
                "codigoCidadePaciente", "descricaoCidadePaciente", "estadoCidadePaciente", "codigoBairroPaciente",
                "descricaoBairroPaciente", "codigoUsuarioRequisicao", "nomeUsuarioRequisicao",
                "codigoUsuarioAberturaRequisicao", "nomeUsuarioAberturaRequisicao", "codigoDestino", "descricaoDestino",
                "impressoraDestino", "naoImprimirDestino", "cepDestino", "complementoDestino", "enderecoDestino", "foneDestino",
                "enviarWebDestino",
                "codigoCidadeDestino", "descricaoCidadeDestino", "estadoCidadeDestino", "codigoBairrodestino",
                "descricaoBairrodestino", "codigoColeta", "descricaoColeta", "cepColeta", "complementoColeta", "enderecoColeta",
                "foneColeta",
                "codigoCidadeColeta", "descricaoCidadeColeta", "estadoCidadeColeta", "codigoBairroColeta", "descricaoBairroColeta",
                "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "cnpjConvenio", "tipoPagamentoConvenio",
                "faturarFaltaMaterialConvenio", "habilitarDescontoConvenio", "multaConvenio", "moraConvenio",
                "faturarFiliaisConvenio", "quantidade1ViaConvenio", "numeroExamesConvenio", "viasFaturaConvenio",
                "imprimirBloquetoConvenio", "quantidade2ViaConvenio", "tipoCalculoFaturaConvenio", "percentualBalcaoConvenio",
                "cobrarExameBalcaoConvenio", "inscricaoEstadualConvenio", "titularDependenteConvenio", "mascaraCarteiraConvenio",
                "contatoConvenio", "obrigaMatriculaConvenio", "cepConvenio", "complementoConvenio", "enderecoConvenio",
                "cepCobrancaConvenio", "complementoCobrancaConvenio", "enderecoCobrancaConvenio", "faxConvenio", "foneConvenio",
                "valorFilmeConvenio", "valorCHConvenio", "siteConvenio", "email2Convenio", "email1Convenio",
                "tipoCalculoCHConvenio", "inscricaoMunicipalConvenio", "percentualBonusConvenio", "senhaWebConvenio",
                "proibidoWebConvenio", "obrigaValidadeGuiaConvenio", "percentualAcrescimoConvenio", "obrigaGuiaConvenio",
                "diasValidadeGuia", "ordemFaturaConvenio", "cobrarMateriaisConvenio", "codigoCidadeConvenio",
                "descricaoCidadeConvenio", "estadoCidadeConvenio", "codigoBairroConvenio", "descricaoBairroConvenio",
                "crmMedico", "conselhoMedico", "ufMedico", "nomeMedico", "abreviaturaMedico", "tipoMedico", "comissaoMedico",
                "cepMedico", "complementoMedico", "enderecoMedico", "celularMedico", "faxMedico", "foneMedico", "emailMedico",
                "siteMedico", "senhaWebMedico", "codigoCidadeMedico", "descricaoCidadeMedico", "estadoCidadeMedico",
                "codigoBairroMedico", "descricaoBairroMedico", "codigoEstacao", "descricaoEstacao",

                "numeroEnderecoPaciente", "numeroEnderecoCobrancaPaciente", "numeroEnderecoConvenio", "numeroEnderecoCobrancaConvenio", "numeroEnderecoMedico",
                "tipoLogradouroPaciente", "tipoLogradouroCobrancaPaciente", "tipoLogradouroConvenio", "tipoLogradouroCobrancaConvenio", "tipoLogradouroMedico",
                "generoPaciente",
                //Campos do Lançamentos da caixa
                "codigoLanctoCaixa", "tipoLanctoCaixa","dataHoraLanctoCaixa","valorLanctoCaixa","bancoLanctoCaixa","agenciaLanctoCaixa", "documentoLanctoCaixa","obsLanctoCaixa",
                "tipoDocumentoLanctoCaixa","tipoPagamentoLanctoCaixa","numeroChequeLanctoCaixa","validadeCartaoLanctoCaixa","numeroCartaoLanctoCaixa","cartaoCreditoLanctoCaixa",
                "contaLanctoCaixa","conciliacaoLanctoCaixa","vencimentoLanctoCaixa","competenciaLanctoCaixa", "dataCanceladoLanctoCaixa","descricaoCanceladoLanctoCaixa","valorTotalLanctoCaixa","situacaoLanctoCaixa",
                "codigoUsuarioLanctoCaixa","tipoJuroLanctoCaixa","tipoOrigemLanctoCaixa", "descricaoHistoricoLanctoCaixa","sacadoLanctoCaixa",
                "nomeUsuarioCancelouLcx", "nomeUsuarioLancouLcx", "descricaoMotivoCancelamento",  "descricaoHistoricoPadrao","DescricaoContaCorrente","titularContaCorrente",
                "codigoBairroCobrancaPaciente", "descricaoBairroCobrancaPaciente",
                "codigoCidadeCobrancaPaciente", "descricaoCidadeCobrancaPaciente","estadoCidadeCobrancaPaciente",

                "razaoSocialPaciente", "cnpjPaciente", "inscricaoEstadualPaciente", "proprietarioPaciente", "sifPaciente",
                "enderecoCobrancaPaciente", "complementoCobrancaPaciente", "cepCobrancaPaciente", "foneCobrancaPaciente", "responsavelCobrancaPaciente", "motivoExclusao", "totalTaxaRequisicao"
    });

    /**
     * Construtor
     *
     */
    public RelatorioLancamentosPorRequisicao() {
        // The constructor has to finish registering every widget before printing can work, because
        // imprimirPressionado reads each key back by name. A key read for a widget that was never
        // added, such as a station filter hidden by missing access, reaches getSelect as no
        // selection.
        setName("RelatorioLancamentosPorRequisicao");

        montaBarraDescricao("Relatório de lançamentos por requisição",
                "Listagem dos lançamentos de caixa por requisição",
                "relatorios/rel_lancamento_requisicao.jpg");
        // Without this registration the print button would not call imprimirPressionado, since the
        // base class calls back through the listener.
        adicionaRelatorioListener(this);

        // The filial lookup over filiais_postocoleta has no extra where clause. Column 0
        // (fil_codigo) is what imprimirPressionado reads back, and getSelect puts those codes into
        // the a.fil_codigo in (...) list.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[] {"fil_codigo", "fil_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});

        // The station, user, destination and collection filters are shown only when
        // Acesso.getAcesso grants the matching ACESSO_* code. For station and user, an absent
        // filter still restricts the query. When the selection is null and the access is missing,
        // getSelect limits entries to Variaveis.codigoEstacao or Variaveis.login, and the summary
        // shows the same value.
        if (Acesso.getAcesso(ACESSO_FILTRARESTACAO))
            adicionaItemFiltro(FILTRO_ESTACAO, "Estação", "estacoes", "", 1, new String[] {"est_codigo", "est_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});

        // The user lookup lists only rows with usr_inativo = false, so an inactive user cannot be
        // picked even though that user's entries can still appear in the report.
        if (Acesso.getAcesso(ACESSO_FILTRARUSUARIO))
            adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, new String[] {"usr_codigo", "usr_nome"}, new String[] {"Código", "Nome"}, new int[] {70, 0});

        // This lookup, and the ones below that carry a fil_codigo clause, list rows of
        // Variaveis.filialPadrao only. That value is read when the screen is built, while the
        // report itself can cover several filiais chosen in the filial filter.
        if (Acesso.getAcesso(ACESSO_FILTRARDESTINO))
            adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] {"des_codigo", "des_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});

        if (Acesso.getAcesso(ACESSO_FILTRARCOLETA))
            adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] {"col_codigo", "col_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});

        // Convênio lookup. Column 0 (con_codigo) filters a.con_codigo, and the fantasy name is
        // shown only so the user can pick.
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] {"con_codigo", "con_fantasia"}, new String[] {"Código", "Fantasia"}, new int[] {70, 0});
        // The doctor lookup is advanced. Its key is the triple conselho, crm, uf, which
        // imprimirPressionado reads as three arrays with indices 0, 1 and 2. getSelect then
        // matches each triple against the requisition's three doctor columns together.
        adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4, new String[] { "med_conselho", "med_crm", "med_uf", "med_nome" }, new String[] { "Conselho", "Número", "UF", "Nome" }, new int[] { 70, 70, 40, 0 }, false, new int[] { 0, 1, 2 });
        // Situation lookup. The selected sit_codigo values filter a.sit_codigo, which the
        // requisition joins to situacao through a left join.
        adicionaItemFiltro(FILTRO_SITUACAO_CADASTRO, "Situação", "situacao", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] {"sit_codigo", "sit_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});

        // When Variaveis.tipoFilialPadrao equals "A" (case ignored), the patient filter is
        // labelled Empresa and shows pac_nome under a Fantasia header. Otherwise it is labelled
        // Paciente and also shows pac_nomesocial. In both cases column 0, pac_codigo, feeds the
        // a.pac_codigo condition.
        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))
            adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Empresa", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2,  new String[] { "pac_codigo", "pac_nome" }, new String[] { "Código", "Fantasia" }, new int[] { 70, 0 }, false, new int[] { 70, 0 });
        else
            adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2,  new String[] { "pac_codigo", "pac_nome", "pac_nomesocial" }, new String[] { "Código", "Nome", "Nome Social" }, new int[] { 70, 0, 0 }, false, new int[] { 70, 0 });

        // Account lookup keyed by cco_reduzido. The selections filter lcx.cco_reduzido, which is
        // the account the cash entry was posted to, not any field of the requisition.
        adicionaItemFiltro(FILTRO_CONTA_CORRENTE, "Conta Corrente", "contacorrente", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] {"cco_reduzido", "cco_conta", "cco_titular"}, new String[] {"Código", "Conta", "Titular"}, new int[] {70, 0, 0});

        // getSelect applies these dates only when Funcoes.verificaData accepts them, so an empty
        // or unreadable date leaves that side open. The exception is interval mode, where
        // imprimirPressionado requires all four fields.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");

        // The hours follow the same rule through Funcoes.verificaHora. The interval check box
        // decides whether they bound each day separately or join the dates as full instants.
        adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
        adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");

        // The default index is DATA_LANCAMENTO, so the cash entry's timestamp is the date filtered
        // on unless the user switches to the requisition date.
        adicionaFiltroCombo(FILTRO_FILTRAR_POR_DATA,"Filtra por:",filtrarPorData,DATA_LANCAMENTO);
        // Ordering combo over the ordem labels, starting at index 0 (Código). getSelect compares
        // the chosen label text with the ordem entries by equals, so editing a label in ordem
        // changes both the choice and its match.
        adicionaFiltroCombo(FILTRO_ORDEM,"Ordem:",ordem,0);
        // The three check boxes all start unchecked. By default cancelled entries are listed,
        // dates and hours are bounded separately, and no running patient total is computed.
        adicionaFiltroCheck(FILTRO_OCULTAR_CANCELADOS, "Ocultar cancelados", false);
        adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);
        adicionaFiltroCheck(FILTRO_QUEBRA_POR_REQUISICAO, "Quebra por requisição", false);

        // Access codes come from the static getters: getModuloConfigurar for configuration and
        // getModuloAcesso for opening. getModuloAcesso is also the rel_codigo used to load the
        // stored layout in imprimirRelatorio. Long.parseLong drops the leading zero of the string
        // literal.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        // campos is offered to the configurator as the fields a layout may reference. The same
        // names, in the same order, are the columns of the ModeloGridTable built for each print,
        // so the two lists always agree.
        setCamposConfigurador(campos);
    }

    /**
     * Ação disparada ao pressionar o botão imprimir do relatório.
     */
    @Override
    public void imprimirPressionado(){
        //primeiramente definimos o cursor para aguarde
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Reads every widget, validates, then builds the SQL and prints. Any exception from these
        // steps, including the SQLException declared by imprimirRelatorio, is caught below so the
        // cursor is reset and the print button is usable again.
        try{
            // pega os dados informados pelo usuário
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            // Filters hidden by missing access are still read here. getSelect and
            // imprimirRelatorio treat a null array as no selection and apply the access fallbacks
            // there.
            String[] estacao = getSelecionadosFiltro(FILTRO_ESTACAO, 0);
            String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
            String[] destino = getSelecionadosFiltro(FILTRO_DESTINO, 0);
            String[] coleta = getSelecionadosFiltro(FILTRO_COLETA, 0);
            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            // The three doctor arrays are parallel. Entry i of conselho, crm and uf together
            // identify one doctor, and both getSelect and the summary walk them with one shared
            // index.
            String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
            String[] crm = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
            String[] uf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
            // This local array hides the static situacao labels. It holds the selected sit_codigo
            // values, not display texts.
            String[] situacao = getSelecionadosFiltro(FILTRO_SITUACAO_CADASTRO, 0);
            String dataInicial = getFiltroData(FILTRO_DATA_INICIAL);
            String dataFinal = getFiltroData(FILTRO_DATA_FINAL);
            String horaInicial = getFiltroHora(FILTRO_HORA_INICIAL);
            String horaFinal = getFiltroHora(FILTRO_HORA_FINAL);
            // intervaloHora selects the combined date-plus-time comparison in getSelect. It is
            // checked first, so the validation below runs before any SQL is built.
            boolean intervaloHora = getFiltroCheck(FILTRO_INTERVALO_HORA);
            // filtrarCancelados goes both to getSelect, which applies the exclusion, and to
            // imprimirRelatorio, which only passes it to the layout as a value.
            boolean filtrarCancelados = getFiltroCheck(FILTRO_OCULTAR_CANCELADOS);
            // quebraPorRequisicao affects both the ORDER BY in getSelect and the running
            // totalPaciente computed in imprimirRelatorio.
            boolean quebraPorRequisicao = getFiltroCheck(FILTRO_QUEBRA_POR_REQUISICAO);
            String[] paciente = getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);
            String[] contaCorrente = getSelecionadosFiltro(FILTRO_CONTA_CORRENTE, 0);
            // This has to run before getSelect. The hour expression in getSelect reads this static
            // field, while the date expression is passed in as an argument built from the same
            // combo index, so both always refer to the same timestamp source.
            CAMPO_FILTRO_DATA = getFiltroComboIndice(FILTRO_FILTRAR_POR_DATA);

            // se o intervalo de hora estiver marcado, as datas e as horas inicial e final devem ser preenchidas
            if(intervaloHora && (Funcoes.textoVazio(dataInicial) || Funcoes.textoVazio(horaInicial) ||
                    Funcoes.textoVazio(dataFinal) || Funcoes.textoVazio(horaFinal))){
                // In interval mode each bound is one date plus one hour, so a missing part would
                // leave a bound without its value. Printing is refused, the user is warned, and
                // the button is enabled again so the fields can be filled in.
                Funcoes.mensagem(this, "Os campos de Data e Hora devem ser preenchidos!", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }else {
                // obtem a query
                String sql = getSelect(filiais, "", getCampoFiltroData(getFiltroComboIndice(FILTRO_FILTRAR_POR_DATA)), estacao, usuario, destino, coleta, null,
                        convenio, conselho, crm, uf, situacao, paciente, contaCorrente, dataInicial, dataFinal,horaInicial,horaFinal,getFiltroCombo(FILTRO_ORDEM).toString(),filtrarCancelados,intervaloHora,
                        quebraPorRequisicao
                );

                // gera o relatório
                imprimirRelatorio(this, panelCentro, sql, filiais, estacao, usuario, destino, coleta, null, convenio, conselho, crm, uf, situacao, paciente, contaCorrente, dataInicial, dataFinal,horaInicial,horaFinal,getFiltroCombo(FILTRO_ORDEM).toString(),filtrarCancelados, quebraPorRequisicao,new Runnable()
                {
                    // acaoFechar is given to Gerador as its close action. It empties panelCentro,
                    // where the preview was placed, and re-enables printing.
                    @Override
                    public void run()
                    {
                        // limpa o panelCentro e habilita o botao imprimir
                        panelCentro.removeAll();
                        // The repaint after removeAll makes the emptied panel redraw at once
                        // instead of still showing the closed preview.
                        panelCentro.repaint();
                        habilitaBotaoImprimir(true);
                    }
                },new Runnable()
                {
                    // acaoFimRelatorio runs only when the query returns no rows. No preview was
                    // opened, so there is no close action to re-enable the button, and this does
                    // it instead.
                    @Override
                    public void run()
                    {
                        // Only the button is restored here, because nothing was added to
                        // panelCentro.
                        habilitaBotaoImprimir(true);
                    }
                });
            }
        }catch(Exception ex)
        {
            // mostra a mensagem de erro
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace() );
            // On error the button is re-enabled. The cursor reset after the catch runs on both the
            // normal and the error path.
            habilitaBotaoImprimir(true);
        }
        // restaura o cursor
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Monta o modelo com os dados da consulta e executa o relatório.
     *
     * @param pai
     *            - Tela de pai
     * @param panel
     *            - Panel de centro
     * @param sql
     *            - Comando sql
     * @param filiais
     *            - O codigo da filial
     * @throws SQLException
     */
    private void imprimirRelatorio(
            Component pai,
            JPanel panel,
            String sql,
            String[] filiais,
            String[] estacoes,
            String[] usuarios,
            String[] destinos,
            String[] coletas,
            String[] cids,
            String[] convenios,
            String[] medicosConselho,
            String[] medicosCrm,
            String[] medicosUF,
            String[] situacao,
            String[] pacientes,
            String[] contaCorrente,
            String dataInicial,
            String dataFinal,
            String horaInicial,
            String horaFinal,
            String ordemSelecionada,
            boolean filtrarCancelados,
            boolean quebraPorRequisicao,
            Runnable acaoFechar,
            Runnable acaoFimRelatorio) throws SQLException {

        // cria um objeto statement
        Statement st = Conexao.getStatement();
        // Runs sql, fills a model from every row and shows the layout stored under
        // getModuloAcesso(). The filter arrays are not used for querying here; they only become
        // readable summaries in the map passed to Gerador. When there are no rows, the user is
        // warned and acaoFimRelatorio runs instead.
        Statement st2 = Conexao.getStatement();

        // One buffer is reused for the layout query and for every summary string, so it is cleared
        // with delete(0, length) before each new use.
        StringBuilder buf = new StringBuilder();

        // executa o comando sql
        ResultSet rs = Conexao.executeQuery(st, sql);

        // se existir algum registro então exibe o relatório
        if (rs.next()) {
            // monta o modelo de tabela que será passado para Gerador
            ModeloGridTable modelo = new ModeloGridTable(campos);

            // paciente and pacienteAnterior hold the patient codes of the current and previous
            // row, and totalPaciente carries the running total across rows. The total adds up only
            // over consecutive rows with the same code. For example, codes 7, 7, 9, 7 with row
            // totals 10, 20, 5, 30 give 10, 30, 5, 30.
            Integer paciente = 0;
            int pacienteAnterior = 0;
            BigDecimal totalPaciente = new BigDecimal(0);
            // This is a do/while because rs.next() was already called once to test for data. A
            // plain while loop would skip the first row.
            do {
                // monta uma linha do modelo
                Object[] o = new Object[campos.length];
                // Columns follow campos exactly. A field for which RelatorioUtil.possuiColuna
                // reports a negative result stays null in the row. Selected SQL columns not in
                // campos, such as codigoSituacao or the ResponsavelRequisicao group, never reach
                // the model.
                for (int i = 0; i < campos.length; i++) {
                    // se possui coluna entao
                    if (RelatorioUtil.possuiColuna(rs, campos[i]) >= 0) {
                        // se e logradouro
                        if (campos[i].equalsIgnoreCase("tipoLogradouroPaciente")
                                || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaPaciente")
                                || campos[i].equalsIgnoreCase("tipoLogradouroConvenio")
                                || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio")
                                || campos[i].equalsIgnoreCase("tipoLogradouroMedico")) {
                            // recupera a descricao do logradouro
                            o[i] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                        }
                        // se e tipo medico
                        else if (campos[i].equals("tipoMedico")) {
                            // recupera o tipo de medico
                            o[i] = Tipos.tipoMedico(rs.getString(campos[i]));
                        }
                        // se e idade
                        else if (campos[i].equals("anomesIdadeRequisicao")
                                || campos[i].equals("anomesIdadePaciente")) {
                            // recupera o tipo de idade
                            o[i] = Tipos.tipoIdade(rs.getString(campos[i]));
                        }
                        // se e sexo
                        else if (campos[i].equals("sexoPaciente") || campos[i].equals("sexoExame")) {
                            // recupera o tipo de sexo
                            o[i] = Tipos.tipoSexo(rs.getString(campos[i]));
                        }
                        // se e cor
                        else if (campos[i].equals("corPaciente")) {
                            // recupera o tipo de cor
                            o[i] = Tipos.tipoCor(rs.getString(campos[i]));
                        }
                        // se e fumante
                        else if (campos[i].equalsIgnoreCase("fumantePaciente")) {
                            // recupera o tipo fumante e diabetico
                            o[i] = Tipos.tipoFumanteDiabetico(rs.getString(campos[i]));
                        }
                        // se e diabetico
                        else if (campos[i].equalsIgnoreCase("diabeticoPaciente")) {
                            // recupera o tipo fumantte e diabetico
                            o[i] = Tipos.tipoFumanteDiabetico(rs.getString(campos[i]));
                        }
                        // se e estado civil
                        else if (campos[i].equals("estadoCivilPaciente")) {
                            // recupera o tipo de estado civil
                            o[i] = Tipos.tipoEstadoCivil(rs.getString(campos[i]));
                        }
                        // se e tipo de pagamento do convenio
                        else if (campos[i].equals("tipoPagamentoConvenio")) {
                            // recupera o tipo de pagamento
                            o[i] = Tipos.tipoPagamento(rs.getString(campos[i]));
                        }
                        // se e tipo de calculo da fatura do convenio
                        else if (campos[i].equals("tipoCalculoFaturaConvenio")) {
                            // recupera o tipo de calculo
                            o[i] = Tipos.tipoCalculoFatura(rs.getString(campos[i]));
                        }
                        // se e titular dependente
                        else if (campos[i].equals("titularDependenteConvenio")) {
                            // recupera o tipo de titular ou dependente
                            o[i] = Tipos.tipoTitularDependente(rs.getString(campos[i]));
                        }
                        // se e o tipo do calculo da ch
                        else if (campos[i].equals("tipoCalculoCHConvenio")) {
                            // retorna o tipo do calculo da ch do convenio
                            o[i] = Tipos.tipoCalculoCH(rs.getString(campos[i]));
                        }
                        // se e o tipo de ultimo pagamento
                        else if (campos[i].equals("tipoUltimoPagamentoRequisicao")) {
                            // retorna o tipo de ultimo pagamento
                            o[i] = Tipos.tipoPagamento(rs.getString(campos[i]));
                        }
                        // se e o tipo do pagamento
                        else if (campos[i].equals("tipoPagamentoLanctoCaixa")){
                            // retorna o tipo de pagamento
                            o[i] = Tipos.tipoPagamento(rs.getString(campos[i]));
                        }
                        else if (campos[i].equals("situacaoLanctoCaixa")){
                            // retorna a situacao do lancamento
                            o[i] = Tipos.tipoSituacaoLancamento(rs.getString(campos[i]));
                        }
                        // se e o tipo do lancto caixa
                        else if (campos[i].equals("tipoLanctoCaixa")){
                            // retorna o tipo de lancamento caixa
                            o[i] = Tipos.tipoLancamentoCaixa(rs.getString(campos[i]));
                        }
                        // se é o tipo documento do lançamento caixa
                        else if (campos[i].equals("tipoDocumentoLanctoCaixa")){
                            // retorna o tipo documento do lancto caixa
                            o[i] = Tipos.tipoDocumento(rs.getString(campos[i]));
                        }
                        // se é a origem do lanctocaixa
                        else if (campos[i].equals("tipoOrigemLanctoCaixa")){
                            // retorna a origem do lanctocaixa
                            o[i] = Tipos.tipoOrigemLancamento(rs.getString(campos[i]));
                        }
                        else if (campos[i].equals("codigoPaciente")){
                            // codigoPaciente is stored raw and also drives the running total. The
                            // previous code moves into pacienteAnterior before the new one is
                            // read. Under JDBC, getInt returns 0 for a SQL null.
                            o[i] = rs.getObject(campos[i]);
                            pacienteAnterior = paciente;
                            paciente = rs.getInt(campos[i]);
                        }
                        else if (campos[i].equals("totalPaciente") && quebraPorRequisicao == true){
                            // paciente is an Integer and is unboxed here, so the codes are
                            // compared by value. codigoPaciente comes before totalPaciente in
                            // campos, so paciente holds this row and pacienteAnterior the previous one.
                            if (paciente != pacienteAnterior){
                                // This is the first row of a new patient run, so the total
                                // restarts at this row's totalRequisicao, scaled to two decimals
                                // with HALF_UP. For example, a total of 10.5 is stored as 10.50.
                                totalPaciente = new BigDecimal(rs.getDouble("totalRequisicao")).setScale(2, RoundingMode.HALF_UP);
                            }
                            else{
                                // Same patient code as the previous row, so this row's
                                // totalRequisicao is added to the running total and the sum is
                                // kept at two decimals.
                                totalPaciente = totalPaciente.add(rs.getBigDecimal("totalRequisicao")) .setScale(2, RoundingMode.HALF_UP);
                            }

                            // When the break option is off, this branch is not taken and the final
                            // else copies the constant 0 that getSelect selects as totalPaciente.
                            o[i] = totalPaciente;
                        }
                        else {
                            // recupera a informacao
                            o[i] = rs.getObject(campos[i]);
                        }
                    }
                }
                // adiciona uma linha o modelo
                modelo.addLine(o);
            } while (rs.next());

            // monta o sql
            buf.delete(0, buf.length());
            // The stored layout XML is looked up by the same code that opens the report. If no row
            // exists, the method ends without showing a preview or running either action.
            buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
            buf.append(getModuloAcesso());
            // The same Statement is reused for a second query. This is possible because the row
            // loop has finished, and under JDBC a new executeQuery closes the previous ResultSet,
            // so rs now points at the layout row.
            rs = Conexao.executeQuery(st, buf.toString());

            // se existir o registro então carrega o xml na tabela
            if (rs.next()) {
                // Gera o relatório
                Gerador gerador = new Gerador(
                        ParametrosLocais.getParametro("impressoraRelatorio"));
                // The preview is placed inside the panel passed in (panelCentro), at half zoom,
                // instead of printing straight to the printer named by the impressoraRelatorio
                // local parameter.
                gerador.setPai(panel);
                gerador.setPreVisualizar(true);
                gerador.setZoomPreVisualizar(0.50f);

                // The close action is optional. Only a non-null Runnable is installed, so callers
                // may pass null.
                if (acaoFechar != null){
                    gerador.setAcaoFechar(acaoFechar);
                }

                // var carries filter values to the layout as named values, keyed by the same
                // FILTRO_* constants as the widgets. Some entries are raw values (booleans, date
                // and hour texts), and the rest are comma-joined selections.
                Map<String, Object> var = new HashMap<String, Object>();
                // adiciona a ordenacao
                var.put(FILTRO_ORDEM, ordemSelecionada);
                // The label text of the date combo is stored, not its index, so the layout can
                // print which date the filter applied to.
                var.put(FILTRO_FILTRAR_POR_DATA,getFiltroCombo(FILTRO_FILTRAR_POR_DATA).toString());
                var.put(FILTRO_OCULTAR_CANCELADOS,filtrarCancelados);
                var.put(FILTRO_DATA_INICIAL,dataInicial);
                var.put(FILTRO_DATA_FINAL,dataFinal);
                var.put(FILTRO_HORA_INICIAL,horaInicial);
                var.put(FILTRO_HORA_FINAL,horaFinal);
                var.put(FILTRO_QUEBRA_POR_REQUISICAO,quebraPorRequisicao);

                // limpa o buffer
                buf.delete(0, buf.length());
                // verifica se estacoes nao e nulo e imprime o resumo do filtro
                if (estacoes != null){
                    // Joins the selected codes with ", ". For example, {"1", "4"} becomes "1, 4".
                    for (int i = 0; i < estacoes.length; i++)
                    {
                        buf.append(estacoes[i]);
                        if (i < estacoes.length - 1)
                            buf.append(", ");
                    }
                }
                else if (!Acesso.getAcesso(ACESSO_FILTRARESTACAO))
                    buf.append(Variaveis.codigoEstacao);
                // When no station is selected and the user lacks ACESSO_FILTRARESTACAO, the
                // summary shows Variaveis.codigoEstacao, matching the restriction getSelect
                // applies. With the access and no selection it stays empty, meaning all stations.
                var.put(FILTRO_ESTACAO, buf.toString());
                // limpa o buffer
                buf.delete(0, buf.length());

                // verifica se usuario nao e nulo e imprime o resumo do filtro
                if (usuarios != null){
                    for (int i = 0; i < usuarios.length; i++) {
                        buf.append(usuarios[i]);
                        if (i < usuarios.length - 1)
                            buf.append(", ");
                    }
                }else if (!Acesso.getAcesso(ACESSO_FILTRARUSUARIO))
                    buf.append(Variaveis.login);
                // Same rule for users: with no selection and no ACESSO_FILTRARUSUARIO, the summary
                // shows Variaveis.login, the value getSelect compares lcx.usr_codigo with.
                var.put(FILTRO_USUARIO, buf.toString());
                // limpa o buffer
                buf.delete(0, buf.length());

                // verifica se destino nao e nulo e imprime o resumo do filtro
                if (destinos != null) {
                    for (int i = 0; i < destinos.length; i++) {
                        buf.append(destinos[i]);
                        if (i < destinos.length - 1)
                            buf.append(", ");
                    }
                }
                // The destination, collection, convênio, patient, account and situation summaries
                // have no fallback. An unselected filter gives an empty string in the map.
                var.put(FILTRO_DESTINO, buf.toString());
                // limpa o buffer
                buf.delete(0, buf.length());

                // verifica se coleta nao e nulo e imprime o resumo do filtro
                if (coletas != null) {
                    for (int i = 0; i < coletas.length; i++) {
                        buf.append(coletas[i]);
                        if (i < coletas.length - 1)
                            buf.append(", ");
                    }
                }
                var.put(FILTRO_COLETA, buf.toString());
                // limpa o buffer
                buf.delete(0, buf.length());

                // verifica se convenio nao e nulo e imprime o resumo do filtro
                if (convenios != null) {
                    for (int i = 0; i < convenios.length; i++) {
                        buf.append(convenios[i]);
                        if (i < convenios.length - 1)
                            buf.append(", ");
                    }
                }
                var.put(FILTRO_CONVENIO, buf.toString());
                // limpa o buffer
                buf.delete(0, buf.length());

                // verifica se paciente nao e nulo e imprime o resumo do filtro
                if (pacientes != null) {
                    for (int i = 0; i < pacientes.length; i++) {
                        buf.append(pacientes[i]);
                        if (i < pacientes.length - 1)
                            buf.append(", ");
                    }
                }
                var.put(FILTRO_PACIENTE, buf.toString());

                // limpa o buffer
                buf.delete(0, buf.length());

                // verifica se a conta corrente nao e nulo e imprime o resumo do filtro
                if (contaCorrente != null) {
                    for (int i = 0; i < contaCorrente.length; i++) {
                        buf.append(contaCorrente[i]);
                        if (i < contaCorrente.length - 1)
                            buf.append(", ");
                    }
                }
                var.put(FILTRO_CONTA_CORRENTE, buf.toString());

                // limpa o buffer
                buf.delete(0, buf.length());

                // verifica se medicosCrm e medicosUF nao e nulo e imprime o resumo do filtro
                if (medicosCrm != null && medicosUF != null) {
                    // Each doctor is written as conselho, ": ", crm and the uf in parentheses. For
                    // example, conselho "X", crm "123" and uf "Y" become "X: 123(Y)".
                    // medicosConselho must be at least as long as medicosCrm because it is indexed
                    // by the same i.
                    for (int i = 0; i < medicosCrm.length; i++) {
                        buf.append(medicosConselho[i]).append(": ");
                        buf.append(medicosCrm[i]);
                        buf.append("(");
                        buf.append(medicosUF[i]);
                        buf.append(")");
                        if (i < medicosCrm.length - 1)
                            buf.append(", ");
                    }
                }
                // This summary lists every selected doctor, even when getSelect added no doctor
                // condition because the count went over the advanced-filter limit.
                var.put(FILTRO_MEDICO, buf.toString());

                // limpa o buffer
                buf.delete(0, buf.length());

                // verifica se situacao nao e nulo e imprime o resumo do filtro
                if (situacao != null) {
                    for (int i = 0; i < situacao.length; i++) {
                        buf.append(situacao[i]);
                        if (i < situacao.length - 1)
                            buf.append(", ");
                    }
                }
                // The situation summary shows sit_codigo values, since the selection was read from
                // lookup column 0.
                var.put(FILTRO_SITUACAO_CADASTRO, buf.toString());

                // chama o metodo para executar o relatório
                gerador.executar(rs.getString("rel_xml"), modelo, var);
                // revalida o panel
                panel.revalidate();
            }
        }else{
            // mostra mensagem de não existe registros
            Funcoes.mensagem(pai, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
            // executa a acao de fim do relatorio
            if (acaoFimRelatorio != null)
                acaoFimRelatorio.run();
        }
        // fecha o statment
        Conexao.fecharStatement(st, st2);
    }
    /**
     * Obtém a string com o select
     *
     * @param filiais
     *            - O valor do filtro filial
     * @param whereAdicional
     *            - O cláusula WHERE adicional
     * @return
     */
    private static String getSelect(
            String[] filiais,
            String whereAdicional,
            String filtrarPorData,
            String[] estacoes,
            String[] usuarios,
            String[] destinos,
            String[] coletas,
            String[] cids,
            String[] convenios,
            String[] medicosConselho,
            String[] medicosCrm,
            String[] medicosUF,
            String[] situacoes,
            String[] pacientes,
            String[] contaCorrente,
            String dataInicial,
            String dataFinal,
            String horaInicial,
            String horaFinal,
            String ordemSelecionada,
            boolean filtrarCancelados,
            Boolean intervaloHora,
            boolean quebraPorRequisicao)
    {
        // StringBuilder para montar o comando sql
        StringBuilder buf = new StringBuilder("select ");

        // adiciona os campos da tabela requisição
        buf.append("a.req_codigo as codigoRequisicao, ");
        // Builds one SELECT string: a column list whose aliases match the names in campos, the
        // joins, a where clause from the filters, then ORDER BY. Every user value placed inside
        // quotes first goes through escapaTexto. whereAdicional is appended as given.
        // filtrarPorData here is the SQL date expression from getCampoFiltroData, not the static
        // label array of the same name.
        buf.append("a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, ");
        buf.append("a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,  ");
        buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_notacaixa as notaCaixaRequisicao, ");
        // totalRequisicao is also read by name in the row loop to build the running patient total,
        // so this alias must stay unchanged.
        buf.append("a.req_obs as observacaoRequisicao, a.req_totpago as totalPagoRequisicao, a.req_total as totalRequisicao,  a.req_totaltaxa as totalTaxaRequisicao, ");
        buf.append("a.req_horaentregaprev as horaEntregaRequisicao, a.req_horafatura as horaFaturaRequisicao, ");
        buf.append("a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, ");
        buf.append("a.req_matricula as matriculaRequisicao, a.req_anomes as anomesIdadeRequisicao, a.req_idade as idadeRequisicao, ");
        buf.append("a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao,  ");
        buf.append("a.req_titular as titularRequisicao, a.req_altura as alturaRequisicao, a.req_peso as pesoRequisicao,  ");
        buf.append("a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_acrescimo as percentualAcrescimoRequisicao, ");
        buf.append("a.req_vlrdesconto as valorDescontoRequisicao, a.req_desconto as percentualDescontoRequisicao, ");
        buf.append("a.req_telacoleta as coletadoRequisicao, a.req_datarequisicao as dataAberturaRequisicao, ");
        buf.append("a.req_neonato as neonatoRequisicao, a.req_validadeguia as validadeGuiaRequisicao,  ");
        // The raw code in tipoUltimoPagamentoRequisicao becomes a description through
        // Tipos.tipoPagamento in the row loop.
        buf.append("a.req_guia as guiaRequisicao, a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao, ");
        buf.append("a.req_complementodestino as complementoDestinoRequisicao, a.req_motivoExclusao as motivoExclusao,");
        buf.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, ");

        // LANÇAMENTOS DA CAIXA
        buf.append("lcx.lcx_codigo as codigoLanctoCaixa, ");
        // The raw type code is kept here and turned into text by Tipos.tipoLancamentoCaixa in the
        // row loop. The same lcx_tipo also sets the sign of valorLanctoCaixa below.
        buf.append("lcx.lcx_tipo as tipoLanctoCaixa, ");
        buf.append("lcx.lcx_datahora as DataHoraLanctoCaixa, ");
        // The amount is signed by type. For example, type 'C' with 50.00 stays 50.00, and any
        // other type with 50.00 becomes -50.00, so summing this column nets credits against the
        // other entries. lcx_valortotal below is left unsigned.
        buf.append("(case when lcx.lcx_tipo = 'C' then lcx.lcx_valor else lcx.lcx_valor*-1 end) as valorLanctoCaixa, ");
        buf.append("lcx.lcx_banco as bancoLanctoCaixa, ");
        buf.append("lcx.lcx_agencia as agenciaLanctoCaixa, ");
        buf.append("lcx.lcx_documento as documentoLanctoCaixa, ");
        buf.append("lcx.lcx_obs as obsLanctoCaixa, ");
        buf.append("lcx.lcx_tipodocumento as tipoDocumentoLanctoCaixa, ");
        buf.append("lcx.lcx_tipopagamento as tipoPagamentoLanctoCaixa, ");
        buf.append("lcx.lcx_nrcheque as numeroChequeLanctoCaixa, ");
        buf.append("lcx.lcx_validadecartao as validadeCartaoLanctoCaixa, ");
        buf.append("lcx.lcx_nrcartao as numeroCartaoLanctoCaixa, ");
        buf.append("lcx.lcx_cartaocredito as cartaoCreditoLanctoCaixa, ");
        buf.append("lcx.lcx_conta as contaLanctoCaixa, ");
        buf.append("lcx.lcx_conciliacao as conciliacaoLanctoCaixa, ");
        buf.append("lcx.lcx_vencimento as vencimentoLanctoCaixa, ");
        buf.append("lcx.lcx_competencia as competenciaLanctoCaixa, ");
        buf.append("lcx.lcx_datacancelado as dataCanceladoLanctoCaixa, ");
        buf.append("lcx.lcx_descricaocancelado as descricaoCanceladoLanctoCaixa, ");
        buf.append("lcx.lcx_valortotal as valorTotalLanctoCaixa, ");
        // lcx_situacao is also the column the hide-cancelled option tests, and it is shown as text
        // through Tipos.tipoSituacaoLancamento.
        buf.append("lcx.lcx_situacao as situacaoLanctoCaixa, ");
        buf.append("lcx.lcx_tipojuro as tipoJuroLanctoCaixa, ");
        buf.append("lcx.lcx_tipoorigem as tipoOrigemLanctoCaixa, ");
        buf.append("lcx.lcx_descricaohistorico as descricaoHistoricoLanctoCaixa, ");
        buf.append("lcx.lcx_sacado as sacadoLanctoCaixa, ");
        // codigoEstacaoLanctoCaixa, codigoMotivoCancelamentoLanctoCaixa,
        // historicoPadraoLanctoCaixa and codigoContaLanctoCaixa are not in campos, so only the
        // joined descriptions below reach the model. codigoUsuarioLanctoCaixa is in campos and
        // does.
        buf.append("lcx.est_codigo as codigoEstacaoLanctoCaixa, ");
        buf.append("lcx.mov_codigo as codigoMotivoCancelamentoLanctoCaixa, ");
        buf.append("lcx.hpa_codigo as historicoPadraoLanctoCaixa, ");
        buf.append("lcx.usr_codigo as codigoUsuarioLanctoCaixa, ");
        buf.append("lcx.cco_reduzido as codigoContaLanctoCaixa, ");
        // Two aliases of usuario: usrcanlcx resolves the user who cancelled the entry and usrlanct
        // the user who posted it. Both are left joins, so a missing user leaves the name null
        // without dropping the row.
        buf.append("usrcanlcx.usr_nome as nomeUsuarioCancelouLcx, ");
        buf.append("usrlanct.usr_nome as nomeUsuarioLancouLcx, ");
        buf.append("mov.mov_descricao as descricaoMotivoCancelamento, ");
        buf.append("hpa.hpa_descricao as descricaoHistoricoPadrao, ");
        buf.append("cco.cco_conta as DescricaoContaCorrente, ");
        buf.append("cco.cco_titular as titularContaCorrente, ");

        // adiciona os campos da tabela paciente
        buf.append("paciente.pac_codigo as codigoPaciente, paciente.pac_nome as nomePaciente, ");
        buf.append("paciente.pac_nomesocial as nomeSocialPaciente, ");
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
        buf.append("paciente.pac_endereco as enderecoPaciente, paciente.pac_numeroendereco as numeroEnderecoPaciente, paciente.pac_email as emailPaciente, ");
        buf.append("paciente.pac_tipologradouroendereco as tipoLogradouroPaciente, ");
        buf.append("paciente.pac_anomes as anomesIdadePaciente, paciente.pac_idade as idadePaciente, ");
        buf.append("paciente.pac_fonecontato as foneContatoPaciente, paciente.pac_nomecontato as contatoPaciente, ");
        buf.append("paciente.pac_mae as maePaciente, paciente.pac_pai as paiPaciente, ");
        buf.append("cidpaciente.cid_codigo as codigoCidadePaciente, cidpaciente.cid_nome as descricaoCidadePaciente, ");
        // 0 as totalPaciente makes sure the column exists, so the row loop's possuiColuna test
        // passes. With the break option on, the loop replaces the 0 with the running total.
        buf.append("cidpaciente.cid_uf as estadoCidadePaciente, 0 as totalPaciente, ");
        buf.append("baipaciente.bai_codigo as codigoBairroPaciente, baipaciente.bai_descricao as descricaoBairroPaciente, ");

        // adiciona os campos da tabela usuario
        buf.append("usrrequisicao.usr_codigo as codigoUsuarioRequisicao, usrrequisicao.usr_nome as nomeUsuarioRequisicao, ");
        // The requisition user comes from an inner join and the opening user from a left join, so
        // only the latter can be null.
        buf.append("usrabertura.usr_codigo as codigoUsuarioAberturaRequisicao, usrabertura.usr_nome as nomeUsuarioAberturaRequisicao, ");

        // adiciona os campos da tabela destino
        buf.append("destino.des_codigo as codigoDestino, destino.des_descricao as descricaoDestino,  ");
        buf.append("destino.des_impressora as impressoraDestino, destino.des_naoimprimir as naoImprimirDestino,  ");
        buf.append("destino.des_cep as cepDestino, destino.des_complemento as complementoDestino, ");
        buf.append("destino.des_endereco as enderecoDestino, destino.des_fone as foneDestino, ");
        buf.append("destino.des_enviarweb as enviarWebDestino,  ");
        buf.append("ciddestino.cid_codigo as codigoCidadeDestino, ciddestino.cid_nome as descricaoCidadeDestino, ");
        buf.append("ciddestino.cid_uf as estadoCidadeDestino, ");
        buf.append("baidestino.bai_codigo as codigoBairroDestino, baidestino.bai_descricao as descricaoBairroDestino, ");

        // adiciona os campos da tabela coletas
        buf.append("coleta.col_codigo as codigoColeta, coleta.col_descricao as descricaoColeta,  ");
        buf.append("coleta.col_cep as cepColeta, coleta.col_complemento as complementoColeta, ");
        buf.append("coleta.col_endereco as enderecoColeta, coleta.col_fone as foneColeta, ");
        buf.append("cidcoleta.cid_codigo as codigoCidadeColeta, cidcoleta.cid_nome as descricaoCidadeColeta, ");
        buf.append("cidcoleta.cid_uf as estadoCidadeColeta, ");
        buf.append("baicoleta.bai_codigo as codigoBairroColeta, baicoleta.bai_descricao as descricaoBairroColeta, ");

        // adiciona os campos da tabela convenios
        buf.append("convenio.con_codigo as codigoConvenio, convenio.con_razao as razaoSocialConvenio,  ");
        buf.append("convenio.con_fantasia as fantasiaConvenio, convenio.con_cnpjcpf as cnpjConvenio,  ");
        buf.append("convenio.con_tppgto as tipoPagamentoConvenio, ");
        buf.append("convenio.con_fatfmaterial as faturarFaltaMaterialConvenio, convenio.con_descexame as habilitarDescontoConvenio,  ");
        buf.append("convenio.con_multa as multaConvenio, ");
        buf.append("convenio.con_mora as moraConvenio, convenio.con_fatfiliais as faturarFiliaisConvenio, ");
        buf.append("convenio.con_nr1via as quantidade1ViaConvenio, convenio.con_nrexames as numeroExamesConvenio,  ");
        buf.append("convenio.con_viasfatura as viasFaturaConvenio, convenio.con_impbloqueto as imprimirBloquetoConvenio,  ");
        buf.append("convenio.con_nr2via as quantidade2ViaConvenio, convenio.con_tpcalcfatu as tipoCalculoFaturaConvenio,  ");
        // A null con_percpgto is reported as 0 instead of null.
        buf.append("coalesce(convenio.con_percpgto, 0) as percentualBalcaoConvenio, convenio.con_cobrexame as cobrarExameBalcaoConvenio, ");
        buf.append("convenio.con_inscrest as inscricaoEstadualConvenio, convenio.con_titdep as titularDependenteConvenio, ");
        buf.append("convenio.con_maskcart as mascaraCarteiraConvenio, convenio.con_contato as contatoConvenio, ");
        buf.append("convenio.con_informarmat as obrigaMatriculaConvenio, convenio.con_cep as cepConvenio,  ");
        buf.append("convenio.con_complemento as complementoConvenio, convenio.con_endereco as enderecoConvenio,  ");
        buf.append("convenio.con_numeroendereco as numeroEnderecoConvenio, convenio.con_tipologradouroendereco as tipoLogradouroConvenio, ");
        buf.append("convenio.con_cepcobranca as cepCobrancaConvenio, convenio.con_complcobranca as complementoCobrancaConvenio,  ");
        buf.append("convenio.con_endcobranca as enderecoCobrancaConvenio, convenio.con_fax as faxConvenio, ");
        buf.append("convenio.con_numeroendcobranca as numeroEnderecoCobrancaConvenio, convenio.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio, ");
        buf.append("convenio.con_fone as foneConvenio, convenio.con_valorfilme as valorFilmeConvenio,  ");
        buf.append("convenio.con_valorch as valorCHConvenio, convenio.con_site as siteConvenio, ");
        buf.append("convenio.con_email2 as email2Convenio, convenio.con_email1 as email1Convenio,  ");
        buf.append("convenio.con_tpcalcch as tipoCalculoCHConvenio, convenio.con_inscmunic as inscricaoMunicipalConvenio,  ");
        buf.append("convenio.con_bonus as percentualBonusConvenio, convenio.con_senhaweb as senhaWebConvenio,  ");
        buf.append("convenio.con_acrescimo as percentualAcrescimoConvenio, ");
        buf.append("convenio.con_proibidoweb as proibidoWebConvenio, convenio.con_validadeguia as obrigaValidadeGuiaConvenio,  ");
        buf.append("convenio.con_codigoguia as obrigaGuiaConvenio, convenio.con_diasvalidade as diasValidadeGuia,  ");
        buf.append("convenio.con_ordemfatura as ordemFaturaConvenio, convenio.con_cobrmaterial as cobrarMateriaisConvenio, ");
        buf.append("cidconvenio.cid_codigo as codigoCidadeConvenio, cidconvenio.cid_nome as descricaoCidadeConvenio,  ");
        buf.append("cidconvenio.cid_uf as estadoCidadeConvenio, ");
        buf.append("baiconvenio.bai_codigo as codigoBairroConvenio, baiconvenio.bai_descricao as descricaoBairroConvenio, ");

        // adiciona os campos da tabela medico
        buf.append("medico.med_conselho as conselhoMedico, medico.med_crm as crmMedico, medico.med_uf as ufMedico, medico.med_nome as nomeMedico,  ");
        buf.append("medico.med_abrev as abreviaturaMedico, ");
        buf.append("medico.med_tipo as tipoMedico,  ");
        buf.append("medico.med_comissao as comissaoMedico, medico.med_cep as cepMedico, medico.med_complemento as complementoMedico,  ");
        buf.append("medico.med_endereco as enderecoMedico, medico.med_celular as celularMedico, medico.med_fax as faxMedico,  ");
        buf.append("medico.med_numeroendereco as numeroEnderecoMedico, medico.med_tipologradouroendereco as tipoLogradouroMedico, ");
        buf.append("medico.med_fone as foneMedico, medico.med_email as emailMedico, medico.med_site as siteMedico, medico.med_senhaweb as senhaWebMedico, ");
        buf.append("cidmedico.cid_codigo as codigoCidadeMedico, cidmedico.cid_nome as descricaoCidadeMedico, cidmedico.cid_uf as estadoCidadeMedico,  ");
        buf.append("baimedico.bai_codigo as codigoBairroMedico, baimedico.bai_descricao as descricaoBairroMedico, ");

        // adiciona os campos da tabela estacoes
        buf.append("a.est_codigo as codigoEstacao, estacoes.est_descricao as descricaoEstacao, ");

        // campo prontuario
        buf.append("a.req_prontuario as prontuarioRequisicao, ");

        // adiciona os campos da tabela situação
        buf.append("sit.sit_codigo as codigoSituacao, ");
        // The situation code and description are selected but are not in campos, so they stay out
        // of the model. The situation filter acts on a.sit_codigo instead.
        buf.append("sit.sit_descricao as descricaoSituacao, ");

        // campos da tabela pacientescontatos
        buf.append("paccontatos.pco_nome as nomeResponsavelRequisicao_, ");
        // The pacientescontatos aliases end with an underscore, which keeps them apart from the
        // entidade aliases below. Neither group is in campos.
        buf.append("paccontatos.pco_cargo as cargoResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_email as emailResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_fone as foneResponsavelRequisicao_, ");

        // campos da tabela entidade
        buf.append("ent.ent_fantasia as nomeResponsavelRequisicao, ");
        // Responsible-party data comes from entidade through a.ent_codigo. It is a left join, so
        // requisitions without an entity keep all their other columns.
        buf.append("ent.ent_cargo as cargoResponsavelRequisicao, ");
        buf.append("ent.ent_email as emailResponsavelRequisicao, ");
        buf.append("ent.ent_fone as foneResponsavelRequisicao, ");
        buf.append("ent.ent_razaosocial as razaoSocialResponsavelRequisicao, ");
        buf.append("ent.ent_endereco as enderecoResponsavelRequisicao, ");
        buf.append("ent.ent_numeroendereco as numeroEnderecoResponsavelRequisicao, ");
        buf.append("ent.ent_tipologradouroendereco as tipoLogradouroResponsavelRequisicao, ");
        buf.append("ent.ent_complemento as complementoResponsavelRequisicao, ");
        buf.append("ent.ent_cep as cepResponsavelRequisicao, ");
        buf.append("ent.ent_cpfcnpj as cpfCnpjResponsavelRequisicao, ");

        // descricao da cidade da entidade
        buf.append("cidentidade.cid_nome as descricaoCidadeResponsavelRequisicao, ");
        buf.append("cidentidade.cid_uf as estadoCidadeResponsavelRequisicao, ");

        // descricao do bairro da entidade
        buf.append("baientidade.bai_descricao as descricaoBairroResponsavelRequisicao, ");

        // Códigos / Descrições da cobranca do paciente

        buf.append("paciente.bai_codigocobranca as codigoBairroCobrancaPaciente, ");
        // The billing district and city codes are read straight from paciente, and their
        // descriptions come from separate joins on the billing columns.
        buf.append("baicobranca.bai_descricao as descricaoBairroCobrancaPaciente, ");
        buf.append("paciente.cid_codigocobranca as codigoCidadeCobrancaPaciente, ");
        buf.append("cidcobranca.cid_nome as descricaoCidadeCobrancaPaciente, ");
        buf.append("cidcobranca.cid_uf as estadoCidadeCobrancaPaciente, ");

        // Campos que diferenciam o paciente analitico do sintetico
        buf.append("paciente.pac_razaosocial as razaoSocialPaciente, ");
        // These patient company fields are listed in campos and filled whether or not the patient
        // lookup is labelled Empresa.
        buf.append("paciente.pac_cnpj as cnpjPaciente, ");
        buf.append("paciente.pac_ie as inscricaoEstadualPaciente, ");
        buf.append("paciente.pac_proprietario as proprietarioPaciente, ");
        buf.append("paciente.pac_sif as sifPaciente, ");
        buf.append("paciente.pac_enderecocobranca as enderecoCobrancaPaciente, ");
        buf.append("paciente.pac_numeroenderecocobranca as numeroEnderecoCobrancaPaciente, ");
        buf.append("paciente.pac_tipologradouroendcobranca as tipoLogradouroCobrancaPaciente, ");
        buf.append("paciente.pac_complementocobranca as complementoCobrancaPaciente, ");
        buf.append("paciente.pac_cepcobranca as cepCobrancaPaciente, ");
        buf.append("paciente.pac_fonecobranca as foneCobrancaPaciente, ");
        buf.append("paciente.pac_responsavelcobranca as responsavelCobrancaPaciente, ");

        // Identidade de gênero
        buf.append("idg.ige_descricao as generoPaciente, ");

        //Campos da filial
        buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

        // tabelas envolvidas a cláusula FROM da query
        buf.append("from requisicao a ");
        // The FROM clause starts at requisicao. The inner joins to paciente, convenios, medico,
        // the requisition user, destino and coletas drop any requisition lacking one of those
        // rows. Most joins also match fil_codigo so codes are compared within one filial.
        buf.append("join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
        buf.append("join convenios convenio on a.fil_codigo = convenio.fil_codigo and a.con_codigo = convenio.con_codigo ");
        // The doctor is identified by the three columns conselho, crm and uf, the same triple the
        // doctor filter compares.
        buf.append("join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
        buf.append("join usuario usrrequisicao on a.usr_codigo = usrrequisicao.usr_codigo ");
        // The opening user, situation and station are optional, so left joins keep requisitions
        // that lack them.
        buf.append("left join usuario usrabertura on a.usr_codabertura = usrabertura.usr_codigo ");
        buf.append("left join situacao sit on a.fil_codigo = sit.fil_codigo and a.sit_codigo = sit.sit_codigo ");
        buf.append("join destino on a.fil_codigo = destino.fil_codigo and a.des_codigo = destino.des_codigo ");
        buf.append("join coletas coleta on a.fil_codigo = coleta.fil_codigo and a.col_codigo = coleta.col_codigo ");
        buf.append("left join estacoes on a.est_codigo = estacoes.est_codigo ");
        // Each city and district join matches both fil_codigo and the code of its owner (convenio,
        // medico, destino, coleta, paciente). Each owner has its own alias so the columns don't
        // collide.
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
        // The contact join needs filial, patient and pco_codigo together, so only the contact
        // named on the requisition is picked, and the row count stays the same.
        buf.append("left join pacientescontatos paccontatos on a.fil_codigo = paccontatos.fil_codigo and a.pac_codigo = paccontatos.pac_codigo  and a.pco_codigo = paccontatos.pco_codigo ");
        buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");

        // Joins a tabela cidade e Bairro do paciente- para cobranca
        buf.append("left join cidades cidcobranca on paciente.fil_codigo = cidcobranca.fil_codigo and paciente.cid_codigocobranca = cidcobranca.cid_codigo ");
        buf.append("left join bairro baicobranca on paciente.fil_codigo = baicobranca.fil_codigo and paciente.bai_codigocobranca = baicobranca.bai_codigo ");

        // joins as tabelas cidades e bairros da entidade
        buf.append("left join cidades cidentidade on ent.fil_codigo = cidentidade.fil_codigo and ent.cid_codigo = cidentidade.cid_codigo ");
        buf.append("left join bairro baientidade on ent.fil_codigo = baientidade.fil_codigo and ent.bai_codigo = baientidade.bai_codigo ");

        //Join da requisição com os lancamentos da caixa
        buf.append("left join requisicaolanctocaixa rlc on a.fil_codigo = rlc.fil_codigo  and  a.req_codigo  = rlc.req_codigo ");
        // requisicaolanctocaixa links requisitions to entries. A requisition with n links gives n
        // rows. With no link, the lcx columns are null, and the mandatory condition after the date
        // filters (lcx.lcx_codigo is not null, together with a.req_excluida = false) removes such
        // rows, along with excluded requisitions.
        buf.append("left join lanctocaixa lcx on rlc.fil_codigo = lcx.fil_codigo  and  rlc.lcx_codigo = lcx.lcx_codigo ");
        buf.append("left join usuario usrcanlcx on lcx.fil_codigo = usrcanlcx.fil_codigo and lcx.usr_codcancelado = usrcanlcx.usr_codigo ");
        buf.append("left join usuario usrlanct on lcx.fil_codigo = usrlanct.fil_codigo  and lcx.usr_codigo = usrlanct.usr_codigo ");
        // The cancellation reason, standard history and current account all join by the entry's
        // own codes, so their descriptions describe the entry, not the requisition.
        buf.append("left join motivoscancelamentos mov on lcx.fil_codigo = mov.fil_codigo and lcx.mov_codigo = mov.mov_codigo ");
        buf.append("left join historicopadrao hpa on lcx.fil_codigo = hpa.fil_codigo and lcx.hpa_codigo = hpa.hpa_codigo ");
        buf.append("left join contacorrente cco on lcx.fil_codigo = cco.fil_codigo and lcx.cco_reduzido = cco.cco_reduzido ");

        //Identidade de gênero
        buf.append("left join identidadegenero idg on coalesce(paciente.pac_genero, 0) = idg.ige_codigo ");
        // The filial and its city and district are left-joined and feed the filial columns that
        // Constantes.CAMPOS_FILIAL contributes at the start of campos.
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

        // With no filial selected, the query falls back to Variaveis.filialPadrao alone.
        if (filiais == null)
            filiais = new String[] { Variaveis.filialPadrao };

        // Builds a quoted IN list. For example, filiais {"1", "2"} gives where a.fil_codigo in
        // ('1', '2').
        buf.append("where a.fil_codigo in (");
        for (int i = 0; i < filiais.length; i++) {
            // Each code is escaped before quoting, so a quote inside a value stays part of the
            // literal.
            buf.append("'").append(escapaTexto(filiais[i])).append("'");
            if (i < filiais.length - 1)
                buf.append(", ");
        }
        buf.append(") ");

        // se nao for nulo entao adiciona mais esse filtro
        if (!Funcoes.textoVazio(whereAdicional))
            buf.append(" and ").append(whereAdicional);

        // verifica se estacoes nao e nulo e monta o sql
        if (estacoes != null){
            // A selected station filters a.est_codigo, the station of the requisition.
            buf.append(" and a.est_codigo in (");
            for (int i = 0; i < estacoes.length; i++){
                buf.append("'").append(escapaTexto(estacoes[i])).append("'");
                if (i < estacoes.length - 1)
                    buf.append(", ");
            }
            buf.append(")");
        }
        else if (!Acesso.getAcesso(ACESSO_FILTRARESTACAO)){
            // The access fallback compares lcx.est_codigo, the station of the entry, with
            // Variaveis.codigoEstacao, which is appended without quotes.
            buf.append(" and lcx.est_codigo = ");
            buf.append(Variaveis.codigoEstacao);
        }

        // verifica se usuarios nao e nulo e monta query
        if (usuarios != null){
            // A selected user filters lcx.usr_codigo, the user who posted the entry, not the user
            // on the requisition.
            buf.append(" and lcx.usr_codigo in (");
            for (int i = 0; i < usuarios.length; i++){
                buf.append("'").append(escapaTexto(usuarios[i])).append("'");
                if (i < usuarios.length - 1)
                    buf.append(", ");
            }
            buf.append(")");
        }else if (!Acesso.getAcesso(ACESSO_FILTRARUSUARIO)){
            // The fallback compares the posting user with the login, converted with
            // String.valueOf, escaped and quoted.
            buf.append(" and lcx.usr_codigo= '");
            buf.append(escapaTexto(String.valueOf(Variaveis.login)));
            buf.append("'");
        }

        // verifica se destinos nao e nulo e monta o sql
        if (destinos != null) {
            // Destination, collection and convênio selections each add an IN list on the
            // requisition's own column. A null array adds nothing, so every value passes.
            buf.append(" and a.des_codigo in (");
            for (int i = 0; i < destinos.length; i++) {
                buf.append("'").append(escapaTexto(destinos[i])).append("'");
                if (i < destinos.length - 1)
                    buf.append(", ");
            }
            buf.append(")");
        }

        // verifica se coletas nao e nulo e monta o sql
        if (coletas != null) {
            buf.append(" and a.col_codigo in (");
            for (int i = 0; i < coletas.length; i++) {
                buf.append("'").append(escapaTexto(coletas[i])).append("'");
                if (i < coletas.length - 1)
                    buf.append(", ");
            }
            buf.append(")");
        }

        // verifica se convenios nao e nulo e monta o sql
        if (convenios != null) {
            buf.append(" and a.con_codigo in (");
            for (int i = 0; i < convenios.length; i++) {
                buf.append("'").append(escapaTexto(convenios[i])).append("'");
                if (i < convenios.length - 1)
                    buf.append(", ");
            }
            buf.append(")");
        }

        // verifica se situacoes nao e nulo e monta o sql
        if (situacoes != null && situacoes.length > 0) {
            // Situations also skip an empty array, so a non-null array with no entries adds no
            // condition here.
            buf.append(" and a.sit_codigo in (");
            for (int i = 0; i < situacoes.length; i++) {
                buf.append("'").append(escapaTexto(situacoes[i])).append("'");
                if (i < situacoes.length - 1)
                    buf.append(", ");
            }
            buf.append(")");
        }

        // verifica se pacientes não é nulo e monta o sql
        if (pacientes != null) {
            // The patient filter uses a.pac_codigo, the code read from lookup column 0.
            buf.append(" and a.pac_codigo in (");
            for (int i = 0; i < pacientes.length; i++) {
                buf.append("'").append(escapaTexto(pacientes[i])).append("'");
                if (i < pacientes.length - 1)
                    buf.append(", ");
            }
            buf.append(")");
        }

        // verifica se contaCorrente não é nulo e monta o sql
        if (contaCorrente != null) {
            // Account selections filter lcx.cco_reduzido, the account the entry was posted to.
            buf.append(" and lcx.cco_reduzido in (");
            for (int i = 0; i < contaCorrente.length; i++) {
                buf.append("'").append(escapaTexto(contaCorrente[i])).append("'");
                if (i < contaCorrente.length - 1)
                    buf.append(", ");
            }
            buf.append(")");
        }

        // verifica se medicosCrm e medicosUF nao e nulo e monta o sql
        if (medicosCrm != null && medicosUF != null && medicosCrm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
            // The doctor condition is added only when the number of doctors is at most
            // ParametrosGerais.getQuantidadeMaximoFiltroAvancado(). With more, no doctor condition
            // is added. Each doctor becomes a bracketed triple joined by or. For example, two
            // doctors give and ((triple one) or (triple two)).
            buf.append(" and (");
            for (int i = 0; i < medicosCrm.length; i++) {
                buf.append("(a.med_conselho = '").append(escapaTexto(medicosConselho[i])).append("' and a.med_crm = '").append(escapaTexto(medicosCrm[i])).append("' and a.med_uf = '").append(escapaTexto(medicosUF[i])).append("')");
                if (i < medicosCrm.length - 1)
                    buf.append(" or ");
            }
            buf.append(")");
        }

        // adiciona os filtros de data inicial e final
        if(intervaloHora == false)
        {
            // Dates are written as MM/dd/yyyy literals. Each bound is added only when its text
            // passes Funcoes.verificaData, so one bound can be set alone.
            if (dataInicial != null && Funcoes.verificaData(dataInicial)) {
                buf.append(" and ").append(filtrarPorData).append(" >= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", dataInicial));
                buf.append("'");
            }
            // The final bound is inclusive. Because the lanctocaixa date is cast to date, entries
            // at any hour of the final day are kept.
            if (dataFinal != null && Funcoes.verificaData(dataFinal)) {
                buf.append(" and ").append(filtrarPorData).append(" <= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", dataFinal));
                buf.append("'");
            }
            // se horaInicial não for nulo e for uma hora valida
            if(horaInicial != null && Funcoes.verificaHora(horaInicial)){
                // Hour bounds are checked apart from the date bounds, so they select the same time
                // window on every day in the range. For example, 08:00 to 12:00 over five days
                // keeps only morning entries on each of those days. The hour expression is taken
                // from CAMPO_FILTRO_DATA, which follows the date combo selection.
                buf.append(" and ").append(getCampoFiltroHora(CAMPO_FILTRO_DATA)).append(" >= '");
                // The hour text goes into the literal as typed, after escaping, with no
                // reformatting.
                buf.append(escapaTexto(horaInicial));
                buf.append("'");
            }
            // se horaFinal não for nulo e for uma hora valida
            if(horaFinal != null && Funcoes.verificaHora(horaFinal)){
                // Like the date bounds, the final hour is inclusive and is added only if
                // Funcoes.verificaHora accepts it.
                buf.append(" and ").append(getCampoFiltroHora(CAMPO_FILTRO_DATA)).append(" <= '");
                buf.append(escapaTexto(horaFinal));
                buf.append("'");
            }
        }else
        {
            //busca se a data+hora for maior ou igual a data hora inicial e menor ou igual a data hora final
            buf.append(" and ((").append(filtrarPorData).append(" + ");
            buf.append(getCampoFiltroHora(CAMPO_FILTRO_DATA)).append(") >= '");
            buf.append(escapaTexto(Funcoes.formataData("yyyy-MM-dd",dataInicial))).append(" ");
            buf.append(escapaTexto(horaInicial));
            buf.append("') and ((");
            buf.append(filtrarPorData).append(" + ");
            buf.append(getCampoFiltroHora(CAMPO_FILTRO_DATA)).append(") <= '");
            buf.append(escapaTexto(Funcoes.formataData("yyyy-MM-dd",dataFinal))).append(" ");
            buf.append(escapaTexto(horaFinal));
            buf.append("')");
        }
        //Filtra necessariamente por requisições com lancamentos da caixa, desconsiderando as excluidas
        buf.append(" and a.req_excluida = false and lcx.lcx_codigo is not null ");

        // With the option set, rows whose lcx_situacao is C, or is O with lcx_tipoorigem V, are
        // removed. This is applied after the date filters and the mandatory entry checks.
        if (filtrarCancelados)
            buf.append(" and not (lcx.lcx_situacao = '").append("C").append("' or ").append("(lcx.lcx_situacao = '").append("O").append("' and ").append("lcx.lcx_tipoorigem = '").append("V").append("')) ");

        // monta a ordenacao
        buf.append(" order by ");
        // For Nome Paciente the order is patient name, then requisition, then entry. No later
        // branch matches this label, so nothing else is added.
        if(ordemSelecionada != null && ordemSelecionada.equals(ordem[2])){
            // se por nome do paciente
            buf.append(" paciente.pac_nome, a.req_codigo, lcx.lcx_codigo ");
        }

        // With the break option, this prefix makes a.req_codigo the first sort key, so all rows of
        // one requisition sit together before the chosen order applies.
        String quebrarRequisicao = quebraPorRequisicao ? " a.req_codigo, " : "";

        // Código, or no label, orders by requisition then entry. Requisition already leads, so the
        // break prefix is not needed.
        if (ordemSelecionada == null || ordemSelecionada.equals(ordem[0])){
            buf.append("a.req_codigo, lcx.lcx_codigo ");
        }
        else if(ordemSelecionada != null && ordemSelecionada.equals(ordem[1])){
            // Data + Hora orders by the date expression alone, for example cast( lcx.lcx_datahora
            // as date) for index 0. No entry code is added as a tiebreak here.
            buf.append(quebrarRequisicao).append(filtrarPorData);
        }
        else if(ordemSelecionada != null && ordemSelecionada.equals(ordem[3])){
            // Convênio and Médico sort by upper-cased names, so case does not change their order,
            // and then by entry code.
            buf.append(quebrarRequisicao).append(" upper(convenio.con_fantasia) ,lcx.lcx_codigo ");
        }
        else if(ordemSelecionada != null && ordemSelecionada.equals(ordem[4])){
            buf.append(quebrarRequisicao).append(" upper(medico.med_nome) ,lcx.lcx_codigo");
        }
        else if (ordemSelecionada != null && ordemSelecionada.equals(ordem[5])){
            // Estação and Usuário sort by the requisition's station and user codes, not the
            // entry's, and then by entry code.
            buf.append(quebrarRequisicao).append(" a.est_codigo , lcx.lcx_codigo");
        }else if (ordemSelecionada != null && ordemSelecionada.equals(ordem[6])){
            buf.append(quebrarRequisicao).append(" a.usr_codigo ,lcx.lcx_codigo");
        }else if (ordemSelecionada != null && ordemSelecionada.equals(ordem[7])){
            // Estação + Usuário groups by station, then user, then entry, with the break prefix
            // first when the option is set.
            buf.append(quebrarRequisicao).append(" a.est_codigo, a.usr_codigo ,lcx.lcx_codigo");
        }

        // retorna o comando sql
        return buf.toString();
    }
    /**
     * Duplica as aspas simples de um valor usado dentro de um literal sql
     *
     * @param valor
     *            - Valor do literal
     * @return Valor com as aspas duplicadas
     */
    private static String escapaTexto(String valor) {
        // Single quotes are doubled so a value stays inside its SQL literal. For example, d'agua
        // becomes d''agua. A null input is returned as null.
        return valor == null ? null : valor.replace("'", "''");
    }
    /**
     * Pega o campo de filtro por data
     *
     * @param tipoFiltroData
     *            - Tipo do campo filtro por data
     * @return Campo da data
     */
    private static String getCampoFiltroData(int tipoFiltroData) {
        // Index DATA_LANCAMENTO gives the lanctocaixa timestamp cast to date, and any other index
        // gives a.req_data. The result is put into the SQL as is, for the date bounds, the
        // interval sum and the Data + Hora order.
        String retorno;
        switch (tipoFiltroData) {
            case DATA_LANCAMENTO:
                // The cast drops the time part, so the date bounds compare whole days instead of
                // instants.
                retorno = "cast( lcx.lcx_datahora as date)";

                break;
            // Data de requisição
            default:
                retorno = "a.req_data";
        }
        return retorno;
    }

    /**
     * Pega o campo de filtro por hora
     *
     * @param campoDataFiltro
     *            - Tipo do campo filtro por hora
     * @return Campo da hora
     */
    private static String getCampoFiltroHora(int campoDataFiltro) {
        // This is the hour counterpart of getCampoFiltroData. It is chosen by the static
        // CAMPO_FILTRO_DATA, and any index other than DATA_LANCAMENTO gives a.req_hora.
        String retorno;
        switch (campoDataFiltro) {
            case DATA_LANCAMENTO:
                // Casting the same timestamp to time lets the hour bounds and the interval sum use
                // the time part of the entry that the date part came from.
                retorno = "cast( lcx.lcx_datahora as time)";
                break;
            // Hora de requisição
            default:
                retorno = "a.req_hora";
        }
        return retorno;
    }
    /**
     * Retorna o código do acesso que abre o relatório.
     * @return long
     */
    public static long getModuloAcesso()
    {
        //devolve o acesso que vai abrir o relatório
        return Long.parseLong("0822600200");
    }
    /**
     * Retorna o código do acesso de configuração do relatório.
     * @return long
     */
    public static long getModuloConfigurar()
    {
        //devolve o acesso que vai configurar o relatório
        return Long.parseLong("0822600201");
    }
}
