package evtevex.laboratorio.interfaceamento.interfaces.urivision720;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Classe gerenciadora do equipamento Urivision 720
 * 
 * @see AbstractInterfaceamentoFactory
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
    public InterfaceamentoFactory() {

    }

    /**
     * @see AbstractInterfaceamentoFactory#getEnvioRequisicao()
     */
    public String getEnvioRequisicao() {
        // Requests are neither sent to nor returned by this equipment, so both strings are empty.
        return "";
    }

    /**
     * @see AbstractInterfaceamentoFactory#getInterfaceamento(JFrame)
     */
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // Each call builds a new interface instance.
        return new Urivision720(parent);
    }

    /**
     * @see AbstractInterfaceamentoFactory#getNomeInterfaceamento()
     */
    public String getNomeInterfaceamento() {
        return "Urivision720";
    }

    /**
     * @see AbstractInterfaceamentoFactory#getRetornoRequisicao()
     */
    public String getRetornoRequisicao() {
        return "";
    }

    /**
     * @return o endereço da página com a descrição sobre a configuração da interfaceação serial.
     */
    public String getSerialInfo() {
        // A classpath resource path to the serial setup help page.
        String local = "/evtevex/laboratorio/interfaceamento/ajuda/urivision720.html";
        return local;
    }

    /**
     * @see AbstractInterfaceamentoFactory#getTipoComunicacao()
     */
    public int getTipoComunicacao() {
        return 0;
    }

}
