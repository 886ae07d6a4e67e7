/*
 * Reuses ASTMRecordParser's record handling as is, adding no behavior of its own.
 */
package evtevex.laboratorio.interfaceamento.interfaces.liaisonxl;

import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;

public class RecordParser extends ASTMRecordParser {
}
