/*
 * Models an HL7 ACK_R01 acknowledgement made of one MSH and one MSA segment. The constructor
 * stamps the message type on the MSH, setId writes the same control id into both segments, and
 * getMessageSegments hands them out in MSH, MSA order.
 */
package evtevex.laboratorio.interfaceamento.interfaces.keyukuf20;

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
    
    public MessageAckR01(){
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
        // The MSH and MSA ids are kept equal here, so one call sets the id in every place the
        // message carries it.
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
        // A new list is built on each call, so adding to or removing from it does not change the
        // message.
        List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();
        messageSegments.add(msh);
        messageSegments.add(msa);
        
        return messageSegments;
    }

    @Override
    public void setMessageSegments(List<MessageSegment> messageSegments) {
        // Segments are matched by type and replace the current ones; other types are skipped, and
        // when a type repeats the last one wins. The id field is not updated here, so getId keeps
        // its previous value.
        for(MessageSegment messageSegment : messageSegments) {
            switch(messageSegment.getType()) {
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
