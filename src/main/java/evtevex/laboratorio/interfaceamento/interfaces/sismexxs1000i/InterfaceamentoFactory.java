/*
 * Registers the Sysmex XS1000i with the interfacing framework. It names the equipment, creates its
 * SismexXS1000i screen for a parent window and gives the path of its HTML help page.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sismexxs1000i;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getEnvioRequisicao() {
        // Both request texts are null for this equipment, while the Selectra XL factory returns
        // empty text instead.
        return null;
    }

    @Override  
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new SismexXS1000i(parent);
    }

    @Override  
    public String getNomeInterfaceamento() {
        return "Sysmex XS1000i";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/sysmexxs1000i.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }

}
