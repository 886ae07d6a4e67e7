/*
 * Parses records exactly as the Gem Premier 3500 parser does.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gempremier3500serial;

public class RecordParser extends evtevex.laboratorio.interfaceamento.interfaces.gempremier3500.RecordParser
{


}
