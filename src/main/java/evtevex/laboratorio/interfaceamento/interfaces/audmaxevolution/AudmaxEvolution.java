/*
 * Sets up the screens and behaviour switches for receiving ASTM results from the "Audmax
 * Evolution" equipment into EVTEVEX, bound to the parent window given to the constructor. The
 * not-sent, pending and exception tabs are created fresh on each call. The ready tab is built once
 * and kept in the inherited examesProntos field, and later calls reuse it. All four behaviour
 * flags return false, so automatic sending, exception-aware exam search and both counters stay
 * off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.audmaxevolution;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Classe para interfaceamento de resultados eletrônicos enviados por
 * equipamentos com protocolo padrão ASTM para o aplicativo EVTEVEX.
 */

public class AudmaxEvolution extends AbstractInterfaceamento {

	public AudmaxEvolution(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		return new AbaDefaultNaoEnviados(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		return new AbaDefaultPendentes(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// exames stays null on the first build, and the new tab then receives a null list.
		ArrayList exames = null;
		if (examesProntos != null) {
			// On reuse, the exams already shown are read back so they can be handed to setExames
			// again after the button is switched off.
			exames = ((AbaDefaultProntos) examesProntos).getExames();
		} else {
			examesProntos = new AbaDefaultProntos(parent, this);
			// The four result columns go right after "Exame". If "Exame" is at index 2, they land
			// at 3, 4, 5 and 6, with the last argument false for each.
			int index = examesProntos.getColIndice("Exame");
			examesProntos.addColVisivel(++index, "Quali",
					"resultado_qualitativo", false);
			examesProntos.addColVisivel(++index, "R.Quali",
					"repeticao_qualitativo", false);
			examesProntos.addColVisivel(++index, "Quanti",
					"resultado_quantitativo", false);
			examesProntos.addColVisivel(++index, "R.Quanti",
					"repeticao_quantitativo", false);
			// The index is read again so the same four columns, counted from "Exame", get a fixed
			// width of 50.
			index = examesProntos.getColIndice("Exame");
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
		}
		((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos) examesProntos).setExames(exames);
		return examesProntos;
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	@Override
	public String getName() {
		return "Audmax Evolution";
	}

	@Override
	public boolean isAutoEnvio() {
		return false;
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
