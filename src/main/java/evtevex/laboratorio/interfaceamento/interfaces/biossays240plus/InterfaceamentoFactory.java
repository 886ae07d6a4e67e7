/*
 * Factory through which the interfacing framework gets this analyzer's interface object and its
 * descriptive data.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biossays240plus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;


public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Biossays240Plus(parent);
    }

    public String getNomeInterfaceamento() {
        return "Biossays 240 Plus";
    }

    /**
     * Both request strings are empty for this analyzer.
     */
    public String getEnvioRequisicao() {
        return "";
    }

    public String getRetornoRequisicao() {
        return "";
    }

    public String getSerialInfo() {
        // Classpath location of the help page for this analyzer.
        return "/evtevex/laboratorio/interfaceamento/ajuda/biossays240plus.html";
    }

    public int getTipoComunicacao() {
        return 3;
    }
}
