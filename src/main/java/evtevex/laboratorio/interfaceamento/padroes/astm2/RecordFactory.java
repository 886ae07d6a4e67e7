/*
 * Maps each RecordType to a new instance of its matching record class, returning a fresh object on
 * every call.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2;

import evtevex.laboratorio.interfaceamento.padroes.astm2.records.Comment;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.MessageHeader;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.MessageTerminator;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.PatientInformation;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.RequestInformation;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.Result;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.TestOrder;

public class RecordFactory {
	
	/**
	 * A type not covered by a case falls through to return null, so callers must check the result.
	 * A null type argument makes the enum switch throw a NullPointerException.
	 */
	public Record create(RecordType type) {
		switch (type) {
		case MESSAGE_HEADER:
			return new MessageHeader();
		
		case MESSAGE_TERMINATOR:
			return new MessageTerminator();

		case PATIENT_INFORMATION:
			return new PatientInformation();
			
		case REQUEST_INFORMATION:
			return new RequestInformation();

		case RESULT:
			return new Result();
		
		case COMMET:
			return new Comment();

		case TEST_ORDER:
			return new TestOrder();
			
		}
		return null;
		
	}
}
