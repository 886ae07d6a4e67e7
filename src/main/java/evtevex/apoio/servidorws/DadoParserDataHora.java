/*
 * Converts dates with time to and from day/month/year plus 24-hour hour:minute text, so seconds
 * are not kept.
 */
package evtevex.apoio.servidorws;

import evtevex.util.Funcoes;

import java.util.Date;

class DadoParserDataHora implements DadoParser<Date> {
  /**
   * HH is the 24-hour field, so afternoon hours appear as 13–23.
   */
  private static final String formato = "dd/MM/yyyy HH:mm";
  @Override
  public String dadoToString(Date dado) {
    return Funcoes.formataData(formato, dado);
  }
  @Override
  public Date stringToDado(String string) {
    return Funcoes.stringToDate(formato, string);
  }
  @Override
  public Class<Date> getTipo() {
    return Date.class;
  }
}
