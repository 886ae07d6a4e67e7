/*
 * Supplies the Swing tabs and feature switches for the Sysmex Uwan interface. The not-sent,
 * pending and ready tabs are each created on the first call and reused afterwards, while the
 * exceptions tab is built new on every call. Pending and ready tabs get their result button turned
 * off, and the ready tab also gets repetition turned on. Automatic sending, exception search and
 * both counters are all off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexUwan;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class SysmexUwan extends AbstractInterfaceamento {

	public SysmexUwan(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		if ( examesNaoEnviados == null ) {			
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}
		
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if ( examesPendentes == null ) {
			examesPendentes = new AbaDefaultPendentes(parent, this);						
		}
		
		((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		ArrayList exames = null;
		
		if ( examesProntos != null ) {
			// On reuse the tab's current exam list is read and set back below, after the buttons
			// are set; on the first call null is passed.
			exames = ((AbaDefaultProntos) examesProntos).getExames();
		} else {
			examesProntos = new AbaDefaultProntos(parent, this);
			
			int index = examesProntos.getColIndice("Exame");
			// Fixes the width of the column right after "Exame" to 50.
			examesProntos.forceColSize(++index,50);
		}
		
		((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos) examesProntos).setBotaoRepeticaoDisponivel(true);
		((AbaDefaultProntos) examesProntos).setExames(exames);
		
		return examesProntos;
	}
	
	@Override
	protected AbaExcecoes getAbaExcecoes() {
		// No caching: each call returns a new exceptions tab.
		return new AbaExcecoes(parent, this);
	}

	@Override
	public String getName() {
		// The returned name ends with a space.
		return "Sysmex Uwan ";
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
