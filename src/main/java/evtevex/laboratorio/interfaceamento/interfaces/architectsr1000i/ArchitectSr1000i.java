/*
 * Builds the tabs for one ASTM analyzer on top of AbstractASTMInterfaceamento, using the parent
 * frame given at construction. The not-sent, pending and ready tabs are created lazily into
 * inherited fields and reused, while the exception tab is rebuilt on each call. The ready tab
 * gains four result columns after Exame, and the remaining methods return a fixed name and fixed
 * flags.
 */
package evtevex.laboratorio.interfaceamento.interfaces.architectsr1000i;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class ArchitectSr1000i extends AbstractASTMInterfaceamento {

  public ArchitectSr1000i(final JFrame parent) {
    super(parent);
  }

  @Override
  public PanelAbaAbstrata getAbaNaoEnviados() {
    if (examesNaoEnviados == null) {
      examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
    }
    return examesNaoEnviados;
  }

  @Override
  public PanelAbaAbstrata getAbaPendentes() {
    // The result-available button is turned off on every call, not just when the tab is first
    // created.
    if (examesPendentes == null) {
      examesPendentes = new AbaDefaultPendentes(parent, this);
    }
    ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
    return examesPendentes;
  }

  @Override
  public PanelAbaAbstrata getAbaProntos() {
    // This is null when the tab is first built, so setExames gets null then; on later calls the
    // tab's current list is read and set back.
    ArrayList exames = null;
    if (examesProntos != null) {
      exames = ((AbaDefaultProntos) examesProntos).getExames();
    } else {
      examesProntos = new AbaDefaultProntos(parent, this);

      int index;
      // If Exame is at index 2, the four columns land at 3, 4, 5 and 6.
      index = examesProntos.getColIndice("Exame");
      examesProntos.addColVisivel(++index, "Quali",   "resultado_qualitativo",  false);
      examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo",  false);
      examesProntos.addColVisivel(++index, "Quanti",  "resultado_quantitativo", false);
      examesProntos.addColVisivel(++index, "R.Quanti","repeticao_quantitativo", false);

      // The index is read again because the increments above moved it four places, so the widths
      // of 50 hit the same four positions.
      index = examesProntos.getColIndice("Exame");
      examesProntos.forceColSize(++index, 50);
      examesProntos.forceColSize(++index, 50);
      examesProntos.forceColSize(++index, 50);
      examesProntos.forceColSize(++index, 50);
    }
    ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
    ((AbaDefaultProntos) examesProntos).setExames(exames);
    return examesProntos;

  }

  @Override
  protected AbaExcecoes getAbaExcecoes() {
    return new AbaExcecoes(parent, this);
  }

  public String getName() {
    return "Architect SR 1000i";
  }

  public boolean isAutoEnvio() {
    return true;
  }

  @Override
  public boolean isPesquisaExamesComExcecao() {
    return false;
  }

  public boolean isContadorEnvio() { return false; }

  public boolean isContadorCelula() { return false; }
}
