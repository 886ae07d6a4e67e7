/*
 * Holds an HL7 ACK^R01 acknowledgement made of an MSH header and an MSA segment. The constructor
 * stamps the message type into the header. setId keeps the control id of both segments in step
 * with the stored id. getMessageSegments returns the two segments header first, and
 * setMessageSegments replaces them from a parsed list.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eb7600;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;

import java.util.ArrayList;
import java.util.List;

public class MessageAckR01 implements Message {
	private MessageSegmentMsh msh = new MessageSegmentMsh();
	private MessageSegmentMsa msa = new MessageSegmentMsa();
	private String id;
	
	public MessageAckR01() {
		this.msh.setMessageType(getType());
	}

	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public void setId(String id) {
		this.msh.setMessageControlId(id);
		this.msa.setMessageControlId(id);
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
	 * A new list is built on each call, so adding to or removing from it leaves this message
	 * unchanged.
	 */
	@Override
	public List<MessageSegment> getMessageSegments() {
		List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();
		messageSegments.add(msh);
		messageSegments.add(msa);
		
		return messageSegments;
	}

	/**
	 * Segments of other types are ignored, and a later MSH or MSA in the list replaces an earlier
	 * one. The field id is not refreshed from the incoming header, so getId can differ from the
	 * control id in msh. The MSH must be the eb7600 subclass, or the cast throws
	 * ClassCastException.
	 */
	@Override
	public void setMessageSegments(List<MessageSegment> messageSegments) {
		for (MessageSegment messageSegment : messageSegments) {
			switch (messageSegment.getType()) {
			case MSH:
				msh = (MessageSegmentMsh) messageSegment;
				break;
			case MSA:
				msa = (MessageSegmentMsa) messageSegment;
				break;
			}
		}
	}

}
