/*
 * Sets up this instrument's screen: which tabs it has and how they are configured, its logo and
 * display name. It also tells the framework that sending is automatic, and that send counting,
 * cell counting and exception-based exam search are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uryxxon;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Urixxon extends AbstractInterfaceamento {

    public Urixxon(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        // Only the result button is disabled; the pending tab otherwise keeps its default
        // behavior.
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        int index = aba.getColIndice("Exame");
        index = aba.getColIndice("Exame");
        // The column after "Exame" is forced to width 50, and the repeat and result buttons are
        // disabled.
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
        try {
            // Loads the logo from the classpath relative to this class. On failure it shows a
            // message and returns null, so callers must handle a missing logo.
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_uriscan2.gif", this.getClass());
        } catch (Exception ex) {
            novaMensagem("Erro ao carregar logotipo", 1, 5000);
            return null;
        }
    }

    @Override
    public String getName() {
        return "Uriscan Pro II";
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
