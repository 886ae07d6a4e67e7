/*
 * Wires the ChemWell equipment into the interfacing framework by supplying its four tabs, its
 * display name and its behaviour flags; auto-send, cell counter, send counter and exception-exam
 * search are all turned off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.chemwell;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

/**
 * <b>Descrição:</b> Interface para o equipamento Chemwell.
 */
public class Chemwell extends AbstractInterfaceamento{
    
    public Chemwell(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaArquivoLoteNaoEnviado(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        return new AbaArquivoPendente(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        
        // Four qualitative and quantitative result and repeat columns are inserted in order right
        // after Exame.
        int index = aba.getColIndice("Exame") + 1;
        aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);
        index++;
        aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quant ", "repeticao_quantitativo", false);
        
        // The index is recomputed from Exame so the widths land on the new columns: if Exame is at
        // 3, columns 4 to 7 get 65, 65, 55 and 62.
        index = aba.getColIndice("Exame") + 1;
        aba.forceColSize(index, 65);
        index++;
        aba.forceColSize(index, 65);
        index++;
        aba.forceColSize(index, 55);
        index++;
        aba.forceColSize(index, 62);
        
        // The result button is turned off for the ready tab.
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
         return "ChemWell";
    }

    @Override
    public boolean isAutoEnvio() {
        return false;
    }

    @Override
    public boolean isContadorCelula() {
        return false;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }
}
