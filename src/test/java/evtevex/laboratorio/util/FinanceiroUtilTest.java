/*
 * Builds payment forms from interval lists and checks how gerarParcelas splits a total, discount
 * and withheld ISS into parcels. It covers rounding with the remainder placed on the last parcel,
 * sorting by parcel number, due dates taken as the start date plus each interval in days,
 * receivable versus payable totals, a null amount, and a missing or empty form. forma inserts
 * parcels in reverse order, so every multi-parcel case also tests the sorting. gerar fills every
 * other amount with zero and uses one fixed start date.
 */
package evtevex.laboratorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.model.bean.cadastro.financeiro.FormaPagamentoParcelaBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Parcelas de um titulo pela forma de pagamento, como na nota fiscal e na comissao (gerarParcelas).
 */
class FinanceiroUtilTest {

    /**
     * GregorianCalendar months are zero-based, so month 0 here is January.
     */
    private static final Date INICIO = new GregorianCalendar(2024, 0, 10).getTime();

    /** Forma de pagamento com os intervalos dados, um por parcela, na ordem inversa das parcelas. */
    private static Set<FormaPagamentoParcelaBean> forma(int... intervalos) {
        // LinkedHashSet keeps insertion order, so forma(10, 40, 70) iterates as parcel 3 with 70
        // days, then parcel 2 with 40, then parcel 1 with 10.
        Set<FormaPagamentoParcelaBean> set = new LinkedHashSet<FormaPagamentoParcelaBean>();
        for (int i = intervalos.length; i >= 1; i--) {
            FormaPagamentoParcelaBean p = new FormaPagamentoParcelaBean();
            p.setParcela(i);
            p.setIntervalo(intervalos[i - 1]);
            set.add(p);
        }
        return set;
    }

    private static ArrayList<ReceberPagarBean> gerar(double valor, double desconto, double issRetido, String tipo,
            Set<FormaPagamentoParcelaBean> forma) throws Exception {
        // The total is passed twice, and zero fills every slot except desconto and issRetido.
        return FinanceiroUtil.gerarParcelas(valor, valor, 0d, 0d, desconto, 0d, 0d, 0d, issRetido, 0d, 0d, 0d, 0d, 0d, 0d,
            INICIO, tipo, forma);
    }

    @Test
    void divideValorEmTresParcelasEmOrdemComSobraNaUltimaEVencimentoPeloIntervalo() throws Exception {
        // 100.00 over three parcels gives 33.33 each, and the last takes the remainder: 100.00 - 2
        // × 33.33 = 33.34.
        ArrayList<ReceberPagarBean> parcelas = gerar(100.00, 0d, 0d, "P", forma(10, 40, 70));

        assertEquals(3, parcelas.size());
        assertEquals(33.33, parcelas.get(0).getValor());
        assertEquals(33.33, parcelas.get(1).getValor());
        assertEquals(33.34, parcelas.get(2).getValor());
        assertEquals(33.34, parcelas.get(2).getValorTotal());
        // Mesmo vindo fora de ordem, a parcela n fica na posicao n e vence em dataInicial + seu intervalo
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, parcelas.get(i).getParcela().intValue());
        }
        // Day 10 plus 40 days is day 50; minus January's 31 days, that is day 19 of month 1. Day
        // 10 plus 70 is day 80; minus 31 and the leap-year February's 29, that is day 20 of month
        // 2.
        assertEquals(new GregorianCalendar(2024, 0, 20).getTime(), parcelas.get(0).getDataVencimento());
        assertEquals(new GregorianCalendar(2024, 1, 19).getTime(), parcelas.get(1).getDataVencimento());
        assertEquals(new GregorianCalendar(2024, 2, 20).getTime(), parcelas.get(2).getDataVencimento());
        assertEquals("P", parcelas.get(2).getTipo());
        assertTrue(parcelas.get(0).isInserir());
    }

    @Test
    void descontoERetencaoDivididosComTotalEPercentualDeCadaParcela() throws Exception {
        // 100,00 com desconto 10,00 e ISS retido 5,00 em 3: 3,33/3,33/3,34 e 1,67/1,67/1,66
        ArrayList<ReceberPagarBean> parcelas = gerar(100.00, 10.00, 5.00, "R", forma(0, 30, 60));
        assertEquals(3.33, parcelas.get(0).getValorDesconto());
        assertEquals(3.34, parcelas.get(2).getValorDesconto());
        assertEquals(1.67, parcelas.get(0).getIssRetidoValor());
        assertEquals(1.66, parcelas.get(2).getIssRetidoValor());
        // Receber: valor - desconto - retido = 33,33 - 3,33 - 1,67
        assertEquals(28.33, parcelas.get(0).getValorTotal());
        assertEquals(28.34, parcelas.get(2).getValorTotal());
        // Percentual sobre o liquido da parcela: 3,33 * 100 / (33,33 - 1,67) = 10,5180
        assertEquals(10.5180, parcelas.get(0).getPercentualDesconto());
        // Pagar nao desconta a retencao do total: 33,34 - 3,34
        assertEquals(30.00, gerar(100.00, 10.00, 5.00, "P", forma(0, 30, 60)).get(2).getValorTotal());
    }

    @Test
    void icmsNuloContaComoZeroAteNaUltimaParcela() throws Exception {
        // Uses the shorter overload with null in the fourth argument; the last of the two parcels
        // still gets 50.00, and its ICMS comes back as 0, not null.
        ArrayList<ReceberPagarBean> parcelas = FinanceiroUtil.gerarParcelas(100.00, 100.00, 0d, null, 0d, 0d, 0, INICIO, "P",
            forma(0, 30));
        assertEquals(50.00, parcelas.get(1).getValor());
        assertEquals(0d, parcelas.get(1).getValorIcms());
    }

    @Test
    void semFormaDePagamentoNaoGeraParcelas() throws Exception {
        // The two inputs give different results: a null form returns null, while an empty form
        // returns an empty list.
        assertNull(gerar(100.00, 0d, 0d, "R", null));
        assertTrue(gerar(100.00, 0d, 0d, "R", forma()).isEmpty());
    }
}
