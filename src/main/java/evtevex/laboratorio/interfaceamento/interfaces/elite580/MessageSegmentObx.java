/*
 * Turns an OBX result into ordered field values, with the set id that addObx assigned first. The
 * value type is read without a null check, so it must be set before getFields is called. Abnormal
 * flag and probability may be null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.elite580;

/**
 * Observation Result Segment (OBX)
 */
public class MessageSegmentObx extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx {

    @Override
    public String[] getFields() {
        String[] fields = {
            String.valueOf(getId()),
            getValueType().getId(),
            getObservationId(),
            getObservationSubId(),
            getObservationValue(),
            getUnits(),
            getReferenceRange(),
            (getAbnormalFlag() != null ? getAbnormalFlag().getId() : null),
            (getProbability() != null ? String.valueOf(getProbability()) : null),
            getNatureAbnormalTest(),
            getObserveResultStatus()
        };

        return fields;
    }
}
