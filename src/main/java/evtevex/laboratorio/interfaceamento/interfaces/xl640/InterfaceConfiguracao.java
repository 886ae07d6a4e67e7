package evtevex.laboratorio.interfaceamento.interfaces.xl640;

/******************************************************************************
 ***   InterfaceConfiguracao
 ****************************************************************************
 *
 * Possibilita setar as configurações específicas para a interface.
 *
 ******************************************************************************/

public class InterfaceConfiguracao extends evtevex.laboratorio.interfaceamento.interfaces.response920.InterfaceConfiguracao { }
