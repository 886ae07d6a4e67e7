package evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh;

import java.util.ArrayList;
import java.util.List;

/**
 * ACK^R01
 */
public class MessageAckR01 implements Message {

    private MessageSegmentMsh msh;
    private MessageSegmentMsa msa;
    private String id;

    /**
     * Builds and initializes the object.
     */
    public MessageAckR01() {
        // Both segments exist from construction, so getMsh and getMsa return a segment before
        // setMessageSegments is ever called.
        msh = new MessageSegmentMsh();
        msa = new MessageSegmentMsa();

        // Stamps ACK_R01 on the MSH built here. An MSH swapped in later keeps whatever type it
        // already had.
        msh.setMessageType(getType());
    }

    /**
     * Gets the ID of the message.
     *
     * @return the ID of the message.
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * Sets the ID of the message.
     *
     * @param id the ID of the message to be set.
     */
    @Override
    public void setId(String id) {
        // MSH and MSA share the control ID given here. Replacing either one afterwards leaves the
        // new segment without it until setId is called again.
        msh.setMessageControlId(id);
        msa.setMessageControlId(id);

        this.id = id;
    }

    /**
     * Gets the {@link MessageSegmentMsh MSH segment} of the message.
     *
     * @return the {@link MessageSegmentMsh MSH segment} of the message.
     */
    @Override
    public MessageSegmentMsh getMsh() {
        return msh;
    }

    /**
     * Gets the {@link MessageSegmentMsa MSA segment} of the message.
     *
     * @return the {@link MessageSegmentMsa MSA segment} of the message.
     */
    public MessageSegmentMsa getMsa() {
        return msa;
    }

    /**
     * Gets {@link MessageType message type}.
     *
     * @return the {@link MessageType message type}.
     *
     * @see MessageType
     */
    @Override
    public MessageType getType() {
        return MessageType.ACK_R01;
    }

    /**
     * Gets a {@link List list} of all {@link MessageSegment segments} in the
     * message.
     *
     * @return a {@link List list} of all {@link MessageSegment segments} in
     * the message.
     */
    @Override
    public List<MessageSegment> getMessageSegments() {
        // A fresh list is built per call, MSH then MSA, so callers may change it without affecting
        // the message.
        List<MessageSegment> messageSegments = new ArrayList<>();

        messageSegments.add(msh);
        messageSegments.add(msa);

        return messageSegments;
    }

    /**
     * Sets a {@link List list} of {@link MessageSegment segments} in the
     * message.
     *
     * @param messageSegments a {@link List list} of {@link MessageSegment
     * segments} in the message.
     */
    @Override
    public void setMessageSegments(List<MessageSegment> messageSegments) {
        // Types other than MSH and MSA are ignored. The last segment of each type wins, and
        // missing types keep the current instance.
        for (MessageSegment messageSegment : messageSegments) {
            switch (messageSegment.getType()) {
                case MSH:
                    msh = (MessageSegmentMsh) messageSegment;
                    break;
                case MSA:
                    msa = (MessageSegmentMsa) messageSegment;
                    break;
                default:
            }
        }
    }
}
