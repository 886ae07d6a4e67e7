/*
 * Sets up the Humalyte Plus 5 interfacing screen and its tabs. The not-sent and pending tabs are
 * built on first request and then cached in inherited fields. The ready tab is rebuilt on every
 * call: it gets five result columns right after the "Exame" column, each forced to width 50, and
 * its result button is turned off. Automatic sending, searching exams with exceptions, and the
 * send and cell counters all report false, while flags are shown.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humalyteplus5;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class HumalytePlus5 extends AbstractInterfaceamento {

	public HumalytePlus5(JFrame parent) {
		super(parent);
	}

	public PanelAbaAbstrata getAbaNaoEnviados() {
		// The tab is created only once, so later calls return the same panel and keep its state.
		if (examesNaoEnviados == null) {
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	public PanelAbaAbstrata getAbaPendentes() {
		if (examesPendentes == null) {
			examesPendentes = new AbaDefaultPendentes(parent, this);
		}
		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// This tab is not cached, so each call builds a fresh panel with its columns.
		AbaDefaultProntos aba = new AbaProntos(parent, this);
		// The columns go in after "Exame" in the order K, Na, CL, CA, pH. Their keys match the
		// result keys that the listener writes.
		int index = aba.getColIndice("Exame"); index++;
		aba.addColVisivel(index,"K",  "K",       true); index++; 
		aba.addColVisivel(index,"Na", "Na",      true); index++;
		aba.addColVisivel(index,"CL", "CL",      true); index++;
		aba.addColVisivel(index,"CA", "CA",      true); index++;
		// The index is reset to the column after "Exame" so that the five widths below land on the
		// five columns just inserted.
		aba.addColVisivel(index,"pH", "pH",      true); index = aba.getColIndice("Exame"); index++;
		aba.forceColSize(index, 50); index++;
		aba.forceColSize(index, 50); index++;
		aba.forceColSize(index, 50); index++;
		aba.forceColSize(index, 50); index++;
		aba.forceColSize(index, 50); 
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}
	
	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	@Override
	public String getName() {
		return "HumalytePlus5";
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

	public boolean mostraFlags() {

		return true;
	}
}
