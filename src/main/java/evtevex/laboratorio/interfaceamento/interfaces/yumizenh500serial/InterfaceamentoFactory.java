/*
 * Supplies the serial variant of the Yumizen H500. It creates a YumizenH500Serial bound to the
 * parent window, gives the display name and the help page path, and reports communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.yumizenh500serial;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.yumizenh500.InterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new YumizenH500Serial(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Yumizen H500 Serial";
	}

	@Override
	public int getTipoComunicacao() {
		return 0;
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/yumizenh500Serial.html";
	}

} //end class InterfaceamentoFactory
