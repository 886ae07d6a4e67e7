package evtevex.laboratorio.configurador.propriedade;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * Rótulo de referência gravado com limite que o padrão numérico aceita mas que não é um inteiro simples.
 */
class ObjetoRotuloReferenciaTest {

    @Test
    void limiteComPontoDeMilharNaoDerrubaACarga() {
        assertNull(ObjetoRotuloReferencia.newFromXML(
            "<rotuloreferencia><titulo>Alto</titulo><inicial>1.000</inicial><final>5</final></rotuloreferencia>"));
    }
}
