/*
 * Describes the Mek-7300K to the shared interfacing screen: its name, which features are on (cell
 * counter and flag display) and which are off (automatic sending, send counter, exam search with
 * exceptions). It also supplies the tabs the screen shows. Each tab getter builds a new default
 * tab bound to the parent window and this object on every call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mek7300k;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Mek7300K extends AbstractInterfaceamento {

    public Mek7300K(JFrame parent) {
        super(parent);
    }

    public String getName() {
        return "Mek - 7300K";
    }

    /**
     * False, so samples are not sent to the device automatically;
     * InterfaceListener.enviarRequisicao builds nothing in any case.
     */
    public boolean isAutoEnvio() {
        return false;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isContadorCelula() {
        return true;
    }

    @Override
    public boolean mostraFlags() {
        return true;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    //Traz as amostras nao enviadas para o equipamento
    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        AbaDefaultNaoEnviados aba = new AbaDefaultNaoEnviados(parent, this);
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        return new AbaDefaultPendentes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        return new AbaDefaultProntos(parent, this);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }
}
