/*
 * Configures the ASTM interfacing for the Pentra C 200 analyzer by supplying its tabs and fixed
 * behaviour flags. The unsent, pending and ready tabs are built on first request and then reused.
 * On every request, the pending and ready tabs have the result-available button switched off. When
 * the ready tab is created, it gets four qualitative and quantitative result columns right after
 * the Exame column.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentrac200;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class PentraC200 extends AbstractASTMInterfaceamento {

    /**
     * Cria nova instância
     *
     * @param parent janela pai
     */
    public PentraC200(JFrame parent) {
        super(parent);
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

        // Desativa o botão de resultado disponível
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);

        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Stays null on the call that creates the tab, so setExames below receives null then. On
        // later calls it holds the tab's current exams, which are handed back to the same tab.
        ArrayList exames = null;

        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        } else {
            examesProntos = new AbaDefaultProntos(parent, this);

            // Pre-increment places each new column right after the previous one: with Exame at
            // index 3, Quali lands at 4, R.Quali at 5, Quanti at 6 and R.Quanti at 7.
            int index = examesProntos.getColIndice("Exame");
            
            // Mostrar Quali e Quanti na lista de prontos
            examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
            examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
            
            // Restarts from the Exame column so the four 50-wide sizes apply to the same four
            // columns just inserted.
            index = examesProntos.getColIndice("Exame");
            // Quali
            examesProntos.forceColSize(++index, 50);
            // R.Quali
            examesProntos.forceColSize(++index, 50);
            // Quanti
            examesProntos.forceColSize(++index, 50);
            // R.Quanti
            examesProntos.forceColSize(++index, 50);
            
        }

        // Desativa o botão de resultado disponível
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        // Mantém os exames já carregados na aba
        ((AbaDefaultProntos) examesProntos).setExames(exames);

        return examesProntos;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        // Unlike the other tabs, a new exceptions tab is built on each call rather than cached in
        // a field.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Pentra C 200";
    }

    @Override
    public boolean isAutoEnvio() {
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
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    @Override
    public boolean isAutoImportador() {
        // Por padrão auto-importa todos os exames
        return true;
    }
}
