/*
 * Serializes OBX-1 to OBX-11 for GTS 1600. The set ID is the number assigned by
 * MessageOrrO02.addObx, and coded values are written by their ids.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gts1600;

public class MessageSegmentObx extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx {

	@Override
	public String[] getFields() {
		// The value type must be set before serializing, since its id is read without a null
		// check; abnormal flag and probability fall back to null.
		String fields[] = {
			(getId() + ""), // 1
			(getValueType().getId()), // 2
			getObservationId(), // 3
			getObservationSubId(), // 4
			getObservationValue(), // 5
			getUnits(), // 6
			getReferenceRange(), // 7
			(getAbnormalFlag() != null ? getAbnormalFlag().getId() : null), // 8
			(getProbability() != null ? getProbability() + "" : null), // 9
			getNatureAbnormalTest(), // 10
			getObserveResultStatus() // 11
		};
		return fields;
	}

}
