/*
 * Defines the interface screen for this device. It builds the tabs for exceptions, unsent, pending
 * and ready exams, and declares automatic sending, exception search and both counters as off. The
 * unsent and pending tabs reuse classes from the bs400 package and are created once. The ready tab
 * is rebuilt with four extra result columns.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas3800;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaNaoEnviados;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaPendentes;

import java.util.ArrayList;

import javax.swing.JFrame;

public class VidaS3800 extends AbstractInterfaceamento {

    public VidaS3800(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(this.parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // The tab is created lazily on first request and then cached, so every later call returns
        // the same panel.
        if (this.examesNaoEnviados == null) {
            this.examesNaoEnviados = new AbaNaoEnviados(this.parent, this);
        }

        return this.examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (this.examesPendentes == null) {
            this.examesPendentes = new AbaPendentes(this.parent, this);
        }

        return this.examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // The ready tab is recreated on every call. The previous tab's exam list is saved first
        // and restored at the end, so rows survive the rebuild. On the first call the list is
        // still null, and null is what gets passed to setExames.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) this.examesProntos).getExames();
        }

        this.examesProntos = new AbaDefaultProntos(this.parent, this);

        // Four columns are inserted right after the Exame column, in order. Pre-increment means
        // that if Exame sits at index 3, the new columns land at 4, 5, 6 and 7.
        int index = this.examesProntos.getColIndice("Exame");
        this.examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        this.examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        this.examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        this.examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);

        // The index is re-read because the previous block advanced it. The widths 65, 65, 55 and
        // 62 apply to the four inserted columns in the same order.
        index = this.examesProntos.getColIndice("Exame");
        this.examesProntos.forceColSize(++index, 65);
        this.examesProntos.forceColSize(++index, 65);
        this.examesProntos.forceColSize(++index, 55);
        this.examesProntos.forceColSize(++index, 62);

        ((AbaDefaultProntos) this.examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) this.examesProntos).setExames(exames);

        return this.examesProntos;
    }

    @Override
    public String getName() {
        return "Vidas S3800";
    }

    /**
     * All four behavior flags return false.
     */
    @Override
    public boolean isAutoEnvio() {
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isContadorCelula() {
        return false;
    }

}
