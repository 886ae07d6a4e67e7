/*
 * Interface definition for the analyzer: supplies the four tabs, the logo, the display name and a
 * set of behaviour flags, all built on AbstractInterfaceamento. The ready-results tab is
 * customised with blood-count columns read from the keys parseResults stores.
 */
package evtevex.laboratorio.interfaceamento.interfaces.t890optimize;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Coulter T890 OpTmize
 */
public class T890Optimize extends AbstractInterfaceamento {

  public T890Optimize(JFrame parent) {
    super(parent);
  }

  @Override
    public AbaExcecoes getAbaExcecoes(){
      return new AbaExcecoes(parent, this);
    }

  @Override
    public PanelAbaAbstrata getAbaNaoEnviados(){
      return new AbaDefaultNaoEnviados(parent, this);
    }

  @Override
    public PanelAbaAbstrata getAbaPendentes(){
      return new AbaDefaultPendentes(parent, this);
    }

  @Override
    public PanelAbaAbstrata getAbaProntos(){
      // Inserts WBC, RBC and PLT right after the "Exame" column, mapped to the leucocitos,
      // hemacias and plaquetas keys; the index is then reset to "Exame" so the same three columns
      // are fixed to width 50, and the repetition and result buttons are disabled.
      AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
      int index = aba.getColIndice("Exame");
      index ++;
      aba.addColVisivel(index, "WBC", "leucocitos", true);
      index ++;
      aba.addColVisivel(index, "RBC", "hemacias", true);
      index ++;
      aba.addColVisivel(index, "PLT", "plaquetas", true);
      index = aba.getColIndice("Exame");
      index ++;
      aba.forceColSize(index, 50);
      index ++;
      aba.forceColSize(index, 50);
      index ++;
      aba.forceColSize(index, 50);
      aba.setBotaoRepeticaoDisponivel(false);
      aba.setBotaoResultadoDisponivel(false);
      return aba;
    }

  /**
   * The logo is loaded from imagens/ relative to this class's package; if loading throws, an error
   * message is shown and null is returned.
   */
  public ImageIcon getLogoEquipamento(){
    try{
    String arquivo = "imagens/" + "logo_t660.gif";
    return new ImageIcon(T890Optimize.class.getResource(arquivo));
    }catch(Exception ex){
      novaMensagem("Erro ao carregar logotipo", 1, 5000);
      return null;
    }
  }

  @Override
  public String getName() {
    return "Coulter OpTmize T890";
  }

  @Override
  public boolean isAutoEnvio() {
    // Reports automatic sending as enabled and the sending counter as disabled; the cell counter
    // is enabled and searching exams with exceptions is disabled.
    return true;
  }

  @Override
  public boolean isContadorEnvio() {
    return false;
  }

  @Override
  public boolean isContadorCelula() {
    return true;
  }

  @Override
  public boolean isPesquisaExamesComExcecao(){
    return false;
  }

}
