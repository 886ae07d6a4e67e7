/*
 * Holds one ion reading per analyte as raw text lines. resultFromString fills it from an
 * instrument message, toString renders a labelled listing of the non-empty fields, and stringToMap
 * gives a map keyed by short analyte codes with decimal points turned into commas. Every field
 * starts as an empty string, so an unparsed or unmatched analyte shows up as blank rather than
 * null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxion;

import evtevex.util.Funcoes;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultMaxIon {

  private String resultPotassio = "";
  private String resultSodio = "";
  private String resultCloreto = "";
  private String resultCalcioNaoIonizado = "";
  private String resultCalcioIonizado = "";
  private String resultCalcioTotal = "";
  private String resultPh = "";

  public String getResultPotassio() {
    return resultPotassio;
  }

  public void setResultPotassio(String resultPotassio) {
    this.resultPotassio = resultPotassio;
  }

  public String getResultSodio() {
    return resultSodio;
  }

  public void setResultSodio(String resultSodio) {
    this.resultSodio = resultSodio;
  }

  public String getResultCloreto() {
    return resultCloreto;
  }

  public void setResultCloreto(String resultCloreto) {
    this.resultCloreto = resultCloreto;
  }

  public String getResultCalcioNaoIonizado() {
    return resultCalcioNaoIonizado;
  }

  public void setResultCalcioNaoIonizado(String resultCalcioNaoIonizado) {
    this.resultCalcioNaoIonizado = resultCalcioNaoIonizado;
  }

  public String getResultCalcioIonizado() {
    return resultCalcioIonizado;
  }

  public void setResultCalcioIonizado(String resultCalcioIonizado) {
    this.resultCalcioIonizado = resultCalcioIonizado;
  }

  public String getResultCalcioTotal() {
    return resultCalcioTotal;
  }

  public void setResultCalcioTotal(String resultCalcioTotal) {
    this.resultCalcioTotal = resultCalcioTotal;
  }

  public String getResultPh() {
    return resultPh;
  }

  public void setResultPh(String resultPh) {
    this.resultPh = resultPh;
  }

  public static ResultMaxIon resultFromString(String texto) {
    ResultMaxIon dto = new ResultMaxIon();
    // The message is parsed only if it contains today's date formatted yyyy-MM-dd; otherwise the
    // returned object keeps all fields empty.
    if (texto.contains(Funcoes.formataData("yyyy-MM-dd", new Date()))) {
      // Descarta o texto anterior ao primeiro 'k'
      texto = texto.substring(texto.toLowerCase().indexOf('k'));
      // Each line is stored whole, label included, not just its number.
      List<String> atributos = Arrays.asList(texto.split("\n"));
      for (int atr = 0; atr < atributos.size(); atr++) {
        String conteudo = atributos.get(atr).replaceAll("\n", "");
        // The tests run in order and the first match wins, so a line lands in at most one field:
        // for example "Na 140.2" has no capital K, so it is saved as sodium, while any line
        // holding a capital K goes to potassium even if it also holds another code. A later line
        // matching the same code overwrites the earlier one.
        if (conteudo.contains("K")) {
          dto.setResultPotassio(conteudo);
        } else if (conteudo.contains("Na")) {
          dto.setResultSodio(conteudo);
        } else if (conteudo.contains("Cl")) {
          dto.setResultCloreto(conteudo);
        } else if (conteudo.contains("nCa")) {
          dto.setResultCalcioNaoIonizado(conteudo);
        } else if (conteudo.contains("PH")) {
          dto.setResultPh(conteudo);
        } else if (conteudo.contains("tCa")) {
          dto.setResultCalcioTotal(conteudo);
        } else if (conteudo.contains("iCa")) {
          dto.setResultCalcioIonizado(conteudo);
        }
      }
    }
    return dto;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Empty fields are skipped, so a result with only sodium set renders as the single line "Na =
    // " followed by the stored line.
    sb.append(!getResultPotassio().isEmpty() ? "K = " + getResultPotassio() + "\n" : "");
    sb.append(!getResultSodio().isEmpty() ? "Na = " + getResultSodio() + "\n" : "");
    sb.append(!getResultCloreto().isEmpty() ? "Cl = " + getResultCloreto() + "\n" : "");
    sb.append(!getResultCalcioNaoIonizado().isEmpty() ? "nCa = " + getResultCalcioNaoIonizado() + "\n" : "");
    sb.append(!getResultPh().isEmpty() ? "PH = " + getResultPh() + "\n" : "");
    sb.append(!getResultCalcioTotal().isEmpty() ? "tCa = " + getResultCalcioTotal() + "\n" : "");
    sb.append(!getResultCalcioIonizado().isEmpty() ? "iCa = " + getResultCalcioIonizado() + "\n" : "");
    return sb.toString();
  }

  public Map<String, Object> stringToMap() {
    Map<String, Object> map = new HashMap<>();
    // Keys match the labels used by toString, and values keep the whole stored line with dots
    // replaced, e.g. "K 4.25" becomes "K 4,25"; empty fields are still put in the map as empty
    // strings.
    map.put("K", getResultPotassio().replace(".", ","));
    map.put("Na", getResultSodio().replace(".", ","));
    map.put("Cl", getResultCloreto().replace(".", ","));
    map.put("nCa", getResultCalcioNaoIonizado().replace(".", ","));
    map.put("PH", getResultPh().replace(".", ","));
    map.put("tCa", getResultCalcioTotal().replace(".", ","));
    map.put("iCa", getResultCalcioIonizado().replace(".", ","));
    return map;
  }

}
