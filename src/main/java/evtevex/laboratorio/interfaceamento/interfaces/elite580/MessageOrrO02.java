/*
 * HL7 ORR^O02 order response made of MSH, MSA, PID, ORC and OBR segments followed by any number of
 * OBX results. The constructor creates empty segments and writes the message type into the header.
 * setId gives the header and MSA the same control id. Each OBX added through addObx gets the next
 * set id from a counter on this message. Serialisation order is MSH, MSA, PID, ORC, OBR and then
 * the OBX segments in the order they were added.
 */
package evtevex.laboratorio.interfaceamento.interfaces.elite580;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentOrc;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentPid;

import java.util.ArrayList;
import java.util.List;

/**
 * Message ORR^O02^ORR_O02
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
     * Next set id for an OBX segment. It starts at 1 and rises by one for each addObx call.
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
        // Any id the caller set on the segment is replaced. The first OBX added gets 1, the second
        // gets 2, and so on.
        obx.setId(obxId);

        obxList.add(obx);
        
        obxId++;
    }

    public List<MessageSegmentObx> getObxList() {
        // The stored list itself is returned. An OBX added to it directly skips the numbering in
        // addObx.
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
        // The OBX segments come last, after the single OBR they belong to.
        messageSegments.addAll(obxList);

        return messageSegments;
    }

    @Override
    public void setMessageSegments(List<MessageSegment> messageSegments) {
        // Single segments replace the current ones, but each OBX is appended through addObx. A
        // message that already holds three OBX segments therefore keeps them, and the first new
        // one is numbered 4.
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
                    // The cast needs this package's OBR subclass; other OBR objects throw
                    // ClassCastException.
                    obr = (MessageSegmentObr) messageSegment;
                    break;
                case OBX:
                    addObx((MessageSegmentObx) messageSegment);
                    break;
            }
        }
    }
}
