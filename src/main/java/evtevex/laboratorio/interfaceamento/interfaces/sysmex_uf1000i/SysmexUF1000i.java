/*
 * Builds the tab panels for this analyzer's interfacing screen and sets the behaviour flags that
 * the shared AbstractInterfaceamento reads. Each tab getter creates its panel on the first call
 * and caches it in the inherited field, so later calls return the same panel. The pending and
 * ready tabs also reset their buttons on every call, and the ready tab then re-applies its current
 * exam list.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.sysmexca500.abaProntos;

import java.util.ArrayList;

import javax.swing.JFrame;

public class SysmexUF1000i extends AbstractInterfaceamento {
    public SysmexUF1000i(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (examesNaoEnviados == null)
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null)
            examesPendentes = new AbaDefaultPendentes(parent, this);
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Stays null when the tab is first created, so setExames below receives null for a new
        // panel.
        ArrayList exames = null;
        if (examesProntos != null)
        {
            // Keeps the exams already shown so they can be passed back to setExames after the
            // buttons are reset.
            exames = ((abaProntos) examesProntos).getExames();
        } else {
            examesProntos = new abaProntos(parent, this);
            // The five extra columns go right after the "Exame" column, in the order listed. For
            // example, if "Exame" is at index 2, they take indices 3 to 7.
            int index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Tempo", "time", false);
            examesProntos.addColVisivel(++index, "% Ativ./Conc.", "ativiade_concentracao", false);
            examesProntos.addColVisivel(++index, "Razão", "ratio", false);
            examesProntos.addColVisivel(++index, "INR", "inr", false);
            examesProntos.addColVisivel(++index, "dFbg", "dFbg", false);
            // The index is read again from "Exame", and only the first four inserted columns get a
            // forced width of 50 (indices 3 to 6 in the example above). The "dFbg" column keeps
            // its default width.
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
        }
        ((abaProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((abaProntos) examesProntos).setBotaoRepeticaoDisponivel(true);
        ((abaProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        if (excecoes == null)
            excecoes = new AbaExcecoes(parent, this);
        return excecoes;
    }

    @Override
    public String getName() {
        return "Sysmex UF-1000i";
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
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isContadorCelula() {
        return false;
    }

    @Override
    public boolean mostraFlags() {
        return true;
    }

}
