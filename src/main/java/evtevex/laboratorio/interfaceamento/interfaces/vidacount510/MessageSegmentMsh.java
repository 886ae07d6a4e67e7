/*
 * Serializes the MSH header for this device as a positional array of field texts beginning at
 * MSH-2, turning the typed values kept by the base segment into strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount510;

import evtevex.util.Funcoes;

public class MessageSegmentMsh extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh {

	@Override
	public String[] getFields() {

		// Element k holds MSH-(k+2), 17 elements in all, so element 7 is MSH-9. Typed values are
		// converted only when non-null, and an unset field stays null. The encoding characters are
		// joined as component, repetition, escape, subcomponent, and dates go through
		// Funcoes.formataData with pattern yyyyMMddHHmmss.
		String[] fields = {
				getEncodingCharacters() != null ? String.valueOf(getEncodingCharacters().getComponent())
						+ String.valueOf(getEncodingCharacters().getRepetition())
						+ String.valueOf(getEncodingCharacters().getEscape())
						+ String.valueOf(getEncodingCharacters().getSubcomponent()) : null, // MSH-2
				getSendingApplication(), // MSH-3
				getSendingFacility(), // MSH-4
				getReceivingApplication(), // MSH-5
				getReceivingFacility(), // MSH-6
				getDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getDateTime()) : null, // MSH-7
				getSecurity(), // MSH-8
				getMessageType() != null ? getMessageType().getId() : null, // MSH-9
				getMessageControlId() != null ? String.valueOf(getMessageControlId()) : null, // MSH-10
				getProcessingId(), // MSH-11
				getVersionId(), // MSH-12
				getSequenceNumber(), // MSH-13
				getContinuationPointer(), // MSH-14
				getAcceptAckType(), // MSH-15
				getApplicationAckType() != null ? String.valueOf(getApplicationAckType().getId()) : null, // MSH-16
				getCountryCode(), // MSH-17
				getCharacterSet() // MSH-18
		};
		return fields;
	}

}
