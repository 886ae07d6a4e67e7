/*
 * Describes the Humastar 300 equipment to the interfacing framework: it builds the four tabs and
 * answers the capability questions with fixed values. The ready tab gets two extra columns, placed
 * right after "Exame", for the first and repeat quantitative results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar300;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Humastar300 extends AbstractInterfaceamento{

    
    public Humastar300(JFrame parent) {
        super(parent);
    }
    
    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaNaoEnviados(parent, this);
    }
    
    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        // The result-available button is hidden on this tab.
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }
    
    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        int index = aba.getColIndice("Exame");
        // Example: if "Exame" is column 3, "Quanti" is inserted at 4 and "R.Quant " at 5. The keys
        // match those RecordParser writes results under.
        index = ++index;
        aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
        index = ++index;
        aba.addColVisivel(index, "R.Quant ", "repeticao_quantitativo", false);
        // The index is read again from "Exame" so the widths 55 and 62 land on the two new
        // columns.
        index = aba.getColIndice("Exame");
        aba.forceColSize(++index, 55);
        aba.forceColSize(++index, 62);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }
    
    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }    
    
    @Override
    public String getName(){
        return "Humastar 300";
    }
    
    @Override
    public boolean isAutoEnvio() {
        return false;
    }
    
    @Override
    public boolean isPesquisaExamesComExcecao() {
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
}
