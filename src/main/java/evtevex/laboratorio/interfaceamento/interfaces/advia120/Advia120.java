/*
 * Describes the Bayer Advia 120 interface: its display name, the tabs it uses and fixed behaviour
 * flags (no auto-send, no send counter; cell counter, flag display and exception-based exam search
 * turned on). Most tabs are the defaults. The ready tab gains qualitative and quantitative result
 * columns, and the pending and ready tabs hide some buttons.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Advia120 extends AbstractInterfaceamento {

    public Advia120(JFrame parent) {
        super(parent);
    }

    @Override
    public String getName() {
        return "Bayer Advia 120";
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        
        // On the pending tab, the result and resend buttons are both hidden.
        aba.setBotaoResultadoDisponivel(false);
        aba.setBotaoReenviarDisponivel(false);
        
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);

        // "Quali" is inserted right after "Exame" and "Quanti" after it, bound to the
        // resultado_qualitativo and resultado_quantitativo keys.
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);
        index++;
        aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
        
        // The index is looked up again so that both new columns, still right after "Exame", are
        // fixed at width 65.
        index = aba.getColIndice("Exame");
        index++;
        aba.forceColSize(index, 65);
        index++;
        aba.forceColSize(index, 65);

        aba.setBotaoResultadoDisponivel(false);
        
        return aba;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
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
    public boolean mostraFlags() {
        return true;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return true;
    }

}
