package evtevex.laboratorio.interfaceamento.padroes.hl7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.laboratorio.interfaceamento.InterfaceamentoRecebimentoListener;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.interfaces.bs120.InterfaceListener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageParser;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Mensagens HL7 do equipamento (BS-120) lidas da porta e a resposta devolvida com o id de controle.
 */
class InterfaceHl7ListenerTest {

    private static final String VT = "\u000b", FIM = "\u001c\r";

    /** Porta em memória: guarda o que chegou do equipamento e o que o driver escreveu. */
    private static class PortaMemoria extends AbstractPort {
        String entrada = "";
        StringBuilder escrito = new StringBuilder();

        @Override public void open(String porta) { }
        @Override public void read(String texto, int nivel) { }
        @Override public void clearInputString() { entrada = ""; }
        @Override public void flush() { }
        @Override public void close() { }
        @Override public void write(String texto) { escrito.append(texto); }
        @Override public String getInputString() { return entrada; }
        @Override public String removeInputString(String fim) {
            int i = entrada.indexOf(fim);
            if (i < 0) {
                return "";
            }
            String mensagem = entrada.substring(0, i + fim.length());
            entrada = entrada.substring(i + fim.length());
            return mensagem;
        }
    }

    private static String consulta(String id, String tubo) {
        return VT + "MSH|^~\\&|Mindray|BS-120|||20200703090824||QRY^Q02|" + id + "|P|2.3.1||||0||ASCII|||\r"
            + "QRD|20200703090808|R|D|" + id + "|||RD|" + tubo + "|OTH|||T|\r"
            + "QRF|BS-120|20200703090824|20200703090824|||RCT|COR|ALL||\r" + FIM;
    }

    @Test
    void respondeConsultaQryComQckComIdDeControle() {
        InterfaceListener driver = new InterfaceListener();
        PortaMemoria porta = new PortaMemoria();
        driver.setPortaCOM(porta);
        // Duas consultas chegam juntas; o tubo "ABC" não é um código de barras válido
        porta.entrada = consulta("12", "ABC") + consulta("13", "ABC");
        driver.dataChanged();

        String[] respostas = porta.escrito.toString().split(FIM, -1);
        assertEquals(3, respostas.length);
        String[] segmentos = respostas[0].split("\r");
        assertTrue(segmentos[0].startsWith(VT + "MSH|^~\\&|||Mindray|BS-120|"), segmentos[0]);
        assertTrue(segmentos[0].contains("|QCK^Q02|12|P|2.3.1|"), segmentos[0]);
        assertEquals("MSA|AA|12|Mensagem aceita|||0|", segmentos[1]);
        assertEquals("ERR|0|", segmentos[2]);
        assertEquals("QAK|SR|AR|", segmentos[3]);
        assertTrue(respostas[1].contains("MSA|AA|13|"), respostas[1]);
        assertEquals("", porta.entrada);
    }

    @Test
    void leResultadoOruComCamposVaziosComponentesERepeticoes() throws ParseException {
        MessageParser parser = new MessageParser();
        String texto = VT + "MSH|^~\\&|Mindray|BS-120|||20150106153717||ORU^R01^ORU_R01|148|P|2.3.1||||0||ASCII|||\r"
            + "PID|117||||PACIENTE DE TESTE||||\r"
            + "ZZZ|segmento desconhecido\r"
            + "OBR|1|010006500304|23|Mindray^BS-120|N||20150106115447|||\r"
            + "OBX|7|NM|2345-7^GLI^LN|Glicose|98.8~99.1|mg/dL|70-99|H|||F||\r"
            + "OBX|1|ST|3||Positivo||||||F\r"
            + "OBX||||\r" + FIM;

        MessageOruR01 oru = (MessageOruR01) parser.textToMessage(texto);

        // MSH-9 com três componentes ainda é ORU^R01; o id de controle volta na resposta
        assertEquals(MessageType.ORU_R01, oru.getType());
        assertEquals(MessageType.ORU_R01, oru.getMsh().getMessageType());
        assertEquals("148", oru.getMsh().getMessageControlId());
        assertEquals("010006500304", oru.getObr().getPlacerOrderNumber());
        List<MessageSegmentObx> obx = oru.getObxList();
        assertEquals(3, obx.size());
        // Os OBX são renumerados na ordem de chegada
        assertEquals(Integer.valueOf(1), obx.get(0).getId());
        assertEquals(Integer.valueOf(2), obx.get(1).getId());
        // Componentes e repetições ficam no texto do campo, para o driver separar
        assertEquals("2345-7^GLI^LN", obx.get(0).getObservationId());
        assertEquals("98.8~99.1", obx.get(0).getObservationValue());
        assertEquals(MessageSegmentObx.ValueType.NUMERIC, obx.get(0).getValueType());
        assertEquals(MessageSegmentObx.AbnormalFlag.HIGH, obx.get(0).getAbnormalFlag());
        assertEquals("mg/dL", obx.get(0).getUnits());
        assertEquals(MessageSegmentObx.ValueType.STRING, obx.get(1).getValueType());
        assertEquals("", obx.get(1).getObservationSubId());
        assertEquals("Positivo", obx.get(1).getObservationValue());
        assertNull(obx.get(1).getAbnormalFlag());
        // Campos vazios ou ausentes no fim do segmento não derrubam a leitura
        assertNull(obx.get(2).getValueType());
        assertNull(obx.get(2).getObservationValue());
    }

    @Test
    void confirmacaoAckQ03RejeitadaEMensagemForaDoEnvelope() throws ParseException {
        String ackRejeitado = VT + "MSH|^~\\&|Mindray|BS-120|||20200703090824||ACK^Q03|12|P|2.3.1||||0||ASCII|||\r"
            + "MSA|AR|12|Message rejected|||207^erro interno|\r" + "ERR|0|\r" + FIM;
        MessageAckQ03 ack = (MessageAckQ03) new MessageParser().textToMessage(ackRejeitado);
        assertEquals(MessageSegmentMsa.AckCode.REJECTED, ack.getMsa().getAckCode());
        assertEquals("12", ack.getMsa().getMessageControlId());
        // Só o primeiro componente do MSA-6 é o código do erro
        assertEquals(ErrorCondition.APPLICATION_INTERNAL_ERROR, ack.getMsa().getErrorCondition());

        InterfaceListener driver = new InterfaceListener();
        PortaMemoria porta = new PortaMemoria();
        driver.setPortaCOM(porta);
        List<String> excecoes = new ArrayList<String>();
        driver.addRecebimentoListener(new InterfaceamentoRecebimentoListener() {
            @Override public void execaoEncontrada(String texto) { excecoes.add(texto); }
            @Override public void mensagemEnviada(String mensagem, int sequencia, int quantidade) { }
            @Override public void atualizarTabela(int acao) { }
            @Override public void atualizarTabela() { }
            @Override public void pacienteEnviado(String id, String nome, String exames, String data, String hora, String situacao, String lote) { }
            @Override public void pacienteExportado(String id, String nome, String exames, String data, String hora, String situacao, String lote) { }
        });
        // O envio rejeitado pelo equipamento é avisado na tela, sem resposta pela porta
        porta.entrada = ackRejeitado;
        driver.dataChanged();
        assertEquals(1, excecoes.size());
        assertTrue(excecoes.get(0).startsWith("Erro ao enviar"), excecoes.get(0));
        assertEquals("", porta.escrito.toString());

        // Sem o envelope <VT>...<FS><CR> a mensagem é recusada e não é respondida
        assertEquals("Erro ao efetuar o parse da mensagem", driver.parse("MSH|^~\\&|x\r" + FIM));
        porta.entrada = consulta("14", "ABC").substring(1);
        driver.dataChanged();
        assertEquals("", porta.escrito.toString());
    }
}
