/*
 * Integers use plain decimal text.
 */
package evtevex.apoio.servidorws;

class DadoParserInteiro implements DadoParser<Integer> {
  @Override
  public String dadoToString(Integer dado) {
    return String.valueOf(dado);
  }
  @Override
  public Integer stringToDado(String string) {
    // Empty or non-numeric text throws NumberFormatException.
    return Integer.parseInt(string);
  }
  @Override
  public Class<Integer> getTipo() {
    return Integer.class;
  }
}
