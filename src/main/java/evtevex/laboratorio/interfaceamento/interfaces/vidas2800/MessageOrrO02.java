/*
 * Models an ORR^O02 message made of fixed MSH, MSA, PID, ORC and OBR segments followed by any
 * number of OBX results. The constructor creates an empty instance of each fixed segment and
 * stamps the message type into the header. setId mirrors the control id into MSH and MSA. addObx
 * numbers each result as it is added. getMessageSegments flattens everything in wire order, and
 * setMessageSegments fills the fields back in from a parsed list.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas2800;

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
	 * The next OBX set id, starting at 1. It only ever increases, so ids follow the order in which
	 * results were added.
	 */
	private int obxId = 1;

	public MessageOrrO02() {
		this.msh = new MessageSegmentMsh();
		this.msa = new MessageSegmentMsa();
		this.pid = new MessageSegmentPid();
		this.orc = new MessageSegmentOrc();
		this.obr = new MessageSegmentObr();
		this.obxList = new ArrayList<MessageSegmentObx>();

		this.msh.setMessageType(this.getType());
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public void setId(String id) {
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

	public MessageSegmentPid getPid() {
		return this.pid;
	}

	public MessageSegmentOrc getOrc() {
		return this.orc;
	}

	public MessageSegmentObr getObr() {
		return this.obr;
	}

	public void addObx(MessageSegmentObx obx) {
		// The incoming segment's id is overwritten: adding three results gives ids 1, 2 and 3,
		// whatever ids they carried before.
		obx.setId(this.obxId);
		this.obxList.add(obx);
		this.obxId++;
	}
	
	public List<MessageSegmentObx> getObxList() {
		// This returns the live list, so results added through it bypass numbering and keep their
		// own ids.
		return this.obxList;
	}

	@Override
	public MessageType getType() {
		return MessageType.ORR_O02;
	}

	@Override
	public List<MessageSegment> getMessageSegments() {
		List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();
		messageSegments.add(this.msh);
		messageSegments.add(this.msa);
		messageSegments.add(this.pid);
		messageSegments.add(this.orc);
		messageSegments.add(this.obr);
		// OBX segments come last, in the order they were added, after the five fixed segments.
		messageSegments.addAll(this.obxList);
		return messageSegments;
	}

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
			// Results are appended to any already held and renumbered from the current counter.
			// Two existing results plus one parsed OBX give ids 1, 2 and 3.
			case OBX:
				this.addObx((MessageSegmentObx) messageSegment);
				break;
			default:
				break;
			}
		}
	}
}
