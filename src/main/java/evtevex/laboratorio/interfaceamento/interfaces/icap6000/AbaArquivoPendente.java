/*
 * Pending-exams tab whose result button asks the listener of the first port configuration to fetch
 * results, only when that listener is an InterfaceArquivoListener; otherwise the button does
 * nothing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.icap6000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;

import javax.swing.JFrame;

public class AbaArquivoPendente extends AbaDefaultPendentes {

    public AbaArquivoPendente(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    @Override
    protected void acaoBotaoResultado() {
        // get(0) requires at least one port configuration to exist.
        if (getConfiguracoesPorta().get(0).getInterfacementoListener() instanceof InterfaceArquivoListener) {
            InterfaceArquivoListener ial = (InterfaceArquivoListener) getConfiguracoesPorta().get(0).getInterfacementoListener();
            ial.buscarResultados(null, null);
        }
    }
}
