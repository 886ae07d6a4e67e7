/*
 * Defines the CM 200 instrument for the host program by supplying its tabs and feature flags. The
 * not-sent and pending tabs are this package's subclasses, and the exceptions tab is the shared
 * one. The ready tab is the default one with four extra columns inserted right after "Exame", for
 * qualitative and quantitative results and their repeats. It also has fixed widths for those
 * columns and no result button. The flags turn auto-send on and the cell counter, send counter and
 * exception exam search off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cm200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class CM200 extends AbstractInterfaceamento {

    public CM200(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaNaoEnviados(parent,this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        return new AbaPendente(parent,this);
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent,this);

        // Each column is inserted one place after the previous one, so the four end up in the
        // order Quali, R.Quali, Quanti, R.Quant right after "Exame".
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index,"Quali","resultado_qualitativo",false);
        index++;
        aba.addColVisivel(index,"R.Quali","repeticao_qualitativo",false);
        index++;

        aba.addColVisivel(index,"Quanti","resultado_quantitativo",false);
        index++;
        aba.addColVisivel(index,"R.Quant ","repeticao_quantitativo",false);

        // The insertions happen after "Exame", so its index is unchanged and counting again from
        // it reaches the same four columns to set 65, 65, 55 and 62 pixel widths.
        index = aba.getColIndice("Exame");
        index++;
        aba.forceColSize(index, 65);
        index++;
        aba.forceColSize(index, 65);
        index++;
        aba.forceColSize(index, 55);
        index++;
        aba.forceColSize(index, 62);

        // Results arrive on their own, so the ready tab shows no fetch button.
        aba.setBotaoResultadoDisponivel(false);

        return aba;
    }

    @Override
    public String getName() {
        return "CM 200";
    }

    @Override
    public boolean isAutoEnvio() {
        // Enables auto-send, which AbaNaoEnviados stops and restarts around curve sends.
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
