/*
 * Writes one two-row price sheet, with row 1 left blank, as both an .xls and an .xlsx workbook in
 * a JUnit temporary folder. It then checks that Excel.ler and Excel.lerXlsxAt both return three
 * rows, with the blank row as an empty list, so that list positions still match sheet row numbers.
 */
package evtevex.util.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Planilha de precos com uma linha em branco entre duas linhas preenchidas.
 */
class ExcelTest {

    @TempDir
    File pasta;

    /**
     * Builds sheet Plan1 in whichever workbook type is passed, saves it under pasta and closes the
     * workbook. Row 1 is never created, so each reader meets a gap between rows 0 and 2.
     */
    private File gravar(Workbook wb, String nome) throws Exception {
        Sheet plan = wb.createSheet("Plan1");
        plan.createRow(0).createCell(0).setCellValue("GLI");
        plan.getRow(0).createCell(1).setCellValue(12.5);
        // linha 1 fica em branco
        plan.createRow(2).createCell(0).setCellValue("URE");
        plan.getRow(2).createCell(1).setCellValue(8.0);
        File arquivo = new File(pasta, nome);
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            wb.write(out);
        }
        wb.close();
        return arquivo;
    }

    @Test
    void xlsComLinhaEmBrancoLeTodasAsLinhas() throws Exception {
        // Numeric cells come back as Double (12.5, 8.0), so the expected lists use double literals
        // that box to Double for equals.
        List<List<Object>> linhas = Excel.ler(gravar(new HSSFWorkbook(), "precos.xls"));

        assertEquals(3, linhas.size());
        assertEquals(Arrays.asList("GLI", 12.5), linhas.get(0));
        assertEquals(Collections.emptyList(), linhas.get(1));
        assertEquals(Arrays.asList("URE", 8.0), linhas.get(2));
    }

    @Test
    void xlsxComLinhaEmBrancoLeTodasAsLinhas() throws Exception {
        List<List<Object>> linhas = Excel.lerXlsxAt(gravar(new XSSFWorkbook(), "precos.xlsx"), 0, true);

        assertEquals(3, linhas.size());
        assertEquals(Collections.emptyList(), linhas.get(1));
        assertEquals(Arrays.asList("URE", 8.0), linhas.get(2));
    }
}
