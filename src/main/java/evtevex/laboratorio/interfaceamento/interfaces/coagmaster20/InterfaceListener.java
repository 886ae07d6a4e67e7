/*
 * Builds this analyzer's listener on the shared WAMA record handling by wiring a new record parser
 * to it.
 */
package evtevex.laboratorio.interfaceamento.interfaces.coagmaster20;

import evtevex.laboratorio.interfaceamento.padroes.wama.InterfaceWAMAListener;
import evtevex.laboratorio.interfaceamento.padroes.wama.WAMARecordParser;

public class InterfaceListener extends InterfaceWAMAListener {

   public InterfaceListener()
   {
      // Parser and listener end up referencing each other: the parser reports to this listener,
      // and the base class receives the parser.
      WAMARecordParser recordParse = new WAMARecordParser();
      recordParse.setInterfaceWAMAListener(this);
      super.setWAMARecordParser(recordParse);

   }

   @Override
   public void teste()
   {
   }

}
