/*
 * Serializes one OBX result segment as a fixed-order field array, with the sequence id assigned by
 * addObx written first.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxcell500dvet;

public class MessageSegmentObx extends  evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx {
	
	@Override
	public String[] getFields() {
		// The value type is read without a null check, so it must be set before serialization; the
		// abnormal flag and probability become null when absent.
		String[] fields = new String[] { 
				String.valueOf(getId()),
				getValueType().getId(),				
				getObservationId(),
				getObservationSubId(),
				getObservationValue(),				
				getUnits(),
				getReferenceRange(),
				getAbnormalFlag() != null ?  getAbnormalFlag().getId() : null,
				getProbability() != null ? String.valueOf(getProbability()) : null,
				getNatureAbnormalTest(),				
				getObserveResultStatus() };
		return fields;
	}
	
}
