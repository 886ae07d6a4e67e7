/*
 * Supplies the opTmize interface. It builds the OpTmize screen for a parent frame and reports the
 * display name, empty request send and return texts, a serial setup note and communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.optmize;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
		return new OpTmize(jFrame);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Coulter opTmize";
	}

	@Override
	public String getEnvioRequisicao() {
		return "";
	}

	@Override
	public String getRetornoRequisicao() {
		return "";
	}

	@Override
	public String getSerialInfo() {
		StringBuilder info = new StringBuilder("-Evtevex-\n");
		info.append("BaudRate: 9600\n");
		info.append("DataBits: 7\n");
		info.append("StopBits: 1\n");
		info.append("Paridade: Par (Even)\n");
		// The blank line separates the host-side serial settings from the analyzer-side cabling
		// notes.
		info.append("FlowControl: Software\n\n");
		info.append("-Coulter OpTmize-\n");
		info.append(" -Adaptador DB25 Crossover\n");
		info.append(" -Vertical Format\n");
		return info.toString();
	}

	@Override
	public int getTipoComunicacao() {
		return 0;
	}

}
