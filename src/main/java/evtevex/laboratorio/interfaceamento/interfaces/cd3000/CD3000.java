/*
 * Supplies one equipment interface's tabs, logo, display name and fixed capability flags to the
 * inherited AbstractInterfaceamento base. The not-sent, pending and ready tabs are built on first
 * request and kept in inherited fields, so later calls reuse the same panel. The ready tab gets
 * three count columns after "Exame" only when first built. The exceptions tab is created new on
 * every call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd3000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.ImagemUtils;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class CD3000 extends AbstractInterfaceamento {

    public CD3000(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(this.parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(this.parent, this);
        }
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Stays null when the tab is first built, so a new tab receives setExames(null); on later
        // calls the tab's own list is read and handed back unchanged.
        ArrayList exames = null;

        if (this.examesProntos != null) {
            exames = ((AbaDefaultProntos) this.examesProntos).getExames();
        } else {
            this.examesProntos = new AbaDefaultProntos(this.parent, this);
            int index;
            index = this.examesProntos.getColIndice("Exame");

            // Cell count columns shown right after the "Exame" column
            this.examesProntos.addColVisivel(++index, "WBC", "leucocitos", true);
            this.examesProntos.addColVisivel(++index, "RBC", "hemacias", true);
            this.examesProntos.addColVisivel(++index, "PLT", "plaquetas", true);

            // Read again from "Exame" so the widths land on the three columns just inserted: with
            // "Exame" at 2, WBC, RBC and PLT sit at 3, 4 and 5, each forced to 50.
            index = this.examesProntos.getColIndice("Exame");
            this.examesProntos.forceColSize(++index, 50);
            this.examesProntos.forceColSize(++index, 50);
            this.examesProntos.forceColSize(++index, 50);

        }

        ((AbaDefaultProntos) this.examesProntos).setBotaoRepeticaoDisponivel(false);
        ((AbaDefaultProntos) this.examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) this.examesProntos).setExames(exames);
        return this.examesProntos;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        // Not cached like the other tabs, so each caller gets a separate panel.
        return new AbaExcecoes(this.parent, this);
    }

    public ImageIcon getLogoEquipamento() {
        try {
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_cd3000.gif", getClass());
        } catch (Exception ex) {
            String mensagem = "Erro ao carregar logotipo";
            // On any load failure a message is raised and null returned, so callers must cope with
            // having no logo.
            novaMensagem(mensagem, 1, 5000);
            return null;
        }
    }

    @Override
    public String getName() {
        return "Cell-Dyn 3000";
    }

    /**
     * Constant answers: automatic sending and cell counting are on, while the send counter and
     * exception search are off.
     */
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
        return true;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }
}
