/*
 * Sets up the four status tabs for this interface and disables the result button on the pending
 * and ready tabs. It adds blood count columns to the ready tab. It reports automatic sending, with
 * no search for exams with exceptions and no cell or send counters.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc2300;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

/**
 * Programa intermediario para comunicacao entre o equipamento BC 2300 e a interface do evtevex
 */
public class BC2300 extends AbstractInterfaceamento {

    	public BC2300(JFrame parent) {
            super(parent);
	}
	
	public PanelAbaAbstrata getAbaNaoEnviados(){
		return new AbaDefaultNaoEnviados(parent, this);
	}

	public PanelAbaAbstrata getAbaPendentes(){
		AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	public PanelAbaAbstrata getAbaProntos(){
		AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
                // WBC, RBC and PLT target consecutive indexes right after the Exame column; e.g.
                // with Exame at 3 they go to 4, 5 and 6.
                int i = aba.getColIndice("Exame");
                i++;
                aba.addColVisivel(i, "WBC", "leucocitos", true);
                i++;
                aba.addColVisivel(i, "RBC", "hemacias", true);
                i++;
                aba.addColVisivel(i, "PLT", "plaquetas", true);
                // Restarting from Exame sizes the three new columns and then one more column, the
                // one at the index after PLT, at 62.
                i = aba.getColIndice("Exame");                
                i++;
                aba.forceColSize(i, 65);
                i++;
                aba.forceColSize(i, 65);
                i++;
                aba.forceColSize(i, 55);
                i++;
                aba.forceColSize(i, 62);
                
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}
	
	public AbaExcecoes getAbaExcecoes(){
		return new AbaExcecoes(parent, this);
	}

	public boolean isAutoEnvio() { return true; }

	public boolean isPesquisaExamesComExcecao(){
		return false;
	}
	
	public boolean isContadorCelula(){
		return false;
	}
	
	public boolean isContadorEnvio(){
		return false;
	}
	
	public String getName() { return "BC 2300"; }
}
