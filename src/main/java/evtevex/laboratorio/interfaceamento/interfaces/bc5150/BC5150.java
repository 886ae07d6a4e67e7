/*
 * Builds the BC 5150 screens in the same way as the BC 5000 ones, changing only the name. The
 * pending, not-sent and exception tabs are the stock ones, and the ready tab shows WBC, RBC and
 * PLT next to Exame without a result button. The remaining answers are fixed: cell counter and
 * flags on, automatic sending, send counter and exception search off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc5150;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class BC5150 extends AbstractInterfaceamento {

	public BC5150(JFrame parent) {
		super(parent);
		
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(this.parent,this);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		return new AbaDefaultNaoEnviados(this.parent,this);
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		return new AbaDefaultPendentes(this.parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		AbaDefaultProntos aba = new AbaDefaultProntos(parent,this);
		
		// Every index++ advances one place, so if Exame sits at 2 the three new columns receive 3,
		// 4 and 5 in the order WBC, RBC, PLT.
		int index = aba.getColIndice("Exame");
		
		index++;aba.addColVisivel(index,"WBC", "leucocitos", true);
		index++;aba.addColVisivel(index,"RBC", "hemacias", true);
		index++;aba.addColVisivel(index,"PLT","plaquetas", true);
		
		// With Exame's position fetched anew, the four slots after it get widths 65, 65, 55 and
		// 62, for example 3 to 6.
		index= aba.getColIndice("Exame");
		index++;
		aba.forceColSize(index,65);
		index++;
		aba.forceColSize(index,65);
		index++;
		aba.forceColSize(index,55);
		index++;
		aba.forceColSize(index,62);
				
		aba.setBotaoResultadoDisponivel(false);
		
		return aba;
	}

	@Override
	public String getName() {
		return "BC 5150";
	}

	@Override
	public boolean isAutoEnvio() {
		return false;
	}

	@Override
	public boolean isContadorCelula() {
		//Sempre esta selecionado
		return true;
	}

	@Override
	public boolean isContadorEnvio() {
		//Sempre esta não selecionado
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
