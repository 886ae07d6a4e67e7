/*
 * Holds an ORR O02 result message as fixed MSH, MSA, PID, ORC and OBR segments plus a growing list
 * of OBX results. The constructor creates every segment and types the header, setId shares one
 * control id between MSH and MSA, and addObx numbers each result in order. getMessageSegments
 * flattens everything in header-first order for output, and setMessageSegments fills the object
 * from parsed segments.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount380;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentOrc;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentPid;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementa a mensagem para resultados (ORR O02).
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
     * Next OBX sequence number; it starts at 1 and only grows, since nothing resets it.
     */
    private int obxId;

    public MessageOrrO02() {
        this.msh = new MessageSegmentMsh();
        this.msa = new MessageSegmentMsa();
        this.pid = new MessageSegmentPid();
        this.orc = new MessageSegmentOrc();
        this.obr = new MessageSegmentObr();
        this.obxList = new ArrayList<MessageSegmentObx>();
        this.obxId = 1;
        this.msh.setMessageType(getType());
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
     * Overwrites any id the OBX already had, so the list stays numbered 1, 2, 3 in insertion
     * order.
     */
    public void addObx(MessageSegmentObx obx) {
        obx.setId(this.obxId);
        this.obxList.add(obx);
        this.obxId++;
    }

    public List<MessageSegmentObx> getObxList() {
        // Returns the internal list itself; adding to it directly skips the numbering done by
        // addObx.
        return this.obxList;
    }

    public MessageType getType() {
        return MessageType.ORR_O02;
    }

    public List<MessageSegment> getMessageSegments() {
        List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();
        messageSegments.add(this.msh);
        messageSegments.add(this.msa);
        messageSegments.add(this.pid);
        messageSegments.add(this.orc);
        messageSegments.add(this.obr);
        // The OBX results always come last, after the five fixed segments and in their numbered
        // order.
        messageSegments.addAll(this.obxList);
        return messageSegments;
    }

    /**
     * OBX segments are appended and renumbered from the current counter, not replaced, so loading
     * two OBX into a fresh instance gives ids 1 and 2, while loading them again into the same
     * instance grows the list to four with ids 3 and 4. Fixed segments are overwritten, and MSH
     * and OBR must be this package's subclasses or the cast fails.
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
            }
        }
    }

}
