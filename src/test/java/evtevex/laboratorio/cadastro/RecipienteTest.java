package evtevex.laboratorio.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Recipiente novo: a validação compara os dígitos do tubo com o próximo código de recipiente; o primeiro recipiente
 * (tabela vazia) fica com o código da tela.
 */
class RecipienteTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void primeiroRecipienteNaoDependeDeMaxNulo() throws Exception {
        BancoLocal.executar("delete from recipientes");
        Recipiente tela = new Recipiente();
        assertEquals("", tela.maxValorTubo());

        BancoLocal.executar("insert into recipientes (fil_codigo, rec_codigo, rec_descricao) values (1, 41, 'TUBO')");
        assertEquals("42", tela.maxValorTubo());
    }
}
