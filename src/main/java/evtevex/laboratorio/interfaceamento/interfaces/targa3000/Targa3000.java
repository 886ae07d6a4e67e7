/*
 * Connects one analyzer to the AbstractInterfaceamento framework by supplying its tabs, display
 * name and behaviour flags. Each tab builder takes the parent frame and this instance, and two
 * builders adjust the default tabs before returning them.
 */
package evtevex.laboratorio.interfaceamento.interfaces.targa3000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Targa3000
    extends AbstractInterfaceamento
{
    public Targa3000(JFrame parent) {
        super(parent);
    }
    
    public PanelAbaAbstrata getAbaNaoEnviados() {
       return new AbaNaoEnviados(parent, this);
    }

    public PanelAbaAbstrata getAbaPendentes() {
        // Anonymous subclass sends the two-argument transmiteExames to the three-argument form,
        // always adding the fixed flag "N".
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this){
          public void transmiteExames(int row, String exames) {
              transmiteExames(row, "N", exames);
          }  
        };
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        int index = aba.getColIndice("Exame");
        // Both columns go right after "Exame": if "Exame" is at index 3, "Res.Quanti" goes in at 4
        // and "Rep.Quanti" at 5.
        index++; aba.addColVisivel(index,"Res.Quanti","resultado_quantitativo", false);
        index++; aba.addColVisivel(index,"Rep.Quanti","repeticao_quantitativo", false);
        // The index is looked up again from "Exame" so the two forced widths of 70 land on the two
        // columns just inserted.
        index = aba.getColIndice("Exame");
        index++; aba.forceColSize(index, 70);
        index++; aba.forceColSize(index, 70);
        return aba;
    }

    public AbaExcecoes getAbaExcecoes() {
       return new AbaExcecoes(parent, this);
    }

    public ImageIcon getLogoEquipamento() {
        // No equipment logo is supplied.
        return null;
    }

    @Override
    public String getName() {
        return "Targa BT 3000";
    }

    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    @Override
    public boolean isAutoEnvio() {
        // Auto-send is on, while the send and cell counters below are off.
        return true;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }
    
    @Override
    public boolean isContadorCelula() {
        return false;
    }

}
