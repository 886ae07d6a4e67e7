/*
 * Round-trips AGENDAMENTO through its code and expects the very same constant back from get.
 */
package evtevex.laboratorio.util;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class TipoPushTest {

    @Test
    void agendamentoGravadoVoltaPeloCodigo() {
        assertSame(TipoPush.AGENDAMENTO, TipoPush.get(TipoPush.AGENDAMENTO.getCodigo()));
    }
}
