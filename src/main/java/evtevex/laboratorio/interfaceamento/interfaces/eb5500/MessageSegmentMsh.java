/*
 * Overrides the generic MSH field list for the EB5500 messages. It returns the values in
 * positional order, turns the typed values into text and leaves null where a value is unset.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eb5500;

import evtevex.util.Funcoes;

public class MessageSegmentMsh extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh {

    @Override
    public String[] getFields() {
        // The first entry joins the four encoding characters in the order component, repetition,
        // escape, subcomponent. The date-time becomes 14 digits running from year to second.
        // Message type and application ack type are written by their ids, and moving any entry
        // shifts every later field position.
        return new String[]{
                    this.getEncodingCharacters() != null ? String.valueOf(this.getEncodingCharacters().getComponent()) + String.valueOf(this.getEncodingCharacters().getRepetition()) + String.valueOf(this.getEncodingCharacters().getEscape()) + String.valueOf(this.getEncodingCharacters().getSubcomponent()) : null,
                    this.getSendingApplication(),
                    this.getSendingFacility(),
                    this.getReceivingApplication(),
                    this.getReceivingFacility(),
                    this.getDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", this.getDateTime()) : null,
                    this.getSecurity(),
                    this.getMessageType() != null ? this.getMessageType().getId() : null,
                    this.getMessageControlId() != null ? this.getMessageControlId() + "" : null,
                    this.getProcessingId(),
                    this.getVersionId(),
                    this.getSequenceNumber(),
                    this.getContinuationPointer(),
                    this.getAcceptAckType(),
                    this.getApplicationAckType() != null ? this.getApplicationAckType().getId() + "" : null,
                    this.getCountryCode(),
                    this.getCharacterSet()
                };
    }
}
