/*
 * Sets up the tabs and behavior flags for another analyzer on the same base class. Here every tab
 * getter builds a new panel on each call, with no caching. The pending tab hides the result
 * button. The ready tab inserts three count columns after "Exame", all 50 wide, and hides both the
 * repetition and result buttons.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc5500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class BC5500 extends AbstractInterfaceamento
{
  public BC5500(JFrame parent)
  {
    super(parent);
  }

  @Override
  protected AbaExcecoes getAbaExcecoes()
  {
    return new AbaExcecoes(parent, this);
  }

  @Override
  public PanelAbaAbstrata getAbaNaoEnviados()
  {
    // A new panel is built on every call, so no state carries over between calls.
    return new AbaDefaultNaoEnviados(parent, this);
  }

  @Override
  public PanelAbaAbstrata getAbaPendentes()
  {
    AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
    aba.setBotaoResultadoDisponivel(false);
    return aba;
  }

  @Override
  public PanelAbaAbstrata getAbaProntos()
  {
    AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
    
    // adiciona as colunas do hemograma logo apos a coluna "Exame"
    int index = aba.getColIndice("Exame");
    // If "Exame" is at index 2, WBC, RBC and PLT go to 3, 4 and 5.
    index++;
    aba.addColVisivel(index, "WBC", "leucocitos", true);
    index++;
    aba.addColVisivel(index, "RBC", "hemacias", true);
    index++;
    aba.addColVisivel(index, "PLT", "plaquetas", true);      
    
    // The index is reset to "Exame" so the three widths of 50 fall on the three inserted columns.
    index = aba.getColIndice("Exame");
    index++;
    aba.forceColSize(index, 50);
    index++;
    aba.forceColSize(index, 50);
    index++;
    aba.forceColSize(index, 50);
    aba.setBotaoRepeticaoDisponivel(false);
    aba.setBotaoResultadoDisponivel(false);
    return aba;
  }
  
  @Override
  public String getName() {
    // This returns null, while the factory reports the name "BC-5500".
    return null;
  }

  @Override
  public boolean isAutoEnvio() {
    return false;
  }

  @Override
  public boolean isContadorCelula() {
    return true;
  }
  
  @Override
  public boolean isContadorEnvio()
  {
    return false;
  }
  
  @Override
  public boolean isPesquisaExamesComExcecao() {
    return false;
  }
}
