/*
 * Interfacing that supplies the framework with its tab panels and the flags controlling sending.
 * The not-sent and pending tabs are built on first request and cached in inherited fields, so
 * later calls return the same panel. The ready tab is cached too, but each call reconfigures it.
 * The exceptions tab is rebuilt on every call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.genarrayt;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Genarrayt extends AbstractInterfaceamento 
{
    public Genarrayt(JFrame parent) 
    {
        super(parent);
    }

    //******************************************
    // CONFIGURACAO DAS ABAS
    //******************************************
    
    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // Created only when the inherited field is still null, so every caller shares one panel.
        if (examesNaoEnviados==null) examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        return examesNaoEnviados;
    }
    
    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        // The result-available button is switched off on every call, not only when the panel is
        // first created.
        if (examesPendentes==null) examesPendentes = new AbaDefaultPendentes(parent, this);
        ((AbaDefaultPendentes)examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }
    
    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Stays null when the tab is first built, so setExames then receives null. On later calls
        // the current list is read here and set back after the button is reconfigured.
        ArrayList exames=null;
        if (examesProntos!=null){
            exames = ((AbaDefaultProntos)examesProntos).getExames();
        } else {
            examesProntos = new AbaDefaultProntos(parent, this);

            int index = examesProntos.getColIndice("Exame");            
            // Colunas extras de resultado e repeticao (qualitativo e quantitativo) apos a coluna "Exame"
            examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
            examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
            // Re-read because the inserts all land after "Exame", so its index is unchanged. For
            // example, with Exame at 3 the four new columns sit at 4 to 7, and each is fixed at
            // width 50.
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);            
        }
        ((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos)examesProntos).setExames(exames);
        return examesProntos;
    }
    
    @Override
    public AbaExcecoes getAbaExcecoes() {
        // Not cached: each call returns a fresh panel for the parent frame.
        return new AbaExcecoes(parent, this);
    }
    
    //******************************************
    // OPCOES DE DISPONIBILIZACAO E RESULTADO DE EXAMES
    //******************************************
    
    @Override
    public String getName() {
        return "Genarrayt";
    }    
    
    /**
     * Automatic sending is on, while the cell counter, the send counter and the exception search
     * below are all off.
     */
    @Override
    public boolean isAutoEnvio(){return true;}
    @Override
    public boolean isContadorCelula(){return false;}
    @Override
    public boolean isContadorEnvio(){return false;}
    @Override
    public boolean isPesquisaExamesComExcecao(){return false;}
}
