/*
 * Registers the ACL Elite interfacing for selection: the factory creates an AclElite bound to the
 * given frame, returns the same display name AclElite reports, and points to a bundled HTML help
 * page on the classpath.
 */
package evtevex.laboratorio.interfaceamento.interfaces.aclelite;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        // A new instance is built on each call.
        return new  AclElite(jFrame);
    }

    @Override
    public String getNomeInterfaceamento(){
        return "ACL Elite";
    }

    @Override
    public String getEnvioRequisicao(){
        return null;
    }

    @Override
    public String getRetornoRequisicao(){
        return "";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/interfaces/aclelite/ajuda/ajuda.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
