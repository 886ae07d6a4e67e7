/*
 * Provides the analyzer's interfacing setup on top of the shared Olympus base class, supplying its
 * tab panels and switching off features it does not use. The not-sent, pending and ready tab
 * getters build their panel on the first call, keep it in an inherited field, and reapply settings
 * on every call. The ready tab gets four extra columns after "Exame" for qualitative and
 * quantitative results and their repeats. Each feature flag returns false, which turns off
 * automatic sending, both counters and the exception search that AbaProntos checks when it builds
 * its query.
 */
package evtevex.laboratorio.interfaceamento.interfaces.au400;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.olympus.AbstractOlympusInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class AU400 extends AbstractOlympusInterfaceamento {

    public AU400(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        // Unlike the other tab getters, this builds a new exceptions panel on every call instead
        // of caching one.
        return new AbaExcecoes(parent, this);
    }

    /**
     * Retorna painel de Exames Não Enviados
     */
    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // The panel is created once and then reused, so later calls return the same instance and
        // keep its state.
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    /**
     * Retorna painel de Exames Pendentes
     */
    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    /**
     * Retorna painel de Exames Prontos
     */
    @Override
    public PanelAbaAbstrata getAbaProntos() {
        int index;
        // Stays null on the first build; on later calls it holds the current rows so they can be
        // put back after the settings below are reapplied.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaProntos) examesProntos).getExames();
        } else {
            examesProntos = new AbaProntos(parent, this);
            // New columns go right after "Exame": if "Exame" sits at index 4, the loop places
            // Quali, R.Quali, Quanti and R.Quanti at 5 to 8.
            index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
            examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
            // The counter is reset to the "Exame" position so the four width settings hit the same
            // columns that were just inserted.
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
        }

        ((AbaProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaProntos) examesProntos).setExames(exames);

        return examesProntos;
    }

    @Override
    public String getName() {
        return "Olympus AU400";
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

    /**
     * Permite que o sistema de interface pesquise por exames em situação com EXCEÇÃO. [Apenas para interfaces específicos que IDENTIFICAM
     * corretamente que o exame já possui resultado].
     */
    @Override
    public boolean isPesquisaExamesComExcecao() {
        // Returning false makes AbaProntos add "ier_situacao <> 6" to its query.
        return false;
    }
}
