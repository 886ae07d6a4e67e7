/*
 * Describes the Coulter T660 interface to the framework and creates it on request. A static block
 * fills in every constant once. The serial info is inline text giving the port settings and
 * cabling, not a resource path. The request and return messages are empty strings rather than
 * null, and the communication type is fixed.
 */
package evtevex.laboratorio.interfaceamento.interfaces.t660;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    private static final String NOME;

    private static final String SERIAL_INFO;

    private static final String MENSAGEM_ENVIO;

    private static final String MENSAGEM_RETORNO;

    static {
        // Shown to the user as setup text: 9600 baud, 7 data bits, 1 stop bit, even parity and
        // software flow control, with a crossover DB25 adapter and vertical format on the analyser
        // side.
        SERIAL_INFO = "-Evtevex-" + "\n" + "BaudRate: 9600" + "\n" +
                      "DataBits: 7" + "\n" + "StopBits: 1" + "\n" +
                      "Paridade: Par (Even)" + "\n" + "FlowControl: Software" + "\n"
                      + "\n" + "-Coulter T660-" + "\n" +
                      " -Adaptador DB25 Crossover" + "\n"
                      + " -Vertical Format" + "\n";
        NOME = "Coulter T660";
        // Empty rather than null, so callers get "" from both message getters.
        MENSAGEM_ENVIO = "";
        MENSAGEM_RETORNO = "";
    }

    @Override
    public String getEnvioRequisicao() {
        return MENSAGEM_ENVIO;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame pai) {
        // Each call returns a new T660 on the given parent frame.
        return new T660(pai);
    }

    @Override
    public String getNomeInterfaceamento() {
        return NOME;
    }

    @Override
    public String getRetornoRequisicao() {
        return MENSAGEM_RETORNO;
    }

    @Override
    public String getSerialInfo() {
        return SERIAL_INFO;
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
