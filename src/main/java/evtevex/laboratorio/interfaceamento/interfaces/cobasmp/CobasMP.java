/*
 * Cobas Mira Plus equipment definition that supplies the tabs used by the interfacing screen. The
 * not-sent and pending tabs are created once and cached, each with a Rack column inserted right
 * after Exame. The ready tab is rebuilt on every call, with its exams copied over from the
 * previous instance. The automatic-send, counter and exception-search flags all return false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasmp;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.ImagemUtils;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;

/**
 * Interface para o Cobas Mira Plus
 */
public class CobasMP extends AbstractInterfaceamento {

    String int_codigo = "";
    /**
     * Static, so every CobasMP instance shares one STAT checkbox; it is handed to the not-sent tab
     * as its urgency checkbox.
     */
    private static JCheckBox checkbox_stat = new JCheckBox("STAT", false);

    public CobasMP(JFrame parent) {
        super(parent);
    }

    // abas
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // Built only on the first call; later calls return the same tab with its state.
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaExamesNaoEnviadosRack(parent, this, checkbox_stat);
            // The index is computed from "Exame" before insertion, so Rack lands directly after
            // it.
            examesNaoEnviados.addColVisivel(examesNaoEnviados.getColIndice("Exame") + 1, "Rack", "rack_position", false);
        }
        return examesNaoEnviados;
    }

    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaExamesPendentesRack(parent, this);
            examesPendentes.addColVisivel(examesPendentes.getColIndice("Exame") + 1, "Rack", "rack_position", false);
        }
        return examesPendentes;
    }

    public PanelAbaAbstrata getAbaProntos() {
        // Stays null on the first call, so the new ready tab then receives null through setExames.
        ArrayList exames = null;
        //Pegando os exames da instancia antiga
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }
        examesProntos = new ExamesProntos(parent, this);
        examesProntos.addColVisivel(examesProntos.getColIndice("Exame") + 1, "Rack", "rack_position", false);
        // Quantitative result and repeat columns follow Rack, at Exame+2 and Exame+3, and each of
        // the three gets a fixed width of 70.
        examesProntos.addColVisivel(examesProntos.getColIndice("Exame") + 2, "Res.Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(examesProntos.getColIndice("Exame") + 3, "Rep.Quanti", "repeticao_quantitativo", false);
        examesProntos.forceColSize(examesProntos.getColIndice("Exame") + 1, 70);
        examesProntos.forceColSize(examesProntos.getColIndice("Exame") + 2, 70);
        examesProntos.forceColSize(examesProntos.getColIndice("Exame") + 3, 70);
        ((ExamesProntos) examesProntos).setBotaoResultadoDisponivel(false);
        //Colocando os exames da instancia antiga
        ((ExamesProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    public AbaExcecoes getAbaExcecoes() {
        // Unlike the other tabs, a fresh exceptions tab is created on every call, with no state
        // carried over.
        return new AbaExcecoes(parent, this);
    }

    //Logotipo
    public ImageIcon getLogoEquipamento() {
        try {
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_cobasmp.gif", this.getClass());
        } catch (Exception ex) {
            // If the logo cannot be loaded, an error message is shown for 5000 ms and no icon is
            // returned.
            novaMensagem("Erro ao carregar logotipo", 1, 5000);
            return null;
        }
    }

    //Nome
    public String getName() {
        return "Cobas Mira Plus";
    }

    public boolean isAutoEnvio() {
        return false;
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
