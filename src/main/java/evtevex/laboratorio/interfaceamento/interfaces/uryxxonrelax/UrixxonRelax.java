/*
 * Gives the second analyzer the same tab setup as the first profile. New panels are tied to the
 * parent window, the pending and ready tabs have their result buttons turned off, and the ready
 * tab also loses its repeat button. It differs by loading a logo image from the classpath and by
 * using its own display name. The behaviour flags turn automatic sending on and the counters and
 * exception search off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uryxxonrelax;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class UrixxonRelax extends AbstractInterfaceamento {

    public UrixxonRelax(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        int index = aba.getColIndice("Exame");
        index = aba.getColIndice("Exame");
        // Sets the width of the column right after "Exame" to 50, so moving that column would
        // resize the wrong one.
        index++;
        aba.forceColSize(index, 50);
        aba.setBotaoRepeticaoDisponivel(false);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    public ImageIcon getLogoEquipamento() {

        // The image path is resolved against this class, so it must stay on the classpath at this
        // location.
        try {
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_uriscan2.gif", getClass());
        } catch (Exception ex) {
            // A failed load shows an error message instead of throwing and falls through to return
            // null, so callers must handle a missing logo.
            novaMensagem("Erro ao carregar logotipo", 1, 5000);
        }

        return null;
    }

    @Override
    public String getName() {
        // The display name is set separately from the class name and from the name the factory
        // reports, so renaming one does not change the others.
        return ("Uriscan Pro II");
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
}
