/*
 * Reuses the Yumizen H500 record parser unchanged for the serial variant.
 */
package evtevex.laboratorio.interfaceamento.interfaces.yumizenh500serial;

public class RecordParser extends evtevex.laboratorio.interfaceamento.interfaces.yumizenh500.RecordParser {
} //end class RecordParser
