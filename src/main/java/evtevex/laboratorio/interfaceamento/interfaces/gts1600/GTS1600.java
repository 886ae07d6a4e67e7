/*
 * Configures the GTS 1600 equipment interface on top of AbstractInterfaceamento by supplying its
 * tabs and feature flags. The exceptions tab is created on each call. The not-sent and pending
 * tabs reuse the bs400 package's classes and are created once, on first request, then cached. The
 * ready tab is rebuilt on every call, with four result and repeat columns placed right after
 * "Exame", and it carries over the exams of the previous instance. Every feature flag here (auto
 * send, exception search, send counter, cell counter) returns false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gts1600;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaNaoEnviados;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaPendentes;

import java.util.ArrayList;

import javax.swing.JFrame;

public class GTS1600 extends AbstractInterfaceamento {

	public GTS1600(JFrame parent) {
		super(parent);
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		// Lazily created, so repeated calls return the same panel and keep its state.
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
		// Stays null on the first call, so the new tab then receives null through setExames.
		ArrayList exames = null;
		if (examesProntos != null) {
			exames = ((AbaDefaultProntos) examesProntos).getExames();
		}
		examesProntos = new AbaDefaultProntos(parent, this);
		// The four columns go in consecutively after "Exame": if "Exame" sits at index 3, they
		// land at 4, 5, 6 and 7, in the order written.
		int index = examesProntos.getColIndice("Exame");
		
		index += 1;
		examesProntos.addColVisivel(index, "Quali", "resultado_qualitativo", false);
		
		index += 1;
		examesProntos.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);
		
		index += 1;
		examesProntos.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
		
		index += 1;
		examesProntos.addColVisivel(index, "R.Quant ", "repeticao_quantitativo", false);

		// Re-read from "Exame" so the widths hit exactly the four positions just inserted, in the
		// same order.
		index = examesProntos.getColIndice("Exame");
		index += 1;
		examesProntos.forceColSize(index, 65);
		
		index += 1;
		examesProntos.forceColSize(index, 65);
		
		index += 1;
		examesProntos.forceColSize(index, 55);
		
		index += 1;
		examesProntos.forceColSize(index, 62);

		((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos) examesProntos).setExames(exames);

		return examesProntos;
	}

	@Override
	public String getName() {
		return "GTS 1600";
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
