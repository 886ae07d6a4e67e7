/*
 * Configures how one analyzer is shown in the lab interfacing framework, by extending
 * AbstractInterfaceamento, which supplies the parent frame and the inherited tab fields. The
 * not-sent and pending tabs are built on first request and kept in those inherited fields, so
 * later calls return the same panel. The ready-results tab gets four blood-count columns placed
 * right after "Exame", with fixed widths. The boolean overrides turn off auto-sending, the send
 * counter and the exception search, mark the device as a cell counter, and turn on flag display.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc5380;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class BC5380 extends AbstractInterfaceamento
{
  public BC5380(JFrame parent)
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
    // The null check means the panel is built only once and then reused on every later call.
    if(examesNaoEnviados == null)
      examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
    return examesNaoEnviados;
  }

  @Override
  public PanelAbaAbstrata getAbaPendentes()
  {
    if(examesPendentes == null)
      examesPendentes = new AbaDefaultPendentes(parent, this);
    return examesPendentes;
  }

  @Override
  public PanelAbaAbstrata getAbaProntos()
  {
    if(examesProntos == null)
    {
      AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);

      // adiciona as colunas do hemograma logo apos a coluna "Exame"
      int index = aba.getColIndice("Exame");
      // Each added column goes one position further right, so if "Exame" sits at index 2, WBC,
      // RBC, HGB and PLT end up at indexes 3, 4, 5 and 6.
      index++;
      aba.addColVisivel(index, "WBC", "leucocitos", true);
      index++;
      aba.addColVisivel(index, "RBC", "hemacias", true);
      index++;
      aba.addColVisivel(index, "HGB", "hgb", true);
      index++;
      aba.addColVisivel(index, "PLT", "plaquetas", true);       

      // The index is read again because the loop above moved it past the new columns. This
      // restarts the sizing at the first added column.
      index = aba.getColIndice("Exame");
      index++;
      aba.forceColSize(index, 65);
      index++;
      aba.forceColSize(index, 65);
      index++;
      aba.forceColSize(index, 65);
      index++;
      // Sizes run 65, 65, 65, 55, 62 for indexes 3 to 7 in the example, so the fifth width lands
      // on the column that follows PLT.
      aba.forceColSize(index, 55);
      index++;
      aba.forceColSize(index, 62);
      aba.setBotaoResultadoDisponivel(false);        
      return aba;
    }
    else
      return examesProntos;
  }
  
  @Override
  public String getName() {
    return "BC 5380";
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
  
  @Override
  public boolean mostraFlags()
  {
    return true;
  }
}
