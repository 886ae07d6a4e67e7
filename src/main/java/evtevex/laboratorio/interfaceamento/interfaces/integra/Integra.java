/*
 * Sets up the Integra interface's screen tabs and feature flags on top of AbstractInterfaceamento.
 * The not-sent tab is built once and kept in the inherited field. New pending and ready tabs are
 * built with their result button disabled. The ready tab gets extra columns for rack position and
 * for quantitative and repeated results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.integra;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Integra extends AbstractInterfaceamento {
	public Integra(JFrame parent) {
		super(parent);
	}

	public PanelAbaAbstrata getAbaNaoEnviados() {
		if (examesNaoEnviados == null) {
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	public PanelAbaAbstrata getAbaPendentes() {
		if (examesPendentes == null) {
			AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
			aba.setBotaoResultadoDisponivel(false);
			return aba;
		}
		return examesPendentes;
	}

	/**
	 * The three columns go right after Exame, so with Exame at index 2 they land at 3, 4 and 5.
	 * index is read again so that the forced widths of 70 hit the first two of them, Rack and
	 * Res.Quanti.
	 */
	public PanelAbaAbstrata getAbaProntos() {
		if (!(examesProntos instanceof AbaDefaultProntos)) {
			AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);

			int index = aba.getColIndice("Exame");

			aba.addColVisivel(++index, "Rack", "rack_position", false);
			aba.addColVisivel(++index, "Res.Quanti", "resultado_quantitativo", false);
			aba.addColVisivel(++index, "Rep.Quanti", "repeticao_quantitativo", false);
			
			index = aba.getColIndice("Exame");

			aba.forceColSize(++index, 70);
			aba.forceColSize(++index, 70);

			aba.setBotaoResultadoDisponivel(false);

			return aba;

		} else {
			return examesProntos;
		}
	}
	
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	public String getName() {
		return "Roche Integra (400/700/800)";
	}

	/**
	 * All four flags are off: no automatic sending, no exception search and no send or cell
	 * counters.
	 */
	public boolean isAutoEnvio() {
		return false;
	}
	
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}
	
	public boolean isContadorEnvio() {
		return false;
	}
	
	public boolean isContadorCelula() {
		return false;
	}
}
