/*
 * Supplies the tabs and feature switches for this instrument connection, with the same bodies as
 * the Urit 8030 class. The not-sent and pending tabs are created once and then cached in inherited
 * fields. The exceptions tab is built anew on each call. The ready tab is rebuilt on every call,
 * but its exam list is carried over from the old tab. The boolean overrides turn off automatic
 * sending, the exception search and both counters.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urit8021A;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Urit8021A extends AbstractInterfaceamento {

    public Urit8021A(JFrame frame) {
        super(frame);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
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
        // Captures the exams held by the previous ready tab so the new tab can be refilled with
        // them. On the first call there is no tab yet, so this stays null and null is handed to
        // setExames.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }

        // Unlike the cached tabs, a new ready tab replaces the old one on every call, so all the
        // column setup below runs again each time.
        examesProntos = new AbaDefaultProntos(parent, this);
        // The four result columns take the positions that follow "Exame". Because of the
        // pre-increment, an "Exame" index of 2 puts them at 3, 4, 5 and 6.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
        // The index is read again because the loop above advanced it by four. This lets the widths
        // 65, 65, 55 and 62 hit the same four positions, in the order the columns were added.
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++index, 65);
        examesProntos.forceColSize(++index, 65);
        examesProntos.forceColSize(++index, 55);
        examesProntos.forceColSize(++index, 62);
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    @Override
    public String getName() {
        return "Urit 8030";
    }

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
