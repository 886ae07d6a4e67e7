/*
 * Configures an ASTM-based instrument interface by supplying the tab panels the parent window
 * shows and the behaviour flags it reads. Automatic sending and exception-based exam search are
 * switched on, while the send and cell counters are off. The ready tab gets four result and repeat
 * columns placed right after the "Exame" column, each with a fixed width.
 */
package evtevex.laboratorio.interfaceamento.interfaces.adviacentaurcp;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class AdviaCentaurCP extends AbstractASTMInterfaceamento {

	public AdviaCentaurCP(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		return new AbaDefaultNaoEnviados(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
		// Hides the result-available button on the pending tab.
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);

		// New columns go at Exame+1 through Exame+4 in the order Quali, R.Quali, Quanti, R.Quant.
		// For example, with Exame at 3 they land at 4, 5, 6 and 7.
		int index = aba.getColIndice("Exame");
		index++;
		aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);
		index++;
		aba.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);
		index++;
		aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
		index++;
		aba.addColVisivel(index, "R.Quant ", "repeticao_quantitativo", false);

		// Starts again from the Exame position so each width lines up with the column added in the
		// same step: Quali 65, R.Quali 65, Quanti 55, R.Quant 62.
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

	@Override
	public AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	public ImageIcon getLogoEquipamento() {
		// No logo is supplied for this equipment.
		return null;
	}

	@Override
	public String getName() {
		return "Siemens Advia Centaur";
	}

	@Override
	public boolean isAutoEnvio() {
		return true;
	}

	@Override
	public boolean isContadorEnvio() {
		return false;
	}

	@Override
	public boolean isContadorCelula() {
		return false;
	}

	@Override
	public boolean isPesquisaExamesComExcecao()
	{
		return true;
	}
}
