/*
 * Factory that registers the Vitros 4600 driver: each getInterfaceamento call builds a new
 * Vitros4600 bound to the given frame, and the other methods give its display name, help page
 * resource and fixed settings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros4600;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

  @Override
  public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
    return new Vitros4600(jFrame);
  }

  @Override
  public String getNomeInterfaceamento() {
    return "Vitros 4600";
  }

  @Override
  public String getEnvioRequisicao() {
    // Null here, while getRetornoRequisicao returns an empty string.
    return null;
  }

  @Override
  public String getRetornoRequisicao() {
    return "";
  }

  @Override
  public String getSerialInfo() {
    return "/evtevex/laboratorio/interfaceamento/ajuda/vitros4600.html";
  }

  @Override
  public int getTipoComunicacao() {
    return 0;
  }
}
