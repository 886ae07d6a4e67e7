/*
 * Factory registering the automatic-send Coulter STKS. It creates a StksUni bound to the given
 * frame and reports the same display name that StksUni.getName returns. It also supplies the
 * serial settings as text for setup.
 */
package evtevex.laboratorio.interfaceamento.interfaces.stksuni;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    /**
     * Each call builds a new StksUni; the factory keeps no instance.
     */
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new StksUni(jFrame);
    }

    public String getNomeInterfaceamento() {
        return "Coulter STKS Auto Envio";
    }

    public String getEnvioRequisicao() {
        return "";
    }

    public String getRetornoRequisicao() {
        return "";
    }

    /**
     * Serial settings as text for both ends: Evtevex at 9600 baud, 8 data bits, 1 stop bit, no
     * parity, software flow control; STKS with no handshake.
     */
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

    public int getTipoComunicacao() {
        return 0;
    }
}
