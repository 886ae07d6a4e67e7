/*
 * Builds the list of fields that an Álvaro lab exam result can be mapped to, as an ordered map
 * from field key to readable label, and exposes it with the exam code and layout version through
 * CamposImportacao. The constructor does all the work. It adds fixed keys first, then reads the
 * exam's result lines: from tag-value text through StringUtil, or from a DOM tree when the text
 * carries an XML declaration. Lines whose description contains "$$" are expanded into one key per
 * time by carregaTemposLinhas, which uses carregaTempos to sort the times.
 */
package evtevex.laboratorio.util.parsers.alvaro.resultado;

import static evtevex.laboratorio.util.parsers.alvaro.resultado.CamposRelacionamentoAlvaroUtil.*;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.alvaro.CampoComplementar;
import evtevex.laboratorio.util.parsers.alvaro.ExameAlvaro;
import evtevex.laboratorio.util.parsers.alvaro.LinhaResultado;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class CamposImportacaoAlvaro implements CamposImportacao {

  /**
   * Insertion-ordered so the fixed keys, headed by the empty "Nenhum" choice, come before the
   * per-line keys; a later put with the same key replaces the label but keeps the first position.
   */
  LinkedHashMap<String, String> linhas = new LinkedHashMap<String, String>();
  /**
   * versao and codigoExame come from the exam text and stay null when the XML path finds no
   * matching exam or throws; codigoExamePai is only stored and returned.
   */
  private String versao, codigoExame, codigoExamePai;
  private Integer codigoMaterialPai;

  /**
   * Construtor da classe
   *
   * @param xmlAlvaro - descricao do xml do exame para o Alvaro On-Line
   */
  public CamposImportacaoAlvaro(
          String xmlAlvaro,
          String xmlExameLabApoio,
          String codigoLabExterno, String codigoExameLabApoio,
          String codigoExamePai, Integer codigoMaterialPai) {

    this.codigoExamePai = codigoExamePai;
    this.codigoMaterialPai = codigoMaterialPai;

    // The empty key lets a caller pick no field, and putting it first makes it lead the ordered
    // map.
    linhas.put("", "Nenhum");

    linhas.put("codigo_aol", "Código da requisição no Álvaro On-Line");
    linhas.put("codigo", "Código da requisição no Álvaro");

    linhas.put("observacao", "Observação do Exame");
    linhas.put("cod_exame_alv", "Código do exame no Álvaro");
    linhas.put("desc_exame", "Descrição do exame no Álvaro");
    linhas.put("cod_mat_alv", "Código do material no Álvaro");
    linhas.put("data_alt", "Data de alteração do layout do exame no Álvaro");


    linhas.put(VALOR_REFERENCIA, "Valores de referência");
    linhas.put(METODOLOGIA, "Metodologia");
    linhas.put(ANTIBIOGRAMAS, "Resultados do antibiograma, quando disponível.");
    linhas.put(GRAFICO, "Gráfico do exame, quando disponível.");
    linhas.put(DATA_RESULTADO, "Data de resultado do exame.");

    linhas.put(CODIGO_TECNICO_RESPONSAVEL, "Conselho do Técnico Responsável.");
    linhas.put(ASSINATURA_TECNICO_RESPONSAVEL, "Assinatura do Técnico Responsável.");
    linhas.put(NOME_TECNICO_RESPONSAVEL, "Nome do Responsável Técnico.");
    linhas.put(CNES, "Código CNES do laboratório.");

    ExameAlvaro exame = new ExameAlvaro(xmlExameLabApoio);

    // Text without an XML declaration is read as tag-value text and the method returns early;
    // anything else goes to the DOM parser below.
    if (xmlAlvaro.indexOf("?xml version") < 0) {
      codigoExame = StringUtil.getValor(xmlAlvaro, "codigo");
      versao = StringUtil.getValor(xmlAlvaro, "data_alteracao");

      if (exame.getLinhasResultado().size() > 0) {
        for (LinhaResultado linha : exame.getLinhasResultado()) {
           String codigo = linha.getCodigo();
          String descricao = linha.getDescricao();

          // With several result lines each line gets its own unit key, so code GLI gives
          // "unidade_GLI"; a single line uses the one UNIDADE key.
          if (exame.getLinhasResultado().size() > 1) {
            linhas.put(UNIDADE_LINHA + codigo, "Unidade de " + descricao);

          } else {
            linhas.put(UNIDADE, "Unidade de medida do exame.");
          }

          // descricoes com "$$" geram uma linha para cada tempo
          if (descricao.indexOf("$$") >= 0) {
            carregaTemposLinhas(codigo, descricao, xmlExameLabApoio);
          } else {
            linhas.put(VALOR_REFERENCIA_LINHA + codigo, "Vlr. ref. p/ " + descricao);
            linhas.put(METODOLOGIA_LINHA + codigo, "Metodologia de p/  " + descricao);

            linhas.put(codigo, descricao);
            // Each complementary field adds one key per line, so line GLI with field code 3 gives
            // "GLI_3".
            for (CampoComplementar campo : exame.getCamposComplementares()) {
              linhas.put(codigo + "_" + String.valueOf(campo.getCodigo()), descricao + " - " + campo.getLabel());
            }
          }

        }
      }

      return;
    }

    try {

      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // External entities, external DTD loading and XInclude are turned off, so the parse reads
      // only the given string.
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dbf.setXIncludeAware(false);
      dbf.setExpandEntityReferences(false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      Document doc = db.parse(new InputSource(new StringReader(xmlAlvaro)));
      Element elem = doc.getDocumentElement();
      NodeList nl = elem.getElementsByTagName("exame");

      // The exam code in the support-lab text selects which exame element to read, compared
      // ignoring case.
      String tempExame = StringUtil.getValor(xmlExameLabApoio, "codigo");

      for (int i = 0; i < nl.getLength(); i++) {
        Element tagExame = (Element) nl.item(i);
        if (tagExame.getAttribute("codigo").equalsIgnoreCase(tempExame)) {
          codigoExame = tagExame.getAttribute("codigo");

          versao = tagExame.getAttribute("dataalteracao");

          List<Element> childs = XMLUtil.getElementosFilhos(tagExame);

          for (Element c : childs) {

            // Only children of linhasresultado add keys here; the unit, reference, methodology and
            // complementary keys of the text path are not added on this path.
            if (c.getNodeName().equalsIgnoreCase("linhasresultado")) {
              List<Element> l = XMLUtil.getElementosFilhos(c);
              for (Element e : l) {
                String linhaCodigo = e.getAttribute("codigo");
                String linhaDescricao = e.getAttribute("descricao");

                if (linhaDescricao.indexOf("$$") >= 0) {
                  carregaTemposLinhas(linhaCodigo, linhaDescricao, xmlExameLabApoio);

                } else {
                  linhas.put(linhaCodigo, linhaDescricao);
                }

              }
            }
          }

          break;
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Finds the linha_resultado whose code equals linha ignoring case and adds one key per time. For
   * example, description "Glicose $$" with tempos "60,0" gives GLI_tempo_0 -> "Glicose 0" and
   * GLI_tempo_60 -> "Glicose 60". The key uses the code as written in the XML, not the argument.
   */
  private void carregaTemposLinhas(String linha, String descricao, String xml) {
    String xmlExame = StringUtil.getValor(xml, "exame");
    String xmlLinhas[] = StringUtil.getValores(StringUtil.getValor(xmlExame, "linhas_resultado"), "linha_resultado");

    for (String s : xmlLinhas) {
      String codigoLinha = StringUtil.getValor(s, "codigo");
      if (codigoLinha.equalsIgnoreCase(linha)) {

        String tempos[] = carregaTempos(StringUtil.getValor(s, "tempos"));
        int i = 1;
        for (String tempo : tempos) {
          String desc = descricao.substring(0, descricao.indexOf("$$")) + tempo;
          linhas.put(codigoLinha + "_tempo_" + tempo, desc);

          i++;
        }

      }
    }
  }

  public Object getCamposImportacao() {
    return linhas;
  }

  public String getCodigoExameLabExterno() {
    return codigoExame;
  }

  public String getVersao() {
    return versao;
  }

  /**
   * Splits a comma list, sorts it as strings and writes the result back into the split array,
   * which is returned. With string order, "30,120,5" becomes 120, 30, 5, and spaces are kept, so "
   * 60" sorts before "0".
   */
  public String[] carregaTempos(String tempos) {
    String tmps[] = tempos.split(",");
    String retorno[] = tmps;

    ArrayList<String> temp = new ArrayList<String>();

    for (String t : tmps) {
      temp.add(t);
    }

    Collections.sort(temp);

    for (int i = 0; i < tmps.length; i++) {
      retorno[i] = temp.get(i).toString();
    }

    return retorno;
  }

  /**
   * Returns the parent exam code given to the constructor, not the Álvaro code from
   * getCodigoExameLabExterno.
   */
  public Object getCodigoExame() {
    return codigoExamePai;
  }

  public Integer getMaterialPaiDesm() {
    return codigoMaterialPai;
  }

}
