/*
 * Selectra2 variant that replaces only the logo image and display name; tabs, sending flags and
 * all other behaviour come unchanged from Selectra2.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectrae;

import evtevex.laboratorio.interfaceamento.interfaces.selectra2.Selectra2;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class SelectraE extends Selectra2 {

    public SelectraE(JFrame parent) {
        super(parent);
    }

    @Override
    public ImageIcon getLogoEquipamento() {
        // On any load error a message is posted and null is returned.
        try {
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_selectrae.gif", this.getClass());
        } catch (Exception ex) {
            this.novaMensagem("Erro ao carregar logotipo", 1, 5000);
            return null;
        }
    }

    @Override
    public String getName() {
        return "Vitalab Selectra E";
    }
}
