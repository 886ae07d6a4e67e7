/*
 * Creates the Uryxxon500 interface for a window and supplies its display name, empty request texts
 * and the serial and cable settings shown to the user.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uryxxon500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{

  @Override
  public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
    return new Uryxxon500(jFrame);
  }

  @Override
  public String getNomeInterfaceamento() {
    return "Uryxxon500";
  }

  @Override
  public String getEnvioRequisicao() {
    return "";
  }

  @Override
  public String getRetornoRequisicao() {
    return "";
  }

  /**
   * Describes 9600 baud, 8 data bits, 1 stop bit, no parity and software flow control, with pins 2
   * and 3 crossed and pin 5 straight. It also lists "URI", the alternate exam code the listener
   * uses.
   */
  @Override
  public String getSerialInfo() {
      StringBuilder info = new StringBuilder();

      info.append("-Evtevex-").append("\n");
      info.append("Velocidade: 9600" ).append("\n");
      info.append("Bits de dados: 8").append("\n");
      info.append("Bits de parada: 1").append("\n");
      info.append("Paridade: Nenhuma").append("\n");
      info.append("Fluxo: Software").append("\n\n");

      info.append("-Cabo-").append("\n");
      info.append("Evtevex (DB9 - Fêmea)").append("\n");
      info.append("2 - 3").append("\n");
      info.append("3 - 2").append("\n");
      info.append("5 - 5").append("\n\n");

      info.append("Exame alternativo : ").append("URI");

    return info.toString();
  }

  @Override
  public int getTipoComunicacao() {
    return 0;
  }
}
