/*
 * Sets up the Vitros 5600 driver as an AbstractASTMInterfaceamento, supplying its tabs and fixed
 * feature flags. The not-sent, pending and ready tabs are built once and cached in inherited
 * fields, while the exceptions tab is built anew per call; the driver reports itself as an auto
 * importer and turns off auto send and the counters.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros5600;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Vitros5600 extends AbstractASTMInterfaceamento {

  public Vitros5600(JFrame parent) {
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
    if (examesPendentes == null) {
      examesPendentes = new AbaDefaultPendentes(parent, this);
    }
    ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
    return examesPendentes;
  }

  @Override
  public PanelAbaAbstrata getAbaProntos() {
    // Holds the exams of an existing tab so setExames can restore them; stays null when the tab is
    // created here.
    ArrayList exames = null;
    if (examesProntos != null) {
      exames = ((AbaDefaultProntos) examesProntos).getExames();
    } else {
      examesProntos = new AbaDefaultProntos(parent, this);
      // Columns are inserted from Exame onward, each after the last: Exame at 4 puts Quali at 5
      // through R.Quanti at 8.
      int index = examesProntos.getColIndice("Exame");
      examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
      examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
      examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
      examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
      // Reset to Exame so forceColSize fixes width 50 on the four new columns.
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
  public AbaExcecoes getAbaExcecoes() {
    return new AbaExcecoes(parent, this);
  }

  public ImageIcon getLogoEquipamento() {
    return null;
  }

  @Override
  public String getName() {
    return "Vitros 5600";
  }

  @Override
  public boolean isAutoEnvio() {
    return false;
  }

  @Override
  public boolean isContadorEnvio() {
    return false;
  }

  @Override
  public boolean isContadorCelula() {
    return false;
  }

  @Override
  public boolean isPesquisaExamesComExcecao() {
    return false;
  }

  @Override
  public boolean isAutoImportador() {
    return true;
  }
}
