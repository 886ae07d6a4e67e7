/*
 * Fixes the segment order of the HL7 DSR^Q03 message for the BS 300. The order is MSH, MSA, ERR,
 * QAK, QRD, then every DSP segment, then DSC.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs300;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageDsrQ03;

import java.util.ArrayList;
import java.util.List;

class Bs300MessageDsrQ03 extends MessageDsrQ03 {

	@Override
	public List<MessageSegment> getMessageSegments(){

		// A new list is built on each call from the segments the parent class holds.
		List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();
		messageSegments.add( super.getMsh() );
		messageSegments.add( super.getMsa() );
		messageSegments.add( super.getErr() );
		messageSegments.add( super.getQak() );
		messageSegments.add( super.getQrd() );
		// DSP segments keep the order of getDspList and sit between QRD and DSC.
		messageSegments.addAll( super.getDspList() );
		messageSegments.add( super.getDsc() );

		return messageSegments;
	}
	
}
