/*
 * Builds the tab panels and feature flags for the Autoscan Labpro 5.0 analyzer. Unlike the Audmax
 * version, the ready tab is created once and reused. Its three column widths are set only when it
 * is created. On every call the repetition and result buttons are turned off and the current exam
 * list is set back into the tab. Automatic sending is on, and the exception search and both
 * counters are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.autoscanlabpro50;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Interfaceamento do Evtevex com Autoscan Labpro 5.0
 */
public class AutoscanLabpro50 extends AbstractInterfaceamento
{
    /**
     * Protected so this package's factory can return the same display name.
     */
    protected static final String AUTOSCAN_LABPRO_5_0 = "Autoscan Labpro 5.0";

    public AutoscanLabpro50(JFrame inParent)
    {
        super(inParent);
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
        // The tab is created once, but the result button is turned off again on every call, not
        // only at creation.
        if (this.examesPendentes == null)
            this.examesPendentes = new AbaDefaultPendentes(parent, this);

        ((AbaDefaultPendentes)this.examesPendentes).setBotaoResultadoDisponivel(false);

        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos()
    {
        // Remains null when the tab is created in this call, so setExames below receives null the
        // first time.
        ArrayList exames = null;

        // On later calls the existing tab's list is read and then written back to the same tab.
        if (this.examesProntos != null)
            exames = ((AbaDefaultProntos)this.examesProntos).getExames();
        else
        {
            this.examesProntos = new AbaDefaultProntos(parent, this);

            // Configurar tamanho das colunas
            int index = this.examesProntos.getColIndice("Exame");
            // The three columns after "Exame" get width 50 each. If "Exame" is at index 2, these
            // are indexes 3, 4 and 5.
            this.examesProntos.forceColSize(++index, 50);
            this.examesProntos.forceColSize(++index, 50);
            this.examesProntos.forceColSize(++index, 50);
        }
        // Recursos Proibidos
        ((AbaDefaultProntos)this.examesProntos).setBotaoRepeticaoDisponivel(false);
        ((AbaDefaultProntos)this.examesProntos).setBotaoResultadoDisponivel(false);

        ((AbaDefaultProntos)this.examesProntos).setExames(exames);

        return this.examesProntos;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes()
    {
        // A new exceptions panel is returned on each call; no reference is kept.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName()
    {
        return AutoscanLabpro50.AUTOSCAN_LABPRO_5_0;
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
        return false;
    }
}
