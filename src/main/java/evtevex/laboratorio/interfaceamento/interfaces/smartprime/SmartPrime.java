/*
 * Creates and caches the Smart Prime tabs in fields inherited from AbstractInterfaceamento and
 * sets its flags. Automatic sending is on, the send and cell counters are off, and search with
 * exceptions is off. The pending and ready tabs are built once but have their result button turned
 * off on every call. The ready tab gets two extra columns after Exame.
 */
package evtevex.laboratorio.interfaceamento.interfaces.smartprime;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Interface para o equipamento Smart Prime, que usa o padrão de comunicação da ASTM. The host
 * query answer reads the not sent, pending and ready tabs (0 to 2).
 */
public class SmartPrime extends AbstractInterfaceamento {

	public SmartPrime(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		// Built on the first call only; later calls return the same tab.
		if (examesNaoEnviados == null) {
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		// Created once, but the result button is disabled again on each call, not only the first.
		if (examesPendentes == null) {
			examesPendentes = new AbaDefaultPendentes(parent, this);
		}
		((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
		return examesPendentes;
	}

	/**
	 * Keeps the exam list when rebuilt; the parser fills the quantitative result and repetition.
	 */
	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// Stays null on the first build, so a new tab receives null; on later calls the current
		// list is read and put back, keeping its rows.
		ArrayList exames = null;
		if (examesProntos != null) {
			exames = ((AbaDefaultProntos) examesProntos).getExames();
		} else {
			examesProntos = new AbaDefaultProntos(parent, this);
			int index = examesProntos.getColIndice("Exame");
			// If Exame is column 5, Quanti goes to 6 and R.Quanti to 7.
			examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
			examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);

			// The index is read again from Exame so both widths of 60 land on the two columns just
			// inserted.
			index = examesProntos.getColIndice("Exame");
			examesProntos.forceColSize(++index, 60);
			examesProntos.forceColSize(++index, 60);
		}
		((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos) examesProntos).setExames(exames);
		return examesProntos;
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		// A new exceptions tab is built on each call, unlike the cached tabs above.
		return new AbaExcecoes(parent, this);
	}

	@Override
	public String getName() {
		return "Smart Prime";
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
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}
}
