package evtevex.util.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Resultado do console SQL exportado em CSV: um valor com o separador fica entre aspas, e a linha guarda as suas
 * colunas.
 */
class ExportaParaCSVTest {

    @Test
    void valorComSeparadorFicaEntreAspas(@TempDir Path pasta) throws Exception {
        DefaultTableModel modelo = new DefaultTableModel(new Object[][] { { 1, "Silva, Maria" } }, new Object[] { "codigo", "nome" });
        Path arquivo = pasta.resolve("consulta.csv");
        new ExportaParaCSV(',').exportar(modelo, arquivo.toString());
        List<String> linhas = Files.readAllLines(arquivo);
        assertEquals(List.of("codigo,nome", "1,\"Silva, Maria\""), linhas);
    }
}
