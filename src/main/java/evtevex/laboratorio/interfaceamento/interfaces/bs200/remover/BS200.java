/*
 * Builds the tab panels and capability flags for the BS-200 analyzer on top of the HL7 interfacing
 * base, which holds the parent frame passed to every tab. Each tab getter creates a new panel on
 * every call, so no tab is cached here. Only the ready-results tab is reshaped: four result
 * columns are inserted after "Exame" and given fixed widths, and the result-available button is
 * turned off there and on the pending tab.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs200.remover;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.hl7.remover.AbstractHL7Interfaceamento;

import javax.swing.JFrame;

public class BS200 extends AbstractHL7Interfaceamento {

	public BS200(JFrame parent) {
		super(parent);
	}

	public PanelAbaAbstrata getAbaNaoEnviados() {
		return new AbaDefaultNaoEnviados(parent, this);
	}

	public PanelAbaAbstrata getAbaPendentes() {
		AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	public PanelAbaAbstrata getAbaProntos() {
		AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
		// Inserting at successive positions after "Exame" keeps the four columns in order: if
		// "Exame" is at 2, they land at 3, 4, 5 and 6.
		int index = aba.getColIndice("Exame");

		// Colunas visíveis que são manipuladas nesse método.
		index++;
		aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);
		index++;
		aba.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);
		index++;
		aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
		index++;
		aba.addColVisivel(index, "R.Quant ", "repeticao_quantitativo", false);
		// The index is re-read because it now points at the last inserted column, so the widths
		// 65, 65, 55 and 62 go to the four positions after "Exame" in the same order.
		index = aba.getColIndice("Exame");
		index++;
		aba.forceColSize(index, 65);
		index++;
		aba.forceColSize(index, 65);
		index++;
		aba.forceColSize(index, 55);
		index++;
		aba.forceColSize(index, 62);

		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	public AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	public String getName() {
		return "BS-200";
	}

	public boolean isAutoEnvio() {
		return false;
	}

	public boolean isContadorCelula() {
		return false;
	}

	public boolean isContadorEnvio() {
		return false;
	}

	public boolean isPesquisaExamesComExcecao() {
		return false;
	}
}
