/*
 * Lists accounts receivable and payable in one of four layouts: general, by nota fiscal, by
 * cadastro or by due date. The layout is chosen by the constructor argument. The constructor
 * registers filter widgets on the FrmRelPadrao base and registers itself as the print listener.
 * When print is pressed, imprimirPressionado turns the filter values into one SQL query and loads
 * each row into a ModeloGridTable whose columns are the names in campos, summing receivable and
 * payable totals along the way. It then reads the report layout from relatoriosistema, keyed by
 * the module access code, and passes layout, grid model and a parameter map to Gerador for
 * preview. tipoRelatorio is fixed at construction and steers the title, the nota fiscal joins, the
 * ordering and the module codes.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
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
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * One screen class serves all four layouts. Every variant-specific decision is an if-chain on
 * tipoRelatorio, so a new variant must be added to each chain: title, joins, select list, ordering
 * and both module-code methods.
 */
public class RelatorioReceberPagar extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Labels of the Ordem combo. Order matters because the selected index is reused to pick the
     * matching column in CAMPOSBANCOORDEM. The three "(sem tipo)" labels are compared by their
     * exact text when the ORDER BY is built.
     */
    private final String[] ordem = new String[]{"Documento", "Código", "Data + Hora", "Usuário", "Vencimento", "Cadastro", "Cód (sem tipo)", "Doc (sem tipo)", "Venc (sem tipo)"};
    /**
     * Sort columns parallel to ordem by index. For example, "Usuário" is index 3, so ",
     * a.usr_codigo" is appended to the ORDER BY. Index 5 ("Cadastro") is empty because that choice
     * is never appended; it is applied in memory on fantasiaCadastro after the rows are loaded.
     * Entries 6 to 8 repeat columns 1, 0 and 4; only the rpg_tipo key placed before them differs.
     */
    private final String[] CAMPOSBANCOORDEM = new String[]{"rpg_numerodocumento", "rpg_codigo", "rpg_dataHora", "usr_codigo", "rpg_vencimento", "", "rpg_codigo", "rpg_numerodocumento", "rpg_vencimento"};
    /**
     * Only offered and read when tipoRelatorio is TIPO_CLIENTE. Index 0 groups the rows by
     * fantasiaCadastro; any other choice groups them by codigoCadastro.
     */
    private final String[] ordemAgrupamento = new String[]{"Nome/Fantasia", "Código"};
    /**
     * Situation labels, matched by text in imprimirPressionado. Index 0 is a combined A+Q choice
     * and index 1 covers every code. Indices 2 to 13 each map to one code in exactly this order
     * (A, Q, L, G, E, R, V, T, S, N, P, F). Reordering this array without changing the matching
     * else-if chain would filter on the wrong code.
     */
    private final String[] situacao = new String[]{Tipos.tipoSituacaoReceberPagar("A") + " e " + Tipos.tipoSituacaoReceberPagar("Q"), "Todas", Tipos.tipoSituacaoReceberPagar("A"), Tipos.tipoSituacaoReceberPagar("Q"), Tipos.tipoSituacaoReceberPagar("L"), Tipos.tipoSituacaoReceberPagar("G"), Tipos.tipoSituacaoReceberPagar("E"), Tipos.tipoSituacaoReceberPagar("R"), Tipos.tipoSituacaoReceberPagar("V"), Tipos.tipoSituacaoReceberPagar("T"), Tipos.tipoSituacaoReceberPagar("S"), Tipos.tipoSituacaoReceberPagar("N"), Tipos.tipoSituacaoReceberPagar("P"), Tipos.tipoSituacaoReceberPagar("F")};
    /**
     * Index 0 applies no type filter, index 1 filters rpg_tipo = 'P', and any other label filters
     * 'R'.
     */
    private final String[] tipo = new String[]{"Todos", Tipos.tipoReceberPagar("P"), Tipos.tipoReceberPagar("R")};
    /**
     * Index 0 applies no filter; indices 1 to 6 map to rpg_tipocadastro codes U, F, C, R, P and O
     * in that order.
     */
    private final String[] tipoCadastro = new String[]{"Todos", Tipos.tipoCadastro("U"), Tipos.tipoCadastro("F"), Tipos.tipoCadastro("C"), Tipos.tipoCadastro("R"), Tipos.tipoCadastro("P"), Tipos.tipoCadastro("O")};
    /**
     * Index 0 applies no filter. Index 1 maps to B, 2 to D and 4 to A; index 3 is reached through
     * the final else and maps to C.
     */
    private final String[] tipoDocumento = new String[]{"Todos", Tipos.tipoDocumento("B"), Tipos.tipoDocumento("D"), Tipos.tipoDocumento("C"), Tipos.tipoDocumento("A")};
    /**
     * Labels of the date-column combo, parallel by index to CAMPOSDATABANCO. Choosing
     * "Competência" (index 1) makes both date bounds compare a.rpg_competencia.
     */
    private final String[] CAMPOSDATA = new String[]{"Vencimento", "Competência", "Cadastro"};
    /**
     * Columns that the date bounds are applied to, picked by the Campo Data combo index. Each is
     * cast to date in the WHERE clause.
     */
    private final String[] CAMPOSDATABANCO = new String[]{"rpg_vencimento", "rpg_competencia", "rpg_datahora"};
    /**
     * Filter keys identify the widgets on the base form. Every one except FILTRO_PREVIA_ABERTO is
     * also used as a parameter name in the map sent to the report layout, so renaming a value
     * changes what the layout receives.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_USUARIO = "filtroUsuario";
    private final String FILTRO_SERIE = "filtroSerie";
    private final String FILTRO_DATA_INI = "filtroDataInicial";
    private final String FILTRO_DATA_FIM = "filtroDataFinal";
    private final String FILTRO_SITUACAO = "filtroSituacao";
    private final String FILTRO_TIPO_CADASTRO = "filtroTipoCadastro";
    /**
     * imprimirPressionado also reads this combo through the literal "ordemRelatorio", so this
     * value and those literals must stay equal.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_TIPO = "filtroTipo";
    private final String FILTRO_TIPO_DOCUMENTO = "filtroTipoDocumento";
    private final String FILTRO_NUMERO_DOCUMENTO = "filtroNumeroDocumento";
    private final String FILTRO_VALOR_INICIAL = "filtroValorInicial";
    private final String FILTRO_VALOR_FINAL = "filtroValorFinal";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_ENTIDADE = "filtroEntidade";
    private final String FILTRO_PACIENTE = "filtroPaciente";
    private final String FILTRO_ORDEM_AGRUPAMENTO = "filtroOrdemAgrupamento";
    private final String FILTRO_PREVIA_ABERTO = "filtroConsiderarPreviaAberto";
    /**
     * Names registered with adicionaNomeVariavel and later sent as parameters carrying the
     * BigDecimal sums of valorTotalReceberPagar.
     */
    private final String TOTAL_RECEBER = "totalGeralReceber";
    private final String TOTAL_PAGAR = "totalGeralPagar";

    /**
     * Key of the combo that chooses which date column the initial and final date filters apply to.
     */
    private final String FILTRO_CAMPO_DATA = "filtroCampoData";
    /**
     * Variant codes passed to the constructor and to the static module-code methods. A value
     * outside 0 to 3 falls into the final else of the title, module-code and ordering chains, as
     * TIPO_VENCIMENTO does. It still gets the inner notafiscal join used by TIPO_NOTAFISCAL,
     * because that join test names the other three codes explicitly.
     */
    public static final int TIPO_RECPAG = 0;
    public static final int TIPO_NOTAFISCAL = 1;
    public static final int TIPO_CLIENTE = 2;
    public static final int TIPO_VENCIMENTO = 3;
    /**
     * Set once in the constructor and read on every print. It controls the joins, the select list,
     * the ordering and which module code is used to find the layout.
     */
    private int tipoRelatorio = TIPO_RECPAG;

    /**
     * Reset to zero at the start of each print that reaches the query. Each row adds its
     * valorTotalReceberPagar to totalPagar when the raw tipo is "P", and to totalReceber for any
     * other tipo.
     */
    private BigDecimal totalPagar;
    private BigDecimal totalReceber;

    /**
     * Grid column names for the counterpart of each record: patient, entity or convênio. Those
     * with a matching alias in the SELECT are filled from the CASE expressions built in
     * imprimirPressionado.
     */
    private static final String[] camposCadastros = new String[]{
        "codigoCadastro", "fantasiaCadastro", "razaoSocialCadastro",
        "foneCadastro", "enderecoCadastro", "numeroEnderecoCadastro",
        "faxCadastro", "complementoCadastro", "cepCadastro", "codigoCidadeCadastro",
        "nomeCidadeCadastro", "cpfCnpjCadastro"};
    /**
     * Grid column names: the filial columns from Constantes followed by the record fields. Each
     * name is both a model column and, in most cases, a SELECT alias read by name. The names
     * ending in ComSinal have no alias; they are written by the row loop from their base column.
     */
    private static final String[] camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"codigoReceberPagar",
        "dataHoraReceberPagar", "dataVencimentoReceberPagar", "valorReceberPagar", "tipoJurosReceberPagar",
        "tipoReceberPagar", "tipoDocumentoReceberPagar", "numeroDocumentoReceberPagar", "valorTaxaReceberPagar",
        "numeroParcelaReceberPagar", "codigoDocumentoReceberPagar", "dataDocumentoReceberPagar", "dataProcessamentoReceberPagar",
        "observacaoReceberPagar", "tipoCadastroReceberPagar", "codigoUsuarioReceberPagar", "nomeUsuarioReceberPagar",
        "codigoUsuarioCancelamentoReceberPagar", "nomeUsuarioCancelamentoReceberPagar", "dataCancelamentoReceberPagar",
        "situacaoReceberPagar", "valorJuroReceberPagar", "valorMultaReceberPagar", "valorComTaxaReceberPagar", "valorAcrescimoReceberPagar", "valorDescontoReceberPagar",
        "percentualMultaReceberPagar", "percentualJuroReceberPagar", "percentualAcrescimoReceberPagar", "percentualAcrescimoReceberPagar",
        "codigoSerie", "descricaoSerie", "valorIrrfReceberPagar", "percentualIrrfReceberPagar", "valorIssReceberPagar", "percentualIssReceberPagar",
        "valorPisReceberPagar", "percentualPisReceberPagar", "valorCsllReceberPagar", "percentualCsllReceberPagar", "valorCofinsReceberPagar", "percentualCofinsReceberPagar", "valorInssReceberPagar",
        "percentualInssReceberPagar", "dataCompetenciaReceberPagar", "valorImpostosReceberPagar", "valorTaxaTotalReceberPagar", "valorTotalReceberPagarComSinal",
        "valorReceberPagarComSinal", "valorImpostosReceberPagarComSinal", "valorTaxaTotalReceberPagarComSinal", "valorDescontoReceberPagarComSinal",//Sinal
        "numeroNotaFiscal", "situacaoNotaFiscal", "serieNotaFiscal", "descricaoFormaPgto", "valorTotalReceberPagar", "valorIpiReceberPagar", "valorIcmsReceberPagar", "percentualIpiReceberPagar", "percentualIcmsReceberPagar", "valorReceber", "valorPagar", "tipoLogradouroCadastro"});
    /**
     * The full column list. It defines the ModeloGridTable columns, is handed to the configurator
     * and drives the per-row copy loop, so every alias the layout needs must appear here.
     */
    private static final String[] campos = ArraysUtil.concatenar(camposRelatorio, camposCadastros);

    /**
     * Sets tipoRelatorio before anything else, because the title, the optional grouping combo and
     * the module codes all depend on it.
     */
    public RelatorioReceberPagar(int tipoRelatorio) {
        this.tipoRelatorio = tipoRelatorio;

        if (tipoRelatorio == TIPO_RECPAG) {
            montaBarraDescricao("Relatório de receber/pagar",
                    "Listagem da movimentação de contas a pagar e receber",
                    "relatorios/rel_rec_pag.jpg");
        } else if (tipoRelatorio == TIPO_NOTAFISCAL) {
            montaBarraDescricao("Relatório de receber/pagar por nota fiscal",
                    "Listagem das contas a Pagar e Receber pelas Notas Fiscais de origem",
                    "relatorios/receber_pagar_por_nf.jpg");
        } else if (tipoRelatorio == TIPO_CLIENTE) {
            montaBarraDescricao("Relatório de receber/pagar por cadastro",
                    "Listagem das contas a Pagar e Receber por Cadastro",
                    "relatorios/rel_financeiro_movimento_rec-pag_cadastro.jpg");
        } else {
            montaBarraDescricao("Relatório de receber/pagar por vencimento",
                    "Listagem das contas a Pagar e Receber por data de vencimento",
                    "relatorios/rel_financeiro_movimento_rec-pag_vencimento.jpg");
        }

        // Registers this instance so that the base form calls imprimirPressionado when print is
        // pressed.
        adicionaRelatorioListener(this);
        // When the access check says filial filtering is not allowed, no filial selector is
        // created, and imprimirPressionado pins the query to Variaveis.filialPadrao instead.
        if (!naoPermiteFiltrarFilial()) {
            adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        }
        // Only active users are listed. The selected usr_codigo values are later turned into an IN
        // list on a.usr_codigo.
        adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
        // The convênio, entidade, paciente and série lookups are limited to Variaveis.filialPadrao
        // when the form is built. Their lists show only the default filial's records, even if
        // other filiais are later selected for the query.
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Nome Fantasia"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_ENTIDADE, "Entidade", "entidade", "fil_codigo = " + Variaveis.filialPadrao + " and ent_inativo = false", 1, new String[]{"ent_codigo", "ent_razaosocial"}, new String[]{"Código", "Razão Social"}, new int[]{70, 0});
        // Registered as an advanced filter, so imprimirPressionado reads it with
        // getSelecionadosFiltroAvancado rather than getSelecionadosFiltro.
        adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[]{"pac_codigo", "pac_nome", "pac_nomesocial"}, new String[]{"Código", "Nome", "Nome Social"}, new int[]{70, 0, 0}, false, new int[]{70, 0, 0});
        adicionaItemFiltro(FILTRO_SERIE, "Série", "series", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"ser_codigo", "ser_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // Default index 0 means the date bounds compare rpg_vencimento unless the user picks
        // another column.
        adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", CAMPOSDATA, 0);
        // Both date bounds are optional. Each is applied only when Funcoes.verificaData accepts
        // its value.
        adicionaFiltroData(FILTRO_DATA_INI, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FIM, "Data final:");
        // Free text matched anywhere in rpg_numerodocumento, ignoring case.
        adicionaFiltroTexto(FILTRO_NUMERO_DOCUMENTO, "Número Doc:", 0);
        // The value bounds compare rpg_valor, not rpg_valortotal, so taxes and charges do not
        // count toward the range.
        adicionaFiltroDecimal(FILTRO_VALOR_INICIAL, "Valor Inicial:", 0);
        adicionaFiltroDecimal(FILTRO_VALOR_FINAL, "Valor Final:", 0);
        // These combos all start at index 0, so a fresh form filters on no cadastro, no type and
        // no document type. Its situation filter is the combined A+Q choice, and rows are ordered
        // by Documento.
        adicionaFiltroCombo(FILTRO_TIPO_CADASTRO, "Cadastro:", tipoCadastro, 0);
        adicionaFiltroCombo(FILTRO_TIPO, "Tipo:", tipo, 0);
        adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", situacao, 0);
        adicionaFiltroCombo(FILTRO_TIPO_DOCUMENTO, "Tipo Doc:", tipoDocumento, 0);
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        // Declares the total parameter names to the base form. Their values are put into the
        // parameter map after the rows have been summed.
        adicionaNomeVariavel(TOTAL_PAGAR);
        adicionaNomeVariavel(TOTAL_RECEBER);

        // The grouping combo exists only in the cadastro variant. imprimirPressionado reads it
        // only under the same TIPO_CLIENTE test, so it is never queried when absent.
        if (tipoRelatorio == TIPO_CLIENTE) {
            adicionaFiltroCombo(FILTRO_ORDEM_AGRUPAMENTO, "Ordem Agrup.:", ordemAgrupamento, 0);
        }

        // When checked, records in situation F are also included, but only for the "A e Q" and
        // A-only situation choices. The label is HTML so that it wraps onto two lines.
        adicionaFiltroCheck(FILTRO_PREVIA_ABERTO, "<html>Considerar "
                + Tipos.tipoSituacaoReceberPagar("F").toLowerCase() + "<br>como "
                + Tipos.tipoSituacaoReceberPagar("A").toLowerCase() + "</html>", false);

        // Both codes come from the variant. The access code is also reused as rel_codigo when the
        // layout XML is loaded, so the form's permission and its layout are tied to the same
        // number.
        setModuloConfigurar(getModuloConfigurar(tipoRelatorio));
        setModuloAcesso(getModuloAcesso(tipoRelatorio));
        // Gives the configurator the same column names the grid model will have.
        setCamposConfigurador(campos);
    }

    /**
     * Runs the whole print. It builds the SQL from the filters, fills a grid model while summing
     * totals, loads the layout and opens a preview in panelCentro. The print button is re-enabled
     * on every path that does not open a preview. When a preview opens, the button comes back only
     * through the close action. The cursor is reset after the finally block, both after success
     * and after a caught exception.
     */
    @Override
    public void imprimirPressionado() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // st runs the data query and then the layout query in turn. The first result set is fully
        // read into the model before st is reused.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            // The SELECT aliases must match the names in campos, because the row loop reads
            // columns by alias.
            StringBuilder buf = new StringBuilder();
            buf.append("select ");
            buf.append("a.rpg_valor as valorReceberPagar, a.rpg_taxa as valorTaxaReceberPagar, a.rpg_valortotal as valorTotalReceberPagar, ");
            buf.append("a.rpg_valoracrescimo as valorAcrescimoReceberPagar, COALESCE(a.rpg_valordesconto, 0) as valorDescontoReceberPagar, ");
            buf.append("a.rpg_codigo as codigoReceberPagar, a.rpg_datahora as dataHoraReceberPagar, a.rpg_vencimento as dataVencimentoReceberPagar, a.rpg_competencia as dataCompetenciaReceberPagar, ");
            buf.append("a.rpg_tipojuros as tipoJurosReceberPagar, a.rpg_tipo as tipoReceberPagar, ");
            buf.append("a.rpg_tipodocumento as tipoDocumentoReceberPagar, a.rpg_numerodocumento as numeroDocumentoReceberPagar,  ");
            buf.append("a.rpg_parcela as numeroParcelaReceberPagar, a.rpg_codigodocumento as codigoDocumentoReceberPagar, a.rpg_datadocumento as dataDocumentoReceberPagar, ");

            buf.append("a.rpg_dataprocessamento as dataProcessamentoReceberPagar, a.rpg_obs as observacaoReceberPagar, a.rpg_tipocadastro as tipoCadastroReceberPagar, ");
            buf.append("usrrecpag.usr_codigo as codigoUsuarioReceberPagar, usrrecpag.usr_nome as nomeUsuarioReceberPagar, ");

            buf.append("usuariocancela.usr_codigo as codigoUsuarioCancelamentoReceberPagar, usuariocancela.usr_nome as nomeUsuarioCancelamentoReceberPagar, ");
            buf.append("a.rpg_datacancelado as dataCancelamentoReceberPagar, a.rpg_situacao as situacaoReceberPagar, ");

            // Plain addition with no COALESCE, so a null in either rpg_valor or rpg_taxa makes
            // this column null.
            buf.append("a.rpg_valor + a.rpg_taxa as valorComTaxaReceberPagar, ");
            buf.append("a.rpg_valorjuro as valorJuroReceberPagar, a.rpg_valormulta as valorMultaReceberPagar, ");
            buf.append("a.rpg_valoracrescimo as valorAcrescimoReceberPagar, ");
            buf.append("a.rpg_percentualmulta as percentualMultaReceberPagar, a.rpg_percentualjuro as percentualJuroReceberPagar, ");
            buf.append("a.rpg_percentualacrescimo as percentualAcrescimoReceberPagar, a.rpg_percentualdesconto as percentualDescontoReceberPagar, ");

            // Splits rpg_valortotal by type. An R row with a total of 100 gives valorReceber 100
            // and valorPagar 0; a P row gives the reverse.
            buf.append(" CASE WHEN a.rpg_tipo = '").append("R").append("' THEN a.rpg_valortotal ELSE 0 END as valorReceber, ");
            buf.append(" CASE WHEN a.rpg_tipo = '").append("P").append("' THEN a.rpg_valortotal ELSE 0 END as valorPagar, ");

            //Impostos rpg ou nota?
            buf.append(montaCaseImpostos("nfi_ipivalor", null, "rpg_ipivalor")).append(" as valorIpiReceberPagar,  ");
            // Each tax column takes the linked nota fiscal's figure when that nota has any nonzero
            // tax, then its retained figure when only retained taxes are nonzero, and otherwise
            // the record's own column. IPI and ICMS pass no retained column, so they go straight
            // from the nota figure to the record figure.
            buf.append(montaCaseImpostos("nfi_icmsvalor", null, "rpg_icmsvalor")).append(" as valorIcmsReceberPagar,  ");
            buf.append(montaCaseImpostos("nfi_irrfvalor", "nfi_irrfretidovalor", "rpg_irrfvalor")).append(" as valorIrrfReceberPagar,  ");
            buf.append(montaCaseImpostos("nfi_issvalor", "nfi_issretidovalor", "rpg_issvalor")).append(" as valorIssReceberPagar,  ");
            buf.append(montaCaseImpostos("nfi_pisvalor", "nfi_pisretidovalor", "rpg_pisvalor")).append(" as valorPisReceberPagar,  ");
            buf.append(montaCaseImpostos("nfi_csllvalor", "nfi_csllretidovalor", "rpg_csllvalor")).append(" as valorCsllReceberPagar,  ");
            buf.append(montaCaseImpostos("nfi_cofinsvalor", "nfi_cofinsretidovalor", "rpg_cofinsvalor")).append(" as valorCofinsReceberPagar,  ");
            buf.append(montaCaseImpostos("nfi_inssvalor", "nfi_inssretidovalor", "rpg_inssvalor")).append(" as valorInssReceberPagar,  ");
            buf.append(montaCaseImpostos("nfi_ipipercentual", null, "rpg_ipipercentual")).append(" as percentualIpiReceberPagar,  ");
            buf.append(montaCaseImpostos("nfi_icmspercentual", null, "rpg_icmspercentual")).append(" as percentualIcmsReceberPagar,  ");
            buf.append(montaCaseImpostos("nfi_irrfpercentual", "nfi_irrfretidopercentual", "rpg_irrfpercentual")).append(" as percentualIrrfReceberPagar,  ");
            buf.append(montaCaseImpostos("nfi_isspercentual", "nfi_issretidopercentual", "rpg_isspercentual")).append(" as percentualIssReceberPagar,  ");
            buf.append(montaCaseImpostos("nfi_pispercentual", "nfi_pisretidopercentual", "rpg_pispercentual")).append(" as percentualPisReceberPagar,  ");
            buf.append(montaCaseImpostos("nfi_csllpercentual", "nfi_csllretidopercentual", "rpg_csllpercentual")).append(" as percentualCsllReceberPagar,  ");
            buf.append(montaCaseImpostos("nfi_cofinspercentual", "nfi_cofinsretidopercentual", "rpg_cofinspercentual")).append(" as percentualCofinsReceberPagar,  ");
            buf.append(montaCaseImpostos("nfi_insspercentual", "nfi_inssretidopercentual", "rpg_insspercentual")).append("as percentualInssReceberPagar,  ");

            // Same three-way precedence as the per-tax columns, but summed. A linked nota with any
            // nonzero normal tax gives the sum of its eight normal values; one with only retained
            // taxes gives the sum of six retained values, which include no IPI or ICMS. Any other
            // record gives its own eight values. For example, a nota with all normal taxes 0 and
            // ISS retained 3 yields 3.
            buf.append("COALESCE( ");
            buf.append(" (CASE WHEN a.nfi_codigo IS NOT NULL AND ").append(montaSomaImpostos(false));
            buf.append("   THEN ").append("  COALESCE(COALESCE(nfi.nfi_irrfvalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_issvalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_pisvalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_csllvalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_cofinsvalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_inssvalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_ipivalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_icmsvalor,0),0) ");
            buf.append("   WHEN a.nfi_codigo IS NOT NULL AND ").append(montaSomaImpostosRetido(false));
            buf.append("    THEN ").append(" COALESCE(nfi.nfi_irrfretidovalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_issretidovalor,0)");
            buf.append("    + COALESCE(nfi.nfi_pisretidovalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_csllretidovalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_cofinsretidovalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_inssretidovalor,0) ");
            buf.append("    ELSE ");
            buf.append("    COALESCE(a.rpg_irrfvalor,0) ");
            buf.append("    + COALESCE(a.rpg_issvalor,0)");
            buf.append("    + COALESCE(a.rpg_pisvalor,0) ");
            buf.append("    + COALESCE(a.rpg_csllvalor,0) ");
            buf.append("    + COALESCE(a.rpg_cofinsvalor,0) ");
            buf.append("    + COALESCE(a.rpg_inssvalor,0) ");
            buf.append("    + COALESCE(a.rpg_ipivalor,0) ");
            buf.append("    + COALESCE(a.rpg_icmsvalor,0) END), 0) AS valorImpostosReceberPagar, ");

            // COALESCE wraps each term. If any one of multa, acrescimo or juro is null, it counts
            // as 0 and the column is the sum of the other two.
            buf.append("COALESCE(a.rpg_valormulta, 0) + COALESCE(a.rpg_valoracrescimo, 0) + COALESCE(a.rpg_valorjuro, 0) as valorTaxaTotalReceberPagar, ");
            // The series description comes from a left join matched on filial and code, so a
            // record without a series still appears, with a null description.
            buf.append("a.ser_codigo as codigoSerie, s.ser_descricao as descricaoSerie, ");
            //Cadastro
            buf.append("case ");
            // The counterpart code is chosen by rpg_tipocadastro: O takes con_codigo, P takes
            // pac_codigo, and every other value, including U, F, C, R or null, takes ent_codigo.
            buf.append("  when a.rpg_tipocadastro = '").append("O").append("' then a.con_codigo ");
            buf.append("  when a.rpg_tipocadastro = '").append("P").append("' then a.pac_codigo ");
            buf.append("  when a.rpg_tipocadastro = '").append("U").append("' then a.ent_codigo ");
            buf.append("  when a.rpg_tipocadastro = '").append("F").append("' then a.ent_codigo ");
            buf.append("  when a.rpg_tipocadastro = '").append("C").append("' then a.ent_codigo ");
            buf.append("  when a.rpg_tipocadastro = '").append("R").append("' then a.ent_codigo ");
            buf.append("  else a.ent_codigo ");
            buf.append("end as codigoCadastro ");
            // The remaining counterpart fields are chosen by which code column is filled, not by
            // rpg_tipocadastro. The order is paciente, then entidade, then convênio. A record
            // carrying both a patient and an entity shows the patient's name even when
            // codigoCadastro holds the entity code.
            buf.append("      ,case ");
            buf.append("            when a.pac_codigo is not null then pac.pac_nome ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_fantasia ");
            buf.append("  \t\t\t\t\telse con.con_fantasia ");
            buf.append("\t\t\t end as fantasiaCadastro ");
            buf.append("      ,case ");
            // For patients the razão social slot holds pac_nomesocial, so the layout gets the
            // social name here and the civil name in fantasiaCadastro.
            buf.append("            when a.pac_codigo is not null then pac.pac_nomesocial ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_razaosocial ");
            buf.append("  \t\t\t\t\telse con.con_razao ");
            buf.append("\t\t\t end as razaoSocialCadastro ");
            buf.append("      ,case ");
            buf.append("            when a.pac_codigo is not null then pac.pac_fone ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_fone ");
            buf.append("  \t\t\t\t\telse con.con_fone ");
            buf.append("\t\t\t end as foneCadastro ");
            buf.append("      ,case ");
            buf.append("            when a.pac_codigo is not null then pac.pac_endereco ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_endereco ");
            buf.append("  \t\t\t\t\telse con.con_endereco ");
            buf.append("\t\t\t end as enderecoCadastro ");
            buf.append("      ,case ");
            buf.append("            when a.pac_codigo is not null then pac.pac_numeroendereco ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_numeroendereco ");
            buf.append("  \t\t\t\t\telse con.con_numeroendereco ");
            buf.append("\t\t\t end as numeroEnderecoCadastro ");
            buf.append("      ,case ");
            buf.append("            when a.pac_codigo is not null then pac.pac_tipologradouroendereco ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_tipologradouroendereco ");
            buf.append("  \t\t\t\t\telse con.con_tipologradouroendereco ");
            buf.append("\t\t\t end as tipoLogradouroCadastro ");
            buf.append("      ,case ");
            buf.append("            when a.pac_codigo is not null then pac.pac_fax ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_fax ");
            buf.append("  \t\t\t\t\telse con.con_fax ");
            buf.append("\t\t\t end as faxCadastro ");
            buf.append("      ,case ");
            buf.append("            when a.pac_codigo is not null then pac.pac_complemento ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_complemento ");
            buf.append("  \t\t\t\t\telse con.con_complemento ");
            buf.append("\t\t\t end as complementoCadastro ");
            buf.append("      ,case ");
            buf.append("            when a.pac_codigo is not null then pac.pac_cpf ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_cpfcnpj ");
            buf.append("  \t\t\t\t\telse con.con_cnpjcpf ");
            buf.append("\t\t\t end as cpfCnpjCadastro ");
            buf.append("      ,case ");
            buf.append("            when a.pac_codigo is not null then pac.pac_cep ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_cep ");
            buf.append("  \t\t\t\t\telse con.con_cep ");
            buf.append("\t\t\t end as cepCadastro, ");
            //Nota Fiscal
            buf.append("nfi.nfi_numero as numeroNotaFiscal, ");
            // In the left-join variants these are null for records without a nota fiscal. In the
            // nota fiscal variant the inner join guarantees a matching nota.
            buf.append("nfi.ser_codigo as serieNotaFiscal, ");
            buf.append("nfi.nfi_situacao as situacaoNotaFiscal, ");
            // Payment method and the electronic flag exist only in the nota fiscal variant.
            // isEletronica is true when the nota has an RPS number, and the row loop reads it only
            // under the same variant test. In other variants descricaoFormaPgto has no alias and
            // stays null in the grid.
            if (tipoRelatorio == TIPO_NOTAFISCAL) {
                buf.append("fpg.fpg_descricao as descricaoFormaPgto, ");
                buf.append("nfi.nfi_numerorps IS NOT NULL as isEletronica, ");
            }
            // Filial header columns for the layout, all reached through left joins keyed by the
            // record's filial.
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from receberpagar a ");

            //Usuario
            buf.append("left join usuario usuariocancela on a.usr_codcancelado = usuariocancela.usr_codigo ");
            // usuario is joined twice under different aliases: once for the user who cancelled the
            // record and once for the user who created it.
            buf.append("left join usuario usrrecpag on a.usr_codigo = usrrecpag.usr_codigo ");

            //Cadastros
            buf.append("left join series s on a.fil_codigo = s.fil_codigo and a.ser_codigo = s.ser_codigo ");
            // Each counterpart join also matches fil_codigo, so only rows of the record's own
            // filial can match.
            buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
            buf.append("left join convenios con on a.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo ");
            buf.append("left join paciente pac on a.fil_codigo = pac.fil_codigo and a.pac_codigo = pac.pac_codigo ");

            // The general, cadastro and due-date variants keep records with or without a nota
            // fiscal. The nota fiscal variant uses an inner join, which drops records with no
            // matching nota, and it alone joins formapagto.
            if (tipoRelatorio == TIPO_RECPAG || tipoRelatorio == TIPO_CLIENTE || tipoRelatorio == TIPO_VENCIMENTO) {
                buf.append("left join notafiscal nfi on (a.fil_codigo = nfi.fil_codigo and a.nfi_codigo = nfi.nfi_codigo) ");
            } else {
                buf.append("join notafiscal nfi on (a.fil_codigo = nfi.fil_codigo and a.nfi_codigo = nfi.nfi_codigo) ");
                buf.append("left join formapagto fpg on (nfi.fil_codigo = fpg.fil_codigo and nfi.fpg_codigo = fpg.fpg_codigo) ");
            }

            // Left joins, so a filial without a city or neighbourhood still produces rows, with
            // null filial address fields.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

            // The WHERE clause always starts with a filial condition, so every later filter can
            // begin with " and ".
            buf.append("where a.fil_codigo ");
            String[] filiais = null;
            // Restricted users always get the default filial. Otherwise the selected filiais form
            // a quoted IN list, and an empty or missing selection also falls back to the default
            // filial.
            if (naoPermiteFiltrarFilial()) {
                buf.append(" = ").append(Variaveis.filialPadrao);
            } else {
                filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
                if (filiais != null && filiais.length != 0) {
                    buf.append(" in (");
                    // Builds a quoted, comma-separated list with StringUtil.textoDB applied to
                    // each value. Selecting 2 and 5 yields " in ('2', '5')". The separator is
                    // skipped after the last element.
                    for (int i = 0; i < filiais.length; i++) {
                        buf.append("'");
                        buf.append(StringUtil.textoDB(filiais[i]));
                        buf.append("'");
                        if (i < filiais.length - 1) {
                            buf.append(", ");
                        }
                    }
                    buf.append(")");
                } else {
                    buf.append(" = ").append(Variaveis.filialPadrao);
                }
            }

            // The user condition is added only when the filter returns a selection, and it
            // restricts the creating user (a.usr_codigo), not the cancelling one.
            String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
            if (usuario != null) {
                buf.append(" and a.usr_codigo in (");
                for (int i = 0; i < usuario.length; i++) {
                    buf.append("'");
                    buf.append(StringUtil.textoDB(usuario[i]));
                    buf.append("'");
                    if (i < usuario.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            //Cadastros:
            StringBuilder bufUsuario = new StringBuilder();
            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenio != null) {
                bufUsuario.append(" a.con_codigo in (");
                for (int i = 0; i < convenio.length; i++) {
                    bufUsuario.append("'");
                    bufUsuario.append(StringUtil.textoDB(convenio[i]));
                    bufUsuario.append("'");
                    if (i < convenio.length - 1) {
                        bufUsuario.append(", ");
                    }
                }
                bufUsuario.append(")");
            }
            // " or " is added only when a previous counterpart condition exists, so the group
            // never starts with an operator.
            String[] entidade = getSelecionadosFiltro(FILTRO_ENTIDADE, 0);
            if (entidade != null) {
                if (bufUsuario.length() > 0) {
                    bufUsuario.append(" or ");
                }
                bufUsuario.append(" a.ent_codigo in (");
                for (int i = 0; i < entidade.length; i++) {
                    bufUsuario.append("'");
                    bufUsuario.append(StringUtil.textoDB(entidade[i]));
                    bufUsuario.append("'");
                    if (i < entidade.length - 1) {
                        bufUsuario.append(", ");
                    }
                }
                bufUsuario.append(")");
            }
            // Patients are read from the advanced filter, and the same escaping and joining rules
            // apply.
            String[] paciente = getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);
            if (paciente != null) {
                if (bufUsuario.length() > 0) {
                    bufUsuario.append(" or ");
                }
                bufUsuario.append(" a.pac_codigo in (");
                for (int i = 0; i < paciente.length; i++) {
                    bufUsuario.append("'");
                    bufUsuario.append(StringUtil.textoDB(paciente[i]));
                    bufUsuario.append("'");
                    if (i < paciente.length - 1) {
                        bufUsuario.append(", ");
                    }
                }
                bufUsuario.append(")");
            }
            // The group is appended only when at least one counterpart filter was used. An empty
            // builder adds nothing.
            if (bufUsuario.length() > 0) {
                buf.append(" and (").append(bufUsuario.toString()).append(") ");
            }

            // Series selection is a separate AND condition on a.ser_codigo.
            String[] serie = getSelecionadosFiltro(FILTRO_SERIE, 0);
            if (serie != null) {
                buf.append(" and a.ser_codigo in (");
                for (int i = 0; i < serie.length; i++) {
                    buf.append("'");
                    buf.append(StringUtil.textoDB(serie[i]));
                    buf.append("'");
                    if (i < serie.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // The date column comes from the Campo Data index, and it is cast to date so that the
            // time of day on rpg_datahora is ignored. Both bounds are inclusive, and the value is
            // written as MM/dd/yyyy. For example, a final date of 31 March keeps a record
            // registered at 23:59 that day.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INI))) {
                buf.append(" and cast(a." + CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) >= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INI)));
                buf.append("'");
            }
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FIM))) {
                buf.append(" and cast(a." + CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) <= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FIM)));
                buf.append("'");
            }
            if (!getFiltroCombo(FILTRO_TIPO).equals(tipo[0])) {
                if (getFiltroCombo(FILTRO_TIPO).equals(tipo[1])) {
                    buf.append(" and a.rpg_tipo = '").append("P").append("' ");
                } else {
                    buf.append(" and a.rpg_tipo = '").append("R").append("' ");
                }

            }
            // Each situation label maps to the codes written after it. The combined choice yields
            // IN ('A', 'Q'), or IN ('A', 'Q', 'F') when the F checkbox is ticked.
            if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[0])) {
                buf.append(" and a.rpg_situacao IN ('").append("A").append("', '");
                buf.append("Q").append("'");
                if (getFiltroCheck(FILTRO_PREVIA_ABERTO)) {
                    buf.append(", '").append("F").append("'");
                }
                buf.append(") ");
            } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[1])) {
                // "Todas" lists twelve codes explicitly, so a record with any other situation code
                // is still excluded.
                buf.append(" and a.rpg_situacao IN ('").append("A").append("', '");
                buf.append("Q").append("', '");
                buf.append("L").append("', '");
                buf.append("G").append("', '");
                buf.append("E").append("', '");
                buf.append("R").append("', '");
                buf.append("V").append("', '");
                buf.append("T").append("', '");
                buf.append("N").append("', '");
                buf.append("P").append("', '");
                buf.append("F").append("', '");
                buf.append("S").append("') ");
            } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[2])) {
                // The A-only choice honours the same checkbox as the combined choice. The
                // remaining choices ignore it.
                buf.append(" and a.rpg_situacao IN ('").append("A").append("'");
                if (getFiltroCheck(FILTRO_PREVIA_ABERTO)) {
                    buf.append(", '").append("F").append("'");
                }
                buf.append(") ");
            } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[3])) {
                // The remaining situation labels each become one equality on rpg_situacao, with
                // the code order matching the situacao array.
                buf.append(" and a.rpg_situacao = '").append("Q").append("' ");
            } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[4])) {
                buf.append(" and a.rpg_situacao = '").append("L").append("' ");
            } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[5])) {
                buf.append(" and a.rpg_situacao = '").append("G").append("' ");
            } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[6])) {
                buf.append(" and a.rpg_situacao = '").append("E").append("' ");
            } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[7])) {
                buf.append(" and a.rpg_situacao = '").append("R").append("' ");
            } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[8])) {
                buf.append(" and a.rpg_situacao = '").append("V").append("' ");
            } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[9])) {
                buf.append(" and a.rpg_situacao = '").append("T").append("' ");
            } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[10])) {
                buf.append(" and a.rpg_situacao = '").append("S").append("' ");
            } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[11])) {
                buf.append(" and a.rpg_situacao = '").append("N").append("' ");
            } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[12])) {
                buf.append(" and a.rpg_situacao = '").append("P").append("' ");
            } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[13])) {
                buf.append(" and a.rpg_situacao = '").append("F").append("' ");
            }

            if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(tipoCadastro[1])) {
                buf.append(" and a.rpg_tipocadastro = '").append("U").append("' ");
            } else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(tipoCadastro[2])) {
                buf.append(" and a.rpg_tipocadastro = '").append("F").append("' ");
            } else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(tipoCadastro[3])) {
                buf.append(" and a.rpg_tipocadastro = '").append("C").append("' ");
            } else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(tipoCadastro[4])) {
                buf.append(" and a.rpg_tipocadastro = '").append("R").append("' ");
            } else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(tipoCadastro[5])) {
                buf.append(" and a.rpg_tipocadastro = '").append("P").append("' ");
            } else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(tipoCadastro[6])) {
                buf.append(" and a.rpg_tipocadastro = '").append("O").append("' ");
            }

            // The final else covers tipoDocumento[3] and writes C, which keeps each of the four
            // labels mapped to one code.
            if (!getFiltroCombo(FILTRO_TIPO_DOCUMENTO).equals(tipoDocumento[0])) {
                if (getFiltroCombo(FILTRO_TIPO_DOCUMENTO).equals(tipoDocumento[1])) {
                    buf.append(" and a.rpg_tipodocumento = '").append("B").append("' ");
                } else if (getFiltroCombo(FILTRO_TIPO_DOCUMENTO).equals(tipoDocumento[2])) {
                    buf.append(" and a.rpg_tipodocumento = '").append("D").append("' ");
                } else if (getFiltroCombo(FILTRO_TIPO_DOCUMENTO).equals(tipoDocumento[4])) {
                    buf.append(" and a.rpg_tipodocumento = '").append("A").append("' ");
                } else {
                    buf.append(" and a.rpg_tipodocumento = '").append("C").append("' ");
                }
            }
            // ILIKE wrapped in % matches the text anywhere, ignoring case. Typing "12" keeps a
            // document numbered "NF-0123". The text is escaped with StringUtil.textoDB before
            // being inserted.
            if (!getFiltroTexto(FILTRO_NUMERO_DOCUMENTO).isEmpty()) {
                buf.append(" and a.rpg_numerodocumento ILIKE '%").append(StringUtil.textoDB(
                        getFiltroTexto(FILTRO_NUMERO_DOCUMENTO))).append("%' ");
            }
            // The emptiness test uses getFiltroDecimal, while the number is parsed from the
            // trimmed getFiltroTexto. toPlainString keeps the SQL literal out of exponent form;
            // for example, 1E+3 is written as 1000.
            if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_INICIAL))) {
                buf.append(" and a.rpg_valor >= ").append(new BigDecimal(getFiltroTexto(FILTRO_VALOR_INICIAL).trim()).toPlainString()).append(" ");
            }
            // Upper bound on rpg_valor, inclusive, built the same way as the lower bound.
            if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_FINAL))) {
                buf.append(" and a.rpg_valor <= ").append(new BigDecimal(getFiltroTexto(FILTRO_VALOR_FINAL).trim()).toPlainString()).append(" ");
            }
            // Holds the selected Ordem label as text. It is compared with label strings here and
            // is separate from the index used later for CAMPOSBANCOORDEM.
            String indiceOrdem = (String) getFiltroCombo("ordemRelatorio");

            // The general variant sorts by filial, then by tipo unless a "(sem tipo)" option is
            // chosen, so that payables and receivables come out as separate blocks. Without the
            // tipo key, records of both types interleave by the chosen column.
            if (tipoRelatorio == TIPO_RECPAG) {
                buf.append(" order by a.fil_codigo ");
                if (!indiceOrdem.equals("Cód (sem tipo)") && !indiceOrdem.equals("Doc (sem tipo)") && !indiceOrdem.equals("Venc (sem tipo)")) {
                    buf.append(", a.rpg_tipo ");
                }
            } else if (tipoRelatorio == TIPO_NOTAFISCAL) {
                // The nota fiscal variant sorts by nota number and installment first. The Ordem
                // choice is still appended after these keys.
                buf.append(" order by nfi.fil_codigo, nfi.nfi_numero, numeroParcelaReceberPagar ");
            } else if (tipoRelatorio == TIPO_CLIENTE) {
                // The cadastro variant sorts by the select aliases fantasiaCadastro or
                // codigoCadastro, then tipo and due date. The Ordem column, appended afterwards,
                // only breaks remaining ties.
                buf.append(" order by a.fil_codigo ");
                if (getFiltroCombo(FILTRO_ORDEM_AGRUPAMENTO).equals(ordemAgrupamento[0])) {
                    buf.append(",fantasiaCadastro, ");
                } else {
                    buf.append(",codigoCadastro, ");
                }
                buf.append("a.rpg_tipo, a.rpg_vencimento ");
            } else {// TIPO_VENCIMENTO
                // The due-date variant puts rpg_vencimento before the optional tipo key, so the
                // dates stay contiguous across both types.
                buf.append(" order by a.fil_codigo, a.rpg_vencimento ");
                if (!indiceOrdem.equals("Cód (sem tipo)") && !indiceOrdem.equals("Doc (sem tipo)") && !indiceOrdem.equals("Venc (sem tipo)")) {
                    buf.append(", a.rpg_tipo ");
                }
            }

            // Appends the column chosen in Ordem. For example, "Código" in the general variant
            // gives "order by a.fil_codigo , a.rpg_tipo , a.rpg_codigo". "Cadastro" is skipped
            // here and sorted in memory after loading.
            if (!indiceOrdem.equals("Cadastro")) {
                buf.append(", a.").append(CAMPOSBANCOORDEM[getFiltroComboIndice("ordemRelatorio")]);
            }

            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // The totals are reset before the first row, so a second print does not add to the
            // previous one.
            totalReceber = new BigDecimal("0");
            totalPagar = new BigDecimal("0");
            // The grid model and layout are built only when the query returned at least one row.
            // Otherwise the user is warned and the button is re-enabled.
            if (rs.next()) {
                // findColumn is called with the names in campos, so the model's column names must
                // be exactly those strings. The override returns them from colunas.
                ModeloGridTable modelo = new ModeloGridTable(campos) {
                    @Override
                    public String getColumnName(int column) {
                        return colunas[column];
                    }
                };
                do {
                    // One cell per name in campos. Cells that no branch writes stay null.
                    Object[] o = new Object[campos.length];
                    // The raw tipo code decides which total is increased. Anything other than "P"
                    // counts as receivable.
                    if (rs.getString("tipoReceberPagar").equals("P")) {
                        totalPagar = totalPagar.add(rs.getBigDecimal("valorTotalReceberPagar"));
                    } else {
                        totalReceber = totalReceber.add(rs.getBigDecimal("valorTotalReceberPagar"));
                    }
                    int pos;
                    // Each column is located by name rather than by loop index, so the position of
                    // a value never depends on the order of campos.
                    for (int i = 0; i < campos.length; i++) {
                        pos = modelo.findColumn(campos[i]);
                        // Logradouro, type, document type, situation and cadastro codes are
                        // replaced by their Tipos descriptions before reaching the layout.
                        if (campos[i].equalsIgnoreCase("tipoLogradouroCadastro")) {
                            o[pos] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoReceberPagar")) {
                            o[pos] = Tipos.tipoReceberPagar(rs.getString(campos[i]));
                        } else if (campos[i].equals("valorTotalReceberPagar") || campos[i].equals("valorReceberPagar") || campos[i].equals("valorTaxaTotalReceberPagar")) {
                            // The plain column receives the float value. The matching ComSinal
                            // column is positive for R and negated otherwise. A P row of 250 gives
                            // 250 and -250.0. Zero is kept as 0 because 0.0 times -1 would produce
                            // -0.0.
                            o[pos] = rs.getFloat(campos[i]);
                            if (rs.getString("tipoReceberPagar").equals("R")) {
                                o[modelo.findColumn(campos[i] + "ComSinal")] = rs.getDouble(campos[i]);
                            } else {
                                double aux = rs.getDouble(campos[i]);
                                o[modelo.findColumn(campos[i] + "ComSinal")] = aux == 0 ? 0 : aux * -1;
                            }
                        } else if (campos[i].equals("valorDescontoReceberPagar")) {
                            // Discount signs are the reverse of the value columns: R discounts
                            // become negative and P discounts stay positive. An R discount of 10
                            // gives -10.0.
                            o[pos] = rs.getFloat(campos[i]);
                            if (rs.getString("tipoReceberPagar").equals("R")) {
                                double aux = rs.getDouble(campos[i]);
                                o[modelo.findColumn(campos[i] + "ComSinal")] = aux == 0 ? 0 : aux * -1;
                            } else {
                                o[modelo.findColumn(campos[i] + "ComSinal")] = rs.getDouble(campos[i]);
                            }
                        } else if (campos[i].equals("valorImpostosReceberPagar")) {
                            // Taxes are always negated in their ComSinal column, whatever the
                            // type, with zero again kept as 0.
                            o[pos] = rs.getFloat(campos[i]);
                            double aux = rs.getDouble(campos[i]);
                            o[modelo.findColumn(campos[i] + "ComSinal")] = aux == 0 ? 0 : aux * -1;
                        } else if (campos[i].equals("tipoDocumentoReceberPagar")) {
                            o[pos] = Tipos.tipoDocumento(rs.getString(campos[i]));
                        } else if (campos[i].equals("situacaoReceberPagar")) {
                            o[pos] = Tipos.tipoSituacaoReceberPagar(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoCadastroReceberPagar")) {
                            o[pos] = Tipos.tipoCadastro(rs.getString(campos[i]));
                        } else if (campos[i].equals("situacaoNotaFiscal")) {
                            // Filled only in the nota fiscal variant, because isEletronica is
                            // selected only there. In the other variants this cell stays null.
                            if (tipoRelatorio == TIPO_NOTAFISCAL) {
                                o[pos] = Tipos.tipoSituacaoNotaFiscal(rs.getString(campos[i]), rs.getBoolean("isEletronica"));
                            }
                        } else {
                            // Names with no matching alias, such as the ComSinal columns, make
                            // getObject throw. The exception is swallowed, and the cell keeps
                            // whatever was already written there, either null or a signed value
                            // set by an earlier branch.
                            try {
                                o[pos] = rs.getObject(campos[i]);
                            } catch (Exception e) {
                            }
                        }
                    }
                    // The row is added only after every column has been processed, so a single
                    // record never appears half-filled.
                    modelo.addLine(o);
                } while (rs.next());

                // "Cadastro" ordering is applied in memory on the counterpart name column, after
                // all rows are loaded, and on top of the SQL order.
                if (indiceOrdem.equals("Cadastro")) {
                    modelo.ordenarColuna(modelo.findColumn("fantasiaCadastro"), 1);
                }

                // The layout is looked up by the variant's access code, so each variant can have
                // its own layout XML.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso(tipoRelatorio));
                rs = Conexao.executeQuery(st, buf.toString());
                // With no matching layout row, nothing is shown and only the button is re-enabled,
                // without any message.
                if (rs.next()) {
                    // The preview is opened inside panelCentro at half zoom, and the printer comes
                    // from the local impressoraRelatorio parameter.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));

                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5F);
                    // Closing the preview empties panelCentro and re-enables the print button.
                    // This is the only place the button is restored after a successful preview.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // Filter values are passed back as parameters so that the layout can print the
                    // criteria that were used. The keys are the FILTRO_ constants.
                    Map<String, Object> parametros = new HashMap<String, Object>();
                    parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    parametros.put(FILTRO_DATA_INI, getFiltroData(FILTRO_DATA_INI));
                    parametros.put(FILTRO_DATA_FIM, getFiltroData(FILTRO_DATA_FIM));
                    parametros.put(FILTRO_NUMERO_DOCUMENTO, getFiltroTexto(FILTRO_NUMERO_DOCUMENTO));
                    parametros.put(FILTRO_VALOR_INICIAL, getFiltroDecimal(FILTRO_VALOR_INICIAL));
                    parametros.put(FILTRO_VALOR_FINAL, getFiltroDecimal(FILTRO_VALOR_FINAL));
                    parametros.put(FILTRO_TIPO, getFiltroCombo(FILTRO_TIPO));
                    parametros.put(FILTRO_TIPO_DOCUMENTO, getFiltroCombo(FILTRO_TIPO_DOCUMENTO));
                    parametros.put(FILTRO_TIPO_CADASTRO, getFiltroCombo(FILTRO_TIPO_CADASTRO));
                    parametros.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO));
                    parametros.put(FILTRO_CAMPO_DATA, getFiltroCombo(FILTRO_CAMPO_DATA));
                    // The grouping choice is sent only in the cadastro variant, matching the only
                    // variant where the combo exists.
                    if (tipoRelatorio == TIPO_CLIENTE) {
                        parametros.put(FILTRO_ORDEM_AGRUPAMENTO, getFiltroCombo(FILTRO_ORDEM_AGRUPAMENTO));
                    }

                    // Sums built in the row loop. They cover every row returned, not only the rows
                    // visible on one page.
                    parametros.put(TOTAL_PAGAR, totalPagar);
                    parametros.put(TOTAL_RECEBER, totalReceber);

                    // Each multi-selection is turned into a plain, comma-separated list for
                    // display, without quotes or escaping. A null selection leaves an empty
                    // string, and buf is cleared before each list.
                    buf.delete(0, buf.length());
                    if (serie != null) {
                        for (int i = 0; i < serie.length; i++) {
                            buf.append(serie[i]);
                            if (i < serie.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_SERIE, buf.toString());
                    buf.delete(0, buf.length());
                    if (convenio != null) {
                        for (int i = 0; i < convenio.length; i++) {
                            buf.append(convenio[i]);
                            if (i < convenio.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_CONVENIO, buf.toString());
                    buf.delete(0, buf.length());
                    if (entidade != null) {
                        for (int i = 0; i < entidade.length; i++) {
                            buf.append(entidade[i]);
                            if (i < entidade.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_ENTIDADE, buf.toString());
                    buf.delete(0, buf.length());
                    if (paciente != null) {
                        for (int i = 0; i < paciente.length; i++) {
                            buf.append(paciente[i]);
                            if (i < paciente.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_PACIENTE, buf.toString());
                    buf.delete(0, buf.length());
                    // filiais stays null when filial filtering is not allowed. In that case the
                    // parameter carries Variaveis.filialPadrao instead of the joined list.
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    if (naoPermiteFiltrarFilial()) {
                        parametros.put(FILTRO_FILIAL, Variaveis.filialPadrao);
                    } else {
                        parametros.put(FILTRO_FILIAL, buf.toString());
                    }
                    buf.delete(0, buf.length());
                    if (usuario != null) {
                        for (int i = 0; i < usuario.length; i++) {
                            buf.append(usuario[i]);
                            if (i < usuario.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }

                    parametros.put(FILTRO_USUARIO, buf.toString());

                    // Renders the layout XML from the second query with the loaded model and
                    // parameters. revalidate then makes panelCentro lay out the newly added
                    // preview.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }

        } catch (Exception ex) {
            // Any failure while building, querying or rendering is shown to the user, and the
            // button is re-enabled so that printing can be retried.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        } finally {
            // Both statements are closed whether the print succeeded or failed.
            Conexao.fecharStatement(st, st2);
        }
        // Runs after the try, catch and finally, so the default cursor returns on both the success
        // path and the handled-exception path.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Builds one CASE expression for a single tax. A nota-linked record whose nota has any nonzero
     * normal tax takes the nota's column. Failing that, a nonzero retained sum takes the nota's
     * retained column, and otherwise the record's own column is used. Whether the value or the
     * percentage sums are tested follows from "percentual" in the record column name. Example: a
     * nota with IRRF 0 and ISS 5 yields nfi_irrfvalor, which is 0, and not rpg_irrfvalor.
     */
    private String montaCaseImpostos(String impostoNotaFiscal, String impostoNotaFiscalRetido, String impostoReceberPagar) {
        StringBuilder buf = new StringBuilder();
        buf.append(" CASE WHEN a.nfi_codigo IS NOT NULL AND ").append(montaSomaImpostos(impostoReceberPagar.contains("percentual")))
                .append("  THEN nfi.").append(impostoNotaFiscal);

        // IPI and ICMS pass null as the retained column, so their CASE has no retained branch and
        // goes straight from the nota figure to the record figure.
        if (!Funcoes.textoVazio(impostoNotaFiscalRetido)) {
            buf.append("    WHEN a.nfi_codigo IS NOT NULL AND ").append(montaSomaImpostosRetido(impostoReceberPagar.contains("percentual")))
                    .append("  THEN nfi.").append(impostoNotaFiscalRetido);
        }
        buf.append(" ELSE ").append(" a.").append(impostoReceberPagar).append(" END ");
        return buf.toString();
    }

    /**
     * Returns a parenthesised boolean that is true when the nota's six retained taxes sum above
     * zero, with each null counted as 0. The percentage form sums the retained percentages
     * instead. IPI and ICMS are not part of either sum.
     */
    private String montaSomaImpostosRetido(boolean isPercentual) {
        StringBuilder buf = new StringBuilder();
        if (!isPercentual) {
            buf.append("     (COALESCE(COALESCE(nfi.nfi_irrfretidovalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_issretidovalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_pisretidovalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_csllretidovalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_cofinsretidovalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_inssretidovalor,0),0) > 0) ");
        } else {
            buf.append("     (COALESCE(COALESCE(nfi.nfi_irrfretidopercentual,0) ");
            buf.append("    + COALESCE(nfi.nfi_issretidopercentual,0) ");
            buf.append("    + COALESCE(nfi.nfi_pisretidopercentual,0) ");
            buf.append("    + COALESCE(nfi.nfi_csllretidopercentual,0) ");
            buf.append("    + COALESCE(nfi.nfi_cofinsretidopercentual,0) ");
            buf.append("    + COALESCE(nfi.nfi_inssretidopercentual,0),0) > 0) ");
        }
        return buf.toString();
    }

    /**
     * Returns a parenthesised boolean that is true when the nota's eight normal taxes, IPI and
     * ICMS included, sum above zero, with nulls counted as 0. When it is true it takes precedence
     * over the retained test in every CASE that uses both.
     */
    private String montaSomaImpostos(boolean isPercentual) {
        StringBuilder buf = new StringBuilder();
        if (!isPercentual) {
            buf.append("    (COALESCE(COALESCE(nfi.nfi_irrfvalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_issvalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_pisvalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_csllvalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_cofinsvalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_inssvalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_ipivalor,0) ");
            buf.append("    + COALESCE(nfi.nfi_icmsvalor,0),0) > 0) ");
        } else {
            buf.append("    (COALESCE(COALESCE(nfi.nfi_irrfpercentual,0) ");
            buf.append("    + COALESCE(nfi.nfi_isspercentual,0) ");
            buf.append("    + COALESCE(nfi.nfi_pispercentual,0) ");
            buf.append("    + COALESCE(nfi.nfi_csllpercentual,0) ");
            buf.append("    + COALESCE(nfi.nfi_cofinspercentual,0) ");
            buf.append("    + COALESCE(nfi.nfi_insspercentual,0) ");
            buf.append("    + COALESCE(nfi.nfi_ipipercentual,0) ");
            buf.append("    + COALESCE(nfi.nfi_icmspercentual,0),0) > 0) ");
        }
        return buf.toString();
    }

    /**
     * Maps a variant to its access code. The value is also used as rel_codigo to find the layout.
     * Long.parseLong drops the leading zero, so "0850500100" becomes 850500100, the number
     * appended to the layout query. Any unknown variant gets the last code.
     */
    public static long getModuloAcesso(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_RECPAG) {
            return Long.parseLong("0850500100");
        } else if (tipoRelatorio == TIPO_NOTAFISCAL) {
            return Long.parseLong("0851100100");
        } else if (tipoRelatorio == TIPO_CLIENTE) {
            return Long.parseLong("0851200100");
        } else {
            return Long.parseLong("0851900100");
        }
    }

    /**
     * Maps a variant to the code handed to setModuloConfigurar. It follows the same fall-through
     * as getModuloAcesso, so an unknown variant shares the due-date code.
     */
    public static long getModuloConfigurar(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_RECPAG) {
            return Long.parseLong("0850500101");
        } else if (tipoRelatorio == TIPO_NOTAFISCAL) {
            return Long.parseLong("0851100101");
        } else if (tipoRelatorio == TIPO_CLIENTE) {
            return Long.parseLong("0851200101");
        } else {
            return Long.parseLong("0851900101");
        }
    }

    /**
     * A single code shared by all four variants, so the filial restriction applies to every
     * variant at once.
     */
    public static long getModuloAcessoNaoPermiteFiltrarFilial() {
        return Long.parseLong("0850500102");
    }

    /**
     * True when Acesso grants the restriction code. In that case no filial selector is built and
     * both the query and the parameter use the default filial. It is re-evaluated on each call,
     * once in the constructor and twice per print.
     */
    public boolean naoPermiteFiltrarFilial() {
        return Acesso.getAcesso(getModuloAcessoNaoPermiteFiltrarFilial());
    }
}
