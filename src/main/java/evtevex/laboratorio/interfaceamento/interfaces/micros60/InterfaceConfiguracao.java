/*
 * Adds nothing of its own; all configuration comes from the ABX base class.
 */
package evtevex.laboratorio.interfaceamento.interfaces.micros60;

import evtevex.laboratorio.interfaceamento.padroes.abx.InterfaceABXConfiguracao;

public class InterfaceConfiguracao
    extends InterfaceABXConfiguracao {

}
