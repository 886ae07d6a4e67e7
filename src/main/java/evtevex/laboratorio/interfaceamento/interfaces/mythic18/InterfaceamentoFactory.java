package evtevex.laboratorio.interfaceamento.interfaces.mythic18;

/**
 * Construtor do interfaceamento Mythic 18.
 * 
 * @see evtevex.laboratorio.interfaceamento.interfaces.mythic18.Mythic18
 *
 */
public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.mythic22.InterfaceamentoFactory
{
	
}
