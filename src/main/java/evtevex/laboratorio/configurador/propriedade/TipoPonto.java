/*
 * Point shapes, each with a code stored in XML and a description for display; getTipoLinha maps 3
 * to TRIANGULO, 2 to CIRCULO and any other code to QUADRADO.
 */
package evtevex.laboratorio.configurador.propriedade;

enum TipoPonto {
  QUADRADO(1,"Quadrado"),
  CIRCULO(2,"Círculo"),
  TRIANGULO (3,"Triângulo");

  private String descricao;
  private int codigo;

  TipoPonto(int codigo, String descricao){
    this.codigo=codigo;
    this.descricao = descricao;
  }

  public String toString() {
    return descricao;
  }

  public int getCodigo() {
    return codigo;
  }
  
  public static  TipoPonto getTipoLinha(int codigo){
    return codigo == 3 ? TRIANGULO : (codigo == 2 ? CIRCULO : QUADRADO);
  }
  
  public static  TipoPonto[] getTipos(){
    return new TipoPonto[]{QUADRADO,CIRCULO,TRIANGULO};
  }
}
