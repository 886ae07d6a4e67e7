/*
 * Models an HL7 ORR^O02 order response: MSH, MSA, PID, ORC and OBR segments plus any number of OBX
 * result segments. Every fixed segment starts as an empty instance, and the constructor writes the
 * message type into the MSH. setId puts one control id into both MSH and MSA. OBX segments are
 * numbered in the order they are added. getMessageSegments lists the fixed segments in a set order
 * with the OBX list last.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas1200;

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
    /**
     * Kept in insertion order; addObx assigns each entry's set id.
     */
    private List<MessageSegmentObx> obxList;

    private String id;
    /**
     * Next OBX set id, starting at 1. It is only ever incremented, so OBX segments from a second
     * setMessageSegments call are numbered after the first batch.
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.msh.setMessageControlId(id);
        this.msa.setMessageControlId(id);
        this.id = id;
    }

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
     * Overwrites any set id the segment carried. The first call gives 1 and the second gives 2, so
     * numbering follows call order, not parsed values.
     */
    public void addObx(MessageSegmentObx obx) {
        obx.setId(this.obxId);
        this.obxList.add(obx);
        this.obxId++;
    }

    /**
     * Returns the field itself, so segments added to it directly get no set id from addObx.
     */
    public List<MessageSegmentObx> getObxList() {
        return obxList;
    }

    public MessageType getType() {
        return MessageType.ORR_O02;
    }

    /**
     * Builds a new list on each call; with two OBX segments the result is MSH, MSA, PID, ORC, OBR,
     * OBX 1, OBX 2.
     */
    public List<MessageSegment> getMessageSegments() {
        List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();
        messageSegments.add(this.msh);
        messageSegments.add(this.msa);
        messageSegments.add(this.pid);
        messageSegments.add(this.orc);
        messageSegments.add(this.obr);
        messageSegments.addAll(this.obxList);
        return messageSegments;
    }

    /**
     * Unknown types are skipped, and a later duplicate of a fixed segment replaces the earlier
     * one. OBX segments go through addObx, so they are appended to any existing entries and
     * renumbered. The MSH, OBR and OBX casts need this package's subclasses. The id field is not
     * refreshed from the parsed MSH.
     */
    public void setMessageSegments(List<MessageSegment> messageSegments) {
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
                default:
                    break;
            }
        }
    }
}
