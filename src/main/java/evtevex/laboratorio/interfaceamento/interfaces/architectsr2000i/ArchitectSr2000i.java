/*
 * Supplies the tab set for a second ASTM analyzer over AbstractASTMInterfaceamento, with the
 * parent frame passed in at construction. The not-sent, pending and ready tabs are built once into
 * inherited fields and returned again later, while each exception-tab request yields a new tab.
 * The ready tab adds result and repetition columns for qualitative and quantitative values, the
 * same keys this package's RecordParser fills in.
 */
package evtevex.laboratorio.interfaceamento.interfaces.architectsr2000i;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class ArchitectSr2000i extends AbstractASTMInterfaceamento {

  /**
   * Shared with the factory, so the device name is spelled in one place.
   */
  protected static final String ARCHITECT_SR_2000I = "Architect SR 2000i";

  public ArchitectSr2000i(final JFrame parent) {
    super(parent);
  }

  public PanelAbaAbstrata getAbaNaoEnviados() {
    if (examesNaoEnviados == null) {
      examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
    }
    return examesNaoEnviados;
  }

  public PanelAbaAbstrata getAbaPendentes() {
    // The result-available button is disabled on every call, including when an existing tab is
    // reused.
    if (examesPendentes == null) {
      examesPendentes = new AbaDefaultPendentes(parent, this);
    }
    ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
    return examesPendentes;
  }

  public PanelAbaAbstrata getAbaProntos() {
    // This is null on first creation, so setExames receives null; afterwards the tab's own list is
    // read and set back.
    ArrayList exames = null;
    if (examesProntos != null) {
      exames = ((AbaDefaultProntos) examesProntos).getExames();
    } else {
      examesProntos = new AbaDefaultProntos(parent, this);

      int index;
      // The columns go right after Exame, so Exame at 2 puts them at 3 to 6.
      index = examesProntos.getColIndice("Exame");
      examesProntos.addColVisivel(++index, "Quali",   "resultado_qualitativo",  false);
      examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo",  false);
      examesProntos.addColVisivel(++index, "Quanti",  "resultado_quantitativo", false);
      examesProntos.addColVisivel(++index, "R.Quanti","repeticao_quantitativo", false);

      // Counting restarts from Exame because index has advanced by four, so each width of 50
      // matches one new column.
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
    return ARCHITECT_SR_2000I;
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
