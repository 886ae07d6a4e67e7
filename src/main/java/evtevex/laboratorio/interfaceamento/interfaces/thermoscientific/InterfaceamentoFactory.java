/*
 * Creates the Thermo Scientific interface for a parent window and supplies its display name and
 * connection settings: no request-sending text, an empty return text, no serial details and
 * communication type 1.
 */
package evtevex.laboratorio.interfaceamento.interfaces.thermoscientific;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // Each call builds a new instance; nothing is cached.
        return new ThermoScientific(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Thermo Scientific MSQ PLUS/ITQ 700";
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
        return null;
    }

    @Override
    public int getTipoComunicacao() {
        return 1;
    }
}
