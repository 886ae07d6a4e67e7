package evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQpd;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQrd;

import java.util.ArrayList;
import java.util.List;

/**
 * QBP^Q11
 */
public class MessageQbp011 implements Message {

    private MessageSegmentMsh msh;
    private MessageSegmentQpd qpd;
    private MessageSegmentQrd qrd;
    private String id;

    /**
     * Builds and initializes the object.
     */
    public MessageQbp011() {
        msh = new MessageSegmentMsh();
        qpd = new MessageSegmentQpd();
        qrd = new MessageSegmentQrd();

        // Only the MSH built here is stamped with QBP_011. One passed to setMsh or
        // setMessageSegments keeps its own type.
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
        // The control ID goes only into the MSH held now. An MSH replaced later does not get it,
        // so call setId after setMsh.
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
     * Gets the {@link MessageSegmentQpd QPD segment} of the message.
     *
     * @return the {@link MessageSegmentQpd QPD segment} of the message.
     */
    public MessageSegmentQpd getQpd() {
        return qpd;
    }

    /**
     * Sets the {@link MessageSegmentQpd QPD segment} of the message.
     *
     * @param qpd the {@link MessageSegmentQpd QPD segment} of the message.
     */
    public void setQpd(MessageSegmentQpd qpd) {
        this.qpd = qpd;
    }

    /**
     * Gets the {@link MessageSegmentQrd QRD segment} of the message.
     *
     * @return the {@link MessageSegmentQrd QRD segment} of the message.
     */
    public MessageSegmentQrd getQrd() {
        return qrd;
    }

    /**
     * Sets the {@link MessageSegmentQrd QRD segment} of the message.
     *
     * @param qrd the {@link MessageSegmentQrd QRD segment} of the message.
     */
    public void setQrd(MessageSegmentQrd qrd) {
        this.qrd = qrd;
    }

    /**
     * Sets the {@link MessageSegmentMsh MSH segment} of the message.
     *
     * @param msh the {@link MessageSegmentMsh MSH segment} of the message.
     */
    public void setMsh(MessageSegmentMsh msh) {
        // Stored as given, without the message type or control ID this class set on the previous
        // MSH.
        this.msh = msh;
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
        return MessageType.QBP_011;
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
        // A new list is built per call, in the order MSH, QPD, QRD. Changing it does not alter the
        // message.
        List<MessageSegment> messageSegments = new ArrayList<>();

        messageSegments.add(msh);
        messageSegments.add(qpd);
        messageSegments.add(qrd);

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
        // MSH, QPD and QRD are each replaced by the last segment of that type in the list. Other
        // types are ignored and absent ones keep the current instance. The casts assume getType
        // matches the segment's class; a mismatch throws ClassCastException.
        for (MessageSegment messageSegment : messageSegments) {
            switch (messageSegment.getType()) {
                case MSH:
                    msh = (MessageSegmentMsh) messageSegment;
                    break;
                case QPD:
                    qpd = (MessageSegmentQpd) messageSegment;
                    break;
                case QRD:
                    qrd = (MessageSegmentQrd) messageSegment;
                    break;
                default:
            }
        }
    }
}
