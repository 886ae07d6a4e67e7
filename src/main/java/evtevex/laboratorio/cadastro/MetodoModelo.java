/*
 * Mutable holder for one method's data: its code and description, several text fields and a list
 * of Incerteza entries, all set at construction and changeable through setters, plus a clone that
 * copies the object but not its list.
 */
package evtevex.laboratorio.cadastro;

import java.util.ArrayList;

public class MetodoModelo
    implements Cloneable {
  private String modelo;
  private String mapa;
  private String normal;
  private int codigoMetodo;
  private String descricaoMetodo;
  private String xmlExportarTexto;
  private String dadosBrutos;
  /**
   * Stored as given, not copied, so the caller that passes the list in or gets it back shares it
   * with this object.
   */
  private ArrayList<Incerteza> incerteza;

  public MetodoModelo(int codigoMetodo, String descricaoMetodo, String modelo,
                      String mapa,
                      String normal, String xmlExportarTexto, String dadosBrutos,
                      ArrayList<Incerteza> incerteza) {
    this.codigoMetodo = codigoMetodo;
    this.descricaoMetodo = descricaoMetodo;
    this.modelo = modelo;
    this.mapa = mapa;
    this.normal = normal;
    this.xmlExportarTexto = xmlExportarTexto;
    this.dadosBrutos = dadosBrutos;
    this.incerteza = incerteza;
  }

  public void setCodigoMetodo(int codigo) {
    this.codigoMetodo = codigo;
  }

  public void setDescricaoMetodo(String descricao) {
    this.descricaoMetodo = descricao;
  }

  public void setModelo(String modelo) {
    this.modelo = modelo;
  }

  public void setMapa(String mapa) {
    this.mapa = mapa;
  }

  public void setNormal(String normal) {
    this.normal = normal;
  }

  public void setXmlExportarTexto(String xml) {
    this.xmlExportarTexto = xml;
  }

  public int getCodigoMetodo() {
    return this.codigoMetodo;
  }

  public String getDescricaoMetodo() {
    return this.descricaoMetodo;
  }

  public String getModelo() {
    return this.modelo;
  }

  public String getMapa() {
    return this.mapa;
  }

  public String getNormal() {
    return this.normal;
  }

  public String getXmlExportarTexto() {
    return this.xmlExportarTexto;
  }

  public String getDadosBrutos() {
    return dadosBrutos;
  }

  public void setDadosBrutos(String dadosBrutos) {
    this.dadosBrutos = dadosBrutos;
  }

  public ArrayList<Incerteza> getIncerteza() {
    return incerteza;
  }

  public void setIncerteza(ArrayList<Incerteza> incerteza) {
    this.incerteza = incerteza;
  }

  /**
   * Object.clone makes a shallow copy: the strings are immutable, but both copies refer to the
   * same incerteza ArrayList, so adding to one copy's list changes the other. Since Cloneable is
   * implemented, the catch branch is not expected to run.
   */
  public Object clone() {
    try {
      return super.clone();
    }
    catch (Exception ex) {
      throw new InternalError();
    }
  }
}
