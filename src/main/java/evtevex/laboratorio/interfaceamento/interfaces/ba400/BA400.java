/*
 * Declares the BA 400 analyzer integration on top of AbstractInterfaceamento. It supplies the tabs
 * the shared screen shows: exceptions, not sent, pending and ready. The ready tab gets four extra
 * result columns and keeps its exam list between calls. It also returns fixed flags and a display
 * name that the base class reads.
 */
package evtevex.laboratorio.interfaceamento.interfaces.ba400;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class BA400 extends AbstractInterfaceamento {

	public BA400(JFrame parent) {
		super(parent);
	}
	
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}
	
	/**
	 * Each call builds a new tab, unlike getAbaProntos, which keeps the one instance it stored in
	 * examesProntos.
	 */
	public PanelAbaAbstrata getAbaNaoEnviados() {
		return new AbaDefaultNaoEnviados(parent, this);
	}
	
	public PanelAbaAbstrata getAbaPendentes() {
		return new AbaDefaultPendentes(parent, this);
	}
	
	/**
	 * Reuses the stored ready tab and carries its exams over, or builds it once with its extra
	 * columns; later calls never add the columns again.
	 */
	public PanelAbaAbstrata getAbaProntos() {

		// Stays null on the first build, so setExames below receives null for a new tab.
		ArrayList exames = null;
		
		if (this.examesProntos != null) {
			exames = ((AbaDefaultProntos) this.examesProntos).getExames();
		} else {
			this.examesProntos = new AbaDefaultProntos(parent, this);
			// Pre-increment puts the four columns right after "Exame" in this order: Quali,
			// R.Quali, Quanti, R.Quanti. If Exame is at index 3, they land at 4 to 7.
			int index = this.examesProntos.getColIndice("Exame");
			this.examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
			this.examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
			this.examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
			this.examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
			// Index is read again from "Exame" so the four width settings hit the same four
			// columns just added.
			index = this.examesProntos.getColIndice("Exame");
			this.examesProntos.forceColSize(++index, 50);
			this.examesProntos.forceColSize(++index, 50);
			this.examesProntos.forceColSize(++index, 50);
			this.examesProntos.forceColSize(++index, 50);
		}
		
		((AbaDefaultProntos) this.examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos) this.examesProntos).setExames(exames);
		
		return this.examesProntos;
		
	}
	
	/**
	 * Constant answers the base class reads; this analyzer differs only in the values returned.
	 */
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}
	
	public String getName() {
		return "BA 400";
	}
	
	public boolean isAutoEnvio() {
		return true;
	}
	
	public boolean isContadorCelula() {
		return true;
	}
	
	public boolean isContadorEnvio() {
		return false;
	}
	
}
