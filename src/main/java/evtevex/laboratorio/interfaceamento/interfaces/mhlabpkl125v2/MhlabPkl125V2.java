/*
 * Configures one instrument interface on top of AbstractInterfaceamento. It supplies the four tabs
 * the base class asks for: not-sent, pending, ready and exceptions. The first three are created
 * lazily and cached in inherited fields, and the exceptions tab is rebuilt on every call. The
 * pending and ready tabs have their result button switched off, and the ready tab gets four extra
 * result columns. The exception search, send counter, cell counter and auto-send options all
 * report false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mhlabpkl125v2;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import java.util.ArrayList;

import javax.swing.JFrame;

public class MhlabPkl125V2 extends AbstractInterfaceamento
{

    public static final String NOME_INTERFACE = "MH-Lab PKL125";

    public MhlabPkl125V2(JFrame parent)
    {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados()
    {
        // Creates the panel on the first call only; later calls return the same cached instance
        // held in the inherited field.
        if (Funcoes.objectIsNull(examesNaoEnviados))
        {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes()
    {
        // Unlike the not-sent tab, the result button is disabled on every call, not only when the
        // panel is first built.
        if (Funcoes.objectIsNull(examesPendentes))
        {
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos()
    {
        // Stays null when the panel is created here. On later calls it holds the panel's current
        // list, so the setExames call below writes back the same list instead of clearing it.
        ArrayList exames = null;
        if (examesProntos != null)
        {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }
        else
        {
            // AbaProntos is cast to AbaDefaultProntos below, so it must be a subtype of it.
            examesProntos = new AbaProntos(parent, this);

            // The new columns are inserted one after another right after "Exame". If "Exame" is at
            // index 2, Quali, R.Quali, Quanti and R.Quanti land at 3, 4, 5 and 6.
            int index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
            examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);

            // Re-reads the "Exame" index so the widths hit exactly the four columns just inserted,
            // each forced to 50.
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
    
    @Override
    protected AbaExcecoes getAbaExcecoes()
    {
        // Not cached, so each call returns a new panel.
        return new AbaExcecoes(parent, this);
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
    public boolean isAutoEnvio()
    {
        return false;
    }
    
    /**
     * Returns the constant display name rather than anything derived from the instance.
     */
    @Override
    public String getName()
    {
        return NOME_INTERFACE;
    }
}
