/*
 * Configures the Uriscan Super screens by building the default tabs, hiding the result button on
 * the pending and ready tabs and the repetition button on the ready tab. It reports itself as
 * sending automatically, without send or cell counters and without searching exams that have
 * exceptions.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uriscansuper;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Implementacao para interfaceamento com o equipamento
 * Uriscan Super
 * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento
 */
public class UriscanSuper extends AbstractInterfaceamento {

    public UriscanSuper(JFrame parent) {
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
        // Forces a size of 50 on the column just after "Exame".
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
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_uriscansuper.gif", this.getClass());
        } catch (Exception ex) {
            // A logo that cannot be loaded only shows a message through novaMensagem and returns
            // null, so callers must handle a missing icon.
            this.novaMensagem("Erro ao carregar logotipo", 1, 5000);
        }
        return null;
    }

    @Override
    public String getName() {
        return "Uriscan Super";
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
