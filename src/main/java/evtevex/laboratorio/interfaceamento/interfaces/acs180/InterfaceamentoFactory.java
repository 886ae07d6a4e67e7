/*
 * Implements the factory contract for the ACS: 180. getInterfaceamento builds an ACS180 on the
 * given frame, and the returned name matches ACS180.getName. The communication type is 0, and the
 * request send and return texts are both null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.acs180;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {


    @Override
    public int getTipoComunicacao() {
        return 0;
    }

    @Override
    public String getSerialInfo() {
        return "Falta transcrever";
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new ACS180(parent);
    }

    @Override
    public String getNomeInterfaceamento() {

        return "ACS: 180";
    }

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }


}
