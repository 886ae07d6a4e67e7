/*
 * Listens for HL7 traffic under the label passed to the superclass and reacts to Q03
 * acknowledgements. An accepted one moves the exams tracked under its message control id to
 * pending, a rejected or erroneous one raises an exception event, and a null id is ignored.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs120;

import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;

public class InterfaceListener extends InterfaceHl7Listener {
    public InterfaceListener() {
        super("BS-120");
    }

    protected void messageAckQ03Recebida(MessageAckQ03 ackQ03) {
        String messageId = ackQ03.getMsa().getMessageControlId();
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
}
