/*
 * Writes a ParametroSet as an XML document and rebuilds one from such a document, for exchange
 * between the webservice client and server. serializar walks the set's map in insertion order and
 * emits one "p" element per entry, carrying the entry's name and a type word; nested sets and
 * lists recurse through criaConjunto. desserializar parses the stream, checks the root element and
 * hands it to leConjunto, which switches on the type word and calls the matching typed setter.
 * Writer and reader must agree on every type word, so a new kind of value needs a branch in
 * criaConjunto or tipoSimples and a matching case in leConjunto.
 */
package evtevex.apoio.servidorws.parametroset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Converte um ParametroSet em XML (UTF-8) e de volta, para a troca entre cliente e servidor
 * webservice. Cada parâmetro é um elemento "p" com o nome e o tipo do valor; conjuntos e listas
 * ficam aninhados.
 */
public class ParametroSetParser {

  /**
   * Both directions use these element and attribute names, so a document written with other names
   * is rejected or read as empty.
   */
  private static final String CONJUNTO = "parametroSet";
  private static final String PARAMETRO = "p";
  private static final String ITEM = "item";
  private static final String NOME = "nome";
  private static final String TIPO = "tipo";

  public void serializar(ParametroSet parametros, OutputStream out) throws IOException {
    try {
      // The set becomes the single root element; nested sets are elements of the same name placed
      // inside their "p".
      Document doc = novoDocumentBuilder().newDocument();
      doc.appendChild(criaConjunto(doc, parametros));
      // A Transformer made without a stylesheet copies the DOM unchanged to the stream; the
      // encoding is set explicitly so the bytes and the declared encoding are UTF-8 whatever the
      // platform default is.
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.transform(new DOMSource(doc), new StreamResult(out));
    }
    catch (TransformerException e) {
      // Transformer failures are rewrapped so callers only deal with IOException here.
      throw new IOException("Falha ao serializar os parâmetros", e);
    }
  }

  public ParametroSet desserializar(InputStream in) throws IOException, SAXException {
    // Malformed XML surfaces as SAXException from parse, and a root other than parametroSet is
    // rejected the same way.
    Document doc = novoDocumentBuilder().parse(in);
    Element raiz = doc.getDocumentElement();
    if (!CONJUNTO.equals(raiz.getTagName())) {
      throw new SAXException("Elemento raiz inesperado: " + raiz.getTagName());
    }
    return leConjunto(raiz);
  }

  private DocumentBuilder novoDocumentBuilder() throws IOException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Any DOCTYPE makes parsing fail, so no entities can be declared; with XInclude and entity
      // expansion also off, the input is read only as its literal element tree. A parser lacking
      // this feature throws ParserConfigurationException, which reaches the caller as IOException.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      factory.setXIncludeAware(false);
      factory.setExpandEntityReferences(false);
      return factory.newDocumentBuilder();
    }
    catch (ParserConfigurationException e) {
      throw new IOException(e);
    }
  }

  private Element criaConjunto(Document doc, ParametroSet parametros) {
    Element conjunto = doc.createElement(CONJUNTO);
    // Entries come out in insertion order. Example: a set holding nome = "ana" and idade = 30
    // becomes a parametroSet with a "p" named nome, tipo string, text ana, followed by a "p" named
    // idade, tipo int, text 30.
    for (Map.Entry<String, Object> entrada : parametros.getValores().entrySet()) {
      Element p = doc.createElement(PARAMETRO);
      p.setAttribute(NOME, entrada.getKey());
      Object valor = entrada.getValue();
      // A null value keeps its key, written with tipo "null" and no content.
      if (valor == null) {
        p.setAttribute(TIPO, "null");
      }
      else if (valor instanceof ParametroSet) {
        p.setAttribute(TIPO, "set");
        p.appendChild(criaConjunto(doc, (ParametroSet) valor));
      }
      else if (valor instanceof ParametroSet.Lista) {
        ParametroSet.Lista lista = (ParametroSet.Lista) valor;
        p.setAttribute(TIPO, lista.deParametros ? "listParam" : "list");
        for (Object item : lista.itens) {
          // In a listParam each item is a nested parametroSet element, and a bare item element
          // stands for a null entry; in a plain list each entry is an item element holding its
          // text, marked tipo null when absent.
          if (lista.deParametros) {
            p.appendChild(item == null ? doc.createElement(ITEM) : criaConjunto(doc, (ParametroSet) item));
          }
          else {
            Element e = doc.createElement(ITEM);
            if (item != null) {
              e.setTextContent(item.toString());
            }
            else {
              e.setAttribute(TIPO, "null");
            }
            p.appendChild(e);
          }
        }
      }
      else if (valor instanceof Date) {
        p.setAttribute(TIPO, "date");
        p.setTextContent(String.valueOf(((Date) valor).getTime()));
      }
      else {
        // Any value not matched above goes to tipoSimples, whose fallback is "string", written
        // with toString.
        p.setAttribute(TIPO, tipoSimples(valor));
        p.setTextContent(valor.toString());
      }
      conjunto.appendChild(p);
    }
    return conjunto;
  }

  private String tipoSimples(Object valor) {
    if (valor instanceof Integer) {
      return "int";
    }
    else if (valor instanceof Long) {
      return "long";
    }
    else if (valor instanceof Float) {
      return "float";
    }
    else if (valor instanceof Double) {
      return "double";
    }
    else if (valor instanceof Boolean) {
      return "boolean";
    }
    return "string";
  }

  private ParametroSet leConjunto(Element conjunto) throws SAXException {
    ParametroSet parametros = new ParametroSet();
    // Only direct "p" children count; whitespace text and any other element are skipped.
    for (Node n = conjunto.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() != Node.ELEMENT_NODE || !PARAMETRO.equals(n.getNodeName())) {
        continue;
      }
      Element p = (Element) n;
      // A repeated nome replaces the earlier value, while the map keeps the position of the first
      // occurrence.
      String nome = p.getAttribute(NOME);
      String tipo = p.getAttribute(TIPO);
      // getTextContent joins all descendant text, so it is meaningful only for the scalar types.
      String texto = p.getTextContent();
      try {
        switch (tipo) {
          case "null":
            // Goes straight into the map so the key stays present with a null value.
            parametros.getValores().put(nome, null);
            break;
          case "string":
            parametros.setString(nome, texto);
            break;
          case "int":
            parametros.setInt(nome, Integer.valueOf(texto));
            break;
          case "long":
            parametros.setLong(nome, Long.valueOf(texto));
            break;
          case "float":
            parametros.setFloat(nome, Float.valueOf(texto));
            break;
          case "double":
            parametros.setDouble(nome, Double.valueOf(texto));
            break;
          case "boolean":
            // Boolean.valueOf never throws: any text other than "true", ignoring case, reads as
            // false.
            parametros.setBoolean(nome, Boolean.valueOf(texto));
            break;
          case "date":
            parametros.setDate(nome, new Date(Long.parseLong(texto)));
            break;
          case "set":
            // Only the first child element is read; a "p" of type set with no child element gives
            // null.
            Element filho = primeiroElemento(p);
            parametros.setParametroSet(nome, filho == null ? null : leConjunto(filho));
            break;
          case "list":
            List<String> textos = new ArrayList<String>();
            for (Node i = p.getFirstChild(); i != null; i = i.getNextSibling()) {
              if (i.getNodeType() == Node.ELEMENT_NODE) {
                // An item marked tipo null reads back as null; an item with no text and no tipo
                // reads back as an empty string.
                textos.add("null".equals(((Element) i).getAttribute(TIPO)) ? null : i.getTextContent());
              }
            }
            parametros.setList(nome, textos);
            break;
          case "listParam":
            List<ParametroSet> conjuntos = new ArrayList<ParametroSet>();
            for (Node i = p.getFirstChild(); i != null; i = i.getNextSibling()) {
              if (i.getNodeType() == Node.ELEMENT_NODE) {
                // Child elements other than parametroSet, such as the bare item written for null,
                // read back as null.
                conjuntos.add(CONJUNTO.equals(i.getNodeName()) ? leConjunto((Element) i) : null);
              }
            }
            parametros.setListParam(nome, conjuntos);
            break;
          default:
            // A "p" without a tipo attribute reads as the empty string and also lands here.
            throw new SAXException("Tipo de parâmetro desconhecido: " + tipo + " (" + nome + ")");
        }
      }
      catch (NumberFormatException e) {
        // Bad number text for int, long, float, double or date, e.g. tipo int with "12a", becomes
        // a SAXException naming the parameter and the text.
        throw new SAXException("Valor inválido para o parâmetro " + nome + ": " + texto, e);
      }
    }
    return parametros;
  }

  private Element primeiroElemento(Element pai) {
    for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        return (Element) n;
      }
    }
    return null;
  }
}
