/*
 * Lists the OBX field values in output order: the numeric id as text, then the value type id, and
 * then the observation data. The abnormal flag id and the probability become null when unset. The
 * value type must be set before calling, because its id is read without a null check.
 */
package evtevex.laboratorio.interfaceamento.interfaces.h560;

/**
 * Resultados dos exames
 * OBX – Observation Result
 */
public class MessageSegmentObx extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx {
    
    @Override
    public String[] getFields() {
        String[] fields = {String.valueOf(getId()), //Order identifier, starting 1
            getValueType().getId(), //Value type
            getObservationId(),    //Observation identifier
            getObservationSubId(),
            getObservationValue(),
            getUnits(),
            getReferenceRange(),
            getAbnormalFlag() != null ? getAbnormalFlag().getId() : null,    //Abnormal flag
            getProbability() != null ? String.valueOf(getProbability()) : null,
            getNatureAbnormalTest(),
            getObserveResultStatus()
        };
        
        return fields;
    }

}
