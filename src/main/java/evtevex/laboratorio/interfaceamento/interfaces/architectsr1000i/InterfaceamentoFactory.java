/*
 * Creates a new ArchitectSr1000i on each getInterfaceamento call and reports a fixed name, a help
 * page resource path and communication settings; both request strings are null and the
 * communication type is 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.architectsr1000i;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

  public AbstractInterfaceamento getInterfaceamento(JFrame parent) { return new ArchitectSr1000i(parent); }

  public String getNomeInterfaceamento() { return "Architect SR 1000i"; }

  public String getEnvioRequisicao() { return null; }

  public String getRetornoRequisicao() { return null; }

  public String getSerialInfo() {
    return "/evtevex/laboratorio/interfaceamento/ajuda/architectsr1000i.html";
  }

  public int getTipoComunicacao() { return 0; }
}
