/*
 * Sets up the ACL Top 300 interface for the interfacing UI: which tabs it shows, an extra set of
 * result columns and which automatic features are on. Each tab getter creates its panel only on
 * the first call and reapplies its settings on every call. The exceptions tab is different and is
 * built anew on each call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.acltop300;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class AclTop300 extends AbstractASTMInterfaceamento {

    public AclTop300(JFrame parent) {
        super(parent);

    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        ((AbaDefaultPendentes)examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    /**
     * On an existing tab, the current exam list is read and set back so it survives the settings
     * reset. On first creation, exames stays null and setExames receives null.
     */
    @Override
    public PanelAbaAbstrata getAbaProntos() {
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos)examesProntos).getExames();
        } else {
            examesProntos = new AbaDefaultProntos(parent, this);
            // Five columns are inserted right after Exame, keyed by the acl_* names the record
            // parser stores. E.g. if Exame is at 3, they take 4 to 8; the index is then reset so
            // that the same five columns are sized to 50.
            int index = examesProntos.getColIndice("Exame");

            examesProntos.addColVisivel(++index, "Time", "acl_time", false);
            examesProntos.addColVisivel(++index, "Activity", "acl_activity", false);
            examesProntos.addColVisivel(++index, "Ratio", "acl_ratio", false);
            examesProntos.addColVisivel(++index, "INR", "acl_inr", false);
            examesProntos.addColVisivel(++index, "Conc.", "acl_concentration", false);
            index = examesProntos.getColIndice("Exame");

            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
        }
        ((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos)examesProntos).setExames(exames);
        return examesProntos;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        // No caching, unlike the other tab getters.
        return new AbaExcecoes(parent, this);
    }

    public ImageIcon getLogoEquipamento() {
        return null;
    }

    @Override
    public String getName() {
        return "Acl Top 300";
    }

    @Override
    public boolean isAutoEnvio() {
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
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    @Override
    public boolean isAutoImportador() {
        return true;
    }

}
