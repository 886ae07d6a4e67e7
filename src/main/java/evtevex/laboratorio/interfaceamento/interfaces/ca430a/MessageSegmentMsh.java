/*
 * Reads an HL7 MSH header from its split fields into the inherited segment setters and fills
 * defaults for short messages.
 */
package evtevex.laboratorio.interfaceamento.interfaces.ca430a;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.util.Funcoes;

public class MessageSegmentMsh extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh {
	private static final String MASCARA_DATA_HORA = "yyyyMMddHHmmss";

	@Override
	public void setFields(String[] fields) {
		// Indices 2 to 11 are read without length checks, so the array needs at least 12 entries.
		setMessageType(MessageType.getValueById(fields[8]));
		// Encoding characters are replaced only when exactly four are given; any other length
		// keeps the inherited value.
		if (fields[1].length() == 4)
			setEncodingCharacters(new EncodingCharacters(
					fields[1].charAt(0),
					fields[1].charAt(1),
					fields[1].charAt(2),
					fields[1].charAt(3)));
		setSendingApplication(fields[2]);
		setSendingFacility(fields[3]);
		setReceivingApplication(fields[4]);
		setReceivingFacility(fields[5]);
		//Só converte a data/hora quando vier completa
		if(fields[6].length() >= 14)
		setDateTime(Funcoes.getData(MASCARA_DATA_HORA, fields[6]));
		setSecurity(fields[7]);
		setMessageControlId(fields[9]);
		setProcessingId(fields[8]);
		setVersionId(fields[11]);
		// Arrays of up to 19 entries get sequence number 1, empty strings, a null ack type and
		// ASCII; longer ones only take the character set from index 17.
		if (fields.length <= 19) {
			setSequenceNumber("1");
			setContinuationPointer("");
			setAcceptAckType("");
			setApplicationAckType(null);
			setCountryCode("");
			setCharacterSet("ASCII");
		} else {
			setCharacterSet(fields[17]);			
		}
	}
	
}
