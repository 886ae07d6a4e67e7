/*
 * Base for ABX analyzer interfaces that supplies the default tab panels to
 * AbstractInterfaceamento. The not-sent, pending and ready tabs are created on first request and
 * cached in inherited fields. Each getter reapplies its button settings on every call, while the
 * exceptions tab is built new each time it is requested.
 */
package evtevex.laboratorio.interfaceamento.padroes.abx;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public abstract class AbstractABXInterfaceamento
    extends AbstractInterfaceamento
{
  public AbstractABXInterfaceamento(JFrame parent)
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
    ( (AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
    return examesPendentes;
  }

  @Override
  public PanelAbaAbstrata getAbaProntos()
  {
    // On later calls the ready tab's current exams are read and set back after the button changes.
    // On the first call setExames receives null.
    ArrayList exames = null;
    if (this.examesProntos != null)
    {
      exames = ( (AbaDefaultProntos) this.examesProntos).getExames();
    }
    else
    {
      this.examesProntos = new AbaDefaultProntos(parent, this);
      // The pre-increment puts WBC, RBC and PLT right after "Exame": if "Exame" is at 3, they go
      // at 4, 5 and 6. The index is then read again so that widths of 50 are forced on those same
      // three positions.
      int index = this.examesProntos.getColIndice("Exame");
      this.examesProntos.addColVisivel(++index, "WBC",
          "leucocitos", true);
      this.examesProntos.addColVisivel(++index, "RBC",
          "hemacias", true);
      this.examesProntos.addColVisivel(++index, "PLT",
          "plaquetas", true);
      index = this.examesProntos.getColIndice("Exame");
      this.examesProntos.forceColSize(++index, 50);
      this.examesProntos.forceColSize(++index, 50);
      this.examesProntos.forceColSize(++index, 50);
    }
    ( (AbaDefaultProntos) this.examesProntos).setBotaoRepeticaoDisponivel(false);
    ( (AbaDefaultProntos) this.examesProntos).setBotaoResultadoDisponivel(false);
    ( (AbaDefaultProntos) this.examesProntos).setExames(exames);
    return examesProntos;
  }
}
