package evtevex.laboratorio.interfaceamento.interfaces.xl640;

import evtevex.laboratorio.interfaceamento.interfaces.response920Socket.Response920Socket;

import javax.swing.JFrame;

/**
 * Classe que representa a interface com o analisador XL-640.
 *
 */
public class Xl640 extends Response920Socket {

    public Xl640(final JFrame parent) {
        super(parent);
    }

    /**
     * Matches the label returned by getNomeInterfaceamento in this package's factory.
     */
    @Override
    public String getName() {
        return "XL 640";
    }

}
