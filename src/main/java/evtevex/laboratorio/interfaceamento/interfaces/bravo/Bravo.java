/*
 * Defines the Bravo equipment interface. It builds the not-sent, pending and ready tabs, each with
 * a Rack column read from rack_position inserted right after Exame. It also builds a plain
 * exceptions tab and reports false for auto-send, exception search and both counters.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bravo;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Bravo extends AbstractInterfaceamento {
  public Bravo(JFrame parent) {
    super(parent);
  }

  public PanelAbaAbstrata getAbaNaoEnviados() {
    AbaExamesNaoEnviadosRack aba = new AbaExamesNaoEnviadosRack(this.parent,
        this);
    int index = aba.getColIndice("Exame");
    // Rack goes right after Exame; for example, Exame at 4 puts Rack at 5.
    index++;
    aba.addColVisivel(index, "Rack", "rack_position", false);
    return aba;
  }

  public PanelAbaAbstrata getAbaPendentes() {
    AbaExamesPendentesRack aba = new AbaExamesPendentesRack(this.parent, this);
    int index = aba.getColIndice("Exame");
    index++;
    aba.addColVisivel(index, "Rack", "rack_position", false);
    return aba;
  }

  public PanelAbaAbstrata getAbaProntos() {
    ExamesProntos aba = new ExamesProntos(this.parent, this);
    int index = aba.getColIndice("Exame");
    index++;
    aba.addColVisivel(index, "Rack", "rack_position", false);
    // Each insert pushes the next one right. With Exame at 4, the columns become Rack 5,
    // Res.Quanti 6 and Rep.Quanti 7.
    index++;
    aba.addColVisivel(index, "Res.Quanti", "resultado_quantitativo", false);
    index++;
    aba.addColVisivel(index, "Rep.Quanti", "repeticao_quantitativo", false);
    // Exame's index is read again so that the two widths of 70 land on Rack and Res.Quanti.
    index = aba.getColIndice("Exame");
    index++;
    aba.forceColSize(index, 70);
    index++;
    aba.forceColSize(index, 70);
    aba.setBotaoResultadoDisponivel(false);
    return aba;
  }

  public AbaExcecoes getAbaExcecoes() {
    return new AbaExcecoes(this.parent, this);
  }

  public String getName() {
    return "Bravo";
  }

  public boolean isAutoEnvio() {
    return false;
  }

  public boolean isPesquisaExamesComExcecao() {
    return false;
  }

  public boolean isContadorEnvio() {
    return false;
  }

  public boolean isContadorCelula() {
    return false;
  }
}
