/*
 * Checks that a history typed by code in DocumentoHistorico keeps a description containing square
 * brackets intact. The document is attached to a wide JTextPane and given a map from code "1" to a
 * bracketed description, with a quantity of two codes. The code is inserted, focus gain and loss
 * events are fired directly on the document, and the text read back through getAtributos2Texto
 * must equal the whole description.
 */
package evtevex.laboratorio.digitacao.componente;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.FocusEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

/**
 * Histórico digitado por código, como na digitação de um resultado.
 */
class DocumentoHistoricoTest {

    @Test
    void historicoComColcheteNaDescricaoSaiInteiro() throws Exception {
        JTextPane texto = new JTextPane();
        texto.setSize(2000, 20);
        DocumentoHistorico documento = new DocumentoHistorico(texto);
        texto.setDocument(documento);
        Map<String, String> historicos = new HashMap<String, String>();
        historicos.put("1", "Hemolisada [leve]");
        documento.setHistoricos(historicos, new HashMap<String, String>());
        // Dois códigos: depois do primeiro a entrada por código continua aberta
        documento.setQuantidade(2);

        documento.insertString(1, "1", null);
        documento.focusGained(new FocusEvent(texto, FocusEvent.FOCUS_GAINED));
        documento.focusLost(new FocusEvent(texto, FocusEvent.FOCUS_LOST));

        assertEquals("Hemolisada [leve]", documento.getAtributos2Texto().trim());
    }
}
