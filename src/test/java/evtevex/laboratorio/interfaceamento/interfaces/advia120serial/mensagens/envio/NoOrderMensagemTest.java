/*
 * Checks that formatting a "no order" reply for one sample leaves no state behind, so a later
 * frame matches a fresh instance.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.envio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Reenvio (após NAK) da resposta "sem pedido" para uma amostra.
 */
class NoOrderMensagemTest {

    @Test
    void reenvioRepeteOMesmoQuadro() {
        NoOrderMensagem mensagem = new NoOrderMensagem("01000123456");
        // First send; its result is discarded.
        mensagem.getTextoMensagem('1');

        assertEquals(new NoOrderMensagem("01000123456").getTextoMensagem('2'), mensagem.getTextoMensagem('2'));
    }
}
