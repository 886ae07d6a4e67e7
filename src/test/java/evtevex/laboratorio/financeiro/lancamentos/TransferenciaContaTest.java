package evtevex.laboratorio.financeiro.lancamentos;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import evtevex.BancoLocal;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;

import org.junit.jupiter.api.Test;

/**
 * Num banco novo, sem bandeira de cartão cadastrada, a transferência entre contas abre com os
 * parâmetros do esquema (a lista de bandeiras vazia, como a tela Geral grava).
 */
class TransferenciaContaTest {

    @Test
    void transferenciasAbremSemBandeiraCadastrada() throws Exception {
        BancoLocal.conectar();
        Variaveis.filialPadrao = "1";
        ParametrosGerais.carregaParametros();
        assertDoesNotThrow(() -> new TransferenciaConta());
    }
}
