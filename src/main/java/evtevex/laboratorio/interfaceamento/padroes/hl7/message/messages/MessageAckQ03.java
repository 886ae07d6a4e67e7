package evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentErr;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh;

import java.util.ArrayList;
import java.util.List;

/**
 * ACK^Q03
 */
public class MessageAckQ03 implements Message {

    /**
     * The constructor fills every segment field, so each getter returns a segment even before
     * setMessageSegments runs.
     */
    private MessageSegmentMsh msh;
    private MessageSegmentMsa msa;
    private MessageSegmentErr err;
    private String id;

    /**
     * Builds and initializes the object.
     */
    public MessageAckQ03() {
        msh = new MessageSegmentMsh();
        msa = new MessageSegmentMsa();
        err = new MessageSegmentErr();
        // MSH carries this message's type. getType returns a constant, so calling it here does not
        // depend on field state.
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
        // MSH and MSA get the same control ID. Segments swapped in later through
        // setMessageSegments do not receive it, so call setId again after replacing them.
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
     * Gets the {@link MessageSegmentErr ERR segment} of the message.
     *
     * @return the {@link MessageSegmentErr ERR segment} of the message.
     */
    public MessageSegmentErr getErr() {
        return err;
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
        return MessageType.ACK_Q03;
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
        // A new list is built on every call, in the order MSH, MSA, ERR. Changing the returned
        // list does not change the message.
        List<MessageSegment> messageSegments = new ArrayList<>();

        messageSegments.add(msh);
        messageSegments.add(msa);
        messageSegments.add(err);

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
        // Only MSH, MSA and ERR are kept; other types are skipped. A later segment of the same
        // type replaces an earlier one, and types absent from the list keep their current
        // instance. The id field is not read from the incoming segments.
        for (MessageSegment messageSegment : messageSegments) {
            switch (messageSegment.getType()) {
                case MSH:
                    // The cast relies on getType matching the segment's class; a mismatch throws
                    // ClassCastException.
                    msh = (MessageSegmentMsh) messageSegment;
                    break;
                case MSA:
                    msa = (MessageSegmentMsa) messageSegment;
                    break;
                case ERR:
                    err = (MessageSegmentErr) messageSegment;
                    break;
                default:
            }
        }
    }
}
