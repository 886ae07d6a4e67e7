/*
 * Models an HL7 ORR_O02 order response with MSH, MSA, PID, ORC and OBR segments plus any number of
 * OBX results. The constructor fills each single segment with an empty instance and stamps the
 * message type on MSH. OBX segments go through addObx, which numbers them from a running counter.
 * getMessageSegments lists everything in a fixed order with the OBX results last.
 */
package evtevex.laboratorio.interfaceamento.interfaces.keyukuf20;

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
     * Next OBX set id; it starts at 1, only grows and is never reset.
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
        // Only MSH and MSA carry the control id; PID, ORC and OBR are left alone.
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

    /**
     * Overwrites the segment's own id: the first OBX added gets 1, the second 2, and so on.
     */
    public void addObx(MessageSegmentObx obx) {
        obx.setId(obxId);
        obxList.add(obx);
        obxId++;
    }

    /**
     * Returns the live list; adding to it directly skips the numbering done by addObx.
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
        // The order is fixed: MSH, MSA, PID, ORC, OBR, then the OBX results in the order they were
        // added.
        List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();
        messageSegments.add(msh);
        messageSegments.add(msa);
        messageSegments.add(pid);
        messageSegments.add(orc);
        messageSegments.add(obr);
        messageSegments.addAll(obxList);
        
        return messageSegments;
    }
    
    @Override
    public void setMessageSegments(List<MessageSegment> messageSegments) {
        // Unknown segment types are skipped, a repeated single segment keeps the last one, and the
        // id field is not refreshed.
        for(MessageSegment messageSegment : messageSegments) {
            switch(messageSegment.getType()) {
                case MSH:
                    msh = (MessageSegmentMsh) messageSegment;
                    break;
                case MSA:
                    msa = (MessageSegmentMsa) messageSegment;
                    break;
                case PID:
                    pid =  (MessageSegmentPid) messageSegment;
                    break;
                case ORC:
                    orc =  (MessageSegmentOrc) messageSegment;
                    break;
                case OBR:
                    obr =  (MessageSegmentObr) messageSegment;
                    break;
                // OBX segments are appended to the existing list rather than replacing it, and
                // their incoming ids are overwritten by the running counter; after two earlier
                // addObx calls, three parsed OBX become 3, 4 and 5.
                case OBX:
                    addObx((MessageSegmentObx) messageSegment);
                    break;
            }
        }
    }
}
