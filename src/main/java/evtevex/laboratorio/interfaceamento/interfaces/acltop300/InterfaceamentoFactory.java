/*
 * Factory that creates the ACL Top 300 interface for the given frame. It also reports the
 * interface's name, communication type 3 and a help resource path inside the aclelite package.
 */
package evtevex.laboratorio.interfaceamento.interfaces.acltop300;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
    public InterfaceamentoFactory() {
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new AclTop300(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "ACL Top 300";
    }

    /**
     * No request-sending value (null), while the return value is an empty string.
     */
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
        return "/evtevex/laboratorio/interfaceamento/interfaces/aclelite/ajuda/ajuda.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }

}
