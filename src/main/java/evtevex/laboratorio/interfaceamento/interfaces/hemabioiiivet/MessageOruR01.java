/*
 * Holds a Hemabio III Vet ORU_R01 result message: one MSH, PID, SAC and OBR segment plus any
 * number of OBX segments. Segments start empty, setId copies the id into the MSH, addObx numbers
 * each OBX, and the segment list is rebuilt in send order or read back from a parsed list.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hemabioiiivet;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentPid;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentSac;

import java.util.ArrayList;
import java.util.List;

public class MessageOruR01 extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01 {

	private MessageSegmentMsh msh;
	private MessageSegmentSac sac;
	private MessageSegmentPid pid;
	private MessageSegmentObr obr;
	private List<MessageSegmentObx> obxList;
	private String id;
	
	/**
	 * Next OBX set id. It starts at 1 and is never reset, so numbering continues across every OBX
	 * added to this object.
	 */
	private int obxId = 1;
	
	public MessageOruR01() {
		msh = new MessageSegmentMsh();
		sac = new MessageSegmentSac();
		pid = new MessageSegmentPid();
		obr = new MessageSegmentObr();
		obxList = new ArrayList<MessageSegmentObx>();
		
		// The new MSH carries the ORU_R01 type before any field is set.
		msh.setMessageType(getType());
	}
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		msh.setMessageControlId(id);
		this.id = id;
	}

	@Override
	public MessageSegmentMsh getMsh() {
		return msh;
	}

	@Override
	public MessageSegmentPid getPid() {
		return pid;
	}

	@Override
	public MessageSegmentObr getObr() {
		return obr;
	}
	
	@Override
	public MessageSegmentSac getSac() {
		return sac;
	}
	
	@Override
	public void setSac(MessageSegmentSac sac) {
		this.sac = sac;
	}

	@Override
	public void addObx(MessageSegmentObx obx) {
		// Any incoming set id is overwritten: three calls give 1, 2 and 3, and two more OBX from a
		// later setMessageSegments get 4 and 5.
		obx.setId(obxId);		
		obxList.add(obx);
		
		obxId++;
	}
	
	@Override
	public List<MessageSegmentObx> getObxList() {
		// The live list is returned, so adding to it directly skips the numbering in addObx.
		return obxList;
	}

	@Override
	public MessageType getType() {
		return MessageType.ORU_R01;
	}

	@Override
	public List<MessageSegment> getMessageSegments() {
		// A fresh list is built on each call, in the fixed order MSH, PID, SAC, OBR, then the OBX
		// segments in insertion order.
		List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();
		messageSegments.add(msh);
		messageSegments.add(pid);
		messageSegments.add(sac);
		messageSegments.add(obr);
		messageSegments.addAll(obxList);
		return messageSegments;
	}

	@Override
	public void setMessageSegments(List<MessageSegment> messageSegments) {
		// A repeated MSH, PID, SAC or OBR leaves the last one. OBX segments go through addObx, and
		// other types are dropped by the switch. An MSH not of this package's MessageSegmentMsh
		// class throws ClassCastException, and the id field is not refreshed from it.
		for (MessageSegment messageSegment : messageSegments) {
			
			switch (messageSegment.getType()) {
				case MSH:
					msh = (MessageSegmentMsh) messageSegment;
					break;

				case PID:
					pid = (MessageSegmentPid) messageSegment;
					break;
					
				case SAC:
					sac = (MessageSegmentSac) messageSegment;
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
