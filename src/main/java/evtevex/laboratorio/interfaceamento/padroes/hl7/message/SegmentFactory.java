/*
 * Maps a segment type constant to a new, empty instance of its segment class, so a caller holding
 * only a type code can get the matching MessageSegment. No state is kept between calls, so each
 * call returns a distinct object, even for the same type. Every segment type that the message
 * classes in this package sort in setMessageSegments (MSH, MSA, ERR, QAK, QRD, QRF, DSP, DSC, PID,
 * ORC, OBR, OBX, SAC, QPD) has a case here.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.message;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentDsc;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentDsp;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentErr;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentOrc;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentPid;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentPv1;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQak;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQpd;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQrd;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQrf;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentRcp;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentSac;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentsSpm;

/**
 * Factory Class for {@link MessageSegment segments}.
 */
public class SegmentFactory {

    /**
     * Creates a message segment.
     *
     * @param type the message segment type.
     *
     * @return a message segment.
     */
    public MessageSegment createMessageSegment(MessageSegmentType type) {
        // A switch on an enum reference throws NullPointerException when type is null, so callers
        // must pass a non-null type. Case order has no effect, since each case returns directly.
        switch (type) {
            case DSC:
                return new MessageSegmentDsc();
            case DSP:
                return new MessageSegmentDsp();
            case ERR:
                return new MessageSegmentErr();
            case MSA:
                return new MessageSegmentMsa();
            case MSH:
                return new MessageSegmentMsh();
            case OBR:
                return new MessageSegmentObr();
            case OBX:
                return new MessageSegmentObx();
            case PID:
                return new MessageSegmentPid();
            case QAK:
                return new MessageSegmentQak();
            case QRD:
                return new MessageSegmentQrd();
            case QRF:
                return new MessageSegmentQrf();
            case ORC:
                return new MessageSegmentOrc();
            case PV1:
                return new MessageSegmentPv1();
            case QPD:
                return new MessageSegmentQpd();
            case RCP:
                return new MessageSegmentRcp();
            // The class for SPM is named MessageSegmentsSpm, unlike the others, so keep that exact
            // name when changing this case.
            case SPM:
                return new MessageSegmentsSpm();
            case SAC:
                return new MessageSegmentSac();
        }

        // Reached only for a constant with no case above. The caller then gets null rather than an
        // exception and must check for it before using the result.
        return null;
    }
}
