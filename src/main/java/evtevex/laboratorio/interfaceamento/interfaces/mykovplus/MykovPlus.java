/*
 * Sets up the Mykov Plus interfacing's tabs, reusing the bs400 package's tab classes for unsent
 * and pending exams. Those two tabs are created once and cached in inherited fields. The ready tab
 * is rebuilt on each call but keeps the exam list of the tab it replaces. Its extra columns show
 * the qualitative and quantitative result and repeat fields that the Mykov Plus listener writes,
 * and all four behaviour switches are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mykovplus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaNaoEnviados;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaPendentes;

import java.util.ArrayList;

import javax.swing.JFrame;

public class MykovPlus extends AbstractInterfaceamento {

	public MykovPlus(JFrame parent) {
		super(parent);
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		if (examesNaoEnviados == null)
			examesNaoEnviados = new AbaNaoEnviados(parent, this);
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if (examesPendentes == null)
			examesPendentes = new AbaPendentes(parent, this);
		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// Saves the current tab's exams before replacing it; on the first call there is no tab, so
		// null is passed to setExames.
		ArrayList exames = null;
		if (examesProntos != null) {
			exames = ((AbaDefaultProntos) examesProntos).getExames();
		}

		int index = 0;
		examesProntos = new AbaDefaultProntos(parent, this);
		index = examesProntos.getColIndice("Exame");
		// Four columns follow Exame in order; e.g. Exame at 2 puts Quali at 3 and R.Quant at 6.
		// The widths below are applied to these same four positions.
		examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
		examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
		examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
		examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);

		index = examesProntos.getColIndice("Exame");
		examesProntos.forceColSize(++index, 65);
		examesProntos.forceColSize(++index, 65);
		examesProntos.forceColSize(++index, 55);
		examesProntos.forceColSize(++index, 62);
		((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);

		((AbaDefaultProntos) examesProntos).setExames(exames);

		return examesProntos;
	}

	@Override
	public String getName() {
		return "Mykov Plus";
	}

	@Override
	public boolean isAutoEnvio() {
		return false;
	}

	@Override
	public boolean isContadorCelula() {
		return false;
	}

	@Override
	public boolean isContadorEnvio() {
		return false;
	}

	@Override
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}

}
