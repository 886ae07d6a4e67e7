package evtevex.laboratorio.interfaceamento.interfaces.advia1200v2.mensagens;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Pedido de exames do equipamento (tipo Q) com uma amostra.
 */
class MensagemTestRequestTest {

    @Test
    void leAmostraQueTerminaNoFimDoBloco() {
        // dados: 5 posições, quantidade "01", classificação "0" e um código de 13 posições
        String dados = "     " + "01" + "0" + "0100012345601";
        BaseRecebimento base = new BaseRecebimento("\u0002" + "1Q" + dados + "\u0003" + "00" + "\r\n");

        MensagemTestRequest pedido = new MensagemTestRequest(base);

        assertEquals(Arrays.asList("0100012345601"), pedido.getSampleIds());
    }
}
