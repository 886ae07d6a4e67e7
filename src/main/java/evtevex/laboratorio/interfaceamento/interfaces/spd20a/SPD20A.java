/*
 * Defines the SPD-20A equipment for the interfacing screens: which tabs it shows and which
 * features it turns on. The not-sent and pending tabs are created once and reused. The pending tab
 * disables resend and enables the result button on every call. The ready tab is rebuilt on every
 * call with four extra result columns and keeps the exam list of the tab it replaces. The
 * exceptions tab is new each time. Automatic sending is on, while cell counting, send counting and
 * exception search are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.spd20a;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class SPD20A extends AbstractInterfaceamento {

    public SPD20A(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    /**
     * The button flags are set on every call, not only when the tab is first created.
     */
    @Override
    public PanelAbaAbstrata getAbaPendentes() {

        if (examesPendentes == null) {
            examesPendentes = new AbaPendente(parent, this);
        }
        ((AbaPendente) examesPendentes).setBotaoReenviarDisponivel(false);
        ((AbaPendente) examesPendentes).setBotaoResultadoDisponivel(true);
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {

        // The previous ready tab's exam list is kept so the rebuilt tab can show it again.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }
        examesProntos = new AbaDefaultProntos(parent, this);

        // Each ++index puts a column right after the previous one. If Exame is at 3, the new
        // columns land at 4, 5, 6 and 7.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);

        // The index is read again so the same four new columns, now after Exame, get a fixed width
        // of 50.
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);

        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(true);

        ((AbaDefaultProntos) examesProntos).setExames(exames); // mantém os exames da aba anterior na aba recriada
        return examesProntos;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        // A new exceptions tab is built on every call instead of being cached.
        return new AbaExcecoes(parent, this);
    }

    public ImageIcon getLogoEquipamento() {
        return null;
    }

    @Override
    public String getName() {
        return "Shimadzu SPD-20A";
    }

    @Override
    public boolean isAutoEnvio() {
        return true;
    }

    @Override
    public boolean isContadorCelula() {
        return false;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }
}
