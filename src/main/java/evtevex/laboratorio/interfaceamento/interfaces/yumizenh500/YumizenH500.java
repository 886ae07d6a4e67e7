/*
 * Sets up the Yumizen H500 screen on the ASTM interfacing base. The not-sent and pending tabs are
 * created once and cached, and the pending tab has its result button switched off on every
 * request. The ready tab is rebuilt on every call but keeps the exam list of the previous
 * instance. Constant switches disable automatic sending, exception search and the send counter,
 * and enable the cell counter and flags.
 */
package evtevex.laboratorio.interfaceamento.interfaces.yumizenh500;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaProntos;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;
import evtevex.laboratorio.interfaceamento.util.AbaExamesNaoEnviadosRack;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Classe que representa a interface com o analisador YUMIZEN H500.
 *
 */
public class YumizenH500 extends AbstractASTMInterfaceamento {

    public YumizenH500(final JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaExamesNaoEnviadosRack(this.parent, this, null);
        }
        return examesNaoEnviados;
    }

    /**
     * Retourna a aba de exames pendentes. Configurando-a de acordo com a
     * interface do analisador
     *
     * @return JPanel
     */
    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(this.parent, this);
        }
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Exams shown by the old tab are captured before it is replaced and restored on the new
        // one at the end, so rebuilding the tab does not empty it.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }
        examesProntos = new AbaProntos(this.parent, this);

        // Adds WBC, RBC and PLT right after Exame; their keys leucocitos, hemacias and plaquetas
        // are the names RecordParser stores those results under.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++index, "WBC", "leucocitos", true);
        examesProntos.addColVisivel(++index, "RBC", "hemacias", true);
        examesProntos.addColVisivel(++index, "PLT", "plaquetas", true);

        // Index restarts at Exame so the three 50-wide sizes apply to the columns just added.
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);

        ((AbaDefaultProntos) examesProntos).setBotaoRepeticaoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);

        if (exames != null) {
            ((AbaDefaultProntos) examesProntos).setExames(exames);
        }

        return examesProntos;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(this.parent, this);
    }

    @Override
    public String getName() {
        return "Yumizen H500";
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
        return true;
    }

    @Override
    public boolean mostraFlags() {
        return true;
    }
}
