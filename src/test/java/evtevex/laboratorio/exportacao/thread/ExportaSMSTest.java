package evtevex.laboratorio.exportacao.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Envio de SMS pela API: o ExportaSMS lê da fila logsms o SMS a enviar, o entrega ao serviço (o substituto
 * substitutos.GatewaySms nesta máquina) e o marca enviado. O ExportaSMS usa a sua própria conexão, por isso o SMS da
 * fila é gravado e depois apagado.
 */
class ExportaSMSTest {

    private static HttpServer gateway;

    @AfterAll
    static void apaga() throws SQLException {
        if (gateway != null) {
            gateway.stop(0);
        }
        BancoLocal.executar("delete from logsms where fil_codigo = 1 and sms_codigo = 99701");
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
        BancoLocal.executar("insert into logsms (fil_codigo, sms_codigo, sms_datahora, sms_situacao, sms_celular, sms_mensagem)"
            + " values (1, 99701, now(), 'E', '51999990000', 'Seu resultado está pronto')");
        Conexao.arquivaSQL();

        ExportaSMS exporta = new ExportaSMS();
        exporta.start();
        // o enviador da API entrega a fila a cada 30 s
        try {
            for (int i = 0; i < 90 && !"O".equals(situacao()); i++) {
                Thread.sleep(500);
            }
        } finally {
            exporta.setParar();
        }
        assertEquals("O", situacao());
        assertEquals("true", valor("select (sms_dataenvio is not null)::text from logsms where fil_codigo = 1 and sms_codigo = 99701"));
    }

    private static String situacao() throws SQLException {
        return valor("select sms_situacao from logsms where fil_codigo = 1 and sms_codigo = 99701");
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
