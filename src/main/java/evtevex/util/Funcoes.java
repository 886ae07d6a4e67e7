/*
 * Static helpers for a Swing desktop client: parsing, checking and formatting numbers, dates and
 * text; date arithmetic; dialogs, panel headers and bulk enable or clear of form panels; printer
 * lookup and PDF printing; password generation; and a few checks driven by ParametrosGerais. Most
 * date helpers pass data as "dd/MM/yyyy" strings. verificaData and verificaTimestamp are the
 * strict checks callers run before stringToDate, because stringToDate logs a failure and returns
 * the current time. Class-wide state is the server clock offset, set by
 * atualizaDataHoraComServidor and read by getDataHoraAtual; the printer list, looked up once when
 * the class loads; and the shared Enter action that montaEnter installs.
 */
package evtevex.util;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.thread.ExportaWeb2;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.service.cadastro.FilialService;
import evtevex.servidor.Cliente;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumnModel;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.postgresql.util.PGInterval;

public class Funcoes {

	/**
	 * Milliseconds to add to the local clock to approximate the server clock. It stays 0, so
	 * getDataHoraAtual returns plain local time, until atualizaDataHoraComServidor has run.
	 */
	private static long millisDiferecaDataHoraServidor = 0;

	/**
	 * Lookup table of states, keyed by the two-letter siglaUF and holding the display name and
	 * numeric code; Funcoes reaches it only through getNomeUF and getCodigoIbgeUF.
	 */
	private enum Estados {

		Rondonia(11, "Rondônia", "RO"), Acre(12, "Acre", "AC"), Amazonas(13, "Amazonas", "AM"),
		Roraima(14, "Roraima", "RR"), Para(15, "Pará", "PA"), Amapa(16, "Amapá", "AP"),
		Tocantins(17, "Tocantins", "TO"), Maranhao(21, "Maranhão", "MA"), Piaui(22, "Piauí", "PI"),
		Ceara(23, "Ceará", "CE"), Rio_Grande_do_Norte(24, "Rio Grande do Norte", "RN"), Paraiba(25, "Paraíba", "PB"),
		Pernambuco(26, "Pernambuco", "PE"), Alagoas(27, "Alagoas", "AL"), Sergipe(28, "Sergipe", "SE"),
		Bahia(29, "Bahia", "BA"), Minas_Gerais(31, "Minas Gerais", "MG"), Espirito_Santo(32, "Espírito Santo", "ES"),
		Rio_de_Janeiro(33, "Rio de Janeiro", "RJ"), Sao_Paulo(35, "São Paulo", "SP"), Parana(41, "Paraná", "PR"),
		Santa_Catarina(42, "Santa Catarina", "SC"), Rio_Grande_do_Sul(43, "Rio Grande do Sul", "RS"),
		Mato_Grosso_do_Sul(50, "Mato Grosso do Sul", "MS"), Mato_Grosso(51, "Mato Grosso", "MT"),
		Goias(52, "Goiás", "GO"), Distrito_Federal(53, "Distrito Federal", "DF");

		Integer codigo = null;
		String nome = null;
		String siglaUF = null;

		Estados(Integer codigo, String nome, String siglaUF) {
			this.codigo = codigo;
			this.nome = nome;
			this.siglaUF = siglaUF;
		}

		/**
		 * Linear scan that ignores case. A null or unknown siglaUF matches no entry and gives
		 * null.
		 */
		public static String getNome(String siglaUF) {
			Estados[] todos = Estados.values();

			for (int i = 0; i < todos.length; i++) {
				Estados aux = todos[i];
				if (aux.siglaUF.equalsIgnoreCase(siglaUF)) {
					return aux.nome;
				}
			}
			return null;
		}

		/**
		 * Unlike getNome, the match here is case-sensitive, so "sp" returns null while
		 * getNome("sp") finds the name. A null or unknown code also gives null.
		 */
		public static Integer getCodigoIbge(String siglaUF) {
			Estados[] todos = Estados.values();

			for (int i = 0; i < todos.length; i++) {
				Estados aux = todos[i];
				if (aux.siglaUF.equals(siglaUF)) {
					return aux.codigo;
				}
			}
			return null;
		}
	}

	/**
	 * Null or blank number or flag gives false. A flag containing MASTERCARD or VISA anywhere, in
	 * any case, needs exactly 16 characters. Any other flag accepts any non-blank number. Only
	 * length is checked, never the characters themselves.
	 */
	public static boolean validaCartaoCredito(String numeroCartao, String bandeiraCartao) {
		if (numeroCartao == null || textoVazio(numeroCartao) || bandeiraCartao == null
				|| textoVazio(bandeiraCartao)) {
			return false;
		} else {
			bandeiraCartao = bandeiraCartao.toUpperCase();

			if (bandeiraCartao.contains("MASTERCARD") || bandeiraCartao.contains("VISA")) {
				if (numeroCartao.length() == 16) {
					return true;
				}
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Filled once when the class is initialised; printers installed later are not seen by
	 * localizarImpressora or getNomeImpressorasLocais.
	 */
	private static final PrintService[] impressoras = PrintServiceLookup.lookupPrintServices(null, null);

	public static final String SELECIONAR_IMPRESSORA = "Selecionar Impressora";

	/**
	 * Shared Enter handler bound by montaEnter. The one instance serves every component it is
	 * installed on, and it reads the current focus owner on each event.
	 */
	private static final Action acaoEnter = new AbstractAction() {

		public void actionPerformed(ActionEvent e) {
			// Does nothing when the active window reported by the focus manager is not itself
			// active.
			if (!FocusManager.getCurrentManager().getActiveWindow().isActive()) {
				return;
			}

			Component owner = FocusManager.getCurrentManager().getFocusOwner();

			// A focused button is clicked. Text areas and menu items keep Enter for their own use,
			// and any other focus owner passes focus to the next component.
			if (owner instanceof JButton) {
				((JButton) owner).doClick();
			}

			else if (!(owner instanceof JTextArea) && !(owner instanceof JMenuItem)) {
				FocusManager.getCurrentManager().focusNextComponent();
			}
		}
	};

	/**
	 * Values for the lado argument of preencheVazio; any value other than ESQUERDA pads on the
	 * right.
	 */
	public static final int ESQUERDA = 1;
	public static final int DIREITA = 2;

	/**
	 * tipoMensagem codes understood by mensagem; an unknown code shows nothing and returns
	 * OK_OPTION.
	 */
	public static final int MENSAGEM_ERRO = 1;
	public static final int MENSAGEM_AVISO = 2;
	public static final int MENSAGEM_COMUM = 3;
	public static final int MENSAGEM_PERGUNTA = 4;
	public static final int MENSAGEM_INFORMACAO = 5;
	public static final int MENSAGEM_PERGUNTA_LISTA_MATERIAIS = 6;
	
	/**
	 * Converts a day count using fixed 365-day years and 30-day months. For 400: 400/365 = 1 year,
	 * (400%365)/30 = 35/30 = 1 month, 35%30 = 5 days, giving "1 ano, 1 mês e 5 dias".
	 */
	public static String getTempoPorExtenso(int quantidadeDias) {
		StringBuilder buf = new StringBuilder();
		int aux;

		if ((aux = quantidadeDias / 365) > 0) {
			buf.append(aux).append(aux > 1 ? " anos" : " ano");
		}

		if ((aux = (quantidadeDias % 365) / 30) > 0) {
			buf.append(buf.length() > 0 ? ", " : "").append(aux).append(aux > 1 ? " meses" : " mês");
		}

		// The day part is always appended, even when zero, so 365 gives "1 ano e 0 dia"; the
		// singular is used for 0 and 1.
		aux = (quantidadeDias % 365) % 30;
		buf.append(buf.length() > 0 ? " e " : "").append(aux).append(aux > 1 ? " dias" : " dia");

		return buf.toString();
	}

	/**
	 * Uses Joda's year-month-day period between two "dd/MM/yyyy" strings, so calendar months count
	 * rather than fixed lengths. Zero parts are left out, so equal dates give "". A blank
	 * dataAtual means the current time.
	 */
	public static String getIdadePorExtenso(String dataNascimento, String dataAtual) {
		if (!textoVazio(dataNascimento)) {
			DateTime dateTime = new DateTime(stringToDate(dataNascimento));
			DateTime dateTimeFinal = new DateTime(
					!textoVazio(dataAtual) ? stringToDate(dataAtual) : Calendar.getInstance().getTime());
			Period period = new Period(dateTime, dateTimeFinal, PeriodType.yearMonthDay());
			StringBuilder buf = new StringBuilder();

			if (period.getYears() > 0) {
				buf.append(period.getYears()).append(period.getYears() > 1 ? " anos" : " ano");
			}
			if (period.getMonths() > 0) {
				buf.append(buf.length() > 0 ? ", " : "").append(period.getMonths())
						.append(period.getMonths() > 1 ? " meses" : " mês");
			}
			if (period.getDays() > 0) {
				buf.append(buf.length() > 0 ? " e " : "").append(period.getDays())
						.append(period.getDays() > 1 ? " dias" : " dia");
			}

			return buf.toString();
		}
		return "";
	}

	/**
	 * Formats both dates to "dd/MM/yyyy" and reuses the string overload, which drops the time of
	 * day. A null dataRequisicao means today, and a null birth date gives "".
	 */
	public static String getIdadePorExtenso(Date dataNascimento, Date dataRequisicao) {
		if (dataNascimento != null) {
			return getIdadePorExtenso(formataData("dd/MM/yyyy", dataNascimento),
					dataRequisicao != null ? formataData("dd/MM/yyyy", dataRequisicao)
							: formataData("dd/MM/yyyy", Calendar.getInstance().getTime()));
		}

		return "";
	}

	/**
	 * Returns the Calendar constant, from 1 for Sunday to 7 for Saturday, in the default time
	 * zone.
	 */
	public static int getDiaSemana(Date data) {
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(data);

		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * The switch covers all seven DAY_OF_WEEK values, so the final fallback string only appears if
	 * Calendar returns something outside them.
	 */
	public static String getDiaSemanaPorExtenso(Date data) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(data);

		int aux = calendar.get(Calendar.DAY_OF_WEEK);

		switch (aux) {
			case Calendar.SUNDAY :
				return "Domingo";
			case Calendar.MONDAY :
				return "Segunda-feira";
			case Calendar.TUESDAY :
				return "Terça-feira";
			case Calendar.WEDNESDAY :
				return "Quarta-feira";
			case Calendar.THURSDAY :
				return "Quinta-feira";
			case Calendar.FRIDAY :
				return "Sexta-feira";
			case Calendar.SATURDAY :
				return "Sábado";
		}

		return "Inexistente";
	}

	public static String preencheZero(long numero, int casas) {
		return preencheZero(String.valueOf(numero), casas);
	}

	/**
	 * casas rounds the starting value before the percentage is applied. Example: 100, 10%,
	 * increase, 2 places: 100.00 + 100.00 × 0.1 = 110.000, and the scale grows from the multiply
	 * unless arrendondarCentavos rounds it to 0 places.
	 */
	public static BigDecimal calculaPercentual(double percentual, double valorAtual, boolean arrendondarCentavos,
			boolean isDiminuir, int casas) {
		BigDecimal valor = new BigDecimal(valorAtual).setScale(casas, ParametrosGerais.getArredondamentoPrecoExame());

		if (isDiminuir) {
			// Dividing by 100 always terminates in decimal, so this unscaled divide cannot throw
			// for a non-terminating quotient.
			valor = valor.subtract(valor.multiply(new BigDecimal(percentual).divide(new BigDecimal(100))));
		} else {
			valor = valor.add(valor.multiply(new BigDecimal(percentual).divide(new BigDecimal(100))));
		}

		if (arrendondarCentavos) {
			valor = valor.setScale(0, ParametrosGerais.getArredondamentoPrecoExame());
		}

		return valor;
	}

	public static String preencheZero(int numero, int casas) {
		return preencheZero(String.valueOf(numero), casas);
	}

	/**
	 * Left-pads with zeros up to casas: ("7", 3) gives "007". Longer text is returned unchanged
	 * and never cut.
	 */
	public static String preencheZero(String texto, int casas) {
		String retorno = new String(texto);

		if (texto.length() > casas) {
			return texto;
		}

		for (int i = 1; i <= (casas - texto.length()); i++) {
			retorno = "0" + retorno;
		}

		return retorno;
	}

	/**
	 * Builds an SQL-style list: ["1", "2"] gives "(1, 2) ", with a trailing space. Null or empty
	 * gives "".
	 */
	public static String montaLista(ArrayList<String> listaObjetos) {
		StringBuilder stringResult = new StringBuilder();

		if (listaObjetos != null && listaObjetos.size() > 0) {

			stringResult.append("(");

			for (int i = 0; i < listaObjetos.size(); i++) {
				if (i < listaObjetos.size() - 1) {
					stringResult.append(listaObjetos.get(i)).append(", ");
				} else {
					stringResult.append(listaObjetos.get(i)).append(") ");
				}
			}
		}

		return stringResult.toString();
	}

	/**
	 * Padding counts casas minus the length of texto, whatever the length of caracter, so an
	 * "&nbsp;" result is longer than casas.
	 */
	public static String preencheVazio(String texto, String caracter, int casas, int lado) {
		String retorno = new String(texto);

		if (texto.length() > casas) {
			return texto;
		}

		for (int i = 1; i <= (casas - texto.length()); i++) {
			if (lado == ESQUERDA) {
				retorno = caracter + retorno;
			} else {
				retorno = retorno + caracter;
			}
		}

		return retorno;
	}

	public static String preencheVazio(String texto, int casas, int lado) {
		return preencheVazio(texto, " ", casas, lado);
	}

	public static String preencheVazioHtml(String texto, int casas, int lado) {
		return preencheVazio(texto, "&nbsp;", casas, lado);
	}

	/**
	 * Grouping and decimal symbols come from the default locale, so the same pattern may produce
	 * "1,234.50" or "1.234,50".
	 */
	public static String formataDecimal(String modelo, double valor) {
		DecimalFormat meuFormato = new DecimalFormat(modelo);

		return meuFormato.format(valor);
	}

	public static String formataDecimal(String modelo, int valor) {
		return formataDecimal(modelo, (double) valor);
	}

	public static String formataDecimal(double valor) {
		return formataDecimal("###,##0.00", valor);
	}

	public static String formataDecimal(int valor) {
		return formataDecimal("###,##0.00", (double) valor);
	}

	/**
	 * The pattern allows at most precisaoCasas decimals and the minimum forces exactly that many.
	 * With 0, preencheZero(0, 0) returns "0", so the pattern still ends in ".0" and up to one
	 * decimal may show. Rounding follows the exam-price rounding mode.
	 */
	public static String formataDecimal(double valor, int precisaoCasas) {
		DecimalFormat meuFormato = new DecimalFormat("###,##0." + preencheZero(0, precisaoCasas));

		meuFormato.setMinimumFractionDigits(precisaoCasas);
		meuFormato.setRoundingMode(ParametrosGerais.getArredondamentoPrecoExame());
		return meuFormato.format(valor);
	}

	/**
	 * The value arrives as a string in Java number syntax, with a dot as the decimal point;
	 * anything parseDouble rejects throws NumberFormatException.
	 */
	public static String formataDecimal(String valor, int precisaoCasas, RoundingMode arredondamento) {
		DecimalFormat meuFormato = new DecimalFormat("###,##0." + preencheZero(0, precisaoCasas));

		meuFormato.setMinimumFractionDigits(precisaoCasas);
		meuFormato.setRoundingMode(arredondamento);

		return meuFormato.format(Double.parseDouble(valor));
	}

	/**
	 * Normalises a user number to Java syntax. When a dot and a comma both appear after the first
	 * character, dots are read as grouping and the comma as the decimal mark: "1.234,56" becomes
	 * "1234.56". Otherwise commas become dots: "12,5" becomes "12.5".
	 */
	public static String limpaDecimal(String texto) {
		if (texto == null) {
			return null;
		}

		String retorno;

		if (texto.indexOf(".") > 0 && texto.indexOf(",") > 0) {
			retorno = texto.replaceAll("\\.", "").replaceAll(",", ".");
		} else {
			retorno = texto.replaceAll(",", ".");
		}

		// Text with nothing but separators or spaces, or anything parseDouble rejects, is reported
		// as "0" rather than an error.
		if (!textoVazio(retorno.replaceAll("\\,", "").replaceAll("\\.", ""))) {
			try {
				Double.parseDouble(retorno);
				return retorno;
			} catch (Exception e) {
				return "0";
			}
		} else {
			return "0";
		}
	}

	/**
	 * Same normalisation as limpaDecimal without the parse check, so an invalid input comes back
	 * unchanged in form. isNumeric relies on this to let parseDouble decide.
	 */
	public static String limpaDecimalValidarNumeric(String texto) {
		if (texto == null) {
			return null;
		}

		if (texto.indexOf(".") > 0 && texto.indexOf(",") > 0) {
			return texto.replaceAll("\\.", "").replaceAll(",", ".");
		} else {
			return texto.replaceAll(",", ".");
		}
	}

	/**
	 * Euclid's algorithm by recursion: mdc(12, 18) → mdc(18, 12) → mdc(12, 6) → mdc(6, 0) = 6.
	 */
	public static int mdc(int a, int b) {
		if (b == 0) {
			return a;
		} else {
			return mdc(b, a % b);
		}
	}

	public static String limpaDecimal(Double valor) {
		return limpaDecimal(String.valueOf(valor));
	}

	/**
	 * Drops everything from the first "%" on, when it is not the first character, then normalises:
	 * "15,5%" becomes "15.5".
	 */
	public static String limpaPercentual(String texto) {
		String temp = texto;

		if (texto.indexOf("%") > 0) {
			temp = texto.substring(0, texto.indexOf("%"));
		}

		return limpaDecimal(temp);
	}

	public static String formataHora(Date hora, boolean showSeconds) {
		if (null == hora)
			return "";

		String formato = "HH:mm";
		if (showSeconds)
			formato = "HH:mm:ss";

		SimpleDateFormat meuFormato = new SimpleDateFormat(formato);

		return meuFormato.format(hora);
	}

	/**
	 * TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a misspelt timezone
	 * formats in GMT rather than failing.
	 */
	public static String formataHora(Date hora, String timezone, boolean showSeconds) {
		if (null == hora)
			return "";

		String formato = "HH:mm";
		if (showSeconds)
			formato = "HH:mm:ss";

		SimpleDateFormat meuFormato = new SimpleDateFormat(formato);

		meuFormato.setTimeZone(TimeZone.getTimeZone(timezone));
		return meuFormato.format(hora);
	}

	/**
	 * Requires word characters or hyphens, optionally in dot-separated parts, then "@", one or
	 * more dot-terminated domain labels, and a final run of 2 to 7 ASCII letters.
	 */
	public static boolean validaEmail(String email) {
		if (email.matches("^[\\w-]+(\\.[\\w-]+)*@([\\w-]+\\.)+[a-zA-Z]{2,7}$"))
			return true;
		else
			return false;
	}

	/**
	 * Sample standard deviation, computed as sqrt((Σx² − (Σx)²/n)/(n−1)). For [2, 4], that is
	 * sqrt((20 − 18)/1) ≈ 1.414. One value gives 0, and an empty list gives NaN. Each square is
	 * taken in double before being added.
	 */
	public static double desvioPadrao(List<Double> valores) {
		if (valores.size() == 1) {
			return 0;
		}

		double somatorio = 0;
		double somaValores = 0;

		for (int i = 0; i < valores.size(); i++) {
			somatorio += valores.get(i) * valores.get(i);
			somaValores += valores.get(i);
		}

		somaValores *= somaValores;

		somaValores /= valores.size();

		return Math.sqrt((somatorio - somaValores) / (valores.size() - 1));
	}

	public static String formataData(String modelo, Date data) {
		if (data == null) {
			return "";
		}

		SimpleDateFormat meuFormato = new SimpleDateFormat(modelo);

		return meuFormato.format(data);

	}

	/**
	 * Inserts a hyphen after the fifth character: "12345678" gives "12345-678". Input shorter than
	 * five characters throws StringIndexOutOfBoundsException.
	 */
	public static String formataCepPadrao(String cep) {
		StringBuffer sb = new StringBuffer(cep);

		sb.insert(5, "-");

		return sb.toString();
	}

	public static String formataData(Date data) {
		if (data == null) {
			return "";
		}

		return formataData("dd/MM/yyyy", data);
	}

	public static String formataDataReduzida(Date data) {
		if (data == null) {
			return "";
		}

		return formataData("MM/yy", data);
	}

	/**
	 * Calendar months start at 0, hence the +1. Milliseconds and time zone are left undefined, so
	 * the XML value carries no offset.
	 */
	public static XMLGregorianCalendar converterDataEmXMLGregorianCalendar(Date data)
			throws DatatypeConfigurationException {

		GregorianCalendar cal = new GregorianCalendar();

		cal.setTime(data);

		return DatatypeFactory.newInstance()
				.newXMLGregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE),
						cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND),
						DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED);

	}

	/**
	 * Joda counts whole days between the local dates; the result is negative when dataFinal is
	 * earlier. Text that does not fit "dd/MM/yyyy" makes Joda throw IllegalArgumentException.
	 */
	public static int diasPorPeriodo(String dataInicial, String dataFinal) {

		DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM/yyyy");
		DateTime dtInicial = formatter.parseDateTime(dataInicial);
		DateTime dtFinal = formatter.parseDateTime(dataFinal);

		return Days.daysBetween(dtInicial.toLocalDate(), dtFinal.toLocalDate()).getDays();

	}

	public static String formataData(String padrao, String data) {
		return formataData(padrao, stringToDate(data));
	}

	/**
	 * Parses and re-formats with the same pattern, which normalises the text, for example padding
	 * a single-digit day. A parse failure is logged and "" is returned.
	 */
	public static String formataDataHora(String padrao, String data) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(padrao);
			return sdf.format(sdf.parse(data));

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "formataDataHora");
		}

		return "";
	}

	/**
	 * Converts "yyyy-MM-dd HH:mm" to "dd/MM/yyyy HH:mm". Blank input or the literal text "null"
	 * gives "", and a parse failure prints the stack trace and also gives "".
	 */
	public static String formataDataEHora(String data) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		SimpleDateFormat sdfAux = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		String dataFormatada = "";
		try {
			if (!textoVazio(data) && !data.equalsIgnoreCase("null")) {
				dataFormatada = sdf.format(sdfAux.parse(data));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dataFormatada;
	}

	/**
	 * Same as formataDataEHora, with seconds on both sides.
	 */
	public static String formataDataEHoraESegundo(String data) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		SimpleDateFormat sdfAux = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String dataFormatada = "";
		try {
			if (!textoVazio(data) && !data.equalsIgnoreCase("null")) {
				dataFormatada = sdf.format(sdfAux.parse(data));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dataFormatada;
	}

	/**
	 * Reverse of formataDataEHoraESegundo: display form "dd/MM/yyyy HH:mm:ss" in, "yyyy-MM-dd
	 * HH:mm:ss" out.
	 */
	public static String formataDataEHoraESegundoDB(String data) {
		SimpleDateFormat sdfAux = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String dataFormatada = "";
		try {
			if (!textoVazio(data) && !data.equalsIgnoreCase("null")) {
				dataFormatada = sdf.format(sdfAux.parse(data));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dataFormatada;
	}

	/**
	 * Reads the display form "dd/MM/yyyy HH:mm" and writes it with slashes in year-first order.
	 */
	public static String formatDataEHora(String data) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		SimpleDateFormat sdfAux = new SimpleDateFormat("yyyy/MM/dd HH:mm");

		String dataFormatada = "";
		try {
			if (!textoVazio(data) && !data.equalsIgnoreCase("null")) {
				dataFormatada = sdfAux.format(sdf.parse(data));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dataFormatada;
	}

	/**
	 * Input and output patterns are identical, so this only re-parses and re-formats "yyyy-MM-dd
	 * HH:mm" text.
	 */
	public static String formatDataHora(String data) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdfAux = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		String dataFormatada = "";
		try {
			if (!textoVazio(data) && !data.equalsIgnoreCase("null")) {
				dataFormatada = sdf.format(sdfAux.parse(data));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dataFormatada;
	}

	public static String formataDataHora(String data) {
		return formataDataHora("dd/MM/yyyy HH:mm", data);
	}

	/**
	 * Parses the server's date-time string from Cliente. On a parse failure stringToDate logs it
	 * and falls back to the local current time.
	 */
	public static Date getDataHoraServidor() {
		return stringToDate("dd/MM/yyyy HH:mm:ss", Cliente.getInstancia().getDataHoraServidor());
	}

	public static Date getDataServidor() {
		return stringToDate("dd/MM/yyyy", Cliente.getInstancia().getDataServidor());
	}

	public static Date getHoraServidor() {
		return stringToDate("HH:mm:ss", Cliente.getInstancia().getHoraServidor());
	}

	/**
	 * Parse errors propagate to the caller here, while getData logs them and returns null.
	 */
	public static Date getDataComException(String masc, String data) throws Exception {
		Date date = null;

		date = new SimpleDateFormat(masc).parse(data);

		return date;
	}

	public static Date getData(String masc, String data) {
		Date date = null;

		try {
			date = new SimpleDateFormat(masc).parse(data);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "getData");
		}

		return date;
	}

	public static Date getDataSemErrorLogger(String masc, String data) throws ParseException {
		Date date = null;

		date = new SimpleDateFormat(masc).parse(data);

		return date;
	}

	/**
	 * Never returns null: a failed parse is logged and replaced by the current time, so callers
	 * cannot tell bad input from "now" without checking it first.
	 */
	public static Date stringToDate(String formato, String data) {
		try {
			return new SimpleDateFormat(formato).parse(data);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "stringToDate");
		}

		return new Date();
	}

	/**
	 * Fixed "dd/MM/yyyy" variant with the same logging and current-time fallback.
	 */
	public static Date stringToDate(String texto) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		try {
			return sdf.parse(texto);
		} catch (ParseException ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "stringToDate " + texto);
		}

		return new Date();
	}

	public static String booleanToString(boolean selecionado) {
		return (selecionado ? "true" : "false");
	}

	/**
	 * Dashes are turned into slashes before parsing, so "yyyy-MM-dd HH:mm:ss" and "yyyy/MM/dd
	 * HH:mm:ss" are both accepted.
	 */
	public static Date timestampToDate(String texto) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		try {
			return sdf.parse(texto.replace('-', '/'));
		} catch (ParseException ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "timestampToDate");
		}

		return new Date();
	}

	/**
	 * Reads a year-first string by position: characters 0–4 are the year, 5–7 the month and 8–10
	 * the day. They are rearranged to "dd/MM/yyyy", so any time part is dropped. The string must
	 * have at least ten characters. An invalid or null value gives the current time.
	 */
	public static Date pgDatetoDate(String texto) {
		Date retorno;

		if (texto != null) {
			String data = texto.substring(8, 10) + "/" + texto.substring(5, 7) + "/" + texto.substring(0, 4);
			if (verificaData(data)) {
				retorno = stringToDate(data);
			} else {
				retorno = new Date();
			}
		} else {
			retorno = new Date();
		}

		return retorno;
	}

	public static boolean verificaTimestamp(String texto) {
		return verificaTimestamp("dd/MM/yyyy HH:mm", texto);
	}

	/**
	 * Non-lenient parsing rejects out-of-range fields such as a day of 32. parse(String) reads
	 * from the start and does not require the whole text to be consumed.
	 */
	public static boolean verificaTimestamp(String formato, String texto) {
		if (texto == null) {
			return false;
		}

		SimpleDateFormat sdf = new SimpleDateFormat(formato);

		try {
			sdf.setLenient(false);
			sdf.parse(texto);
			return true;
		} catch (ParseException ex) {
			return false;
		}
	}

	/**
	 * Only the shape is checked: four dot-separated groups of one to three digits, so each group
	 * may be anything from 0 to 999.
	 */
	public static boolean validaIP(String ip) {
		Pattern ptn = Pattern.compile("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");
		Matcher match = ptn.matcher(ip);

		return match.find();
	}

	public static boolean verificaData(String texto) {
		return verificaData("dd/MM/yyyy", texto);
	}
	
	public static boolean verificaDataAtual(String texto) {
		return verificaDataAtual("dd/MM/yyyy", texto);
	}

	public static boolean verificaDiaMes(String texto) {
		return verificaData("dd/MM", texto);
	}

	public static boolean verificaDataReduzida(String texto) {
		return verificaData("MM/yy", texto);
	}

	public static boolean verificaDataHora(String dataHora) {

		return verificaData("dd/MM/yyyy HH:mm", dataHora);
	}

	/**
	 * Strict parse, plus a lower bound: dates before the fixed base date built from the literal
	 * here are rejected. Patterns without a year parse into a year after that base, so they pass
	 * the bound.
	 */
	public static boolean verificaData(String formato, String texto) {
		if (texto == null) {
			return false;
		}

		Date DATA_BASE = Funcoes.stringToDate("01/01/1900");
		SimpleDateFormat sdf = new SimpleDateFormat(formato);

		try {
			sdf.setLenient(false);
			Date d = sdf.parse(texto);
			return !d.before(DATA_BASE);
		} catch (ParseException ex) {
			return false;
		}
	}
	
	/**
	 * Like verificaData, but the lower bound is the server's current date. Any exception,
	 * including one from fetching that date, gives false.
	 */
	public static boolean verificaDataAtual(String formato, String texto) {
	    if (texto == null) {
            return false;
	    }
	    
		Date DATA_BASE = getDataServidor();
		SimpleDateFormat sdf = new SimpleDateFormat(formato);

		try {
			sdf.setLenient(false);
			Date d = sdf.parse(texto);
			return !d.before(DATA_BASE);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Strict "HH:mm": an hour of 24 or a minute of 60 is rejected. Null gives false.
	 */
	public static boolean verificaHora(String texto) {
		if (texto == null) {
			return false;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

		sdf.setLenient(false);

		try {
			sdf.parse(texto);
			return true;
		} catch (ParseException ex) {
			return false;
		}
	}
	
	/**
	 * The configured value is passed through StringUtil.getValores, and only the first element of
	 * the result is split on commas. The filial must equal one entry, ignoring case. Blank filial
	 * or blank configuration gives false.
	 */
	public static Boolean verificaFiliaisIntegracao (String filial){
		if (textoVazio(filial)) {
			return false;
		}
		String filiais = ParametrosGerais.getFiliaisIntegracao();
		if (!textoVazio(filiais)) {
			String[] aux = StringUtil.getValores(filiais, "filiaisIntegracao");
			for (String fil : aux[0].split(",")) {
				if (fil.equalsIgnoreCase(filial)) {
					return true;
				}
			}
		}
		return false;
		
	}

	/**
	 * Whole-string match of two digits, a colon and a minute from 00 to 59. The first alternative
	 * already takes any two digits, so the hour part ranges from 00 to 99. A null intervalo throws
	 * NullPointerException.
	 */
	public static boolean verificaIntervaloHora(String intervalo) {
		return intervalo.matches("([0-9]\\d|2[0-9]):[0-5]\\d");
	}

	public static int mensagem(Component componente, String texto, int tipoMensagem) {
		return mensagem(componente, texto, tipoMensagem, false);
	}

	/**
	 * Each message type is forwarded to TDialog with the matching JOptionPane constant. For
	 * questions, focoBotaoSim picks YES_OPTION or NO_OPTION as the default button.
	 */
	public static int mensagem(Component componente, String texto, int tipoMensagem, boolean focoBotaoSim) {
		TDialog dialog = new TDialog();

		switch (tipoMensagem) {
			case MENSAGEM_ERRO :
				return dialog.showMessage(componente, texto, JOptionPane.ERROR_MESSAGE);
			case MENSAGEM_AVISO :
				return dialog.showMessage(componente, texto, JOptionPane.WARNING_MESSAGE);
			case MENSAGEM_COMUM :
				return dialog.showMessage(componente, texto, JOptionPane.PLAIN_MESSAGE);
			case MENSAGEM_PERGUNTA :
				return dialog.showMessage(componente, texto, JOptionPane.QUESTION_MESSAGE,
						(focoBotaoSim ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION));
			case MENSAGEM_INFORMACAO :
				return dialog.showMessage(componente, texto, JOptionPane.INFORMATION_MESSAGE);
			case MENSAGEM_PERGUNTA_LISTA_MATERIAIS :
				// The option argument is the sum OK_OPTION + NO_OPTION + CANCEL_OPTION, that is 0
				// + 1 + 2 = 3.
				return dialog.showMessage(componente, texto, JOptionPane.WARNING_MESSAGE,
						JOptionPane.OK_OPTION + JOptionPane.NO_OPTION + JOptionPane.CANCEL_OPTION);
		}

		return JOptionPane.OK_OPTION;
	}

	public static <T extends Window> int showErro(T formPai, String mensagem) {
		return new TDialog().showErro(formPai, "", mensagem);
	}

	public static <T extends Window> String showDigitacao(T formPai, String titulo, String mensagem,
			String valor_Predefinido) {
		TDialog dialog = new TDialog();
		
		return dialog.showDigitacao(formPai, titulo, mensagem, valor_Predefinido);
	}

	public static <T extends Window> int showPerguntaOpcoes(T formPai, String mensagem, String[] opcoes, char[] mnemonicos) {
		return new TDialog().showPerguntaOpcoes(formPai, mensagem, opcoes, mnemonicos);
	}

	public static <T extends Window> int showPerguntaOpcoes(T formPai, String titulo, String mensagem, String[] opcoes,
			char[] mnemonicos, int icone) {
		return new TDialog().showPerguntaOpcoes(formPai, titulo, mensagem, opcoes, mnemonicos, icone);
	}

	public static <T extends Window> int showPerguntaOpcoes(T formPai, String mensagem, String[] opcoes) {
		return new TDialog().showPerguntaOpcoes(formPai, mensagem, opcoes);
	}

	public static <T extends Window> int showAlertaOK(T formPai, String mensagem) {
		return new TDialog().showAlertaOK(formPai, mensagem);
	}

	public static <T extends Window> int showAlertaOK(T formPai, String titulo, String mensagem) {
		return new TDialog().showAlertaOK(formPai, titulo, mensagem);
	}

	public static <T extends Window> int showInfoOK(T formPai, String titulo, String mensagem) {
		return new TDialog().showInfo(formPai, titulo, mensagem);
	}

	public static <T extends Window> int showPerguntaSimNao(T formPai, String titulo, String mensagem) {
		return new TDialog().showPerguntaSimNao(formPai, titulo, mensagem, TDialog.PADRAO_SIM);
	}

	/**
	 * Accepts either decimal mark, since the text is normalised first. Null makes parseDouble
	 * throw NullPointerException, which is caught, so null gives false.
	 */
	public static boolean isNumeric(String valor) {
		try {
			Double.parseDouble(limpaDecimalValidarNumeric(valor));
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public static void criaBarraDescricao(JPanel painelPrincipal, String textoFormulario, String textoDescricao,
			String pathIcone) {
		criaBarraDescricao(painelPrincipal, textoFormulario, textoDescricao, pathIcone, null);
	}

	/**
	 * Builds a header bar and adds it at BorderLayout.NORTH of painelPrincipal, so that panel must
	 * use BorderLayout. The icon sits west, the optional photo east, and the title above the
	 * description in the centre, with an orange 2-pixel bottom border. Icon and photo are sized
	 * 90×80.
	 */
	public static void criaBarraDescricao(JPanel painelPrincipal, String textoFormulario, String textoDescricao,
			String pathIcone, JLabel labelFoto) {

		JLabel labelFormulario = new JLabel(textoFormulario);
		JLabel labelDescricao = new JLabel(textoDescricao);
		JLabel labelIcone = new JLabel("");

		if (pathIcone != null) {
			ImageIcon icone = ImagemUtils.carregaImagemEvtevex(pathIcone);
			labelIcone.setIcon(icone);
			labelIcone.revalidate();
		}

		labelIcone.setPreferredSize(new Dimension(90, 80));
		labelIcone.setHorizontalAlignment(SwingConstants.CENTER);

		if (labelFoto != null) {
			labelFoto.setPreferredSize(new Dimension(90, 80));
			labelFoto.setHorizontalAlignment(SwingConstants.CENTER);
		}

		JPanel painelTopo = new JPanel(new BorderLayout());
		JPanel painelTopoCentro = new JPanel(new BorderLayout());

		painelTopo.add(painelTopoCentro, BorderLayout.CENTER);
		painelTopo.add(labelIcone, BorderLayout.WEST);

		if (labelFoto != null) {
			painelTopo.add(labelFoto, BorderLayout.EAST);
		}

		JPanel p = ComponenteFactory.novoJPanelBorderLayout(new EmptyBorder(20, 0, 3, 5), labelFormulario, null, null,
				null, null);

		p.setBackground(Color.WHITE);
		painelTopoCentro.add(p, BorderLayout.NORTH);

		p = ComponenteFactory.novoJPanelBorderLayout(null, labelDescricao, null, null, null);

		p.setBackground(Color.WHITE);
		painelTopoCentro.add(p, BorderLayout.CENTER);

		painelTopo.setBackground(Color.WHITE);
		painelTopo.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, new Color(255, 170, 0)));

		painelTopoCentro.setBackground(Color.BLUE);
		painelTopo.setPreferredSize(new Dimension(100, 80));

		labelDescricao.setFont(new Font("Arial", Font.PLAIN, 10));
		labelFormulario.setFont(new Font("Arial", Font.BOLD, 22));

		painelTopo.setFocusable(false);
		painelPrincipal.add(painelTopo, BorderLayout.NORTH);
	}
	
	/**
	 * Same header as criaBarraDescricao, but any panel can take the east slot instead of a photo
	 * label.
	 */
	public static void criaBarraDescricaoPainelAdicional(JPanel painelPrincipal, String textoFormulario, String textoDescricao,
			String pathIcone, JPanel panelAdicional) {

		JLabel labelFormulario = new JLabel(textoFormulario);
		JLabel labelDescricao = new JLabel(textoDescricao);
		JLabel labelIcone = new JLabel("");

		if (pathIcone != null) {
			ImageIcon icone = ImagemUtils.carregaImagemEvtevex(pathIcone);
			labelIcone.setIcon(icone);
			labelIcone.revalidate();
		}

		labelIcone.setPreferredSize(new Dimension(90, 80));
		labelIcone.setHorizontalAlignment(SwingConstants.CENTER);


		JPanel painelTopo = new JPanel(new BorderLayout());
		JPanel painelTopoCentro = new JPanel(new BorderLayout());

		painelTopo.add(painelTopoCentro, BorderLayout.CENTER);
		painelTopo.add(labelIcone, BorderLayout.WEST);

		if (panelAdicional != null) {
			painelTopo.add(panelAdicional, BorderLayout.EAST);
		}

		JPanel p = ComponenteFactory.novoJPanelBorderLayout(new EmptyBorder(20, 0, 3, 5), labelFormulario, null, null,
				null, null);

		p.setBackground(Color.WHITE);
		painelTopoCentro.add(p, BorderLayout.NORTH);

		p = ComponenteFactory.novoJPanelBorderLayout(null, labelDescricao, null, null, null);

		p.setBackground(Color.WHITE);
		painelTopoCentro.add(p, BorderLayout.CENTER);

		painelTopo.setBackground(Color.WHITE);
		painelTopo.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, new Color(255, 170, 0)));

		painelTopoCentro.setBackground(Color.BLUE);
		painelTopo.setPreferredSize(new Dimension(100, 80));

		labelDescricao.setFont(new Font("Arial", Font.PLAIN, 10));
		labelFormulario.setFont(new Font("Arial", Font.BOLD, 22));

		painelTopo.setFocusable(false);
		painelPrincipal.add(painelTopo, BorderLayout.NORTH);
	}

	public static void habilita(JPanel painel, int status) {
		habilita(painel, status, false, null);
	}

	/**
	 * Walks the panel recursively and skips labels. A component is enabled only when status is 2
	 * or 3 and isNaoAlterar is false; every other status disables it.
	 */
	public static void habilita(JPanel painel, int status, boolean isNaoAlterar, Component compIgnorado) {
		if (painel.getComponentCount() > 0) {
			for (int i = 0; i < painel.getComponentCount(); i++) {
				if (!(painel.getComponent(i) instanceof JLabel)) {
					if (painel.getComponent(i) instanceof JPanel) {
						habilita((JPanel) painel.getComponent(i), status, isNaoAlterar, compIgnorado);
					} else if (painel.getComponent(i) instanceof JScrollPane) {
						// For a scroll pane only the viewport's direct children change. Panels
						// inside a viewport are not walked, and compIgnorado is not checked there.
						for (int j = 0; j < ((JScrollPane) painel.getComponent(i)).getViewport()
								.getComponentCount(); j++) {
							((JScrollPane) painel.getComponent(i)).getViewport().getComponent(j)
									.setEnabled(((status == 3)
											|| (status == 2)) && !isNaoAlterar);
						}
					} else if ((compIgnorado == null) || !painel.getComponent(i).equals(compIgnorado)) {
						// compIgnorado is compared with equals, and only among direct non-panel,
						// non-scroll components at each level.
						painel.getComponent(i)
								.setEnabled(((status == 3)
										|| (status == 2)) && !isNaoAlterar);
					}
				}
			}
		}
	}

	/**
	 * Resets only the panel's direct children; unlike habilita, nested panels are not visited.
	 */
	public static void limpa(JPanel painel) {
		if (painel.getComponentCount() > 0) {
			for (int i = 0; i < painel.getComponentCount(); i++) {
				if (!(painel.getComponent(i) instanceof JLabel)) {
					// TTextField is tested before JTextField, so its own clear() runs instead of a
					// plain setText("").
					if (painel.getComponent(i) instanceof TTextField) {
						((TTextField) painel.getComponent(i)).clear();
					} else if (painel.getComponent(i) instanceof JTextField) {
						((JTextField) painel.getComponent(i)).setText("");
					} else if (painel.getComponent(i) instanceof JScrollPane) {
						// Only the first viewport child is looked at. An empty viewport makes
						// getComponent(0) throw, and a table is cleared only when its model is a
						// ModeloGridTable.
						if (((JScrollPane) painel.getComponent(i)).getViewport().getComponent(0) instanceof JTextArea) {
							((JTextArea) ((JScrollPane) painel.getComponent(i)).getViewport().getComponent(0))
									.setText("");
						} else if (((JScrollPane) painel.getComponent(i)).getViewport().getComponent(0) instanceof JTable
								&& ((JTable) ((JScrollPane) painel.getComponent(i)).getViewport().getComponent(0))
										.getModel() instanceof ModeloGridTable) {
							((ModeloGridTable) ((JTable) ((JScrollPane) painel.getComponent(i)).getViewport()
									.getComponent(0)).getModel()).clear();
						}
					} else if (painel.getComponent(i) instanceof JCheckBox) {
						((JCheckBox) painel.getComponent(i)).setSelected(false);
					} else if (painel.getComponent(i) instanceof JComboBox) {
						// Combo boxes go back to their first item; empty combos are left alone.
						if (((JComboBox) painel.getComponent(i)).getItemCount() > 0) {
							((JComboBox) painel.getComponent(i)).setSelectedIndex(0);
						}
					}
				}
			}
		}
	}

	public static String calculaIdade(String dataNascimento) {
		return calculaIdade(dataNascimento, formataData(new Date()), true);
	}

	public static String calculaIdade(String dataNascimento, boolean mostraAnoMes) {
		return calculaIdade(dataNascimento, formataData(new Date()), mostraAnoMes);
	}

	public static String calculaIdade(String dataNascimento, String dataBase) {
		return calculaIdade(dataNascimento, dataBase, true);
	}

	/**
	 * Returns the largest non-zero unit: years, otherwise months, otherwise days. An invalid date,
	 * or a birth date after the base date, gives "0" years. Days come from daysBetween, so they
	 * are whole 24-hour periods, truncated.
	 */
	public static String calculaIdade(String dataNascimento, String dataBase, boolean mostraAnoMes) {
		if (dataNascimento == null || textoVazio(dataNascimento) || !verificaData(dataNascimento)
				|| !verificaData(dataBase)
				|| (stringToDate(dataNascimento).compareTo(stringToDate(dataBase)) > 0)) {
			return "0" + (mostraAnoMes ? " ano(s)" : "");
		}

		int difano = yearsBetween(stringToDate(dataNascimento), stringToDate(dataBase));
		int difmes = monthBetween(stringToDate(dataNascimento), stringToDate(dataBase));
		int difdia = daysBetween(stringToDate(dataNascimento), stringToDate(dataBase));

		if (difano > 0) {
			return String.valueOf(difano) + (mostraAnoMes ? " ano(s)" : "");
		} else if (difmes > 0) {
			return String.valueOf(difmes) + (mostraAnoMes ? " mes(es)" : "");
		} else {
			return String.valueOf(difdia) + (mostraAnoMes ? " dia(s)" : "");
		}
	}

	public static String calculaAnoMes(String dataNascimento) {
		return calculaAnoMes(dataNascimento, formataData(new Date()));
	}

	/**
	 * Returns the unit letter calculaIdade would use for the same dates: "A", "M" or "D". Invalid
	 * or reversed dates give "A".
	 */
	public static String calculaAnoMes(String dataNascimento, String dataBase) {
		if (dataNascimento == null || textoVazio(dataNascimento) || !verificaData(dataNascimento)
				|| !verificaData(dataBase)
				|| (stringToDate(dataNascimento).compareTo(stringToDate(dataBase)) > 0)) {
			return "A";
		}

		int difano = yearsBetween(stringToDate(dataNascimento), stringToDate(dataBase));
		int difmes = monthBetween(stringToDate(dataNascimento), stringToDate(dataBase));

		if (difano > 0) {
			return "A";
		} else if (difmes > 0) {
			return "M";
		} else {
			return "D";
		}
	}

	/**
	 * Brings both ends to approximate days, with a month as 30 and a year as 365, and reports
	 * whether the start is not greater than the end. For example, 11 M = 330 and 1 A = 365 gives
	 * true. tipoIni and tipoFim must be non-empty or substring throws, and any letter other than M
	 * or D counts as years.
	 */
	public static boolean checkIntervaloIdade(int idadeIni, int idadeFim, String tipoIni, String tipoFim) {
		int TIPO_ANO = 0;
		int TIPO_MES = 1;
		int TIPO_DIA = 2;

		int tipoI = TIPO_ANO;
		int tipoF = TIPO_ANO;

		int idadeI = 0;
		int idadeF = 0;

		boolean retorno = true;

		if (tipoIni.substring(0, 1).equalsIgnoreCase("M")) {
			tipoI = TIPO_MES;
		} else if (tipoIni.substring(0, 1).equalsIgnoreCase("D")) {
			tipoI = TIPO_DIA;
		}

		if (tipoFim.substring(0, 1).equalsIgnoreCase("M")) {
			tipoF = TIPO_MES;
		} else if (tipoFim.substring(0, 1).equalsIgnoreCase("D")) {
			tipoF = TIPO_DIA;
		}

		idadeI = (tipoI == TIPO_DIA ? idadeIni : (tipoI == TIPO_MES ? idadeIni * 30 : idadeIni * 365));
		idadeF = (tipoF == TIPO_DIA ? idadeFim : (tipoF == TIPO_MES ? idadeFim * 30 : idadeFim * 365));

		retorno = idadeI <= idadeF;

		return retorno;
	}

	/**
	 * Null, empty, or only whitespace.
	 */
	public static boolean textoVazio(String texto) {
		return texto == null || (texto.trim().length() <= 0);
	}

	public static boolean objectIsNull(Object obj) {
		return (obj == null);
	}

	/**
	 * Rejects null, blank, the word "null" in any case, any text containing "null" in lower case,
	 * and any brace, before requiring a number. For example, "{null}" and "12}" both give false,
	 * while "123" gives true.
	 */
	public static boolean textoVazioNotNullIsNumberTubo(String texto) {
		if (texto == null) {
			return false;
		}

		if (texto != null && (texto.trim().length() <= 0)) {
			return false;
		}

		if (texto != null && (texto.trim().length() > 0) && texto.trim().equalsIgnoreCase("null")) {
			return false;
		}

		if (texto != null && (texto.trim().length() > 0) && texto.trim().equalsIgnoreCase("{null}")) {
			return false;
		}

		if (texto != null && (texto.trim().length() > 0) && texto.trim().contains("null")) {
			return false;
		}

		if (texto != null && (texto.trim().length() > 0) && texto.trim().contains("}")) {
			return false;
		}

		if (texto != null && (texto.trim().length() > 0) && texto.trim().contains("{")) {
			return false;
		}

		return isNumeric(texto);
	}

	/**
	 * True only for non-blank text without "null" that isNumeric rejects; "abc" gives true and
	 * "12,5" gives false.
	 */
	public static boolean textoVazioNotNullIsText(String texto) {
		if (texto == null) {
			return false;
		}

		if (texto != null && (texto.trim().length() <= 0)) {
			return false;
		}

		if (texto != null && (texto.trim().length() > 0) && texto.trim().equalsIgnoreCase("null")) {
			return false;
		}

		if (texto != null && (texto.trim().length() > 0) && texto.trim().equalsIgnoreCase("{null}")) {
			return false;
		}

		if (texto != null && (texto.trim().length() > 0) && texto.trim().contains("null")) {
			return false;
		}

		return !isNumeric(texto);
	}

	public static boolean textoVazio(JTextField t) {
		return textoVazio(t.getText());
	}

	/**
	 * Recurses through every container. TTextField and text areas backed by TTextAreaDocument are
	 * switched, and other text areas fall to the Container branch and are walked like any
	 * container.
	 */
	public static void defineUpperCase(Container c, boolean upper) {
		Component[] comp = c.getComponents();

		for (int i = 0; i < comp.length; i++) {
			if (comp[i] instanceof TTextField) {
				((TTextField) comp[i]).setUpperCase(upper);
			} else if (comp[i] instanceof JTextArea && ((JTextArea) comp[i]).getDocument() instanceof TTextAreaDocument) {
				((TTextAreaDocument) ((JTextArea) comp[i]).getDocument()).setUpperCase(upper);
			} else if (comp[i] instanceof Container) {
				defineUpperCase((Container) comp[i], upper);
			}
		}

	}

	/**
	 * The popup is placed from the button's bounds, which are in the button's parent's
	 * coordinates, so it lines up below the button when panelPai is that parent. An invalid field
	 * value starts the calendar on today.
	 */
	public static void mostraData(TTextField owner, JButton botao, JPanel panelPai, boolean focus) {
		JPopupMenu menu = new JPopupMenu();
		MostraCalendario calendario = new MostraCalendario(owner,
				verificaData((owner).getText()) ? (owner).getText() : formataData(new Date()), menu);
		menu.add(calendario);
		calendario.setDate(
				verificaData((owner).getText()) ? (owner).getText() : formataData(new Date()));
		menu.show(panelPai, botao.getX(), botao.getY() + botao.getHeight());
	}

	/**
	 * JPopupMenu.show does not block, so when the field already has text the current "HH:mm" is
	 * appended right away, with no separator, before the user picks anything.
	 */
	public static void mostraDataHora(TTextField owner, JButton botao, JPanel panelPai, boolean focus) {
		JPopupMenu menu = new JPopupMenu();

		MostraCalendario calendario = new MostraCalendario();
		calendario.montaCalendario(owner, verificaData((owner).getText()) ? (owner).getText() : formataData(new Date()),
				menu, true);
		menu.add(calendario);
		calendario.setDate(
				verificaData((owner).getText()) ? (owner).getText() : formataData(new Date()));
		menu.show(panelPai, botao.getX(), botao.getY() + botao.getHeight());

		if (!textoVazio(owner.getText())) {
			owner.setText(owner.getText() + "" + formataHora(new Date(), false));
		}
	}

	public static int daysBetween(Date data) {
		return daysBetween(data, new Date());
	}

	public static int yearsBetween(Date data) {
		return yearsBetween(data, new Date());
	}

	public static int monthBetween(Date data) {
		return monthBetween(data, new Date());
	}

	/**
	 * Moves to day 1, adds a month and steps back a day, which gives the last day of 28, 29, 30 or
	 * 31 without a month-length table. The time of day is kept.
	 */
	public static Date lastDayMonth(Date data) {
		Calendar auxCalendar = new GregorianCalendar();

		auxCalendar.setTime(data);
		auxCalendar.set(Calendar.DAY_OF_MONTH, 1);
		auxCalendar.add(Calendar.MONTH, +1);
		auxCalendar.add(Calendar.DAY_OF_MONTH, -1);

		return auxCalendar.getTime();
	}

	/**
	 * clear() before set() zeroes the time fields, so the result is midnight on the first of
	 * January.
	 */
	public static Date firstDayYear(Date data) {
		Calendar primeiroDia = new GregorianCalendar();
		Calendar auxData = new GregorianCalendar();

		auxData.setTime(data);
		primeiroDia.clear();
		primeiroDia.set(auxData.get(Calendar.YEAR), Calendar.JANUARY, 1);

		return primeiroDia.getTime();
	}

	/**
	 * The calendar is not cleared, so the result keeps the current time of day on the last day of
	 * December.
	 */
	public static Date lastDayYear(Date data) {
		Calendar ultimoDia = new GregorianCalendar();
		Calendar auxData = new GregorianCalendar();

		auxData.setTime(data);
		ultimoDia.set(auxData.get(Calendar.YEAR), Calendar.DECEMBER, 1);
		ultimoDia.setTime(lastDayMonth(ultimoDia.getTime()));

		return ultimoDia.getTime();
	}

	/**
	 * The first day is at midnight and the last keeps the current clock time. The truncated
	 * daysBetween gives 364 (365 in a leap year), and +1 makes 365 (366).
	 */
	public static int getQtdeDiasAno(Date data) {
		return daysBetween(firstDayYear(data), lastDayYear(data)) + 1;
	}

	/**
	 * Absolute difference in whole minutes; the long division truncates before Math.round sees the
	 * value. A null dataBase means now.
	 */
	public static int minutesBetween(Date data, Date dataBase) {
		Calendar atual = Calendar.getInstance();
		Calendar novo = new GregorianCalendar();

		novo.setTime(data);

		if (dataBase != null) {
			atual.setTime(dataBase);
		}

		long millisBetween = Math.abs(atual.getTime().getTime() - novo.getTime().getTime());

		millisBetween = Math.abs(novo.getTime().getTime() - atual.getTime().getTime());

		return Math.round(millisBetween / 60000);
	}

	/**
	 * Absolute difference in whole 24-hour periods, truncated, so 36 hours gives 1. The order of
	 * the arguments does not matter, and a null dataBase means now.
	 */
	public static int daysBetween(Date data, Date dataBase) {
		Calendar atual = Calendar.getInstance();
		Calendar novo = new GregorianCalendar();

		novo.setTime(data);

		if (dataBase != null) {
			atual.setTime(dataBase);
		}

		long millisBetween = Math.abs(atual.getTime().getTime() - novo.getTime().getTime());

		millisBetween = Math.abs(novo.getTime().getTime() - atual.getTime().getTime());

		return Math.round(millisBetween / 86400000);
	}

	/**
	 * Takes the year difference, adds it to data, and takes one away when dataBase is still
	 * earlier than that anniversary. Example: with a birthday later in the month than dataBase's
	 * day in the final year, 20 becomes 19.
	 */
	public static int yearsBetween(Date data, Date dataBase) {
		Calendar atual = Calendar.getInstance();
		Calendar novo = new GregorianCalendar();

		novo.setTime(data);

		if (dataBase != null) {
			atual.setTime(dataBase);
		}

		int dif = atual.get(Calendar.YEAR) - novo.get(Calendar.YEAR);

		novo.add(Calendar.YEAR, dif);

		if (atual.before(novo)) {
			dif--;
		}

		return dif;
	}

	/**
	 * When the months differ, only the month-of-year gap counts, wrapped by +12 when negative.
	 * When the months are equal, whole years × 12 are used instead. As in yearsBetween, one is
	 * taken away when adding dif to data passes dataBase, so day 20 of one month to day 10 two
	 * months on gives 1.
	 */
	public static int monthBetween(Date data, Date dataBase) {
		Calendar atual = Calendar.getInstance();
		Calendar novo = new GregorianCalendar();

		novo.setTime(data);

		if (dataBase != null) {
			atual.setTime(dataBase);
		}

		int dif = atual.get(Calendar.MONTH) - novo.get(Calendar.MONTH);

		if (atual.get(Calendar.MONTH) == novo.get(Calendar.MONTH)) {
			dif = (atual.get(Calendar.YEAR) - novo.get(Calendar.YEAR)) * 12;
		}

		if (dif < 0) {
			dif += 12;
		}

		novo.add(Calendar.MONTH, dif);

		if (atual.before(novo)) {
			dif--;
		}

		return dif;
	}

	/**
	 * Binds Enter on key release in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so it fires for
	 * any focused descendant of comp. Null is ignored.
	 */
	public static void montaEnter(JComponent comp) {
		if (comp != null) {
			comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
					.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "CHANGE_FOCUS");
			comp.getActionMap().put("CHANGE_FOCUS", acaoEnter);
		}
	}

	public static void montaEnter(JComponent... comp) {
		for (JComponent c : comp) {
			montaEnter(c);
		}
	}

	/**
	 * A null model gives an empty array rather than null.
	 */
	public static int[] getTamanhoColunas(TableColumnModel mod) {
		if (mod != null) {
			int[] cols = new int[mod.getColumnCount()];

			for (int i = 0; i < cols.length; i++) {
				cols[i] = mod.getColumn(i).getWidth();
			}

			return cols;
		} else {
			return new int[0];
		}
	}

	/**
	 * Widths are applied only when the counts match exactly. A column whose identifier contains
	 * "*" is removed, and i-- revisits the same index because the later columns shift left into
	 * it.
	 */
	public static void setTamanhoColunas(TableColumnModel mod, int[] cols) {
		if (mod != null && cols != null) {
			if (mod.getColumnCount() == cols.length) {
				for (int i = 0; i < mod.getColumnCount(); i++) {
					if (mod.getColumn(i).getIdentifier().toString().indexOf("*") >= 0) {
						mod.removeColumn(mod.getColumn(i--));
					} else {
						mod.getColumn(i).setPreferredWidth(cols[i]);
					}
				}
			}
		}
	}

	/**
	 * Case-insensitive match on the service name; null when no printer matches.
	 */
	public static PrintService localizarImpressora(String nomeImpressora) {
		for (int i = 0; i < impressoras.length; i++) {
			if (impressoras[i].getName().equalsIgnoreCase(nomeImpressora))
				return impressoras[i];
		}
		return null;
	}

	/**
	 * On Linux the raw bytes go to the print service with AUTOSENSE, leaving the format to the
	 * printer system. Elsewhere PDFBox loads the document and lays out its pages through a
	 * PrinterJob. The printer name must match an entry in impressoras.
	 */
	public static void imprimirPDF(byte[] byteDados, String impressora) throws Exception {
		if (isLinux()) {
			ByteArrayInputStream bais = new ByteArrayInputStream(byteDados);
			PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
			DocAttributeSet das = new HashDocAttributeSet();
			PrintService service = localizarImpressora(impressora);
			DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
			DocPrintJob job = service.createPrintJob();
			Doc doc = new SimpleDoc(bais, flavor, das);
			job.print(doc, pras);
		} else {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(localizarImpressora(impressora));
			PDDocument doc = PDDocument.load(new ByteArrayInputStream(byteDados));
			job.setPageable(new PDFPageable(doc));
			job.print();
		}
	}

	/**
	 * Order: the optional selection placeholder, then the default printer, then each other
	 * printer. When tamanhoStringRetorno is above 0, every name is cut to that length. A default
	 * print service is required, since its name is read unconditionally;
	 * temImpressoraPadraoConfigurada can be checked first.
	 */
	public static String[] getNomeImpressorasLocais(int tamanhoStringRetorno, boolean selecionarImpressora) {
		ArrayList<String> arr = new ArrayList<String>();
		PrintService impressoraPadrao = PrintServiceLookup.lookupDefaultPrintService();

		if (selecionarImpressora) {
			arr.add(SELECIONAR_IMPRESSORA);
		}

		String impPadrao = impressoraPadrao.getName();
		if (tamanhoStringRetorno > 0) {
			impPadrao = impPadrao.substring(0,
					(impPadrao.length() > tamanhoStringRetorno ? tamanhoStringRetorno : impPadrao.length()));
		}
		arr.add(impPadrao);

		for (int i = 0; i < impressoras.length; i++) {

			// The duplicate check compares full names, while entries already in the list may be
			// truncated; the default printer is excluded separately by its full name.
			if ((impressoras[i]) != null && arr.indexOf(impressoras[i].getName()) <= -1) {
				String imp = impressoras[i].getName();
				if (tamanhoStringRetorno > 0) {
					imp = imp.substring(0, (imp.length() > tamanhoStringRetorno ? tamanhoStringRetorno : imp.length()));
				}

				if (!impressoras[i].getName().equals(impressoraPadrao.getName())) {
					arr.add(imp);
				}
			}
		}

		return arr.toArray(new String[arr.size()]);
	}

	public static boolean temImpressoraPadraoConfigurada() {
		PrintService impressoraPadrao = PrintServiceLookup.lookupDefaultPrintService();

		return (null != impressoraPadrao);
	}

	public static String[] getNomeImpressorasLocais() {
		return getNomeImpressorasLocais(0, false);
	}

	public static String getImpressoraPadrao() {
		PrintService service = PrintServiceLookup.lookupDefaultPrintService();
		if (service != null)
			return service.getName();
		else
			return "";
	}

	public static void imagemPesquisa(JButton botao) {
		if (botao != null) {
			botao.setIcon(ImagemUtils.carregaImagemEvtevex("zoom.gif"));
		}
	}

	public static boolean hoje(String data) {
		if (data != null) {
			String d = formataData(stringToDate(data));
			return d.equals(formataData(new Date()));
		} else {
			return false;
		}
	}

	/**
	 * Returns the Date compareTo sign. If either value fails the strict check the result is 0, the
	 * same as equal dates.
	 */
	public static int comparaDataHora(String dataOrigem, String dataPesquisa, String formato) {
		if (verificaTimestamp(formato, dataOrigem) && verificaTimestamp(formato, dataPesquisa)) {
			Date d = stringToDate(formato, dataOrigem);

			return d.compareTo(stringToDate(formato, dataPesquisa));
		} else {
			return 0;
		}
	}

	/**
	 * Same rules as comparaDataHora for "dd/MM/yyyy", where invalid input also compares as 0.
	 */
	public static int comparaData(String dataOrigem, String dataPesquisa) {
		if (verificaData(dataOrigem) && verificaData(dataPesquisa)) {
			Date d = stringToDate(dataOrigem);

			return d.compareTo(stringToDate(dataPesquisa));
		} else {
			return 0;
		}
	}

	public static int comparaData(Date dataOrigem, Date dataPesquisa) {
		return dataOrigem.compareTo(dataPesquisa);
	}

	/**
	 * The result carries only the hour and minute, on the formatter's default date, so comparaHora
	 * compares times of day. Invalid text gives the current date-time.
	 */
	public static Date stringToTime(String hora) {
		if (verificaHora(hora)) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

			try {
				return sdf.parse(hora);
			} catch (ParseException ex) {
				return new Date();
			}
		} else {
			return new Date();
		}
	}

	public static int comparaHora(String horaOrigem, String horaPesquisa) {
		if (verificaHora(horaOrigem) && verificaHora(horaPesquisa)) {
			Date h1 = Funcoes.stringToTime(horaOrigem);
			Date h2 = Funcoes.stringToTime(horaPesquisa);

			return h1.compareTo(h2);
		} else {
			return 0;
		}
	}

	/**
	 * A random non-negative int is turned into exactly ten digits, by cutting or left-padding with
	 * zeros. The digits are then read as five pairs, each becoming either one character or the
	 * same two digits, so the result has 5 to 10 characters.
	 */
	public static String gerarSenhaWeb() {
		StringBuffer temp = new StringBuffer("");
		StringBuffer retorno = new StringBuffer("");

		Random random = new SecureRandom();
		temp.append(String.valueOf(Math.abs(random.nextInt())));

		if (temp.length() > 10) {
			temp.delete(10, temp.length());
		} else {
			while (temp.length() < 10) {
				temp.insert(0, "0");
			}
		}

		// cada par de dígitos que cai numa faixa de códigos de letra vira o caractere correspondente
		int numero;
		for (int i = 0; i < 10; i += 2) {
			if (Funcoes.isNumeric(temp.substring(i, i + 2))) {
				numero = Integer.parseInt(temp.substring(i, i + 2));

				// A pair is at most 99, so only 65–90 and 97–99 can be converted. The four values
				// listed with != are kept as digits.
				if (((numero != 76) && (numero != 108) && (numero != 79) && (numero != 111)
						&& (numero >= 65) && (numero <= 90)) || ((numero >= 97) && (numero <= 129))) {
					if ((numero >= 65) && (numero <= 90)) {
						retorno.append(String.valueOf((char) (numero + 32)));
					} else if ((numero >= 97) && (numero <= 129)) {
						retorno.append(String.valueOf((char) numero));
					}
				} else {
					retorno.append(temp.substring(i, i + 2));
				}
			} else {
				retorno.append(temp.substring(i, i + 2));
			}
		}

		return retorno.toString().toLowerCase();
	}

	/**
	 * Writes one line per stack frame: file, class.method and line number, into a file named by
	 * nomeArquivoErro.
	 */
	public static void geraLogErro(Exception e, String integracao) throws IOException, Exception {
		StringBuilder erroPilha = new StringBuilder();
		for (StackTraceElement st : e.getStackTrace()) {
			erroPilha.append(
					String.format("%s %s.%s(%s) ", st.getFileName(), st.getClassName(), st.getMethodName(), st.getLineNumber()))
					.append(("\n"));
		}
		StringUtil.escreverArquivoTexto(nomeArquivoErro(integracao), erroPilha.toString());
	}

	/**
	 * The parts are joined with no separator, so integracao must start with a path separator for
	 * the file to land inside the home folder and not beside it.
	 */
	public static String nomeArquivoErro(String integracao) {
		Date dt = new Date();
		StringBuilder nome = new StringBuilder();
		nome.append(System.getProperty("user.home"));
		nome.append(integracao);
		nome.append(Funcoes.formataData("yyyyMMdd_HHmmss", dt));
		nome.append(".log");
		return nome.toString();
	}

	/**
	 * Same digit-pair scheme as gerarSenhaWeb, but the digits are only padded, never cut. The loop
	 * reads pairs up to tamanho, so tamanho should be even and at most the digit count, or
	 * substring throws.
	 */
	public static String gerarSenha(int tamanho) {
		StringBuffer temp = new StringBuffer("");
		StringBuffer retorno = new StringBuffer("");

		Random random = new SecureRandom();
		temp.append(String.valueOf(Math.abs(random.nextInt())));

		while (temp.length() < tamanho) {
			temp.insert(0, "0");
		}

		// cada par de dígitos que cai numa faixa de códigos de letra vira o caractere correspondente
		int numero;
		for (int i = 0; i < tamanho; i += 2) {
			if (Funcoes.isNumeric(temp.substring(i, i + 2))) {
				numero = Integer.parseInt(temp.substring(i, i + 2));

				if (((numero != 76) && (numero != 108) && (numero != 79) && (numero != 111)
						&& (numero >= 65) && (numero <= 90)) || ((numero >= 97) && (numero <= 129))) {
					if ((numero >= 65) && (numero <= 90)) {
						retorno.append(String.valueOf((char) (numero + 32)));
					} else if ((numero >= 97) && (numero <= 129)) {
						retorno.append(String.valueOf((char) numero));
					}
				} else {
					retorno.append(temp.substring(i, i + 2));
				}
			} else {
				retorno.append(temp.substring(i, i + 2));
			}
		}

		return retorno.toString().toLowerCase();
	}

	public static String getDataHora() {
		Date d = new Date();

		return Funcoes.formataData(d) + " " + Funcoes.formataHora(d, false);
	}

	/**
	 * Local clock plus the stored offset. Example: if the server was 90 s ahead when
	 * atualizaDataHoraComServidor ran, 90000 ms are added.
	 */
	public static Date getDataHoraAtual() {
		return new Date(new Date().getTime() + millisDiferecaDataHoraServidor);
	}

	/**
	 * The offset also absorbs the time the server request takes, since the local time is read
	 * after the reply has been parsed.
	 */
	public static void atualizaDataHoraComServidor() {
		millisDiferecaDataHoraServidor = Funcoes.getDataHoraServidor().getTime() - new Date().getTime();
	}

	/**
	 * Builds "#." plus casas zeros, a pattern with no grouping, formats with DecimalFormat's
	 * default half-even rounding, and normalises a locale comma back to a dot before parsing.
	 * Example: 3.14159 with 2 places gives "3.14" or "3,14", then 3.14.
	 */
	public static double arredondar(double valor, int casas) {
		StringBuffer c = new StringBuffer("#.");

		for (int i = 0; i < casas; i++) {
			c.append("0");
		}

		String value = Funcoes.formataDecimal(c.toString(), valor);

		return Double.parseDouble(Funcoes.limpaDecimal(value));
	}

	/**
	 * new BigDecimal(double) keeps the double's exact binary value, so setScale rounds that value
	 * with the configured places and mode.
	 */
	public static double arredondarParametrizado(double valor) {
		BigDecimal aux = new BigDecimal(valor);
		aux = aux.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
		return aux.doubleValue();
	}

	public static String getPortaImpressora() {
		String os = System.getProperty("os.name").toLowerCase();

		if (os.toLowerCase().indexOf("linux") > -1) {
			return "/dev/lp0";
		}

		return "lpt1";
	}

	public static boolean isLinux() {
		String os = System.getProperty("os.name").toLowerCase();

		return (os.toLowerCase().indexOf("linux") > -1);
	}

	/**
	 * Expands a list such as "1-3,5" into "1", "2", "3", "5". A '-' stores the start and opens a
	 * range. Inside a range, a comma or any non-numeric character closes it and adds every number
	 * from start to end, and that character is dropped.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList intervalo(String interval) {
		ArrayList lista = new ArrayList();
		char[] s = interval.toCharArray();
		StringBuffer buf = new StringBuffer("");
		int inicio = -1, fim = -1;
		boolean aberto = false;

		for (int i = 0; i < s.length; i++) {
			if (s[i] == '-') {
				aberto = true;

				if (Funcoes.isNumeric(buf.toString())) {
					inicio = Integer.parseInt(buf.toString());
				}

				buf.delete(0, buf.length());
			}
			else if ((aberto && s[i] == ',') || (aberto && !Funcoes.isNumeric(String.valueOf(s[i])))) {
				aberto = false;

				if (Funcoes.isNumeric(buf.toString())) {
					fim = Integer.parseInt(buf.toString().trim());
				}

				buf.delete(0, buf.length());

				for (int j = inicio; j <= fim; j++) {
					lista.add(String.valueOf(j));
				}
			} else if (s[i] == ',') {
				if (Funcoes.isNumeric(buf.toString())) {
					lista.add(buf.toString().trim());
				}

				buf.delete(0, buf.length());
			} else {
				buf.append(s[i]);
			}
		}

		// Text left at the end either closes an open range or is added as a single number.
		if (aberto && Funcoes.isNumeric(buf.toString())) {
			fim = Integer.parseInt(buf.toString());

			for (int i = inicio; i <= fim; i++) {
				lista.add(String.valueOf(i));
			}
		} else if (Funcoes.isNumeric(buf.toString())) {
			lista.add(buf.toString().trim());
		}

		return lista;
	}

	@SuppressWarnings("unchecked")
	public static String intervaloComVirgulas(ArrayList lista) {
		StringBuffer buf = new StringBuffer("");

		for (int i = 0; i < lista.size(); i++) {
			buf.append(lista.get(i).toString());

			if (i < (lista.size() - 1)) {
				buf.append(",");
			}
		}

		return buf.toString();
	}

	/**
	 * Puts limite items per line: with limite 2, [a, b, c, d, e] gives "a,b\nc,d\ne". With limite
	 * 0 the counter never reaches zero again, so everything is comma-separated.
	 */
	@SuppressWarnings("unchecked")
	public static String separaComVirgulaLimite(ArrayList lista, int limite) {
		int contador = limite;
		StringBuffer buf = new StringBuffer("");

		for (int i = 0; i < lista.size(); i++) {
			buf.append(lista.get(i).toString());

			if (i < (lista.size() - 1)) {
				if (--contador == 0) {
					buf.append("\n");
					contador = limite;
				} else {
					buf.append(",");
				}
			}
		}

		return buf.toString();
	}

	/**
	 * Level is the position of the last non-blank dot-separated part: "1.2.3" gives 3, "1.2."
	 * gives 2 because split drops trailing empty parts, and "1. " gives 1.
	 */
	public static int contaNivelPlanoContas(String conta) {
		String[] nivel = conta.split("[.]");

		for (int i = (nivel.length - 1); i >= 0; i--) {
			if (!textoVazio(nivel[i])) {
				return i + 1;
			}
		}

		return 0;
	}

	/**
	 * Returns the first case-insensitive name match in array order, so with overloads the choice
	 * depends on that order. Null when none matches.
	 */
	public static Method getMetodoComNome(Method[] met, String nome) {
		for (int i = 0; i < met.length; i++) {
			if (met[i].getName().equalsIgnoreCase(nome)) {
				return met[i];
			}
		}

		return null;
	}

	/**
	 * Waits up to 5 seconds to connect and reports success as true. Only IOException is caught, so
	 * an invalid port argument still throws.
	 */
	public static boolean testaConexaoWeb(String ip, int porta) {
		boolean retorno = false;

		try {
			Socket socket = new Socket();

			socket.connect(new InetSocketAddress(ip, porta), 5000);

			retorno = socket.isConnected();

			return retorno;
		} catch (IOException ex) {
			return retorno;
		}
	}

	/**
	 * Calendar.add clamps the day: adding one month to day 31 lands on the last day of a shorter
	 * month.
	 */
	public static Date somaMeses(Date data, int meses) {
		GregorianCalendar calendario = new GregorianCalendar();

		calendario.setTime(data);
		calendario.add(GregorianCalendar.MONTH, meses);

		return calendario.getTime();
	}

	public static Date subtraiMeses(Date data, int meses) {
		GregorianCalendar calendario = new GregorianCalendar();

		calendario.setTime(data);
		calendario.add(GregorianCalendar.MONTH, meses * (-1));

		return calendario.getTime();
	}

	public static Date somaDias(Date data, int dias) {
		GregorianCalendar calendario = new GregorianCalendar();

		calendario.setTime(data);
		calendario.add(GregorianCalendar.DAY_OF_MONTH, dias);

		return calendario.getTime();
	}

	public static Date somaMinutos(Date data, int minutos) {
		GregorianCalendar calendario = new GregorianCalendar();

		calendario.setTime(data);
		calendario.add(GregorianCalendar.MINUTE, minutos);

		return calendario.getTime();
	}

	public static int retornaMinutos(Date data) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		return cal.get(Calendar.MINUTE);
	}

	/**
	 * Calendar.HOUR is the 12-hour field, so 15:00 gives 3.
	 */
	public static int retornaHora(Date data) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		return cal.get(Calendar.HOUR);
	}

	/**
	 * Zero-based month, as Calendar.MONTH returns it.
	 */
	public static int retornaMes(Date data) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		return cal.get(Calendar.MONTH);
	}

	public static int retornaAno(Date data) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		return cal.get(Calendar.YEAR);
	}

	public static Date subtraiDias(Date data, int dias) {
		GregorianCalendar calendario = new GregorianCalendar();

		calendario.setTime(data);
		calendario.add(GregorianCalendar.DAY_OF_MONTH, dias * (-1));

		return calendario.getTime();
	}

	public static boolean diretorioExiste(String dir) {
		File f = new File(dir);

		return (f.exists() && f.isDirectory());
	}

	public static boolean arquivoExiste(String arquivo) {
		File f = new File(arquivo);

		return f.exists();
	}

	/**
	 * Like validaIP but null-safe, and matches() requires the whole string to fit.
	 */
	public static boolean verificaIP(String ip) {
		return (ip != null && !Funcoes.textoVazio(ip) && ip.matches("\\d{1,3}(\\.\\d{1,3}){3}"));
	}

	/**
	 * Expands scientific notation into plain decimal text and trims zeros. Text without a dot
	 * after the first character returns null, so "15" and "1E5" give null. Example "1.5E3":
	 * "+1.5E+3", then "1.5000", dot moved three places, "1500.0".
	 */
	public static String resolverDouble(String str_double) {
		StringBuilder numero = new StringBuilder(str_double);

		if (numero.indexOf(".") <= 0) {
			return null;
		}

		if (numero.indexOf("E") == 0) {
			return null;
		}

		if (numero.indexOf("E") > 0) {
			if (Character.isDigit(numero.charAt(0))) {
				numero.insert(0, '+');
			}

			int exp = numero.indexOf("E");

			if (Character.isDigit(numero.charAt(exp + 1))) {
				numero.insert(exp + 1, '+');
			}

			// Sign of the mantissa, digits between the sign and 'E', and sign of the exponent.
			// Zeros are padded on the side the dot moves towards, so the shift never runs off the
			// string. Example "2.5E-2" gives "002.5", dot moved two places left, "0.025".
			char sinalv = numero.charAt(0);
			StringBuilder valor = new StringBuilder(numero.substring(1, exp));
			char sinalp = numero.charAt(exp + 1);

			Long potencia = Math.abs(Long.parseLong(numero.substring(exp + 2)));

			for (int i = 0; i < potencia; i++) {
				valor = (sinalp == '+' ? valor.append("0")
						: new StringBuilder("0").append(valor));
			}

			int ponto = valor.indexOf(".");
			valor = new StringBuilder(valor.toString().replaceFirst("\\.", ""));

			for (int i = 0; i < potencia; i++) {
				ponto = (sinalp == '+' ? ponto + 1 : ponto - 1);
			}

			valor = valor.insert(ponto, '.');

			if (sinalv == '-') {
				valor.insert(0, '-');
			}

			numero = valor;
		}

		// At least one decimal and one integer digit are kept: "3.000" becomes "3.0" and "007.5"
		// becomes "7.5".
		int decimais = numero.length() - numero.indexOf(".") - 1;

		while (decimais > 1 && numero.charAt(numero.length() - 1) == '0') {
			numero.deleteCharAt(numero.length() - 1);
			decimais--;
		}

		int inteiros = numero.indexOf(".");

		while (inteiros > 1 && numero.charAt(0) == '0') {
			numero.deleteCharAt(0);
			inteiros--;
		}

		return numero.toString();
	}

	/**
	 * Index of the first argument equal to argumento, trimmed and ignoring case, or -1 if none or
	 * args is null or empty.
	 */
	public static int procuraArg(String[] args, String argumento) {
		int pos = -1;
		if (args != null && args.length > 0)
			for (int i = 0; i < args.length; i++) {
				final String c = args[i];
				if (c.trim().equalsIgnoreCase(argumento.trim())) {
					pos = i;
					break;
				}
			}
		return pos;
	}

	/**
	 * Each argument is a regex removed in order, so later patterns see the result of earlier ones.
	 */
	public static String limpaCampos(String texto, String... regexRemover) {
		String retorno = texto;
		for (String s : regexRemover) {
			retorno = retorno.replaceAll(s, "");
		}
		return retorno;
	}

	public static boolean temNumero(String texto) {
		if (textoVazio(texto))
			return false;

		for (char c : texto.toCharArray()) {
			if (String.valueOf(c).matches("\\d"))
				return true;
		}

		return false;
	}

	/**
	 * Always yields exactly qtde characters: longer text is cut, and shorter text is padded on the
	 * right with spaces.
	 */
	public static String cortaString(String texto, int qtde) {
		if (texto.length() > qtde) {
			return texto.substring(0, qtde);
		} else {
			return preencheVazio(texto, qtde, Funcoes.DIREITA);
		}
	}

	public static void validarNaoNull(Object parametro, String nome) {
		if (parametro == null) {
			throw new NullPointerException("O parâmetro \"" + nome + "\" não pode ser null");
		}
	}

	/**
	 * isInstance is false for null, so a null parametro also raises ClassCastException.
	 */
	public static void validarInstanciaDe(Class<?> classe, Object parametro, String nome) {
		if (!classe.isInstance(parametro)) {
			throw new ClassCastException(
					"O parâmetro \"" + nome + "\" não é instância de \"" + classe.getName() + "\"");
		}
	}

	/**
	 * Binds Ctrl+I, on key release, to open request information. It works only when owner is a
	 * Laboratorio, and it uses that window's glass pane.
	 */
	public static void adicionarCtrlI(final Component owner, JPanel panel, final String codigoFilial,
			final String codigoRequisicao) {
		ScreenUtil.addActionMap(panel, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK, true), "INFOREQUISICAO",
				new AbstractAction() {

					@Override
					public void actionPerformed(ActionEvent e) {
						if (owner instanceof Laboratorio) {
							GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) ((Laboratorio) owner)
									.getRootPane().getGlassPane();
							InfoRequisicao info;

							if (owner instanceof Frame) {
								info = new InfoRequisicao((Frame) owner, glassPaneMensagem);
							} else {
								info = new InfoRequisicao((Dialog) owner, glassPaneMensagem);
							}

							// A request is preloaded only when the code is non-blank and numeric;
							// otherwise the dialog opens empty.
							if (!Funcoes.textoVazio(codigoRequisicao) && Funcoes.isNumeric(codigoRequisicao)) {
								info.setRequisicao(codigoFilial, Integer.parseInt(codigoRequisicao));
							}

							// The glass pane taken before the dialog is put back once setVisible
							// returns.
							info.setVisible(true);

							((Laboratorio) owner).getRootPane().setGlassPane(glassPaneMensagem);
						}
					}
				});
	}

	/**
	 * TimeZone.setDefault changes the zone for the whole JVM, so every later Calendar and
	 * SimpleDateFormat built without an explicit zone, in this class and elsewhere, uses the fixed
	 * offset.
	 */
	public static void configurarHorarioVerao(boolean configurar) {
		if (configurar) {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-2:00"));
		}
	}

	/**
	 * Month and weekday names come from the default locale; a null date gives null.
	 */
	public static String dataPorExtenso(Date data, boolean mostrarDiaSemana) {
		if (data != null) {
			DateFormat dfmt = new SimpleDateFormat((mostrarDiaSemana ? "EEEE, " : "") + "d 'de' MMMM 'de' yyyy");

			return dfmt.format(data);
		}

		return null;
	}

	/**
	 * Moves the birth date into the current year and compares day and month with today. The year
	 * test always matches after that set.
	 */
	public static boolean isAniversario(Date dataNascimento) {
		if (dataNascimento != null) {
			Calendar calendarAtual = Calendar.getInstance();
			calendarAtual.setTime(new Date());

			Calendar calendarNascimento = Calendar.getInstance();
			calendarNascimento.setTime(dataNascimento);
			calendarNascimento.set(Calendar.YEAR, calendarAtual.get(Calendar.YEAR));
			return calendarNascimento.get(Calendar.DAY_OF_MONTH) == calendarAtual.get(Calendar.DAY_OF_MONTH)
					&& calendarNascimento.get(Calendar.MONTH) == calendarAtual.get(Calendar.MONTH)
					&& calendarNascimento.get(Calendar.YEAR) == calendarAtual.get(Calendar.YEAR);
		}

		return false;
	}

	/**
	 * Left-pads the code to the filial digits plus the requisicao digits and splits it. Example
	 * with 3 and 6 digits: "12345" gives "000012345", the filial "000" becomes
	 * Variaveis.filialPadrao, and the requisicao is "012345". A longer code is not padded and only
	 * its leading digits are split.
	 */
	public static String[] getFilialRequisicao(String codigo) {
		String codigoComposto = preencheZero(codigo,
				ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());

		String filial = codigoComposto.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String requisicao = codigoComposto.substring(ParametrosGerais.getDigitosTuboFilial(),
				ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());

		if (filial.equals(preencheZero(0, ParametrosGerais.getDigitosTuboFilial()))) {
			filial = Variaveis.filialPadrao;
		}

		return new String[]{filial, requisicao};
	}

	/**
	 * Reads the number between the first "(" and ")": "(12) 3456-7890" gives 12. Missing
	 * parentheses or non-numeric content give null.
	 */
	public static Integer getDDD(String telefoneCompleto) {
		if (telefoneCompleto != null && !textoVazio(telefoneCompleto.trim())) {
			int posIni = telefoneCompleto.indexOf("("), posFim = telefoneCompleto.indexOf(")");

			if (posIni > -1 && posFim > -1) {
				if (Funcoes.isNumeric(telefoneCompleto.substring(posIni + 1, posFim))) {
					return Integer.parseInt(telefoneCompleto.substring(posIni + 1, posFim));
				}
			} else {
				return null;
			}

		} else {
			return null;
		}

		return null;
	}

	/**
	 * Strips brackets, dashes and spaces and keeps only the last eight characters: "(12)
	 * 3456-7890" gives 34567890. Fewer than eight characters gives null.
	 */
	public static Integer getTelefone(String telefoneCompleto) {
		if (telefoneCompleto != null && !textoVazio(telefoneCompleto.trim())) {
			String tmp = StringUtil.limpaString(telefoneCompleto, new String[]{"(", ")", "-", " "}).trim();

			if (!textoVazio(tmp) && tmp.length() >= 8) {
				if (Funcoes.isNumeric(StringUtil.removeCaractere(tmp.substring(tmp.length() - 8), '-'))) {
					return Integer.parseInt(StringUtil.removeCaractere(tmp.substring(tmp.length() - 8), '-'));
				}
			} else {
				return null;
			}
		} else {
			return null;
		}

		return null;
	}

	public static String getNomeUF(String siglaUF) {
		return Estados.getNome(siglaUF);
	}

	public static Integer getCodigoIbgeUF(String siglaUF) {
		return Estados.getCodigoIbge(siglaUF);
	}

	/**
	 * Truncates toward zero, so 90 minutes gives 1. The result is negative when horaFinal is
	 * earlier.
	 */
	public static int diferencaEmHoras(Date horaInicio, Date horaFinal) {
		long ini = horaInicio.getTime();
		long fim = horaFinal.getTime();
		long horas = (fim - ini) / 1000 / 3600;

		return (int) horas;
	}

	/**
	 * Same truncation as diferencaEmHoras, in minutes.
	 */
	public static int diferencaEmMinutos(Date horaInicio, Date horaFinal) {
		long ini = horaInicio.getTime();
		long fim = horaFinal.getTime();
		long horas = (fim - ini) / 1000 / 60;

		return (int) horas;
	}

	// reduz sequências de caracteres repetidos que não são letras a um único caractere
	public static String retiraStringRepetida(String texto) {
		// Trace "a///b": the second "/" builds the run "//", and replace turns every "//" in the
		// result into "/", giving "a//b". The third "/" extends the run and repeats the
		// replacement, giving "a/b".
		if (Funcoes.textoVazio(texto))
			return "";
		char temp = ' ';
		String repete = "";
		String pathTemp = texto;
		for (int i = 0; i < texto.length(); i++) {
			String barra = "" + texto.charAt(i);
			if (i == 0) {
				repete = "" + texto.charAt(i);
			}
			if (texto.charAt(i) == temp) {
				if (repete.charAt(0) != temp) {
					repete = "" + temp;
				}
				repete += temp;
			}
			if (i > 0 && repete.length() > 1 && !naoContemLetra(repete)) {
				pathTemp = pathTemp.replace(repete, "" + texto.charAt(i - 1));
				repete = "" + texto.charAt(i);
			}
			temp = texto.charAt(i);
		}
		return pathTemp;
	}

	/**
	 * Despite its name, returns true as soon as any character, after lower-casing, is one of the
	 * 26 ASCII letters or "ç". Digits, punctuation and other accented letters do not count.
	 */
	private static boolean naoContemLetra(String string) {
		boolean encontrou = false;
		String letras = "qwertyuiopçlkjhgfdsazxcvbnm";
		for (char c : string.toLowerCase().toCharArray()) {
			encontrou = false;
			for (char ca : letras.toCharArray()) {
				if (c == ca) {
					encontrou = true;
					break;
				}
			}
			if (encontrou) {
				return encontrou;
			}
		}
		return encontrou;
	}

	/**
	 * When the typed text is recognised as a label code, it is split into filial and requisicao
	 * fields. After the current event, every focus listener of campoFilial that is a JPanel is
	 * called with a focus-lost event so it reacts to the new filial. The result is always true.
	 */
	public static boolean processarFuncaoNumeroTubo(final TTextField campoFilial, TTextField campoRequisicao) {
		if (campoRequisicao != null && !Funcoes.textoVazio(campoRequisicao.getText())) {
			final DescritorCodigoEtiqueta descritorCodigoEtiqueta =
				DescritorCodigoEtiqueta.getDescritor(campoRequisicao.getText());
			if (descritorCodigoEtiqueta != null) {
				if (campoFilial != null) {
					campoFilial.setText(descritorCodigoEtiqueta.getFilial());
				}
				campoRequisicao.setText(descritorCodigoEtiqueta.getRequisicao());

				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						if (campoFilial != null) {
							for (FocusListener listener : campoFilial.getFocusListeners()) {
								if (listener instanceof JPanel) {
									listener.focusLost(new FocusEvent(campoFilial, 1005));
								}
							}
						}
					}
				});
			}
		}
		return true;
	}

	/**
	 * Same steps as the TTextField overload, for a formatted requisicao field.
	 */
	public static boolean processarFuncaoNumeroTubo(final TTextField campoFilial, JFormattedTextField campoRequisicao) {
		if (campoRequisicao != null && !Funcoes.textoVazio(campoRequisicao.getText())) {
			final DescritorCodigoEtiqueta descritorCodigoEtiqueta =
				DescritorCodigoEtiqueta.getDescritor(campoRequisicao.getText());
			if (descritorCodigoEtiqueta != null) {
				if (campoFilial != null) {
					campoFilial.setText(descritorCodigoEtiqueta.getFilial());
				}
				campoRequisicao.setText(descritorCodigoEtiqueta.getRequisicao());

				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						if (campoFilial != null) {
							for (FocusListener listener : campoFilial.getFocusListeners()) {
								if (listener instanceof JPanel) {
									listener.focusLost(new FocusEvent(campoFilial, 1005));
								}
							}
						}
					}
				});
			}
		}
		return true;
	}

	public static String[] obterSituacaoExameRequisicao() {
		return new String[]{"Coletado", "A coletar", "Falta material", "Recoleta", "Faturamento", "Salvo parcial",
				"Lançado", "Conferido", "Repetição", "Impresso", "Entregue", "Em Transporte"};
	}

	/**
	 * Code list whose positions match obterSituacaoRegistroExameReq's results and the labels of
	 * obterSituacaoExameRequisicao, with "" at 0.
	 */
	public static String[] obterSituacaoExameRequisicaoTipos() {
		return new String[]{"", "T", "F", "R", "A", "P", "L", "C", "O", "I", "E"};
	}

	/**
	 * Maps a status code to its label index, ignoring case. "N" gives 11, which has a label but no
	 * entry in the codes array. Blank or unknown codes give 0.
	 */
	public static int obterSituacaoRegistroExameReq(String situacao) {
		if (Funcoes.textoVazio(situacao))
			return 0;
		if (situacao.equalsIgnoreCase("T")) {
			return 1;
		}
		if (situacao.equalsIgnoreCase("F")) {
			return 2;
		}
		if (situacao.equalsIgnoreCase("R")) {
			return 3;
		}
		if (situacao.equalsIgnoreCase("A")) {
			return 4;
		}
		if (situacao.equalsIgnoreCase("P")) {
			return 5;
		}
		if (situacao.equalsIgnoreCase("L")) {
			return 6;
		}
		if (situacao.equalsIgnoreCase("C")) {
			return 7;
		}
		if (situacao.equalsIgnoreCase("O")) {
			return 8;
		}
		if (situacao.equalsIgnoreCase("I")) {
			return 9;
		}
		if (situacao.equalsIgnoreCase("E")) {
			return 10;
		}
		if (situacao.equalsIgnoreCase("N")) {
			return 11;
		}
		return 0;
	}

	/**
	 * False, after a warning, when the filial generates result PDFs and Variaveis.openPdfCorreto
	 * is false. Any exception during the check is shown and also gives false.
	 */
	public static boolean permiteConferirGerarPdf(String codigoFilial) {
		try {
			boolean isGerarPdfResultado = ExportaWeb2.isGerarPdfResultado(Conexao.getStatement(), codigoFilial);
			if (isGerarPdfResultado && !Variaveis.openPdfCorreto) {
				Funcoes.mensagem(Laboratorio.getInstancia(),
						"Versão da biblioteca de geração de PDF de resultado está incorreta.\n Entre em contato com o suporte do sistema Evtevex.",
						Funcoes.MENSAGEM_AVISO);

				return false;
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível verificar se pode gerar pdf para a filial.", e.getStackTrace());

			return false;
		}

		return true;
	}

	/**
	 * Uses the absolute day count between the last change and now; the password is expired once
	 * that reaches the configured limit.
	 */
	public static boolean validaPrazoSenha(Date dataUltimaSenha) {
		int qtdeDiasUltimaMudanca = Funcoes.daysBetween(dataUltimaSenha);
		if (qtdeDiasUltimaMudanca >= ParametrosGerais.getPrazoValidadeSenha()) {
			return false;
		}
		return true;
	}

	/**
	 * Length is checked first, with its own message. Then, only when the configured minimum is
	 * above 1, the regex requires at least one digit, one uppercase ASCII letter and no
	 * whitespace. Example with 6: "abc123" passes length but fails for lacking an uppercase
	 * letter.
	 */
	public static boolean validaComplexidadeSenha(String senha) {
		int qtdeCaracter = ParametrosGerais.getQtdeCaracteresSenha();
		String pattern = "^(?=.*\\d)(?=.*[A-Z])[^\\s]{" + qtdeCaracter + ",}$";

		if (senha.length() < qtdeCaracter) {
			Funcoes.mensagem(Laboratorio.getInstancia(),
					"A senha deve conter no mínimo " + qtdeCaracter + " caracteres.", Funcoes.MENSAGEM_AVISO);
			return false;
		} else {
			if (qtdeCaracter > 1 && !senha.matches(pattern)) {
				Funcoes.mensagem(Laboratorio.getInstancia(),
						"A senha deve conter no mínimo uma letra maiúscula e um número", Funcoes.MENSAGEM_AVISO);
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks the filial's own export data first; if that does not enable export, it falls back to
	 * contemAgrupamento. A null result at the first step ends the check with false.
	 */
	public static boolean isExportaWeb(Statement st, String filialPadrao) throws SQLException {
		FilialService filService = new FilialService();
		boolean exportaWeb = false;
		FilialVOAux filialVO = null;

		filialVO = filService.getDadosExportaBaseWeb(st, filialPadrao);
		if (Funcoes.carregouVO(filialVO)) {
			exportaWeb = isExportarBaseWeb(filialVO);
			if (!exportaWeb) {
				filialVO = filService.contemAgrupamento(st, filialPadrao);
				if (Funcoes.carregouVO(filialVO)) {
					exportaWeb = Funcoes.isExportarBaseWeb(filialVO);
				}
			}
		}

		return exportaWeb;
	}

	public static boolean carregouVO(AbstractThreadVO filialVO) {
		return (filialVO != null);
	}

	/**
	 * Needs a non-blank base type and the filial not marked as stand-alone.
	 */
	public static boolean isExportarBaseWeb(FilialVOAux filialVO) {
		return (!Funcoes.textoVazio(filialVO.getTipoBase()) && !filialVO.isWebStandAlone());
	}

	/**
	 * Placeholders are replaced in order YY, MM, DD, hh, mm, ss, case-sensitively, so "MM" months
	 * and "mm" minutes do not collide. Seconds come from a double and print as, say, "5.0". A null
	 * interval gives "".
	 */
	public static String getIntervaloParaString(PGInterval pgi, String formato) {
		StringBuilder sb = new StringBuilder("");

		if (!objectIsNull(pgi)) {
			if (Funcoes.textoVazio(formato)) {
				formato = "YY anos MM meses DD dias";
			}

			sb.append(formato.replace("YY", String.valueOf(pgi.getYears())).replace("MM", String.valueOf(pgi.getMonths()))
					.replace("DD", String.valueOf(pgi.getDays())).replace("hh", String.valueOf(pgi.getHours()))
					.replace("mm", String.valueOf(pgi.getMinutes())).replace("ss", String.valueOf(pgi.getSeconds())));
		}

		return sb.toString();
	}

	public static char[] alfabeto = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	/**
	 * Zero-based and case-insensitive: 'c' gives 2, and a non-letter gives -1.
	 */
	public static int getPosicaoAlfabeto(char letra) {
		int found = -1;

		for (int i = 0; i < alfabeto.length; i++) {

			if (String.valueOf(alfabeto[i]).equalsIgnoreCase(String.valueOf(letra))) {
				found = i;
				break;
			}
		}

		return found;
	}

	public static String getChaveFilReq(String filial, String requisicao) {
		return filial + "-" + requisicao;
	}

    /**
     * Prints the milliseconds elapsed since inicio, after the message, to standard output.
     */
    public static void calcularTempoExecucao(LocalDateTime inicio, String mensagem ) {
        System.out.println(mensagem + " "+ ChronoUnit.MILLIS.between(inicio, LocalDateTime.now()));
    }
}
