/*
 * Registers the Coagmaster 2.0 interface. It builds a Coagmaster20 for a given parent window,
 * names it, points to a bundled help page and reports communication type 0 with no request
 * strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.coagmaster20;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

   @Override
   public AbstractInterfaceamento getInterfaceamento(JFrame parent)
   {
      return new Coagmaster20(parent);
   }

   /**
    * Nome do interfaceamento.
    *
    * @return String com o nome da interface.
    */
   @Override
   public String getNomeInterfaceamento()
   {
      // This is the same text that Coagmaster20 returns from getName.
      return "Coagmaster 2.0";
   }

   @Override
   public String getEnvioRequisicao()
   {
      // Both request strings, the one sent and the one returned, are null for this interface.
      return null;
   }

   @Override
   public String getRetornoRequisicao()
   {
      return null;
   }

   @Override
   public String getSerialInfo()
   {
      return "/evtevex/laboratorio/interfaceamento/ajuda/coagmaster20.html";
   }

   @Override
   public int getTipoComunicacao()
   {
      return 0;
   }

}
