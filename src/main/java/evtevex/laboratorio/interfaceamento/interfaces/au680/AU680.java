/*
 * Configures the AU680 interfacing on its abstract parent. The exceptions tab is new on each call,
 * while the not-sent, pending and ready tabs are created once and kept in inherited fields.
 * Exception search, both counters and automatic sending are off, and flags are shown.
 */
package evtevex.laboratorio.interfaceamento.interfaces.au680;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.olympus.AbstractOlympusInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class AU680 extends AbstractOlympusInterfaceamento
{
  
  public AU680(JFrame parent)
  {
    super(parent);
  }

  @Override
  public String getName() {return "Olympus AU680";}

  @Override
  public boolean isPesquisaExamesComExcecao()
  {
    return false;
  }

  @Override
  protected AbaExcecoes getAbaExcecoes()
  {
    return new AbaExcecoes(parent, this);
  }

  @Override
  public boolean isContadorCelula()
  {
    return false;
  }

  @Override
  public boolean isContadorEnvio()
  {
    return false;
  }

  @Override
  public PanelAbaAbstrata getAbaNaoEnviados()
  {
    if (examesNaoEnviados == null)
    {
      examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
    }
    return examesNaoEnviados;
  }

  @Override
  public PanelAbaAbstrata getAbaPendentes()
  {
    if (examesPendentes == null)
    {
      examesPendentes = new AbaDefaultPendentes(parent, this);
    }
    ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
    return examesPendentes;
  }

  @Override
  public PanelAbaAbstrata getAbaProntos()
  {
    // On later calls the current exam list is read and written back, so the reused tab keeps its
    // rows; on the first call exames stays null.
    ArrayList exames = null;
    if (examesProntos != null)
    {
      exames = ((AbaProntos) examesProntos).getExames();
    }
    else
    {
      examesProntos = new AbaProntos(parent, this);
      // Columns go right after Exame: if Exame sits at index 3, Quanti lands at 4 and R.Quanti at
      // 5.
      int index = examesProntos.getColIndice("Exame");
      examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
      examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
      // The index is read again so the four widths of 50 start at the column after Exame.
      index = examesProntos.getColIndice("Exame");
      examesProntos.forceColSize(++index, 50);
      examesProntos.forceColSize(++index, 50);
      examesProntos.forceColSize(++index, 50);
      examesProntos.forceColSize(++index, 50);
    }
    ((AbaProntos) examesProntos).setBotaoResultadoDisponivel(false);
    ((AbaProntos) examesProntos).setExames(exames);
    return examesProntos;
  }

  @Override
  public boolean isAutoEnvio()
  {
    return false;
  }

  @Override
  public boolean mostraFlags(){return true;}
}
