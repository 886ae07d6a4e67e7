/*
 * Serialises the Vida S2800 header (MSH) into an ordered array of field strings, one entry per
 * field, starting with the encoding characters. The array is returned to whatever writes the
 * segment out. Absent values stay null rather than becoming empty text.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas2800;

import evtevex.util.Funcoes;

public class MessageSegmentMsh extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh {

	@Override
	public String[] getFields() {
		// The four encoding characters are joined in component, repetition, escape, subcomponent
		// order. The date and time become a 14-digit yyyyMMddHHmmss string. The message type and
		// application acknowledgement type are written through their getId values, and the control
		// id is converted with String.valueOf.
		return new String[]{
				this.getEncodingCharacters() != null ? String.valueOf(this.getEncodingCharacters().getComponent()) +
													 String.valueOf(this.getEncodingCharacters().getRepetition()) +
													 String.valueOf(this.getEncodingCharacters().getEscape()) +
													 String.valueOf(this.getEncodingCharacters().getSubcomponent()) :
																   null, 
				this.getSendingApplication(), 
				this.getSendingFacility(), 
				this.getReceivingApplication(), 
				this.getReceivingFacility(), 
				this.getDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", this.getDateTime()) : null,
				this.getSecurity(), 
				this.getMessageType() != null ? this.getMessageType().getId() : null, 
				this.getMessageControlId() != null ? String.valueOf(this.getMessageControlId()) : null, 
				this.getProcessingId(),
				this.getVersionId(),
				this.getSequenceNumber(),
				this.getContinuationPointer(),
				this.getAcceptAckType(),
				this.getApplicationAckType() != null ? String.valueOf(this.getApplicationAckType().getId()) : null,
				this.getCountryCode(),
				this.getCharacterSet()
		};
	}
}
