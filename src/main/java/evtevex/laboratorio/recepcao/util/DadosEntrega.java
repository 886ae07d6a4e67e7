/*
 * Holds one immutable record of a delivered exam material: request, exam, material, delivering
 * user, recipient and date-time. equals and hashCode compare all seven fields, but they compare
 * the date through its formatted text rather than the Date itself. dadosSaoValidos checks that the
 * fields needed to record the delivery are filled in.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.util.Funcoes;

import java.util.Date;

public class DadosEntrega {
  private final Integer codigoRequisicao;
  private final String codigoExame;
  private final Integer codigoMaterial;
  private final String abreviaturaMaterial;
  private final String codigoUsuario;
  private final String entreguePara;
  private final Date dataHora;
  
  /**
   * The date enters the hash through getDataHoraFormatada, which matches how equals compares it.
   * Two dates that format to the same text therefore hash alike, and a null date contributes the
   * hash of "", which is 0.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((abreviaturaMaterial == null) ? 0 : abreviaturaMaterial.hashCode());
    result = prime * result + ((codigoExame == null) ? 0 : codigoExame.hashCode());
    result = prime * result + ((codigoMaterial == null) ? 0 : codigoMaterial.hashCode());
    result = prime * result + ((codigoRequisicao == null) ? 0 : codigoRequisicao.hashCode());
    result = prime * result + ((codigoUsuario == null) ? 0 : codigoUsuario.hashCode());
    result = prime * result + ((getDataHoraFormatada() == null) ? 0 : getDataHoraFormatada().hashCode());
    result = prime * result + ((entreguePara == null) ? 0 : entreguePara.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Matching uses exact classes, so an instance of a subclass never equals an instance of this
    // class.
    if (getClass() != obj.getClass()) {
      return false;
    }
    DadosEntrega other = (DadosEntrega) obj;
    if (abreviaturaMaterial == null) {
      if (other.abreviaturaMaterial != null)
        return false;
    } else if (!abreviaturaMaterial.equals(other.abreviaturaMaterial))
      return false;
    if (codigoExame == null) {
      if (other.codigoExame != null)
        return false;
    } else if (!codigoExame.equals(other.codigoExame))
      return false;
    if (codigoMaterial == null) {
      if (other.codigoMaterial != null)
        return false;
    } else if (!codigoMaterial.equals(other.codigoMaterial))
      return false;
    if (codigoRequisicao == null) {
      if (other.codigoRequisicao != null)
        return false;
    } else if (!codigoRequisicao.equals(other.codigoRequisicao))
      return false;
    if (codigoUsuario == null) {
      if (other.codigoUsuario != null)
        return false;
    } else if (!codigoUsuario.equals(other.codigoUsuario))
      return false;
    // Dates are equal when their formatted text matches, so instants that differ only in parts the
    // format drops count as the same delivery.
    if (dataHora == null) {
      if (other.dataHora != null)
        return false;
    } else if (!(getDataHoraFormatada().equals(other.getDataHoraFormatada()))) {
      return false;
    }      
    if (entreguePara == null) {
      if (other.entreguePara != null)
        return false;
    } else if (!entreguePara.equals(other.entreguePara))
      return false;
    return true;
  }

  public DadosEntrega(Integer codigoRequisicao, String exame, Integer codigoMaterial, String abreviaturaMaterial, String usuario, String entreguePara, Date data) {
    this.codigoRequisicao = codigoRequisicao;
    this.codigoExame = exame;
    this.codigoMaterial = codigoMaterial;
    this.abreviaturaMaterial = abreviaturaMaterial;
    this.codigoUsuario = usuario;
    this.entreguePara = entreguePara;
    this.dataHora = data;
  }
  
  /**
   * Neither codigoMaterial nor entreguePara is checked; the material counts as filled when its
   * abbreviation is not blank.
   */
  public boolean dadosSaoValidos() {
    return requisicaoEstaPreenchida() &&
           exameEstaPreenchido() &&
           materialEstaPreenchido() &&
           dataEstaPreenchida() &&
           codigoUsuarioEstaPreenchido();
  }

  private boolean requisicaoEstaPreenchida() {
    // -1 marks a missing request. A null codigoRequisicao throws NullPointerException here instead
    // of returning false.
    return codigoRequisicao.intValue() != -1;
  }
  
  private boolean codigoUsuarioEstaPreenchido() {    
    return !Funcoes.textoVazio(codigoUsuario);
  }

  private boolean dataEstaPreenchida() {
    return dataHora != null;
  }
  
  private boolean materialEstaPreenchido() {    
    return !Funcoes.textoVazio(abreviaturaMaterial);
  }

  private boolean exameEstaPreenchido() {
    return !Funcoes.textoVazio(codigoExame);
  }

  public Integer getCodigoRequisicao() {
    return codigoRequisicao;
  }
  
  public String getCodigoExame() {
    return codigoExame;
  }

  public Integer getCodigoMaterial() {
    return codigoMaterial;
  }

  public String getAbreviaturaMaterial() {
    return abreviaturaMaterial;
  }

  public Date getDataHora() {
    return dataHora;
  }

  public String getUsuarioEntrega() {
    return codigoUsuario;
  }

  public String getEntreguePara() {
    return entreguePara;
  }  
  
  /**
   * Gives "" for a null date; otherwise gives the formatted date, a space, then the time from
   * formataHora with false.
   */
  public String getDataHoraFormatada() {
    if (dataHora == null) {
      return "";
    } else {
      return Funcoes.formataData(dataHora) + " " + Funcoes.formataHora(dataHora, false);
    }
  }
}
