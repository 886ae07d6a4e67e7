/*
 * Supplies the screen tabs and capability flags for the BC 2800 equipment. The not-sent and
 * pending tabs are built once and cached in inherited fields. The ready tab is rebuilt on every
 * call, keeps the exam list of the previous instance and gains WBC, RBC and PLT columns. The flags
 * report no cell counter, no send counter, no exception search and automatic sending.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc2800;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class BC2800 extends AbstractInterfaceamento
{

    public BC2800(JFrame parent)
    {
        super(parent);
    }

    public PanelAbaAbstrata getAbaNaoEnviados()
    {
        if(examesNaoEnviados == null)
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        return examesNaoEnviados;
    }

    public PanelAbaAbstrata getAbaPendentes()
    {
        if(examesPendentes == null)
            examesPendentes = new AbaDefaultPendentes(parent, this);
        ((AbaDefaultPendentes)examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    public PanelAbaAbstrata getAbaProntos()
    {
        ArrayList exames = null;
        if(examesProntos != null)
            exames = ((AbaDefaultProntos)examesProntos).getExames();
        // A new tab is created each time; exames, read from the old tab above (null when none
        // existed yet), is put back at the end so received results survive the rebuild.
        examesProntos = new AbaDefaultProntos(parent, this);
        int index = examesProntos.getColIndice("Exame");
        // New columns go right after "Exame": if it sits at index 2, WBC lands at 3, RBC at 4 and
        // PLT at 5.
        examesProntos.addColVisivel(++index, "WBC", "leucocitos", true);
        examesProntos.addColVisivel(++index, "RBC", "hemacias", true);
        examesProntos.addColVisivel(++index, "PLT", "plaquetas", true);
        // The index is read again so the four widths cover the three new columns and the one that
        // first followed "Exame" (3 to 6 in the example above).
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++index, 65);
        examesProntos.forceColSize(++index, 65);
        examesProntos.forceColSize(++index, 55);
        examesProntos.forceColSize(++index, 62);
        ((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos)examesProntos).setExames(exames);
        return examesProntos;
    }

    public AbaExcecoes getAbaExcecoes()
    {
        return new AbaExcecoes(parent, this);
    }

    public String getName()
    {
        return "BC 2800";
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

    public boolean isAutoEnvio()
    {
        return true;
    }
}
