/*
 * Adapts one analyzer to the shared ABX interfacing base. The constructor hands the frame to the
 * base, and getName returns a fixed label. The boolean overrides turn automatic sending, cell
 * counting and flag display on, and turn send counting and exception search off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra60;

import evtevex.laboratorio.interfaceamento.padroes.abx.AbstractABXInterfaceamento;
import evtevex.util.ImagemUtils;

public class Pentra60 extends AbstractABXInterfaceamento {

    public Pentra60(javax.swing.JFrame tela) {
        super(tela);
    }

    @Override
    public String getName() {
        return "Horiba Pentra 60";
    }

    public javax.swing.ImageIcon getLogoEquipamento() {
        try {
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_pentra60.gif", this.getClass());
        } catch (Exception ex) {
            // A missing or unreadable logo is reported through novaMensagem and yields null, so
            // callers must cope with having no icon.
            novaMensagem("Erro ao carregar logotipo", 1, 5000);
            return null;
        }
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
        return true;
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
