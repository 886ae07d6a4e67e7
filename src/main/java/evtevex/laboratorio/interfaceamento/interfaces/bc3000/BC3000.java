/*
 * Sets up the BC 3000 interfacing screen on AbstractInterfaceamento. Each tab getter builds a
 * fresh default tab bound to this instance and the parent frame. The flag methods turn auto-send
 * on and turn off the cell counter, send counter and exception search.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc3000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class BC3000 extends AbstractInterfaceamento {

	public BC3000(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		return new AbaDefaultNaoEnviados(parent, this);
	}

	/**
	 * The result-available button is hidden on the pending tab.
	 */
	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	/**
	 * Inserts WBC, RBC and PLT columns right after Exame, bound to the leucocitos, hemacias and
	 * plaquetas result keys.
	 */
	@Override
	public PanelAbaAbstrata getAbaProntos() {
		AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
		int index = aba.getColIndice("Exame");
		index++;
		aba.addColVisivel(index++, "WBC", "leucocitos", true); 
		aba.addColVisivel(index++, "RBC", "hemacias", true);
		aba.addColVisivel(index++, "PLT", "plaquetas", true);
		
		// Four widths are set for three inserted columns. If Exame sits at 3, columns 4 to 6 get
		// 65, 65 and 55, and column 7, which followed Exame before, gets 62.
		index = aba.getColIndice("Exame");
		index++;
		aba.forceColSize(index++, 65);
		aba.forceColSize(index++, 65);
		aba.forceColSize(index++, 55);
		aba.forceColSize(index++, 62);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	@Override
	public AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}
	
	@Override
	public String getName() {
		return "BC 3000";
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
