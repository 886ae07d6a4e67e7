/*
 * Configures the tabs and flags for the CR700 interfacing. Tab getters create fresh default panels
 * tied to the parent frame and this instance; the pending tab hides its result button, and the
 * ready tab sets the column after Exame to width 50 and hides the repeat and result buttons.
 * getLogoEquipamento loads a GIF logo from the classpath, reporting failure through novaMensagem
 * and returning null. Automatic sending is on; send counting, cell counting and exception-based
 * exam lookup are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cr700;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class CR700 extends AbstractInterfaceamento {

    public CR700(JFrame parent) {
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
        return  aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        int index = aba.getColIndice("Exame");
        index = aba.getColIndice("Exame");
        // Targets the column immediately right of Exame; with Exame at 2, column 3 gets width 50.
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

    /**
     * Retorna a imagem que representa o logotipo do equipamento no formato
     * GIF. Caso haja algum erro, o método retorna null
     * @return      um {@link ImageIcon} contendo a imagem ou null, em caso de erro
     */
    public ImageIcon getLogoEquipamento() {
        try {
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_cr700.gif", getClass());
        } catch (Exception ex) {
            // Any exception while loading is caught here, so callers get null instead of an
            // exception.
            novaMensagem("Erro ao carregar logotipo", 1, 5000);
            return null;
        }
    }

    @Override
    public String getName() {
        return "CR700";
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
