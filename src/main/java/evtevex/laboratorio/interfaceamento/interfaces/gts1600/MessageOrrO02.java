/*
 * Holds an HL7 ORR_O02 response: MSH, MSA, PID, ORC, OBR and any number of OBX segments, with MSH,
 * OBR and OBX in this package's layouts. The constructor creates empty segments and stamps the
 * message type into MSH. setId writes the control id into MSH and MSA. addObx numbers each OBX
 * from a running counter starting at 1. getMessageSegments emits the five fixed segments first,
 * then the OBX list in insertion order. setMessageSegments replaces single segments and appends
 * OBX through addObx, so incoming OBX are renumbered.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gts1600;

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
     * Next OBX set ID; it is never reset, so after two addObx calls a segment arriving through
     * setMessageSegments gets 3.
     */
    private int obxId = 1;

    public MessageOrrO02() {
        msh = new MessageSegmentMsh();
        msa = new MessageSegmentMsa();
        pid = new MessageSegmentPid();
        orc = new MessageSegmentOrc();
        obr = new MessageSegmentObr();
        obxList = new ArrayList<>();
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
        // Overwrites any id the OBX already had, so set IDs follow insertion order: 1, 2, 3.
        obx.setId(obxId);
        obxList.add(obx);
        obxId++;
    }

    public List<MessageSegmentObx> getObxList() {
        // The live list is returned, so adding to it directly skips the numbering done in addObx.
        return obxList;
    }

    @Override
    public MessageType getType() {
        return MessageType.ORR_O02;
    }

    @Override
    public List<MessageSegment> getMessageSegments() {
        List<MessageSegment> messageSegments = new ArrayList<>();
        messageSegments.add(msh);
        messageSegments.add(msa);
        messageSegments.add(pid);
        messageSegments.add(orc);
        messageSegments.add(obr);
        // OBX always come last, after OBR, in the order they were added.
        messageSegments.addAll(obxList);
        return messageSegments;
    }

    @Override
    public void setMessageSegments(List<MessageSegment> messageSegments) {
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
                    // Appends rather than replaces, so OBX added earlier stay and the new ones
                    // follow with higher set IDs.
                    addObx((MessageSegmentObx) messageSegment);
                    break;
                default:
                    break;
            }
        }
    }
}
