/*
 * Models an HL7 ORR_O02 order response built from MSH, MSA, PID, ORC and OBR segments plus any
 * number of OBX result segments. The constructor creates an empty instance of each segment and
 * stamps the header's message type. Callers then fill the segments through the getters and append
 * results with addObx, which numbers each OBX. setId keeps the MSH and MSA control ids equal to
 * the stored id. getMessageSegments flattens everything in a fixed order, and setMessageSegments
 * rebuilds the message from a parsed list.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eb5500;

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
     * Next OBX set id. It starts at 1, rises by one on each addObx call and is never reset.
     */
    private int obxId = 1;

    public MessageOrrO02() {
        this.msh = new MessageSegmentMsh();
        this.msa = new MessageSegmentMsa();
        this.pid = new MessageSegmentPid();
        this.orc = new MessageSegmentOrc();
        this.obr = new MessageSegmentObr();
        this.obxList = new ArrayList<>();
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

    /**
     * Overwrites any id already on obx, so the first segment added gets 1, the second gets 2, and
     * so on; the same object added twice ends up with the later id.
     */
    public void addObx(MessageSegmentObx obx) {
        obx.setId(this.obxId);
        this.obxList.add(obx);
        this.obxId++;
    }

    /**
     * Returns the live list, so segments added through it skip the numbering done by addObx.
     */
    public List<MessageSegmentObx> getObxList() {
        return this.obxList;
    }

    @Override
    public MessageType getType() {
        return MessageType.ORR_O02;
    }

    @Override
    public List<MessageSegment> getMessageSegments() {
        List<MessageSegment> messageSegments = new ArrayList<>();
        messageSegments.add(this.msh);
        messageSegments.add(this.msa);
        messageSegments.add(this.pid);
        messageSegments.add(this.orc);
        messageSegments.add(this.obr);
        // OBX segments come last, in the order they were added.
        messageSegments.addAll(this.obxList);
        return messageSegments;
    }

    @Override
    public void setMessageSegments(List<MessageSegment> messageSegments) {
        // OBX entries pass through addObx, so they are appended after any already present and
        // numbered from the current counter; for example, two OBX on a new instance get ids 1 and
        // 2, and a second call continues at 3.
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
                // An unknown segment type stops processing, and the rest of the list is dropped.
                default:
                    return;
            }
        }
    }
}
