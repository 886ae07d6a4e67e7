/*
 * Sets up the AUD-H5 interfacing directly on the abstract base. The cell counter is on, while
 * exception search, the send counter and automatic sending are off, and flags are shown. Each tab
 * getter builds a new panel on every call instead of keeping one.
 */
package evtevex.laboratorio.interfaceamento.interfaces.audh5;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class AUDH5 extends AbstractInterfaceamento
{

    /**
     * Shared with the factory, which reports the same name.
     */
    protected static final String AUD_H5 = "AUD-H5";

    public AUDH5(JFrame parent)
    {
        super(parent);
    }

    @Override
    public String getName()
    {
        return AUD_H5;
    }

    @Override
    public boolean isPesquisaExamesComExcecao()
    {
        return false;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes()
    {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public boolean isContadorCelula()
    {
        return true;
    }

    @Override
    public boolean isContadorEnvio()
    {
        return false;
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados()
    {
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
        
        // The count columns go after Exame in the order WBC, RBC, PLT: if Exame is at 2, they land
        // at 3, 4 and 5.
        int index = aba.getColIndice("Exame");
        aba.addColVisivel(++index, "WBC", "leucocitos", true);
        aba.addColVisivel(++index, "RBC", "hemacias", true);
        aba.addColVisivel(++index, "PLT", "plaquetas", true);

        // The index is read again so the widths 65, 65, 55 and 62 apply from the column after
        // Exame onward.
        index = aba.getColIndice("Exame");
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 55);
        aba.forceColSize(++index, 62);
        
        aba.setBotaoResultadoDisponivel(false);
        
        return aba;
    }

    @Override
    public boolean isAutoEnvio()
    {
        return false;
    }

    @Override
    public boolean mostraFlags(){return true;}

}
