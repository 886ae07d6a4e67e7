/*
 * Supplies the Beckman CX interface to the application: it builds a new BeckmanCx for the given
 * parent window and reports the display name, a help page resource path and communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

   public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
      return new BeckmanCx(parent);
   }

   public String getNomeInterfaceamento() {
      return "Beckman CX";
   }

   /**
    * Both request settings, this one and the next, are returned as null.
    */
   public String getEnvioRequisicao() {
      return null;
   }

   public String getRetornoRequisicao() {
      return null;
   }

   public String getSerialInfo() {
      return "/evtevex/laboratorio/interfaceamento/ajuda/beckmancx.html";
   }

   public int getTipoComunicacao() {
      return 0;
   }
}
