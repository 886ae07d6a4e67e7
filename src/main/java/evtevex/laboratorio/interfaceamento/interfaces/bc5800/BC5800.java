/*
 * Connects the BC 5800 equipment to the interfacing framework by supplying its display name, the
 * tabs it shows and its feature flags. Only the ready-results tab is customised: three result
 * columns go in right after "Exame", then fixed widths are set on the columns that follow. The
 * pending, not-sent and exception tabs are the default panels built on the same parent frame and
 * this instance.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc5800;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class BC5800 extends AbstractInterfaceamento 
{
	public BC5800(JFrame jframe) { super(jframe); }

	protected AbaExcecoes getAbaExcecoes() { return new AbaExcecoes(parent, this); }
	
	public String getName() { return "BC 5800"; }

	public PanelAbaAbstrata getAbaProntos() 
	{
		AbaDefaultProntos aba = new AbaDefaultProntos(parent, this); 

		// Each insertion advances the index by one, so the columns land in the order WBC, RBC,
		// PLT; with "Exame" at 4 they go to 5, 6 and 7.
		int index = aba.getColIndice("Exame");						
		index++;
		aba.addColVisivel(index, "WBC", "leucocitos", true);
		
		index++;
		aba.addColVisivel(index, "RBC", "hemacias", true);
		
		index++;
		aba.addColVisivel(index, "PLT", "plaquetas", true);
		
		// The index is read again from "Exame" so that the widths 65, 65, 55 and 62 go to the four
		// positions that follow it, counted after the insertions above.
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
	
	public PanelAbaAbstrata getAbaPendentes() { return new AbaDefaultPendentes(parent, this); }	
	public PanelAbaAbstrata getAbaNaoEnviados() { return new AbaDefaultNaoEnviados(parent, this); }
	
	public boolean isContadorCelula() { return true; }
	public boolean isContadorEnvio() { return false; }
	public boolean isAutoEnvio() { return false; }	
	public boolean isPesquisaExamesComExcecao() { return false; }
}
