/*
 * Sets up the KX-21N cell counter screen, where each tab getter builds a fresh panel tied to the
 * parent frame and this instance. The flags mark it as an auto-sending cell counter with no send
 * counter and no exception-based exam search, and the pending and ready tabs hide their result
 * buttons.
 */
package evtevex.laboratorio.interfaceamento.interfaces.kx21n;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

/**
 * Classe da interface do contador de células KX-21N
 * 
 */
public class Kx21N extends AbstractInterfaceamento {
		
	public Kx21N(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {		
		return new AbaDefaultNaoEnviados(this.parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		AbaDefaultPendentes aba = new AbaDefaultPendentes(this.parent, this);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {		
		AbaDefaultProntos aba = new AbaDefaultProntos(this.parent, this);
		
		// New columns go right after "Exame", so if it sits at index 3, WBC, RBC and PLT land at
		// 4, 5 and 6, read from the leucocitos, hemacias and plaquetas keys.
		int index = aba.getColIndice("Exame");
		index++;
		
		aba.addColVisivel(index, "WBC", "leucocitos", true);
		index++;
		
		aba.addColVisivel(index, "RBC", "hemacias", true);
		index++;
		
		aba.addColVisivel(index, "PLT", "plaquetas", true);
		
		// Looks up "Exame" again after the inserts and fixes the three following positions to
		// width 50.
		index = aba.getColIndice("Exame");
		index++;
		aba.forceColSize(index, 50);
		index++;
		aba.forceColSize(index, 50);
		
		index++;
		aba.forceColSize(index, 50);
		aba.setBotaoRepeticaoDisponivel(false);
		aba.setBotaoResultadoDisponivel(false);
		
		return aba;
	}
	
	@Override
	public AbaExcecoes getAbaExcecoes() {		
		return new AbaExcecoes(this.parent, this);
	}

	@Override
	public String getName() {		
		return "KX-21N";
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
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}

	@Override
	public boolean isContadorEnvio() {
		return false;
	}
	
}
