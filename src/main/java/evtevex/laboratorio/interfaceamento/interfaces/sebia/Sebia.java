/*
 * Sebia Electrophoresis interface with default tabs, except that the pending tab uses the
 * file-based results button. Unlike interfaces that cache their panels, every tab getter builds a
 * new panel on each call. All capability flags are false, so results are not sent automatically.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sebia;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Sebia extends AbstractInterfaceamento{

	public Sebia(JFrame parent){
		super(parent);
	}
	
	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		return new AbaDefaultNaoEnviados(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		// The pending tab's results button asks the first port's file listener to fetch results.
		return new AbaArquivoPendente(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		return new AbaDefaultProntos(parent,this);
	}

	@Override
	public AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent,this);
	}
	
	@Override
	public String getName() {
		return "Sebia Electrophoresis";
	}

	@Override
	public boolean isAutoEnvio() {
		return false;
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
