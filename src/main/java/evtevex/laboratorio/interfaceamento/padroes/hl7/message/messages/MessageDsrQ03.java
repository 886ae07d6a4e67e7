package evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentDsc;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentDsp;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentErr;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQak;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQrd;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQrf;

import java.util.ArrayList;
import java.util.List;

/**
 * DSR^Q03
 */
public class MessageDsrQ03 implements Message {

    private MessageSegmentMsh msh;
    private MessageSegmentMsa msa;
    private MessageSegmentErr err;
    private MessageSegmentQak qak;
    private MessageSegmentQrd qrd;
    private MessageSegmentQrf qrf;
    private List<MessageSegmentDsp> dspList;
    private MessageSegmentDsc dsc;
    private String id;
    /**
     * Next set ID handed out by addDsp. It starts at 1, grows by one per added DSP and is never
     * reset.
     */
    private int dspId = 1;

    /**
     * Builds and initializes the object.
     */
    public MessageDsrQ03() {
        msh = new MessageSegmentMsh();
        msa = new MessageSegmentMsa();
        err = new MessageSegmentErr();
        qak = new MessageSegmentQak();
        qrd = new MessageSegmentQrd();
        qrf = new MessageSegmentQrf();
        dspList = new ArrayList<>();
        dsc = new MessageSegmentDsc();

        // Only the MSH built here is stamped with DSR_Q03. An MSH passed to setMessageSegments
        // keeps its own type.
        msh.setMessageType(getType());
    }

    /**
     * Gets the ID of the message.
     *
     * @return the ID of the message.
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * Sets the ID of the message.
     *
     * @param id the ID of the message to be set.
     */
    @Override
    public void setId(String id) {
        // Only MSH and MSA get the control ID; QAK, QRD and the other segments are left untouched.
        msh.setMessageControlId(id);
        msa.setMessageControlId(id);

        this.id = id;
    }

    /**
     * Gets the {@link MessageSegmentMsh MSH segment} of the message.
     *
     * @return the {@link MessageSegmentMsh MSH segment} of the message.
     */
    @Override
    public MessageSegmentMsh getMsh() {
        return msh;
    }

    /**
     * Gets the {@link MessageSegmentMsa MSA segment} of the message.
     *
     * @return the {@link MessageSegmentMsa MSA segment} of the message.
     */
    public MessageSegmentMsa getMsa() {
        return msa;
    }

    /**
     * Gets the {@link MessageSegmentErr ERR segment} of the message.
     *
     * @return the {@link MessageSegmentErr ERR segment} of the message.
     */
    public MessageSegmentErr getErr() {
        return err;
    }

    /**
     * Gets the {@link MessageSegmentQak QAK segment} of the message.
     *
     * @return the {@link MessageSegmentQak QAK segment} of the message.
     */
    public MessageSegmentQak getQak() {
        return qak;
    }

    /**
     * Gets the {@link MessageSegmentQrd QRD segment} of the message.
     *
     * @return the {@link MessageSegmentQrd QRD segment} of the message.
     */
    public MessageSegmentQrd getQrd() {
        return qrd;
    }

    /**
     * Gets the {@link MessageSegmentQrf QRF segment} of the message.
     *
     * @return the {@link MessageSegmentQrf QRF segment} of the message.
     */
    public MessageSegmentQrf getQrf() {
        return qrf;
    }

    /**
     * Gets the {@link MessageSegmentDsc DSC segment} of the message.
     *
     * @return the {@link MessageSegmentDsc DSC segment} of the message.
     */
    public MessageSegmentDsc getDsc() {
        return dsc;
    }

    /**
     * Adds a {@link MessageSegmentDsp DSP} {@link MessageSegment message
     * segment} to the message.
     *
     * @param dsp a {@link MessageSegmentDsp DSP} {@link MessageSegment message
     * segment} to be added to the message.
     */
    public void addDsp(MessageSegmentDsp dsp) {
        // Overwrites any ID the segment already had. Three calls number the segments 1, 2 and 3
        // and leave dspId at 4.
        dsp.setId(dspId);
        dspList.add(dsp);
        dspId++;
    }

    /**
     * Gets the {@link List list} of {@link MessageSegmentDsp DSP} {@link
     * MessageSegment message segments} of the message.
     *
     * @return the {@link List list} of {@link MessageSegmentDsp DSP} {@link
     * MessageSegment message segments} of the message.
     */
    public List<MessageSegmentDsp> getDspList() {
        // Returns the live list. Segments added to it directly skip numbering, so use addDsp to
        // keep the IDs in sequence.
        return dspList;
    }

    /**
     * Gets {@link MessageType message type}.
     *
     * @return the {@link MessageType message type}.
     *
     * @see MessageType
     */
    @Override
    public MessageType getType() {
        return MessageType.DSR_Q03;
    }

    /**
     * Gets a {@link List list} of all {@link MessageSegment segments} in the
     * message.
     *
     * @return a {@link List list} of all {@link MessageSegment segments} in
     * the message.
     */
    @Override
    public List<MessageSegment> getMessageSegments() {
        // Output order is MSH, MSA, ERR, QAK, QRD, QRF, then every DSP in insertion order, then
        // DSC. A new list is built on each call.
        List<MessageSegment> messageSegments = new ArrayList<>();

        messageSegments.add(msh);
        messageSegments.add(msa);
        messageSegments.add(err);
        messageSegments.add(qak);
        messageSegments.add(qrd);
        messageSegments.add(qrf);
        messageSegments.addAll(dspList);
        messageSegments.add(dsc);

        return messageSegments;
    }

    /**
     * Sets a {@link List list} of {@link MessageSegment segments} in the
     * message.
     *
     * @param messageSegments a {@link List list} of {@link MessageSegment
     * segments} in the message.
     */
    @Override
    public void setMessageSegments(List<MessageSegment> messageSegments) {
        // Single segments replace the current one, and the last occurrence wins. DSP segments are
        // appended instead: the existing list is not cleared, so calling this twice with the same
        // segments doubles the DSP list and numbering continues from where it stopped.
        for (MessageSegment messageSegment : messageSegments) {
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
                case QRD:
                    qrd = (MessageSegmentQrd) messageSegment;
                    break;
                case QRF:
                    qrf = (MessageSegmentQrf) messageSegment;
                    break;
                case DSP:
                    // Goes through addDsp, so incoming DSP segments are renumbered from dspId
                    // whatever IDs they carried.
                    addDsp((MessageSegmentDsp) messageSegment);
                    break;
                case DSC:
                    dsc = (MessageSegmentDsc) messageSegment;
                    break;
                default:
            }
        }
    }
}
