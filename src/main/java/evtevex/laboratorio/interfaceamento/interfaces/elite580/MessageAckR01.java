/*
 * HL7 ACK^R01 acknowledgement made of a header (MSH) and an acknowledgement segment (MSA). The
 * constructor creates both segments and writes the message type into the header. Setting the id
 * copies it into both segments, so they carry the same control id. getMessageSegments builds a new
 * list in MSH, MSA order on each call. The header is this package's MSH subclass, so its field
 * formatting is the one used.
 */
package evtevex.laboratorio.interfaceamento.interfaces.elite580;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;

import java.util.ArrayList;
import java.util.List;

/**
 * Message ACK^R01^ACK
 */
public class MessageAckR01 implements Message {

    private MessageSegmentMsh msh;
    private MessageSegmentMsa msa;
    private String id;

    public MessageAckR01() {
        msh = new MessageSegmentMsh();
        msa = new MessageSegmentMsa();

        msh.setMessageType(getType());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        // Writing the id into both segments keeps the acknowledgement's header and MSA control ids
        // equal.
        msh.setMessageControlId(id);
        msa.setMessageControlId(id);

        this.id = id;
    }

    @Override
    public MessageSegmentMsh getMsh() {
        return msh;
    }

    public MessageSegmentMsa getMsa() {
        return msa;
    }

    @Override
    public MessageType getType() {
        return MessageType.ACK_R01;
    }

    @Override
    public List<MessageSegment> getMessageSegments() {
        List<MessageSegment> messageSegments = new ArrayList<>();

        messageSegments.add(msh);
        messageSegments.add(msa);

        return messageSegments;
    }

    @Override
    public void setMessageSegments(List<MessageSegment> messageSegments) {
        // Segments are swapped in by type. A type missing from the list keeps its current object,
        // and types other than MSH and MSA are skipped.
        for (MessageSegment messageSegment : messageSegments) {
            switch (messageSegment.getType()) {
                case MSH:
                    // The cast needs the incoming header to be this package's MSH subclass; any
                    // other MSH object throws ClassCastException.
                    msh = (MessageSegmentMsh) messageSegment;
                    break;
                case MSA:
                    msa = (MessageSegmentMsa) messageSegment;
                    break;
            }
        }
    }
}
