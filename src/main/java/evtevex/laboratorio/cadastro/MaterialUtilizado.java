/*
 * Holds one used-material entry as plain values: code, description, quantity, a "utilizado" text,
 * and two flags (cobrarBalcao, perguntarQuantidade). There is no validation, and getters return
 * exactly what was set.
 */
package evtevex.laboratorio.cadastro;

class MaterialUtilizado {
  
  public MaterialUtilizado() {
  }
  
  /**
   * Fills every field through its public setter. With the no-arg constructor, fields keep Java
   * defaults (0, null, false) until set.
   */
  public MaterialUtilizado(int codigo, String descricao, float qtde, 
                           String utilizado, boolean cobrarBalcao, boolean perguntarQuantidade) {
    
    setCodigo(codigo);
    setDescricao(descricao);
    setQtde(qtde);
    setUtilizado(utilizado);
    setCobrarBalcao(cobrarBalcao);
    setPerguntarQuantidade(perguntarQuantidade);
  }

  public void setCodigo(int codigo) {
    this.codigo = codigo;
  }

  public void setDescricao(String descricao) {
    this.descricao = descricao;
  }

  public void setQtde(float qtde) {
    this.qtde = qtde;
  }

  public void setUtilizado(String utilizado) {
    this.utilizado = utilizado;
  }

  public void setCobrarBalcao(boolean cobrarBalcao) {
    this.cobrarBalcao = cobrarBalcao;
  }

  public int getCodigo() {
    return codigo;
  }

  public String getDescricao() {
    return descricao;
  }

  public float getQtde() {
    return qtde;
  }

  public String getUtilizado() {
    return utilizado;
  }

  public boolean getCobrarBalcao() {
    return cobrarBalcao;
  }

  private int codigo;
  private String descricao;
  private float qtde;
  private String utilizado;
  private boolean cobrarBalcao;

  /**
   * Uses the "is" prefix, while cobrarBalcao's boolean getter uses "get", so callers must use both
   * naming styles.
   */
  public boolean isPerguntarQuantidade() {
    return perguntarQuantidade;
  }

    public void setPerguntarQuantidade(boolean perguntarQuantidade) {
        this.perguntarQuantidade = perguntarQuantidade;
    }
  private boolean perguntarQuantidade;
}
