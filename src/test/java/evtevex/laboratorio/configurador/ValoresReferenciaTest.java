package evtevex.laboratorio.configurador;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Limites de referência com um deles ausente (null), que setValores aceita.
 */
class ValoresReferenciaTest {

    @Test
    void limiteNuloNaoImpedeAVerificacao() {
        ValoresReferencia val = ValoresReferencia.novaInstancia(1, "###");
        val.setValores(new String[] {null, "70", "99", "400"});
        assertEquals(ValoresReferencia.NORMAL, val.verificaValor("80"));
    }
}
