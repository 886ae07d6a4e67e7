/*
 * Kermit-based interface for the Vitros 250 that supplies its tabs and behaviour flags. The
 * not-sent and pending tabs are built on first request and then reused. The ready tab is rebuilt
 * on every call, carrying its exam list over. It sends automatically and turns off exception
 * search, send counter and cell counter.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros250;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.kermit.AbstractKermitInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Vitros250 extends AbstractKermitInterfaceamento {

	public Vitros250(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		if (examesNaoEnviados == null)
			examesNaoEnviados = new AbaNaoEnviados (parent, this);
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if (examesPendentes == null)
			examesPendentes = new AbaDefaultPendentes(parent, this);
		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		
		// Exams of the previous tab are kept so the rebuild does not lose them; on the first call
		// null is passed to setExames.
		ArrayList exames = null;
		if (examesProntos != null)
			exames = ((AbaDefaultProntos)examesProntos).getExames();		
		examesProntos = new AbaDefaultProntos(parent, this);
		// The two columns go right after "Exame": if "Exame" is at index 3, Res.Quanti lands at 4
		// and Rep.Quanti at 5.
		int index = examesProntos.getColIndice("Exame");
		examesProntos.addColVisivel(++index, "Res.Quanti", "resultado_quantitativo", false);
		examesProntos.addColVisivel(++index, "Rep.Quanti", "repeticao_quantitativo", false);
		
		// The index is read again so the same two new columns get width 70.
		index = examesProntos.getColIndice("Exame");		
		examesProntos.forceColSize(++index, 70);
		examesProntos.forceColSize(++index, 70);
		
		((AbaDefaultProntos)examesProntos).setExames(exames);
		return examesProntos;
	}
	
	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}
	
	@Override
	public String getName() {
		return "Vitros 250";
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
