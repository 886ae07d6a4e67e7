/*
 * Builds the ACK R01 reply from two segments, MSH and MSA, created in the constructor and stamped
 * with the ACK_R01 type. setId writes one control id into both segments and the instance,
 * getMessageSegments emits them in header-then-MSA order, and setMessageSegments swaps in parsed
 * segments by type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount380;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementa a mensagem Acknowledge para resultados (ACK R01). Usada para
 * retornar o status de uma mensagem.
 */
public class MessageAckR01 implements Message {

    private MessageSegmentMsh msh;
    private MessageSegmentMsa msa;
    private String id;

    public MessageAckR01() {
        this.msh = new MessageSegmentMsh();
        this.msa = new MessageSegmentMsa();
        // The MSH is typed here, at construction, so a header passed in later through
        // setMessageSegments keeps whatever type it carried.
        this.msh.setMessageType(getType());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // The same id goes to both segments, so the MSA always echoes the header's control id;
        // segments swapped in afterwards do not update the id field.
        this.msh.setMessageControlId(id);
        this.msa.setMessageControlId(id);
        this.id = id;
    }

    public MessageSegmentMsh getMsh() {
        return this.msh;
    }

    public MessageSegmentMsa getMsa() {
        return this.msa;
    }

    public MessageType getType() {
        return MessageType.ACK_R01;
    }

    public List<MessageSegment> getMessageSegments() {
        // A new list is built on each call, so changing it does not add or remove segments here;
        // MSH comes first, then MSA.
        List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();
        messageSegments.add(this.msh);
        messageSegments.add(this.msa);
        return messageSegments;
    }

    public void setMessageSegments(List<MessageSegment> messageSegments) {
        // Segments of other types are skipped, and a repeated MSH or MSA overwrites the earlier
        // one. The MSH cast needs this package's MessageSegmentMsh subclass; a plain base-class
        // header throws ClassCastException.
        for (MessageSegment messageSegment : messageSegments) {
            switch (messageSegment.getType()) {
                case MSH:
                    this.msh = (MessageSegmentMsh) messageSegment;
                    break;
                case MSA:
                    this.msa = (MessageSegmentMsa) messageSegment;
                break;
            }
        }
    }

}
