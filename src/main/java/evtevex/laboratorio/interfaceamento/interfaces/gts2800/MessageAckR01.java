/*
 * Models an HL7 ACK^R01 acknowledgement made of one MSH and one MSA segment. The constructor
 * writes the message type into MSH, and setId keeps the control id of both segments and the id
 * field in step.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gts2800;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;

import java.util.ArrayList;
import java.util.List;

public class MessageAckR01 implements Message {
  private MessageSegmentMsh msh;
  private MessageSegmentMsa msa;

  private String id;

  public MessageAckR01() {
    msh = new MessageSegmentMsh();
    msa = new MessageSegmentMsa();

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

  @Override
  public MessageType getType() {
    return MessageType.ACK_R01;
  }

  /**
   * A new list is built on each call, always MSH then MSA, so adding or removing entries in it
   * does not change the message.
   */
  @Override
  public List<MessageSegment> getMessageSegments() {
    List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();

    messageSegments.add(msh);
    messageSegments.add(msa);

    return messageSegments;
  }

  @Override
  public void setMessageSegments(List<MessageSegment> messageSegments) {
    // Each segment replaces the field of its type, and segments of other types are dropped; id is
    // not updated, so getId keeps its old value.
    for(MessageSegment messageSegment : messageSegments) {
      switch(messageSegment.getType()) {
        case MSH:
          msh = (MessageSegmentMsh)messageSegment;
          break;
        case MSA:
          msa = (MessageSegmentMsa)messageSegment;
          break;
      }
    }
  }
}
