/*
 * Starts a local HTTP server that answers every request with one fixed confirmation XML holding a
 * single sample and its label, points the export configuration at that server, and runs the DB2
 * export for one requisition carrying one exam. The test passes when the export reports that it
 * printed and the first label stored under the "db" key equals the label text the server sent. The
 * server is kept in a field so that the after-each step can stop it even when the test fails,
 * before the database work is undone.
 */
package evtevex.laboratorio.triagem.externo.exportadores.db2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.util.tabela.Registro;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Reenvio de um lote pelo web service (coleta web): o serviço, nesta máquina, confirma a amostra da requisição sem
 * erro de integração, e a etiqueta que ele devolve volta para imprimir.
 */
class ExportacaoParaDBTest {

    /**
     * Stays null if server creation throws, which is why desfaz checks for null before stopping
     * it.
     */
    private HttpServer servico;

    @AfterEach
    void desfaz() throws SQLException {
        if (servico != null) {
            // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
            servico.stop(0);
        }
        BancoLocal.desfazer();
    }

    @Test
    void reenvioConfirmadoDevolveAEtiquetaDaAmostra() throws Exception {
        // Port 0 lets the operating system pick a free port; the real port is read back through
        // getAddress().getPort() when the configuration string is built.
        servico = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, so whatever path the exporter posts to receives the
        // same reply.
        servico.createContext("/", troca -> {
            // The EtiquetaAmostra content here is the exact text the final assertion expects back.
            byte[] b = ("<ConfirmacaoPedidov2><NumeroAtendimentoApoiado>0197821</NumeroAtendimentoApoiado><NumeroAtendimentoDB>555</NumeroAtendimentoDB>"
                + "<ct_AmostraEtiqueta_v2><NumeroAmostra>1</NumeroAmostra><Exames>GLI</Exames><EtiquetaAmostra>^XA^FDGLI 555^XZ</EtiquetaAmostra>"
                + "</ct_AmostraEtiqueta_v2></ConfirmacaoPedidov2>").getBytes(StandardCharsets.UTF_8);
            // Sends a fixed Content-Length equal to the byte count; it must be called before the
            // body stream is written.
            troca.sendResponseHeaders(200, b.length);
            try (OutputStream os = troca.getResponseBody()) {
                os.write(b);
            }
        });
        servico.start();
        Registro exame = new Registro();
        exame.setValor("fil_codigo", "1");
        exame.setValor("req_codigo", "97821");
        exame.setValor("exa_codigo", "GLI");
        exame.setValor("mco_codigo", "1");
        // The exam's external code travels inside this small XML fragment.
        exame.setValor("ele_xmllabexterno", "<cd_db>GLI</cd_db>");
        ArrayList<Registro> exames = new ArrayList<Registro>();
        exames.add(exame);
        Registro req = new Registro();
        req.setValor("fil_codigo", "1");
        req.setValor("req_codigo", "97821");
        req.setValor("lex_codigo", "7");
        // The exam list is nested inside the requisition record under the key listaexames.
        req.setValor("listaexames", exames);
        ArrayList<Registro> requisicoes = new ArrayList<Registro>();
        requisicoes.add(req);
        // Enables lot sending through the web service and aims the address at the local server's
        // chosen port.
        String configuracao = "<enviarLoteWebservice>true</enviarLoteWebservice><codigo>1</codigo><senha>s</senha>"
            + "<enderecoWebService>http://127.0.0.1:" + servico.getAddress().getPort() + "/</enderecoWebService>";

        BancoLocal.conectar();
        Statement st = Conexao.getStatement();
        try {
            // The same Statement is passed for every statement parameter, so all export queries
            // share one statement.
            RetornoImpressaoEtiquetas retorno = new ExportacaoParaDB().exportarExames("3", "7", configuracao, true, requisicoes, 0, true, 0, st, st, st, "", false,
                "", false, false, false, "", 2, 5, 2, false, false, "", "", new String[0], new ImpressorasLabExterno(), "", () -> true, () -> true, null, false, "1", st);
            assertTrue(retorno.isImprimiu());
            // The map value is a list of byte arrays; the first entry under "db" is turned back
            // into a String with the platform charset.
            assertEquals("^XA^FDGLI 555^XZ", new String(retorno.getEtiquetasLabExterno().get("db").get(0)));
        } finally {
            // Runs even when an assertion fails, so the statement never outlives the test.
            Conexao.fecharStatement(st);
        }
    }
}
