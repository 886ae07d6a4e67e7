/*
 * Factory for the Vitros 5600 driver: every getInterfaceamento call returns a new Vitros5600 for
 * the given frame, while the other methods supply its name, the help page bundled in this package
 * and fixed request and communication settings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros5600;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

  @Override
  public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
    return new Vitros5600(jFrame);
  }

  @Override
  public String getNomeInterfaceamento() {
    return "Vitros 5600";
  }

  @Override
  public String getEnvioRequisicao() {
    return null;
  }

  @Override
  public String getRetornoRequisicao() {
    return "";
  }

  @Override
  public String getSerialInfo() {
    return "/evtevex/laboratorio/interfaceamento/interfaces/vitros5600/ajuda/ajuda.html";
  }

  @Override
  public int getTipoComunicacao() {
    return 0;
  }
}
