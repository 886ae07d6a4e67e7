/*
 * Booleans travel as "S" for true and "N" for false.
 */
package evtevex.apoio.servidorws;

class DadoParserBoolean implements DadoParser<Boolean> {
  @Override
  public String dadoToString(Boolean dado) {
    return dado ? "S" : "N";
  }
  @Override
  public Boolean stringToDado(String string) {
    // Any text other than exactly "S", including "s" or "N", reads as false.
    return string.equals("S");
  }
  @Override
  public Class<Boolean> getTipo() {
    return Boolean.class;
  }
}
