/*
 * Supplies the tab panels and behaviour flags for the Atellica Solution interface, building on
 * inherited state: the parent frame and the tab fields examesNaoEnviados, examesPendentes and
 * examesProntos. The not-sent tab is built on first request and stored in its field. The pending
 * and ready tabs return their field when it is set and otherwise build a new panel. The ready
 * panel also gets four result columns inserted directly after the Exame column.
 */
package evtevex.laboratorio.interfaceamento.interfaces.atellicasolution;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

/**
 * Atellica Solution Siemens
 * 
 * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento
 */
public class AtellicaSolution extends AbstractInterfaceamento {

	public AtellicaSolution(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		if (examesNaoEnviados == null) {
			// Stored in the field, so later calls return this same panel.
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if (examesPendentes == null) {
			AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
			// Turns off the result-available button on a newly built pending panel.
			aba.setBotaoResultadoDisponivel(false);
			return aba;
		} else {
			return examesPendentes;
		}

	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		if (examesProntos == null) {
			AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);


			int index;

			// Each insert goes one position further right, so the four columns keep this order
			// after Exame: if Exame is at 3, they land at 4, 5, 6 and 7.
			index = aba.getColIndice("Exame");//Determino a coluna "Exame", a seguir deslocarei 1 para inserir minhas colunas...
			index++;
			aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);

			index++;
			aba.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);

			index++;
			aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);

			index++;
			aba.addColVisivel(index, "R.Quant ", "repeticao_quantitativo", false);

			// Reading the Exame index again is valid because the inserts all sit to its right and
			// leave it unchanged; widths then apply to the same four positions, e.g. 4→65, 5→65,
			// 6→55, 7→62.
			index = aba.getColIndice("Exame");//Determino a coluna "Exame", a seguir deslocarei 1 para ajustar minhas colunas...
			index++;
			aba.forceColSize(index, 65); //Quali
			index++;
			aba.forceColSize(index, 65); //Replicate
			index++;
			aba.forceColSize(index, 55); //Quanti
			index++;
			aba.forceColSize(index, 62); //Replicate Quanti

			return aba;
		} else {
			return examesProntos;
		}
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		// A new exceptions panel on every call; none is kept.
		return new AbaExcecoes(parent, this);
	}

	@Override
	public String getName() {
		return "Atellica Solution";
	}

	@Override
	public boolean isAutoEnvio() {
		return true;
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
