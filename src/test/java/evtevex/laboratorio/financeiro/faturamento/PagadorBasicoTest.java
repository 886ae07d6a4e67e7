package evtevex.laboratorio.financeiro.faturamento;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Pagadores da requisição montados como na tela de nota fiscal de pessoa física: dois pagamentos da mesma pessoa na
 * mesma nota, de 10,40 e 10,90, não são o mesmo pagador e não se somam.
 */
class PagadorBasicoTest {

    @Test
    void valoresQueDiferemSoNosCentavosNaoSeJuntam() {
        RequisicaoBasica requisicao = new RequisicaoBasica(1, 1, "MARIA SILVA", new Date(), "CRM", "123", "RS", "DR JOSE",
            "MARIA SILVA", "12345678909", new BigDecimal("21.30"), new BigDecimal("21.30"));
        PagamentoBasico dinheiro = pagamento(1, "10.40");
        PagamentoBasico cartao = pagamento(2, "10.90");
        requisicao.addPagador(new PagadorBasico(dinheiro), dinheiro);
        requisicao.addPagador(new PagadorBasico(cartao), cartao);

        assertEquals(2, requisicao.getPagadores().size());
        assertEquals(new BigDecimal("10.40"), requisicao.getPagadores().get(0).getValorPago());
    }

    private static PagamentoBasico pagamento(int lancamento, String valor) {
        return new PagamentoBasico(lancamento, 1, new Date(), "Dinheiro", "CAIXA", "USUARIO", new BigDecimal(valor), 77, 77L,
            null, "1", "MARIA SILVA", "12345678909", 1, "I");
    }
}
