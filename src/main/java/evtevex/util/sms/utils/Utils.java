package evtevex.util.sms.utils;

import evtevex.util.Funcoes;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	public static boolean stringIsEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Metodo que pesquisa uma tag espedificicada dentro do XML.
	 * 
	 * @param s
	 *            - xml
	 * @param tag
	 *            - tag que se quer procurar. Ex.: <ID>123</ID>; enviar
	 *            parametro 'ID'.
	 * @param caseSensitive
	 *            - especifica se ignora ou não case sensitive ao procuar a tag.
	 *            
	 * @return - valor encontrado dentro da tag, '123', seguinfo no exemplo
	 *         acima.
	 */
	public static String getXMLTagValue(String s, String tag, boolean caseSensitive) {

		StringBuilder res = new StringBuilder(s);
		StringBuilder sIni = new StringBuilder();
		StringBuilder sEnd = new StringBuilder();

		sIni.append('<').append(tag).append('>');

		// With caseSensitive true, the search runs on upper-cased copies, but the offsets found
		// still index into the original text.
		int start = caseSensitive ? res.toString().toUpperCase().indexOf(sIni.toString().toUpperCase()) : res.indexOf(sIni.toString());
		int startPos = caseSensitive ? res.toString().toUpperCase().indexOf(sIni.toString().toUpperCase(), start + sIni.length())
				: res.indexOf(sIni.toString(), start + sIni.length());

		sEnd.setLength(0);

		sEnd.append("</").append(tag).append('>');

		int end = caseSensitive ? res.toString().toUpperCase().indexOf(sEnd.toString().toUpperCase()) : res.toString().indexOf(sEnd.toString());

		// If another opening tag appears before the current closing tag, end moves to the next
		// closing tag. For example, "<A><A>x</A></A>" with tag "A" returns "<A>x</A>".
		while (startPos > -1 && startPos < end) {

			startPos = caseSensitive ? res.toString().toUpperCase().indexOf(sIni.toString().toUpperCase(), end + sEnd.length())
					: res.indexOf(sIni.toString(), end + sEnd.length());

			end = caseSensitive ? res.toString().toUpperCase().indexOf(sEnd.toString().toUpperCase(), end + sEnd.length()) : res.toString().indexOf(sEnd.toString(),
					end + sEnd.length());

		}

		// Skips the "<tag>" length (tag plus 2). Returns "" when either tag is missing.
		return start > -1 && end > -1 ? res.substring(start + tag.length() + 2, end) : "";

	}

	/**
	 * Keeps only the characters between '!' and '}' (no spaces, no control
	 * characters, no '~').
	 */
	public static String removeChars(String mensagem) {

		StringBuilder s = new StringBuilder();
		char[] chars = mensagem.toCharArray();

		for (char c : chars) {
			// Spaces, line breaks and accented letters are dropped, so "Olá mundo!" becomes
			// "Olmundo!". A null message throws.
			if (c > 32 && c < 126)
				s.append(c);
		}

		return s.toString();
	}

	/**
	 * Texto para o log da porta: caracteres de controle aparecem como [CR], [LF], [CTRL+Z] ou [código].
	 */
	public static String parseMessage(String mensagem) {
		StringBuilder s = new StringBuilder();
		if (mensagem == null) {
			return "";
		}
		for (char c : mensagem.toCharArray()) {
			if (c == 13) {
				s.append("[CR]");
			} else if (c == 10) {
				s.append("[LF]");
			} else if (c == 26) {
				s.append("[CTRL+Z]");
			} else if (c < 32) {
				s.append('[').append((int) c).append(']');
			} else {
				s.append(c);
			}
		}
		return s.toString();
	}

	public static Date stringToDate(String date, String format) {

		Date result;
		SimpleDateFormat dtfFormat = new SimpleDateFormat(format);

		// Returns null on a parse failure, so callers must check. The default lenient parsing
		// rolls out-of-range fields over.
		try {
			result = dtfFormat.parse(date);
		} catch (ParseException e) {
			result = null;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Deletes the ".log" files with the given prefix in the user's home,
	 * keeping those ending with the given day or one of the four days before it.
	 */
	public static void limpaLogArquivos(final String dia, final String fileNamePrefix) {

		File file = new File(System.getProperty("user.home"));

		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.startsWith(fileNamePrefix) && name.endsWith(".log")) {
					// A non-numeric dia throws NumberFormatException.
					int d = Integer.parseInt(dia);
					for (int i = 0; i < 5; i++) {
						// Wraps to 31 regardless of month length, so dia "02" keeps days 02, 01,
						// 31, 30 and 29.
						if (d == 0)
							d = 31;
						if (name.endsWith(String.format("%s.log", Funcoes.preencheZero(d, 2)))) {
							return false;
						}
						d--;
					}
					return true;
				} else {
					return false;
				}
			}
		};

		File[] afile = file.listFiles(filter);
		for (File arquivos : afile) {
			// The delete result is ignored, so undeletable files remain silently.
			arquivos.delete();
		}
	}

	public static boolean escreverArquivoTexto(final String nomeArquivo, final String texto) {
		BufferedWriter out = null;

		try {
			// Opens in append mode and creates the file if it is missing.
			out = new BufferedWriter(new FileWriter(nomeArquivo, true));
			out.write(texto);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null)
				try {
					// Closing flushes the buffer. A failure here is only printed, and the method
					// still returns true.
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return true;
	}
}
