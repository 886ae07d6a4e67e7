/*
 * HL7 record parser that adds nothing to its base, so all parsing is inherited.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs200.remover;

import evtevex.laboratorio.interfaceamento.padroes.hl7.remover.HL7RecordParser;

public class RecordParser extends HL7RecordParser {

	public RecordParser() {
	}
}
