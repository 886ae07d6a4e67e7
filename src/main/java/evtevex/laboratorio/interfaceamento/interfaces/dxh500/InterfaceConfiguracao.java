/*
 * Configuration type adding nothing beyond InterfaceamentoConfiguracao.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dxh500;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
}
