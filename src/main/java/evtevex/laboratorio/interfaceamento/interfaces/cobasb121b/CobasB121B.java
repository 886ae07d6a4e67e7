/*
 * Builds the tabbed screens for this instrument interface on top of AbstractInterfaceamento, with
 * every tab bound to the parent frame and to this instance. The pending and ready tabs pass false
 * for the result-available button. The ready tab also gets seven extra visible result columns,
 * placed right after the "Exame" column and forced to width 50. The boolean methods report no cell
 * counter, no send counter, automatic sending and no search for exams with exceptions.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasb121b;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class CobasB121B extends AbstractInterfaceamento {

    public CobasB121B(JFrame parent){
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }    
    
    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        
        AbaDefaultPendentes aba = new AbaDefaultPendentes(this.parent, this);
        
        aba.setBotaoResultadoDisponivel(false);
        return aba;
        
    }

    @Override
    protected AbaExcecoes getAbaExcecoes(){
       return new AbaExcecoes(parent, this); 
    }
    
    @Override
    public PanelAbaAbstrata getAbaProntos() {
        
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        
        // Each new column goes one index past the previous one, so the columns appear in the order
        // written. For example, with "Exame" at index 2 they take indices 3 to 9. Their keys, such
        // as "gasometria_pht", match the keys that parseCampo in RecordParser stores results
        // under.
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index, "pHt", "gasometria_pht", true);
        index++;
        aba.addColVisivel(index, "PO2t", "gasometria_po2t", true);
        index++;
        aba.addColVisivel(index, "PCO2t", "gasometria_pco2t", true);
        index++;
        aba.addColVisivel(index, "CtCO2", "gasometria_ctco2p", true);
        index++;
        aba.addColVisivel(index, "cHCO3", "gasometria_chco3", true);
        index++;
        aba.addColVisivel(index, "SO2(c)", "gasometria_so2c", true);
        index++;
        aba.addColVisivel(index, "BE", "gasometria_be", true);
        
        // The "Exame" index is read again so that the width loop below covers exactly the same
        // seven positions that were just filled.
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
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        
        // Same setting as the pending tab: the result-available button is passed false.
        aba.setBotaoResultadoDisponivel(false);
        
        return aba;

    }

    public boolean isContadorCelula(){
        return false;
    }
    
     public boolean isContadorEnvio(){
        return false;
    }
    
    public boolean isAutoEnvio(){
        return true;
    }
    
    public String getName() {
        return "Cobas B121-B";
    }
    
    public boolean isPesquisaExamesComExcecao(){
        return false;
    }
   
}
