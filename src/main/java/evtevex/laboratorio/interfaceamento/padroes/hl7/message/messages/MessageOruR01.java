package evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentPid;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentSac;

import java.util.ArrayList;
import java.util.List;

/**
 * ORU^R01
 */
public class MessageOruR01 implements Message {

    /**
     * SAC is declared before PID, but getMessageSegments emits PID before SAC.
     */
    private MessageSegmentMsh msh;
    private MessageSegmentSac sac;
    private MessageSegmentPid pid;
    private MessageSegmentObr obr;
    private List<MessageSegmentObx> obxList;
    private String id;
    /**
     * Next OBX set ID. It runs from 1 upward, is incremented by addObx and is never reset.
     */
    private int obxId = 1;

    /**
     * Builds and initializes the object.
     */
    public MessageOruR01() {
        msh = new MessageSegmentMsh();
        sac = new MessageSegmentSac();
        pid = new MessageSegmentPid();
        obr = new MessageSegmentObr();
        obxList = new ArrayList<>();

        // Stamps ORU_R01 on the MSH built here. An MSH supplied later is not restamped.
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
        // Only MSH carries the control ID, since this message has no MSA.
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
     * Gets the {@link MessageSegmentPid PID segment} of the message.
     *
     * @return the {@link MessageSegmentPid PID segment} of the message.
     */
    public MessageSegmentPid getPid() {
        return pid;
    }

    /**
     * Gets the {@link MessageSegmentObr OBR segment} of the message.
     *
     * @return the {@link MessageSegmentObr OBR segment} of the message.
     */
    public MessageSegmentObr getObr() {
        return obr;
    }

    /**
     * Gets the {@link MessageSegmentSac SAC segment} of the message.
     *
     * @return the {@link MessageSegmentSac SAC segment} of the message.
     */
    public MessageSegmentSac getSac() {
        return sac;
    }

    /**
     * Sets the {@link MessageSegmentSac SAC segment} of the message.
     *
     * @param sac the {@link MessageSegmentSac SAC segment} of the message.
     */
    public void setSac(MessageSegmentSac sac) {
        // The given segment is stored as is and appears between PID and OBR in getMessageSegments.
        this.sac = sac;
    }

    /**
     * Adds a {@link MessageSegmentObx OBX} {@link MessageSegment message
     * segment} to the message.
     *
     * @param obx a {@link MessageSegmentObx OBX} {@link MessageSegment message
     * segment} to be added to the message.
     */
    public void addObx(MessageSegmentObx obx) {
        // Overwrites the segment's existing ID: the first OBX added gets 1, the second 2, and so
        // on.
        obx.setId(obxId);
        obxList.add(obx);

        obxId++;
    }

    /**
     * Gets the {@link List list} of {@link MessageSegmentObx OBX} {@link
     * MessageSegment message segments} of the message.
     *
     * @return the {@link List list} of {@link MessageSegmentObx OBX} {@link
     * MessageSegment message segments} of the message.
     */
    public List<MessageSegmentObx> getObxList() {
        // Returns the live list. Direct additions skip the sequential numbering done by addObx.
        return obxList;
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
        return MessageType.ORU_R01;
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
        // Emitted order is MSH, PID, SAC, OBR, then OBX in insertion order. The list is built anew
        // on each call.
        List<MessageSegment> messageSegments = new ArrayList<>();

        messageSegments.add(msh);
        messageSegments.add(pid);
        messageSegments.add(sac);
        messageSegments.add(obr);
        messageSegments.addAll(obxList);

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
        // Single segments replace the current one, the last one wins, and unknown types are
        // skipped. OBX segments accumulate across calls and are renumbered by addObx.
        for (MessageSegment messageSegment : messageSegments) {
            switch (messageSegment.getType()) {
                case MSH:
                    msh = (MessageSegmentMsh) messageSegment;
                    break;
                case PID:
                    pid = (MessageSegmentPid) messageSegment;
                    break;
                case SAC:
                    sac = (MessageSegmentSac) messageSegment;
                    break;
                case OBR:
                    obr = (MessageSegmentObr) messageSegment;
                    break;
                case OBX:
                    addObx((MessageSegmentObx) messageSegment);
                    break;
                default:
            }
        }
    }
}
