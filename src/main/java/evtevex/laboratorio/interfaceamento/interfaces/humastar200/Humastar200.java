/*
 * Supplies the Humastar 200 screen's tabs and flags. The pending tab is an AbaPendente with its
 * result button on, so pressing it imports result files. The ready tab gets four result columns
 * after "Exame" with fixed widths, and its result button is off. isAutoEnvio and isContadorEnvio
 * return true; the other two flags return false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Humastar200 extends AbstractInterfaceamento {

    public Humastar200(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaPendente(parent, this);
        // This button runs AbaPendente.acaoBotaoResultado, which starts the file import.
        aba.setBotaoResultadoDisponivel(true);
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);

        // The columns go in order right after "Exame"; if "Exame" is at 3, they go at 4 to 7.
        int index = aba.getColIndice("Exame");
        index++;
        
        aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);
        index++;
        aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quant ", "repeticao_quantitativo", false);
        
        // The index is taken again from "Exame" so each width lands on the column added at the
        // same position.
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

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Humastar 200";
    }

    @Override
    public boolean isAutoEnvio() {
        return true;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    @Override
    public boolean isContadorEnvio() {
        // isContadorEnvio is turned on for this device.
        return true;
    }

    @Override
    public boolean isContadorCelula() {
        return false;
    }
}
