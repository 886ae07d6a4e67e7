/*
 * Builds the MSH field array for this interfacing, turning typed values into strings and writing
 * the date as a 14-digit yyyyMMddHHmmss timestamp. An unset encoding set, date, message type,
 * control id or application acknowledgement type becomes a null entry instead of throwing. The
 * other fields are passed through as they are.
 */
package evtevex.laboratorio.interfaceamento.interfaces.keyukuf20;

import evtevex.util.Funcoes;

public class MessageSegmentMsh extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh {

    @Override
    public String[] getFields() {
        // The four encoding characters are joined in component, repetition, escape, subcomponent
        // order; with ^, ~, \ and & that gives ^~\&.
        String[] fields = {(getEncodingCharacters() != null
                ? String.valueOf(getEncodingCharacters().getComponent())
                + String.valueOf(getEncodingCharacters().getRepetition())
                + String.valueOf(getEncodingCharacters().getEscape())
                + String.valueOf(getEncodingCharacters().getSubcomponent())
                : null),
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
