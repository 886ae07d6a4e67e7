/*
 * Registers the SX 140 interface: it builds an SX140 bound to the given frame, names it "SX 140",
 * points to its bundled HTML help page and reports communication type 6, with empty request send
 * and return strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sx140;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new SX140(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "SX 140";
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
        return "/evtevex/laboratorio/interfaceamento/interfaces/sx140/sx140.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 6;
    }
}
