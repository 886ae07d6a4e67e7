/*
 * Configures the Vitros 4600 driver on top of AbstractASTMInterfaceamento by supplying its screen
 * tabs and fixed feature flags. The not-sent, pending and ready tabs are created on first request
 * and kept in inherited fields, while the exceptions tab is new on every call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros4600;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Vitros4600 extends AbstractASTMInterfaceamento {

  public Vitros4600(JFrame parent) {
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
    // On later calls the exam list already shown is read out and set back after the button update;
    // on the first call setExames receives null.
    ArrayList exames = null;
    if (examesProntos != null) {
      exames = ((AbaDefaultProntos) examesProntos).getExames();
    } else {
      examesProntos = new AbaDefaultProntos(parent, this);
      // Four hidden columns are inserted right after Exame: if Exame is column 2, Quali, R.Quali,
      // Quanti and R.Quanti land in 3, 4, 5 and 6.
      int index = examesProntos.getColIndice("Exame");
      examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
      examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
      examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
      examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
      // The index is read again so the widths of 50 go to those same four columns.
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
    return "Vitros 4600";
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
