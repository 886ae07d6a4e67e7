package evtevex.laboratorio.interfaceamento.interfaces.uryxxon;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;

/**
 * Configuration of the Uryxxon interface: the base variables apply unchanged here.
 */
public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

}
