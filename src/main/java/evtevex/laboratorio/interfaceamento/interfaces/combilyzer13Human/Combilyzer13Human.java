/*
 * Defines the Combilyzer 13 Human equipment screen for the shared interfacing framework. It builds
 * the four default tabs with some of their buttons turned off, loads a classpath logo, and reports
 * fixed feature flags and a display name. Each tab getter returns a new panel bound to the parent
 * window and this instance.
 */
package evtevex.laboratorio.interfaceamento.interfaces.combilyzer13Human;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Combilyzer13Human extends AbstractInterfaceamento {

    public Combilyzer13Human(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(this.parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        // The pending tab is shown without the result button.
        AbaDefaultPendentes aba = new AbaDefaultPendentes(this.parent, this);
        aba.setBotaoResultadoDisponivel(false);

        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(this.parent, this);

        // The column just after "Exame" is forced to width 50, and the repeat and result buttons
        // are hidden.
        int index = aba.getColIndice("Exame");
        int w = 50;
        index = aba.getColIndice("Exame");
        index++;
        aba.forceColSize(index, w);
        aba.setBotaoRepeticaoDisponivel(false);
        aba.setBotaoResultadoDisponivel(false);

        return aba;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(this.parent, this);
    }

    public ImageIcon getLogoEquipamento() {
        try {
            // If loading throws any exception, a message is posted and null is returned, so
            // callers get no icon.
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_uriscan2.gif", this.getClass());
        } catch (Exception ex) {
            this.novaMensagem("Erro ao carregar logotipo", 1, 5000);
            return null;
        }
    }

    @Override
    public boolean isAutoEnvio() {
        return true;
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
    public String getName() {
        return "Combilyzer 13 Human";
    }
}
