/*
 * Builds an ORR O02 order response from MSH, MSA, PID, ORC and OBR segments plus any number of OBX
 * result segments. The MSH and OBR segments use this package's subclasses. OBX segments enter
 * through addObx, which numbers them from 1 in the order they are added. getMessageSegments
 * returns the fixed segments in that order, followed by the OBX list. setMessageSegments replaces
 * the single segments by type and appends each OBX through addObx. setId writes the same control
 * id into MSH and MSA.
 */
package evtevex.laboratorio.interfaceamento.interfaces.h560;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentOrc;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentPid;

import java.util.ArrayList;
import java.util.List;

/**
 * Mensagem de resposta à requisição de pedido.
 * ORR,O02
 * Order Response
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
     * The next OBX number starts at 1 and grows with every add. It is never reset, so segments
     * loaded after manual adds continue the count.
     */
    private int obxId = 1;
    
    public MessageOrrO02() {
        this.msh = new MessageSegmentMsh();
        this.msa = new MessageSegmentMsa();
        this.pid = new MessageSegmentPid();
        this.orc = new MessageSegmentOrc();
        this.obr = new MessageSegmentObr();
        this.obxList = new ArrayList<MessageSegmentObx>();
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
    
    /**
     * Any id already on the segment is overwritten. Example: three calls give ids 1, 2 and 3.
     */
    public void addObx(MessageSegmentObx obx) {
        obx.setId(obxId);
        this.obxList.add(obx);
        obxId++;
    }

    /**
     * Returns the list itself, so segments added to it directly skip the numbering in addObx.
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
        // A new list is built on each call, with the OBX segments placed after OBR in insertion
        // order.
        List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();
        messageSegments.add(msh);
        messageSegments.add(msa);
        messageSegments.add(pid);
        messageSegments.add(orc);
        messageSegments.add(obr);
        messageSegments.addAll(obxList);
        return messageSegments;
    }

    /**
     * For single segments the last one of each type wins. OBX segments are appended after any
     * existing ones and renumbered. Incoming MSH and OBR segments must be this package's
     * subclasses, or the cast throws.
     */
    @Override
    public void setMessageSegments(List<MessageSegment> messageSegments) {
        for (MessageSegment messageSegment : messageSegments) {
            switch (messageSegment.getType()) {
                case MSH: msh = (MessageSegmentMsh) messageSegment; break;
                case MSA: msa = (MessageSegmentMsa) messageSegment; break;
                case PID: pid = (MessageSegmentPid) messageSegment; break;
                case ORC: orc = (MessageSegmentOrc) messageSegment; break;
                case OBR: obr = (MessageSegmentObr) messageSegment; break;
                case OBX: addObx((MessageSegmentObx) messageSegment); break;
                default: break;
            }
        }
    }
    
}
