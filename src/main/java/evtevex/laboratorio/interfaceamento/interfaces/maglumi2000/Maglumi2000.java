package evtevex.laboratorio.interfaceamento.interfaces.maglumi2000;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Maglumi2000 extends AbstractASTMInterfaceamento {

    public Maglumi2000(JFrame parent) {
        super(parent);
    }

    /**
     * Retorna a aba de exames não enviados
     */
    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    /**
     * Retorna a aba de exames pendentes
     */
    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        // Created once and reused, but the result button is disabled again on every call.
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    /**
     * Retorna a aba de exames com resultados
     */
    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Stays null on first creation, so the new tab starts with no exams; on later calls the
        // current list is read back and set again.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        } else {
            examesProntos = new AbaDefaultProntos(parent, this);
            // The two result columns are inserted right after "Exame", in this order.
            int index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
            
            // Re-read after the inserts. The four columns following "Exame" (the two new ones and
            // the two after them) get width 50. Example: with "Exame" at 2, columns 3 to 6.
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
        }
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);

        return examesProntos;
    }

    /**
     * Retorna a aba de exames com exceção
     */
    @Override
    protected AbaExcecoes getAbaExcecoes() {
        // Unlike the other tabs, a new exceptions tab is built on every call.
        return new AbaExcecoes(parent, this);
    }

    /**
     * Retorna o nome do interfaceamento
     */
    @Override
    public String getName() {
        return "Meglumi 2000";
    }

    /**
     * Sinaliza se o interfaceamento é ou não do tipo autoEnvio
     */
    @Override
    public boolean isAutoEnvio() {
        return false;
    }

    /**
     * Sinaliza se a pesquisa de exames inclui exames com exceção
     */
    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    /**
     * Sinaliza se a interface possui um contador de envio
     */
    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    /**
     * Sinaliza se a interface possui um contador de células
     */
    @Override
    public boolean isContadorCelula() {
        return false;
    }
}
