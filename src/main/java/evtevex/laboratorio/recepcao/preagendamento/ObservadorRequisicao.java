/*
 * Callback that receives the new card position after the card changes.
 */
package evtevex.laboratorio.recepcao.preagendamento;

public interface ObservadorRequisicao {
  public void cardReposicionado(int posicao);
}
