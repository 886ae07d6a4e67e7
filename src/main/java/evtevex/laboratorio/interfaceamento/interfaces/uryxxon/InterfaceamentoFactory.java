/*
 * Factory the interfacing framework uses to get this instrument's interface object, display name
 * and serial-cable help text; request send and return texts are empty and the communication type
 * is 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uryxxon;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        // Each call builds a new interface object bound to the given frame.
        return new Urixxon(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Urixxon";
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
        // Help text shown to the user; these settings are not applied to any port here.
        StringBuilder info = new StringBuilder("-Evtevex-\n");
        info.append("BaudRate: 9600\n");
        info.append("DataBits: 8\n");
        info.append("StopBits: 1\n");
        info.append("Paridade: Nenhuma\n");
        info.append("FlowControl: Software\n\n");
        info.append("-Cabo-\n");
        info.append("Evtevex (DB9 - Fêmea) - Urixxon (DB9 - Macho) -\n");
        info.append("2 - 2\n");
        info.append("3 - 3\n");
        info.append("5 - 5\n");
        info.append("contato - distribuidor - 00-0000-0000 / 00-0000-0001\n");

        return info.toString();
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
