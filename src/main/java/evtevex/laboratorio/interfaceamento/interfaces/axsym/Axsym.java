/*
 * Wires the ASTM-based instrument integration into the screens: it builds the four tab panels and
 * supplies the logo, display name and capability flags the shared interfacing code reads. The
 * ready tab gets four extra columns, placed just after "Exame", for the qualitative and
 * quantitative results and their repeats, which are the fields RecordParser fills in. Auto-send is
 * on, while the send counter, cell counter and exception-based exam search are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.axsym;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Axsym extends AbstractASTMInterfaceamento {

    public Axsym(JFrame parent) {
        super(parent);
    }

    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        // The result-available button is disabled here, and the ready tab below disables it too.
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        // Each insert goes one position further right, so if "Exame" sits at 3 the new columns
        // land at 4, 5, 6 and 7 in this order.
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);
        index++;
        aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quant ", "repeticao_quantitativo", false);
        // The index is re-read from "Exame" so that the forced widths hit the same four columns
        // that were just inserted.
        index = aba.getColIndice("Exame");
        index++;
        aba.forceColSize(index, 65);
        index++;
        aba.forceColSize(index, 65);
        index++;
        aba.forceColSize(index, 55);
        index++;
        aba.forceColSize(index, 62);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    public ImageIcon getLogoEquipamento() {
        try {
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_axsym.gif", getClass());
        } catch (Exception ex) {
            // On a load failure a message is shown and null is returned, so the screen gets no
            // logo instead of an exception.
            novaMensagem("Erro ao carregar logotipo", 1, 5000);
            return null;
        }
    }

    public String getName() {
        return "Abbott Axsym";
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
