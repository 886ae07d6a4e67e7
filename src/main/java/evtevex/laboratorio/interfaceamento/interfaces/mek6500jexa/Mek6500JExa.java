/*
 * Describes the Mek - 6500J interface to the AbstractInterfaceamento framework: its name, the
 * feature flags it answers, and the tab panels it provides. Each tab method builds a new default
 * panel from the parent frame and this instance, so repeated calls give separate panels. No data
 * handling is done here; the class only answers the framework's questions.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mek6500jexa;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

/**
* Implementacao de interface para <b>Mek - 6500J</b>.
*/
public class Mek6500JExa
extends AbstractInterfaceamento
{

   /**
    * Construtor padrao
    * @param parent
    */
    public Mek6500JExa( JFrame parent )
    {
        // The superclass keeps the parent frame, which later owns every tab panel built below.
        super( parent );
    }

    /*
     * (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#getName()
     */
    @Override
    public String getName()
    {
        return "Mek - 6500J";
    }
    
    /* (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#isAutoEnvio()
     */
    @Override
    public boolean isAutoEnvio()
    {
        // isAutoEnvio, isContadorEnvio and isPesquisaExamesComExcecao answer false, while
        // isContadorCelula and mostraFlags answer true.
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
    
    /**
     * Informa se esta interface possui ou nao flags<br/>
     * APENAS algumas interfaces devem implementar comentarios e flags
     * @return
     */
    @Override
    public boolean mostraFlags()
    {
        return true;
    }
    
    @Override
    public boolean isPesquisaExamesComExcecao()
    {
      return false;
    }
    
    /* (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#getAbaNaoEnviados()
     */
    @Override
    public PanelAbaAbstrata getAbaNaoEnviados()
    {
        // A new panel is built on each call, owned by the parent frame and bound to this
        // interface; the pending and ready tabs follow the same pattern.
        AbaDefaultNaoEnviados aba = new AbaDefaultNaoEnviados( parent, this );
        return aba;
    }

    /* (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#getAbaPendentes()
     */
    @Override
    public PanelAbaAbstrata getAbaPendentes()
    {
        //pendentes
        AbaDefaultPendentes aba = new AbaDefaultPendentes( parent, this );
        return aba;
    }
    
    /* (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#getAbaProntos()
     */
    @Override
    public PanelAbaAbstrata getAbaProntos()
    {
        //prontos
        AbaDefaultProntos aba = new AbaDefaultProntos( parent, this );
        return aba;
    }
    
    @Override
    protected AbaExcecoes getAbaExcecoes()
    {
        // The exception tab is protected and uses the shared AbaExcecoes class directly rather
        // than a default tab type.
        return new AbaExcecoes( parent, this );
    }
    

}
