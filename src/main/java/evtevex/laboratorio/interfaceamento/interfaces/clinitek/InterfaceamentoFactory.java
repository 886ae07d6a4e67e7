/*
 * Registers the Clinitek equipment. It supplies a new Clinitek per call, the display name, the
 * help page and fixed communication settings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.clinitek;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new Clinitek(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Siemens Clinitek Status";
    }

    @Override
    public String getEnvioRequisicao() {
        // No request-send text is defined for this equipment.
        return "";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        // Classpath location of the help page for this equipment.
        return "/evtevex/laboratorio/interfaceamento/ajuda/clinitek.html";
    }

    @Override
    public int getTipoComunicacao() {
        // Communication type code 0 is reported.
        return 0;
    }

}
