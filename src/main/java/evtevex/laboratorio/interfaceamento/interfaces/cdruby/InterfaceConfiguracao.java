/*
 * Adds no members to InterfaceamentoConfiguracao; it only gives this package its own configuration
 * type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cdruby;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
    
}
