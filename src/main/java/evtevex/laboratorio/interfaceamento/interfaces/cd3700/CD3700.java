/*
 * Cell-Dyn 3700 interface that inherits all CD3500 behaviour and overrides only the logo image and
 * the displayed name.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd3700;

import evtevex.laboratorio.interfaceamento.interfaces.cd3500.CD3500;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

// Atualmente CD 3700 é igual ao 3500, mudando apenas logotipo e nome.
public class CD3700 extends CD3500 {

  public CD3700(JFrame parent) {
    super(parent);
  }

  @Override
  public ImageIcon getLogoEquipamento() {
    try {
      return ImagemUtils.criaImageIcon(
          "/evtevex/imagens/interfaceamento/logo_cd3700.gif", this.getClass());
    } catch (Exception ex) {
      // A missing or unreadable logo is reported to the user through novaMensagem, and the method
      // returns null rather than throwing.
      novaMensagem("Erro ao carregar logotipo", 1, 5000);
      return null;
    }
  }

  @Override
  public String getName() {
    return "Cell-Dyn 3700";
  }
}
