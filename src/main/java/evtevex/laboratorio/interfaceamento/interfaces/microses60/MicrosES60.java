/*
 * Sets up the Micros ES60 interface, building a new tab on every getter call with no caching. The
 * ready tab gets visible WBC, RBC and PLT columns right after "Exame", with fixed widths and the
 * result button off. Auto sending and cell counting are on; send counting and exception searching
 * are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.microses60;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class MicrosES60 extends AbstractInterfaceamento {

	public MicrosES60(JFrame pai) {
		super(pai);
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
		// Each pre-increment places the next column one step further right. For example, with
		// "Exame" at 2, WBC goes to 3, RBC to 4 and PLT to 5.
		int index = aba.getColIndice("Exame");
		aba.addColVisivel(++index, "WBC", "leucocitos", true);
		aba.addColVisivel(++index, "RBC", "hemacias", true);
		aba.addColVisivel(++index, "PLT", "plaquetas", true);
		// The index goes back to "Exame" so the four widths 65, 65, 55 and 62 apply to WBC, RBC,
		// PLT and then the column after them.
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
		return "Micros ES60";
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
