/*
 * Times stay as plain strings and pass through unchanged in both directions, with no format check.
 */
package evtevex.apoio.servidorws;

class DadoParserHora implements DadoParser<String> {
  @Override
  public String dadoToString(String dado) {
    return dado;
  }
  @Override
  public String stringToDado(String string) {
    return string;
  }
  @Override
  public Class<String> getTipo() {
    return String.class;
  }
}
