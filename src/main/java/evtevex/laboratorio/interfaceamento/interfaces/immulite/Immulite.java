/*
 * Connects the program to an Immulite instrument over the ASTM layer and builds the screen tabs
 * that list its exams. Each tab panel is created fresh on request, tied to the parent frame and to
 * this instance. The results tab gets two extra columns for the quantitative result and its
 * repetition. RecordParser writes to those same field names. Automatic sending, send and cell
 * counters, and searching exams with exceptions are all switched off for this instrument.
 */
package evtevex.laboratorio.interfaceamento.interfaces.immulite;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Immulite extends AbstractASTMInterfaceamento {

    public Immulite(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        return new AbaDefaultPendentes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        PanelAbaAbstrata aba = new AbaDefaultProntos(parent, this);
        // The two new columns go directly after "Exame". For example, if "Exame" is at index 3,
        // "Res.Quanti" lands at 4 and "Rep.Quanti" at 5.
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index, "Res.Quanti", "resultado_quantitativo", false);
        index++;
        aba.addColVisivel(index, "Rep.Quanti", "repeticao_quantitativo", false);
        // The index is looked up again from "Exame" so that the width is forced on the same two
        // columns that were just inserted.
        index = aba.getColIndice("Exame");
        index++;
        aba.forceColSize(index, 70);
        index++;
        aba.forceColSize(index, 70);
        return aba;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    public ImageIcon getLogoEquipamento() {
        // If the image cannot be loaded, a message is shown and the method falls through to return
        // null, so callers must handle a missing logo.
        try {
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_immulite.gif", this.getClass());
        } catch (Exception ex) {
            this.novaMensagem("Erro ao carregar logotipo", 1, 5000);
        }
        return null;
    }

    @Override
    public String getName() {
        return "Immulite";
    }

    public void responderRequest(String starting_range, String ending_range, String test_id) {
    }

    public void enviarPrimeiroExame() {
        examesNaoEnviados.transmiteLinha(0, 1001001002L);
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
}
