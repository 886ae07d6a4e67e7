/*
 * Adapts the ASTM base interface to the LabMax 400. The tab getters create their panels on first
 * call and keep them in inherited fields. On later calls they return the same panel, with the
 * "result available" button switched off again each time. The prontos tab gets two extra columns
 * for quantitative results and repeats. The flag methods fix the behaviour: automatic sending on,
 * send and cell counters off, and no search of exams with exceptions.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax400;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class LabMax400 extends AbstractASTMInterfaceamento
{
    public LabMax400(JFrame parent)
    {
        super(parent);
    }

    public PanelAbaAbstrata getAbaNaoEnviados()
    {
        if (examesNaoEnviados == null)
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);

        return examesNaoEnviados;
    }

    public PanelAbaAbstrata getAbaPendentes()
    {
        if (examesPendentes == null)
            examesPendentes = new AbaDefaultPendentes(parent, this);

        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);

        return examesPendentes;
    }

    public PanelAbaAbstrata getAbaProntos()
    {
        // Stays null when the tab is built here for the first time, so setExames then receives
        // null.
        ArrayList exames = null;

        if (examesProntos != null)
        {
            // For an existing tab, its current exam list is kept and handed back through setExames
            // after the button is turned off.
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }
        else
        {
            examesProntos = new AbaDefaultProntos(parent, this);

                // The new columns go right after "Exame": if Exame is at index 3, Quanti lands at
                // 4 and R.Quanti at 5.
                int index = examesProntos.getColIndice("Exame");
                examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
                examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);

                // The index is reset to Exame, so the four columns after it (4 to 7 in the
                // example) are fixed at width 50, covering both new columns and the two that
                // follow.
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


    public AbaExcecoes getAbaExcecoes()
    {
        // Unlike the other tabs, a new exceptions panel is created on every call.
        return new AbaExcecoes(parent, this);
    }

    public String getName()
    {
        return "LabMax400";
    }

    public boolean isAutoEnvio()
    {
        return true;
    }


    public boolean isContadorEnvio()
    {
        return false;
    }

    public boolean isContadorCelula()
    {
        return false;
    }

    public boolean isPesquisaExamesComExcecao()
    {
        return false;
    }

}
