/*
 * Supplies the Humastar 180 screen's tabs and behaviour flags. The exceptions, not-sent and
 * pending tabs are the defaults; the pending tab has its result button turned off. The ready tab
 * gets four extra result columns with fixed widths, placed right after "Exame". The flag methods
 * return true only for isAutoEnvio.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar180;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Humastar180 extends AbstractInterfaceamento {
	public Humastar180(JFrame parent) {
		super(parent);
	}

	@Override
	public AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		return new AbaDefaultNaoEnviados(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);

		// The four columns are placed one after another starting just after "Exame". For example,
		// if "Exame" is at index 3, Quali, R.Quali, Quanti and R.Quant are added at 4, 5, 6 and 7.
		int index = aba.getColIndice("Exame");
		index++;

		aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);
		index++;
		aba.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);
		index++;
		aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
		index++;
		aba.addColVisivel(index, "R.Quant ", "repeticao_quantitativo", false);

		// The index is taken again from "Exame" so the widths 65, 65, 55 and 62 go to the four
		// added columns in the same order they were added.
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

	@Override
	public String getName() {
		return "Humastar 180";
	}
}
