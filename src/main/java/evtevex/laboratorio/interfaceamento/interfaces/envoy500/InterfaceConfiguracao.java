package evtevex.laboratorio.interfaceamento.interfaces.envoy500;

/**
 * O Envoy 500 usa o mesmo protocolo do Targa 3000 Plus.
 */
public class InterfaceConfiguracao extends evtevex.laboratorio.interfaceamento.interfaces.targa3000plus.InterfaceConfiguracao {
}
