/*
 * Configures the Elecsys 1010 interface on top of the shared ASTM interface. Its four feature
 * switches all return false, and each tab panel is built from a default class bound to the parent
 * window. The ready tab gets four extra columns, bound to the first and repeat qualitative and
 * quantitative result fields. The pending and ready tabs have their result button turned off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.elecsys1010;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import javax.swing.JFrame;

public class Elecsys1010 extends AbstractASTMInterfaceamento{

    public Elecsys1010(JFrame parent) {
        super(parent);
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

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent,this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent,this);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);        
        
        // Each column is inserted just after the previous one, so they follow Exame in the order
        // Quali, R.Quali, Quanti, R.Quant.
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);
        index++;
        aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quant ", "repeticao_quantitativo", false);
        
        // Widths are applied from the Exame index onward in the same column order: 65, 65, 55 and
        // 62.
        index = aba.getColIndice("Exame");
        index++;
        aba.forceColSize(index,65);
        index++;
        aba.forceColSize(index,65);
        index++;
        aba.forceColSize(index,55);
        index++;
        aba.forceColSize(index,62);

        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent,this);
    }

    public String getName() {
        return "Elecsys 1010";
    }

   

}
