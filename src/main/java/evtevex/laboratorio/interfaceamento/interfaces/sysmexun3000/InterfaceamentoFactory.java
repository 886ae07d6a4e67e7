/*
 * Factory that the interfacing framework uses to build the Sysmex UN 3000 interface and to
 * describe it by display name, help page resource and communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexun3000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
    public InterfaceamentoFactory() {
    
    }

    /**
     * Builds a new interface instance on every call.
     */
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new SysmexUn3000(parent);
    }

    public String getNomeInterfaceamento() {
        return SysmexUn3000.SYSMEX_UN_3000;
    }

    /**
     * No request templates are supplied for sending or returning; both methods return empty
     * strings.
     */
    public String getEnvioRequisicao() {
        return "";
    }

    public String getRetornoRequisicao() {
        return "";
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/sysmexun3000.html";
    }

	public int getTipoComunicacao() {
		return 9;
	}
}
