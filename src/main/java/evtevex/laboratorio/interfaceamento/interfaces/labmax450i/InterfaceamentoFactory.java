/*
 * Describes the Labmax 450I interface to the framework by building a new Labmax450I for a parent
 * window on every call and returning fixed metadata: a display name, a help page path on the
 * classpath and a communication type number.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax450i;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Labmax450I(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Labmax 450I";
    }

    @Override
    public String getEnvioRequisicao() {
        // Returns null here, while getRetornoRequisicao returns an empty string, so callers have
        // to cope with both forms of "nothing".
        return null;
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/labmax450i.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
}
