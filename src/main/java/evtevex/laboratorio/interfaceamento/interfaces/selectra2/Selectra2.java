/*
 * Analyzer interface built on AbstractInterfaceamento that supplies the default not-sent, pending,
 * exception and ready tabs, with the ready tab given two quantitative result columns. It reports
 * automatic sending as on and the send counter, cell counter and exception search as off, and
 * loads its logo from the classpath.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectra2;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Selectra2 extends AbstractInterfaceamento {

    public Selectra2(JFrame parent) {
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
        // Both new columns go right after "Exame": if Exame is at 3, Res.Quanti lands at 4 and
        // Rep.Quanti at 5. The index is then read again from Exame, so the same two positions, 4
        // and 5, are forced to a width of 70.
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index,"Res.Quanti","resultado_quantitativo",false);
        index++;
        aba.addColVisivel(index,"Rep.Quanti","repeticao_quantitativo",false);
        index = aba.getColIndice("Exame");
        index++;
        aba.forceColSize(index,70);
        index++;
        aba.forceColSize(index,70);
        return aba;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public boolean isAutoEnvio() {
        return true;
    }

    public ImageIcon getLogoEquipamento() {
        // Any load error posts a message and yields null, so callers must accept a missing logo.
        try {
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_selectra2.gif", this.getClass());
        } catch (Exception ex) {
            this.novaMensagem("Erro ao carregar logotipo", 1, 5000);
            return null;
        }
    }

    @Override
    public String getName() {
        return "Vitalab Selectra II";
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
