/*
 * Factory that creates the CT300i interface and describes it to the framework: display name, help
 * page path and communication type code 3. Both requisition accessors return null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.ct300i;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public int getTipoComunicacao() {
        return 3;
    }

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new CT300i(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        // This display name differs from the "ct300i" that CT300i.getName returns.
        return "Wiener Lab - CT300i";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/ct300i.html";
    }
}
