/*
 * Declares how the Sysmex XN 350 analyser is interfaced, on top of AbstractInterfaceamento. It
 * supplies the panels for exceptions, unsent, pending and ready exams, plus constant capability
 * flags. The ready panel reuses AbaProntos from the sysmexxt2000ibi package and adds WBC, RBC and
 * PLT columns right after the Exame column.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxn350;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000ibi.AbaProntos;

import javax.swing.JFrame;

public class SysmexXN350 extends AbstractInterfaceamento {

    protected static final String SYSMEX_XN_350 = "Sysmex XN 350";

    public SysmexXN350(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {

        // The unsent panel is built on the first call and kept in examesNaoEnviados, so later
        // calls return that same instance.
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(this.parent, this);
        }

        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {

        if (examesPendentes == null) {
            // A pending panel is built here whenever examesPendentes is null, and it is returned
            // without being stored in that field.
            AbaDefaultPendentes aba = new AbaDefaultPendentes(this.parent, this);
            aba.setBotaoResultadoDisponivel(false);

            return aba;
        }

        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {

        if (examesProntos == null) {
            AbaProntos aba = new AbaProntos(this.parent, this);

            // The three count columns are inserted one after another after Exame: if Exame is at
            // 3, WBC goes to 4, RBC to 5 and PLT to 6.
            int index = aba.getColIndice("Exame");
            index++;

            aba.addColVisivel(index, "WBC", "leucocitos", true);
            index++;

            aba.addColVisivel(index, "RBC", "hemacias", true);
            index++;

            aba.addColVisivel(index, "PLT", "plaquetas", true);

            // The index restarts from Exame so that widths 65, 65, 55 and 62 go to the four
            // columns after it: the three new ones and whichever column now follows PLT.
            index = aba.getColIndice("Exame");
            index++;
            aba.forceColSize(index, 65);

            index++;
            aba.forceColSize(index, 65);

            index++;
            aba.forceColSize(index, 55);

            index++;
            aba.forceColSize(index, 62);

            aba.setBotaoResultadoDisponivel(false);

            return aba;
        }

        return examesProntos;
    }

    @Override
    public String getName() {
        return SYSMEX_XN_350;
    }

    @Override
    public boolean isAutoEnvio() {
        // These constant flags turn on automatic sending, cell counting and flag display, and turn
        // off the send counter and the exception search.
        return true;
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
