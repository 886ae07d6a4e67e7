/*
 * Lists the OBR fields in a fixed positional order for this device. The set id comes first, and
 * every date-time field passes through a single shared mask.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bf6900;

import evtevex.util.Funcoes;

public class MessageSegmentObr extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr {

	/**
	 * This is used for the request, observation start and end, specimen receipt and result status
	 * times. Each null date stays null and is not formatted.
	 */
	private final static String MASCARA_DATA_HORA = "yyyyMMddHHmmss";
	
	@Override
	public String[] getFields() {
		
		// Each entry's index is its position in the output, so any reordering moves values between
		// fields.
		String[] fields = new String[] {
			String.valueOf(getId()),
			getPlacerOrderNumber(),
			getFilterOrderNumber(),
			getUniversalServiceId(),
			getPriority(),
			getRequestDateTime() != null ? Funcoes.formataData(MASCARA_DATA_HORA, getRequestDateTime()) : null,
			getObservationDateTime() != null ? Funcoes.formataData(MASCARA_DATA_HORA, getObservationDateTime()) : null,
			getObservationDateTimeEnd() != null ? Funcoes.formataData(MASCARA_DATA_HORA, getObservationDateTimeEnd()) : null,
			getCollectionVolume(),
			getCollectorIdentifier(),
			getSpecimenAction(),
			getDangerCode(),
			getRelevationClinicalInfo(),
			getSpecimenReceiveDateTime() != null ? Funcoes.formataData(MASCARA_DATA_HORA, getSpecimenReceiveDateTime()) : null,
			getSpecimenSource(),
			getOrderingProvider(),
			getOrderCallbackPhoneNumber(),
			getPlacerField1(),
			getPlacerField2(),
			getFillerField1(),
			getFillerField2(),
			getResultStatusDateTime() != null ? Funcoes.formataData(MASCARA_DATA_HORA, getResultStatusDateTime()) : null,
			getChargePractice(),
			getDiagnosticServSect(),
			getResultStatus(),
			getParentStatus(),
			getQuantityTiming()
		};
		
		return fields;
	}
}
