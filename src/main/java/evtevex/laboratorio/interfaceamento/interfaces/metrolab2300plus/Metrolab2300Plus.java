/*
 * Equipment interface for the Metrolab 2300 Plus, built on the common AbstractInterfaceamento. It
 * supplies the tab panels and a fixed set of behaviour flags. Each tab getter builds a new panel
 * for the parent window and this interface. The ready-results tab is the default one with four
 * extra result and repeat columns placed right after "Exame" and the result button turned off.
 * Auto-send is on, while the cell counter, the send counter and the exception-based exam search
 * are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.metrolab2300plus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

/**
 * Interface para o equipamento Metrolab 2300 Plus.
 */


public class Metrolab2300Plus extends AbstractInterfaceamento {

    /**
     * Instantiates a new metrolab 2300 plus.
     *
     * @param parent the parent
     */
    public Metrolab2300Plus(JFrame parent) {
        super(parent);
    }


    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaNaoEnviados(parent, this);
    }


    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        return new AbaPendente(parent, this);
    }


    /*
     * (non-Javadoc)
     *
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#getAbaProntos()
     */
    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);

        // Each column is inserted one position after the previous one, so they follow "Exame" in
        // the order Quali, R.Quali, Quanti, R.Quant; with "Exame" at 3, for example, they take
        // positions 4 to 7. The last argument is false for all four.
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);
        index++;
        aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quant ", "repeticao_quantitativo", false);

        // The index is read again from "Exame", so the widths 65, 65, 55 and 62 land on the four
        // new columns. This must come after the insertions, since before them those positions hold
        // other columns.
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

    /*
     * (non-Javadoc)
     *
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#getName()
     */
    @Override
    public String getName() {
        return "Metrolab 2300 Plus";
    }

    /*
     * (non-Javadoc)
     *
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#isAutoEnvio
     * ()
     */
    @Override
    public boolean isAutoEnvio() {
        // A constant, so auto-send is on for every instance of this equipment.
        return true;
    }


    /*
     * (non-Javadoc)
     *
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#
     * isContadorCelula()
     */
    @Override
    public boolean isContadorCelula() {
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#
     * isContadorEnvio()
     */
    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }


}
