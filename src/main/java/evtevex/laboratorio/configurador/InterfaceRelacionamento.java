package evtevex.laboratorio.configurador;

/**
 * Interface de seleção de campo para relacionamentos
 */
public interface InterfaceRelacionamento{

  public void setCampoSelecionado(String campo);


  public String getCampoSelecionado();


  /**
   * Tells whether the chosen field was confirmed.
   */
  public boolean ok();


  public void mostrar() ;
}
