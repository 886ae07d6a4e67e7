/*
 * Builds the panels the main window shows for this analyzer's ASTM link: rack-based tabs for
 * unsent, pending and ready exams, plus an exceptions tab, each tied to this interface and the
 * parent frame. The ready tab gets four extra result columns next to the exam column, with fixed
 * widths. Every boolean option here returns false, which turns off automatic sending, the cell and
 * send counters, and the exception-based exam search.
 */
package evtevex.laboratorio.interfaceamento.interfaces.elecsys2010.remover;

import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;
import evtevex.laboratorio.interfaceamento.util.AbaExamesNaoEnviadosRack;
import evtevex.laboratorio.interfaceamento.util.AbaExamesPendentesRack;
import evtevex.laboratorio.interfaceamento.util.AbaExamesProntoRack;

import javax.swing.JFrame;

/**
 * <p>Interfaceamento ASTM do Elecsys 2010, com abas de exames organizadas
 * por rack.</p>
 */
public class Elecsys2010 extends AbstractASTMInterfaceamento {

    public Elecsys2010(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaExamesNaoEnviadosRack(parent, this, null);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        AbaExamesPendentesRack aba = new AbaExamesPendentesRack(parent, this);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaExamesProntoRack aba = new AbaExamesProntoRack(parent, this);
        // Each pre-increment places the next column right after the previous one, so with "Exame"
        // at index 3 the four columns land at 4, 5, 6 and 7.
        int index = aba.getColIndice("Exame");
        aba.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        aba.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        aba.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        aba.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
        // The index is read again because the inserts above moved it past the new columns, and the
        // widths 65, 65, 55 and 62 apply to them in the same order.
        index = aba.getColIndice("Exame");
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 55);
        aba.forceColSize(++index, 62);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Elecsys 2010";
    }

    @Override
    public boolean isAutoEnvio() {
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
