/*
 * MSH segment for this device that turns its header values into an array of field strings. Each
 * nullable object value is guarded, so an absent value yields null instead of being concatenated
 * as text.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxcell500dauto;

import evtevex.util.Funcoes;

public class MessageSegmentMsh extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh {

    @Override
    public String[] getFields() {
        // Entry 0 concatenates component, repetition, escape and subcomponent characters. The
        // timestamp is formatted as 14 digits, yyyyMMddHHmmss. Message type and application ack
        // type are written by their ids.
        String fields[] = {
            this.getEncodingCharacters() != null ? this.getEncodingCharacters().getComponent() + "" + this.getEncodingCharacters().getRepetition() + "" + this.getEncodingCharacters().getEscape() + "" + this.getEncodingCharacters().getSubcomponent() : null,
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
        return fields;
    }
}
