/*
 * Builds the HL7 ACK_R01 reply for this device from one MSH and one MSA segment. The constructor
 * creates both segments and stamps the MSH with the ACK_R01 type. setId keeps the control id
 * identical in the two segments. setMessageSegments replaces them with parsed ones, and
 * getMessageSegments returns them in MSH, MSA order.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount860al;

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

    public MessageAckR01() {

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

        // Both segments get the same id, and the field stored afterwards only mirrors it for
        // getId.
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

        // A fresh list is built on every call; the segments inside are the message's own objects,
        // so editing them changes the message.
        List<MessageSegment> messageSegments = new ArrayList<MessageSegment>();
        messageSegments.add(msh);
        messageSegments.add(msa);

        return messageSegments;
    }

    @Override
    public void setMessageSegments(List<MessageSegment> messageSegments) {

        // Replaced segments are not updated by this loop: the id field and the MSH message type
        // keep their earlier values. Call setId again if the new segments must carry the id.
        for (MessageSegment messageSegment : messageSegments) {
            // Types other than MSH and MSA fall through unused, and for a repeated type the last
            // one is kept.
            switch (messageSegment.getType()) {
                case MSH: {
                    // Only this package's MessageSegmentMsh subclass passes the cast; any other
                    // MSH object raises ClassCastException.
                    msh = (MessageSegmentMsh) messageSegment;
                    break;
                }
                case MSA: {
                    msa = (MessageSegmentMsa) messageSegment;
                    break;
                }
            }
        }
    }
}
