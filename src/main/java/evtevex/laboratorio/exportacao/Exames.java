/*
 * Holds one exam's code, description, collection material and status. The constructor takes the
 * material second but sends each value through its setter, so every field is set on construction.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.dados.DadosMaterial;

class Exames {

  private String codigo;
  private String descricao;
  private DadosMaterial material;
  private String situacao;

  /**
   * Argument order is codigo, material, descricao, situacao, which is not the order of the fields.
   */
  public Exames(String codigo, DadosMaterial material, String descricao, String situacao) {
    setCodigo(codigo);
    setMaterial(material);
    setDescricao(descricao);
    setSituacao(situacao);
  }

  public void setCodigo(String codigo) {
    this.codigo = codigo;
  }

  public void setDescricao(String descricao) {
    this.descricao = descricao;
  }

  public void setSituacao(String situacao) {
    this.situacao = situacao;
  }

  public void setMaterial(DadosMaterial material) {
    this.material = material;
  }

  public String getCodigo() {
    return codigo;
  }

  public String getDescricao() {
    return descricao;
  }

  public String getSituacao() {
    return situacao;
  }

  public DadosMaterial getMaterial() {
    return material;
  }

}
