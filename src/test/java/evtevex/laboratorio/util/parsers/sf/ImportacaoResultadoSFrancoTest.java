package evtevex.laboratorio.util.parsers.sf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.laboratorio.util.parsers.sf.resultado.PacienteResultado;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Arquivo de laudos do Lab. Sérgio Franco (TXT de largura fixa): a linha 02 abre o paciente pelo CIP, a 03 o exame e
 * a 04 o valor de cada subexame; o último paciente do arquivo, que termina no fim do arquivo, também é lido com o
 * seu exame.
 */
class ImportacaoResultadoSFrancoTest {

    @TempDir
    File pasta;

    private static String coluna(String texto, int largura) {
        return String.format("%-" + largura + "s", texto);
    }

    @Test
    void ultimoPacienteDoArquivoTambemELido() throws Exception {
        File arquivo = new File(pasta, "LAUDO_20260101_000001.txt");
        Files.writeString(arquivo.toPath(), "02" + coluna("1001", 10) + "\n"
            + "03" + coluna("GLI", 74) + "20260101\n"
            + "04" + coluna("GLI", 55) + coluna("98", 80) + "\n"
            + "02" + coluna("1002", 10) + "\n"
            + "03" + coluna("URE", 74) + "20260101\n"
            + "04" + coluna("URE", 55) + coluna("32", 80) + "\n");

        Method ler = ImportacaoResultadoSFranco.class.getDeclaredMethod("getPacientesResultado", File.class);
        ler.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<PacienteResultado> pacientes = (List<PacienteResultado>) ler.invoke(new ImportacaoResultadoSFranco(95), arquivo);

        assertEquals(2, pacientes.size());
        assertEquals("1002", pacientes.get(1).getCip().toString());
        assertEquals("32", pacientes.get(1).getExame("URE").getValorSubexame("URE"));
    }
}
