package evtevex.laboratorio.digitacao.componente;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * Figura de um RTF num formato que o leitor de imagens não lê (ex.: um metafile do Windows).
 */
class RtfImagemAtributoTest {

    @Test
    void figuraIlegivelFicaSemImagem() {
        RtfImagemAtributo imagem = new RtfImagemAtributo("010009000003");

        assertNull(imagem.getImage());
        assertEquals(0, imagem.getAltura());
    }
}
