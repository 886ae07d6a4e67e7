/*
 * Supplies the tabs of this file-based interface and answers its feature flags: automatic import
 * is on, while automatic sending and both counters are off. The not-sent and pending tabs are
 * created once and reused, and the exceptions tab is new on every call. The ready tab is rebuilt
 * each time with four result columns that match the ones InterfaceListener.parse fills.
 */
package evtevex.laboratorio.interfaceamento.interfaces.plenno;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Plenno extends AbstractInterfaceamento
{
    
  public Plenno(JFrame parent)
  {
    super(parent);
  }

  @Override
  public PanelAbaAbstrata getAbaNaoEnviados()
  {
    if(examesNaoEnviados == null)
    {
      examesNaoEnviados = new AbaNaoEnviados(parent, this);
    }
    return examesNaoEnviados;
  }

  @Override
  public PanelAbaAbstrata getAbaPendentes()
  {
    if(examesPendentes == null)
    {
      examesPendentes = new AbaPendente(parent, this);
    }
    return examesPendentes;
  }
  
  /**
   * Rebuilds the tab on every call and hands over the previous tab's exam list, which is null on
   * the first call. The four columns go right after "Exame": if "Exame" sits at index 3, they take
   * 4 to 7, and each is forced to width 50. The index is read again before sizing so the widths
   * land on the same four columns.
   */
  @Override
  public PanelAbaAbstrata getAbaProntos()
  {
    ArrayList exames = null;
      
    if(examesProntos != null)
    {
      exames = ((AbaDefaultProntos)examesProntos).getExames();
    }

    examesProntos = new AbaDefaultProntos(parent, this);
    
    int index = examesProntos.getColIndice("Exame");
    examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
    examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
    examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
    examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
    index = examesProntos.getColIndice("Exame");
    examesProntos.forceColSize(++index, 50);
    examesProntos.forceColSize(++index, 50);
    examesProntos.forceColSize(++index, 50);
    examesProntos.forceColSize(++index, 50);
    ((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
    ((AbaDefaultProntos)examesProntos).setExames(exames);
    return examesProntos;
  }

  @Override
  public AbaExcecoes getAbaExcecoes()
  {
    return new AbaExcecoes(parent, this);
  }

  @Override
  public String getName()
  {
    return "Labmax Plenno";
  }

  @Override
  public boolean isPesquisaExamesComExcecao()
  {
    return false;
  }
  
  @Override
  public boolean isAutoEnvio()
  {
    return false;
  }
  
  @Override
  public boolean isAutoImportador()
  {
    return true;
  }
  @Override
  public boolean isContadorEnvio()
  {
    return false;
  }
  
  @Override
  public boolean isContadorCelula()
  {
    return false;
  }
}
