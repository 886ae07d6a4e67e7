package evtevex.laboratorio.interfaceamento.interfaces.envoy500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

/**
 * O Envoy 500 usa o mesmo protocolo do Targa 3000 Plus.
 */
public class AbaNaoEnviados extends evtevex.laboratorio.interfaceamento.interfaces.targa3000plus.AbaNaoEnviados {

	public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}
}
