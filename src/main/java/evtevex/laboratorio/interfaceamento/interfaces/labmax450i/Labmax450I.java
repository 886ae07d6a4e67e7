/*
 * Configures the Labmax 450I interface on the generic base: it answers fixed behaviour switches,
 * all false here, and supplies the tab panels the framework shows. The pending, not-sent and
 * exception panels are built anew on each call. The ready panel is kept in the inherited
 * examesProntos field and is laid out only once, with two extra result columns after "Exame".
 * Later calls keep its current exam list by reading it and setting it back.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax450i;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Labmax450I extends AbstractInterfaceamento {
    public Labmax450I(JFrame parent) {
        super(parent);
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

    @Override
    public String getName() {
        return "Labmax 450I";
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        // A new panel is returned per call, so nothing set on an earlier pending panel carries
        // over.
        return new AbaDefaultPendentes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Stays null on the first call, so setExames below receives null then; on later calls it
        // holds the list read from the existing panel.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        } else {
            examesProntos = new AbaDefaultProntos(parent, this);

            // The pre-increment places the new columns right after "Exame": if "Exame" is at 2,
            // Quanti goes to 3 and R.Quanti to 4.
            int index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);

            // The index is re-read so the four widths of 50 land on the two new columns and the
            // two after them, e.g. columns 3 to 6.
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
}
