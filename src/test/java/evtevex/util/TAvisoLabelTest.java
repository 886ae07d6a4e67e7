/*
 * Checks that TAvisoLabel carries a LineBorder while a warning is set and has no border once
 * setAviso(null) clears it, painting after each change so the border is read after a paint.
 */
package evtevex.util;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.border.LineBorder;

import org.junit.jupiter.api.Test;

/**
 * Aviso da descrição do convênio no cadastro de pacientes: "Convênio proibido" e depois um convênio permitido
 * (setAviso(null)).
 */
class TAvisoLabelTest {

    @Test
    void avisoRetiradoVoltaABordaDoRotulo() {
        TAvisoLabel label = new TAvisoLabel();
        label.setSize(200, 25);
        label.setAviso("Convênio proibido");
        pinta(label);
        assertTrue(label.getBorder() instanceof LineBorder);

        label.setAviso(null);
        pinta(label);
        assertNull(label.getBorder());
    }

    /**
     * Paints into a 200x25 RGB image the size of the label, so no window is needed, and disposes
     * the Graphics afterwards.
     */
    private static void pinta(TAvisoLabel label) {
        BufferedImage img = new BufferedImage(200, 25, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        label.paint(g);
        g.dispose();
    }
}
