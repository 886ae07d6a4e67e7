/*
 * Builds and prints the nota fiscal report screen. The constructor picks the title, field list,
 * filters and access codes from two mode values. imprimirPressionado then turns the filter
 * selections into one SQL query over notafiscal and its joins, and copies each row into a
 * ModeloGridTable in the order of campos. It then looks up the report layout XML by the access
 * code and hands the data plus the filter values to Gerador for preview. tipoRelatorio and
 * tipoNotaFiscalRelatorio are set once in the constructor and drive every later branch. Arrays
 * such as tipoSituacao, tipoCadastro and ordem fill the combos and are also the tables the query
 * builder compares by index, so their order must stay in step with those if chains.
 */
package evtevex.laboratorio.relatorios.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Filtros do relatório de Nota fiscal.
 *
 */
public class RelatorioNotaFiscal extends FrmRelPadrao implements ImprimirRelatorioListener {

    //ORDEM DO RELATORIO
    private String[] ordem = new String[]{"Número", "Data", "Valor Líq.", "Fantasia", "Razão Social", 
        "Fant. + Data", "Raz. Social + Data"};
    /**
     * Both suffixes start with a closing quote because they are appended right after a situation
     * letter that follows " and a.nfi_situacao = '". For example, "A" + CHAVENFSE_NOTNULL
     * completes the clause as 'A' and a.nfi_chavenfse IS NOT NULL.
     */
    private static final String CHAVENFSE_ISNULL = "' and a.nfi_chavenfse IS NULL ";
    private static final String CHAVENFSE_NOTNULL = "' and a.nfi_chavenfse IS NOT NULL ";

    //Combo Filtro Origem padrao.
    private final String[] tipoCadastro = new String[]{"Todos", Tipos.tipoCadastro("U"), Tipos.tipoCadastro("F"),
        Tipos.tipoCadastro("C"), Tipos.tipoCadastro("R"), Tipos.tipoCadastro("P"),
        Tipos.tipoCadastro("O")};
    //Combo Filtro Situacao padrao.
    private final String[] tipoSituacao = new String[]{"Todas", Tipos.tipoSituacaoNotaFiscal("A", false),
        Tipos.tipoSituacaoNotaFiscal("C", false).concat(" (manual)"), Tipos.tipoSituacaoNotaFiscal("I", false),
        Tipos.tipoSituacaoNotaFiscal("E", false), Tipos.tipoSituacaoNotaFiscal("X", true), 
        Tipos.tipoSituacaoNotaFiscal("A", true), Tipos.tipoSituacaoNotaFiscal("R", true),
        Tipos.tipoSituacaoNotaFiscal("D", true), Tipos.tipoSituacaoNotaFiscal("C", true),
        Tipos.tipoSituacaoNotaFiscal("N", true), Tipos.tipoSituacaoNotaFiscal("E", true),
        Tipos.tipoSituacaoNotaFiscal("O", true)};
    //Identificadores dos filtros padroes.
    private final String FILTRO_FILIAL = "filtroFilial";
    /**
     * Each FILTRO_ identifier serves twice. It is the key under which a filter widget is
     * registered and read back, and it is also the key of that filter's value in the variable map
     * passed to Gerador, so the report template sees the same names.
     */
    private final String FILTRO_USUARIO = "filtroUsuario";
    private final String FILTRO_SERIE = "filtroSerie";
    private final String FILTRO_DATA_INI = "filtroDataInicial";
    private final String FILTRO_DATA_FIM = "filtroDataFinal";
    /**
     * Unlike the others, the ordem combo key does not start with "filtro". Any report template
     * that reads the chosen order looks it up under this exact text.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_NUMERO_NOTA_FISCAL = "filtroNumeroDocumento";
    private final String FILTRO_VALOR_INICIAL = "filtroValorInicial";
    private final String FILTRO_VALOR_FINAL = "filtroValorFinal";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_ENTIDADE = "filtroEntidade";
    private final String FILTRO_PACIENTE = "filtroPaciente";
    private final String FILTRO_FORMA_PGTO = "filtroFormaPgto";
    /**
     * The index chosen in this combo is used directly as an index into CAMPOSDATABANCO, both in
     * the date conditions and in the date-based sort orders.
     */
    private final String FILTRO_CAMPO_DATA = "filtroCampoData";
    private final String FILTRO_TIPO_CADASTRO = "filtroTipoCadastro";
    private final String FILTRO_SITUACAO = "filtroSituacao";
    private final String FILTRO_TIPO = "filtroTipo";
    //Campos para identificar filtro de data
    private static final String[] CAMPOSDATA = new String[]{"Cadastro", "Emissão", "Impressão"};
    /**
     * This array is parallel to CAMPOSDATA, position by position. For example, choosing "Emissão"
     * (index 1) makes the query filter and sort on nfi_dataemissao, so reordering one array
     * without the other silently changes which column is used.
     */
    private static final String[] CAMPOSDATABANCO = new String[]{"nfi_datahora", "nfi_dataemissao", 
        "nfi_datahoraimpressao"};
    /**
     * These are the two values for tipoRelatorio. The constructor and both module getters treat
     * any value other than TIPO_LISTAGEM as the per-cadastro report.
     */
    public static final int TIPO_LISTAGEM = 0;
    public static final int TIPO_CLIENTE = 1;
    /**
     * These are the values for tipoNotaFiscalRelatorio. In the listing branches any value that is
     * neither SAIDA nor ENTRADA falls into the detailed entry case, and in the per-cadastro
     * branches any non-SAIDA value is handled as entry.
     */
    public static final int TIPO_NOTA_FISCAL_ENTRADA = 0;
    public static final int TIPO_NOTA_FISCAL_SAIDA = 1;
    public static final int TIPO_NOTA_FISCAL_ENTRADA_DETALHADA = 2;
    //Campos para o cadastro
    private final String[] camposCadastros = {"codigoCadastro","fantasiaCadastro","nomeSocialPaciente","razaoSocialCadastro",
        "foneCadastro","enderecoCadastro","faxCadastro","complementoCadastro",
        "cepCadastro","cnpjCpfCadastro","ieRgCadastro","numeroEnderecoCadastro",
        "tipoLogradouroCadastro"};
    //Campos do relatório, se adicionar um campo aqui, adicione também no select
    private final String[] camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
        "serieNotaFiscal","numeroNotaFiscal","tipoCadastroNotaFiscal",
        "usuarioNotaFiscal","dataHoraNotaFiscal","dataEmissaoNotaFiscal",
        "codigoInternoNotaFiscal","dataHoraImpressaoNotaFiscal","situacaoNotaFiscal",
        "codigoFormaPgto","codigoCadastro","observacaoNotaFiscal",
        "valorTotalNotaFiscal","subtotalNotaFiscal","baseCalculoImpostosNotaFiscal",
        "descricaoFormaPgto","acumuladoImpostosNotaFiscal",
        "dataCancelamentoNotaFiscal","usuarioCancelamentoNotaFiscal","nomeUsuarioCancelamentoNotaFiscal","usuarioImpressaoNotaFiscal","nomeUsuarioImpressaoNotaFiscal",
        "descricaoMotivoCancelamento","codigoMotivoCancelamento","descricaoCancelamentoUsuario", 
        "datasVencimentoNotaFiscal", "codigoUsuarioAutorizacaoFinanceiraNotaFiscal", 
        "codigoUsuarioReimpressaoNotaFiscal", "codigoUsuarioImpressaoNotaFiscal", "codigoUsuarioCanceladaNotaFiscal", "tipoNotaFiscal", "percentualIrrfNotaFiscal", 
        "percentualIssNotaFiscal", "percentualPisNotaFiscal", "percentualCsllNotaFiscal", "percentualCofinsNotaFiscal", "percentualInssNotaFiscal",
        "dataHoraReimpressaoNotaFiscal", "percentualIpiNotaFiscal", "valorIpiNotaFiscal", "percentualIcmsNotaFiscal", "valorIcmsNotaFiscal",
        "codigoPedidoNotaFiscal", "dataAutorizacaoFinanceiraNotaFiscal", "valorDescontoNotaFiscal", "percentualDescontoNotaFiscal", "valorFreteNotaFiscal", "codigoCfop", "motivoCfop",
        "isEletronica", "numeroRps", "isNotaEnviada", "percentualDescontoCondicional", "statusNfse", "motivoNfse", "dataStatusNfse", "protocoloNfse", "chaveRpsNfse", "chaveNfse",
        "irrfValorNotaFiscal", "issValorNotaFiscal", "pisValorNotaFiscal", "csllValorNotaFiscal", "cofinsValorNotaFiscal", "inssValorNotaFiscal", "nomePagador"
    });

    //Verifca qual relatório deve chamar
    private int tipoRelatorio = TIPO_LISTAGEM;//padrão
    /**
     * These defaults are always overwritten by the constructor before any filter or query code
     * reads them.
     */
    private int tipoNotaFiscalRelatorio = TIPO_NOTA_FISCAL_SAIDA;//padrão

    //Campos que deve ser enviado ao gerador.
    public String[] campos = ArraysUtil.concatenar(camposRelatorio, camposCadastros);

    /**
     * Construtor padrão com definição de qual relatório deve chamar e de que tipo ele é.
     * @param tipoRelatorio Tipo do relatório (0 - Listagem / 1 - Cliente).
     * @param tipoNotaFiscalRelatorio Relatório para o tipo de nota fiscal (0 - Nota fiscal de 
     * Entrada / 1 - Notas Fiscais de Saída / 2 - Notas Ficais de Entrada Padrão Detalhada)
     */
    public RelatorioNotaFiscal(int tipoRelatorio, int tipoNotaFiscalRelatorio) {
        // The modes are stored first because imprimirPressionado re-reads both fields to decide
        // columns, joins, date field, type condition and sort order.
        this.tipoRelatorio = tipoRelatorio;
        this.tipoNotaFiscalRelatorio = tipoNotaFiscalRelatorio;
        // Each mode combination gets its own title bar text and image. Only the detailed entry
        // listing also replaces the campos list.
        if (tipoRelatorio == TIPO_LISTAGEM) {
            if (tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_SAIDA) {
                montaBarraDescricao("Relatório de notas fiscais", "Listagem das notas fiscais", "relatorios/rel_financeiro_faturamento_nota_fiscal.jpg");
            } else if (tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_ENTRADA) {
                montaBarraDescricao("Relatório de notas fiscais de entrada", "Listagem das notas fiscais de entrada", "relatorios/rel_estoque_pedido_rel_nf_entrada.jpg");
            } else {
                montaBarraDescricao("Relatório de notas fiscais de entrada detalhada", "Listagem das notas fiscais de entrada detalhada", "relatorios/rel_estoque_pedido_rel_nf_entrada_detalhada.jpg");
                // The detailed entry listing builds its own field list from camposRelatorio plus
                // cadastro and material columns. Every name here must match an alias in the SQL,
                // because each row is read with rs.getObject(name), and a missing alias raises an
                // SQLException that ends in the error dialog.
                campos = ArraysUtil.concatenar(camposRelatorio, new String[]{"fantasiaCadastro", 
                    "nomeSocialPaciente", "razaoSocialCadastro","foneCadastro",
                    "enderecoCadastro","faxCadastro","complementoCadastro",
                    "cepCadastro","cnpjCpfCadastro","ieRgCadastro",
                    "codigoMaterial", "descricaoMaterial", "quantidadeMaterial",
                    "valorUnitarioMaterial", "valorIpiMaterial", "percentualIpiMaterial", 
                    "valorIcmsMaterial", "percentualIcmsMaterial", "valorTotalMaterial",
                    "valorDescontoMaterial", "percentualDescontoMaterial",
                    "codigoUnidadeMedida", "descricaoUnidadeMedida"
                });
            }
        } else {
            //relatórios por cliente.
            if (tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_SAIDA) {
                montaBarraDescricao("Relatório de notas fiscais por cadastro", "Listagem das notas fiscais por cadastro", "relatorios/rel_financeiro_notas-fiscais-por-cadastro.jpg");
            } else {
                montaBarraDescricao("Relatório de notas fiscais de entrada por cadastro", "Listagem das notas fiscais de entrada por cadastro", "relatorios/rel_estoque_pedido_rel_nf_entrada_por_cadastro.jpg");
            }
            //Altera as opções de ordem.
            ordem = new String[]{"Número", "Data", "Valor"};
        }
        // Registers this screen as the print listener, so the print action lands in
        // imprimirPressionado.
        adicionaRelatorioListener(this);

        // The filial list is the one filter not restricted to Variaveis.filialPadrao. Its selected
        // codes later become the IN list for a.fil_codigo, which replaces the default filial.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // Only active users are offered, but the selected codes are used as they stand in the
        // a.usr_codigo condition.
        adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
        // Convenio and paciente filters exist only for exit notes. For other modes their getters
        // feed the OR group in the query, which then holds at most the entity condition.
        if (tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_SAIDA) {
            adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Nome Fantasia"}, new int[]{70, 0});
            // The paciente lookup shows the nome social column unless the default filial type is
            // "A" or "V". In those cases it shows only code and name.
            if (!Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") && !Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[]{"pac_codigo", "pac_nome", "pac_nomesocial"}, new String[]{"Código", "Nome", "Nome Social"}, new int[]{70, 0, 0}, false, new int[]{70, 0});
            }else{
                adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[]{"pac_codigo", "pac_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0}, false, new int[]{70, 0});
            }
            adicionaItemFiltro(FILTRO_ENTIDADE, "Entidade", "entidade", "fil_codigo = " + Variaveis.filialPadrao + " and ent_inativo = false", 1, new String[]{"ent_codigo", "ent_razaosocial"}, new String[]{"Código", "Razão Social"}, new int[]{70, 0});
        } else {
            // For entry notes the entity filter is relabelled "Fornecedor" and limited to active
            // entities whose ent_tipo is "F". It shows fantasia as well as razão social.
            adicionaItemFiltro(FILTRO_ENTIDADE, "Fornecedor", "entidade", "fil_codigo = " + Variaveis.filialPadrao + " and ent_tipo = '" + "F" + "'  and ent_inativo = false", 1, new String[]{"ent_codigo", "ent_fantasia", "ent_razaosocial"}, new String[]{"Código", "Fantasia","Razão Social"}, new int[]{70, 0,0});
        }
        // Series and payment-method choices come from the default filial only, even when several
        // filiais are selected for the report.
        adicionaItemFiltro(FILTRO_SERIE, "Série", "series", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"ser_codigo", "ser_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_FORMA_PGTO, "Forma Pagto.", "formapagto", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"fpg_codigo", "fpg_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        //Filtros com relação a data.
        adicionaFiltroData(FILTRO_DATA_INI, "Data inicial:");
        // Both dates are optional. imprimirPressionado adds a bound only when Funcoes.verificaData
        // accepts the value, so either end of the range can be left open.
        adicionaFiltroData(FILTRO_DATA_FIM, "Data final:");
        //Filtro Padrao de números.
        adicionaFiltroTexto(FILTRO_NUMERO_NOTA_FISCAL, "Número Nota:", 0);
        //Valor inicial e Valor Final:
        adicionaFiltroDecimal(FILTRO_VALOR_INICIAL, "Valor Inicial:", 0);
        adicionaFiltroDecimal(FILTRO_VALOR_FINAL, "Valor Final:", 0);
        // The cadastro type and date field combos are only added for exit notes. For entry notes
        // the query always filters and sorts by nfi_dataemissao instead of a chosen date column.
        if (tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_SAIDA) {
            //Tipo de cadastro padrao.
            adicionaFiltroCombo(FILTRO_TIPO_CADASTRO, "Cadastro:", tipoCadastro, 0);
            //Adiciona campos com verificação de datas.
            adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", CAMPOSDATA, 0);
        }
        // Index 0 ("Todas") adds no situation condition. Every other index maps to one letter plus
        // a NFS-e key condition in imprimirPressionado.
        adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", tipoSituacao, 0);
        // By this point ordem has already been swapped to the three-item list for per-cadastro
        // reports, so the combo shows the options the order-by chain expects for that mode.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        // Both module codes come from the same mode pair. The access code is also the key used
        // later to fetch the report layout from relatoriosistema.
        setModuloConfigurar(getModuloConfigurar(tipoRelatorio, tipoNotaFiscalRelatorio));
        setModuloAcesso(getModuloAcesso(tipoRelatorio, tipoNotaFiscalRelatorio));
        // Called last so the configurator gets the final campos, including the replacement list
        // built for the detailed entry report.
        setCamposConfigurador(campos);
    }

    /**
     * Aciona evento de impressão.
     */
    @Override
    public void imprimirPressionado() {
        // The wait cursor stays until the end of the method, after the statements are closed,
        // whether the report was shown, found no data or failed.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        //Inicia variáveis.
        Statement st = Conexao.getStatement();
        // A second statement is needed because the due-date lookup runs a query for each row while
        // the main ResultSet on st is still being read. Under JDBC, running another query on st
        // would close that ResultSet.
        Statement st2 = Conexao.getStatement();
        try {
            // One buffer is reused in turn for the main query, the layout lookup and each
            // comma-joined filter value for the template. It is cleared with delete before each
            // reuse.
            StringBuilder buf = new StringBuilder();
            //seleciona todos os campos para o relatório, conforme necessido.
            buf.append(" select a.ser_codigo \t\t\t\tas serieNotaFiscal ");
            buf.append("\t   ,a.nfi_numero \t\t\t\t\tas numeroNotaFiscal ");
            buf.append("\t   ,a.nfi_tipocadastro \t\tas tipoCadastroNotaFiscal ");
            buf.append("\t   ,a.usr_codigo \t\t\t\t\tas usuarioNotaFiscal ");
            buf.append("\t   ,a.nfi_datahora \t\t\t\tas dataHoraNotaFiscal ");
            buf.append("\t   ,a.nfi_dataemissao \t\tas dataEmissaoNotaFiscal ");
            buf.append("\t   ,a.nfi_datahoraimpressao\tas dataHoraImpressaoNotaFiscal ");
            buf.append("\t   ,a.nfi_situacao \t\t\t\t\tas situacaoNotaFiscal ");
            buf.append("     ,a.nfi_codigo            as codigoInternoNotaFiscal ");
            buf.append("\t   ,a.fpg_codigo \t\t\t\t\t\tas codigoFormaPgto ");
            buf.append("     ,fpg.fpg_descricao       as descricaoFormaPgto");
            buf.append("\t   ,a.nfi_observacao \t\t\t\tas observacaoNotaFiscal ");
            buf.append("\t   ,a.nfi_subtotal    \t\t\tas subtotalNotaFiscal ");
            buf.append("\t   ,a.nfi_valortotal \t\t\t\tas valorTotalNotaFiscal ");
            buf.append("\t   ,a.nfi_impostoacumulado  as baseCalculoImpostosNotaFiscal ");
            buf.append("     ,a.nfi_descricaocancelamento\tas descricaoCancelamentoUsuario ");
            buf.append("\t   ,a.mov_codigo \t\t\t\t\t\tas codigoMotivoCancelamento ");
            buf.append("\t   ,mov.mov_descricao  \t\t \tas descricaoMotivoCancelamento ");
            buf.append("\t   ,a.usr_codautorizafinanceira as codigoUsuarioAutorizacaoFinanceiraNotaFiscal ");
            buf.append("     ,a.usr_codreimpressao\t\tas codigoUsuarioReimpressaoNotaFiscal ");
            buf.append("     ,a.usr_codimpressao\t\t\tas codigoUsuarioImpressaoNotaFiscal ");
            buf.append("     ,a.usr_codcancelada\t\t\tas codigoUsuarioCanceladaNotaFiscal ");
            buf.append("\t   ,a.nfi_tipo\t\t\t\t\t\t\tas tipoNotaFiscal ");
            buf.append("     ,a.nfi_irrfpercentual\t\tas percentualIrrfNotaFiscal ");
            buf.append("     ,a.nfi_isspercentual\t\t\tas percentualIssNotaFiscal ");
            buf.append("     ,a.nfi_pispercentual\t\t\tas percentualPisNotaFiscal ");
            buf.append("\t   ,a.nfi_csllpercentual\t\tas percentualCsllNotaFiscal ");
            buf.append("\t   ,a.nfi_cofinspercentual\tas percentualCofinsNotaFiscal ");
            buf.append("\t   ,a.nfi_insspercentual\t\tas percentualInssNotaFiscal ");
            buf.append("     ,a.nfi_datahorareimpressao\tas dataHoraReimpressaoNotaFiscal ");
            buf.append("\t   ,a.nfi_ipipercentual\t\t\tas percentualIpiNotaFiscal ");
            buf.append("\t   ,a.nfi_ipivalor\t\t\t\t\tas valorIpiNotaFiscal ");
            buf.append("\t   ,a.nfi_icmspercentual\t\tas percentualIcmsNotaFiscal ");
            buf.append("\t   ,a.nfi_icmsvalor\t\t\t\t\tas valorIcmsNotaFiscal ");
            buf.append("\t   ,a.ped_codigo\t\t\t\t\t\tas codigoPedidoNotaFiscal ");
            buf.append("\t   ,a.nfi_dataautorizafinanceira\tas dataAutorizacaoFinanceiraNotaFiscal ");
            buf.append("\t   ,a.nfi_valordesconto\t\t\tas valorDescontoNotaFiscal ");
            buf.append("     ,a.nfi_percentualdesconto\tas percentualDescontoNotaFiscal ");
            buf.append("\t   ,a.nfi_valorfrete\t\t\t\tas valorFreteNotaFiscal ");
            buf.append("\t   ,a.nfi_nomepagador\t\t\t\t\tas nomePagador ");
            buf.append("\t   ,cfo.cfo_codigo\t\t\t\t\tas codigoCfop ");
            buf.append("\t   ,cfo.cfo_motivo\t\t\t\t\tas motivoCfop ");
            // Only the detailed entry listing selects per-material columns. Together with the
            // notafiscalmaterial join, this yields one row per material line instead of one per
            // note.
            if(tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_ENTRADA_DETALHADA){
                buf.append("\t ,nfm.mat_codigo\t\t\t\t\tas codigoMaterial ");
                buf.append("\t ,mat.mat_descricao\t\t\t\tas descricaoMaterial ");
                buf.append("   ,nfm_quantidade          as quantidadeMaterial ");
                buf.append("   ,nfm_valorunitario       as valorUnitarioMaterial ");
                buf.append("   ,nfm_valoripi            as valorIpiMaterial ");
                buf.append("   ,nfm_percentualipi        as percentualIpiMaterial ");
                buf.append("   ,nfm_valoricms            as valorIcmsMaterial ");
                buf.append("   ,nfm_percentualicms       as percentualIcmsMaterial ");
                buf.append("   ,nfm_valortotal           as valorTotalMaterial");
                buf.append("   ,nfm_valordesconto        as valorDescontoMaterial ");
                buf.append("   ,nfm_percentualdesconto   as percentualDescontoMaterial ");
                buf.append("   ,un.unm_codigo   as codigoUnidadeMedida ");
                buf.append("   ,un.unm_descricao   as descricaoUnidadeMedida ");
            }
            // The six tax values are selected one by one and also summed into
            // acumuladoImpostosNotaFiscal. For example, irrf 10 and iss 5 with the rest 0 give 15.
            // Under SQL rules, a NULL in any term makes the sum NULL.
            buf.append("     ,nfi_irrfvalor as irrfValorNotaFiscal ");
            buf.append("     ,nfi_issvalor as issValorNotaFiscal ");
            buf.append("     ,nfi_pisvalor as pisValorNotaFiscal ");
            buf.append("     ,nfi_csllvalor as csllValorNotaFiscal ");
            buf.append("     ,nfi_cofinsvalor as cofinsValorNotaFiscal ");
            buf.append("     ,nfi_inssvalor as inssValorNotaFiscal ");
            buf.append("     ,nfi_irrfvalor + nfi_issvalor + nfi_pisvalor + nfi_csllvalor + nfi_cofinsvalor + nfi_inssvalor as acumuladoImpostosNotaFiscal ");
            // The cadastro code depends on nfi_tipocadastro: "O" takes the convenio code, "P" the
            // paciente code, and every other value, listed or not, takes the entity code.
            buf.append("     ,case ");
            buf.append("          when a.nfi_tipocadastro = '").append("O").append("' then a.con_codigo ");
            buf.append("  \t\t\t\twhen a.nfi_tipocadastro = '").append("P").append("' then a.pac_codigo ");
            buf.append("  \t\t\t\twhen a.nfi_tipocadastro = '").append("U").append("' then a.ent_codigo ");
            buf.append("  \t\t\t\twhen a.nfi_tipocadastro = '").append("F").append("' then a.ent_codigo ");
            buf.append("  \t\t\t\twhen a.nfi_tipocadastro = '").append("C").append("' then a.ent_codigo ");
            buf.append("  \t\t\t\twhen a.nfi_tipocadastro = '").append("R").append("' then a.ent_codigo ");
            buf.append("  \t\t\t\telse a.ent_codigo ");
            buf.append("\t\t end as codigoCadastro ");
            // The cadastro description columns do not test nfi_tipocadastro. They use the first
            // linked record found, checking paciente, then entity, then convenio. A patient note
            // therefore shows pac_nome as both fantasia and razão social.
            buf.append("     ,case ");
            buf.append("          when a.pac_codigo is not null then pac.pac_nome ");
            buf.append("  \t\t\t\twhen a.ent_codigo is not null then ent.ent_fantasia ");
            buf.append("  \t\t\t\telse con.con_fantasia ");
            buf.append("\t\t end as fantasiaCadastro ");
            // Nome social exists only for patients. Other cadastros get an empty string rather
            // than NULL.
            buf.append("     ,case ");
            buf.append("          when a.pac_codigo is not null then pac.pac_nomesocial ");
            buf.append("  \t\t\t\telse '' ");
            buf.append("\t\t end as nomeSocialPaciente ");
            buf.append("     ,case ");
            buf.append("            when a.pac_codigo is not null then pac.pac_nome ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_razaosocial ");
            buf.append("  \t\t\t\t\telse con.con_razao ");
            buf.append("\t\t end as razaoSocialCadastro ");
            buf.append("     ,case ");
            buf.append("            when a.pac_codigo is not null then pac.pac_fone ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_fone ");
            buf.append("  \t\t\t\t\telse con.con_fone ");
            buf.append("\t\t\t end as foneCadastro ");
            buf.append("       ,case ");
            buf.append("            when a.pac_codigo is not null then pac.pac_endereco ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_endereco ");
            buf.append("  \t\t\t\t\telse con.con_endereco ");
            buf.append("\t\t\t end as enderecoCadastro ");
            buf.append("       ,case ");
            buf.append("            when a.pac_codigo is not null then pac.pac_numeroendereco ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_numeroendereco ");
            buf.append("  \t\t\t\t\telse con.con_numeroendereco ");
            buf.append("\t\t\t end as numeroEnderecoCadastro ");
            buf.append("       ,case ");
            buf.append("            when a.pac_codigo is not null then pac.pac_tipologradouroendereco ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_tipologradouroendereco ");
            buf.append("  \t\t\t\t\telse con.con_tipologradouroendereco ");
            buf.append("\t\t\t end as tipoLogradouroCadastro ");
            buf.append("       ,case ");
            buf.append("            when a.pac_codigo is not null then pac.pac_fax ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_fax ");
            buf.append("  \t\t\t\t\telse con.con_fax ");
            buf.append("\t\t\t end as faxCadastro ");
            buf.append("       ,case ");
            // For patients the CNPJ is preferred and the CPF is the fallback when it is NULL. The
            // IE/RG column below works the same way, with IE before RG.
            buf.append("            when a.pac_codigo is not null then coalesce(pac.pac_cnpj, pac.pac_cpf) ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_cpfcnpj ");
            buf.append("  \t\t\t\t\telse con.con_cnpjcpf ");
            buf.append("\t\t\t end as cnpjCpfCadastro ");
            buf.append("       ,case ");
            buf.append("            when a.pac_codigo is not null then coalesce(pac.pac_ie, pac.pac_rg) ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_rgie ");
            buf.append("  \t\t\t\t\telse con.con_inscrest ");
            buf.append("\t\t\t end as ieRgCadastro ");
            buf.append("       ,case ");
            buf.append("            when a.pac_codigo is not null then pac.pac_complemento ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_complemento ");
            buf.append("  \t\t\t\t\telse con.con_complemento ");
            buf.append("\t\t\t end as complementoCadastro ");
            buf.append("       ,case ");
            buf.append("            when a.pac_codigo is not null then pac.pac_cep ");
            buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_cep ");
            buf.append("  \t\t\t\t\telse con.con_cep ");
            buf.append("\t\t\t end as cepCadastro, ");
            buf.append("       a.nfi_datahoracancelada as dataCancelamentoNotaFiscal, ");
            buf.append("       usrcancelamento.usr_codigo as usuarioCancelamentoNotaFiscal, ");
            buf.append("       usrcancelamento.usr_nome as nomeUsuarioCancelamentoNotaFiscal, ");
            buf.append("       usrimpressao.usr_codigo as usuarioImpressaoNotaFiscal, ");
            buf.append("       usrimpressao.usr_nome as nomeUsuarioImpressaoNotaFiscal, ");
            // This is a NULL placeholder so that the alias exists in the result set. The row loop
            // fills datasVencimentoNotaFiscal from NotaFiscalService instead of reading this
            // value.
            buf.append("       null as datasVencimentoNotaFiscal ");
            buf.append("       ,case");
            buf.append("\t\t\t \t\twhen (a.nfi_situacao = 'A' or a.nfi_situacao = 'C' or a.nfi_situacao = 'E') and a.nfi_chavenfse is not null then true");
            buf.append("\t\t\t \t\twhen (a.nfi_situacao = 'A' or a.nfi_situacao = 'C' or a.nfi_situacao = 'E') and a.nfi_chavenfse is  null then false");
            buf.append("\t\t\t\t\twhen  a.nfi_situacao = 'I' then false");
            buf.append("\t\t\t \t\telse true");
            buf.append("\t\t\tend as isEletronica, ");
            buf.append("       a.nfi_numerorps as numeroRps, ");
            buf.append("       a.nfi_notaenviada as isNotaEnviada, ");
            buf.append("       a.nfi_percdescontocondicionado as percentualDescontoCondicional, ");
            buf.append("       a.nfi_statusnfse as statusNfse, ");
            buf.append("       a.nfi_motivonfse as motivoNfse, ");
            buf.append("       a.nfi_datastatusnfse as dataStatusNfse, ");
            buf.append("       a.nfi_protocolonfse as protocoloNfse, ");
            buf.append("       a.nfi_chaverpsnfse as chaveRpsNfse, ");
            buf.append("       a.nfi_chavenfse as chaveNfse, ");
            // Filial data comes from the joined filiais_postocoleta row. codigoFilial is also read
            // back in the row loop as the filial argument of the due-date lookup.
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            // Every join is a left join, so notes without a user, series, payment method,
            // cadastro, cancellation reason or CFOP still appear, with NULL in those columns.
            buf.append("  from notafiscal a ");
            buf.append("  left join usuario usrrecpag on a.usr_codigo = usrrecpag.usr_codigo ");
            buf.append("  left join series s on a.fil_codigo = s.fil_codigo and a.ser_codigo = s.ser_codigo ");
            buf.append("  left join formapagto fpg on a.fpg_codigo = fpg.fpg_codigo and a.fil_codigo = fpg.fil_codigo ");
            buf.append("  left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
            buf.append("  left join convenios con on a.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo ");
            buf.append("  left join paciente pac on a.fil_codigo = pac.fil_codigo and a.pac_codigo = pac.pac_codigo ");
            buf.append("  left join usuario usrcancelamento on a.usr_codcancelada = usrcancelamento.usr_codigo ");
            buf.append("  left join usuario usrimpressao on a.usr_codimpressao = usrimpressao.usr_codigo ");
            buf.append("  left join motivoscancelamentos mov on a.fil_codigo = mov.fil_codigo and a.mov_codigo = mov.mov_codigo ");
            buf.append("  left join cfop cfo on (a.fil_codigo = cfo.fil_codigo and a.cfo_codigo = cfo.cfo_codigo) ");
            if(tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_ENTRADA_DETALHADA){
                // The material chain is joined only for the detailed entry report. A note with no
                // materials still gives one row, with NULL material columns.
                buf.append("  left join notafiscalmaterial nfm on a.fil_codigo = nfm.fil_codigo and a.nfi_codigo = nfm.nfi_codigo ");
                buf.append("  left join  material mat on nfm.fil_codigo = mat.fil_codigo AND nfm.mat_codigo = mat.mat_codigo ");
                buf.append("  left join  unidademedida un on mat.fil_codigo = un.fil_codigo and mat.unm_codigo = un.unm_codigo ");
            }
            // City and neighbourhood are joined through the filial's own codes, keyed by filial as
            // well, to fill the filial address columns.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // The WHERE clause is left open after a.fil_codigo. The branch below must always
            // complete it with either an IN list or an equality, or the SQL would not be valid.
            buf.append("where a.fil_codigo ");
            //Filtro por filial - Verifica se há um ou mais filiais.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            // Selected filiais become an unquoted IN list, for example codes 1 and 3 give "in (1,
            // 3)". With none selected, the query falls back to "= Variaveis.filialPadrao".
            if (filiais != null && filiais.length != 0) {
                buf.append(" in (");
                for (int i = 0; i < filiais.length; i++) {
                    buf.append(filiais[i]);
                    if (i < filiais.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            } else {
                buf.append(" = ").append(Variaveis.filialPadrao);
            }
            //Filtro por usuário
            String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
            // User codes are quoted. For example, codes 4 and 7 give " and a.usr_codigo in ('4',
            // '7')". A null selection adds no condition.
            if (usuario != null) {
                buf.append(" and a.usr_codigo in (");
                for (int i = 0; i < usuario.length; i++) {
                    buf.append("'");
                    buf.append(usuario[i]);
                    buf.append("'");
                    if (i < usuario.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            //Filtro por convênio ou entidade ou paciente
            if (getSelecionadosFiltro(FILTRO_CONVENIO, 0) != null || getSelecionadosFiltro(FILTRO_ENTIDADE, 0) != null || getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0) != null) {
                buf.append(" and ( ");
            }
            // The OR terms are built apart in aux, so " or " is added only between terms and the
            // closing parenthesis only when a term exists.
            StringBuilder aux = new StringBuilder();
            //Filtro por convenio
            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenio != null) {
                aux.append(" a.con_codigo in (");
                for (int i = 0; i < convenio.length; i++) {
                    aux.append(convenio[i]);
                    if (i < convenio.length - 1) {
                        aux.append(", ");
                    }
                }
                aux.append(")");
            }
            //Filtro por entidade
            String[] entidade = getSelecionadosFiltro(FILTRO_ENTIDADE, 0);
            // Entity codes are quoted while convenio and paciente codes are not. For example,
            // convenio 5 plus entity 8 gives " a.con_codigo in (5) or  a.ent_codigo in ('8')".
            if (entidade != null) {
                if (aux.length() > 0) {
                    aux.append(" or ");
                }
                aux.append(" a.ent_codigo in (");
                for (int i = 0; i < entidade.length; i++) {
                    aux.append("'");
                    aux.append(entidade[i]);
                    aux.append("'");
                    if (i < entidade.length - 1) {
                        aux.append(", ");
                    }
                }
                aux.append(")");
            }
            //Filtro por pacientes
            String[] paciente = getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);
            if (paciente != null) {
                if (aux.length() > 0) {
                    aux.append(" or ");
                }
                aux.append(" a.pac_codigo in (");
                for (int i = 0; i < paciente.length; i++) {
                    aux.append(paciente[i]);
                    if (i < paciente.length - 1) {
                        aux.append(", ");
                    }
                }
                aux.append(")");
            }
            // This closes the group opened above. For example, convenio 5 and paciente 9 produce "
            // and (  a.con_codigo in (5) or  a.pac_codigo in (9) ) ".
            if (aux.length() > 0) {
                aux.append(" ) ");
            }
            // aux is appended even when it is empty. In that case the call adds nothing.
            buf.append(aux.toString());
            //Filtro por serie
            String[] serie = getSelecionadosFiltro(FILTRO_SERIE, 0);
            // Series codes are quoted and matched with IN. The same array is joined again later as
            // a filter value for the report template.
            if (serie != null) {
                buf.append(" and a.ser_codigo in (");
                for (int i = 0; i < serie.length; i++) {
                    buf.append("'");
                    buf.append(serie[i]);
                    buf.append("'");
                    if (i < serie.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            //Filtro por forma de pagamento
            String[] formapgto = getSelecionadosFiltro(FILTRO_FORMA_PGTO, 0);
            // Payment-method codes are quoted in the same way. A null selection leaves payment
            // method unrestricted.
            if (formapgto != null) {
                buf.append(" and a.fpg_codigo in (");
                for (int i = 0; i < formapgto.length; i++) {
                    buf.append("'");
                    buf.append(formapgto[i]);
                    buf.append("'");
                    if (i < formapgto.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            //Filtro por período de data
            if(tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_SAIDA){
                // For exit notes the date bounds apply to the column chosen in the Campo Data
                // combo, cast to date so the time of day is ignored. Dates are written as
                // MM/dd/yyyy; for example, an end date gives "cast(a.nfi_dataemissao as date) <=
                // '03/31/2024'" when "Emissão" is chosen.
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
            }else{
                // Entry reports have no Campo Data combo, so both bounds are always checked
                // against the emission date.
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INI))) {
                    buf.append(" and cast(a.nfi_dataemissao as date) >= '");
                    buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INI)));
                    buf.append("'");
                }
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FIM))) {
                    buf.append(" and cast(a.nfi_dataemissao as date) <= '");
                    buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FIM)));
                    buf.append("'");
                }
            }
            // Filtro de número da nota.
            if (!getFiltroTexto(FILTRO_NUMERO_NOTA_FISCAL).isEmpty()) {
                // The number is trimmed and parsed as a long before being added. Non-numeric text
                // throws NumberFormatException, which the catch below shows as an error and which
                // re-enables the print button.
                buf.append(" and a.nfi_numero =").append(Long.parseLong(getFiltroTexto(FILTRO_NUMERO_NOTA_FISCAL).trim())).append(" ");
            }

            //Filtro por Valores.
            if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_INICIAL))) {
                // Both value bounds are inclusive and compare against nfi_valortotal.
                buf.append(" and a.nfi_valortotal >= ").append(getFiltroTexto(FILTRO_VALOR_INICIAL)).append(" ");
            }
            if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_FINAL))) {
                buf.append(" and a.nfi_valortotal <= ").append(getFiltroTexto(FILTRO_VALOR_FINAL)).append(" ");
            }

            //Filtro Situacao
            if (!Funcoes.textoVazio((String) getFiltroCombo(FILTRO_SITUACAO))) {
                // The opening quote is written here only for a specific situation. The branches
                // below append the letter and a suffix constant that supplies the closing quote
                // and the NFS-e key condition.
                if (!getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[0])) {
                    buf.append(" and a.nfi_situacao = '");
                }
                //Todas - sem restrição de situação.
                if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[1])) {
                    // Indexes 1 to 5 of tipoSituacao are the non-electronic situations and require
                    // a NULL NFS-e key. This keeps, for example, a manual "C" note apart from the
                    // electronic "C" at index 9.
                    buf.append("A" + RelatorioNotaFiscal.CHAVENFSE_ISNULL);
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[2])) {
                    buf.append("C" + RelatorioNotaFiscal.CHAVENFSE_ISNULL);
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[3])) {
                    buf.append("I" + RelatorioNotaFiscal.CHAVENFSE_ISNULL);
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[4])) {
                    buf.append("E" + RelatorioNotaFiscal.CHAVENFSE_ISNULL);
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[5])) {
                    buf.append("X" + RelatorioNotaFiscal.CHAVENFSE_ISNULL);
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[6])) {
                    // Indexes 6 to 12 are the electronic situations and require a NFS-e key to be
                    // present. The letters repeat some used above, so the key condition is what
                    // tells the two lists apart.
                    buf.append("A" + RelatorioNotaFiscal.CHAVENFSE_NOTNULL);
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[7])) {
                    buf.append("R" + RelatorioNotaFiscal.CHAVENFSE_NOTNULL);
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[8])) {
                    buf.append("D" + RelatorioNotaFiscal.CHAVENFSE_NOTNULL);
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[9])) {
                    buf.append("C" + RelatorioNotaFiscal.CHAVENFSE_NOTNULL);
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[10])) {
                    buf.append("N" + RelatorioNotaFiscal.CHAVENFSE_NOTNULL);
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[11])) {
                    buf.append("E" + RelatorioNotaFiscal.CHAVENFSE_NOTNULL);
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[12])) {
                    buf.append("O" + RelatorioNotaFiscal.CHAVENFSE_NOTNULL);
                }
            }
            //Filtro por tipo de notas fiscais.
            if (tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_SAIDA) {
                // Exit reports take notes of type "S" or "F", and every other mode takes only type
                // "E".
                buf.append(" and a.nfi_tipo in ('").append("S").append("', '").append("F").append("') ");
            } else {
                buf.append(" and a.nfi_tipo = '").append("E").append("' ");
            }

            //Tipo de cadastro - caso houver.
            if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(tipoCadastro[1])) {
                buf.append(" and a.nfi_tipocadastro = '").append("U").append("' ");
            } else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(tipoCadastro[2])) {
                buf.append(" and a.nfi_tipocadastro = '").append("F").append("' ");
            } else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(tipoCadastro[3])) {
                buf.append(" and a.nfi_tipocadastro = '").append("C").append("' ");
            } else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(tipoCadastro[4])) {
                buf.append(" and a.nfi_tipocadastro = '").append("R").append("' ");
            } else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(tipoCadastro[5])) {
                buf.append(" and a.nfi_tipocadastro = '").append("P").append("' ");
            } else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(tipoCadastro[6])) {
                buf.append(" and a.nfi_tipocadastro = '").append("O").append("' ");
            }
            //Ordem por filial.
            buf.append(" order by a.fil_codigo ");
            // Rows are always grouped by filial first. Per-cadastro reports then group by the
            // cadastro description before the chosen order is applied.
            if (tipoRelatorio == TIPO_CLIENTE) {
                buf.append(" , fantasiaCadastro ");
            }
            // Each option adds sort keys after that prefix. Most add nfi_numero as a tiebreaker;
            // for example, "Valor Líq." gives ", valorTotalNotaFiscal, a.nfi_numero".
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[0])) {
                buf.append(", a.nfi_numero ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                // For exit notes, "Data" sorts by the column picked in Campo Data with no number
                // tiebreaker. Other modes sort by emission date, then number.
                if(tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_SAIDA){
                    buf.append(", ").append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_CAMPO_DATA)]);
                }else{
                    buf.append(" , a.nfi_dataemissao, a.nfi_numero ");
                }
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                // Output aliases such as valorTotalNotaFiscal, fantasiaCadastro and
                // razaoSocialCadastro can be used here because ORDER BY may refer to select-list
                // aliases.
                buf.append(", valorTotalNotaFiscal, a.nfi_numero ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
                buf.append(", fantasiaCadastro, a.nfi_numero ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[4])) {
                buf.append(", razaoSocialCadastro, a.nfi_numero ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[5])) {
                if(tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_SAIDA){
                    buf.append(", fantasiaCadastro, ").append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_CAMPO_DATA)]);
                }else{
                    buf.append(", fantasiaCadastro, a.nfi_dataemissao ");
                }
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[6])) {
                if(tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_SAIDA){
                    buf.append(", razaoSocialCadastro, ").append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_CAMPO_DATA)]);
                }else{
                    buf.append(", razaoSocialCadastro, a.nfi_dataemissao ");
                }
            }
            // In the detailed report, material lines of the same note keep their stored nfm_ordem
            // sequence after the chosen sort keys.
            if(tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_ENTRADA_DETALHADA){
                buf.append(", nfm.nfm_ordem");
            }
            //Executa
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // The first next() tells an empty result apart from data. The do/while then reads that
            // already-positioned row before advancing.
            if (rs.next()) {
                // The grid model's columns are campos in order, and each row array is filled by
                // looking up the column index by name.
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // A few fields are converted to display text before storing. Logradouro
                        // type, cadastro type and situation go through Tipos, and the situation
                        // uses the isEletronica flag from the same row.
                        if (campos[i].equalsIgnoreCase("tipoLogradouroCadastro")) {
                            o[modelo.findColumn(campos[i])] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoCadastroNotaFiscal")) {
                            o[modelo.findColumn(campos[i])] = Tipos.tipoCadastro(rs.getString(campos[i]));
                        } else if (campos[i].equals("situacaoNotaFiscal")) {
                            o[modelo.findColumn(campos[i])] = Tipos.tipoSituacaoNotaFiscal(rs.getString(campos[i]), rs.getBoolean("isEletronica"));
                        } else if(campos[i].equals("datasVencimentoNotaFiscal")){
                            // Due dates come from a separate service query per row, run on st2 so
                            // the open ResultSet of st is not closed. The filial and internal note
                            // code read from the current row pick the note.
                            o[modelo.findColumn(campos[i])] = new NotaFiscalService().pegaVencimentoParcelas(
                                st2,rs.getInt("codigoFilial"), rs.getInt("codigoInternoNotaFiscal"));
                        }else {
                            // All other fields are stored as the raw JDBC object under the same
                            // alias, so NULL columns stay null in the model.
                            o[modelo.findColumn(campos[i])] = rs.getObject(campos[i]);
                        }
                    }
                    // Rows are added in query order, so the report preview follows the ORDER BY
                    // built above.
                    modelo.addLine(o);
                } while (rs.next());
                //seleciona o relatorio
                buf.delete(0, buf.length());
                // The layout is found by using the access-module code as rel_codigo. That is why
                // getModuloAcesso must return the same value for a mode pair both here and in the
                // constructor.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso(tipoRelatorio, tipoNotaFiscalRelatorio));
                rs = Conexao.executeQuery(st, buf.toString());
                // With data but no stored layout, nothing is shown and only the print button is
                // re-enabled.
                if (rs.next()) {
                    //chama o gerador
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    // The report is shown as a preview inside panelCentro at zoom 1.0, using the
                    // printer named by the local "impressoraRelatorio" parameter.
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(1.0F);
                    // On the success path the print button is re-enabled only when the preview is
                    // closed. This action also clears and repaints panelCentro for the next run.
                    gerador.setAcaoFechar(new Runnable() {

                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    //Filtro Padrao
                    Map<String, Object> var = new HashMap<String, Object>();
                    // The template receives the raw filter selections under the same FILTRO_ keys,
                    // so it can print the criteria alongside the data.
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    var.put(FILTRO_DATA_INI, getFiltroData(FILTRO_DATA_INI));
                    var.put(FILTRO_DATA_FIM, getFiltroData(FILTRO_DATA_FIM));
                    var.put(FILTRO_NUMERO_NOTA_FISCAL, getFiltroTexto(FILTRO_NUMERO_NOTA_FISCAL));
                    var.put(FILTRO_VALOR_INICIAL, getFiltroDecimal(FILTRO_VALOR_INICIAL));
                    var.put(FILTRO_VALOR_FINAL, getFiltroDecimal(FILTRO_VALOR_FINAL));
                    var.put(FILTRO_CAMPO_DATA, getFiltroCombo(FILTRO_CAMPO_DATA));
                    var.put(FILTRO_TIPO_CADASTRO, getFiltroCombo(FILTRO_TIPO_CADASTRO));
                    var.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO));
                    var.put(FILTRO_TIPO, getFiltroCombo(FILTRO_TIPO));
                    //Filtro Padrao
                    buf.delete(0, buf.length());
                    // Multi-select filters are passed as comma-joined text, for example series "1"
                    // and "2" become "1, 2". A null selection becomes an empty string.
                    if (formapgto != null) {
                        for (int i = 0; i < formapgto.length; i++) {
                            buf.append(formapgto[i]);
                            if (i < formapgto.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_FORMA_PGTO, buf.toString());
                    buf.delete(0, buf.length());
                    if (serie != null) {
                        for (int i = 0; i < serie.length; i++) {
                            buf.append(serie[i]);
                            if (i < serie.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_SERIE, buf.toString());
                    buf.delete(0, buf.length());
                    if (entidade != null) {
                        for (int i = 0; i < entidade.length; i++) {
                            buf.append(entidade[i]);
                            if (i < entidade.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_ENTIDADE, buf.toString());
                    buf.delete(0, buf.length());
                    // The filial text holds only explicitly selected codes. When none were chosen
                    // it stays empty, even though the query used the default filial.
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_FILIAL, buf.toString());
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
                    // Gerador receives the layout XML, the filled model and the filter map
                    // together.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    // revalidate makes panelCentro lay out the preview that Gerador placed in it.
                    panelCentro.revalidate(); //ATUALIZA COMPONENTE
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                //Exibe mensagem
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                // An empty result only shows a warning and re-enables printing. No layout lookup
                // is made.
                habilitaBotaoImprimir(true);
            }
        } catch (Exception ex) {
            // Any failure in building, running or reading the queries shows the error with its
            // stack trace and re-enables printing. The finally block still closes both statements.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        } finally {
            //Fecha objetos
            Conexao.fecharStatement(st,st2);
        }
        // The normal cursor is restored only after the statements have been closed in the finally
        // block.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Retorna o modulo de acesso do relatório.
     * @return o modulo de acesso do relatório.
     */
    public static long getModuloAcesso(int tipoRelatorio, int tipoNotaFiscalRelatorio) {
        // Returns a fixed code for each mode pair, using the same branching as the constructor:
        // three listing variants, then exit versus any other type for per-cadastro reports.
        if (tipoRelatorio == TIPO_LISTAGEM) {
            if (tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_SAIDA) {
                return Long.parseLong("0870200100");
            } else if (tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_ENTRADA ) {
                return Long.parseLong("0800900300");
            } else {
                return Long.parseLong("0800900600");
            }
        }
        // Any tipoRelatorio other than TIPO_LISTAGEM reaches this point. The detailed entry type
        // shares the plain entry code here.
        if (tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_SAIDA ) {
            return Long.parseLong("0870200200");
        } else {
            return Long.parseLong("0800900500");
        }
    }

    /**
     * Retorna o modulo de acesso ao menu "configurar".
     * @param tipoRelatorio tipo de relatório "listagem" ou "cliente"
     * @return Modulo de acesso ao menu "configurar".
     */
    public static long getModuloConfigurar(int tipoRelatorio, int tipoNotaFiscalRelatorio) {
        // Mirrors getModuloAcesso branch for branch. Each configure code differs from the matching
        // access code only in its last digit, which is 1 instead of 0.
        if (tipoRelatorio == TIPO_LISTAGEM) {
            if (tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_SAIDA) {
                return Long.parseLong("0870200101");
            } else if (tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_ENTRADA) {
                return Long.parseLong("0800900301");
            } else {
                return Long.parseLong("0800900601");
            }
        } else if (tipoNotaFiscalRelatorio == TIPO_NOTA_FISCAL_SAIDA ) {
            // As with access, per-cadastro reports have only two configure codes, so entry and
            // detailed entry share the non-exit value.
            return Long.parseLong("0870200201");
        } else {
            return Long.parseLong("0800900501");
        }
    }
}
