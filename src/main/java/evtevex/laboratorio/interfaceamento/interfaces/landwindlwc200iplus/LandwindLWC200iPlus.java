/*
 * Builds the screen for this device: exception, not-sent, pending and ready tabs, with automatic
 * sending, cell counting, send counting and exception search all switched off. The not-sent and
 * pending tabs are created once and reused. The ready tab is also created once, with four extra
 * result columns, and on later calls its exam list is read and written back.
 */
package evtevex.laboratorio.interfaceamento.interfaces.landwindlwc200iplus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class LandwindLWC200iPlus extends AbstractInterfaceamento {

    public LandwindLWC200iPlus(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        // A new exception tab is built on every call, unlike the cached tabs below.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // exames stays null on the first build, so setExames receives null then. Later calls read
        // the current list and put it back after the result button is turned off.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        } else {
            examesProntos = new AbaDefaultProntos(parent, this);
            // The qualitative and quantitative result and repeat columns are inserted right after
            // Exame, each one position further right, in this order.
            int index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
            examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);

            // The index is read again from Exame, so widths 65, 65, 55 and 62 land on the same
            // four new columns.
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 65);
            examesProntos.forceColSize(++index, 65);
            examesProntos.forceColSize(++index, 55);
            examesProntos.forceColSize(++index, 62);
        }
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    @Override
    public String getName() {
        return "Landwind LWC 200i Plus";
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
