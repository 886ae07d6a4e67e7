/*
 * Sets up the Maglumi 4000 as an ASTM interface built on AbstractASTMInterfaceamento. It builds
 * the not-sent, pending and ready tabs on first request and hands back the same panels on later
 * calls. The ready tab gets two extra columns for the quantitative result and its repeat, and
 * manual result buttons are turned off on the pending and ready tabs. Automatic sending, the
 * exception search and both counters are switched off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maglumi4000;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Maglumi4000 extends AbstractASTMInterfaceamento {
  public Maglumi4000(JFrame parent) {
    super(parent);
  }

  public PanelAbaAbstrata getAbaNaoEnviados() {
    if (examesNaoEnviados == null)
      examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);

    return examesNaoEnviados;
  }

  /**
   * The pending tab is created only once, but its result button is disabled again on every call,
   * not only when the tab is first built.
   */
  public PanelAbaAbstrata getAbaPendentes() {
    if (examesPendentes == null)
      examesPendentes = new AbaDefaultPendentes(parent, this);

    ((AbaDefaultPendentes)examesPendentes).setBotaoResultadoDisponivel(false);
    return examesPendentes;
  }

  /**
   * On later calls, the exam list is read from the existing tab and written back after the button
   * is disabled. On the first call, exames stays null and setExames receives null.
   */
  public PanelAbaAbstrata getAbaProntos() {
    ArrayList exames = null;
    int index;

    if (examesProntos != null)
      exames = ((AbaDefaultProntos)examesProntos).getExames();
    else {
      examesProntos = new AbaDefaultProntos(parent, this);
      // The two new columns go just after "Exame". If "Exame" is at index 2, "Quanti" lands at 3
      // and "R.Quanti" at 4, and widths of 50 are then forced on columns 3 to 6.
      index = examesProntos.getColIndice("Exame");
      examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
      examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
      index = examesProntos.getColIndice("Exame");
      examesProntos.forceColSize(++index, 50);
      examesProntos.forceColSize(++index, 50);
      examesProntos.forceColSize(++index, 50);
      examesProntos.forceColSize(++index, 50);
    }

    ((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
    ((AbaDefaultProntos)examesProntos).setExames(exames);
    return examesProntos;
  }

  /**
   * Unlike the other tabs, the exceptions tab is built anew on each call.
   */
  protected AbaExcecoes getAbaExcecoes() {
    return new AbaExcecoes(parent, this);
  }

  @Override
  public String getName() {
    return "Meglumi 2000";
  }

  public boolean isAutoEnvio() {
    return false;
  }

  public boolean isPesquisaExamesComExcecao() {
    return false;
  }

  public boolean isContadorEnvio() {
    return false;
  }

  public boolean isContadorCelula() {
    return false;
  }
}
