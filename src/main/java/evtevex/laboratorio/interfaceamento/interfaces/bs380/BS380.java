/*
 * Equipment integration, reported by name as "BS 400", that supplies its tabs to the
 * AbstractInterfaceamento base. The unsent, pending and ready tabs are created lazily into
 * inherited fields, so repeated calls return the same panel. Automatic sending, cell and send
 * counters and exception-based exam lookup are all switched off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs380;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class BS380 extends AbstractInterfaceamento
{
    public BS380(JFrame root)
    {
        super(root);
    }

    protected AbaExcecoes getAbaExcecoes()
    {
        // A new exceptions tab is created on every call, unlike the cached tabs below.
        return new AbaExcecoes(parent, this);
    }

    public PanelAbaAbstrata getAbaNaoEnviados()
    {
        if (examesNaoEnviados == null)
            examesNaoEnviados = new AbaNaoEnviados(parent, this);

        return examesNaoEnviados;
    }

    public PanelAbaAbstrata getAbaPendentes()
    {
        if (examesPendentes == null)
            examesPendentes = new AbaPendentes(parent, this);

        return examesPendentes;
    }

    public PanelAbaAbstrata getAbaProntos()
    {
        ArrayList exames = null;
        if (examesProntos != null)
            exames = ((AbaDefaultProntos)examesProntos).getExames();
        else
        {
            // First call only: builds the ready tab and inserts four result columns right after
            // "Exame".
            examesProntos = new AbaDefaultProntos(parent, this);
            int index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
            examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
            // Index is re-read so the widths line up with the four inserted columns; if "Exame"
            // sits at 2, columns 3 to 6 get 65, 65, 55 and 62.
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 65);
            examesProntos.forceColSize(++index, 65);
            examesProntos.forceColSize(++index, 55);
            examesProntos.forceColSize(++index, 62);
            ((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
        }
        return examesProntos;
    }

    public String getName()
    {
        return "BS 400";
    }

    public boolean isAutoEnvio()
    {
        return false;
    }

    public boolean isContadorCelula()
    {
        return false;
    }

    public boolean isContadorEnvio()
    {
        return false;
    }

    public boolean isPesquisaExamesComExcecao()
    {
        return false;
    }
}
