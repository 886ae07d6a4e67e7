/*
 * OBX segment for this device that renders its values as strings, beginning with the set id that
 * MessageOrrO02.addObx assigns.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxcell500dauto;

public class MessageSegmentObx extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx {

    @Override
    public String[] getFields() {
        // Value type has no null check, so rendering fails with a NullPointerException if it is
        // unset. Abnormal flag and probability map to null when missing.
        String[] fields = {
            this.getId() + "",
            this.getValueType().getId(),
            this.getObservationId(),
            this.getObservationSubId(),
            this.getObservationValue(),
            this.getUnits(),
            this.getReferenceRange(),
            this.getAbnormalFlag() != null ? this.getAbnormalFlag().getId() : null,
            this.getProbability() != null ? this.getProbability() + "" : null,
            this.getNatureAbnormalTest(),
            this.getObserveResultStatus()
        };
        return fields;
    }
}
