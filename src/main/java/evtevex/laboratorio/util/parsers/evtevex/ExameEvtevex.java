/*
 * Holds an exam's local code, material and description alongside its LAE exam, material and
 * laeCodigo values, all set once in the constructor.
 */
package evtevex.laboratorio.util.parsers.evtevex;

class ExameEvtevex {
  private String exame;
  private String material;
  private String exameLae;
  private String materialLae;
  private String laeCodigo;
  private String descricaoExame;
  
  /**
   * Parameter order differs from field order: descricaoExame comes third and laeCodigo fourth.
   */
  public ExameEvtevex(String exame, String material, String descricaoExame, 
      String laeCodigo, String exameLae, String materialLae) {
    this.exame = exame;
    this.material = material;
    this.exameLae = exameLae;
    this.materialLae = materialLae;
    this.laeCodigo = laeCodigo;
    this.descricaoExame = descricaoExame;
  }

  public String getExame() {
    return exame;
  }

  public String getMaterial() {
    return material;
  }

  public String getExameLae() {
    return exameLae;
  }

  public String getMaterialLae() {
    return materialLae;
  }
}
