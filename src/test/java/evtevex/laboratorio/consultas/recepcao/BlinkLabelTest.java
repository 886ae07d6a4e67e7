/*
 * Checks that one tick of BlinkLabel's blink timer returns quickly when the sound warning is on,
 * rather than waiting for the beeps.
 */
package evtevex.laboratorio.consultas.recepcao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;

import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/**
 * Piscada com aviso sonoro: o toque do timer (na thread de eventos da tela) não espera os bipes.
 */
class BlinkLabelTest {

    @Test
    void avisoSonoroNaoPrendeOToqueDoTimer() throws Exception {
        BlinkLabel label = new BlinkLabel("Atrasados: 1");
        label.setAvisoSonoro(true);
        Field campo = BlinkLabel.class.getDeclaredField("timer");
        campo.setAccessible(true);
        Timer timer = (Timer) campo.get(label);
        long inicio = System.currentTimeMillis();
        // The private timer is reached by reflection, and its first listener is called directly,
        // so exactly one tick runs synchronously and the timer is never started.
        timer.getActionListeners()[0].actionPerformed(new ActionEvent(timer, ActionEvent.ACTION_PERFORMED, null));
        long tempo = System.currentTimeMillis() - inicio;
        assertTrue(tempo < 1000, "o toque levou " + tempo + " ms");
        // After that one tick with sound on, the warning count must be exactly 1.
        assertEquals(1, label.getAvisado());
    }
}
