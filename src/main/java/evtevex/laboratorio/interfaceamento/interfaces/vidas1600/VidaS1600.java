/*
 * Configures the Vida S1600 screen on top of AbstractInterfaceamento by picking the tab panels it
 * shows and turning off the optional behaviours the base class asks about. The exceptions tab is
 * built anew on every call. The not-sent and pending tabs use the default panels, are built once
 * and then reused. The ready tab is rebuilt on every call: it gets four extra result columns after
 * "Exame" and keeps whatever exam list the tab it replaces held.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas1600;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class VidaS1600 extends AbstractInterfaceamento {

	public VidaS1600(JFrame parent) {
		super(parent);
	}
	
	public static final String NOME = "Vida S1600";
	
	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new evtevex.laboratorio.interfaceamento.abas.AbaExcecoes(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		// Built lazily on first request, so every later call returns the same panel and its state.
		if (examesNaoEnviados == null){
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if (examesPendentes == null){
			examesPendentes = new AbaDefaultPendentes(parent, this);
		}
		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// Stays null on the first call, so the fresh tab then receives a null exam list.
		ArrayList exames = null;
		if (examesProntos != null)
			exames = ((AbaDefaultProntos)examesProntos).getExames();
		// A new panel replaces the old one on every call; the old panel's exams were read just
		// above so they can be copied across.
		examesProntos = new AbaDefaultProntos(parent, this);
		// The new columns go right after "Exame": if "Exame" is at column 2, they land at columns
		// 3, 4, 5 and 6 in the order shown.
		int index = examesProntos.getColIndice("Exame");
		examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
		examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
		examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
		examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
		// The index is read again because the increments above moved it past the inserted columns.
		// The widths 65, 65, 55 and 62 then fall on those same four columns in order.
		index = examesProntos.getColIndice("Exame");
		examesProntos.forceColSize(++index, 65);
		examesProntos.forceColSize(++index, 65);
		examesProntos.forceColSize(++index, 55);
		examesProntos.forceColSize(++index, 62);
		((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos)examesProntos).setExames(exames);
		return examesProntos;
	}

	@Override
	public String getName() {
		return NOME;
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
