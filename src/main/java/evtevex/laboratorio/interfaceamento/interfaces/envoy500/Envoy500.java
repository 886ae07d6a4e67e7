package evtevex.laboratorio.interfaceamento.interfaces.envoy500;

import evtevex.laboratorio.interfaceamento.interfaces.targa3000plus.Targa3000Plus;

import javax.swing.JFrame;

/**
 * O Envoy 500 usa o mesmo protocolo do Targa 3000 Plus; só o nome muda.
 */
public class Envoy500 extends Targa3000Plus {

	public Envoy500(JFrame parent) {
		super(parent);
	}

	@Override
	public String getName() {
		return "Envoy 500";
	}
}
