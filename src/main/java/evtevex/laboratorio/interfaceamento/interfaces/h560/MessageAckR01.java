/*
 * Builds an ACK R01 message made of an MSH segment, using this package's subclass, and an MSA
 * segment. The constructor stamps the message type into MSH. setId writes one control id into both
 * segments so they stay equal. getMessageSegments always yields MSH followed by MSA.
 * setMessageSegments swaps in incoming segments by type, and any other segment types are ignored.
 */
package evtevex.laboratorio.interfaceamento.interfaces.h560;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;

import java.util.ArrayList;
import java.util.List;

/**
 * Mensagem de reconhecimento de resultado.
 * ACK,R01
 * Acknowledge Message
 */
public class MessageAckR01 implements Message {
    
    private MessageSegmentMsh msh = new MessageSegmentMsh();
    private MessageSegmentMsa msa = new MessageSegmentMsa();
    
    private String id;
    
    public MessageAckR01() {
        // The type is set at construction so MSH always reports ACK_R01 unless it is replaced
        // later.
        msh.setMessageType(getType());
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Both segments get the same control id, and the MSA echoes it back.
     */
    @Override
    public void setId(String id) {
        msh.setMessageControlId(id);
        this.msa.setMessageControlId(id);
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
        // A new list is built on every call, always in MSH then MSA order.
        List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();
        messageSegments.add(msh);
        messageSegments.add(msa);
        return messageSegments;
    }

    /**
     * A later segment of the same type replaces an earlier one. An incoming MSH must be this
     * package's subclass or the cast throws. The id field is not read from the segments, so getId
     * keeps the value from the last setId.
     */
    @Override
    public void setMessageSegments(List<MessageSegment> messageSegments) {
        for (MessageSegment messageSegment : messageSegments) {
            switch (messageSegment.getType()) {
                case MSH: msh = (MessageSegmentMsh) messageSegment; break;
                case MSA: msa = (MessageSegmentMsa) messageSegment; break;
                default: break;
            }
        }
    }
    
}
