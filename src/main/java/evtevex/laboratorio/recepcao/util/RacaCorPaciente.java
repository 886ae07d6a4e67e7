/*
 * Fixed set of values, each pairing the display text returned by toString with the one-letter code
 * that getRacaCorPorCodigo matches.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.util.Funcoes;

public enum RacaCorPaciente {

  BRANCO("Branco", "B"),
  PARDO("Pardo", "P"),
  AMARELO("Amarelo", "A"),
  NEGRO("Negro", "N"),
  INDIGENA("Indígena", "M"),
  OUTRO("Outro", "O"),
  NAO_INFORMADO("Não informado", "I");

  private String descricao;
  private String codigo;


  private RacaCorPaciente(String descricao, String codigo) {
    this.descricao = descricao;
    this.codigo = codigo;
  }


  public String getCodigo() {
    return codigo;
  }


  @Override
  public String toString() {
    return descricao;
  }


  /**
   * Matches the code ignoring case, so "n" gives NEGRO; an empty code or one matching no value
   * falls back to BRANCO, never to null.
   */
  public static RacaCorPaciente getRacaCorPorCodigo(String codigo) {
    if (!Funcoes.textoVazio(codigo)) {
      for (RacaCorPaciente r : values()) {
        if (codigo.equalsIgnoreCase(r.getCodigo())) {
          return r;
        }
      }
    }

    return BRANCO;
  }
}
