/*
 * Defines the screen for this analyzer: it supplies the exceptions, not-sent, pending and ready
 * tabs and fixed capability flags, with automatic sending on. The not-sent and pending tabs are
 * created once and reused. The ready tab is rebuilt on every call and carries over its rows. That
 * tab adds four hidden columns after "Exame" for the result and repeat fields that RecordParser
 * fills.
 */
package evtevex.laboratorio.interfaceamento.interfaces.liaison;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Liasion extends AbstractInterfaceamento{

	public Liasion(JFrame parent) {
		super(parent);
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		// Created on first request and reused afterwards.
		if (examesNaoEnviados == null) {
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if (examesPendentes == null) {
			examesPendentes = new AbaDefaultPendentes(parent, this);
		}
		((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// Rows from the previous ready tab are taken before it is replaced and put back into the
		// new one, so rebuilding keeps the data; on the first call they are null.
		ArrayList<Object[]> exames = null;
		if (examesProntos != null) {
			exames = ((AbaDefaultProntos) examesProntos).getExames();
		}
		examesProntos = new AbaDefaultProntos(parent, this);
		// The four columns go right after "Exame" in this order. Example: with Exame at column 3,
		// they land at columns 4 to 7.
		int index = examesProntos.getColIndice("Exame");
		examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
		examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
		examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
		examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
		// The index is read again after the inserts, so widths 65, 65, 55 and 62 apply to the same
		// four new columns.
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
		return "DiaSorin Liaison";
	}

	@Override
	public boolean isAutoEnvio() {
		return true;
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
