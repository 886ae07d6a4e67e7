/*
 * Models an HL7 QRY^Q02 query made of MSH, QRD and QRF segments. The constructor creates empty
 * segments and sets the MSH type. setId writes the control id into the MSH only, and
 * getMessageSegments returns the segments in sending order. setMessageSegments fills the message
 * from parsed segments by type; the QRF has no getter and is reached only through
 * getMessageSegments.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQrd;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQrf;

import java.util.ArrayList;
import java.util.List;

/**
 * QRY^Q02
 */
public class MessageQryQ02 implements Message {

    private MessageSegmentMsh msh;
    private MessageSegmentQrd qrd;
    private MessageSegmentQrf qrf;
    private String id;

    /**
     * Builds and initializes the object.
     */
    public MessageQryQ02() {
        msh = new MessageSegmentMsh();
        qrd = new MessageSegmentQrd();
        qrf = new MessageSegmentQrf();

        msh.setMessageType(getType());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        // There is no MSA in this message, so the MSH is the only segment that carries the id.
        msh.setMessageControlId(id);

        this.id = id;
    }

    @Override
    public MessageSegmentMsh getMsh() {
        return msh;
    }

    public MessageSegmentQrd getQrd() {
        return qrd;
    }

    @Override
    public MessageType getType() {
        return MessageType.QRY_Q02;
    }

    @Override
    public List<MessageSegment> getMessageSegments() {
        // Ordem: MSH, QRD, QRF
        List<MessageSegment> messageSegments = new ArrayList<>();

        // A fresh list is built on each call, and its order is the order in which the segments are
        // sent.
        messageSegments.add(msh);
        messageSegments.add(qrd);
        messageSegments.add(qrf);

        return messageSegments;
    }

    @Override
    public void setMessageSegments(List<MessageSegment> messageSegments) {
        for (MessageSegment messageSegment : messageSegments) {
            // Segments are matched by the type they report. Other types are skipped, a repeated
            // type keeps the last one, and a missing type leaves the current segment in place,
            // which may still hold an id from setId.
            switch (messageSegment.getType()) {
                case MSH:
                    msh = (MessageSegmentMsh) messageSegment;
                    break;
                case QRD:
                    qrd = (MessageSegmentQrd) messageSegment;
                    break;
                case QRF:
                    qrf = (MessageSegmentQrf) messageSegment;
                    break;
                default:
            }
        }
    }
}
