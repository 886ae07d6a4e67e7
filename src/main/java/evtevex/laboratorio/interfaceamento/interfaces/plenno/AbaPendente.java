/*
 * Pending tab whose result button asks a file-based listener to fetch results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.plenno;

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
        // Only the first port configuration is checked; with any other listener type the button
        // does nothing, and results are requested with both arguments null.
        if (this.getConfiguracoesPorta().get(0).getInterfacementoListener() instanceof InterfaceArquivoListener) {
            InterfaceArquivoListener ial = (InterfaceArquivoListener) this.getConfiguracoesPorta().get(0).getInterfacementoListener();
            ial.buscarResultados(null, null);
        }
    }
}
