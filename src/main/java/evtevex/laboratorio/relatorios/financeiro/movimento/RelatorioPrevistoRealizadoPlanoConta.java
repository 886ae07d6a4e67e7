/*
 * Builds a planned-versus-realized cash-flow report per chart-of-accounts entry, in a daily or a
 * monthly variant chosen at construction. The constructor registers the filter widgets and the
 * shared column list, and pressing print runs imprimirPressionado, which checks the filters and
 * assembles SQL that unions planned amounts from receberpagar with realized amounts from
 * lanctocaixa, one row per account. Those rows feed the inner arrayValoresPlanoConta, which rolls
 * child totals up into their parents level by level, and the rolled values fill a ModeloGridTable.
 * A second query adds the realized balance before the period, then the report layout is read from
 * relatoriosistema and passed, with the grid and the filter values, to Gerador for preview.
 * getPlanosAcima and getPlanosAbaixo widen an account filter to its ancestors and descendants, so
 * the rollup has the rows it needs.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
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
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as its own print listener in the constructor, so the base form's print button
 * ends up in imprimirPressionado.
 */
public class RelatorioPrevistoRealizadoPlanoConta extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Entry 0 means no type filter. Entries 1 and 2 are display labels, and the print code
     * compares the selected label against them to turn it back into the code 'R' or 'D' for the
     * SQL.
     */
    private final String[] tipoPlanoConta   = new String[]{"Todos", Tipos.tipoPlanoContas("R"), Tipos.tipoPlanoContas("D")};
    /**
     * These columns are skipped when each row is built and are filled afterwards with the same
     * prior-balance and running-total values on every row of the grid.
     */
    private final String[] camposAcumulados = new String[]{"saldoAnteriorRealizado",
                                                           "saldoRealizadoTotal"};

    /**
     * Keys for the filter widgets, reused as the keys of the variable map handed to Gerador with
     * the grid.
     */
    private final String FILTRO_PLANO_CONTA           = "filtroPlanoConta";
    private final String FILTRO_FILIAL_PLANO_CONTA    = "filtroFilialPlanoConta";
    private final String FILTRO_TIPO_PLANO            = "filtroTipoPlanoConta";
    private final String FILTRO_USUARIO               = "filtroUsuario";
    private final String FILTRO_ORIGEM                = "filtroOrigem";
    private final String FILTRO_CAMPO_DATA            = "filtroCampoData";
    private final String FILTRO_MES                   = "filtroMes";
    private final String FILTRO_ANO                   = "filtroAno";
    private final String FILTRO_DATA                  = "filtroData";
    private final String FILTRO_NIVEL                 = "filtroNivel";

    /**
     * Indexed like Calendar.MONTH, starting at zero, so the constructor can preselect the current
     * month and the print code adds 1 to get the month number for the SQL date.
     */
    private final String[] MESES                      = ConstantesGerais.MESES_ANO;

    /**
     * Parallel to CAMPOSDATABANCO: the index selected in this combo picks the database column at
     * the same index. Keep the two arrays the same length and in the same order.
     */
    private final String[] CAMPOSDATA                 = {"Vencimento", "Cadastro", "Competência"};
    /**
     * Written with the rpg alias and rpg_ prefix. The realized-amount and prior-balance queries
     * reuse these names by swapping rpg for lcx in the SQL text, so rpg.rpg_vencimento becomes
     * lcx.lcx_vencimento.
     */
    private final String[] CAMPOSDATABANCO            = {"rpg.rpg_vencimento", "rpg.rpg_datahora",
                                                         "rpg.rpg_competencia"};

    /**
     * Report variants. The value picks the header text, the date filter shape (one day or month
     * plus year) and the access codes.
     */
    public static final int TIPO_DIARIO               = 0;
    public static final int TIPO_MENSAL               = 1;
    private int             tipoRelatorio             = TIPO_DIARIO;

    /**
     * Static, so one array is shared by every instance of the screen. Each name is a grid column,
     * and names not computed in the row loop are read from the result set under the same alias, so
     * they must match the aliases produced by the final SQL.
     */
    private static String[] camposRelatorio           = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"reduzidoPlanoConta",
                                                                                                                     "descricaoPlanoConta",
                                                                                                                     "contaPlanoConta",
                                                                                                                     "tipoPlanoConta",
                                                                                                                     "nivelPlanoConta",
                                                                                                                     "paiPlanoConta",
                                                                                                                     "valorPrevisto",
                                                                                                                     "valorRealizado",
                                                                                                                     "valorDiferenca",
                                                                                                                     "percDiferenca",
                                                                                                                     "valorPrevistoComSinal",
                                                                                                                     "valorRealizadoComSinal",
                                                                                                                     "valorDiferencaComSinal",
                                                                                                                     "totalValorPrevistoComSinal",
                                                                                                                     "totalValorRealizadoComSinal",
                                                                                                                     "totalValorDiferencaComSinal"});

    /**
     * A type other than the two constants shows an error and returns before any listener or filter
     * is registered, which leaves a screen that cannot print.
     */
    public RelatorioPrevistoRealizadoPlanoConta(int tipoRelatorio) {
        this.tipoRelatorio = tipoRelatorio;
        if (this.tipoRelatorio == TIPO_DIARIO) {
            montaBarraDescricao("<html>Relatório de Previsto x Realizado fluxo de caixa diário por plano de contas</html>",
                                "Previsto x Realizado diário por planos de contas",
                                "relatorios/rel_fluxo_caixa_diario.jpg");
        }
        else if (this.tipoRelatorio == TIPO_MENSAL) {
            montaBarraDescricao("<html>Relatório de Previsto x Realizado fluxo de caixa mensal por plano de contas</html>",
                                "Previsto x Realizado mensal por planos de contas",
                                "relatorios/rel_fluxo_caixa_mensal.jpg");
        }
        else {
            Funcoes.mensagem(this,
                             "Tipo de relatório incorreto.",
                             Funcoes.MENSAGEM_ERRO);
            return;
        }

        // Without this registration the print button would not reach imprimirPressionado.
        adicionaRelatorioListener(this);

        // Several filiais can be ticked here, but imprimirPressionado rejects more than one before
        // running anything.
        adicionaItemFiltro(FILTRO_FILIAL_PLANO_CONTA,
                           "Filial",
                           "filiais_postocoleta",
                           "",
                           1,
                           new String[]{"fil_codigo", "fil_descricao"},
                           new String[]{"Código", "Descrição"},
                           new int[]{70, 0});

        // Only active users are offered. At print time, postings with no user still pass the user
        // filter.
        adicionaItemFiltro(FILTRO_USUARIO,
                           "Usuário",
                           "usuario",
                           " usr_inativo = false ",
                           1,
                           new String[]{"usr_codigo", "usr_nome"},
                           new String[]{"Código", "Nome"},
                           new int[]{70, 0});

        // The account and origin lookups are restricted to the default filial, whatever filial is
        // chosen for the report.
        adicionaItemFiltro(FILTRO_PLANO_CONTA,
                           "Plano Contas",
                           "planoconta",
                           "fil_codigo = " + Variaveis.filialPadrao,
                           2,
                           new String[]{"plc_reduzido", "plc_conta", "plc_descricao"},
                           new String[]{"Código", "Conta", "Descrição"},
                           new int[]{70, 120, 0});

        adicionaItemFiltro(FILTRO_ORIGEM,
                           "Origem", "origemplanocusto",
                           "fil_codigo = " + Variaveis.filialPadrao,
                           1,
                           new String[]{"opc_codigo", "opc_descricao", "opc_padrao"},
                           new String[]{"Código", "Descrição", "Padrão"},
                           new int[]{70, 0, 50});

        // Builds the level combo from the deepest plc_nivel in the table. With a maximum of 4 the
        // options are 1, 2, 3, 4 and the default index 3 selects level 4, the deepest. An empty
        // table gives a NULL maximum, which getInt reads as 0, giving an empty array and a default
        // index of -1.
        try {
            String selectNivel = "";
            selectNivel = "select max(plc_nivel) as qtde from planoconta ";
            ResultSet rs = Conexao.executeQuery(Conexao.getStatement(),
                                                selectNivel);
            if (rs.next()) {
                Integer[] arrayNiveis = new Integer[rs.getInt("qtde")];
                for (int i = 1; i <= rs.getInt("qtde"); i++) {
                    arrayNiveis[i - 1] = i;
                }
                adicionaFiltroCombo(FILTRO_NIVEL, "Nível Plano", arrayNiveis,
                                    rs.getInt("qtde") - 1);
            }
        } catch (Exception ex) {
            // A failure here only skips the level combo. The rest of the constructor still runs.
            ErrorLogger.mostraMensagem(this,
                                       "Não foi possível identificar os níveis. "
                                               + ex.getMessage(), ex.getStackTrace());
        }

        // Index 0 preselects the due-date column, the first entry of CAMPOSDATABANCO.
        adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", CAMPOSDATA, 0);

        // Daily reports ask for one date. Monthly reports ask for a month, defaulting to the
        // current one, and a year typed as a number.
        if (tipoRelatorio == TIPO_DIARIO) {
            adicionaFiltroData(FILTRO_DATA, "Data:");
        }
        else {
            adicionaFiltroCombo(FILTRO_MES, "Mês:", MESES, Calendar.getInstance().get(Calendar.MONTH));
            adicionaFiltroNumero(FILTRO_ANO, "Ano:", 4);
        }

        adicionaFiltroCombo(FILTRO_TIPO_PLANO, "Tipo Plano:", tipoPlanoConta, 0);
        // Both access codes come from the report type, so a daily and a monthly screen are
        // configured and authorised separately.
        setModuloConfigurar(getConfigurarAcesso(this.tipoRelatorio));
        setModuloAcesso(getModuloAcesso(this.tipoRelatorio));
        // os campos acumulados são adicionados uma única vez ao array estático
        if (!ArraysUtil.contem(camposRelatorio, camposAcumulados[0])) {
            // The check uses the first accumulated name as a marker. Because camposRelatorio is
            // static, opening the screen a second time would otherwise append the two accumulated
            // columns again and duplicate them in the grid.
            camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposAcumulados);
        }
        setCamposConfigurador(camposRelatorio);
    }

    @Override
    public void imprimirPressionado() {
        // One statement serves every query in this method. Each new query replaces the previous
        // result set, and the statement is closed in the outer finally whatever happens.
        final Statement st = Conexao.getStatement();
        // Column 0 of the filial lookup is fil_codigo, so this array holds the chosen filial
        // codes, or null when none is ticked.
        String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL_PLANO_CONTA, 0);

        // At most one filial is allowed. The prior-balance query later reads only filiais[0].
        if (filiais != null && filiais.length > 1) {
            Funcoes.mensagem(RelatorioPrevistoRealizadoPlanoConta.this,
                             "Apenas uma filial deve ser selecionada para o relatório",
                             Funcoes.MENSAGEM_AVISO);
            // Each early exit re-enables the print button so the user can correct the filter and
            // try again.
            habilitaBotaoImprimir(true);
            return;
        }

        if (tipoRelatorio == TIPO_DIARIO) {
            // A daily report cannot be built without a valid date, because the period clause
            // compares against it.
            if (!Funcoes.verificaData(getFiltroData(FILTRO_DATA))) {
                Funcoes.mensagem(RelatorioPrevistoRealizadoPlanoConta.this,
                                 "Insira uma data para o relatório",
                                 Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
        }
        else {
            // The monthly period clause is built from the month and the year text, so an empty
            // year is stopped here.
            if (getFiltroNumero(FILTRO_ANO).equals("")) {
                Funcoes.mensagem(RelatorioPrevistoRealizadoPlanoConta.this,
                                 "Insira um ano para o relatório",
                                 Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
            // The level combo may not exist when the constructor could not read the levels, and
            // the rollup parses the selected level.
            if (getFiltroCombo(FILTRO_NIVEL) == null) {
                Funcoes.mensagem(RelatorioPrevistoRealizadoPlanoConta.this,
                                 "Selecione o nível do plano de contas",
                                 Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
        }

        /**
         * *************************************************************************************
         * **************
         * Criando cláusulas where
         * **************************************************************************************
         * *********
         */
        StringBuilder whereLcx = new StringBuilder();
        // whereRpg collects the period clause plus the user and origin filters, and drives both
        // the planned and the realized subqueries. whereLcx gets only the user and origin filters,
        // because the prior-balance query puts its own before-the-period date condition in place
        // of the period. aux is a scratch buffer that is cleared between fragments.
        StringBuilder whereRpg = new StringBuilder();
        StringBuilder aux      = new StringBuilder();

        //cláusula referente ao período do filtro
        if (tipoRelatorio == TIPO_DIARIO) {
            if (!Funcoes.verificaData(getFiltroData(FILTRO_DATA))) {
                Funcoes.mensagem(RelatorioPrevistoRealizadoPlanoConta.this,
                                 "Insira um data válida para o relatório",
                                 Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
            // Casting to date makes a timestamp column such as rpg_datahora match the whole chosen
            // day. The date is written month first, as MM/dd/yyyy.
            aux.append(" cast(" + CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) = '");
            aux.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA)));
            aux.append("' ");
        }
        else {
            if (getFiltroCombo(FILTRO_MES).equals("")) {
                Funcoes.mensagem(RelatorioPrevistoRealizadoPlanoConta.this,
                                 "Escolha um mês para o relatório",
                                 Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
            // Builds the first day of the month as month/01/year with an unpadded month. Month
            // index 1 gives "2/01/" plus the year, and the upper bound truncates that date to the
            // month, adds one month and subtracts one day, landing on the 28th or 29th.
            String auxData = (getFiltroComboIndice(FILTRO_MES) + 1) + "/01/"
                             + textoSql(getFiltroNumero(FILTRO_ANO).toString());
            aux.append(" cast(" + CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) between '");
            aux.append(auxData);
            aux.append("' and ");
            aux.append("date_trunc('month', to_timestamp('" + auxData
                       + "', 'MM/dd/yyyy')) + interval '1 month' - interval '1 day' ");
        }
        whereRpg.append(aux.toString());
        // No return statement lies between here and the cursor reset at the end of the method.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        aux.delete(0, aux.length());

        //tratando os filtros
        String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
        if (usuario != null) {
            aux.append(" and (rpg.usr_codigo in (");
            for (int i = 0; i < usuario.length; i++) {
                aux.append("'");
                aux.append(textoSql(usuario[i]));
                aux.append("'");
                if (i < usuario.length - 1) {
                    aux.append(", ");
                }
            }
            aux.append(") OR rpg.usr_codigo IS NULL)");
        }
        whereLcx.append(aux.toString());
        whereRpg.append(aux.toString());
        aux.delete(0, aux.length());

        // Written against rpl.opc_codigo. For the cash-posting queries the text is rewritten so
        // this becomes lpl.opc_codigo.
        String[] origem = getSelecionadosFiltro(FILTRO_ORIGEM, 0);
        if (origem != null) {
            aux.append(" and rpl.opc_codigo in (");
            for (int i = 0; i < origem.length; i++) {
                aux.append("'");
                aux.append(textoSql(origem[i]));
                aux.append("'");
                if (i < origem.length - 1) {
                    aux.append(", ");
                }
            }
            aux.append(")");
        }
        whereLcx.append(aux.toString());
        whereRpg.append(aux.toString());

        /**
         * *************************************************************************************
         * ************
         * Montando query
         * **************************************************************************************
         * *******
         */
        try {
            // bufRpg and bufLcx hold the two halves of the union up to their where clause, and
            // bufWhere holds the account filter appended after each half. Both halves alias
            // planoconta as a, so the same bufWhere text fits both.
            StringBuilder bufRpg   = new StringBuilder();
            StringBuilder bufLcx   = new StringBuilder();
            StringBuilder bufWhere = new StringBuilder();

            // bloco principal referente a contas a receber e a pagar
            // esta query soma os valores previstos por conta, trazendo o valor zero para os realizados

            bufRpg.append(
                    " select ");
            bufRpg.append(" \t\t\t a.fil_codigo      "); // filial
            bufRpg.append(" \t\t\t,a.plc_reduzido    "); // código do plano de contas
            bufRpg.append("       ,a.plc_conta\t\t\t "); // número da conta
            bufRpg.append("       ,a.plc_descricao   "); // descrição do plano de contas
            bufRpg.append("       ,a.plc_tipo        "); // código do tipo de plano de contas
            bufRpg.append("       ,a.plc_nivel\t\t   "); // nivel do plano de conta
            bufRpg.append("       ,a.plc_pai\t\t\t   "); // plano de contas que é pai (exatamente acima) da conta em questão
            bufRpg.append("       ,a.plc_operacao\t\t "); // operação, se é uma conta que entra ou sai
            // The left join keeps every planoconta row even when it has no planned titles, and the
            // CASE and COALESCE turn those missing values into 0. That way each account reaches
            // the rollup, including parents that only collect their children's totals.
            bufRpg.append("       ,COALESCE(SUM(CASE WHEN rpg.rpl_valor IS NULL THEN 0 ELSE rpg.rpl_valor END), 0) as valorPrevisto "); // soma o valor previsto da conta
            bufRpg.append("       ,0 as valorRealizado ");
            bufRpg.append("   from planoconta a ");
            bufRpg.append("   left join (select rpg.rpg_codigo ");
            bufRpg.append("                    ,rpg.fil_codigo ");
            bufRpg.append("                    ,rpl.plc_reduzido ");
            bufRpg.append("                    ,rpl.rpl_valor ");
            bufRpg.append("   from receberpagar rpg ");
            bufRpg.append("   join (select rpl.plc_reduzido ");
            bufRpg.append("               ,rpl.fil_codigo ");
            bufRpg.append("               ,rpl.rpl_valor ");
            bufRpg.append("               ,rpl.rpg_codigo ");
            bufRpg.append("               ,rpl.opc_codigo ");
            bufRpg.append("           from receberpagarplanoconta rpl) rpl on (rpg.rpg_codigo = rpl.rpg_codigo and rpg.fil_codigo = rpl.fil_codigo) ");
            bufRpg.append("  where ");

            // whereRpg begins with the period condition, so it can follow "where" directly with no
            // leading "and".
            bufRpg.append(whereRpg);
            // Only titles whose rpg_situacao is one of these five codes count toward the planned
            // amount.
            bufRpg.append(
                    "    and rpg.rpg_situacao IN ('").append("A").append("', '").append("Q").append("', '");
            bufRpg.append(
                    "V").append("', '").append("T").append("', '").append("S").append("') ");
            bufRpg.append(
                    "             ) rpg ");
            // Matching on filial as well as on the reduced code keeps postings from one filial off
            // another filial's account with the same code.
            bufRpg.append(
                    "     on (a.plc_reduzido = rpg.plc_reduzido and a.fil_codigo = rpg.fil_codigo) ");

            // bloco referente ao lancamento no caixa
            // esta query soma os valores realizados por conta, trazendo o valor zero para os previstos
            bufLcx.append(" select ");
            bufLcx.append(" \t\t\t a.fil_codigo     \t"); // filial
            bufLcx.append(" \t\t\t,a.plc_reduzido   \t"); // código do plano de contas
            bufLcx.append("       ,a.plc_conta\t\t\t\t"); // número da conta
            bufLcx.append("       ,a.plc_descricao  \t"); // descrição do plano de contas
            bufLcx.append("       ,a.plc_tipo       \t"); // código do tipo de plano de contas
            bufLcx.append("       ,a.plc_nivel\t\t  \t"); // nivel do plano de conta
            bufLcx.append("       ,a.plc_pai\t\t\t  \t"); // plano de contas que é pai (exatamente acima) da conta em questão
            bufLcx.append("       ,a.plc_operacao\t\t\t"); // operação, se é uma conta que entra ou sai
            bufLcx.append("       ,0 as valorPrevisto ");
            bufLcx.append("       ,SUM(CASE WHEN lcx.lpl_valor IS NULL THEN 0 ELSE lcx.lpl_valor END) as valorRealizado "); // soma o valor realizado da conta
            bufLcx.append("   from planoconta a ");
            bufLcx.append("   left join (select lcx.lcx_codigo ");
            bufLcx.append("                    ,lcx.fil_codigo ");
            bufLcx.append("                    ,lpl.plc_reduzido ");
            bufLcx.append("                    ,lpl.lpl_valor ");
            bufLcx.append("   from lanctocaixa lcx ");
            bufLcx.append("   join (select lpl.plc_reduzido ");
            bufLcx.append("               ,lpl.fil_codigo ");
            bufLcx.append("               ,lpl.lpl_valor ");
            bufLcx.append("               ,lpl.lcx_codigo ");
            bufLcx.append("               ,lpl.est_codigo ");
            bufLcx.append("               ,lpl.opc_codigo ");
            bufLcx.append("           from lanctocaixaplanoconta lpl) lpl on (lcx.lcx_codigo = lpl.lcx_codigo and lcx.fil_codigo = lpl.fil_codigo and lcx.est_codigo = lpl.est_codigo) ");
            bufLcx.append("  where ");

            // Reuses the planned-side conditions by renaming aliases in the text: rpg becomes lcx
            // and rpl becomes lpl, so rpg.rpg_competencia turns into lcx.lcx_competencia. For this
            // to work, lanctocaixa and lanctocaixaplanoconta need columns named the same way.
            bufLcx.append(
                    whereRpg.toString().replaceAll("rpg", "lcx").replaceAll("rpl", "lpl"));
            // Cash postings whose lcx_situacao is 'C' are left out of the realized amount.
            bufLcx.append(
                    "    and lcx.lcx_situacao <> '").append("C").append("' ");
            bufLcx.append(
                    "             ) lcx ");
            bufLcx.append(
                    "     on (a.plc_reduzido = lcx.plc_reduzido and a.fil_codigo = lcx.fil_codigo) ");

            // With no filial chosen, the default filial is written unquoted. Otherwise the chosen
            // codes are quoted in an IN list, which has one element because of the check at the
            // start.
            bufWhere.append(
                    "where a.fil_codigo ");
            int maiorNivel = 0;
            if ((filiais == null) || (filiais.length == 0)) {
                bufWhere.append(" = ").append(
                        Variaveis.filialPadrao);
            }
            else {
                bufWhere.append(
                        " in (");
                for (int i = 0; i < filiais.length; i++) {
                    bufWhere.append("'").append(textoSql(filiais[i])).append("'");
                    if (i < filiais.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(
                        ")");
            }

            ResultSet rs = null;

            // Deepest level in the whole table, falling back to 0 when the query fails. It is
            // recomputed from the report's own rows once the main query returns data.
            try {
                rs = Conexao.executeQuery(st,
                                          "select MAX(a.plc_nivel) as maiorNivel from planoconta a");
                rs.next();
                maiorNivel = rs.getInt("maiorNivel");
            } catch (Exception ex) {
                maiorNivel = 0;
            }

            // Selected accounts are widened with their ancestors and descendants, so parents have
            // rows to receive rolled-up totals and children have rows to contribute. Selecting 10,
            // whose parent is 5 and whose child is 12, gives IN (10, 5, 12). The order is selected
            // accounts, then ancestors, then descendants, with duplicates skipped.
            String[] planoconta = getSelecionadosFiltro(FILTRO_PLANO_CONTA, 0);

            if (planoconta != null) {
                bufWhere.append(
                        " and a.plc_reduzido in (");

                ArrayList<Integer> arrayAux = new ArrayList<Integer>();
                for (int i = 0; i < planoconta.length; i++) {
                    // The selected values must be numeric. A non-numeric code throws here and ends
                    // in the outer catch.
                    arrayAux.add(new Integer(planoconta[i]));
                }

                // Clones are passed because both helpers clear and refill the list they receive as
                // their work queue, which would otherwise empty arrayAux.
                final ArrayList<Integer> arrayAcima  = getPlanosAcima((ArrayList<Integer>) arrayAux.clone());
                final ArrayList<Integer> arrayAbaixo = getPlanosAbaixo((ArrayList<Integer>) arrayAux.clone());

                if (arrayAcima != null) {
                    for (int i = 0; i < arrayAcima.size(); i++) {
                        if (!arrayAux.contains(arrayAcima.get(i))) {
                            arrayAux.add(arrayAcima.get(i));
                        }
                    }
                }

                if (arrayAbaixo != null) {
                    for (int i = 0; i < arrayAbaixo.size(); i++) {
                        if (!arrayAux.contains(arrayAbaixo.get(i))) {
                            arrayAux.add(arrayAbaixo.get(i));
                        }
                    }
                }

                for (int i = 0; i < arrayAux.size(); i++) {
                    bufWhere.append(arrayAux.get(i));
                    if (i < arrayAux.size() - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(
                        ")");
            }

            if (!getFiltroCombo(FILTRO_TIPO_PLANO).toString().equals(tipoPlanoConta[0])) {
                final String combo = getFiltroCombo(FILTRO_TIPO_PLANO).toString();
                bufWhere.append(
                        " and a.plc_tipo = '");
                if (combo.equals(tipoPlanoConta[1])) {
                    bufWhere.append(
                            "R");
                }
                else if (combo.equals(tipoPlanoConta[2])) {
                    bufWhere.append(
                            "D");
                }
                else {
                    bufWhere.append(
                            "C");
                }

                bufWhere.append(
                        "'");
            }

            //colocando condições de ordenação do select
            StringBuilder bufOrder = new StringBuilder();

            bufOrder.append(
                    "  group by a.plc_reduzido  ");
            bufOrder.append(
                    "          ,a.plc_conta     ");
            bufOrder.append(
                    "          ,a.plc_descricao ");
            bufOrder.append(
                    "\t\t       ,a.plc_tipo      ");
            bufOrder.append(
                    "\t\t\t\t\t ,a.plc_nivel     ");
            bufOrder.append(
                    "\t\t\t\t\t ,a.plc_pai       ");
            bufOrder.append(
                    "\t\t\t\t\t ,a.plc_operacao  ");
            bufOrder.append(
                    "\t\t\t\t\t ,a.fil_codigo    ");
            bufOrder.append(
                    "\t\t\t\t\t , ");

            for (int i = 0; i < Constantes.CAMPOS_FILIAL.length; i++) {
                if (i > 0) {
                    bufOrder.append(", ");
                }
                bufOrder.append(Constantes.CAMPOS_FILIAL[i]);
            }

            bufOrder.append(
                    "  order by a.plc_conta");

            // montando query completa para impressão do relatório
            StringBuilder bufSql = new StringBuilder();
            // The outer query folds the two union halves per account and applies the sign of the
            // account's operation: 'A' keeps the value and anything else negates it. A planned 100
            // on a non-'A' account comes out as -100.
            bufSql.append(
                    " SELECT a.plc_reduzido  \t\t as reduzidoPlanoConta ");
            bufSql.append(
                    "       ,a.plc_conta\t\t \t\t as contaPlanoConta ");
            bufSql.append(
                    "       ,a.plc_descricao \t\t as descricaoPlanoConta ");
            bufSql.append(
                    "       ,a.plc_tipo      \t\t as tipoPlanoConta ");
            bufSql.append(
                    " \t\t\t,a.plc_nivel\t\t \t\t as nivelPlanoConta ");
            bufSql.append(
                    " \t\t\t,a.plc_pai\t\t\t \t\t as paiPlanoConta ");
            bufSql.append(
                    " \t\t\t,a.plc_operacao\t \t\t as operacaoPlanoConta ");
            bufSql.append(
                    "       ,SUM(CASE WHEN a.plc_operacao = '").append("A").append("' THEN valorPrevisto ELSE valorPrevisto * (-1) END) ");
            bufSql.append(
                    " as valorPrevisto ");
            bufSql.append(
                    "       ,SUM(CASE WHEN a.plc_operacao = '").append("A").append("' THEN valorRealizado ELSE valorRealizado * (-1) END) ");
            bufSql.append(
                    " as valorRealizado ");
            bufSql.append(
                    "       ,");
            // Adds the filial, city and district columns the report header needs, joined below
            // through filiais_postocoleta, cidades and bairro.
            bufSql.append(
                    "filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            bufSql.append(
                    "  FROM ( ");
            bufSql.append(
                    " ( ");

            bufSql.append(bufRpg);
            bufSql.append(bufWhere);
            bufSql.append(
                    "  group by a.plc_reduzido  ");
            bufSql.append(
                    "          ,a.plc_conta     ");
            bufSql.append(
                    "          ,a.plc_descricao ");
            bufSql.append(
                    "          ,a.plc_tipo \t\t\t");
            bufSql.append(
                    "          ,a.plc_nivel \t\t");
            bufSql.append(
                    "          ,a.plc_pai \t\t\t");
            bufSql.append(
                    "          ,a.plc_operacao  ");
            bufSql.append(
                    "          ,a.fil_codigo    ");
            bufSql.append(
                    " ) ");
            // UNION drops identical rows. The planned half always has valorRealizado 0 and the
            // realized half always has valorPrevisto 0, so the two halves give identical rows only
            // when both amounts are 0, and dropping one of them leaves the sums unchanged.
            bufSql.append(
                    " UNION ");
            bufSql.append(
                    " ( ");

            bufSql.append(bufLcx);
            bufSql.append(bufWhere);
            bufSql.append(
                    "  group by a.plc_reduzido  ");
            bufSql.append(
                    "          ,a.plc_conta     ");
            bufSql.append(
                    "          ,a.plc_descricao ");
            bufSql.append(
                    "          ,a.plc_tipo \t\t\t");
            bufSql.append(
                    "          ,a.plc_nivel \t\t");
            bufSql.append(
                    "          ,a.plc_pai \t\t\t");
            bufSql.append(
                    "          ,a.plc_operacao  ");
            bufSql.append(
                    "          ,a.fil_codigo    ");
            bufSql.append(
                    " ) ");
            bufSql.append(
                    " ) as a ");
            bufSql.append(
                    "left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            bufSql.append(bufOrder);

            // The code below calls last, first and beforeFirst on this result, so the statement
            // has to produce a scrollable result set.
            rs = Conexao.executeQuery(st, bufSql.toString());

            // Stays null when the query returns no rows. Later reads check for that before using
            // it.
            arrayValoresPlanoConta arrayContas = null;
            if (rs.next()) {
                maiorNivel = 0;
                // The row count sizes the per-account arrays, so there is one slot for each
                // account row returned.
                rs.last();
                final int qtdeLinhas = rs.getRow();
                arrayContas = new arrayValoresPlanoConta(qtdeLinhas);
                rs.first();
                // Recomputes the deepest level from the returned rows alone, which can be
                // shallower than the table-wide maximum once the filters apply.
                do {
                    if (rs.getInt("nivelPlanoConta") > maiorNivel) {
                        maiorNivel = rs.getInt("nivelPlanoConta");
                    }
                } while (rs.next());

                // First rollup phase. There is one pass per level, from the deepest level present
                // down to one below the chosen level, so no pass runs when the chosen level is
                // already the deepest. Each pass takes only the rows at that level, adds their own
                // signed values to their account, then adds that account's totals into its parent's slot.
                for (int i = maiorNivel; i > Integer.parseInt(getFiltroCombo(FILTRO_NIVEL).toString()); i--) {
                    rs.first();
                    do {
                        if (rs.getInt("nivelPlanoConta") != i) {
                            // Inside a do-while, continue jumps to the while test, so rs.next()
                            // still advances the cursor past the skipped row.
                            continue;
                        }
                        // First adds the row's own signed amounts to its slot. The next call then
                        // adds the slot's accumulated totals, which already include any deeper
                        // children, into the parent's slot.
                        arrayContas.somaValorConta(rs.getInt("reduzidoPlanoConta"),
                                                   rs.getFloat("valorPrevisto"),
                                                   rs.getFloat("valorRealizado"));
                        //soma os valores da conta na conta pai
                        if ((rs.getObject("paiPlanoConta") != null)
                            && (i >= Integer.parseInt(getFiltroCombo(FILTRO_NIVEL).toString()))) {
                            arrayContas.somaValorConta(rs.getInt("paiPlanoConta"),
                                                       rs.getInt("reduzidoPlanoConta"));
                        }
                    } while (rs.next());
                }

                // Second rollup phase. There is one pass per level, from the chosen level down to
                // 1. In pass i only rows at level i add their own values and fold them into the
                // parent, so each account is visited once.
                final int nivel = Integer.parseInt(getFiltroCombo(FILTRO_NIVEL).toString());
                for (int i = nivel; i > 0; i--) {
                    rs.first();
                    do {
                        if (rs.getInt("nivelPlanoConta") == i) {
                            arrayContas.somaValorConta(rs.getInt("reduzidoPlanoConta"),
                                                       rs.getFloat("valorPrevisto"),
                                                       rs.getFloat("valorRealizado"));
                            if ((rs.getObject("paiPlanoConta") != null)
                                && (i <= Integer.parseInt(getFiltroCombo(FILTRO_NIVEL).toString()))) {
                                arrayContas.somaValorConta(rs.getInt("paiPlanoConta"),
                                                           rs.getInt("reduzidoPlanoConta"));
                            }
                        }
                    } while (rs.next());
                }
                /* Fim dos calculos dos valores */
            }
            rs.first();

            // Finds the grid column holding the reduced code. It is not at position 0 because the
            // filial columns come first, and its value is the key for every lookup in arrayContas.
            int        posCampoReduzidoRelatorio = 0;
            for (int i = 0; i < camposRelatorio.length; i++) {
                if (camposRelatorio[i].equals("reduzidoPlanoConta")) {
                    posCampoReduzidoRelatorio = i;
                    break;
                }
            }

            BigDecimal acumuladoRealizado = BigDecimal.ZERO;

            // Rows deeper than the chosen level are read again but not shown. Their amounts only
            // appear through the totals already rolled into their ancestors.
            rs.beforeFirst();
            ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
            while (rs.next()) {
                if (rs.getInt("nivelPlanoConta") <= Integer.parseInt(getFiltroCombo(FILTRO_NIVEL).toString())) {
                    // Columns are placed by name through findColumn. Accumulated columns are left
                    // null here and set after the prior-balance query.
                    final Object[] o = new Object[camposRelatorio.length];
                    for (int i = 0; i < camposRelatorio.length; i++) {
                        if (!ArraysUtil.contem(camposAcumulados, camposRelatorio[i])) {
                            if (camposRelatorio[i].equals("tipoPlanoConta")) {
                                // Turns the stored type code into its display text.
                                o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoPlanoContas(rs.getString(camposRelatorio[i]));
                            }
                            else if (camposRelatorio[i].equals("valorPrevisto")) {
                                if (arrayContas != null) {
                                    // The amount columns take the rolled-up values from
                                    // arrayContas rather than the SQL columns of the same name, so
                                    // a parent shows the sum of its own postings and its
                                    // descendants.
                                    o[modelo.findColumn(camposRelatorio[i])] = arrayContas.getValorPrevistoConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
                                }
                            }
                            else if (camposRelatorio[i].equals("valorRealizado")) {
                                if (arrayContas != null) {
                                    o[modelo.findColumn(camposRelatorio[i])] = arrayContas.getValorRealizadoConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
                                }
                            }
                            else if (camposRelatorio[i].equals("valorDiferenca")) {
                                if (arrayContas != null) {
                                    o[modelo.findColumn(camposRelatorio[i])] = arrayContas.getValorDiferencaConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
                                }
                            }
                            else if (camposRelatorio[i].equals("valorPrevistoComSinal")) {
                                // Unlike valorPrevisto, this column falls back to 0 instead of
                                // null when there are no rolled values.
                                Float previsto = new Float(0.0f);
                                if (arrayContas != null) {
                                    previsto = arrayContas.getValorPrevistoConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
                                }
                                o[modelo.findColumn(camposRelatorio[i])] = previsto;
                            }
                            else if (camposRelatorio[i].equals("totalValorPrevistoComSinal")) {
                                // Total columns are filled only on level-1 rows and stay null
                                // elsewhere. Level-1 accounts already include their descendants,
                                // so summing this column gives the grand total without counting a
                                // child twice.
                                if (rs.getInt("nivelPlanoConta") == 1) {
                                    Float previsto = new Float(0.0f);
                                    if (arrayContas != null) {
                                        previsto = arrayContas.getValorPrevistoConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
                                    }
                                    o[modelo.findColumn(camposRelatorio[i])] = previsto;

                                }
                            }
                            else if (camposRelatorio[i].equals("valorRealizadoComSinal")) {
                                Float realizado = new Float(0.0f);
                                if (arrayContas != null) {
                                    realizado = arrayContas.getValorRealizadoConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
                                }
                                o[modelo.findColumn(camposRelatorio[i])] = realizado;
                            }
                            else if (camposRelatorio[i].equals("totalValorRealizadoComSinal")) {
                                // Only level-1 rows add their realized total to acumuladoRealizado,
                                // so each posting is counted once. Each value is rounded to 2
                                // places before adding, because new BigDecimal(float) keeps the
                                // float's full binary expansion.
                                if (rs.getInt("nivelPlanoConta") == 1) {
                                    Float realizado = new Float(0.0f);
                                    if (arrayContas != null) {
                                        realizado = arrayContas.getValorRealizadoConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
                                    }
                                    o[modelo.findColumn(camposRelatorio[i])] = realizado;

                                    //acumula os valores do realizado
                                    acumuladoRealizado = acumuladoRealizado.add(new BigDecimal(realizado.floatValue()).setScale(2, RoundingMode.HALF_UP));
                                }

                            }
                            else if (camposRelatorio[i].equals("valorDiferencaComSinal") && arrayContas != null) {
                                // Both floats go through BigDecimal and the difference is rounded
                                // to two places. Planned 100.1f minus realized 50.05f is
                                // 50.04999923..., which rounds to 50.05.
                                final BigDecimal valorPrevisto                  = new BigDecimal(
                                                                                  arrayContas.getValorPrevistoConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio])).floatValue());
                                final BigDecimal valorRealizado                 = new BigDecimal(
                                                                                  arrayContas.getValorRealizadoConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio])).floatValue());
                                BigDecimal       diferenca                      = valorPrevisto.subtract(valorRealizado);

                                diferenca = diferenca.setScale(2, RoundingMode.HALF_UP);

                                if (arrayContas != null) {
                                    arrayContas.getValorDiferencaConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
                                }
                                o[modelo.findColumn(camposRelatorio[i])] = diferenca.doubleValue();
                            }
                            else if (camposRelatorio[i].equals("totalValorDiferencaComSinal")) {
                                if (rs.getInt("nivelPlanoConta") == 1) {
                                    final BigDecimal valorPrevisto                  = new BigDecimal(
                                                                                      arrayContas.getValorPrevistoConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio])).floatValue());
                                    final BigDecimal valorRealizado                 = new BigDecimal(
                                                                                      arrayContas.getValorRealizadoConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio])).floatValue());
                                    BigDecimal       diferenca                      = valorPrevisto.subtract(valorRealizado);

                                    diferenca = diferenca.setScale(2, RoundingMode.HALF_UP);

                                    if (arrayContas != null) {
                                        arrayContas.getValorDiferencaConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
                                    }
                                    o[modelo.findColumn(camposRelatorio[i])] = diferenca.doubleValue();
                                }
                            }
                            else if (camposRelatorio[i].equals("percDiferenca")) {
                                if (arrayContas != null) {
                                    // Realized as a percentage of planned, computed by
                                    // arrayValoresPlanoConta when the values were last stored.
                                    o[modelo.findColumn(camposRelatorio[i])] = arrayContas.getPercDiferencaConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
                                }
                            } // as demais colunas
                            else if (camposRelatorio[i].equals("tipoLancamento")) {
                                // Codes are shown as their text label, and a NULL code stays null
                                // in the grid.
                                if (rs.getString(camposRelatorio[i]) != null) {
                                    o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoLancamentoCaixa(rs.getString(camposRelatorio[i]));
                                }
                                else {
                                    o[modelo.findColumn(camposRelatorio[i])] = null;
                                }
                            }
                            else {
                                // Any other column, such as the filial fields or the account
                                // description, is copied from the result set under the same name.
                                o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
                            }
                        }
                    }
                    modelo.addLine(o);
                }
            }

            // Everything below runs only when at least one row reached the grid. Otherwise a
            // no-data warning is shown and the button is re-enabled.
            if (modelo.getRowCount() > 0) {

                //colocando os saldos anteriores realizados no relatório
                bufSql.delete(0, bufSql.length());
                // Sums every realized cash posting dated before the period, signed the same way as
                // the main query: 'A' keeps the value and anything else negates it.
                bufSql.append(
                        " select SUM(case when plc.plc_operacao = '").append("A").append("' then lpl.lpl_valor ");
                bufSql.append(
                        "            else (lpl.lpl_valor * (-1) ) ");
                bufSql.append(
                        "            end) as saldoAnteriorRealizado ");
                bufSql.append(
                        "   from lanctocaixaplanoconta lpl ");
                bufSql.append(
                        "   join lanctocaixa lcx on lpl.fil_codigo = lcx.fil_codigo and lpl.lcx_codigo = lcx.lcx_codigo and lpl.est_codigo = lcx.est_codigo ");
                bufSql.append(
                        "   join planoconta plc on lpl.fil_codigo = plc.fil_codigo and lpl.plc_reduzido = plc.plc_reduzido ");
                // Restricted to one filial: the default filial unquoted when none is chosen,
                // otherwise the first chosen code quoted.
                bufSql.append(
                        "  where lpl.fil_codigo = ").append(filiais == null ? Variaveis.filialPadrao : "'" + textoSql(filiais[0]) + "'");

                // For this balance only postings whose lcx_situacao is 'A' or 'O' are counted.
                bufSql.append(
                        "    and lcx.lcx_situacao IN ('").append("A").append("', '").append("O").append("') ");
                // Adds the user and origin filters with their aliases switched to the cash-posting
                // tables, with no period condition.
                bufSql.append(
                        whereLcx.toString().replaceAll("rpl", "lpl").replaceAll("rpg", "lcx"));

                StringBuilder bufData = new StringBuilder();
                // The daily bound is strictly before the chosen day, written as yyyy-MM-dd. The
                // monthly bound is before the first day of the month, written like the period
                // clause. Both compare the raw column, without the cast to date used for the
                // period.
                if (tipoRelatorio == TIPO_DIARIO) {
                    bufData.append(
                            "    and ").append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_CAMPO_DATA)]);
                    bufData.append(
                            " < '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA))).append("' ");
                }
                else {
                    bufData.append(
                            "    and ").append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_CAMPO_DATA)]);
                    bufData.append(
                            " < '").append((getFiltroComboIndice(FILTRO_MES) + 1) + "/01/" + textoSql(getFiltroNumero(FILTRO_ANO).toString())).append("' ");
                }
                // The date column name is written in its rpg form, so " and rpg.rpg_vencimento <
                // ..." is rewritten to " and lcx.lcx_vencimento < ...".
                bufSql.append(bufData.toString().replaceAll(" rpg.", " lcx.").replaceAll("rpg_", "lcx_"));
                // Pegando os saldos anteriores realizados
                try {
                    rs = st.executeQuery(bufSql.toString());
                    if (rs.next()) {
                        // A sum over no postings comes back NULL and is treated as 0. The running
                        // total is that prior balance plus the level-1 realized totals of the
                        // period, and both values are written to every grid row.
                        final BigDecimal acumulado      = rs.getBigDecimal("saldoAnteriorRealizado") == null
                                                          ? new BigDecimal(0)
                                                          : rs.getBigDecimal("saldoAnteriorRealizado").setScale(2, RoundingMode.HALF_UP);
                        final BigDecimal acumuladoTotal = acumulado.add(acumuladoRealizado).setScale(2, RoundingMode.HALF_UP);
                        for (int i = 0; i < modelo.getRowCount(); i++) {
                            modelo.setValueAt(acumulado.doubleValue(), i, modelo.findColumn("saldoAnteriorRealizado"));
                            modelo.setValueAt(acumuladoTotal.doubleValue(), i, modelo.findColumn("saldoRealizadoTotal"));
                        }
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
                // fim do uso do saldoAnteriorRealizado

                StringBuilder buf = new StringBuilder();
                buf.delete(0, buf.length());
                // The report layout is stored as XML in relatoriosistema under the same code that
                // grants access to this report variant.
                buf.append(
                        "select rel_xml from relatoriosistema where rel_codigo = ");
                if (tipoRelatorio == TIPO_DIARIO) {
                    buf.append(getModuloAcesso(TIPO_DIARIO));
                }
                else {
                    buf.append(getModuloAcesso(TIPO_MENSAL));
                }

                try {
                    rs = Conexao.executeQuery(st, buf.toString());
                    if (rs.next()) {
                        // Preview opens inside panelCentro. Closing it clears the panel and
                        // re-enables the print button, so after a successful run the button only
                        // comes back once the preview is closed.
                        final Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                        gerador.setPai(panelCentro);
                        gerador.setPreVisualizar(true);
                        gerador.setZoomPreVisualizar(1.0f);
                        gerador.setAcaoFechar(new Runnable() {
                            @Override
                            public void run() {
                                panelCentro.removeAll();
                                panelCentro.repaint();
                                habilitaBotaoImprimir(true);
                            }
                        });
                        // These values are handed to the layout with the grid. List filters are
                        // joined with ", ", an empty selection becomes an empty string, and only
                        // the filial falls back to the default filial.
                        final Map<String, Object> var = new HashMap<String, Object>();
                        var.put(FILTRO_DATA, getFiltroData(FILTRO_DATA));
                        var.put(FILTRO_MES, getFiltroCombo(FILTRO_MES));
                        var.put(FILTRO_ANO, getFiltroData(FILTRO_ANO));
                        var.put(FILTRO_TIPO_PLANO, getFiltroCombo(FILTRO_TIPO_PLANO));
                        var.put(FILTRO_CAMPO_DATA, getFiltroCombo(FILTRO_CAMPO_DATA));
                        var.put(FILTRO_NIVEL, getFiltroCombo(FILTRO_NIVEL));

                        buf.delete(0, buf.length());
                        if (filiais != null) {
                            for (int i = 0; i < filiais.length; i++) {
                                buf.append(filiais[i]);
                                if (i < filiais.length - 1) {
                                    buf.append(", ");
                                }
                            }

                        }
                        var.put(FILTRO_FILIAL_PLANO_CONTA, (Funcoes.textoVazio(buf.toString())
                                                                             ? Variaveis.filialPadrao
                                                                             : buf.toString()));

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
                        if (planoconta != null) {
                            for (int i = 0; i < planoconta.length; i++) {
                                buf.append(planoconta[i]);
                                if (i < planoconta.length - 1) {
                                    buf.append(", ");
                                }
                            }
                        }
                        var.put(FILTRO_PLANO_CONTA, buf.toString());

                        buf.delete(0, buf.length());
                        if (origem != null) {
                            for (int i = 0; i < origem.length; i++) {
                                buf.append(origem[i]);
                                if (i < origem.length - 1) {
                                    buf.append(", ");
                                }
                            }
                        }
                        var.put(FILTRO_ORIGEM, buf.toString());

                        gerador.executar(rs.getString("rel_xml"), modelo, var);
                        panelCentro.revalidate();
                    } else {
                        habilitaBotaoImprimir(true);
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            }
            else {
                Funcoes.mensagem(RelatorioPrevistoRealizadoPlanoConta.this,
                                 "Não há dados para imprimir.",
                                 Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }

        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(RelatorioPrevistoRealizadoPlanoConta.this,
                                       ex.getMessage(),
                                       ex.getStackTrace());
            habilitaBotaoImprimir(true);
        } finally {
            // Runs after success or failure, closing the single statement that every query in this
            // method shares.
            Conexao.fecharStatement(st);
        }

        // Restores the normal cursor set to waiting before the queries started.
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Doubles each single quote so a value can sit inside a SQL string literal, turning d'agua
     * into d''agua. Null is returned as null.
     */
    private static String textoSql(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Static, so the report code can be fetched without a screen instance. Parsing drops the
     * leading zero, so "0850820100" becomes 850820100. Any type other than monthly gets the daily
     * code.
     */
    public static long getModuloAcesso(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_DIARIO) {
            return Long.parseLong("0850820100");
        }
        else if (tipoRelatorio == TIPO_MENSAL) {
            return Long.parseLong("0850820200");
        }
        else {
            return Long.parseLong("0850820100");
        }
    }

    /**
     * The literals 0 and 1 match TIPO_DIARIO and TIPO_MENSAL. An unknown type falls back to the
     * daily configuration code.
     */
    public long getConfigurarAcesso(int tipoRelatorio) {
        if (tipoRelatorio == 0) {
            return Long.parseLong("0850820101");
        }
        else if (tipoRelatorio == 1) {
            return Long.parseLong("0850820201");
        }
        else {
            return Long.parseLong("0850820101");
        }
    }

    /************************************************************************************************
     * CRIANDO OBJETO CONTENDO OS PLANOS DE CONTAS GERENCIAIS *
     ***********************************************************************************************/
    public class arrayValoresPlanoConta {

        /**
         * Parallel arrays indexed by slot: the slot with reduced code i holds that account's
         * planned, realized, difference and percentage values. A null code marks a free slot.
         * Slots fill in the order accounts are first stored, and every lookup is a linear scan.
         */
        private Integer[] reduzidoPlanoConta  = null;
        private Float[]   valorPrevistoConta  = null;
        private Float[]   valorRealizadoConta = null;
        private Float[]   valorDiferencaConta = null;
        /**
         * Realized divided by planned, times 100, rounded to two places, or 0 when the planned
         * amount is 0.
         */
        private Float[]   percDiferencaConta  = null;

        /**
         * The size is fixed here and matches the number of rows returned by the main query. The
         * arrays never grow.
         */
        public arrayValoresPlanoConta(Integer tamanho) {
            reduzidoPlanoConta = new Integer[tamanho];
            valorPrevistoConta = new Float[tamanho];
            valorRealizadoConta = new Float[tamanho];
            valorDiferencaConta = new Float[tamanho];
            percDiferencaConta = new Float[tamanho];
        }

        /**
         * Writes a slot directly and derives its other two values. Planned 200 and realized 150
         * give a difference of 50 and a percentage of 75.0.
         */
        public void setContaValoresPosicao(int posicao, int reduzidoPlanoConta, float valorPrevistoConta, float valorRealizadoConta) {
            this.reduzidoPlanoConta[posicao] = reduzidoPlanoConta;
            this.valorPrevistoConta[posicao] = valorPrevistoConta;
            this.valorRealizadoConta[posicao] = valorRealizadoConta;
            this.valorDiferencaConta[posicao] = valorPrevistoConta - valorRealizadoConta;
            if (valorPrevistoConta != 0) {
                percDiferencaConta[posicao] = new Float(Funcoes.arredondar((this.valorRealizadoConta[posicao] / this.valorPrevistoConta[posicao]) * 100, 2));
            }
            else {
                percDiferencaConta[posicao] = 0.0f;
            }
        }

        /**
         * Overwrites the slot that already holds this account, recomputing difference and
         * percentage, and otherwise claims the first free slot. When the account is absent and no
         * slot is free, nothing is stored.
         */
        public void setValorConta(int reduzidoPlanoConta, float valorPrevistoConta, float valorRealizadoConta) {

            for (int i = 0; i < this.reduzidoPlanoConta.length; i++) {
                if ((this.reduzidoPlanoConta[i] != null) && this.reduzidoPlanoConta[i].equals(reduzidoPlanoConta)) {
                    this.valorPrevistoConta[i] = valorPrevistoConta;
                    this.valorRealizadoConta[i] = valorRealizadoConta;
                    this.valorDiferencaConta[i] = valorPrevistoConta - valorRealizadoConta;
                    if (valorPrevistoConta != 0) {
                        percDiferencaConta[i] = new Float(Funcoes.arredondar((this.valorRealizadoConta[i] / this.valorPrevistoConta[i]) * 100,
                                                                             2));
                    }
                    else {
                        percDiferencaConta[i] = 0.0f;
                    }
                    return;
                }

            }

            for (int i = 0; i < this.reduzidoPlanoConta.length; i++) {
                if (this.reduzidoPlanoConta[i] == null) {
                    setContaValoresPosicao(i, reduzidoPlanoConta, valorPrevistoConta, valorRealizadoConta);
                    return;
                }
            }
        }

        /**
         * An account with no slot yet reads as 0, which lets the sum methods start from zero the
         * first time they touch an account.
         */
        public Float getValorPrevistoConta(int reduzidoPlanoConta) {
            for (int i = 0; i < this.reduzidoPlanoConta.length; i++) {
                if ((this.reduzidoPlanoConta[i] != null)
                    && (this.reduzidoPlanoConta[i].intValue() == reduzidoPlanoConta)) {
                    return this.valorPrevistoConta[i];
                }
            }
            return new Float(0.0f);
        }

        public Float getValorRealizadoConta(int reduzidoPlanoConta) {
            for (int i = 0; i < this.reduzidoPlanoConta.length; i++) {
                if ((this.reduzidoPlanoConta[i] != null)
                    && (this.reduzidoPlanoConta[i].intValue() == reduzidoPlanoConta)) {
                    return this.valorRealizadoConta[i];
                }
            }
            return new Float(0.0f);
        }

        public Float getValorDiferencaConta(int reduzidoPlanoConta) {
            for (int i = 0; i < this.reduzidoPlanoConta.length; i++) {
                if ((this.reduzidoPlanoConta[i] != null)
                    && (this.reduzidoPlanoConta[i].intValue() == reduzidoPlanoConta)) {
                    return this.valorDiferencaConta[i];
                }
            }
            return new Float(0.0f);
        }

        public Float getPercDiferencaConta(int reduzidoPlanoConta) {
            for (int i = 0; i < this.reduzidoPlanoConta.length; i++) {
                if ((this.reduzidoPlanoConta[i] != null)
                    && (this.reduzidoPlanoConta[i].intValue() == reduzidoPlanoConta)) {
                    return this.percDiferencaConta[i];
                }
            }
            return new Float(0.0f);
        }

        /**
         * Adds the child's current totals to the parent's current totals. A parent with planned 5
         * and a child with planned 7 ends with 12. The child must already be fully accumulated,
         * which is why the rollup works from the deepest level upward.
         */
        public void somaValorConta(int reduzidoPlanoConta, int reduzidoFilho) {
            setValorConta(reduzidoPlanoConta,
                          getValorPrevistoConta(reduzidoPlanoConta) + getValorPrevistoConta(reduzidoFilho),
                          getValorRealizadoConta(reduzidoPlanoConta) + getValorRealizadoConta(reduzidoFilho));
        }

        /**
         * Adds amounts taken straight from a result row to the account's current totals.
         */
        public void somaValorConta(int reduzidoPlanoConta, float valorPrevistoAdicionar, float valorRealizadoAdicionar) {
            setValorConta(reduzidoPlanoConta,
                          getValorPrevistoConta(reduzidoPlanoConta) + valorPrevistoAdicionar,
                          getValorRealizadoConta(reduzidoPlanoConta) + valorRealizadoAdicionar);
        }

        /**
         * Direct slot access with no lookup by code. An unused slot returns null.
         */
        public Integer getContaPosicao(int posicao) {
            return this.reduzidoPlanoConta[posicao];
        }

        public Float getValorPrevistoPosicao(int posicao) {
            return this.valorPrevistoConta[posicao];
        }

        public Float getValorRealizadoPosicao(int posicao) {
            return this.valorRealizadoConta[posicao];
        }

        public Float getValorDiferencaPosicao(int posicao) {
            return this.valorDiferencaConta[posicao];
        }

        public Float getPercDiferencaPosicao(int posicao) {
            return this.percDiferencaConta[posicao];
        }

    }

    /**
     * Walks up the hierarchy one generation per query. Each round reads plc_pai for the current
     * accounts in the default filial, keeps parents not yet seen and makes them the next round's
     * accounts. Starting from [30], with 30 under 20 and 20 under 1, the result is [20, 1]. It
     * returns null when there are no parents.
     */
    private ArrayList<Integer> getPlanosAcima(ArrayList<Integer> planos) {
        final Statement       st        = Conexao.getStatement();
        final ArrayList<Integer> resultado = new ArrayList<Integer>();
        StringBuilder planosSql = null;
        StringBuilder buf       = null;

        while (planos != null) {
            planosSql = new StringBuilder();
            for (int i = 0; (i < planos.size()) && (planos != null); i++) {
                planosSql.append(planos.get(i));
                if (i < planos.size() - 1) {
                    planosSql.append(", ");
                }
            }

            buf = new StringBuilder();
            buf.append(" select plc_pai ");
            buf.append("   from planoconta ");
            buf.append("  where plc_reduzido IN (").append(planosSql).append(") ");
            buf.append("    and fil_codigo = ").append(Variaveis.filialPadrao);
            try {
                final ResultSet rs = Conexao.executeQuery(st, buf.toString());
                // The caller's list is emptied and refilled as the work queue for the next round,
                // which is why callers pass a clone.
                if (planos != null) {
                    planos.clear();
                }
                if (rs.next()) {
                    do {
                        // Top-level accounts have a NULL plc_pai and add nothing. Accounts already
                        // found are not queued again, so the walk ends even when the parent links
                        // loop back on themselves.
                        if ((rs.getString("plc_pai") != null)
                            && !resultado.contains(rs.getInt("plc_pai"))) {
                            resultado.add(new Integer(rs.getInt("plc_pai")));
                            if (planos != null) {
                                planos.add(new Integer(rs.getInt("plc_pai")));
                            }
                        }
                    } while (rs.next());
                }
                else {
                    planos = null;
                }
            } catch (SQLException e) {
                // A query failure stops the walk and keeps whatever ancestors were found so far.
                break;
            }
            // An empty queue means every parent in this round was already known or NULL, so the
            // loop stops.
            if ((planos != null) && (planos.size() == 0)) {
                planos = null;
            }
        }

        Conexao.fecharStatement(st);

        return resultado.size() == 0
               ? null
               : resultado;
    }

    /**
     * Mirror of getPlanosAcima that walks down instead: each round selects accounts whose plc_pai
     * is in the current set. Starting from [10], with children 11 and 12 and a grandchild 13 under
     * 11, the result is [11, 12, 13], or null when there are no children.
     */
    private ArrayList<Integer> getPlanosAbaixo(ArrayList<Integer> planos) {
        final Statement       st        = Conexao.getStatement();
        final ArrayList<Integer> resultado = new ArrayList<Integer>();
        StringBuilder planosSql = null;
        StringBuilder buf       = null;

        while (planos != null) {
            planosSql = new StringBuilder();
            for (int i = 0; (i < planos.size()) && (planos != null); i++) {
                planosSql.append(planos.get(i));
                if (i < planos.size() - 1) {
                    planosSql.append(", ");
                }
            }

            buf = new StringBuilder();
            buf.append(" select plc_reduzido ");
            buf.append("   from planoconta ");
            buf.append("  where plc_pai IN (").append(planosSql).append(") ");
            buf.append("    and fil_codigo = ").append(Variaveis.filialPadrao);
            try {
                final ResultSet rs = Conexao.executeQuery(st, buf.toString());
                // As in the upward walk, the passed list becomes the queue of accounts to expand
                // next.
                if (planos != null) {
                    planos.clear();
                }
                if (rs.next()) {
                    do {
                        if ((rs.getString("plc_reduzido") != null)
                            && !resultado.contains(rs.getInt("plc_reduzido"))) {
                            resultado.add(new Integer(rs.getInt("plc_reduzido")));
                            if (planos != null) {
                                planos.add(new Integer(rs.getInt("plc_reduzido")));
                            }
                        }
                    } while (rs.next());
                }
                else {
                    planos = null;
                }
            } catch (SQLException e) {
                break;
            }
            // Stops once a round finds only children already collected.
            if ((planos != null) && (planos.size() == 0)) {
                planos = null;
            }
        }

        // Each helper opens and closes its own statement, apart from the one the print method is
        // still using.
        Conexao.fecharStatement(st);

        return resultado.size() == 0
               ? null
               : resultado;
    }
}
