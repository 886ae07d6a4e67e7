/*
 * Builds a twelve-month report of exam or insurer (convênio) counts and values, starting at a
 * chosen month and year, and shows it as a preview. The constructor registers the filters, the
 * report variables and the layout fields, and the form calls imprimirPressionado when the user
 * asks to print. imprimirPressionado loads the layout XML, then calls getModeloMes once per month.
 * Each call runs one grouped SQL query and returns only the columns with that month's suffix. The
 * monthly tables are merged by exam or insurer code into one table, which is sorted and passed to
 * Gerador with labels for each month and for each filter.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Cursor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the print listener in the constructor, so the base form's print action
 * reaches imprimirPressionado. One instance serves one of the four report types, fixed when it is
 * built.
 */
public class RelatorioRealizadosAnual extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Entries of the "Ordem" combo. Selections are compared with equals against index 0 for code
     * and index 1 for description, so the SQL ORDER BY and the final sort depend on these exact
     * strings.
     */
    private final String[] ordem = {"Código", "Descrição"};
    /**
     * Each FILTRO_ key names a filter widget in the base form. imprimirPressionado reuses most of
     * the same keys as parameter names passed to the report generator, so renaming one changes
     * what the layout receives.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_MEDICO = "filtroMedico";
    private final String FILTRO_ESTACAO = "filtroEstacao";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_ANO = "filtroAno";
    private final String FILTRO_MES = "filtroMes";
    private final String FILTRO_EXAME = "filtroExame";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_GRUPO = "filtroGrupo";
    private final String FILTRO_MATERIAL = "filtroMaterial";
    private final String FILTRO_DESMEMBRAR_MATERIAL = "filtroDesmembrarMaterial";
    private final String FILTRO_TIPO_DATA = "filtroDataResultado";
    /**
     * The report type picks the row key (exam or insurer), the GROUP BY and ORDER BY columns, and
     * whether result-less situations are excluded. Only TIPO_SOLICITADOS_CONVENIO gets its own
     * module code.
     */
    public static final int TIPO_REALIZADOS = 1;
    public static final int TIPO_SOLICITADOS = 2;
    public static final int TIPO_SOLICITADOS_CONVENIO = 3;
    public static final int TIPO_REALIZADOS_CONVENIO = 4;
    private int tipoRelatorio = TIPO_REALIZADOS;
    /**
     * Static, so every construction overwrites it for all instances. It holds the filial fields,
     * all value fields and the two key fields of the type that was last built.
     */
    protected static String[] campos;
    /**
     * Ten value fields per month for months 1 to 12, followed by twelve current-cost fields, for
     * 132 names in all. preencheComZeros uses this list to decide which columns start at 0 instead
     * of null. A new monthly field must be added here and also to getCamposSelect.
     */
    protected static String[] camposParaValores = {"valorExameMes1", "valorTotalExameMes1", "valorMaterialMes1", "quantidadeExamesMes1",
        "valorCHOriginalMes1", "valorCHMes1", "valorLiquidoTotalExameMes1", "valorCustoSimplesExameAgrupadoMes1", "valorCustoSimplesExameMes1", "quantidadeRequisicoesMes1",
        "valorExameMes2", "valorTotalExameMes2", "valorMaterialMes2", "quantidadeExamesMes2", "valorCHOriginalMes2", "valorCHMes2", "valorLiquidoTotalExameMes2", "valorCustoSimplesExameAgrupadoMes2", "valorCustoSimplesExameMes2", "quantidadeRequisicoesMes2",
        "valorExameMes3", "valorTotalExameMes3", "valorMaterialMes3", "quantidadeExamesMes3", "valorCHOriginalMes3", "valorCHMes3", "valorLiquidoTotalExameMes3", "valorCustoSimplesExameAgrupadoMes3", "valorCustoSimplesExameMes3", "quantidadeRequisicoesMes3",
        "valorExameMes4", "valorTotalExameMes4", "valorMaterialMes4", "quantidadeExamesMes4", "valorCHOriginalMes4", "valorCHMes4", "valorLiquidoTotalExameMes4", "valorCustoSimplesExameAgrupadoMes4", "valorCustoSimplesExameMes4", "quantidadeRequisicoesMes4",
        "valorExameMes5", "valorTotalExameMes5", "valorMaterialMes5", "quantidadeExamesMes5", "valorCHOriginalMes5", "valorCHMes5", "valorLiquidoTotalExameMes5", "valorCustoSimplesExameAgrupadoMes5", "valorCustoSimplesExameMes5", "quantidadeRequisicoesMes5",
        "valorExameMes6", "valorTotalExameMes6", "valorMaterialMes6", "quantidadeExamesMes6", "valorCHOriginalMes6", "valorCHMes6", "valorLiquidoTotalExameMes6", "valorCustoSimplesExameAgrupadoMes6", "valorCustoSimplesExameMes6", "quantidadeRequisicoesMes6",
        "valorExameMes7", "valorTotalExameMes7", "valorMaterialMes7", "quantidadeExamesMes7", "valorCHOriginalMes7", "valorCHMes7", "valorLiquidoTotalExameMes7", "valorCustoSimplesExameAgrupadoMes7", "valorCustoSimplesExameMes7", "quantidadeRequisicoesMes7",
        "valorExameMes8", "valorTotalExameMes8", "valorMaterialMes8", "quantidadeExamesMes8", "valorCHOriginalMes8", "valorCHMes8", "valorLiquidoTotalExameMes8", "valorCustoSimplesExameAgrupadoMes8", "valorCustoSimplesExameMes8", "quantidadeRequisicoesMes8",
        "valorExameMes9", "valorTotalExameMes9", "valorMaterialMes9", "quantidadeExamesMes9", "valorCHOriginalMes9", "valorCHMes9", "valorLiquidoTotalExameMes9", "valorCustoSimplesExameAgrupadoMes9", "valorCustoSimplesExameMes9", "quantidadeRequisicoesMes9",
        "valorExameMes10", "valorTotalExameMes10", "valorMaterialMes10", "quantidadeExamesMes10", "valorCHOriginalMes10", "valorCHMes10", "valorLiquidoTotalExameMes10", "valorCustoSimplesExameAgrupadoMes10", "valorCustoSimplesExameMes10", "quantidadeRequisicoesMes10",
        "valorExameMes11", "valorTotalExameMes11", "valorMaterialMes11", "quantidadeExamesMes11", "valorCHOriginalMes11", "valorCHMes11", "valorLiquidoTotalExameMes11", "valorCustoSimplesExameAgrupadoMes11", "valorCustoSimplesExameMes11", "quantidadeRequisicoesMes11",
        "valorExameMes12", "valorTotalExameMes12", "valorMaterialMes12", "quantidadeExamesMes12", "valorCHOriginalMes12", "valorCHMes12", "valorLiquidoTotalExameMes12", "valorCustoSimplesExameAgrupadoMes12", "valorCustoSimplesExameMes12", "quantidadeRequisicoesMes12",
        "valorCustoSimplesExameAtualMes1", "valorCustoSimplesExameAtualMes2", "valorCustoSimplesExameAtualMes3", "valorCustoSimplesExameAtualMes4", "valorCustoSimplesExameAtualMes5",
        "valorCustoSimplesExameAtualMes6", "valorCustoSimplesExameAtualMes7", "valorCustoSimplesExameAtualMes8", "valorCustoSimplesExameAtualMes9", "valorCustoSimplesExameAtualMes10",
        "valorCustoSimplesExameAtualMes11", "valorCustoSimplesExameAtualMes12"};

    /**
     * Builds campos as filial fields, then the value fields, then a key pair. Types 1 and 2 append
     * codigoExame/descricaoExame, and types 3 and 4 append codigoConvenio/fantasiaConvenio. Only
     * types 1 and 3 set a description bar in this constructor.
     */
    public RelatorioRealizadosAnual(int tipo) {
        campos = Constantes.CAMPOS_FILIAL;
        campos = ArraysUtil.concatenar(campos, camposParaValores);
        tipoRelatorio = tipo;
        if (tipo == TIPO_REALIZADOS || tipo == TIPO_SOLICITADOS) {
            campos = ArraysUtil.concatenar(campos, new String[]{"codigoExame", "descricaoExame"});
        } else if (tipo == TIPO_REALIZADOS_CONVENIO || tipo == TIPO_SOLICITADOS_CONVENIO) {
            campos = ArraysUtil.concatenar(campos, new String[]{"codigoConvenio", "fantasiaConvenio"});
        }
        if (tipo == TIPO_REALIZADOS) {
            montaBarraDescricao("Relatório de exames realizados anual", "Contagem dos exames realizados no período anual", "relatorios/rel_ger_analitico_realizados_anual.jpg");
        } else if (tipo == TIPO_SOLICITADOS_CONVENIO) {
            montaBarraDescricao("Relatório de exames solicitados anual por convênio", "Contagem dos exames solicitados por convênio no período anual", "relatorios/rel_ger_analitico_solicitados_anual.jpg");
        }
        // Registers the lookup filters. Each lookup except Filial and Estação is restricted to
        // Variaveis.filialPadrao, read once at construction time. The doctor filter is the
        // advanced kind, with three key columns (conselho, crm, uf) that imprimirPressionado reads
        // by index 0, 1 and 2.
        adicionaRelatorioListener(this);
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
                new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_ESTACAO, "Estação", "estacoes", "", 1,
                new String[]{"est_codigo", "est_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_MATERIAL, "Material", "materialcoleta", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"mco_codigo", "mco_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_GRUPO, "Grupo", "grupo", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"grp_codigo", "grp_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao,
                4, new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"},
                new String[]{"Conselho", "Número", "UF", "Nome"}, new int[]{70, 70, 40, 0}, false, new int[]{0, 1, 2});
        // Month and year are free numeric fields. Only imprimirPressionado checks them: the month
        // must be present and within 1..12 when numeric, and the year only has to be present.
        adicionaFiltroNumero(FILTRO_MES, "Mês inicial:", 2);
        adicionaFiltroNumero(FILTRO_ANO, "Ano:", 4);
        // Declares descricaoMes1..12 as report variables. imprimirPressionado fills them with
        // labels that run from the starting month and roll into the next year after month 12.
        adicionaNomeVariavel("descricaoMes1");
        adicionaNomeVariavel("descricaoMes2");
        adicionaNomeVariavel("descricaoMes3");
        adicionaNomeVariavel("descricaoMes4");
        adicionaNomeVariavel("descricaoMes5");
        adicionaNomeVariavel("descricaoMes6");
        adicionaNomeVariavel("descricaoMes7");
        adicionaNomeVariavel("descricaoMes8");
        adicionaNomeVariavel("descricaoMes9");
        adicionaNomeVariavel("descricaoMes10");
        adicionaNomeVariavel("descricaoMes11");
        adicionaNomeVariavel("descricaoMes12");
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        // When checked, getCampoData switches the column used for the year and month filter from
        // b.req_data to a.exr_datadigita.
        adicionaRetornaFiltroCheck(FILTRO_TIPO_DATA, "Filtrar por data de resultado", false);
        // Both module codes come from the report type. The access code is also the rel_codigo used
        // by getLayoutRelatorio, so the three types that share a code also share one layout row.
        setModuloConfigurar(getModuloConfigurar(tipo));
        setModuloAcesso(getModuloAcesso(tipo));
        setCamposConfigurador(campos);
    }

    /**
     * Maps each layout field name to its SQL select expression. The result is a LinkedHashMap, so
     * it keeps insertion order. Every month index gets the same expressions; months differ only by
     * the key suffix. getModeloMes picks the keys of one month, and its WHERE clause limits the
     * rows to that month.
     */
    private HashMap<String, String> getCamposSelect() {
        LinkedHashMap<String, String> mapaTodosCampos = new LinkedHashMap<>();
        for (int i = 1; i <= 12; i++) {
            // valorExameMes and valorTotalExameMes call calculaprecototalexamerequisicao with
            // identical arguments except the eighth boolean (false here, true for the total).
            // Rounding decimals, rounding mode ordinal and the methodology flag are read from
            // ParametrosGerais and written into the SQL text when the map is built.
            mapaTodosCampos.put("valorExameMes" + String.valueOf(i), "sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, false, "
                    + "a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, "
                    + "a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, "
                    + "d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, "
                    + "d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, "
                    + ParametrosGerais.getCasasPrecoExame() + ", "
                    + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", " + (ParametrosGerais.getPrecoMetodologia() ? "true" : "false") + ", a.met_codigo))");
            mapaTodosCampos.put("valorTotalExameMes" + String.valueOf(i), "sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, true, "
                    + "a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, "
                    + "a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, "
                    + "d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, "
                    + "d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, "
                    + ParametrosGerais.getCasasPrecoExame() + ", "
                    + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", " + (ParametrosGerais.getPrecoMetodologia() ? "true" : "false") + ", a.met_codigo))");
            // Same price as valorExameMes, scaled by (100 - b.req_desconto)/100 and rounded to the
            // configured number of price decimals before summing.
            mapaTodosCampos.put("valorLiquidoTotalExameMes" + String.valueOf(i), "sum(round(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, false, "
                    + "a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, "
                    + "a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, "
                    + "d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, "
                    + "d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, "
                    + ParametrosGerais.getCasasPrecoExame() + ", "
                    + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", " + (ParametrosGerais.getPrecoMetodologia() ? "true" : "false") + ", a.met_codigo) "
                    + "* ((100 - b.req_desconto)/100), " + ParametrosGerais.getCasasPrecoExame() + "))");
            mapaTodosCampos.put("valorCHOriginalMes" + String.valueOf(i), "sum(a.exr_vlrchexame)");
            mapaTodosCampos.put("valorCHMes" + String.valueOf(i), "sum(calculachexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo))");
            mapaTodosCampos.put("valorMaterialMes" + String.valueOf(i), "sum(a.exr_vlrmaterial)");
            mapaTodosCampos.put("valorCustoSimplesExameAgrupadoMes" + String.valueOf(i), "sum(COALESCE(a.exr_custosimples, 0.0))");
            // Two cost fields per month: the sum of exr_custosimples with nulls counted as 0, and
            // the average with nulls ignored and 0 when every value is null. The current-cost
            // field sums emc_custosimples from the exam/material join instead.
            mapaTodosCampos.put("valorCustoSimplesExameMes" + String.valueOf(i), "COALESCE(avg(a.exr_custosimples), 0.0)");
            mapaTodosCampos.put("valorCustoSimplesExameAtualMes" + String.valueOf(i), "sum(COALESCE(emc.emc_custosimples, 0.0))");
            mapaTodosCampos.put("quantidadeExamesMes" + String.valueOf(i), "count(a.exa_codigo)");
            // Counts exam rows and distinct requisitions within each group, so a requisition
            // holding three matching exams adds 3 to quantidadeExames and 1 to
            // quantidadeRequisicoes.
            mapaTodosCampos.put("quantidadeRequisicoesMes" + String.valueOf(i), "count(distinct b.req_codigo)");
        }
        mapaTodosCampos.put("codigoExame", "a.exa_codigo");
        mapaTodosCampos.put("descricaoExame", "c.exa_descricao");
        mapaTodosCampos.put("descricaoExameAscii", "UPPER(TO_ASCII(c.exa_descricao))");
        mapaTodosCampos.put("codigoConvenio", "b.con_codigo");
        mapaTodosCampos.put("fantasiaConvenio", "d.con_fantasia");
        //Campos da filial, quando no máximo uma filial foi selecionada
        if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null
                || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
            mapaTodosCampos.putAll(Constantes.MAPA_SELECT_FILIAL);
        }
        return mapaTodosCampos;
    }

    /**
     * Reads the layout XML of this type from relatoriosistema, keyed by getModuloAcesso. It
     * returns null when no row exists or when the query fails, in which case it first shows the
     * error. The caller stops quietly on a null or empty result.
     */
    private String getLayoutRelatorio(Statement st) {
        StringBuilder buf = new StringBuilder();
        try {
            buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
            buf.append(getModuloAcesso(tipoRelatorio));
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                return rs.getString("rel_xml");
            }
            return null;
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar layout do relatório.\n"
                    + e.getMessage(), e.getStackTrace());
        }
        return null;
    }

    /**
     * Runs the query for one calendar month (ano, mes) and returns its rows in a ModeloGridTable.
     * Its columns are the layout fields whose names end with "mes" plus indiceColuna, together
     * with the key and filial fields. indiceColuna is the report's column position from 1 to 12,
     * not the calendar month. st2 is accepted but not read here.
     */
    private ModeloGridTable getModeloMes(Statement st, Statement st2, String layoutRelatorio,HashMap<String, String> mapaTodosCampos,
            HashMap<String, String> mapaCamposObrigatorios, int ano, int mes, int indiceColuna,
            String[] filiais, String[] convenio, String[] setor, String[] estacoes, String[] coletas, String[] exames, String[] materiais,
            String[] grupos, String[] crm, String[] uf, String[] conselho) throws SQLException {
        StringBuilder buf = new StringBuilder();
        // Fields requested by the layout, resolved to SQL through mapaTodosCampos.
        HashMap<String, String> camposUtilizadosOriginal = Relatorio.getCamposBancoLayout(layoutRelatorio, mapaTodosCampos, mapaCamposObrigatorios);
        String fimMes = "mes" + String.valueOf(indiceColuna);
        HashMap<String, String> camposUtilizados = new HashMap<>();
        HashMap<String, String> camposFilial = new HashMap<>();
        // Filial keys are lowercased, so containsKey below matches a layout key only when it is
        // lower case.
        for (String campof : Constantes.MAPA_SELECT_FILIAL.keySet()) {
            camposFilial.put(campof.toLowerCase(), Constantes.MAPA_SELECT_FILIAL.get(campof));
        }
        // Keeps key fields, filial fields and fields of this month only. Example: with
        // indiceColuna 3, fimMes is "mes3", so "quantidadeExamesMes3" is kept and
        // "quantidadeExamesMes4" is dropped. A name ending in "mes13" would not match "mes3",
        // because the four-character suffix is "es13".
        for (String chave : camposUtilizadosOriginal.keySet()) {
            if (chave.equalsIgnoreCase("codigoExame") || chave.equalsIgnoreCase("descricaoExame") || chave.equalsIgnoreCase("descricaoExameAscii")
            || chave.equalsIgnoreCase("codigoConvenio") || chave.equalsIgnoreCase("fantasiaConvenio")) {
                camposUtilizados.put(chave, camposUtilizadosOriginal.get(chave));
            } else if (camposFilial.containsKey(chave)) {
                camposUtilizados.put(chave, camposUtilizadosOriginal.get(chave));
            } else if (chave.toLowerCase().endsWith(fimMes.toLowerCase())) {
                camposUtilizados.put(chave, camposUtilizadosOriginal.get(chave));
            }
        }
        // PostgreSQL requires ORDER BY expressions of a SELECT DISTINCT to appear in the select
        // list. When exams are sorted by description, the ORDER BY expression is therefore added
        // as a column if the layout did not request it.
        if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])
                && (tipoRelatorio == TIPO_SOLICITADOS || tipoRelatorio == TIPO_REALIZADOS) && !camposUtilizados.containsKey("descricaoExameAscii".toLowerCase())) {
            camposUtilizados.put("descricaoExameAscii".toLowerCase(), "UPPER(TO_ASCII(c.exa_descricao))");
        }
        // Every join is a LEFT JOIN starting from examerequisicao, so the filters below must be in
        // the WHERE clause to drop rows whose joined tables have no match.
        buf.append("select distinct ");
        buf.append(Relatorio.getFieldsSelect(camposUtilizados));
        buf.append(" from examerequisicao a ");
        buf.append(" left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        buf.append(" left join destino des on b.fil_codigo = des.fil_codigo and b.des_codigo = des.des_codigo ");
        buf.append(" left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
        buf.append(" left join convenios d on a.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo ");
        // Only the default setor link of each exam is joined, and the Setor filter applies to that
        // setor.
        buf.append(" left join examesetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true ");
        buf.append(" left join setores f on e.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo ");
        buf.append(" left join medico med on b.fil_codigo =  med.fil_codigo and b.med_conselho = med.med_conselho and b.med_crm = med.med_crm and b.med_uf = med.med_uf ");
        buf.append(" left join examematgrupo g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
        buf.append(" left join materialcoleta h on a.fil_codigo = h.fil_codigo and  a.mco_codigo = h.mco_codigo ");
        buf.append(" left join grupo i on a.fil_codigo = i.fil_codigo and g.grp_codigo = i.grp_codigo ");
        buf.append(" left join examematcoleta emc on a.fil_codigo = emc.fil_codigo and a.exa_codigo = emc.exa_codigo and a.mco_codigo = emc.mco_codigo ");
        // Filial, city and neighbourhood joins exist only in the single-filial case, matching the
        // filial select fields and GROUP BY columns.
        if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null
                || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
            buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
            buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
        }
        StringBuilder bufWhere = new StringBuilder();
        // Parameter values for each "?" in bufWhere, in the order they appear. Setor, coleta,
        // exame, grupo and doctor values are bound this way. Filial, convênio, estação and
        // material codes are written into the SQL text directly.
        List<String> valoresFiltro = new ArrayList<>();
        /*Filial*/
        if (filiais == null) {
            // No filial selected means the default filial only, so the WHERE always starts with an
            // IN list of at least one code.
            filiais = new String[]{Variaveis.filialPadrao};
        }
        bufWhere.append(" where a.fil_codigo in (");
        for (int i = 0; i < filiais.length; i++) {
            bufWhere.append(filiais[i]);
            // concatena com a , apenas quando nao for o ultimo
            if (i < filiais.length - 1) {
                bufWhere.append(", ");
            }
        }
        bufWhere.append(") ");
        /* Convênio */
        if (convenio != null) {
            bufWhere.append(" and b.con_codigo in (");
            for (int i = 0; i < convenio.length; i++) {
                bufWhere.append(convenio[i]);
                if (i < convenio.length - 1) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(")");
        }
        /* Setor */
        if (setor != null) {
            bufWhere.append(" and e.set_codigo in (");
            for (int i = 0; i < setor.length; i++) {
                // Each selected value adds one placeholder and one bound value. Adding a
                // placeholder without its value, or in a different order, shifts every later
                // binding.
                bufWhere.append("?");
                valoresFiltro.add(setor[i]);
                if (i < setor.length - 1) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(")");
        }
        /* Estações */
        if (estacoes != null) {
            bufWhere.append(" and b.est_codigo in (");
            for (int i = 0; i < estacoes.length; i++) {
                bufWhere.append(estacoes[i]);
                if (i < estacoes.length - 1) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(")");
        }
        /* Coletas */
        if (coletas != null) {
            bufWhere.append(" and b.col_codigo in (");
            for (int i = 0; i < coletas.length; i++) {
                bufWhere.append("?");
                valoresFiltro.add(coletas[i]);
                if (i < coletas.length - 1) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(")");
        }
        /*Exames*/
        if (exames != null) {
            bufWhere.append(" and a.exa_codigo in (");
            for (int i = 0; i < exames.length; i++) {
                bufWhere.append("?");
                valoresFiltro.add(exames[i]);
                if (i < exames.length - 1) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(")");
        }
        /* Materiais */
        if (materiais != null) {
            bufWhere.append(" and a.mco_codigo in (");
            for (int i = 0; i < materiais.length; i++) {
                bufWhere.append(materiais[i]);
                if (i < materiais.length - 1) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(")");
        }
        /* Grupos */
        if (grupos != null) {
            bufWhere.append(" and g.grp_codigo in (");
            for (int i = 0; i < grupos.length; i++) {
                bufWhere.append("?");
                valoresFiltro.add(grupos[i]);
                if (i < grupos.length - 1) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(")");
        }
        /* Médicos */
        if (crm != null && uf != null && crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
            // Runs only when crm and uf are both non-null and the number of doctors is within the
            // configured maximum; otherwise no doctor condition is added. Each doctor is an ANDed
            // triple, and the triples are ORed. Two doctors give "((…conselho = ? and …crm = ? and
            // …uf = ?) or (…))" and six bound values, taken from conselho, crm and uf at the same
            // index.
            bufWhere.append(" and (");
            for (int i = 0; i < crm.length; i++) {
                bufWhere.append("(b.med_conselho = ?");
                valoresFiltro.add(conselho[i]);
                bufWhere.append(" and b.med_crm = ?");
                valoresFiltro.add(crm[i]);
                bufWhere.append(" and b.med_uf = ?");
                valoresFiltro.add(uf[i]);
                bufWhere.append(")");
                if (i < crm.length - 1) {
                    bufWhere.append(" or ");
                }
            }
            bufWhere.append(")");
        }
        /* Exames realizados: desconsidera as situações sem resultado */
        if (tipoRelatorio == TIPO_REALIZADOS || tipoRelatorio == TIPO_REALIZADOS_CONVENIO) {
            // For the realizados types, rows with these situation codes, an empty situation, a
            // single-space situation or a null situation are excluded. The solicitados types count
            // every situation.
            bufWhere.append(" and a.exr_situacao not in ('");
            bufWhere.append("T");
            bufWhere.append("', '");
            bufWhere.append("A");
            bufWhere.append("', '");
            bufWhere.append("F");
            bufWhere.append("', '").append("R");
            bufWhere.append("', '', ' ') and a.exr_situacao is not null ");
        }
        // Deleted requisitions and deleted exam rows never count. The month is matched by
        // extracting year and month from the date column chosen by getCampoData.
        bufWhere.append(" and b.req_excluida = false and a.exr_excluido = false ");
        bufWhere.append(" and extract(year from ").append(getCampoData()).append(") = ").append(ano);
        bufWhere.append(" and extract(month from ").append(getCampoData()).append(") = ").append(mes);
        buf.append(bufWhere.toString());
        buf.append(" group by ");
        // One row per exam for types 1 and 2 and one per insurer for types 3 and 4. The
        // descriptive column in each pair is grouped too, so it can be selected next to the
        // aggregates.
        if (tipoRelatorio == TIPO_REALIZADOS || tipoRelatorio == TIPO_SOLICITADOS) {
            buf.append(" a.exa_codigo, c.exa_descricao ");
        } else {
            buf.append(" b.con_codigo, d.con_fantasia ");
        }
        if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null
                || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
            buf.append(" ,filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ");
            buf.append(" filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_cnes, ");
            buf.append(" filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, ");
            buf.append(" cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, ");
            buf.append(" bairrofilial.bai_descricao ");
        }
        buf.append(" order by ");
        // The ordering here only sets the order of each month's rows. The merged table is
        // re-sorted in imprimirPressionado.
        if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[0])) {// Código
            if (tipoRelatorio == TIPO_REALIZADOS || tipoRelatorio == TIPO_SOLICITADOS) {
                buf.append(" a.exa_codigo ");
            } else {
                buf.append(" b.con_codigo ");
            }
        } else {// Descrição
            if (tipoRelatorio == TIPO_REALIZADOS_CONVENIO || tipoRelatorio == TIPO_SOLICITADOS_CONVENIO) {
                buf.append(" d.con_fantasia ");
            } else {
                buf.append(" UPPER(TO_ASCII(c.exa_descricao)) ");
            }
        }
        //Gera modelo tabela de acordo com campos utilizados no select
        String[] listaCamposUtilizados = new String[camposUtilizados.size()];
        // Column order follows the HashMap's iteration order, which is not fixed. Every consumer
        // finds columns by name through findColumn and never by position.
        Iterator it = camposUtilizados.keySet().iterator();
        int i = 0;
        while (it.hasNext()) {
            listaCamposUtilizados[i] = it.next().toString();
            i++;
        }
        ModeloGridTable modelo = new ModeloGridTable(listaCamposUtilizados);
        // Uses the connection of st for a PreparedStatement. Bindings go in valoresFiltro order,
        // all as strings.
        PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
        for (int p = 0; p < valoresFiltro.size(); p++) {
            ps.setString(p + 1, valoresFiltro.get(p));
        }
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            do {
                Object[] o = new Object[listaCamposUtilizados.length];
                for (int j = 0; j < listaCamposUtilizados.length; j++) {
                    // A column is read only if the result set has it. Otherwise its cell stays
                    // null.
                    if (RelatorioUtil.possuiColuna(rs, listaCamposUtilizados[j]) > 0) {
                        if ((tipoRelatorio == TIPO_SOLICITADOS_CONVENIO || tipoRelatorio == TIPO_REALIZADOS_CONVENIO)
                                && listaCamposUtilizados[j].equalsIgnoreCase("quantidadeRequisicoes"+fimMes)) {
                                o[j] = rs.getObject("quantidadeRequisicoes"+fimMes);
                        } else{
                        o[j] = rs.getObject(listaCamposUtilizados[j]);
                    }
                }
                }
                modelo.addLine(o);
            } while (rs.next());
            //Adiciona dados da filial no modelo do relatório
            String codigoFilial = Variaveis.filialPadrao;
            // Filial header data comes from the single selected filial, or from the default filial
            // when none or several are selected. It is added only when the month returned at least
            // one row.
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) != null
                    && getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1) {
                codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
            }
            Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);
            RelatorioUtil.preencheDadosFilial(regFilial, modelo);
        }
        return modelo;
    }

    /**
     * Validates month and year, loads the layout, queries twelve consecutive months, merges them
     * by key, sorts, and opens the preview. Every early exit re-enables the print button so the
     * user can try again.
     */
    @Override
    public void imprimirPressionado() {
        HashMap<String, String> mapaTodosCampos = getCamposSelect();
        // Receives null (see getCamposObrigatorios), which is passed on to
        // Relatorio.getCamposBancoLayout.
        HashMap<String, String> mapaCamposObrigatorios = getCamposObrigatorios();
        if ((getFiltroTexto(FILTRO_MES) == null)||(getFiltroTexto(FILTRO_MES).trim().isEmpty())) {
            requisitaFocoComponente(FILTRO_MES);
            Funcoes.mensagem(this, "O mês inicial deve ser informado.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        }
        // The range check applies only when the text is numeric. A non-numeric month passes here,
        // and Integer.parseInt then throws inside the try below, where the catch reports it.
        if ((Funcoes.isNumeric(getFiltroTexto(FILTRO_MES))) && (Integer.parseInt(getFiltroTexto(FILTRO_MES)) < 1
                || Integer.parseInt(getFiltroTexto(FILTRO_MES)) > 12)) {
            requisitaFocoComponente(FILTRO_MES);
            Funcoes.mensagem(this, "O mês inicial precisa ter um valor entre 1 e 12.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        }
        if ((getFiltroTexto(FILTRO_ANO) == null)||(getFiltroTexto(FILTRO_ANO).trim().isEmpty())) {
            requisitaFocoComponente(FILTRO_ANO);
            Funcoes.mensagem(this, "O ano deve ser informado.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        }
        // Validation ends here. From this point the statements, cursor and splash must be released
        // on every path: the empty-layout return does it itself, and the normal and exception
        // paths do it after the try.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        String ano = getFiltroNumero(FILTRO_ANO);
        SplashMensagem splashMensagem = SplashMensagem.getInstancia(this);
        try {
            StringBuilder buf = new StringBuilder();
            String layoutRelatorio = getLayoutRelatorio(st);
            // A missing layout was already reported by getLayoutRelatorio, or no row exists, so
            // this path returns without another message.
            if (Funcoes.textoVazio(layoutRelatorio)) {
                habilitaBotaoImprimir(true);
                Conexao.fecharStatement(st);
                Conexao.fecharStatement(st2);
                setCursor(Cursor.getDefaultCursor());
                return;
            }
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
            String[] estacoes = getSelecionadosFiltro(FILTRO_ESTACAO, 0);
            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
            String[] exames = getSelecionadosFiltro(FILTRO_EXAME, 0);
            String[] materiais = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
            String[] grupos = getSelecionadosFiltro(FILTRO_GRUPO, 0);
            String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
            String[] crm = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
            String[] uf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
            // The merged table's columns are every layout field across all twelve months. A
            // month's query returns only its own suffix, and its values are copied by column name
            // into this wider table.
            HashMap<String, String> camposUtilizados = Relatorio.getCamposBancoLayout(layoutRelatorio, mapaTodosCampos, mapaCamposObrigatorios);
            String[] listaCamposUtilizados = new String[camposUtilizados.size()];
            Iterator it = camposUtilizados.keySet().iterator();
            int i = 0;
            while (it.hasNext()) {
                listaCamposUtilizados[i] = it.next().toString();
                i++;
            }
            //Seta campo exame ou convênio, relativo ao tipo selecionado
            String campoChave = "codigoexame";//Nome do campo à ser utilizado como chave de cada registro
            // Lowercase names of the key columns, matching how findColumn is called on the monthly
            // tables. The key identifies the same exam or insurer across months.
            String descricaoCampoChave = "descricaoexame";
            if ((tipoRelatorio == TIPO_SOLICITADOS_CONVENIO) || (tipoRelatorio == TIPO_REALIZADOS_CONVENIO)) {
                campoChave = "codigoconvenio";//Nome do campo à ser utilizado como chave de cada registro
                descricaoCampoChave = "fantasiaconvenio";
            }
            splashMensagem.mostrar("");
            //Cria modelo baseado nos campos a serem utilizados, no caso baseado no layout atual.
            ModeloGridTable modelo = new ModeloGridTable(listaCamposUtilizados);
            //Popula os campos do modelo com os valores dos doze meses a partir do mês inicial
            Integer contaAno = Integer.parseInt(ano);
            Integer contaMes = Integer.parseInt(getFiltroTexto(FILTRO_MES));
            // mes is the report column (1..12). contaMes and contaAno track the calendar month and
            // roll over after December. Example: start month 11 of year N queries 11/N, 12/N,
            // 1/N+1 … 10/N+1.
            for (int mes = 1; mes <= 12; mes++) {
                splashMensagem.setText("Processando mês de " + ConstantesGerais.MESES_ANO[contaMes - 1] + "/" + String.valueOf(contaAno));
                //Carrega o modelo do mês
                ModeloGridTable g = getModeloMes(st, st2, layoutRelatorio, mapaTodosCampos, mapaCamposObrigatorios, contaAno, contaMes, mes, filiais, convenio, setor, estacoes, coletas, exames, materiais,
                        grupos, crm, uf, conselho);
                contaMes++;
                if (contaMes > 12) {
                    contaMes = 1;
                    contaAno++;
                }
                
                // The first month appends each row as a new line, which is safe because the key is
                // part of that query's GROUP BY. Later months find the existing line by key and
                // write their suffixed columns into it, so a key seen in an earlier month keeps
                // its earlier values.
                if (g.getRowCount() > 0) {
                    for (int j = 0; j < g.getRowCount(); j++) {
                        int posLinha = j;
                        // Value columns start at 0, so a key missing from some month shows zero
                        // there instead of null.
                        Object[] linha = preencheComZeros(new Object[listaCamposUtilizados.length], listaCamposUtilizados, modelo);
                        if (mes == 1) {
                            modelo.addLine(linha);
                            posLinha = modelo.getRowCount() - 1;
                        }
                        for (int col = 0; col < g.getColumnCount(); col++) {
                            int posColunaG = modelo.findColumn(g.getColumnName(col));
                            if (posColunaG >= 0) {
                                if (mes == 1) {
                                    modelo.setValueAt(g.getValueAt(j, col), posLinha, posColunaG); //Coloca o valor na posição do campo correto
                                } else {
                                    int colunaCampoChave = g.findColumn(campoChave);
                                    if (colunaCampoChave >= 0) {
                                        String codigoCampoChave = String.valueOf(g.getValueAt(j, colunaCampoChave));
                                        colunaCampoChave = modelo.findColumn(campoChave);
                                        // Looks up the row holding this key. When none exists, a
                                        // zero-filled row carrying only the key is added, and the
                                        // other columns of the same monthly row then find that new
                                        // line through the same key value.
                                        int posCampoChave = modelo.localizar(colunaCampoChave, codigoCampoChave);
                                        if (posCampoChave > -1) {
                                            posLinha = posCampoChave;
                                            modelo.setValueAt(g.getValueAt(j, col), posLinha, posColunaG); //Coloca o valor na posição do campo correto
                                        } else {//Não tem este exame ou convênio ainda, tem que adicionar em uma nova linha
                                            Object[] novaLinhaExame = preencheComZeros(new Object[listaCamposUtilizados.length], listaCamposUtilizados, modelo);
                                            novaLinhaExame[colunaCampoChave] = codigoCampoChave;
                                            modelo.addLine(novaLinhaExame);
                                            posLinha = modelo.getRowCount() - 1;
                                            if (!g.getColumnName(col).equalsIgnoreCase(campoChave)) {
                                                modelo.setValueAt(g.getValueAt(j, col), posLinha, posColunaG); //Coloca o valor na posição do campo correto
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                 }
             }
            // No rows in any month means a warning and no preview.
            if (modelo.getRowCount() > 0) {
                //Ordenar modelo de acordo com a ordem selecionada
                String campoOrdenacao = "codigoexame";
                if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[0])) {// Código
                    if (tipoRelatorio == TIPO_REALIZADOS || tipoRelatorio == TIPO_SOLICITADOS) {
                        campoOrdenacao = "codigoexame";
                    } else {
                        campoOrdenacao = "codigoconvenio";
                    }
                } else {// Descrição
                    if (tipoRelatorio == TIPO_REALIZADOS_CONVENIO || tipoRelatorio == TIPO_SOLICITADOS_CONVENIO) {
                        campoOrdenacao = "fantasiaconvenio";
                    } else {
                        campoOrdenacao = "descricaoexame";
                    }
                }
                int posColuna = modelo.findColumn(campoOrdenacao);
                if (posColuna > -1) {
                    // The sort column follows the combo: code or description, for exam or insurer.
                    // Nothing is sorted when the layout lacks that column.
                    modelo.ordenarColuna(posColuna, 1, false);
                }
                if (!Funcoes.textoVazio(layoutRelatorio)) { //Gera o relatório
                    // Shows a half-scale preview inside panelCentro. On success the print button
                    // is re-enabled only when the preview is closed, by the Runnable below, which
                    // also clears the panel.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    Map<String, Object> parametros = new HashMap<>();
                    parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    parametros.put(FILTRO_MES, getFiltroTexto(FILTRO_MES));
                    parametros.put(FILTRO_ANO, getFiltroTexto(FILTRO_ANO));
                    parametros.put(FILTRO_DESMEMBRAR_MATERIAL, getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL));
                    contaMes = Integer.parseInt(getFiltroTexto(FILTRO_MES));
                    contaAno = Integer.parseInt(ano);
                    // Same rollover as the query loop, so label N names the calendar month whose
                    // values fill report column N. Example: start month 12 of year N gives
                    // descricaoMes1 for 12/N and descricaoMes2 for 1/N+1.
                    for (int j = 1; j <= 12; j++) {
                        parametros.put("descricaoMes" + String.valueOf(j), ConstantesGerais.MESES_ANO[contaMes - 1] + "/" + String.valueOf(contaAno));
                        contaMes += 1;
                        if (contaMes > 12) {
                            contaMes = 1;
                            contaAno++;
                        }
                    }
                    // Each filter value list is joined with ", " into one report parameter. An
                    // unused filter passes an empty string.
                    buf.delete(0, buf.length());
                    if (filiais != null) {
                        for (int j = 0; j < filiais.length; j++) {
                            buf.append(filiais[j]);
                            if (j < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_FILIAL, buf.toString());
                    buf.delete(0, buf.length());
                    if (convenio != null) {
                        for (int j = 0; j < convenio.length; j++) {
                            buf.append(convenio[j]);
                            if (j < convenio.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_CONVENIO, buf.toString());
                    buf.delete(0, buf.length());
                    if (estacoes != null) {
                        for (int j = 0; j < estacoes.length; j++) {
                            buf.append(estacoes[j]);
                            if (j < estacoes.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_ESTACAO, buf.toString());
                    buf.delete(0, buf.length());
                    // Doctors are printed as "conselho: crm(uf)". A doctor with values C, 123 and
                    // XY becomes "C: 123(XY)".
                    if (conselho != null && crm != null && uf != null) {
                        for (int j = 0; j < crm.length; j++) {
                            buf.append(conselho[j]).append(": ");
                            buf.append(crm[j]);
                            buf.append("(");
                            buf.append(uf[j]);
                            buf.append(")");
                            if (j < crm.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_MEDICO, buf.toString());
                    buf.delete(0, buf.length());
                    if (coletas != null) {
                        for (int j = 0; j < coletas.length; j++) {
                            buf.append(coletas[j]);
                            if (j < coletas.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_COLETA, buf.toString());
                    buf.delete(0, buf.length());
                    if (exames != null) {
                        for (int j = 0; j < exames.length; j++) {
                            buf.append(exames[j]);
                            if (j < exames.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_EXAME, buf.toString());
                    buf.delete(0, buf.length());
                    if (setor != null) {
                        for (int j = 0; j < setor.length; j++) {
                            buf.append(setor[j]);
                            if (j < setor.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_SETOR, buf.toString());
                    buf.delete(0, buf.length());
                    if (materiais != null) {
                        for (int j = 0; j < materiais.length; j++) {
                            buf.append(materiais[j]);
                            if (j < materiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_MATERIAL, buf.toString());
                    buf.delete(0, buf.length());
                    if (grupos != null) {
                        for (int j = 0; j < grupos.length; j++) {
                            buf.append(grupos[j]);
                            if (j < grupos.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_GRUPO, buf.toString());
                    gerador.executar(layoutRelatorio, modelo, parametros);
                    panelCentro.revalidate();
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
        } catch (Exception ex) {
            // A failure in any month stops the whole report, and no partial preview is shown. The
            // error is printed and shown, and the button is re-enabled.
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        // Runs after both success and handled failure. The splash is hidden and the statements
        // closed before the cursor is restored.
        if (splashMensagem != null) {
            splashMensagem.apagar();
        }
        Conexao.fecharStatement(st);
        Conexao.fecharStatement(st2);
        setCursor(Cursor.getDefaultCursor());
    }
    
    /**
     * Writes Integer 0 into the array at the model position of each used field found in
     * camposParaValores. Other positions keep their current values, null for a new array. The
     * array must be as long as the model has columns, because positions come from
     * modelo.findColumn. It returns the same array, or the input unchanged when any argument is
     * null.
     */
    private Object[] preencheComZeros(Object[] array, String[] camposUtilizados, ModeloGridTable modelo) {
        Object[] linha = array;
        if (array != null && camposUtilizados != null && modelo != null) {
            for (String campo:camposUtilizados) {
                if (ArraysUtil.contem(camposParaValores, campo, true)) {//Se for um campo de valor preenche com zero
                    int pos = modelo.findColumn(campo);
                    if (pos > -1) {
                        linha[pos] = 0;
                }
            }
        }
        }
        return linha;
    }

    /**
     * The map is created empty, so the isEmpty check never passes and this returns null.
     */
    private HashMap<String, String> getCamposObrigatorios() {
        HashMap<String, String> camposObrigatorios = new HashMap<>();
        if (!camposObrigatorios.isEmpty()) return camposObrigatorios;
        return null;
    }

    /**
     * Rewrites a SQL text: the table interfaceexamerequisicaodesm becomes
     * interfaceexamerequisicao, two intexr column names are replaced, and "and a.fil_codigo > 0"
     * becomes a NOT IN subquery over interfaceexamerequisicaodesm. Each replaceAll runs in
     * sequence on the result of the previous one.
     */
    private String getSqlExamePai(String texto) {
        String retorno = texto;
        retorno = retorno.replaceAll("interfaceexamerequisicaodesm", "interfaceexamerequisicao");
        retorno = retorno.replaceAll("intexr.erd_situacao", "intexr.ier_situacao");
        retorno = retorno.replaceAll("intexr.exa_kodigo", "intexr.exa_codigo");
        retorno = retorno.replaceAll("and a.fil_codigo > 0", "and intexr.req_codigo not in(select req_codigo from interfaceexamerequisicaodesm where intexr.exa_codigo = exa_codigo)");
        return retorno;
    }
    
    // Módulos
    public static long getModuloAcesso(int tipo) {
        // TIPO_SOLICITADOS_CONVENIO gets its own code, and the other three types share one.
        // Long.parseLong drops the literal's leading zero, so the stored code has one digit less
        // than the string.
        if (tipo == TIPO_SOLICITADOS_CONVENIO) {
            return Long.parseLong("0880401100");
        } else {
            return Long.parseLong("0880401000");
        }
    }

    /**
     * Same split as getModuloAcesso: one configurator code for TIPO_SOLICITADOS_CONVENIO and a
     * shared one for the rest.
     */
    public static long getModuloConfigurar(int tipo) {
        if (tipo == TIPO_SOLICITADOS_CONVENIO) {
            return Long.parseLong("0880401101");
        } else {
            return Long.parseLong("0880401001");
        }
    }

    /**
     * Returns the date column used by the year and month extract in getModeloMes. The checkbox
     * picks a.exr_datadigita, and the default is b.req_data.
     */
    private String getCampoData() {
        if (getFiltroCheck(FILTRO_TIPO_DATA)) {
            return "a.exr_datadigita";
        }
        return "b.req_data";
    }

}
