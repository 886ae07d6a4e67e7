/*
 * Registers this analyzer's interface: getInterfaceamento builds an UnicelDxh800 bound to the
 * given frame, and the other methods return its display name, request strings, help page resource
 * and communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uniceldxh800;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

   @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new UnicelDxh800(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Beckman UniCel Dxh 800";
    }

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }


    @Override
    public String getSerialInfo() {
        // Classpath location of the HTML help page shown for this interface.
        return "/evtevex/laboratorio/interfaceamento/ajuda/uniceldxh800.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
}
