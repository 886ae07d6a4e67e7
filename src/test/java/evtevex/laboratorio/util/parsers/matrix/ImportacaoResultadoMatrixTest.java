package evtevex.laboratorio.util.parsers.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Arquivo de resultados do Lab. Criesp: cada linha termina com o dígito verificador de dois caracteres (como na
 * exportação para o laboratório), e só as linhas em que ele confere são lidas.
 */
class ImportacaoResultadoMatrixTest {

    private static String linhaPaciente(String codigo, String nome) {
        String linha = "11" + codigo + " " + Funcoes.preencheVazio(nome, 50, Funcoes.DIREITA) + StringUtil.repeteCaractere(' ', 184);
        return linha + ParserImportacaoMatrix.calculcaDv(linha);
    }

    @Test
    void soLinhasComDigitoVerificadorCorretoSaoLidas() throws Exception {
        String corrompida = linhaPaciente("00000000002", "PACIENTE DOIS").replace("DOIS", "DUAS");
        File arquivo = File.createTempFile("CRI", ".ENV");
        arquivo.deleteOnExit();
        Files.write(arquivo.toPath(), (linhaPaciente("00000000001", "PACIENTE UM") + "\r\n" + corrompida + "\r\n").getBytes());
        Method loadDados = ImportacaoResultadoMatrix.class.getDeclaredMethod("loadDados", File.class);
        loadDados.setAccessible(true);

        List<?> requisicoes = (List<?>) loadDados.invoke(new ImportacaoResultadoCriesp(1, Protocolo.Criesp), arquivo);

        assertEquals(1, requisicoes.size());
        assertEquals("00000000001", ((Requisicao) requisicoes.get(0)).getCodigoPaciente());
    }
}
