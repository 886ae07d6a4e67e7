/*
 * Immutable holder for one dated cost entry: a java.sql.Date, a cost and a quantity, set once by
 * the constructor and read through getters; any of them may be null.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import java.sql.Date;

public class DadosUltimosCustos {
  
  private Date data = null;
  private Double custo = null;
  private Double quantidade = null;

  public DadosUltimosCustos(Date data, Double custo, Double quantidade) {
    this.data = data;
    this.custo = custo;
    this.quantidade = quantidade;
  }
  public Date getData() {
    return data;
  }
  public Double getCusto() {
    return custo;
  }
  public Double getQuantidade() {
    return quantidade;
  }
  
}
