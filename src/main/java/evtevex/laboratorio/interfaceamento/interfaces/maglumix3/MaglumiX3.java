/*
 * MaglumiX3 is the ASTM-based interfacing screen for this analyzer. Each tab getter creates its
 * panel once and reuses it, and turns off the result-available button on the pending and ready
 * tabs. The ready tab gets extra quantitative and repeat columns, which match the fields
 * RecordParser fills.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maglumix3;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class MaglumiX3 extends AbstractASTMInterfaceamento {

    public MaglumiX3(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // Lazy creation: the tab panel is built on the first call and the same instance is
        // returned afterwards.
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
        ((AbaDefaultPendentes) examesPendentes)
                .setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Stays null when the tab is first built, so setExames below gets null in that case; on
        // later calls it holds the tab's current exams so they are put back after the button
        // update.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        } else {
            examesProntos = new AbaDefaultProntos(parent, this);
            // The two new columns go right after "Exame": if "Exame" is at index 4, "Quanti" goes
            // to 5 and "R.Quanti" to 6.
            int index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
            // The index is read again from "Exame" so that the four columns after it, including
            // the two just added, are each forced to width 50.
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
        }
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        // Unlike the other tabs, a new exceptions panel is built on every call.
        return new AbaExcecoes(parent, this);

    }

    @Override
    public String getName() {
        return "Meglumi X3";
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
}
