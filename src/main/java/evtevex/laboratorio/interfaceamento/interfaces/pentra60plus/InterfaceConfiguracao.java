/*
 * Configuration type that adds nothing and inherits all of InterfaceABXConfiguracao.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra60plus;

import evtevex.laboratorio.interfaceamento.padroes.abx.InterfaceABXConfiguracao;

public class InterfaceConfiguracao extends InterfaceABXConfiguracao {

}
