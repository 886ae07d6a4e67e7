/*
 * Selectra 2 interfacing screen that changes only its logo and its display name.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectraxl;

import evtevex.laboratorio.interfaceamento.interfaces.selectra2.Selectra2;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class SelectraXL extends Selectra2 {

    public SelectraXL(JFrame parent) {
        super(parent);
    }

    @Override
    public ImageIcon getLogoEquipamento() {
        // A logo that fails to load is reported through novaMensagem, and the caller gets null
        // instead of an exception.
        try {
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_selectraxl.gif", this.getClass());
        } catch (Exception e) {
            this.novaMensagem("Erro ao carregar logotipo",1, 5000);
            return null;
        }
    }
    
    @Override
    public String getName() {
        return "Vitalab Selectra XL";
    }
    
}
