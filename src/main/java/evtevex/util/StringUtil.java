/*
 * Text helpers used across the system, grouped by the banner sections. The tag reader rests on the
 * private localizar and localizarFechamento pair: getValor, getListValores, setValor,
 * removerTagCompletaXML, getMapDeXML and getValorAtributoTagCampo all get from it the {opening
 * start, value start, value end, element end} positions and cut or splice the string with them.
 * This way nested tags of the same name and self-closing tags are handled in one place. Writers
 * such as getTag, getXMLDeMap and getFonteAtributos produce the form these readers parse back. The
 * remaining sections are standalone static functions that share only the constant tables filled in
 * the static initializers.
 */
package evtevex.util;

import evtevex.comum.Tipos;
import evtevex.integracao.servidor.GZipException;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JProgressBar;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Rotinas de texto do sistema: leitura e escrita do texto com tags (getTag/getValor), valores
 * para SQL, acentos, entidades, arquivos e compactação.
 */
public class StringUtil {

    /**
     * Patterns written with ',' as the decimal separator.
     */
    public static final String[] MASCARAS_NUMERO = {"0", "0,0", "0,00", "0,000", "0,0000", "#0", "#0,0", "#0,00"};
    public static final String[] MASCARAS_DATA = {"dd/MM/yyyy", "dd/MM/yy", "MM/yyyy", "dd/MM", "dd/MM/yyyy HH:mm", "HH:mm", "HH:mm:ss"};
    /**
     * Filled by the static block below: the 8 number masks first, then the 7 date masks, 15
     * entries in all.
     */
    public static final String[] MASCARAS_NUMERO_DATA;

    static {
        // copyOf makes the longer array with null slots at the end, and arraycopy then fills those
        // slots with the date masks.
        MASCARAS_NUMERO_DATA = Arrays.copyOf(MASCARAS_NUMERO, MASCARAS_NUMERO.length + MASCARAS_DATA.length);
        System.arraycopy(MASCARAS_DATA, 0, MASCARAS_NUMERO_DATA, MASCARAS_NUMERO.length, MASCARAS_DATA.length);
    }

    private static final String CDATA_INICIO = "<![CDATA[";
    private static final String CDATA_FIM = "]]>";

    /** Entidades HTML nomeadas reconhecidas na volta (converteHtmlParaAcentos). */
    private static final Map<String, Character> ENTIDADES = new LinkedHashMap<String, Character>();

    static {
        // The names are in code-point order from 160 to 255, so the name at index i maps to char
        // 160+i (nbsp to U+00A0, yuml to U+00FF). Inserting, removing or reordering a name shifts
        // every mapping after it.
        String[] nomes = {"nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect", "uml", "copy", "ordf",
            "laquo", "not", "shy", "reg", "macr", "deg", "plusmn", "sup2", "sup3", "acute", "micro", "para", "middot",
            "cedil", "sup1", "ordm", "raquo", "frac14", "frac12", "frac34", "iquest", "Agrave", "Aacute", "Acirc",
            "Atilde", "Auml", "Aring", "AElig", "Ccedil", "Egrave", "Eacute", "Ecirc", "Euml", "Igrave", "Iacute",
            "Icirc", "Iuml", "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "times", "Oslash",
            "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig", "agrave", "aacute", "acirc", "atilde",
            "auml", "aring", "aelig", "ccedil", "egrave", "eacute", "ecirc", "euml", "igrave", "iacute", "icirc",
            "iuml", "eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide", "oslash", "ugrave",
            "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml"};
        for (int i = 0; i < nomes.length; i++) {
            ENTIDADES.put(nomes[i], (char) (160 + i));
        }
        // The XML markup entities are added outside that range; converteHtmlParaAcentos can leave
        // these five encoded.
        ENTIDADES.put("quot", '"');
        ENTIDADES.put("apos", '\'');
        ENTIDADES.put("lt", '<');
        ENTIDADES.put("gt", '>');
        ENTIDADES.put("amp", '&');
    }

    /*************************************************************************/
    /*  TEXTO COM TAGS                                                       */
    /*************************************************************************/

    /** Monta "<tag>valor</tag>". O valor vai como está (pode conter outras tags ou CDATA). */
    public static String getTag(String tag, String valor) {
        // A null value gives an empty element, "<tag></tag>".
        return "<" + tag + ">" + (valor == null ? "" : valor) + "</" + tag + ">";
    }

    /** Monta "<tag atributo="valorAtributo">valor</tag>". */
    public static String getTag(String tag, String valor, String atributo, String valorAtributo) {
        // A null attribute value is written as an empty string between the quotes.
        return "<" + tag + " " + atributo + "=\"" + (valorAtributo == null ? "" : valorAtributo) + "\">"
            + (valor == null ? "" : valor) + "</" + tag + ">";
    }

    /** Uma tag para cada item: "<tag>a</tag><tag>b</tag>" (lido de volta com getValores). */
    public static String getTag(String tag, Collection<?> valores) {
        StringBuilder bui = new StringBuilder();
        if (valores != null) {
            for (Object valor : valores) {
                // Null items still produce an empty element, so getValores returns as many entries
                // as there were items.
                bui.append(getTag(tag, valor == null ? "" : valor.toString()));
            }
        }
        return bui.toString();
    }

    public static String getTag(String tag, String[] valores) {
        return getTag(tag, valores == null ? null : Arrays.asList(valores));
    }

    public static String getTagComCdata(String tag, Collection<?> valores) {
        StringBuilder bui = new StringBuilder();
        if (valores != null) {
            for (Object valor : valores) {
                // Each item is wrapped with preencheCData without tratarFim.
                bui.append(getTag(tag, preencheCData(valor == null ? "" : valor.toString())));
            }
        }
        return bui.toString();
    }

    public static String getTagComCdata(String tag, String[] valores) {
        return getTagComCdata(tag, valores == null ? null : Arrays.asList(valores));
    }

    /** Valor da primeira tag; "" quando o texto ou a tag não existem. */
    public static String getValor(String xml, String tag) {
        return getValor(xml, tag, false);
    }

    public static String getValor(String xml, String tag, boolean ignorarMaiusculas) {
        return getValor(xml, tag, ignorarMaiusculas, null, false);
    }

    /**
     * Valor da primeira tag (aninhamento da mesma tag respeitado). Sem a tag devolve valorPadrao
     * ("" quando nulo); com remover espaços o valor volta sem espaços nas pontas.
     */
    public static String getValor(String xml, String tag, boolean ignorarMaiusculas, String valorPadrao, boolean removerEspacos) {
        // localizar also matches the tag with attributes or as "<tag/>", in which case the value
        // is "".
        int[] pos = localizar(xml, tag, 0, ignorarMaiusculas);
        if (pos == null) {
            return valorPadrao == null ? "" : valorPadrao;
        }
        // The value is the raw inner text, so nested tags and CDATA markers are kept as they are;
        // limpaCdata and xmlToTexto exist to clean them.
        String valor = xml.substring(pos[1], pos[2]);
        return removerEspacos ? valor.trim() : valor;
    }

    public static int getInt(String xml, String tag) {
        try {
            // A missing tag gives "", which fails to parse, so missing and non-numeric values both
            // return 0.
            return Integer.parseInt(getValor(xml, tag).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float getFloat(String xml, String tag) {
        try {
            // strDecimal turns "1.234,5" into "1234.5" before parsing.
            return Float.parseFloat(strDecimal(getValor(xml, tag).trim()));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static BigInteger getBigInteger(String xml, String tag) {
        try {
            return new BigInteger(getValor(xml, tag).trim());
        } catch (NumberFormatException e) {
            return BigInteger.ZERO;
        }
    }

    public static boolean getBoolean(String xml, String tag) {
        return getBoolean(getValor(xml, tag));
    }

    /** "true", "1", "s", "sim", "t" e "yes" (sem diferenciar maiúsculas) são verdadeiros. */
    public static boolean getBoolean(String valor) {
        if (valor == null) {
            return false;
        }
        String v = valor.trim().toLowerCase();
        // Any other text, including "", is false.
        return v.equals("true") || v.equals("1") || v.equals("s") || v.equals("sim") || v.equals("t") || v.equals("yes");
    }

    public static Color getColor(String xml, String tag) {
        String valor = getValor(xml, tag).trim();
        try {
            // The number is read as a packed ARGB int with alpha (the form Color.getRGB produces);
            // an empty value gives null.
            return valor.isEmpty() ? null : new Color(Integer.parseInt(valor), true);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Hora "HH:mm" guardada na tag; null quando ausente ou inválida. */
    public static Date getHoraMinuto(String xml, String tag) {
        String valor = getValor(xml, tag).trim();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            // Strict parsing rejects values such as "25:00"; the date part of the result is the
            // epoch day.
            sdf.setLenient(false);
            return valor.isEmpty() ? null : sdf.parse(valor);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    public static String[] getValores(String xml, String tag) {
        return getValores(xml, tag, false);
    }

    /** Valores de todas as tags de mesmo nome; com incluirTag cada item volta com a sua tag. */
    public static String[] getValores(String xml, String tag, boolean incluirTag) {
        List<String> lista = getListValores(xml, tag, incluirTag);
        return lista.toArray(new String[lista.size()]);
    }

    public static List<String> getListValores(String xml, String tag) {
        return getListValores(xml, tag, false);
    }

    public static List<String> getListValores(String xml, String tag, boolean incluirTag) {
        List<String> lista = new ArrayList<String>();
        int[] pos;
        int inicio = 0;
        // Each search resumes at the end of the previous element, so same-name tags nested inside
        // an element are not listed separately; "<i>a</i><i>b</i>" gives ["a", "b"].
        while ((pos = localizar(xml, tag, inicio, false)) != null) {
            lista.add(incluirTag ? xml.substring(pos[0], pos[3]) : xml.substring(pos[1], pos[2]));
            inicio = pos[3];
        }
        return lista;
    }

    /** Elementos completos (tag de abertura com atributos, valor e fechamento) de cada ocorrência. */
    public static List<String> getListValoresTagAberta(String xml, String tag, boolean ignorarMaiusculas) {
        List<String> lista = new ArrayList<String>();
        int[] pos;
        int inicio = 0;
        while ((pos = localizar(xml, tag, inicio, ignorarMaiusculas)) != null) {
            lista.add(xml.substring(pos[0], pos[3]));
            inicio = pos[3];
        }
        return lista;
    }

    public static Set<String> getSetValoresTagAberta(String xml, String tag, boolean ignorarMaiusculas) {
        // The LinkedHashSet keeps the order of first appearance and drops elements that are
        // repeated character for character.
        return new LinkedHashSet<String>(getListValoresTagAberta(xml, tag, ignorarMaiusculas));
    }

    /** Valor da tag cujo atributo tem o valor dado (sem diferenciar maiúsculas); "" se não houver. */
    public static String getValorAtributoTagCampo(String atributo, String valorAtributo, String xml) {
        if (xml == null || atributo == null || valorAtributo == null) {
            return "";
        }
        int i = 0;
        while ((i = xml.indexOf('<', i)) >= 0) {
            int fim = xml.indexOf('>', i);
            if (fim < 0) {
                break;
            }
            String abertura = xml.substring(i + 1, fim);
            // Skips closing tags, "<!" constructs (comments, CDATA, DOCTYPE) and processing
            // instructions.
            if (!abertura.startsWith("/") && !abertura.startsWith("!") && !abertura.startsWith("?")) {
                // The element name is the text up to the first whitespace or '/'; "campo id='x'"
                // gives "campo".
                String nome = abertura.split("[\\s/]", 2)[0];
                String valor = getAtributo(abertura, atributo);
                if (valor != null && valor.equalsIgnoreCase(valorAtributo)) {
                    // The search starts at this element's own '<', so it finds this same element
                    // and returns its inner value.
                    int[] pos = localizar(xml, nome, i, false);
                    return pos == null ? "" : xml.substring(pos[1], pos[2]);
                }
            }
            i = fim + 1;
        }
        return "";
    }

    /** Troca o valor da tag no texto; acrescenta a tag no fim quando ela não existe. */
    public static void setValor(StringBuilder xml, String tag, String valor) {
        int[] pos = localizar(xml.toString(), tag, 0, false);
        if (pos == null) {
            xml.append(getTag(tag, valor));
        } else if (pos[1] == pos[3]) {
            xml.replace(pos[0], pos[3], getTag(tag, valor));
        } else {
            // Otherwise only the inner value is replaced, and the opening tag keeps its
            // attributes.
            xml.replace(pos[1], pos[2], valor == null ? "" : valor);
        }
    }

    /** Nome da primeira tag (raiz) do texto. */
    public static String rootXML(String xml) {
        if (xml == null) {
            return "";
        }
        int i = 0;
        while ((i = xml.indexOf('<', i)) >= 0 && i + 1 < xml.length()) {
            char c = xml.charAt(i + 1);
            // Skips declarations, comments and closing tags; for "<?xml ...?><pedido id='1'>" the
            // name returned is "pedido".
            if (c != '?' && c != '!' && c != '/') {
                int fim = i + 1;
                while (fim < xml.length() && " \t\r\n>/".indexOf(xml.charAt(fim)) < 0) {
                    fim++;
                }
                return xml.substring(i + 1, fim);
            }
            i++;
        }
        return "";
    }

    /** Remove a primeira (ou todas) ocorrência da tag com o seu conteúdo. */
    public static String removerTagCompletaXML(String xml, String tag, boolean todas) {
        if (xml == null) {
            return null;
        }
        StringBuilder bui = new StringBuilder(xml);
        int[] pos;
        int inicio = 0;
        while ((pos = localizar(bui.toString(), tag, inicio, false)) != null) {
            bui.delete(pos[0], pos[3]);
            // Deleting shifts the rest of the text left, so the next search restarts where the
            // removed element began.
            inicio = pos[0];
            if (!todas) {
                break;
            }
        }
        return bui.toString();
    }

    public static String removerTagsXML(String xml, String tag) {
        return removerTagCompletaXML(xml, tag, true);
    }

    /** Tira do texto todas as marcações "<...>". */
    public static String removerTags(String texto) {
        // A '<' with no later '>' is left in place.
        return texto == null ? "" : texto.replaceAll("<[^>]*>", "");
    }

    /** Põe em minúsculas as marcações (nomes de tags e atributos), sem mexer nos valores nem no CDATA. */
    public static String getTagEmMinusculas(String xml) {
        if (xml == null) {
            return null;
        }
        StringBuilder bui = new StringBuilder(xml.length());
        int i = 0;
        while (i < xml.length()) {
            // CDATA is copied verbatim up to and including "]]>", or to the end of the text when
            // it is not closed.
            if (xml.startsWith(CDATA_INICIO, i)) {
                int fim = xml.indexOf(CDATA_FIM, i);
                fim = fim < 0 ? xml.length() : fim + CDATA_FIM.length();
                bui.append(xml, i, fim);
                i = fim;
            } else if (xml.charAt(i) == '<') {
                int fim = xml.indexOf('>', i);
                fim = fim < 0 ? xml.length() : fim + 1;
                // Everything from '<' to the next '>' is lowercased, attribute values included.
                bui.append(xml.substring(i, fim).toLowerCase());
                i = fim;
            } else {
                bui.append(xml.charAt(i++));
            }
        }
        return bui.toString();
    }

    /** Troca o cabeçalho "<?xml ...?>" pelo da codificação padrão da máquina (a de getBytes()). */
    public static String escreveCabecalho(String xml) {
        String corpo = xml == null ? "" : xml.trim();
        if (corpo.startsWith("<?xml")) {
            int fim = corpo.indexOf("?>");
            // A declaration without "?>" is left in the body as it is.
            corpo = fim < 0 ? corpo : corpo.substring(fim + 2).trim();
        }
        // The header names the default charset, so the caller has to write the result's bytes in
        // that same charset for the header to be accurate.
        return "<?xml version=\"1.0\" encoding=\"" + Charset.defaultCharset().name() + "\"?>\n" + corpo;
    }

    /** Mapa das tags de primeiro nível (nome e valor). */
    public static Map<String, Object> getMapDeXML(String xml) {
        Map<String, Object> mapa = new LinkedHashMap<String, Object>();
        int inicio = 0;
        String tag;
        // rootXML on the remaining text gives the name of the next top-level tag; the loop ends
        // when no tag is left. A repeated name overwrites the earlier entry in the map.
        while (xml != null && !(tag = rootXML(xml.substring(inicio))).isEmpty()) {
            int[] pos = localizar(xml, tag, inicio, false);
            if (pos == null) {
                break;
            }
            // Values are stored as strings, nested markup included.
            mapa.put(tag, xml.substring(pos[1], pos[2]));
            inicio = pos[3];
        }
        return mapa;
    }

    public static String getXMLDeMap(Map<String, ?> mapa) {
        StringBuilder bui = new StringBuilder();
        if (mapa != null) {
            for (Map.Entry<String, ?> item : mapa.entrySet()) {
                bui.append(getTag(item.getKey(), item.getValue() == null ? "" : item.getValue().toString()));
            }
        }
        return bui.toString();
    }

    public static List<String> getListDeXML(String xml) {
        // Reads the "item" elements that getXMLDeList writes.
        return getListValores(xml, "item");
    }

    public static String getXMLDeList(Collection<?> lista) {
        StringBuilder bui = new StringBuilder();
        if (lista != null) {
            for (Object item : lista) {
                bui.append(getTag("item", item == null ? "" : item.toString()));
            }
        }
        return bui.toString();
    }

    public static Font getFonte(String atributos) {
        String nome = getValor(atributos, "nome");
        if (nome.isEmpty()) {
            return null;
        }
        int tamanho = getInt(atributos, "tamanho");
        // The style is stored as the int of the Font style bits; a size that is missing or not
        // positive becomes 12.
        return new Font(nome, getInt(atributos, "estilo"), tamanho > 0 ? tamanho : 12);
    }

    public static String getFonteAtributos(Font fonte) {
        if (fonte == null) {
            return "";
        }
        // Saves the face name from getName, not the family name.
        return getTag("nome", fonte.getName()) + getTag("estilo", String.valueOf(fonte.getStyle()))
            + getTag("tamanho", String.valueOf(fonte.getSize()));
    }

    /** Retângulo guardado nas tags x, y, largura e altura. */
    public static Rectangle2D.Float getRetangulo2DFloat(String xml) {
        // A missing tag gives 0 for that coordinate or dimension.
        return new Rectangle2D.Float(getFloat(xml, "x"), getFloat(xml, "y"), getFloat(xml, "largura"), getFloat(xml, "altura"));
    }

    /**
     * Posições {início da abertura, início do valor, fim do valor, fim do fechamento} da primeira
     * tag a partir de inicio, ou null. Aceita atributos e tag vazia "<tag/>".
     */
    private static int[] localizar(String xml, String tag, int inicio, boolean ignorarMaiusculas) {
        if (xml == null || tag == null || tag.isEmpty()) {
            return null;
        }
        int abre = inicio;
        // Matches "<tag" and then checks the next character, so searching for "a" skips "<ab>" and
        // continues after it.
        while ((abre = indexOf(xml, "<" + tag, abre, ignorarMaiusculas)) >= 0) {
            int depois = abre + tag.length() + 1;
            // The character after the name has to be whitespace, '>' or '/' for this to be the tag
            // itself.
            if (depois < xml.length() && " \t\r\n>/".indexOf(xml.charAt(depois)) >= 0) {
                int fimAbertura = xml.indexOf('>', depois);
                if (fimAbertura < 0) {
                    return null;
                }
                // A '/' right before '>' marks "<tag/>"; the three end positions are all just past
                // the '>', which gives an empty value.
                if (xml.charAt(fimAbertura - 1) == '/') {
                    return new int[] {abre, fimAbertura + 1, fimAbertura + 1, fimAbertura + 1};
                }
                int fecha = localizarFechamento(xml, tag, fimAbertura + 1, ignorarMaiusculas);
                if (fecha < 0) {
                    return null;
                }
                int fimFecha = xml.indexOf('>', fecha);
                // For "<a x='1'>v</a>" with tag "a" this gives {0, 9, 10, 14}, and substring(9,
                // 10) is "v".
                return new int[] {abre, fimAbertura + 1, fecha, fimFecha + 1};
            }
            abre = depois;
        }
        return null;
    }

    private static int localizarFechamento(String xml, String tag, int inicio, boolean ignorarMaiusculas) {
        // nivel counts the open elements of this name; it starts at 1 for the element whose
        // closing tag is wanted.
        int nivel = 1;
        int i = inicio;
        while (true) {
            // Each round finds the next "</tag>" and adds a level for every non-self-closing
            // "<tag" opened before it; the closing tag then removes one level.
            int fecha = indexOf(xml, "</" + tag + ">", i, ignorarMaiusculas);
            if (fecha < 0) {
                return -1;
            }
            int abre = indexOf(xml, "<" + tag, i, ignorarMaiusculas);
            while (abre >= 0 && abre < fecha) {
                int depois = abre + tag.length() + 1;
                int fim = xml.indexOf('>', depois);
                // Only openings followed by whitespace or '>' and not ending in "/>" add a level,
                // so self-closing tags and longer names are not counted.
                if (" \t\r\n>".indexOf(xml.charAt(depois)) >= 0 && fim > 0 && xml.charAt(fim - 1) != '/') {
                    nivel++;
                }
                abre = indexOf(xml, "<" + tag, depois, ignorarMaiusculas);
            }
            if (--nivel == 0) {
                return fecha;
            }
            // Skips past "</tag>" (the name plus three characters). For "<a><a>x</a></a>" the
            // first closing tag only brings the level back to 1, so the outer one at index 11 is
            // returned.
            i = fecha + tag.length() + 3;
        }
    }

    private static int indexOf(String texto, String parte, int inicio, boolean ignorarMaiusculas) {
        if (!ignorarMaiusculas) {
            return texto.indexOf(parte, inicio);
        }
        // Case-insensitive search by comparing the region at each position.
        for (int i = Math.max(0, inicio); i <= texto.length() - parte.length(); i++) {
            if (texto.regionMatches(true, i, parte, 0, parte.length())) {
                return i;
            }
        }
        return -1;
    }

    private static String getAtributo(String abertura, String atributo) {
        // Requires whitespace before the attribute name, so "id" does not match inside "xid='1'";
        // both quote styles are accepted, and the value is in group 2 or group 3.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)\\s" + java.util.regex.Pattern.quote(atributo)
            + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(abertura);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(3)) : null;
    }

    /*************************************************************************/
    /*  CDATA, XML E ENTIDADES                                               */
    /*************************************************************************/

    public static String preencheCData(String texto) {
        return preencheCData(texto, false);
    }

    /** Põe o texto num bloco CDATA; com tratarFim um "]]>" do texto é partido para o bloco continuar válido. */
    public static String preencheCData(String texto, boolean tratarFim) {
        String valor = texto == null ? "" : texto;
        if (tratarFim) {
            // "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>": the first block ends after "]]",
            // and a new one starts with ">".
            valor = valor.replace(CDATA_FIM, "]]]]><![CDATA[>");
        }
        return CDATA_INICIO + valor + CDATA_FIM;
    }

    /** Tira o CDATA; o espaço que os componentes gravam de cada lado do valor ("<![CDATA[ 95 ]]>") sai com ele. */
    public static String limpaCdata(String texto) {
        // The spaced markers are removed first, so "<![CDATA[ 95 ]]>" gives "95" rather than " 95
        // ".
        return texto == null ? "" : texto.replace(CDATA_INICIO + " ", "").replace(" " + CDATA_FIM, "").replace(CDATA_INICIO, "").replace(CDATA_FIM, "");
    }

    /** Troca &, <, >, aspas e apóstrofo pelas entidades do XML. */
    public static String textoXML(String texto) {
        if (texto == null) {
            return "";
        }
        // '&' is replaced first; otherwise the '&' of the entities inserted afterwards would be
        // escaped again.
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** Volta as entidades (nomeadas e numéricas) para os caracteres. */
    public static String xmlToTexto(String texto) {
        return converteHtmlParaAcentos(texto, true);
    }

    public static String trataEntidadesXML(String texto) {
        return xmlToTexto(texto);
    }

    public static String tratarEntidadesHTML(String texto) {
        return tratarEntidadesHTML(texto, false, false);
    }

    public static String tratarEntidadesHTML(String texto, boolean manterTags) {
        return tratarEntidadesHTML(texto, manterTags, false);
    }

    /**
     * Troca os caracteres especiais por entidades: &, <, > e aspas (a não ser com manterTags) e os
     * acentuados e demais não ASCII como "&#NNN;" (a não ser com manterAcentos).
     */
    public static String tratarEntidadesHTML(String texto, boolean manterTags, boolean manterAcentos) {
        if (texto == null) {
            return "";
        }
        StringBuilder bui = new StringBuilder(texto.length() + 16);
        for (char c : texto.toCharArray()) {
            // The apostrophe is not escaped here.
            if (!manterTags && c == '&') {
                bui.append("&amp;");
            } else if (!manterTags && c == '<') {
                bui.append("&lt;");
            } else if (!manterTags && c == '>') {
                bui.append("&gt;");
            } else if (!manterTags && c == '"') {
                bui.append("&quot;");
            } else if (!manterAcentos && c > 127) {
                // Every char above 127 is written as a decimal reference; "é" becomes "&#233;".
                bui.append("&#").append((int) c).append(';');
            } else {
                bui.append(c);
            }
        }
        return bui.toString();
    }

    public static String converteHtmlParaAcentos(String texto) {
        return converteHtmlParaAcentos(texto, true);
    }

    /** Volta as entidades para caracteres; sem incluirTags ficam &lt; &gt; &amp; &quot; &apos;. */
    public static String converteHtmlParaAcentos(String texto, boolean incluirTags) {
        // Text without '&' comes back unchanged, with null turned into "".
        if (texto == null || texto.indexOf('&') < 0) {
            return texto == null ? "" : texto;
        }
        StringBuilder bui = new StringBuilder(texto.length());
        int i = 0;
        while (i < texto.length()) {
            char c = texto.charAt(i);
            int fim = c == '&' ? texto.indexOf(';', i) : -1;
            // An entity needs a non-empty name and a ';' at most 10 characters after the '&';
            // otherwise the '&' is copied as a literal.
            if (fim > i + 1 && fim - i <= 10) {
                String nome = texto.substring(i + 1, fim);
                Character valor = null;
                try {
                    if (nome.startsWith("#x") || nome.startsWith("#X")) {
                        // "&#xE9;" and "&#233;" both give "é"; names that are not numbers go
                        // through the ENTIDADES table.
                        valor = (char) Integer.parseInt(nome.substring(2), 16);
                    } else if (nome.startsWith("#")) {
                        valor = (char) Integer.parseInt(nome.substring(1));
                    } else {
                        valor = ENTIDADES.get(nome);
                    }
                } catch (NumberFormatException e) {
                    // A malformed number, or a name that is not in the table, leaves the entity
                    // text as it is.
                    valor = null;
                }
                // With incluirTags false, "&lt;b&gt;" stays escaped while "&eacute;" becomes "é".
                if (valor != null && (incluirTags || "<>&\"'".indexOf(valor) < 0)) {
                    bui.append(valor.charValue());
                    i = fim + 1;
                    continue;
                }
            }
            bui.append(c);
            i++;
        }
        return bui.toString();
    }

    /** Tira do texto o que quebra o XML enviado a webservices: &, <, >, aspas e caracteres de controle. */
    public static String limpaXmlEnvioWebService(String texto) {
        if (texto == null) {
            return "";
        }
        // Order: '&' becomes "e", then the markup characters are dropped, runs of CR, LF and tab
        // become one space, and any remaining control characters are removed.
        return texto.replace("&", "e").replaceAll("[<>\"']", "").replaceAll("[\\r\\n\\t]+", " ").replaceAll("\\p{Cntrl}", "");
    }

    /*************************************************************************/
    /*  SQL                                                                  */
    /*************************************************************************/

    /** Texto para ir entre apóstrofos no SQL (apóstrofo dobrado). */
    public static String textoDB(String texto) {
        // "D'Ávila" becomes "D''Ávila"; the caller adds the surrounding apostrophes.
        return texto == null ? "" : texto.replace("'", "''");
    }

    public static String textoHSQLDB(String texto) {
        return texto == null ? "" : texto.replace("'", "''");
    }

    /** Literal do PostgreSQL já entre apóstrofos: E'texto'; null vira null. */
    public static String textoDBEscape(String texto) {
        return textoDBEscape(texto, true, true);
    }

    public static String textoDBEscape(String texto, boolean escaparBarras, boolean escaparApostrofos) {
        if (texto == null) {
            // Returned without quotes so that it can be placed directly in the statement as SQL
            // NULL.
            return "null";
        }
        // Backslashes are doubled because a backslash is an escape inside PostgreSQL E'' strings;
        // "a\b" becomes E'a\\b'.
        String valor = escaparBarras ? texto.replace("\\", "\\\\") : texto;
        valor = escaparApostrofos ? valor.replace("'", "''") : valor;
        return "E'" + valor + "'";
    }

    /*************************************************************************/
    /*  JUNTAR, SEPARAR E PREENCHER                                          */
    /*************************************************************************/

    public static String implode(Object[] itens, String separador) {
        return itens == null ? "" : implode(Arrays.asList(itens), separador);
    }

    public static String implode(int[] itens, String separador) {
        StringBuilder bui = new StringBuilder();
        implode(itens, separador, bui);
        return bui.toString();
    }

    public static String implode(Collection<?> itens, String separador) {
        StringBuilder bui = new StringBuilder();
        implode(itens, separador, bui);
        return bui.toString();
    }

    public static void implode(Object[] itens, String separador, StringBuilder destino) {
        if (itens != null) {
            implode(Arrays.asList(itens), separador, destino);
        }
    }

    public static void implode(int[] itens, String separador, StringBuilder destino) {
        for (int i = 0; itens != null && i < itens.length; i++) {
            destino.append(i > 0 ? separador : "").append(itens[i]);
        }
    }

    public static void implode(Collection<?> itens, String separador, StringBuilder destino) {
        if (itens != null) {
            boolean primeiro = true;
            for (Object item : itens) {
                // A null item is appended as the text "null" by StringBuilder.append(Object).
                destino.append(primeiro ? "" : separador).append(item);
                primeiro = false;
            }
        }
    }

    /** Separa o texto pelo separador literal (não é expressão regular). */
    public static ArrayList<String> explode(String texto, String separador) {
        ArrayList<String> lista = new ArrayList<String>();
        if (texto == null || texto.isEmpty()) {
            return lista;
        }
        int i = 0;
        int pos;
        // An empty separator returns the whole text as one item; "a;;b" split on ";" gives ["a",
        // "", "b"], and a trailing separator adds a trailing "".
        while ((pos = texto.indexOf(separador, i)) >= 0 && !separador.isEmpty()) {
            lista.add(texto.substring(i, pos));
            i = pos + separador.length();
        }
        lista.add(texto.substring(i));
        return lista;
    }

    /** Corta o texto em pedaços de no máximo tamanho caracteres. */
    public static String[] dividir(String texto, int tamanho) {
        if (texto == null || texto.isEmpty()) {
            return new String[0];
        }
        // Ceiling division: 10 characters in pieces of 4 give 3 pieces of 4, 4 and 2 characters.
        String[] partes = new String[(texto.length() + tamanho - 1) / tamanho];
        for (int i = 0; i < partes.length; i++) {
            partes[i] = texto.substring(i * tamanho, Math.min(texto.length(), (i + 1) * tamanho));
        }
        return partes;
    }

    public static String arrayParaString(Object[] itens) {
        return implode(itens, ", ");
    }

    public static String[] getArrayString(Object valor) {
        if (valor == null) {
            return new String[0];
        }
        // Arrays are spread, collections are converted to an array, and any other value becomes a
        // single item.
        Object[] itens = valor instanceof Object[] ? (Object[]) valor
            : valor instanceof Collection ? ((Collection<?>) valor).toArray() : new Object[] {valor};
        String[] retorno = new String[itens.length];
        for (int i = 0; i < itens.length; i++) {
            retorno[i] = itens[i] == null ? "" : itens[i].toString();
        }
        return retorno;
    }

    public static String concatenarLinhas(String[] linhas) {
        return implode(linhas, "\n");
    }

    public static String[] separarLinhas(String texto) {
        // Accepts both LF and CRLF; split drops trailing empty lines.
        return texto == null || texto.isEmpty() ? new String[0] : texto.split("\r?\n");
    }

    public static String converteArrayCharString(char[] caracteres) {
        return caracteres == null ? "" : new String(caracteres);
    }

    /**
     * Completa o texto com o caractere até o tamanho: lado 1 à esquerda, senão à direita. Texto
     * maior que o tamanho volta inteiro.
     */
    public static String preencheString(String texto, int tamanho, char caractere, int lado) {
        String valor = texto == null ? "" : texto;
        // Text longer than the size is not cut.
        if (valor.length() >= tamanho) {
            return valor;
        }
        String preenchimento = repeteCaractere(caractere, tamanho - valor.length());
        // preencheString("42", 5, '0', 1) gives "00042".
        return lado == 1 ? preenchimento + valor : valor + preenchimento;
    }

    /** Acrescenta o caractere (no fim com lado 0, senão no início) até haver ocorrencias dele. */
    public static StringBuilder preencheStringOcorrencias(StringBuilder texto, int ocorrencias, char caractere, int lado) {
        // Existing occurrences count towards the target; "1.5" with '.' and a target of 2 gets
        // exactly one more '.'.
        for (int n = contaOcorrencias(texto, caractere); n < ocorrencias; n++) {
            if (lado == 0) {
                texto.append(caractere);
            } else {
                texto.insert(0, caractere);
            }
        }
        return texto;
    }

    public static String repeteCaractere(char caractere, int quantidade) {
        // A negative quantity gives an empty string.
        char[] c = new char[Math.max(0, quantidade)];
        Arrays.fill(c, caractere);
        return new String(c);
    }

    public static int contaOcorrencias(CharSequence texto, char caractere) {
        int n = 0;
        for (int i = 0; texto != null && i < texto.length(); i++) {
            if (texto.charAt(i) == caractere) {
                n++;
            }
        }
        return n;
    }

    public static int contaOcorrencias(String texto, String parte) {
        int n = 0;
        // Occurrences are counted without overlap: "aa" occurs twice in "aaaa".
        for (int i = 0; texto != null && parte != null && !parte.isEmpty() && (i = texto.indexOf(parte, i)) >= 0; i += parte.length()) {
            n++;
        }
        return n;
    }

    /** Corta o texto no tamanho máximo. */
    public static String testaTamanhoString(String texto, int tamanho) {
        if (texto == null) {
            return "";
        }
        return texto.length() > tamanho ? texto.substring(0, tamanho) : texto;
    }

    /** Texto com a largura exata da coluna: 'c' centralizado, 'd' à direita, senão à esquerda. */
    public static String formatarColuna(String texto, int largura, char alinhamento) {
        String valor = testaTamanhoString(texto, largura);
        int falta = largura - valor.length();
        if (alinhamento == 'c') {
            // Any odd extra space goes to the right: "ab" in width 5 gives " ab  ".
            return repeteCaractere(' ', falta / 2) + valor + repeteCaractere(' ', falta - falta / 2);
        }
        return alinhamento == 'd' ? repeteCaractere(' ', falta) + valor : valor + repeteCaractere(' ', falta);
    }

    /** Maior início do texto que cabe na largura (em pixels) da fonte. */
    public static String getSubstring(String texto, int largura, FontMetrics metricas) {
        if (texto == null) {
            return "";
        }
        int fim = texto.length();
        // Measures shorter and shorter prefixes one character at a time; it returns "" when not
        // even the first character fits.
        while (fim > 0 && metricas.stringWidth(texto.substring(0, fim)) > largura) {
            fim--;
        }
        return texto.substring(0, fim);
    }

    /** {linha, coluna} (começando em 1) da posição no texto, com as linhas separadas pelo caractere. */
    public static int[] getLinhaColuna(String texto, int posicao, int quebra) {
        int linha = 1;
        int coluna = 1;
        // For "ab\ncd", position 4 and a break on '\n', the result is {2, 2}.
        for (int i = 0; texto != null && i < posicao && i < texto.length(); i++) {
            if (texto.charAt(i) == quebra) {
                linha++;
                coluna = 1;
            } else {
                coluna++;
            }
        }
        return new int[] {linha, coluna};
    }

    /** Troca todas as ocorrências (literais) de antigo por novo. */
    public static String replaceBuilder(String texto, String antigo, String novo) {
        if (texto == null || antigo == null || antigo.isEmpty()) {
            return texto;
        }
        StringBuilder bui = new StringBuilder(texto);
        int i = 0;
        while ((i = bui.indexOf(antigo, i)) >= 0) {
            bui.replace(i, i + antigo.length(), novo);
            // Skips past the inserted text, so replacing "a" with "aa" does not match its own
            // output forever.
            i += novo.length();
        }
        return bui.toString();
    }

    public static String concatenarExtensao(String caminho, String extensao) {
        // Case-insensitive check: "rel.PDF" with ".pdf" is returned unchanged.
        return caminho.toLowerCase().endsWith(extensao.toLowerCase()) ? caminho : caminho + extensao;
    }

    public static String adicionarBarrasEscape(String texto, String caracteres) {
        StringBuilder bui = new StringBuilder();
        for (char c : (texto == null ? "" : texto).toCharArray()) {
            // A backslash is placed before every character found in caracteres.
            bui.append(caracteres.indexOf(c) >= 0 ? "\\" : "").append(c);
        }
        return bui.toString();
    }

    public static boolean isEmpty(String texto) {
        return texto == null || texto.trim().isEmpty();
    }

    public static String notNull(Object valor) {
        return valor == null ? "" : valor.toString();
    }

    /** Ordena sem diferenciar maiúsculas nem acentos. */
    public static void ordenar(List<String> lista) {
        Collator collator = Collator.getInstance(new Locale("pt", "BR"));
        // PRIMARY strength ignores case and accents, so "Ação" and "acao" sort as equal.
        collator.setStrength(Collator.PRIMARY);
        Collections.sort(lista, collator);
    }

    public static void ordenar(String[] lista) {
        Collator collator = Collator.getInstance(new Locale("pt", "BR"));
        collator.setStrength(Collator.PRIMARY);
        Arrays.sort(lista, collator);
    }

    /*************************************************************************/
    /*  LIMPEZA E ACENTOS                                                    */
    /*************************************************************************/

    public static String removerAcentos(String texto) {
        if (texto == null) {
            return "";
        }
        // NFD splits "ã" into "a" plus a combining tilde, and removing the combining marks leaves
        // "a"; "ç" likewise becomes "c".
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static char removerAcento(char c) {
        String s = removerAcentos(String.valueOf(c));
        // When the result is not exactly one char, the original char is kept.
        return s.length() == 1 ? s.charAt(0) : c;
    }

    public static String getStringImpressaoMatricial(String texto) {
        return removerAcentos(texto);
    }

    /** Tira do texto cada uma das sequências informadas. */
    public static String limpaString(String texto, String[] remover) {
        if (texto == null) {
            return "";
        }
        String valor = texto;
        for (String r : remover) {
            if (r != null && !r.isEmpty()) {
                valor = valor.replace(r, "");
            }
        }
        return valor;
    }

    public static String removeCaractere(String texto, char caractere) {
        return texto == null ? "" : texto.replace(String.valueOf(caractere), "");
    }

    /** Troca um caractere pelo outro nos dois sentidos: "#.##0,00" com ',' e '.' vira "#,##0.00". */
    public static String trocarCaractere(String texto, char antigo, char novo) {
        if (texto == null) {
            return "";
        }
        StringBuilder bui = new StringBuilder(texto.length());
        for (char c : texto.toCharArray()) {
            bui.append(c == antigo ? novo : c == novo ? antigo : c);
        }
        return bui.toString();
    }

    public static String removeCaracteresNaoNumericos(String texto) {
        return texto == null ? "" : texto.replaceAll("[^0-9]", "");
    }

    /** Tira os zeros da esquerda; só zeros vira "0". */
    public static String removeZerosEsquerda(String texto) {
        if (texto == null) {
            return null;
        }
        // "007" gives "7", "000" gives "0", and "" or blank text gives "".
        String valor = texto.trim().replaceFirst("^0+", "");
        return valor.isEmpty() && !texto.trim().isEmpty() ? "0" : valor;
    }

    public static String removeEspacosDuplicados(String texto) {
        return texto == null ? "" : texto.replaceAll(" {2,}", " ");
    }

    /** Troca espaços invisíveis, aspas e traços tipográficos pelos comuns e tira caracteres de controle. */
    public static String trataCaracteresEspeciais(String texto) {
        if (texto == null) {
            return "";
        }
        // The acute accent and the backtick also become an apostrophe; control characters other
        // than CR, LF and tab are removed.
        return texto.replace('\u00A0', ' ').replaceAll("[\u200B-\u200D\uFEFF]", "").replaceAll("[\u2018\u2019\u00B4`]", "'")
            .replaceAll("[\u201C\u201D]", "\"").replaceAll("[\u2013\u2014]", "-").replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "");
    }

    public static String tratarUnicode(String texto) {
        return tratarUnicode(texto, false, false);
    }

    public static String tratarUnicode(String texto, boolean removerInvalidos) {
        return tratarUnicode(texto, removerInvalidos, false);
    }

    /**
     * Deixa o texto só com caracteres do Latin-1: os demais viram a letra sem acento quando houver,
     * senão espaço (ou nada, com removerInvalidos). Com removerQuebras, quebras de linha viram espaço.
     */
    public static String tratarUnicode(String texto, boolean removerInvalidos, boolean removerQuebras) {
        if (texto == null) {
            return "";
        }
        StringBuilder bui = new StringBuilder(texto.length());
        for (char c : texto.toCharArray()) {
            bui.append(removerQuebras && (c == '\r' || c == '\n') ? " " : tratarUnicode(c, removerInvalidos));
        }
        return bui.toString();
    }

    public static String tratarUnicode(char c, boolean removerInvalidos) {
        // Kept as they are: tab, CR, LF, printable ASCII (32 to 126) and the Latin-1 range 160 to
        // 255.
        if (c == '\r' || c == '\n' || c == '\t' || (c >= 32 && c < 127) || (c >= 160 && c <= 255)) {
            return String.valueOf(c);
        }
        String s = removerAcentos(String.valueOf(c));
        // A char outside those ranges whose decomposition leaves one ASCII letter is replaced by
        // that letter ('ő' gives "o"); others, such as '€', become a space or nothing.
        if (s.length() == 1 && s.charAt(0) >= 32 && s.charAt(0) < 127) {
            return s;
        }
        return removerInvalidos ? "" : " ";
    }

    /** Conserta texto UTF-8 lido como Latin-1 ("Ã§" vira "ç"). */
    public static String trocaCaracterUTF(String texto) {
        if (texto == null || (texto.indexOf('Ã') < 0 && texto.indexOf('Â') < 0)) {
            return texto;
        }
        // Reads the chars back as the bytes they came from and decodes those bytes as UTF-8.
        String convertido = new String(texto.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        // If the bytes are not valid UTF-8 the decoder inserts U+FFFD, and then the original text
        // is returned, so real Latin-1 text that contains 'Ã' is left as it was.
        return convertido.indexOf('\uFFFD') >= 0 ? texto : convertido;
    }

    /*************************************************************************/
    /*  NÚMEROS E DATAS                                                      */
    /*************************************************************************/

    /** Número escrito com vírgula decimal (e ponto de milhar) no formato do Java. */
    public static String strDecimal(String texto) {
        return trataPontuacao(texto);
    }

    public static String trataPontuacao(String texto) {
        if (texto == null) {
            return "";
        }
        String valor = texto.trim();
        // Only text with a comma is converted: "1.234,56" gives "1234.56", "1,5" gives "1.5", and
        // "1.5" is left as it is.
        if (valor.indexOf(',') >= 0) {
            valor = valor.replace(".", "").replace(',', '.');
        }
        return valor;
    }

    public static String trataPontuacaoRaiz(String texto) {
        return trataPontuacao(texto);
    }

    public static boolean validaNumero(String texto) {
        // Accepts "10", "-3,5", ".5" and "7."; text with thousands separators is rejected.
        return texto != null && texto.trim().matches("[+-]?(\\d+([.,]\\d*)?|[.,]\\d+)");
    }

    public static boolean validaInteiro(String texto) {
        try {
            // null also lands in the catch, through the NullPointerException, and values outside
            // the int range are rejected.
            Integer.parseInt(texto.trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean validaDouble(String texto) {
        // Also accepts grouped thousands, such as "1.234.567,89".
        return validaNumero(texto) || (texto != null && texto.trim().matches("[+-]?\\d{1,3}(\\.\\d{3})+(,\\d*)?"));
    }

    public static boolean validaMascaraNumero(String mascara) {
        // precisa de ao menos um dígito (# ou 0); prefixos como "R$ " são aceitos pelo DecimalFormat
        if (mascara == null || mascara.trim().isEmpty() || !mascara.matches(".*[#0].*")) {
            return false;
        }
        try {
            // The DecimalFormat constructor throws IllegalArgumentException for a pattern it
            // cannot parse.
            new DecimalFormat(mascara);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Valor tipado do texto: número (Double), data (Date) ou o próprio texto. */
    public static Object getValorString(String texto) {
        // Numbers are tested before dates, so "1,5" becomes the Double 1.5.
        if (validaNumero(texto)) {
            return Double.valueOf(strDecimal(texto));
        }
        Date data = getDataDeString(texto);
        return data != null ? data : texto;
    }

    public static String formatFloat(String valor) {
        // Always two decimals with a comma: "1234.5" gives "1234,50"; text that is not a number
        // throws NumberFormatException.
        return new DecimalFormat("0.00", new DecimalFormatSymbols(new Locale("pt", "BR"))).format(Double.parseDouble(strDecimal(valor)));
    }

    public static String formataSegundos(long segundos) {
        // 3725 gives "01:02:05"; hours keep growing past 24.
        return String.format("%02d:%02d:%02d", segundos / 3600, (segundos / 60) % 60, segundos % 60);
    }

    public static String getStringProgresso(String texto, JProgressBar progresso) {
        // A fraction of 0.456 appends "46%" to the text.
        return texto + (int) Math.round(progresso.getPercentComplete() * 100) + "%";
    }

    /**
     * Each format has to consume the whole text, so a shorter format cannot accept a longer input.
     */
    private static final String[] DATAS = {"dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    /** Data em dd/MM/yyyy (com hora opcional) ou yyyy-MM-dd; null quando inválida. */
    public static Date getDataDeString(String texto) {
        if (texto == null) {
            return null;
        }
        for (String formato : DATAS) {
            SimpleDateFormat sdf = new SimpleDateFormat(formato);
            sdf.setLenient(false);
            java.text.ParsePosition pos = new java.text.ParsePosition(0);
            Date data = sdf.parse(texto.trim(), pos);
            // Strict parsing rejects "31/02/2020", and the index check rejects trailing text such
            // as "01/02/2020x".
            if (data != null && pos.getIndex() == texto.trim().length()) {
                return data;
            }
        }
        return null;
    }

    public static boolean verificaDataValida(String texto) {
        return getDataDeString(texto) != null;
    }

    private static final String[] UNIDADES = {"zero", "um", "dois", "três", "quatro", "cinco", "seis", "sete", "oito", "nove", "dez",
        "onze", "doze", "treze", "quatorze", "quinze", "dezesseis", "dezessete", "dezoito", "dezenove"};
    private static final String[] DEZENAS = {"", "", "vinte", "trinta", "quarenta", "cinquenta", "sessenta", "setenta", "oitenta", "noventa"};
    private static final String[] CENTENAS = {"", "cento", "duzentos", "trezentos", "quatrocentos", "quinhentos", "seiscentos",
        "setecentos", "oitocentos", "novecentos"};

    /** Número por extenso; a parte decimal (até duas casas) vem depois de "vírgula". */
    public static String extenso(float valor) {
        // Formats the absolute value with at most two decimals and '.' as the separator, so the
        // split below works; 12.5 gives "doze vírgula cinco".
        String texto = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(Math.abs(valor));
        String[] partes = texto.split("\\.");
        StringBuilder bui = new StringBuilder(valor < 0 ? "menos " : "");
        bui.append(extenso(Long.parseLong(partes[0])));
        if (partes.length > 1) {
            bui.append(" vírgula ");
            String decimais = partes[1];
            // A leading zero is spoken: 1.05 gives "um vírgula zero cinco".
            bui.append(decimais.startsWith("0") ? "zero " + extenso(Long.parseLong(decimais)) : extenso(Long.parseLong(decimais)));
        }
        return bui.toString();
    }

    private static String extenso(long n) {
        if (n < 20) {
            return UNIDADES[(int) n];
        }
        if (n < 100) {
            // 45 gives "quarenta e cinco", and 40 gives "quarenta".
            return DEZENAS[(int) (n / 10)] + (n % 10 > 0 ? " e " + UNIDADES[(int) (n % 10)] : "");
        }
        if (n < 1000) {
            // Exactly 100 is "cem", while 101 is "cento e um".
            return n == 100 ? "cem" : CENTENAS[(int) (n / 100)] + (n % 100 > 0 ? " e " + extenso(n % 100) : "");
        }
        String[][] grupos = {{"mil", "mil"}, {"milhão", "milhões"}, {"bilhão", "bilhões"}};
        long escala = 1000;
        int g = 0;
        // Picks the largest scale (mil, milhão or bilhão) with a head below 1000; past bilhões the
        // head itself is 1000 or more and is spoken recursively.
        while (n / escala >= 1000 && g < 2) {
            escala *= 1000;
            g++;
        }
        long cabeca = n / escala;
        long resto = n % escala;
        // 1000 to 1999 start with "mil" alone, while 1000000 gives "um milhão".
        String inicio = (g == 0 && cabeca == 1) ? "mil" : extenso(cabeca) + " " + grupos[g][cabeca == 1 ? 0 : 1];
        if (resto == 0) {
            return inicio;
        }
        // " e " joins a remainder below 100 or in whole hundreds: 1500 gives "mil e quinhentos",
        // 2345 gives "dois mil trezentos e quarenta e cinco".
        return inicio + (resto < 100 || resto % 100 == 0 ? " e " : " ") + extenso(resto);
    }

    public static String getHexadecimal(Color cor) {
        // Drops the alpha channel and uses lowercase hex; red gives "#ff0000".
        return cor == null ? "" : String.format("#%02x%02x%02x", cor.getRed(), cor.getGreen(), cor.getBlue());
    }

    /** MD5 do texto (UTF-8) em hexadecimal. */
    public static String calcularCodigoHash(String texto) throws java.security.NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("MD5").digest((texto == null ? "" : texto).getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the digest as unsigned, and %032x puts back the leading zeros that
        // BigInteger drops.
        return String.format("%032x", new BigInteger(1, hash));
    }

    /*************************************************************************/
    /*  CÓDIGO DO CLIENTE ENTRE INSTALAÇÕES                                  */
    /*************************************************************************/

    private static final String ALFABETO = "K7Q2XW9FJ4ZB0NRT6YHC1LM8PVD5GS3A";
    private static final int TAMANHO_CHAVE = 100;

    /**
     * Codifica o número num texto de 100 caracteres: os 20 dígitos (sem sinal) embaralhados por
     * posição, repetidos até o tamanho. desencriptar faz a volta.
     */
    public static String encriptar(long valor) {
        // toUnsignedString also maps negative values to digits; the digits are padded to 20 and
        // repeated five times across the key.
        String digitos = preencheString(Long.toUnsignedString(valor), 20, '0', 1);
        StringBuilder bui = new StringBuilder(TAMANHO_CHAVE);
        for (int i = 0; i < TAMANHO_CHAVE; i++) {
            int d = digitos.charAt(i % 20) - '0';
            // Each digit is shifted by an amount that grows with its position, modulo the alphabet
            // length, so equal digits give different characters at different positions.
            bui.append(ALFABETO.charAt((d + i * 7 + 3) % ALFABETO.length()));
        }
        return bui.toString();
    }

    /** Volta de encriptar; -1 quando o texto não foi gerado por ele. */
    public static long desencriptar(String chave) {
        if (chave == null || chave.length() != TAMANHO_CHAVE) {
            return -1;
        }
        StringBuilder digitos = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            // Reverses the shift for the first 20 positions; adding the length and taking the
            // modulo again keeps the result non-negative, because Java's % can be negative.
            int d = ((ALFABETO.indexOf(chave.charAt(i)) - i * 7 - 3) % ALFABETO.length() + ALFABETO.length()) % ALFABETO.length();
            // A result above 9 is not a digit, so the key cannot come from encriptar.
            if (d > 9) {
                return -1;
            }
            digitos.append((char) ('0' + d));
        }
        try {
            long valor = Long.parseUnsignedLong(digitos.toString());
            // Re-encoding and comparing all 100 characters rejects keys with altered characters
            // after the first 20; parseUnsignedLong fails for 20 digits above the unsigned long
            // maximum.
            return encriptar(valor).equals(chave) ? valor : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Etiquetas térmicas para o webservice: barra e caracteres de controle (menos quebra de linha) viram "\NNN". */
    public static String parseEtiqueta(String etiqueta) {
        if (etiqueta == null) {
            return null;
        }
        StringBuilder bui = new StringBuilder(etiqueta.length());
        for (char c : etiqueta.toCharArray()) {
            if (c == '\\' || (c < 32 && c != '\r' && c != '\n')) {
                // A backslash becomes "\092" and a tab becomes "\009"; CR and LF pass through
                // unchanged.
                bui.append('\\').append(String.format("%03d", (int) c));
            } else {
                bui.append(c);
            }
        }
        return bui.toString();
    }

    /** Volta de parseEtiqueta. */
    public static String arrumaEtiqueta(String etiqueta) {
        if (etiqueta == null) {
            return null;
        }
        StringBuilder bui = new StringBuilder(etiqueta.length());
        for (int i = 0; i < etiqueta.length(); i++) {
            char c = etiqueta.charAt(i);
            // Every original backslash was encoded, so a backslash followed by three digits is
            // always an escape; "\027" gives char 27.
            if (c == '\\' && i + 3 < etiqueta.length() && etiqueta.substring(i + 1, i + 4).matches("\\d{3}")) {
                bui.append((char) Integer.parseInt(etiqueta.substring(i + 1, i + 4)));
                i += 3;
            } else {
                bui.append(c);
            }
        }
        return bui.toString();
    }

    /*************************************************************************/
    /*  COMPACTAÇÃO                                                          */
    /*************************************************************************/

    /**
     * Nome da codificação da integração offline pelo código do parâmetro (Tipos: "U" UTF-8,
     * "I" ISO-8859-1); "" para o padrão do sistema.
     */
    public static String getCharsetIntegracao(String parametro) {
        String nome = Tipos.getCharset(parametro);
        try {
            // isSupported throws IllegalCharsetNameException, a subclass of
            // IllegalArgumentException, for malformed names, which also leads to "".
            return !nome.isEmpty() && Charset.isSupported(nome) ? nome : "";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Codificação pelo nome; vazio ou desconhecido dá a padrão do sistema. */
    private static Charset getCharset(String nome) {
        try {
            // A null, blank, unknown or malformed name all give the default charset, so the
            // callers never fail on the name.
            return nome != null && !nome.trim().isEmpty() && Charset.isSupported(nome.trim()) ? Charset.forName(nome.trim()) : Charset.defaultCharset();
        } catch (IllegalArgumentException e) {
            return Charset.defaultCharset();
        }
    }

    public static String compactar(String texto) {
        // An empty charset name means the default charset of the machine, as in getCharset.
        return compactar(texto, Deflater.BEST_COMPRESSION, "");
    }

    /** Deflate do texto na codificação, em Base64. */
    public static String compactar(String texto, int nivel, String charset) {
        if (texto == null) {
            return "";
        }
        Deflater deflater = new Deflater(nivel);
        deflater.setInput(texto.getBytes(getCharset(charset)));
        deflater.finish();
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Drains the deflater in 8 KiB chunks until it reports finished.
        while (!deflater.finished()) {
            saida.write(buf, 0, deflater.deflate(buf));
        }
        // end releases the native memory the Deflater holds.
        deflater.end();
        return Base64.getEncoder().encodeToString(saida.toByteArray());
    }

    /** Volta de compactar (o formato é o mesmo em todas as versões do arquivo). */
    public static String descompactar(IntegracaoUtil.VersaoXML versao, String texto, String charset) throws GZipException, DataFormatException {
        if (texto == null || texto.trim().isEmpty()) {
            return "";
        }
        Inflater inflater = new Inflater();
        try {
            // The MIME decoder ignores line breaks inside the Base64, so wrapped text also
            // decodes.
            inflater.setInput(Base64.getMimeDecoder().decode(texto.trim()));
            ByteArrayOutputStream saida = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // A zero-byte inflate that still needs input means the data is truncated; without
                // this check the loop would never end.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("Dados compactados incompletos");
                }
                saida.write(buf, 0, n);
            }
            return new String(saida.toByteArray(), getCharset(charset));
        } catch (IllegalArgumentException e) {
            // Invalid Base64 becomes GZipException, while corrupt deflate data surfaces as
            // DataFormatException from inflate.
            throw new GZipException(e);
        } finally {
            inflater.end();
        }
    }

    /** Grava no zip uma entrada com o conteúdo do arquivo. */
    public static void compactarParaZip(String caminhoZip, File arquivo, String nomeEntrada) throws IOException {
        // Creates or overwrites the zip with this single entry; the whole file is read into
        // memory.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(caminhoZip))) {
            zip.putNextEntry(new ZipEntry(nomeEntrada));
            zip.write(Files.readAllBytes(arquivo.toPath()));
            zip.closeEntry();
        }
    }

    /** Conteúdo (UTF-8) de cada arquivo do zip, pelo nome da entrada. */
    public static Map<String, String> descompactarZip(String caminhoZip) throws IOException {
        Map<String, String> mapa = new LinkedHashMap<String, String>();
        try (ZipFile zip = new ZipFile(caminhoZip)) {
            Enumeration<? extends ZipEntry> entradas = zip.entries();
            while (entradas.hasMoreElements()) {
                ZipEntry entrada = entradas.nextElement();
                // Directories are skipped, and every file is decoded as UTF-8 whatever its
                // content.
                if (!entrada.isDirectory()) {
                    try (InputStream in = zip.getInputStream(entrada)) {
                        ByteArrayOutputStream saida = new ByteArrayOutputStream();
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            saida.write(buf, 0, n);
                        }
                        mapa.put(entrada.getName(), new String(saida.toByteArray(), StandardCharsets.UTF_8));
                    }
                }
            }
        }
        return mapa;
    }

    /*************************************************************************/
    /*  ARQUIVOS                                                             */
    /*************************************************************************/

    public static String lerArquivoTexto(String caminho) {
        return lerArquivoTexto(new File(caminho));
    }

    public static String lerArquivoTexto(File arquivo) {
        // Uses the default charset of the machine.
        return lerArquivoTexto(arquivo, Charset.defaultCharset().name());
    }

    public static String lerArquivoTexto(String caminho, String charset) {
        return lerArquivoTexto(new File(caminho), charset);
    }

    /** Conteúdo do arquivo; null quando não pode ser lido. */
    public static String lerArquivoTexto(File arquivo, String charset) {
        try {
            // Unknown charset names fall back to the default; any read error gives null instead of
            // an exception.
            return new String(Files.readAllBytes(arquivo.toPath()), getCharset(charset));
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean escreverArquivoTexto(String caminho, String texto) throws IOException {
        return escreverArquivoTexto(caminho, texto, false);
    }

    public static boolean escreverArquivoTexto(String caminho, String texto, boolean acrescentar) {
        // Bytes are written in the default charset, which matches the header escreveCabecalho
        // writes.
        return escreverArquivo(caminho, (texto == null ? "" : texto).getBytes(Charset.defaultCharset()), acrescentar);
    }

    public static boolean escreverArquivoTexto(String caminho, String texto, String charset) {
        return escreverArquivo(caminho, (texto == null ? "" : texto).getBytes(getCharset(charset)), false);
    }

    public static boolean escreverArquivo(String caminho, byte[] conteudo) {
        return escreverArquivo(caminho, conteudo, false);
    }

    private static boolean escreverArquivo(String caminho, byte[] conteudo, boolean acrescentar) {
        File arquivo = new File(caminho);
        // Missing parent directories are created first; a failure then shows up as a write error
        // and false.
        if (arquivo.getParentFile() != null) {
            arquivo.getParentFile().mkdirs();
        }
        // With acrescentar true the bytes are added to the end of an existing file.
        try (FileOutputStream out = new FileOutputStream(arquivo, acrescentar)) {
            out.write(conteudo);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Grava o texto no arquivo (UTF-8) e devolve o arquivo. */
    public static File criarArquivo(String caminho, String texto) throws IOException {
        File arquivo = new File(caminho);
        // Unlike escreverArquivo, no directories are created and IOException reaches the caller.
        Files.write(arquivo.toPath(), (texto == null ? "" : texto).getBytes(StandardCharsets.UTF_8));
        return arquivo;
    }

    /** Planilha (xls ou xlsx, primeira aba) como texto: linhas por "\n", células por ";" e, com aspas, entre aspas. */
    public static String lerArquivoXls(File arquivo, boolean aspas) throws IOException {
        StringBuilder bui = new StringBuilder();
        // DataFormatter returns each cell as it is displayed, with pt-BR formatting of numbers and
        // dates.
        DataFormatter formatador = new DataFormatter(new Locale("pt", "BR"));
        try (Workbook planilha = WorkbookFactory.create(arquivo)) {
            Sheet aba = planilha.getSheetAt(0);
            for (Row linha : aba) {
                // getLastCellNum is one past the last cell index, so the loop covers every column
                // up to the last; missing cells give "" to keep the columns aligned.
                for (int c = 0; c < linha.getLastCellNum(); c++) {
                    Cell celula = linha.getCell(c);
                    String valor = celula == null ? "" : formatador.formatCellValue(celula);
                    // Cell text is written as it is, so a ';' or a quote inside a cell is not
                    // escaped.
                    bui.append(c > 0 ? ";" : "").append(aspas ? "\"" + valor + "\"" : valor);
                }
                bui.append('\n');
            }
        } catch (org.apache.poi.openxml4j.exceptions.InvalidFormatException e) {
            // The POI format exception is wrapped so that callers only have to handle IOException.
            throw new IOException(e);
        }
        return bui.toString();
    }
}
