/*
 * Uses the Olympus configuration behavior unchanged for this analyzer.
 */
package evtevex.laboratorio.interfaceamento.interfaces.au400;

import evtevex.laboratorio.interfaceamento.padroes.olympus.InterfaceOlympusConfiguracao;

public class InterfaceConfiguracao extends InterfaceOlympusConfiguracao {

}
