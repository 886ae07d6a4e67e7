/*
 * Builds the tabs for the DSX interface over AbstractInterfaceamento. Unsent and pending tabs are
 * created once and reused. The ready tab is rebuilt on every call, with Quali and Quanti columns
 * after "Exame" and both its result and repeat buttons disabled. The flags turn on automatic
 * sending and auto-import and leave exception search and the counters off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dsx;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Dsx extends AbstractInterfaceamento {
	public Dsx (JFrame parent) {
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

	/**
	 * Any exam list from the previous ready tab is handed to its replacement through setExames; on
	 * the first call the list is null.
	 */
	public PanelAbaAbstrata getAbaProntos() {
		ArrayList exames = null;
		if (examesProntos != null) exames = ((AbaDefaultProntos)examesProntos).getExames();
		
		examesProntos = new AbaDefaultProntos(parent, this);
		int index = examesProntos.getColIndice("Exame");
		examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
		examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
		// Read again so both width calls, 65 each, walk the slots after "Exame" just as the
		// inserts did.
		index = examesProntos.getColIndice("Exame");
		examesProntos.forceColSize(++index, 65);
		examesProntos.forceColSize(++index, 65);
		((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos)examesProntos).setBotaoRepeticaoDisponivel(false);
		((AbaDefaultProntos)examesProntos).setExames(exames);
		
		return examesProntos;
	}
	
	protected AbaExcecoes getAbaExcecoes () {
		return new AbaExcecoes(parent, this);
	}

	public String getName() {
		return "DSX";
	}

	public boolean isAutoEnvio() {
		return true;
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
	
	public boolean isAutoImportador() {
		return true;
	}

}
