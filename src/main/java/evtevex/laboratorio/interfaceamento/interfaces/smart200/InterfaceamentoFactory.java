/*
 * Smart 200 factory: reuses the Smart Prime factory, changing only the display name and help page
 * resource path.
 */
package evtevex.laboratorio.interfaceamento.interfaces.smart200;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.smartprime.InterfaceamentoFactory {

	@Override
	public String getNomeInterfaceamento() {
		return "Smart 200";
	}
	
	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/smart200.html";
	}

}
