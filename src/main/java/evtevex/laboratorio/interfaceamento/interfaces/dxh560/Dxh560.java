/*
 * Sets up an ASTM-based instrument interface by supplying the four tabs the framework shows for it
 * (not sent, pending, ready, exceptions) and a fixed set of behaviour switches the inherited code
 * reads. Each tab getter builds a new panel on every call, so column and button settings apply
 * only to the returned instance.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dxh560;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import javax.swing.JFrame;

@SuppressWarnings("serial")
public class Dxh560 extends AbstractASTMInterfaceamento {

	public Dxh560(JFrame parent) {
		super(parent);
	}

	/**
	 * Returned by getName and reused by the factory as the interface name, so both always report
	 * the same text.
	 */
	protected static final String DXH_560 = "Dhx560";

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
		// WBC, RBC and PLT columns are inserted in that order right after "Exame". The index is
		// then reset to "Exame", so the four forced widths (65, 65, 55, 62) fall on the three new
		// columns and the one that follows them.
		AbaProntos aba = new AbaProntos(parent, this);
		int index = aba.getColIndice("Exame");
		aba.addColVisivel(++index, "WBC", "leucocitos", true);
		aba.addColVisivel(++index, "RBC", "hemacias", true);
		aba.addColVisivel(++index, "PLT", "plaquetas", true);
		index = aba.getColIndice("Exame");
		aba.forceColSize(++index, 65);
		aba.forceColSize(++index, 65);
		aba.forceColSize(++index, 55);
		aba.forceColSize(++index, 62);
		index = aba.getColIndice("F");
		aba.forceColSize(index, 20);
		index = aba.getColIndice("Código");
		aba.forceColSize(index, 100);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}
	@Override
	public AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}
	@Override
	public String getName() {
		return DXH_560;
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
	public boolean mostraFlags() {
		return true;
	}

	@Override
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}
}
