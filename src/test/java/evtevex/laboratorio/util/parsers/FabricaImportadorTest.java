package evtevex.laboratorio.util.parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Módulo de acesso da importação de exames de cada protocolo, com que o menu e o cadastro de laboratório externo
 * liberam o importador.
 */
class FabricaImportadorTest {

    @Test
    void softLabTemOModuloDeImportacaoDeExames() {
        assertEquals(FabricaImportador.getModuloAcesso(Protocolo.Shift), FabricaImportador.getModuloAcesso(Protocolo.SoftLab));
    }
}
