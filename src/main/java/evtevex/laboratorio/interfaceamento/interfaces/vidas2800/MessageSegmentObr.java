/*
 * Serialises the Vida S2800 observation request (OBR) into its ordered field strings, which
 * callers write out as the segment body.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas2800;

import evtevex.util.Funcoes;

public class MessageSegmentObr extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr {
	@Override
	public String[] getFields() {
		// The set id is converted with String.valueOf, so that entry is never null. The request,
		// observation start and end, specimen receipt and result status date-times use the
		// 14-digit yyyyMMddHHmmss format, or null when unset. Every other field passes through
		// unchanged, using the getters as named.
		return new String[]{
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
	}
}
