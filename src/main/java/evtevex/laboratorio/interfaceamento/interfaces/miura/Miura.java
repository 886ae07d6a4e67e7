/*
 * Sets up the tabs and behaviour flags of one instrument interface on top of
 * AbstractInterfaceamento, with every tab built against the parent frame given to the constructor.
 * The not-sent tab is built once and reused, while the other tab getters build a new panel on each
 * call. The flags turn on automatic sending and the cell counter, and turn off the send counter
 * and the search for exams with exceptions.
 */
package evtevex.laboratorio.interfaceamento.interfaces.miura;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Miura extends AbstractInterfaceamento {
   public Miura(JFrame parent) {
      super(parent);
   }

   @Override
   protected AbaExcecoes getAbaExcecoes() {
      return new AbaExcecoes(parent, this);
   }

   @Override
   public PanelAbaAbstrata getAbaNaoEnviados() {
      // The panel is created once and kept in the inherited field, so later calls return the same
      // panel.
      if (examesNaoEnviados == null) {
         examesNaoEnviados = new AbaNaoEnviados(parent, this);
      }
      return examesNaoEnviados;
   }

   @Override
   public PanelAbaAbstrata getAbaPendentes() {
      AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
      aba.setBotaoResultadoDisponivel(false);
      return aba;
   }

   @Override
   public PanelAbaAbstrata getAbaProntos() {
      AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
      // The two quantitative columns go right after "Exame": if it sits at 3 they take 4 and 5,
      // and both are then fixed at width 70.
      int index = aba.getColIndice("Exame");
      index++;
      aba.addColVisivel(index, "Res.Quanti", "resultado_quantitativo", false);
      index++;
      aba.addColVisivel(index, "Rep.Quanti", "repeticao_quantitativo", false);
      index = aba.getColIndice("Exame");
      index++;
      aba.forceColSize(index, 70);
      index++;
      aba.forceColSize(index, 70);
      return aba;
   }

   @Override
   public String getName() {
      return null;
   }

   @Override
   public boolean isAutoEnvio() {
      return true;
   }

   @Override
   public boolean isContadorCelula() {
      return true;
   }

   @Override
   public boolean isContadorEnvio() {
      return false;
   }

   @Override
   public boolean isPesquisaExamesComExcecao() {
      return false;
   }

}
