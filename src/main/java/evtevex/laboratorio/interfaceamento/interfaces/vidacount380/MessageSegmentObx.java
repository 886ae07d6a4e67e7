/*
 * Converts one Observation/Result segment into its ordered field values, with the id set by
 * MessageOrrO02.addObx as the first entry.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount380;

/**
 * Observation/Result Segment.
 */
public class MessageSegmentObx extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx {

    public String[] getFields() {
        return new String[] {
                String.valueOf(this.getId()),
                this.getValueType().getId(),
                this.getObservationId(),
                this.getObservationSubId(),
                this.getObservationValue(),
                this.getUnits(),
                this.getReferenceRange(),
                this.getAbnormalFlag() != null ? this.getAbnormalFlag().getId() : null,
                this.getProbability() != null ? String.valueOf(this.getProbability()) : null,
                this.getNatureAbnormalTest(),
                this.getObserveResultStatus()
        };
    }

}
