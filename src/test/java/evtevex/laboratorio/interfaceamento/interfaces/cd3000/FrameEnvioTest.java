package evtevex.laboratorio.interfaceamento.interfaces.cd3000;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * O quadro reenviado depois de um NAK, com o código de barras (a hora HHmm do envio) somado de um.
 */
class FrameEnvioTest {

    @Test
    void reenvioAntesDasDezMantemOZeroDoCodigoDeBarras() {
        FrameEnvio frame = new FrameEnvio("0934", "0100990199", "ANA LIMA", "", "");
        frame.incrementarBarcodeID();
        String quadro = frame.getStringFrame();
        assertTrue(quadro.startsWith("\"0935\",\"0100990199\""), quadro);
    }
}
