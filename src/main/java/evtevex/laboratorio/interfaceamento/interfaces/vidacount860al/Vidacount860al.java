/*
 * Configures the VIDACOUNT860AL interface on AbstractInterfaceamento. Each tab getter builds a new
 * tab wired to the inherited parent frame and to this object, and the boolean methods return fixed
 * answers. Only the Prontos tab is customised, with three extra columns after Exame and forced
 * widths.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount860al;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Vidacount860al extends AbstractInterfaceamento {

    public Vidacount860al(JFrame parent) {

        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        // Each getter returns a new instance, so repeated calls never share a tab object.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        return new AbaDefaultPendentes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {

        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);

        // The three columns are requested at the positions after Exame; with Exame at index 2,
        // WBC, RBC and PLT are asked for at 3, 4 and 5.
        int index = aba.getColIndice("Exame");

        index++;
        aba.addColVisivel(index, "WBC", "leucocitos", true);

        index++;
        aba.addColVisivel(index, "RBC", "hemacias", true);

        index++;
        aba.addColVisivel(index, "PLT", "plaquetas", true);

        // Restarting from Exame makes the width pass cover positions Exame+1 to Exame+4; in that
        // example 65, 65, 55 and 62 go to positions 3 to 6.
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
    public String getName() {
        return "VIDACOUNT860AL";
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
        return false;
    }

    @Override
    public boolean mostraFlags() {
        return true;
    }
}
