/*
 * Configures the Pentra 80 Plus analyzer by reusing Pentra60 behavior and overriding only its
 * display name, logo and capability flags.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra80;

import evtevex.laboratorio.interfaceamento.interfaces.pentra60.Pentra60;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Pentra80 extends Pentra60 {

    public Pentra80(JFrame parent) {
        super(parent);
    }

    @Override
    public String getName() {
        return "Horiba Pentra 80 Plus";
    }

    @Override
    public ImageIcon getLogoEquipamento() {
        try {
            // If loading the logo throws, a message is posted and null is returned, so callers
            // must handle a missing logo.
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_pentra80plus.gif", this.getClass());
        } catch (Exception ex) {
            novaMensagem("Erro ao carregar logotipo", 1, 5000);
            return null;
        }
    }

    /**
     * Fixed answers: automatic sending, cell counter and flags are on, while the send counter is
     * off.
     */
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
