package evtevex.laboratorio.interfaceamento.interfaces.sysmexca600;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.labmax240.AbaExamesNaoEnviadosRack;
import evtevex.laboratorio.interfaceamento.interfaces.labmax240.AbaExamesPendentesRack;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Equipamento Sysmex CA-600.
 */
public class SysmexCA600 extends AbstractASTMInterfaceamento
{
    /**
     * Construtor.
     */
	public SysmexCA600(JFrame parent)
	{
        super(parent);
	}
	
	/**
	 * Informa o nome do equipamento.
	 * 
	 * @return Nome do Equipamento.
	 */
    @Override
    public String getName()
    {
        return "Sysmex CA-600";
    }

    /**
     * Monta a guia de exames não enviados.
     */
    @Override
    public PanelAbaAbstrata getAbaNaoEnviados()
    {
        // Created on first use and reused afterwards.
        if(this.examesNaoEnviados == null)
        {
            this.examesNaoEnviados = new AbaExamesNaoEnviadosRack(this.parent, this, null);
        }
        
        return this.examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes()
    {
    	if(this.examesPendentes == null)
    	{
            this.examesPendentes = new AbaExamesPendentesRack(this.parent, this);
        }

    	return this.examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos()
    {
        // On first creation exames stays null. Afterwards the tab's current exams are read and set
        // back on it.
        ArrayList exames = null;

        if (this.examesProntos != null)
        {
            // This cast relies on the tab having been created by this method as a labmax240
            // AbaProntos.
            exames = ((evtevex.laboratorio.interfaceamento.interfaces.labmax240.AbaProntos) this.examesProntos).getExames();
        }
        else
        {
            this.examesProntos = new evtevex.laboratorio.interfaceamento.interfaces.labmax240.AbaProntos(this.parent, this);
            // Two quantitative columns go right after "Exame", 70 wide. Exame's index is unchanged
            // by the first insert, so +2 places the second column after the first.
            this.examesProntos.addColVisivel(this.examesProntos.getColIndice("Exame") + 1, "Res.Quanti", "resultado_quantitativo", false);
            this.examesProntos.addColVisivel(this.examesProntos.getColIndice("Exame") + 2, "Rep.Quanti", "repeticao_quantitativo", false);
            this.examesProntos.forceColSize(this.examesProntos.getColIndice("Exame") + 1, 70);
            this.examesProntos.forceColSize(this.examesProntos.getColIndice("Exame") + 2, 70);
        }

        ((AbaDefaultProntos)this.examesProntos).setExames(exames);
        
        return this.examesProntos;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes()
    {
        // Unlike the other tabs, a new instance is built on every call.
        return new AbaExcecoes(parent, this);
    }

    /**
     * Indica se deve ou não ser efetuado o auto envio das requisições
     */
	@Override
	public boolean isAutoEnvio()
    {
		// Requests are never sent automatically.
		return false;
	}

    /**
     * Indica se a tela de exames com exceção a serem repetidos deve ser pesquisada.
     * 
     * @return Se tem tela de pesquisa de exames com exceção.
     */
    @Override
    public boolean isPesquisaExamesComExcecao()
    {
    	return false;
    }

    /**
     * Retorna se a interface posui contador de envio de requisições.
     * 
     * @return Se a interface possui contador de envio de requisições.
     */
    @Override
    public boolean isContadorEnvio()
    {
   		return false;
    }

    /**
     * Retorna se a interface posui contador de células.
     * 
     * @return Se a interface possui contador de células.
     */
    @Override
    public boolean isContadorCelula()
    {
        return false;
    }
}
