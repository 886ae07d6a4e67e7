/*
 * Serializes the OBR observation request for this device as a positional field array, formatting
 * its date-time values as text and passing the other getters' values through unchanged.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount510;

import evtevex.util.Funcoes;

public class MessageSegmentObr extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr {

	@Override
	public String[] getFields() {

		// Holds 32 values in field order: element 0 is the set-id (OBR-1) and element 31 the
		// principal result interpreter, so element k is OBR-(k+1). The set-id goes through
		// String.valueOf and is never null. Each of the five date-time fields is formatted with
		// yyyyMMddHHmmss only when set, and is null otherwise.
		String[] fields = { // OBR-1
				String.valueOf(getId()), // OBR-2
				getPlacerOrderNumber(), // OBR-3
				getFilterOrderNumber(), // OBR-4
				getUniversalServiceId(), // OBR-5
				getPriority(), // OBR-6
				getRequestDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getRequestDateTime()) : null, // OBR-7
				getObservationDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getObservationDateTime())
						: null, // OBR-8
				getObservationDateTimeEnd() != null ? Funcoes.formataData("yyyyMMddHHmmss", getObservationDateTimeEnd())
						: null, // OBR-9
				getCollectionVolume(), // OBR-10
				getCollectorIdentifier(), // OBR-11
				getSpecimenAction(), // OBR-12
				getDangerCode(), // OBR-13
				getRelevationClinicalInfo(), // OBR-14
				getSpecimenReceiveDateTime() != null
						? Funcoes.formataData("yyyyMMddHHmmss", getSpecimenReceiveDateTime()) : null, // OBR-15
				getSpecimenSource(), // OBR-16
				getOrderingProvider(), // OBR-17
				getOrderCallbackPhoneNumber(), // OBR-18
				getPlacerField1(), // OBR-19
				getPlacerField2(), // OBR-20
				getFillerField1(), // OBR-21
				getFillerField2(), // OBR-22
				getResultStatusDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getResultStatusDateTime())
						: null, // OBR-23
				getChargePractice(), // OBR-24
				getDiagnosticServSect(), // OBR-25
				getResultStatus(), // OBR-26
				getParentStatus(), // OBR-27
				getQuantityTiming(), // OBR-28
				getResultCopiesTo(), // OBR-29
				getParent(), // OBR-30
				getTransportationMode(), // OBR-31
				getReasonForStudy(), // OBR-32
				getPrincipalResultInterpreter() // OBR-33
		};

		return fields;
	}

}
