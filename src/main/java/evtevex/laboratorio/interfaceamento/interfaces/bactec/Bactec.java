/*
 * Supplies the tab panels and behaviour flags for the Bactec equipment interface on top of
 * AbstractInterfaceamento. Each tab getter builds its panel once, caches it in the inherited field
 * and returns the cached panel afterwards, so column and button setup runs only when the panel is
 * first created.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bactec;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.miura200.AbaProntos;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Bactec extends AbstractInterfaceamento {

	public Bactec(JFrame parent) {
		super(parent);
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
		// Built once; the pending tab switches the result button on at creation, unlike the ready
		// tab below.
		if (examesPendentes == null) {
			examesPendentes = new AbaDefaultPendentes(parent, this);
			((AbaDefaultPendentes) examesPendentes)
					.setBotaoResultadoDisponivel(true);
		}
		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// Holds the rows already shown so they can be put back after the buttons are reset; on the
		// first call it stays null.
		ArrayList exames = null;

		if (examesProntos != null) {
			exames = ((AbaProntos) examesProntos).getExames();
		} else {
			examesProntos = new AbaProntos(parent, this);
			int index = examesProntos.getColIndice("Exame");
			examesProntos.addColVisivel(++index, "Quali",
					"resultado_qualitativo", false);
			// Exame keeps its index after the insert, so index plus one now points at the new
			// Quali column, which gets a fixed width of 80.
			index = examesProntos.getColIndice("Exame");
			examesProntos.forceColSize(++index, 80);
		}
		((AbaProntos) examesProntos).setBotaoResultadoDisponivel(false);
		((AbaProntos) examesProntos).setBotaoRepeticaoDisponivel(false);
		((AbaProntos) examesProntos).setExames(exames);
		return examesProntos;
	}

	@Override
	public String getName() {
		return "Bactec";
	}

	@Override
	public boolean isAutoEnvio() {
		return true;
	}

	@Override
	public boolean isContadorCelula() {
		return true;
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
