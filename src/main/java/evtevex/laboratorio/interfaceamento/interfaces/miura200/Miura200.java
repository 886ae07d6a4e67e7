/*
 * Sets up the Miura 200 equipment screen. Its tabs are created lazily, and its capability flags
 * are fixed: automatic sending, cell counter, no send counter and no exception-based exam search.
 * The finished-results tab is the custom AbaProntos, with quantitative result and repeat columns
 * added after the Exame column. That tab is created once. Each later call fetches the exam list
 * the tab already holds, disables its result-available button again and sets the same list back.
 */
package evtevex.laboratorio.interfaceamento.interfaces.miura200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Miura200 extends AbstractInterfaceamento {

	public Miura200(JFrame parent) {
		super(parent);		
	}	

	@Override
	protected AbaExcecoes getAbaExcecoes() {		
		return new AbaExcecoes(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		// Created on the first call and reused afterwards.
		if(examesNaoEnviados == null) {
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if(examesPendentes == null) {
			examesPendentes = new AbaDefaultPendentes(parent, this);
			((AbaDefaultPendentes)examesPendentes).setBotaoResultadoDisponivel(false);
		}		
		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// exames stays null when the tab is created here, so setExames receives null in that case.
		ArrayList exames = null;
		if(examesProntos != null) {
			exames = ((AbaProntos)examesProntos).getExames();
		} else {
			examesProntos = new AbaProntos(parent, this);		
			int index = examesProntos.getColIndice("Exame");
			// Res.Quanti and Rep.Quanti are inserted right after Exame; if Exame is column 4, they
			// become columns 5 and 6.
			examesProntos.addColVisivel(++index, "Res.Quanti", "resultado_quantitativo", false);
			examesProntos.addColVisivel(++index, "Rep.Quanti", "repeticao_quantitativo", false);		    
			index = examesProntos.getColIndice("Exame");			
			// The two new columns get width 70. The four calls below then set columns Exame+1 to
			// Exame+4 to 50, which again includes these two columns.
			examesProntos.forceColSize(++index, 70);
			examesProntos.forceColSize(++index, 70);		
			index = examesProntos.getColIndice("Exame");			
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
		}
		((AbaProntos)examesProntos).setBotaoResultadoDisponivel(false);
		((AbaProntos)examesProntos).setExames(exames);
		return examesProntos;
	}

	@Override
	public String getName() {		
		return "Miura 200";
	}

	@Override
	public boolean isAutoEnvio() {	
		return true;
	}

	@Override
	public boolean isContadorCelula() {
		return true;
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
