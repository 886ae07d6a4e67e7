/*
 * Wires a plain HL7 record parser to this listener in both directions, then caps patient names at
 * 15 characters; no error text is translated.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs200.remover;

import evtevex.laboratorio.interfaceamento.padroes.hl7.remover.InterfaceHL7Listener;

public class InterfaceListener extends InterfaceHL7Listener {

	public InterfaceListener() {
		RecordParser record = new RecordParser();
		record.setInterfaceHL7Listener(this);
		super.setHL7RecordParser(record);
		MAX_PATIENT_NAME_CHARS = 15;
	}

	public String getErroTraduzido(String erro) {
		return null;
	}
}
