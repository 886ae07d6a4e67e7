/*
 * Models an HL7 QCK^Q02 query acknowledgement made of four segments: MSH, MSA, ERR and QAK. The
 * constructor creates empty segments and stamps the MSH with this message type. setId writes one
 * control id into both MSH and MSA, and getMessageSegments hands the segments out in the fixed
 * order used for sending. setMessageSegments does the reverse after parsing, swapping in received
 * segments according to the type each one reports.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentErr;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQak;

import java.util.ArrayList;
import java.util.List;

/**
 * QCK^Q02
 */
public class MessageQckQ02 implements Message {

    private MessageSegmentMsh msh;
    private MessageSegmentMsa msa;
    private MessageSegmentErr err;
    private MessageSegmentQak qak;
    private String id;

    /**
     * Builds and initializes the object.
     */
    public MessageQckQ02() {
        msh = new MessageSegmentMsh();
        msa = new MessageSegmentMsa();
        err = new MessageSegmentErr();
        qak = new MessageSegmentQak();

        // Taking the type from getType keeps the MSH type in line with this class; an MSH swapped
        // in later by setMessageSegments keeps whatever type it was parsed with.
        msh.setMessageType(getType());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        // MSH e MSA levam o mesmo identificador de controle
        msh.setMessageControlId(id);
        msa.setMessageControlId(id);

        // The id field is kept apart from the segments, so setMessageSegments does not change what
        // getId returns, and a later setId overwrites the control ids of whichever MSH and MSA are
        // held at that time.
        this.id = id;
    }

    @Override
    public MessageSegmentMsh getMsh() {
        return msh;
    }

    public MessageSegmentMsa getMsa() {
        return msa;
    }

    public MessageSegmentErr getErr() {
        return err;
    }

    public MessageSegmentQak getQak() {
        return qak;
    }

    @Override
    public MessageType getType() {
        return MessageType.QCK_Q02;
    }

    @Override
    public List<MessageSegment> getMessageSegments() {
        // Ordem: MSH, MSA, ERR, QAK
        List<MessageSegment> messageSegments = new ArrayList<>();

        // A new list is built on each call, so callers may add to or reorder it without changing
        // this message; the segment objects in it are the ones this message holds.
        messageSegments.add(msh);
        messageSegments.add(msa);
        messageSegments.add(err);
        messageSegments.add(qak);

        return messageSegments;
    }

    @Override
    public void setMessageSegments(List<MessageSegment> messageSegments) {
        for (MessageSegment messageSegment : messageSegments) {
            // Each segment is cast by the type it reports. Types other than these four are
            // ignored, a repeated type keeps the last one in the list, and a type absent from the
            // list keeps the segment already held, so an id set before this call survives only in
            // segments that were not replaced.
            switch (messageSegment.getType()) {
                case MSH:
                    msh = (MessageSegmentMsh) messageSegment;
                    break;
                case MSA:
                    msa = (MessageSegmentMsa) messageSegment;
                    break;
                case ERR:
                    err = (MessageSegmentErr) messageSegment;
                    break;
                case QAK:
                    qak = (MessageSegmentQak) messageSegment;
                    break;
                default:
            }
        }
    }
}
