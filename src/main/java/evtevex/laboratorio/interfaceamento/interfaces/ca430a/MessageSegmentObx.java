/*
 * Converts an HL7 OBX result segment between the inherited model and string arrays, with
 * dd/MM/yyyy HH:mm:ss dates. getFields emits the id, the value type id and the remaining fields in
 * segment order, turning null dates, flags and numbers into null entries. setFields checks the
 * array length before each index, so a short segment sets the early missing fields to null and
 * skips the later ones.
 */
package evtevex.laboratorio.interfaceamento.interfaces.ca430a;

import evtevex.util.Funcoes;

public class MessageSegmentObx extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx {
	private static final String MASCARA_DATA_HORA = "dd/MM/yyyy HH:mm:ss";
	@Override
	public String[] getFields() {
		String[] obx = {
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
		        getObserveResultStatus(),
		        getDateLastObserveNormalValues() != null ? Funcoes.formataData(MASCARA_DATA_HORA, getDateLastObserveNormalValues()) : null,
		        getUserDefinedAccessChecks() != null ? String.valueOf(getUserDefinedAccessChecks()) : null,
		        getDateObservation() != null ? Funcoes.formataData(MASCARA_DATA_HORA, getDateObservation()) : null,
		        getProducerId(),
		        getResponsibleObserver(),
		        getObservationMethod()
		};
		return obx;
	}

	@Override
	public void setFields(String[] fields) {
		// A non-numeric id at index 1 makes Integer.valueOf throw NumberFormatException.
		setId(fields.length > 1 ? Integer.valueOf(fields[1]) : null);
		setValueType(fields.length > 2 ? ValueType.getValueById(fields[2]) : null);
		setObservationId(fields.length > 3 ? fields[3] : null);
		setObservationSubId(fields.length > 4 ? fields[4] : null);
		setObservationValue(fields.length > 5 ? fields[5] : null);
		setUnits(fields.length > 6 ? fields[6] : null);
		setReferenceRange(fields.length > 7 ? fields[7] : null);
		// An empty abnormal flag is stored as null rather than looked up.
		setAbnormalFlag(fields.length > 8 ? (fields[8].isEmpty() ? null : AbnormalFlag.getValueById(fields[8])) : null);
		
		// Probability is set only when Funcoes.isNumeric accepts index 9; otherwise the inherited
		// value stays.
		if (fields.length > 9 && Funcoes.isNumeric(fields[9]))
			setProbability(fields.length > 9 ? ((!fields[9].isEmpty()) ? Integer.valueOf(fields[9]) : null) : null);
		setNatureAbnormalTest(fields.length > 10 ? fields[10] : null);
		setObserveResultStatus(fields.length > 11 ? fields[11] : null);
		
		if(fields.length > 12) {
			 // Dates that Funcoes.verificaDataHora rejects are stored as null instead of failing
			 // to parse.
			 setDateLastObserveNormalValues(fields[12].isEmpty() ? null : Funcoes.verificaDataHora(fields[12]) ? Funcoes.getData(MASCARA_DATA_HORA, fields[12]) : null );
			if(fields.length > 13) {
				if(Funcoes.isNumeric(fields[13])) {
					// A decimal comma becomes a dot so Float.valueOf can parse it; for example,
					// 1,5 becomes 1.5. The change is written back into the caller's array.
					if ((!fields[13].isEmpty())&&(fields[13].contains(",")))
						fields[13] = fields[13].replaceAll(",", ".");
					Float userDefinedAccessChecks = fields[13].isEmpty() ? null : Float.valueOf(fields[13]);
					setUserDefinedAccessChecks(userDefinedAccessChecks);
				}
				if(fields.length > 14) {
					setDateObservation(fields[14].isEmpty() ? null : Funcoes.verificaDataHora(fields[14]) ? Funcoes.getData(MASCARA_DATA_HORA, fields[14]) : null );
					if(fields.length > 15) {
						setProducerId(fields[15]);
						if(fields.length > 16) {
							setResponsibleObserver(fields[16]);
							if(fields.length > 17)
								setObservationMethod(fields[17]);
						}
					}
				}
			}
		}
	}
}
