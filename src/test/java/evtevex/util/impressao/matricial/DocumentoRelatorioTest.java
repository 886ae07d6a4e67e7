/*
 * Checks that in DocumentoRelatorio, a ']' inserted at offset 4, inside [6!nome], still leaves the
 * last field's stored expression as idade, which is looked up through the position of the final
 * ']' in the text.
 */
package evtevex.util.impressao.matricial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.Test;

/**
 * Formato do relatorio matricial: cada campo entre colchetes guarda a sua expressao.
 */
class DocumentoRelatorioTest {

    @Test
    void colcheteDigitadoDentroDeCampoFechadoNaoTrocaAsExpressoes() throws Exception {
        DocumentoRelatorio doc = new DocumentoRelatorio();
        doc.setTexto("A [6!nome] B [6!idade]");
        doc.insertString(4, "]", null);

        String texto = doc.getText(0, doc.getLength());
        StyledDocument idade = doc.getDocumentoExpressao(texto.lastIndexOf(']'));
        assertEquals("idade", idade.getText(0, idade.getLength()));
    }
}
