/*
 * Reuses InterfaceABXConfiguracao unchanged, adding no members.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra60;

import evtevex.laboratorio.interfaceamento.padroes.abx.InterfaceABXConfiguracao;

public class InterfaceConfiguracao extends InterfaceABXConfiguracao {
}
