/*
 * Builds the Swing panels for the VIDACOUNT380 interface and answers fixed feature questions about
 * it. Each tab getter creates a new panel tied to the parent window held by the base class. The
 * ready tab is changed to show white cell, red cell and platelet counts beside the exam column.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount380;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Vidacount380 extends AbstractInterfaceamento {

    protected static final String NOME = "VIDACOUNT380";

    public Vidacount380(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return(new AbaExcecoes(parent, this));
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return(new AbaDefaultNaoEnviados(parent, this));
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        return(new AbaDefaultPendentes(parent, this));
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Columns are placed relative to wherever "Exame" sits, so they follow it if the base
        // layout changes.
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);

        /* adiciona as colunas descrevendo as células a serem contadas */
        int index = aba.getColIndice("Exame");
        // Each insert goes one slot further right: with "Exame" at 2, WBC lands at 3, RBC at 4 and
        // PLT at 5.
        index++;
        aba.addColVisivel(index, "WBC", "leucocitos", true);
        index++;
        aba.addColVisivel(index, "RBC", "hemacias", true);
        index++;
        aba.addColVisivel(index, "PLT", "plaquetas", true);

        // The index is reset to just after "Exame" so the widths hit the columns just added.
        index = aba.getColIndice("Exame");
        index++;

        /* força larguras menores, pra poder caber as colunas */
        aba.forceColSize(index, 65);
        index++;
        aba.forceColSize(index, 65);
        index++;
        aba.forceColSize(index, 55);
        index++;
        // The fourth width is for the column that now follows PLT, not one of the three counts.
        aba.forceColSize(index, 62);

        /* não exibe o botão de resultado, que não é usado */
        aba.setBotaoResultadoDisponivel(false);
        return(aba);

    }

    public String getName() {
        return NOME;
    }

    public boolean isAutoEnvio() {
        return false;
    }

    public boolean isContadorCelula() {
        // This interface reports itself as a cell counter, unlike the automatic-sending and
        // send-counter features, which are off.
        return true;
    }

    public boolean isContadorEnvio() {
        return false;
    }

    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    public boolean mostraFlags() {
        return true;
    }

}
