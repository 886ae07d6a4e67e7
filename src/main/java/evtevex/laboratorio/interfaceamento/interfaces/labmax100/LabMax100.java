/*
 * Builds the Lab Max 100 screen tabs. Each tab except the exceptions tab is created on first
 * request and then reused. Pending exams use the rack tab that pulls results from the database
 * file.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax100;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import javax.swing.JFrame;

public class LabMax100 extends AbstractInterfaceamento {

    public LabMax100(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (Funcoes.objectIsNull(examesNaoEnviados)) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (Funcoes.objectIsNull(examesPendentes)) {
            examesPendentes = new AbaExamesPendentesRack(parent, this);
        }
        return examesPendentes;
    }

    /**
     * Inserts "Quanti" and "R.Quanti" right after "Exame", then fixes the width of the four
     * columns after "Exame" to 50. If "Exame" is at 3, the new columns land at 4 and 5, and
     * columns 4 to 7 get width 50.
     */
    @Override
    public PanelAbaAbstrata getAbaProntos() {
        if (Funcoes.objectIsNull(examesProntos)) {
            examesProntos = new AbaDefaultProntos(parent, this);
            int index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
        }
        return examesProntos;
    }

    /**
     * Unlike the other tabs, a new exceptions tab is created on every call.
     */
    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Lab Max 100";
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
