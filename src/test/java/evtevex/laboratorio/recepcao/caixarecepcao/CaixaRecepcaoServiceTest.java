package evtevex.laboratorio.recepcao.caixarecepcao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;

import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * O valor pago que o caixa da recepção lê depois de gravar o pagamento (e exporta para a web conforme o destino da
 * requisição): o total pago da requisição, o destino que envia para a web, e a requisição sem destino ou inexistente.
 */
class CaixaRecepcaoServiceTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void valorPagoDaRequisicaoEODestinoQueEnviaParaAWeb() throws Exception {
        BancoLocal.executar("insert into destino (fil_codigo, des_codigo, des_descricao, des_enviarweb) values (1, 'T92', 'TESTE WEB', true)",
            "insert into requisicao (fil_codigo, req_codigo, req_totpago, des_codigo) values (1, 9201, 15.00, 'T92'), (1, 9202, 52.50, null)");
        CaixaRecepcaoService service = new CaixaRecepcaoService();

        ValorPagoVO web = service.buscaValorPago("1", "9201");
        assertEquals(15.0, web.getValorTotalPago());
        assertTrue(web.isCodigoDestinoEnviarWeb());
        ValorPagoVO semDestino = service.buscaValorPago("1", " 9202 ");
        assertEquals(52.5, semDestino.getValorTotalPago());
        assertFalse(semDestino.isCodigoDestinoEnviarWeb());
        assertNull(service.buscaValorPago("1", "9299"));
        assertThrows(SQLException.class, () -> service.buscaValorPago("1", "92a"));
    }
}
