/*
 * Turns the message header into its ordered list of field values for output. Each position in the
 * array is one MSH field. Fields that are not set become null instead of throwing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount380;

import evtevex.util.Funcoes;

/**
 * Message Header - Cabeçalho da mensagem.
 */
public class MessageSegmentMsh extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh {

    public String[] getFields() {
        // String.valueOf on the first value makes the whole + chain string concatenation, so the
        // four encoding characters come out as a four-character string in component, repetition,
        // escape, subcomponent order.
        return new String[] {
                this.getEncodingCharacters() != null ? String.valueOf(this.getEncodingCharacters().getComponent()) +
                        this.getEncodingCharacters().getRepetition() +
                        this.getEncodingCharacters().getEscape() +
                        this.getEncodingCharacters().getSubcomponent() : null,
                this.getSendingApplication(),
                this.getSendingFacility(),
                this.getReceivingApplication(),
                this.getReceivingFacility(),
                this.getDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", this.getDateTime()) : null,
                this.getSecurity(),
                this.getMessageType() != null ? this.getMessageType().getId() : null,
                this.getMessageControlId() != null ? String.valueOf(this.getMessageControlId()) : null,
                this.getProcessingId(),
                this.getVersionId(),
                this.getSequenceNumber(),
                this.getContinuationPointer(),
                this.getAcceptAckType(),
                this.getApplicationAckType() != null ? String.valueOf(this.getApplicationAckType().getId()) : null,
                this.getCountryCode(),
                this.getCharacterSet()
        };
    }

}
