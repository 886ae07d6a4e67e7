/*
 * Models an HL7 ACK_R01 reply made of one MSH segment followed by one MSA segment. The constructor
 * creates both and stamps the MSH with the ACK_R01 type. setId writes the same control id into
 * both segments so they stay matched. setMessageSegments swaps in parsed segments, and
 * getMessageSegments hands them back in MSH, MSA order.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount510;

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

	@Override
	public List<MessageSegment> getMessageSegments() {

		// A new list is built on each call, so reordering it leaves the message unchanged, though
		// the segments in it are the live objects.
		List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();
		messageSegments.add(msh);
		messageSegments.add(msa);

		return messageSegments;
	}

	@Override
	public void setMessageSegments(List<MessageSegment> messageSegments) {

		// Types other than MSH and MSA are skipped, and when a type repeats the last segment wins;
		// the stored id and the new MSH's message type are not rewritten here.
		for (MessageSegment messageSegment : messageSegments) {
			switch (messageSegment.getType()) {
			case MSH: {
				// The cast needs this package's MessageSegmentMsh subclass, so a plain base-class
				// MSH throws ClassCastException.
				msh = (MessageSegmentMsh) messageSegment;
				break;
			}
			case MSA: {
				msa = (MessageSegmentMsa) messageSegment;
				break;
			}
			}
		}
	}
}
