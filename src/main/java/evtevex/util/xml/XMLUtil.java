/*
 * Parses XML into DOM documents from a file, a stream or a string, and reads child elements and
 * attributes from DOM nodes. It also builds the <campo> XML for a Registro and wraps chosen tag
 * values in CDATA. Every parse goes through getConstrutor, which makes a new builder on each call
 * with external entities and external DTD loading turned off. criaXML walks the record's columns
 * and uses getTipo to pick each numeric type code and the value's text. processaCDataXml works on
 * raw text with string searches, not a parser.
 */
package evtevex.util.xml;

import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Leitura de XML com DOM (sem DTD nem entidades externas) e montagem do XML de registros que as
 * instalações trocam (campo: nome, tipo, valor, chave).
 */
public class XMLUtil {

    public static Document analisarXML(File arquivo) throws ParserConfigurationException, SAXException, IOException {
        return analisarXML(arquivo, null);
    }

    public static Document analisarXML(File arquivo, ErrorHandler erro) throws ParserConfigurationException, SAXException, IOException {
        return getConstrutor(erro).parse(arquivo);
    }

    public static Document analisarXML(InputStream stream) throws ParserConfigurationException, SAXException, IOException {
        return analisarXML(stream, null);
    }

    public static Document analisarXML(InputStream stream, ErrorHandler erro) throws ParserConfigurationException, SAXException, IOException {
        return getConstrutor(erro).parse(stream);
    }

    public static Document analisarXMLString(String xml) throws ParserConfigurationException, SAXException, IOException {
        return getConstrutor(null).parse(new InputSource(new StringReader(xml)));
    }

    private static DocumentBuilder getConstrutor(ErrorHandler erro) throws ParserConfigurationException {
        DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
        // These three features and the next line keep the parser from reading external general and
        // parameter entities and from loading an external DTD, and leave entity references
        // unexpanded in the tree.
        fabrica.setFeature("http://xml.org/sax/features/external-general-entities", false);
        fabrica.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        fabrica.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        fabrica.setExpandEntityReferences(false);
        DocumentBuilder construtor = fabrica.newDocumentBuilder();
        // Only a given handler replaces the builder's default; the overloads without one pass null
        // here.
        if (erro != null) {
            construtor.setErrorHandler(erro);
        }
        return construtor;
    }

    /** Elementos filhos diretos, na ordem do documento. */
    public static List<Element> getElementosFilhos(Node pai) {
        List<Element> filhos = new ArrayList<Element>();
        if (pai != null) {
            NodeList nos = pai.getChildNodes();
            for (int i = 0; i < nos.getLength(); i++) {
                // Text, comment and other non-element children are skipped; a null parent gives an
                // empty list.
                if (nos.item(i) instanceof Element) {
                    filhos.add((Element) nos.item(i));
                }
            }
        }
        return filhos;
    }

    public static boolean contemElementosFilhos(Node pai) {
        return !getElementosFilhos(pai).isEmpty();
    }

    public static Map<String, String> getAtributosDoElemento(Element elemento) {
        // A LinkedHashMap keeps the attributes in the order the NamedNodeMap lists them.
        Map<String, String> atributos = new LinkedHashMap<String, String>();
        NamedNodeMap nos = elemento.getAttributes();
        for (int i = 0; i < nos.getLength(); i++) {
            atributos.put(nos.item(i).getNodeName(), nos.item(i).getNodeValue());
        }
        return atributos;
    }

    public static String criaXML(String raiz, Registro registro, String[] chaves) {
        return StringUtil.getTag(raiz, criaXML(registro, chaves));
    }

    /**
     * Um "<campo>" por coluna com nome, tipo (1 data, 2 número, 3 hora, 4 lógico, 5 data e hora,
     * 0 texto), valor (texto do XML) e chave (1 para as colunas de chaves).
     */
    public static String criaXML(Registro registro, String[] chaves) {
        StringBuilder bui = new StringBuilder();
        // Without key names the list is empty and every column gets chave 0.
        List<String> listaChaves = chaves == null ? new ArrayList<String>() : Arrays.asList(chaves);
        for (String coluna : registro.getKeySet()) {
            Object valor = registro.getValor(coluna);
            int tipo = getTipo(valor);
            // A null value is written as the text null with type 0, since getTipo returns 0 for
            // null. Text of type 1 or 5 has '/' turned into '-', so yyyy/MM/dd text becomes
            // yyyy-MM-dd. A BigDecimal uses toPlainString, so 1E+3 is written as 1000.
            String texto = valor == null ? "null" : (tipo == 1 || tipo == 5) ? valor.toString().replace('/', '-')
                : valor instanceof BigDecimal ? ((BigDecimal) valor).toPlainString() : valor.toString();
            boolean chave = false;
            // Key names match case-insensitively, so key ID marks column id; repeated names in
            // chaves change nothing.
            for (String c : listaChaves) {
                chave |= c.equalsIgnoreCase(coluna);
            }
            bui.append("<campo>").append(StringUtil.getTag("nome", coluna)).append(StringUtil.getTag("tipo", String.valueOf(tipo)))
                .append(StringUtil.getTag("valor", StringUtil.textoXML(texto))).append(StringUtil.getTag("chave", chave ? "1" : "0"))
                .append("</campo>");
        }
        return bui.toString();
    }

    private static int getTipo(Object valor) {
        // Timestamp and Time extend java.util.Date, so they must be tested before it or both would
        // get type 1; a java.sql.Date falls through to type 1.
        if (valor instanceof java.sql.Timestamp) {
            return 5;
        } else if (valor instanceof java.sql.Time) {
            return 3;
        } else if (valor instanceof java.util.Date) {
            return 1;
        } else if (valor instanceof Boolean) {
            return 4;
        } else if (valor instanceof Number) {
            return 2;
        } else if (valor instanceof String && ((String) valor).matches("\\d{4}/\\d{2}/\\d{2}")) {
            return 1;
        } else if (valor instanceof String && ((String) valor).matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}(\\.\\d+)?")) {
            return 5;
        } else if (valor instanceof String && ((String) valor).matches("\\d{2}:\\d{2}:\\d{2}")) {
            return 3;
        }
        return 0;
    }

    /** Põe em CDATA o valor das tags informadas que ainda não estão em CDATA. */
    public static String processaCDataXml(String xml, String[] tags) {
        if (xml == null) {
            return null;
        }
        StringBuilder bui = new StringBuilder(xml);
        for (String tag : tags) {
            int inicio = 0;
            int abre;
            while ((abre = bui.indexOf("<" + tag + ">", inicio)) >= 0) {
                // The opening tag <tag> is tag.length() + 2 characters long; for tag valor at
                // position 0, the value starts at 7.
                int valor = abre + tag.length() + 2;
                int fecha = bui.indexOf("</" + tag + ">", valor);
                // A tag without a closing tag ends the search for that tag only; later tags are
                // still processed.
                if (fecha < 0) {
                    break;
                }
                String texto = bui.substring(valor, fecha);
                // Empty values, and values that begin with a CDATA section once trimmed, are left
                // as they are.
                if (!texto.trim().startsWith("<![CDATA[") && !texto.isEmpty()) {
                    String novo = StringUtil.preencheCData(StringUtil.xmlToTexto(texto), true);
                    bui.replace(valor, fecha, novo);
                    // The end is recomputed because the replacement changes the buffer's length.
                    fecha = valor + novo.length();
                }
                // Skips </tag>, which is tag.length() + 3 characters, so the search resumes after
                // the element just handled.
                inicio = fecha + tag.length() + 3;
            }
        }
        return bui.toString();
    }
}
