/*
 * Sets up an analyzer interface that sends results automatically, with no cell or send counters
 * and no exam search by exception. The not-sent tab is created once and gets a Rack column, read
 * from each row's rack_position key and placed by the position of the Exame column. The pending
 * tab is kept across calls, but its result button is switched off every time. The ready tab is
 * rebuilt on each call with seven blood-gas columns after Exame, each forced to width 50, and the
 * exam list of the previous ready tab moves into the new one.
 */
package evtevex.laboratorio.interfaceamento.interfaces.rapidlab348;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class RapidLab348 extends AbstractInterfaceamento {

    public RapidLab348(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public boolean isAutoEnvio() {
        return true;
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
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
            int index = examesNaoEnviados.getColIndice("Exame");
            // The index used is one below the Exame column's index, and this column is added as
            // not editable, unlike the blood-gas columns of the ready tab.
            examesNaoEnviados.addColVisivel(--index, "Rack", "rack_position", false);

        }

        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }

        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);

        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {

        // Holding the old list lets a rebuild keep the rows already shown; on the first call there
        // is no old tab and null is passed to setExames.
        ArrayList exames = null;
        if (this.examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }

        examesProntos = new AbaDefaultProntos(parent, this);

        int index = examesProntos.getColIndice("Exame");

        // Each ++ moves one place right, so if Exame sits at index 2 the seven columns land at 3
        // through 9 in the order listed.
        examesProntos.addColVisivel(++index, "pH", "gasometria_pht", true);
        examesProntos.addColVisivel(++index, "PO2", "gasometria_po2t", true);
        examesProntos.addColVisivel(++index, "PCO2", "gasometria_pco2t", true);
        examesProntos.addColVisivel(++index, "CtCO2", "gasometria_ctco2p", true);
        examesProntos.addColVisivel(++index, "cHCO3", "gasometria_chco3", true);
        examesProntos.addColVisivel(++index, "CO2Sat", "gasometria_so2c", true);
        examesProntos.addColVisivel(++index, "cBE(vt)", "gasometria_be", true);

        // Exame's index is read again so the widths go to those same seven positions.
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);

        (((AbaDefaultProntos) examesProntos)).setBotaoResultadoDisponivel(false);

        (((AbaDefaultProntos) examesProntos)).setExames(exames);

        return examesProntos;
    }

    @Override
    public String getName() {
        return "RapidLib 248";
    }

}
