package evtevex.laboratorio.interfaceamento;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/**
 * A conversão dos marcadores da tela de teste de comunicação ([STX], [CR]...) em caracteres de controle.
 */
class AbstractInterfaceamentoTest {

    /** A tela do driver sem a janela (os testes não têm tela): arruma só usa os marcadores. */
    private static AbstractInterfaceamento tela() throws Exception {
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return (AbstractInterfaceamento) ((sun.misc.Unsafe) f.get(null))
            .allocateInstance(evtevex.laboratorio.interfaceamento.interfaces.atellicasolution.AtellicaSolution.class);
    }

    @Test
    void colcheteSemFechamentoFicaComoTexto() throws Exception {
        assertEquals((char) 2 + "1H|[CR", tela().arruma("[STX]1H|[CR"));
    }
}
