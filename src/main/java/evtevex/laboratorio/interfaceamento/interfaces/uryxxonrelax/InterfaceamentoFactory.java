package evtevex.laboratorio.interfaceamento.interfaces.uryxxonrelax;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Registers the second analyzer with the framework. It creates a UrixxonRelax bound to the given
 * window and reports the interfacing name, empty request strings and communication type 0. It also
 * returns a text sheet of serial settings and cable wiring for whoever installs the link.
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new UrixxonRelax(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Urixxon Relax";
    }

    @Override
    public String getEnvioRequisicao() {
        return "";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {

        // Text only: the baud rate, framing and DB9 pin pairs 2-2, 3-3 and 5-5 are shown to the
        // user, and nothing here configures the port.
        StringBuilder info = new StringBuilder("-Evtevex-\n");

        info.append("BaudRate: 19200\n");
        info.append("DataBits: 8\n");
        info.append("StopBits: 1\n");
        info.append("Paridade: Nenhuma\n");
        info.append("FlowControl: Software\n\n");
        info.append("-Cabo-\n");
        info.append("Evtevex (DB9 - Fêmea) - Urixxon (DB9 - Macho) -\n");
        info.append("2 - 2\n");
        info.append("3 - 3\n");
        info.append("5 - 5\n");
        info.append("suporte - fornecedor - 00-0000-0000 / 00-0000-0001\n");

        return info.toString();
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
