/*
 * Models an HL7 ACK^R01 acknowledgement made of two segments, an MSH header and an MSA
 * acknowledgement. The constructor writes the message type into the MSH. setId puts one control id
 * into both segments. getMessageSegments returns them in MSH, MSA order, and setMessageSegments
 * replaces either one from a parsed list.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas1200;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;

import java.util.ArrayList;
import java.util.List;

public class MessageAckR01 implements Message {

    private MessageSegmentMsh msh = new MessageSegmentMsh();
    private MessageSegmentMsa msa = new MessageSegmentMsa();
    
    private String id;

    public MessageAckR01() {
        msh.setMessageType(this.getType());
    }

    public String getId() {
        return id;
    }

    /**
     * The same id goes into the MSH, the MSA and the field, so getId and both segments' control
     * ids stay equal.
     */
    public void setId(String id) {
        this.msh.setMessageControlId(id);
        this.msa.setMessageControlId(id);
        this.id = id;
    }

    public MessageSegmentMsh getMsh() {
        return msh;
    }

    public MessageSegmentMsa getMsa() {
        return msa;
    }

    public MessageType getType() {
        return MessageType.ACK_R01;
    }

    public List<MessageSegment> getMessageSegments() {
        List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();
        messageSegments.add(this.msh);
        messageSegments.add(this.msa);
        return messageSegments;
    }

    /**
     * Segment types other than MSH and MSA are skipped, and a later duplicate replaces an earlier
     * one. The MSH cast needs this package's MessageSegmentMsh subclass. The id field is not
     * updated from the parsed segments.
     */
    public void setMessageSegments(List<MessageSegment> messageSegments) {
        for (MessageSegment messageSegment : messageSegments) {
            switch (messageSegment.getType()) {
                case MSH:
                    this.msh = (MessageSegmentMsh) messageSegment;
                    break;
                case MSA:
                    this.msa = (MessageSegmentMsa) messageSegment;
                    break;
                default:
                    break;
            }
        }
    }
}
