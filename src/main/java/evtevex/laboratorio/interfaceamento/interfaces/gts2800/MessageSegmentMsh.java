/*
 * Lays out the GTS 2800 form of the HL7 MSH segment as an ordered array of field strings. The
 * array begins with the encoding characters, so the field separator itself is not part of it.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gts2800;

import evtevex.util.Funcoes;

public class MessageSegmentMsh extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh {

  @Override
  public String[] getFields()  {
    // Each value that needs conversion becomes null when absent. The encoding characters are
    // joined in component, repetition, escape, subcomponent order. The date becomes fourteen
    // digits, year down to second, and the message type and the application ack type are written
    // as their ids.
    String[] fields = {
        getEncodingCharacters() != null ? String.valueOf(getEncodingCharacters().getComponent()) +
            String.valueOf(getEncodingCharacters().getRepetition()) +
            String.valueOf(getEncodingCharacters().getEscape()) +
            String.valueOf(getEncodingCharacters().getSubcomponent()) : null,
        getSendingApplication(),
        getSendingFacility(),
        getReceivingApplication(),
        getReceivingFacility(),
        getDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getDateTime()) : null,
        getSecurity(),
        getMessageType() != null ? getMessageType().getId() : null,
        getMessageControlId() !=  null ? String.valueOf(getMessageControlId()) : null,
        getProcessingId(),
        getVersionId(),
        getSequenceNumber(),
        getContinuationPointer(),
        getAcceptAckType(),
        getApplicationAckType() != null ? String.valueOf(getApplicationAckType().getId()) : null,
        getCountryCode(),
        getCharacterSet()
    };

    return fields;
  }
}
