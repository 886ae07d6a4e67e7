/*
 * Swing integration screen for the Sysmex UF1000i, built on the generic interfacing base. It
 * supplies the standard tabs, adds WBC, RBC and PLT result columns with fixed widths to the ready
 * tab, hides the result-available button on the pending and ready tabs, and sets the behaviour
 * flags the framework reads.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexuf1000i;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class SysmexUF1000i extends AbstractInterfaceamento {

	public SysmexUF1000i(JFrame parent) {
		super(parent);
	}

	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	public PanelAbaAbstrata getAbaNaoEnviados() {
		return new AbaDefaultNaoEnviados(parent, this);
	}

	public PanelAbaAbstrata getAbaPendentes() {
		AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	public PanelAbaAbstrata getAbaProntos() {
		AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
		// The three result columns are inserted one after another right after the "Exame" column.
		int index = aba.getColIndice("Exame");
		// exibe resultado
		index++;
		aba.addColVisivel(index, "WBC", "leucocitos", true);
		index++;
		aba.addColVisivel(index, "RBC", "hemacias", true);
		index++;
		aba.addColVisivel(index, "PLT", "plaquetas", true);

		// tamanho padrão
		index = aba.getColIndice("Exame");
		index++;
		aba.forceColSize(index, 65);
		index++;
		aba.forceColSize(index, 65);
		index++;
		aba.forceColSize(index, 55);
		index++;
		aba.forceColSize(index, 62);

		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	public String getName() {
		return "Sysmex UF1000i";
	}

	/**
	 * Turns on automatic sending and cell counting, and turns off the send counter and
	 * exception-based exam search.
	 */
	public boolean isAutoEnvio() {
		return true;
	}

	public boolean isContadorCelula() {
		return true;
	}

	public boolean isContadorEnvio() {
		return false;
	}

	public boolean isPesquisaExamesComExcecao() {
		return false;
	}
}
