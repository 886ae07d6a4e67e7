/*
 * Lists an OBX observation result for the EB7600 as an ordered field array from the set id to the
 * result status. The value type must be set, since its id is read without a null check. The
 * abnormal flag and the probability fall back to null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eb7600;

public class MessageSegmentObx extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx {

	@Override
	public String[] getFields() {
		String[] fields = new String[] {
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
