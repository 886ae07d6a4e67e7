/*
 * Empty subclass; record parsing is inherited unchanged from the parent's parser.
 */
package evtevex.laboratorio.interfaceamento.interfaces.architectci8200;

public class RecordParser extends evtevex.laboratorio.interfaceamento.interfaces.architectsr1000i.RecordParser {
}
