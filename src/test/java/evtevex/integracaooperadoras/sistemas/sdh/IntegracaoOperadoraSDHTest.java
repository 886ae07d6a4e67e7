/*
 * Sends a Data Health result PDF over FTP. The test skips itself unless port 21 is free. It
 * creates a temporary FTP root with a resultados folder and a local work folder, then seeds one
 * requisition with guia 7301 under agreement 9521. The same exam is queued for 9521 and for a
 * second agreement, 9522. It then starts the local FTP server on a daemon thread and runs
 * integrarOperadora for 9521 only. Finally it checks that 7301.pdf reached the FTP folder and that
 * only the row for 9521 is marked exported.
 */
package evtevex.integracaooperadoras.sistemas.sdh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * Envio dos laudos à Data Health por FTP (porta 21, a que o cliente usa) contra o substituto do servidor nesta máquina:
 * a configuração gravada como o configurador a grava (login, senha, endereço e pasta em CDATA) leva o PDF da guia à pasta
 * do FTP, e só a fila deste convênio é enviada e marcada; a de outro convênio fica como estava.
 */
class IntegracaoOperadoraSDHTest {

    @AfterEach
    void apaga() throws Exception {
        Conexao.anulaSQL();
        BancoLocal.executar("delete from exportaintegracaooperadora where con_codigo in (9521, 9522)", "delete from examerequisicao where req_codigo = 9521",
            "delete from requisicao where req_codigo = 9521", "delete from paciente where pac_codigo = 9521", "delete from convenios where con_codigo in (9521, 9522)",
            "delete from examematcoleta where mco_codigo = 97", "delete from materialcoleta where mco_codigo = 97", "delete from exames where exa_codigo = 'GLD'");
        Conexao.arquivaSQL();
    }

    @Test
    void laudoDaGuiaNoFtpSoDoConvenio() throws Exception {
        // The local FTP server has to bind port 21. If the port is taken or binding is refused,
        // the test is reported as skipped instead of failed.
        Assumptions.assumeTrue(portaLivre(21), "porta 21 indisponível");
        // This becomes the FTP root. The configured pastaFtp /resultados/ resolves to the
        // subfolder created next.
        File ftp = Files.createTempDirectory("ftp").toFile();
        new File(ftp, "resultados").mkdir();
        File local = Files.createTempDirectory("sdh").toFile();
        // Login, password, address and FTP folder are wrapped in CDATA as the configurator writes
        // them, so the integration has to read them in that form.
        String configuracao = "<integracaooperadora><protocolo>Data Health</protocolo><estacao>1001</estacao><login><![CDATA[lab]]></login>"
            + "<senha><![CDATA[segredo]]></senha><enderecoFtp><![CDATA[127.0.0.1]]></enderecoFtp><pastaFtp><![CDATA[/resultados/]]></pastaFtp>"
            + "<pastaLocal>" + local.getPath() + "</pastaLocal></integracaooperadora>";
        // Agreement 9522 has another integration type and an empty configuration. It only serves
        // to hold the second queue row.
        BancoLocal.executar("insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLD', 'GLICOSE')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 97, 'SORO', 'SOR')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'GLD', 97, true)",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_nr1via, con_nr2via, con_tipointegracaooperadora, con_integracaooperadora) "
                + "values (1, 9521, 'DATA HEALTH', 1, 1, 'D', '" + configuracao + "'), (1, 9522, 'OUTRA', 1, 1, 'X', '<integracaooperadora></integracaooperadora>')",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome) values (1, 9521, 'MARIA TESTE')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, req_guia, req_datarequisicao, req_excluida) values (1, 9521, 9521, 9521, '7301', '2024-03-04', false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_situacao, exr_datadigita, exr_dataassina, exr_excluido, exr_naofaturar) "
                + "values (1, 9521, 'GLD', 97, 'C', '2024-03-05 10:00', '2024-03-05 10:00', false, false)");
        Statement st = Conexao.getStatement();
        // Both queue rows point at requisition 9521 and guia 7301 and differ only in con_codigo,
        // which is what the final query tells them apart by.
        for (String convenio : new String[] { "9521", "9522" }) {
            // a conferência do resultado põe o exame na fila do convênio (DigitacaoConferenciaService)
            IntegracaoOperadoraSDH.insereIntegracaoOperadora(st, ProtocoloIntegracaoOperadora.SDH, "1", convenio, "9521", "9521", "GLD", "97",
                TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO.toString(), "filial", "1", "codreq", "9521", "codexa", "GLD", "codmat", "97", "codGuia", "7301");
        }
        Conexao.arquivaSQL();
        // The server runs on its own thread so the test can go on while it serves. As a daemon it
        // does not keep the JVM alive, and a startup failure surfaces only inside that thread.
        Thread servidor = new Thread(() -> {
            try {
                substitutos.ServidorFtp.main(new String[] { "21", "lab", "segredo", ftp.getPath() });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        servidor.setDaemon(true);
        servidor.start();
        // Gives the server half a second to bind before the client connects, since there is no
        // readiness signal.
        Thread.sleep(500);

        new IntegracaoOperadoraSDH(configuracao, 9521).integrarOperadora();

        // The file is named after the guia. Reading it as ISO-8859-1 maps each byte to one char,
        // so the %PDF header compares as text.
        assertTrue(new String(Files.readAllBytes(new File(ftp, "resultados/7301.pdf").toPath()), "ISO-8859-1").startsWith("%PDF"));
        ResultSet rs = st.executeQuery("select con_codigo, eio_exportado from exportaintegracaooperadora where con_codigo in (9521, 9522) order by con_codigo");
        assertTrue(rs.next());
        assertEquals(true, rs.getBoolean(2));
        assertTrue(rs.next());
        // The row for 9522, queued but not integrated, keeps eio_exportado false.
        assertEquals(false, rs.getBoolean(2));
        Conexao.fecharStatement(st);
    }

    /**
     * Returns true when a ServerSocket can bind the port. try-with-resources closes it at once,
     * leaving the port for the FTP server. Any exception, for a taken or a denied port, counts as
     * not free.
     */
    private static boolean portaLivre(int porta) {
        try (ServerSocket s = new ServerSocket(porta)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
