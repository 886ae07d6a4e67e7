/*
 * Adapts the generic interfacing screen to the BC-30 VET instrument. Each tab getter builds a new
 * panel bound to the parent frame and to this instance. Only the ready-results tab is customised:
 * it gets three visible result columns inserted right after "Exame", fixed widths, and the result
 * button option turned off. The boolean overrides fix this instrument's behaviour: no automatic
 * sending, cell counter on, send counter off, no exception-exam search, and flags shown.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc30vet;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class BC30Vet extends AbstractInterfaceamento{

    public BC30Vet(JFrame parent) {
        super(parent);
    }

    //excecoes ----------------------------------------------------------
    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(this.parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(this.parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        return new AbaDefaultPendentes(this.parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(this.parent, this);
        int index;
        
        // New columns are positioned relative to wherever "Exame" sits, so they stay next to it
        // even if the default column set changes.
        index = aba.getColIndice("Exame");
        // The pre-increment places the columns in a row, e.g. with "Exame" at 3 they go to 4, 5
        // and 6; the third argument is the data key the column reads.
        aba.addColVisivel(++index, "WBC", "leucocitos", true);
        aba.addColVisivel(++index, "RBC", "hemacias", true);
        aba.addColVisivel(++index, "PLT", "plaquetas", true);

        // The index is read again so the widths start at the first inserted column rather than
        // continuing past PLT.
        index = aba.getColIndice("Exame");
        // Four widths are applied to three inserted columns. With "Exame" at 3, columns 4, 5 and 6
        // get 65, 65 and 55, and 62 lands on the column that follows PLT.
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 55);
        aba.forceColSize(++index, 62);        
        
        // Only this tab drops the result button option; the pending and not-sent tabs keep their
        // defaults.
        aba.setBotaoResultadoDisponivel(false);
        
        return aba;
    }

    @Override
    public String getName() {
        // Same text as the factory's getNomeInterfaceamento.
        return "BC-30 VET";
    }

    @Override
    public boolean isAutoEnvio() {
        return false;
    }

    @Override
    public boolean isContadorCelula() {
        return true;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    @Override
    public boolean mostraFlags() {
        return true;
    }

}
