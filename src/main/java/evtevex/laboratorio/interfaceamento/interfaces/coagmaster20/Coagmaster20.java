/*
 * Supplies the Coagmaster 2.0 screen to the shared interfacing base class. It provides tab panels
 * for not-sent, pending and ready exams, an exceptions tab, a display name and four feature flags.
 * The three main tabs are built on first request into fields inherited from the base class and
 * reused afterwards. Each tab is created with the parent window and this object.
 */
package evtevex.laboratorio.interfaceamento.interfaces.coagmaster20;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import javax.swing.JFrame;

public class Coagmaster20 extends AbstractInterfaceamento {

   public Coagmaster20(JFrame parent)
   {
      super(parent);
   }

   @Override
   public PanelAbaAbstrata getAbaNaoEnviados()
   {
      // The tab is created only on the first call. Later calls return the same instance held in
      // the inherited field, so whatever state the tab keeps carries over between calls.
      if (Funcoes.objectIsNull(this.examesNaoEnviados))
      {
         examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
      }
      return examesNaoEnviados;
   }

   /**
    * Retorna a aba de exames pendentes.
    *
    * @return {@link PanelAbaAbstrata}
    */
   @Override
   public PanelAbaAbstrata getAbaPendentes()
   {
      if (Funcoes.objectIsNull(this.examesPendentes))
      {
         examesPendentes = new AbaDefaultPendentes(parent, this);
      }
      return examesPendentes;
   }

   /**
    * Retorna a aba de exames prontos.
    *
    * @return {@link PanelAbaAbstrata}
    */
   @Override
   public PanelAbaAbstrata getAbaProntos()
   {
      if (Funcoes.objectIsNull(this.examesProntos))
      {
         examesProntos = new AbaDefaultProntos(parent, this);
      }
      return examesProntos;
   }

   /**
    * Retorna a aba de exceções.
    *
    * @return {@link AbaExcecoes}
    */
   @Override
   protected AbaExcecoes getAbaExcecoes()
   {
      // Unlike the three tabs above, a new exceptions tab is built on every call and is never
      // stored in a field.
      return new AbaExcecoes(parent, this);
   }

   /**
    * Nome da Interface.
    *
    * @return String com o nome da interface.
    */
   @Override
   public String getName()
   {
      return "Coagmaster 2.0";
   }

   /**
    * This flag and the three below return false unconditionally, without consulting any state.
    */
   @Override
   public boolean isAutoEnvio()
   {
      return false;
   }

   @Override
   public boolean isPesquisaExamesComExcecao()
   {
      return false;
   }

   @Override
   public boolean isContadorEnvio()
   {
      return false;
   }

   @Override
   public boolean isContadorCelula()
   {
      return false;
   }

}
