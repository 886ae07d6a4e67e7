/*
 * Configures the LabMax 560 interface on the ASTM base: it answers fixed behaviour switches and
 * supplies the tab panels the framework shows. The not-sent and pending panels are created once
 * and kept in inherited fields. The exception panel is built anew per call. The ready panel is
 * laid out once with two extra result columns after "Exame", and on later calls it keeps its
 * current exam list by reading it and setting it back. mostraFlags is the only switch here that
 * returns true.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax560;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class LabMax560 extends AbstractASTMInterfaceamento {
    public LabMax560(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // Created lazily on the first call and reused afterwards, so state on the panel survives
        // between calls.
        if (examesNaoEnviados == null) examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);

        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {

        // The panel is cached, but its result button is switched off on every call, not only when
        // it is first built.
        if (examesPendentes == null) examesPendentes = new AbaDefaultPendentes(parent, this);
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Null on the first call, so setExames below is passed null; afterwards it carries the
        // existing panel's list across the call.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        } else {
            examesProntos = new AbaDefaultProntos(parent, this);

            // Pre-incrementing the index inserts the columns directly after "Exame": with "Exame"
            // at 2, Quanti lands at 3 and R.Quanti at 4.
            int index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);

            // The index is reset to "Exame" so the four forced widths of 50 cover the two inserted
            // columns and the next two, e.g. columns 3 to 6.
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
        }
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        // Differs from the factory's display name "LabMax 560" by the missing space.
        return "LabMax560";
    }

    @Override
    public boolean isAutoEnvio() {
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

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    @Override
    public boolean mostraFlags() {
        return true;
    }
}
