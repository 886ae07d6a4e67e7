/*
 * Plugs the analyzer into the host interfacing screens on top of the shared ASTM base class. It
 * supplies the four tab panels, the logo, the display name and the feature flags that the base
 * class reads. The Pending and Ready tabs both turn off the result-available button. The Ready tab
 * also gains four result columns.
 */
package evtevex.laboratorio.interfaceamento.interfaces.architect;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Architect extends AbstractASTMInterfaceamento {

    public Architect(JFrame parent) {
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
        
        // Adicionar coluna de resultado
        int index = aba.getColIndice("Exame");
        // The four columns are inserted one after another, starting just right of "Exame", so
        // index moves on after each insert; if "Exame" sits at 3, they land at 4, 5, 6 and 7.
        index++;

        // These column keys are the same field names RecordParser stores in exame_atual, so
        // renaming one here hides that result.
        aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);
        index++;

        aba.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);
        index++;

        aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
        index++;

        aba.addColVisivel(index, "R.Quant ", "repeticao_quantitativo", false);
        
        // The position is read again after the inserts so the widths hit the same four columns in
        // the same order: 65 and 65 for the qualitative pair, then 55 and 62 for the quantitative
        // pair.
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

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    public ImageIcon getLogoEquipamento() {
        try {
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_architect.gif", getClass());
        } catch (Exception ex) {
            // A failed load only shows a message, then falls through to return null, so callers
            // must cope with having no logo.
            this.novaMensagem("Erro ao carregar logotipo", 1, 5000);
        }

        return null;
    }

    @Override
    public String getName() {
        return "Abbott Architect";
    }

    /**
     * The base class reads these flags: automatic sending is on, while the send counter, the cell
     * counter and searching exams with exceptions are all off.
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
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

}
