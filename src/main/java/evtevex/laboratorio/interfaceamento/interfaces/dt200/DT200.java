/*
 * Defines the DT 200 equipment: its display name, capability switches and the tabs it shows. The
 * not-sent and pending tabs are created once and then reused. The ready tab is rebuilt on every
 * call, with four extra result columns and the result button disabled. The previously loaded exam
 * list is carried over, so a rebuild does not lose data.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dt200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class DT200 extends AbstractInterfaceamento {

    public DT200(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaPendentes(parent, this);
        }
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Saves the old tab's exams before replacing it; on the first call there is no old tab,
        // and null is passed on.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }
        examesProntos = new AbaProntos(parent, this);
        // The four columns go right after "Exame" because index is pre-incremented; with "Exame"
        // at 4 they land at 5, 6, 7 and 8. The index is reset before the widths so that each width
        // meets the same column.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++index, 65);//Quali
        examesProntos.forceColSize(++index, 65);//R.Quali
        examesProntos.forceColSize(++index, 55);//Quanti
        examesProntos.forceColSize(++index, 62);//R.Quant
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    @Override
    public String getName() {
        return "DT 200";
    }

    @Override
    public boolean isAutoEnvio() {
        // None of these capabilities applies to this equipment; the ready tab therefore leaves
        // situation 6 out of its query.
        return false;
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
