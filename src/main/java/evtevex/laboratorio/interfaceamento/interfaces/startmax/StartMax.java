/*
 * Configures the instrument interface on top of AbstractInterfaceamento: it supplies the tabs for
 * exceptions, unsent, pending and ready exams and answers the framework's behaviour flags. The
 * unsent, pending and ready tabs are built on first request and reused after that, while the
 * exceptions tab is built anew on each call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.startmax;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class StartMax extends AbstractInterfaceamento {

    public StartMax(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // Built once and kept in the inherited field.
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            // Results are saved on receipt, so the pending tab's result button is disabled.
            examesPendentes = new AbaPendentes(parent, this);
            ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        }
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {

        // On later calls the current exam list is read and set back after configuration; on the
        // first call exames stays null.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaProntos) examesProntos).getExames();
        } else {
            examesProntos = new AbaProntos(parent, this);
            int index = examesProntos.getColIndice("Exame");
            // The two columns are inserted right after "Exame" and bound to the keys RecordParser
            // fills.
            examesProntos.addColVisivel(++index, "Res.Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "Rep.Quanti", "repeticao_quantitativo", false);

            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 70);
            examesProntos.forceColSize(++index, 70);

            // This second pass overwrites the widths just set; with "Exame" at index 3, columns 4
            // and 5 get 70 and then 50, and columns 6 and 7 get 50.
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
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isContadorCelula() {
        return true;
    }

    @Override
    public boolean mostraFlags() {
        return false;
    }

}
