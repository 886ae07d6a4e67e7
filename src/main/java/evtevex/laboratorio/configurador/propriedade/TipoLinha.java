/*
 * Line styles, each with a numeric code for XML storage and a description for display;
 * getTipoLinha maps 3 and 2 to their styles and any other code, such as 0 or 7, to SOLIDO.
 */
package evtevex.laboratorio.configurador.propriedade;

enum TipoLinha {
  SOLIDO    (1,"Sólido"),
  PONTILHADO(2,"Pontilhado"),
  TRACEJADO (3,"Tracejado");
  
  private String descricao;
  private int codigo;

  TipoLinha(int codigo, String descricao){
    this.codigo=codigo;
    this.descricao = descricao;
  }

  public String toString() {
    return descricao;
  }

  public int getCodigo() {
    return codigo;
  }
  
  public static  TipoLinha getTipoLinha(int codigo){
    return codigo == 3 ? TRACEJADO : (codigo == 2 ? PONTILHADO : SOLIDO);
  }
  
  public static  TipoLinha[] getTipos(){
    return new TipoLinha[]{SOLIDO,PONTILHADO,TRACEJADO};
  }
}
