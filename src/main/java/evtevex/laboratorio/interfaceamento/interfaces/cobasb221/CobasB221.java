/*
 * Plugs a blood-gas analyzer into the shared interfacing screen by supplying its four tabs and its
 * behaviour flags. The exceptions, not-sent and pending tabs use the default panels. The ready tab
 * gets seven extra result columns placed right after the "Exame" column, each forced to a width of
 * 50. The result-available button is switched off on both the pending and ready tabs.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasb221;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class CobasB221 extends AbstractInterfaceamento
{
    public CobasB221(JFrame parent)
    {
        super(parent);
    }

    /**
     * Builds the exceptions tab, tied to the parent frame and to this interface, the same way the
     * other tab builders do.
     */
    protected AbaExcecoes getAbaExcecoes()
    {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados()
    {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes()
    {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        aba.setBotaoResultadoDisponivel(false);

        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos()
    {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);

        // Each column is inserted at the current index, which is then advanced, so the seven
        // columns land in order after "Exame". If "Exame" is at 3, sodium goes to 4 and SO2 to 10.
        // The keys match names produced by RecordParser.parseCampo.
        int index = aba.getColIndice("Exame");

        index++;
        aba.addColVisivel(index, "S\u00f3dio", "gasometria_na", true); index++;
        aba.addColVisivel(index, "Pot\u00e1ssio", "gasometria_k", true); index++;
        aba.addColVisivel(index, "C\u00e1lcio I.", "gasometria_ca", true); index++;
        aba.addColVisivel(index, "Cloro", "gasometria_cl", true); index++;
        aba.addColVisivel(index, "Ph", "gasometria_ph", true); index++;
        aba.addColVisivel(index, "PO2", "gasometria_po2", true); index++;
        aba.addColVisivel(index, "SO2", "gasometria_so2", true);

        // The index is read again from "Exame" rather than reusing the advanced one, so the width
        // loop walks the same seven positions the columns were just inserted into.
        index = aba.getColIndice("Exame");

        index++;
        aba.forceColSize(index, 50); index++;
        aba.forceColSize(index, 50); index++;
        aba.forceColSize(index, 50); index++;
        aba.forceColSize(index, 50); index++;
        aba.forceColSize(index, 50); index++;
        aba.forceColSize(index, 50); index++;
        aba.forceColSize(index, 50);

        aba.setBotaoResultadoDisponivel(false);

        return aba;
    }

    /**
     * The next four methods are fixed answers to the base class's feature queries: auto-send and
     * cell counter on, send counter and exception exam search off.
     */
    public boolean isAutoEnvio()
    {
        return true;
    }

    public boolean isContadorCelula()
    {
        return true;
    }

    public boolean isContadorEnvio()
    {
        return false;
    }

    public boolean isPesquisaExamesComExcecao()
    {
        return false;
    }

    public String getName()
    {
        return "Sismex XS1000i";
    }
}
