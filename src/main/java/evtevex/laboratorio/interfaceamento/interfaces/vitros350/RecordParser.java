/*
 * Vitros 350 parser that adds nothing to the Vitros 250 parser, including its trocaAlternativo
 * mapping.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros350;

import evtevex.laboratorio.interfaceamento.padroes.kermit.InterfaceKermitListener;

public class RecordParser extends evtevex.laboratorio.interfaceamento.interfaces.vitros250.RecordParser {

	public RecordParser(InterfaceKermitListener equip) {
		super(equip);
		
	}

}
