/*
 * Builds the tabs of this instrument's screen. The unsent and pending tabs are created once and
 * reused, while the ready tab is rebuilt on each call with seven gas result columns after Exame,
 * each forced to width 50. Fixed flags turn on automatic sending and turn off cell counting, send
 * counting and exception exam search.
 */
package evtevex.laboratorio.interfaceamento.interfaces.rapidlab248;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class RapidLab248 extends AbstractInterfaceamento {

	public RapidLab248(JFrame parent) {
		super(parent);
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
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
		// Rows of the old tab are saved before it is replaced and put back at the end, so a
		// refresh keeps the listed exams; on the first call, null is passed.
		ArrayList<Object[]> exames = null;
		if (examesProntos != null) {
			exames = ((AbaDefaultProntos) examesProntos).getExames();
		}
		examesProntos = new AbaDefaultProntos(parent, this);
		int index = examesProntos.getColIndice("Exame");
		// Pre-incrementing index puts each column right after the previous one, so the seven
		// columns follow Exame in this order.
		examesProntos.addColVisivel(++index, "pHt", "gasometria_pht",
				true);
		examesProntos.addColVisivel(++index, "PO2t", "gasometria_po2t",
				true);
		examesProntos.addColVisivel(++index, "PCO2t", "gasometria_pco2t",
				true);
		examesProntos.addColVisivel(++index, "CtCO2", "gasometria_ctco2p",
				true);
		examesProntos.addColVisivel(++index, "cHCO3", "gasometria_chco3",
				true);
		examesProntos.addColVisivel(++index, "SO2(c)", "gasometria_so2c",
				true);
		examesProntos.addColVisivel(++index, "BE", "gasometria_be",
				true);

		// Reset to Exame so the widths apply to the same seven columns just inserted.
		index = examesProntos.getColIndice("Exame");
		examesProntos.forceColSize(++index, 50);
		examesProntos.forceColSize(++index, 50);
		examesProntos.forceColSize(++index, 50);
		examesProntos.forceColSize(++index, 50);
		examesProntos.forceColSize(++index, 50);
		examesProntos.forceColSize(++index, 50);
		examesProntos.forceColSize(++index, 50);

		((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos) examesProntos).setExames(exames);
		return examesProntos;
	}

	@Override
	public String getName() {
		return "RapidLib 248";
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
