/*
 * Builds the screens for the database variant of the BC 5150 interface. It has the same name,
 * ready-tab columns, widths and fixed flags as BC5150. It differs in its pending tab, which is
 * this package's AbaPendentes, so pressing that tab's result button makes InterfaceListener read
 * results from the database.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc5150bd;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class BC5150BD extends AbstractInterfaceamento {

	public BC5150BD(JFrame parent) {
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
		// The package's own pending tab, which is what links the screen to
		// InterfaceListener.buscarResultados.
		return new AbaPendentes(this.parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		AbaDefaultProntos aba = new AbaDefaultProntos(parent,this);
		
		// Passes positions 1, 2 and 3 past Exame to WBC, RBC and PLT, one index++ apiece.
		int index = aba.getColIndice("Exame");
		
		index++;aba.addColVisivel(index,"WBC", "leucocitos", true);
		index++;aba.addColVisivel(index,"RBC", "hemacias", true);
		index++;aba.addColVisivel(index,"PLT","plaquetas", true);
		
		// Exame is looked up again, then the four slots following it receive widths 65, 65, 55,
		// 62.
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
