package evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentOrc;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentPid;

import java.util.ArrayList;
import java.util.List;

/**
 * ORR^O02
 */
public class MessageOrrO02 implements Message {

    private MessageSegmentMsh msh;
    private MessageSegmentMsa msa;
    private MessageSegmentPid pid;
    private MessageSegmentOrc orc;
    private MessageSegmentObr obr;
    private List<MessageSegmentObx> obxList;
    private String id;
    /**
     * Next OBX set ID. It starts at 1, grows with each addObx and is never reset.
     */
    private int obxId = 1;

    /**
     * Builds and initializes the object.
     */
    public MessageOrrO02() {
        msh = new MessageSegmentMsh();
        msa = new MessageSegmentMsa();
        pid = new MessageSegmentPid();
        orc = new MessageSegmentOrc();
        obr = new MessageSegmentObr();
        obxList = new ArrayList<>();

        // ORR_O02 is written only into the MSH built here; a replacement MSH is not restamped.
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
        msh.setMessageControlId(id);
        // Both MSH and MSA receive the control ID; PID, ORC and OBR do not.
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
     * Gets the {@link MessageSegmentPid PID segment} of the message.
     *
     * @return the {@link MessageSegmentPid PID segment} of the message.
     */
    public MessageSegmentPid getPid() {
        return pid;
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
     * Gets the {@link MessageSegmentObr OBR segment} of the message.
     *
     * @return the {@link MessageSegmentObr OBR segment} of the message.
     */
    public MessageSegmentObr getObr() {
        return obr;
    }

    /**
     * Adds a {@link MessageSegmentObx OBX} {@link MessageSegment message
     * segment} to the message.
     *
     * @param obx a {@link MessageSegmentObx OBX} {@link MessageSegment message
     * segment} to be added to the message.
     */
    public void addObx(MessageSegmentObx obx) {
        // Any ID already on the segment is replaced. Adding two OBX segments numbers them 1 and 2
        // and leaves obxId at 3.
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
        // Returns the live list. Adding to it directly bypasses addObx, so those segments get no
        // sequential ID from this message.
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
        return MessageType.ORR_O02;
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
        // Order is MSH, MSA, PID, ORC, OBR, then the OBX segments in the order they were added.
        // The list is rebuilt on each call.
        List<MessageSegment> messageSegments = new ArrayList<>();

        messageSegments.add(msh);
        messageSegments.add(msa);
        messageSegments.add(pid);
        messageSegments.add(orc);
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
        // Single segments are replaced, and the last one of each type wins. Types not handled
        // below are ignored.
        for (MessageSegment messageSegment : messageSegments) {
            switch (messageSegment.getType()) {
                case MSH:
                    msh = (MessageSegmentMsh) messageSegment;
                    break;
                case MSA:
                    msa = (MessageSegmentMsa) messageSegment;
                    break;
                case PID:
                    pid = (MessageSegmentPid) messageSegment;
                    break;
                case ORC:
                    orc = (MessageSegmentOrc) messageSegment;
                    break;
                case OBR:
                    obr = (MessageSegmentObr) messageSegment;
                    break;
                case OBX:
                    // OBX segments are appended through addObx rather than replacing the list.
                    // Repeated calls therefore accumulate OBX segments and renumber incoming ones
                    // from obxId.
                    addObx((MessageSegmentObx) messageSegment);
                    break;
                default:
            }
        }
    }
}
