/*
 * Configures the Labmax 240 premium equipment. The not-sent, pending and ready tabs are created on
 * first request and cached in inherited fields, while the exceptions tab is new on every call.
 * Fixed flags turn on automatic sending and cell counting and turn off send counting, which keeps
 * the pending tab's Contador column hidden.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax240premium;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Labmax240Premium extends AbstractInterfaceamento {

    public Labmax240Premium(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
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
            // The results-available button is switched off only when the tab is first built.
            examesPendentes = new AbaPendentes(parent, this);
            ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        }
        return examesPendentes;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PanelAbaAbstrata getAbaProntos() {
        // On later calls the current exam list is saved here and put back after the button is
        // reset. On the first call setExames receives null.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaProntos) examesProntos).getExames();
        } else {
            examesProntos = new AbaProntos(parent, this);
            int index = examesProntos.getColIndice("Exame");
            // Inserts two columns right after Exame: if Exame is at index 8 they land at 9 and 10.
            examesProntos.addColVisivel(++index, "Res.Quanti",
                    "resultado_quantitativo",
                    false);
            examesProntos.addColVisivel(++index, "Rep.Quanti",
                    "repeticao_quantitativo",
                    false);
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 70);
            examesProntos.forceColSize(++index, 70);

            // This second pass restarts at the column after Exame, so with Exame at 8 it sizes 9
            // through 12, covering the two new columns again plus the next two.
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
        return "Labmax 240 premium";
    }

    @Override
    public boolean isAutoEnvio() {
        return true;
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
