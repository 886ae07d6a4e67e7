/*
 * Builds the XS1000i socket interface from the shared default tabs. The ready tab gets WBC, RBC
 * and PLT count columns. The pending and ready tabs have their result-available button turned off.
 * The flags turn on automatic sending, flag display and the cell counter, and turn off exam search
 * with exceptions and the send counter.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000iSocket;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class SysmexXS1000iSocket extends AbstractInterfaceamento {
	public SysmexXS1000iSocket(JFrame parent) {
		super(parent);
	}

	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	public PanelAbaAbstrata getAbaNaoEnviados() {
		return new AbaDefaultNaoEnviados(this.parent, this);
	}

	public PanelAbaAbstrata getAbaPendentes() {
		AbaDefaultPendentes aba = new AbaDefaultPendentes(this.parent, this);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	public PanelAbaAbstrata getAbaProntos() {
		AbaDefaultProntos aba = new AbaDefaultProntos(this.parent, this);
		// Each new column goes one place further right of "Exame". If Exame is at 2, then WBC is
		// 3, RBC is 4 and PLT is 5.
		int index = aba.getColIndice("Exame");
		index++;
		aba.addColVisivel(index, "WBC", "leucocitos", true);
		index++;
		aba.addColVisivel(index, "RBC", "hemacias", true);
		index++;
		aba.addColVisivel(index, "PLT", "plaquetas", true);
		// Widths count from Exame again. With Exame at 2, columns 3 to 6 get 65, 65, 55 and 62, so
		// the last width falls on the column after PLT.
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
		return "Sysmex XS1000iSocket - Bidirecional";
	}

	@Override
	public boolean isAutoEnvio() {
		return true;
	}

	@Override
	public boolean mostraFlags() {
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
