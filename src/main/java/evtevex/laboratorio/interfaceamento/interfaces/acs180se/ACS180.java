/*
 * Same setup as the ACS180 class in the acs180 package, on the shared ASTM interfacing base. It
 * gives the display name, builds the exceptions, not-sent, pending and ready tabs, and answers the
 * feature flags: automatic sending on, counters and exception-based exam search off. Only the
 * ready tab is customised, with four extra columns after Exame, fixed widths, and
 * setBotaoResultadoDisponivel(false).
 */
package evtevex.laboratorio.interfaceamento.interfaces.acs180se;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import javax.swing.JFrame;

public class ACS180 extends AbstractASTMInterfaceamento {

    public ACS180(JFrame parent) {

        super(parent);

    }

    @Override
    public String getName() {
        return "ACS: 180";
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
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
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        // Each insert takes the next position after Exame, so the order is Quali, R.Quali, Quanti,
        // R.Quant. For example, with Exame at 3 they go to 4 through 7.
        int index = aba.getColIndice("Exame");
        aba.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        aba.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        aba.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        aba.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);

        // The index is read again because the inserts moved it forward by four. The widths 65, 65,
        // 55 and 62 follow insertion order.
        index = aba.getColIndice("Exame");
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 55);
        aba.forceColSize(++index, 62);

        aba.setBotaoResultadoDisponivel(false);

        return aba;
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
