/*
 * Supplies the Hemabio III Vet module to the AbstractInterfaceamento base class, set up like the
 * Hemabio III one. Each tab getter builds a new panel tied to the parent frame and this module,
 * and the flags are fixed. The ready tab gains three count columns and forced widths.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hemabioiiivet;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class HemabioIIIVet extends AbstractInterfaceamento {
	
	/**
	 * Display name returned by getName and by this package's factory, keeping the two labels
	 * equal.
	 */
	public static final String HEMABIO_III_VET = "Hemabio III Vet";
	
	
	public HemabioIIIVet(JFrame parent) {
		super(parent);		
	}
	
	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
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
		AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);

		// WBC, RBC and PLT are inserted right after the Exame column: with Exame at index 2 they
		// take indexes 3, 4 and 5.
		int index = aba.getColIndice("Exame");
		index++;
		aba.addColVisivel(index, "WBC", "leucocitos", true);
		
		index++;
		aba.addColVisivel(index, "RBC", "hemacias", true);
		
		index++;
		aba.addColVisivel(index, "PLT", "plaquetas", true);
		
		// Widths restart after Exame: in the same example 65, 65, 55 and 62 go to indexes 3 to 6,
		// the last one just past the three added columns.
		index = aba.getColIndice("Exame");
		index++;
		aba.forceColSize(index, 65);
		
		index++;
		aba.forceColSize(index, 65);
		
		index++;
		aba.forceColSize(index, 55);
		
		index++;
		aba.forceColSize(index, 62);
		
		// The result button is switched off for this module's ready tab.
		aba.setBotaoResultadoDisponivel(false);
		
		return aba;
	}
	
	@Override
	public String getName() {
		return HemabioIIIVet.HEMABIO_III_VET;
	}
	
	@Override
	public boolean mostraFlags() {
		return true;
	}
	
	@Override
	public boolean isAutoEnvio() {
		return false;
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
