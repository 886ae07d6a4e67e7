/*
 * Variant of the Pentra60 adapter that changes only the display name and the logo resource. Its
 * flag overrides return the same values as the parent, and isPesquisaExamesComExcecao is inherited
 * as false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra60plus;

import evtevex.laboratorio.interfaceamento.interfaces.pentra60.Pentra60;
import evtevex.util.ImagemUtils;

public class Pentra60Plus extends Pentra60 {

    public Pentra60Plus(javax.swing.JFrame tela) {
        super(tela);
    }

    @Override
    public String getName() {
        return "Horiba Pentra 60 Plus";
    }

    @Override
    public javax.swing.ImageIcon getLogoEquipamento() {
        try {
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_pentra60plus.gif", this.getClass());
        } catch (Exception ex) {
            // As in the parent, a failed logo load is reported and gives null.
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
    public boolean mostraFlags() {
        return true;
    }
}
