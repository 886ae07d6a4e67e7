package evtevex.laboratorio.util;

import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.cadastro.financeiro.FormaPagamentoParcelaBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.util.Funcoes;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

/**
 * Static helpers for the financial screens. They hold no state between calls.
 */
public class FinanceiroUtil {

    /*
     * Builds the list of installments for a receivable or payable, splitting each amount
     * across them; the rounding remainder goes to the last installment.
     */
    public static ArrayList<ReceberPagarBean> gerarParcelas(
    		Double valorBruto, 
    		Double valorLiquido, 
    		Double valorIss, 
    		Double valorJuro, 
    		Double valorDesconto, 
    		Double valorAcrescimo, 
    		Double valorMulta,
            Double valorTaxa,                                                           
            Double valorIssRetido, 
            Double valorInssRetido, 
            Double valorCofinsRetido, 
            Double valorCsllRetido,                                                    
            Double valorIrrfRetido, 
            Double valorPisRetido, 
            Double outrasRetencoes,                                      
            Date dataInicial, 
            String pagarReceber,                                                     
            Set<FormaPagamentoParcelaBean> formaPagamentoParcelas) throws Exception
    {
        ArrayList<ReceberPagarBean> parcelas = new ArrayList<ReceberPagarBean>();
        // Only "P" or "R" is accepted, in either case. Anything else shows a message and returns
        // null instead of a list.
        if (!pagarReceber.equalsIgnoreCase("P") && !pagarReceber.equalsIgnoreCase("R"))
        {    Funcoes.mensagem(Laboratorio.getInstancia(),"Tipo (Receber/Pagar) não informado.",2);
             return null;
        }
        // A null set returns null. An empty set skips the block below and returns an empty list,
        // so callers must handle both cases.
        if (formaPagamentoParcelas == null )
        {return null;}
        int qtdeParc = formaPagamentoParcelas.size();
        if (qtdeParc > 0)
        {
            // new BigDecimal(double) carries the exact binary value, so it is rounded to cents
            // first; otherwise 0.1 would divide as 0.1000000000000000055…. A null amount counts as
            // zero.
            BigDecimal valorBrutoParc = (valorBruto != null) ? new BigDecimal(valorBruto.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorLiqParc = (valorLiquido != null) ? new BigDecimal(valorLiquido.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorIssParc = (valorIss != null) ? new BigDecimal(valorIss.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorJuroParc = (valorJuro != null) ? new BigDecimal(valorJuro.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorDescontoParc = (valorDesconto != null) ? new BigDecimal(valorDesconto.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorAcrescimoParc = (valorAcrescimo != null) ? new BigDecimal(valorAcrescimo.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorMultaParc = (valorMulta != null) ? new BigDecimal(valorMulta.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorTaxaParc = (valorTaxa != null) ? new BigDecimal(valorTaxa.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorIssRetidoParc = (valorIssRetido != null) ? new BigDecimal(valorIssRetido.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorInssRetidoParc = (valorInssRetido != null) ? new BigDecimal(valorInssRetido.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorCofinsRetidoParc = (valorCofinsRetido != null) ? new BigDecimal(valorCofinsRetido.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorCsllRetidoParc = (valorCsllRetido != null) ? new BigDecimal(valorCsllRetido.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorIrrfRetidoParc = (valorIrrfRetido != null) ? new BigDecimal(valorIrrfRetido.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorPisRetidoParc = (valorPisRetido != null) ? new BigDecimal(valorPisRetido.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal outrasRetencoesParc = (outrasRetencoes != null) ? new BigDecimal(outrasRetencoes.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);

            // divide(…, RoundingMode) keeps the dividend's scale of 2, so each share is rounded
            // HALF_UP to cents. For example, 100.00 over 3 gives 33.33, and 200.00 over 3 gives
            // 66.67.
            BigDecimal divBrutoParc = valorBrutoParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divLiqParc = valorLiqParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divIssParc = valorIssParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divJuroParc = valorJuroParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divDescontoParc = valorDescontoParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divAcrescimoParc = valorAcrescimoParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divMultaParc = valorMultaParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divTaxaParc = valorTaxaParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divIssRetidoParc = valorIssRetidoParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divInssRetidoParc = valorInssRetidoParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divCofinsRetidoParc = valorCofinsRetidoParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divCsllParc = valorCsllRetidoParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divIrrfRetidoParc = valorIrrfRetidoParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divPisRetidoParc = valorPisRetidoParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divOutrasRetencoesParc = outrasRetencoesParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);

            // From here on each valorXParc holds the rounding remainder, not the total. It can be
            // negative: 100.00 - 33.33*3 = 0.01, while 200.00 - 66.67*3 = -0.01, so the last
            // installment gets 33.34 or 66.66 and the shares always add back to the rounded total.
            valorBrutoParc = valorBrutoParc.setScale(2, RoundingMode.HALF_UP).subtract( divBrutoParc.multiply(new BigDecimal(qtdeParc)));
            valorLiqParc = valorLiqParc.setScale(2, RoundingMode.HALF_UP).subtract( divLiqParc.multiply(new BigDecimal(qtdeParc)));
            valorIssParc = valorIssParc.setScale(2, RoundingMode.HALF_UP).subtract( divIssParc.multiply(new BigDecimal(qtdeParc)));
            valorJuroParc = valorJuroParc.setScale(2, RoundingMode.HALF_UP).subtract( divJuroParc.multiply(new BigDecimal(qtdeParc)));
            valorDescontoParc = valorDescontoParc.setScale(2, RoundingMode.HALF_UP).subtract( divDescontoParc.multiply(new BigDecimal(qtdeParc)));
            valorAcrescimoParc = valorAcrescimoParc.setScale(2, RoundingMode.HALF_UP).subtract( divAcrescimoParc.multiply(new BigDecimal(qtdeParc)));
            valorMultaParc = valorMultaParc.setScale(2, RoundingMode.HALF_UP).subtract( divMultaParc.multiply(new BigDecimal(qtdeParc)));
            valorTaxaParc = valorTaxaParc.setScale(2, RoundingMode.HALF_UP).subtract( divTaxaParc.multiply(new BigDecimal(qtdeParc)));
            valorIssRetidoParc = valorIssRetidoParc.setScale(2, RoundingMode.HALF_UP).subtract( divIssRetidoParc.multiply(new BigDecimal(qtdeParc)));
            valorInssRetidoParc = valorInssRetidoParc.setScale(2, RoundingMode.HALF_UP).subtract( divInssRetidoParc.multiply(new BigDecimal(qtdeParc)));
            valorCofinsRetidoParc = valorCofinsRetidoParc.setScale(2, RoundingMode.HALF_UP).subtract( divCofinsRetidoParc.multiply(new BigDecimal(qtdeParc)));
            valorCsllRetidoParc = valorCsllRetidoParc.setScale(2, RoundingMode.HALF_UP).subtract( divCsllParc.multiply(new BigDecimal(qtdeParc)));
            valorIrrfRetidoParc = valorIrrfRetidoParc.setScale(2, RoundingMode.HALF_UP).subtract( divIrrfRetidoParc.multiply(new BigDecimal(qtdeParc)));
            valorPisRetidoParc = valorPisRetidoParc.setScale(2, RoundingMode.HALF_UP).subtract( divPisRetidoParc.multiply(new BigDecimal(qtdeParc)));
            outrasRetencoesParc = outrasRetencoesParc.setScale(2, RoundingMode.HALF_UP).subtract( divOutrasRetencoesParc.multiply(new BigDecimal(qtdeParc)));

            // Array Parcelado, ordered by installment number
            Object[] arrayFormaPgtoParc = new FormaPagamentoParcelaBean[formaPagamentoParcelas.size()];
            // Each parcela number from 1 to the set size must be present. A number that is
            // missing, or taken by a duplicate, leaves its slot null; with duplicates, the first
            // match in the set's iteration order wins.
            Object[] aux = formaPagamentoParcelas.toArray();
            for (int i = 0; i < aux.length; i++)
            {
                for (int j = 0; j < aux.length; j++)
                {
                    FormaPagamentoParcelaBean it = (FormaPagamentoParcelaBean) aux[j];
                    if (it.getParcela().intValue() == (i + 1))
                    {
                        arrayFormaPgtoParc[i] = it;
                        break;
                    }
                }
            }
            for (int i = 0; i < arrayFormaPgtoParc.length; i++)
            {
                FormaPagamentoParcelaBean fpg = (FormaPagamentoParcelaBean) arrayFormaPgtoParc[i];
                ReceberPagarBean beanRP = new ReceberPagarBean();
                beanRP.setParcela(fpg.getParcela());
                // Every due date is offset from dataInicial by the installment's own intervalo,
                // not from the previous installment's date, so intervalo values are cumulative.
                beanRP.setDataVencimento( Funcoes.somaDias(dataInicial, fpg.getIntervalo()));
                beanRP.setInserir(true);
                // Only the last slot, the one with the highest parcela number, absorbs the
                // remainders.
                boolean temProx = i != arrayFormaPgtoParc.length - 1;
                beanRP.setIssValor( (temProx) ? divIssParc.doubleValue() : divIssParc.add(valorIssParc).doubleValue());
                beanRP.setValor( (temProx) ? divBrutoParc.doubleValue() : divBrutoParc.add(valorBrutoParc).doubleValue());
                beanRP.setValorJuro((temProx) ? divJuroParc.doubleValue() : divJuroParc.add(valorJuroParc).doubleValue());
                beanRP.setValorDesconto( (temProx) ? divDescontoParc.doubleValue() : divDescontoParc.add(valorDescontoParc).doubleValue());
                beanRP.setValorAcrescimo( (temProx) ? divAcrescimoParc.doubleValue() : divAcrescimoParc.add(valorAcrescimoParc).doubleValue());
                beanRP.setValorMulta( (temProx) ? divMultaParc.doubleValue() : divMultaParc.add(valorMultaParc).doubleValue());
                beanRP.setTaxa((temProx) ? divTaxaParc.doubleValue() : divTaxaParc.add(valorTaxaParc).doubleValue());
                beanRP.setIssRetidoValor( (temProx) ? divIssRetidoParc.doubleValue() : divIssRetidoParc.add(valorIssRetidoParc).doubleValue());
                beanRP.setInssRetidoValor( (temProx) ? divInssRetidoParc.doubleValue() : divInssRetidoParc.add(valorInssRetidoParc).doubleValue());
                beanRP.setCofinsRetidoValor( (temProx) ? divCofinsRetidoParc.doubleValue() : divCofinsRetidoParc.add(valorCofinsRetidoParc).doubleValue());
                beanRP.setCsllRetidoValor( (temProx) ? divCsllParc.doubleValue() : divCsllParc.add(valorCsllRetidoParc).doubleValue());
                beanRP.setIrrfRetidoValor( (temProx) ? divIrrfRetidoParc.doubleValue() : divIrrfRetidoParc.add(valorIrrfRetidoParc).doubleValue());
                beanRP.setPisRetidoValor( (temProx) ? divPisRetidoParc.doubleValue() : divPisRetidoParc.add(valorPisRetidoParc).doubleValue());
                // The type is stored exactly as received, so a lowercase "p" or "r" stays
                // lowercase even though the check above ignores case.
                beanRP.setTipo(pagarReceber);                
                // These calls run only after all the per-installment amounts are set, so they work
                // on this installment's split values.
                beanRP = atualizaTotalSemRecalculo(beanRP);
                beanRP = (ReceberPagarBean)calculaPercentuais(beanRP);
                parcelas.add(beanRP);
            }
        }
        return parcelas;
    }
    
    }
