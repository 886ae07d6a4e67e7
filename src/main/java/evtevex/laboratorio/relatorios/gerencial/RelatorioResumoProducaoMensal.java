/*
 * Builds a day-by-day production and cash summary for one month of one year, for the selected
 * branches, and shows it as a report preview. Each query helper runs one SQL aggregation and
 * returns a map from day of month to value, reading the year, month and branch filters registered
 * in the constructor. imprimirPressionado calls all of them first, then walks every day from 1 to
 * the last day of the month to build one grid row per day while adding up running totals. It then
 * sorts the rows, appends a single totals row, and passes the grid and filter values to a Gerador,
 * with the layout read from relatoriosistema. The static campos array sets the grid's column names
 * and order for both the day rows and the totals row.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.ValorCustoExameProducaoMensal;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Relatório resumo de produção mensal
 */
public class RelatorioResumoProducaoMensal extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Value put in every cell of a day row that no branch fills, such as the soma* columns,
     * exameRequisicao and quantidadeDiasMes; the mesCod cell also starts with it and is then
     * overwritten with the day number.
     */
    private static final double VALOR_PADRAO = 0.0d;
    /**
     * Key of the branch filter, reused as a grid column name, as the SQL alias read back in
     * getDescricaoFilial and as a report variable name, so all four must stay the same string.
     */
    private static final String FILTRO_FILIAL = "filtroFilial";
    /**
     * Key of the year text filter, also used as a report variable name; getAnoFiltro parses its
     * text for every SQL year condition.
     */
    private final String FILTRO_ANO = "filtroAno";
    /**
     * Key of the month combo; its zero-based index plus one is the calendar month number used in
     * every SQL month condition.
     */
    private static final String FILTRO_MES = "filtroMes";
    /**
     * Grid column names in the order used by ModeloGridTable, the configurator and the row arrays;
     * it is static, so each construction assigns it again with the same contents.
     */
    protected static String[] campos;
    /**
     * Month names shown in the combo; combo index 0 is the first entry, so index i stands for
     * calendar month i + 1 in the queries.
     */
    private final String[] MESES = ConstantesGerais.MESES_ANO;

    /**
     * Sets up the column list, header, filters and module codes; campos must be assigned before
     * setCamposConfigurador reads it at the end.
     */
    public RelatorioResumoProducaoMensal() {
        // Names of the totals-row columns; the four valorDiario* names are listed here, but in
        // practice they receive per-day values on the day rows and get no value in the totals row.
        String[] campoSoma = {"somaTotalReceber", "somaTotalPagar", "somaTotalExame", "somaDias", "somaValorTotalRequisicao",
            "somaTotalPagoRequisicao", "somaValorTotalDesconto", "somaValorTotalAcrescimo", "somaValorAcumuladoMensalFaturar",
            "somaTotalFaturado", "somaTotalFaturar", "somaTotalFaturarDataRequisicao", "somaRealRecebido", "somaRealPago", "somaTotalRequisicao", "somaTotalPrevisto",
            "somaTotalReal", "somaPrevisto", "somaReal", "somaTotalCustoSimplesExameHistorico", "somaExameRequisicao",
            "somaTotalCustoSimplesExameAtual", "valorDiarioContasCaixa", "valorDiarioContasCaixaConciliado", "valorDiarioContasCorrente", "valorDiarioContasCorrenteConciliado"};

        // Per-day column names followed by the totals names; mesCod carries the day number used
        // for sorting, and filtroFilial carries the branch description on each row.
        RelatorioResumoProducaoMensal.campos = ArraysUtil.concatenar(new String[]{"mes", "totalExame", "totalRequisicao", "dias", "totalFaturar",
            "totalFaturado", "totalFaturarDataRequisicao", "valorTotalRequisicao", "totalPagoRequisicao", "valorTotalDesconto", "valorTotalAcrescimo", "valorAcumuladoMensalFaturar",
            "totalReceber", "totalPagar", "realRecebido", "realPago", "mesCod", FILTRO_FILIAL, "totalCustoSimplesExameHistorico", "totalCustoSimplesExameAtual", "exameRequisicao", "quantidadeDiasMes"}, campoSoma);

        this.montaBarraDescricao("Resumo de produção mensal", "Resumo de produção mensal", "relatorios/rel_ger_analitico_producao_mensal.jpg");
        // Registers this form as its own print listener, so pressing print runs
        // imprimirPressionado.
        this.adicionaRelatorioListener(this);

        // Branch picker over filiais_postocoleta showing code and description; getCodFilial later
        // reads column 0 of the selected rows, the branch codes, to build SQL IN lists.
        this.adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
                new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // Year field limited to four characters; it holds free text, so getAnoFiltro has to parse
        // it.
        this.adicionaFiltroNumero(this.FILTRO_ANO, "Ano:", 4);
        // Month combo starting at index 0, the first entry of MESES.
        this.adicionaFiltroCombo(RelatorioResumoProducaoMensal.FILTRO_MES, "Mês:", MESES, 0);
        // The configuration code is the access code plus one; both come from the static methods at
        // the end of the class.
        this.setModuloConfigurar(RelatorioResumoProducaoMensal.getModuloConfigurar());
        this.setModuloAcesso(RelatorioResumoProducaoMensal.getModuloAcesso());
        this.setCamposConfigurador(campos);

    }

    /**
     * Validates the year, loads every per-day map, builds one row per day and a totals row, then
     * looks up the report layout and opens a preview; on every path that does not open the
     * preview, the print button is enabled again.
     */
    @Override
    public void imprimirPressionado() {

        // Only emptiness is checked here; a non-numeric year passes and later fails in
        // getAnoFiltro inside the main try, where the exception is logged and the button is
        // enabled again.
        if (StringUtil.isEmpty(getFiltroTexto(FILTRO_ANO))) {
            Funcoes.mensagem(this, "O ano deve ser informado.", Funcoes.MENSAGEM_AVISO);
            this.habilitaBotaoImprimir(true);
            return;
        }

        // Running totals for the monetary columns; each one starts at zero and is increased once
        // per day in the day loop.
        BigDecimal somaTotalReceber = BigDecimal.ZERO, somaTotalPagar = BigDecimal.ZERO, somaValorTotalRequisicao = BigDecimal.ZERO,
                somaTotalPagoRequisicao = BigDecimal.ZERO, somaValorTotalDesconto = BigDecimal.ZERO, somaValorTotalAcrescimo = BigDecimal.ZERO,
                somaValorAcumuladoMensalFaturar = BigDecimal.ZERO, somaTotalFaturado = BigDecimal.ZERO, somaTotalFaturar = BigDecimal.ZERO,
                somaTotalFaturarDataRequisicao = BigDecimal.ZERO;
        // somaExameRequisicao, somaPrevisto and somaReal are only computed when the totals row is
        // built, from the other sums.
        BigDecimal somaRealRecebido = BigDecimal.ZERO, somaRealPago = BigDecimal.ZERO, somaExameRequisicao = BigDecimal.ZERO, somaTotalPrevisto = BigDecimal.ZERO,
                somaTotalReal = BigDecimal.ZERO, somaPrevisto = BigDecimal.ZERO, somaReal = BigDecimal.ZERO,
                somaTotalCustoSimplesAtual = BigDecimal.ZERO, somaTotalCustoSimplesHistorico = BigDecimal.ZERO;

        // Totals for the four cash and bank columns; unlike most other sums, these are added
        // without rescaling.
        BigDecimal somaDiarioContasCorrenteConciliado = BigDecimal.ZERO, somaDiarioContasCaixaConciliado = BigDecimal.ZERO,
                somaDiarioContasCorrente = BigDecimal.ZERO, somaDiarioContasCaixa = BigDecimal.ZERO;

        // Starts empty, so if the description query fails the rows still get an empty branch cell.
        String filial = "";
        // Request and exam counts are added as integers, not BigDecimal, because they come from
        // count(*).
        Integer somaTotalRequisicao = 0, somaTotalExame = 0;

        try {
            // Queried before the wait cursor and splash, in its own try, so a failure here is only
            // logged and the report still runs.
            filial = getDescricaoFilial();

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "RelatorioExameMesPorAno");
        }

        // Wait cursor while the queries run; it is put back at the very end, after both the
        // success path and the catch path.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // This statement is used only for the layout query; every helper opens its own statement.
        Statement st = Conexao.getStatement();
        SplashMensagem splashMensagem = SplashMensagem.getInstancia(this);

        try {
            StringBuilder sql = new StringBuilder();
            // The grid gets its columns from campos, so findColumn and the row indexes stay in
            // step with the row arrays built below.
            ModeloGridTable modelo = new ModeloGridTable(RelatorioResumoProducaoMensal.campos);

            ResultSet rs = null;

            // Records every day that got a row; it is filled in the day loop.
            Set<Integer> diaEncontrado = new HashSet<>();

            splashMensagem.mostrar("");

            Calendar calFinal = Calendar.getInstance();
            // Parses day 1 of the chosen month, e.g. combo index 1 gives "01/2/" plus the year, so
            // the calendar can report how many days that month has.
            calFinal.setTime(Funcoes.getData("dd/MM/yyyy", "01/" + (this.getFiltroComboIndice(FILTRO_MES) + 1) + "/" + this.getFiltroTexto(this.FILTRO_ANO)));

            // Number of rows to build: 28 to 31, e.g. 29 for February in a leap year.
            int diaMaximo = calFinal.getActualMaximum(Calendar.DAY_OF_MONTH);

            // The splash text names the month and year being processed.
            splashMensagem.setText("Processando mês de " + ConstantesGerais.MESES_ANO[this.getFiltroComboIndice(FILTRO_MES)] + " de "
                    + this.getFiltroTexto(this.FILTRO_ANO));

            // false groups amounts to invoice by the requisition's invoice date, req_dtfatura; the
            // next call with true groups them by the requisition date.
            HashMap<Integer, BigDecimal> totaisFaturar = this.getTotalFaturar(false);
            HashMap<Integer, BigDecimal> totaisFaturarDataRequisicao = this.getTotalFaturar(true);
            // All maps are keyed by day of month; a day with no matching data has no key and is
            // shown as zero in the loop.
            HashMap<Integer, BigDecimal> totaisFaturados = this.getTotalFaturado();
            // "R" and "P" select receivable and payable titles in the same query.
            HashMap<Integer, BigDecimal> valorReceber = this.getValorReceberPagar("R");
            HashMap<Integer, BigDecimal> valorPagar = this.getValorReceberPagar("P");
            HashMap<Integer, BigDecimal> totalRequisicao = this.getTotalRequisicao();
            HashMap<Integer, BigDecimal> totalExame = this.getTotalExame();
            HashMap<Integer, BigDecimal> valorTotalRequisicao = this.getValorTotalRequisicao();
            HashMap<Integer, BigDecimal> valorTotalPagoRequisicao = this.getValorTotalPagoRequisicao();
            HashMap<Integer, BigDecimal> valorTotalDesconto = this.getValorTotalDesconto();
            HashMap<Integer, BigDecimal> valorTotalAcrescimo = this.getValorTotalAcrescimo();
            HashMap<Integer, BigDecimal> valorAcumuladoMensalFaturar = this.getValorAcumuladoMensalFaturar();

            // Each entry holds both the historical and the current simple cost for one day, filled
            // from a single query.
            HashMap<Integer, ValorCustoExameProducaoMensal> geValorTotalCustoSimplesExame = this.geValorTotalCustoSimplesExame();

            // Amounts actually settled, split by receivable and payable, as opposed to the due
            // amounts in valorReceber and valorPagar.
            HashMap<Integer, BigDecimal> valorRealRecebidoReceber = this.getValorRealRecebidoPago("R");

            HashMap<Integer, BigDecimal> valorRealRecebidoPagar = this.getValorRealRecebidoPago("P");

            // These four maps hold credits minus debits per day, for cash or current accounts and
            // all or reconciled entries only; see subtraiValores.
            Map<Integer, BigDecimal> valorDiarioContasCaixa = this.getValorDiarioContasCaixa();

            Map<Integer, BigDecimal> valorDiarioContasCorrente = this.getValorDiarioContasCorrente();

            Map<Integer, BigDecimal> valorDiarioContasCaixaConciliado = this.getValorDiarioContasCaixaConciliado();

            Map<Integer, BigDecimal> valorDiarioContasCorrenteConciliado = this.getValorDiarioContasCorrenteConciliado();

            // Every day of the month gets a row, including days with no data, so the report always
            // has diaMaximo day rows before the totals.
            for (int diaConsulta = 1; diaConsulta <= diaMaximo; diaConsulta++) {
                // A fresh array per day, sized to campos, so cell i always matches grid column i.
                Object O[] = new Object[campos.length];
                // Each column is matched by name to a branch; the branch copies that day's value
                // from its map, or zero if missing, and adds it to the matching total.
                for (int i = 0; i < campos.length; i++) {
                    if (campos[i].equalsIgnoreCase("totalReceber")) {
                        BigDecimal valor = valorReceber.containsKey(diaConsulta) ? valorReceber.get(diaConsulta) : BigDecimal.ZERO;
                        somaTotalReceber = somaTotalReceber.add(valor);
                        O[i] = valor;
                    } else if (campos[i].equalsIgnoreCase("totalPagar")) {
                        BigDecimal valor = valorPagar.containsKey(diaConsulta) ? valorPagar.get(diaConsulta) : BigDecimal.ZERO;
                        somaTotalPagar = somaTotalPagar.add(valor);
                        O[i] = valor;
                    } else if (campos[i].equalsIgnoreCase("mes")) {
                        O[i] = this.MESES[getFiltroComboIndice(RelatorioResumoProducaoMensal.FILTRO_MES)];
                    } else if (campos[i].equalsIgnoreCase("totalRequisicao")) {
                        // count(*) comes back as a BigDecimal in the map and is turned into an int
                        // here, so the integer totals can add it.
                        Integer valor = totalRequisicao.containsKey(diaConsulta) ? totalRequisicao.get(diaConsulta).intValue() : 0;
                        somaTotalRequisicao += valor;
                        // validarValor leaves a non-null Integer unchanged, so the cell keeps the
                        // count, or 0 for days with no requests.
                        O[i] = validarValor(valor);
                    } else if (campos[i].equalsIgnoreCase("totalExame")) {
                        Integer valor = totalExame.containsKey(diaConsulta) ? totalExame.get(diaConsulta).intValue() : 0;
                        somaTotalExame += valor;
                        O[i] = validarValor(valor);
                    } else if (campos[i].equalsIgnoreCase("dias")) {
                        // The day number itself; the same value is also written into mesCod after
                        // the loop over columns.
                        O[i] = diaConsulta;
                    } else if (campos[i].equalsIgnoreCase("valorTotalRequisicao")) {
                        BigDecimal valor = valorTotalRequisicao.containsKey(diaConsulta) ? valorTotalRequisicao.get(diaConsulta) : BigDecimal.ZERO;
                        // The total is rescaled after every addition to the configured decimal
                        // places and rounding mode, while the cell keeps the raw value; e.g. with
                        // 2 places and half-up, adding 1.005 gives 1.01, so the totals row can
                        // differ slightly from adding the shown cells.
                        somaValorTotalRequisicao = somaValorTotalRequisicao.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(),
                                ParametrosGerais.getArredondamentoPrecoExame());
                        O[i] = valor;
                    } else if (campos[i].equalsIgnoreCase("totalPagoRequisicao")) {
                        BigDecimal valor = valorTotalPagoRequisicao.containsKey(diaConsulta) ? valorTotalPagoRequisicao.get(diaConsulta) : BigDecimal.ZERO;
                        somaTotalPagoRequisicao = somaTotalPagoRequisicao.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(),
                                ParametrosGerais.getArredondamentoPrecoExame());
                        O[i] = valor;
                    } else if (campos[i].equalsIgnoreCase("valorTotalDesconto")) {
                        BigDecimal valor = valorTotalDesconto.containsKey(diaConsulta) ? valorTotalDesconto.get(diaConsulta) : BigDecimal.ZERO;
                        somaValorTotalDesconto = somaValorTotalDesconto.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(),
                                ParametrosGerais.getArredondamentoPrecoExame());
                        O[i] = valor;
                    } else if (campos[i].equalsIgnoreCase("valorTotalAcrescimo")) {
                        BigDecimal valor = valorTotalAcrescimo.containsKey(diaConsulta) ? valorTotalAcrescimo.get(diaConsulta) : BigDecimal.ZERO;
                        somaValorTotalAcrescimo = somaValorTotalAcrescimo.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(),
                                ParametrosGerais.getArredondamentoPrecoExame());
                        O[i] = valor;
                    } else if (campos[i].equalsIgnoreCase("valorAcumuladoMensalFaturar")) {
                        BigDecimal valor = valorAcumuladoMensalFaturar.containsKey(diaConsulta) ? valorAcumuladoMensalFaturar.get(diaConsulta) : BigDecimal.ZERO;
                        somaValorAcumuladoMensalFaturar = somaValorAcumuladoMensalFaturar.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(),
                                ParametrosGerais.getArredondamentoPrecoExame());
                        O[i] = valor;
                    } else if (campos[i].equalsIgnoreCase("totalFaturado")) {
                        BigDecimal valor = totaisFaturados.containsKey(diaConsulta) ? totaisFaturados.get(diaConsulta) : BigDecimal.ZERO;
                        // A day can be in the map with a null value, because the SQL sum is null
                        // when every summed expression is null; it is treated as zero so the
                        // addition does not fail.
                        valor = valor == null ? BigDecimal.ZERO : valor;
                        somaTotalFaturado = somaTotalFaturado.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(),
                                ParametrosGerais.getArredondamentoPrecoExame());
                        O[i] = valor;
                    } else if (campos[i].equalsIgnoreCase("totalFaturar")) {
                        BigDecimal valor = totaisFaturar.containsKey(diaConsulta) ? totaisFaturar.get(diaConsulta) : BigDecimal.ZERO;
                        somaTotalFaturar = somaTotalFaturar.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(),
                                ParametrosGerais.getArredondamentoPrecoExame());
                        O[i] = valor;
                    } else if (campos[i].equalsIgnoreCase("totalFaturarDataRequisicao")) {
                        BigDecimal valor = totaisFaturarDataRequisicao.containsKey(diaConsulta) ? totaisFaturarDataRequisicao.get(diaConsulta) : BigDecimal.ZERO;
                        somaTotalFaturarDataRequisicao = somaTotalFaturarDataRequisicao.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(),
                                ParametrosGerais.getArredondamentoPrecoExame());
                        O[i] = valor;
                    } else if (campos[i].contains("totalCustoSimplesExameHistorico")) {
                        // Days with no cost row get a new, default-built
                        // ValorCustoExameProducaoMensal instead of null.
                        ValorCustoExameProducaoMensal custos = geValorTotalCustoSimplesExame.containsKey(diaConsulta)
                                ? geValorTotalCustoSimplesExame.get(diaConsulta)
                                : new ValorCustoExameProducaoMensal();

                        // Both costs come from the same object and were read with getInt when the
                        // map was filled.
                        BigDecimal valorHistorico = custos == null ? BigDecimal.ZERO : new BigDecimal(custos.getSomaTotalCustoSimplesExameHistorico());
                        BigDecimal valorAtual = custos == null ? BigDecimal.ZERO : new BigDecimal(custos.getSomaTotalCustoSimplesExameAtual());
                        somaTotalCustoSimplesHistorico = somaTotalCustoSimplesHistorico.add(valorHistorico).setScale(ParametrosGerais.getCasasPrecoExame(),
                                ParametrosGerais.getArredondamentoPrecoExame());
                        somaTotalCustoSimplesAtual = somaTotalCustoSimplesAtual.add(valorAtual).setScale(ParametrosGerais.getCasasPrecoExame(),
                                ParametrosGerais.getArredondamentoPrecoExame());
                        // The current-cost cell is written here by column lookup, because its own
                        // branch does nothing; the value stays even if that column comes after
                        // this one.
                        O[modelo.findColumn("totalCustoSimplesExameAtual")] = valorAtual;
                        O[i] = valorHistorico;
                    } else if (campos[i].equalsIgnoreCase("realRecebido")) {
                        BigDecimal valor = valorRealRecebidoReceber.containsKey(diaConsulta) ? valorRealRecebidoReceber.get(diaConsulta) : BigDecimal.ZERO;
                        somaRealRecebido = somaRealRecebido.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(),
                                ParametrosGerais.getArredondamentoPrecoExame());
                        O[i] = valor;
                    } else if (campos[i].equalsIgnoreCase("realPago")) {
                        BigDecimal valor = valorRealRecebidoPagar.containsKey(diaConsulta) ? valorRealRecebidoPagar.get(diaConsulta) : BigDecimal.ZERO;
                        somaRealPago = somaRealPago.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(),
                                ParametrosGerais.getArredondamentoPrecoExame());
                        O[i] = valor;
                    } else if (campos[i].equalsIgnoreCase("valorDiarioContasCorrenteConciliado")) {
                        // The cash and bank cells take their value as-is, which can be negative
                        // after debits are subtracted.
                        BigDecimal valor = valorDiarioContasCorrenteConciliado.containsKey(diaConsulta) ? valorDiarioContasCorrenteConciliado.get(diaConsulta) : BigDecimal.ZERO;
                        somaDiarioContasCorrenteConciliado = somaDiarioContasCorrenteConciliado.add(valor);
                        O[i] = valor;
                    } else if (campos[i].equalsIgnoreCase("valorDiarioContasCaixaConciliado")) {
                        BigDecimal valor = valorDiarioContasCaixaConciliado.containsKey(diaConsulta) ? valorDiarioContasCaixaConciliado.get(diaConsulta) : BigDecimal.ZERO;
                        somaDiarioContasCaixaConciliado = somaDiarioContasCaixaConciliado.add(valor);
                        O[i] = valor;
                    } else if (campos[i].equalsIgnoreCase("valorDiarioContasCaixa")) {
                        BigDecimal valor = valorDiarioContasCaixa.containsKey(diaConsulta) ? valorDiarioContasCaixa.get(diaConsulta) : BigDecimal.ZERO;
                        somaDiarioContasCaixa = somaDiarioContasCaixa.add(valor);
                        O[i] = valor;
                    } else if (campos[i].equalsIgnoreCase("valorDiarioContasCorrente")) {
                        BigDecimal valor = valorDiarioContasCorrente.containsKey(diaConsulta) ? valorDiarioContasCorrente.get(diaConsulta) : BigDecimal.ZERO;
                        somaDiarioContasCorrente = somaDiarioContasCorrente.add(valor);
                        O[i] = valor;
                    } else if (campos[i].equals("totalCustoSimplesExameAtual")) {
                        // Filled by the totalCustoSimplesExameHistorico branch.
                    } else if (campos[i].equals(FILTRO_FILIAL)) {
                        // The same branch description, the comma-joined names of the selected
                        // branches, is repeated on every day row.
                        O[i] = filial;
                    } else {
                        O[i] = RelatorioResumoProducaoMensal.VALOR_PADRAO;
                    }
                }
                // Overwrites the default 0.0 in mesCod with the day number, so the sort below has
                // a numeric key per row.
                O[this.obterPosicao(campos)] = diaConsulta;

                diaEncontrado.add(diaConsulta);
                // diaEncontrado and the grid both get the day only after the row is complete.
                modelo.addLine(O);

            } //lista todos os dias do mês

            // Sorts the day rows by mesCod before the totals row is added, so the totals row stays
            // last.
            modelo.ordenarColuna(modelo.findColumn("mesCod"));

            // Totals row; columns with no branch below, such as mes, dias, somaDias and the
            // valorDiario* names, stay null in this row.
            Object O[] = new Object[campos.length];
            for (int i = 0; i < campos.length; i++) {
                if (campos[i].equals("somaTotalFaturar")) {
                    O[i] = somaTotalFaturar.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                } else if (campos[i].equals("somaTotalFaturarDataRequisicao")) {
                    O[i] = somaTotalFaturarDataRequisicao.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                } else if (campos[i].equalsIgnoreCase("quantidadeDiasMes")) {
                    // Total number of days in the month, e.g. 30 for a 30-day month, not the
                    // number of days with activity.
                    O[i] = diaMaximo;
                } else if (campos[i].equals("somaTotalFaturado")) {
                    O[i] = somaTotalFaturado.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                } else if (campos[i].equals("somaValorTotalRequisicao")) {
                    O[i] = somaValorTotalRequisicao.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                } else if (campos[i].equals("somaTotalPagoRequisicao")) {
                    O[i] = somaTotalPagoRequisicao.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                } else if (campos[i].equals("somaValorTotalDesconto")) {
                    O[i] = somaValorTotalDesconto.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                } else if (campos[i].equals("somaValorTotalAcrescimo")) {
                    O[i] = somaValorTotalAcrescimo.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                } else if (campos[i].equals("somaValorAcumuladoMensalFaturar")) {
                    O[i] = somaValorAcumuladoMensalFaturar.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                } else if (campos[i].equals("somaTotalReceber")) {
                    O[i] = somaTotalReceber.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                } else if (campos[i].equals("somaTotalPagar")) {
                    O[i] = somaTotalPagar.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                } else if (campos[i].equals("somaRealRecebido")) {
                    O[i] = somaRealRecebido.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                } else if (campos[i].equals("somaRealPago")) {
                    O[i] = somaRealPago.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                } else if (campos[i].equals("somaTotalRequisicao")) {
                    O[i] = somaTotalRequisicao;
                } else if (campos[i].equals("somaTotalExame")) {
                    O[i] = somaTotalExame;
                } else if (campos[i].equals("somaExameRequisicao")) {
                    // Average exams per request, guarded against division by zero; e.g. 150 exams
                    // over 60 requests gives 2.5, and if either count is zero the value stays at
                    // zero.
                    if (somaTotalExame > 0 && somaTotalRequisicao > 0) {
                        somaExameRequisicao = somaExameRequisicao.add(BigDecimal.valueOf(somaTotalExame.doubleValue() / somaTotalRequisicao.doubleValue()));
                    }
                    O[i] = somaExameRequisicao.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                } else if (campos[i].equals("somaTotalPrevisto")) {
                    O[i] = somaTotalPrevisto.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                } else if (campos[i].equals("somaTotalReal")) {
                    O[i] = somaTotalReal.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                } else if (campos[i].equalsIgnoreCase("somaPrevisto")) {
                    // Expected result = amount to invoice + requisition totals + receivables due −
                    // payables due; e.g. 1000 + 500 + 200 − 300 = 1400.
                    somaPrevisto = somaPrevisto.add(somaTotalFaturar.add(somaValorTotalRequisicao.add(somaTotalReceber)).subtract(somaTotalPagar));
                    O[i] = somaPrevisto.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                } else if (campos[i].equalsIgnoreCase("somaReal")) {
                    // Actual result = invoiced + paid on requisitions + received − paid; e.g. 900
                    // + 400 + 150 − 250 = 1200.
                    somaReal = somaReal.add(somaTotalFaturado.add(somaTotalPagoRequisicao.add(somaRealRecebido))).subtract(somaRealPago);
                    O[i] = somaReal.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                } else if (campos[i].equalsIgnoreCase("somaTotalCustoSimplesExameHistorico")) {
                    O[i] = somaTotalCustoSimplesHistorico.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                } else if (campos[i].equalsIgnoreCase("somaTotalCustoSimplesExameAtual")) {
                    O[i] = somaTotalCustoSimplesAtual.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                }
            }

            // Added after the sort, as the final grid row.
            modelo.addLine(O);

            /**
             * impressão *
             */
            sql.delete(0, sql.length());
            // The layout XML is looked up by the access module code, appended as a plain number.
            sql.append("select rel_xml from relatoriosistema where rel_codigo = ");
            sql.append(this.getModuloAcesso());

            rs = Conexao.executeQuery(st, sql.toString());

            // Without a layout row, the grid built above is discarded and only a warning is shown.
            if (rs.next()) {
                // The printer comes from the local parameter impressoraRelatorio; the preview is
                // placed inside panelCentro.
                Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                gerador.setPai(this.panelCentro);
                gerador.setPreVisualizar(true);
                gerador.setZoomPreVisualizar(0.5f);
                // When the preview closes, the panel is cleared and printing is enabled again;
                // this is the only place the button is enabled after a successful run.
                gerador.setAcaoFechar(new Runnable() {
                    @Override
                    public void run() {
                        panelCentro.removeAll();
                        panelCentro.repaint();
                        habilitaBotaoImprimir(true);
                    }
                });

                // Variables passed to the layout are keyed by the filter names: the year text, the
                // month name and the branch description.
                Map<String, Object> var = new HashMap<>();
                var.put(this.FILTRO_ANO, this.getFiltroTexto(this.FILTRO_ANO));
                var.put(RelatorioResumoProducaoMensal.FILTRO_MES, MESES[this.getFiltroComboIndice(RelatorioResumoProducaoMensal.FILTRO_MES)]);
                // Runs the branch description query a second time, separate from the value placed
                // in the rows.
                var.put(RelatorioResumoProducaoMensal.FILTRO_FILIAL, this.getDescricaoFilial());
                gerador.executar(rs.getString("rel_xml"), modelo, var);
                panelCentro.revalidate();
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                this.habilitaBotaoImprimir(true);
            }

            // Reached only when nothing above threw; the catch path skips it.
            rs.close();

        } catch (Exception ex) {
            // Any failure while building or printing is shown with its stack trace, and the button
            // is enabled so the user can try again.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioResumoProducaoMensal");
            habilitaBotaoImprimir(true);
        }
        // Cleanup runs after both the success path and the catch path: splash, layout statement, a
        // garbage-collection request, then the normal cursor.
        this.apagarSplash(splashMensagem);
        Conexao.fecharStatement(st);
        System.gc();

        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Sums issued, non-cancelled invoices by day of emission: extras + collection fee + materials
     * + exams + exams × surcharge% / 100 − exams × discount% / 100; e.g. exams 1000, surcharge 10,
     * discount 5, others 0 gives 1050.
     */
    private HashMap<Integer, BigDecimal> getTotalFaturado() throws SQLException {
        HashMap<Integer, BigDecimal> totaisFaturados = new HashMap<>();

        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append(" select extract(day from  fat.fat_dtemis) as dia, sum(fat.fat_adicional + fat.fat_despcobranca + fat.fat_totalmateriais + fat.fat_totalexames ");
        sql.append("        + ((fat.fat_totalexames * fat.fat_percacrescimo) / 100)  - ( (fat.fat_totalexames * fat.fat_percdesconto) /100 )) as totalFaturado ");
        sql.append("   from fatura fat where fat.fil_codigo ").append(getCodFilial());
        // Year and month are compared against quoted literals built from the filters.
        sql.append("        and fat.fat_datacancelamento is null and extract(YEAR from  fat.fat_dtemis) = '").append(this.getAnoFiltro()).append("'");
        sql.append("        and extract(month from  fat.fat_dtemis) = '").append(this.getFiltroComboIndice(FILTRO_MES) + 1).append("'");
        sql.append(" group by fat.fat_dtemis ");

        ResultSet rs = Conexao.executeQuery(st, sql);
        while (rs.next()) {
            totaisFaturados.put(rs.getInt("dia"), rs.getBigDecimal("totalFaturado"));
        }

        return totaisFaturados;

    }

    /**
     * Retorna o somatório do total à faturar por dia.
     *
     * @param usarDataRequisicao se for true, usará a data da requisição, caso
     * contrário a data do faturamento.
     */
    private HashMap<Integer, BigDecimal> getTotalFaturar(boolean usarDataRequisicao) throws SQLException {
        // The database function Calculaprecototalexamerequisicao prices each unbilled requisition
        // item and the results are summed per day; the CASE uses the grouped-guide child exam and
        // material when a matching exam row exists through exg, otherwise the item's own exam from
        // w.
        HashMap<Integer, BigDecimal> totaisFaturar = new HashMap<>();

        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        // The day comes from req_data or req_dtfatura depending on the flag; the FROM and WHERE
        // parts added by geraSqlFaturarFaturado must use the same column.
        sql.append(" select extract(day from ").append(usarDataRequisicao ? "req.req_data" : "req.req_dtfatura").append(") as dia, Sum(CASE  WHEN exa.fil_codigo IS NOT NULL THEN Calculaprecototalexamerequisicao(a.fil_codigo, req.con_codigo, req.req_codigo, ");
        sql.append("      COALESCE(exg.exa_codfilho, exa.exa_codigo), COALESCE(exg.mco_codfilho, a.mco_codigo), false, true, true, a.exr_vlrchexame, ");
        sql.append("   		 a.exr_vlrch, a.exr_valorporte,a.exr_valorcusto,  a.exr_valoruco , a.exr_vlrbalcaoconvenio, ");
        sql.append("   		 false,  a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, con.con_precosdiferenciados ");
        sql.append("   		 ,con.con_reajuste, con.con_cobrmaterial,con.con_percpgtomaterial, con.con_percpgto , con.con_tpcalcfatu,con.con_tpcalcch, ");
        sql.append("   		 con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo,con.con_acrescimoporte,con.con_acrescimouco, con.con_descontoporte, ");
        // Decimal places and the rounding mode's ordinal are passed into the function as literals,
        // so the database rounds the same way the Java totals do.
        sql.append("   		 con.con_descontouco, con.con_valorch,").append(ParametrosGerais.getCasasPrecoExame()).append(",");
        sql.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", false,");
        sql.append(" 		  COALESCE(a.met_codigo, elm.met_codigo,  emc.met_codigo)) ELSE Calculaprecototalexamerequisicao(a.fil_codigo, req.con_codigo,  req.req_codigo, ");
        sql.append(" 				COALESCE(exg.exa_codfilho, w.exa_codigo), COALESCE(exg.mco_codfilho, a.mco_codigo), false, true, ");
        sql.append("   		 true,a.exr_vlrchexame , a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, false, a.exr_vlrmaterial, ");
        sql.append("   		 a.exr_vlrbalcaoconvenio,con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial,con.con_percpgto, con.con_tpcalcfatu, ");
        sql.append("   		 con.con_tpcalcch,con.con_perguntarpercbalcao, con.con_acrescimo ,con.con_bonus,con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, ");
        sql.append("   		 con.con_descontoporte, con.con_descontouco,con.con_valorch,").append(ParametrosGerais.getCasasPrecoExame()).append(",");
        sql.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", false, ");
        sql.append(" 				COALESCE(a.met_codigo, elm.met_codigo,emc.met_codigo))  END) AS totalFaturar ");

        // The flag decides which date column the day, the grouping and the year and month filter use.
        this.geraSqlFaturarFaturado(sql, usarDataRequisicao);
        // The statement stays open after this method returns; the map is keyed by day, and the
        // value is the summed price.
        ResultSet rs = Conexao.executeQuery(st, sql);
        while (rs.next()) {
            totaisFaturar.put(rs.getInt("dia"), rs.getBigDecimal("totalFaturar"));
        }

        return totaisFaturar;
    }

    /**
     * Appends the FROM, joins, WHERE and GROUP BY that follow getTotalFaturar's select list, which
     * uses the aliases a, req, con, exg, exa, elm, emc and w defined here, so the two must change
     * together.
     */
    private void geraSqlFaturarFaturado(StringBuilder sql, boolean usarDataRequisicao) {
        sql.append("  FROM examerequisicao AS a ");
        sql.append("       JOIN requisicao req ON a.req_codigo = req.req_codigo AND a.fil_codigo = req.fil_codigo ");
        sql.append("  LEFT JOIN convenios con ON req.con_codigo = con.con_codigo AND req.fil_codigo = con.fil_codigo ");
        sql.append("  LEFT JOIN examerequisicaoguiaagrupada exg ON a.fil_codigo = exg.fil_codigo AND a.req_codigo = exg.req_codigo AND a.exa_codigo = exg.exa_codigo AND a.mco_codigo = exg.mco_codigo ");
        sql.append("  LEFT JOIN exames exa ON exg.fil_codigo = exa.fil_codigo AND exg.exa_codfilho = exa.exa_codigo ");
        sql.append("  LEFT JOIN materialcoleta mco ON exg.fil_codigo = mco.fil_codigo  AND exg.mco_codfilho = mco.mco_codigo ");
        sql.append("  LEFT JOIN examematcoleta emc ON exg.fil_codigo = emc.fil_codigo AND exg.exa_codfilho = emc.exa_codigo AND exg.mco_codfilho = emc.mco_codigo ");
        sql.append("  LEFT JOIN examelayoutmetodo elm ON exg.fil_codigo = elm.fil_codigo AND exg.exa_codfilho = elm.exa_codigo AND exg.mco_codfilho = elm.mco_codigo AND con.lay_codigo = elm.lay_codigo AND a.met_codigo = elm.met_codigo ");
        sql.append("  LEFT JOIN detalhetabelapreco dtp ON exg.fil_codigo = dtp.fil_codigo AND exg.exa_codfilho = dtp.exa_codigo  AND exg.mco_codfilho = dtp.mco_codigo  AND con.tpe_codigo = dtp.tpe_codigo ");
        sql.append("  LEFT JOIN tabelaprecoexamesporte tpp ON dtp.fil_codigo = tpp.fil_codigo  AND dtp.tpe_codigo = tpp.tpe_codigo AND dtp.tpp_porte = tpp.tpp_porte ");
        sql.append("  LEFT JOIN tabelaprecoexames tpe ON con.fil_codigo = tpe.fil_codigo  AND con.tpe_codigo = tpe.tpe_codigo ");
        sql.append("  LEFT JOIN examematcoleta u  ON a.fil_codigo = u.fil_codigo AND a.exa_codigo = u.exa_codigo AND a.mco_codigo = u.mco_codigo ");
        sql.append("  LEFT JOIN materialcoleta v ON u.fil_codigo = v.fil_codigo AND u.mco_codigo = v.mco_codigo ");
        sql.append("  LEFT JOIN exames w  ON a.fil_codigo = w.fil_codigo AND a.exa_codigo = w.exa_codigo ");
        sql.append("  LEFT JOIN detalhetabelapreco dtp2 ON con.fil_codigo = dtp2.fil_codigo  AND con.tpe_codigo = dtp2.tpe_codigo AND a.exa_codigo = dtp2.exa_codigo AND a.mco_codigo = dtp2.mco_codigo ");
        sql.append(" WHERE ");
        // The year and month filter is applied to the same date column chosen for the day in the
        // select list.
        if (usarDataRequisicao) {
            sql.append("   extract(YEAR from  req.req_data) = ").append(this.getAnoFiltro());
            sql.append("   AND extract(month from  req.req_data) = ").append(this.getFiltroComboIndice(FILTRO_MES) + 1);
        } else {
            sql.append("   extract(YEAR from  req.req_dtfatura) = ").append(this.getAnoFiltro());
            sql.append("   AND extract(month from  req.req_dtfatura) = ").append(this.getFiltroComboIndice(FILTRO_MES) + 1);

        }
        // Keeps only items and requisitions not marked deleted, in the selected branches, whose
        // exr_datafatura is still null.
        sql.append("   AND a.exr_excluido = false ");
        sql.append("   AND req.req_excluida = false ");
        sql.append("   AND a.fil_codigo ").append(this.getCodFilial());
        sql.append("   AND a.exr_datafatura is null ");
        // With the requisition date, groups by the day expression; with the invoice date, groups
        // by the full req_dtfatura value.
        sql.append(" GROUP BY ").append(usarDataRequisicao ? "extract(day from req.req_data)" : "req.req_dtfatura").append(" ");
    }

    /**
     * Linear search for the "mesCod" entry in the given array, returning its index;
     * imprimirPressionado passes campos.
     */
    private int obterPosicao(Object[] O) {

        for (int i = 0; i <= O.length; i++) {
            if (O[i].equals("mesCod")) {
                return i;
            }
        }
        return 0;

    }

    /**
     * Null check so cleanup can be called whatever state the splash is in.
     */
    private void apagarSplash(SplashMensagem splashMensagem) {
        if (splashMensagem != null) {
            splashMensagem.apagar();
        }
    }

    /**
     * Retorna a descrição das filiais selecionadas
     */
    private String getDescricaoFilial() throws SQLException {
        // Joins the distinct descriptions of the selected branches with ", ", e.g. two branches
        // become "A, B"; the alias matches FILTRO_FILIAL so the read below finds it.
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append(" select array_to_string(array_agg(DISTINCT fil_descricao), ', ') as filtroFilial from filiais_postocoleta where fil_codigo ");
        sql.append(getCodFilial());

        ResultSet rs = Conexao.executeQuery(st, sql);
        // The aggregate always returns one row; with no matching branch, array_agg gives null, so
        // the returned string is null, not empty.
        if (rs.next()) {
            return rs.getString(FILTRO_FILIAL);
        } else {
            return "";
        }
    }

    /**
     * Retorna o valor realizado (recebido ou pago) por dia.
     */
    public HashMap<Integer, BigDecimal> getValorRealRecebidoPago(String tipoReceberpagarReceber) throws SQLException {
        // Sums settled titles by due date for the given type, "R" or "P": not cancelled, situation
        // "Q", positive value, and with at least one write-off whose situation is also "Q".
        HashMap<Integer, BigDecimal> totalRealRecebidoPago = new HashMap<>();

        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        // The CASE returns 0.0 for any sum that is not positive.
        sql.append(" select extract( day from rpg.rpg_vencimento) as dia, case when sum(rpg.rpg_valortotal) > 0.0 then sum(rpg.rpg_valortotal) else 0.0 end as valor  ");
        sql.append(" 	from receberpagar rpg  ");
        sql.append("  where DATE_PART('YEAR', rpg.rpg_vencimento) = '").append(this.getAnoFiltro()).append("'");
        sql.append(" 	  and extract( month from rpg.rpg_vencimento) ='").append(this.getFiltroComboIndice(FILTRO_MES) + 1).append("'");
        sql.append(" 	  and rpg.rpg_datacancelado is null ");
        sql.append(" 	  and rpg.rpg_tipo = '").append(tipoReceberpagarReceber).append("'");
        sql.append(" 	  and rpg.fil_codigo ").append(this.getCodFilial());
        sql.append("    and exists (select 1 from baixareceberpagar brp ");
        sql.append("   join baixa bxa on brp.fil_codigo = bxa.fil_codigo and brp.bxa_codigo = bxa.bxa_codigo ");
        sql.append("   where rpg.fil_codigo = brp.fil_codigo and rpg.rpg_codigo = brp.rpg_codigo ");
        sql.append("    and bxa.bxa_situacao ='").append("Q").append("')");
        sql.append("    and rpg.rpg_situacao = '").append("Q").append("'");
        sql.append("    and rpg.rpg_valortotal is not null ");
        sql.append("    and rpg.rpg_valortotal > 0.0 ");
        // Groups by the full due-date value, and each row is stored under its day number.
        sql.append(" group by  rpg.rpg_vencimento");

        ResultSet rs = Conexao.executeQuery(st, sql);
        while (rs.next()) {
            totalRealRecebidoPago.put(rs.getInt("dia"), rs.getBigDecimal("valor"));
        }

        return totalRealRecebidoPago;
    }

    /**
     * Same shape as getValorRealRecebidoPago but without the write-off check, and accepting
     * situations "A" and "Q", so it covers titles both open and settled that fall due in the
     * month.
     */
    public HashMap<Integer, BigDecimal> getValorReceberPagar(String pagarReceberTipo) throws SQLException {
        HashMap<Integer, BigDecimal> ValoresReceberPagar = new HashMap<>();

        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append(" select extract( day from rgp.rpg_vencimento) as dia, case when sum(rgp.rpg_valortotal) > 0.0 then sum(rgp.rpg_valortotal) else 0.0 end as valor from receberpagar as rgp ");
        sql.append(" 	where DATE_PART('YEAR', rgp.rpg_vencimento) = '").append(this.getAnoFiltro()).append("'");
        sql.append(" 	  and extract( month from rgp.rpg_vencimento) ='").append(this.getFiltroComboIndice(FILTRO_MES) + 1).append("'");
        sql.append(" 	  and rgp.rpg_datacancelado is null and rgp.rpg_valortotal is not null ");
        sql.append("    and rgp.rpg_valortotal > 0.0 and rgp.rpg_tipo = '").append(pagarReceberTipo).append("'");
        sql.append(" 	  and rgp.fil_codigo ").append(this.getCodFilial());
        sql.append("    and rgp.rpg_situacao in('");
        sql.append("A").append("','").append("Q").append("')");
        sql.append(" GROUP BY rgp.rpg_vencimento ");

        ResultSet rs = Conexao.executeQuery(st, sql);
        while (rs.next()) {
            ValoresReceberPagar.put(rs.getInt("dia"), rs.getBigDecimal("valor"));
        }

        return ValoresReceberPagar;
    }

    /**
     * Busca o total de requisições em uma data.
     */
    public HashMap<Integer, BigDecimal> getTotalRequisicao() throws SQLException {
        // Counts non-deleted requisitions per day of req_data in the selected branches, year and
        // month; grouping by the day expression gives at most one row per day.
        HashMap<Integer, BigDecimal> valoresTotaisRequisicao = new HashMap<>();

        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append(" select extract( day from a.req_data) as dia, count(*) as totalRequisicao ");
        sql.append("    from requisicao a ");
        sql.append("   where fil_codigo ").append(this.getCodFilial());
        sql.append("     and extract(year from a.req_data)= '").append(this.getAnoFiltro()).append("'");
        sql.append("     and extract(month from a.req_data) = '").append(this.getFiltroComboIndice(FILTRO_MES) + 1).append("'");
        sql.append("     and a.req_excluida = false ");
        sql.append("  group by extract(day from a.req_data) ");
        ResultSet rs = Conexao.executeQuery(st, sql);

        while (rs.next()) {
            valoresTotaisRequisicao.put(rs.getInt("dia"), rs.getBigDecimal("totalRequisicao"));
        }
        // Unlike some helpers, this one closes its result set and statement before returning.
        rs.close();
        Conexao.fecharStatement(st);
        return valoresTotaisRequisicao;
    }

    /**
     * Busca o total de exames em um data
     */
    public HashMap<Integer, BigDecimal> getTotalExame() throws SQLException {
        // Counts non-deleted exam items per day of exr_data, the item's own date, which can group
        // differently from the requisition date.
        HashMap<Integer, BigDecimal> valoresTotaisExames = new HashMap<>();

        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append("   select extract(day from exr_data) as dia, count(*) as totalExame ");
        sql.append("    from examerequisicao ");
        sql.append("   where fil_codigo ").append(this.getCodFilial());
        sql.append("     and extract(year from exr_data)= '").append(this.getAnoFiltro()).append("'");
        sql.append("     and extract(month from exr_data) = '").append(this.getFiltroComboIndice(FILTRO_MES) + 1).append("'");
        sql.append("     and exr_excluido = false ");
        sql.append("  group by extract(day from exr_data) ");
        ResultSet rs = Conexao.executeQuery(st, sql);

        while (rs.next()) {
            valoresTotaisExames.put(rs.getInt("dia"), rs.getBigDecimal("totalExame"));
        }

        rs.close();
        Conexao.fecharStatement(st);

        return valoresTotaisExames;
    }

    /**
     * Traz o valor somado do custo histórico e atual simples do exames por dia
     */
    public HashMap<Integer, ValorCustoExameProducaoMensal> geValorTotalCustoSimplesExame() throws SQLException {
        // Per day of exr_data, sums the item's stored simple cost (historical) and the current
        // simple cost from examematcoleta; the inner join drops items with no matching exam and
        // material row from both sums.
        HashMap<Integer, ValorCustoExameProducaoMensal> totalCusto = new HashMap<>();

        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append("   select extract(day from a.exr_data) as dia, SUM(a.exr_custosimples) as somaTotalCustoSimplesExameHistorico ");
        sql.append("        ,SUM(h.emc_custosimples) as somaTotalCustoSimplesExameAtual ");
        sql.append("    from examerequisicao a ");
        sql.append("    join examematcoleta h on a.fil_codigo = h.fil_codigo and a.exa_codigo = h.exa_codigo and a.mco_codigo = h.mco_codigo ");
        sql.append("   where a.fil_codigo ").append(this.getCodFilial());
        sql.append("     and extract(year from a.exr_data)= '").append(this.getAnoFiltro()).append("'");
        sql.append("     and extract(month from a.exr_data) = '").append(this.getFiltroComboIndice(RelatorioResumoProducaoMensal.FILTRO_MES) + 1).append("'");
        sql.append("     and a.exr_excluido = false ");
        sql.append("  group by a.exr_data ");

        ResultSet rs = Conexao.executeQuery(st, sql);

        while (rs.next()) {
            // Both sums are read with getInt before being stored in the holder.
            ValorCustoExameProducaoMensal custo = new ValorCustoExameProducaoMensal(rs.getInt("somaTotalCustoSimplesExameHistorico"), rs.getInt("somaTotalCustoSimplesExameAtual"));
            totalCusto.put(rs.getInt("dia"), custo);
        }

        rs.close();
        Conexao.fecharStatement(st);

        return totalCusto;
    }

    /**
     * Retorna a quantidade de dias com requisição no dia informado do mês.
     *
     * @param dia o dia do mês.
     */
    public Integer getDias(int dia) throws SQLException {
        // Counts distinct calendar dates with non-deleted requisitions for a fixed day, month and
        // year, so the result is 0 or 1, e.g. 1 if any requisition exists that day.
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append(" select Count(DISTINCT( Cast(req_data AS DATE) ))  AS  dias   ");
        sql.append("   from requisicao                                        ");
        sql.append("  where fil_codigo ").append(this.getCodFilial());
        sql.append("    and extract(year from req_data)= '").append(this.getAnoFiltro()).append("'");
        sql.append("    and extract(month from req_data) = '").append(this.getFiltroComboIndice(FILTRO_MES) + 1).append("'");
        sql.append("    and extract(day from req_data) = '").append(dia).append("'");
        sql.append("    and req_excluida = false                                           ");

        ResultSet rs = Conexao.executeQuery(st, sql);

        // count always returns one row, so the 0 below is only reached if the query returns
        // nothing.
        if (rs.next()) {
            return rs.getInt("dias");
        }

        return 0;
    }

    /**
     * Retorna o valor total das requisições por data
     */
    public HashMap<Integer, BigDecimal> getValorTotalRequisicao() throws SQLException {
        // Sums positive, non-null req_total of non-deleted requisitions by requisition date, in
        // the selected branches.
        HashMap<Integer, BigDecimal> totalRequisicao = new HashMap<>();

        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        // The null check in the CASE cannot trigger, because the WHERE clause already keeps only
        // positive totals.
        sql.append("    select Extract(day FROM a.req_data) as dia, case when Sum(a.req_total) is null then 0.0 else Sum(a.req_total) end  AS valorTotalRequisicao    ");
        sql.append("    from requisicao a                                 ");
        sql.append("    WHERE Extract(YEAR from  a.req_data) ='").append(this.getAnoFiltro()).append("'");
        sql.append("      AND Extract(month FROM a.req_data) = '").append(this.getFiltroComboIndice(FILTRO_MES) + 1).append("'");
        sql.append("      AND a.req_excluida = false                      ");
        sql.append("      AND a.fil_codigo ").append(getCodFilial());
        sql.append("      AND a.req_total is not null ");
        sql.append("      AND a.req_total > 0 ");
        sql.append("  group by a.req_data ");

        ResultSet rs = Conexao.executeQuery(st, sql);

        while (rs.next()) {
            totalRequisicao.put(rs.getInt("dia"), rs.getBigDecimal("valorTotalRequisicao"));
        }
        rs.close();
        Conexao.fecharStatement(st);
        return totalRequisicao;
    }

    /**
     * Retorna o valor total de pago por requisições
     */
    public HashMap<Integer, BigDecimal> getValorTotalPagoRequisicao() throws SQLException {
        // Sums positive amounts paid on non-deleted requisitions per day of req_data; the CASE
        // returns 0.0 for any sum that is not positive.
        HashMap<Integer, BigDecimal> totalPagoRequisicao = new HashMap<>();

        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append("  select Extract(day FROM a.req_data) as dia , case when Sum(a.req_totpago) > 0.0 then Sum(a.req_totpago) else 0.0 end AS totalPagoRequisicao    ");
        sql.append("     from requisicao a ");
        sql.append("     WHERE Extract(YEAR from  a.req_data) = '").append(this.getAnoFiltro()).append("'");
        sql.append("      AND Extract(month FROM a.req_data) = '").append(this.getFiltroComboIndice(FILTRO_MES) + 1).append("'");
        sql.append("      AND a.req_excluida = false ");
        sql.append("      and a.req_totpago is not null ");
        sql.append("      and a.req_totpago > 0.0 ");
        sql.append("      AND a.fil_codigo ").append(this.getCodFilial());
        sql.append("  group by a.req_data ");

        ResultSet rs = Conexao.executeQuery(st, sql);

        while (rs.next()) {
            totalPagoRequisicao.put(rs.getInt("dia"), rs.getBigDecimal("totalPagoRequisicao"));
        }
        rs.close();
        Conexao.fecharStatement(st);
        return totalPagoRequisicao;
    }

    /**
     * Retorno o valor total de desconto por requisições
     */
    public HashMap<Integer, BigDecimal> getValorTotalDesconto() throws SQLException {
        // Sums positive discount amounts per day of req_data, with the same filters as the other
        // requisition totals.
        HashMap<Integer, BigDecimal> totalDesconto = new HashMap<>();

        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append(" select Extract(day FROM a.req_data) as dia, case when Sum(a.req_vlrdesconto) > 0.0 then Sum(a.req_vlrdesconto) else 0.0 end AS valorTotalDesconto ");
        sql.append("     from requisicao a                                  ");
        sql.append("    WHERE Extract(YEAR from  a.req_data) = '").append(this.getAnoFiltro()).append("'");
        sql.append("      AND Extract(month FROM a.req_data) = '").append(this.getFiltroComboIndice(FILTRO_MES) + 1).append("'");
        sql.append("      AND a.req_excluida = false                       ");
        sql.append("      and a.req_vlrdesconto is not null ");
        sql.append("      and a.req_vlrdesconto > 0.0 ");
        sql.append("      AND a.fil_codigo ").append(this.getCodFilial());
        sql.append("  group by a.req_data ");

        ResultSet rs = Conexao.executeQuery(st, sql);

        while (rs.next()) {
            totalDesconto.put(rs.getInt("dia"), rs.getBigDecimal("valorTotalDesconto"));
        }
        rs.close();
        Conexao.fecharStatement(st);
        return totalDesconto;
    }

    /**
     * Retorna o valor total de acrescimo por requisições.
     */
    public HashMap<Integer, BigDecimal> getValorTotalAcrescimo() throws SQLException {
        // Sums positive surcharge amounts per day of req_data, with the same filters as the
        // discount query.
        HashMap<Integer, BigDecimal> totalAcrescimo = new HashMap<>();

        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append(" select Extract(day FROM a.req_data) as dia, case when Sum(a.req_vlracrescimo) > 0.0 then Sum(a.req_vlracrescimo) else 0.0 end AS valorTotalAcrescimo ");
        sql.append("     from requisicao a                                  ");
        sql.append("    WHERE Extract(YEAR from  a.req_data) = '").append(this.getAnoFiltro()).append("'");
        sql.append("      AND Extract(month FROM a.req_data) = '").append(this.getFiltroComboIndice(FILTRO_MES) + 1).append("'");
        sql.append("      AND a.req_excluida = false                       ");
        sql.append("      and a.req_vlracrescimo is not null ");
        sql.append("      and a.req_vlracrescimo > 0.0 ");
        sql.append("      AND a.fil_codigo ").append(this.getCodFilial());
        sql.append("  group by a.req_data ");

        ResultSet rs = Conexao.executeQuery(st, sql);

        while (rs.next()) {
            totalAcrescimo.put(rs.getInt("dia"), rs.getBigDecimal("valorTotalAcrescimo"));
        }
        rs.close();
        Conexao.fecharStatement(st);
        return totalAcrescimo;
    }

    /**
     * Retorna o valor acumulado a faturar por dia
     */
    public HashMap<Integer, BigDecimal> getValorAcumuladoMensalFaturar() throws SQLException {
        // Sums, per day of req_data, each non-deleted item's price from
        // calculaprecototalexamerequisicao, rounded to the configured places, for plans whose
        // con_cobrexame is false; a non-positive day sum becomes 0.0.
        HashMap<Integer, BigDecimal> totalAcumulado = new HashMap<>();

        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append("    select Extract(day from b.req_data) as dia, case when sum(round((calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo,");
        sql.append(" b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, false,");
        sql.append(" a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte,");
        sql.append(" a.exr_valorcusto, a.exr_valoruco,");
        // This argument is true when the item already has an invoice date or an invoicing user.
        sql.append(" a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL,");
        sql.append(" a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste,");
        sql.append(" d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch,");
        sql.append(" d.con_perguntarpercbalcao, d.con_acrescimo,");
        sql.append(" d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte,");
        sql.append(" d.con_descontouco, d.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame());
        sql.append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal());
        // The method-based pricing setting is passed in as a literal boolean.
        sql.append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false");
        sql.append(", a.met_codigo) + a.exr_vlrmaterial) - a.exr_vlrmaterial, ");
        sql.append(ParametrosGerais.getCasasPrecoExame()).append(")) > 0.0");
        // The same expression is repeated in the THEN branch, so any change to the pricing
        // arguments must be made in both places.
        sql.append("    then sum(round((calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo,");
        sql.append(" b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, false,");
        sql.append(" a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte,");
        sql.append(" a.exr_valorcusto, a.exr_valoruco,");
        sql.append(" a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL,");
        sql.append(" a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste,");
        sql.append(" d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch,");
        sql.append(" d.con_perguntarpercbalcao, d.con_acrescimo,");
        sql.append(" d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte,");
        sql.append(" d.con_descontouco, d.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame());
        sql.append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal());
        sql.append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false");
        sql.append(", a.met_codigo) + a.exr_vlrmaterial) - a.exr_vlrmaterial, ").append(ParametrosGerais.getCasasPrecoExame()).append("))");
        sql.append(" else 0.0 end as valorAcumuladoMensalFaturar ");
        sql.append("    from examerequisicao a ");
        sql.append("    join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo");
        sql.append("    left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo");
        sql.append("    left join convenios d on a.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo");
        sql.append("    left join examematcoleta e on a.mco_codigo = e.mco_codigo and a.fil_codigo = e.fil_codigo and c.exa_codigo = e.exa_codigo");
        sql.append("    left join examesetor es on a.fil_codigo = es.fil_codigo and a.exa_codigo = es.exa_codigo and es.ese_default = true");
        sql.append("    left join examematgrupo g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo");
        sql.append("    left join setores f on es.fil_codigo = f.fil_codigo and es.set_codigo = f.set_codigo");
        sql.append("    left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo");
        sql.append("    left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo");
        sql.append("    left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo");
        sql.append("    WHERE Extract(year from  b.req_data) = '").append(this.getAnoFiltro()).append("'");
        sql.append("      AND Extract(month from b.req_data) = '").append(this.getFiltroComboIndice(FILTRO_MES) + 1).append("'");
        sql.append("      AND b.req_excluida = false                       ");
        sql.append("      AND a.exr_excluido = false");
        // Although convenios is left-joined, this condition drops rows without a matching plan,
        // because a null never equals false.
        sql.append("      AND d.con_cobrexame = false");
        sql.append("      AND b.fil_codigo ").append(getCodFilial());
        sql.append("  group by b.req_data ");

        ResultSet rs = Conexao.executeQuery(st, sql);
        while (rs.next()) {
            totalAcumulado.put(rs.getInt("dia"), rs.getBigDecimal("valorAcumuladoMensalFaturar"));
        }
        rs.close();
        Conexao.fecharStatement(st);
        return totalAcumulado;
    }

    /**
     * Reconciled entries on current accounts: cco_tipo "C", situation "O" and a non-null
     * reconciliation mark; credits minus debits per day.
     */
    private Map<Integer, BigDecimal> getValorDiarioContasCorrenteConciliado() throws SQLException {
        String nomeRelatorio = "valorDiarioContasCorrenteConciliado";

        StringBuilder sql = new StringBuilder();
        StringBuilder sqlDebito = new StringBuilder();
        StringBuilder sqlCredito = new StringBuilder();

        sql.append(getSqlContas(nomeRelatorio));
        sql.append(" AND ccr.cco_tipo in('C')");
        sql.append(" AND lancto.lcx_situacao in('O')");
        sql.append(" AND lancto.lcx_conciliacao is not NULL");
        // The shared filter text is copied into both builders before each one adds its own
        // entry-type filter and grouping.
        sqlCredito.append(sql);
        sqlDebito.append(sql);
        sqlDebito.append(" AND lancto.lcx_tipo in ('").append("D").append("') ");
        sqlCredito.append(" AND lancto.lcx_tipo in ('").append("C").append("') ");
        sqlCredito.append(" group by dia");
        sqlDebito.append(" group by dia");

        // The alias nomeRelatorio is passed along so subtraiValores reads the same column the SQL
        // defines.
        return subtraiValores(sqlCredito, sqlDebito, nomeRelatorio);
    }

    /**
     * Same as the current-account variant but for cco_tipo "X", with the same situation and
     * reconciliation filters.
     */
    private Map<Integer, BigDecimal> getValorDiarioContasCaixaConciliado() throws SQLException {
        String nomeRelatorio = "valorDiarioContasCaixaConciliado";

        StringBuilder sql = new StringBuilder();
        StringBuilder sqlDebito = new StringBuilder();
        StringBuilder sqlCredito = new StringBuilder();

        sql.append(getSqlContas(nomeRelatorio));
        sql.append(" AND ccr.cco_tipo in('X')");
        sql.append(" AND lancto.lcx_situacao in('O')");
        sql.append(" AND lancto.lcx_conciliacao is not NULL");
        sqlCredito.append(sql);
        sqlDebito.append(sql);
        sqlDebito.append(" AND lancto.lcx_tipo in ('").append("D").append("') ");
        sqlCredito.append(" AND lancto.lcx_tipo in ('").append("C").append("') ");
        sqlCredito.append(" group by dia");
        sqlDebito.append(" group by dia");

        return subtraiValores(sqlCredito, sqlDebito, nomeRelatorio);
    }

    /**
     * All current-account entries of the month, with no situation or reconciliation filter;
     * credits minus debits per day.
     */
    private Map<Integer, BigDecimal> getValorDiarioContasCorrente() throws SQLException {
        String nomeRelatorio = "valorDiarioContasCorrente";
        StringBuilder sql = new StringBuilder();
        StringBuilder sqlDebito = new StringBuilder();
        StringBuilder sqlCredito = new StringBuilder();

        sql.append(getSqlContas(nomeRelatorio));
        sql.append(" AND ccr.cco_tipo in('C')");

        sqlCredito.append(sql);
        sqlDebito.append(sql);
        sqlDebito.append(" AND lancto.lcx_tipo in ('").append("D").append("') ");
        sqlCredito.append(" AND lancto.lcx_tipo in ('").append("C").append("') ");
        sqlCredito.append(" group by dia");
        sqlDebito.append(" group by dia");

        return subtraiValores(sqlCredito, sqlDebito, nomeRelatorio);
    }

    /**
     * All entries of the month on accounts with cco_tipo "X", with no situation or reconciliation
     * filter.
     */
    private Map<Integer, BigDecimal> getValorDiarioContasCaixa() throws SQLException {
        String nomeRelatorio = "valorDiarioContasCaixa";
        StringBuilder sql = new StringBuilder();
        StringBuilder sqlDebito = new StringBuilder();
        StringBuilder sqlCredito = new StringBuilder();

        sql.append(getSqlContas(nomeRelatorio));
        sql.append(" AND ccr.cco_tipo in('X')");

        sqlCredito.append(sql);
        sqlDebito.append(sql);
        sqlDebito.append(" AND lancto.lcx_tipo in ('").append("D").append("') ");
        sqlCredito.append(" AND lancto.lcx_tipo in ('").append("C").append("') ");
        sqlCredito.append(" group by dia");
        sqlDebito.append(" group by dia");

        return subtraiValores(sqlCredito, sqlDebito, nomeRelatorio);
    }

    /**
     * Base query for the four account methods: the day of lcx_datahora and the sum of lcx_valor
     * aliased as nomeRelatorio, filtered by year, month and branch; the callers add the account
     * type and entry type and group by dia.
     */
    private StringBuilder getSqlContas(String nomeRelatorio) {
        StringBuilder sql = new StringBuilder();

        sql.append(" select extract( day from lancto.lcx_datahora) as dia,");
        sql.append(" case");
        // A negative sum for a day becomes 0.0 before the credit and debit sums are combined.
        sql.append(" when sum(lcx_valor) >= 0.0  then  sum(lcx_valor)");
        sql.append(" else 0.0");
        sql.append(" end as ").append(nomeRelatorio);
        sql.append(" from lanctocaixa  as lancto");
        // contacorrente is left-joined, but the callers filter on ccr.cco_tipo, which drops
        // entries with no matching account.
        sql.append(" left join contacorrente as ccr on");
        sql.append(" lancto.fil_codigo = ccr.fil_codigo and");
        sql.append(" lancto.cco_reduzido  =  ccr.cco_reduzido  ");
        sql.append(" WHERE Extract(year from  lancto.lcx_datahora) =").append(this.getAnoFiltro());
        sql.append(" AND Extract(month from lancto.lcx_datahora) = ").append(this.getFiltroComboIndice(FILTRO_MES) + 1);
        sql.append(" AND lancto.fil_codigo ").append(getCodFilial());

        return sql;
    }

    /**
     * Two statements are needed because both result sets are read while open; credits fill the map
     * first, then each debit row subtracts from the same day's credit.
     */
    private Map<Integer, BigDecimal> subtraiValores(StringBuilder sqlCredito, StringBuilder sqlDebito, String nomeRelatorio) throws SQLException {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        ResultSet rsDebito = Conexao.executeQuery(st, sqlDebito);
        ResultSet rsCredito = Conexao.executeQuery(st2, sqlCredito);

        HashMap<Integer, BigDecimal> totalAcumulado = new HashMap<>();

        // Every credit day becomes a key; the value can be null if the aliased sum is null.
        while (rsCredito.next()) {
            totalAcumulado.put(rsCredito.getInt("dia"), rsCredito.getBigDecimal(nomeRelatorio));
        }

        // A debit day with no credit that day adds no key, so it shows as zero; e.g. credit 300
        // and debit 120 on day 5 give 180, a debit of 50 alone on day 6 gives nothing, and credit
        // 100 with debit 150 gives −50.
        while (rsDebito.next()) {
            for (Map.Entry<Integer, BigDecimal> credito : totalAcumulado.entrySet()) {
                // The int from the result set is compared with the unboxed Integer key.
                if (rsDebito.getInt("dia") == credito.getKey()) {
                    credito.setValue(credito.getValue().subtract(rsDebito.getBigDecimal(nomeRelatorio)));
                }
            }
        }

        rsCredito.close();
        rsDebito.close();
        Conexao.fecharStatement(st);
        Conexao.fecharStatement(st2);

        return totalAcumulado;
    }

    /**
     * Builds the SQL IN fragment from the selected branch codes, e.g. {"1", "3"} gives " in(1,
     * 3)"; with no selection the default branch alone is used.
     */
    private String getCodFilial() {
        StringBuilder retornoCod = new StringBuilder();
        String[] filiais = this.getSelecionadosFiltro(FILTRO_FILIAL, 0);

        // A null selection falls back to Variaveis.filialPadrao, so queries still restrict to one
        // branch.
        if (filiais == null) {
            filiais = new String[]{Variaveis.filialPadrao};
        }

        retornoCod.append(" in(");
        for (int i = 0; i < filiais.length; i++) {
            retornoCod.append(filiais[i]);
            if (i < filiais.length - 1) {
                retornoCod.append(", ");
            }
        }
        retornoCod.append(")");

        return retornoCod.toString();
    }

    /**
     * Trims and parses the year text; non-numeric text throws NumberFormatException.
     */
    private int getAnoFiltro() {
        return Integer.parseInt(this.getFiltroTexto(this.FILTRO_ANO).trim());
    }

    /**
     * Parsing as a long drops the leading zero, so the code used here and in the layout query is
     * 880401400.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0880401400");
    }

    /**
     * Configuration module code, one more than the access code.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0880401401");
    }

    /**
     * Turns null or blank-text values into Integer 0 and returns every other value unchanged.
     */
    private Object validarValor(Object valor) {
        return (valor == null || valor.toString().trim().isEmpty()) ? 0 : valor;
    }

}
