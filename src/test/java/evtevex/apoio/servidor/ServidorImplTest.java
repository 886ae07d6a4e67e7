package evtevex.apoio.servidor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.util.StringUtil;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Servidor de apoio registrado no RMI como o Servidor o registra (porta 4445, nome servidorApoio), chamado como o
 * laboratório cliente o chama.
 */
class ServidorImplTest {

    @AfterEach
    void desfazer() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void atendeOLaboratorioClientePeloRmi() throws Exception {
        Registry registro = LocateRegistry.createRegistry(4445);
        registro.rebind("servidorApoio", new ServidorImpl(null, "", false));
        IServidor servidor = (IServidor) LocateRegistry.getRegistry("127.0.0.1", 4445).lookup("servidorApoio");
        BancoLocal.executar("update filiais_postocoleta set fil_apoio = true where fil_codigo = 1",
                "insert into convenios (fil_codigo, con_codigo, con_labapoio) values (1, 9701, true), (1, 9702, false)",
                "insert into exames (fil_codigo, exa_codigo, exa_descricao, exa_sexo) values (1, 'T97A', 'GLICOSE', 'A'), (1, 'T97B', 'UREIA', 'A')");
        // sem o código de cliente gravado (par_cliente), nenhum cliente é validado
        assertFalse(servidor.validaCliente("1", "123"));
        assertTrue(servidor.validaConvenio("1", "9701"));
        assertFalse(servidor.validaConvenio("1", "9702"));
        String exames = servidor.getExames("1", "9701", true);
        assertTrue(Arrays.asList(StringUtil.getValores(exames, "codigoexame")).containsAll(Arrays.asList("T97A", "T97B")), exames);
    }
}
