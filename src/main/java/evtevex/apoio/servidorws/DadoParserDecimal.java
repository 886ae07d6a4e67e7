/*
 * Floats travel with a comma as decimal separator, for example 2.5f becomes "2,5" and "2,5" reads
 * back as 2.5f.
 */
package evtevex.apoio.servidorws;

class DadoParserDecimal implements DadoParser<Float> {
  @Override
  public String dadoToString(Float dado) {
    return String.valueOf(dado).replace('.', ',');
  }
  @Override
  public Float stringToDado(String string) {
    // The comma is swapped back so Float.valueOf can parse it; text with a dot is also accepted.
    return Float.valueOf(string.replace(',', '.'));
  }
  @Override
  public Class<Float> getTipo() {
    return Float.class;
  }
}
