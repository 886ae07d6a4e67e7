/*
 * Sets up the screen for the Vitros Eci on the Kermit base. The not-sent and pending tabs are
 * created on first request and then reused. The ready tab is rebuilt on every call, adds
 * quantitative result and repeat columns, and keeps the exams it already listed. Flags turn on
 * automatic sending and turn off the exception search and the send and cell counters.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitroseci;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.kermit.AbstractKermitInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class VitrosEci extends AbstractKermitInterfaceamento {

    public VitrosEci(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // Built only on the first call; later calls return the same panel.
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Recria a aba mantendo os exames já listados
        ArrayList exames = null;
        // The listed exams are captured before the tab is replaced and restored into the new one;
        // on the first call null is passed to setExames.
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }
        examesProntos = new AbaDefaultProntos(parent, this);

        // The two columns go right after "Exame": if "Exame" is at index 3, Res.Quanti lands at 4
        // and Rep.Quanti at 5, bound to the same fields RecordParser writes.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++index, "Res.Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "Rep.Quanti", "repeticao_quantitativo", false);

        // The index is read again because the increments above moved it, so the widths hit the two
        // new columns.
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++index, 70);
        examesProntos.forceColSize(++index, 70);

        ((AbaDefaultProntos) examesProntos).setExames(exames);

        return examesProntos;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        // A new exceptions tab is created on every call instead of being cached.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Vitros Eci";
    }

    @Override
    public boolean isAutoEnvio() {
        return true;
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
