/*
 * Defines the Audmax240 equipment interface on top of AbstractInterfaceamento. It supplies the
 * tabs that the shared interface screen shows and answers false to each of its four feature flags.
 * The not-sent and pending tabs come from the bs400 package and are created once, then kept in
 * inherited fields. The ready and exceptions tabs are built anew on each call. The name constant
 * is shared with the listener and the factory in this package.
 */
package evtevex.laboratorio.interfaceamento.interfaces.audmax240;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaNaoEnviados;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaPendentes;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Audmax240 extends AbstractInterfaceamento {

    /**
     * Returned by getName and passed by InterfaceListener and InterfaceamentoFactory, so all three
     * identify the equipment by the same string.
     */
    protected static final String AUDMAX_240 = "Audmax240";

    public Audmax240(JFrame parent) {
        super(parent);
    }

    /**
     * Creates the tab on the first call and returns that same instance on later calls. It passes
     * parent and this so the tab can reach the window and this interface.
     */
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaPendentes(parent, this);
        }
        return examesPendentes;
    }

    /**
     * Rebuilds the ready tab on every call but carries its rows over. The old tab's exam list is
     * read first, the new tab is built, and the list is set back at the end. On the first call
     * exames stays null.
     */
    public PanelAbaAbstrata getAbaProntos() {
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }
        examesProntos = new AbaDefaultProntos(parent, this);
        // Four result columns are inserted right after Exame, one position at a time. If Exame
        // sits at index 2, they land at 3, 4, 5 and 6.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
        // index was moved past the new columns, so Exame is looked up again. This gives the widths
        // 65, 65, 55 and 62 to the same four inserted columns.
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
    protected evtevex.laboratorio.interfaceamento.abas.AbaExcecoes getAbaExcecoes() {
        // A new exceptions tab is returned on each call, unlike the cached tabs above.
        return new AbaExcecoes(parent, this);
    }

    public String getName() {
        return AUDMAX_240;
    }

    /**
     * All four feature flags are switched off for this equipment.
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
