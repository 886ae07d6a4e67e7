/*
 * Defines two exam kinds, each holding a text label that toString returns and equals(String)
 * compares ignoring case.
 */
package evtevex.integracaohospitais.util.tasy;

public enum TipoExame {
  SADT("SADT"),
  CULTURA("CULTURA");

  private String descricao = "";

  private TipoExame(String descricao) {
    this.descricao = descricao;
  }

  private String getDescricao() {
    return descricao;
  }

  public boolean equals(String descricao) {
    return this.descricao.equalsIgnoreCase(descricao);
  }

  public String toString() {
    return this.descricao;
  }
}
