/*
 * Plugs the Beckman UniCel DxI into the interfacing framework. It builds a UniCelDxI bound to the
 * given window and reports the instrument's display name and help page path. It also gives fixed
 * answers for request sending, request return and communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uniceldxi;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
	return new UniCelDxI(jFrame);
    }

    public String getNomeInterfaceamento() {
	return "Beckman UniCel DxI";
    }

    public String getEnvioRequisicao() {
	return null;
    }

    public String getRetornoRequisicao() {
	return "";
    }

    public String getSerialInfo() {
	return "/evtevex/laboratorio/interfaceamento/interfaces/uniceldxl/ajuda/ajuda.html";
    }

    public int getTipoComunicacao() {
	return 0;
    }
}
