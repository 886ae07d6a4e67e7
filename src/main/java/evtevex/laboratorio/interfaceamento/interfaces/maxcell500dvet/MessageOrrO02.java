/*
 * Holds one ORR_O02 HL7 message as typed segments and converts it to and from a flat segment list.
 * The constructor creates every segment, so the getters never return null, and it stamps MSH with
 * this message type. setId keeps the MSH and MSA control ids equal, and addObx numbers result
 * segments in arrival order.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxcell500dvet;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentPid;

import java.util.ArrayList;
import java.util.List;

public class MessageOrrO02 implements Message {

	private MessageSegmentMsh msh;
	private MessageSegmentMsa msa;
	private MessageSegmentPid pid;
	private MessageSegmentOrc orc;
	private MessageSegmentObr obr;
	/**
	 * Live list returned by getObxList; segments added to it directly skip the numbering done in
	 * addObx.
	 */
	private List<MessageSegmentObx> obxList;
	private String id;
	private int obxId = 1;
	
	public MessageOrrO02() {
		this.msh = new MessageSegmentMsh();
		this.msa = new MessageSegmentMsa();
		this.pid = new MessageSegmentPid();		
		this.orc = new MessageSegmentOrc();
		this.obr = new MessageSegmentObr();
		this.obxList = new ArrayList<MessageSegmentObx>();
		this.msh.setMessageType(getType());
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

	/**
	 * Overwrites any id the segment already carries: three calls give ids 1, 2 and 3.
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
		// A new list is built on every call, always ordered MSH, MSA, PID, ORC, OBR and then the
		// OBX segments in the order they were added.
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
		// Single segments are replaced, while OBX segments are appended and renumbered after any
		// already present. The casts require this package's MSH, ORC and OBX subclasses, types not
		// listed are skipped, and the id field is not updated.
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
					addObx((MessageSegmentObx) messageSegment);
					break;
			}
		}
	}
}
