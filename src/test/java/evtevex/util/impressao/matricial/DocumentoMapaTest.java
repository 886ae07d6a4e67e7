package evtevex.util.impressao.matricial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Formato do mapa: campos de resultado anterior e campos externos voltam no getTexto.
 */
class DocumentoMapaTest {

    @Test
    void novoTextoTrocaOsCamposAnterioresEExternos() {
        DocumentoMapa doc = new DocumentoMapa();
        doc.setTexto("Glicose: \u00bf9!glicose? \u00b69!medico|");
        doc.setTexto("Ureia: \u00bf9!ureia? \u00b69!convenio|");

        assertEquals("Ureia: \u00bf9!ureia? \u00b69!convenio|", doc.getTexto());
    }
}
