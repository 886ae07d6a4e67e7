/*
 * Describes a supported client by branch, branch type and code, plus the settings it gets through
 * setters. These three values convert to and from one encrypted key. getChave packs them into a
 * 15-digit number: branch (3 digits), code (10 digits), then the type's index in tiposFiliais (2
 * digits). setChave unpacks it at the same fixed positions.
 */
package evtevex.apoio.servidorws;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class Apoiado {

  private int codigoFilial;
  private String tipoFilial;
  private int codigo;
  private int diasPrazo;
  private int ultimoLote;
  private String nome;
  private boolean validado;
  private int qtMaximaExames;
  private boolean bloquearLaudo;
  private boolean solicitarCaixa;
  private boolean loteExiste;

  public Apoiado(int codigoFilial, String tipoFilial, int codigo) {
    this.codigoFilial = codigoFilial;
    this.tipoFilial = tipoFilial;
    this.codigo = codigo;
  }

  /**
   * The list position is what goes into the key, so reordering or inserting entries changes the
   * meaning of every key already issued. For example, "A" is index 1 and is encoded as "01".
   */
  private static List<String> tiposFiliais = new ArrayList<String>();

  static {
    tiposFiliais.add("C");
    tiposFiliais.add("A");
    tiposFiliais.add("V");
  }

  public Apoiado(String chave) {
    setChave(chave);
  }

  // Chave: filial (3 dígitos) + código (10 dígitos) + índice do tipo de filial (2 dígitos)
  private void setChave(String chave) {
    // The decrypted value loses the leading zeros that the 15-digit layout relies on. For example,
    // branch 7, code 1234, type "A" builds "007000000123401", which becomes the number
    // 7000000123401.
    String s = String.valueOf(StringUtil.desencriptar(chave));
    // Brings the text back to the 15-character width that getChave builds, so the substrings below
    // split at fixed offsets.
    s = Funcoes.preencheVazio(s, "0", 15, 1);
    codigoFilial = Integer.valueOf(s.substring(0, 3));
    codigo = Integer.valueOf(s.substring(3, 13));
    // An index outside 0–2 throws IndexOutOfBoundsException from get.
    tipoFilial = tiposFiliais.get(Integer.valueOf(s.substring(13)));
  }

  public String getChave() {
    String s = Funcoes.preencheZero(codigoFilial, 3) + Funcoes.preencheZero(codigo, 10)
        + Funcoes.preencheZero(tiposFiliais.indexOf(tipoFilial), 2);
    // Parsed as long because 15 digits exceed the int range.
    return StringUtil.encriptar(Long.parseLong(s));
  }

  public int getCodigoFilial() {
    return codigoFilial;
  }

  public String getTipoFilial() {
    return tipoFilial;
  }

  public int getCodigo() {
    return codigo;
  }

  public int getDiasPrazo() {
    return diasPrazo;
  }

  public void setDiasPrazo(int diasPrazo) {
    this.diasPrazo = diasPrazo;
  }

  public int getUltimoLote() {
    return ultimoLote;
  }

  public void setUltimoLote(int ultimoLote) {
    this.ultimoLote = ultimoLote;
  }

  public String getNome() {
    return nome;
  }

  public void setNome(String nome) {
    this.nome = nome;
  }

  public boolean isValidado() {
    return validado;
  }

  public void setValidado(boolean validado) {
    this.validado = validado;
  }

  public int getQtMaximaExames() {
    return qtMaximaExames;
  }

  public void setQtMaximaExames(int qtMaximaExames) {
    this.qtMaximaExames = qtMaximaExames;
  }

  public boolean isBloquearLaudo() {
    return bloquearLaudo;
  }

  public void setBloquearLaudo(boolean bloquearLaudo) {
    this.bloquearLaudo = bloquearLaudo;
  }

  public boolean isSolicitarCaixa() {
    return solicitarCaixa;
  }

  public void setSolicitarCaixa(boolean solicitarCaixa) {
    this.solicitarCaixa = solicitarCaixa;
  }

  public boolean isLoteExiste() {
    return loteExiste;
  }

  public void setLoteExiste(boolean loteExiste) {
    this.loteExiste = loteExiste;
  }

}
