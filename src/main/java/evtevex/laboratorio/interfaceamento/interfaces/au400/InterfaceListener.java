/*
 * Uses the Olympus listener behavior unchanged for this analyzer.
 */
package evtevex.laboratorio.interfaceamento.interfaces.au400;

import evtevex.laboratorio.interfaceamento.padroes.olympus.InterfaceOlympusListener;

public class InterfaceListener extends InterfaceOlympusListener {

}
