package evtevex.laboratorio.interfaceamento.interfaces.vidas1200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Factoria del Interfaceamento VIDAS1200.
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    /**
     * El constructor.
     */
    public InterfaceamentoFactory() {
    }

    /**
     * Crea una instancia de Vidas1200.
     * @return la instancia de Vidas1200
     */
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // Each call builds a new Vidas1200 bound to the given frame; no instance is kept by the
        // factory.
        return new Vidas1200(parent);
    }

    /**
     * Este metodo tiene que devolver el nombre del Interfaceamento
     */
    public String getNomeInterfaceamento() {
        return "VIDAS1200";
    }

    /**
     * Este metodo tiene que devolver la iniciales del envio de la requisicion
     */
    public String getEnvioRequisicao() {
        // This interface defines no send-request initials, so callers always get null here.
        return null;
    }

    /**
     * Este metodo tiene que devolver la iniciales del retorno de la requisicion
     */
    public String getRetornoRequisicao() {
        return null;
    }

    /**
     * Este metodo tiene que devolver el HTML con la ayuda
     */
    public String getSerialInfo() {
        // Classpath path of the help page; it must match where the HTML file is packaged.
        return "/evtevex/laboratorio/interfaceamento/ajuda/VIDAS1200.html";
    }

    public int getTipoComunicacao() {
        return 3;
    }
}
