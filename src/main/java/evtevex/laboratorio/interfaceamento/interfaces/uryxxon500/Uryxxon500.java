/*
 * Builds one analyzer profile for the shared interfacing framework by extending
 * AbstractInterfaceamento. Each tab getter creates a fresh panel tied to the parent window and to
 * this instance. The pending and ready tabs have their result buttons disabled, and the ready tab
 * also loses its repeat button and has one column narrowed. No logo is supplied, and the fixed
 * flags turn on automatic sending and turn the remaining options off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uryxxon500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Uryxxon500 extends AbstractInterfaceamento {

    public Uryxxon500(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        int index = aba.getColIndice("Exame");
        index = aba.getColIndice("Exame");
        // The resized column is the one right after "Exame", so reordering the table's columns
        // would resize a different column.
        index++;
        aba.forceColSize(index, 50);
        aba.setBotaoRepeticaoDisponivel(false);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    /**
     * Returns null, so this profile never shows a logo.
     */
    public ImageIcon getLogoEquipamento() {
        return null;
    }

    @Override
    public String getName() {
        return ("Uryxxon 500");
    }

    /**
     * Always true, so requests are sent without user action.
     */
    @Override
    public boolean isAutoEnvio() {
        return true;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isContadorCelula() {
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

}
