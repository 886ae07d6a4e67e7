/*
 * Vitros 3600 screen built on the generic ASTM interfacing. The not-sent, pending and ready tabs
 * are created on first request and then reused, while the exceptions tab is new on each call. The
 * ready tab gets four hidden columns for the qualitative and quantitative result and repeat values
 * that RecordParser stores. Automatic sending, exception search and both counters are turned off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros3600;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Classe responsavel pela parte visual do interfaceamento
 */
public class Vitros3600 extends AbstractASTMInterfaceamento {

    public Vitros3600(JFrame parent) {

        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {

        // The tab is created lazily and reused, so each screen has a single instance.
        if (examesNaoEnviados == null) {

            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }

        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {

        if (examesPendentes == null) {

            // The pending tab is built with its result button disabled.
            examesPendentes = new AbaDefaultPendentes(parent, this);
            ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        }
        return examesPendentes;
    }

    /**
     * On later calls the current exam list is read first and handed back through setExames, while
     * the first call passes null.
     */
    public PanelAbaAbstrata getAbaProntos() {

        ArrayList exames = null;

        if (examesProntos != null) {

            exames = ((AbaDefaultProntos) examesProntos).getExames();

        } else {

            examesProntos = new AbaDefaultProntos(parent, this);

            // If "Exame" is at index 4, the new columns go to 5 through 8 in the order Quali,
            // R.Quali, Quanti, R.Quanti.
            int index = examesProntos.getColIndice("Exame");

            examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
            examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);

            // The index is read again because the increments above moved it, so the four widths of
            // 50 hit the same new columns.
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
    protected AbaExcecoes getAbaExcecoes() {

        // Unlike the other tabs, a new exceptions tab is built on every call.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Vitros 3600";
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
