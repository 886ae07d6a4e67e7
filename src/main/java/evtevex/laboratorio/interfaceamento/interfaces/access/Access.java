/*
 * Configures the Access instrument on the shared ASTM base by building its four tab panels and
 * returning fixed behaviour flags. The ready tab gets four qualitative and quantitative result and
 * repeat columns inserted right after "Exame", each forced to width 50. The pending and ready tabs
 * both turn off the result-available button.
 */
package evtevex.laboratorio.interfaceamento.interfaces.access;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Interface “access” comunicando via protocolo ASTM.
 */
public class Access extends AbstractASTMInterfaceamento {

    public Access(JFrame parent) {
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
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        // Each insert goes one slot further right, so if "Exame" sits at 3 the new columns land at
        // 4, 5, 6 and 7 in order.
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);
        index++;
        aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quanti", "repeticao_quantitativo", false);

        // Reads the "Exame" position again so the sizing loop walks the same four slots the
        // inserts just filled.
        index = aba.getColIndice("Exame");
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    public ImageIcon getLogoEquipamento() {
        // No logo image is supplied for this instrument.
        return null;
    }

    @Override
    public String getName() {
        // Fixed display name returned for this instrument.
        return "Beckman Coulter Access";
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

    @Override
    public boolean mostraFlags() {
        return true;
    }
}
