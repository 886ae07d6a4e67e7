/*
 * Sets up the Mykov_550 interfacing's tabs and switches: every tab getter builds a new default tab
 * bound to the parent window and this instance, and the ready-results tab adds blood-count columns
 * after the exam name. Cell counting and flags are on, while auto-send, send counting and
 * exception lookup are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mykov550;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Mykov550 extends AbstractInterfaceamento {
	protected static final String MYKOV_550 = "Mykov_550";


	public Mykov550(JFrame parent){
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
		int index = 0;

		// The three columns go right after the Exame column; e.g. if Exame sits at index 2, WBC,
		// RBC and PLT land at 3, 4 and 5.
		index = aba.getColIndice("Exame");
		aba.addColVisivel(++index, "WBC", "leucocitos", true);
		aba.addColVisivel(++index, "RBC", "hemacias", true);
		aba.addColVisivel(++index, "PLT", "plaquetas", true);

		// The index is reread because the inserts advanced it. Widths 65, 65, 55 and 62 go to
		// Exame+1 through Exame+4, so the last width lands on whatever column followed PLT.
		index = aba.getColIndice("Exame");
		aba.forceColSize(++index, 65);
		aba.forceColSize(++index, 65);
		aba.forceColSize(++index, 55);
		aba.forceColSize(++index, 62);
		aba.setBotaoResultadoDisponivel(false);
		
		return aba;
	}

	@Override
	public String getName() {
		return MYKOV_550;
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

	@Override
	public boolean mostraFlags() {
		return true;
	}

}
