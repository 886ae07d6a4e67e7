/*
 * Assembles the HL7 ORR_O02 order response for this device: fixed MSH, MSA, PID, ORC and OBR
 * segments followed by a growing list of OBX results. The constructor fills every slot with an
 * empty segment, so getters never return null before parsing, and it marks the MSH with the
 * ORR_O02 type. setId mirrors the control id into MSH and MSA. addObx numbers results in arrival
 * order, and getMessageSegments emits all segments in the order MSH, MSA, PID, ORC, OBR, OBX.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount860al;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentOrc;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentPid;

import java.util.ArrayList;
import java.util.List;

public class MessageOrrO02 implements Message {

    private MessageSegmentMsh msh;
    private MessageSegmentMsa msa;
    private MessageSegmentPid pid;
    private MessageSegmentOrc orc;
    private MessageSegmentObr obr;
    private List<MessageSegmentObx> obxList;

    private String id;
    /**
     * Counter for the next OBX set id. It begins at 1 and is only incremented, so each added OBX
     * gets a number one above the previous.
     */
    private int obxId = 1;

    public MessageOrrO02() {

        msh = new MessageSegmentMsh();
        msa = new MessageSegmentMsa();
        pid = new MessageSegmentPid();
        orc = new MessageSegmentOrc();
        obr = new MessageSegmentObr();
        obxList = new ArrayList<MessageSegmentObx>();
        msh.setMessageType(getType());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {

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

    public MessageSegmentPid getPid() {
        return pid;
    }

    public MessageSegmentOrc getOrc() {
        return orc;
    }

    public MessageSegmentObr getObr() {
        return obr;
    }

    public void addObx(MessageSegmentObx obx) {

        // Whatever set id the segment held is replaced; adding four results numbers them 1 to 4 in
        // call order.
        obx.setId(obxId);
        obxList.add(obx);
        obxId++;
    }

    /**
     * Returns the message's own list, so segments added to it directly keep whatever set id they
     * had.
     */
    public List<MessageSegmentObx> getObxList() {
        return obxList;
    }

    @Override
    public MessageType getType() {
        return MessageType.ORR_O02;
    }

    @Override
    public List<MessageSegment> getMessageSegments() {

        List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();
        messageSegments.add(msh);
        messageSegments.add(msa);
        messageSegments.add(pid);
        messageSegments.add(orc);
        messageSegments.add(obr);
        // The OBX results come last, after the five single segments, in the order they were added.
        messageSegments.addAll(obxList);

        return messageSegments;
    }

    @Override
    public void setMessageSegments(List<MessageSegment> messageSegments) {

        // Single segments are overwritten by their latest occurrence, and unknown types are
        // ignored. The casts require this package's MessageSegmentMsh, MessageSegmentObr and
        // MessageSegmentObx subclasses.
        for (MessageSegment messageSegment : messageSegments) {
            switch (messageSegment.getType()) {
                case MSH: {
                    msh = (MessageSegmentMsh) messageSegment;
                    break;
                }
                case MSA: {
                    msa = (MessageSegmentMsa) messageSegment;
                    break;
                }
                case PID: {
                    pid = (MessageSegmentPid) messageSegment;
                    break;
                }
                case ORC: {
                    orc = (MessageSegmentOrc) messageSegment;
                    break;
                }
                case OBR: {
                    obr = (MessageSegmentObr) messageSegment;
                    break;
                }
                case OBX: {
                    // OBX segments are appended through addObx rather than replacing the list, so
                    // results already held stay and the parsed ones are renumbered after them;
                    // with two held, the next parsed OBX becomes 3.
                    addObx((MessageSegmentObx) messageSegment);
                    break;
                }
            }
        }
    }
}
