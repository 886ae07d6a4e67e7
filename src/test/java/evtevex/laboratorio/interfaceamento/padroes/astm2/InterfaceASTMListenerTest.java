package evtevex.laboratorio.interfaceamento.padroes.astm2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.interfaces.microses60.InterfaceListener;
import evtevex.laboratorio.interfaceamento.padroes.astm2.PacketParser.PacketParseResult;
import evtevex.laboratorio.interfaceamento.padroes.astm2.PacketParser.ParseResult;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.Comment;
import evtevex.util.MemoryList;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Quadros ASTM: <STX>número dados <ETX|ETB> soma módulo 256 em hexadecimal <CR><LF>.
 */
class InterfaceASTMListenerTest {

    private static final char STX = '\u0002', ETX = '\u0003', ETB = '\u0017', ENQ = '\u0005', ACK = '\u0006',
        NAK = '\u0015', EOT = '\u0004';

    /** Porta em memória: o que chegou do equipamento e cada escrita do driver. */
    private static class PortaMemoria extends AbstractPort {
        String entrada = "";
        List<String> escritas = new ArrayList<String>();

        @Override public void open(String porta) { }
        @Override public void read(String texto, int nivel) { }
        @Override public void clearInputString() { entrada = ""; }
        @Override public void flush() { }
        @Override public void close() { }
        @Override public void write(String texto) { escritas.add(texto); }
        @Override public String getInputString() { return entrada; }
        @Override public String removeInputString(String fim) { return ""; }
    }

    @Test
    void quadroDoEquipamentoConfirmadoEQuadroCorrompidoRecusado() {
        InterfaceListener driver = new InterfaceListener();
        PortaMemoria porta = new PortaMemoria();
        driver.setPortaCOM(porta);

        driver.handShakeCharReceived(ENQ);
        // "1R|1" + ETX soma 307, módulo 256 = 0x33
        porta.entrada = STX + "1R|1" + ETX + "33\r\n";
        driver.dataChanged();
        porta.entrada = STX + "1R|2" + ETX + "33\r\n";
        driver.dataChanged();

        assertEquals(List.of(String.valueOf(ACK), String.valueOf(ACK), String.valueOf(NAK)), porta.escritas);
        assertEquals("", porta.entrada);
    }

    @Test
    void quadrosMontadosSaoAceitosEQuadrosDanificadosRecusados() throws Exception {
        // Registro de 250 caracteres: um quadro de 240 com ETB e o resto com ETX
        String registro = "R|1|" + "x".repeat(246);
        MemoryList<String> registros = new MemoryList<String>();
        registros.add(registro);
        MemoryList<String> quadros = new evtevex.laboratorio.interfaceamento.interfaces.elecsys1010.InterfaceListener()
            .makeFrames(registros);

        assertEquals(2, quadros.size());
        PacketParser parser = new PacketParser();
        PacketParseResult primeiro = parser.textToData(quadros.get(0));
        PacketParseResult segundo = parser.textToData(quadros.get(1));
        assertEquals(ParseResult.SUCCESS, primeiro.getParseResult());
        assertEquals(ParseResult.SUCCESS, segundo.getParseResult());
        assertEquals(ETB, quadros.get(0).charAt(quadros.get(0).length() - 5));
        assertEquals(1, primeiro.getFrameNumber());
        assertEquals(2, segundo.getFrameNumber());
        // Quadro intermediário (ETB) não encerra o registro
        assertFalse(primeiro.isEndPacket());
        assertTrue(segundo.isEndPacket());
        assertEquals(registro, primeiro.getData() + segundo.getData());

        // Soma em dois dígitos hexadecimais maiúsculos, com zero à esquerda
        assertEquals(STX + "1ABC" + ETX + "FA\r\n", parser.dataToText(1, "ABC", true));
        assertEquals(STX + "1hi" + ETX + "05\r\n", parser.dataToText(1, "hi", true));

        // Soma trocada, número do quadro alterado ou quadro incompleto são recusados
        assertEquals(ParseResult.CHECKSUM_ERROR, parser.textToData(STX + "1R|1" + ETX + "34\r\n").getParseResult());
        assertEquals(ParseResult.CHECKSUM_ERROR, parser.textToData(STX + "2R|1" + ETX + "33\r\n").getParseResult());
        assertEquals(ParseResult.FORMAT_ERROR, parser.textToData(STX + "1R|1" + ETX + "33\r").getParseResult());
        assertEquals(ParseResult.FORMAT_ERROR, parser.textToData("1R|1" + ETX + "33\r\n").getParseResult());
        assertEquals(ParseResult.FORMAT_ERROR, parser.textToData(STX + "1R|1" + "33\r\n").getParseResult());
        assertEquals(ParseResult.FORMAT_ERROR, parser.textToData(null).getParseResult());
    }

    @Test
    void envioAoEquipamentoNumeraQuadrosModuloOito() throws ParseException {
        InterfaceListener driver = new InterfaceListener();
        PortaMemoria porta = new PortaMemoria();
        driver.setPortaCOM(porta);
        Message mensagem = new Message();
        for (int i = 0; i < 9; i++) {
            Comment comentario = new Comment();
            comentario.setCommentText("linha " + i);
            mensagem.addRecord(comentario);
        }

        driver.addMessageToSend(mensagem);
        assertEquals(String.valueOf(ENQ), porta.escritas.get(0));
        for (int i = 0; i < 10; i++) {
            driver.handShakeCharReceived(ACK);
        }

        // ENQ, nove quadros (1 a 7, 0, 1) e EOT
        assertEquals(11, porta.escritas.size());
        assertEquals(String.valueOf(EOT), porta.escritas.get(10));
        PacketParser parser = new PacketParser();
        int[] esperados = {1, 2, 3, 4, 5, 6, 7, 0, 1};
        for (int i = 0; i < 9; i++) {
            PacketParseResult quadro = parser.textToData(porta.escritas.get(i + 1));
            assertEquals(ParseResult.SUCCESS, quadro.getParseResult());
            assertEquals(esperados[i], quadro.getFrameNumber(), "quadro " + (i + 1));
            assertTrue(quadro.getData().contains("linha " + i));
        }
    }

    @Test
    void quadroRecusadoAteOLimiteDescartaAMensagemEAvisaOErro() {
        InterfaceListener driver = new InterfaceListener();
        PortaMemoria porta = new PortaMemoria();
        driver.setPortaCOM(porta);
        Message mensagem = new Message();
        mensagem.addRecord(new Comment());
        List<MessageSentCallback.MessageSentResult> avisos = new ArrayList<MessageSentCallback.MessageSentResult>();

        driver.addMessageToSend(mensagem, (m, resultado) -> avisos.add(resultado));
        driver.handShakeCharReceived(ACK);
        for (int i = 0; i < 5; i++) {
            driver.handShakeCharReceived(NAK);
        }

        // ENQ, o quadro e quatro reenvios, e o EOT que encerra sem pedir a linha de novo
        assertEquals(7, porta.escritas.size());
        assertEquals(String.valueOf(EOT), porta.escritas.get(6));
        assertEquals(List.of(MessageSentCallback.MessageSentResult.ERROR), avisos);
    }
}
