/*
 * Supplies the OBX field values for the EB5500 messages in positional order. The set id and
 * probability are written as text, and the value type and abnormal flag by their ids.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eb5500;

public class MessageSegmentObx extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx {

    @Override
    public String[] getFields() {
        // The value type is dereferenced without a null check, so it must be set before this is
        // called; the abnormal flag and probability may be left null.
        return new String[]{
                    this.getId() + "",
                    this.getValueType().getId(),
                    this.getObservationId(),
                    this.getObservationSubId(),
                    this.getObservationValue(),
                    this.getUnits(),
                    this.getReferenceRange(),
                    (this.getAbnormalFlag() != null ? this.getAbnormalFlag().getId() : null),
                    (this.getProbability() != null ? this.getProbability() + "" : null),
                    this.getNatureAbnormalTest(),
                    this.getObserveResultStatus()
                };
    }
}
