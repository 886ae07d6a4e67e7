/*
 * Plugs the analyzer into AbstractInterfaceamento by giving its display name, its tab panels and
 * its behavior switches. The not-sent and ready tabs are built on first request. The ready tab
 * adds result columns after Exame that read the keys RecordParser stores. The switches turn off
 * the send counter and exception search, and turn on auto send, cell counting and flag display.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxn1000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class SysmexXN1000 extends AbstractInterfaceamento
{

    public SysmexXN1000(JFrame parent)
    {
        super(parent);
    }
    
    @Override
    protected AbaExcecoes getAbaExcecoes()
    {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName()
    {
        return "Sysmex XN1000";
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados()
    {
        // Built once and kept in examesNaoEnviados for later calls.
        if (examesNaoEnviados == null)
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);

        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes()
    {
        if (examesPendentes == null)
        {
            AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
            // The result-available button is turned off on the pending tab.
            aba.setBotaoResultadoDisponivel(false);
            return aba;
        }

        return examesPendentes;
    }
    
    @Override
    public PanelAbaAbstrata getAbaProntos()
    {
        if (examesProntos == null)
        {
            
            AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
            // WBC, RBC and PLT are inserted right after Exame, bound to the keys leucocitos,
            // hemacias and plaquetas that parseCampoHemograma produces; if Exame is column 3 they
            // land at 4, 5 and 6.
            int index = aba.getColIndice("Exame");
            index++;
            aba.addColVisivel(index, "WBC", "leucocitos", true);
            index++;
            aba.addColVisivel(index, "RBC", "hemacias", true);
            index++;
            aba.addColVisivel(index, "PLT", "plaquetas", true);
            
            // The index is reset so the four columns after Exame, the three new ones and the one
            // that followed them, get widths 65, 65, 55 and 62; with Exame at 3 these are columns
            // 4 to 7.
            index = aba.getColIndice("Exame");
            index++;
            aba.forceColSize(index, 65);
            index++;
            aba.forceColSize(index, 65);
            index++;
            aba.forceColSize(index, 55);
            index++;
            aba.forceColSize(index, 62);
            
            aba.setBotaoResultadoDisponivel(false);
            
            return aba;
        }

        return examesProntos;
    }

    @Override
    public boolean isContadorEnvio()
    {
        return false;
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
    public boolean isContadorCelula()
    {
        return true;
    }

    @Override
    public boolean mostraFlags()
    {
        return true;
    }
}
