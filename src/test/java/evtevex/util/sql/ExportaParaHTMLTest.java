package evtevex.util.sql;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Resultado do console SQL exportado em HTML: o texto da célula aparece como texto, os sinais de marcação viram
 * entidades.
 */
class ExportaParaHTMLTest {

    @Test
    void textoComSinaisDeMarcacaoSaiComoTexto(@TempDir Path pasta) throws Exception {
        DefaultTableModel modelo = new DefaultTableModel(new Object[][] { { "Glicose < 100 & jejum" } }, new Object[] { "obs" });
        Path arquivo = pasta.resolve("consulta.html");
        new ExportaParaHTML().exportar(modelo, arquivo.toString());
        String html = Files.readString(arquivo);
        assertTrue(html.contains("<td align=\"left\">Glicose &lt; 100 &amp; jejum</td>"), html);
    }
}
