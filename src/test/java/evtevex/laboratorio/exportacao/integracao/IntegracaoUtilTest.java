package evtevex.laboratorio.exportacao.integracao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Arquivos da integração entre filiais: os pendentes saem em ordem de numeração, e o arquivo faltante que só existe
 * na versão online (.thw) é renomeado e devolvido com o nome novo.
 */
class IntegracaoUtilTest {

    @Test
    void pendentesFicamEmOrdemDeNumeracao() {
        ArrayList<String> arquivos = new ArrayList<String>(Arrays.asList("F09200000002.thw", "F09200000001.thw"));
        IntegracaoUtil.pesquisaArquivosNaoEnviadosAutomatico("F", "92", "/diretorio/inexistente", arquivos);
        assertEquals(Arrays.asList("F09200000001.thw", "F09200000002.thw"), arquivos);
    }

    @Test
    void faltanteSoOnlineVoltaComONomeRenomeado() throws Exception {
        BancoLocal.conectar();
        File dir = Files.createTempDirectory("integracao").toFile();
        File enviados = new File(dir, "enviados");
        assertTrue(enviados.mkdir());
        assertTrue(new File(enviados, "N09300009301.thw").createNewFile());
        String retorno = IntegracaoUtil.geraArquivoFaltante(dir.getPath() + File.separator, "93", 9301L);
        assertEquals("N09300009301.thi", retorno);
        assertTrue(new File(enviados, retorno).exists());
    }
}
