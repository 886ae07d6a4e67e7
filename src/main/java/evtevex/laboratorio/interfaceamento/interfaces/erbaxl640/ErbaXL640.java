/*
 * Supplies the tab panels and capability flags for the Erba XL 640 on top of the shared ASTM
 * interfacing base. The not-sent, pending and exceptions tabs are built fresh on each call. The
 * ready tab is built once, stored in the inherited examesProntos field and then reused. It gets
 * two extra columns for the quantitative result and its repeat. Automatic sending, exception-aware
 * exam search, send counting and cell counting are all switched off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.erbaxl640;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class ErbaXL640 extends AbstractASTMInterfaceamento
{

    public ErbaXL640(JFrame parent) 
    {
        super(parent);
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
        ArrayList exames = null;
        
        // Later calls reuse the stored panel, so the two extra columns are inserted only on the
        // first call.
        if (examesProntos != null)
        {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }
        else
        {
            // adiciona as colunas do resultado quantitativo e da sua repetição
            examesProntos = new AbaDefaultProntos(parent, this);
            // The new columns go right after "Exame": if "Exame" sits at index 2, Quanti lands at
            // 3 and R.Quanti at 4.
            int index = examesProntos.getColIndice("Exame");

            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
            
            // The index is read again because the increments above moved it. The four columns
            // after "Exame" (the two new ones and the two that follow them) are fixed at width 50,
            // which is indexes 3 to 6 in the example above.
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
        }
        
        return examesProntos;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() 
    {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() 
    {
        return "Erba XL 640";
    }

    @Override
    public boolean isAutoEnvio() 
    {
        return false;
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
        //Não tem contagem de células
        return false;
    }
}
