/*
 * Overrides the generic HL7 OBR segment to list its field values in order for the EB7600, from the
 * set id to the principal result interpreter. Each date field is formatted as yyyyMMddHHmmss and
 * left null when unset. Every other value passes through unchanged.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eb7600;

import evtevex.util.Funcoes;

public class MessageSegmentObr extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr {

	@Override
	public String[] getFields() {
		// Each entry's position fixes which OBR field it fills, so adding or dropping one shifts
		// every later field. The set id is always converted to text with String.valueOf, while
		// unset dates stay null.
		String[] fields = new String[] {
			String.valueOf(getId()),
			getPlacerOrderNumber(),
			getFilterOrderNumber(),
			getUniversalServiceId(),
			getPriority(),
			getRequestDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getRequestDateTime()) : null,
			getObservationDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getObservationDateTime()) : null,
			getObservationDateTimeEnd() != null ? Funcoes.formataData("yyyyMMddHHmmss", getObservationDateTimeEnd()) : null,
			getCollectionVolume(),
			getCollectorIdentifier(),
			getSpecimenAction(),
			getDangerCode(),
			getRelevationClinicalInfo(),
			getSpecimenReceiveDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getSpecimenReceiveDateTime()) : null,
			getSpecimenSource(),
			getOrderingProvider(),
			getOrderCallbackPhoneNumber(),
			getPlacerField1(),
			getPlacerField2(),
			getFillerField1(),
			getFillerField2(),
			getResultStatusDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getResultStatusDateTime()) : null,
			getChargePractice(),
			getDiagnosticServSect(),
			getResultStatus(),
			getParentStatus(),
			getQuantityTiming(),
			getResultCopiesTo(),
			getParent(),
			getTransportationMode(),
			getReasonForStudy(),
			getPrincipalResultInterpreter()
		};
		
		return fields;
	}

}
