/*
 * Factory the interfacing framework queries for this equipment: it builds the interfacing object
 * for a given parent frame and supplies the interface name shown to users, a bundled HTML help
 * resource path, communication type 1, and empty request send and return texts.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getEnvioRequisicao() {
        return "";
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new BioSystemsA15(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "BioSystems A15";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/biosystemsa25.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 1;
    }

}
