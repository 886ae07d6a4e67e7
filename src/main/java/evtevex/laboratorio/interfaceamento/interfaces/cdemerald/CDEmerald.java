/*
 * Cell-Dyn Emerald interface that supplies the tabs and behaviour flags for the interfacing
 * screen. The not-sent and pending tabs are created once and reused. The ready tab is rebuilt on
 * each call with extra WBC, RBC and PLT columns. Automatic sending is reported on, and exception
 * search, the send counter and the cell counter are reported off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cdemerald;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class CDEmerald extends AbstractInterfaceamento {

  public CDEmerald(JFrame parent) {
    super(parent);
  }

  /**
   * @return Aba de exames não enviados
   */
  @Override
  public PanelAbaAbstrata getAbaNaoEnviados() {
    if (examesNaoEnviados == null)
      examesNaoEnviados = new AbaDefaultNaoEnviados(this.parent, this);
    return examesNaoEnviados;
  }

  /**
   * @return Aba de exames pendentes
   */
  @Override
  public PanelAbaAbstrata getAbaPendentes() {
    if (examesPendentes == null) {
      examesPendentes = new AbaDefaultPendentes(this.parent, this);
    }
    return examesPendentes;
  }

  /**
   * Preenchimento das celulas sem botão para modificar resultados
   *
   * @return Aba de itens prontos
   */
  @Override
  public PanelAbaAbstrata getAbaProntos() {
    // The ready tab is recreated on every call; its current exam list is carried over to the new
    // tab, and that list is null on the first call.
    ArrayList exames = null;
    if (examesProntos != null)
      exames = ((AbaDefaultProntos) examesProntos).getExames();
    examesProntos = new AbaDefaultProntos(this.parent, this);
    // The three result columns go right after Exame; e.g. with Exame at column 3 they land at
    // columns 4, 5 and 6.
    int index = examesProntos.getColIndice("Exame");
    examesProntos.addColVisivel(++index, "WBC", "leucocitos", true);
    examesProntos.addColVisivel(++index, "RBC", "hemacias", true);
    examesProntos.addColVisivel(++index, "PLT", "plaquetas", true);
    // index is read again because the ++ steps above moved it; widths are then forced on the four
    // columns after Exame, e.g. columns 4 to 7 get 65, 65, 55 and 62.
    index = examesProntos.getColIndice("Exame");
    examesProntos.forceColSize(++index, 65);
    examesProntos.forceColSize(++index, 65);
    examesProntos.forceColSize(++index, 55);
    examesProntos.forceColSize(++index, 62);

    ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
    ((AbaDefaultProntos) examesProntos).setBotaoRepeticaoDisponivel(false);
    ((AbaDefaultProntos) examesProntos).setExames(exames);
    return examesProntos;
  }

  /**
   * Retorna aba de exceções
   *
   * @return Classe do painel de exceções
   */
  @Override
  public AbaExcecoes getAbaExcecoes() {
    // Unlike the tabs above, a new exceptions tab is made on each call.
    return new AbaExcecoes(this.parent, this);
  }

  /**
   * Retorna o nome do equipamento
   *
   * @return Nome do equipamento
   */
  @Override
  public String getName() {
    return "Cell-Dyn Emerald";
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
