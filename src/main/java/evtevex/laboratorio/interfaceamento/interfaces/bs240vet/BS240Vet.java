/*
 * Plugs one analyzer into the shared interfacing screen by giving AbstractInterfaceamento its tabs
 * and feature flags. The not-sent and pending tabs are created once and then reused. The ready tab
 * is rebuilt on every call and keeps the exam list held by the instance it replaces. All four
 * feature flags return false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs240vet;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaNaoEnviados;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaPendentes;

import java.util.ArrayList;

import javax.swing.JFrame;

public class BS240Vet extends AbstractInterfaceamento {

	public BS240Vet(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		// Created only on the first call; later calls return the same tab, so its state carries
		// over between calls.
		if (this.examesNaoEnviados == null) {
			this.examesNaoEnviados = new AbaNaoEnviados(parent, this);
		}

		return this.examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if (this.examesPendentes == null) {
			this.examesPendentes = new AbaPendentes(parent, this);
		}

		return this.examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// Stays null on the first call, so setExames below receives null.
		ArrayList exames = null;
		if (this.examesProntos != null)
		{
			exames = ((AbaDefaultProntos)examesProntos).getExames();
		}
		
		examesProntos = new AbaDefaultProntos(parent, this);
		
		// The four result columns go right after "Exame": if "Exame" is at index 3, they land at
		// 4, 5, 6 and 7.
		int index = examesProntos.getColIndice("Exame");
		
		examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
		examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
		
		examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
		examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
		
		// Reset to "Exame" so the widths 65, 65, 55 and 62 go to the same four new columns in the
		// same order.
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
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	@Override
	public String getName() {
		return "BS-240VET";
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
