/*
 * Instrument interface for the Selectra EL 200 over the ASTM base class, supplying its Swing tabs
 * and behavior flags. The not-sent, pending and ready tabs are built once, on first request, and
 * kept in inherited fields. The exceptions tab is new on each call. isAutoEnvio and
 * isContadorCelula return true; isPesquisaExamesComExcecao and isContadorEnvio return false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectrael200serial;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;
import evtevex.util.Funcoes;

import java.util.ArrayList;

import javax.swing.JFrame;

public class SelectraEL200Serial extends AbstractASTMInterfaceamento
{
    public SelectraEL200Serial( JFrame parent )
    {
        super( parent );
    }
    
    @Override
    public PanelAbaAbstrata getAbaNaoEnviados()
    {
        if( Funcoes.objectIsNull( examesNaoEnviados ) )
        {
            examesNaoEnviados = new AbaDefaultNaoEnviados( parent, this );
        }
        return examesNaoEnviados;
    }

    /**
     * Builds the pending tab once; its result button is disabled on every call, not only at
     * creation.
     */
    @Override
    public PanelAbaAbstrata getAbaPendentes()
    {
        if( Funcoes.objectIsNull( examesPendentes ) )
        {
            //Pendentes são apenas visualização. São exames que estão sendo processados pelo equipamento.
            examesPendentes = new AbaDefaultPendentes( parent, this );
        }
        ( (AbaDefaultPendentes)examesPendentes ).setBotaoResultadoDisponivel( false );
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos()
    {
        // On reuse, the current exam list is read back and set again after the result button is
        // disabled; on first build the list passed is null.
        ArrayList exames = null;
        if( !Funcoes.objectIsNull( examesProntos ) )
        {
            exames = ( (AbaDefaultProntos)examesProntos ).getExames();
        }
        else
        {
            examesProntos = new AbaDefaultProntos( parent, this );
            // Four result columns are inserted one after another right after the Exame column, and
            // each is forced to width 50; with Exame at index 2 they take indexes 3 to 6.
            int index = examesProntos.getColIndice( "Exame" );
            examesProntos.addColVisivel( ++index, "Quali", "resultado_qualitativo", false );
            examesProntos.addColVisivel( ++index, "R.Quali", "repeticao_qualitativo", false );
            examesProntos.addColVisivel( ++index, "Quanti", "resultado_quantitativo", false );
            examesProntos.addColVisivel( ++index, "R.Quanti", "repeticao_quantitativo", false );
            index = examesProntos.getColIndice( "Exame" );
            examesProntos.forceColSize( ++index, 50 );
            examesProntos.forceColSize( ++index, 50 );
            examesProntos.forceColSize( ++index, 50 );
            examesProntos.forceColSize( ++index, 50 );
        }
        ( (AbaDefaultProntos)examesProntos ).setBotaoResultadoDisponivel( false );
        ( (AbaDefaultProntos)examesProntos ).setExames( exames );
        return examesProntos;
    }
    
    @Override
    protected AbaExcecoes getAbaExcecoes()
    {
        // A new exceptions tab is built on each call; nothing is kept.
        return new AbaExcecoes( parent, this );
    }

    @Override
    public String getName()
    {
        return "Selectra EL 200 Serial";
    }

    @Override
    public boolean isAutoEnvio()
    {
        return true;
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
        return true;
    }
}
