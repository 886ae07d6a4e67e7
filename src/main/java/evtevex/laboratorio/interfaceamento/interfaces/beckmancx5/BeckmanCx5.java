/*
 * Builds the tabs for the rack-based instrument and switches off automatic sending, exception
 * search, and both the send and cell counters. Each tab gets an extra Rack column tied to the
 * rack_position field, placed relative to the Exame column.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx5;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

/**
 * Interface com o equipamento Beckman CX, com envio de requisicoes por rack.
 */
public class BeckmanCx5 extends AbstractInterfaceamento
{
    
    public BeckmanCx5(JFrame parent)
    {
        super(parent);
    }



    @Override
    protected AbaExcecoes getAbaExcecoes()
    {
        return new AbaExcecoes(parent, this);
    }


    @Override
    public PanelAbaAbstrata getAbaNaoEnviados()
    {
        AbaExamesNaoEnviadosRack aba = new AbaExamesNaoEnviadosRack(parent, this);
        // Here Rack goes in at the position just before Exame, unlike the pending and ready tabs,
        // where it goes right after.
        int index = aba.getColIndice("Exame");
        index--;
        aba.addColVisivel(index, "Rack", "rack_position", false);
        return aba;
    }


    @Override
    public PanelAbaAbstrata getAbaPendentes()
    {
        AbaExamesPendentesRack aba = new AbaExamesPendentesRack(parent, this);
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index, "Rack","rack_position",  false);
        return aba;
    }


    @Override
    public PanelAbaAbstrata getAbaProntos()
    {        
        AbaExamesProntos aba = new AbaExamesProntos(parent, this);

        // Five columns follow Exame in this order: Rack, Quali, R.Quali, Quanti and R.Quanti, each
        // tied to its own field.
        int index = aba.getColIndice("Exame");
        index++;

        aba.addColVisivel(index, "Rack","rack_position",  false);
        index++;
        aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);
        index++;
        aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quanti", "repeticao_quantitativo", false);

        // The index is looked up again from Exame so that the 50 width is forced on the same five
        // columns just added.
        index = aba.getColIndice("Exame");
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);

        aba.setBotaoResultadoDisponivel(false);

        return aba;
    }


    @Override
    public String getName()
    {
        return "Beckman CX";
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
        return false;
    }
}
