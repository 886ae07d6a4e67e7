package evtevex.laboratorio.interfaceamento.interfaces.urivision720;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

/**
 * Classe de interfaceamento do equipamento Urivision 720
 */
public class Urivision720 extends AbstractInterfaceamento {

    /**
     * Constructor da classe
     * 
     * @param parent
     *            componente pai
     */
    public Urivision720(JFrame parent) {
        super(parent);
    }

    /**
     * @see AbstractInterfaceamento#getAbaNaoEnviados()
     */
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    /**
     * @see AbstractInterfaceamento#getAbaPendentes()
     */
    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        // desabilita o botao de resultado disponivel
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    /**
     * @see AbstractInterfaceamento#getAbaProntos()
     */
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        int index = aba.getColIndice("Exame");
        // ajusta a largura da coluna seguinte à do exame
        index = aba.getColIndice("Exame");
        // The column right after "Exame" is forced to a width of 50; this depends on that column's
        // position in the table.
        index++;
        aba.forceColSize(index, 50);
        // desabilita o botao de repeticao
        aba.setBotaoRepeticaoDisponivel(false);
        // desabilita o botao de resultado disponivel
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    /**
     * @see AbstractInterfaceamento#getAbaExcecoes()
     */
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    /**
     * @see AbstractInterfaceamento#getName()
     */
    public String getName() {
        return "Urivision 720";
    }

    /**
     * Obriga o envio de requisições de forma automática
     * 
     * @see AbstractInterfaceamento#isAutoEnvio()
     */
    public boolean isAutoEnvio() {
        // Requests are always sent automatically; the user cannot turn this off.
        return true;
    }

    /**
     * @see AbstractInterfaceamento#isPesquisaExamesComExcecao()
     */
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    /**
     * @see AbstractInterfaceamento#isContadorEnvio()
     */
    public boolean isContadorEnvio() {
        return false;
    }

    /**
     * @see AbstractInterfaceamento#isContadorCelula()
     */
    public boolean isContadorCelula() {
        return false;
    }
}
