/*
 * Contract for an element with an owner component, a name, links and bounds that can be set as a
 * Rectangle or four ints.
 */
package evtevex.laboratorio.configurador.componente;

import java.awt.Rectangle;
import java.util.List;

public interface Dimensionavel {
  Componente getDono();

  Rectangle getDimensoes();

  String getNome();

  void setDimensoes(Rectangle ret);

  void setDimensoes(int x, int y, int width, int height);

  List<String> getLigacoes();
}
