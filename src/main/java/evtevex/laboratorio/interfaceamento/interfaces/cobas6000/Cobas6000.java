/*
 * Reuses the Cobas c311 interface under the Cobas 6000 name, changing only how the pending-exams
 * tab is set up.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobas6000;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.cobasc311.CobasC311;

import javax.swing.JFrame;

public class Cobas6000 extends CobasC311 {

   public Cobas6000(JFrame parent)
   {
      super(parent);
   }

   @Override
   public String getName()
   {
      return "Cobas 6000";
   }

   @Override
   public PanelAbaAbstrata getAbaPendentes()
   {
      // The tab is built once and cached. The result-available button is switched on at every
      // call, not only when the tab is first built.
      if (this.examesPendentes == null)
      {
         this.examesPendentes = new AbaDefaultPendentes(this.parent, this);
      }
      ((AbaDefaultPendentes) this.examesPendentes).setBotaoResultadoDisponivel(true);

      return this.examesPendentes;
   }

}
