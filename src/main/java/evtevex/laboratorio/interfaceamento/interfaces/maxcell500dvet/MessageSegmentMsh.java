/*
 * Serializes the MSH header for this equipment as a fixed-order array of field strings, with null
 * for any value that is not set.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxcell500dvet;

import evtevex.util.Funcoes;

public class MessageSegmentMsh extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh {

	@Override
	public String[] getFields() {
		// Encoding characters are written as one string of component, repetition, escape and
		// subcomponent characters in that order. The date-time becomes a 14-digit timestamp to the
		// second, and the message type and application acknowledgement type are written as their
		// ids.
		String[] fields = new String[] { 
				getEncodingCharacters() != null ? getEncodingCharacters().getComponent()
						+ String.valueOf(getEncodingCharacters().getRepetition())
						+ String.valueOf(getEncodingCharacters().getEscape())
						+ String.valueOf(getEncodingCharacters().getSubcomponent())
						: null,
				getSendingApplication(), 
				getSendingFacility(), 
				getReceivingApplication(),
				getReceivingFacility(), 
				getDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getDateTime()) : null,
				getSecurity(), getMessageType() != null ? getMessageType().getId() : null,
				getMessageControlId() != null ? String.valueOf(getMessageControlId()) : null,
				getProcessingId(), getVersionId(), 
				getSequenceNumber(), 
				getContinuationPointer(),
				getAcceptAckType(), 
				getApplicationAckType() != null ? String.valueOf(getApplicationAckType().getId()) : null,
				getCountryCode(),
				getCharacterSet() };
		return fields;
	}
		
}
