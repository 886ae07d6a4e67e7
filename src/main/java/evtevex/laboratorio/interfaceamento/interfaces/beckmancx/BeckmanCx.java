/*
 * Beckman CX equipment definition: it builds rack-aware not-sent, pending and ready tabs, each
 * with a "Rack" column bound to the field rack_position, and turns off every feature flag. The
 * ready tab also gets the qualitative and quantitative result and repeat columns, each given a
 * fixed width.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class BeckmanCx extends AbstractInterfaceamento
{
	public BeckmanCx(JFrame jframe) {  super(jframe); }

    protected AbaExcecoes getAbaExcecoes() { return new AbaExcecoes(parent, this); }
	public String getName() { return "Beckman CX"; }
	
	public PanelAbaAbstrata getAbaNaoEnviados() { 
			AbaExamesNaoEnviadosRack aba = new AbaExamesNaoEnviadosRack(parent, this); 
			
			// Here the Rack column goes one position before "Exame", while the pending and ready
			// tabs put it right after "Exame".
			int index = aba.getColIndice("Exame");
			index--;
			aba.addColVisivel(index, "Rack", "rack_position", false);
			
			return aba; 
	} 	
	
	public PanelAbaAbstrata getAbaPendentes() { 
			AbaExamesPendentesRack aba = new AbaExamesPendentesRack(parent, this); 
			int index = aba.getColIndice("Exame");
			
			index++;
			aba.addColVisivel(index, "Rack", "rack_position", false);
			
			return aba; 
	}
	
	public PanelAbaAbstrata getAbaProntos() 
	{ 
			AbaExamesProntos aba = new AbaExamesProntos(parent, this); 

			// The five columns go in one after another after "Exame": Rack, Quali, R.Quali,
			// Quanti, R.Quanti.
			int index = aba.getColIndice("Exame");
			index++;
			aba.addColVisivel(index, "Rack", "rack_position", false);

			index++;
			aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);
			
			index++;
			aba.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);

			index++;
			aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
			
			index++;
			aba.addColVisivel(index, "R.Quanti", "repeticao_quantitativo", false);
			
			// The index is reset to "Exame" so the width of 50 is applied to the five positions
			// that follow it.
			index = aba.getColIndice("Exame");
			index++;
			aba.forceColSize(index, 50);
			
			index++;
			aba.forceColSize(index, 50);
			
			index++;
			aba.forceColSize(index, 50);
			
			index++;
			aba.forceColSize(index, 50);
			
			index++;
			aba.forceColSize(index, 50);			
			
			aba.setBotaoResultadoDisponivel(false);
			
			return aba; 
	}
	
	public boolean isPesquisaExamesComExcecao() { return false; }
	public boolean isAutoEnvio() { return false;	}	
	public boolean isContadorEnvio() { return false; }
	public boolean isContadorCelula() { return false; }
	
}
