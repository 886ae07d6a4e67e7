/*
 * Models an HL7 ACK_R01 acknowledgement made of an MSH and an MSA segment. The constructor creates
 * both segments and stamps the header's message type. setId copies the control id into both
 * segments, so they stay equal to the stored id. getMessageSegments returns a new list in the
 * fixed order MSH, MSA, and setMessageSegments does the reverse by replacing segments by type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eb5500;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;

import java.util.ArrayList;
import java.util.List;

public class MessageAckR01 implements Message {

    private MessageSegmentMsh msh;
    private MessageSegmentMsa msa;
    private String id;

    public MessageAckR01() {
        this.msh = new MessageSegmentMsh();
        this.msa = new MessageSegmentMsa();
        // The header type comes from getType, so it always matches this class.
        this.msh.setMessageType(this.getType());
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setId(String id) {
        this.msh.setMessageControlId(id);
        this.msa.setMessageControlId(id);
        this.id = id;
    }

    @Override
    public MessageSegmentMsh getMsh() {
        return this.msh;
    }

    public MessageSegmentMsa getMsa() {
        return this.msa;
    }

    @Override
    public MessageType getType() {
        return MessageType.ACK_R01;
    }

    @Override
    public List<MessageSegment> getMessageSegments() {
        List<MessageSegment> messageSegments = new ArrayList<>();
        messageSegments.add(this.msh);
        messageSegments.add(this.msa);
        return messageSegments;
    }

    @Override
    public void setMessageSegments(List<MessageSegment> messageSegments) {
        // A later MSH or MSA in the list replaces an earlier one. A null list throws
        // NullPointerException, and an MSH segment that is not this package's MessageSegmentMsh
        // fails the cast.
        for (MessageSegment messageSegment : messageSegments) {
            switch (messageSegment.getType()) {
                case MSH:
                    this.msh = (MessageSegmentMsh) messageSegment;
                    break;
                case MSA:
                    this.msa = (MessageSegmentMsa) messageSegment;
                    break;
                // Any other segment type ends the loop, so later entries are ignored and segments
                // already read are kept.
                default:
                    return;
            }
        }
    }
}
