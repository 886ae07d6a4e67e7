/*
 * Models an ACK^R01 acknowledgement as a header (MSH) plus an MSA segment. The constructor stamps
 * the message type into the header. setId writes the same control id into both segments.
 * getMessageSegments yields them in MSH, MSA order for output. setMessageSegments swaps in parsed
 * segments by type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas2800;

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
		this.msh = new MessageSegmentMsh();
		this.msa = new MessageSegmentMsa();
		this.msh.setMessageType(this.getType());
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public void setId(String id) {
		// Keeping the id on both segments lets the acknowledgement carry the control id it answers
		// in MSH and MSA alike.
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

	@Override
	public MessageType getType() {
		return MessageType.ACK_R01;
	}

	@Override
	public List<MessageSegment> getMessageSegments() {
		// A new list is built on each call, so adding to or removing from it does not change the
		// message.
		List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();
		messageSegments.add(this.msh);
		messageSegments.add(this.msa);
		return messageSegments;
	}

	@Override
	public void setMessageSegments(List<MessageSegment> messageSegments) {
		// Only MSH and MSA are taken and other types are ignored; if a type repeats, the last one
		// wins. Replaced segments keep their own control ids, because setId is not reapplied.
		for (MessageSegment messageSegment : messageSegments) {
			switch (messageSegment.getType()) {
			case MSH:
				this.msh = (MessageSegmentMsh) messageSegment;
				break;
			case MSA:
				this.msa = (MessageSegmentMsa) messageSegment;
				break;
			default:
				break;
			}
		}
	}
}
