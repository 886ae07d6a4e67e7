/*
 * Holds one ORR^O02 HL7 message as single MSH, MSA, PID, ORC and OBR segments plus an ordered list
 * of OBX results. The constructor fills every slot with an empty segment, and setId copies the
 * control id into MSH and MSA. addObx numbers each result as it is appended. getMessageSegments
 * flattens everything in wire order, while setMessageSegments loads segments from a list,
 * replacing the single ones and appending OBX ones.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxcell500d;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr;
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
     * Next OBX set id. It starts at 1 and only grows, so results added in turn get 1, 2, 3.
     */
    private int obxId = 1;

    public MessageOrrO02() {
        this.msh = new MessageSegmentMsh();
        this.msa = new MessageSegmentMsa();
        this.pid = new MessageSegmentPid();
        this.orc = new MessageSegmentOrc();
        this.obr = new MessageSegmentObr();
        this.obxList = new ArrayList<>();

        // Stamps MSH with ORR_O02 from getType, so a fresh message already carries its type.
        msh.setMessageType(getType());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        // Writes into the MSH and MSA objects held at the moment of the call; segments assigned
        // later through setMessageSegments do not receive this id.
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
     * Overwrites any id the segment already had: adding three OBX segments to a new message gives
     * them 1, 2 and 3.
     */
    public void addObx(MessageSegmentObx obx) {
        obx.setId(this.obxId);
        this.obxList.add(obx);
        this.obxId++;
    }

    public List<MessageSegmentObx> getObxList() {
        return obxList;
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
        // OBX results follow OBR in the order they were added.
        messageSegments.addAll(this.obxList);
        return messageSegments;
    }

    /**
     * The casts require the MSH, ORC and OBX entries to be this package's subclasses, or a
     * ClassCastException is thrown. Types outside the switch are skipped, and a repeated MSH, MSA,
     * PID, ORC or OBR replaces the earlier one. OBX entries are appended to the existing list and
     * renumbered from the current counter, so loading two OBX into a message that already has one
     * gives them ids 2 and 3.
     */
    @Override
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
            }
        }
    }
}
