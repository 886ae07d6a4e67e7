/*
 * Creates the STKS interface for a given window and describes it with a display name, empty
 * request-format texts and communication type 0. It also supplies a fixed text listing the serial
 * settings: 9600 baud, 8 data bits, 1 stop bit, no parity, software flow control and no handshake.
 */
package evtevex.laboratorio.interfaceamento.interfaces.stks;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new STKS(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Coulter STKS";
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
        StringBuilder info = new StringBuilder("-Evtevex-\n");
        info.append("BaudRate: 9600\n");
        info.append("DataBits: 8\n");
        info.append("StopBits: 1\n");
        info.append("Paridade: Nenhuma\n");
        info.append("FlowControl: Software\n");
        info.append("STKS -\n");
        info.append("HandShake: No\n");


        return info.toString();
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
