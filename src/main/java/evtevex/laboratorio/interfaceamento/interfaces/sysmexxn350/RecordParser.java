package evtevex.laboratorio.interfaceamento.interfaces.sysmexxn350;

import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;

/**
 * O XN350 manda os records como o XN550.
 */
public class RecordParser extends evtevex.laboratorio.interfaceamento.interfaces.sysmexxn550.RecordParser {

    public RecordParser(InterfaceASTMListener equip) {
        super(equip);
    }
}
