/*
 * Checks that Result reads an ASTM R record from a FieldList, including how status and flag codes
 * are mapped, and writes the test id and value back to the same positions.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2.records;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.laboratorio.interfaceamento.padroes.astm2.Field;
import evtevex.laboratorio.interfaceamento.padroes.astm2.FieldList;

import org.junit.jupiter.api.Test;

/**
 * Registro R do ASTM vindo do equipamento: R|1|^^^GLI|98^3.1|mg/dL||H||I
 */
class ResultTest {

    @Test
    void leResultadoDoRegistroR() {
        Result resultado = new Result();
        // Field 3 has two components, read as first and second measurement values; fields 5 and 7
        // are null.
        resultado.setFields(new FieldList(new Field("R"), new Field("1"), new Field("", "", "", "GLI"),
            new Field("98", "3.1"), new Field("mg/dL"), null, new Field("H"), null, new Field("I")));

        assertEquals("GLI", resultado.getUniversalTestId().getTestNumber());
        assertEquals("98", resultado.getMeasurementValue());
        assertEquals("3.1", resultado.getSecondMeasurementValue());
        assertEquals("mg/dL", resultado.getUnits());
        // Status comes from field 8 and the flag text from field 6.
        assertEquals(Result.ResultStatus.RESULTS_PENDING, resultado.getStatus());
        assertEquals("Maior que a faixa normal", resultado.getFlag());
        // De volta para o equipamento, o teste e o valor ficam nas mesmas posicoes
        FieldList campos = resultado.getFields(1);
        assertEquals("GLI", campos.get(2).getComponent(3));
        assertEquals("98", campos.get(3).getFirstComponent());
    }
}
