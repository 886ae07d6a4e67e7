package evtevex.laboratorio.cadastro;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;

import org.junit.jupiter.api.Test;

/**
 * Um dia com agenda permitida, num panel desabilitado (sala fora de edição), não deixa os horários editáveis.
 */
class PanelIntervaloDiaTest {

    @Test
    void panelDesabilitadoDesabilitaOsHorarios() {
        PanelIntervaloDia dia = new PanelIntervaloDia("Segunda-feira");
        dia.setAgendar(true);
        dia.setEnabled(false);
        for (Component c : dia.getComponents()) {
            if ("textHoraInicial".equals(c.getName())) {
                assertFalse(c.isEnabled());
                return;
            }
        }
        throw new AssertionError("sem o campo textHoraInicial");
    }
}
