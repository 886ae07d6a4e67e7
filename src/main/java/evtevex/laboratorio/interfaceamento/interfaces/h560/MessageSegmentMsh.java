package evtevex.laboratorio.interfaceamento.interfaces.h560;

import evtevex.util.Funcoes;

/**
 * Cabeçalho da mensagem.
 * MSH – Message Header
 */
public class MessageSegmentMsh extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh {
    
    /**
     * Fields are positional, and index 0 is MSH-2 (encoding characters). The separator order
     * component, repetition, escape, subcomponent is fixed by HL7. Unset values stay null, and
     * dates become 14 digits (yyyyMMddHHmmss).
     */
    @Override
    public String[] getFields() {
        //Caracteres de codificação: componente, repetição, escape e subcomponente
        String[] fields = {(getEncodingCharacters() != null ? 
            (String.valueOf(getEncodingCharacters().getComponent()) +
            String.valueOf(getEncodingCharacters().getRepetition()) +
            String.valueOf(getEncodingCharacters().getEscape()) +
            String.valueOf(getEncodingCharacters().getSubcomponent())) : null),
            getSendingApplication(),    //Application that is sending the message
            getSendingFacility(),    //Site that is sending the message
            getReceivingApplication(),    //Application that the message is being sent out to
            getReceivingFacility(),     //Site that the message is being sent out to
            getDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getDateTime())
                                            : null, //Date/time of the message (yyyyMMddHHmmss)
            getSecurity(),    //Security information or encryption, if used.
            getMessageType() != null ? getMessageType().getId() : null,    //Message type
            getMessageControlId() != null ? String.valueOf(getMessageControlId()) : null,    //Message control ID
            getProcessingId(),    //Processing ID
            getVersionId(),    //Version ID
            getSequenceNumber(),
            getContinuationPointer(),
            getAcceptAckType(),    //Accept acknowledgment type
            getApplicationAckType() != null ? String.valueOf(getApplicationAckType().getId()) : null,    //Application acknowledgment type
            getCountryCode(),
            getCharacterSet()
        };
        
        // Inserting or removing an entry shifts every later MSH field.
        return fields;
    }
    
}
