/*
 * Describes the Labex Denscan analyser to the framework. Unlike interfaces that cache their tabs,
 * every getAba call here builds a new panel. The pending tab is the file-based AbaArquivoPendente,
 * whose result button searches results by date. All four feature switches return false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.denscan;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Denscan extends AbstractInterfaceamento {

    public Denscan(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // A fresh panel is built on each call, so no state from an earlier panel is kept.
        return new AbaDefaultNaoEnviados(parent, this);

    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        // Results are fetched from this tab, through the date dialog of AbaArquivoPendente.
        return new AbaArquivoPendente(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        return new AbaDefaultProntos(parent, this);
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Labex Denscan";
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
