/*
 * Lists the MSH fields in a fixed positional order for this device. Null values stay null in the
 * array. The encoding characters are joined in the order component, repetition, escape,
 * subcomponent, the timestamp is formatted as yyyyMMddHHmmss, and the message type and application
 * ack type are written through their getId values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bf6900;

import evtevex.util.Funcoes;

public class MessageSegmentMsh extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh {

	@Override
	public String[] getFields() {
		
		// The array begins with the encoding characters, so each field's position depends on this
		// order.
		String[] fields = new String[] {
			getEncodingCharacters() != null ? String.valueOf(getEncodingCharacters().getComponent()) + String.valueOf(getEncodingCharacters().getRepetition()) + String.valueOf(getEncodingCharacters().getEscape()) + String.valueOf(getEncodingCharacters().getSubcomponent()) : null,
			getSendingApplication(),
			getSendingFacility(),
			getReceivingApplication(),
			getReceivingFacility(),
			getDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getDateTime()) : null,
			getSecurity(),
			getMessageType() != null ? getMessageType().getId() : null,
			getMessageControlId() != null ? String.valueOf(getMessageControlId()) : null,
			getProcessingId(),
			getVersionId(),
			getSequenceNumber(),
			getContinuationPointer(),
			getAcceptAckType(),
			getApplicationAckType() != null ? String.valueOf(getApplicationAckType().getId()) : null,
			getCountryCode(),
			getCharacterSet()
		};
		
		return fields;
	}
}
