/*
 * Pending-exams tab for the SPD-20A whose result button triggers a file import through the
 * listener of the first port configuration, and only when that listener is file-based.
 */
package evtevex.laboratorio.interfaceamento.interfaces.spd20a;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;

import javax.swing.JFrame;

public class AbaPendente extends AbaDefaultPendentes {

    public AbaPendente(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    @Override
    protected void acaoBotaoResultado() {
        if (getConfiguracoesPorta().get(0).getInterfacementoListener() instanceof InterfaceArquivoListener) {
            InterfaceArquivoListener ial = (InterfaceArquivoListener) getConfiguracoesPorta().get(0).getInterfacementoListener();
            // Both date bounds are passed as null, so no date range is given to the import.
            ial.buscarResultados(null, null);
        }
    }

}
