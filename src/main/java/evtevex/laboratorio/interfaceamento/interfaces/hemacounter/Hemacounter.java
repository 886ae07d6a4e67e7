/*
 * Sets up the tabs and capability switches for a cell-counting device interface. The base class is
 * built with the parent frame, and each tab getter makes a new panel bound to that frame and to
 * this object. The ready-results tab gets three count columns inserted right after the exam
 * column. The flag methods have the device send automatically and count as a cell counter.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hemacounter;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Hemacounter extends AbstractInterfaceamento
{
    public Hemacounter(JFrame _parent)
    {
        super(_parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados()
    {
        // A new panel is made on every call and nothing is stored in the inherited fields, so a
        // caller that wants one panel must keep the reference.
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes()
    {
        return new AbaDefaultPendentes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaProntos()
    {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        // The columns are placed relative to the exam column, so they always sit beside it; with
        // the exam column at 2, the new columns land at 3, 4 and 5.
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index,"WBC", "leucocitos", true);
        index++;
        aba.addColVisivel(index,"RBC", "hemacias", true);
        index++;
        aba.addColVisivel(index,"PLT", "plaquetas", true);
        
        // The index is reset to the exam column after the inserts, so the widths are applied from
        // the first inserted column onward: 65, 65, 55 and 62, at exam+1 through exam+4.
        index = aba.getColIndice("Exame");
        index++;
        aba.forceColSize(index,65);
        index++;
        aba.forceColSize(index,65);
        index++;
        aba.forceColSize(index,55);
        index++;
        aba.forceColSize(index,62);
        
        // Marks the result button on this tab as unavailable.
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes()
    {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName()
    {
        return "Hemacounter SL";
    }

    @Override
    public boolean isAutoEnvio()
    {
        // Returns true, unlike the two other analyzers in this set, whose equivalent methods
        // return false.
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
        // This is the only interface among the three that reports itself as a cell counter.
        return true;
    }
}
