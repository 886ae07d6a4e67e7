/*
 * Holds mutable per-exam guide data: exam code and description, material, whether a guide is owed,
 * the guide number with its date and validity, the user and the methodology. It is filled and read
 * through plain getters and setters. Fields that are never set keep their defaults: null for the
 * dates and strings, 0 for the material, and false for deveGuia.
 */
package evtevex.laboratorio.recepcao.util;

import java.util.Date;

public class DadosGuiaPorExame {
  
  private String codigoExame;
  private String descricaoExame;
  private int codigoMaterial;
  private boolean deveGuia;
  
  private Date dataGuia;
  private Date validadeGuia;
  /**
   * The guide number starts as an empty string rather than null, so it can be read as text before
   * anything sets it.
   */
  private String guia = "";
  /**
   * Stays null until setUsuario is called.
   */
  private String usuario = null;
  private String codigoMetodologia;  
  
  public String getCodigoExame() {
    return codigoExame;
  }

  public void setCodigoExame(String codigoExame) {
    this.codigoExame = codigoExame;
  }

  public String getDescricaoExame() {
    return descricaoExame;
  }

  public void setDescricaoExame(String descricao) {
    this.descricaoExame = descricao;
  }

  public int getCodigoMaterial() {
    return codigoMaterial;
  }

  public void setCodigoMaterial(int codigoMaterial) {
    this.codigoMaterial = codigoMaterial;
  }

  public boolean isDeveGuia() {
    return deveGuia;
  }

  public void setDeveGuia(boolean deveGuia) {
    this.deveGuia = deveGuia;
  }

  public Date getDataGuia() {
    return dataGuia;
  }

  public void setDataGuia(Date dataGuia) {
    this.dataGuia = dataGuia;
  }

  public Date getValidadeGuia() {
    return validadeGuia;
  }

  public void setValidadeGuia(Date validadeGuia) {
    this.validadeGuia = validadeGuia;
  }

  public String getGuia() {
    return guia;
  }

  public void setGuia(String guia) {
    this.guia = guia;
  }

  public String getUsuario() {
    return usuario;
  }

  public void setUsuario(String usuario) {
    this.usuario = usuario;
  }

  public String getCodigoMetodologia() {
    return codigoMetodologia;
  }

  public void setCodigoMetodologia(String codigoMetodologia) {
    this.codigoMetodologia = codigoMetodologia;
  }

}
