package evtevex.laboratorio.interfaceamento.interfaces.vidas1200;

import evtevex.util.Funcoes;

public class MessageSegmentMsh extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh {

    /**
     * MSH-1, the field separator, is not in the array, so index i holds field i+2; inserting or
     * removing an entry shifts every later field.
     */
    @Override
    public String[] getFields() {
        final String[] fields = {
                // 1 - Field Separator is not part of the array
                // 2 - Encoding Characters Component, Repetition, Escape, Subcomponent
                this.getEncodingCharacters() != null ? String.valueOf(this.getEncodingCharacters().getComponent()) +
                        String.valueOf(this.getEncodingCharacters().getRepetition()) +
                        String.valueOf(this.getEncodingCharacters().getEscape()) +
                        String.valueOf(this.getEncodingCharacters().getSubcomponent()) : null,
                // 3 - Sending Application
                this.getSendingApplication(),
                // 4 - Sending Facility
                this.getSendingFacility(),
                // 5 - Receiving Application
                this.getReceivingApplication(),
                // 6 - Receiving Facility
                this.getReceivingFacility(),
                // 7 - Date/ Time
                this.getDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", this.getDateTime()) : null,
                // 8 - Security
                this.getSecurity(),
                //9 - Message Type
                this.getMessageType() != null ? this.getMessageType().getId() : null,
                // 10 - Message Control ID
                this.getMessageControlId() != null ? String.valueOf(this.getMessageControlId()) : null,
                // 11 - Processing ID
                this.getProcessingId(),
                // 12 - Version ID
                this.getVersionId(),
                // 13 - Sequence Number
                this.getSequenceNumber(),
                // 14 - Continuation Pointer
                this.getContinuationPointer(),
                // 15 - Accept Acknowledgment Type
                this.getAcceptAckType(),
                // 16 - Application Acknowledgment Type
                this.getApplicationAckType() != null ? String.valueOf(this.getApplicationAckType().getId()) : null,
                // 17 - Country Code
                this.getCountryCode(),
                // 18 - Character Set
                this.getCharacterSet()
        };
        return fields;
    }
}
