/*
 * Configuration type for this package that adds nothing to InterfaceamentoConfiguracao.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dxh560;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
}
