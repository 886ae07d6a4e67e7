/*
 * Configures the Prime 300 ASTM interface's tabs and behavior flags. Most tab getters create their
 * panel once and reuse it. The ready tab adds two quantitative result columns after Exame and
 * reloads its exam list on each call. Auto-send, counters and exception search are turned off, and
 * flags are shown.
 */
package evtevex.laboratorio.interfaceamento.interfaces.prime300;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Prime300
    extends AbstractASTMInterfaceamento
{

  public Prime300( JFrame parent )
  {
    super( parent );
  }

  public PanelAbaAbstrata getAbaNaoEnviados()
  {
    if ( examesNaoEnviados == null )
      examesNaoEnviados = new AbaDefaultNaoEnviados ( parent, this );

    return examesNaoEnviados;
  }

  public PanelAbaAbstrata getAbaPendentes()
  {
    if ( examesPendentes == null )
      examesPendentes = new AbaDefaultPendentes ( parent, this );

    ( ( AbaDefaultPendentes ) examesPendentes ).setBotaoResultadoDisponivel( false );

    return examesPendentes;
  }

  public PanelAbaAbstrata getAbaProntos()
  {
    // On the first call exames stays null, so setExames receives null. Later calls read back the
    // current list and set it again.
    ArrayList exames = null;
    if ( examesProntos != null )
      exames = ( ( AbaDefaultProntos ) examesProntos ).getExames();
    else {
      examesProntos  = new AbaDefaultProntos( parent, this );

      // Quanti and R.Quanti are inserted right after Exame and bound to resultado_quantitativo and
      // repeticao_quantitativo, the keys the result parser writes.
      int index      = examesProntos.getColIndice( "Exame" );
      examesProntos.addColVisivel( ++index, "Quanti"  , "resultado_quantitativo", false );
      examesProntos.addColVisivel( ++index, "R.Quanti", "repeticao_quantitativo", false );

      // The index restarts at Exame, and the four columns after it are fixed at width 50: the two
      // new columns and the next two.
      index = examesProntos.getColIndice( "Exame" );
      examesProntos.forceColSize( ++index, 50 );
      examesProntos.forceColSize( ++index, 50 );
      examesProntos.forceColSize( ++index, 50 );
      examesProntos.forceColSize( ++index, 50 );
    }

    ( ( AbaDefaultProntos ) examesProntos ).setBotaoResultadoDisponivel( false );
    ( ( AbaDefaultProntos ) examesProntos ).setExames( exames );
    return examesProntos;

  }

  public AbaExcecoes getAbaExcecoes()
  {
    // Unlike the other tabs, a new exceptions tab is built on every call.
    return new AbaExcecoes( parent, this );
  }

  public String getName()
  {
    return "Prime 300";
  }

  public boolean isAutoEnvio()
  {
    return false;
  }

  public boolean isContadorEnvio()
  {
    return false;
  }

  public boolean isContadorCelula()
  {
    return false;
  }

  public boolean isPesquisaExamesComExcecao()
  {
    return false;
  }

  public boolean mostraFlags()
  {
    return true;
  }
}
