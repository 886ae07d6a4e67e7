/*
 * Extends the envoy500 factory, overriding only the interface name and the classpath path of the
 * serial help page.
 */
package evtevex.laboratorio.interfaceamento.interfaces.envoy500mais;

public class InterfaceamentoFactory extends  evtevex.laboratorio.interfaceamento.interfaces.envoy500.InterfaceamentoFactory {
	@Override
	public String getNomeInterfaceamento() {
		return "Envoy 500+";
	}
	
	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/envoy500+.html";
	}

}
