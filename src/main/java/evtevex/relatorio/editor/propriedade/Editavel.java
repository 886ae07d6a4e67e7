package evtevex.relatorio.editor.propriedade;

/**
 * Interface para objetos que podem ser editados no editor de propriedades do
 * construtor de relatórios.
 *
 *
 */
public interface Editavel {

  /**
   * Retorna um array com as propriedades editáveis de um objeto.
   *
   * @return
   * 		Array de propriedades editáveis.
   */
  public Object[] getPropriedades();

} //Interface Editavel
