/*
 * Sets up the opeRA interfacing screen by assembling the framework's default tab panels and
 * answering its behaviour flags. The pending tab hides its result button, and the ready tab shows
 * the two quantitative fields that the result handler writes.
 */
package evtevex.laboratorio.interfaceamento.interfaces.opera;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

/**
 * Interfaceamento com o opeRA
 *
 */
public class Opera extends AbstractInterfaceamento {

	public Opera(JFrame parent) {
		super(parent);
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
		
		// acrescentar colunas
		AbaDefaultProntos aba = new AbaDefaultProntos(parent, this); 
		// The new columns are placed right after "Exame": if Exame is at 3, pre-incrementing puts
		// Res.Quanti at 4 and Rep.Quanti at 5.
		int index = aba.getColIndice("Exame");
		aba.addColVisivel(++index, "Res.Quanti", "resultado_quantitativo", false);
		aba.addColVisivel(++index, "Rep.Quanti", "repeticao_quantitativo", false);

		// tamanho das colunas
		index = aba.getColIndice("Exame");
		aba.forceColSize(++index, 70);
		aba.forceColSize(++index, 70);

		return aba;
	}

	public AbaExcecoes getAbaExcecoes() { 
		return new AbaExcecoes(parent, this);
	}
	
	public String getName() {
		return "opeRA Bayer";
	}

	public boolean isAutoEnvio() {
		return true;
	}

	public boolean isContadorCelula(){
		return true;
	}

	public boolean isContadorEnvio() {
		return false;
	}

	public boolean isPesquisaExamesComExcecao() {
		return false;
	}
}
