/*
 * Receives HL7 text under its own label and splits batches of concatenated messages before handing
 * each one to the inherited message handling. Q03 acknowledgements move exams tracked by message
 * control id to pending on acceptance and raise an exception event on rejection or error. The
 * birth date lookup turns a database date into a fixed-width string or an empty one. teste replays
 * a scripted query, query reply, data reply, acknowledgement and result message through the COM
 * port and parse.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs200;

import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

public class InterfaceListener extends InterfaceHl7Listener {

    public InterfaceListener() {
        super("BS-200");
    }

    /**
     * Separa o texto recebido pelo fim de mensagem e processa cada
     * mensagem individualmente, pois podem chegar varias juntas.
     *
     * @param mensagem texto recebido do equipamento
     * @return mensagem de erro ou null
     */
    public String parse(String mensagem) {
        try {
            // split drops the end markers and any trailing empty piece, so "A<end>B<end>" gives
            // two pieces while "A<end>" gives one.
            String[] messages = mensagem.split(getMsgEnd());
            if (messages.length > 1) {
                for (String m : messages) {
                    // The split removed the terminator, so it is appended back and "A" becomes
                    // "A<end>". Pieces already handled stay processed if a later one throws.
                    m = m + getMsgEnd();
                    mensagemRecebida(messageParser.textToMessage(m));
                }
            } else {
                // A single piece means one message, or no end marker at all, so the original text
                // is parsed as received, terminator included.
                mensagemRecebida(messageParser.textToMessage(mensagem));
            }
            return null;
        } catch (ParseException e) {
            e.printStackTrace();
            return "Erro ao efetuar o parse da mensagem";
        } catch (Exception e) {
            fireExcecaoEncontrada("Erro ao receber mensagem do equipamento");
            return "Erro ao efetuar o parse da mensagem";
        }
    }

    protected void messageAckQ03Recebida(MessageAckQ03 ackQ03) {
        String messageId = ackQ03.getMsa().getMessageControlId();
        // Only acceptance removes the id's entry from examesEnviadosPorMid, so after a rejection
        // or error the exams stay tracked. Ack codes not listed fall through with no effect.
        if (messageId != null) {
            switch (ackQ03.getMsa().getAckCode()) {
                case ACCEPTED:
                    alteraSituacaoParaPendentes(examesEnviadosPorMid.remove(messageId));
                    break;
                case REJECTED:
                case ERROR:
                    fireExcecaoEncontrada("Erro ao enviar "+ackQ03.toString());
            }
        }
    }

    /**
     * Retorna a data de nascimento do paciente no formato yyyyMMdd000000,
     * ou vazio quando nao houver.
     */
    protected String getPacienteDataNascimento(String filial, String requisicao) {
        System.out.println(new Throwable().getStackTrace()[0]);
        // The lookup is keyed by filial and requisicao, and a missing date yields an empty string
        // rather than a zero-filled value.
        Date nasc = BDUtil.getDataNacimentoPaciente(filial, requisicao);
        if (nasc == null) {
            System.out.println(new Throwable().getStackTrace()[0]);
            return "";
        }
        // Eight date digits plus six zeros give the 14-character form with a midnight time part.
        return Funcoes.formataData("yyyyMMdd", nasc) + "000000";
    }

    /**
     * Drives the listener end to end: query and acknowledgement text go to the port's read, the
     * replies go through write, and the final result message goes straight into parse. Every
     * string is passed through equipamento.arruma before use.
     */
    public void teste() {
        StringBuilder tmp = new StringBuilder();
        tmp.append("[SB]MSH|^~\\&|Mindray|BS-200|||20200703090824||QRY^Q02|12|P|2.3.1||||0||ASCII|||[CR]");
        tmp.append("QRD|20200703090808|R|D|12|||RD|010006500304|OTH|||T|[CR]");
        tmp.append("QRF|BS-200|20200703090824|20200703090824|||RCT|COR|ALL||[CR]");
        tmp.append("[EB][CR]");
        // The query text is handed to read together with the length of its converted form.
        getPortaCOM().read(equipamento.arruma(tmp.toString()),equipamento.arruma(tmp.toString()).length());


        // The builder is emptied and reused for each scripted message.
        tmp.delete(0,tmp.length());
        tmp.append("[SB]MSH|^~\\&|||Mindray|BS-200|20200703090824||QCK^Q02|12|P|2.3.1||||||ASCII|||[CR]");
        tmp.append("MSA|AA|12|Mensagem[SP]aceita|||0|[CR]");
        tmp.append("ERR|0|[CR]");
        tmp.append("QAK|SR|OK|[CR]");
        tmp.append("[EB][CR]");

        try {
            // If write throws IOException, the exception is printed and the remaining port steps
            // are skipped, but the result message below is still parsed.
            getPortaCOM().write(equipamento.arruma(tmp.toString()));
            tmp.delete(0,tmp.length());
            // This data reply carries DSP display fields numbered 1 to 32 and is closed by a DSC
            // segment.
            tmp.append("[SB]MSH|^~\\&|||Mindray|BS-200|20200703090824||DSR^Q03|12|P|2.3.1||||||ASCII|||[CR]");
            tmp.append("MSA|AA|12|Mensagem[SP]aceita|||0|[CR]");
            tmp.append("ERR|0|[CR]");
            tmp.append("QAK|SR|OK|[CR]");
            tmp.append("QRD|||||||||||||[CR]");
            tmp.append("QRF||||||||||[CR]");
            tmp.append("DSP|1|||||[CR]");
            tmp.append("DSP|2|||||[CR]");
            tmp.append("DSP|3||PACIENTE[SP]DE[SP]TESTE[SP]UM|||[CR]");
            tmp.append("DSP|4|||||[CR]");
            tmp.append("DSP|5||F|||[CR]");
            tmp.append("DSP|6|||||[CR]");
            tmp.append("DSP|7|||||[CR]");
            tmp.append("DSP|8|||||[CR]");
            tmp.append("DSP|9|||||[CR]");
            tmp.append("DSP|10|||||[CR]");
            tmp.append("DSP|11|||||[CR]");
            tmp.append("DSP|12|||||[CR]");
            tmp.append("DSP|13|||||[CR]");
            tmp.append("DSP|14|||||[CR]");
            tmp.append("DSP|15|||||[CR]");
            tmp.append("DSP|16|||||[CR]");
            tmp.append("DSP|17|||||[CR]");
            tmp.append("DSP|18|||||[CR]");
            tmp.append("DSP|19|||||[CR]");
            tmp.append("DSP|20|||||[CR]");
            tmp.append("DSP|21||0107541038|||[CR]");
            tmp.append("DSP|22|||||[CR]");
            tmp.append("DSP|23|||||[CR]");
            tmp.append("DSP|24|||||[CR]");
            tmp.append("DSP|25|||||[CR]");
            tmp.append("DSP|26|||||[CR]");
            tmp.append("DSP|27|||||[CR]");
            tmp.append("DSP|28|||||[CR]");
            tmp.append("DSP|29||1^^^|||[CR]");
            tmp.append("DSP|30||2^^^|||[CR]");
            tmp.append("DSP|31||3^^^|||[CR]");
            tmp.append("DSP|32||4^^^|||[CR]");
            tmp.append("DSC||[CR]");
            tmp.append("[EB][CR]");

            getPortaCOM().write(equipamento.arruma(tmp.toString()));
            tmp.delete(0,tmp.length());
            tmp.append("[SB]MSH|^~\\&|Mindray|BS-200|||20200703090824||ACK^Q03|12|P|2.3.1||||0||ASCII|||[CR]");
            tmp.append("MSA|AA|12|Message[SP]accepted|||0|[CR]");
            tmp.append("ERR|0|[CR]");
            tmp.append("[EB][CR]");
            getPortaCOM().read(equipamento.arruma(tmp.toString()),equipamento.arruma(tmp.toString()).length()-1);

        } catch (IOException e) {
            e.printStackTrace();
        }


        // A separate builder holds an ORU^R01 result with PID, OBR and one OBX segment, which goes
        // through parse directly without the port.
        StringBuilder message = new StringBuilder();
        message.append("[SB]MSH|^~|Mindray|BS-200E|||20150106153717||ORU^R01|148|P|2.3.1||||0||ASCII|||[CR]");

        message.append("PID|117||||PACIENTE[SP]DE[SP]TESTE[SP]DOIS||||||||||||||||||||||||||[CR]");
        message.append("OBR|1|010006500304|23|Mindray^BS-200E|N||20150106115447||||||||Soro|||||||||||||||||||||||||||||||||[CR]");
        message.append("OBX|1|NM|2|Triglicerides|98.800000|mg/dL|-|Normal|||F||98.842508|20150106115447||||[CR]");
        message.append("[EB][CR]");
        parse(equipamento.arruma(message.toString()));
    }
}
