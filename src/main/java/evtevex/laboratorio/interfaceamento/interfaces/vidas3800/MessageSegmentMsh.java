/*
 * Serializes an MSH header into 17 positional text values for this interface. Typed values are
 * turned into strings and absent ones are left as null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas3800;

import evtevex.util.Funcoes;

public class MessageSegmentMsh extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh {

    @Override
    public String[] getFields() {
        // Index 0 concatenates the four encoding characters in the order component, repetition,
        // escape, subcomponent. For example, ^ ~ \ & yield "^~\&". The date-time is formatted as
        // 14 digits in yyyyMMddHHmmss order. Message type and application ack type contribute only
        // their id. Each null-checked value stays null when unset, and the rest pass through
        // unchanged.
        String[] fields = new String[]{
            ((this.getEncodingCharacters() != null)
            ? (String.valueOf(this.getEncodingCharacters().getComponent())
            + String.valueOf(this.getEncodingCharacters().getRepetition())
            + String.valueOf(this.getEncodingCharacters().getEscape())
            + String.valueOf(this.getEncodingCharacters().getSubcomponent())) : null), //01
            this.getSendingApplication(), //02
            this.getSendingFacility(), //03
            this.getReceivingApplication(), //04
            this.getReceivingFacility(), //05
            ((this.getDateTime() != null)
            ? Funcoes.formataData("yyyyMMddHHmmss", this.getDateTime()) : null), //06
            this.getSecurity(), //07
            ((this.getMessageType() != null) ? this.getMessageType().getId() : null), //08
            ((this.getMessageControlId() != null) ? String.valueOf(this.getMessageControlId()) : null), //09
            this.getProcessingId(), //10
            this.getVersionId(), //11
            this.getSequenceNumber(), //12
            this.getContinuationPointer(), //13
            this.getAcceptAckType(), //14
            ((this.getApplicationAckType() != null) ? String.valueOf(this.getApplicationAckType().getId()) : null), //15
            this.getCountryCode(), //16
            this.getCharacterSet() //17
        };

        return fields;
    }

}
