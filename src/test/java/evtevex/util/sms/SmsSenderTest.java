package evtevex.util.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Respostas do modem lidas pelo SmsSender: a porta entrega os bytes em pedaços, e uma linha só é tratada quando chega
 * o fim de linha (CR LF).
 */
class SmsSenderTest {

    @Test
    void relatorioDeEntregaQueChegaEmDoisPedacosETratadoInteiro() {
        SmsSender sender = new SmsSender();
        final List<StatusReportBean> relatorios = new ArrayList<StatusReportBean>();
        sender.addSmsSituacaoListener(new SmsSituacaoListener() {
            public void smsEnviada(SmsBean sms) {
            }

            public void smsNaoEnviada(SmsBean sms) {
            }

            public void statusReportRecebido(StatusReportBean statusReport) {
                relatorios.add(statusReport);
            }

            public void smsEnviadaOperadora(SmsBean sms) {
            }

            public void valorSinalRecebido(int valorSinal) {
            }
        });

        // a linha +CDS do relatório da mensagem 7 partida no meio do número
        sender.dataReceive("\r\n+CDS: 6,7,\"1699");
        sender.dataReceive("1234567\",129,\"26/12/16,10:00:00-12\",\"26/12/16,10:00:05-12\",0\r\n");

        assertEquals(1, relatorios.size());
        assertEquals(7, relatorios.get(0).getSmsId().intValue());
        assertEquals("16991234567", relatorios.get(0).getSmsNumero());
    }
}
