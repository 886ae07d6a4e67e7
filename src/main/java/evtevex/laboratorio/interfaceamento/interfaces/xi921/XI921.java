/*
 * Sets up the XI-921 analyser screen on the shared interfacing base. The not-sent and pending tabs
 * are default tabs created once and cached in inherited fields. The ready tab is rebuilt on every
 * call, with five fixed-width result columns placed right after the exam column. The remaining
 * overrides are constant switches: automatic sending, exception search and both counters are off,
 * and flag display is on.
 */
package evtevex.laboratorio.interfaceamento.interfaces.xi921;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class XI921 extends AbstractInterfaceamento {
    public XI921(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // Created on the first request and reused afterwards, so later calls return the same tab
        // instance.
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    /**
     * Retourna a aba de exames pendentes.
     * Configurando-a de acordo com a interface do analisador
     *
     * @return JPanel
     */
    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Not cached: each call returns a fresh tab, so the columns added below never pile up on a
        // reused one.
        int index;
        final AbaDefaultProntos aba = new AbaProntos(this.parent, this);
        // Adiciona campos específicos da interface
        index = aba.getColIndice("Exame");
        // Each pre-increment moves the next column one slot further right, so K lands just after
        // Exame and pH comes fifth; with Exame at 3 they take slots 4 through 8.
        aba.addColVisivel(++index, "K", "K", true);
        aba.addColVisivel(++index, "Na", "Na", true);
        aba.addColVisivel(++index, "CL", "CL", true);
        aba.addColVisivel(++index, "CA", "CA", true);
        aba.addColVisivel(++index, "pH", "pH", true);

        // Index is reset to Exame so the widths apply to the same five slots just filled.
        index = aba.getColIndice("Exame");
        aba.forceColSize(++index, 50);
        aba.forceColSize(++index, 50);
        aba.forceColSize(++index, 50);
        aba.forceColSize(++index, 50);
        aba.forceColSize(++index, 50);

        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(this.parent, this);
    }

    @Override
    public String getName() {
        return "XI-921";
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
