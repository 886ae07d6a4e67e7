/*
 * Checks two DocumentoMapa behaviours. A second setTexto replaces the earlier text's
 * previous-result and external fields instead of adding to them, and a ']' typed inside a closed
 * field leaves each bracketed field with its own stored expression.
 */
package evtevex.util.impressao.matricial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.text.StyledDocument;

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

    @Test
    void colcheteDigitadoDentroDeCampoFechadoNaoTrocaAsExpressoes() throws Exception {
        DocumentoMapa doc = new DocumentoMapa();
        doc.setTexto("A [6!nome] B [6!idade]");
        // Offset 4 is inside [6!nome], between the '6' and the '!'.
        doc.insertString(4, "]", null);

        String texto = doc.getText(0, doc.getLength());
        StyledDocument idade = doc.getDocumentoExpressao(texto.lastIndexOf(']'));
        assertEquals("idade", idade.getText(0, idade.getLength()));
    }
}
