/*
 * Registers the Advia 120 link with the interface framework. Each getInterfaceamento call builds a
 * new Advia120Serial on the given frame. The request, reply and serial-info getters return null,
 * and the communication type is 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120serial;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(final JFrame parent) {
        return new Advia120Serial(parent);
    }

    @Override public String getNomeInterfaceamento() {
        // Kept equal to the text Advia120Serial.getName returns.
        return "Bayer Advia 120";
    }

    @Override public String getRetornoRequisicao() {
        return null;
    }

    @Override public String getSerialInfo() {
        return null;
    }

    @Override public int getTipoComunicacao() {
        return 0;
    }
}
