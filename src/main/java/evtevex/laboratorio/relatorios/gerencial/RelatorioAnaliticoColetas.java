/*
 * Builds a Swing report screen that, on print, runs one aggregate SQL query over exam requisitions
 * grouped by coleta, and in the detailed type also by convênio. Each result row becomes a
 * ModeloGridTable line, and per-filial totals and percentages are then added to the model. While
 * the main ResultSet stays open, quantidadeRequisicoes and, in the detailed type,
 * quantidadePacientes run further queries for each row on a second Statement. The model and a map
 * of filter values go to Relatorio with a layout XML read from relatoriosistema, and Gerador
 * previews it. Two optional commission checkboxes switch the price multiplier, the grouping and
 * the module codes.
 */
package evtevex.laboratorio.relatorios.gerencial;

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
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Report form that serves as its own print listener. The constructor registers the filters, and
 * imprimirPressionado is the listener method registered through adicionaRelatorioListener. The int
 * given to the constructor picks between the simple layout and the detailed one. The detailed
 * layout adds convênio columns and, for users with the right access, commission options.
 */
public class RelatorioAnaliticoColetas extends FrmRelPadrao implements ImprimirRelatorioListener
{
    /**
     * Options of the order combo. The query orders by d.col_codigo only when the chosen text
     * equals the first entry, so any other choice orders by d.col_descricao.
     */
    private final String[] ordem = {"Código", "Descrição"};

    /**
     * Keys of the filters registered on the form. The same strings are also the keys of the
     * parameter map handed to Relatorio, so renaming one changes both the filter lookup and the
     * parameter name the layout receives.
     */
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_DESTINO = "filtroDestino";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_GRUPO = "filtroGrupo";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_AGRUPAR_FILIAIS = "filtroAgruparFiliais";
    private final String FILTRO_COMISSAO_DESTINO = "filtroComissaoDestino";
    private final String FILTRO_COMISSAO_COLETA = "filtroComissaoColeta";
    private final String FILTRO_SITUACAO_EXAMES = "filtroSituacaoExame";

    /**
     * Descriptions shown by the situation filter, one for each code passed to
     * Tipos.tipoSituacaoExame. On print, the chosen descriptions are turned back into codes with
     * Tipos.getCodigoSituacaoExame, so each entry must map back to a code.
     */
    private String[] SITUACOES_EXAMES = {Tipos.tipoSituacaoExame("T"),
        Tipos.tipoSituacaoExame("C"), Tipos.tipoSituacaoExame("E"),
        Tipos.tipoSituacaoExame("F"), Tipos.tipoSituacaoExame("A"),
        Tipos.tipoSituacaoExame("I"), Tipos.tipoSituacaoExame("L"),
        Tipos.tipoSituacaoExame("R"), Tipos.tipoSituacaoExame("O"), 
        Tipos.tipoSituacaoExame("P"), Tipos.tipoSituacaoExame("")};

    // Acessos que liberam o cálculo de comissão
    private static final Long ACESSO_CALCULAR_COMISSAO_COLETA = Long.parseLong("0880400302");
    /**
     * These two values equal what getModuloAcesso returns for TIPO_CALCULAR_COMISSAO_COLETA and
     * TIPO_CALCULAR_COMISSAO_DESTINO. The code that gates a checkbox is therefore also the module
     * that is set once that checkbox is ticked.
     */
    private static final Long ACESSO_CALCULAR_COMISSAO_DESTINO = Long.parseLong("0880400303");

    /**
     * Grid column names. Their order fixes the index of each value in the Object[] built for each
     * row, and each name is looked up as a column alias in the main query's result. The
     * constructor appends camposEspeciais and, for the detailed type, camposConvenio before
     * handing the list to the configurator and the model.
     */
    private String[] campos = ArraysUtil.concatenar(
    Constantes.CAMPOS_FILIAL, new String[]
            {
                "codigoColeta", "descricaoColeta", "valorExameRealizados",
                "valorExame", "valorMaterial", "valorCH", "valorTotalExame",
                "valorLiquidoTotalExame",
                "quantidadeExames",
                "quantidadeRequisicoes", "quantidadeExamesRealizados",
                "codigoDestino", "descricaoDestino", "percentualComissaoColeta",
                "quantidadePacientes", "percentualComissaoDestino", "valorCHOriginal",
                "valorLiquidoTotalExameComMaterial", "valorCustoSimplesExameHistorico",
                "valorCustoSimplesExameAtual", "valorTotalDesconto", "valorTotalAcrescimo"
            });
    /**
     * Columns with no alias in the main query. After all rows are loaded, the totals pass writes
     * the two filial totals and the two percentages into them with setValueAt.
     */
    protected static String[] camposEspeciais =
    {
        "quantidadeTotalRequisicoes", "quantidadeTotalExames",
        "percentualRequisicoes", "percentualExames"
    };
    /**
     * Convênio columns of the detailed type. The first three are selected only when tipoRelatorio
     * is TIPO_DETALHADO. quantidadeRequisicoesConvenio is selected for every type, but it only
     * becomes a grid column through this array.
     */
    protected static String[] camposConvenio =
    {
        "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio",
        "quantidadeRequisicoesConvenio"
    };
    /** Define tipo simples, sem lançar os dados do convênio
     *  no nível 2 do relatório (de coletas por convênio, etc..)
     */
    public static final int TIPO_SIMPLES = 1;
    /** Define tipo detalhado, lançando todos os dados do convênio
     *  no nível 2 do relatório (de coletas por convênio, etc..)
     */
    public static final int TIPO_DETALHADO = 2;
    /**
     * Used as keys to pick modules. getModuloAcesso and getModuloConfigurar map them to the
     * commission codes, and alternaComissaoSelecionada passes them when a commission checkbox
     * changes.
     */
    public static final int TIPO_CALCULAR_COMISSAO_COLETA = 3;
    public static final int TIPO_CALCULAR_COMISSAO_DESTINO = 4;
    /**
     * Set by the constructor and read on each print. Only TIPO_SIMPLES takes the simple branches
     * in the constructor. The query's detailed parts and the commission checkboxes require the
     * exact value TIPO_DETALHADO.
     */
    private int tipoRelatorio = TIPO_SIMPLES;
    /**
     * Both stay null unless the type is TIPO_DETALHADO and Acesso grants the matching commission
     * code. Null means the checkbox was never added to the form.
     */
    private JCheckBox checkComissaoColeta = null;
    private JCheckBox checkComissaoDestino = null;

    /**
     * Sets the header, registers each filter in display order, adds the commission checkboxes when
     * allowed, and fixes the module codes and configurator fields. Lookups for coleta, convênio,
     * destino, grupo and setor carry a fil_codigo condition on Variaveis.filialPadrao, so those
     * lists show the default filial's records even when other filiais are chosen.
     */
    public RelatorioAnaliticoColetas(int tipoRelatorio)
    {
        this.tipoRelatorio = tipoRelatorio;
        if (tipoRelatorio == TIPO_SIMPLES)
        {
            // The simple type gets its own title and image. Every other type, including the
            // commission values, gets the detailed header.
            montaBarraDescricao("Relatório acumulado por coleta", "Listagem de quantidade de exames e requisições no período", "relatorios/rel_gerencial_analitico_acumulado_coleta.jpg");
        }
        else
        {
            montaBarraDescricao("Relatório acumulado por coleta detalhada", "Listagem de quantidade de exames e requisições no período por coleta detalhada", "relatorios/rel_acumulado_por_coleta_detalhada.jpg");
        }

        // Registers this object as the print listener, so imprimirPressionado runs when the user
        // asks to print.
        adicionaRelatorioListener(this);

        // Filial filter with no restriction. Column 0 of the selection, fil_codigo, is written
        // unquoted into the SQL IN lists. The number of filiais selected decides whether rows are
        // grouped under one filial.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]
                {"fil_codigo", "fil_descricao"}, new String[]
                {"Código", "Descrição"}, new int[]
                {70, 0});

        // Coleta
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]
                {"col_codigo", "col_descricao"}, new String[]
                {"Código", "Descrição"}, new int[]
                {70, 0});

        // Convênios
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]
                {"con_codigo", "con_fantasia"}, new String[]
                {"Código", "Fantasia"}, new int[]
                {70, 0});

        // Destinos
        adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]
                {"des_codigo", "des_descricao"}, new String[]
                {"Código", "Descrição"}, new int[]
                {70, 0});

        // Grupos
        adicionaItemFiltro(FILTRO_GRUPO, "Grupo", "grupo", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]
                {"grp_codigo", "grp_descricao"}, new String[]
                {"Código", "Descrição"}, new int[]
                {70, 0});

        // Setores
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]
                {"set_codigo", "set_descricao"}, new String[]
                {"Código", "Descrição"}, new int[]
                {70, 0});

        // Situações Exames
        if (tipoRelatorio == TIPO_SIMPLES)
        {
            // Only the simple type offers the situation filter. The selection comes back as
            // descriptions from SITUACOES_EXAMES and is turned into exr_situacao codes when the
            // query is built.
            adicionaItemFiltro(FILTRO_SITUACAO_EXAMES, "Situação do Exame", SITUACOES_EXAMES, new String[]
                    {"Descrição"});
        }


        // Datas
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        // Both dates are optional. On print, each bound is added only when Funcoes.verificaData
        // accepts the value, and both bounds on b.req_data are inclusive.
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");

        // Ordem
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        // Ticked by default. When it is ticked and more than one filial is selected, the query
        // drops the filial columns and their group and order terms. The layout is then filled with
        // the data of the first selected filial.
        adicionaFiltroCheck(FILTRO_AGRUPAR_FILIAIS, "Agrupar Filiais", true);

        // Comissão
        checkComissaoColeta = null;
        // Cleared before the access checks, so a null reference means the checkbox was not added.
        checkComissaoDestino = null;

        if (tipoRelatorio == TIPO_DETALHADO)
        {
           // Each checkbox appears only if Acesso.getAcesso grants its code, so a user may see
           // one, both or neither.
           if(Acesso.getAcesso(ACESSO_CALCULAR_COMISSAO_COLETA))
           {
                checkComissaoColeta = adicionaRetornaFiltroCheck(FILTRO_COMISSAO_COLETA, "Calcular comissão coleta", false);
           }

           if(Acesso.getAcesso(ACESSO_CALCULAR_COMISSAO_DESTINO))
           {
                checkComissaoDestino = adicionaRetornaFiltroCheck(FILTRO_COMISSAO_DESTINO, "Calcular comissão destino", false);
           }
        }

        if (checkComissaoColeta != null || checkComissaoDestino != null)
        {
            if(checkComissaoColeta != null)
            {
                // A ChangeListener on a JCheckBox fires on every change of the button model,
                // including pressing and rollover, not only on selection.
                // alternaComissaoSelecionada reads the current check state, so repeated calls with
                // the same state set the same values.
                checkComissaoColeta.addChangeListener(new ChangeListener()
                {
                    @Override
                    public void stateChanged(ChangeEvent e)
                    {
                        alternaComissaoSelecionada(TIPO_CALCULAR_COMISSAO_COLETA);
                    }
                });
            }


            if(checkComissaoDestino != null)
            {
                // The destination checkbox is handled the same way. The shared method unticks the
                // coleta checkbox whenever this one is ticked, and the coleta path does the
                // reverse.
                checkComissaoDestino.addChangeListener(new ChangeListener()
                {
                    @Override
                    public void stateChanged(ChangeEvent e)
                    {
                        alternaComissaoSelecionada(TIPO_CALCULAR_COMISSAO_DESTINO);
                    }
                });
            }
        }

        // Para permitir configurar o tipo de relatório
        setModuloConfigurar(getModuloConfigurar(tipoRelatorio));
        // Module codes follow the type. alternaComissaoSelecionada overwrites both codes later,
        // whenever a commission checkbox changes.
        setModuloAcesso(getModuloAcesso(tipoRelatorio));
        // camposEspeciais is appended after the base fields and, for the detailed type,
        // camposConvenio after that. The final array both sizes each row and names the model's
        // columns, so it must be complete before setCamposConfigurador and before any print.
        campos = ArraysUtil.concatenar(campos, camposEspeciais);
        if (tipoRelatorio == TIPO_SIMPLES)
        {
            setCamposConfigurador(campos);
        }
        else
        {
            campos = ArraysUtil.concatenar(campos, camposConvenio);
            setCamposConfigurador(campos);
        }
    }

    /**
     * Builds and runs the main query from the current filters and loads one model line per result
     * row. It then computes per-filial totals and percentages, loads the layout and opens the
     * preview. Every path that shows no preview re-enables the print button. The catch takes any
     * Exception, so the two Statements are closed and the cursor restored at the end whatever
     * happens inside the try.
     */
    public void imprimirPressionado()
    {
        // Cursor de espera
        this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

        // Two Statements are needed because the ResultSet from st is read row by row while the
        // helper methods run queries for each row. With JDBC, running a new query on the same
        // Statement closes the ResultSet it had open.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        // Builds a literal SQL list of five quoted situation codes followed by a space. The list
        // is inserted twice, once to count realized exams and once to sum their prices, so both
        // columns use the same set of situations.
        StringBuilder situacoesExamesRealizados = new StringBuilder();

        situacoesExamesRealizados.append("('");

        situacoesExamesRealizados.append("P").append("', '");
        situacoesExamesRealizados.append("L").append("', '");
        situacoesExamesRealizados.append("C").append("', '");
        situacoesExamesRealizados.append("I").append("', '");
        situacoesExamesRealizados.append("E");

        situacoesExamesRealizados.append("') ");

        try
        {

            // Read before the SELECT is built because a non-empty selection also adds the
            // examematgrupo join that the grupo condition relies on.
            String[] grupos = getSelecionadosFiltro(FILTRO_GRUPO, 0);

            StringBuilder buf = new StringBuilder();
            // count(a.exa_codigo) counts the group's exam rows that have a non-null exam code. The
            // sum beside it adds 1 for each row whose situation is in the list.
            buf.append("select count(a.exa_codigo) as quantidadeExames, ");
            buf.append("sum(case when a.exr_situacao IN ").append(situacoesExamesRealizados).append(" then 1 else 0 end) as quantidadeExamesRealizados, ");


            // Optional SQL fragments for commission. descontoProducao multiplies each exam price
            // by 1 when the production discount is null, or otherwise by (100.00 - discount)/100;
            // a discount of 20 gives 0.8, so a price of 50 becomes 40. comissao adds the
            // commission column to the detailed GROUP BY. The coleta option wins if both checks
            // read true, and with neither checked both fragments stay empty and prices are
            // unchanged.
            String descontoProducao = "";
            String comissao = "";

            if (getFiltroCheck(FILTRO_COMISSAO_COLETA))
            {
                descontoProducao = "*(case when   d.col_descontoproducao is null then 1 else (100.00-  d.col_descontoproducao)/100 end)";
                comissao = ", d.col_comissao ";
            }
            else if (getFiltroCheck(FILTRO_COMISSAO_DESTINO))
            {
                descontoProducao = "*(case when des.des_descontoproducao is null then 1 else (100.00-des.des_descontoproducao)/100 end)";
                comissao = ", des.des_comissao ";
            
            }
        
            // valorExame is the group's sum of the database function
            // calculaprecototalexamerequisicao, called with exam, requisition and convênio
            // columns. The call's closing parenthesis comes before descontoProducao, so the
            // multiplier scales each row's price before the sum.
            buf.append("sum(calculaprecototalexamerequisicao(");
            buf.append("b.fil_codigo, ");
            buf.append("b.con_codigo, ");
            buf.append("b.req_codigo, ");
            buf.append("a.exa_codigo, ");
            buf.append("a.mco_codigo, ");
            buf.append("true, ");
            buf.append("false, ");
            buf.append("false, ");
            buf.append("a.exr_vlrchexame, ");
            buf.append("a.exr_vlrch, ");
            buf.append("a.exr_valorporte, ");
            buf.append("a.exr_valorcusto, ");
            buf.append("a.exr_valoruco, ");
            buf.append("a.exr_vlrbalcaoconvenio, ");
            buf.append("a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, ");
            buf.append("a.exr_vlrmaterial, ");
            buf.append("a.exr_vlrbalcaoconvenio, ");

            buf.append("con.con_precosdiferenciados, ");
            buf.append("con.con_reajuste, ");
            buf.append("con.con_cobrmaterial, ");
            buf.append("con.con_percpgtomaterial, ");
            buf.append("con.con_percpgto, ");
            buf.append("con.con_tpcalcfatu, ");
            buf.append("con.con_tpcalcch, ");
            buf.append("con.con_perguntarpercbalcao, ");
            buf.append("con.con_acrescimo, ");
            buf.append("con.con_bonus, ");
            buf.append("con.tpe_codigo, ");

            buf.append("con.con_acrescimoporte, ");
            buf.append("con.con_acrescimouco, ");
            buf.append("con.con_descontoporte, ");
            buf.append("con.con_descontouco, ");

            buf.append("con.con_valorch, ");

            // The last three arguments come from ParametrosGerais: the decimal places, the ordinal
            // of the rounding setting and a boolean literal. Because the ordinal is passed, the
            // database function receives a plain int, so the declaration order of that enum's
            // constants matters to it.
            buf.append(ParametrosGerais.getCasasPrecoExame()).append(", ");
            buf.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ");
            buf.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", ");
            buf.append("a.met_codigo");

            buf.append(")").append(descontoProducao).append(") as valorExame, ");

            
            // valorExameRealizados uses the same price inside a CASE that yields 0 for exams whose
            // situation is outside the list, then scales it by descontoProducao. An exam priced 30
            // in a listed situation adds 30, and one outside the list adds 0.
            buf.append("sum((case when a.exr_situacao IN ").append(situacoesExamesRealizados).append(" then");
            buf.append(" calculaprecototalexamerequisicao(");
            buf.append("b.fil_codigo, ");
            buf.append("b.con_codigo, ");
            buf.append("b.req_codigo, ");
            buf.append("a.exa_codigo, ");
            buf.append("a.mco_codigo, ");
            buf.append("true, ");
            buf.append("false, ");
            buf.append("false, ");
            buf.append("a.exr_vlrchexame, ");
            buf.append("a.exr_vlrch, ");
            buf.append("a.exr_valorporte, ");
            buf.append("a.exr_valorcusto, ");
            buf.append("a.exr_valoruco, ");
            buf.append("a.exr_vlrbalcaoconvenio, ");
            buf.append("a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, ");
            buf.append("a.exr_vlrmaterial, ");
            buf.append("a.exr_vlrbalcaoconvenio, ");

            buf.append("con.con_precosdiferenciados, ");
            buf.append("con.con_reajuste, ");
            buf.append("con.con_cobrmaterial, ");
            buf.append("con.con_percpgtomaterial, ");
            buf.append("con.con_percpgto, ");
            buf.append("con.con_tpcalcfatu, ");
            buf.append("con.con_tpcalcch, ");
            buf.append("con.con_perguntarpercbalcao, ");
            buf.append("con.con_acrescimo, ");
            buf.append("con.con_bonus, ");
            buf.append("con.tpe_codigo, ");

            buf.append("con.con_acrescimoporte, ");
            buf.append("con.con_acrescimouco, ");
            buf.append("con.con_descontoporte, ");
            buf.append("con.con_descontouco, ");

            buf.append("con.con_valorch, ");

            buf.append(ParametrosGerais.getCasasPrecoExame()).append(", ");
            buf.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ");
            buf.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", ");
            buf.append("a.met_codigo");

            buf.append(") else 0 end)").append(descontoProducao).append(") as valorExameRealizados, ");

            // valorTotalExame repeats the valorExame call except that the eighth argument is true.
            // That argument is the only difference between the two columns.
            buf.append("sum(calculaprecototalexamerequisicao(");
            buf.append("b.fil_codigo, ");
            buf.append("b.con_codigo, ");
            buf.append("b.req_codigo, ");
            buf.append("a.exa_codigo, ");
            buf.append("a.mco_codigo, ");
            buf.append("true, ");
            buf.append("false, ");
            buf.append("true, ");
            buf.append("a.exr_vlrchexame, ");
            buf.append("a.exr_vlrch, ");
            buf.append("a.exr_valorporte, ");
            buf.append("a.exr_valorcusto, ");
            buf.append("a.exr_valoruco, ");
            buf.append("a.exr_vlrbalcaoconvenio, ");
            buf.append("a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, ");
            buf.append("a.exr_vlrmaterial, ");
            buf.append("a.exr_vlrbalcaoconvenio, ");

            buf.append("con.con_precosdiferenciados, ");
            buf.append("con.con_reajuste, ");
            buf.append("con.con_cobrmaterial, ");
            buf.append("con.con_percpgtomaterial, ");
            buf.append("con.con_percpgto, ");
            buf.append("con.con_tpcalcfatu, ");
            buf.append("con.con_tpcalcch, ");
            buf.append("con.con_perguntarpercbalcao, ");
            buf.append("con.con_acrescimo, ");
            buf.append("con.con_bonus, ");
            buf.append("con.tpe_codigo, ");

            buf.append("con.con_acrescimoporte, ");
            buf.append("con.con_acrescimouco, ");
            buf.append("con.con_descontoporte, ");
            buf.append("con.con_descontouco, ");

            buf.append("con.con_valorch, ");

            buf.append(ParametrosGerais.getCasasPrecoExame()).append(", ");
            buf.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ");
            buf.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", ");
            buf.append("a.met_codigo");

            buf.append(")").append(descontoProducao).append(") as valorTotalExame, ");


            // valorLiquidoTotalExame multiplies each exam price by (100 - (b.req_desconto -
            // b.req_acrescimo))/100 and then rounds it to the configured decimal places. A
            // requisition's desconto lowers this factor and its acréscimo raises it.
            buf.append("sum(round(calculaprecototalexamerequisicao(");
            buf.append("b.fil_codigo, ");
            buf.append("b.con_codigo, ");
            buf.append("b.req_codigo, ");
            buf.append("a.exa_codigo, ");
            buf.append("a.mco_codigo, ");
            buf.append("true, ");
            buf.append("false, ");
            buf.append("false, ");
            buf.append("a.exr_vlrchexame, ");
            buf.append("a.exr_vlrch, ");
            buf.append("a.exr_valorporte, ");
            buf.append("a.exr_valorcusto, ");
            buf.append("a.exr_valoruco, ");
            buf.append("a.exr_vlrbalcaoconvenio, ");
            buf.append("a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, ");
            buf.append("a.exr_vlrmaterial, ");
            buf.append("a.exr_vlrbalcaoconvenio, ");

            buf.append("con.con_precosdiferenciados, ");
            buf.append("con.con_reajuste, ");
            buf.append("con.con_cobrmaterial, ");
            buf.append("con.con_percpgtomaterial, ");
            buf.append("con.con_percpgto, ");
            buf.append("con.con_tpcalcfatu, ");
            buf.append("con.con_tpcalcch, ");
            buf.append("con.con_perguntarpercbalcao, ");
            buf.append("con.con_acrescimo, ");
            buf.append("con.con_bonus, ");
            buf.append("con.tpe_codigo, ");

            buf.append("con.con_acrescimoporte, ");
            buf.append("con.con_acrescimouco, ");
            buf.append("con.con_descontoporte, ");
            buf.append("con.con_descontouco, ");

            buf.append("con.con_valorch, ");

            buf.append(ParametrosGerais.getCasasPrecoExame()).append(", ");
            buf.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ");
            buf.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", ");
            buf.append("a.met_codigo");

            buf.append(") * ((100 - (b.req_desconto - b.req_acrescimo))/100), ").append(ParametrosGerais.getCasasPrecoExame()).append(")");
            // Here the production multiplier applies to each rounded exam price inside the sum.
            buf.append(descontoProducao).append(") as valorLiquidoTotalExame, ");

            // Valor total exame com material
            buf.append("sum(round(calculaprecototalexamerequisicao(");
            buf.append("b.fil_codigo, ");
            buf.append("b.con_codigo, ");
            buf.append("b.req_codigo, ");
            buf.append("a.exa_codigo, ");
            buf.append("a.mco_codigo, ");
            buf.append("true, ");
            buf.append("false, ");
            buf.append("false, ");
            buf.append("a.exr_vlrchexame, ");
            buf.append("a.exr_vlrch, ");
            buf.append("a.exr_valorporte, ");
            buf.append("a.exr_valorcusto, ");
            buf.append("a.exr_valoruco, ");
            buf.append("a.exr_vlrbalcaoconvenio, ");
            buf.append("a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, ");
            buf.append("a.exr_vlrmaterial, ");
            buf.append("a.exr_vlrbalcaoconvenio, ");

            buf.append("con.con_precosdiferenciados, ");
            buf.append("con.con_reajuste, ");
            buf.append("con.con_cobrmaterial, ");
            buf.append("con.con_percpgtomaterial, ");
            buf.append("con.con_percpgto, ");
            buf.append("con.con_tpcalcfatu, ");
            buf.append("con.con_tpcalcch, ");
            buf.append("con.con_perguntarpercbalcao, ");
            buf.append("con.con_acrescimo, ");
            buf.append("con.con_bonus, ");
            buf.append("con.tpe_codigo, ");

            buf.append("con.con_acrescimoporte, ");
            buf.append("con.con_acrescimouco, ");
            buf.append("con.con_descontoporte, ");
            buf.append("con.con_descontouco, ");

            buf.append("con.con_valorch, ");

            buf.append(ParametrosGerais.getCasasPrecoExame()).append(", ");
            buf.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ");
            buf.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", ");
            buf.append("a.met_codigo");

            // For each exam, valorLiquidoTotalExameComMaterial takes the price with the eighth
            // argument false, scaled by descontoProducao and rounded. It adds the difference
            // between the calls with that argument true and false. With prices 100 and 112, a
            // multiplier of 0.8 and two places, the row adds 80 + (112 - 100) = 92, since the
            // difference is not scaled.
            buf.append(")").append(descontoProducao).append(",").append(ParametrosGerais.getCasasPrecoExame()).append(") + (");
            buf.append("    calculaprecototalexamerequisicao(");
            buf.append("b.fil_codigo, ");
            buf.append("b.con_codigo, ");
            buf.append("b.req_codigo, ");
            buf.append("a.exa_codigo, ");
            buf.append("a.mco_codigo, ");
            buf.append("true, ");
            buf.append("false, ");
            buf.append("true, ");
            buf.append("a.exr_vlrchexame, ");
            buf.append("a.exr_vlrch, ");
            buf.append("a.exr_valorporte, ");
            buf.append("a.exr_valorcusto, ");
            buf.append("a.exr_valoruco, ");
            buf.append("a.exr_vlrbalcaoconvenio, ");
            buf.append("a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, ");
            buf.append("a.exr_vlrmaterial, ");
            buf.append("a.exr_vlrbalcaoconvenio, ");

            buf.append("con.con_precosdiferenciados, ");
            buf.append("con.con_reajuste, ");
            buf.append("con.con_cobrmaterial, ");
            buf.append("con.con_percpgtomaterial, ");
            buf.append("con.con_percpgto, ");
            buf.append("con.con_tpcalcfatu, ");
            buf.append("con.con_tpcalcch, ");
            buf.append("con.con_perguntarpercbalcao, ");
            buf.append("con.con_acrescimo, ");
            buf.append("con.con_bonus, ");
            buf.append("con.tpe_codigo, ");

            buf.append("con.con_acrescimoporte, ");
            buf.append("con.con_acrescimouco, ");
            buf.append("con.con_descontoporte, ");
            buf.append("con.con_descontouco, ");

            buf.append("con.con_valorch, ");

            buf.append(ParametrosGerais.getCasasPrecoExame()).append(", ");
            buf.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ");
            buf.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", ");
            buf.append("a.met_codigo");

            buf.append(") - ");
            buf.append("    calculaprecototalexamerequisicao(");
            buf.append("b.fil_codigo, ");
            buf.append("b.con_codigo, ");
            buf.append("b.req_codigo, ");
            buf.append("a.exa_codigo, ");
            buf.append("a.mco_codigo, ");
            buf.append("true, ");
            buf.append("false, ");
            buf.append("false, ");
            buf.append("a.exr_vlrchexame, ");
            buf.append("a.exr_vlrch, ");
            buf.append("a.exr_valorporte, ");
            buf.append("a.exr_valorcusto, ");
            buf.append("a.exr_valoruco, ");
            buf.append("a.exr_vlrbalcaoconvenio, ");
            buf.append("a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, ");
            buf.append("a.exr_vlrmaterial, ");
            buf.append("a.exr_vlrbalcaoconvenio, ");

            buf.append("con.con_precosdiferenciados, ");
            buf.append("con.con_reajuste, ");
            buf.append("con.con_cobrmaterial, ");
            buf.append("con.con_percpgtomaterial, ");
            buf.append("con.con_percpgto, ");
            buf.append("con.con_tpcalcfatu, ");
            buf.append("con.con_tpcalcch, ");
            buf.append("con.con_perguntarpercbalcao, ");
            buf.append("con.con_acrescimo, ");
            buf.append("con.con_bonus, ");
            buf.append("con.tpe_codigo, ");

            buf.append("con.con_acrescimoporte, ");
            buf.append("con.con_acrescimouco, ");
            buf.append("con.con_descontoporte, ");
            buf.append("con.con_descontouco, ");

            buf.append("con.con_valorch, ");

            buf.append(ParametrosGerais.getCasasPrecoExame()).append(", ");
            buf.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ");
            buf.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", ");
            buf.append("a.met_codigo");

            buf.append("))) as valorLiquidoTotalExameComMaterial, ");

            // Plain sums of stored exam columns, with no price function or commission multiplier
            // applied.
            buf.append("sum(a.exr_vlrmaterial) as valorMaterial, ");
            buf.append("sum(a.exr_vlrchexame) as valorCHOriginal, ");
            // valorCH comes from the database function calculachexamerequisicao for each exam,
            // while valorCHOriginal above is the stored a.exr_vlrchexame.
            buf.append("sum(calculachexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo)) as valorCH, ");
            buf.append("d.col_codigo as codigoColeta, ");
            buf.append("d.col_descricao as descricaoColeta, ");
            // Historic cost comes from the exam row itself and current cost from examematcoleta
            // through a left join. An exam with no examematcoleta row contributes null, which SUM
            // skips.
            buf.append("sum(a.exr_custosimples) as valorCustoSimplesExameHistorico, ");
            buf.append("sum(h.emc_custosimples) as valorCustoSimplesExameAtual, ");
            // Placeholder 0. In the detailed type the row loop replaces it with a count for each
            // row from quantidadePacientes, while the simple type keeps the 0.
            buf.append("0 as quantidadePacientes, ");

            // SUM(DISTINCT) adds each distinct value once per group, so a requisition's desconto
            // or acréscimo is not repeated for each of its exams. Two requisitions of the group
            // with the same value also add that value only once.
            buf.append(" sum(distinct(b.req_vlrdesconto)) as valorTotalDesconto, ");
            buf.append(" sum(distinct(b.req_vlracrescimo)) as valorTotalAcrescimo, ");
            // The coleta's commission percentage, 0 when unset, is selected only when the coleta
            // commission check is on. In the detailed type, d.col_comissao reaches the GROUP BY
            // through the comissao fragment.
            if (getFiltroCheck(FILTRO_COMISSAO_COLETA))
            {
                // Valor percentual da comissão
                buf.append("case when   d.col_comissao is null then 0 else d.col_comissao   end as percentualComissaoColeta, ");
            }
            if (getFiltroCheck(FILTRO_COMISSAO_DESTINO))
            {
                // With the destination commission check on, rows also carry the destino. The
                // detailed GROUP BY then adds des_codigo and des_descricao, so one coleta can
                // split into one row per destino.
                buf.append("case when des.des_comissao is null then 0 else des.des_comissao end as percentualComissaoDestino, ");
                buf.append("des.des_codigo as codigoDestino, ");
                buf.append("des.des_descricao as descricaoDestino, ");
            }
            if (tipoRelatorio == TIPO_DETALHADO)
            {
                // Convênio identity for the detailed type. The same three columns are repeated in
                // GROUP BY and ORDER BY.
                buf.append("con.con_codigo as codigoConvenio, ");
                buf.append("con.con_razao as razaoSocialConvenio, ");
                buf.append("con.con_fantasia as fantasiaConvenio, ");
            }
            // Placeholder that the row loop replaces with the count returned by
            // quantidadeRequisicoes.
            buf.append("0 as quantidadeRequisicoes, ");
            // Each requisition is keyed by its filial code and requisition code written as text
            // with a separator. A requisition is thus counted once per group, however many exams it has.
            buf.append(" count(distinct cast(b.fil_codigo as text)||'|'||b.req_codigo) as quantidadeRequisicoesConvenio ");

            //Verifica se vai agrupar por filiais
            if (!getFiltroCheck(FILTRO_AGRUPAR_FILIAIS) || getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1)
            {
                // Filial columns are selected when grouping is off or at most one filial is
                // selected. The same condition guards the filial joins, the GROUP BY terms and the
                // start of ORDER BY. All four must change together, because SQL grouping rejects a
                // selected column that is neither aggregated nor listed in GROUP BY.
                buf.append(",");
                buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            }
            // examerequisicao (a) is inner-joined to its requisicao (b) and to coletas (d), so
            // exams whose requisition has no matching coleta are left out. The other joins are
            // left joins and keep the exam row when nothing matches.
            buf.append("from examerequisicao a ");
            buf.append("join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
            buf.append(" join coletas d on b.fil_codigo = d.fil_codigo and b.col_codigo = d.col_codigo ");
            // Only examesetor rows flagged ese_default are joined. The setor filter tests
            // e.set_codigo, so with that filter set, exams with no default sector drop out.
            buf.append("left join examesetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true ");
            buf.append("left join setores f on e.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo ");
            // examematgrupo is joined only when at least one group is selected. The grupo
            // condition in WHERE then tests g.grp_codigo.
            if (grupos != null && grupos.length > 0)
            {
                buf.append("left join examematgrupo g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
            }
            // Convênio columns feed the price function's arguments. Because this is a left join, a
            // requisition whose convênio row is missing still appears, with those arguments null.
            buf.append("left join convenios con on a.fil_codigo = con.fil_codigo and b.con_codigo = con.con_codigo ");
            buf.append("left join destino des on b.fil_codigo = des.fil_codigo and b.des_codigo = des.des_codigo ");
            buf.append("left join examematcoleta h on a.fil_codigo = h.fil_codigo and a.exa_codigo = h.exa_codigo and a.mco_codigo = h.mco_codigo ");

            //Add campos
            if (!getFiltroCheck(FILTRO_AGRUPAR_FILIAIS) || getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1)
            {
                // Filial, city and bairro data for the layout, joined under the same condition as
                // the filial columns.
                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
                buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
                buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            }

            //Verifica Filtros
            StringBuilder bufWhere = new StringBuilder();
            // WHERE is built in its own buffer. It starts with the filial restriction, which is
            // either an IN list of the selected filiais or equality with Variaveis.filialPadrao.
            bufWhere.append("where a.fil_codigo ");
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);

            // With no filial selected, filiais is replaced by a one-element array holding the
            // default filial. From here on, filiais is non-null and has at least one element.
            if (filiais != null && filiais.length != 0)
            {
                bufWhere.append(" in (");
                for (int i = 0; i < filiais.length; i++)
                {
                    bufWhere.append(filiais[i]);
                    if (i < filiais.length - 1)
                    {
                        bufWhere.append(", ");

                    }
                }
                bufWhere.append(")");
            }
            else
            {
                filiais = new String[1];
                filiais[0] = Variaveis.filialPadrao;
                bufWhere.append(" =  ").append(Variaveis.filialPadrao);
            }
            // A null selection adds no convênio condition. Codes are written without quotes, as
            // numbers.
            String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenios != null)
            {
                bufWhere.append(" and b.con_codigo in (");
                for (int i = 0; i < convenios.length; i++)
                {
                    bufWhere.append(convenios[i]);
                    if (i < convenios.length - 1)
                    {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            // Group codes are quoted and passed through StringUtil.textoDB, while
            // quantidadeRequisicoes binds the same codes as parameters.
            if (grupos != null)
            {
                bufWhere.append(" and g.grp_codigo in (");
                for (int i = 0; i < grupos.length; i++)
                {
                    bufWhere.append("'");
                    bufWhere.append(StringUtil.textoDB(grupos[i]));
                    bufWhere.append("'");
                    if (i < grupos.length - 1)
                    {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            // Coleta and destino codes go in as quoted text, while setor codes are written without
            // quotes.
            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coletas != null)
            {
                bufWhere.append(" and b.col_codigo in (");
                for (int i = 0; i < coletas.length; i++)
                {
                    bufWhere.append("'");
                    bufWhere.append(StringUtil.textoDB(coletas[i]));
                    bufWhere.append("'");
                    if (i < coletas.length - 1)
                    {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            String[] destinos = getSelecionadosFiltro(FILTRO_DESTINO, 0);
            if (destinos != null)
            {
                bufWhere.append(" and b.des_codigo in (");
                for (int i = 0; i < destinos.length; i++)
                {
                    bufWhere.append("'");
                    bufWhere.append(StringUtil.textoDB(destinos[i]));
                    bufWhere.append("'");
                    if (i < destinos.length - 1)
                    {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }


            String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setor != null)
            {
                bufWhere.append(" and e.set_codigo in (");
                for (int i = 0; i < setor.length; i++)
                {
                    bufWhere.append(setor[i]);
                    if (i < setor.length - 1)
                    {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            //Convertendo as descrições escolhidas em códigos reconhecidos pelo BD
            String[] situacao = getSelecionadosFiltroArray(FILTRO_SITUACAO_EXAMES);
            // Each selected description becomes a code through Tipos.getCodigoSituacaoExame. The
            // value returned by StringUtil.textoDBEscape goes into the list as is, with no quotes
            // added here.
            if (situacao != null)
            {
                bufWhere.append(" and a.exr_situacao in (");
                for (int i = 0; i < situacao.length; i++)
                {
                    bufWhere.append(StringUtil.textoDBEscape(Tipos.getCodigoSituacaoExame(situacao[i])));
                    if (i < situacao.length - 1)
                    {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            // Dates go in as yyyy-MM-dd literals, and each bound includes the given day.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)))
            {
                bufWhere.append(" and b.req_data >= '");
                bufWhere.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
                bufWhere.append("'");
            }

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)))
            {
                bufWhere.append(" and b.req_data <= '");
                bufWhere.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
                bufWhere.append("'");
            }

            // Deleted requisitions and deleted exam rows are always excluded, whatever the
            // filters.
            bufWhere.append(" and b.req_excluida = false and a.exr_excluido = false ");

            buf.append(bufWhere.toString());
            // Rows are grouped by coleta. The detailed type adds the convênio, the commission
            // column when a commission check is on, and the destino when the destination check is
            // on.
            buf.append(" group by d.col_codigo, d.col_descricao ");

            if (tipoRelatorio == TIPO_DETALHADO)
            {
                buf.append(", con.con_codigo, con.con_razao, con.con_fantasia ").append(comissao);

                if (getFiltroCheck(FILTRO_COMISSAO_DESTINO))
                {
                    buf.append(", des.des_codigo, des.des_descricao ");
                }
            }

            // Add campos
            if (!getFiltroCheck(FILTRO_AGRUPAR_FILIAIS) || getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1)
            {
                buf.append(",filial.fil_codigo, ");
                buf.append("filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ");
                buf.append("filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_cnes, ");
                buf.append("filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, ");
                buf.append("cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, ");
                buf.append("bairrofilial.bai_descricao");
            }

            // ORDER BY starts with the filial code when filial columns are present, so each
            // filial's rows are listed together. Otherwise the clause starts directly with the
            // coleta ordering.
            StringBuilder bufOrder = new StringBuilder("");

            //Verifica se vai agrupar por filiais
            if (!getFiltroCheck(FILTRO_AGRUPAR_FILIAIS) || getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1)
            {
                bufOrder.append(" order by filial.fil_codigo, ");
            }

            if (bufOrder.toString().equals(""))
            {
                bufOrder.append(" order by ");
            }
            buf.append(bufOrder.toString());

            // The combo text decides the coleta ordering: the first option of ordem sorts by code,
            // and anything else sorts by description.
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[0]))
            {
                buf.append("d.col_codigo ");
            }
            else
            {
                buf.append("d.col_descricao ");
            }

            // Detailed rows of one coleta are then ordered by convênio code, razão and fantasia.
            if (tipoRelatorio == TIPO_DETALHADO)
            {
                buf.append(", con.con_codigo, con.con_razao, con.con_fantasia ");
            }
            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            // With no rows, a warning is shown, the button is re-enabled and no layout is loaded.
            if (rs.next())
            {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do
                {
                    // One slot per entry of campos; fields that no branch below fills stay null.
                    Object[] o = new Object[campos.length];

                    // Selects the filiais whose requisitions are counted for this row. With
                    // grouping ticked it is all of filiais; otherwise it is the row's codigoFilial
                    // when RelatorioUtil.possuiColuna reports that column with a positive result,
                    // and the default filial in any other case. When grouping is ticked, filial is
                    // the same array as filiais, so a write to filial[0] also changes filiais[0].
                    String[] filial =
                    {
                        " "
                    };
                    if ((getFiltroCheck(FILTRO_AGRUPAR_FILIAIS))
                            && (filiais != null && filiais.length > 0))
                    {
                        filial = filiais;
                    }
                    else if (RelatorioUtil.possuiColuna(rs, "codigoFilial") > 0)
                    {
                        filial[0] = rs.getString("codigoFilial");
                    }
                    else
                    {
                        filial[0] = Variaveis.filialPadrao;
                    }

                    // The requisition count is taken once per row, for the row's coleta and the
                    // selected convênios, destinos and setores. The row's own convênio is not
                    // passed, so in the detailed type the count covers the whole coleta, and
                    // quantidadeRequisicoesConvenio holds the count for each convênio.
                    HashMap<String, Double> totalizador = quantidadeRequisicoes(st2, bufWhere.toString(),
                            convenios, rs.getString("codigoColeta"), destinos, setor, filial);

                    for (int i = 0; i < campos.length; i++)
                    {
                        if (RelatorioUtil.possuiColuna(rs, campos[i]) >= 0)
                        {
                            // These price columns are shown with two decimals: a null becomes 0
                            // and the value is rounded HALF_UP, so 12.345 becomes 12.35. The other
                            // price columns keep the value and scale the database returned.
                            if (campos[i].equals("valorTotalExame") || campos[i].equals("valorExameRealizados"))
                            {
                                BigDecimal valor = new BigDecimal(0);
                                BigDecimal valorDoBanco = DBUtil.campoNull(rs.getString(campos[i])) ? new BigDecimal(0)
                                : rs.getBigDecimal(campos[i]) != null ? rs.getBigDecimal(campos[i]) : new BigDecimal(0);
                                o[i] = valor.add(valorDoBanco).setScale(2, RoundingMode.HALF_UP);
                            }
                            else if (campos[i].equals("quantidadeRequisicoes"))
                            {

                                if ((filiais != null && filiais.length > 0))
                                {
                                    if (filiais.length == 1)
                                    {
                                        if (getFiltroCheck(FILTRO_AGRUPAR_FILIAIS)
                                                && (getSelecionadosFiltro(FILTRO_FILIAL, 0) != null) && getSelecionadosFiltro(FILTRO_FILIAL, 0).length > 1)
                                        {
                                            filial[0] = Variaveis.filialPadrao;
                                        }
                                        else
                                        {
                                            filial[0] = rs.getString("codigoFilial");
                                        }
                                    }
                                }
                                else
                                {
                                    filial[0] = Variaveis.filialPadrao;
                                }

                                if (filial == null)
                                {
                                    o[i] = 0;

                                }
                                else
                                {
                                    // The count from totalizador is a Double. The percentage pass
                                    // casts this column to Double, so its type must stay Double.
                                    o[i] = totalizador.get("quantidadeRequisicoes");
                                }
                            }
                            else if (campos[i].equals("quantidadeRequisicoesConvenio"))
                            {
                                // Read as int and boxed as Integer, because the totals and
                                // percentage passes cast this column to Integer.
                                o[i] = rs.getInt("quantidadeRequisicoesConvenio");
                            }
                            else if (campos[i].equals("quantidadeExames") || campos[i].equals("quantidadeRequisicoes"))
                            {
                                // quantidadeExames is boxed as Integer, the type that the totals
                                // and percentage code casts to.
                                o[i] = rs.getInt(campos[i]);
                            }
                            else if (tipoRelatorio == TIPO_DETALHADO
                                    && campos[i].equals("quantidadePacientes"))
                            {
                                // In the detailed type, patients are counted for each row using
                                // the row's convênio and coleta together with the selected
                                // destinos and setores.
                                if ((filiais != null && filiais.length > 0))
                                {
                                   if (filiais.length == 1)
                                   {
                                        if (getFiltroCheck(FILTRO_AGRUPAR_FILIAIS)
                                                && (getSelecionadosFiltro(FILTRO_FILIAL, 0) != null) && getSelecionadosFiltro(FILTRO_FILIAL, 0).length > 1)
                                        {
                                            filial[0] = Variaveis.filialPadrao;
                                        }
                                        else
                                        {
                                            filial[0] = rs.getString("codigoFilial");
                                        }
                                   }
                                }
                                else
                                {
                                    filial[0] = Variaveis.filialPadrao;
                                }
                                o[i] = quantidadePacientes(st2, filial, bufWhere.toString(),
                                        rs.getString("codigoConvenio"), rs.getString("codigoColeta"), destinos, setor);
                            }                             
                            else if (RelatorioUtil.possuiColuna(rs, campos[i]) > 0)
                            {
                                // Any other column present in the result is copied as getObject
                                // returns it.
                                o[i] = rs.getObject(campos[i]);
                            }
                        }
                    }

                    modelo.addLine(o);
                }
                while (rs.next());

                // Vai pegar as informações da filial selecionada
                String codigoFilial = Variaveis.filialPadrao;

                // When several filiais are grouped, the query returned no filial columns, so the
                // model receives the data of the first selected filial through RelatorioUtil.
                if (getFiltroCheck(FILTRO_AGRUPAR_FILIAIS) && getSelecionadosFiltro(FILTRO_FILIAL, 0) != null
                        && getSelecionadosFiltro(FILTRO_FILIAL, 0).length > 1)
                {
                    codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
                    Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);
                    RelatorioUtil.preencheDadosFilial(regFilial, modelo);
                }

                //Faz o cálculo dos percentuais em cima dos totais das filiais separadas
                ArrayQuantidades arrayQtde = new ArrayQuantidades();

                // First pass: for each codigoFilial, sums exam counts and requisition counts over
                // all rows. The simple type adds the coleta count from quantidadeRequisicoes.
                // codigoFilial must be an Integer in every row, as the casts and buscaFilial
                // require.
                for (int i = 0; i < modelo.getRowCount(); i++)
                {
                    HashMap<String, Object> aux = modelo.getLine(i);

                    arrayQtde.somaQuantidadeExames(Integer.valueOf(aux.get("codigoFilial").toString()),(Integer) (aux.get("quantidadeExames") == null ? 0 : aux.get("quantidadeExames")));

                    if (tipoRelatorio == TIPO_SIMPLES)
                    {
                        arrayQtde.somaQuantidadeRequisicoes((Integer) aux.get("codigoFilial"),
                                ((Double) aux.get("quantidadeRequisicoes")).intValue());
                    }
                    else
                    {
                        // The detailed total adds the convênio count of each row. This sum is
                        // the denominator used at 1018: rows with 10 and 4 add 14 to their filial.
                        arrayQtde.somaQuantidadeRequisicoes((Integer) aux.get("codigoFilial"),
                                ((Integer) aux.get("quantidadeRequisicoesConvenio")).intValue());
                    }
                }

                // Second pass: writes each row's filial totals and its share in percent, rounded
                // to two places. With 30 exams in a row and 120 in its filial, percentualExames is
                // 30 * 100 / 120 = 25.0. Requisition shares use quantidadeRequisicoes in the
                // simple type and quantidadeRequisicoesConvenio in the detailed type, so 10 of 14
                // gives 71.43.
                for (int i = 0; i < modelo.getRowCount(); i++)
                {
                    QuantidadesFilial aux = arrayQtde.buscaFilial((Integer) modelo.getValueAt(i,
                            modelo.findColumn("codigoFilial")));
                    // A row whose filial has no entry gets zero totals and no percentages. The
                    // next pass reads those missing percentages as 0.0.
                    if (aux != null)
                    {
                        modelo.setValueAt(new Integer(aux.getQuantidadeExames()), i,
                                modelo.findColumn("quantidadeTotalExames"));
                        modelo.setValueAt(new Integer(aux.getQuantidadeRequisicoes()), i,
                                modelo.findColumn("quantidadeTotalRequisicoes"));

                        Float auxFloat = (((Integer) modelo.getValueAt(i, modelo.findColumn("quantidadeExames"))).
                                floatValue() * 100) / ((Integer) modelo.getValueAt(i,
                                        modelo.findColumn("quantidadeTotalExames"))).floatValue();

                        Double auxDouble = Funcoes.arredondar(auxFloat, 2);

                        modelo.setValueAt(auxDouble.floatValue(), i,
                                modelo.findColumn("percentualExames"));

                        auxFloat = (((Double) modelo.getValueAt(i, modelo.findColumn("quantidadeRequisicoes"))).
                                floatValue() * 100) / ((Integer) modelo.getValueAt(i,
                                        modelo.findColumn("quantidadeTotalRequisicoes"))).floatValue();

                        if (tipoRelatorio == TIPO_DETALHADO)
                        {
                            auxFloat = (((Integer) modelo.getValueAt(i,
                                    modelo.findColumn("quantidadeRequisicoesConvenio"))).
                                    floatValue() * 100) / ((Integer) modelo.getValueAt(i,
                                            modelo.findColumn("quantidadeTotalRequisicoes"))).floatValue();
                        }

                        auxDouble = Funcoes.arredondar(auxFloat, 2);

                        modelo.setValueAt(auxDouble.floatValue(), i,
                                modelo.findColumn("percentualRequisicoes"));
                    }
                    else
                    {
                        modelo.setValueAt(new Integer(0), i,
                                modelo.findColumn("quantidadeTotalExames"));
                        modelo.setValueAt(new Integer(0), i,
                                modelo.findColumn("quantidadeTotalRequisicoes"));
                    }
                }//fim do for

                //Soma os percentuais por filial
                MathContext mathContext = new MathContext(5, RoundingMode.HALF_UP);
                // Third pass: sums each filial's percentages in hundredths. A Float of 71.43
                // becomes a BigDecimal rounded to five significant digits, 71.430; times 100 that
                // is 7143, which intValue keeps. The results are held in arrayPerc.
                ArrayQuantidades arrayPerc = new ArrayQuantidades();
                for (int i = 0; i < modelo.getRowCount(); i++)
                {
                    HashMap<String, Object> aux = modelo.getLine(i);

                    BigDecimal auxArred = new BigDecimal((aux.get("percentualExames") == null ? 0.0 : ((Float) aux.get("percentualExames"))), mathContext);

                    auxArred = auxArred.multiply(new BigDecimal(100, mathContext), mathContext);

                    int perc = auxArred.intValue();

                    arrayPerc.somaQuantidadeExames((Integer) aux.get("codigoFilial"), perc);

                    auxArred = new BigDecimal((aux.get("percentualRequisicoes") == null ? 0.0 : ((Float) aux.get("percentualRequisicoes"))), mathContext);

                    auxArred = auxArred.multiply(new BigDecimal(100, mathContext), mathContext);

                    perc = auxArred.intValue();

                    arrayPerc.somaQuantidadeRequisicoes((Integer) aux.get("codigoFilial"), new Integer(perc));
                }                

                // The layout XML is read from relatoriosistema by module code. The coleta
                // commission module is used when that check is on, then the destination one, and
                // otherwise the module of tipoRelatorio. These match the codes
                // alternaComissaoSelecionada sets.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso(getFiltroCheck(FILTRO_COMISSAO_COLETA) ? 3 : getFiltroCheck(FILTRO_COMISSAO_DESTINO) ? 4 : tipoRelatorio));
                rs = Conexao.executeQuery(st, buf.toString());
                // Without a layout row, nothing is previewed and the button is re-enabled.
                if (rs.next())
                {
                    // Inicia o gerador do relatório
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    // Gerador previews at half zoom inside panelCentro. Its close action clears
                    // the panel and re-enables the print button when the preview closes.
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.50f);
                    gerador.setAcaoFechar(new Runnable()
                    {

                        public void run()
                        {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // Carrega parametros para o relatório
                    Map<String, Object> parametrosRelatorio = new HashMap<String, Object>();

                    // Filter values are passed to the layout under the FILTRO_ keys. The grouping
                    // check goes as a boolean, then the order text and the two dates. Each list
                    // below goes as a comma-separated string, which is empty when the filter is
                    // unset.
                    parametrosRelatorio.put(FILTRO_AGRUPAR_FILIAIS, getFiltroCheck(FILTRO_AGRUPAR_FILIAIS));
                    parametrosRelatorio.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    parametrosRelatorio.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    parametrosRelatorio.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));

                    buf.delete(0, buf.length());
                    // filiais is non-null here, so this parameter lists either the selected
                    // filiais or the default one.
                    if (filiais != null)
                    {
                        for (int i = 0; i < filiais.length; i++)
                        {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1)
                            {
                                buf.append(", ");
                            }
                        }
                    }
                    parametrosRelatorio.put(FILTRO_FILIAL, buf.toString());

                    buf.delete(0, buf.length());
                    if (convenios != null)
                    {
                        for (int i = 0; i < convenios.length; i++)
                        {
                            buf.append(convenios[i]);
                            if (i < convenios.length - 1)
                            {
                                buf.append(", ");
                            }
                        }
                    }
                    parametrosRelatorio.put(FILTRO_CONVENIO, buf.toString());

                    buf.delete(0, buf.length());
                    if (grupos != null)
                    {
                        for (int i = 0; i < grupos.length; i++)
                        {
                            buf.append(grupos[i]);
                            if (i < grupos.length - 1)
                            {
                                buf.append(", ");
                            }
                        }
                    }
                    parametrosRelatorio.put(FILTRO_GRUPO, buf.toString());

                    buf.delete(0, buf.length());
                    if (setor != null)
                    {
                        for (int i = 0; i < setor.length; i++)
                        {
                            buf.append(setor[i]);
                            if (i < setor.length - 1)
                            {
                                buf.append(", ");
                            }
                        }
                    }
                    parametrosRelatorio.put(FILTRO_SETOR, buf.toString());

                    buf.delete(0, buf.length());
                    if (situacao != null)
                    {
                        for (int i = 0; i < situacao.length; i++)
                        {
                            // Situations are passed as the descriptions the user chose, not as the
                            // codes used in the query.
                            buf.append(situacao[i]);
                            if (i < situacao.length - 1)
                            {
                                buf.append(", ");
                            }
                        }
                    }
                    parametrosRelatorio.put(FILTRO_SITUACAO_EXAMES, buf.toString());

                    buf.delete(0, buf.length());
                    if (coletas != null)
                    {
                        for (int i = 0; i < coletas.length; i++)
                        {
                            buf.append(coletas[i]);
                            if (i < coletas.length - 1)
                            {
                                buf.append(", ");
                            }
                        }
                    }
                    parametrosRelatorio.put(FILTRO_COLETA, buf.toString());

                    buf.delete(0, buf.length());
                    if (destinos != null)
                    {
                        for (int i = 0; i < destinos.length; i++)
                        {
                            buf.append(destinos[i]);
                            if (i < destinos.length - 1)
                            {
                                buf.append(", ");
                            }
                        }
                    }
                    parametrosRelatorio.put(FILTRO_DESTINO, buf.toString());

                    // Cria o relatório e gera o conteúdo
                    Relatorio rel = new Relatorio(modelo, parametrosRelatorio,
                            ParametrosGerais.getCasasPrecoExame(),
                            ParametrosGerais.getArredondamentoPrecoExame());
                    // The model, the parameters and the price precision settings make up the
                    // report, and the XML read from the database gives its layout.
                    rel.setConfiguracao(rs.getString("rel_xml"));
                    // The per-filial header band is kept only when more than one filial is
                    // selected and grouping is off. That is also the case in which rows carry
                    // their own filial columns.
                    if ((filiais == null) || (filiais.length <= 1) || getFiltroCheck(FILTRO_AGRUPAR_FILIAIS))
                    {
                        rel.removerBandaCabecalhoGrupo("BandaFilial");
                    }
                    gerador.executar(rel);
                    panelCentro.revalidate();
                }
                else
                {
                    habilitaBotaoImprimir(true);
                }

            }
            else
            {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            // Closes whichever ResultSet rs holds last. When the layout query ran, executing it on
            // st had already closed the main ResultSet.
            rs.close();

        } //fim do try
        catch (Exception ex)
        {
            // Any failure while building, querying or filling the model lands here. The trace is
            // printed and shown through ErrorLogger, and the button is re-enabled so the user can
            // try again.
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioAcumuladoConvenios");
            habilitaBotaoImprimir(true);
        }

        // Runs after both the normal path and the catch, closing both Statements and restoring the
        // cursor set at the start.
        Conexao.fecharStatement(st);
        Conexao.fecharStatement(st2);
        this.setCursor(Cursor.getDefaultCursor());
    }// fim do método imprimirPressionado

    /**
     * Counts distinct patients of requisitions in the given filiais that match the date filters,
     * convênio, coleta, destinos and setores. The query runs on the Statement passed in, so the
     * caller's open ResultSet survives. Returns 0 if the query yields no row.
     */
    private int quantidadePacientes(Statement st2, String[] filial, String filtro, String convenio,
            String coleta, String[] destinos, String[] setores) throws Exception
    {
        StringBuilder buf = new StringBuilder();
        buf.append("select count(distinct b.pac_codigo) as quantidadePacientes ");
        buf.append("from requisicao b ");
        buf.append("left join requisicaorequisicao rr on (b.fil_codigo = rr.fil_codigo and b.req_codigo = rr.req_kodigo) ");
        if (setores != null)
        {
            // Sector filtering needs the exam rows, so when setores is given the query joins
            // examerequisicao and the default examesetor. The extra rows per exam do not change
            // the result, because patients are counted distinct.
            buf.append("join examerequisicao c on b.fil_codigo = c.fil_codigo and b.req_codigo = c.req_codigo and c.exr_excluido = false ");
            buf.append("join examesetor d on c.fil_codigo = d.fil_codigo and c.exa_codigo = d.exa_codigo and d.ese_default = true ");
        }

        // The filial list is written unquoted; callers pass at least one code.
        buf.append("where b.fil_codigo IN (");

        for (int i = 0; i < filial.length; i++)
        {
            buf.append(filial[i]);
            if (i < filial.length - 1)
            {
                buf.append(", ");

            }
        }
        buf.append(") ");

        // Dates here are written in MM/dd/yyyy form, and both bounds are inclusive.
        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)))
        {
            buf.append(" and b.req_data >= '");
            buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
            buf.append("'");
        }

        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)))
        {
            buf.append(" and b.req_data <= '");

            buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
            buf.append("'");
        }

        // An empty or null convênio adds no condition. The convênio code is written unquoted,
        // while the coleta below is quoted through StringUtil.textoDB.
        if (!Funcoes.textoVazio(convenio))
        {
            buf.append(" and b.con_codigo = ");
            buf.append(convenio);
        }

        if (!Funcoes.textoVazio(coleta))
        {
            buf.append(" and b.col_codigo = '").append(StringUtil.textoDB(coleta)).append("' ");
        }

        if (destinos != null)
        {
            buf.append(" and b.des_codigo in (");
            for (int i = 0; i < destinos.length; i++)
            {
                buf.append("'");
                buf.append(StringUtil.textoDB(destinos[i]));
                buf.append("'");
                if (i < destinos.length - 1)
                {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        if (setores != null)
        {
            buf.append(" and d.set_codigo in (");
            for (int i = 0; i < setores.length; i++)
            {
                buf.append(setores[i]);
                if (i < setores.length - 1)
                {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        // Only deleted requisitions are filtered in WHERE. Deleted exam rows are left out through
        // the join condition, and only when setores is given.
        buf.append(" and b.req_excluida = false ");

        ResultSet rs = Conexao.executeQuery(st2, buf.toString());
        int retorno = 0;
        if (rs.next())
        {
            retorno = rs.getInt("quantidadePacientes");
        }
        return retorno;
    }

    /**
     * Counts distinct requisitions for one coleta in the given filiais, applying the date,
     * convênio, destino, setor and grupo filters, and sums their desconto and acréscimo values.
     * The result map holds quantidadeRequisicoes, valorAcrescimoRequisicao and
     * valorDescontoRequisicao as Doubles. imprimirPressionado reads only the count.
     */
    private HashMap<String, Double> quantidadeRequisicoes(Statement st, String filtro, String[] convenios,
            String coleta, String[] destinos, String[] setores, String[] filial) throws Exception
    {
        StringBuilder buf = new StringBuilder();
        // distinct on these columns removes the repetition caused by the join with each
        // exam, so each row counted at 1428 stands for one requisition.
        buf.append(" select distinct ");
        buf.append(" b.fil_codigo, ");
        buf.append(" b.req_codigo as quantidadeRequisicoes, ");
        buf.append(" b.req_vlrdesconto as valorDescontoRequisicao, ");
        buf.append(" b.req_vlracrescimo as valorAcrescimoRequisicao ");

        buf.append("from requisicao b ");
        // The inner join with undeleted exam rows means that a requisition whose exams are all
        // deleted is not counted.
        buf.append("join examerequisicao c on b.fil_codigo = c.fil_codigo and b.req_codigo = c.req_codigo and c.exr_excluido = false ");
        if (setores != null)
        {
            buf.append("join examesetor d on c.fil_codigo = d.fil_codigo and c.exa_codigo = d.exa_codigo and d.ese_default = true ");
        }
        // Groups are read from the form again rather than passed in. Their join is added whenever
        // the selection is non-null.
        String[] grupos = getSelecionadosFiltro(FILTRO_GRUPO, 0);
        if (grupos != null)
        {
            buf.append("join examematgrupo g on c.fil_codigo = g.fil_codigo and c.exa_codigo = g.exa_codigo and c.mco_codigo = g.mco_codigo ");
        }

        // One filial gives an equality and several give an IN list. The conditions that follow
        // start with "and", so filial must hold at least one code.
        if (filial.length > 1)
        {
            buf.append("where b.fil_codigo IN (");

            for (int i = 0; i < filial.length; i++)
            {
                buf.append(filial[i]);
                if (i < filial.length - 1)
                {
                    buf.append(", ");

                }
            }
            buf.append(") ");
        }
        else if (filial.length == 1)
        {
            buf.append("where b.fil_codigo = ").append(filial[0]);
        }

        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)))
        {
            buf.append(" and b.req_data >= '");
            buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
            buf.append("'");
        }

        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)))
        {
            buf.append(" and b.req_data <= '");

            buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
            buf.append("'");
        }

        if (!Funcoes.textoVazio(coleta))
        {
            buf.append(" and b.col_codigo = '");
            buf.append(StringUtil.textoDB(coleta)).append("' ");
        }

        if (convenios != null)
        {
            buf.append(" and b.con_codigo in (");
            for (int i = 0; i < convenios.length; i++)
            {
                buf.append(convenios[i]);
                if (i < convenios.length - 1)
                {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        if (destinos != null)
        {
            buf.append(" and b.des_codigo in (");
            for (int i = 0; i < destinos.length; i++)
            {
                buf.append("'");
                buf.append(StringUtil.textoDB(destinos[i]));
                buf.append("'");
                if (i < destinos.length - 1)
                {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        if (setores != null)
        {
            buf.append(" and d.set_codigo in (");
            for (int i = 0; i < setores.length; i++)
            {
                buf.append(setores[i]);
                if (i < setores.length - 1)
                {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        if (grupos != null)
        {
            buf.append(" and g.grp_codigo in (");
            for (int i = 0; i < grupos.length; i++)
            {
                // Adds one placeholder per group code; the codes are bound in the same order after
                // the statement is prepared. Unlike in the main query, group codes here are
                // parameters rather than text in the SQL.
                buf.append("?");
                if (i < grupos.length - 1)
                {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        buf.append(" and b.req_excluida = false ");

        // The statement is prepared on the connection of the Statement passed in and is closed
        // before the method returns.
        PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
        for (int i = 0; grupos != null && i < grupos.length; i++)
        {
            ps.setString(i + 1, grupos[i]);
        }
        ResultSet rs = Conexao.executeQuery(ps);
        // retorno counts the rows read, and the two BigDecimal totals add each row's desconto and
        // acréscimo values.
        int retorno = 0;
        BigDecimal percentualDesconto = BigDecimal.ZERO;
        BigDecimal valorDesconto = BigDecimal.ZERO;
        BigDecimal valorAcrescimo = BigDecimal.ZERO;
        BigDecimal percentualAcrescimo = BigDecimal.ZERO;

        HashMap<String, Double> campos = new HashMap<String, Double>();
        while (rs.next())
        {
            retorno += 1;
            valorDesconto = valorDesconto.add(rs.getBigDecimal("valorDescontoRequisicao"));
            valorAcrescimo = valorAcrescimo.add(rs.getBigDecimal("valorAcrescimoRequisicao"));
        }

        if (percentualDesconto.compareTo(BigDecimal.ZERO) > 0)
        {
            percentualDesconto = percentualDesconto.divide(new BigDecimal(retorno), ParametrosGerais.getArredondamentoPrecoExame()).setScale(percentualDesconto.scale());
        }
        if (percentualAcrescimo.compareTo(BigDecimal.ZERO) > 0)
        {
            percentualAcrescimo = percentualAcrescimo.divide(new BigDecimal(retorno), ParametrosGerais.getArredondamentoPrecoExame()).setScale(percentualAcrescimo.scale());
        }

        // The count is boxed as a Double; imprimirPressionado stores it in the model and later
        // casts it back to Double.
        campos.put("quantidadeRequisicoes", new Double(retorno));
        campos.put("valorAcrescimoRequisicao", valorAcrescimo.doubleValue());
        campos.put("valorDescontoRequisicao", valorDesconto.doubleValue());

        rs.close();
        ps.close();
        return campos;
    }

    /** Getter para o acesso do menu */
    public static long getModuloAcesso(int tipoRelatorio)
    {
        // Maps the type to its access module. TIPO_SIMPLES and the two commission types each have
        // their own code, and any other value, including TIPO_DETALHADO, falls back to the last
        // code. The commission codes equal the ACESSO_ constants, and the same mapping picks the
        // layout row read from relatoriosistema.
        if (tipoRelatorio == TIPO_SIMPLES)
        {
            return Long.parseLong("0880400200");
        }
        else if (tipoRelatorio == TIPO_CALCULAR_COMISSAO_COLETA)
        {
            return Long.parseLong("0880400302");
        }
        else if (tipoRelatorio == TIPO_CALCULAR_COMISSAO_DESTINO)
        {
            return Long.parseLong("0880400303");
        }
        return Long.parseLong("0880400300");
    }


    /**
     * Módulo necessário para configurar o relatório
     */
    private long getModuloConfigurar(int tipoRelatorio)
    {
        // Same mapping for the configuration module. The commission types return their access
        // codes, while the simple type and the fallback return codes that differ from their access
        // codes.
        if (tipoRelatorio == TIPO_SIMPLES)
        {
            return Long.parseLong("0880400201");
        }
        else if (tipoRelatorio == TIPO_CALCULAR_COMISSAO_COLETA)
        {
            return Long.parseLong("0880400302");
        }
        else if (tipoRelatorio == TIPO_CALCULAR_COMISSAO_DESTINO)
        {
            return Long.parseLong("0880400303");
        }
        return Long.parseLong("0880400301");
    }

    /**
     * Reacts to a change of a commission checkbox. When the coleta checkbox fired and is ticked,
     * the destination checkbox is cleared; otherwise a ticked destination checkbox clears the
     * coleta one. With both unticked, the modules return to the detailed ones. If clearing the
     * other checkbox fires its listener, that nested call either sets the same modules or changes
     * nothing.
     */
    private void alternaComissaoSelecionada(int tipo)
    {
        if (tipo == TIPO_CALCULAR_COMISSAO_COLETA
                && getFiltroCheck(FILTRO_COMISSAO_COLETA))
        {
            setFiltroCheck(FILTRO_COMISSAO_DESTINO, false);
            setModuloConfigurar(getModuloAcesso(TIPO_CALCULAR_COMISSAO_COLETA));
            setModuloAcesso(getModuloAcesso(TIPO_CALCULAR_COMISSAO_COLETA));
        }
        else if (getFiltroCheck(FILTRO_COMISSAO_DESTINO))
        {
            setFiltroCheck(FILTRO_COMISSAO_COLETA, false);
            setModuloConfigurar(getModuloAcesso(TIPO_CALCULAR_COMISSAO_DESTINO));
            setModuloAcesso(getModuloAcesso(TIPO_CALCULAR_COMISSAO_DESTINO));
        }
        else if (!getFiltroCheck(FILTRO_COMISSAO_COLETA)
                && !getFiltroCheck(FILTRO_COMISSAO_DESTINO))
        {
            setModuloConfigurar(getModuloAcesso(TIPO_DETALHADO));
            setModuloAcesso(getModuloAcesso(TIPO_DETALHADO));
        }
    }

    /**
     * Running totals for one filial, keyed by its code. The counters are boxed Integers, so each
     * sum unboxes and reboxes them.
     */
    private class QuantidadesFilial
    {

        private final Integer filial;
        private Integer quantidadeRequisicoes = 0;
        private Integer quantidadeExames = 0;

        /**
         * Starts with the given counts. ArrayQuantidades passes the first amount in one counter
         * and 0 in the other.
         */
        public QuantidadesFilial(Integer filial, Integer quantidadeRequisicoes, Integer quantidadeExames)
        {
            this.filial = filial;
            this.quantidadeExames = quantidadeExames;
            this.quantidadeRequisicoes = quantidadeRequisicoes;
        }

        public void somaRequisicoes(Integer qtde)
        {
            quantidadeRequisicoes += qtde;
        }

        public void somaExames(Integer qtde)
        {
            quantidadeExames += qtde;
        }

        public Integer getFilial()
        {
            return filial;
        }

        public Integer getQuantidadeExames()
        {
            return quantidadeExames;
        }

        public Integer getQuantidadeRequisicoes()
        {
            return quantidadeRequisicoes;
        }
    }

    /**
     * List of per-filial totals searched linearly by code. The first amount for a filial creates
     * its entry with the other counter at 0, and later amounts add to it. Codes are compared by
     * intValue, so different Integer objects with the same value match, where == on the boxes
     * could fail outside the cached range.
     */
    private class ArrayQuantidades
    {

        private final ArrayList<QuantidadesFilial> arrayQuantidades = new ArrayList<QuantidadesFilial>();

        public int size()
        {
            return arrayQuantidades.size();
        }

        public QuantidadesFilial get(int i)
        {
            // Returns null for an index at or past the end instead of throwing.
            if (i < arrayQuantidades.size())
            {
                return arrayQuantidades.get(i);
            }
            return null;
        }

        public QuantidadesFilial buscaFilial(Integer filial)
        {
            for (int i = 0; i < arrayQuantidades.size(); i++)
            {
                if (arrayQuantidades.get(i).getFilial().intValue() == filial.intValue())
                {
                    return arrayQuantidades.get(i);
                }
            }
            return null;
        }

        public void somaQuantidadeRequisicoes(Integer filial, Integer qtde)
        {
            QuantidadesFilial aux = buscaFilial(filial);
            if (aux == null)
            {
                arrayQuantidades.add(new QuantidadesFilial(filial, qtde, 0));
            }
            else
            {
                aux.somaRequisicoes(qtde);
            }
        }

        public void somaQuantidadeExames(Integer filial, Integer qtde)
        {
            QuantidadesFilial aux = buscaFilial(filial);
            if (aux == null)
            {
                arrayQuantidades.add(new QuantidadesFilial(filial, 0, qtde));
            }
            else
            {
                aux.somaExames(qtde);
            }
        }
    }
}
