/*
 * Fills the framework's factory contract for the Sysmex CA-500 with a driver bound to the given
 * window, a display name, a help page path and a communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexca500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

//####################################################################################
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	//====================================================================================
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		// Each call builds a fresh SysmexCA500, so a caller that needs one shared instance must
		// keep it itself.
		return new SysmexCA500(parent);
	}
	//====================================================================================
	public String getNomeInterfaceamento() {
		return "Sysmex CA-500";
	}
	//====================================================================================
	@Deprecated
	public String getEnvioRequisicao() {
		// Deprecated and fixed to null, as is the return-request method below it, so callers get
		// no text from either.
		return null;
	}
	//====================================================================================
	@Deprecated
	public String getRetornoRequisicao() {
		return null;
	}
	//====================================================================================
	public String getSerialInfo() {
		// Path of the help page for this device, written from the classpath root.
		return "/evtevex/laboratorio/interfaceamento/ajuda/sysmexca500.html";
	}
	//====================================================================================
	public int getTipoComunicacao() {
		// Fixed at 0 for this device.
		return 0;
	}
	//====================================================================================
}
