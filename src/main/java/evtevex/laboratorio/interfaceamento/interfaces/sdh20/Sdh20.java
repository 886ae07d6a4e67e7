/*
 * Configures the SDH-20 interface on top of the shared interface base, supplying its tabs and
 * behaviour flags. The pending and ready tabs are the default tabs with their result buttons
 * turned off, and the ready tab also loses its repeat button. The ready tab gains three
 * blood-count columns. Sending is automatic, and cell counting is enabled.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sdh20;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Sdh20 extends AbstractInterfaceamento {

	public Sdh20(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		return new AbaDefaultNaoEnviados(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
		
		// Inserts WBC, RBC and PLT directly after the "Exame" column in that order by advancing
		// the index each time; if "Exame" sits at 2 they land at 3, 4 and 5.
		int index = aba.getColIndice("Exame");
		index++; aba.addColVisivel(index, "WBC", "leucocitos", true);
		index++; aba.addColVisivel(index, "RBC", "hemacias", true);
		index++; aba.addColVisivel(index, "PLT", "plaquetas", true);
		
		// Reads the "Exame" position again so the 50-pixel widths hit the same three inserted
		// columns.
		index = aba.getColIndice("Exame");
		index++; aba.forceColSize(index, 50);
		index++; aba.forceColSize(index, 50);
		index++; aba.forceColSize(index, 50);
		
		aba.setBotaoRepeticaoDisponivel(false);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	@Override
	public String getName() {
		return "SHD-20";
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
		return true;
	}
}
