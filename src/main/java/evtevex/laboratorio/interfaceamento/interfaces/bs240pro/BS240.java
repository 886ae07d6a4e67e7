/*
 * Builds tabs and capability flags for the BS-240 PRO analyzer. The BS-400 not-sent and pending
 * tabs are created once and kept in inherited fields. The ready tab is rebuilt on each call with
 * four result columns after "Exame", and it keeps the prior tab's exam list.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs240pro;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaNaoEnviados;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaPendentes;

import java.util.ArrayList;

import javax.swing.JFrame;

public class BS240 extends AbstractInterfaceamento {

	public BS240(JFrame parent) {
		super(parent);
	}

	public PanelAbaAbstrata getAbaNaoEnviados() {
		if (examesNaoEnviados == null) {
			examesNaoEnviados = new AbaNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	public PanelAbaAbstrata getAbaPendentes() {
		if (examesPendentes == null) {
			examesPendentes = new AbaPendentes(parent, this);
		}
		return examesPendentes;
	}

	public PanelAbaAbstrata getAbaProntos() {
		/*
		 * este algoritmo para não perder a lista na hora que muda de aba.
		 */
		ArrayList exames = null;

		// Taking the list before the field is replaced is what preserves it; reversing these steps
		// would read from the new tab instead.
		if (examesProntos != null) {
			exames = ((AbaDefaultProntos) examesProntos).getExames();
		}
		examesProntos = new AbaDefaultProntos(parent, this);
		// Each pre-increment below inserts one slot further right, keeping Quali, R.Quali, Quanti
		// and R.Quant in order after "Exame".
		int index = examesProntos.getColIndice("Exame");

		// Colunas visíveis que são manipuladas nesse método.
		examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
		examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
		examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
		examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
		// Re-reading the index lines the widths up with those same four columns: with "Exame" at
		// 2, positions 3 to 6 get 65, 65, 55 and 62.
		index = examesProntos.getColIndice("Exame");
		examesProntos.forceColSize(++index, 65);
		examesProntos.forceColSize(++index, 65);
		examesProntos.forceColSize(++index, 55);
		examesProntos.forceColSize(++index, 62);

		((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos) examesProntos).setExames(exames);

		return examesProntos;
	}

	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	public String getName() {
		return "BS-240 PRO";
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
