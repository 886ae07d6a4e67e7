/*
 * Turns an MSH header into the ordered field values sent for the Elite 580. The position of each
 * value in the array is its field position. An absent value becomes null rather than an empty
 * string.
 */
package evtevex.laboratorio.interfaceamento.interfaces.elite580;

import evtevex.util.Funcoes;

/**
 * Message Header Segment (MSH)
 */
public class MessageSegmentMsh extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh {

    @Override
    public String[] getFields() {
        // The encoding characters are joined in the order component, repetition, escape,
        // subcomponent. The timestamp is written as 14 digits with yyyyMMddHHmmss. Message type
        // and application acknowledgement type are sent as their ids.
        String[] fields = {
            getEncodingCharacters() != null
                    ? String.valueOf(getEncodingCharacters().getComponent())
                    + String.valueOf(getEncodingCharacters().getRepetition())
                    + String.valueOf(getEncodingCharacters().getEscape())
                    + String.valueOf(getEncodingCharacters().getSubcomponent())
                    : null,
            getSendingApplication(),
            getSendingFacility(),
            getReceivingApplication(),
            getReceivingFacility(),
            (getDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getDateTime()) : null),
            getSecurity(),
            (getMessageType() != null ? getMessageType().getId() : null),
            (getMessageControlId() != null ? String.valueOf(getMessageControlId()) : null),
            getProcessingId(),
            getVersionId(),
            getSequenceNumber(),
            getContinuationPointer(),
            getAcceptAckType(),
            (getApplicationAckType() != null ? String.valueOf(getApplicationAckType().getId()) : null),
            getCountryCode(),
            getCharacterSet()
        };

        return fields;
    }
}
