/*
 * Plugs the SX 260 instrument into the interfacing framework. Each call builds a new SX260 on the
 * given frame, and the factory also supplies the display name, the help page path and
 * communication type 6, with empty request send and return strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sx260;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

  public InterfaceamentoFactory() {

  }

  public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {

    return new SX260(jFrame);
  }

  public String getNomeInterfaceamento() {

    return "SX 260";
  }

  public String getEnvioRequisicao() {

    return "";
  }

  public String getRetornoRequisicao() {

    return "";
  }

  public String getSerialInfo() {

    return "/evtevex/laboratorio/interfaceamento/ajuda/sx260.html";
  }

  public int getTipoComunicacao() {

    return 6;
  }
}
