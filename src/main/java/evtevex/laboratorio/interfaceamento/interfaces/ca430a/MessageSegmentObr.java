/*
 * Converts an HL7 OBR order segment between the inherited model and string arrays, with dd/MM/yyyy
 * HH:mm:ss for dates. getFields writes the fields in segment order starting with the id. setFields
 * reads the id from index 1, so the array it takes is shifted one place from the one getFields
 * returns. setFields fills fields in nested steps, and each step reads further only when the array
 * is long enough.
 */
package evtevex.laboratorio.interfaceamento.interfaces.ca430a;

import evtevex.util.Funcoes;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageSegmentObr extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr {
	private static final String MASCARA_DATA_HORA = "dd/MM/yyyy HH:mm:ss";
	@Override
	public String[] getFields() {
		// Null dates become null entries rather than formatted text.
		return new String[]{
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
	}

	@Override
	public void setFields(String[] fields) {
		// The specimen receive date is parsed before anything else; the catch turns both
		// unparseable text and an array too short to have index 14 into null.
		Date specimentReceiveDateTime = null;
		try {
			specimentReceiveDateTime = new SimpleDateFormat(MASCARA_DATA_HORA).parse(fields[14]);
		} catch (Exception e) {
			specimentReceiveDateTime = null;
		}
		// A non-numeric id leaves the inherited id unchanged.
		if(Funcoes.isNumeric(fields[1]))
			setId(Integer.parseInt(fields[1]));
		// Indices 2 to 4 are read unconditionally, so at least five entries are required.
		setPlacerOrderNumber(fields[2]);
		setFilterOrderNumber(fields[3]);
		setUniversalServiceId(fields[4]);
		
		// Once past index 5, every index up to 18 is read, so a longer segment needs at least 19
		// entries.
		if(fields.length > 5) {
			setPriority(fields[5]);
			// Dates that are empty or shorter than 14 characters are stored as null instead of
			// being parsed.
			setRequestDateTime(fields[6].isEmpty() ? null : fields[6].length() < 14 ? null : Funcoes.getData(MASCARA_DATA_HORA, fields[6]));
			setObservationDateTime(fields[7].isEmpty() ? null : fields[7].length() < 14 ? null : Funcoes.getData(MASCARA_DATA_HORA, fields[7]));
			setObservationDateTimeEnd(fields[8].isEmpty() ? null : fields[8].length() < 14 ? null : Funcoes.getData(MASCARA_DATA_HORA, fields[8]));
			setCollectionVolume(fields[9]);
			setCollectorIdentifier(fields[10]);
			setSpecimenAction(fields[11]);
			setDangerCode(fields[12]);
			setRelevationClinicalInfo(fields[13]);
			setSpecimenReceiveDateTime(specimentReceiveDateTime);
			setSpecimenSource(fields[15]);
			setOrderingProvider(fields[16]);
			setOrderCallbackPhoneNumber(fields[17]);
			setPlacerField1(fields[18]);
			if(fields.length > 19) {
				setPlacerField2(fields[19]);
				setFillerField1(fields[20]);
				if(fields.length > 21) {
					setFillerField2(fields[21]);
					if(fields.length > 22) {
						// Unlike the earlier dates, this one has no length check before parsing.
						setResultStatusDateTime(fields[22].isEmpty() ? null : Funcoes.getData(MASCARA_DATA_HORA, fields[22]));
						setChargePractice(fields[23]);
						setDiagnosticServSect(fields[24]);
						// This step reads up to index 28, so it needs 29 entries; the parent at
						// index 29 is optional.
						if(fields.length > 25) {
							setResultStatus(fields[25]);
							setParentStatus(fields[26]);
							setQuantityTiming(fields[27]);
							setResultCopiesTo(fields[28]);
							if(fields.length > 29) setParent(fields[29]);
						}
						if(fields.length > 30) {
							setTransportationMode(fields[30]);
							setReasonForStudy(fields[31]);
							setPrincipalResultInterpreter(fields[32]);
						}
						if(fields.length > 33) {
							setAssistantResultInterpreter(fields[33]);
							setTechician(fields[34]);
							setTranscriptionist(fields[35]);
							setScheduledDateTime(fields[36].isEmpty() ? null : Funcoes.getData(MASCARA_DATA_HORA, fields[36]));
							// A non-empty count that is not an integer makes Integer.parseInt
							// throw NumberFormatException.
							setNumberSamplesContainers(fields[37].isEmpty() ? null : Integer.valueOf(Integer.parseInt(fields[37])));
							if(fields.length > 38) {
								setTransportLogisticsCollectedSample(fields[38]);
								setCollectorsComment(fields[39]);
								setTransportArrangementResponsibility(fields[40]);
								setTransportArranged(fields[41]);
								setEscortRequired(fields[42]);
								setPlannedPatientTransportComment(fields[43]);
								setOrderingFacilityName(fields[44]);
								setOrderingFacilityAddress(fields[45]);
								setOrderingFacilityPhoneNumber(fields[46]);
								if(fields.length >= 48) setOrderingProviderAddress(fields[47]);
							}
						}
					}
				}
			}
		}
	}
}
