/*
 * Creates a new Message object for a given MessageType. Several types share one implementation:
 * OUL_R22 and OUL_R23 both give MessageOruR01, and QBP_WOS_Q11 gives MessageQbp011. Any type
 * without a case gives null.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.message;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageDsrQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrrO02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQbp011;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQckQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQryQ02;

public class Factory {

	public Factory() {
	}

	public Message createMessage(MessageType type) {
		// Switching on a null enum throws NullPointerException rather than reaching default.
		switch (type) {
		case ACK_Q03:
			return new MessageAckQ03();
		case ACK_R01:
			return new MessageAckR01();
		case DSR_Q03:
			return new MessageDsrQ03();
		case ORU_R01:
			return new MessageOruR01();
		case QCK_Q02:
			return new MessageQckQ02();
		case QRY_Q02:
			return new MessageQryQ02();
		case ORM_O01:
			return new MessageOrmO01();
		case ORR_O02:
			return new MessageOrrO02();
		case QBP_011:
			return new MessageQbp011();
		// These results are built as MessageOruR01, the same class used for ORU_R01.
		case OUL_R22:
			return new MessageOruR01();
		case OUL_R23:
			return new MessageOruR01();
		case QBP_WOS_Q11:
			return new MessageQbp011();
		// Callers must check for null when a type has no case here.
		default:
			return null;
		}
	}

}
