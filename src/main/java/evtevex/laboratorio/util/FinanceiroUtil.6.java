package evtevex.laboratorio.util;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.util.Funcoes;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FinanceiroUtil {

    /**
     * Retorna periodo de calculo de juros
     */
    private static Double getPeriodoCalculoJuro(LancamentoBean titulo, Date dataConciliacao) {
        String tipoJuro = ""; //recebe o tipo do juro: A,M,D
        // A null or unrecognised type matches no branch, so the period stays 0.
        tipoJuro = (titulo.getTipoJuro() == null) ? "" : titulo.getTipoJuro();
        BigDecimal periodo = new BigDecimal(0);
        //Criados dois calendars para pegar as várias "partes" das datas.
        Calendar dataConc = new GregorianCalendar();
        Calendar dataVenc = new GregorianCalendar();
        dataConc.setTime(dataConciliacao);
        dataVenc.setTime(titulo.getDataVencimento());
        if (tipoJuro.equalsIgnoreCase("D")) {
            // Daily type uses the absolute day count, so the order of the two dates does not
            // change the period.
            periodo = new BigDecimal(Math.abs(Funcoes.daysBetween(titulo.getDataVencimento(), dataConciliacao)));
        } else if (tipoJuro.equalsIgnoreCase("M")) {
            //Quantidade de meses entre as duas datas.
            int mesesEntreDatas = dataConc.get(Calendar.MONTH) - dataVenc.get(Calendar.MONTH);
            //Quantidade de anos entre as duas datas.
            int anosEntreDatas = dataConc.get(Calendar.YEAR) - dataVenc.get(Calendar.YEAR);
            // Whole months strictly between the two dates. The partial first and last months are
            // added as fractions below. Example: due 20 March, settled 10 May gives 2 - 1 = 1 full
            // month (April).
            mesesEntreDatas = mesesEntreDatas + (anosEntreDatas * 12) - 1; //subtrai um mes inteiro!
            if (mesesEntreDatas == 0 && (dataConc.get(Calendar.MONTH) == dataVenc.get(Calendar.MONTH))) { //Quer dizer que as duas datas estao no mesmo mes, faz a razão comum
                Calendar auxCalendar = new GregorianCalendar();
                auxCalendar.setTime(Funcoes.lastDayMonth(dataConciliacao));
                periodo = new BigDecimal(dataConc.get(Calendar.DAY_OF_MONTH) - dataVenc.get(Calendar.DAY_OF_MONTH) / auxCalendar.get(Calendar.DAY_OF_MONTH));
            } else { //que dizer que as datas estao em meses diferentes
                Calendar auxCalendarConc = new GregorianCalendar();
                Calendar auxCalendarVenc = new GregorianCalendar();
                auxCalendarConc.setTime(Funcoes.lastDayMonth(dataConciliacao)); //ultima data do mes da data conc.
                auxCalendarVenc.setTime(Funcoes.lastDayMonth(titulo.getDataVencimento())); //ultima data do mes da data venc.
                //calcula a parte referente ao primeiro período
                periodo = new BigDecimal(auxCalendarVenc.get(Calendar.DAY_OF_MONTH) - dataVenc.get(Calendar.DAY_OF_MONTH) + 1).divide(new BigDecimal(auxCalendarVenc.get(Calendar.DAY_OF_MONTH)), RoundingMode.HALF_UP); //+1 por causa do principio contável q conta o primeiro e o ultimo dia.
                //acumula meses
                periodo = periodo.add(new BigDecimal(mesesEntreDatas));
                //calcula também parte refere ao ultimo período.
                periodo = periodo.add(new BigDecimal(dataConc.get(Calendar.DAY_OF_MONTH) - 1).divide(new BigDecimal(auxCalendarConc.get(Calendar.DAY_OF_MONTH)), RoundingMode.HALF_UP));
            }
        } else if (tipoJuro.equalsIgnoreCase("A")) {
            //a mesma idéia acima está sendo usada
            int anosEntreDatas = dataConc.get(Calendar.YEAR) - dataVenc.get(Calendar.YEAR);
            if (anosEntreDatas == 0 && (dataConc.get(Calendar.YEAR) == dataVenc.get(Calendar.YEAR))) { //se for o mesmo ano não há necessidade de fazer + nenhum cálculo
                // Same year: inclusive day count over the length of the settlement year (365 or
                // 366).
                int qtdeDiasEntreDatas = Funcoes.daysBetween(titulo.getDataVencimento(), dataConciliacao) + 1;
                int qtdeDiasAno = Funcoes.getQtdeDiasAno(dataConciliacao);
                periodo = new BigDecimal(qtdeDiasEntreDatas).divide(new BigDecimal(qtdeDiasAno), RoundingMode.HALF_UP);
            } else {
                //qtde. dias em cada ano, 365 ou 366
                int qtdeDiasAnoConc = Funcoes.getQtdeDiasAno(dataConciliacao);
                int qtdeDiasAnoVenc = Funcoes.getQtdeDiasAno(titulo.getDataVencimento());
                // Across years: the remainder of the due year (inclusive) over its length, plus
                // the whole years in between, plus the days already passed in the settlement year
                // over that year's length.
                int qtdeDiasPassadosConc = Funcoes.daysBetween(Funcoes.firstDayYear(dataConciliacao), dataConciliacao);
                int qtdeDiasPassadosVenc = Funcoes.daysBetween(titulo.getDataVencimento(), Funcoes.lastDayYear(titulo.getDataVencimento()));
                periodo = new BigDecimal(qtdeDiasPassadosVenc + 1).divide(new BigDecimal(qtdeDiasAnoVenc), RoundingMode.HALF_UP);
                periodo = periodo.add(new BigDecimal(anosEntreDatas - 1));
                periodo = periodo.add(new BigDecimal(qtdeDiasPassadosConc).divide(new BigDecimal(qtdeDiasAnoConc), RoundingMode.HALF_UP));
            }
        }
        // The period is always returned with two decimals, whichever branch ran.
        periodo = periodo.setScale(2, RoundingMode.HALF_UP);
        return periodo.doubleValue();
    }

    /**
     * Anything that is not a ReceberPagarBean is cast to LancamentoBean. Any other subclass throws
     * ClassCastException. A null title reaches the LancamentoBean overload and comes back as null.
     */
    public static AbstractThreadBean calculaAcrescimo(AbstractThreadBean titulo, Date dataConciliacao) {
        if (titulo instanceof ReceberPagarBean) {
            return calculaAcrescimo((ReceberPagarBean) titulo, dataConciliacao);
        } else {
            return calculaAcrescimo((LancamentoBean) titulo, dataConciliacao);
        }
    }

    private static AbstractThreadBean calculaAcrescimo(ReceberPagarBean titulo, Date dataConciliacao) {
        if (titulo == null || titulo.getDataVencimento() == null) {
            return titulo;
        }
        BigDecimal valor = new BigDecimal(0).setScale(2);
        // The base is the face value net of the withheld taxes. A null field counts as zero.
        // Example: 1000 - 15 IRRF - 50 ISS = 935, so 2 percent gives 18.70.
        valor = valor.add((titulo.getValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getValor()));
        valor = valor.subtract((titulo.getIrrfValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getIrrfValor()));
        valor = valor.subtract((titulo.getIssValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getIssValor()));
        valor = valor.subtract((titulo.getPisValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getPisValor()));
        valor = valor.subtract((titulo.getCofinsValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getCofinsValor()));
        valor = valor.subtract((titulo.getCsllValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getCsllValor()));
        valor = valor.subtract((titulo.getInssValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getInssValor()));
        BigDecimal percAcrescimo = new BigDecimal(0).setScale(2);
        percAcrescimo = percAcrescimo.add((titulo.getPercentualAcrescimo() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getPercentualAcrescimo()));
        int dias = 0;
        if (dataConciliacao != null) {
            dias = Funcoes.daysBetween(dataConciliacao, titulo.getDataVencimento());
        }
        // With no settlement date the percentage is always applied. With a date, it is applied
        // only when daysBetween returns a positive count, and a zero count gives no increase.
        if (dias > 0 || dataConciliacao == null) {
            //divide por 100 para obter a taxa real
            percAcrescimo = valor.multiply(percAcrescimo).divide(new BigDecimal(100).setScale(2), RoundingMode.HALF_UP);
        } else if (dias == 0 && dataConciliacao != null) { //caso a baixa esteja sendo feita no dia do vencimento não há cálculo de acrescimo!
            percAcrescimo = new BigDecimal(0);
        }
        percAcrescimo = percAcrescimo.setScale(2, RoundingMode.HALF_UP);
        // A negative result, for example when the taxes exceed the value, is stored as zero and
        // never as a negative increase.
        if (percAcrescimo.doubleValue() < 0) {
            titulo.setValorAcrescimo(0d);
        } else {
            titulo.setValorAcrescimo(percAcrescimo.doubleValue());
        }
        //atualiza o campo total, agora contando com o valor do acrescimo!
        atualizaTotal(titulo);
        return titulo;
    }

    /**
     * Unlike the ReceberPagarBean version, a null settlement date leaves the title untouched
     * instead of applying the percentage.
     */
    private static AbstractThreadBean calculaAcrescimo(LancamentoBean titulo, Date dataConciliacao) {
        if (titulo == null || titulo.getDataVencimento() == null || dataConciliacao == null) {
            return titulo;
        }
        BigDecimal valor = new BigDecimal(0).setScale(2);
        valor = valor.add((titulo.getValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getValor()));
        BigDecimal percAcrescimo = new BigDecimal(0).setScale(2);
        percAcrescimo = percAcrescimo.add((titulo.getPercentualAcrescimo() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getPercentualAcrescimo()));
        int dias = 0;
        dias = Funcoes.daysBetween(dataConciliacao, titulo.getDataVencimento());
        if (dias > 0) {
            //divide por 100 para obter a taxa real
            percAcrescimo = valor.multiply(percAcrescimo).divide(new BigDecimal(100).setScale(2), RoundingMode.HALF_UP);
        } else if (dias == 0) { //caso a baixa esteja sendo feita no dia do vencimento não há cálculo de acrescimo!
            percAcrescimo = new BigDecimal(0);
        }
        percAcrescimo = percAcrescimo.setScale(2, RoundingMode.HALF_UP);
        if (percAcrescimo.doubleValue() < 0) {
            titulo.setValorAcrescimo(0d);
        } else {
            titulo.setValorAcrescimo(percAcrescimo.doubleValue());
        }
        //atualiza o campo total, agora contando com o valor do acrescimo!
        atualizaTotal(titulo);
        return titulo;
    }

    public static AbstractThreadBean calculaDesconto(AbstractThreadBean titulo) {
        if (titulo instanceof ReceberPagarBean) {
            return calculaDesconto((ReceberPagarBean) titulo);
        } else {
            return calculaDesconto((LancamentoBean) titulo);
        }
    }

    /**
     * The discount depends only on the percentage and the net base, not on any date. The due date
     * only has to be non-null.
     */
    private static AbstractThreadBean calculaDesconto(ReceberPagarBean titulo) {
        if (titulo == null || titulo.getDataVencimento() == null) {
            return titulo;
        }
        BigDecimal valor = new BigDecimal(0).setScale(2);
        valor = valor.add((titulo.getValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getValor()));

        valor = valor.subtract((titulo.getIrrfValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getIrrfValor()));
        valor = valor.subtract((titulo.getIssValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getIssValor()));
        valor = valor.subtract((titulo.getPisValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getPisValor()));
        valor = valor.subtract((titulo.getCofinsValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getCofinsValor()));
        valor = valor.subtract((titulo.getCsllValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getCsllValor()));
        valor = valor.subtract((titulo.getInssValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getInssValor()));

        BigDecimal percDesconto = new BigDecimal(0).setScale(2);
        percDesconto = percDesconto.add((titulo.getPercentualDesconto() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getPercentualDesconto()));
        //divide por 100 para obter a taxa real
        percDesconto = valor.multiply(percDesconto).divide(new BigDecimal(100).setScale(2), RoundingMode.HALF_UP);
        percDesconto = percDesconto.setScale(2, RoundingMode.HALF_UP);
        // Negative discounts are stored as zero, as with the increase.
        if (percDesconto.doubleValue() < 0) {
            titulo.setValorDesconto(0d);
        } else {
            titulo.setValorDesconto(percDesconto.doubleValue());
        }
        //atualiza o campo total, agora contando com o valor do desconto!
        atualizaTotal(titulo);
        return titulo;
    }

    private static AbstractThreadBean calculaDesconto(LancamentoBean titulo) {
        if (titulo == null || titulo.getDataVencimento() == null) {
            return titulo;
        }
        BigDecimal valor = new BigDecimal(0).setScale(2);
        valor = valor.add((titulo.getValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getValor()));
        BigDecimal percDesconto = new BigDecimal(0).setScale(2);
        percDesconto = percDesconto.add((titulo.getPercentualDesconto() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getPercentualDesconto()));
        //divide por 100 para obter a taxa real
        percDesconto = valor.multiply(percDesconto).divide(new BigDecimal(100).setScale(2), RoundingMode.HALF_UP);
        percDesconto = percDesconto.setScale(2, RoundingMode.HALF_UP);
        if (percDesconto.doubleValue() < 0) {
            titulo.setValorDesconto(0d);
        } else {
            titulo.setValorDesconto(percDesconto.doubleValue());
        }
        //atualiza o campo total, agora contando com o valor do desconto!
        atualizaTotal(titulo);
        return titulo;
    }

    /**
     * Calcula os percentuais do titulo através dos impostos.
     *
     * @param titulo
     * @return o titulo passado como parâmetro.
     */
    public static AbstractThreadBean calculaPercentuais(AbstractThreadBean titulo) {
        if (titulo instanceof ReceberPagarBean) {
            return calculaPercentuais((ReceberPagarBean) titulo);
        } else {
            return calculaPercentuais((LancamentoBean) titulo);
        }
    }

    /**
     * The percentages are relative to the value net of both the withheld and the retained taxes.
     * Example: multa 10 on a net 200 gives 5.0000 percent.
     */
    public static AbstractThreadBean calculaPercentuais(ReceberPagarBean titulo) {
        if (titulo == null) {
            return titulo;
        }
        BigDecimal total = new BigDecimal(0).setScale(4);
        total = total.add((titulo.getValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getValor()));
        total = total.subtract((titulo.getIrrfValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getIrrfValor()));
        total = total.subtract((titulo.getIssValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getIssValor()));
        total = total.subtract((titulo.getPisValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getPisValor()));
        total = total.subtract((titulo.getCofinsValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getCofinsValor()));
        total = total.subtract((titulo.getCsllValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getCsllValor()));
        total = total.subtract((titulo.getInssValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getInssValor()));

        total = total.subtract((titulo.getIssRetidoValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getIssRetidoValor()));
        total = total.subtract((titulo.getInssRetidoValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getInssRetidoValor()));
        total = total.subtract((titulo.getCofinsRetidoValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getCofinsRetidoValor()));
        total = total.subtract((titulo.getCsllRetidoValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getCsllRetidoValor()));
        total = total.subtract((titulo.getIrrfRetidoValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getIrrfRetidoValor()));
        total = total.subtract((titulo.getPisRetidoValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getPisRetidoValor()));

        BigDecimal valorMulta = new BigDecimal(0).setScale(4);
        valorMulta = valorMulta.add((titulo.getValorMulta() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getValorMulta()));

        BigDecimal valorAcrescimo = new BigDecimal(0).setScale(4);
        valorAcrescimo = valorAcrescimo.add((titulo.getValorAcrescimo() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getValorAcrescimo()));

        BigDecimal valorDesconto = new BigDecimal(0).setScale(4);
        valorDesconto = valorDesconto.add((titulo.getValorDesconto() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getValorDesconto()));

        BigDecimal totalMulta = new BigDecimal(0).setScale(4);
        BigDecimal totalAcrescimo = new BigDecimal(0).setScale(4);
        BigDecimal totalDesconto = new BigDecimal(0).setScale(4);

        // A zero or negative net base leaves all three percentages at zero and avoids dividing by
        // zero.
        if (total.doubleValue() > 0) {
            totalMulta = valorMulta.multiply(new BigDecimal(100).setScale(4, RoundingMode.HALF_UP)).divide(total, RoundingMode.HALF_UP);
            totalAcrescimo = valorAcrescimo.multiply(new BigDecimal(100).setScale(4, RoundingMode.HALF_UP)).divide(total, RoundingMode.HALF_UP);
            totalDesconto = valorDesconto.multiply(new BigDecimal(100).setScale(4, RoundingMode.HALF_UP)).divide(total, RoundingMode.HALF_UP);
        }

        // All percentages are stored with four decimals.
        totalMulta = totalMulta.setScale(4, RoundingMode.HALF_UP);
        totalAcrescimo = totalAcrescimo.setScale(4, RoundingMode.HALF_UP);
        totalDesconto = totalDesconto.setScale(4, RoundingMode.HALF_UP);

        titulo.setPercentualMulta(totalMulta.doubleValue());
        titulo.setPercentualAcrescimo(totalAcrescimo.doubleValue());
        titulo.setPercentualDesconto(totalDesconto.doubleValue());
        return titulo;
    }

    /**
     * This version works from valorTotal in double arithmetic with no rounding. It also sets
     * percentualJuro, which the ReceberPagarBean version does not.
     */
    public static AbstractThreadBean calculaPercentuais(LancamentoBean titulo) {
        if (titulo == null) {
            return titulo;
        }
        double total = 0;
        total += (titulo.getValorTotal() == null) ? 0 : titulo.getValorTotal().doubleValue();
        double valorMulta = 0;
        valorMulta += (titulo.getValorMulta() == null) ? 0 : titulo.getValorMulta().doubleValue();
        double valorAcrescimo = 0;
        valorAcrescimo += (titulo.getValorAcrescimo() == null) ? 0 : titulo.getValorAcrescimo().doubleValue();
        double valorDesconto = 0;
        valorDesconto += (titulo.getValorDesconto() == null) ? 0 : titulo.getValorDesconto().doubleValue();
        double valorJuro = 0;
        valorJuro += (titulo.getValorJuro() == null) ? 0 : titulo.getValorJuro().doubleValue();

        double totalMulta = 0;
        double totalAcrescimo = 0;
        double totalDesconto = 0;
        double totalJuro = 0;

        // A zero or negative total leaves every percentage at zero.
        if (total > 0) {
            totalMulta = valorMulta / total * 100;
            totalAcrescimo = valorAcrescimo / total * 100;
            totalDesconto = valorDesconto / total * 100;
            totalJuro = valorJuro / total * 100;
        }

        titulo.setPercentualMulta(totalMulta);
        titulo.setPercentualAcrescimo(totalAcrescimo);
        titulo.setPercentualDesconto(totalDesconto);
        titulo.setPercentualJuro(totalJuro);
        return titulo;
    }

    public static AbstractThreadBean calculaPercentualJuro(AbstractThreadBean titulo, Date dataConciliacao) {
        if (titulo instanceof ReceberPagarBean) {
            return calculaPercentualJuro((ReceberPagarBean) titulo, dataConciliacao);
        } else {
            return calculaPercentualJuro((LancamentoBean) titulo, dataConciliacao);
        }
    }

    /**
     * Baseia-se na fórmula:
     * <ul>
     * <li><code>i=(1+j/v)<sup>1/n</sup>-1</code></li>
     * </ul>
     * i = taxa efetivamente percentual que será atualizada no campo
     * percentualJuros j = valor de juros v = valor (principal) n = período (dias
     * ou meses) (prazo decorrido)
     *
     * @param titulo
     * @return o titulo passado como parâmetro.
     */
    private static AbstractThreadBean calculaPercentualJuro(ReceberPagarBean titulo, Date dataConciliacao) {
        double percJuros;
        percJuros = 0;
        if (titulo == null || titulo.getDataVencimento() == null || dataConciliacao == null) {
            return titulo;
        }
        double valor = 0;
        valor += (titulo.getValor() == null) ? 0 : titulo.getValor();

        valor -= (titulo.getIrrfValor() == null) ? 0 : titulo.getIrrfValor();
        valor -= (titulo.getIssValor() == null) ? 0 : titulo.getIssValor();
        valor -= (titulo.getPisValor() == null) ? 0 : titulo.getPisValor();
        valor -= (titulo.getCofinsValor() == null) ? 0 : titulo.getCofinsValor();
        valor -= (titulo.getCsllValor() == null) ? 0 : titulo.getCsllValor();
        valor -= (titulo.getInssValor() == null) ? 0 : titulo.getInssValor();

        double valorMulta = 0;
        valorMulta += (titulo.getValorMulta() == null) ? 0 : titulo.getValorMulta();
        double valorJuros = 0;
        valorJuros += (titulo.getValorJuro() == null) ? 0 : titulo.getValorJuro();

        String tipoJuro = ""; //recebe o tipo do juro: A,M,D,V
        tipoJuro = (titulo.getTipoJuro() == null) ? "" : titulo.getTipoJuro();
        // A fixed-value type clears any earlier percentage. The total is still recalculated below.
        if (tipoJuro.equalsIgnoreCase("V")) { //se o tipo de juro é "Valor" fixo, não há necessidade de calcular percentual, não caso de zerar percentual anterior se o tipo tiver sido alterado.
            titulo.setPercentualJuro(0d);
        } else {
            // Settling on or before the due date clears valorJuro and returns at once. The
            // percentage and the total are left as they were.
            if (dataConciliacao.before(titulo.getDataVencimento()) || dataConciliacao.equals(titulo.getDataVencimento())) { //Dia da quitação do título é antes do vencimento ou é no dia do vencimento, não haverá juros.
                titulo.setValorJuro(0d);
                return titulo;
            }
            // When the fine is in use, it joins the principal as the base the interest is measured
            // against.
            if (titulo.getUsarValorMulta() != null && titulo.getUsarValorMulta()) { //se usa multa, usar a multa no cálculo do juro.
                valor += (titulo.getValorMulta() == null) ? 0 : titulo.getValorMulta();
            }
            // The period unit follows tipoJuro (days, months or years), so the rate is per that
            // unit.
            Double periodo = FinanceiroUtil.getPeriodoCalculoJuro(titulo, dataConciliacao);
            // Effective rate per period from i = (1 + j/v)^(1/n) - 1, times 100. Example: valor
            // 1000, juros 21, periodo 2 gives sqrt(1.021) - 1, about 1.04 percent.
            percJuros = 100 * (Math.pow((valorJuros / valor) + 1, 1 / periodo) - 1);
            //aqui é o corte na casa dos centésimos.
            titulo.setPercentualJuro(Double.parseDouble(Funcoes.limpaDecimal(Funcoes.formataDecimal("0.00", percJuros))));
        }

        // Runs only for the fixed-value type or after a percentage has been computed, never on the
        // early return above.
        atualizaTotal(titulo);
        return titulo;
    }

}
