/*
 * Models an HL7 ORR^O02 order response with MSH, MSA, PID, ORC and OBR segments plus any number of
 * OBX results. The constructor creates every segment empty and stamps the message type into the
 * header. Callers fill the segments through the getters and add results through addObx, which
 * numbers them. getMessageSegments emits MSH, MSA, PID, ORC, OBR, then the OBX results in
 * insertion order. setMessageSegments rebuilds the message from a parsed list.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eb7600;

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
	 * Next set id given to an added OBX. It starts at 1 and is never reset, so successive results
	 * are numbered 1, 2, 3 and so on.
	 */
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
	 * Overwrites any id the segment already had with the running counter. For example, three calls
	 * number the results 1, 2 and 3, and a fourth gets 4 even if it arrived with a different id.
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

	/**
	 * The order of these additions is the order the segments are returned, and a new list is built
	 * on each call.
	 */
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

	/**
	 * MSH, MSA, PID, ORC and OBR are replaced, while each OBX is appended through addObx and
	 * renumbered. Calling this on a message that already has results keeps the old ones and
	 * continues their numbering. Unlisted types are ignored. MSH, OBR and OBX must be the eb7600
	 * subclasses, or the cast throws ClassCastException.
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
			}
		}
	}

}
