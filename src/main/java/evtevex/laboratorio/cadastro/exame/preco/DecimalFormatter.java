/*
 * Formats a double with the given DecimalFormat pattern, always using US symbols so the decimal
 * separator is a period. The default pattern keeps four decimals, so 12.5 becomes "12.5000".
 */
package evtevex.laboratorio.cadastro.exame.preco;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DecimalFormatter {
	private Locale locale = Locale.US;
	private final String pattern;

	public DecimalFormatter() {
		this.pattern = "#0.0000";
	}

	public DecimalFormatter(String pattern) {
		this.pattern = pattern;
	}
	
	/**
	 * Builds a new DecimalFormat on each call, so one instance shares no formatter state between
	 * calls.
	 */
	public String format(double valor) {
		DecimalFormatSymbols formatSymbols = DecimalFormatSymbols
			.getInstance(locale);
		DecimalFormat decFormat = new DecimalFormat(pattern, formatSymbols);
		return decFormat.format(valor);
	}
}
