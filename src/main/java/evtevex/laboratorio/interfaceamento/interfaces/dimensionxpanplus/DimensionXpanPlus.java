/*
 * Creates the tab panels for the XPan Plus interface over AbstractInterfaceamento. Unsent, pending
 * and ready tabs are made lazily and cached in inherited fields. Only the first ready-tab creation
 * adds Quali, R.Quali, Quanti and R.Quanti columns after "Exame". The pending and ready getters
 * switch off the result button each time, and every boolean flag returns false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dimensionxpanplus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class DimensionXpanPlus extends AbstractInterfaceamento {
	public DimensionXpanPlus (JFrame parent) {
		super(parent);
	}

	public PanelAbaAbstrata getAbaNaoEnviados () {
		if (examesNaoEnviados == null)
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		
		return examesNaoEnviados;
	}

	public PanelAbaAbstrata getAbaPendentes () {
		if (examesPendentes == null)
			examesPendentes = new AbaDefaultPendentes(parent, this);
		
		((AbaDefaultPendentes)examesPendentes).setBotaoResultadoDisponivel(false);
		
		return examesPendentes;
	}


	public PanelAbaAbstrata getAbaProntos() {
		// Null on first creation, so setExames receives null then; once the tab exists, its
		// current list is fetched and passed back.
		ArrayList exames = null;
		if (examesProntos != null)
			exames = ((AbaDefaultProntos)examesProntos).getExames();
		else {
			examesProntos = new AbaDefaultProntos(parent, this);
			// Pre-incrementing from the "Exame" index puts the four columns in the next four
			// slots, e.g. 4, 5, 6, 7 when Exame is 3.
			int index = examesProntos.getColIndice("Exame");
			examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
			examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
			examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
			examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
			// Re-read so the widths of 50 land on the same four slots counted for the inserts.
			index = examesProntos.getColIndice("Exame");
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
		}
		((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos)examesProntos).setExames(exames);
		return examesProntos;
	}
	
	/**
	 * Not cached: each call returns a new AbaExcecoes.
	 */
	protected AbaExcecoes getAbaExcecoes () {
		return new AbaExcecoes(parent, this);
	}

	public String getName() {
		return "Dimension XPan Plus";
	}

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
