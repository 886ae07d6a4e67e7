/*
 * Defines the BS 400 equipment by supplying its exceptions, not-sent, pending and ready tabs. It
 * also answers fixed settings: no automatic sending, no cell or send counter, and no search for
 * exams in exception situation.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs400;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class BS400 extends AbstractInterfaceamento {

	public BS400(final JFrame parent) {
		super(parent);
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	/**
	 * The not-sent tab, like the pending tab below, is built on first request and the same
	 * instance is returned afterwards.
	 */
	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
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
	
	/**
	 * The ready tab is rebuilt on every call, but the previous tab's exam list is carried into the
	 * new one. Four result columns are inserted straight after Exame, each at ++index, so with
	 * Exame at 4 they fill 5 to 8. Widths 65, 65, 55 and 62 are then applied from the re-read
	 * Exame index. On the first call exames is null.
	 */
	@Override
	public PanelAbaAbstrata getAbaProntos() {
		ArrayList exames = null;
		if (examesProntos != null) {
			exames = ((AbaDefaultProntos) examesProntos).getExames();
		}
		examesProntos = new AbaProntos(parent, this);
		int index = examesProntos.getColIndice("Exame");
		examesProntos.addColVisivel(++index,  "Quali", "resultado_qualitativo", false);
		examesProntos.addColVisivel(++index,  "R.Quali", "repeticao_qualitativo", false);
		examesProntos.addColVisivel(++index,  "Quanti", "resultado_quantitativo", false);
		examesProntos.addColVisivel(++index,  "R.Quant ", "repeticao_quantitativo", false);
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
		return "BS 400";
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
