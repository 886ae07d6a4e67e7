/*
 * Serialises a Vida S2800 result (OBX) into ordered field strings. The set id and probability are
 * written as text, and the value type and abnormal flag are written through their ids. The
 * abnormal flag and probability become null when unset.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas2800;

public class MessageSegmentObx extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx {
	@Override
	public String[] getFields() {
		return new String[]{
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
	}
}
