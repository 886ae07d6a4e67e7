/*
 * Overrides the generic HL7 MSH segment to list its field values for the EB7600, starting with the
 * encoding characters. Those characters are joined in component, repetition, escape and
 * subcomponent order, the timestamp is written as yyyyMMddHHmmss, and the message type and
 * acknowledgement type are reduced to their ids. Each optional value that is unset becomes null
 * instead of throwing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eb7600;

import evtevex.util.Funcoes;

public class MessageSegmentMsh extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh {

	@Override
	public String[] getFields() {
		// Each entry's position fixes which header field it fills, so inserting or removing one
		// shifts every later field.
		String[] fields = new String[] {
			getEncodingCharacters() != null ? getEncodingCharacters().getComponent() + "" + getEncodingCharacters().getRepetition() + "" + getEncodingCharacters().getEscape() + "" + getEncodingCharacters().getSubcomponent() : null,	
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
