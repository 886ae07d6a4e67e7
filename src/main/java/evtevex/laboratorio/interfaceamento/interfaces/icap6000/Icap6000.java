/*
 * Equipment profile named "ICAP 6000" that supplies the tabs of the interfacing screen and a set
 * of fixed flags. The not-sent tab is created once and cached in the inherited examesNaoEnviados
 * field, while the pending, ready and exceptions tabs are built anew on every call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.icap6000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Icap6000 extends AbstractInterfaceamento {

    public Icap6000(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        // A new AbaArquivoPendente on each call, so its result button goes through the
        // InterfaceArquivoListener check.
        return new AbaArquivoPendente(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        // Four columns bound to the qualitative and quantitative result and repetition keys are
        // inserted right after "Exame"; e.g. with "Exame" at index 3 they land at 4, 5, 6 and 7.
        int index = aba.getColIndice("Exame");

        aba.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        aba.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        aba.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        aba.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);

        // The index is read again because the inserts above advanced it; widths 65, 65, 55 and 62
        // then go to the same four columns in order.
        index = aba.getColIndice("Exame");
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 55);
        aba.forceColSize(++index, 62);
        // The ready tab is built with its result button unavailable.
        aba.setBotaoResultadoDisponivel(false);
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

    @Override
    public String getName() {
        return "ICAP 6000";
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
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
}
