package evtevex.relatorio.gerador;

/********************************************************************
 * Controle de um objeto que possui ações de impressão.            *
 *                                                                  *
 ********************************************************************/
public interface Imprimivel {
  /**
   * Implemented by objects that can print and be told which printer to use by name.
   */
  public void imprimir(boolean comConfirmacao);
  public void setImpressora(String nome);
}
