/*
 * Keeps the Yumizen H500 factory behaviour for the H550 and changes only three things: the
 * interface object it creates, the help page path and the communication type value.
 */
package evtevex.laboratorio.interfaceamento.interfaces.yumizenh550;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.yumizenh500.InterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new YumizenH550(parent);
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/yumizenh550.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 0;
	}
	
} //end class InterfaceamentoFactory
