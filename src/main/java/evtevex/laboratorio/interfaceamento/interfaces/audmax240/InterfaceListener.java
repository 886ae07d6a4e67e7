/*
 * Receives text from the equipment, parses it into HL7 messages and hands each one to the
 * inherited message handling. It reacts to query acknowledgements by moving sent exams to pending
 * or by raising an exception event. Sent exams are looked up by message control id in
 * examesEnviadosPorMid, and accepted entries are removed from it. It also formats birth dates and
 * holds a sample message for trying the receive path by hand.
 */
package evtevex.laboratorio.interfaceamento.interfaces.audmax240;

import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;

import java.text.ParseException;
import java.util.Date;

/**
 * Listener de mensagens vindas do equipamento
 */
public class InterfaceListener extends InterfaceHl7Listener {

    public InterfaceListener() {
        // Registers under the same name constant that Audmax240 reports.
        super(Audmax240.AUDMAX_240);
    }

    @Override
    public String parse(String text) {
        try {
            // split reads the terminator as a regular expression and removes it from each piece.
            // Trailing empty pieces are dropped, so a single message that ends with the terminator
            // yields just one piece.
            String[] messages = text.split(getMsgEnd());
            
            
            if(messages.length > 1) {
                for(String m : messages) {
                    // The terminator removed by split is put back, so each piece is parsed as a
                    // complete message.
                    m = m.concat(getMsgEnd());
                    mensagemRecebida(messageParser.textToMessage(m));
                }
            } else {
                // With only one piece, the original text, terminator included, is parsed
                // unchanged.
                mensagemRecebida(messageParser.textToMessage(text));
            }
            // null signals success; a message string is returned only when something fails.
            return null;
        } catch (ParseException e) {
            // Parse errors are only printed. Any other failure, including one raised while
            // handling a parsed message, also fires an exception event. Both cases return the same
            // text.
            e.printStackTrace();
            return "Erro ao efetuar o parse da mensagem";
        } catch (Exception e) {
            fireExcecaoEncontrada("Erro ao receber mensagem do equipamento");
            return "Erro ao efetuar o parse da mensagem";
        }
    }

    @Override
    protected void messageAckQ03Recebida(MessageAckQ03 ackQ03) {
        // The control id links the acknowledgement to the exams sent with that message. A null id
        // means the acknowledgement is ignored.
        String messageId = ackQ03.getMsa().getMessageControlId();
        if (messageId != null) {
            switch (ackQ03.getMsa().getAckCode()) {
                case ACCEPTED:
                    // remove takes the entry out of the map and passes it on to be marked pending.
                    // A second acceptance with the same id therefore gets null from remove.
                    alteraSituacaoParaPendentes(examesEnviadosPorMid.remove(messageId));                    
                    break;
                case REJECTED:
                    // Rejections leave the map entry in place and report the whole acknowledgement
                    // text.
                    fireExcecaoEncontrada("Erro ao enviar " + ackQ03.toString());
                    break;
                default:
                    break;
            }

        }
    }
    			
    @Override
    protected String getPacienteDataNascimento(String filial, String requisicao) {
        Date nasc = BDUtil.getDataNacimentoPaciente(filial, requisicao);
        if (nasc == null) {
            return "";
        }

        // Yields eight date digits followed by six zeros, 14 characters in all. An unknown birth
        // date yields an empty string.
        return Funcoes.formataData("yyyyMMdd", nasc) + "000000";
    }
  
    public void teste(){
        // Builds a fixed sample result message with this requisition code in its OBR segment. It
        // runs the message through equipamento.arruma and then parse, driving the whole receive
        // path.
        String requisicao = "010006500304";
        StringBuilder message = new StringBuilder();
        message.append("[SB]MSH|^~|Mindray|BS-200E|||20150106153717||ORU^R01|148|P|2.3.1||||0||ASCII|||").append("[CR]");
        message.append("PID|117||||JOANA[SP]PEREIRA[SP]COSTA||||||||||||||||||||||||||").append("[CR]");
        message.append("OBR|1|").append(requisicao).append("|23|Mindray^BS-200E|N||20150106115447||||||||Soro|||||||||||||||||||||||||||||||||").append("[CR]");
        message.append("OBX|1|NM|2|Triglicerides|98.800000|mg/dL|-|Normal|||F||98.842508|20150106115447||||").append("[CR]");
        message.append("[EB]").append("[CR]");        
        parse(equipamento.arruma(message.toString()));
            
    }
    
}
