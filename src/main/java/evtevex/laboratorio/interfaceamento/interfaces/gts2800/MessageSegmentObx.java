/*
 * Lays out the GTS 2800 form of the HL7 OBX segment as an ordered array of field strings, starting
 * with the set id that MessageOrrO02.addObx assigns.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gts2800;

public class MessageSegmentObx extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx {

  @Override
  public String[] getFields()  {
    // The value type is read without a null check, so it must be set before fields are built; the
    // abnormal flag and probability become null when unset.
    String[] fields = {
        String.valueOf(getId()),
        getValueType().getId(),
        getObservationId(),
        getObservationSubId(),
        getObservationValue(),
        getUnits(),
        getReferenceRange(),
        getAbnormalFlag() != null ? getAbnormalFlag().getId() : null,
        getProbability() != null ? String.valueOf(getProbability()) : null,
        getNatureAbnormalTest(),
        getObserveResultStatus()
    };

    return fields;
  }
}
