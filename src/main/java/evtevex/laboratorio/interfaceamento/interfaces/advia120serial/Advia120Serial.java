/*
 * Supplies the instrument-specific screen setup for the Advia 120 serial link. Each tab getter
 * builds a new default tab bound to the inherited parent frame and this instance, then turns off
 * buttons or adds columns. The boolean getters report fixed capabilities. No state is kept here
 * beyond what the superclass constructor stores.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120serial;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Advia120Serial extends AbstractInterfaceamento {

    public Advia120Serial(JFrame mainJanela) {
        super(mainJanela);
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        // The pending tab keeps its default columns, with no result or resend action offered.
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);

        aba.setBotaoResultadoDisponivel(false);
        aba.setBotaoReenviarDisponivel(false);

        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);

        // Adiciona as coulunas "quali" e "quanti" após o "Exame"
        int index = aba.getColIndice("Exame");
        aba.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        aba.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);

        // Define largura fixa para as duas colunas seguintes ao "Exame"
        index = aba.getColIndice("Exame");
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 65);

        // Desativa o botão de resultado
        aba.setBotaoResultadoDisponivel(false);

        return aba;
    }

    @Override
    public String getName() {
        // Same text the factory returns from getNomeInterfaceamento.
        return "Bayer Advia 120";
    }

    @Override
    public boolean isAutoEnvio() {
        return false;
    }

    @Override
    public boolean isContadorCelula() {
        return true;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return true;
    }

    @Override
    public boolean mostraFlags() {
        return true;
    }
}
