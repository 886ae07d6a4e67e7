/*
 * Equipment screen built on AbstractInterfaceamento that provides the four tab panels, the logo
 * and fixed capability flags. The pending and ready tabs are default panels with the result button
 * hidden, and the ready tab also hides repetition. Automatic sending is on, while send and cell
 * counters and exception-filtered exam search are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uriscanpro2;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class UriscanPro2 extends AbstractInterfaceamento {

    public UriscanPro2(JFrame parent) {
        super(parent);
    }

    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        int index = aba.getColIndice("Exame");
        index = aba.getColIndice("Exame");
        // Widens the column just right of "Exame" to 50.
        aba.forceColSize(++index, 50);
        aba.setBotaoRepeticaoDisponivel(false);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    public ImageIcon getLogoEquipamento() {
        try {
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_uriscan2.gif", this.getClass());
        } catch (Exception ex) {
            // On any load failure a message is shown and null is returned, so callers get no logo.
            novaMensagem("Erro ao carregar logotipo", 1, 5000);
            return null;
        }
    }

    public String getName() {
        return "Uriscan Pro II";
    }

    public boolean isAutoEnvio() {
        return true;
    }

    public boolean isContadorEnvio() {
        return false;
    }

    public boolean isContadorCelula() {
        return false;
    }

    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

}
