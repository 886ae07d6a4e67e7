/*
 * Models an HL7 ORR_O02 order response: one MSH, MSA, PID, ORC and OBR segment plus any number of
 * numbered OBX result segments. The constructor creates empty segments and stamps the MSH type,
 * and setId copies the control id into MSH and MSA. OBX segments enter through addObx, which gives
 * them consecutive set ids. getMessageSegments emits everything in MSH, MSA, PID, ORC, OBR, OBX
 * order.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount510;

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
	 * Next OBX set id; it starts at 1 and only ever grows, so set ids stay distinct within one
	 * message object.
	 */
	private int obxId = 1;

	public MessageOrrO02() {

		msh = new MessageSegmentMsh();
		msa = new MessageSegmentMsa();
		pid = new MessageSegmentPid();
		orc = new MessageSegmentOrc();
		obr = new MessageSegmentObr();
		obxList = new ArrayList<MessageSegmentObx>();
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

	public void addObx(MessageSegmentObx obx) {

		// The segment's own set id is overwritten with the counter, so three calls number the
		// segments 1, 2 and 3 whatever they carried before.
		obx.setId(obxId);
		obxList.add(obx);
		obxId++;
	}

	/**
	 * This is the live list; adding to it directly bypasses the numbering in addObx.
	 */
	public List<MessageSegmentObx> getObxList() {
		return obxList;
	}

	@Override
	public MessageType getType() {
		return MessageType.ORR_O02;
	}

	@Override
	public List<MessageSegment> getMessageSegments() {

		List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();
		messageSegments.add(msh);
		messageSegments.add(msa);
		messageSegments.add(pid);
		messageSegments.add(orc);
		messageSegments.add(obr);
		// OBX segments follow the fixed five in the order they were added.
		messageSegments.addAll(obxList);

		return messageSegments;
	}

	@Override
	public void setMessageSegments(List<MessageSegment> messageSegments) {

		for (MessageSegment messageSegment : messageSegments) {
			switch (messageSegment.getType()) {
			case MSH: {
				msh = (MessageSegmentMsh) messageSegment;
				break;
			}
			case MSA: {
				msa = (MessageSegmentMsa) messageSegment;
				break;
			}
			case PID: {
				pid = (MessageSegmentPid) messageSegment;
				break;
			}
			case ORC: {
				orc = (MessageSegmentOrc) messageSegment;
				break;
			}
			case OBR: {
				obr = (MessageSegmentObr) messageSegment;
				break;
			}
			case OBX: {
				// Parsed OBX segments are appended to any already held and renumbered; after two
				// earlier addObx calls, a single parsed OBX gets set id 3.
				addObx((MessageSegmentObx) messageSegment);
				break;
			}
			}
		}
	}
}
