/*
 * Models an HL7 ORR^O02 order response holding MSH, MSA, PID, ORC and OBR segments plus any number
 * of OBX result segments. Every OBX goes through addObx, which numbers it from a counter that
 * starts at 1 and only grows. getMessageSegments emits the segments in a fixed order, with the OBX
 * list last.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gts2800;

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
   * Next sequence number for addObx; it is never reset, not even by setMessageSegments.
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
    // The incoming OBX's own id is overwritten: adding two segments to a new message numbers them
    // 1 and 2.
    obx.setId(obxId);

    obxList.add(obx);

    obxId ++;
  }

  /**
   * Returns the live list, so segments added through it skip the numbering in addObx.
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
    messageSegments.addAll(obxList);

    return messageSegments;
  }

  @Override
  public void setMessageSegments(List<MessageSegment> messageSegments) {
    // Single segments are replaced by type, but OBX segments are appended to the existing list and
    // renumbered. For example, after two addObx calls, loading one more OBX gives it id 3.
    // Segments of other types are ignored, and id is left unchanged.
    for(MessageSegment messageSegment : messageSegments) {
      switch(messageSegment.getType()) {
        case MSH:
          msh = (MessageSegmentMsh)messageSegment;
          break;
        case MSA:
          msa = (MessageSegmentMsa)messageSegment;
          break;
        case PID:
          pid = (MessageSegmentPid)messageSegment;
          break;
        case ORC:
          orc = (MessageSegmentOrc)messageSegment;
          break;
        case OBR:
          obr = (MessageSegmentObr)messageSegment;
          break;
        case OBX:
          addObx((MessageSegmentObx)messageSegment);
          break;
      }
    }
  }
}
