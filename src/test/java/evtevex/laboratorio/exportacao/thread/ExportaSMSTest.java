package evtevex.laboratorio.exportacao.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;

import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Envio de SMS pela API e pelo modem: o ExportaSMS lê da fila logsms o SMS a enviar, o entrega ao serviço (o substituto
 * substitutos.GatewaySms nesta máquina) ou ao modem (o substituto substitutos.ModemGsm na outra ponta de um par de
 * pseudo-terminais) e o marca enviado. O ExportaSMS usa a sua própria conexão, por isso o SMS da fila é gravado e
 * depois apagado.
 */
class ExportaSMSTest {

    private static HttpServer gateway;

    private static Process socat;

    @AfterAll
    static void apaga() throws SQLException {
        if (gateway != null) {
            gateway.stop(0);
        }
        if (socat != null) {
            socat.destroy();
        }
        BancoLocal.executar("delete from logsms where fil_codigo = 1 and sms_codigo in (99701, 99702, 99703, 99704, 99705)");
        Conexao.arquivaSQL();
    }

    @Test
    void smsDaFilaEntregueAoServicoEMarcadoEnviado() throws Exception {
        int porta;
        try (ServerSocket s = new ServerSocket(0)) {
            porta = s.getLocalPort();
        }
        gateway = substitutos.GatewaySms.iniciar(porta);
        System.setProperty("urlApiSms", "http://127.0.0.1:" + porta + "/api/sms");
        ParametrosLocais.setParametro(ParametrosLocais.API_SMS, "1");
        ParametrosLocais.setParametro(ParametrosLocais.XML_API_SMS, "<keyEnvioSms>CHAVE-TESTE</keyEnvioSms>");
        // 99703 ficou "Enviando" quando o envio anterior parou no meio do ciclo
        BancoLocal.executar("insert into logsms (fil_codigo, sms_codigo, sms_datahora, sms_situacao, sms_celular, sms_mensagem)"
            + " values (1, 99701, now(), 'E', '51999990000', 'Seu resultado está pronto'),"
            + " (1, 99703, now() - interval '1 hour', 'F', '51999990003', 'Sua coleta está agendada')");
        Conexao.arquivaSQL();

        ExportaSMS exporta = new ExportaSMS();
        exporta.start();
        // o enviador da API entrega a fila a cada 30 s
        try {
            for (int i = 0; i < 90 && !("O".equals(situacao()) && "O".equals(situacao(99703))); i++) {
                Thread.sleep(500);
            }
        } finally {
            exporta.setParar();
        }
        assertEquals("O", situacao());
        assertEquals("true", valor("select (sms_dataenvio is not null)::text from logsms where fil_codigo = 1 and sms_codigo = 99701"));
        // cada um com o id que o serviço deu
        assertEquals("99703 O true;99701 O true", valor("select string_agg(sms_codigo || ' ' || sms_situacao || ' ' || (sms_id is not null), ';' order by sms_datahora)"
            + " from logsms where fil_codigo = 1 and sms_codigo in (99701, 99703)"));
    }

    @Test
    void smsSemMensagemNaoPrendeOsSeguintesDaFila() throws Exception {
        int porta;
        try (ServerSocket s = new ServerSocket(0)) {
            porta = s.getLocalPort();
        }
        HttpServer servico = substitutos.GatewaySms.iniciar(porta);
        System.setProperty("urlApiSms", "http://127.0.0.1:" + porta + "/api/sms");
        ParametrosLocais.setParametro(ParametrosLocais.API_SMS, "1");
        ParametrosLocais.setParametro(ParametrosLocais.XML_API_SMS, "<keyEnvioSms>CHAVE-TESTE</keyEnvioSms>");
        // 99704 entrou na fila sem mensagem, antes de 99705
        BancoLocal.executar("insert into logsms (fil_codigo, sms_codigo, sms_datahora, sms_situacao, sms_celular, sms_mensagem)"
            + " values (1, 99704, now() - interval '1 minute', 'E', '51999990004', null),"
            + " (1, 99705, now(), 'E', '51999990005', 'Sua coleta está agendada')");
        Conexao.arquivaSQL();

        ExportaSMS exporta = new ExportaSMS();
        exporta.start();
        try {
            for (int i = 0; i < 90 && !"O".equals(situacao(99705)); i++) {
                Thread.sleep(500);
            }
        } finally {
            exporta.setParar();
            servico.stop(0);
        }
        assertEquals("O", situacao(99705));
        assertEquals("R", situacao(99704));
    }

    @Test
    void smsDaFilaEnviadoPeloModemComAReferenciaQueEleDa() throws Exception {
        // o par de pseudo-terminais do socat (pacote do Debian): uma ponta para a estação, com o nome de uma porta serial
        // do sistema, a outra para o modem
        Path estacao = Path.of("/dev/ttyS" + (1000 + ProcessHandle.current().pid() % 9000));
        Path modem = Path.of(estacao + "m");
        assumeTrue(Files.isExecutable(Path.of("/usr/bin/socat")) && Files.isWritable(estacao.getParent()), "socat e /dev graváveis");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + estacao, "pty,raw,echo=0,link=" + modem).start();
        for (int i = 0; i < 50 && !(Files.exists(estacao) && Files.exists(modem)); i++) {
            Thread.sleep(100);
        }
        Thread atendimento = new Thread(() -> {
            try {
                new substitutos.ModemGsm(new FileOutputStream(modem.toFile())).atender(new FileInputStream(modem.toFile()));
            } catch (Exception e) {
            }
        });
        atendimento.setDaemon(true);
        atendimento.start();
        ParametrosLocais.setParametro(ParametrosLocais.API_SMS, "0");
        ParametrosLocais.setParametro(ParametrosLocais.MODEM_SMS, estacao.toString());
        ParametrosLocais.setParametro(ParametrosLocais.XML_MODEM_SMS, "<delayEnvioSms>2</delayEnvioSms>");
        BancoLocal.executar("insert into logsms (fil_codigo, sms_codigo, sms_datahora, sms_situacao, sms_celular, sms_mensagem)"
            + " values (1, 99702, now(), 'E', '16991234567', 'Requisição 101 liberada')");
        Conexao.arquivaSQL();

        ExportaSMS exporta = new ExportaSMS();
        exporta.start();
        // o enviador do modem tenta a fila a cada 30 s
        try {
            for (int i = 0; i < 100 && !"O".equals(situacao(99702)); i++) {
                Thread.sleep(500);
            }
        } finally {
            exporta.setParar();
        }
        assertEquals("O", situacao(99702));
        assertEquals("1", valor("select sms_id from logsms where fil_codigo = 1 and sms_codigo = 99702"));
    }

    private static String situacao() throws SQLException {
        return situacao(99701);
    }

    private static String situacao(int codigo) throws SQLException {
        return valor("select sms_situacao from logsms where fil_codigo = 1 and sms_codigo = " + codigo);
    }

    private static String valor(String sql) throws SQLException {
        BancoLocal.conectar();
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            String v = rs.next() ? rs.getString(1) : null;
            Conexao.arquivaSQL();
            return v;
        } finally {
            Conexao.fecharStatement(st);
        }
    }
}
