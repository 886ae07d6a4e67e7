/*
 * Reuses ElisysQuattro, changing only the two default tabs. The pending tab is built once and gets
 * its result button enabled on every call. The ready tab is rebuilt on every call, keeps the
 * previous tab's exam list, and adds qualitative and quantitative columns after "Exame", with
 * result and repetition buttons disabled.
 */
package evtevex.laboratorio.interfaceamento.interfaces.best2000;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.elisysquattro.ElisysQuattro;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Best2000 extends ElisysQuattro {

	public Best2000(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if (examesPendentes == null) {
			examesPendentes = new AbaDefaultPendentes(parent, this);
		}
		((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(true);
		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// The old tab's exams are read before it is replaced and set on the new one below.
		ArrayList exames = null;
		if (examesProntos != null) {
			exames = ((AbaDefaultProntos) examesProntos).getExames();
		}
		examesProntos = new AbaDefaultProntos(parent, this);
		int index = examesProntos.getColIndice("Exame");
		examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
		examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
		// Read again because the two increments above moved the index; the 65-wide columns are the
		// two just inserted.
		index = examesProntos.getColIndice("Exame");
		examesProntos.forceColSize(++index, 65);
		examesProntos.forceColSize(++index, 65);
		((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos) examesProntos).setBotaoRepeticaoDisponivel(false);
		((AbaDefaultProntos) examesProntos).setExames(exames);
		return examesProntos;
	}
}
