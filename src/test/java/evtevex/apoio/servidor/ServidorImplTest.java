/*
 * Runs the support server in-process behind a real RMI registry and calls it through the looked-up
 * stub. Test data goes through BancoLocal into Conexao's open transaction. Before the calls that
 * make the server commit, semArquivar swaps Conexao's static connection for a proxy that drops
 * commit, so the server's writes stay uncommitted. After each test the real connection is put back
 * and BancoLocal.desfazer rolls everything back. The XML requests are assembled by hand with campo
 * and lote.
 */
package evtevex.apoio.servidor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.Connection;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Servidor de apoio registrado no RMI como o Servidor o registra (porta 4445, nome servidorApoio), chamado como o
 * laboratório cliente o chama. O servidor arquiva (commit) o que grava: aqui o commit da conexão não vale, e
 * desfazer() anula tudo.
 */
class ServidorImplTest {

    private static IServidor servidor;
    /**
     * The real connection saved by semArquivar; null whenever no proxy is installed.
     */
    private static Connection real;

    @BeforeAll
    static void registrar() throws Exception {
        // The registry is created once in this JVM on the server's port; rebind replaces any
        // earlier binding of the name.
        Registry registro = LocateRegistry.createRegistry(4445);
        registro.rebind("servidorApoio", new ServidorImpl(null, "", false));
        // Calling through a stub looked up by host and port, rather than through the ServidorImpl
        // object, makes arguments and results pass through RMI serialization.
        servidor = (IServidor) LocateRegistry.getRegistry("127.0.0.1", 4445).lookup("servidorApoio");
    }

    @AfterEach
    void desfazer() throws Exception {
        // The real connection goes back first, so desfazer's rollback and commit run on it and the
        // next semArquivar saves a real connection instead of wrapping the proxy again.
        if (real != null) {
            trocarConexao(real);
            real = null;
        }
        BancoLocal.desfazer();
    }

    private static void trocarConexao(Connection conexao) throws Exception {
        // Writes Conexao's private field connection by reflection; set with a null target works
        // because the field is static.
        Field campo = Conexao.class.getDeclaredField("connection");
        campo.setAccessible(true);
        campo.set(null, conexao);
    }

    private static void semArquivar() throws Exception {
        real = Conexao.getConnection();
        // The proxy answers commit with null and forwards every other method, rollback included,
        // to the saved connection, so the server's commits are ignored while desfazer can still
        // roll back.
        trocarConexao((Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (p, m, a) -> {
            try {
                return m.getName().equals("commit") ? null : m.invoke(real, a);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so callers get the exception the real connection
                // threw, such as an SQLException.
                throw e.getCause();
            }
        }));
    }

    @Test
    void atendeOLaboratorioClientePeloRmi() throws Exception {
        // Convênio 9701 is a support-lab agreement and 9702 is not, which the two validaConvenio
        // checks below depend on.
        BancoLocal.executar("update filiais_postocoleta set fil_apoio = true where fil_codigo = 1",
                "insert into convenios (fil_codigo, con_codigo, con_labapoio) values (1, 9701, true), (1, 9702, false)",
                "insert into exames (fil_codigo, exa_codigo, exa_descricao, exa_sexo) values (1, 'T97A', 'GLICOSE', 'A'), (1, 'T97B', 'UREIA', 'A')");
        // sem o código de cliente gravado (par_cliente), nenhum cliente é validado
        assertFalse(servidor.validaCliente("1", "123"));
        assertTrue(servidor.validaConvenio("1", "9701"));
        assertFalse(servidor.validaConvenio("1", "9702"));
        String exames = servidor.getExames("1", "9701", true);
        // containsAll rather than equality, because filial 1 can hold other exams; getValores
        // collects every codigoexame value, and the XML is the failure message.
        assertTrue(Arrays.asList(StringUtil.getValores(exames, "codigoexame")).containsAll(Arrays.asList("T97A", "T97B")), exames);
    }

    /**
     * Builds a <campo> like XMLUtil.criaXML but without <chave>, and the value is not escaped, so
     * only XML-free text may be passed; the text null stands for a null field.
     */
    private static String campo(String nome, int tipo, String valor) {
        return "<campo><nome>" + nome + "</nome><tipo>" + tipo + "</tipo><valor>" + valor + "</valor></campo>";
    }

    @Test
    void recebePacienteELoteDevolveEtiquetasEResultado() throws Exception {
        // Sets up the chain that labelling reads: destination, a text layout printing requisition
        // code, patient name and exam codes, price table, a convênio linking them, method,
        // material, exam with material, a sector that prints collection labels, and recipients.
        BancoLocal.executar("update filiais_postocoleta set fil_apoio = true where fil_codigo = 1",
                "insert into destino (fil_codigo, des_codigo) values (1, 'T97')",
                "insert into layout (fil_codigo, lay_codigo, lay_tipoetqapoio, lay_etqapoio) values (1, 9701, 'T', '[codigoRequisicao] [nomePaciente] [codigosExames]')",
                "insert into tabelaprecoexames (fil_codigo, tpe_codigo) values (1, 9701)",
                "insert into convenios (fil_codigo, con_codigo, con_labapoio, tpe_codigo, con_tpcalcch, con_valorch, des_codigo, lay_codigo) values (1, 9701, true, 9701, 'M', 1, 'T97', 9701)",
                "insert into metodologia (fil_codigo, met_codigo) values (1, 9701)",
                "insert into materialcoleta (fil_codigo, mco_codigo) values (1, 9701)",
                "insert into exames (fil_codigo, exa_codigo, exa_descricao, exa_sexo) values (1, 'T97A', 'GLICOSE', 'A')",
                "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, met_codigo) values (1, 'T97A', 9701, 9701)",
                "insert into setores (fil_codigo, set_codigo) values (1, 9701)",
                "insert into examesetor (fil_codigo, exa_codigo, set_codigo, ese_printetqcoleta) values (1, 'T97A', 9701, true)",
                "insert into recipientes (fil_codigo, rec_codigo) values (1, 9701)",
                "insert into recipcoleta (fil_codigo, exa_codigo, mco_codigo, rec_codigo, rco_qtde) values (1, 'T97A', 9701, 9701, 1)");
        // Installed after the inserts and before the first server call, since the server commits
        // what it writes.
        semArquivar();
        String paciente = servidor.enviarPaciente("1", "9701", "<paciente>" + campo("pac_codigo", 2, "55") + campo("pac_nome", 0, "ANA LIMA")
                + campo("ple_codigo", 2, "null") + "</paciente>");
        // The response must carry status 1; its codigoapoio is the server-side patient code that
        // the lot sends as pac_codigo.
        assertEquals("1", StringUtil.getValor(paciente, "status"), paciente);
        String lote = servidor.criarLote("1", "9701", "<lote><lot_codigo>97</lot_codigo><lot_data>2026-12-15 10:00:00</lot_data><requisicoes><requisicao>"
                + campo("req_codigo", 2, "300") + campo("pac_codigo", 2, StringUtil.getValor(paciente, "codigoapoio")) + campo("rle_codigo", 2, "null")
                + campo("req_data", 1, "2026-12-15") + campo("req_hora", 3, "10:00:00") + "<exames><examerequisicao>" + campo("req_codigo", 2, "300")
                + campo("exr_situacao", 0, "A") + campo("exa_codigo", 0, "T97A") + campo("mco_codigo", 2, "9701")
                + "</examerequisicao></exames></requisicao></requisicoes></lote>");
        // novocodigo is the requisition code the server assigned, while codigo echoes the client's
        // 300; the result query below needs the server's code.
        String requisicao = StringUtil.getValor(lote, "novocodigo");
        assertEquals("300", StringUtil.getValor(lote, "codigo"), lote);
        assertTrue(StringUtil.getValor(lote, "etiquetas").contains("ANA LIMA T97A"), lote);
        assertTrue(servidor.getEtiquetas("1", "9701", "97").contains("ANA LIMA T97A"));
        // o resultado digitado no apoio volta compactado
        BancoLocal.executar("update examerequisicao set exr_resultado = '92 mg/dL', exr_situacao = 'L' where fil_codigo = 1 and req_codigo = " + requisicao);
        // The result arrives compressed in the resultado element and is decompressed with
        // VERSAO_1_0_0 before comparing.
        String resultado = servidor.getResultados("1", requisicao, "T97A", "9701");
        assertEquals("92 mg/dL", StringUtil.descompactar(IntegracaoUtil.VersaoXML.VERSAO_1_0_0, StringUtil.getValor(resultado, "resultado"), ""), resultado);
    }

    private static String lote(String requisicao, String paciente) {
        return "<lote><lot_codigo>97</lot_codigo><lot_data>2026-12-15 10:00:00</lot_data><requisicoes><requisicao>" + campo("req_codigo", 2, requisicao)
                + campo("pac_codigo", 2, paciente) + campo("rle_codigo", 2, "null") + campo("req_data", 1, "2026-12-15") + campo("req_hora", 3, "10:00:00")
                + "<exames><examerequisicao>" + campo("req_codigo", 2, requisicao) + campo("exr_situacao", 0, "A") + campo("exa_codigo", 0, "T97A")
                + campo("mco_codigo", 2, "9701") + "</examerequisicao></exames></requisicao></requisicoes></lote>";
    }

    @Test
    void loteReenviadoComOutraRequisicaoDevolveAsEtiquetasDeTodas() throws Exception {
        BancoLocal.executar("update filiais_postocoleta set fil_apoio = true where fil_codigo = 1",
                "insert into destino (fil_codigo, des_codigo) values (1, 'T97')",
                "insert into layout (fil_codigo, lay_codigo, lay_tipoetqapoio, lay_etqapoio) values (1, 9701, 'T', '[codigoRequisicao] [nomePaciente] [codigosExames]')",
                "insert into tabelaprecoexames (fil_codigo, tpe_codigo) values (1, 9701)",
                "insert into convenios (fil_codigo, con_codigo, con_labapoio, tpe_codigo, con_tpcalcch, con_valorch, des_codigo, lay_codigo) values (1, 9701, true, 9701, 'M', 1, 'T97', 9701)",
                "insert into metodologia (fil_codigo, met_codigo) values (1, 9701)",
                "insert into materialcoleta (fil_codigo, mco_codigo) values (1, 9701)",
                "insert into exames (fil_codigo, exa_codigo, exa_descricao, exa_sexo) values (1, 'T97A', 'GLICOSE', 'A')",
                "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, met_codigo) values (1, 'T97A', 9701, 9701)",
                "insert into setores (fil_codigo, set_codigo) values (1, 9701)",
                "insert into examesetor (fil_codigo, exa_codigo, set_codigo, ese_printetqcoleta) values (1, 'T97A', 9701, true)",
                "insert into recipientes (fil_codigo, rec_codigo) values (1, 9701)",
                "insert into recipcoleta (fil_codigo, exa_codigo, mco_codigo, rec_codigo, rco_qtde) values (1, 'T97A', 9701, 9701, 1)");
        semArquivar();
        String paciente = StringUtil.getValor(servidor.enviarPaciente("1", "9701", "<paciente>" + campo("pac_codigo", 2, "55") + campo("pac_nome", 0, "ANA LIMA")
                + campo("ple_codigo", 2, "null") + "</paciente>"), "codigoapoio");
        // Both sends reuse lot 97, with requisitions 300 and 301 for the same patient.
        servidor.criarLote("1", "9701", lote("300", paciente));
        // o laboratório cliente reenvia o lote 97 com mais uma requisição: as etiquetas do lote são as das duas
        servidor.criarLote("1", "9701", lote("301", paciente));
        String etiquetas = servidor.getEtiquetas("1", "9701", "97");
        // split with limit -1 keeps trailing empty parts, so parts minus one counts occurrences:
        // text ending with the label twice splits into 3 parts, giving 2.
        assertEquals(2, etiquetas.split("ANA LIMA T97A", -1).length - 1, etiquetas);
    }
}
