/*
 * Pentra60 variant for the Pentra 80 Plus that overrides only its name, logo and four boolean
 * feature switches; everything else is inherited from Pentra60.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra80bi;

import evtevex.laboratorio.interfaceamento.interfaces.pentra60.Pentra60;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Pentra80Bi extends Pentra60 {

    public Pentra80Bi(JFrame parent) {
        super(parent);
    }

    @Override
    public String getName() {
        return "Horiba Pentra 80 Plus Bidirecional";
    }

    @Override
    public ImageIcon getLogoEquipamento() {
        // If loading the logo throws, a message is posted through novaMensagem with the arguments
        // 1 and 5 * 1000, and null is returned instead of an icon.
        try {
            return ImagemUtils.criaImageIcon(
                    "/evtevex/imagens/interfaceamento/logo_pentra80plus.gif",
                    this.getClass());
        } catch (Exception ex) {
            novaMensagem("Erro ao carregar logotipo",
                    1, 5 * 1000);
        }
        return null;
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
