/*
 * Defines the equipment for this package: its name, no auto-send, no cell or send counters, and
 * its tabs. Each tab getter returns the stored tab if the inherited field is set, and otherwise
 * builds a new one. The ready tab also gets four narrow result columns and loses its result
 * button.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class BioSystemsA15 extends AbstractInterfaceamento {

	public BioSystemsA15(JFrame parent) {
		super(parent);
		
	}

	@Override
	public String getName() {
		return "BioSystems a15";
	}

	@Override
	public boolean isAutoEnvio() {
		return false;
	}
	
	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		if (examesNaoEnviados == null) {
			return new AbaNaoEnviados(parent, this);
		} else {
			return examesNaoEnviados;
		}
	}	

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if (examesPendentes == null) {
			return new AbaPendente(parent, this);
		} else {
			return examesPendentes;
		}
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		if (examesProntos == null) {
			AbaProntos aba = new AbaProntos(parent, this);
			// The four columns are inserted right after Exame in the order Quali, R.Quali, Quanti,
			// R.Quanti. If Exame is at 5, they land at 6 through 9.
			int index = aba.getColIndice("Exame") + 1;
			aba.addColVisivel(index++, "Quali", "resultado_qualitativo", false);
			aba.addColVisivel(index++, "R.Quali", "repeticao_qualitativo", false);
			aba.addColVisivel(index++, "Quanti", "resultado_quantitativo", false);
			aba.addColVisivel(index++, "R.Quanti", "repeticao_quantitativo", false);
			
			// index is reset so the same four positions get a fixed width of 50.
			index = aba.getColIndice("Exame") + 1;
			aba.forceColSize(index++, 50);
			aba.forceColSize(index++, 50);
			aba.forceColSize(index++, 50);
			aba.forceColSize(index++, 50);
			
			aba.setBotaoResultadoDisponivel(false);
			return aba;
		} else {
			return examesProntos;
		}
	}

	@Override
	public AbaExcecoes getAbaExcecoes() {
		// Returns a new exceptions tab on every call.
		return new AbaExcecoes(parent, this);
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
