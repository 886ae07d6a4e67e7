/*
 * Connects the LabMax240 analyzer to the shared ASTM interfacing base. It provides this
 * equipment's tabs, logo, name and behaviour flags. The tabs for unsent, pending and ready exams
 * are created on first request and reused after that; the exceptions tab is not. The ready tab
 * gets two extra result columns whose field names match the map keys RecordParser fills for first
 * results and repeats.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax240;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;
import evtevex.util.ImagemUtils;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class LabMax240 extends AbstractASTMInterfaceamento {

    public LabMax240(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // The tab is created once and cached in the inherited field, so later calls return the
        // same panel.
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaExamesNaoEnviadosRack(parent, this, null);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaExamesPendentesRack(parent, this);
        }
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // The first call builds the tab and passes a null list to setExames. Later calls read the
        // tab's current exams and set them again.
        ArrayList exames = null;
        if (this.examesProntos != null) {
            exames = ((AbaProntos) this.examesProntos).getExames();
        } else {
            this.examesProntos = new AbaProntos(parent, this);

            // Inclui colunas de resultado quantitativo e repetição
            int index = (this.examesProntos.getColIndice("Exame") + 1);
            this.examesProntos.addColVisivel(index++, "Res.Quanti", "resultado_quantitativo",
                    false);
            this.examesProntos.addColVisivel(index++, "Rep.Quanti", "repeticao_quantitativo",
                    false);

            // index is recomputed from "Exame" because the two inserts above moved it on. Both new
            // columns are then fixed at width 70.
            this.examesProntos.forceColSize(index = (this.examesProntos.getColIndice("Exame") + 1), 70);
            this.examesProntos.forceColSize(index + 1, 70);
        }
        ((AbaDefaultProntos) this.examesProntos).setExames(exames);
        return this.examesProntos;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        // Unlike the other tabs, a new exceptions panel is built on every call.
        return new AbaExcecoes(parent, this);
    }

    public ImageIcon getLogoEquipamento() {
        return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_labmax240.gif", getClass());
    }

    public String getName() {
        return "LabMax240";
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
