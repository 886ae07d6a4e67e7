/*
 * Plugs an instrument into the interfacing framework by supplying its tabs and behaviour flags.
 * The not-sent, pending and ready tabs are created on first request and then reused, while the
 * exceptions tab is built anew on every call. The pending tab is given the not-sent tab when it is
 * built, so asking for pending also creates not-sent. The flags turn automatic sending on and turn
 * exception search, the send counter and the cell counter off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxion;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class MaxIon extends AbstractInterfaceamento {

  private AbaPendentes abaPendentes;

  public MaxIon(JFrame parent) {
    super(parent);
  }

  @Override
  public PanelAbaAbstrata getAbaNaoEnviados() {
    if (examesNaoEnviados == null) {
      examesNaoEnviados = new AbaNaoEnviados(parent, this);
    }
    return examesNaoEnviados;
  }

  @Override
  public PanelAbaAbstrata getAbaPendentes() {
    if (abaPendentes == null) {
      abaPendentes = new AbaPendentes(parent, this, getAbaNaoEnviados());
    }
    return abaPendentes;
  }

  @Override
  public PanelAbaAbstrata getAbaProntos() {
    if (examesProntos == null) {
      examesProntos = new AbaDefaultProntos(parent, this);
    }
    return examesProntos;
  }

  @Override
  protected AbaExcecoes getAbaExcecoes() {
    return new AbaExcecoes(parent, this);
  }

  @Override
  public String getName() {
    return "MaxBio Touch";
  }

  @Override
  public boolean isAutoEnvio() {
    return true;
  }

  @Override
  public boolean isPesquisaExamesComExcecao() {
    return false;
  }

  @Override
  public boolean isContadorEnvio() {
    return false;
  }

  @Override
  public boolean isContadorCelula() {
    return false;
  }

}
