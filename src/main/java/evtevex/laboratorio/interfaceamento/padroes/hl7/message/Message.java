/*
 * Describes an HL7 message: its type, its ordered segments, an id, and direct access to its MSH
 * header segment.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.message;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh;

import java.util.List;

public interface Message {
	
	MessageType getType();

	List<MessageSegment> getMessageSegments();

	void setMessageSegments(List<MessageSegment> messageSegments);

	String getId();

	void setId(String id);
	
	MessageSegmentMsh getMsh();
}
