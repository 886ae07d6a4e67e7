/*
 * Configures one analyzer interface by handing its tab panels and fixed feature flags to the
 * inherited framework. The unsent and pending tabs are created once and cached in inherited
 * fields. The ready tab is rebuilt on every call, gains four extra result columns and keeps the
 * previous tab's exam list. Automatic sending, both counters and exception search are off, and
 * flags are shown.
 */
package evtevex.laboratorio.interfaceamento.interfaces.ca430a;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class CA430A extends AbstractInterfaceamento {
	
	public CA430A(JFrame parent) {
		super(parent);
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		// A new exceptions tab is built on every call; unlike the unsent and pending tabs, it is
		// not cached in a field.
		return new AbaExcecoes(parent, this);
	}
	
	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		if (examesNaoEnviados == null)
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
	    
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
		// The old ready tab's exam list is saved before the tab is replaced, so the rebuilt tab
		// shows the same exams; on the first call there is no old tab and null is passed to
		// setExames.
		ArrayList exames = null;
		if (examesProntos != null)
			exames = ((AbaDefaultProntos)examesProntos).getExames();
		examesProntos = new AbaDefaultProntos(parent, this);
		// The four result columns go right after the Exame column: if Exame sits at 2, they land
		// at 3, 4, 5 and 6.
		int index = examesProntos.getColIndice("Exame");
	    examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
	    examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
	    examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
	    examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
	    // The index is read again because the inserts advanced it; the widths 65, 65, 55 and 62
	    // then fall on Quali, R.Quali, Quanti and R.Quant in that order.
	    index = examesProntos.getColIndice("Exame");
	    examesProntos.forceColSize(++index, 65);
	    examesProntos.forceColSize(++index, 65);
	    examesProntos.forceColSize(++index, 55);
	    examesProntos.forceColSize(++index, 62);
	    ((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
	    ((AbaDefaultProntos)examesProntos).setExames(exames);
	    
	    return examesProntos;
	}

	@Override
	public String getName() {
		return "Urit 8030";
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

	@Override
	public boolean mostraFlags() {
		return true;
	}

}
