package evtevex.laboratorio.impressao.componente;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Estilos de um texto em itálico que termina com uma palavra em negrito: cada caractere recebe só os estilos das tags
 * que o envolvem.
 */
class TextoEstaticoTest {

    @Test
    void estiloQueComecaDentroDeOutroEPassaDoFim() {
        TextoEstatico.Atributos atributos = new TextoEstatico().new Atributos();
        atributos.add(0, 10, TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
        atributos.add(5, 12, TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);

        assertEquals(Map.of(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE), estilos(atributos, 2));
        assertEquals(Map.of(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE, TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD),
            estilos(atributos, 7));
        assertEquals(Map.of(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD), estilos(atributos, 11));
    }

    /** Soma os estilos das faixas que cobrem a posição, como a pintura faz com o AttributedString. */
    private static Map<TextAttribute, Object> estilos(TextoEstatico.Atributos atributos, int posicao) {
        Map<TextAttribute, Object> mapa = new HashMap<TextAttribute, Object>();
        for (TextoEstatico.Atributos.Atributo at : atributos.lista) {
            if (at.posIni <= posicao && posicao < at.posFim) {
                mapa.putAll(at.mapa);
            }
        }
        return mapa;
    }
}
