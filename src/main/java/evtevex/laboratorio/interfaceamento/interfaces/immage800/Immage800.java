/*
 * Connects the ASTM interfacing base to the Immage 800 analyser. It supplies the tabs the base
 * framework displays and a set of fixed capability answers. The not-sent, pending and ready tabs
 * are built on first request, cached in inherited fields and reused after that. The ready tab gets
 * two extra result columns when it is created. The exceptions tab is built anew on every call. The
 * pending and ready tabs have their result-available button switched off on every call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.immage800;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Immage800 extends AbstractASTMInterfaceamento {

    public Immage800(JFrame parent) {
        super(parent);
    }
    
    /**
     * Retorna o botão de Pesquisa de exames não enviados
     * 
     * @return PanelAbaAbstrata
     */
    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // The panel is created only once and kept in the inherited field, so each later call
        // returns the same instance.
        if (examesNaoEnviados == null) {      
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    /**
     * Retorna o botão de Pesquisa de exames Pendentes
     * 
     * @return PanelAbaAbstrata
     */
    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {      
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        ((AbaDefaultPendentes)examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    /**
     * Retorna o botão de Pesquisa de exames Prontos
     * 
     * @return PanelAbaAbstrata
     */
    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // exames stays null for a new tab; for an existing tab it captures the current list so it
        // can be set back after the button is reset.
        ArrayList exames =null;
        
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        } else {
            examesProntos = new AbaDefaultProntos(parent, this);
            
            // Two columns are inserted right after "Exame", bound to the two fields RecordParser
            // fills; with "Exame" at index 3, "Quanti" lands at 4 and "R.Quanti" at 5.
            int index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
            
            // The index is read again, and the four positions after "Exame" (the two new columns
            // and the next two) are forced to size 50; with "Exame" at 3 these are 4 through 7.
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
        }
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    /**
     * Retorna o botão de Pesquisa de erros de envio
     * 
     * @return AbaExcecoes
     */
    @Override
    public AbaExcecoes getAbaExcecoes() {
        // Unlike the other tabs, nothing is cached here, so every call yields a fresh panel.
        return new AbaExcecoes(parent, this);
    }
    
    @Override
    public String getName() {
        return "Immage 800";
    }
    
    /**
     * Fixed answers for this instrument: no automatic sending, no send or cell counters, no
     * exception-inclusive search, but flags are shown.
     */
    @Override
    public boolean isAutoEnvio() {
        return false;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }
    
    @Override
    public boolean isContadorCelula() {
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
