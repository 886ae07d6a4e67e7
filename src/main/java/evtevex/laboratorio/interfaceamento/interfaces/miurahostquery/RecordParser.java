/*
 * Inherits all record parsing unchanged from the base Miura parser.
 */
package evtevex.laboratorio.interfaceamento.interfaces.miurahostquery;

public class RecordParser extends evtevex.laboratorio.interfaceamento.interfaces.miura.RecordParser {

}
