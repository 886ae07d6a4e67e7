/*
 * Defines the Premier HB9210 analyzer on top of the shared ASTM base by supplying its result tabs
 * and capability flags. The not-sent, pending and ready tabs are built on first request and kept
 * in inherited fields, so later calls return the same panel. The pending and ready tabs get their
 * result-available button switched off on every call. Automatic sending, both counters and
 * exception-based exam search all report false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.premierHB9210;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class PremierHB9210 extends AbstractASTMInterfaceamento{
  
    public PremierHB9210(JFrame parent)
    {
      super(parent);
    }

  @Override
  public PanelAbaAbstrata getAbaNaoEnviados()
  {
    if (examesNaoEnviados == null) {
      examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
    }
    return examesNaoEnviados;
  }
  
  @Override
  public PanelAbaAbstrata getAbaPendentes()
  {
    if (examesPendentes == null) {
      examesPendentes = new AbaDefaultPendentes(parent, this);
    }
    ((AbaDefaultPendentes)examesPendentes).setBotaoResultadoDisponivel(false);
    return examesPendentes;
  }

  @Override
  public PanelAbaAbstrata getAbaProntos()
  { 
    // Holds the ready tab's current exam list so it can be set back at the end; on first creation
    // it stays null, and null is what gets passed to setExames.
    ArrayList exames = null;
    if (examesProntos != null) {
      exames = ((AbaDefaultProntos)examesProntos).getExames();
    }
    else {
      examesProntos = new AbaDefaultProntos(parent, this);
      // Inserts two hidden columns right after "Exame". For example, if "Exame" sits at index 3,
      // "Quanti" goes to 4 and "R.Quanti" to 5.
      int index = examesProntos.getColIndice("Exame");
      examesProntos.addColVisivel(++index,"Quanti","resultado_quantitativo",false);
      examesProntos.addColVisivel(++index,"R.Quanti","repeticao_quantitativo",false);
      // The index is looked up again so the four columns after "Exame" are each fixed at width 50.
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

  
  @Override
  protected AbaExcecoes getAbaExcecoes()
  {
    // Unlike the other tabs, this builds a new panel on each call.
    return new AbaExcecoes(parent, this);
  }
  
  @Override
  public String getName()
  {
    return "Premier HB9210";
  }
  
  @Override
  public boolean isAutoEnvio()
  {
    return false;
  }
  
  @Override
  public boolean isPesquisaExamesComExcecao()
  {
    return false;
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
