/*
 * Serializes an OBX result segment into 11 positional text values, starting with its sequence id.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas3800;

public class MessageSegmentObx extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx {

    @Override
    public String[] getFields() {
        // The value type is dereferenced without a null check, unlike the abnormal flag and
        // probability, so it must be set before getFields is called.
        String[] fields = new String[]{
            String.valueOf(this.getId()), //01
            this.getValueType().getId(), //02
            this.getObservationId(), // 03
            this.getObservationSubId(), //04
            this.getObservationValue(), // 05
            this.getUnits(), // 06
            this.getReferenceRange(), // 07
            ((this.getAbnormalFlag() != null) ? this.getAbnormalFlag().getId() : null), //08
            ((this.getProbability() != null) ? String.valueOf(this.getProbability()) : null), //09
            this.getNatureAbnormalTest(), //10
            this.getObserveResultStatus() //11
        };

        return fields;
    }

}
