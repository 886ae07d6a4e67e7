package evtevex.laboratorio.interfaceamento.interfaces.envoy500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

/**
 * O Envoy 500 usa o mesmo protocolo do Targa 3000 Plus; só o nome muda.
 */
public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.targa3000plus.InterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
		return new Envoy500(jFrame);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Envoy 500";
	}
}
