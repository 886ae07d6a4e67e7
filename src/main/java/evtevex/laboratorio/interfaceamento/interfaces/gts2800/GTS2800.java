/*
 * Configures the GTS 2800 instrument for the base class. It supplies the tabs the base class shows
 * and returns false for the automatic sending, exception search and counter features. The pending
 * and not-sent tabs reuse the BS400 panels and are built once, on first request. The ready tab is
 * rebuilt on every call with four extra result columns, and it keeps the exam list of the previous
 * instance.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gts2800;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaNaoEnviados;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaPendentes;

import java.util.ArrayList;

import javax.swing.JFrame;

public class GTS2800 extends AbstractInterfaceamento {
	
	public GTS2800(JFrame parent) {
		super(parent);
	}
	
	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados () {
		// Created lazily and cached in the inherited field, so repeated calls return the same
		// panel.
		if (examesNaoEnviados == null) {
			examesNaoEnviados = new AbaNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if (examesPendentes == null) {
			examesPendentes = new AbaPendentes(parent, this);
		}
		return examesPendentes;
	}
	
	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// Rebuilding the ready tab would lose its rows, so the current list is saved first; on the
		// first call there is no tab yet and it stays null.
		ArrayList exames = null;
		if (examesProntos != null) {
			exames = ((AbaDefaultProntos)examesProntos).getExames();
		}
		
		examesProntos = new AbaDefaultProntos(parent, this);
		
		int index = examesProntos.getColIndice("Exame");
		examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
		examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
		examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
		examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
		
		// The index is read again so the widths below start at the first inserted column, giving
		// 65, 65, 55 and 62 to Quali, R.Quali, Quanti and R.Quant in that order.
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
		return "GTS 2800";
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
