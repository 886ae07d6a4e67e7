/*
 * Turns one OBX result segment into 11 positional texts, element k holding OBX-(k+1).
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount860al;

public class MessageSegmentObx extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx {

    @Override
    public String[] getFields() {

        // The value type must be set before this runs, since its id is read without a null check.
        // The abnormal flag and probability are converted only when present, and a set-id assigned
        // by MessageOrrO02.addObx appears in element 0.
        String[] fields = { // OBX-1
                String.valueOf(getId()), // OBX-2
                getValueType().getId(), // OBX-3
                getObservationId(), // OBX-4
                getObservationSubId(), // OBX-5
                getObservationValue(), // OBX-6
                getUnits(), // OBX-7
                getReferenceRange(), // OBX-8
                getAbnormalFlag() != null ? getAbnormalFlag().getId() : null, // OBX-9
                getProbability() != null ? String.valueOf(getProbability()) : null, // OBX-10
                getNatureAbnormalTest(), // OBX-11
                getObserveResultStatus() // OBX-12
        };

        return fields;
    }

}
