/*
 * Builds a twelve-month production and financial summary for a chosen year and set of branches,
 * then passes it to the report generator for preview. When the print action fires,
 * imprimirPressionado checks the year, walks the months and fills each column in campos by calling
 * a per-month query method. Every query method reads the year text through getFiltroTexto and the
 * branch list through getCodFilial, and builds its own SQL. Monetary results are added into
 * running totals, which become one extra totals row after the month rows. The grid model, a report
 * layout read from relatoriosistema and two filter parameters are then handed to Gerador, which
 * renders the preview inside panelCentro.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.swing.JOptionPane;

/**
 * Registers itself as its own print listener in the constructor, so the inherited print button
 * ends up calling imprimirPressionado below.
 */
public class RelatorioResumoProducaoAnual extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Filler written into any month-row column that no branch of the month loop recognises, such
     * as the soma columns and exameRequisicao.
     */
    private static final double VALOR_PADRAO = 0.0;
    /**
     * Number of month rows the main loop produces; month indexes run 0 to 11.
     */
    private static final int TOTAL_MESES = 12;
    /**
     * Key of the numeric year filter. The same key is reused as the name of the year parameter
     * handed to the report generator.
     */
    private final String FILTRO_ANO = "filtroData";
    private String[] ordem = {"Ano"};
    /**
     * Key of the branch filter. It is also a column name in campos and the name of the
     * branch-description parameter given to the report.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    /**
     * Static, so every instance shares one array and each constructor call replaces it. Column
     * order here defines the index of each value in the row arrays built by imprimirPressionado.
     */
    protected static String[] campos;

    public RelatorioResumoProducaoAnual() {
        // Columns meant for the totals row. The four valorMensalConta names carry no soma prefix,
        // so the month loop fills them per month, while the totals loop has no branch for them and
        // leaves them null there.
        String[] campoSoma = new String[]{"somaTotalReceber", "somaTotalPagar", "somaTotalExame", "somaDiaTrabalhado", "somaValorTotalRequisicao", "somaTotalPagoRequisicao", "somaValorTotalDesconto", "somaValorTotalAcrescimo", "somaValorAcumuladoMensalFaturar", "somaTotalFaturado", "somaTotalFaturar", "somaTotalFaturarDataRequisicao", "somaRealRecebido", "somaRealPago", "somaTotalRequisicao", "somaExameRequisicao", "somaTotalPrevisto", "somaTotalReal", "somaPrevisto", "somaReal", "somaTotalCustoSimplesExameHistorico", "somaTotalCustoSimplesExameAtual", "valorMensalContasCorrenteConciliado", "valorMensalContasCaixaConciliado", "valorMensalContasCorrente", "valorMensalContasCaixa"};
        // Per-month columns followed by the totals columns. mesCod holds the zero-based month
        // index used for ordering, and FILTRO_FILIAL holds the branch description repeated on
        // every month row.
        campos = ArraysUtil.concatenar(new String[]{"mes", "totalExame", "totalRequisicao", "diaTrabalhado", "totalFaturar", "totalFaturado", "totalFaturarDataRequisicao", "valorTotalRequisicao", "totalPagoRequisicao", "valorTotalDesconto", "valorTotalAcrescimo", "valorAcumuladoMensalFaturar", "totalReceber", "totalPagar", "realRecebido", "realPago", "mesCod", FILTRO_FILIAL, "totalCustoSimplesExameHistorico", "totalCustoSimplesExameAtual", "exameRequisicao"}, campoSoma);
        // Sets the title, description and preview image shown in the report's header bar.
        montaBarraDescricao("Resumo de produção anual", "Resumo de produção anual", "relatorios/rel_ger_analitico_producao_anual.jpg");
        adicionaRelatorioListener(this);
        // Branch picker backed by filiais_postocoleta. The codes selected in its first column are
        // what getCodFilial turns into the SQL IN list.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // Year filter limited to four digits. imprimirPressionado rejects an empty value or one
        // below 1900 before any query runs.
        adicionaFiltroNumero(FILTRO_ANO, "Ano:", 4);
        // Both module codes come from the static methods at the end of the class. The access code
        // also picks the report layout row read at print time.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        // Hands the full column list to the inherited configurator, so the report layout can bind
        // to any of these names.
        setCamposConfigurador(campos);
    }

    /**
     * Runs the whole report. It validates the year, builds twelve month rows plus one totals row,
     * loads the layout and opens the preview. On a validation failure, a missing layout or an
     * exception it calls habilitaBotaoImprimir(true). On success the button is re-enabled only by
     * the close action given to Gerador.
     */
    @Override
    public void imprimirPressionado() {
        // Running totals across the twelve months. Each of them feeds at most one cell of the
        // totals row.
        BigDecimal somaTotalReceber = BigDecimal.ZERO;
        BigDecimal somaTotalPagar = BigDecimal.ZERO;
        BigDecimal somaValorTotalRequisicao = BigDecimal.ZERO;
        BigDecimal somaTotalPagoRequisicao = BigDecimal.ZERO;
        BigDecimal somaValorTotalDesconto = BigDecimal.ZERO;
        BigDecimal somaValorTotalAcrescimo = BigDecimal.ZERO;
        BigDecimal somaValorAcumuladoMensalFaturar = BigDecimal.ZERO;
        BigDecimal somaTotalFaturado = BigDecimal.ZERO;
        BigDecimal somaTotalFaturar = BigDecimal.ZERO;
        BigDecimal somaTotalFaturarDataRequisicao = BigDecimal.ZERO;
        BigDecimal somaRealRecebido = BigDecimal.ZERO;
        BigDecimal somaRealPago = BigDecimal.ZERO;
        BigDecimal somaExameRequisicao = BigDecimal.ZERO;
        BigDecimal somaTotalPrevisto = BigDecimal.ZERO;
        BigDecimal somaTotalReal = BigDecimal.ZERO;
        BigDecimal somaPrevisto = BigDecimal.ZERO;
        BigDecimal somaReal = BigDecimal.ZERO;
        BigDecimal somaTotalCustoSimplesAtual = BigDecimal.ZERO;
        BigDecimal somaTotalCustoSimplesHistorico = BigDecimal.ZERO;
        // Stays empty when reading the branch description fails, so the month rows then carry an
        // empty branch text.
        String filial = "";
        // The two counts are kept as Integer because their queries return counts, not money. They
        // are also the inputs of the exams-per-request ratio.
        Integer somaTotalRequisicao = 0;
        Integer somaTotalExame = 0;
        // An absent or blank year stops the report. Focus moves to the year field and the print
        // button is enabled again, so the user can correct it and retry.
        if (getFiltroTexto(FILTRO_ANO) == null || getFiltroTexto(FILTRO_ANO).trim().isEmpty()) {
            requisitaFocoComponente(FILTRO_ANO);
            Funcoes.mensagem(this, "O ano deve ser informado.", JOptionPane.WARNING_MESSAGE);
            habilitaBotaoImprimir(true);
        } else {
            if (getFiltroTexto(FILTRO_ANO) != null && !getFiltroTexto(FILTRO_ANO).trim().isEmpty()) {
                // The year text is parsed here only for the range check; every query method later
                // re-reads it as text and places it in its SQL.
                Integer ano = Integer.parseInt(getFiltroTexto(FILTRO_ANO));
                // Years before 1900 are refused with a warning and an early return, which skips
                // the cursor, statement and splash handling below.
                if (ano < 1900) {
                    Funcoes.mensagem(this, "O valor do ano não deve ser menor que 1900.", JOptionPane.WARNING_MESSAGE);
                    habilitaBotaoImprimir(true);
                    return;
                }
            }
            try {
                // Fetched once, before the month loop, and copied into every month row. It is
                // fetched again later for the report parameter.
                filial = getDescricaoFilial();
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "RelatorioResumoProducaoAnual");
            }
            // The wait cursor is set before any query runs and is reset after the cleanup steps at
            // the end of the else branch.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // This statement is used only for the layout lookup. Each query helper opens its own
            // statement through Conexao.getStatement.
            Statement st = Conexao.getStatement();
            SplashMensagem splashMensagem = SplashMensagem.getInstancia(this);
            try {
                StringBuilder sql = new StringBuilder();
                // The model's columns follow campos, so findColumn below can locate columns by
                // name.
                ModeloGridTable modelo = new ModeloGridTable(campos);
                ResultSet rs = null;
                Object[] linha;
                BigDecimal valor;
                Integer[] custos;
                BigDecimal valorHistorico;
                BigDecimal valorAtual;
                // Records every month index that received a row in the main loop.
                Set<Integer> mesEncontrado = new HashSet<>();
                splashMensagem.mostrar("");
                // mesConsulta is zero-based for MESES_ANO and mesCod, while every query receives
                // mesConsulta + 1, because SQL extract(month) yields 1 to 12. For example, index 0
                // labels the first month and queries month 1.
                for (int mesConsulta = 0; mesConsulta <= TOTAL_MESES - 1; mesConsulta++) {
                    splashMensagem.setText("Processando mês de " + ConstantesGerais.MESES_ANO[mesConsulta] + " de " + getFiltroTexto(FILTRO_ANO));
                    // A fresh array for each month, sized to campos, so unfilled cells start as
                    // null until a branch or the default branch writes them.
                    linha = new Object[campos.length];
                    // Values are chosen by column name, not by position, so reordering campos
                    // changes where a value lands but not which query fills it.
                    for (int i = 0; i < campos.length; i++) {
                        if (campos[i].equalsIgnoreCase("totalReceber")) {
                            // Type code R is used for the totalReceber column and P for
                            // totalPagar; both go through getValorReceberPagar, which includes
                            // rows in situations A and Q.
                            valor = getValorReceberPagar(mesConsulta + 1, "R");
                            somaTotalReceber = somaTotalReceber.add(valor);
                            linha[i] = valor;
                        } else if (campos[i].equalsIgnoreCase("totalPagar")) {
                            valor = getValorReceberPagar(mesConsulta + 1, "P");
                            somaTotalPagar = somaTotalPagar.add(valor);
                            linha[i] = valor;
                        } else if (campos[i].equalsIgnoreCase("mes")) {
                            linha[i] = ConstantesGerais.MESES_ANO[mesConsulta];
                        } else if (campos[i].equalsIgnoreCase("totalRequisicao")) {
                            // The count is added to somaTotalRequisicao before validarValor runs.
                            // This relies on the query helper always returning a number.
                            Integer valor2 = getTotalRequisicao(mesConsulta + 1);
                            somaTotalRequisicao += valor2;
                            linha[i] = validarValor(valor2);
                        } else if (campos[i].equalsIgnoreCase("totalExame")) {
                            Integer valor2 = getTotalExame(mesConsulta + 1);
                            somaTotalExame += valor2;
                            linha[i] = validarValor(valor2);
                        } else if (campos[i].equalsIgnoreCase("diaTrabalhado")) {
                            // The number of distinct working days is shown per month but never
                            // added to a total, so somaDiaTrabalhado receives no value in the
                            // totals row.
                            Integer valor2 = getDiaTrabalhado(mesConsulta + 1);
                            linha[i] = valor2;
                        } else if (campos[i].equalsIgnoreCase("valorTotalRequisicao")) {
                            valor = getValorTotalRequisicao(mesConsulta + 1);
                            // A null from the query is turned into zero, so the add below never
                            // receives null.
                            if (valor == null) {
                                valor = BigDecimal.ZERO;
                            }
                            // Each addition is rescaled to the exam-price decimal places and
                            // rounding mode from ParametrosGerais. With two places, adding 10.005
                            // to 0.00 would be rounded by that mode to two decimals before the
                            // next month is added.
                            somaValorTotalRequisicao = somaValorTotalRequisicao.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                            linha[i] = valor;
                        } else if (campos[i].equalsIgnoreCase("totalPagoRequisicao")) {
                            valor = getValorTotalPagoRequisicao(mesConsulta + 1);
                            if (valor == null) {
                                valor = BigDecimal.ZERO;
                            }
                            somaTotalPagoRequisicao = somaTotalPagoRequisicao.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                            linha[i] = valor;
                        } else if (campos[i].equalsIgnoreCase("valorTotalDesconto")) {
                            valor = getValorTotalDesconto(mesConsulta + 1);
                            if (valor == null) {
                                valor = BigDecimal.ZERO;
                            }
                            somaValorTotalDesconto = somaValorTotalDesconto.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                            linha[i] = valor;
                        } else if (campos[i].equalsIgnoreCase("valorTotalAcrescimo")) {
                            valor = getValorTotalAcrescimo(mesConsulta + 1);
                            if (valor == null) {
                                valor = BigDecimal.ZERO;
                            }
                            somaValorTotalAcrescimo = somaValorTotalAcrescimo.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                            linha[i] = valor;
                        } else if (campos[i].equalsIgnoreCase("valorAcumuladoMensalFaturar")) {
                            valor = getValorAcumuladoMensalFaturar(mesConsulta + 1);
                            if (valor == null) {
                                valor = BigDecimal.ZERO;
                            }
                            somaValorAcumuladoMensalFaturar = somaValorAcumuladoMensalFaturar.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                            linha[i] = valor;
                        } else if (campos[i].equalsIgnoreCase("totalFaturado")) {
                            valor = getTotalFaturado(mesConsulta + 1);
                            if (valor == null) {
                                valor = BigDecimal.ZERO;
                            }
                            // validarValor returns the same object for a non-null value, so this
                            // cast succeeds only because null was replaced by BigDecimal.ZERO just
                            // above.
                            valor = (BigDecimal) validarValor(valor);
                            somaTotalFaturado = somaTotalFaturado.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                            linha[i] = valor;
                        } else if (campos[i].equalsIgnoreCase("totalFaturar")) {
                            // The false flag makes getTotalFaturar filter exams by the request's
                            // invoice date (req_dtfatura). The next branch passes true to filter
                            // by the request date instead.
                            valor = getTotalFaturar(mesConsulta + 1, false);
                            if (valor == null) {
                                valor = BigDecimal.ZERO;
                            }
                            somaTotalFaturar = somaTotalFaturar.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                            linha[i] = valor;
                        } else if (campos[i].equalsIgnoreCase("totalFaturarDataRequisicao")) {
                            valor = getTotalFaturar(mesConsulta + 1, true);
                            if (valor == null) {
                                valor = BigDecimal.ZERO;
                            }
                            somaTotalFaturarDataRequisicao = somaTotalFaturarDataRequisicao.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                            linha[i] = valor;
                        } else if (campos[i].contains("totalCustoSimplesExameHistorico")) {
                            custos = geValorTotalCustoSimplesExame(mesConsulta + 1);
                            // A null array from the helper falls back to zero for both values.
                            // Each Integer is wrapped in a BigDecimal so it can join the rounded
                            // running totals.
                            valorHistorico = custos == null ? BigDecimal.ZERO : new BigDecimal(custos[0]);
                            valorAtual = custos == null ? BigDecimal.ZERO : new BigDecimal(custos[1]);
                            somaTotalCustoSimplesHistorico = somaTotalCustoSimplesHistorico.add(valorHistorico).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                            somaTotalCustoSimplesAtual = somaTotalCustoSimplesAtual.add(valorAtual).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                            // The current-cost column is filled from this branch. That is why the
                            // totalCustoSimplesExameAtual branch further down does nothing.
                            linha[modelo.findColumn("totalCustoSimplesExameAtual")] = valorAtual;
                            linha[i] = valorHistorico;
                        } else if (campos[i].equalsIgnoreCase("realRecebido")) {
                            // Only settled titles are counted here, as enforced by
                            // getValorRealRecebidoPago, whereas totalReceber above counts both
                            // open and settled titles.
                            valor = getValorRealRecebidoPago(mesConsulta + 1, "R");
                            if (valor == null) {
                                valor = BigDecimal.ZERO;
                            }
                            somaRealRecebido = somaRealRecebido.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                            linha[i] = valor;
                        } else if (campos[i].equalsIgnoreCase("realPago")) {
                            valor = getValorRealRecebidoPago(mesConsulta + 1, "P");
                            if (valor == null) {
                                valor = BigDecimal.ZERO;
                            }
                            somaRealPago = somaRealPago.add(valor).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                            linha[i] = valor;
                        } else if (campos[i].equalsIgnoreCase("valorMensalContasCorrenteConciliado")) {
                            // The four account-balance columns are filled per month only; none is
                            // added to a running total, so their totals-row cells stay null.
                            valor = getvalorMensalContasCorrenteConciliado(mesConsulta + 1);
                            if (valor == null) {
                                valor = BigDecimal.ZERO;
                            }
                            linha[i] = valor;
                        } else if (campos[i].equalsIgnoreCase("valorMensalContasCaixaConciliado")) {
                            valor = getvalorMensalContasCaixaConciliado(mesConsulta + 1);
                            if (valor == null) {
                                valor = BigDecimal.ZERO;
                            }
                            linha[i] = valor;
                        } else if (campos[i].equalsIgnoreCase("valorMensalContasCorrente")) {
                            valor = getvalorMensalContasCorrente(mesConsulta + 1);
                            if (valor == null) {
                                valor = BigDecimal.ZERO;
                            }
                            linha[i] = valor;
                        } else if (campos[i].equalsIgnoreCase("valorMensalContasCaixa")) {
                            valor = getvalorMensalContasCaixa(mesConsulta + 1);
                            if (valor == null) {
                                valor = BigDecimal.ZERO;
                            }
                            linha[i] = valor;
                        } else if (campos[i].equals("totalCustoSimplesExameAtual")) {
                            // Filled by the totalCustoSimplesExameHistorico branch.
                        } else if (campos[i].equals(FILTRO_FILIAL)) {
                            // Every month row carries the same branch description fetched before
                            // the loop.
                            linha[i] = filial;
                        } else {
                            // Any other column gets 0.0, a Double, while the matched money columns
                            // hold BigDecimal and the counts hold Integer.
                            linha[i] = VALOR_PADRAO;
                        }
                    }
                    // Writes the zero-based month index into the mesCod cell, which the sort below
                    // uses to restore month order.
                    linha[obterPosicao(campos)] = mesConsulta;
                    mesEncontrado.add(mesConsulta);
                    modelo.addLine(linha);
                }

                for (int m = 0; m < ConstantesGerais.MESES_ANO.length; m++) {
                    if (!mesEncontrado.contains(m)) {
                        linha = new Object[campos.length];
                        for (int i = 0; i < campos.length; i++) {
                            if (campos[i].equals("mes")) {
                                linha[i] = ConstantesGerais.MESES_ANO[m];
                            } else if (!campos[i].equals(FILTRO_FILIAL)) {
                                linha[i] = VALOR_PADRAO;
                            } else {
                                linha[i] = VALOR_PADRAO;
                            }
                        }
                        linha[obterPosicao(campos)] = m;
                        modelo.addLine(linha);
                    }
                }
                // Orders the month rows by mesCod. It runs before the totals row is added, so that
                // row is not part of the sort and is added after the month rows.
                modelo.ordenarColuna(modelo.findColumn("mesCod"));
                // Only the soma columns with a branch below are set. Every other cell of this row,
                // including mes, stays null.
                Object[] linhaSomaTotal = new Object[campos.length];
                for (int i = 0; i < campos.length; i++) {
                    if (campos[i].equals("somaTotalFaturar")) {
                        linhaSomaTotal[i] = somaTotalFaturar.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    } else if (campos[i].equals("somaTotalFaturarDataRequisicao")) {
                        linhaSomaTotal[i] = somaTotalFaturarDataRequisicao.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    } else if (campos[i].equals("somaTotalFaturado")) {
                        linhaSomaTotal[i] = somaTotalFaturado.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    } else if (campos[i].equals("somaValorTotalRequisicao")) {
                        linhaSomaTotal[i] = somaValorTotalRequisicao.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    } else if (campos[i].equals("somaTotalPagoRequisicao")) {
                        linhaSomaTotal[i] = somaTotalPagoRequisicao.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    } else if (campos[i].equals("somaValorTotalDesconto")) {
                        linhaSomaTotal[i] = somaValorTotalDesconto.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    } else if (campos[i].equals("somaValorTotalAcrescimo")) {
                        linhaSomaTotal[i] = somaValorTotalAcrescimo.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    } else if (campos[i].equals("somaValorAcumuladoMensalFaturar")) {
                        linhaSomaTotal[i] = somaValorAcumuladoMensalFaturar.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    } else if (campos[i].equals("somaTotalReceber")) {
                        linhaSomaTotal[i] = somaTotalReceber.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    } else if (campos[i].equals("somaTotalPagar")) {
                        linhaSomaTotal[i] = somaTotalPagar.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    } else if (campos[i].equals("somaRealRecebido")) {
                        linhaSomaTotal[i] = somaRealRecebido.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    } else if (campos[i].equals("somaRealPago")) {
                        linhaSomaTotal[i] = somaRealPago.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    } else if (campos[i].equals("somaTotalRequisicao")) {
                        linhaSomaTotal[i] = somaTotalRequisicao;
                    } else if (campos[i].equals("somaTotalExame")) {
                        linhaSomaTotal[i] = somaTotalExame;
                    } else if (campos[i].equals("somaExameRequisicao")) {
                        // Average exams per request for the year, computed only when both counts
                        // are positive, so there is no division by zero. For example, 300 exams
                        // over 120 requests gives 2.5. Otherwise the cell shows zero.
                        if (somaTotalExame > 0 && somaTotalRequisicao > 0) {
                            somaExameRequisicao = somaExameRequisicao.add(BigDecimal.valueOf((double) somaTotalExame / somaTotalRequisicao));
                        }
                        linhaSomaTotal[i] = somaExameRequisicao.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    } else if (campos[i].equals("somaTotalPrevisto")) {
                        linhaSomaTotal[i] = somaTotalPrevisto.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    } else if (campos[i].equals("somaTotalReal")) {
                        linhaSomaTotal[i] = somaTotalReal.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    } else if (campos[i].equalsIgnoreCase("somaPrevisto")) {
                        // Expected result: amount still to invoice plus request value plus
                        // receivables, minus payables. With 1000 to invoice, 500 in requests, 200
                        // receivable and 300 payable, the cell shows 1400.
                        somaPrevisto = somaPrevisto.add(
                                somaTotalFaturar
                                        .add(somaValorTotalRequisicao.add(somaTotalReceber))
                                        .subtract(somaTotalPagar)
                        );
                        linhaSomaTotal[i] = somaPrevisto.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    } else if (campos[i].equalsIgnoreCase("somaReal")) {
                        // Realised result: invoiced amount plus amount paid on requests plus
                        // amount received, minus amount paid out. With 800, 400, 150 and 250, the
                        // cell shows 1100.
                        somaReal = somaReal.add(
                                somaTotalFaturado
                                        .add(somaTotalPagoRequisicao.add(somaRealRecebido)))
                                        .subtract(somaRealPago);
                        linhaSomaTotal[i] = somaReal.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    } else if (campos[i].equalsIgnoreCase("somaTotalCustoSimplesExameHistorico")) {
                        linhaSomaTotal[i] = somaTotalCustoSimplesHistorico.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    } else if (campos[i].equalsIgnoreCase("somaTotalCustoSimplesExameAtual")) {
                        linhaSomaTotal[i] = somaTotalCustoSimplesAtual.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    }
                }
                // The totals row is added as the final line of the model.
                modelo.addLine(linhaSomaTotal);
                sql.delete(0, sql.length());
                // The report layout is stored as XML in relatoriosistema, keyed by the same access
                // code returned by getModuloAcesso.
                sql.append("select rel_xml from relatoriosistema where rel_codigo = ");
                sql.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, sql.toString());
                if (rs.next()) {
                    // The printer comes from a local parameter. The preview is drawn into
                    // panelCentro at half zoom.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5F);
                    // When the preview is closed, the panel is cleared and the print button is
                    // enabled again. Until then the button stays as the framework left it.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    // The parameter keys are the filter keys, so the layout reads the year text
                    // under filtroData and the branch description under filtroFilial.
                    Map<String, Object> parametros = new HashMap<>();
                    parametros.put(FILTRO_ANO, getFiltroTexto(FILTRO_ANO));
                    parametros.put(FILTRO_FILIAL, getDescricaoFilial());
                    // The layout XML, the filled model and the parameter map are passed to the
                    // generator together; revalidate then makes the panel lay out the new preview.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                    panelCentro.revalidate();
                } else {
                    // Reached when no layout row exists for the access code. The month data
                    // already computed is discarded.
                    Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                    habilitaBotaoImprimir(true);
                }
                rs.close();
            } catch (Exception ex) {
                // Any failure while querying or building the report is shown through ErrorLogger,
                // and the button is enabled again so the user can retry.
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioResumoProducaoAnual");
                habilitaBotaoImprimir(true);
            }
            // These steps sit after the try/catch and not in a finally block. Because the catch
            // takes every Exception, they run whether the report succeeded or failed.
            apagarSplash(splashMensagem);
            Conexao.fecharStatement(st);
            System.gc();
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Sum of invoice totals issued in the given year and month for the selected branches, leaving
     * out cancelled invoices. SUM over no rows gives SQL NULL, which reaches the caller as null;
     * the caller turns that into zero.
     */
    private BigDecimal getTotalFaturado(int mesConsulta) throws SQLException {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        // Per invoice: additional amount plus collection cost plus materials plus exams, plus the
        // surcharge percentage of exams, minus the discount percentage of exams. With exams of
        // 200, 10% surcharge and 5% discount, the exam part is 200 + 20 - 10 = 210.
        sql.append(" select sum(fat.fat_adicional + fat.fat_despcobranca + fat.fat_totalmateriais + fat.fat_totalexames ");
        sql.append("        + ((fat.fat_totalexames * fat.fat_percacrescimo) / 100)  - ( (fat.fat_totalexames * fat.fat_percdesconto) /100 )) as totalFaturado ");
        sql.append("   from fatura fat where fat.fil_codigo ").append(getCodFilial());
        sql.append("        and fat.fat_datacancelamento is null and extract(YEAR from  fat.fat_dtemis) = '").append(getFiltroTexto(FILTRO_ANO)).append("'");
        sql.append("        and extract(month from  fat.fat_dtemis) = '").append(mesConsulta).append("'");
        ResultSet rs = Conexao.executeQuery(st, sql);
        // An aggregate query without GROUP BY returns exactly one row, so the else branch does not
        // occur; a null sum is handled by the caller.
        if (rs.next()) {
            return rs.getBigDecimal("totalFaturado");
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Sum of database-calculated prices for exam lines not yet invoiced in the given month. The
     * usarDataRequisicao flag chooses whether the month comes from the request date or from the
     * request's invoice date. The column list is built here and the FROM and WHERE come from
     * geraSqlFaturarFaturado.
     */
    private BigDecimal getTotalFaturar(int mesConsulta, boolean usarDataRequisicao) throws SQLException {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        // The CASE takes its first branch when the grouped-guide exam join found an exam row, and
        // then prices the child exam. Otherwise it prices the exam joined directly from the line
        // (alias w). Either branch falls back from the grouped child material to the line's own
        // material.
        sql.append(" select Sum(CASE  WHEN exa.fil_codigo IS NOT NULL THEN Calculaprecototalexamerequisicao(a.fil_codigo, req.con_codigo, req.req_codigo, ");
        sql.append("      COALESCE(exg.exa_codfilho, exa.exa_codigo), COALESCE(exg.mco_codfilho, a.mco_codigo), false, true, true, a.exr_vlrchexame, ");
        sql.append("   \t\t a.exr_vlrch, a.exr_valorporte,a.exr_valorcusto,  a.exr_valoruco , a.exr_vlrbalcaoconvenio, ");
        sql.append("   \t\t false,  a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, con.con_precosdiferenciados ");
        sql.append("   \t\t ,con.con_reajuste, con.con_cobrmaterial,con.con_percpgtomaterial, con.con_percpgto , con.con_tpcalcfatu,con.con_tpcalcch, ");
        sql.append("   \t\t con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo,con.con_acrescimoporte,con.con_acrescimouco, con.con_descontoporte, ");
        // The exam-price decimal places and the ordinal of the rounding mode are written into the
        // SQL as literal arguments of the database pricing function.
        sql.append("   \t\t con.con_descontouco, con.con_valorch,").append(ParametrosGerais.getCasasPrecoExame()).append(",");
        sql.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", false,");
        sql.append(" \t\t  COALESCE(a.met_codigo, elm.met_codigo,  emc.met_codigo)) ELSE Calculaprecototalexamerequisicao(a.fil_codigo, req.con_codigo,  req.req_codigo, ");
        sql.append(" \t\t\tCOALESCE(exg.exa_codfilho, w.exa_codigo), COALESCE(exg.mco_codfilho, a.mco_codigo), false, true, ");
        sql.append("   \t\t true,a.exr_vlrchexame , a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, false, a.exr_vlrmaterial, ");
        sql.append("   \t\t a.exr_vlrbalcaoconvenio,con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial,con.con_percpgto, con.con_tpcalcfatu, ");
        sql.append("   \t\t con.con_tpcalcch,con.con_perguntarpercbalcao, con.con_acrescimo ,con.con_bonus,con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, ");
        sql.append("   \t\t con.con_descontoporte, con.con_descontouco,con.con_valorch,").append(ParametrosGerais.getCasasPrecoExame());
        sql.append(",").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", false, ");
        // The method code passed to the pricing function is the line's own method, then the layout
        // method, then the exam-material method, whichever is first non-null.
        sql.append(" \t\t\tCOALESCE(a.met_codigo, elm.met_codigo,emc.met_codigo))  END) AS totalFaturar ");
        // Must be called after the column list is built, because it appends the FROM clause and
        // the WHERE clause to the same builder.
        geraSqlFaturarFaturado(mesConsulta, sql, usarDataRequisicao);
        ResultSet rs = Conexao.executeQuery(st, sql);
        if (rs.next()) {
            return rs.getBigDecimal("totalFaturar");
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Appends the FROM, the joins and the WHERE clause shared by getTotalFaturar. Exam lines and
     * their request are required; every other table is optional.
     */
    private void geraSqlFaturarFaturado(int mesConsulta, StringBuilder sql, boolean usarDataRequisicao) {
        sql.append("  FROM examerequisicao AS a ");
        sql.append("       JOIN requisicao req ON a.req_codigo = req.req_codigo AND a.fil_codigo = req.fil_codigo ");
        sql.append("  LEFT JOIN convenios con ON req.con_codigo = con.con_codigo AND req.fil_codigo = con.fil_codigo ");
        // The grouped-guide row drives the joins for exa, mco, emc, elm, dtp and tpp, so those
        // aliases only match for lines that have a grouped-guide entry.
        sql.append("  LEFT JOIN examerequisicaoguiaagrupada exg ON a.fil_codigo = exg.fil_codigo AND a.req_codigo = exg.req_codigo AND a.exa_codigo = exg.exa_codigo AND a.mco_codigo = exg.mco_codigo ");
        sql.append("  LEFT JOIN exames exa ON exg.fil_codigo = exa.fil_codigo AND exg.exa_codfilho = exa.exa_codigo ");
        sql.append("  LEFT JOIN materialcoleta mco ON exg.fil_codigo = mco.fil_codigo  AND exg.mco_codfilho = mco.mco_codigo ");
        sql.append("  LEFT JOIN examematcoleta emc ON exg.fil_codigo = emc.fil_codigo AND exg.exa_codfilho = emc.exa_codigo AND exg.mco_codfilho = emc.mco_codigo ");
        sql.append("  LEFT JOIN examelayoutmetodo elm ON exg.fil_codigo = elm.fil_codigo AND exg.exa_codfilho = elm.exa_codigo AND exg.mco_codfilho = elm.mco_codigo AND con.lay_codigo = elm.lay_codigo AND a.met_codigo = elm.met_codigo ");
        sql.append("  LEFT JOIN detalhetabelapreco dtp ON exg.fil_codigo = dtp.fil_codigo AND exg.exa_codfilho = dtp.exa_codigo  AND exg.mco_codfilho = dtp.mco_codigo  AND con.tpe_codigo = dtp.tpe_codigo ");
        sql.append("  LEFT JOIN tabelaprecoexamesporte tpp ON dtp.fil_codigo = tpp.fil_codigo  AND dtp.tpe_codigo = tpp.tpe_codigo AND dtp.tpp_porte = tpp.tpp_porte ");
        sql.append("  LEFT JOIN tabelaprecoexames tpe ON con.fil_codigo = tpe.fil_codigo  AND con.tpe_codigo = tpe.tpe_codigo ");
        // These joins go straight from the exam line to its exam-material, material and exam rows;
        // alias w is the fallback exam used in the ELSE branch of the pricing CASE.
        sql.append("  LEFT JOIN examematcoleta u  ON a.fil_codigo = u.fil_codigo AND a.exa_codigo = u.exa_codigo AND a.mco_codigo = u.mco_codigo ");
        sql.append("  LEFT JOIN materialcoleta v ON u.fil_codigo = v.fil_codigo AND u.mco_codigo = v.mco_codigo ");
        sql.append("  LEFT JOIN exames w  ON a.fil_codigo = w.fil_codigo AND a.exa_codigo = w.exa_codigo ");
        sql.append("  LEFT JOIN detalhetabelapreco dtp2 ON con.fil_codigo = dtp2.fil_codigo  AND con.tpe_codigo = dtp2.tpe_codigo AND a.exa_codigo = dtp2.exa_codigo AND a.mco_codigo = dtp2.mco_codigo ");
        sql.append(" WHERE ");
        // The year and month conditions use either req_data or req_dtfatura. The year text and the
        // month number are written unquoted as numeric literals.
        if (usarDataRequisicao) {
            sql.append("   extract(YEAR from req.req_data) = ").append(getFiltroTexto(FILTRO_ANO));
            sql.append("   AND extract(month from req.req_data) = ").append(mesConsulta);
        } else {
            sql.append("   extract(YEAR from req.req_dtfatura) = ").append(getFiltroTexto(FILTRO_ANO));
            sql.append("   AND extract(month from req.req_dtfatura) = ").append(mesConsulta);
        }
        // Deleted exam lines and deleted requests are excluded. Only lines with no exr_datafatura
        // are priced.
        sql.append("   AND a.exr_excluido = false ");
        sql.append("   AND req.req_excluida = false ");
        sql.append("   AND a.fil_codigo ").append(getCodFilial());
        sql.append("   AND a.exr_datafatura is null ");
    }

    //Filtra a posição exata da coluna mesCod
    private int obterPosicao(Object[] vetor) {
        for (int i = 0; i <= vetor.length; i++) {
            if (vetor[i].equals("mesCod")) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Hides the splash message when one was obtained. A null reference is ignored.
     */
    private void apagarSplash(SplashMensagem splashMensagem) {
        if (splashMensagem != null) {
            splashMensagem.apagar();
        }
    }

    /**
     * Returns the distinct descriptions of the selected branches, joined with a comma and a space,
     * in a single aggregate row. If no branch matches, array_agg yields NULL and the method
     * returns null.
     */
    private String getDescricaoFilial() throws SQLException {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append(" select array_to_string(array_agg(DISTINCT fil_descricao), ', ') as filtroFilial from filiais_postocoleta where fil_codigo ");
        sql.append(getCodFilial());
        ResultSet rs = Conexao.executeQuery(st, sql);
        if (rs.next()) {
            return rs.getString("filtroFilial");
        } else {
            return "";
        }
    }

    /**
     * Sum of title totals due in the given year and month for one type code, for the selected
     * branches. Only titles in situation Q are counted, with a non-null positive total, no
     * cancellation date, and at least one linked settlement whose own situation is also Q.
     */
    public BigDecimal getValorRealRecebidoPago(int mes, String tipoReceberpagarReceber) throws SQLException {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        // The CASE makes a null or non-positive sum come back as 0.0, so the result is zero or
        // more.
        sql.append(" select case when sum(rpg.rpg_valortotal) > 0.0 then sum(rpg.rpg_valortotal) else 0.0 end as valor  ");
        sql.append(" \t from receberpagar rpg  ");
        sql.append("  where DATE_PART('YEAR', rpg.rpg_vencimento) = '").append(getFiltroTexto(FILTRO_ANO)).append("'");
        sql.append(" \t  and extract( month from rpg.rpg_vencimento) ='").append(mes).append("'");
        sql.append(" \t  and rpg.rpg_datacancelado is null ");
        sql.append(" \t  and rpg.rpg_tipo = '").append(tipoReceberpagarReceber).append("'");
        sql.append(" \t  and rpg.fil_codigo ").append(getCodFilial());
        // EXISTS checks that a link exists without joining it, so a title with several qualifying
        // settlements is still added only once.
        sql.append("    and exists (select 1 from baixareceberpagar brp ");
        sql.append("   join baixa bxa on brp.fil_codigo = bxa.fil_codigo and brp.bxa_codigo = bxa.bxa_codigo ");
        sql.append("   where rpg.fil_codigo = brp.fil_codigo and rpg.rpg_codigo = brp.rpg_codigo ");
        sql.append("    and bxa.bxa_situacao ='").append("Q").append("') ");
        sql.append("    and rpg.rpg_situacao = '").append("Q").append("'");
        sql.append("    and rpg.rpg_valortotal is not null ");
        sql.append("    and rpg.rpg_valortotal > 0.0 ");
        ResultSet rs = Conexao.executeQuery(st, sql);
        if (rs.next()) {
            return rs.getBigDecimal("valor");
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Sum of positive, non-cancelled title totals due in the given month for one type code. Unlike
     * getValorRealRecebidoPago, it accepts situations A and Q and does not look at settlements.
     */
    public BigDecimal getValorReceberPagar(int mes, String pagarReceberTipo) throws SQLException {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append(" select case when sum(rgp.rpg_valortotal) > 0.0 then sum(rgp.rpg_valortotal) else 0.0 end as valor from receberpagar as rgp ");
        sql.append(" \twhere DATE_PART('YEAR', rgp.rpg_vencimento) = '").append(getFiltroTexto(FILTRO_ANO)).append("'");
        sql.append(" \t  and extract( month from rgp.rpg_vencimento) ='").append(mes).append("'");
        sql.append(" \t  and rgp.rpg_datacancelado is null and rgp.rpg_valortotal is not null ");
        sql.append("    and rgp.rpg_valortotal > 0.0 and rgp.rpg_tipo = '").append(pagarReceberTipo).append("'");
        sql.append(" \t  and rgp.fil_codigo ").append(getCodFilial());
        // The two situation codes are built as the literal list in('A','Q').
        sql.append("    and rgp.rpg_situacao in('");
        sql.append("A").append("','").append("Q").append("')");
        ResultSet rs = Conexao.executeQuery(st, sql);
        if (rs.next()) {
            return rs.getBigDecimal("valor");
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Counts non-deleted requests of the selected branches whose request date falls in the given
     * year and month. COUNT never returns NULL, so an empty month gives 0.
     */
    public Integer getTotalRequisicao(int mes) throws SQLException {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append(" \tselect count(*) as totalRequisicao ");
        sql.append("    from requisicao a ");
        sql.append("   where fil_codigo ").append(getCodFilial());
        sql.append("     and extract(year from a.req_data)= '").append(getFiltroTexto(FILTRO_ANO)).append("'");
        sql.append("     and extract(month from a.req_data) = '").append(mes).append("'");
        sql.append("     and a.req_excluida = false ");
        ResultSet rs = Conexao.executeQuery(st, sql);
        if (rs.next()) {
            return rs.getInt("totalRequisicao");
        } else {
            return 0;
        }
    }

    /**
     * Counts non-deleted exam lines by the exam line's own date, exr_data. This can place an exam
     * in a different month from its request when the two dates differ.
     */
    public Integer getTotalExame(int mes) throws SQLException {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append("   select count(*) as totalExame ");
        sql.append("    from examerequisicao ");
        sql.append("   where fil_codigo ").append(getCodFilial());
        sql.append("     and extract(year from exr_data)= '").append(getFiltroTexto(FILTRO_ANO)).append("'");
        sql.append("     and extract(month from exr_data) = '").append(mes).append("'");
        sql.append("     and exr_excluido = false ");
        ResultSet rs = Conexao.executeQuery(st, sql);
        if (rs.next()) {
            return rs.getInt("totalExame");
        } else {
            return 0;
        }
    }

    /**
     * Returns a two-element array: index 0 is the summed cost stored on the exam lines, index 1 is
     * the summed cost currently held on the exam-material rows. The caller reads these positions
     * as the historical and current costs.
     */
    public Integer[] geValorTotalCustoSimplesExame(int mes) throws SQLException {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append("   select SUM(a.exr_custosimples) as somaTotalCustoSimplesExameHistorico ");
        sql.append("        ,SUM(h.emc_custosimples) as somaTotalCustoSimplesExameAtual ");
        sql.append("    from examerequisicao a ");
        // This is an inner join, so exam lines with no matching exam-material row are left out of
        // both sums.
        sql.append("    join examematcoleta h on a.fil_codigo = h.fil_codigo and a.exa_codigo = h.exa_codigo and a.mco_codigo = h.mco_codigo ");
        sql.append("   where a.fil_codigo ").append(getCodFilial());
        sql.append("     and extract(year from a.exr_data)= '").append(getFiltroTexto(FILTRO_ANO)).append("'");
        sql.append("     and extract(month from a.exr_data) = '").append(mes).append("'");
        sql.append("     and a.exr_excluido = false ");
        ResultSet rs = Conexao.executeQuery(st, sql);
        Integer[] total = new Integer[2];
        if (rs.next()) {
            // The JDBC getInt returns 0 for SQL NULL, so a month without exam lines gives zeros
            // instead of nulls.
            total[0] = rs.getInt("somaTotalCustoSimplesExameHistorico");
            total[1] = rs.getInt("somaTotalCustoSimplesExameAtual");
            return total;
        } else {
            return null;
        }
    }

    /**
     * Counts distinct calendar days that have at least one non-deleted request. For example,
     * requests on the 3rd, the 3rd again and the 5th give 2.
     */
    public Integer getDiaTrabalhado(int mes) throws SQLException {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        // Casting to DATE drops the time part, so several requests on one day count once.
        sql.append(" select Count(DISTINCT( Cast(req_data AS DATE) ))  AS  diaTrabalhado   ");
        sql.append("   from requisicao                                                     ");
        sql.append("  where fil_codigo ").append(getCodFilial());
        sql.append("    and extract(year from req_data)= '").append(getFiltroTexto(FILTRO_ANO)).append("'");
        sql.append("    and extract(month from req_data) = '").append(mes).append("'");
        sql.append("    and req_excluida = false                                           ");
        ResultSet rs = Conexao.executeQuery(st, sql);
        if (rs.next()) {
            return rs.getInt("diaTrabalhado");
        } else {
            return 0;
        }
    }

    /**
     * Sum of the positive request totals for non-deleted requests in the month. The CASE returns
     * 0.0 when no request qualifies.
     */
    public BigDecimal getValorTotalRequisicao(int mes) throws SQLException {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append("    select case when Sum(a.req_total) is null then 0.0 else Sum(a.req_total) end  AS valorTotalRequisicao    ");
        sql.append("    from requisicao a                                 ");
        sql.append("    WHERE Extract(YEAR from  a.req_data) ='").append(getFiltroTexto(FILTRO_ANO)).append("'");
        sql.append("      AND Extract(month FROM a.req_data) = '").append(mes).append("'");
        sql.append("      AND a.req_excluida = false                      ");
        sql.append("      AND a.fil_codigo ").append(getCodFilial());
        sql.append("      AND a.req_total is not null ");
        sql.append("      AND a.req_total > 0 ");
        ResultSet rs = Conexao.executeQuery(st, sql);
        if (rs.next()) {
            return rs.getBigDecimal("valorTotalRequisicao");
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Sum of the positive amounts already paid on non-deleted requests in the month. A null or
     * non-positive sum is reported as 0.0.
     */
    public BigDecimal getValorTotalPagoRequisicao(int mes) throws SQLException {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append("  select case when Sum(a.req_totpago) > 0.0 then Sum(a.req_totpago) else 0.0 end AS totalPagoRequisicao    ");
        sql.append("     from requisicao a ");
        sql.append("     WHERE Extract(YEAR from  a.req_data) = '").append(getFiltroTexto(FILTRO_ANO)).append("'");
        sql.append("      AND Extract(month FROM a.req_data) = '").append(mes).append("'");
        sql.append("      AND a.req_excluida = false ");
        sql.append("      and a.req_totpago is not null ");
        sql.append("      and a.req_totpago > 0.0 ");
        sql.append("      AND a.fil_codigo ").append(getCodFilial());
        ResultSet rs = Conexao.executeQuery(st, sql);
        if (rs.next()) {
            return rs.getBigDecimal("totalPagoRequisicao");
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Sum of the positive discount amounts on non-deleted requests in the month; zero when there
     * are none.
     */
    public BigDecimal getValorTotalDesconto(int mes) throws SQLException {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append(" select case when Sum(a.req_vlrdesconto) > 0.0 then Sum(a.req_vlrdesconto) else 0.0 end AS valorTotalDesconto ");
        sql.append("     from requisicao a                                  ");
        sql.append("    WHERE Extract(YEAR from  a.req_data) = '").append(getFiltroTexto(FILTRO_ANO)).append("'");
        sql.append("      AND Extract(month FROM a.req_data) = '").append(mes).append("'");
        sql.append("      AND a.req_excluida = false                       ");
        sql.append("      and a.req_vlrdesconto is not null ");
        sql.append("      and a.req_vlrdesconto > 0.0 ");
        sql.append("      AND a.fil_codigo ").append(getCodFilial());
        ResultSet rs = Conexao.executeQuery(st, sql);
        if (rs.next()) {
            return rs.getBigDecimal("valorTotalDesconto");
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Sum of the positive surcharge amounts on non-deleted requests in the month; zero when there
     * are none.
     */
    public BigDecimal getValorTotalAcrescimo(int mes) throws SQLException {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append(" select case when Sum(a.req_vlracrescimo) > 0.0 then Sum(a.req_vlracrescimo) else 0.0 end AS valorTotalAcrescimo ");
        sql.append("     from requisicao a                                  ");
        sql.append("    WHERE Extract(YEAR from  a.req_data) = '").append(getFiltroTexto(FILTRO_ANO)).append("'");
        sql.append("      AND Extract(month FROM a.req_data) = '").append(mes).append("'");
        sql.append("      AND a.req_excluida = false                       ");
        sql.append("      and a.req_vlracrescimo is not null ");
        sql.append("      and a.req_vlracrescimo > 0.0 ");
        sql.append("      AND a.fil_codigo ").append(getCodFilial());
        ResultSet rs = Conexao.executeQuery(st, sql);
        if (rs.next()) {
            return rs.getBigDecimal("valorTotalAcrescimo");
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Sum of the database-calculated prices, rounded per line, for non-deleted exam lines of
     * non-deleted requests in the month whose agreement has con_cobrexame set to false. A null or
     * non-positive sum gives 0.0.
     */
    public BigDecimal getValorAcumuladoMensalFaturar(int mes) throws SQLException {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        // The pricing call passes the decimal places, the ordinal of the rounding mode and the
        // methodology-price flag from ParametrosGerais as literals. Whether a line is already
        // invoiced is passed as exr_datafatura or usr_codfatura being non-null. Material value is
        // added and then subtracted before rounding to the same decimal places.
        sql.append("    select case when sum(round((calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, false, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo) + a.exr_vlrmaterial) - a.exr_vlrmaterial, ").append(ParametrosGerais.getCasasPrecoExame()).append(")) > 0.0");
        sql.append("    then sum(round((calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, false, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo) + a.exr_vlrmaterial) - a.exr_vlrmaterial, ").append(ParametrosGerais.getCasasPrecoExame()).append(")) else 0.0 end as valorAcumuladoMensalFaturar ");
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
        sql.append("    WHERE Extract(year from  b.req_data) = '").append(getFiltroTexto(FILTRO_ANO)).append("'");
        sql.append("      AND Extract(month from b.req_data) = '").append(mes).append("'");
        sql.append("      AND b.req_excluida = false                       ");
        sql.append("      AND a.exr_excluido = false");
        // Because this condition is in the WHERE clause, exam lines whose request has no matching
        // agreement row are excluded even though convenios is left-joined.
        sql.append("      AND d.con_cobrexame = false");
        sql.append("      AND b.fil_codigo ").append(getCodFilial());
        ResultSet rs = Conexao.executeQuery(st, sql);
        // The aggregate always yields one row, so the method returns from this branch.
        if (rs.next()) {
            return rs.getBigDecimal("valorAcumuladoMensalFaturar");
        }
        rs.close();
        Conexao.fecharStatement(st);
        return BigDecimal.ZERO;
    }

    /**
     * Builds the IN clause appended after fil_codigo in every query. For selected codes 1 and 3 it
     * returns " in(1, 3)". When the filter returns null, the default branch from
     * Variaveis.filialPadrao is used alone.
     */
    private String getCodFilial() {
        StringBuilder retornoCod = new StringBuilder();
        String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
        if (filiais == null) {
            filiais = new String[]{Variaveis.filialPadrao};
        }
        retornoCod.append(" in(");
        for (int i = 0; i < filiais.length; i++) {
            // Codes are written unquoted and separated by a comma and a space; no separator
            // follows the last code.
            retornoCod.append(filiais[i]);
            if (i < filiais.length - 1) {
                retornoCod.append(", ");
            }
        }
        retornoCod.append(")");
        return retornoCod.toString();
    }

    /**
     * Module code used for access control and, in imprimirPressionado, as rel_codigo when looking
     * up the report layout.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0880400800");
    }

    /**
     * Module code given to the inherited configurator in the constructor.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0880400801");
    }

    /**
     * Returns Integer 0 for null or for a value whose text is blank, and the value itself
     * otherwise. Callers that need a BigDecimal must replace null first, as the totalFaturado
     * branch does.
     */
    private Object validarValor(Object valor) {
        if (valor == null || valor.toString().trim().isEmpty()) {
            return 0;
        }
        return valor;
    }

    /**
     * Balance of account-type X entries in the selected month: credits minus debits, each summed
     * by getSqlContas. For example, credits of 5000 and debits of 3200 give 1800; the result can
     * be negative when debits are larger.
     */
    public BigDecimal getvalorMensalContasCaixa(int mes) throws SQLException {
        String nomeRelatorio = "valorMensalContasCaixa";
        StringBuilder sql = new StringBuilder();
        StringBuilder sqlDebito = new StringBuilder();
        StringBuilder sqlCredito = new StringBuilder();
        sql.append(getSqlContas(nomeRelatorio));
        sql.append(" AND Extract(month from lancto.lcx_datahora) = ").append(mes);
        sql.append(" AND lancto.fil_codigo ").append(getCodFilial());
        // Account type X is what separates this method from getvalorMensalContasCorrente, which
        // uses type C with otherwise the same filters.
        sql.append(" AND ccr.cco_tipo in('X')");
        // The shared filters are copied into two builders before the entry-type condition is
        // added, so the credit and debit queries differ only in lcx_tipo.
        sqlDebito.append(sql);
        sqlCredito.append(sql);
        sqlCredito.append(" AND lancto.lcx_tipo in ('").append("C").append("') ");
        sqlDebito.append(" AND lancto.lcx_tipo in ('").append("D").append("') ");
        return subtraiDebito(sqlDebito, sqlCredito, nomeRelatorio);
    }

    /**
     * Same credit-minus-debit balance as getvalorMensalContasCaixa, but for accounts of type C.
     */
    public BigDecimal getvalorMensalContasCorrente(int mes) throws SQLException {
        String nomeRelatorio = "valorMensalContasCorrente";
        StringBuilder sql = new StringBuilder();
        StringBuilder sqlCredito = new StringBuilder();
        StringBuilder sqlDebito = new StringBuilder();
        sql.append(getSqlContas(nomeRelatorio));
        sql.append(" AND Extract(month from lancto.lcx_datahora) = ").append(mes);
        sql.append(" AND lancto.fil_codigo ").append(getCodFilial());
        sql.append(" AND ccr.cco_tipo in('C')");
        sqlDebito.append(sql);
        sqlCredito.append(sql);
        sqlCredito.append(" AND lancto.lcx_tipo in ('").append("C").append("') ");
        sqlDebito.append(" AND lancto.lcx_tipo in ('").append("D").append("') ");
        return subtraiDebito(sqlDebito, sqlCredito, nomeRelatorio);
    }

    /**
     * Like getvalorMensalContasCaixa, but only entries in situation O with a non-null
     * reconciliation value are counted.
     */
    public BigDecimal getvalorMensalContasCaixaConciliado(int mes) throws SQLException {
        String nomeRelatorio = "valorMensalContasCaixaConciliado";
        StringBuilder sql = new StringBuilder();
        StringBuilder sqlDebito = new StringBuilder();
        StringBuilder sqlCredito = new StringBuilder();
        sql.append(getSqlContas(nomeRelatorio));
        sql.append(" AND Extract(month from lancto.lcx_datahora) = ").append(mes);
        sql.append(" AND lancto.fil_codigo ").append(getCodFilial());
        sql.append(" AND ccr.cco_tipo in('X')");
        // The situation and reconciliation conditions are added to the shared builder before it is
        // copied, so they apply to both the credit and the debit query.
        sql.append(" AND lancto.lcx_situacao in('O')");
        sql.append(" AND lancto.lcx_conciliacao is not NULL");
        sqlDebito.append(sql);
        sqlCredito.append(sql);
        sqlCredito.append(" AND lancto.lcx_tipo in ('").append("C").append("') ");
        sqlDebito.append(" AND lancto.lcx_tipo in ('").append("D").append("') ");
        return subtraiDebito(sqlDebito, sqlCredito, nomeRelatorio);
    }

    /**
     * Like getvalorMensalContasCorrente, restricted to entries in situation O that have a
     * reconciliation value.
     */
    public BigDecimal getvalorMensalContasCorrenteConciliado(int mes) throws SQLException {
        String nomeRelatorio = "valorMensalContasCorrenteConciliado";
        StringBuilder sql = new StringBuilder();
        StringBuilder sqlCredito = new StringBuilder();
        StringBuilder sqlDebito = new StringBuilder();
        sql.append(getSqlContas(nomeRelatorio));
        sql.append(" AND Extract(month from lancto.lcx_datahora) = ").append(mes);
        sql.append(" AND lancto.fil_codigo ").append(getCodFilial());
        sql.append(" AND ccr.cco_tipo in('C')");
        sql.append(" AND lancto.lcx_situacao in('O')");
        sql.append(" AND lancto.lcx_conciliacao is not NULL");
        sqlDebito.append(sql);
        sqlCredito.append(sql);
        sqlCredito.append(" AND lancto.lcx_tipo in ('").append("C").append("') ");
        sqlDebito.append(" AND lancto.lcx_tipo in ('").append("D").append("') ");
        return subtraiDebito(sqlDebito, sqlCredito, nomeRelatorio);
    }

    /**
     * Builds the shared start of the account queries: the summed entry value aliased under
     * nomeRelatorio, the join to contacorrente and the year condition. Callers append the month,
     * branch, account-type and entry-type conditions after it.
     */
    private StringBuilder getSqlContas(String nomeRelatorio) {
        StringBuilder sql = new StringBuilder();
        sql.append(" select");
        sql.append(" case");
        // A null sum fails the >= test and falls to 0.0, as does a negative one, so each side of
        // the balance is zero or more.
        sql.append(" when sum(lcx_valor) >= 0.0  then  sum(lcx_valor)");
        sql.append(" else 0.0");
        sql.append(" end as ").append(nomeRelatorio);
        sql.append(" from lanctocaixa  as lancto");
        // Although contacorrente is left-joined, the callers filter on ccr.cco_tipo, which removes
        // entries without a matching account.
        sql.append(" left join contacorrente as ccr on");
        sql.append(" lancto.fil_codigo = ccr.fil_codigo and");
        sql.append(" lancto.cco_reduzido  =  ccr.cco_reduzido  ");
        // The year is written unquoted, unlike most other methods, which compare it as a quoted
        // text.
        sql.append(" WHERE Extract(year from  lancto.lcx_datahora) =").append(getFiltroTexto(FILTRO_ANO));
        return sql;
    }

    /**
     * Runs the credit query and the debit query on two separate statements and returns the credit
     * total minus the debit total. Both result sets and both statements are closed before
     * returning.
     */
    private BigDecimal subtraiDebito(StringBuilder sqlDebito, StringBuilder sqlCredito, String nomeRelatorio) throws SQLException {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        // Starts at zero, so a missing credit row would leave only the debit being subtracted.
        BigDecimal totalAcumulado = new BigDecimal(0);
        ResultSet rsCredito = Conexao.executeQuery(st, sqlCredito);
        ResultSet rsDebito = Conexao.executeQuery(st2, sqlDebito);
        if (rsCredito.next()) {
            // The value is read by the alias name passed in, which is why each caller gives
            // getSqlContas and subtraiDebito the same nomeRelatorio.
            totalAcumulado = rsCredito.getBigDecimal(nomeRelatorio);
        }
        if (rsDebito.next()) {
            // Both sides come from getSqlContas, which maps null to 0.0, so subtract here receives
            // a number.
            totalAcumulado = totalAcumulado.subtract(rsDebito.getBigDecimal(nomeRelatorio));
        }
        rsDebito.close();
        rsCredito.close();
        Conexao.fecharStatement(st);
        Conexao.fecharStatement(st2);
        return totalAcumulado;
    }
}
