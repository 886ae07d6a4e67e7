package evtevex.laboratorio.configurador.expressao;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * Condições com potência e com as funções de ids 35 a 37, como o usuário as digita no configurador.
 */
class SintaticoCondicaoTest {

    @Test
    void potenciaERaizQuadradaSaoAceitas() {
        assertNull(erro("a ^ 2 > 1"));
        assertNull(erro("raizquadrada(a) > 1"));
    }

    /** Primeiro erro da análise, ou null quando a condição chega ao fim sem erro. */
    private static String erro(String condicao) {
        SintaticoCondicao sin = new SintaticoCondicao(condicao, 8);
        Token tok;
        do {
            tok = sin.getProxToken();
            if (tok.erro) {
                return tok.erroDesc;
            }
        } while (tok.id != Token.NULO);
        return null;
    }
}
