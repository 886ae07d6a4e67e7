/*
 * Pending tab whose result button makes the first port configuration's listener run parse(""). In
 * the Humastar 200 listener, that call imports the result files from the import folder; the
 * argument is ignored.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;

import javax.swing.JFrame;

public class AbaPendente extends AbaDefaultPendentes {

    public AbaPendente(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    @Override
    protected void acaoBotaoResultado() {
        if (getConfiguracoesPorta().get(0).getInterfacementoListener() instanceof AbstractInterfaceamentoListener) {
    		InterfaceListener ial = (InterfaceListener) 
                    getConfiguracoesPorta().get(0).getInterfacementoListener();
            ial.parse("");
        }
    }
}
