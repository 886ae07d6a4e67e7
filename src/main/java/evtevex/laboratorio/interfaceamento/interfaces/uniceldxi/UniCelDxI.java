/*
 * Defines the Beckman UniCel DxI on the shared ASTM interfacing base. It creates the tabs for
 * unsent, pending, ready and exception items and answers the framework's capability queries with
 * fixed values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uniceldxi;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class UniCelDxI extends AbstractASTMInterfaceamento {
    
    public UniCelDxI(JFrame parent) {
        super(parent);
    }
    
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent,this);
    }
    
    public PanelAbaAbstrata getAbaPendentes() {
    // The pending tab is built with its result-available button switched off.
    AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
    aba.setBotaoResultadoDisponivel(false);
	return aba;
    }
    
    public PanelAbaAbstrata getAbaProntos() {
        abaProntos pr = new abaProntos(parent,this);
        // Four result and repetition columns go right after the Exame column; if Exame is at index
        // 3 they take indexes 4 to 7. The second pass starts again from Exame and fixes each of
        // those four columns to width 50.
        int index = pr.getColIndice("Exame");
	// Incluir Colunas visíveis...
	index++;
        pr.addColVisivel(index,"Quali","resultado_qualitativo",false);
	index++; pr.addColVisivel(index,"R.Quali","repeticao_qualitativo",false);
	index++; pr.addColVisivel(index,"Quanti","resultado_quantitativo",false);
	index++; pr.addColVisivel(index,"R.Quanti","repeticao_quantitativo",false);
	index = pr.getColIndice("Exame");
	index++; pr.forceColSize(index,50);
	index++; pr.forceColSize(index,50);
	index++; pr.forceColSize(index,50);
	index++; pr.forceColSize(index,50);
	
	pr.setBotaoResultadoDisponivel(false);
        return pr;
    }
    
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent,this);
    }
    
    public ImageIcon getLogoEquipamento() {
        return null;
    }
    
    public String getName() {
        return "Beckman UniCel DxI";
    }
    
    public boolean isAutoEnvio() {
    	return true;
    }
    
    public boolean isContadorEnvio() {
    	return false;
    }
    
    public boolean isContadorCelula() {
	return false;
    }
    
   	public boolean isPesquisaExamesComExcecao() {
   		return false;
   	}
}
