/*
 * Equipment interface for the Coulter STKS in manual send mode, plugging rack-based tabs into the
 * common AbstractInterfaceamento framework. Each tab getter builds its panel on the first call and
 * stores it in the inherited field, so later calls return that same panel instance. The
 * ready-results tab gets three extra narrow columns for WBC, RBC and PLT, placed right after the
 * Exame column. The flag methods return fixed values: isAutoEnvio and isContadorEnvio are false,
 * and isContadorCelula is true.
 */
package evtevex.laboratorio.interfaceamento.interfaces.stks;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.util.AbaExamesNaoEnviadosRack;
import evtevex.laboratorio.interfaceamento.util.AbaExamesPendentesRack;
import evtevex.laboratorio.interfaceamento.util.AbaExamesProntoRack;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Classe para envio manual
 *
 */
public class STKS extends AbstractInterfaceamento {

    public STKS(JFrame parent) {
        super(parent);
    }

    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }
    
    /**
     * Created once and kept in examesNaoEnviados; every later call returns that stored object.
     */
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (examesNaoEnviados == null)
            examesNaoEnviados = new AbaExamesNaoEnviadosRack(parent, this, null);
        return examesNaoEnviados;
    }

    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null)
            examesPendentes = new AbaExamesPendentesRack(parent, this);
        return examesPendentes;
    }

    public PanelAbaAbstrata getAbaProntos() {
        // Configuration runs only on the first call; afterwards the cached panel is returned
        // unchanged.
        if (examesProntos == null) {
            AbaExamesProntoRack aba = new AbaExamesProntoRack(parent, this);
            examesProntos = aba;
            // Columns are inserted one after another behind Exame: if Exame sits at index 4, WBC
            // lands at 5, RBC at 6 and PLT at 7, each bound to the named data field and shown.
            int index = aba.getColIndice("Exame");
            index++;
            aba.addColVisivel(index, "WBC", "leucocitos", true);
            index++;
            aba.addColVisivel(index, "RBC", "hemacias", true);
            index++;
            aba.addColVisivel(index, "PLT", "plaquetas", true);
            // Starts again from Exame so the widths hit the same three indexes, 5, 6 and 7 in the
            // example, each forced to 50.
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
        return examesProntos;
    }

    public ImageIcon getLogoEquipamento() {
        // A failure to load the image is reported through novaMensagem and yields null, so callers
        // must cope with a missing logo.
        try {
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
        return "Coulter STKS";
    }


    /* (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#isAutoEnvio()
     */
    public boolean isAutoEnvio() {
        return false;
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
