/*
 * Replaces the inherited teste with a scripted run: it asks for a sample id, pushes one complete
 * ASTM message through arruma and parse, then feeds the EOT and ACK handshake characters as if the
 * instrument had sent them.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros4600;

import javax.swing.JOptionPane;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.vitros5600.InterfaceListener {

  @Override
  public void teste() {
    // The typed id goes into both the patient and the order record, so the whole message refers to
    // the sample the user names.
    String idAmosta = JOptionPane.showInputDialog("Informe o Id da amostra?");
    parse(equipamento.arruma("[STX]1H|\\^&|||qnxa224||||||||LISH2-A|20061213141607[LINE]"));
    parse(equipamento.arruma("[STX]2P|1|" + idAmosta + "|||FULANO^TESTE^M||19951227|M||RUA EXEMPLO 100^CIDADE,XX|||MEDICO^EXEMPLO^H|1|||||||||||SWVV[LINE]"));
    parse(equipamento.arruma("[STX]3C|1|I|Free about a patient.|G[LINE]"));
    parse(equipamento.arruma("[STX]4O|1|" + idAmosta + "||^^^1.0000+301+1.0|S||20060731085403||||N||||5||||||||||F[LINE]"));
    parse(equipamento.arruma("[STX]5R|1|^^^1.0000+301+1.0|4.1|g/dL||^2^EP\\^0^\\^0^\\^0^||V||OPERADOR|20060731090236|20060731090820|43000224[LINE]"));
    parse(equipamento.arruma("[STX]6M|1|X|06446337^20071101185959^20060722064135^M6587^J6767^0|20060720081750^N||8001011234\\8002015678\\8002010090[LINE]"));
    // Results for items 950, 951 and 952 match the auxiliary items that RecordParser skips, so the
    // run also passes through that path.
    parse(equipamento.arruma("[STX]7R|2|^^^1.0000+950+1.0|15|||^5^||V||OPERADOR|20060731090236|20060731090258|43000224[LINE]"));
    parse(equipamento.arruma("[STX]8R|3|^^^1.0000+951+1.0|2|||^5^||V||OPERADOR|20060731090236|20060731090258|43000224[LINE]"));
    parse(equipamento.arruma("[STX]9R|4|^^^1.0000+952+1.0|24|||^0^||V||OPERADOR|20060731090236|20060731090258|43000224[LINE]"));
    parse(equipamento.arruma("[STX]L|1|N[LINE]"));
    handShakeCharReceived(EOT); // TERMINA T
    for (int i = 0; i < 10; i++) {
      handShakeCharReceived(ACK); // AUXILIAR PARA TESTES
    }

  }
}
