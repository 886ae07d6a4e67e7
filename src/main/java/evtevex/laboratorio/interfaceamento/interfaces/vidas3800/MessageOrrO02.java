/*
 * Models an ORR_O02 order response that chains MSH, MSA, PID, ORC and OBR segments with any number
 * of OBX result segments. The constructor creates empty segments and stamps the message type on
 * the header. setId keeps the MSH and MSA control ids in step. addObx numbers each OBX as it is
 * appended. getMessageSegments lays out the segments in fixed order for output, and
 * setMessageSegments fills the fields from a parsed list.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas3800;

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
     * Holds the next OBX sequence number, starting at 1. It is never reset, so numbering keeps
     * counting across repeated setMessageSegments calls.
     */
    private int obxId = 1;

    public MessageOrrO02() {
        this.msh = new MessageSegmentMsh();
        this.msa = new MessageSegmentMsa();
        this.pid = new MessageSegmentPid();
        this.orc = new MessageSegmentOrc();
        this.obr = new MessageSegmentObr();
        this.obxList = new ArrayList<MessageSegmentObx>();

        this.msh.setMessageType(this.getType());
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setId(String id) {
        this.msh.setMessageControlId(id);
        this.msa.setMessageControlId(id);

        this.id = id;
    }

    @Override
    public MessageSegmentMsh getMsh() {
        return this.msh;
    }

    public MessageSegmentMsa getMsa() {
        return this.msa;
    }

    public MessageSegmentPid getPid() {
        return this.pid;
    }

    public MessageSegmentOrc getOrc() {
        return this.orc;
    }

    public MessageSegmentObr getObr() {
        return this.obr;
    }

    public void addObx(MessageSegmentObx obx) {
        // Any id the segment already carries is overwritten. Three calls on a new message give ids
        // 1, 2 and 3 in list order.
        obx.setId(this.obxId);
        this.obxList.add(obx);

        this.obxId++;
    }

    public List<MessageSegmentObx> getObxList() {
        return this.obxList;
    }

    @Override
    public MessageType getType() {
        return MessageType.ORR_O02;
    }

    @Override
    public List<MessageSegment> getMessageSegments() {
        // The order is fixed: the five single segments first, then every OBX in insertion order.
        // An empty obxList just ends the list after OBR.
        List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();

        messageSegments.add(this.msh);
        messageSegments.add(this.msa);
        messageSegments.add(this.pid);
        messageSegments.add(this.orc);
        messageSegments.add(this.obr);
        messageSegments.addAll(this.obxList);

        return messageSegments;
    }

    @Override
    public void setMessageSegments(List<MessageSegment> messageSegments) {
        // Single segments are replaced, the last one wins, and unknown types are ignored. OBX
        // segments are appended through addObx rather than replacing the list, so existing OBX
        // entries stay and the new ones are renumbered from the current counter.
        for (MessageSegment messageSegment : messageSegments) {
            switch (messageSegment.getType()) {
                case MSH:
                    this.msh = (MessageSegmentMsh) messageSegment;
                    break;
                case MSA:
                    this.msa = (MessageSegmentMsa) messageSegment;
                    break;
                case PID:
                    this.pid = (MessageSegmentPid) messageSegment;
                    break;
                case ORC:
                    this.orc = (MessageSegmentOrc) messageSegment;
                    break;
                case OBR:
                    this.obr = (MessageSegmentObr) messageSegment;
                    break;
                case OBX:
                    this.addObx((MessageSegmentObx) messageSegment);
                    break;
            }
        }
    }

}
