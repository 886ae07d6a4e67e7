/*
 * Holds one shared instance of each converter. None of them keeps state, so the same object can
 * serve every caller. DATA and DATA_HORA share the Date type and differ only in text format.
 */
package evtevex.apoio.servidorws;

import java.util.Date;

public class DadoParsers {
  public static final DadoParser<Boolean> BOOLEANO = new DadoParserBoolean();
  public static final DadoParser<Date> DATA = new DadoParserData();
  public static final DadoParser<Date> DATA_HORA = new DadoParserDataHora();
  public static final DadoParser<Float> DECIMAL = new DadoParserDecimal();
  public static final DadoParser<String> HORA = new DadoParserHora();
  public static final DadoParser<Integer> INTEIRO = new DadoParserInteiro();
}
