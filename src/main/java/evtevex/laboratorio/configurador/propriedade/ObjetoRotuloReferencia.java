/*
 * Holds a titled pair of integer bounds and builds one from the XML tags 'titulo', 'inicial' and
 * 'final'; toString gives the title for display.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.util.StringUtil;

class ObjetoRotuloReferencia {

  String titulo;
  int valorInicial;
  int valorFinal;

  public ObjetoRotuloReferencia(String titulo){
    this.titulo = titulo;
  }

  public String getTitulo() {
    return titulo;
  }

  public void setTitulo(String titulo) {
    this.titulo = titulo;
  }

  public int getValorInicial() {
    return valorInicial;
  }

  public void setValorInicial(int valorInicial) {
    this.valorInicial = valorInicial;
  }

  public int getValorFinal() {
    return valorFinal;
  }

  public void setValorFinal(int valorFinal) {
    this.valorFinal = valorFinal;
  }

  public String toString() {
    return titulo;
  }

  /**
   * Returns null when xml is null, the title is blank, or either bound fails the numeric pattern or is not a plain int.
   */
  public static ObjetoRotuloReferencia newFromXML(String xml) {
    if(xml != null) {
      String titulo = StringUtil.getValor(xml, "titulo");
      String valorInicial = StringUtil.getValor(xml, "inicial");
      String valorFinal = StringUtil.getValor(xml, "final");

      // The pattern also admits forms such as '1.000' or '2,5', which parseInt then rejects, so
      // only plain integers such as '-10' produce an object.
      if(titulo.trim().length() > 0 && valorInicial.matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?") && valorFinal.matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")){
        ObjetoRotuloReferencia ob = new ObjetoRotuloReferencia(titulo);
        try {
          ob.setValorInicial(Integer.parseInt(valorInicial));
          ob.setValorFinal(Integer.parseInt(valorFinal));
        } catch (NumberFormatException e) {
          return null;
        }
        return ob;
      }
    }
    return null;
  }
}
