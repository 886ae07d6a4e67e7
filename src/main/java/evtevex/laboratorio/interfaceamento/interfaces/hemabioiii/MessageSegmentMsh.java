/*
 * Copies a split Hemabio III MSH field array into the inherited setters and fills defaults for
 * trailing fields. The array needs at least 17 entries, or the reads throw
 * ArrayIndexOutOfBoundsException.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hemabioiii;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.util.Funcoes;

public class MessageSegmentMsh extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh {

	@Override
	public void setFields(String[] fields) {
		setMessageType(MessageType.getValueById(fields[10]));
		
		// The encoding characters are replaced only when this entry has exactly four characters;
		// otherwise the inherited ones stay.
		if (fields[3].length() == 4) {
			setEncodingCharacters(new EncodingCharacters(fields[3].charAt(0), fields[3].charAt(1), fields[3].charAt(2), fields[3].charAt(3)));
		}
		
		setSendingApplication(fields[6]);
		setSendingFacility(fields[7]);
		setReceivingApplication(fields[8]);
		setReceivingFacility(fields[9]);
		
		if (fields[10].length() >= 14) setDateTime(Funcoes.getData("yyyyMMddHHmmss", fields[10]));
		
		setSecurity(fields[9]);
		
		// An empty control id leaves the value set before unchanged.
		if (fields[15].length() > 0) setMessageControlId(fields[15]);
		setProcessingId(fields[10]);
		setVersionId(fields[16]);
		
		// Arrays of 22 entries or fewer get fixed defaults, among them sequence number 1 and the
		// ASCII character set.
		if (fields.length <= 22) {
			setSequenceNumber("1");
			setContinuationPointer("");
			setAcceptAckType("");
			setApplicationAckType(null);
			setCountryCode("");
			setCharacterSet("ASCII");
		}
	}
}
