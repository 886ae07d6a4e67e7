/*
 * Checks that a numeric Campo keeps its settings when it is copied or rebuilt. copiarAtributosDe
 * from another Campo must carry the reference values and the default value. Both setAtributos and
 * the copiarAtributosDe overload that takes an attribute string must bring back a limit of 5 set
 * without a mask.
 */
package evtevex.laboratorio.configurador.componente;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Campo copiado (duplicar) ou lido de volta dos atributos (abrir o layout, colar).
 */
class CampoTest {

    @Test
    void copiaDeCampoNumericoMantemValoresDeReferenciaEValorPadrao() {
        Campo origem = new Campo();
        origem.setTipo(Campo.NUMERO);
        origem.setMascara("###,#");
        // The values use comma decimals and are compared as strings, so the exact text must
        // survive the copy.
        origem.getValoresDeReferencia().setValores(new String[] {"1,0", "2,0", "5,0", "9,0"});
        origem.setValorPadrao("3,0");
        Campo copia = new Campo();
        copia.copiarAtributosDe(origem);
        assertArrayEquals(new String[] {"1,0", "2,0", "5,0", "9,0"}, copia.getValoresDeReferencia().getValores());
        assertEquals("3,0", copia.getValorPadrao());
    }

    @Test
    void limiteDeCampoNumericoSemMascaraVoltaDosAtributos() {
        Campo lido = new Campo();
        // The round trip goes through the attribute text from getAtributos; numericoComLimite sets
        // no mask.
        lido.setAtributos(numericoComLimite().getAtributos());
        assertEquals(5, lido.getLimite());
    }

    @Test
    void limiteDeCampoNumericoSemMascaraVoltaAoColar() {
        Campo colado = new Campo();
        // This overload takes the attribute string, not a Campo.
        colado.copiarAtributosDe(numericoComLimite().getAtributos());
        assertEquals(5, colado.getLimite());
    }

    private static Campo numericoComLimite() {
        Campo campo = new Campo();
        campo.setTipo(Campo.NUMERO);
        // The limit is set with no mask, the case both limit tests cover.
        campo.setLimite(5);
        return campo;
    }
}
