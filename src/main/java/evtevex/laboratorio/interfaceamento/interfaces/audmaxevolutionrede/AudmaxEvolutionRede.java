/*
 * Builds the tab panels and feature flags that the shared interfacing framework asks of this
 * analyzer. The not-sent and pending tabs are created on first request and then reused. The ready
 * tab is rebuilt on every call, and the exam list of the previous instance is carried over into
 * it. The new tab gets four result columns inserted right after "Exame", fixed widths for them,
 * and the result button turned off. The four feature flags all return false, so the framework gets
 * no automatic sending, no search of exams with exceptions and no send or cell counters.
 */
package evtevex.laboratorio.interfaceamento.interfaces.audmaxevolutionrede;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Interfaceamento do Evtevex com Audmax Evolution Rede
 */
public class AudmaxEvolutionRede extends AbstractInterfaceamento
{    
    /**
     * Protected so the factory in this package can report the same name as getName without copying
     * the text.
     */
    protected static final String AUDMAX_EVOLUTION_REDE = "Audmax Evolution Rede";
    
    public AudmaxEvolutionRede(JFrame inParent)
    {        
        super(inParent);
    }  
    
    @Override
    protected AbaExcecoes getAbaExcecoes()
    {
        // Unlike the other tabs, no reference is kept, so each call returns a new exceptions
        // panel.
        return new AbaExcecoes(parent, this);
    }
    
    @Override
    public PanelAbaAbstrata getAbaNaoEnviados()
    {
        if (this.examesNaoEnviados == null)
            this.examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes()
    {
        if (this.examesPendentes == null)
            this.examesPendentes = new AbaDefaultPendentes(parent, this);
        
        return examesPendentes;
    }
    
    @Override
    public PanelAbaAbstrata getAbaProntos()
    {
        // Stays null on the first call, so the new tab receives a null exam list.
        ArrayList exames = null;

        // The exam list must be read before the field is replaced just below, or the loaded exams
        // would be lost when the tab is rebuilt.
        if (this.examesProntos != null)
            exames = ((AbaDefaultProntos)this.examesProntos).getExames();
        
        // A fresh tab is made on every call, so the columns and widths below are applied to a new
        // instance each time rather than added again to the old one.
        this.examesProntos = new AbaDefaultProntos(parent, this);
        
        // Colunas visíveis
        int index = this.examesProntos.getColIndice("Exame");
        // The pre-increment places each column right after the previous one. If "Exame" is at
        // index 3, the four columns go to 4, 5, 6 and 7.
        this.examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo",false);
        this.examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo",false);
        this.examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo",false);
        this.examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo",false);
        
        // Configurar tamanho das colunas
        index = this.examesProntos.getColIndice("Exame");
        this.examesProntos.forceColSize(++index, 65);
        this.examesProntos.forceColSize(++index, 65);
        this.examesProntos.forceColSize(++index, 55);
        this.examesProntos.forceColSize(++index, 62);

        // Recursos Proibidos
        ((AbaDefaultProntos)this.examesProntos).setBotaoResultadoDisponivel(false);
        
        ((AbaDefaultProntos)this.examesProntos).setExames(exames);
        
        return this.examesProntos;
    }
    
    @Override
    public boolean isAutoEnvio()
    {
        return false;
    } 
    
    @Override
    public boolean isPesquisaExamesComExcecao()
    {
        return false;
    }  
    
    @Override
    public boolean isContadorEnvio()
    {
        return false;
    }  
    
    @Override
    public boolean isContadorCelula()
    {
        return false;
    } 
    
    @Override
    public String getName()
    {
        return AUDMAX_EVOLUTION_REDE;
    }  

}
