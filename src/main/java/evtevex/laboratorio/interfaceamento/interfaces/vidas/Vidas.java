/*
 * Defines the Vidas interfacing screen: it reuses the tab panels of the biosystemsa25 package and
 * adds the result columns that InterfaceListener.parse fills to the ready tab. Auto-sending,
 * exception search and both counters all return false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.biosystemsa25.AbaNaoEnviados;
import evtevex.laboratorio.interfaceamento.interfaces.biosystemsa25.AbaPendente;
import evtevex.laboratorio.interfaceamento.interfaces.biosystemsa25.AbaProntos;

import javax.swing.JFrame;

public class Vidas extends AbstractInterfaceamento {

  public Vidas(JFrame parent) {
    super(parent);
  }

  @Override
  public PanelAbaAbstrata getAbaNaoEnviados() {
    return new AbaNaoEnviados(parent, this);
  }

  @Override
  public PanelAbaAbstrata getAbaPendentes() {
    return new AbaPendente(parent, this);
  }

  @Override
  public PanelAbaAbstrata getAbaProntos() {
    AbaProntos aba = new AbaProntos(parent, this);

    // Both columns go right after Exame: the first ++index puts Qualitativo at Exame+1 and the
    // second puts Quantitativo at Exame+2. Their keys match the map written by parse.
    int index = aba.getColIndice("Exame");
    aba.addColVisivel(++index, "Qualitativo", "resultado_qualitativo", false);
    aba.addColVisivel(++index, "Quantitativo", "resultado_quantitativo", false);

    // The index is fetched again so that the widths 77 and 87 land on the same two new columns.
    index = aba.getColIndice("Exame");
    aba.forceColSize(++index, 77);
    aba.forceColSize(++index, 87);
    aba.setBotaoResultadoDisponivel(false);
    return aba;
  }

  @Override
  protected AbaExcecoes getAbaExcecoes() {
    return new AbaExcecoes(parent, this);
  }

  @Override
  public String getName() {
    return "Vidas";
  }

  @Override
  public boolean isAutoEnvio() {
    return false;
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
