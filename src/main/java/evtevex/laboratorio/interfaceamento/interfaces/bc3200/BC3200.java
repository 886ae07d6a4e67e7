/*
 * Adapts the generic interfacing screen to the BC 3200 instrument. It works like the BC-30 VET
 * class, with differences in the tabs and flags. The pending tab also has its result button option
 * turned off. The ready tab inserts WBC, RBC and PLT columns after "Exame" and forces their
 * widths. Automatic sending is enabled, while the cell counter, send counter and exception-exam
 * search are off. mostraFlags is not overridden here, so it keeps the parent's behaviour.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc3200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class BC3200 extends AbstractInterfaceamento{

    public BC3200(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(this.parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(this.parent, this);
        
        // This disables the option on the pending tab as well as on the ready tab, which the BC-30
        // VET class does not do.
        aba.setBotaoResultadoDisponivel(false);
        
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(this.parent, this);
        int index;
        
        // Columns are positioned relative to "Exame". With "Exame" at index 2, WBC, RBC and PLT
        // land at 3, 4 and 5.
        index = aba.getColIndice("Exame");
        aba.addColVisivel(++index, "WBC", "leucocitos", true);
        aba.addColVisivel(++index, "RBC", "hemacias", true);
        aba.addColVisivel(++index, "PLT", "plaquetas", true);

        // Re-reading the index restarts at the first inserted column. The fourth width, 62, falls
        // on the column after PLT.
        index = aba.getColIndice("Exame");
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 55);
        aba.forceColSize(++index, 62);
        
        aba.setBotaoResultadoDisponivel(false);
        
        return aba;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(this.parent, this);
    }

    @Override
    public String getName() {
        return "BC 3200";
    }


    @Override
    public boolean isAutoEnvio() {
        // True here, unlike the BC-30 VET, whose factory also reports a different communication
        // type.
        return true;
    }

    @Override
    public boolean isContadorCelula() {
        return false;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    
}
