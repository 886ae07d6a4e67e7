/*
 * Sets up the Uroquick screen on top of the generic interface. It creates the default tabs lazily,
 * adds bacterial count and RAA columns to the ready tab, turns off some tab buttons, and reports
 * fixed behavior flags, with automatic sending on and the others off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uroquick;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Uroquick extends AbstractInterfaceamento{

	public Uroquick(JFrame parent) {
		super(parent);
	}

	@Override
    public PanelAbaAbstrata getAbaNaoEnviados(){
        // Created on first call; later calls return the same tab.
        if(examesNaoEnviados == null){
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes(){
       if(examesPendentes==null){
           examesPendentes = new AbaDefaultPendentes(parent, this);
       }
        ((AbaDefaultPendentes)examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }
    
    @Override
    public PanelAbaAbstrata getAbaProntos(){
        int index;
        ArrayList exames = null;
        // An existing tab keeps its exam list, which is set back after the button setup; a new tab
        // gets null.
        if(examesProntos != null){
            exames = ((AbaDefaultProntos)examesProntos).getExames();
        } else {
            examesProntos = new AbaDefaultProntos(parent, this);
            index = examesProntos.getColIndice("Exame");
            // The two columns are inserted right after "Exame" and bound to the keys the listener
            // writes ("contagem_bacteriana" and "resultado"); with "Exame" at 3 they land at 4 and
            // 5.
            examesProntos.addColVisivel(++index,"Bact.Cont", "contagem_bacteriana", false);
            examesProntos.addColVisivel(++index,"RAA", "resultado", false);
            // Read again from "Exame" so that the widths 60 and 50 go to the two new columns.
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index,60);
            examesProntos.forceColSize(++index,50);
        }
        ((AbaDefaultProntos)examesProntos).setBotaoRepeticaoDisponivel(false);
        ((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos)examesProntos).setExames(exames);
        return examesProntos;
    }
    
    protected AbaExcecoes getAbaExcecoes(){
    	// A new tab on every call, unlike the other tabs.
    	return new AbaExcecoes(parent, this);
    }

    public String getName(){
        return "Uroquick";
    }

    public boolean isAutoEnvio(){
        return true;
    }

    public boolean isPesquisaExamesComExcecao(){
        return false;
    }

    public boolean isContadorEnvio(){
        return false;
    }

    public boolean isContadorCelula(){
        return false;
    }
	
}
