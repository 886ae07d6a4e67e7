/*
 * Configures the ACL Elite instrument on top of the shared ASTM interfacing base. It builds the
 * tab panels the base displays, each a new panel bound to the parent frame and this instance, and
 * reports the instrument name and fixed capability flags. The pending and ready tabs both turn off
 * the result-available button, and the ready tab also gains five result columns right after the
 * exam column.
 */
package evtevex.laboratorio.interfaceamento.interfaces.aclelite;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

@SuppressWarnings("serial")
public class AclElite extends AbstractASTMInterfaceamento {

    public AclElite(JFrame parent) {
        super(parent);
    }

    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        // The pending tab is otherwise the default panel, with only the result-available button
        // disabled.
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        // Columns go in one past the exam column, and index advances before each insert so they
        // land in order; with Exame at 3 they occupy 4 to 8 as Time, Activity, Ratio, INR, Conc.
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index, "Time", "acl_time", false);

        index++;
        aba.addColVisivel(index, "Activity", "acl_activity", false);

        index++;
        aba.addColVisivel(index, "Ratio", "acl_ratio", false);

        index++;
        aba.addColVisivel(index, "INR", "acl_inr", false);

        index++;
        aba.addColVisivel(index, "Conc.", "acl_concentration", false);

        // Index is re-read from the exam column so it walks the same five positions again and
        // fixes each new column to width 50; this must follow the inserts so the widths reach the
        // new columns.
        index = aba.getColIndice("Exame");
        index++;
        aba.forceColSize(index, 50);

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

    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    public ImageIcon getLogoEquipamento() {
        return null;
    }

    public String getName() {
        return "ACL Elite";
    }

    /**
     * Indica se o equipamento suporta envio automatico.
     *
     * @return
     */
    public boolean isAutoEnvio() {
        return true;
    }

    /**
     * Indica se o equipamento da suporte e tenha habilitado o contador de envio por paciente no tab de enviados.
     *
     * @return
     */
    public boolean isContadorEnvio() {
        return false;
    }

    /**
     * Indica se o equipamento da suporte e tenha habilitado o contador de px realizados na ultima celula do tab de enviados.
     *
     * @return
     */
    public boolean isContadorCelula() {
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }
}
