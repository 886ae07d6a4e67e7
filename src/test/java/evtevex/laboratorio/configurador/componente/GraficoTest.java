/*
 * Paints a quadrant Grafico onto an off-screen 300 by 200 image and checks the entered maximum
 * afterwards. The first test passes if paint completes with only the Y maximum set. The second
 * checks that the text "1.000,5" is returned unchanged after painting.
 */
package evtevex.laboratorio.configurador.componente;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * Gráfico de quadrante desenhado como o configurador o mostra.
 */
class GraficoTest {

    @Test
    void quadranteSoComMaximoYEDesenhado() {
        Grafico graf = quadrante();
        // The X maximum stays unset, so painting must cope without it.
        graf.setValorMaximoY("100");
        desenhar(graf);
    }

    @Test
    void desenharNaoAlteraMaximoDigitado() {
        Grafico graf = quadrante();
        // "1.000,5" uses a dot for thousands and a comma for decimals.
        graf.setValorMaximoY("1.000,5");
        graf.setValorMaximoX("100");
        desenhar(graf);
        // getValorMaximo must give back the exact text typed, not a reformatted number.
        assertEquals("1.000,5", graf.getValorMaximo());
    }

    private static Grafico quadrante() {
        Grafico graf = new Grafico();
        // The component size matches the image so the whole chart is drawn.
        graf.setSize(300, 200);
        graf.setTipoGrafico(Grafico.GRAFICO_QUADRANTE);
        return graf;
    }

    private static void desenhar(Grafico graf) {
        BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        try {
            graf.paint(g);
        } finally {
            // The graphics context is disposed even when paint throws.
            g.dispose();
        }
    }
}
