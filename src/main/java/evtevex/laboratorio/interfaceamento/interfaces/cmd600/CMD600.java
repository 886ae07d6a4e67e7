/*
 * Defines the CMD 600 equipment by choosing which tabs it shows and turning off automatic sending,
 * cell and send counters, and exception search. The not-sent and pending tabs are created once and
 * cached. The ready tab is rebuilt on each request, with four result columns inserted after Exame,
 * and it keeps the exam list of the tab it replaces.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cmd600;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class CMD600 extends AbstractInterfaceamento
{
    public CMD600(final JFrame parent)
    {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes()
    {
        // Unlike the other tabs, a new exceptions tab is created on every call.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados()
    {
        // The tab is created on first use, and later calls return the same instance.
        if (examesNaoEnviados == null)
        {
            examesNaoEnviados = new AbaNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes()
    {
        if (examesPendentes == null)
        {
            examesPendentes = new AbaPendentes(parent, this);
        }
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos()
    {
        // The previous tab's exam list is kept so the rebuilt tab starts with the same rows. On
        // the first call it stays null.
        ArrayList exames = null;
        if (examesProntos != null)
        {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }
        examesProntos = new AbaProntos(parent, this);
        // Each column goes directly after the one before it because index is incremented first. If
        // Exame is at 3, the columns land at 4, 5, 6 and 7. The field names are the XML keys that
        // AbaProntos reads into these columns.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++ index, "Quali", "resultado_qualitativo", false);
        examesProntos.addColVisivel(++ index, "R.Quali", "repeticao_qualitativo", false);
        examesProntos.addColVisivel(++ index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++ index, "R.Quant ", "repeticao_quantitativo", false);
        // index is reset to Exame so the widths 65, 65, 55 and 62 apply to the four columns just
        // inserted.
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++ index, 65);
        examesProntos.forceColSize(++ index, 65); 
        examesProntos.forceColSize(++ index, 55); examesProntos.forceColSize(++ index, 62); 
       ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    @Override
    public String getName()
    {
        return "CMD 600";
    }

    @Override
    public boolean isAutoEnvio()
    {
        return false;
    }

    @Override
    public boolean isContadorCelula()
    {
        return false;
    }

    @Override
    public boolean isContadorEnvio()
    {
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao()
    {
        // Because this is false, the ready tab does not add the extra situation to its query.
        return false;
    }
}
