/*
 * Sets up the Euro Line Scan screen on the plain interfacing base. Unlike the ETI-Max screen, the
 * non-sent, pending and ready tabs are kept in inherited fields: each is built on its first
 * request and the same panel is returned afterwards. The ready tab gets four 50-pixel result
 * columns after "Exame" only when first built. On later calls the tab keeps its current exam list
 * by saving and restoring it. Only automatic sending is enabled; the other three options return
 * false, and the exceptions tab is built new on every call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eurolinescan;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class EuroLineScan extends AbstractInterfaceamento {
	
	public EuroLineScan(JFrame frame){
		super(frame);
	}

	public PanelAbaAbstrata getAbaNaoEnviados() {
		if(examesNaoEnviados == null){
			// Built only once; later calls return this same panel.
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	public PanelAbaAbstrata getAbaPendentes() {
		if(examesPendentes == null){
			examesPendentes = new AbaDefaultPendentes(parent, this);
		}
		((AbaDefaultPendentes)examesPendentes).setBotaoResultadoDisponivel(false);
		return examesPendentes;
	}

	public PanelAbaAbstrata getAbaProntos() {
		// Stays null when the tab is built for the first time, so setExames below then receives
		// null.
		ArrayList exames = null;
		if(examesProntos != null){
			// Save the exam list currently shown so it can be put back after the button setting is
			// reapplied.
			exames = ((AbaDefaultProntos)examesProntos).getExames();
		}else{
			examesProntos = new AbaDefaultProntos(parent, this);

			// Coloca mais campos visiveis
			int index = examesProntos.getColIndice("Exame");
			// Columns are added only on first construction, so repeated calls do not insert them
			// again.
			examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
			examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
			examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
			examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
			
			index = examesProntos.getColIndice("Exame");
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
		}
		((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos)examesProntos).setExames(exames);
		return examesProntos;
	}

	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	public String getName() {
		return "Euro Line Scan";
	}
	
	public boolean isAutoEnvio() {
		// Only option enabled for this instrument.
		return true;
	}

	public boolean isPesquisaExamesComExcecao() {
		return false;
	}

	public boolean isContadorEnvio() {
		return false;
	}

	public boolean isContadorCelula() {
		return false;
	}
	
}
