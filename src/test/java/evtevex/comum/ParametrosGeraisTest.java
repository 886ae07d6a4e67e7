package evtevex.comum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;

import org.junit.jupiter.api.Test;

/**
 * O código do cliente (par_cliente) como o cliente o carrega: sem ele ou com um texto que encriptar não fez fica -1,
 * e o início do sistema (Laboratorio) fecha com qualquer código até 0.
 */
class ParametrosGeraisTest {

    @Test
    void codigoClienteAusenteOuInvalidoFechaOCliente() throws Exception {
        try {
            BancoLocal.executar("update parametros set par_cliente = null");
            assertTrue(ParametrosGerais.carregaParametros());
            assertEquals(-1, ParametrosGerais.getCodigoCliente());
            BancoLocal.executar("update parametros set par_cliente = '" + "K".repeat(100) + "'");
            assertTrue(ParametrosGerais.carregaParametros());
            assertEquals(-1, ParametrosGerais.getCodigoCliente());
        } finally {
            BancoLocal.desfazer();
        }
    }
}
