/*
 * Holds an HL7 ACK_R01 reply made of one MSH, using this package's field layout, and one MSA. The
 * constructor stamps the message type into MSH, and setId writes one control id into both
 * segments. getMessageSegments returns a new list in MSH, MSA order. setMessageSegments swaps in
 * whichever of the two it finds and ignores other segment types.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gts1600;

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
		// Both segments carry the same control id, so the acknowledgement echoes the id it
		// answers.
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

	@Override
	public List<MessageSegment> getMessageSegments() {
		List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();
		messageSegments.add(msh);
		messageSegments.add(msa);
		return messageSegments;
	}

	@Override
	public void setMessageSegments(List<MessageSegment> messageSegments) {
		// An MSH must be this package's MessageSegmentMsh or the cast throws ClassCastException;
		// with duplicates, the last one of each type wins.
		for (MessageSegment messageSegment : messageSegments) {
			switch (messageSegment.getType()) {
			case MSH:
				msh = (MessageSegmentMsh) messageSegment;
				break;
			case MSA:
				msa = (MessageSegmentMsa) messageSegment;
				break;
			default:
				break;
			}
		}
	}

}
