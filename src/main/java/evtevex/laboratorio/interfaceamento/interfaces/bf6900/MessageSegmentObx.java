/*
 * Lists the OBX fields in order, starting with the set id that MessageOrrO02.addObx assigns.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bf6900;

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
