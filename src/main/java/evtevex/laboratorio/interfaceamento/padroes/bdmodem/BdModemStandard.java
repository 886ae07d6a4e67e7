/*
 * Builds default outgoing records as pipe-delimited strings, each ending with the inherited CR
 * except the termination record. Null arguments become empty fields.
 */
package evtevex.laboratorio.interfaceamento.padroes.bdmodem;

import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

public class BdModemStandard extends ASTMStandard {

	public static String getDefaultHeaderRecord(String delimiters){
		StringBuilder record = new StringBuilder("H|");
		// With null delimiters the result is just "H|" followed by CR.
		record.append(delimiters == null ? "" : delimiters).append(CR);

		return record.toString();
	}

	/**
	 * Surname comes before the name, separated by a caret; a null name drops the caret too. For
	 * sequence 1, pid "7", name "A" and surname "B" the record starts "P|1||7||B^A".
	 */
	public static String getDefaultPatientRecord(int patient_sequence, String laboratory_pid, String pac_nome, String pac_sobrenome){
		StringBuilder record = new StringBuilder("P|");
		record.append(patient_sequence).append("||");
		record.append(laboratory_pid == null ? "" : laboratory_pid).append("||");
		record.append(pac_sobrenome == null ? "" : pac_sobrenome);
		record.append(pac_nome == null ? "" : "^" + pac_nome);
		// A fixed run of empty fields ends with the literal UTI.
		record.append("|||||||||||||||||||||||||||UTI").append(CR);


		return record.toString();
	}

	/**
	 * For sequence 1 and sample "S1" the result is "O|1|S1|||^^^S1" plus CR, so the sample id
	 * fills both the specimen field and the fourth component of the next field.
	 */
	public static String getDefaultOrderRecord(int order_sequence, String sample_id){
		StringBuilder record = new StringBuilder("O|");
		record.append(order_sequence).append("|");
		record.append(sample_id == null ? "" : sample_id).append("||");
		record.append("|");
		record.append("^^^").append(sample_id == null ? "" : sample_id);
		record.append(CR);
		return record.toString();
	}

	public static String getDefaultTerminationRecord(){
		// Unlike the other builders, no CR is appended.
		StringBuilder record = new StringBuilder("L|1");
		return record.toString();
	}

}
