/*
 * Handles incoming BD modem records with the ASTM record machinery. Each record loses its final
 * character, its type identifier is read through ASTMStandard, and it goes to the matching
 * inherited trata handler. The listener given to setInterfaceBdModemListener is stored in the
 * inherited equip field.
 */
package evtevex.laboratorio.interfaceamento.padroes.bdmodem;

import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

public class BdModemRecordParser extends ASTMRecordParser {

	/**
	 * Assigns the inherited equip field, so the handlers reach this listener.
	 */
	public void setInterfaceBdModemListener(InterfaceBdModemListener equip){
		this.equip = equip;
	}

	/**
	 * An empty record makes substring throw before any dispatch takes place.
	 */
	@Override
	public void recordFound(String record) throws Exception {

		// remove ultimo caractere
		record = record.substring(0, record.length() - 1);
		// A null or unmatched type identifier falls through every branch and the record is dropped
		// silently.
		String record_type = ASTMStandard.getRecordTypeIdentifier(record);
		if (record_type != null) {
			if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
				// header record
				trataHeaderRecord(record);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
				// patient record
				trataPatientRecord(record);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
				// order record
				trataOrderRecord(record);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
				// result record
				trataResultRecord(record);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
				// comment record
				trataCommentRecord(record);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
				// request record
				trataRequestRecord(record);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
				// termination record
				trataTerminationRecord();
			}
		}
	}

}
