package evtevex.laboratorio.interfaceamento.interfaces.mythic18;

/**
 * Listener dos resultados do Mythic 18.
 * 
 * Modelo: ORPHEE MYTHIC 18.
 *
 */
public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.mythic22.InterfaceListener
{
	
}
