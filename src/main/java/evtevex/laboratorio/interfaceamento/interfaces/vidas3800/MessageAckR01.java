/*
 * Models an ACK_R01 acknowledgement made of an MSH header and an MSA segment. The constructor
 * stamps the message type on the header. setId then writes the control id into both segments so
 * they agree. getMessageSegments builds a fresh list in MSH, MSA order for output, while
 * setMessageSegments swaps in segments taken from a parsed list.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas3800;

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

        this.msh.setMessageType(this.getType());
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setId(String id) {
        // The id is pushed into both segments because serialization reads the segments, not the id
        // field. Setting only this.id would leave the output without it.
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
        List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();

        messageSegments.add(this.msh);
        messageSegments.add(this.msa);

        return messageSegments;
    }

    @Override
    public void setMessageSegments(List<MessageSegment> messageSegments) {
        // Segments of any other type are skipped, and a repeated MSH or MSA replaces the earlier
        // one, so the last one wins.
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
