package evtevex.laboratorio.interfaceamento.interfaces.elecsys2010.remover;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    /**
     * Método que retorna a interface da classe criada para uso da janela principal
     * @param parent JFrame principal
     * @return interface do Elecsys 2010
     */
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // Every call builds a new Elecsys2010 bound to the given main frame.
        return new Elecsys2010(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        // This is the same text as Elecsys2010.getName(); change both together.
        return "Elecsys 2010";
    }

    @Override
    public String getSerialInfo() {
        return "";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
