package evtevex.laboratorio.interfaceamento;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * As linhas que deram erro no auto-envio: uma linha da tabela só é pulada quando tem os mesmos exames da linha com erro.
 */
class LinhaErroAutoEnvioTest {

    @Test
    void linhaComMaisExamesNaoEhALinhaComErro() {
        assertFalse(new LinhaErroAutoEnvio("0100012301", "GLI COL").equals(new LinhaErroAutoEnvio("0100012301", "GLI")));
    }
}
