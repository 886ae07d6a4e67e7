/*
 * Hands out tokens one per call; EXPRESSAO and CONDICAO are plain integer codes.
 */
package evtevex.laboratorio.configurador.expressao;

public interface Sintatico {

  int EXPRESSAO = 0;

  int CONDICAO = 1;

  public Token getProxToken();
}
