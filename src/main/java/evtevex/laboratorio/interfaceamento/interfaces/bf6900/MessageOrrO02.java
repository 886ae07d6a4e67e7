/*
 * Builds an HL7 ORR^O02 message from one MSH, MSA, PID, ORC and OBR segment plus a list of OBX
 * segments. The MSH, ORC, OBR and OBX segments are this package's subclasses. setId copies the
 * control id into both MSH and MSA. getMessageSegments returns the segments in a fixed order: MSH,
 * MSA, PID, ORC, OBR, then the OBX segments in the order they were added.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bf6900;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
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
	
	/**
	 * This is the set id for the next OBX. It starts at 1, goes up once per addObx and is never
	 * reset, so the third OBX added gets id 3.
	 */
	private int obxId;
	private String id;

	public MessageOrrO02() {
		obxId = 1;
		msh = new MessageSegmentMsh();
		msa = new MessageSegmentMsa();
		pid = new MessageSegmentPid();
		orc = new MessageSegmentOrc();
		obr = new MessageSegmentObr();
		obxList = new ArrayList<MessageSegmentObx>();
		// This gives the default MSH the ORR_O02 type. An MSH that replaces it through
		// setMessageSegments keeps whatever type it already had.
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
	 * Any id the caller set on the segment is overwritten with the running counter.
	 */
	public void addObx(MessageSegmentObx obx) {
		obx.setId(obxId);
		obxList.add(obx);
		obxId++;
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
		
		// A new list is built on each call, but it holds the message's own segment objects, so
		// changing a returned segment changes the message.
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
		
		// A single-instance segment that appears more than once is replaced by the last one seen.
		// OBX segments are appended after any existing ones and renumbered. A segment with an MSH,
		// ORC, OBR or OBX type that is not this package's class fails the cast.
		for (MessageSegment messageSegment : messageSegments) {
			switch (messageSegment.getType()) {
			case MSH:
				msh = (MessageSegmentMsh) messageSegment;
				break;
			case MSA:
				msa = (MessageSegmentMsa) messageSegment;
				break;
			case PID:
				pid = (MessageSegmentPid) messageSegment;
				break;
			case ORC:
				orc = (MessageSegmentOrc) messageSegment;
				break;
			case OBR:
				obr = (MessageSegmentObr) messageSegment;
				break;
			case OBX:
				addObx((MessageSegmentObx) messageSegment);
				break;
			default:
				break;
			}
		}
	}
}
