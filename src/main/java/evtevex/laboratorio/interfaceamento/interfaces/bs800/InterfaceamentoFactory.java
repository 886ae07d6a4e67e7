package evtevex.laboratorio.interfaceamento.interfaces.bs800;

/**
 * Inherits the BS 600 setup; only the name and help page differ.
 */
public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.bs600.InterfaceamentoFactory {

	public String getNomeInterfaceamento() {
		return "BS 800";
	}

	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/bs800.html";
	}

}
