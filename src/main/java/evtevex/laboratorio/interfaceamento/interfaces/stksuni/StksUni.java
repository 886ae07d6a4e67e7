/*
 * Equipment interface for the Coulter STKS in automatic send mode. It uses the same tab layout as
 * STKS, but isAutoEnvio returns true and the name is "Coulter STKS Auto Envio". Unlike STKS, each
 * tab getter builds a fresh panel on every call instead of caching it in the inherited fields. The
 * ready-results tab adds narrow WBC, RBC and PLT columns after Exame and disables the repetition
 * and result buttons.
 */
package evtevex.laboratorio.interfaceamento.interfaces.stksuni;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.util.AbaExamesNaoEnviadosRack;
import evtevex.laboratorio.interfaceamento.util.AbaExamesPendentesRack;
import evtevex.laboratorio.interfaceamento.util.AbaExamesProntoRack;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class StksUni extends AbstractInterfaceamento {

    public StksUni(JFrame parent) {
        super(parent);
    }

    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }
    
    /**
     * No caching: two calls return two distinct panels, so anything set on one is absent from the
     * other.
     */
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaExamesNaoEnviadosRack(parent, this, null);
    }

    public PanelAbaAbstrata getAbaPendentes() {
        return new AbaExamesPendentesRack(parent, this);
    }

    public PanelAbaAbstrata getAbaProntos() {
        AbaExamesProntoRack aba = new AbaExamesProntoRack(parent, this);
        // Three columns go in one after another after Exame; with Exame at index 2 they occupy 3,
        // 4 and 5.
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index, "WBC", "leucocitos", true);
        index++;
        aba.addColVisivel(index, "RBC", "hemacias", true);
        index++;
        aba.addColVisivel(index, "PLT", "plaquetas", true);
        // Reset to Exame so the three forced widths of 50 land on the columns just added.
        index = aba.getColIndice("Exame");
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        aba.setBotaoRepeticaoDisponivel(false);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    public ImageIcon getLogoEquipamento() {
        try {
            // A missing or unreadable image is reported via novaMensagem and turns into a null
            // icon.
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_stks.gif", getClass());
        } catch (Exception ex) {
            novaMensagem("Erro ao carregar logotipo", 1, 5000);
            return null;
        }
    }


    /* (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#getName()
     */
    public String getName() {
        return "Coulter STKS Auto Envio";
    }


    /* (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#isAutoEnvio()
     */
    public boolean isAutoEnvio() {
        return true;
    }

    /* (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#isContadorEnvio()
     */
    public boolean isContadorEnvio() {
        return false;
    }

    /* (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#isContadorCelula()
     */
    public boolean isContadorCelula() {
        return true;
    }

    /* (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#isPesquisaExamesComExcecao()
     */
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }


}
