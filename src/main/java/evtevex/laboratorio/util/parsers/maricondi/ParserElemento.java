/*
 * Walks a '|'-separated path one step at a time, each step being a name optionally followed by
 * :idNome and =idValor, and returns each step as an Elemento. pos is a cursor shared across calls,
 * so steps come out only in path order and only once. Example: "Resultados|Exame:id=5" gives
 * Resultados, then Exame with idNome "id" and idValor "5".
 */
package evtevex.laboratorio.util.parsers.maricondi;

class ParserElemento {

  private final String caminho;

  private String nome;

  private String idNome;

  private String idValor;

  private int pos;

  ParserElemento(String caminho) {
    this.caminho = caminho;
    this.pos = -1;
  }

  Elemento proximoElemento() {
    this.nome = null;
    this.idNome = null;
    this.idValor = null;
    analisar();
    return new Elemento(nome, idNome, idValor);
  }

  /**
   * Le o proximo trecho do caminho no formato nome[:idNome][=idValor], separado por '|'.
   */
  private void analisar() {
    int posIni = proximo();
    // Past the end of the path, or on an empty step such as the middle of "a||b", pos does not
    // move ahead of posIni, so the Elemento gets all nulls.
    if (pos > posIni) {
      nome = caminho.substring(posIni, pos);
      if (isChar(':')) {
        posIni = proximo();
        idNome = caminho.substring(posIni, pos);
      }
      if (isChar('=')) {
        posIni = proximo();
        idValor = caminho.substring(posIni, pos);
      }
    }
  }

  private int proximo() {
    int posIni = ++pos;
    while (!delimitador()) {
      pos++;
    }
    return posIni;
  }

  private boolean delimitador() {
    return pos >= caminho.length() || caminho.charAt(pos) == '|' || caminho.charAt(pos) == ':'
        || caminho.charAt(pos) == '=';
  }

  private boolean isChar(char ch) {
    return pos < caminho.length() && caminho.charAt(pos) == ch;
  }
}
