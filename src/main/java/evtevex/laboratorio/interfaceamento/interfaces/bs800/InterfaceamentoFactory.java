package evtevex.laboratorio.interfaceamento.interfaces.bs800;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

/**
 * Inherits the BS 600 setup; only the screen, the name and help page differ.
 */
public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.bs600.InterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new BS800(parent);
	}

	public String getNomeInterfaceamento() {
		return "BS 800";
	}

	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/bs800.html";
	}

}
