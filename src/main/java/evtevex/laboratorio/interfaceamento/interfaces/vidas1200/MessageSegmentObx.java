/*
 * Turns an OBX observation segment into its field strings, in order from set id (field 1) to
 * result status (field 11).
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas1200;

public class MessageSegmentObx extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx {

    @Override
    public String[] getFields() {
        // The abnormal flag and probability are checked and give null when unset. The value type
        // is dereferenced without a check, so it must be set before calling or a
        // NullPointerException is thrown.
        final String[] fields = {
                // 1 - Set id
                String.valueOf(this.getId()),
                // 2 - Value Type
                this.getValueType().getId(),
                // 3 - Observation id
                this.getObservationId(),
                // 4 - Observation Sub-ID
                this.getObservationSubId(),
                // 5 - Observation Value
                this.getObservationValue(),
                // 6 - Units
                this.getUnits(),
                // 7 - References Range
                this.getReferenceRange(),
                // 8 - Abnormal Flags
                this.getAbnormalFlag() != null ? this.getAbnormalFlag().getId() : null,
                // 9 - Probability
                this.getProbability() != null ? String.valueOf(this.getProbability()) : null,
                // 10 - Nature of Abnormal Test
                this.getNatureAbnormalTest(),
                // 11 - Observ Result Status
                this.getObserveResultStatus()
        };
        return fields;
    }
}
