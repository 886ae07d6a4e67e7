package evtevex.laboratorio.util.parsers.indlab;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

/**
 * Planilha de exames do IndLab em que a formatação vem de uma fórmula: o valor calculado é lido como os números
 * digitados, e as linhas seguintes não se perdem.
 */
class ImportacaoIndlabTest {

    @Test
    void formulaNumericaLidaSemPerderAsLinhasSeguintes() throws Exception {
        HSSFWorkbook planilha = new HSSFWorkbook();
        Sheet aba = planilha.createSheet();
        Row glicose = aba.createRow(0);
        glicose.createCell(0).setCellValue("GLI");
        glicose.createCell(1).setCellFormula("1+2");
        glicose.createCell(2).setCellValue("GLICOSE");
        glicose.createCell(3).setCellValue(40302040);
        Row ureia = aba.createRow(1);
        ureia.createCell(0).setCellValue("URE");
        ureia.createCell(1).setCellValue(1);
        ureia.createCell(2).setCellValue("UREIA");
        ureia.createCell(3).setCellValue(40302041);
        planilha.getCreationHelper().createFormulaEvaluator().evaluateAll();
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        planilha.write(saida);

        String texto = ImportacaoIndlab.lerArquivoXls(new ByteArrayInputStream(saida.toByteArray()));

        assertEquals("GLI;3.0;GLICOSE;40302040\nURE;1.0;UREIA;40302041\n", texto);
    }
}
