/*
 * Serializes MSH fields in the GTS 1600 layout as an array beginning at field 2, per the
 * field-number comments. Absent values become null. The four encoding characters are joined as
 * component, repetition, escape, subcomponent. The timestamp is formatted as yyyyMMddHHmmss.
 * Message type and application acknowledgement type are written by their ids.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gts1600;

import evtevex.util.Funcoes;

public class MessageSegmentMsh extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh {

    @Override
    public String[] getFields() {
        // Array index i holds field i + 2; security has no marker but sits at field 8. Encoding
        // characters ^ ~ \ & become "^~\&".
        String fields[] = {(getEncodingCharacters() != null ? getEncodingCharacters().getComponent() + ""
                + getEncodingCharacters().getRepetition() + "" + getEncodingCharacters().getEscape() + ""
                + getEncodingCharacters().getSubcomponent() : null), // 2
                getSendingApplication(), // 3
                getSendingFacility(), // 4
                getReceivingApplication(), // 5
                getReceivingFacility(), // 6
                (getDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getDateTime()) : null), // 7
                getSecurity(), (getMessageType() != null ? getMessageType().getId() : null), // 9
                (getMessageControlId() != null ? (getMessageControlId() + "") : null), // 10
                getProcessingId(), // 11
                getVersionId(), // 12
                getSequenceNumber(), // 13
                getContinuationPointer(), // 14
                getAcceptAckType(), // 15
                (getApplicationAckType() != null ? getApplicationAckType().getId() + "" : null), // 16
                getCountryCode(), // 17
                getCharacterSet() // 18
        };
        return fields;
    }

}
