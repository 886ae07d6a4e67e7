/*
 * Connects the 3M molecular detection equipment to the interfacing framework by supplying its
 * tabs, display name and capability flags. The not-sent, pending and ready tabs are built on first
 * request and cached in inherited fields, so later calls return the same panel. The exceptions tab
 * is built anew on every call. All four capability flags return false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.deteccaomolecular3m;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.icap6000.AbaArquivoPendente;

import javax.swing.JFrame;

//********************************************************************************
/**
 * Interface de importação de arquivo para o equipamento 3M Detecção Molecular
 *
 */
//********************************************************************************
public class DeteccaoMolecular3M extends AbstractInterfaceamento
{

  //==============================================================================
  public DeteccaoMolecular3M(JFrame parent)
  {
    super(parent);
  }

  //==============================================================================
  @Override
  public PanelAbaAbstrata getAbaNaoEnviados()
  {
    // The panel is created once and stored in the inherited field, and the same instance is
    // returned afterwards.
    if (examesNaoEnviados == null)
    {
      examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
    }

    return examesNaoEnviados;
  }

  //==============================================================================
  @Override
  public PanelAbaAbstrata getAbaPendentes()
  {
    if (examesPendentes == null)
    {
      // The pending tab is an AbaArquivoPendente from the icap6000 package. The cast on the next
      // statement succeeds only if that class is an AbaDefaultPendentes, and
      // setBotaoResultadoDisponivel(true) runs on every call, not only when the tab is first
      // built.
      examesPendentes = new AbaArquivoPendente(parent, this);
    }

    ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(true);
    return examesPendentes;
  }

  //==============================================================================
  @Override
  public PanelAbaAbstrata getAbaProntos()
  {
    if (examesProntos == null)
    {
      examesProntos = new AbaDefaultProntos(parent, this);
    }

    return examesProntos;
  }

  //==============================================================================
  @Override
  protected AbaExcecoes getAbaExcecoes()
  {
    // No field caches this tab, so every call returns a new AbaExcecoes.
    return new AbaExcecoes(parent, this);
  }

  //==============================================================================
  @Override
  public String getName()
  {
    // Same text as InterfaceamentoFactory.getNomeInterfaceamento, so changing one without the
    // other makes the two names differ.
    return "3M Detecção Molecular";
  }

  //==============================================================================
  @Override
  public boolean isAutoEnvio()
  {
    // This flag and the three below are fixed at false for this equipment rather than read from
    // configuration.
    return false;
  }

  //==============================================================================
  @Override
  public boolean isPesquisaExamesComExcecao()
  {
    return false;
  }

  //==============================================================================
  @Override
  public boolean isContadorEnvio()
  {
    return false;
  }

  //==============================================================================
  @Override
  public boolean isContadorCelula()
  {
    return false;
  }

}
//********************************************************************************
