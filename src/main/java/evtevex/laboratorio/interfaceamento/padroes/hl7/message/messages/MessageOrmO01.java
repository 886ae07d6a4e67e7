package evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentOrc;

import java.util.ArrayList;
import java.util.List;

/**
 * ORM^O01
 */
public class MessageOrmO01 implements Message {

    private MessageSegmentMsh msh;
    private MessageSegmentOrc orc;
    private String id;

    /**
     * Builds and initializes the object.
     */
    public MessageOrmO01() {
        // MSH and ORC exist from construction, so the getters return a segment even before
        // setMessageSegments runs.
        msh = new MessageSegmentMsh();
        orc = new MessageSegmentOrc();

        // Stamps ORM_O01 on the MSH built here. An MSH passed to setMessageSegments is not
        // restamped.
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
        // Only MSH gets the control ID, since this message holds no MSA.
        msh.setMessageControlId(id);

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
     * Gets the {@link MessageSegmentOrc ORC segment} of the message.
     *
     * @return the {@link MessageSegmentOrc ORC segment} of the message.
     */
    public MessageSegmentOrc getOrc() {
        return orc;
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
        return MessageType.ORM_O01;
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
        // A new list is built per call, MSH then ORC. Changing it leaves the message as it was.
        List<MessageSegment> messageSegments = new ArrayList<>();

        messageSegments.add(msh);
        messageSegments.add(orc);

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
        // Only MSH and ORC are taken and other types are dropped. A later segment of the same type
        // replaces an earlier one, and absent types keep the current instance.
        for (MessageSegment messageSegment : messageSegments) {
            switch (messageSegment.getType()) {
                case MSH:
                    msh = (MessageSegmentMsh) messageSegment;
                    break;
                case ORC:
                    orc = (MessageSegmentOrc) messageSegment;
                    break;
                default:
            }
        }
    }
}
